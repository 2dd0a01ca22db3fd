package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game menu, opened with the left soft key in play: tabs switched with left/right, the
 * shop (buy with a quantity, "not enough merit", "already bought"), the status page, the bag
 * (use an item, set it as a shortcut, equip a weapon) and the mission page; the right soft key
 * goes back to play.
 */
public class MenuTest {
    static void show(String what) throws Exception {
        System.out.println("## " + what + " screen=" + Phone.screen() + " tab=" + Phone.num("menuTab") + " shopScreen=" + Phone.num("shopScreen")
                + " armyScreen=" + Phone.num("armyScreen") + " gold=" + Phone.num("gold") + " q=" + Phone.num("buyQuantity") + " cur=" + Phone.num("consumableCursor")
                + " hp=" + Phone.num("currentHp") + "/" + Phone.num("maxHp") + " row=" + Phone.num("highlightRow"));
    }

    static int count(String array, int i) throws Exception {
        return java.lang.reflect.Array.getInt(Phone.get(array), i);
    }

    static int price(String table, int i) throws Exception {
        return ((int[]) Phone.of(((Object[]) Phone.get(table))[i], "stats"))[1];
    }

    /** The colour the game paints at a point of its screen (drawn into an image of the test's own). */
    static int pixel(int x, int y) throws Exception {
        Class<?> image = Phone.type("javax.microedition.lcdui.Image");
        Object img = image.getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
        Object g = image.getMethod("getGraphics").invoke(img);
        Phone.type("unnamed.ConditionRegistry").getMethod("renderScreen", Phone.type("javax.microedition.lcdui.Graphics")).invoke(Phone.game(), g);
        int[] rgb = new int[1];
        image.getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class).invoke(img, rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Moves the bag's action menu cursor up to the row (a few presses at most). */
    static void toRow(int row) throws Exception {
        for (int i = 0; i < 6 && Phone.num("highlightRow") != row; i++)
            Phone.press(Phone.UP);
        assertEquals("action row", row, Phone.num("highlightRow"));
    }

    @Test
    public void menuShopBagAndTabs() throws Exception {
        MissionTest.newGame();
        Phone.press(Phone.SOFT_LEFT);
        assertTrue("the left soft key opens the menu", Phone.waitFor(1, 3000));
        for (int tab = Phone.num("menuTab"); tab > 0; tab--)
            Phone.press(Phone.LEFT);
        assertEquals("shop tab", 0, Phone.num("menuTab"));

        // Shop with no merit: quantity box, then "not enough merit", then back to the list.
        Phone.press(Phone.FIRE);
        assertEquals("quantity box", 4, Phone.num("shopScreen"));
        Phone.press(Phone.RIGHT);
        assertTrue("more than one", Phone.num("buyQuantity") > 1);
        Phone.press(Phone.FIRE);
        assertEquals("not enough merit", 5, Phone.num("shopScreen"));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.num("shopScreen"));
        assertEquals("back at the list the quantity is 1 again", 1, Phone.num("buyQuantity"));
        assertEquals(0, count("itemCounts", 0));

        // Merit a player earns by long play.
        Phone.set("gold", 3000);
        int itemPrice = price("bagItems", 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT); // the quantity steps up while the key is down
        int quantity = Phone.num("buyQuantity");
        assertTrue("more than one", quantity > 1);
        Phone.press(Phone.FIRE);
        assertEquals("confirm", 7, Phone.num("shopScreen"));
        Phone.press(Phone.FIRE);
        assertEquals("purchase complete", 6, Phone.num("shopScreen"));
        Phone.press(Phone.FIRE);
        show("bought");
        assertEquals(quantity, count("itemCounts", 0));
        assertEquals(3000 - quantity * itemPrice, Phone.num("gold"));

        // The extra weapon row after the consumables: buy it, then it is "already bought".
        int rows = ((Object[]) Phone.get("shopItemNameGlyphs")).length;
        for (int i = 0; i < rows; i++)
            Phone.press(Phone.DOWN);
        assertEquals(rows, Phone.num("consumableCursor"));
        int weapons = ((Object[]) Phone.get("weaponItems")).length;
        Phone.set("gold", price("weaponItems", weapons - 1)); // merit from long play
        Phone.press(Phone.FIRE);
        assertEquals("confirm", 7, Phone.num("shopScreen"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("weapon bought", 1, count("weaponCounts", weapons - 1));
        assertEquals(0, Phone.num("gold"));
        Phone.press(Phone.FIRE);
        assertEquals("already bought", 8, Phone.num("shopScreen"));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.num("shopScreen"));

        // Status page, bag page.
        Phone.press(Phone.RIGHT);
        assertEquals("status tab", 1, Phone.num("menuTab"));
        Thread.sleep(300);
        Phone.press(Phone.RIGHT);
        assertEquals("bag tab", 2, Phone.num("menuTab"));
        Phone.set("currentHp", 10); // wounded in battle
        java.lang.reflect.Method stock = Phone.type("unnamed.ConditionRegistry").getDeclaredMethod("stockItem", Phone.type("unnamed.StatTable"));
        stock.setAccessible(true);
        stock.invoke(Phone.game(), ((Object[]) Phone.get("bagItems"))[1]); // a second kind of item, picked up in play
        Phone.press(Phone.FIRE);
        assertEquals("item list", 1, Phone.num("armyScreen"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num("unitCursor"));
        // The second row's count box is filled in the highlight colour.
        int x = ((Number) Phone.get("unnamed.GameData", "menuMarginX")).intValue() + 10 + 10 + 37 + 82 + 15;
        int y = ((Number) Phone.get("unnamed.GameData", "menuTabTop")).intValue() + ((Number) Phone.get("unnamed.GameData", "menuTabHeight")).intValue() + 5 + 10 + 33 + 15;
        assertEquals("the cursor's row is highlighted", ((int[]) Phone.get("unnamed.ScreenEffects", "colors"))[1] & 0xffffff, pixel(x, y));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("action menu", 5, Phone.num("armyScreen"));
        toRow(1);
        Phone.press(Phone.FIRE);
        show("used");
        assertEquals("item used", quantity - 1, count("itemCounts", 0));
        assertTrue("it heals", Phone.num("currentHp") > 10);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.num("armyScreen"));

        // Set it as the '*' shortcut.
        Phone.press(Phone.FIRE);
        toRow(2);
        Phone.press(Phone.FIRE);
        assertEquals("slot choice", 6, Phone.num("armyScreen"));
        Phone.press(Phone.FIRE);
        assertEquals("shortcut set", 0, Phone.num("firstBadgeIndex"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("bag's first menu", 0, Phone.num("armyScreen"));

        // Equip the bought weapon.
        int attack = Phone.num("attack");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("weapon list", 2, Phone.num("armyScreen"));
        Phone.press(Phone.FIRE);
        toRow(1);
        Phone.press(Phone.FIRE);
        assertEquals("equip prompt", 8, Phone.num("armyScreen"));
        Phone.press(Phone.FIRE);
        assertEquals("equipped", weapons - 1, Phone.num("equippedWeaponId"));
        assertTrue("stronger", Phone.num("attack") > attack);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);

        // Mission page, then back to play.
        Phone.press(Phone.RIGHT);
        assertEquals("mission tab", 3, Phone.num("menuTab"));
        Thread.sleep(300);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("back to play", Phone.waitFor(0, 2000));
        Thread.sleep(500);
        // In play, '*' uses the item set as its shortcut.
        int stocked = count("itemCounts", 0);
        assertTrue("items left for the shortcut", stocked > 0);
        Phone.press(Phone.STAR);
        assertEquals("'*' used one", stocked - 1, count("itemCounts", 0));
        show("end");
        assertEquals("no exception in the menu", "", Phone.exceptions());
        assertTrue(Phone.loopRunning());
    }
}
