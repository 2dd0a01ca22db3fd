/*
 * Builds a nine-slot integer table from hard-coded rows picked by a table type and a tier. The
 * constructor stores the type and hands off to one of three loaders, for types 3, 2 and 1. Any
 * other type leaves stats null, so callers must check it before indexing. Each loader allocates a
 * fresh zeroed array, copies the tier into level and writes that tier's row. A tier with no
 * matching case leaves every entry zero.
 */
package unnamed;

public final class StatTable {
    /**
     * Link to a following table in a chain; nothing in this class sets it, so it stays null unless
     * outside code assigns it.
     */
    public StatTable next = null;
    /**
     * Type passed to the constructor, stored even when no loader matches it.
     */
    public byte type = 0;

    /**
     * Indices 0 to 5 are written by every matched row, and indices 6 to 8 only by type 3 tiers 11
     * to 13; stays null for unknown types.
     */
    public int[] stats;
    /**
     * Tier copied by the chosen loader; remains 0 when no loader ran.
     */
    public byte level = 0;

    public StatTable(byte tableType, byte tier) {
        this.type = tableType;
        if (tableType == 3) {
            loadTypeThree(tier);
        } else if (tableType == 2) {
            loadTypeTwo(tier);
        } else if (tableType == 1) {
            loadTypeOne(tier);
        }

    }

    /**
     * Type 3 covers tiers 0 to 13. Tiers 0 to 3 and tier 8 put their extra value in index 3; tiers
     * 4 to 7 and tier 9 use index 4; tier 10 uses index 5; tiers 11, 12 and 13 use indices 6, 7
     * and 8. From tier 2 on, index 2 is a quarter of index 1, e.g. 700 and 175 at tier 3; tiers 0
     * and 1 (50/15, 200/10) do not follow this.
     */
    private void loadTypeThree(byte tier) {
        this.stats = new int[9];
        this.level = tier;
        // Written before the switch, so index 0 is set even for a tier with no case.
        this.stats[0] = 0;
        // A negative byte or any tier above 13 reaches the empty default and leaves all nine
        // entries zero.
        switch (tier) {
            case 0:
                this.stats[0] = 0;
                this.stats[1] = 50;
                this.stats[2] = 15;
                this.stats[3] = 10;
                this.stats[4] = 0;
                this.stats[5] = 0;
                break;
            case 1:
                this.stats[0] = 0;
                this.stats[1] = 200;
                this.stats[2] = 10;
                this.stats[3] = 20;
                this.stats[4] = 0;
                this.stats[5] = 0;
                break;
            case 2:
                this.stats[0] = 0;
                this.stats[1] = 300;
                this.stats[2] = 75;
                this.stats[3] = 40;
                this.stats[4] = 0;
                this.stats[5] = 0;
                break;
            case 3:
                this.stats[0] = 0;
                this.stats[1] = 700;
                this.stats[2] = 175;
                this.stats[3] = 70;
                this.stats[4] = 0;
                this.stats[5] = 0;
                break;
            case 4:
                this.stats[0] = 0;
                this.stats[1] = 100;
                this.stats[2] = 25;
                this.stats[3] = 0;
                this.stats[4] = 10;
                this.stats[5] = 0;
                break;
            case 5:
                this.stats[0] = 0;
                this.stats[1] = 200;
                this.stats[2] = 50;
                this.stats[3] = 0;
                this.stats[4] = 20;
                this.stats[5] = 0;
                break;
            case 6:
                this.stats[0] = 0;
                this.stats[1] = 500;
                this.stats[2] = 125;
                this.stats[3] = 0;
                this.stats[4] = 40;
                this.stats[5] = 0;
                break;
            case 7:
                this.stats[0] = 0;
                this.stats[1] = 1200;
                this.stats[2] = 300;
                this.stats[3] = 0;
                this.stats[4] = 70;
                this.stats[5] = 0;
                break;
            case 8:
                this.stats[0] = 0;
                this.stats[1] = 1200;
                this.stats[2] = 300;
                this.stats[3] = 100;
                this.stats[4] = 0;
                this.stats[5] = 0;
                break;
            case 9:
                this.stats[0] = 0;
                this.stats[1] = 2000;
                this.stats[2] = 500;
                this.stats[3] = 0;
                this.stats[4] = 100;
                this.stats[5] = 0;
                break;
            case 10:
                this.stats[0] = 0;
                this.stats[1] = 10000;
                this.stats[2] = 2500;
                this.stats[3] = 0;
                this.stats[4] = 0;
                this.stats[5] = 20;
                break;
            case 11:
                this.stats[0] = 0;
                this.stats[1] = 10000;
                this.stats[2] = 2500;
                this.stats[3] = 0;
                this.stats[4] = 0;
                // Index 5 is not written here, so it keeps its allocated zero; tiers 12 and 13 do
                // the same.
                this.stats[6] = 5;
                break;
            case 12:
                this.stats[0] = 0;
                this.stats[1] = 10000;
                this.stats[2] = 2500;
                this.stats[3] = 0;
                this.stats[4] = 0;
                this.stats[7] = 10;
                break;
            case 13:
                this.stats[0] = 0;
                this.stats[1] = 10000;
                this.stats[2] = 2500;
                this.stats[3] = 0;
                this.stats[4] = 0;
                this.stats[8] = 10;
                break;
            default:
        }
    }

