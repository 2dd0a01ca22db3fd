/*
 * Holds one game session's shared state in public fields and builds stat tables for the player and
 * for units. resetState returns progress counters, static mode values and the three counted lists
 * to their starting values. initTables builds the bag, weapon and armor StatTable arrays along
 * with zeroed count arrays, and computeStats reads those tables, so initTables has to run before
 * it. initUnitStats fills a sprite's stats, tileData and flags arrays through the index fields
 * below; for spriteId 27 it copies the player values that computeStats produced. finishTurn and
 * sendUpdate leave screenMode 0 or 17 for state 19, and stop or replay the saved music id.
 */
package unnamed;

public final class ConditionRegistry
{
    public boolean busy = false;
    public Sprite[] sprites;
    public Sprite current;
    public boolean active4 = true;
    public boolean busy2 = false;
    public boolean cameraLocked = false;
    public boolean bossAlive = false;
    public boolean canMove = true;
    public int level = 1;
    public int lives2;
    public boolean dirty3 = false;
    public boolean gameOverFlag = false;
    public boolean firstRun = true;
    public byte fadeLevel = 0;
    /**
     * Level term for computeStats: every bonus there is scaled by mapHeight - 1, so the value 1
     * that resetState sets adds nothing. Each step above 1 adds 15 to maxHp, 150 to barMaxC, 2 to
     * attack and 1 to defense.
     */
    public int mapHeight;
    /**
     * attack, defense and maxHp are outputs of computeStats, and spriteId 27 in initUnitStats
     * copies them into a sprite, so they are stale until computeStats has run.
     */
    public int attack;
    /**
     * baseY2, bonusDefense, attackBaseX and dragStartX are the flat bases that computeStats adds
     * its level and equipment terms to. baseY2 feeds attack, bonusDefense feeds defense,
     * attackBaseX feeds maxHp and dragStartX feeds barMaxC.
     */
    public int baseY2;
    public int defense;
    public int bonusDefense;
    public int maxHp;
    public int attackBaseX;
    public int barValueB;
    public int barValueC;
    public int barMaxC;
    public int dragStartX;
    public int playerLevel;
    public int gold;
    /**
     * animDelay2, attackTier, defenseTier, climbFrame and fallFrame are tier values for
     * initUnitStats. defenseTier drives ids 1 and 15, animDelay2 drives 2, 3, 4 and 22, climbFrame
     * drives 5 and 21, attackTier drives 6 and fallFrame drives 7. Each formula adds its step
     * times (tier - 1), so tier 1 gives the base value and tier 0 subtracts one step.
     */
    public byte animDelay2;
    public byte attackTier;
    public byte defenseTier;
    public byte climbFrame;
    public byte fallFrame;
    /**
     * Byte indices into Sprite.stats used by initUnitStats. Each must be below attackLevel, the
     * length that method allocates, or the write throws ArrayIndexOutOfBoundsException. If two
     * indices hold the same value, the later write in a case wins.
     */
    public byte STAT_NONE_A;
    public byte STAT_NONE_B;
    public byte STAT_KIND;
    public byte STAT_NONE_C;
    public byte xIndex;
    public byte yIndex;
    public byte STAT_HIT;
    public byte STAT_CRIT;
    public byte STAT_TIME;
    public byte STAT_HP;
    public byte STAT_DEF;
    /**
     * Static stat indices shared by every instance: each full initUnitStats case writes the value
     * at STAT_MAX_B (12) and then copies it to healthSlot (11), so both slots start equal.
     */
    public static byte healthSlot = 11;
    public static byte STAT_MAX_B = 12;
    public byte STAT_RATE;
    public byte STAT_LEVEL_A;
    public byte STAT_CHANCE;
    /**
     * Static indices 16, 17 and 18 are cleared to 0 by every full case, so with these values stats
     * needs at least 19 entries.
     */
    public static byte STAT_BONUS_A = 16;
    public static byte STAT_BONUS_B = 17;
    public static byte STAT_BONUS_C = 18;
    public byte STAT_COST;
    public byte STAT_PRICE;
    public byte STAT_SELL;
    /**
     * animIndex is the stats slot set to 5 before the type switch. attackLevel, animFrame2 and
     * itemCount2 are the lengths of the stats, tileData and flags arrays that initUnitStats
     * allocates.
     */
    public byte animIndex;
    public byte attackLevel;
    /**
     * Indices into Sprite.tileData, whose length is animFrame2: every full case in initUnitStats
     * clears the FLAG entries and gives the RATE entries per-type values.
     */
    public byte FLAG_A;
    public byte FLAG_B;
    public byte FLAG_C;
    public byte FLAG_D;
    public byte FLAG_E;
    public byte FLAG_F;
    public byte RATE_A;
    public byte RATE_B;
    public byte RATE_C;
    public byte RATE_D;
    public byte RATE_E;
    public byte animFrame2;
    /**
     * Indices into Sprite.flags, whose length is itemCount2; every full case in initUnitStats sets
     * them false, the same value a new boolean array already holds.
     */
    public byte USE_A;
    public byte USE_B;
    public byte USE_C;
    public byte USE_D;
    public byte itemCount2;
    public byte firstBadgeIndex;
    public byte altSlot;
    public CountedList armyList;
    public CountedList battleStats;
    public CountedList accessoryBag;
    /**
     * Equipment tables built by initTables: 14 bag, 6 weapon and 6 armor entries. Each StatTable
     * is built from a first argument shared by its array (3, 1 or 2) and its own position in the
     * array.
     */
    public StatTable[] bagItems;
    public StatTable[] weaponItems;
    public StatTable[] armorItems;
    /**
     * Counts parallel to bagItems, weaponItems and armorItems, with matching lengths 14, 6 and 6;
     * initTables replaces them with zero-filled arrays.
     */
    public byte[] itemCounts;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    /**
     * In computeStats, armorIndex selects the weaponItems entry and boostType selects the
     * armorItems entry, so both must stay in 0..5; resetState sets them to 1 and 0.
     */
    public byte armorIndex;
    public byte boostType;
    public byte bonusSlot;
    /**
     * Static, so resetState clears it for every instance at once.
     */
    public static byte difficulty = 0;
    public byte saveSlot;
    /**
     * finishTurn and sendUpdate change state only when this is 0 or 17.
     */
    public byte screenMode;
    /**
     * Music id that finishTurn captures from musicId and sendUpdate replays.
     */
    public int savedScore;
    public int frameCounter;
    public int musicId;
    public int bestScore;
    public boolean fireHeld;
    public int bufferLength;
    /**
     * resetState replaces it with a new zeroed 14-byte array and sets bufferLength back to 0
     * alongside it.
     */
    public byte[] eventData;

