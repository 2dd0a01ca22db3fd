/*
 * Holds the player's battle state and drives it frame by frame. updateSprite2 reads the current
 * animation id and frame index to set the sprite's step. It then advances the animation and picks
 * the follow-up action from GameData.tileTemplates. changeAction and applyAction are the points
 * where an action starts; changeAction also fires side effects such as spawning shots. Special
 * attacks start by setting GameData timers (stateA, stateB, stateC), which paintScene counts down
 * each frame while it slides banner images across the screen. Item members update CountedList bags
 * and per-level count arrays, then refresh the lists. The static flags autoFight, bossEnraged and
 * comboRow, and the static images, are shared by every instance.
 */
package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    public Sprite player;
    public Sprite activeSprite;
    public Sprite secondarySprite;
    public Sprite effectSprite;
    /**
     * Fixed three slots; the array is created here but filled elsewhere.
     */
    public Sprite[] actorSprites = new Sprite[3];
    public int selectedPlayer = 0;
    public boolean flagLeft = false;
    public boolean loading = false;
    public boolean active3 = true;
    public boolean active5 = true;
    public boolean busy2 = false;
    public boolean bossAlive = false;
    public boolean exploded = false;
    public boolean firstRun = true;
    public Image backgroundImage;
    public Image bgImage;
    /**
     * Static, so one banner image serves all instances. loadStageBanner replaces it, and
     * paintScene draws it while allowSpecial is set.
     */
    public static Image fontImage;
    public Image backgroundImage2;
    public Image coinImage;
    public Image bombImage;
    public Image arrowImage;
    public Image digitFont;
    public Image panelImage;
    public static Image sharedImage;
    public Image cursorImage;
    public Image hudImageB;
    public int baseY2;
    public int bonusDefense;
    /**
     * Current health. updateSprite2 treats zero or below as defeat, and useItem caps it at maxHp.
     */
    public int barValueA;
    public int maxHp;
    public int attackBaseX;
    /**
     * Special gauge. useItem caps it at barMaxB, loadStageBanner needs at least 100, and
     * loadCharacter compares it with barMaxB.
     */
    public int barValueB;
    public int barMaxB;
    public int pointerY;
    public int dirX;
    public int dirY;
    public int speedX;
    public int speedY;
    /**
     * updateSprite2 stores the dash's horizontal direction here (-1, 0 or 1), and the dash attacks
     * read it back as a direction.
     */
    public int cursorY;
    /**
     * Holds the dash's vertical direction, alongside cursorY.
     */
    public int itemCount;
    /**
     * Frames left in the double-tap window used by handleSpecialKey. It restarts at 6.
     */
    public byte cooldown;
    /**
     * Key bits of the previous direction press. A zero value means no press is pending.
     */
    public int lastKey;
    public boolean attackPending;
    public boolean chargeFlag;
    public boolean bossHit;
    public boolean downHeld;
    public boolean bossSpawned;
    public static boolean autoFight = false;
    public boolean allowSpecial;
    public boolean falling;
    public boolean climbing;
    public static boolean bossEnraged = false;
    public boolean bossReturning;
    /**
     * Frames after a dash ends, set to 8, during which new movement resumes the dash instead of
     * walking.
     */
    public byte attackStep;
    public byte comboCount;
    public byte defaultState;
    public byte comboStep;
    public byte energy;
    public int chargeCount;
    public int gaugeX;
    public byte animFrame3;
    public byte animSpeed;
    /**
     * xIndex, yIndex and STAT_LEVEL_A are positions in a sprite's stats array, not coordinates.
     */
    public byte xIndex;
    public byte yIndex;
    public byte STAT_LEVEL_A;
    public byte attackLevel;
    public byte RATE_C;
    /**
     * Horizontal offset of the scrolling strip in paintScene. It stays at or below zero.
     */
    public int bgScroll;
    public int groundY;
    /**
     * X position of bgImage, the banner that slides in from the left. It starts at -100.
     */
    public int gravityOffset;
    /**
     * Despite the names, clipX is bgImage's y. clipY is backgroundImage's x, starting at the
     * screen width, and clipWidth is backgroundImage's y.
     */
    public int clipX;
    public int clipY;
    public int clipWidth;
    /**
     * Selects which special action (34 to 39) and which dash attack a combo leads to. Rows outside
     * 0 to 5 select none.
     */
    public static byte comboRow = 0;
    public CountedList armyList;
    public CountedList battleStats;
    public CountedList accessoryBag;
    public StatTable[] bagItems;
    /**
     * itemCounts, weaponCounts and armorCounts are indexed by item level, and stockItem increments
     * them without a bounds check.
     */
    public byte[] itemCounts;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    public byte armorIndex;
    public byte screenMode;
    public byte chainAction;
    public byte aiMode;
    /**
     * Picks the paintScene overlay: 0 for the sliding banners, 1 for the energy gauge.
     */
    public int phase;
    public TileMap levelData;
    public byte currentTab;
    public int animFrame;
    public Sprite portraitSprite;
    /**
     * Reset to zero whenever action 39 starts.
     */
    public int orbitFrames;

    // Advances the player's action state for one frame: handles pending hits, movement per action and the next action.
    private void updateSprite2(final Sprite sprite) {
        // Hit reactions are resolved before movement, so the case below already applies the new
        // reaction's step on this frame. Defeat is checked first and takes priority over every
        // other reaction.
        if (this.attackPending) {
            // The screenMode check stops defeat from being triggered again once the mode is
            // already 17.
            if (this.barValueA <= 0 && this.screenMode != 17) {
                this.bossHit = true;
                this.reloadView();
                this.changeAction(sprite, 27);
                this.setState((byte)17);
            }
            else if (this.chargeFlag) {
                this.changeAction(sprite, 33);
            }
            else if (this.bossHit) {
                this.changeAction(sprite, 27);
                if (this.barValueA <= 0 && this.screenMode != 17) {
                    this.reloadView();
                    this.changeAction(sprite, 27);
                    this.setState((byte)17);
                }
            }
            else if (this.comboStep >= 3) {
                this.changeAction(sprite, 27);
                this.comboStep = 0;
            }
            else if (sprite.animationId == 33) {
                this.changeAction(sprite, 33);
            }
            else {
                this.changeAction(sprite, 26);
            }
            this.attackPending = false;
        }
        // These two flags last a single frame. They are cleared whether or not a hit was pending.
        this.chargeFlag = false;
        this.bossHit = false;
        switch (sprite.animationId) {
            // Idle actions. attackStep counts down here. With no input the sprite stands still.
            // With input it walks (3), or dashes (4) while attackStep is still above zero.
            // Example: dirX 1 and speedX 3 give stepX 3.
            case 1:
            case 2:
            case 40: {
                if (this.attackStep > 0) {
                    --this.attackStep;
                }
                if (this.dirX == 0 && this.dirY == 0) {
                    sprite.stepX = 0;
                    sprite.stepY = 0;
                    break;
                }
                if (this.attackStep > 0) {
                    this.changeAction(sprite, 4);
                }
                else {
                    this.changeAction(sprite, 3);
                }
                sprite.stepX = this.dirX * this.speedX;
                sprite.stepY = this.dirY * this.speedY;
                break;
            }
            case 3: {
                // Releasing input returns to idle 40. changeAction also clears dirX and dirY then.
                if (this.dirX == 0 && this.dirY == 0) {
                    this.changeAction(sprite, 40);
                    break;
                }
                sprite.stepX = this.dirX * this.speedX;
                sprite.stepY = this.dirY * this.speedY;
                break;
            }
            case 4: {
                // When bossSpawned is set, a dash becomes a dash attack picked by comboRow: rows
                // 0, 1, 3 and 4 give 6, row 2 gives 11, and row 5 gives 16.
                if (this.bossSpawned) {
                    switch (ConditionRegistry.comboRow) {
                        case 0:
                        case 1:
                        case 3:
                        case 4: {
                            this.changeAction(sprite, 6);
                            break;
                        }
                        case 2: {
                            this.changeAction(sprite, 11);
                            break;
                        }
                        case 5: {
                            this.changeAction(sprite, 16);
                            break;
                        }
                    }
                }
                else if (this.dirX == 0 && this.dirY == 0) {
                    this.changeAction(sprite, 40);
                }
                else {
                    // Stores the dash direction so that the following dash attack keeps lunging
                    // that way after input stops.
                    this.cursorY = this.dirX;
                    this.itemCount = this.dirY;
                    // A dash moves at twice walking speed. Example: dirX -1 and speedX 3 give
                    // stepX -6.
                    sprite.stepX = this.dirX * this.speedX * 2;
                    sprite.stepY = this.dirY * this.speedY * 2;
                }
                if (sprite.frameIndex == 1 || sprite.frameIndex == 4) {
                    this.onDashFrame();
                }
                break;
            }
            // Dash attacks lunge during frames 0 to 2, by 6 horizontally and 3 vertically per unit
            // of stored direction, then stop. Frame 4 calls openMenu(false).
            case 6:
            case 11:
            case 16: {
                if (sprite.frameIndex < 3) {
                    sprite.stepX = this.cursorY * 6;
                    sprite.stepY = this.itemCount * 3;
                }
                else {
                    sprite.stepX = this.cursorY * 0;
                    sprite.stepY = this.itemCount * 0;
                }
                if (sprite.frameIndex == 4) {
                    this.openMenu(false);
                }
                this.applyPassiveBuffs();
                break;
            }
            // In this group and the three below it, facing comes from the player's flipBits (0
            // gives +1, otherwise -1). Only frame 1 moves here, by 1 pixel.
            case 7:
            case 12:
            case 17: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex >= 1 && sprite.frameIndex < 2) {
                    sprite.stepX = this.dirX * 1;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            // Same pattern, but frame 1 steps 3 pixels.
            case 8:
            case 13:
            case 18: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex >= 1 && sprite.frameIndex < 2) {
                    sprite.stepX = this.dirX * 3;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            // Same pattern, but frame 1 steps 4 pixels.
            case 9:
            case 14:
            case 19: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex >= 1 && sprite.frameIndex < 2) {
                    sprite.stepX = this.dirX * 4;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            // Steps 3 pixels on each of frames 1 to 3.
            case 10:
            case 15:
            case 20: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex >= 1 && sprite.frameIndex < 4) {
                    sprite.stepX = this.dirX * 3;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            // Steps 3 on frame 0 and 5 on frames 1 and 2, then stops.
            case 21: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex < 1) {
                    sprite.stepX = this.dirX * 3;
                }
                else if (sprite.frameIndex < 3) {
                    sprite.stepX = this.dirX * 5;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            // Frames 2, 3 and 4 step 5, 3 and 2. Other frames keep the previous stepX, and stepY
            // is not touched.
            case 22: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex == 2) {
                    sprite.stepX = this.dirX * 5;
                }
                else if (sprite.frameIndex == 3) {
                    sprite.stepX = this.dirX * 3;
                }
                else if (sprite.frameIndex == 4) {
                    sprite.stepX = this.dirX * 2;
                }
                this.applyPassiveBuffs();
                break;
            }
            // A short step of 2 on frame 2, then a leap of 12 on frame 5.
            case 23: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex == 2) {
                    sprite.stepX = this.dirX * 2;
                }
                else if (sprite.frameIndex == 5) {
                    sprite.stepX = this.dirX * 12;
                }
                else {
                    sprite.stepX = 0;
                }
                this.applyPassiveBuffs();
                break;
            }
            case 24: {
                this.applyPassiveBuffs();
                break;
            }
            case 25: {
                // On frame 7 a type-19 sprite is placed at the player into layer 4.
                if (sprite.frameIndex == 7) {
                    final Sprite create = Sprite.create(19, this.player.x, this.player.y, (byte)2);
                    SpriteLayers.add(4, create);
                    create.setAnimation(0, 0);
                    // The toggle and the copy of flipBits together leave the new sprite facing the
                    // same way as the player.
                    if (this.player.flipBits == 1) {
                        create.toggleFlip(1);
                    }
                    create.flipBits = this.player.flipBits;
                }
                this.applyPassiveBuffs();
                break;
            }
            case 26: {
                // Light recoil pushes 2 pixels against dirX. When dirX is 0 the sprite does not
                // move.
                sprite.stepX = -this.dirX * 2;
                sprite.stepY = 0;
                break;
            }
            case 27: {
                // Knockdown slides back at twice walking speed. Example: facing right with speedX
                // 3 gives stepX -6.
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                sprite.stepX = -this.dirX * this.speedX * 2;
                sprite.stepY = 0;
                break;
            }
            case 28: {
                sprite.stepX = 0;
                sprite.stepY = 0;
                break;
            }
            case 33: {
                sprite.stepX = 0;
                sprite.stepY = 0;
                break;
            }
            // A scripted move with a per-frame table: lunges on frames 1 to 3, backsteps on frames
            // 4 to 6, and forward steps on frames 8, 20 and 28. Frame 28 also calls
            // openMenu(false).
            case 34: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                if (sprite.frameIndex == 1) {
                    sprite.stepX = this.dirX * 10;
                }
                else if (sprite.frameIndex == 2) {
                    sprite.stepX = this.dirX * 9;
                }
                else if (sprite.frameIndex == 3) {
                    sprite.stepX = this.dirX * 7;
                }
                else if (sprite.frameIndex == 4) {
                    sprite.stepX = -this.dirX * 8;
                }
                else if (sprite.frameIndex == 5 || sprite.frameIndex == 6) {
                    sprite.stepX = -this.dirX * 7;
                }
                else if (sprite.frameIndex == 8) {
                    sprite.stepX = this.dirX * 7;
                }
                else if (sprite.frameIndex == 20) {
                    sprite.stepX = this.dirX * 8;
                }
                else if (sprite.frameIndex == 28) {
                    sprite.stepX = this.dirX * 10;
                    this.openMenu(false);
                }
                else {
                    sprite.stepX = 0;
                }
                // Reads this.player's frame, not the sprite argument's. The two agree only when
                // the player is the sprite passed in.
                if (this.player.frameIndex == 33) {
                    this.openMenu(true);
                }
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            case 35: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                // Steps 5 on frames 1, 4 and 6. Player frames 12, 18 and 23 call openMenu(false),
                // and frame 37 calls openMenu(true).
                if (sprite.frameIndex == 1 || sprite.frameIndex == 4) {
                    sprite.stepX = this.dirX * 5;
                }
                else if (sprite.frameIndex == 6) {
                    sprite.stepX = this.dirX * 5;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                if (this.player.frameIndex == 18 || this.player.frameIndex == 12 || this.player.frameIndex == 23) {
                    this.openMenu(false);
                }
                else if (this.player.frameIndex == 37) {
                    this.openMenu(true);
                }
                this.applyPassiveBuffs();
                break;
            }
            case 36: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                // A single lunge of 10 on frame 8. Player frame 8 calls openMenu(false), and frame
                // 15 calls openMenu(true).
                if (sprite.frameIndex == 8) {
                    sprite.stepX = this.dirX * 10;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                if (this.player.frameIndex == 15) {
                    this.openMenu(true);
                }
                else if (this.player.frameIndex == 8) {
                    this.openMenu(false);
                }
                this.applyPassiveBuffs();
                break;
            }
            case 37: {
                // A stationary move. Player frame 19 calls openMenu(false), and frame 32 calls
                // openMenu(true).
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                sprite.stepX = 0;
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                if (this.player.frameIndex == 32) {
                    this.openMenu(true);
                    break;
                }
                if (this.player.frameIndex == 19) {
                    this.openMenu(false);
                    break;
                }
                break;
            }
            case 38: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                sprite.stepX = 0;
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                // Each listed player frame fires a rising shot from the sprite's position and
                // facing. Frames 22 and 23 also call openMenu(false).
                if (this.player.frameIndex == 1 || this.player.frameIndex == 4 || this.player.frameIndex == 7 || this.player.frameIndex == 10 || this.player.frameIndex == 12 || this.player.frameIndex == 14 || this.player.frameIndex == 16 || this.player.frameIndex == 18 || this.player.frameIndex == 21 || this.player.frameIndex == 22 || this.player.frameIndex == 23) {
                    if (this.player.frameIndex >= 22) {
                        this.openMenu(false);
                    }
                    this.spawnRisingShot(sprite.x, sprite.y, sprite.flipBits);
                    break;
                }
                // The final shot at frame 27 is a plain shot followed by openMenu(true).
                if (this.player.frameIndex == 27) {
                    this.spawnShot(sprite.x, sprite.y, sprite.flipBits);
                    this.openMenu(true);
                    break;
                }
                break;
            }
            case 39: {
                // Frame 6 spawns the orbiters once. openTips runs on every frame index divisible
                // by 3, frame 0 included.
                if (sprite.frameIndex == 6) {
                    this.spawnOrbiters();
                }
                if (sprite.frameIndex % 3 == 0) {
                    this.openTips();
                }
                sprite.stepX = 0;
                sprite.stepY = 0;
                this.applyPassiveBuffs();
                break;
            }
            case 41: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                // Lunges 10 on frames 1 and 2 and on frames 20 and 21. Other frames keep the
                // previous stepX.
                if ((sprite.frameIndex > 0 && sprite.frameIndex < 3) || (sprite.frameIndex > 19 && sprite.frameIndex < 22)) {
                    sprite.stepX = this.dirX * 10;
                }
                this.applyPassiveBuffs();
                break;
            }
        }
        // Applies the steps set above to this.player through the level map. The move happens
        // before the animation advances.
        this.levelData.moveSprite(this.player);
        // A true result is treated as the animation having finished. Only then is a next action
        // chosen.
        if (sprite.stepFrame()) {
            if (sprite.animationId == 26) {
                // When the recoil ends, comboCount returns to defaultState.
                this.comboCount = this.defaultState;
            }
            else if (sprite.animationId == 4) {
                // When a dash ends, the 8-frame window opens in which movement resumes the dash
                // (see the idle case).
                this.attackStep = 8;
            }
            else if (sprite.animationId == 34 || sprite.animationId == 35 || sprite.animationId == 36 || sprite.animationId == 37 || sprite.animationId == 38 || sprite.animationId == 39) {
                // stopAttack switches to idle 40. The template lookup below still runs afterward
                // and may replace that action.
                this.stopAttack();
            }
            // Column 0 equal to typeSolid marks an action that has a follow-up in column 3. Any
            // other action simply restarts, because changeAction always resets to frame 0.
            if (GameData.tileTemplates[sprite.spriteId][sprite.animationId][0] == GameData.typeSolid) {
                // A follow-up of 100 means the special move chosen by the current combo row
                if (GameData.tileTemplates[sprite.spriteId][sprite.animationId][3] == 100) {
                    switch (ConditionRegistry.comboRow) {
                        case 0: {
                            this.changeAction(sprite, 34);
                            return;
                        }
                        case 1: {
                            this.changeAction(sprite, 35);
                            return;
                        }
                        case 2: {
                            this.changeAction(sprite, 36);
                            return;
                        }
                        case 3: {
                            this.changeAction(sprite, 37);
                            return;
                        }
                        case 4: {
                            this.changeAction(sprite, 38);
                            return;
                        }
                        case 5: {
                            this.changeAction(sprite, 39);
                            return;
                        }
                        // A comboRow outside 0 to 5 leaves the finished animation unchanged.
                        default: {
                            return;
                        }
                    }
                }
                else {
                    this.changeAction(sprite, GameData.tileTemplates[sprite.spriteId][sprite.animationId][3]);
                }
            }
            else {
                this.changeAction(sprite, sprite.animationId);
            }
        }
    }

    /**
     * Starts an action the way changeAction does, but without its side effects. Action 0 zeroes
     * both movement stats. Action 2 sets the x stat to the facing sign, for example -1 when
     * flipBits is 1.
     */
    private void applyAction(final Sprite sprite, final int animationId) {
        switch (animationId) {
            case 0: {
                sprite.stats[this.xIndex] = 0;
                sprite.stats[this.yIndex] = 0;
                break;
            }
            case 2: {
                if (sprite.flipBits == 0) {
                    sprite.stats[this.xIndex] = 1;
                    break;
                }
                sprite.stats[this.xIndex] = -1;
                break;
            }
        }
        sprite.setAnimation(animationId, 0);
        sprite.stopped = false;
    }

    /**
     * The single entry point for player actions. 28 fires a bullet from the sprite, 33 spawns from
     * the pool at the player, and 39 restarts orbitFrames.
     */
    private void changeAction(final Sprite sprite, int animationId) {
        switch (animationId) {
            case 28: {
                this.spawnBullet(sprite.x, sprite.y);
                break;
            }
            case 33: {
                this.spawnFromPool(this.player.x, this.player.y);
                break;
            }
            case 39: {
                this.orbitFrames = 0;
                break;
            }
            case 40: {
                // In special mode, idle maps to action 2 instead of 40. Clearing dirX and dirY
                // keeps the idle case from starting to walk again on the next frame.
                if (isSpecialMode()) {
                    animationId = 2;
                }
                this.dirY = (this.dirX = 0);
                break;
            }
        }
        // Always restarts at frame 0, even when the id is unchanged. updateSprite2 relies on this
        // to loop an animation.
        sprite.setAnimation(animationId, 0);
        sprite.stopped = false;
    }

    /**
     * Turns the sprite only when n's sign is opposite to its facing: flipBits 0 with n below 0, or
     * flipBits 1 with n above 0. Example: flipBits 0 and n -2 toggles and returns true. n 0, or
     * any other flipBits value, never turns.
     */
    private static boolean tryTurn(final Sprite sprite, final int n) {
        if (n == 0) {
            return false;
        }
        if ((sprite.flipBits != 0 || n >= 0) && (sprite.flipBits != 1 || n <= 0)) {
            return false;
        }
        sprite.toggleFlip(1);
        return true;
    }

    /**
     * Enters phase 1, the gauge overlay, and starts both banner timers at 30. Energy 50 places the
     * marker mid-bar and selects yellow in paintScene.
     */
    private void resetBattle() {
        this.phase = 1;
        GameData.stateC = 70;
        this.attackPending = false;
        autoFight = true;
        this.allowSpecial = true;
        GameData.stateA = 30;
        this.animFrame3 = 0;
        this.animSpeed = 0;
        this.gravityOffset = -100;
        this.changeAction(this.player, 32);
        this.dirY = (this.dirX = 0);
        this.startSpecialEffect(this.player);
        // The hover sprite appears horizontally centred in view, 60 pixels below the camera's top.
        this.spawnHoverAt(TileMap.cameraX + (GameCanvas.width >> 1), TileMap.cameraY + 60);
        this.downHeld = true;
        GameData.stateB = 30;
        this.bossReturning = true;
        ConditionRegistry.bossEnraged = true;
        // Starting clipY at the screen width makes backgroundImage slide in from the right edge.
        this.clipY = GameCanvas.width;
        this.energy = 50;
    }

    private void loadCharacter(final Sprite sprite) {
        // Runs only after the stateB timer has expired. Resetting it to 30 right away blocks
        // another trigger for the next 30 frames.
        if (GameData.stateB <= 0) {
            GameData.stateB = 30;
            try {
                // The portrait depends on spriteId. Any other id keeps the previous
                // backgroundImage.
                switch (sprite.spriteId) {
                    case 1: {
                        this.backgroundImage = Image.createImage(new StringBuilder().append("//").append("musouSSX").append(".png").toString());
                        break;
                    }
                    case 5: {
                        this.backgroundImage = Image.createImage(new StringBuilder().append("/").append("musouCH").append(".png").toString());
                        break;
                    }
                    case 6: {
                        this.backgroundImage = Image.createImage(new StringBuilder().append("/").append("musouXH").append(".png").toString());
                        break;
                    }
                    case 7: {
                        this.backgroundImage = Image.createImage(new StringBuilder().append("/").append("musouCR").append(".png").toString());
                        break;
                    }
                    case 8: {
                        this.backgroundImage = Image.createImage(new StringBuilder().append("/").append("musouCC").append(".png").toString());
                        break;
                    }
                }
            }
            catch (IOException ex) {
                // A failed load is only printed, and the earlier image stays in place.
                ex.printStackTrace();
            }
            // The hover sprite appears only when the gauge is full.
            if (this.barValueB >= this.barMaxB) {
                this.spawnHoverSelected(TileMap.cameraX + (GameCanvas.width >> 1), TileMap.cameraY + 60);
            }
            this.clipY = GameCanvas.width;
            this.bossReturning = true;
            ConditionRegistry.bossEnraged = true;
            this.applyActionCase(sprite, 12);
            this.startSpecialEffect(sprite);
            this.setState((byte)4);
            sprite.stats[this.STAT_LEVEL_A] = 0;
        }
        // Runs on every call, even while the timer blocks the rest: the x stat is set to the
        // facing sign.
        sprite.stats[this.xIndex] = ((sprite.flipBits == 0) ? 1 : -1);
    }

    private void loadStageBanner() {
        // Needs a gauge of at least 100 and an expired stateA timer. During firstRun the gauge is
        // not emptied.
        if (this.barValueB >= 100 && GameData.stateA <= 0) {
            if (!this.firstRun) {
                this.barValueB = 0;
            }
            this.attackPending = false;
            ConditionRegistry.autoFight = true;
            this.allowSpecial = true;
            GameData.stateA = 30;
            this.animFrame3 = 0;
            this.animSpeed = 0;
            this.gravityOffset = -100;
            this.changeAction(this.player, 32);
            this.startSpecialEffect(this.player);
            this.setState((byte)4);
            // Cleared first, so a failed load leaves the banner null instead of showing the
            // previous name. Example: armorIndex 2 loads "/name2.png".
            ConditionRegistry.fontImage = null;
            try {
                ConditionRegistry.fontImage = Image.createImage(new StringBuilder().append("/").append("name").append(this.armorIndex).append(".png").toString());
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void stopAttack() {
        // Ends an automatic attack, resets the animation counters and returns the player to idle.
        ConditionRegistry.autoFight = false;
        this.animFrame3 = 0;
        this.animSpeed = 0;
        this.changeAction(this.player, 40);
    }

    private void refreshActors() {
        this.chargeCount = 0;
        this.bossReturning = false;
        ConditionRegistry.bossEnraged = false;
        // Returns every layer-5 sprite with id 1, 5, 6, 7 or 8 (the ids loadCharacter has
        // portraits for) to action case 0.
        for (int i = 0; i < SpriteLayers.layers[5].length; ++i) {
            if (SpriteLayers.layers[5][i].spriteId == 5 || SpriteLayers.layers[5][i].spriteId == 1 || SpriteLayers.layers[5][i].spriteId == 6 || SpriteLayers.layers[5][i].spriteId == 7 || SpriteLayers.layers[5][i].spriteId == 8) {
                this.applyActionCase(SpriteLayers.layers[5][i], 0);
            }
        }
    }

    private void resetFlags() {
        // Returns to state 0, turns off both banners and the fall ordering, and resets stateC to
        // 70.
        this.setState((byte)0);
        this.bossReturning = false;
        this.allowSpecial = false;
        this.falling = false;
        this.climbing = false;
        GameData.stateC = 70;
    }

    // Detects a double tap of the same direction key to start a dash.
    private void handleSpecialKey() {
        // When the window expires, the pending press is forgotten and a new 6-frame window starts.
        if (this.cooldown <= 0) {
            this.lastKey = 0;
            this.cooldown = 6;
        }
        else {
            --this.cooldown;
            // Looks only at the four direction key masks. If none is held, the window keeps
            // counting down.
            if (GameCanvas.isKeyHeld(16400) || GameCanvas.isKeyHeld(32832) || GameCanvas.isKeyHeld(8448) || GameCanvas.isKeyHeld(4100)) {
                // A second press that shares bits with the stored press within the window starts a
                // dash. Example: a second tap of the same direction 3 frames later calls
                // changeAction with 4.
                if ((this.lastKey & GameCanvas.keysDown) != 0x0) {
                    this.changeAction(this.player, 4);
                    this.lastKey = 0;
                }
                else {
                    // A different direction replaces the stored press and restarts the window.
                    this.lastKey = GameCanvas.keysDown;
                    this.cooldown = 6;
                }
            }
        }
    }

    private void stockItem(final StatTable statTable) {
        // The type picks the bag and the count array: 1 uses battleStats and weaponCounts, 2 uses
        // accessoryBag and armorCounts, 3 uses armyList and itemCounts. Any other type stocks
        // nothing, but the lists are still refreshed.
        switch (statTable.type) {
            case 1: {
                // An empty list is appended to directly. Otherwise the entry goes through
                // addIfAbsent. The level's count rises in both cases.
                if (this.battleStats.size() == 0) {
                    this.battleStats.append(statTable.type, statTable.level);
                }
                else {
                    this.battleStats.addIfAbsent(statTable.type, statTable.level);
                }
                ++this.weaponCounts[statTable.level];
                break;
            }
            case 2: {
                if (this.accessoryBag.size() == 0) {
                    this.accessoryBag.append(statTable.type, statTable.level);
                }
                else {
                    this.accessoryBag.addIfAbsent(statTable.type, statTable.level);
                }
                ++this.armorCounts[statTable.level];
                break;
            }
            case 3: {
                if (this.armyList.size() == 0) {
                    this.armyList.append(statTable.type, statTable.level);
                }
                else {
                    this.armyList.addIfAbsent(statTable.type, statTable.level);
                }
                ++this.itemCounts[statTable.level];
                break;
            }
        }
        this.refreshAllLists();
    }

    private void useItem(final int n) {
        // The same index n selects the list entry, the bagItems stats and the itemCounts slot, so
        // all three must line up.
        if (this.armyList.remove(n)) {
            // Stats 3 and 4 are percentages of the maximums. Example: maxHp 200 and stats[3] 25
            // restore 50 health.
            this.barValueA += this.maxHp * this.bagItems[n].stats[3] / 100;
            this.barValueB += this.barMaxB * this.bagItems[n].stats[4] / 100;
            this.attackBaseX += this.bagItems[n].stats[5];
            this.pointerY -= this.bagItems[n].stats[6];
            this.baseY2 += this.bagItems[n].stats[7];
            this.bonusDefense += this.bagItems[n].stats[8];
            // Stats are recomputed before the clamping below, so the caps use the updated maxHp
            // and barMaxB.
            this.computeStats();
            if (this.barValueA > this.maxHp) {
                this.barValueA = this.maxHp;
            }
            if (this.barValueB > this.barMaxB) {
                this.barValueB = this.barMaxB;
            }
            --this.itemCounts[n];
            this.refreshFirstList();
        }
        else {
            // When removal fails, only a console message is printed. Bars and counts stay
            // unchanged.
            System.out.println("使用道具失败");
        }
        this.refreshAllLists();
    }

    private void paintScene(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        this.levelData.renderScene(graphics);
        // Tiles the strip along groundY with enough copies to cover the width plus overhang.
        // Example: width 176 and a 64-pixel strip give 176/64+2 = 4 copies.
        for (int i = 0; i < GameCanvas.width / this.backgroundImage2.getWidth() + 2; ++i) {
            if (this.bgScroll > 0) {
                this.bgScroll = -this.backgroundImage2.getWidth();
            }
            graphics.drawImage(this.backgroundImage2, this.bgScroll + i * this.backgroundImage2.getWidth(), this.groundY, 20);
        }
        // Scrolls the strip 20 pixels per frame. Once bgScroll goes positive, the loop above moves
        // it back one strip width.
        this.bgScroll += 20;
        if (this.allowSpecial) {
            // Anchor 20 is TOP|LEFT in MIDP. The name banner sits just under the strip.
            graphics.drawImage(ConditionRegistry.fontImage, 5, this.groundY + this.backgroundImage2.getHeight(), 20);
        }
        switch (this.phase) {
            case 0: {
                if (this.allowSpecial) {
                    // The stateA timer counts down from 30. At 23 and above the banner draws
                    // clipped to its middle half and slides right by (stateA-23)*3, for example 21
                    // pixels at 30 and 0 at 23. It holds from 22 to 5, and below 5 it exits at
                    // (20-stateA)*4, for example 64 at 4. The banner ends at 0.
                    if (GameData.stateA < 1) {
                        this.setState((byte)0);
                        this.allowSpecial = false;
                    }
                    else if (GameData.stateA < 5) {
                        this.gravityOffset += (20 - GameData.stateA) * 4;
                    }
                    else if (GameData.stateA >= 23) {
                        graphics.setClip(this.gravityOffset, this.clipX + (this.bgImage.getHeight() >> 2), this.bgImage.getWidth(), this.bgImage.getHeight() >> 1);
                        this.gravityOffset += (GameData.stateA - 23) * 3;
                    }
                    graphics.drawImage(this.bgImage, this.gravityOffset, this.clipX, 20);
                    graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                    --GameData.stateA;
                }
                if (this.bossReturning) {
                    // Mirrors the banner above for backgroundImage, which moves left instead.
                    // Ending also drops portraitSprite.
                    if (GameData.stateB < 1) {
                        this.setState((byte)0);
                        this.bossReturning = false;
                        this.portraitSprite = null;
                    }
                    else if (GameData.stateB < 5) {
                        this.clipY -= (20 - GameData.stateB) * 4;
                    }
                    else if (GameData.stateB >= 23) {
                        graphics.setClip(this.clipY, this.clipWidth + (this.backgroundImage.getHeight() >> 2), this.backgroundImage.getWidth(), this.backgroundImage.getHeight() >> 1);
                        this.clipY -= (GameData.stateB - 23) * 3;
                    }
                    graphics.drawImage(this.backgroundImage, this.clipY, this.clipWidth, 20);
                    graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                    if (this.portraitSprite != null) {
                        // The portrait loops its animation and stays pinned to the top centre of
                        // the view.
                        if (this.portraitSprite.stepFrame()) {
                            this.portraitSprite.setAnimation(this.portraitSprite.animationId, 0);
                        }
                        this.portraitSprite.setPosition(TileMap.cameraX + (GameCanvas.width >> 1), TileMap.cameraY + 60);
                        this.portraitSprite.paint(graphics);
                    }
                    --GameData.stateB;
                    break;
                }
                break;
            }
            case 1: {
                if (this.downHeld) {
                    final int n = GameCanvas.width >> 1;
                    final int width = this.coinImage.getWidth();
                    final int height = this.coinImage.getHeight();
                    // Energy 30 or below gives red, 31 to 69 gives yellow, and 70 or above gives
                    // green. These are RGB values as setColor expects.
                    if (this.energy > 30 && this.energy < 70) {
                        graphics.setColor(16776960);
                    }
                    else if (this.energy <= 30) {
                        graphics.setColor(16711680);
                    }
                    else {
                        graphics.setColor(65280);
                    }
                    // The colour fill sits behind coinImage, so it shows through the gauge image.
                    graphics.fillRect(n - (width >> 1), 90, width, height);
                    graphics.drawImage(this.coinImage, n - (width >> 1), 90, 20);
                    // The marker's x is the bar's left edge plus energy percent of the bar width,
                    // drawn with anchor 17, TOP|HCENTER. Example: width 176 and a 100-pixel bar
                    // put energy 50 at x 88.
                    this.gaugeX = n + -(width >> 1) + this.energy * width / 100;
                    graphics.drawImage(this.bombImage, this.gaugeX, 90, 17);
                    if (this.portraitSprite != null) {
                        if (this.portraitSprite.stepFrame()) {
                            this.portraitSprite.setAnimation(this.portraitSprite.animationId, 0);
                        }
                        this.portraitSprite.setPosition(TileMap.cameraX + (GameCanvas.width >> 1), TileMap.cameraY + 60);
                        this.portraitSprite.paint(graphics);
                    }
                }
                if (this.effectSprite != null) {
                    // The effect is painted until its animation finishes, and then released.
                    if (!this.effectSprite.stepFrame()) {
                        this.effectSprite.paint(graphics);
                    }
                    else {
                        this.effectSprite = null;
                    }
                }
                // falling decides which banner is drawn last and so ends up on top.
                if (this.falling) {
                    graphics.drawImage(this.backgroundImage, this.clipY, this.clipWidth, 20);
                    graphics.drawImage(this.bgImage, this.gravityOffset, this.clipX, 20);
                }
                else {
                    graphics.drawImage(this.bgImage, this.gravityOffset, this.clipX, 20);
                    graphics.drawImage(this.backgroundImage, this.clipY, this.clipWidth, 20);
                }
                graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                break;
            }
        }
        // Drawn after every overlay, so it covers them.
        this.paintBackground(graphics);
    }

    private void spawnEffect(final int n) {
        // Creates a type-24 sprite at the centre of the current view in layer 1 and plays
        // animation n from frame 0.
        final Sprite create = Sprite.create(24, TileMap.cameraX + (GameCanvas.width >> 1), (GameCanvas.height >> 1) + TileMap.cameraY, (byte)2);
        SpriteLayers.add(1, create);
        create.setAnimation(n, 0);
    }
}
