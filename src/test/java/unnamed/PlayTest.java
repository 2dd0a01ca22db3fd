package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game from the title menu: loading screen, then the first level, played with keys. */
public class PlayTest {
    @Test
    public void newGameReachesPlay() throws Exception {
        Phone.start();
        assertTrue("cartoon", Phone.waitFor(14, 15000));
        Thread.sleep(1000);
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitFor(12, 5000));
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        assertTrue("loading", Phone.waitFor(5, 5000));
        assertTrue("first level", Phone.waitFor(0, 20000));
        Thread.sleep(2000);
        assertTrue(Phone.get("player") != null);
        assertTrue(Phone.loopRunning());
    }
}
