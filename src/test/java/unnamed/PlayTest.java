package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game from the title menu, then the first level played with keys, one job a method, in
 * order, on one phone: each method goes on from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static Object player() throws Exception {
        return Phone.get("player");
    }

    static Object[] enemies() throws Exception {
        return ((Object[][]) Phone.get("unnamed.SpriteLayers", "layers"))[5];
    }

    static int health(Object sprite) throws Exception {
        return ((int[]) Phone.of(sprite, "stats"))[Phone.num("STAT_HEALTH")];
    }

    static int totalEnemyHealth() throws Exception {
        int sum = 0;
        for (Object e : enemies())
            sum += health(e);
        return sum;
    }

    /** Taps a key briefly (one frame or two), as a quick thumb does. */
    static void tap(int keyCode) throws Exception {
        Phone.hold(keyCode, 50);
    }

    /** Waits until the player shows the action. */
    static boolean waitForAction(int action, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Phone.num(player(), "animationId") == action)
                return true;
            Thread.sleep(15);
        }
        return false;
    }

    @Test
    public void a_newGameReachesPlay() throws Exception {
        Phone.startAtTitle();
        Phone.press(Phone.FIRE);
        assertTrue("loading", Phone.waitFor(5, 5000));
        assertTrue("first level", Phone.waitFor(0, 20000));
        Thread.sleep(1000);
        assertEquals("the player stands ready", 40, Phone.num(player(), "animationId"));
        assertTrue("full health", Phone.num("currentHp") > 0 && Phone.num("currentHp") == Phone.num("maxHp"));
        assertEquals(2, enemies().length);
        // While the soldiers stand, play is not covered by the white fade, and the door stays hidden.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) {
            assertTrue("no white fade over the fight", (Boolean) Phone.get("whiteFadeInDone"));
            assertTrue("no door yet", !doorShown());
        }
        assertTrue(Phone.loopRunning());
    }

    static boolean doorShown() throws Exception {
        boolean shown = false;
        for (Object sprite : ((Object[][]) Phone.get("unnamed.SpriteLayers", "layers"))[7])
            shown |= Phone.num(sprite, "spriteId") == 23 && (Boolean) Phone.of(sprite, "visible");
        return shown;
    }

    @Test
    public void b_moveAndDash() throws Exception {
        int[] from = walk(Phone.LEFT);
        assertTrue("walks left", Phone.num(player(), "x") < from[0]);
        from = walk(Phone.KEY_8);
        assertTrue("walks down with 8", Phone.num(player(), "y") > from[1]);
        Thread.sleep(300);
        // The double tap counts within a 6-frame window, and the frame that starts a new window
        // reads no key: the first tap is made while the window has frames left.
        // A soldier's blow or a slow frame may spoil a try: the player tries again from the ready stance.
        boolean dash = false;
        for (int i = 0; i < 3 && !dash; i++) {
            waitForAction(40, 3000);
            while (Phone.num("tapWindow") < 3)
                Thread.sleep(5);
            tap(Phone.KEY_6);
            Phone.down(Phone.KEY_6);
            dash = waitForAction(4, 600);
            if (dash)
                tap(Phone.FIRE);
            Phone.up(Phone.KEY_6);
        }
        assertTrue("a double tap dashes", dash);
        assertTrue("OK in a dash strikes", waitForAction(6, 1000));
        boolean shaken = false;
        for (int i = 0; i < 50 && !shaken; i++, Thread.sleep(20))
            shaken = shakeX() != 0;
        assertTrue("the dash attack shakes the world", shaken);
        assertTrue(Phone.waitFor("shakeActive", false, 2000));
        assertEquals("the shake ends where it began", 0, shakeX());
        Thread.sleep(500);
        Phone.hold(Phone.LEFT, 400); // back from the lunge, away from the soldiers
        assertTrue(Phone.loopRunning());
    }

    /**
     * Holds a key from the ready stance; a soldier's blow knocks the player back and stops the walk,
     * and then the player walks again. Gives where the last walk began.
     */
    static int[] walk(int keyCode) throws Exception {
        int[] from = null;
        for (int i = 0; i < 3; i++) {
            waitForAction(40, 3000);
            int hp = Phone.num("currentHp");
            from = new int[] {Phone.num(player(), "x"), Phone.num(player(), "y")};
            Phone.hold(keyCode, 400);
            if (Phone.num("currentHp") >= hp)
                break;
        }
        return from;
    }

    // What the fight has shown so far (the jobs that come up on their own while fighting).
    static boolean hurtEnemy, enemiesMoved, playerHurt, merit, tutorial, obtained, backFromPickup, levelUp, backFromLevelUp;
    static int meritGold = -1, goldAtMerit, stockBefore, stockAfter, levelBefore, levelAfter, maxHpBefore, maxHpAfter, attackBefore, attackAfter;
    static boolean levelUpActorShown, longCombo;

    /** How far the world is shifted: the blows shake it by moving the back buffer's origin. */
    static int shakeX() throws Exception {
        Object g = Phone.get("bufferGraphics");
        return g == null ? 0 : ((Number) Phone.type("javax.microedition.lcdui.Graphics").getMethod("getTranslateX").invoke(g)).intValue();
    }

    static int living() throws Exception {
        int n = 0;
        for (Object e : enemies())
            if (health(e) > 0)
                n++;
        return n;
    }

    static int stock() throws Exception {
        int sum = 0;
        for (byte b : (byte[]) Phone.get("itemCounts"))
            sum += b;
        return sum;
    }

    static boolean toTown, besideMarker, backToLevel;

    /**
     * With the first level cleared, walks right through its door to the town (scene 5), where the
     * player stands beside the entry marker.
     */
    static void throughTheDoors() throws Exception {
        for (int leg = 0; leg < 1; leg++) {
            int map = ((Number) Phone.get("unnamed.GameData", "currentMap")).intValue();
            long end = System.currentTimeMillis() + 40000;
            while (System.currentTimeMillis() < end && Phone.screen() != 5) {
                System.out.println("to the door: screen " + Phone.screen() + " x " + Phone.num(player(), "x") + " y " + Phone.num(player(), "y") + " paused " + Phone.get("paused") + " whiteFadeInDone " + Phone.get("whiteFadeInDone"));
                int screen = Phone.screen();
                if (screen == 9 || screen == 21 || screen == 22) // a message box, or a drop picked up on the way
                    Phone.press(Phone.KEY_0);
                else if ((Boolean) Phone.get("paused"))
                    Phone.press(Phone.FIRE);
                else {
                    int dy = 256 - Phone.num(player(), "y");
                    if (Math.abs(dy) > 4)
                        Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, Math.min(300, Math.abs(dy) * 20));
                    Phone.hold(map == 0 ? Phone.RIGHT : Phone.LEFT, 300);
                }
            }
            if (!Phone.waitFor(0, 20000))
                return;
            System.out.println("doors: screen " + Phone.screen() + " map " + Phone.get("unnamed.GameData", "currentMap") + " x " + Phone.num(player(), "x") + " y " + Phone.num(player(), "y") + " whiteFadeInDone " + Phone.get("whiteFadeInDone"));
            Thread.sleep(500);
            int now = ((Number) Phone.get("unnamed.GameData", "currentMap")).intValue();
            if (map == 0 && now == 5) {
                toTown = true;
                for (Object marker : ((Object[][]) Phone.get("unnamed.SpriteLayers", "layers"))[7])
                    besideMarker |= Phone.num(marker, "spriteId") == 23 && Phone.num(player(), "x") == Phone.num(marker, "x") + 40;
            }
            if (map == 5 && now == 0)
                backToLevel = living() > 0;
        }
    }

    interface Goal {
        boolean reached() throws Exception;
    }

    /**
     * Fights as a player does: walks to the nearest living enemy and holds OK for the combo. Goes
     * through the screens a fight brings up on its own (level-up, the first pickup's tutorial, the
     * "obtained" panel, '0' to go on) and notes what they showed.
     */
    static void fight(Goal goal, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        try {
            fightOn(goal, end);
        } finally {
            System.out.println("fight: screen " + Phone.screen() + " map " + Phone.get("unnamed.GameData", "currentMap") + " living " + living() + " chain " + Phone.num("chainLevel") + " merit " + merit + " toTown " + toTown + " beside " + besideMarker + " back " + backToLevel + " paused " + Phone.get("paused") + " tutorial " + tutorial);
        }
    }

    static void noteLevelUp() throws Exception {
        levelUp = true;
        levelUpActorShown |= (Boolean) Phone.of(Phone.get("backdropActor"), "visible");
        backFromLevelUp = Phone.waitFor(0, 5000);
        levelAfter = Phone.num("expLevel");
        maxHpAfter = Phone.num("maxHp");
        attackAfter = Phone.num("attack");
    }

    /** Waits while the game goes on, noting the level-up that a blow still landing may bring. */
    static void pause(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10))
            if (Phone.screen() == 13)
                noteLevelUp();
    }

    static void fightOn(Goal goal, long end) throws Exception {
        while (System.currentTimeMillis() < end && !goal.reached()) {
            int screen = Phone.screen();
            if (screen == 13) {
                noteLevelUp();
                continue;
            }
            if (screen == 21) {
                tutorial = true;
                Thread.sleep(300);
                Phone.press(Phone.KEY_0);
                obtained = Phone.waitFor(22, 2000);
                stockAfter = stock();
                Thread.sleep(300);
                Phone.press(Phone.KEY_0);
                backFromPickup = Phone.waitFor(0, 2000);
                continue;
            }
            if (screen == 9) {
                Phone.press(Phone.KEY_0);
                continue;
            }
            if (screen == 22) {
                Phone.press(Phone.KEY_0);
                Phone.waitFor(0, 2000);
                continue;
            }
            if (screen != 0) {
                System.out.println("fight stopped on screen " + screen + ", health " + Phone.num("currentHp"));
                return;
            }
            if (!levelUp) {
                levelBefore = Phone.num("expLevel");
                maxHpBefore = Phone.num("maxHp");
                attackBefore = Phone.num("attack");
            }
            if (!tutorial)
                stockBefore = stock();
            if (living() == 0 && ((Object[][]) Phone.get("unnamed.SpriteLayers", "layers"))[2].length == 0)
                return;
            Object[] enemies = enemies();
            int[] x = new int[enemies.length];
            int health = 0, hp = Phone.num("currentHp");
            Object target = null;
            int px = Phone.num(player(), "x"), py = Phone.num(player(), "y");
            for (int i = 0; i < enemies.length; i++) {
                x[i] = Phone.num(enemies[i], "x");
                health += health(enemies[i]);
                if (health(enemies[i]) > 0 && (target == null
                        || Math.abs(x[i] - px) + Math.abs(Phone.num(enemies[i], "y") - py) < Math.abs(Phone.num(target, "x") - px) + Math.abs(Phone.num(target, "y") - py)))
                    target = enemies[i];
            }
            // A drop on the ground comes first: walk onto it.
            for (Object drop : ((Object[][]) Phone.get("unnamed.SpriteLayers", "layers"))[2])
                if (Phone.num(drop, "animationId") < 14 && (Boolean) Phone.of(drop, "visible")) {
                    int dx = Phone.num(drop, "x") - px, dy = Phone.num(drop, "y") - py;
                    if (Math.abs(dy) > 4)
                        Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, Math.min(300, Math.abs(dy) * 20));
                    if (Math.abs(dx) > 4)
                        Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, Math.min(300, Math.abs(dx) * 15));
                    target = null;
                    break;
                }
            if (target != null) {
                int dx = Phone.num(target, "x") - px, dy = Phone.num(target, "y") - py;
                if (Math.abs(dy) > 8)
                    Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, Math.min(300, Math.abs(dy) * 20));
                if (Math.abs(dx) > 30)
                    Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, Math.min(300, (Math.abs(dx) - 20) * 12));
                else if (dx > 0 != (Phone.num(player(), "flipBits") == 0))
                    tap(dx > 0 ? Phone.RIGHT : Phone.LEFT);
            }
            Phone.down(Phone.FIRE);
            for (int t = 0; t < 20; t++) {
                Thread.sleep(20);
                int now = Phone.num("currentHp");
                playerHurt |= now < hp;
                hp = now;
                if (Phone.screen() == 13)
                    break;
                int chain = Phone.num("chainLevel");
                if (longCombo && chain >= 2 && chain < 50)
                    Phone.set("chainLevel", 50); // a long combo, as a crowd of enemies gives
                if (longCombo && chain > 50)
                    break;
            }
            Phone.up(Phone.FIRE);
            Thread.sleep(100);
            // Read before the screen check: a killing blow may bring up the level-up screen.
            int after = 0;
            for (int i = 0; i < enemies.length; i++)
                after += health(enemies[i]);
            hurtEnemy |= after < health;
            if (Phone.screen() != 0 || enemies().length != enemies.length)
                continue;
            for (int i = 0; i < enemies.length; i++)
                enemiesMoved |= Phone.num(enemies[i], "x") != x[i];
            if (!merit && Phone.num("chainLevel") > 50) {
                merit = true;
                goldAtMerit = Phone.num("gold");
            }
            if (merit && meritGold < 0 && Phone.num("chainLevel") > 50)
                meritGold = Phone.num("chainLevel") - 50;
        }
    }

    @Test
    public void c_defeatThenNewGame() throws Exception {
        // Walks up to the enemies and lets them come and strike.
        int full = Phone.num("currentHp");
        int[] at = new int[enemies().length * 2];
        for (int i = 0; i < enemies().length; i++) {
            at[2 * i] = Phone.num(enemies()[i], "x");
            at[2 * i + 1] = Phone.num(enemies()[i], "y");
        }
        long end = System.currentTimeMillis() + 30000;
        int longestPause = 0; // after a blow, a soldier waits its base count (jb 35, sb 20 frames) and up to 10 more
        while (System.currentTimeMillis() < end && Phone.screen() == 0) {
            for (Object e : enemies())
                longestPause = Math.max(longestPause, ((byte[]) Phone.of(e, "tileData"))[Phone.num("ATTACK_DELAY")]);
            if (!playerHurt && Phone.num("currentHp") < full) {
                playerHurt = true;
                Phone.set("currentHp", 1); // worn down, as a long fight leaves the player
            }
            Object e = enemies()[0];
            int dx = Phone.num(e, "x") - Phone.num(player(), "x"), dy = Phone.num(e, "y") - Phone.num(player(), "y");
            if (Math.abs(dy) > 4)
                Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, 100);
            else if (Math.abs(dx) > 40)
                Phone.hold(dx > 0 ? Phone.RIGHT : Phone.LEFT, 150);
            else
                Thread.sleep(200);
        }
        for (int i = 0; i < enemies().length; i++)
            enemiesMoved |= Phone.num(enemies()[i], "x") != at[2 * i] || Phone.num(enemies()[i], "y") != at[2 * i + 1];
        assertTrue("the enemies move", enemiesMoved);
        assertTrue("the enemies fight back", playerHurt);
        assertTrue("a soldier pauses between its blows: " + longestPause, longestPause > 10);
        assertEquals("health at 0 shows the lose screen", 17, Phone.screen());
        assertTrue("then the game-over menu", Phone.waitFor(18, 5000));
        assertEquals(0, Phone.num("saveMenuRow"));
        Phone.press(Phone.DOWN);
        assertEquals("down moves to the second row", 1, Phone.num("saveMenuRow"));
        Phone.press(Phone.UP);
        assertEquals("up moves back", 0, Phone.num("saveMenuRow"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("the second row leads back to the title menu", Phone.waitFor(12, 5000));
        // and a new game starts over on the first level
        assertTrue(Phone.waitFor("layoutReady", 1, 10000));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(5, 5000));
        assertTrue(Phone.waitFor(0, 20000));
        Thread.sleep(1000);
        assertTrue("with full health", Phone.num("currentHp") == Phone.num("maxHp"));
        assertEquals(2, enemies().length);
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void f_comboGivesMerit() throws Exception {
        // EXP up to the threshold, as more kills bring it: the first kill from here on levels up,
        // be it in this fight or the next.
        Phone.set("expPoints", Phone.num("expToNextLevel"));
        longCombo = true;
        fight(new Goal() {
            public boolean reached() throws Exception {
                return merit;
            }
        }, 60000);
        longCombo = false;
        // The chain ends a little after the last hit; the merit is added then.
        for (int i = 0; i < 100 && ((Boolean) Phone.get("meritPending") || Phone.num("chainLevel") >= 3); i++)
            pause(50);
        pause(1500);
        assertTrue("the combo hurts the enemies", hurtEnemy);
        assertTrue("a chain above 50 hits turns to merit", merit);
        assertTrue("the merit is added to gold when the chain ends", Phone.num("gold") >= goldAtMerit + meritGold);
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void g_killGivesExpAndLevelUp() throws Exception {
        // The EXP stands at the threshold since the combo's test, whose fight may already have killed.
        fight(new Goal() {
            public boolean reached() throws Exception {
                return levelUp;
            }
        }, 60000);
        assertTrue("a kill gives EXP, past the threshold the level-up screen", levelUp);
        assertTrue("the level-up animation plays", levelUpActorShown);
        assertTrue("and returns to play", backFromLevelUp);
        assertTrue("one level higher", levelAfter > levelBefore);
        assertTrue("higher stats", maxHpAfter > maxHpBefore && attackAfter > attackBefore);
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void d_musou() throws Exception {
        Phone.set("specialGauge", 100); // a full gauge, as a long fight fills it
        Phone.press(Phone.KEY_9);
        assertEquals("'9' with a full gauge opens the special", 4, Phone.screen());
        assertEquals("the player strikes the special blow", 32, Phone.num(player(), "animationId"));
        int energy = Phone.num("energy");
        Phone.press(Phone.KEY_5);
        Phone.press(Phone.FIRE);
        assertTrue("mashing OK/5 pumps energy", Phone.num("energy") >= energy + 20);
        assertTrue("the banner ends back in play", Phone.waitFor(0, 5000));
        assertTrue("the special blow runs out into the stance", waitForAction(40, 5000));
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void e_miniMap() throws Exception {
        Phone.press(Phone.KEY_0);
        assertEquals("'0' opens the mini-map", 8, Phone.screen());
        int x = Phone.num("mapScrollX"), y = Phone.num("mapScrollY");
        Phone.hold(Phone.LEFT, 300);
        assertTrue("arrows scroll", Phone.num("mapScrollX") < x);
        Phone.hold(Phone.DOWN, 300);
        assertTrue("arrows scroll", Phone.num("mapScrollY") > y);
        // The mission's objective (the town) lies in another zone than the first level: '*' switches
        // the view between the two zones.
        int view = Phone.num("zoneView");
        Phone.press(Phone.STAR);
        assertEquals("'*' switches the zone", 1 - view, Phone.num("zoneView"));
        Phone.press(Phone.KEY_0);
        assertEquals("'0' returns", 0, Phone.screen());
        Phone.press(Phone.KEY_0);
        assertEquals(8, Phone.screen());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("the right soft key returns", 0, Phone.screen());
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void e_pickupTutorialAndObtainedPanel() throws Exception {
        // A kill drops an item only by chance (one in five), so the game's own drop routine puts
        // item 0 at the player's feet, as a lucky kill would.
        java.lang.reflect.Method drop = Phone.type("unnamed.ConditionRegistry").getDeclaredMethod("createSprite", int.class, int.class, int.class);
        drop.setAccessible(true);
        int before = stock();
        boolean first = Phone.num("firstPickupDone") == 0; // no drop picked up yet in the fights before
        drop.invoke(Phone.game(), Phone.num(player(), "x"), Phone.num(player(), "y"), 0);
        if (first) {
            assertTrue("the first pickup shows the shortcut tutorial", Phone.waitFor(21, 3000));
            Thread.sleep(300);
            Phone.press(Phone.KEY_0);
        } else {
            assertTrue("the fights' first pickup showed the shortcut tutorial", tutorial);
        }
        assertTrue("'0' goes on to the obtained panel", Phone.waitFor(22, 3000));
        assertEquals("the item is stocked", before + 1, stock());
        Phone.press(Phone.KEY_0);
        assertEquals("'0' returns to play", 0, Phone.screen());
        assertTrue(Phone.loopRunning());
    }

    @Test
    public void h_mapChange() throws Exception {
        fight(new Goal() {
            public boolean reached() throws Exception {
                return living() == 0;
            }
        }, 60000);
        assertEquals("the first level is cleared", 0, living());
        // The door shows once the soldiers have left their layer at the end of their death; one
        // knocked down in the middle of another action still stands there, and takes a last blow.
        for (int i = 0; i < 50 && enemies().length > 0; i++) {
            if (i == 20) {
                MissionTest.finish(2);
                MissionTest.finish(3);
            }
            Thread.sleep(100);
        }
        assertEquals("the soldiers have left the level", 0, enemies().length);
        Thread.sleep(200);
        assertTrue("then the door shows", doorShown());
        throughTheDoors();
        assertTrue("its door leads to the town", toTown);
        assertTrue("the player stands beside the town's entry marker", besideMarker);
        assertTrue(Phone.loopRunning());
    }
}
