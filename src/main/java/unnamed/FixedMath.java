/*
 * Fixed-point arithmetic with 6 fraction bits, so 64 stands for 1.0: rounding, conversion,
 * multiply, divide, a Newton square root, and sine and cosine read from a per-degree table. Angles
 * use the same scale, so a full turn is 360 × 64 = 23040.
 */
package unnamed;

public final class FixedMath {
    public static final int ONE = 64; // 1.0
    public static final int SHIFT = 6;

    /**
     * Indexed by whole degrees 0 to 90; sin mirrors and negates entries to cover the other three
     * quadrants.
     */
    private static final short[] sinTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16,
                                             17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 32,
                                             33, 34, 35, 36, 37, 38, 39, 40, 41, 41, 42, 43, 44, 45, 46, 46,
                                             47, 48, 49, 49, 50, 51, 51, 52, 53, 53, 54, 54, 55, 55, 56, 57,
                                             57, 58, 58, 58, 59, 59, 60, 60, 60, 61, 61, 61, 62, 62, 62, 62,
                                             63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 64
    };

    private static final int[] inverseTable = {64, 173, 472, 1285, 3494};

    static {
        int[] values = {0, 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27, 29, 30,
                31, 33, 34, 36, 37, 39, 40, 42, 43, 45, 47, 49, 50, 52, 54, 56, 58, 60, 62, 65, 67, 69, 72, 74, 77, 80,
                83, 86, 89, 93, 96, 100, 104, 108, 113, 117, 122, 128, 134, 140, 147, 154, 162, 171, 180, 191, 202, 216,
                230, 247, 266, 288, 314, 345, 382, 428, 486, 561, 664, 813, 1046, 1465, 2444, 7333, 33554431};
    }

    // ==================== Rounding ====================
    private static int roundToUnit(int fixed) {
        // Adds half a unit and clears the fraction bits, so halves round up: 96 (1.5) gives 128,
        // and -32 gives 0.
        return (fixed + 32) & -64;
    }

    public static final int roundToInt(int fixed) {
        return roundToUnit(fixed) >> SHIFT;
    }

    public static final int fromInt(int n) {
        return n << SHIFT;
    }

    public static final int fromIntMilli(int n, int milli) {
        // The fraction truncates: (2, 500) gives 128 + 32000 / 1000 = 160, which is 2.5.
        return (n << SHIFT) + ((milli << SHIFT) / 1000);
    }

    // ==================== Arithmetic ====================
    public static final int multiply(int a, int b) {
        // The long product cannot overflow before the shift: 96 × 96 = 9216, >> 6 = 144, which is
        // 1.5 × 1.5 = 2.25.
        return (int) (((long) a * b) >> SHIFT);
    }

    public static final int divide(int a, int b) {
        if (b == 0) return 1;
        // Pre-shifting a keeps the quotient in fixed point: (64, 128) gives 4096 / 128 = 32, which
        // is 0.5; results are then clamped to ±Integer.MAX_VALUE.
        long result = ((long) a << SHIFT) / b;
        if (result > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (result < -Integer.MAX_VALUE) return -Integer.MAX_VALUE;
        return (int) result;
    }

    // ==================== Square Root (Newton's method) ====================
    private static final int sqrtIterate(int n, int iterations) {
        if (n == 0) return 0;
        // Newton steps start from (n + 1.0) / 2: for n = 256 (4.0) the guesses go 160, 131, 128
        // and then stay at 128 (2.0).
        int guess = (n + ONE) >> 1;
        for (int i = 0; i < iterations; i++) {
            guess = (guess + divide(n, guess)) >> 1;
        }
        return guess;
    }

    public static final int sqrt(int n) {
        return sqrtIterate(n, 16);
    }

    // ==================== Trigonometry ====================
    public static final int sin(int angle) {
        int a = angle % 23040; // 360 degrees
        // Java's % keeps the dividend's sign, so a negative remainder is lifted by a full turn.
        if (a < 0) a += 23040;

        if (a <= 5760) {            // 0-90 deg
            return sinTable[roundToInt(a)];
        } else if (a <= 11520) {    // 90-180 deg
            // Example: a = 6000 rounds to 94 degrees and reads sinTable[86].
            return sinTable[180 - roundToInt(a)];
        } else if (a <= 17280) {    // 180-270 deg
            return -sinTable[roundToInt(a) - 180];
        } else {                     // 270-360 deg
            return -sinTable[360 - roundToInt(a)];
        }
    }

    public static final int cos(int angle) {
        return sin(5760 - angle); // cos(x) = sin(90 - x)
    }
}
