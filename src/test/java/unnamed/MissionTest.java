package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first mission (begin0 gives it): kill both enemies of the first level; completion pays and the next follows. */
public class MissionTest {
    static Object mission() throws Exception {
        return Phone.type("unnamed.Mission").getMethod("getInstance").invoke(null);
    }

    /** The kill counts (progress column 2) of a kill mission. */
    static int kills() throws Exception {
        int n = 0;
        for (byte[] row : (byte[][]) Phone.of(mission(), "progress"))
            n += row[2];
        return n;
    }

    /** A new game, on the first level with its mission loaded. */
    static void newGame() throws Exception {
        Phone.startAtTitle();
        Phone.press(Phone.FIRE);
        assertTrue("first level", Phone.waitFor(0, 30000));
        assertTrue("mission_0", Phone.waitFor("missionNumber", 0, 100));
        Thread.sleep(1000);
    }

    /**
     * Lands one blow on the enemy (sprite id) that takes its last health point: fighting it down is the combat
     * job's; the test gives it one health point and the hit flag (WAS_HIT) a player's blow sets, and the game
     * counts the kill.
     */
    static void finish(int spriteId) throws Exception {
        for (Object e : ((Object[][]) Phone.get("unnamed.SpriteLayers", "layers"))[5])
            if (Phone.num(e, "spriteId") == spriteId) {
                ((int[]) Phone.of(e, "stats"))[Phone.num("STAT_HEALTH")] = 1;
                ((boolean[]) Phone.of(e, "flags"))[Phone.num("WAS_HIT")] = true;
            }
        Thread.sleep(500);
    }

    /** Pages a dialog with OK (the first press shows the whole page, the next turns it) until it closes. */
    static int pageThrough() throws Exception {
        int presses = 0;
        while (Boolean.TRUE.equals(Phone.get("dialogShowing")) && presses < 6) {
            Phone.press(Phone.FIRE);
            presses++;
        }
        assertEquals("dialog closed", Boolean.FALSE, Phone.get("dialogShowing"));
        return presses;
    }

    /** Both enemies down, begin1's line paged with OK and begin2's message box closed with 0. */
    static void clearFirstLevel() throws Exception {
        finish(2);
        finish(3);
        assertTrue("begin1 runs", Phone.waitFor("dialogShowing", true, 8000));
        pageThrough();
        assertTrue("begin2's message box", Phone.waitFor(9, 3000));
        Phone.press(Phone.KEY_0);
        assertTrue("play goes on", Phone.waitFor(0, 3000));
        Thread.sleep(300);
        assertEquals("begin2 ended", null, Phone.get("overlay"));
    }

    /**
     * From the cleared first level right through its door to the town; a dropped item picked up on
     * the way shows its panel (and the first time the shortcut tutorial), which 0 closes.
     */
    static void toTown() throws Exception {
        for (int i = 0; i < 40 && ((Number) Phone.get("unnamed.GameData", "currentMap")).intValue() != 5; i++) {
            if (Phone.screen() == 22 || Phone.screen() == 21)
                Phone.press(Phone.KEY_0);
            else if (Phone.screen() == 0)
                Phone.hold(Phone.RIGHT, 300);
            else
                Thread.sleep(300);
        }
        assertTrue(Phone.waitFor(0, 20000));
        assertEquals("town", 5, ((Number) Phone.get("unnamed.GameData", "currentMap")).intValue());
    }

    @Test
    public void killsCountAndCompletionPaysAndChains() throws Exception {
        newGame();
        Object m = mission();
        assertEquals("kill mission", 2, Phone.num(m, "type"));
        assertEquals(0, kills());
        finish(2);
        assertEquals("one kill counted", 1, kills());
        assertEquals("still running", 0, Phone.num(m, "state"));
        int gold = Phone.num("gold");
        finish(3);
        // mission_0 pays 200 gold; the dropped coins add a few tens on their own
        assertTrue("reward", Phone.num("gold") - gold >= 200);
        assertEquals("next mission", 1, Phone.num("missionNumber"));
        assertEquals("mission_1 (talk) running", 1, Phone.num(m, "type"));
        assertEquals(0, Phone.num(m, "state"));
        assertTrue("the HUD draws on", !Phone.printed("drawUnitGauge(") && !Phone.printed("drawStatusText("));

        // the in-game menu's mission tab (3) shows mission_1's title, description and hint
        Phone.press(Phone.SOFT_LEFT);
        assertTrue("menu", Phone.waitFor(1, 2000));
        for (int i = 0; i < 3; i++)
            Phone.press(Phone.RIGHT);
        assertEquals("mission tab", 3, Phone.num("menuTab"));
        assertEquals("\u8fdb\u57ce", Phone.get("missionTitle"));
        Thread.sleep(500);
        assertTrue("the mission tab draws", !Phone.printed("drawInfoPanels("));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.loopRunning());
    }
}
