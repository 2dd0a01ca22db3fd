package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The system menu (screen 19) in play: a platform pause (the MIDlet's pauseApp, the canvas's
 * hideNotify) opens it and stops the music, startApp/showNotify keep it up; the right soft key
 * opens it from play and closes it again; its rows are help, about and back to the title.
 */
public class SystemMenuTest {
    static void call(Object target, String method) throws Exception {
        target.getClass().getMethod(method).invoke(target);
        Thread.sleep(300);
    }

    static int row() throws Exception {
        return Phone.num("menuIndex");
    }

    static int page() throws Exception {
        return Phone.num("currentState");
    }

    @Test
    public void pauseResumeAndRows() throws Exception {
        MissionTest.newGame();
        Object midlet = Phone.type("Default.GameMIDlet").getMethod("getInstance").invoke(null);
        Object canvas = midlet.getClass().getField("canvas").get(midlet);

        // pauseApp: system menu; the music stopped, its track kept for the resume (onAppPause)
        Phone.set("savedMusicId", Integer.valueOf(-1));
        call(midlet, "pauseApp");
        assertEquals("pauseApp opens the system menu", 19, Phone.screen());
        assertEquals("the playing track is kept", Phone.num("musicId"), Phone.num("savedMusicId"));
        call(midlet, "startApp");
        assertEquals("startApp shows the system menu", 19, Phone.screen());
        assertTrue("the rows slide in by themselves", Phone.waitFor("needsRedraw", false, 8000));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("the right soft key returns to play", Phone.waitFor(0, 3000));

        // hideNotify/showNotify on the canvas
        call(canvas, "hideNotify");
        assertEquals("hideNotify opens the system menu", 19, Phone.screen());
        call(canvas, "showNotify");
        assertEquals(19, Phone.screen());
        assertTrue(Phone.waitFor("needsRedraw", false, 8000));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("back to play", Phone.waitFor(0, 3000));

        // the right soft key opens it from play; rows: help (2), about (3), back to title (4)
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("the right soft key opens the system menu", Phone.waitFor(19, 3000));
        assertTrue(Phone.waitFor("needsRedraw", false, 8000));
        assertEquals("help first", 2, row());
        Phone.press(Phone.FIRE);
        assertEquals("help page", 2, page());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("back to the rows", 0, page());
        Phone.press(Phone.DOWN);
        assertEquals("about", 3, row());
        Phone.press(Phone.FIRE);
        assertEquals("about page", 3, page());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        assertEquals("back to the title", 4, row());
        Phone.press(Phone.FIRE);
        assertEquals("the leave page", 4, page());
        Phone.press(Phone.FIRE);
        assertEquals("asks", true, Phone.get("showExitConfirm"));
        assertEquals("still in the menu after the first confirm", 19, Phone.screen());
        Phone.press(Phone.FIRE);
        assertTrue("the second confirm goes to the title", Phone.waitFor(12, 5000));
        Thread.sleep(1000);
        assertEquals("no exception on the way", "", Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }
}