    /**
     * Returns the session to its starting values: counters to 0, mapHeight and level to 1, three
     * slot fields to -1, static difficulty and GameData.modeB to 0, and newly built CountedList
     * objects. It leaves the equipment tables, sprites and the derived attack, defense and maxHp
     * untouched, so those keep their old values until computeStats runs again.
     */
    private void resetState() {
        // mapHeight 1 makes every (mapHeight - 1) term in computeStats zero.
        this.mapHeight = 1;
        this.barValueC = 0;
        this.barValueB = 0;
        // firstBadgeIndex, altSlot and bonusSlot go to -1 rather than 0, unlike the counters
        // around them.
        this.firstBadgeIndex = -1;
        this.altSlot = -1;
        // GameData.modeB and difficulty are static, so this reset reaches beyond this instance.
        GameData.modeB = 0;
        this.saveSlot = 0;
        this.fadeLevel = 0;
        ConditionRegistry.difficulty = 0;
        this.level = 1;
        this.lives2 = 0;
        this.boostType = 0;
        // armorIndex 1 selects weaponItems[1] and boostType 0 selects armorItems[0] on the next
        // computeStats.
        this.armorIndex = 1;
        this.playerLevel = 0;
        this.gold = 0;
        this.bestScore = 0;
        this.eventData = new byte[14];
        this.bufferLength = 0;
        // New lists replace the references; the previous list objects are not modified, so
        // anything still holding them sees their old contents.
        this.armyList = new CountedList();
        this.battleStats = new CountedList();
        this.accessoryBag = new CountedList();
        this.frameCounter = 0;
        this.gameOverFlag = false;
        this.dirty3 = false;
        this.fireHeld = false;
        this.bonusSlot = -1;
    }

