package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

public final class GameData {
    public static boolean flagA8 = false;
    public static boolean flagB = true;
    public static boolean flagC = false;
    public static boolean musicOn = false;
    public static boolean firstLoad = true;
    public static boolean flagF = false;
    public static boolean flashOnReload = false;
    /**
     * When set, the registry constructor starts on the logo screen (26) and runs initLogo;
     * otherwise it starts on screen 25.
     */
    public static boolean showLogo = true;
    /**
     * When set, startScript assigns no opening speakers and startGame activates the roles itself.
     */
    public static boolean storySkipped = false;
    /**
     * Keeps drawWorld's light one-pixel shake (the one startLightShake starts through lightShakeActive) running.
     */
    public static boolean screenShake = false;
    /**
     * Scrollbar step for a shop list without the two extra rows below the entries.
     */
    public static boolean compactShopList = false;

    public static byte zyLevelCursor = 0;
    /**
     * Each group byte is a cursor into the story-level list that follows it (matchesSequence
     * advances it when the list entry equals the current level); a list that ends in -1 uses it
     * as an end marker, so a scan should stop there and not treat -1 as a level. Each *Lines
     * array holds the chatter script numbers ("feihua" + n) that startChatter picks from for one
     * sprite id.
     */
    public static byte[] zyLevels = {1,3,4,5,6,9,10,11,20,23,26,27,28,29,30,40,57,60,63,65,66,69,70,78,79,-1};
    public static byte[] zyLines = {17,18,19};

    public static byte fjLevelCursor = 0;
    public static byte[] fjLevels = {2,25,-1};
    public static byte[] fjLines = {7,8,9,10};

    public static byte zglLevelCursor = 0;
    public static byte[] zglLevels = {7,8,12,18,31,32,33,34,35,36,39,42,45,64,73,74,76,-1};
    public static byte[] zglLines = {20,21,22};

    public static byte ptLevelCursor = 0;
    public static byte[] ptLevels = {13,14,41,46,47,53,-1};
    public static byte[] ptLines = {14,15,16};

    public static byte ssxLevelCursor = 0;
    public static byte[] ssxLevels = {16,17,48,51,52,61,62,-1};
    public static byte[] ssxLines = {0,1,2,3};

    public static byte sqLevelCursor = 0;
    public static byte[] sqLevels = {24,56,-1};
    public static byte[] sqLines = {11,12,13};

    public static byte hgLevelCursor = 0;
    public static byte[] hgLevels = {67,-1};
    public static byte[] hgLines = {23};
    public static byte[] jbLines = {4,5,6};

    public static byte eventLevelCursor = 0;
    /**
     * Story levels started by trigger zones and boss defeats, consumed through eventLevelCursor; the
     * trailing -1 ends the list.
     */
    public static final byte[] eventLevels = {15,19,21,22,37,38,43,44,49,50,54,55,58,59,68,71,72,75,76,77, 80,81,82,83,84,85,86,-1};

    public static Font boldSmallFont = Font.getFont(0,1,8);
    public static Font defaultFont = Font.getFont(0,0,0);
    public static Font plainSmallFont = Font.getFont(0,0,8);
    public static TextCanvas primaryPanel = new TextCanvas(plainSmallFont, 0);
    public static TextCanvas secondaryPanel = new TextCanvas(plainSmallFont, 0);
    /**
     * This is read from GameCanvas.height once, when GameData is first loaded, so a later height
     * change does not update it.
     */
    public static int bottomBarHeight = GameCanvas.height >> 2;
    public static int menuMarginX = 15;
    public static int menuTabTop = 15;
    public static int menuTabHeight = 40;
    public static byte appMode = 0;
    public static byte currentMap = 0;

    public static int typeRepeated = 1;
    public static int typeChained = 2;
    public static int typeSpecialG = 5;
    public static int typeHalf = 4;

