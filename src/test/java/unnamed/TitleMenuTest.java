package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title menu's other entries, reached with the arrow keys and OK from the title. Help and
 * about come back to the menu; continue, more games and exit leave it (the last two end the
 * MIDlet), so after each of those the phone is started again, as a player relaunches the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    /** What MicroEmulator's headless phone shows for MIDlet.platformRequest (it opens nothing). */
    static final StringBuffer requests = new StringBuffer();

    @BeforeClass
    public static void toTitle() throws Exception {
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.append(text).append('\n');
            }
        });
        startToTitle();
    }

    static void startToTitle() throws Exception {
        Phone.start();
        assertTrue("cartoon", Phone.waitFor(14, 15000));
        Thread.sleep(500);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitFor(12, 5000));
        assertTrue("the menu slides in", Phone.waitFor("layoutReady", 1, 10000));
        requests.setLength(0);
    }

    static int choice() throws Exception {
        return Phone.num("dialogChoice");
    }

    static int phase() throws Exception {
        return Phone.num("inputPhase");
    }

    /** Moves the cursor down to the entry and confirms it with OK. */
    static void open(int entry) throws Exception {
        while (choice() != entry)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_helpWrapsPagesAndGoesBack() throws Exception {
        String before = Phone.exceptions();
        open(4);
        assertEquals(4, phase());
        java.util.Vector<?> lines = (java.util.Vector<?>) Phone.get("wrappedTextLines");
        assertTrue("story and controls wrapped into lines", lines.size() > 5);
        int perPage = Phone.num("linesPerPage");
        // Down turns a page when there is one more (240x320 holds the whole text on one page).
        Phone.press(Phone.DOWN);
        assertEquals(perPage < lines.size() ? perPage : 0, Phone.num("scrollOffset"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.num("scrollOffset"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("right soft key goes back to the menu", 0, phase());
        assertEquals("no exception while the help page is shown", before, Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void b_aboutShowsContactLinesAndGoesBack() throws Exception {
        String before = Phone.exceptions();
        open(5);
        assertEquals(5, phase());
        Thread.sleep(300);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("right soft key goes back to the menu", 0, phase());
        assertEquals("no exception while the about page is shown", before, Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void c_continueWithoutSaveStartsANewGame() throws Exception {
        open(2);
        assertTrue("loading", Phone.waitFor(5, 3000));
        assertTrue("a new game reaches the first level", Phone.waitFor(0, 20000));
        assertTrue("the new game's start ran (only startGame sets gameReady)", ((Boolean) Phone.get("gameReady")).booleanValue());
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void d_continueWithSaveLoadsIt() throws Exception {
        startToTitle();
        // A save as a player leaves it at a save point after long play: record 0 in the game's
        // own store, in saveState's order (map, HP, gauge, gold, EXP bar, EXP, best score, three
        // empty stock lists, four slot bytes, 14 event bytes, three flag bytes, mission, level).
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int value : new int[] { 0, 100, 0, 4321, 0, 0, 0, 0, 0, 0 })
            out.writeInt(value);
        out.write(new byte[4 + 14 + 3]);
        out.writeInt(0);
        out.writeInt(0);
        Phone.type("unnamed.GraphicsUtil").getMethod("writeRecord", int.class, byte[].class).invoke(null, 0, bytes.toByteArray());
        open(2);
        assertTrue("loading", Phone.waitFor(5, 3000));
        assertTrue("the loader reads the save (gold)", Phone.waitFor("gold", 4321, 10000));
        assertFalse("no new game was started", ((Boolean) Phone.get("gameReady")).booleanValue());
    }

    @Test
    public void e_moreGamesOpensTheLinkAndExits() throws Exception {
        startToTitle();
        open(6);
        Thread.sleep(500);
        assertTrue(requests.toString(), requests.toString().contains("http://studio.example"));
        assertTrue("the MIDlet is destroyed", Phone.destroyed());
    }

    @Test
    public void f_exitAsksTwiceThenRightSoftKeyExits() throws Exception {
        startToTitle();
        String before = Phone.exceptions();
        open(7);
        assertEquals(7, phase());
        assertFalse(((Boolean) Phone.get("confirmExit")).booleanValue());
        Phone.press(Phone.FIRE);
        assertTrue("asks again", ((Boolean) Phone.get("confirmExit")).booleanValue());
        assertEquals(12, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals("exit screen", 25, Phone.screen());
        Thread.sleep(300);
        assertEquals("no exception on the way to the exit screen", before, Phone.exceptions());
        Phone.press(Phone.SOFT_RIGHT);
        Thread.sleep(500);
        assertTrue("the MIDlet is destroyed", Phone.destroyed());
        assertEquals("no link opened", "", requests.toString());
    }

    @Test
    public void g_exitScreenOkOpensTheLinkAndExits() throws Exception {
        startToTitle();
        open(7);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("exit screen", 25, Phone.screen());
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        assertTrue(requests.toString(), requests.toString().contains("http://portal.example"));
        assertTrue("the MIDlet is destroyed", Phone.destroyed());
    }
}