    // Derives the player's stats from level, equipped items and slot bonuses.
    private void computeStats() {
        // Needs initTables to have run, since armorItems is read here. Example with assumed
        // inputs: attackBaseX 100, mapHeight 3, armor stats[3] of 20 and a slot-1 offset of 5 give
        // 100 + 30 + 20 + 5 = 155.
        this.maxHp = this.attackBaseX + 15 * (this.mapHeight - 1) + this.armorItems[this.boostType].stats[3] + this.getSlotOffset((byte)1);
        // barMaxC grows 150 per level above 1 and has no equipment or slot term; dragStartX 500 at
        // mapHeight 3 gives 800.
        this.barMaxC = this.dragStartX + 150 * (this.mapHeight - 1);
        // Attack reads the weaponItems entry at armorIndex, not boostType; baseY2 10 at mapHeight
        // 4 gives 16 before the weapon and slot-2 terms are added.
        this.attack = this.baseY2 + 2 * (this.mapHeight - 1) + this.weaponItems[this.armorIndex].stats[3] + this.getSlotOffset((byte)2);
        // Defense grows by exactly 1 per level above 1 and reads stats[4] of the same armor entry
        // whose stats[3] fed maxHp.
        this.defense = this.bonusDefense + this.mapHeight - 1 + this.armorItems[this.boostType].stats[4] + this.getSlotOffset((byte)3);
    }

