package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game starts as on a phone: logo, opening cartoon (the right soft key skips it to its
 * "press any key" page), then the title menu, which slides in and moves its cursor; nothing
 * throws on the way, painting included.
 */
public class StartTest {
    @Test
    public void logoThenCartoonThenTitleMenu() throws Exception {
        Phone.start();
        assertTrue("logo", Phone.waitFor(26, 5000));
        assertTrue("cartoon", Phone.waitFor(14, 10000));
        Thread.sleep(500);
        assertEquals("the cartoon plays", 2, cartoonState());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("the right soft key skips to the key prompt", 3, cartoonState());
        assertEquals(14, Phone.screen());
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitFor(12, 5000));
        assertTrue("the menu slides in", Phone.waitFor("layoutReady", 1, 10000));
        assertEquals(1, ((Number) Phone.get("dialogChoice")).intValue());
        int entryY = ((Number) Phone.get("bigTextY")).intValue();
        assertTrue("the selected entry's row is on the screen: " + entryY, entryY > 0 && entryY + 12 <= 320);
        Phone.press(Phone.DOWN);
        assertEquals(2, ((Number) Phone.get("dialogChoice")).intValue());
        Phone.press(Phone.DOWN);
        assertEquals("the music row is skipped", 4, ((Number) Phone.get("dialogChoice")).intValue());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("wraps to exit", 7, ((Number) Phone.get("dialogChoice")).intValue());
        assertEquals("no exception while starting and painting", "", Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }

    /** The skip key pressed on the very frame on which the cartoon's last scene ends it. */
    @Test
    public void skipAsTheLastSceneEnds() throws Exception {
        Phone.start();
        assertTrue("cartoon", Phone.waitFor(14, 15000));
        Object cartoon = Phone.get("mapView");
        int last = ((Object[]) Phone.get("unnamed.CartoonScene", "scripts")).length - 1;
        for (int i = 0; i < 30000 && Phone.num(cartoon, "sceneIndex") < last; i++)
            Thread.sleep(2);
        // scenes move on frames whose count (GraphicsUtil.tickCount) is even: the next one ends it
        while (((Number) Phone.get("unnamed.GraphicsUtil", "tickCount")).intValue() % 2 != 0)
            Thread.sleep(2);
        assertEquals("still playing", 2, cartoonState());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, cartoonState());
        assertTrue("the game goes on", Phone.loopRunning());
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitFor(12, 5000));
    }

    private static int cartoonState() throws Exception {
        Object cartoon = Phone.get("mapView");
        return ((Number) cartoon.getClass().getField("state").get(cartoon)).intValue();
    }
}
