package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The town's NPC screens, reached by talking as a player does: rank promotion (npc_sq, screen 11),
 * the merchant (enemy_fj, screen 10) and the challenge (boss_ssx, screen 23, from level 62), each
 * with its merit and level checks.
 */
public class TownTest {
    static void show(String what) throws Exception {
        System.out.println("## " + what + " screen=" + Phone.screen() + " gold=" + Phone.num("gold") + " rank=" + Phone.num("playerLevel")
                + " dialogMode=" + Phone.num("dialogMode") + " rankScreenMode=" + Phone.num("rankScreenMode") + " menuState=" + Phone.num("menuState")
                + " currentMap=" + currentMap() + " hp=" + Phone.num("currentHp") + "/" + Phone.num("maxHp") + " attack=" + Phone.num("attack") + " pa=" + Phone.num(Phone.get("player"), "animationId"));
    }

    static int currentMap() throws Exception {
        return ((Number) Phone.get("unnamed.GameData", "currentMap")).intValue();
    }

    static int price(String table, int i) throws Exception {
        return MenuTest.price(table, i);
    }

    static int count(String array, int i) throws Exception {
        return MenuTest.count(array, i);
    }

    @Test
    public void rankMerchantAndChallenge() throws Exception {
        MissionTest.newGame();
        MissionTest.clearFirstLevel();
        MissionTest.toTown();

        // Rank promotion: npc_sq's chatter opens screen 11.
        TalkTest.walkTo(9);
        Phone.press(Phone.FIRE);
        MissionTest.pageThrough();
        assertTrue("screen 11", Phone.waitFor(11, 2000));
        // The screen says "press 5 to raise" (rankPromptText): '5' (mask 32) spends the merit.
        Phone.set("gold", 0);
        Phone.press(Phone.KEY_5);
        assertEquals("too little merit: the alert", 3, Phone.num("rankScreenMode"));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.num("rankScreenMode"));
        Phone.set("gold", 600); // merit from long play
        Phone.set("currentHp", 10); // wounded in battle
        int maxHp = Phone.num("maxHp");
        Phone.down(Phone.KEY_5); // '5' held: the merit flows into the rank bar, faster and faster
        for (int i = 0; i < 150 && Phone.num("playerLevel") == 0; i++)
            Thread.sleep(100);
        Phone.up(Phone.KEY_5);
        show("promoted");
        assertEquals("new rank", 1, Phone.num("playerLevel"));
        assertEquals("its cost (levelScores[0]) was spent", 100, Phone.num("gold"));
        // levelUpGain's bases and steps (hpGainBase 2, the rest 0) raise only the HP maximum
        assertTrue("stronger", Phone.num("maxHp") > maxHp);
        assertEquals("HP refilled", Phone.num("maxHp"), Phone.num("currentHp"));
        Thread.sleep(600);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(0, 2000));

        // The merchant: enemy_fj first plays his story script, then chatters and opens screen 10.
        TalkTest.walkTo(4);
        Phone.press(Phone.FIRE);
        MissionTest.pageThrough();
        assertTrue(Phone.waitFor("dialogOption", 4, 1000));
        MissionTest.pageThrough();
        assertTrue(Phone.waitFor("paused", false, 2000));
        Thread.sleep(300);
        Phone.press(Phone.FIRE);
        MissionTest.pageThrough();
        assertTrue("screen 10", Phone.waitFor(10, 2000));
        assertEquals("weapons or armour", 1, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals("weapon list", 2, Phone.num("dialogMode"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("weapon 1, worn since the start, is owned", 9, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("weapon 2 needs rank 3 (weaponRequiredLevels)", 8, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.num("dialogMode"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("armour list", 3, Phone.num("dialogMode"));
        Phone.press(Phone.DOWN);
        Phone.set("gold", 0);
        Phone.press(Phone.FIRE);
        assertEquals("quantity", 4, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals("not enough merit", 5, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.num("dialogMode"));
        Phone.set("gold", price("armorItems", 1)); // merit from long play
        Phone.press(Phone.FIRE);
        assertEquals("quantity", 4, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals("confirm", 7, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals("bought", 6, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        assertEquals("equip now?", 10, Phone.num("dialogMode"));
        assertEquals(1, count("armorCounts", 1));
        assertEquals(0, Phone.num("gold"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("equipped", 11, Phone.num("dialogMode"));
        assertEquals(1, Phone.num("equippedArmorId"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("now owned", 9, Phone.num("dialogMode"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(0, 2000));

        // The challenge: ssx opens screen 23 from story level 62 on, reached by long play.
        Phone.set("level", Integer.valueOf(62));
        TalkTest.walkTo(1);
        Phone.press(Phone.FIRE);
        MissionTest.pageThrough();
        assertTrue("screen 23", Phone.waitFor(23, 2000));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("middle tier's list", 2, Phone.num("menuState"));
        Phone.press(Phone.FIRE);
        assertEquals("confirm", 4, Phone.num("menuState"));
        int gold = Phone.num("gold");
        Phone.press(Phone.FIRE);
        show("confirmed");
        for (int i = 0; i < 100 && (Phone.screen() != 0 || currentMap() != 78); i++)
            Thread.sleep(100);
        show("challenge map");
        assertEquals("the tier's first map", 78, currentMap());
        assertEquals("the middle tier's enemies are of tier 2", 2, Phone.num("attackTier"));
        Thread.sleep(500);
        assertEquals("no reward before the fight", gold, Phone.num("gold"));
        // The fight (the combat job's): the challenge's enemies have the defence of late play, so the
        // player gets the attack he has by then, and each enemy takes its last blow.
        Phone.set("attack", 5000);
        MissionTest.finish(2);
        MissionTest.finish(3);
        for (int i = 0; i < 50 && currentMap() == 78; i++)
            Thread.sleep(100);
        assertEquals("back on scene 24", 24, currentMap());
        assertTrue(Phone.waitFor(0, 20000));
        Thread.sleep(500);
        show("back");
        assertEquals(24, currentMap());
        // the middle tier pays 1500 merit; a killed enemy may drop a few coins on top
        int paid = Phone.num("gold") - gold;
        assertTrue("the middle tier pays 1500 merit, not 1000 or 5000: " + paid, paid >= 1500 && paid < 1600);

        // The special merchant: through scene 24's door back to town 5, on through its door to town 7,
        // where enemy_fj opens screen 16.
        // Doors back to a lower scene show only after the first run, which ssx's first defeat ends in
        // the story long before level 62.
        Phone.set("firstRun", Boolean.FALSE);
        walkRightTo(5);
        walkRightTo(7);
        TalkTest.walkTo(4);
        Phone.press(Phone.FIRE);
        MissionTest.pageThrough();
        assertTrue("screen 16", Phone.waitFor(16, 2000));
        assertEquals("item list", 1, Phone.num("shopScreen"));
        Phone.set("gold", 0);
        Phone.press(Phone.FIRE);
        assertEquals("quantity", 4, Phone.num("shopScreen"));
        Phone.press(Phone.RIGHT);
        assertTrue("more than one", Phone.num("buyQuantity") > 1);
        Phone.press(Phone.FIRE);
        assertEquals("not enough merit", 5, Phone.num("shopScreen"));
        Phone.press(Phone.SOFT_LEFT); // the full-screen shop's messages close on the left soft key
        assertEquals(1, Phone.num("shopScreen"));
        assertEquals("back at the list the quantity is 1 again", 1, Phone.num("buyQuantity"));
        Phone.set("gold", 1000); // merit from long play
        int before = count("itemCounts", 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("confirm", 7, Phone.num("shopScreen"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("bought", before + 1, count("itemCounts", 0));
        assertEquals(1000 - MenuTest.price("bagItems", 0), Phone.num("gold"));
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.waitFor(0, 2000));

        assertEquals("no exception", "", Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }

    /** Walks right through the map's door until the scene is loaded and played. */
    static void walkRightTo(int scene) throws Exception {
        for (int i = 0; i < 40 && currentMap() != scene; i++) {
            if (Phone.screen() == 0)
                Phone.hold(Phone.RIGHT, 300);
            else
                Thread.sleep(300);
        }
        assertTrue(Phone.waitFor(0, 20000));
        assertEquals(scene, currentMap());
    }
}