    // Fills the sprite's stat, tile and flag tables according to its type and tier.
    private void initUnitStats(final Sprite sprite) {
        // Every call allocates new arrays, so any earlier stat values on the sprite are discarded;
        // unwritten slots stay 0 and unwritten flags stay false.
        sprite.stats = new int[this.attackLevel];
        sprite.tileData = new byte[this.animFrame2];
        sprite.flags = new boolean[this.itemCount2];
        // Four rows are created, but each row stays null here.
        sprite.tileRows = new byte[4][];
        // This is written before the switch, so a case whose indices include animIndex overwrites
        // it.
        sprite.stats[this.animIndex] = 5;
        // lastFrame is set before the switch because case 3 reads it: animationId 16 gives 2, 8
        // gives 1 and anything else gives 0.
        if (sprite.animationId == 16) {
            sprite.lastFrame = 2;
        }
        else if (sprite.animationId == 8) {
            sprite.lastFrame = 1;
        }
        else {
            sprite.lastFrame = 0;
        }
        // A spriteId with no case keeps only the animIndex value and lastFrame, with the arrays
        // otherwise zero; initActorType still runs for it.
        switch (sprite.spriteId) {
            // Ids 1 and 15 share one profile scaled by defenseTier. With defenseTier 3: STAT_HP is
            // 20 + 120 = 140, STAT_DEF is 10 + 80 = 90 and STAT_MAX_B is 2000 + 9000 = 11000,
            // copied to healthSlot. STAT_COST is 2000, STAT_PRICE is 3600 and STAT_SELL is 3600 /
            // 100 = 36.
            case 1:
            case 15: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 1;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 20 + 60 * (this.defenseTier - 1);
                sprite.stats[this.STAT_DEF] = 10 + 40 * (this.defenseTier - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 2000 + 4500 * (this.defenseTier - 1);
                // The copy comes after the STAT_MAX_B write so both slots hold the same full
                // value.
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 1000 + 500 * (this.defenseTier - 1);
                sprite.stats[this.STAT_PRICE] = 600 + 1500 * (this.defenseTier - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_RATE] = 60;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                // RATE values per type: ids 1 and 15 use 30, 10, 15, 30, 15. Ids 5, 6, 8, 21 and
                // 27 differ from them only in RATE_E, which is 12, and id 7 also lowers RATE_B to
                // 5.
                sprite.tileData[this.RATE_A] = 30;
                sprite.tileData[this.RATE_B] = 10;
                sprite.tileData[this.RATE_C] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 15;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 2 picks its numbers by animationId 0, 8 or 16, with animDelay2 as the tier. Any
            // other animationId skips all three branches, leaving STAT_HP, STAT_DEF, STAT_MAX_B,
            // healthSlot, STAT_RATE, STAT_COST, STAT_PRICE and STAT_SELL at 0, while the shared
            // fields below are still set.
            case 2: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 2;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 4;
                sprite.stats[this.STAT_CRIT] = 3;
                sprite.stats[this.STAT_TIME] = 20;
                if (sprite.animationId == 0) {
                    sprite.stats[this.STAT_HP] = 20 + 30 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_DEF] = 10 + 25 * (this.animDelay2 - 1);
                    sprite.stats[ConditionRegistry.STAT_MAX_B] = 350 + 300 * (this.animDelay2 - 1);
                    sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                    sprite.stats[this.STAT_RATE] = 50;
                    sprite.stats[this.STAT_COST] = 30 + 10 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_PRICE] = 10 + 10 * (this.animDelay2 - 1);
                    // Integer division truncates: at animDelay2 1 the price is 10 and STAT_SELL is
                    // 1, and at tier 2 a price of 20 gives 2.
                    sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                }
                else if (sprite.animationId == 8) {
                    sprite.stats[this.STAT_HP] = 15 + 25 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_DEF] = 20 + 30 * (this.animDelay2 - 1);
                    sprite.stats[ConditionRegistry.STAT_MAX_B] = 500 + 350 * (this.animDelay2 - 1);
                    sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                    sprite.stats[this.STAT_RATE] = 60;
                    sprite.stats[this.STAT_COST] = 40 + 20 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_PRICE] = 10 + 20 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                }
                else if (sprite.animationId == 16) {
                    sprite.stats[this.STAT_HP] = 30 + 35 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_DEF] = 5 + 15 * (this.animDelay2 - 1);
                    sprite.stats[ConditionRegistry.STAT_MAX_B] = 250 + 200 * (this.animDelay2 - 1);
                    sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                    sprite.stats[this.STAT_RATE] = 70;
                    sprite.stats[this.STAT_COST] = 45 + 25 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_PRICE] = 10 + 20 * (this.animDelay2 - 1);
                    sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                }
                sprite.stats[this.STAT_LEVEL_A] = 0;
                // Ids 1, 5, 6, 7, 8, 15, 21 and 27 set STAT_CHANCE to 100, while ids 2, 3 and 4
                // set it to 0.
                sprite.stats[this.STAT_CHANCE] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 35;
                sprite.tileData[this.RATE_B] = 30;
                sprite.tileData[this.RATE_C] = 30;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 20;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 3 uses animDelay2 as the tier; at tier 2 STAT_HP is 75, STAT_MAX_B and healthSlot
            // are 800, STAT_PRICE is 40 and STAT_SELL is 4.
            case 3: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 3;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 7;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 40 + 35 * (this.animDelay2 - 1);
                sprite.stats[this.STAT_DEF] = 10 + 15 * (this.animDelay2 - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 450 + 350 * (this.animDelay2 - 1);
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 50 + 30 * (this.animDelay2 - 1);
                sprite.stats[this.STAT_PRICE] = 10 + 30 * (this.animDelay2 - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                // lastFrame 1 comes only from animationId 8, so only that variant takes
                // GameCanvas.width shifted right by one as STAT_RATE; a width of 240 gives 120.
                if (sprite.lastFrame == 1) {
                    sprite.stats[this.STAT_RATE] = GameCanvas.width >> 1;
                }
                else {
                    sprite.stats[this.STAT_RATE] = 70;
                }
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 20;
                sprite.tileData[this.RATE_B] = 30;
                sprite.tileData[this.RATE_C] = 30;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 20;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 4 also scales by animDelay2 but sells at price / 50: tier 1 gives price 50 and
            // STAT_SELL 1, and tier 3 gives price 250 and STAT_SELL 5.
            case 4: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 4;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 5;
                sprite.stats[this.STAT_CRIT] = 3;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 50 + 45 * (this.animDelay2 - 1);
                sprite.stats[this.STAT_DEF] = 30 + 15 * (this.animDelay2 - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 1000 + 1500 * (this.animDelay2 - 1);
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 120 + 150 * (this.animDelay2 - 1);
                sprite.stats[this.STAT_PRICE] = 50 + 100 * (this.animDelay2 - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 50;
                sprite.stats[this.STAT_RATE] = 80;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 20;
                sprite.tileData[this.RATE_B] = 10;
                sprite.tileData[this.RATE_C] = 10;
                sprite.tileData[this.RATE_D] = 10;
                sprite.tileData[this.RATE_E] = 10;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Ids 5 and 21 share a profile scaled by climbFrame; at climbFrame 2 STAT_MAX_B is
            // 8500 and STAT_SELL is 3000 / 100 = 30.
            case 5:
            case 21: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 5;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 45 + 55 * (this.climbFrame - 1);
                sprite.stats[this.STAT_DEF] = 15 + 20 * (this.climbFrame - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 3500 + 5000 * (this.climbFrame - 1);
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 1500 + 500 * (this.climbFrame - 1);
                sprite.stats[this.STAT_PRICE] = 2000 + 1000 * (this.climbFrame - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_RATE] = 60;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 30;
                sprite.tileData[this.RATE_B] = 10;
                sprite.tileData[this.RATE_C] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 12;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 6 scales by attackTier; at attackTier 1 every value is its base, for example
            // STAT_MAX_B 10000 and STAT_SELL 2500 / 100 = 25.
            case 6: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 6;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 80 + 55 * (this.attackTier - 1);
                sprite.stats[this.STAT_DEF] = 55 + 20 * (this.attackTier - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 10000 + 6000 * (this.attackTier - 1);
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 5000 + 1500 * (this.attackTier - 1);
                sprite.stats[this.STAT_PRICE] = 2500 + 500 * (this.attackTier - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_RATE] = 60;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 30;
                sprite.tileData[this.RATE_B] = 10;
                sprite.tileData[this.RATE_C] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 12;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 7 scales by fallFrame; fallFrame 2 gives STAT_HP 160, STAT_COST 9500 and
            // STAT_SELL 3500 / 100 = 35.
            case 7: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 7;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 8;
                sprite.stats[this.STAT_CRIT] = 6;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 120 + 40 * (this.fallFrame - 1);
                sprite.stats[this.STAT_DEF] = 45 + 15 * (this.fallFrame - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 3500 + 5000 * (this.fallFrame - 1);
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 6500 + 3000 * (this.fallFrame - 1);
                sprite.stats[this.STAT_PRICE] = 3000 + 500 * (this.fallFrame - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_RATE] = 60;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 30;
                sprite.tileData[this.RATE_B] = 5;
                sprite.tileData[this.RATE_C] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 12;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 8 has fixed values with no tier term, and this case does not write STAT_SELL, so
            // it keeps the new array's 0.
            case 8: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 8;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = 170;
                sprite.stats[this.STAT_DEF] = 100;
                sprite.stats[ConditionRegistry.STAT_MAX_B] = 11000;
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 0;
                sprite.stats[this.STAT_PRICE] = 0;
                sprite.stats[this.STAT_RATE] = 60;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 30;
                sprite.tileData[this.RATE_B] = 10;
                sprite.tileData[this.RATE_C] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 12;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
            // Id 22 writes only STAT_HP, from animationId 0 or 1 with animDelay2 as the tier: 30
            // or 40 at tier 1. Every other slot keeps its zero, and any other animationId writes
            // nothing at all.
            case 22: {
                if (sprite.animationId == 0) {
                    sprite.stats[this.STAT_HP] = 30 + 35 * (this.animDelay2 - 1);
                    break;
                }
                if (sprite.animationId == 1) {
                    sprite.stats[this.STAT_HP] = 40 + 35 * (this.animDelay2 - 1);
                    break;
                }
                break;
            }
            // Id 27 takes the player's derived values: attack into STAT_HP, defense into STAT_DEF,
            // and maxHp into STAT_MAX_B and healthSlot. computeStats has to run first, or the
            // sprite receives stale or zero numbers.
            case 27: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_NONE_B] = 0;
                sprite.stats[this.STAT_KIND] = 27;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_HP] = this.attack;
                sprite.stats[this.STAT_DEF] = this.defense;
                sprite.stats[ConditionRegistry.STAT_MAX_B] = this.maxHp;
                sprite.stats[ConditionRegistry.healthSlot] = sprite.stats[ConditionRegistry.STAT_MAX_B];
                sprite.stats[this.STAT_COST] = 7000;
                sprite.stats[this.STAT_PRICE] = 0;
                sprite.stats[this.STAT_RATE] = 60;
                sprite.stats[this.STAT_LEVEL_A] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_BONUS_A] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_B] = 0;
                sprite.stats[ConditionRegistry.STAT_BONUS_C] = 0;
                sprite.tileData[this.FLAG_A] = 0;
                sprite.tileData[this.FLAG_B] = 0;
                sprite.tileData[this.FLAG_C] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.FLAG_E] = 0;
                sprite.tileData[this.FLAG_F] = 0;
                sprite.tileData[this.RATE_A] = 30;
                sprite.tileData[this.RATE_B] = 10;
                sprite.tileData[this.RATE_C] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.RATE_E] = 12;
                sprite.flags[this.USE_A] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.USE_D] = false;
                break;
            }
        }
        // This runs after the type data is filled, for every spriteId, including ids without a
        // case.
        this.initActorType(sprite);
    }

    /**
     * Builds fresh equipment tables on each call; calling it again drops the previous StatTable
     * objects and zeroes all three count arrays.
     */
    private void initTables() {
        this.bagItems = new StatTable[14];
        // Each entry is built with the array's shared first argument (3 for the bag) and its own
        // position as the second.
        this.bagItems[0] = new StatTable((byte)3, (byte)0);
        this.bagItems[1] = new StatTable((byte)3, (byte)1);
        this.bagItems[2] = new StatTable((byte)3, (byte)2);
        this.bagItems[3] = new StatTable((byte)3, (byte)3);
        this.bagItems[4] = new StatTable((byte)3, (byte)4);
        this.bagItems[5] = new StatTable((byte)3, (byte)5);
        this.bagItems[6] = new StatTable((byte)3, (byte)6);
        this.bagItems[7] = new StatTable((byte)3, (byte)7);
        this.bagItems[8] = new StatTable((byte)3, (byte)8);
        this.bagItems[9] = new StatTable((byte)3, (byte)9);
        this.bagItems[10] = new StatTable((byte)3, (byte)10);
        this.bagItems[11] = new StatTable((byte)3, (byte)11);
        this.bagItems[12] = new StatTable((byte)3, (byte)12);
        this.bagItems[13] = new StatTable((byte)3, (byte)13);
        this.weaponItems = new StatTable[6];
        this.weaponItems[0] = new StatTable((byte)1, (byte)0);
        this.weaponItems[1] = new StatTable((byte)1, (byte)1);
        this.weaponItems[2] = new StatTable((byte)1, (byte)2);
        this.weaponItems[3] = new StatTable((byte)1, (byte)3);
        this.weaponItems[4] = new StatTable((byte)1, (byte)4);
        this.weaponItems[5] = new StatTable((byte)1, (byte)5);
        this.armorItems = new StatTable[6];
        this.armorItems[0] = new StatTable((byte)2, (byte)0);
        this.armorItems[1] = new StatTable((byte)2, (byte)1);
        this.armorItems[2] = new StatTable((byte)2, (byte)2);
        this.armorItems[3] = new StatTable((byte)2, (byte)3);
        this.armorItems[4] = new StatTable((byte)2, (byte)4);
        this.armorItems[5] = new StatTable((byte)2, (byte)5);
        // The count arrays match the table lengths, so one index addresses both an entry and its
        // count.
        this.itemCounts = new byte[14];
        this.weaponCounts = new byte[6];
        this.armorCounts = new byte[6];
    }

    /**
     * Only from screenMode 0 or 17 does this switch to state 19, store musicId in savedScore and
     * stop SoundPlayer; in any other mode it does nothing, and savedScore keeps its earlier value.
     */
    public final void finishTurn() {
        if (this.screenMode == 0 || this.screenMode == 17) {
            this.setState((byte)19);
            // Stored so that sendUpdate can start the same music again later.
            this.savedScore = this.musicId;
            SoundPlayer.stop();
        }
    }

    /**
     * Uses the same screenMode guard as finishTurn, but neither saves nor stops music.
     */
    public final void sendUpdate() {
        if (this.screenMode == 0 || this.screenMode == 17) {
            this.setState((byte)19);
        }
        // This check sits outside the screenMode guard, so with GameData.flagD set the saved id
        // plays from any mode. It plays whatever finishTurn last stored, or the field's default 0
        // if nothing has written savedScore.
        if (GameData.flagD) {
            SoundPlayer.play(this.savedScore);
        }
    }
}
