package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game from the title menu: loading screen, then the first level, played with keys. */
public class PlayTest {
    static Object player() throws Exception {
        return Phone.get("player");
    }

    static void dump(String what) throws Exception {
        Object p = player();
        Object[][] layers = (Object[][]) Phone.get("unnamed.SpriteLayers", "layers");
        StringBuffer b = new StringBuffer(what + " screen=" + Phone.screen() + " paused=" + Phone.get("paused") + " px=" + Phone.num(p, "x") + " py=" + Phone.num(p, "y") + " anim=" + Phone.num(p, "animationId")
                + " hp=" + Phone.num("barValueA") + " exp=" + Phone.num("barValueC") + " gold=" + Phone.num("gold") + " gauge=" + Phone.num("barValueB") + " enemies:");
        for (Object e : layers[5])
            b.append(" [id" + Phone.num(e, "spriteId") + " " + Phone.num(e, "x") + "," + Phone.num(e, "y") + " a" + Phone.num(e, "animationId") + " hp" + ((int[]) Phone.of(e, "stats"))[Phone.num("healthSlot")] + "]");
        System.out.println(b);
    }

    @Test
    public void newGameReachesPlay() throws Exception {
        Phone.start();
        assertTrue("cartoon", Phone.waitFor(14, 15000));
        Thread.sleep(1000);
        Phone.press(Phone.SOFT_RIGHT); // skips the (longer) cartoon to its "press any key" page
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitFor(12, 5000));
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        assertTrue("loading", Phone.waitFor(5, 5000));
        assertTrue("first level", Phone.waitFor(0, 20000));
        Thread.sleep(2000);
        assertTrue(Phone.get("player") != null);
        dump("start");
        Phone.hold(Phone.RIGHT, 1000);
        dump("right");
        Phone.hold(Phone.LEFT, 500);
        dump("left");
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.FIRE);
            dump("fire");
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(500);
            dump("wait");
        }
        assertTrue(Phone.loopRunning());
    }
}