    public static int tileSize = 8;
    public static int[][][] actionTemplates = {
        {{typeRepeated,0,0},{typeChained,typeSpecialG,typeHalf,1},{typeRepeated,tileSize,tileSize},{typeRepeated,0,0},{typeRepeated,0,0},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,28},{typeChained,0,0,30},
         {typeRepeated,0,0},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,100},
         {typeChained,0,0,28},{typeChained,0,0,1},{typeChained,0,0,1},{typeChained,0,0,1},
         {typeChained,0,0,1},{typeChained,0,0,1},{typeChained,0,0,1},{typeChained,0,0,40},
         {typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},{typeChained,0,0,40},
         {typeChained,0,0,40}},
        {{typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7},
         {typeChained,0,0,9},{typeChained,0,0,11},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,15},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,16},
         {typeChained,0,0,17}},
        {{typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7},
         {typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7},
         {typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7}},
        {{typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7},
         {typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7}},
        {{typeRepeated,0,0},{typeChained,0,0,0},{typeChained,0,0,0},{typeChained,0,0,0},
         {typeChained,0,0,6},{typeChained,0,0,6},{typeChained,0,0,0},{typeChained,0,0,7},
         {typeChained,0,0,9},{typeChained,0,0,0},{typeChained,0,0,0}}};

    public static byte playerBannerTimer = 0;
    public static byte enemyBannerTimer = 0;
    public static byte gaugeTimer = 0;

    public static Random random = new Random();

    /**
     * Returns a value from min to max inclusive, e.g. min=2, max=5 gives val % 4 + 2, one of 2..5.
     * The caller must keep max >= min, since a zero span divides by zero.
     */
    public static int randomInRange(int min, int max) {
        int val = random.nextInt();
        // The sign is dropped so the modulo is not negative; Integer.MIN_VALUE stays negative
        // after negation.
        if(val < 0) {
            val = -val;
        }

        return (val % ((max + 1) - min) + min);
    }

    /**
     * Multiplies e by 10 t times, e.g. e=3, t=2 gives 300. Values of e of 0 or below give 0
     * whatever t is.
     */
    public static int timesPowerOfTen(int e, int t) {
        int r = e;
        if(e <= 0) {
            return 0;
        }

        for(int index = 0; index < t; index++) {
            r = r * 10;
        }

        return r;
    }

    /**
     * Splits a number into decimal digits, least significant first: 345 gives {5,4,3}. Values
     * below 10, including negatives, come back as a single element holding the input.
     */
    public static int[] splitDigits(int input) {
        int power = 0;

        // The largest power checked is 10^7, so input is expected to fit in eight digits.
        if(input / 10000000 >= 1) {
            power = 7;
        } else if(input / 1000000 >= 1) {
            power = 6;
        } else if(input / 100000 >= 1) {
            power = 5;
        } else if(input / 10000 >= 1) {
            power = 4;
        } else if(input / 1000 >= 1) {
            power = 3;
        } else if(input / 100 >= 1) {
            power = 2;
        } else if(input / 10 >= 1) {
            power = 1;
        } else {
            power = 0;
        }

        int[] result = new int[power + 1];

        int remaining = input;
        if(power == 0) {
            result[0] = input;
        } else {
            // The walk runs from the highest place down, so each division sees only what the
            // higher places left over.
            for(int i = result.length - 1; i >= 0; --i) {
                if(i == 0) {
                    result[i] = remaining;
                } else {
                    result[i] = remaining / powerOfInt(10, i);
                    remaining = remaining % powerOfInt(10, i);
                }
            }
        }

        return result;
    }

    /**
     * Integer power, e.g. (10, 3) gives 1000. It can overflow silently for large results.
     */
    private static int powerOfInt(int base, int exponent) {
        int result = base;
        // Bases 0 and 1 return before the exponent is checked.
        if(base == 0 || base == 1) {
            return base;
        }

        if(exponent == 0) {
            return 1;
        }

        if(exponent == 1) {
            return base;
        }

        for(int index = 0; index < exponent - 1; index++) {
            result *= base;
        }

        return result;
    }

}
