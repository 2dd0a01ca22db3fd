package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game starts as on a phone: logo, opening cartoon, then the title menu and its cursor. */
public class StartTest {
    @Test
    public void logoThenCartoonThenTitleMenu() throws Exception {
        Phone.start();
        assertTrue("logo", Phone.waitFor(26, 5000));
        assertTrue("cartoon", Phone.waitFor(14, 10000));
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitFor(12, 5000));
        assertTrue("the menu slides in", Phone.waitFor("layoutReady", 1, 10000));
        assertEquals(1, ((Number) Phone.get("dialogChoice")).intValue());
        Phone.press(Phone.DOWN);
        assertEquals(2, ((Number) Phone.get("dialogChoice")).intValue());
        Phone.press(Phone.DOWN);
        assertEquals("the music row is skipped", 4, ((Number) Phone.get("dialogChoice")).intValue());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("wraps to exit", 7, ((Number) Phone.get("dialogChoice")).intValue());
        assertTrue(Phone.loopRunning());
    }
}