    /**
     * Type 2 covers tiers 0 to 5. Index 2 is always zero and indices 6 to 8 are never written.
     * Index 1 climbs from 100 to 150000, index 3 from 20 to 650 and index 4 from 5 to 70.
     */
    private void loadTypeTwo(byte tier)
    {
        // Write cursor: each row steps it with i++ through indices 0 to 4, then writes index 5
        // without stepping, so a row never reaches index 6.
        int i = 0;
        this.stats = new int[9];
        this.level = tier;
        switch (tier)
        {
            case 0:
                this.stats[i++] = 0;
                this.stats[i++] = 100;
                this.stats[i++] = 0;
                this.stats[i++] = 20;
                this.stats[i++] = 5;
                this.stats[i] = 0;
                break;
            case 1:
                this.stats[i++] = 0;
                this.stats[i++] = 2500;
                this.stats[i++] = 0;
                this.stats[i++] = 70;
                this.stats[i++] = 15;
                this.stats[i] = 0;
                break;
            case 2:
                this.stats[i++] = 0;
                this.stats[i++] = 5500;
                this.stats[i++] = 0;
                this.stats[i++] = 170;
                this.stats[i++] = 25;
                this.stats[i] = 0;
                break;
            case 3:
                this.stats[i++] = 0;
                this.stats[i++] = 13000;
                this.stats[i++] = 0;
                this.stats[i++] = 280;
                this.stats[i++] = 35;
                this.stats[i] = 0;
                break;
            case 4:
                this.stats[i++] = 0;
                this.stats[i++] = 40000;
                this.stats[i++] = 0;
                this.stats[i++] = 450;
                this.stats[i++] = 50;
                this.stats[i] = 0;
                break;
            case 5:
                this.stats[i++] = 0;
                this.stats[i++] = 150000;
                this.stats[i++] = 0;
                this.stats[i++] = 650;
                this.stats[i++] = 70;
                this.stats[i] = 0;
                break;
            // Tiers outside 0 to 5, including negative bytes, leave the array all zeros.
            default:
                break;
        }
    }

    /**
     * Type 1 uses the same cursor pattern as type 2, and only indices 1 and 3 ever hold nonzero
     * values. Tier 0 sets only index 3, to 20. From tier 1 on, index 1 runs 2500, 5500, 15000,
     * 50000, 200000 and index 3 runs 35, 65, 90, 130, 200.
     */
    private void loadTypeOne(byte tier)
    {
        int i = 0;
        this.stats = new int[9];
        this.level = tier;
        switch (tier)
        {
            case 0:
                this.stats[i++] = 0;
                this.stats[i++] = 0;
                this.stats[i++] = 0;
                this.stats[i++] = 20;
                this.stats[i++] = 0;
                this.stats[i] = 0;
                break;
            case 1:
                this.stats[i++] = 0;
                this.stats[i++] = 2500;
                this.stats[i++] = 0;
                this.stats[i++] = 35;
                this.stats[i++] = 0;
                this.stats[i] = 0;
                break;
            case 2:
                this.stats[i++] = 0;
                this.stats[i++] = 5500;
                this.stats[i++] = 0;
                this.stats[i++] = 65;
                this.stats[i++] = 0;
                this.stats[i] = 0;
                break;
            case 3:
                this.stats[i++] = 0;
                this.stats[i++] = 15000;
                this.stats[i++] = 0;
                this.stats[i++] = 90;
                this.stats[i++] = 0;
                this.stats[i] = 0;
                break;
            case 4:
                this.stats[i++] = 0;
                this.stats[i++] = 50000;
                this.stats[i++] = 0;
                this.stats[i++] = 130;
                this.stats[i++] = 0;
                this.stats[i] = 0;
                break;
            case 5:
                this.stats[i++] = 0;
                this.stats[i++] = 200000;
                this.stats[i++] = 0;
                this.stats[i++] = 200;
                this.stats[i++] = 0;
                this.stats[i] = 0;
                break;
            default:
                break;
        }
    }
}
