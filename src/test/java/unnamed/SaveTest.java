package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving and loading in one phone (record store in memory), in play order: save at the town's save
 * point; back to the title through the system menu, where "new game" asks before it overwrites and,
 * answered yes, plays the first level anew from the first mission; back again, "continue" loads
 * the save; then, killed on the first level, the game-over menu's "load record" loads it again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static int savedGold, savedLevel, savedWeapon;
    static String savedItems;

    /** The bag's item counts, as text. */
    static String items() throws Exception {
        return java.util.Arrays.toString((byte[]) Phone.get("itemCounts"));
    }

    static int currentMap() throws Exception {
        return ((Number) Phone.get("unnamed.GameData", "currentMap")).intValue();
    }

    static boolean saved() throws Exception {
        return Phone.type("unnamed.GraphicsUtil").getMethod("readRecord", int.class).invoke(null, 0) != null;
    }

    /** Walks the player to a spot, a short step at a time. */
    static void walkTo(int x, int y) throws Exception {
        for (int i = 0; i < 40; i++) {
            Object p = Phone.get("player");
            int dx = x - Phone.num(p, "x"), dy = y - Phone.num(p, "y");
            if (Math.abs(dx) <= 8 && Math.abs(dy) <= 8)
                return;
            if (Math.abs(dx) > 8)
                Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, Math.abs(dx) > 40 ? 250 : 60);
            else
                Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, Math.abs(dy) > 40 ? 250 : 60);
        }
    }

    @Test
    public void a_saveAtTheSavePoint() throws Exception {
        MissionTest.newGame();
        assertFalse("no save yet", saved());
        // The first level cleared as MissionTest does (fighting is the combat job's), then right to the town.
        MissionTest.clearFirstLevel();
        MissionTest.toTown();
        walkTo(300, 320); // the save point (layer 10, sprite 44)
        assertEquals("on the save point", true, Phone.get("onSavePoint"));
        Phone.press(Phone.FIRE);
        assertEquals("save?", 15, Phone.screen());
        Phone.press(Phone.RIGHT);
        assertEquals("yes", true, Phone.get("dialogChoiceYes"));
        Phone.press(Phone.FIRE);
        assertEquals("saved", 3, Phone.num("saveDialogStep"));
        assertTrue("the record is written", saved());
        savedGold = Phone.num("gold");
        savedLevel = Phone.num("level");
        savedWeapon = Phone.num("equippedWeaponId");
        savedItems = items();
        assertTrue(savedGold > 0);
        Phone.press(Phone.FIRE);
        assertEquals("back to play", 0, Phone.screen());
        assertEquals("no exception", "", Phone.exceptions());
    }

    /** Back to the title through the system menu: its third row, confirmed twice. */
    static void toTitle() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(19, 2000));
        assertTrue("the rows slide in", Phone.waitFor("needsRedraw", false, 8000));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue("title", Phone.waitFor(12, 5000));
        assertTrue(Phone.waitFor("layoutReady", 1, 10000));
        assertEquals("the game was cleared", 0, Phone.num("gold"));
    }

    @Test
    public void b_newGameOverTheSave() throws Exception {
        toTitle();
        Phone.press(Phone.FIRE);
        assertEquals("asks before overwriting", 1, Phone.num("inputPhase"));
        Phone.press(Phone.SOFT_LEFT); // yes
        assertTrue("first level", Phone.waitFor(0, 30000));
        assertEquals(0, currentMap());
        assertEquals("the missions start again from mission_0", 0, Phone.num("missionNumber"));
        Thread.sleep(1000);
        // The warning is gone, so begin1's dialog opens and pages, then begin2's message box (screen 9) shows.
        MissionTest.clearFirstLevel();
        assertEquals("no exception", "", Phone.exceptions());
    }

    @Test
    public void c_continueLoadsIt() throws Exception {
        toTitle();
        // New game over a save asks first; the right soft key says no.
        Phone.press(Phone.FIRE);
        assertEquals("asks before overwriting", 1, Phone.num("inputPhase"));
        assertEquals(12, Phone.screen());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.num("inputPhase"));
        // Continue
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.num("dialogChoice"));
        Phone.press(Phone.FIRE);
        assertTrue("loading", Phone.waitFor(5, 3000));
        assertTrue("play", Phone.waitFor(0, 20000));
        assertEquals("the saved map: the town", 5, currentMap());
        assertEquals("the saved gold", savedGold, Phone.num("gold"));
        assertEquals("the saved mission", 1, Phone.num("missionNumber"));
        assertEquals("the saved story level", savedLevel, Phone.num("level"));
        assertEquals("the saved weapon", savedWeapon, Phone.num("equippedWeaponId"));
        assertEquals("the saved items", savedItems, items());
        assertEquals("no exception", "", Phone.exceptions());
    }

    @Test
    public void d_gameOverLoadRecord() throws Exception {
        // Left through the town's door (at x 40) back to the first level, where the enemies are.
        long until = System.currentTimeMillis() + 20000;
        while (currentMap() != 0 && System.currentTimeMillis() < until)
            if (Phone.screen() == 0)
                Phone.hold(Phone.LEFT, 300);
        assertEquals("first level", 0, currentMap());
        assertTrue(Phone.waitFor(0, 20000));
        // Worn down to its last health point, as a long fight does; the enemies finish the player.
        Phone.set("currentHp", 1);
        assertTrue("defeat", Phone.waitFor(18, 30000));
        assertEquals("load record selected", 0, Phone.num("saveMenuRow"));
        Phone.press(Phone.FIRE);
        assertTrue("loading", Phone.waitFor(5, 3000));
        assertTrue("play", Phone.waitFor(0, 20000));
        assertEquals("the saved map", 5, currentMap());
        assertEquals("the saved gold", savedGold, Phone.num("gold"));
        assertEquals("no exception", "", Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }
}
