/*
 * Holds one level's gameplay state in public fields and runs the per-frame enemy and boss
 * behaviour. update dispatches on GameData.modeA and screenMode, and updateGroupFive drives every
 * layer-5 sprite through canAct2's stun countdowns and then an AI routine chosen by spriteId. Each
 * AI routine either starts an attack through applyActionCase or applyActionAir, or, when its
 * FLAG_E think timer runs out, rerolls a movement state with rollNextState and applies it. Most
 * byte fields are slot indices into each Sprite's stats and tileData arrays; any that are never
 * assigned index slot 0. The static fields are shared by every instance.
 */
package unnamed;

import Default.GameMIDlet;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {

    /**
     * The reference sprite for distance checks, facing and repositioning. updateScroll returns
     * early when it is null, but the AI routines read player.x with no check, so it must be set
     * before any enemy update.
     */
    public Sprite          player;
    /**
     * Updated by updateTarget only when non-null. spriteId 27 takes the flyer path and any other
     * id takes the hover path.
     */
    public Sprite          bossSprite;
    public Sprite          target;
    public Sprite          current;

    public int        selectedIndex = 0;

    public String     pendingText   = null;
    public String     message       = null;

    public boolean    dirty2        = false;
    public boolean    paused        = false;
    public boolean    attacking     = false;
    public boolean    locked        = false;
    public boolean    active        = true;
    public boolean    flagLeft      = false;
    public boolean    fullscreen    = false;
    public boolean    active2       = true;
    public boolean    loading       = false;
    public boolean    active3       = true;
    public boolean    pointerDown   = false;
    public boolean    active4       = true;
    public boolean    confirming    = false;
    public boolean    active5       = true;
    public int        frameCounter2 = 0;
    public boolean    actionBlocked = false;
    public boolean    actionLocked  = false;
    public boolean    finished      = false;
    public boolean    finished2     = false;
    public boolean    busy2         = false;
    public boolean    cameraLocked  = false;
    public boolean    bossAlive     = false;
    public boolean    canMove       = true;
    public boolean    exploded      = false;
    public int  blinkTick  = 0;

    public TypewriterPager  dialog;

    public int coins = 0;

    public byte       difficulty2;
    public byte       direction;

    public boolean    dirty3        = false;
    public boolean    gameOverFlag  = false;
    public boolean    blocked       = false;
    public boolean    begun         = false;

    public Image      coinImage;
    public Image      badgeIcon;
    public Image      boxImage;
    public Image      hudImage;
    public Image      barImage;
    public Image      cursorImage2;
    public Image      bigFontImage;
    public Image      arrowImage3;
    public Image      bulletImage;
    public Image      flagImage;

    public int kills = 0;

    /**
     * Gauge refilled by enemyState about once per second in updateScroll and capped at barMaxB.
     */
    public int  barValueB;
    public int  barMaxB;
    /**
     * Direction value handed to tryTurn for the player each frame.
     */
    public int                dirX;

    public boolean            bossSpawned;
    /**
     * A special attack is permitted when allowSpecial is set or autoFight is off, so turning
     * autoFight on blocks specials unless allowSpecial overrides it.
     */
    public static boolean autoFight      = false;
    public boolean            allowSpecial;
    public static boolean bossEnraged    = false;
    public boolean bossReturning;

    /**
     * comboCount, chainCounter and animSpeed are countdowns decremented once per updateScroll
     * call. When each one reaches zero, its companion value is reset.
     */
    public byte               comboCount;
    public byte               comboStep;
    public byte               chainCounter;
    public int                chainLevel;
    public int                chargeCount;
    public byte                animFrame3;
    public byte                animSpeed;

    /**
     * Stats slot that holds the movement state rolled by rollNextState. The AI routines reroll
     * values 1 and 3 depending on distance to the player.
     */
    public byte              STAT_NONE_B;
    /**
     * xIndex and yIndex are stats slots for the sprite's velocity. checkTurn reads stats[xIndex]
     * as 1 or -1 to choose facing, and actions 0, 8, 9 and 16 zero both slots.
     */
    public byte              xIndex;
    public byte              yIndex;
    public byte                STAT_TIME;
    /**
     * Static stats slots for current health and maximum health. Jumpers and shooters count as low
     * on health below a third of the maximum, so a maximum of 90 gives a threshold of 30.
     */
    public static byte    healthSlot     = 11;
    public static byte    STAT_MAX_B     = 12;
    /**
     * Stats slot for a charge gauge. At 100 or more, the AI routines may call loadCharacter
     * instead of a normal attack.
     */
    public byte              STAT_LEVEL_A;
    /**
     * Stats slot counting hits: action 4 increments it and action 6 resets it to zero.
     */
    public byte               counterSlot;

    public byte                  frameIndex;
    public byte                animIndex;

    /**
     * FLAG_A to FLAG_C are tileData countdowns drained by canAct2. FLAG_E is the think timer, and
     * FLAG_F is set to 2 whenever a hit action spawns a pooled effect.
     */
    public byte               FLAG_A;
    public byte               FLAG_B;
    public byte               FLAG_C;
    public byte               FLAG_D;
    public byte               FLAG_E;
    public byte               FLAG_F;

    /**
     * RATE_E is the tileData slot for the upper bound of the think timer. The timer is rerolled
     * between RATE_E-5 and RATE_E, so a value of 20 gives a delay of 15 to 20 frames.
     */
    public byte               RATE_D;
    public byte               RATE_E;
    public byte                animFrame2;

    /**
     * tileData flag slots. clearFlagsAll clears USE_A and USE_D on every layer-5 sprite, and USE_A
     * on the boss.
     */
    public byte               USE_A;
    public byte               USE_B;
    public byte               USE_C;
    public byte               USE_D;

    public byte firstBadgeIndex;
    public byte itemCount2;
    public byte bonusSlot;
    /**
     * Set before loadCharacter by most routines: 0, or 2 for runners. The walker instead calls
     * loadCharacter first and sets costSlot to 0 afterwards.
     */
    public byte costSlot;
    /**
     * Pushed out to GameCanvas.width + 100 whenever the chain counter expires.
     */
    public int nextTick;
    public byte deadSlot;
    public byte animSlot;
    public byte                enemyState;
    /**
     * Frame counter for the barValueB refill in updateScroll.
     */
    public int                frameTick;
    public byte altSlot;
    public static byte    difficulty     = 0;
    public byte               saveSlot;
    /**
     * Selects which routine update runs while GameData.modeA is 1.
     */
    public byte       screenMode;
    public int frameTick2;
    public boolean    fireHeld;
    public boolean    hintVisible;

    /**
     * Applies the side effects of a ground action, then always starts the animation numbered by
     * the action at frame 0 and clears stopped. Actions 3, 4 and 5 spawn a pooled effect at the
     * sprite and set FLAG_F to 2. Action 5 also sets STAT_TIME to 20, 4 increments counterSlot, 6
     * clears it, and 0 and 9 zero the velocity. Actions without a case, such as 2 and 10, only
     * change the animation.
     */
    private void applyActionCase(Sprite sprite, int action) {
        switch (action) {
            case 5:
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FLAG_F] = 2;
                sprite.stats[STAT_TIME] = 20;
                break;
            case 6:
                sprite.stats[counterSlot] = 0;
                break;
            case 9:
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            case 4:
                sprite.stats[counterSlot]++;
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FLAG_F] = 2;
                break;
            case 3:
                // Action 3 becomes 4 when health has dropped below zero or animation 4 is already
                // playing. The effect still spawns, but animation 4 is started instead of 3.
                if (sprite.stats[healthSlot] < 0 || sprite.animationId == 4) {
                    action = 4;
                }
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FLAG_F] = 2;
                break;
            case 11:
                // Only spriteId 7 is moved. If the player's flipBits is 0 (facing +x), the sprite
                // is placed 30 px to the player's left, so a player at x=100 puts it at 70. It is
                // then flipped if needed to face the player.
                if (sprite.spriteId == 7) {
                    if (player.flipBits == 0) {
                        sprite.x = player.x - 30;
                    } else if (player.flipBits == 1) {
                        sprite.x = player.x + 30;
                    }
                    sprite.y = player.y;
                    if ((sprite.x < player.x && sprite.flipBits == 1)
                            || (sprite.x > player.x && sprite.flipBits == 0)) {
                        sprite.toggleFlip(1);
                    }
                }
                break;
            case 0:
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            default:
                break;
        }
        sprite.setAnimation(action, 0);
        sprite.stopped = false;
    }

    /**
     * Same side effects as applyActionCase, but each action is accepted in three forms 8 apart
     * (for example 5, 13 and 21). The animation started is action + 8 * lastFrame, so action 2
     * plays 2, 10 or 18 for lastFrame 0, 1 or 2.
     */
    private void applyActionAir(Sprite sprite, int action) {
        switch (action) {
            case 5:
            case 21:
            case 13:
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FLAG_F] = 2;
                sprite.stats[STAT_TIME] = 20;
                break;
            case 6:
            case 22:
            case 14:
                sprite.stats[counterSlot] = 0;
                break;
            case 0:
            case 8:
            case 16:
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            case 4:
            case 20:
            case 12:
                spawnFromPool(sprite.x, sprite.y);
                sprite.stats[counterSlot]++;
                sprite.tileData[FLAG_F] = 2;
                break;
            case 3:
            case 11:
            case 19:
                // The upgrade to action 4 happens before the offset is added, so with lastFrame 1
                // the animation played is 12.
                if (sprite.stats[healthSlot] < 0 || sprite.animationId == 4) {
                    action = 4;
                }
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FLAG_F] = 2;
                break;
            default:
                break;
        }
        sprite.setAnimation(action + (8 * sprite.lastFrame), 0);
        sprite.stopped = false;
    }

    /**
     * Confirm asks the platform to open a link, ignores any exception from that request, and then
     * shuts the MIDlet down. Cancel shuts it down without making the request.
     */
    private void openWebsiteAndExit() {
        if (GameCanvas.isKeyHeld(65536) || isStartPressed()) {
            try {
                ImageUtil.midlet.platformRequest("http://portal.example");
            } catch (Exception e) {}
            GameMIDlet.getInstance().destroyApp(true);
            return;
        }
        if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
            GameMIDlet.getInstance().destroyApp(true);
        }
    }

    /**
     * Per-frame entry point. In modeA 1 it runs the handler for the current screenMode. In modeA
     * 2, any of the listed keys or the start press sets modeA back to 0.
     */
    public final void update() {
        switch (GameData.modeA) {
            case 1:
                switch (screenMode) {
                    case 0:
                    case 17:
                        updateFrame();
                        break;
                    case 12:
                        updateSlide();
                        break;
                    case 14:
                        refreshScene();
                        break;
                    case 5:
                        runCurrentStep(GameData.modeB);
                        break;
                    case 26:
                        advanceLogo();
                        break;
                    case 4:
                        updateCameraPan();
                        break;
                    case 7:
                        // Screen 7 waits for a cancel press and then returns to state 0.
                        if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
                            setState((byte) 0);
                        }
                        break;
                    case 25:
                        openWebsiteAndExit();
                        break;
                    default:
                        break;
                }
                // The player is clamped only on screens 0 and 17, after updateFrame has run for
                // that frame.
                if (screenMode != 12 && screenMode != 5 && screenMode != 14 && screenMode != 16
                        && (screenMode == 0 || screenMode == 17)) {
                    clampPlayerToBounds();
                    break;
                }
                break;
            case 2:
                if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536) || isStartPressed()) {
                    GameData.modeA = 0;
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs each subsystem's per-frame update once, in this fixed order: rewards, tile size, sprite
     * groups, visibility, scrolling, enemies, orbiters, shots.
     */
    private void initAllModules() {
        updateRewardState();
        updateTileSize();
        updateTypeNineSprites();
        updateTypeTenSprites();
        updateSprites();
        updateTypeOneSprites();
        updateSpriteVisibility();
        scrollEntities();
        updateEnemies();
        updateOrbiters();
        updateShots();
    }

    /**
     * Forwards the current input values to the Mission handler that matches mission.type. Types
     * other than 1, 3, 4, 5 and 6 get no call. When dirty2 is set, it then shows message in a
     * dialog and marks the hint visible.
     */
    private void applyPendingInput() {
        Mission mission = Mission.getInstance();
        if (1 == mission.type) {
            mission.onCollect(difficulty2);
        } else if (3 == mission.type) {
            mission.onCondition(saveSlot, fireHeld);
        } else if (4 == mission.type) {
            mission.onPairDone(saveSlot, direction);
        } else if (5 == mission.type) {
            mission.onTimerTick(saveSlot);
        } else if (6 == mission.type) {
            mission.onSequenceStep(saveSlot);
        }

        if (dirty2) {
            hintVisible = true;
            showDialog(message);
        }
    }

    /**
     * Only sprites with spriteId 26 in layer 3 are updated.
     */
    private void collectSpecialSprites() {
        for (byte i = 0; i < SpriteLayers.layers[3].length; i++) {
            if (SpriteLayers.layers[3][i].spriteId == 26) {
                updateSprite(SpriteLayers.layers[3][i]);
            }
        }
    }

    /**
     * Ticks the combo, chain and animation countdowns, updates and turns the player, then refills
     * the bar. The refill fires once frameTick exceeds 1000 / frameDelay. With a frameDelay of 50
     * the threshold is 20, so the refill runs on every 22nd call.
     */
    private void updateScroll() {
        if (player == null) {
            return;
        }

        if (comboCount > 0) {
            comboCount--;
        } else {
            comboStep = 0;
        }

        if (chainCounter > 0) {
            chainCounter--;
        } else {
            // With the chain expired, the chain level drops back to 1 and nextTick moves just
            // beyond the screen width.
            nextTick = GameCanvas.width + 100;
            chainLevel = 1;
        }

        if (animSpeed > 0) {
            animSpeed--;
        } else {
            animFrame3 = 0;
            animSpeed = 0;
        }
        updateSprite2(player);

        tryTurn(player, dirX);
        if (frameTick > 1000 / GameCanvas.frameDelay ) {
            barValueB = barValueB + enemyState;
            frameTick = 0;

            // Caps the gauge at barMaxB, so a refill never exceeds the maximum.
            if (barValueB > barMaxB) {
                barValueB = barMaxB;
            }
        } else {
            frameTick++;
        }
    }

    /**
     * Restores the boolean state, the static bossEnraged and the screen fade to their declared
     * starting values. Fields such as dirty2, coins, kills and the combo counters are left
     * unchanged.
     */
    private void resetFlags2() {
        bossReturning = false;
        bossEnraged = false;
        paused = false;
        attacking = false;
        locked = false;
        active = true;
        flagLeft = false;
        fullscreen = false;
        active2 = true;
        loading = false;
        active3 = true;
        pointerDown = false;
        active4 = true;
        confirming = false;
        active5 = true;
        frameCounter2 = 0;
        actionBlocked = false;
        actionLocked = false;
        finished = false;
        finished2 = false;
        busy2 = false;
        cameraLocked = false;
        bossAlive = false;
        canMove = true;
        exploded = false;
        blinkTick = 0;
        ScreenEffects.fadeAlpha = 0;
        ScreenEffects.whiteLevel = 0x00FFFFFF;
    }

    /**
     * Clears bossSpawned along with the USE_A and USE_D flags on enemies and the boss.
     */
    private void clearFlagsAll() {
        bossSpawned = false;
        for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
            SpriteLayers.layers[5][i].flags[USE_A] = false;
            SpriteLayers.layers[5][i].flags[USE_D] = false;
        }
        if (bossSprite != null) {
            bossSprite.flags[USE_A] = false;
        }
    }

    /**
     * Each layer-5 sprite is animated first, then given its AI and physics step in updateSprite4.
     */
    private void updateGroupFive() {
        for (byte i = 0; i < SpriteLayers.layers[5].length; i++) {
            updateAnimation(SpriteLayers.layers[5][i]);
            updateSprite4(SpriteLayers.layers[5][i]);
        }
    }

    /**
     * Returns true only when FLAG_A, FLAG_B and FLAG_C are all zero or below. Otherwise it
     * decrements the first positive one and returns false, so the counters drain in order. With
     * A=2 and B=1, the calls return false, false, false and then true on the fourth call.
     */
    private boolean canAct2(Sprite s) {
        if (s.tileData == null) {
            System.out.println(new StringBuffer()
                .append("sprite type is ")
                .append(s.spriteId)
                .toString());
        }

        if (s.tileData[FLAG_A] > 0) {
            s.tileData[FLAG_A]--;
            return false;
        } else if (s.tileData[FLAG_B] > 0) {
            s.tileData[FLAG_B]--;
            return false;
        } else if (s.tileData[FLAG_C] > 0) {
            s.tileData[FLAG_C]--;
            return false;
        }
        return true;
    }

    /**
     * AI runs only when canAct2 allows it. Ids 1, 5, 6 and 7 wait until chargeCount reaches 20.
     * That counter is one field shared by all sprites, so every waiting call from any of them adds
     * one. Ids 2 and 4 patrol when lastFrame is 2 and idle otherwise.
     */
    private void updateSprite4(Sprite s) {
        if (canAct2(s)) {
        switch (s.spriteId) {
            case 1:
                if (chargeCount >= 20) {
                    updateWalker(s);
                } else {
                    chargeCount++;
                }
                break;
            case 2:
            case 4:
                if (s.lastFrame == 2) {
                    patrolActor(s);
                } else {
                    updateIdle(s);
                }
                break;
            case 3:
                updateIdle(s);
                break;
            case 5:
                if (chargeCount >= 20) {
                    updateRunner(s);
                } else {
                    chargeCount++;
                }
                break;
            case 6:
                if (chargeCount >= 20) {
                    updateJumper(s);
                } else {
                    chargeCount++;
                }
                break;
            case 7:
                if (chargeCount >= 20) {
                    updateChaser(s);
                } else {
                    chargeCount++;
                }
                break;
            case 8:
                updateShooter(s);
        }

        }

        // Runs even when canAct2 blocked the AI, so a stunned sprite still moves and animates. Ids
        // 2 and 3 go through updateEnemy and all other ids through updateSprite3.
        if (s.spriteId == 2 || s.spriteId == 3) {
            updateEnemy(s);
        } else {
            updateSprite3(s);
        }
    }

    /**
     * Effect sprites in layer 12 get only the shared updateSprite3 step and no AI.
     */
    private void updateEffects() {
      for (byte i = 0; i < SpriteLayers.layers[12].length; i++) {
        updateSprite3(SpriteLayers.layers[12][i]);
      }
    }

    /**
     * While not paused, a boss with spriteId 27 applies its instant effects and adjacent attack
     * every frame, and its flyer AI is additionally gated by canAct2. Other bosses use hover AI.
     * Movement and turning by stats[xIndex] run even while paused.
     */
    private void updateTarget() {
        if (bossSprite != null) {
        if (!paused) {

            if (bossSprite.spriteId == 27) {
                applyInstantEffects();
                triggerAdjacentAttack();

                if (canAct2(bossSprite)) {
                    updateFlyer(bossSprite);
                }

            } else {

                if (canAct2(bossSprite)) {
                    updateHover(bossSprite);
                }

            }
        }

        updateSprite3(bossSprite);
        tryTurn(bossSprite, bossSprite.stats[xIndex]);
        }
    }

    /**
     * Flips the sprite to match its horizontal velocity: stats[xIndex] 1 means flipBits 0 and -1
     * means flipBits 1. Turning happens only while animation 0, 1, 8, 9, 16 or 17 is playing, so
     * an attack or hit animation keeps its facing.
     */
    private void checkTurn(Sprite s) {
        if (s.spriteId == 8 && s.spriteId == 1
                    && s.spriteId == 7 && s.spriteId == 5 && s.spriteId == 6
                    && s.spriteId == 6 && s.spriteId == 10 && s.spriteId == 9
                    && s.spriteId == 12 && s.spriteId == 13 && s.spriteId == 27 && s.spriteId == 26) {
            if (s.animationId != 0 && s.animationId != 1) {
                return;
            }
        } else if (s.animationId != 0 && s.animationId != 1 && s.animationId != 8 && s.animationId != 9 && s.animationId != 16 && s.animationId != 17) {
            return;
        }

        if ((s.stats[xIndex] == 1 && s.flipBits == 1) || (s.stats[xIndex] == -1 && s.flipBits == 0)) {
            s.toggleFlip(1);
        }
    }

    /**
     * Uses the same animation gate as checkTurn, then flips so the sprite faces target. flipBits 0
     * faces increasing x, so a target to the right of a sprite with flipBits 1 triggers a toggle.
     */
    private static void turnToward(Sprite s, Sprite target) {
        if (s.spriteId == 8 && s.spriteId == 1
                    && s.spriteId == 7 && s.spriteId == 5 && s.spriteId == 6
                    && s.spriteId == 6 && s.spriteId == 10 && s.spriteId == 9
                    && s.spriteId == 12 && s.spriteId == 13 && s.spriteId == 27) {
            if (s.animationId != 0 && s.animationId != 1) {
                return;
            }
        } else if (s.animationId != 0 && s.animationId != 1 && s.animationId != 8 && s.animationId != 9 && s.animationId != 16 && s.animationId != 17) {
            return;
        }
        if ((s.x < target.x && s.flipBits == 1) || (s.x > target.x && s.flipBits == 0)) {
            s.toggleFlip(1);
        }
    }

    /**
     * Toggles at most once, when flipBits differs from dir.
     */
    private static void setDirection(Sprite s, byte dir) {
        if (s.flipBits != dir) {
            s.toggleFlip(1);
        }
    }

    /**
     * Does nothing while paused, in special mode, when modeB is 5, or while animations 3 to 8 or
     * 12 play. Otherwise the priorities are: action 2 in reach, then a special from half range
     * when the gauge is at least 100, then a random 10 or 11 when near, else the think timer.
     * Excluding animations 2, 10 and 11 keeps an attack already under way from restarting.
     */
    private void updateWalker(Sprite s) {
        if (!paused && !isSpecialMode()) {

            if (GameData.modeB == 5) {
                return;
            }

            if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                    && s.animationId != 7 && s.animationId != 8) {
                if (s.animationId == 12) {
                    return;
                }

                if (isInReach(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {
                    applyActionCase(s, 2);
                } else if (isInHalfRange(s) && s.stats[STAT_LEVEL_A] >= 100
                        && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                        && (allowSpecial || !autoFight)) {

                    loadCharacter(s);
                    costSlot = 0;
                } else if (isNearPlayer(s) && (s.animationId != 2
                        && s.animationId != 10 && s.animationId != 11)) {

                    int attack = GameData.randomInRange(0, 1);
                    if (attack == 0) {
                        applyActionCase(s, 10);
                    } else {
                        applyActionCase(s, 11);
                    }
                } else {
                    s.tileData[FLAG_E]--;
                    if (s.tileData[FLAG_E] <= 0) {

                        s.stats[STAT_NONE_B] = rollNextState(s);
                        // Rerolls until the state suits the distance. Beyond a third of the screen
                        // width, state 3 is excluded; within it, including under 3 px, state 1 is
                        // excluded. On a 240 px screen the boundary is 80 px. The loops end only
                        // once rollNextState returns something else.
                        if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                            while(s.stats[STAT_NONE_B] == 3) {
                                s.stats[STAT_NONE_B] = rollNextState(s);
                            }
                        } else if (Math.abs(s.x - player.x) < 3) {

                            while(s.stats[STAT_NONE_B] == 1) {
                                s.stats[STAT_NONE_B] = rollNextState(s);
                            }
                        } else if (Math.abs(s.x - player.x) <= GameCanvas.width / 3) {

                            while(s.stats[STAT_NONE_B] == 1) {
                                s.stats[STAT_NONE_B] = rollNextState(s);
                            }
                        }
                        s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);

                        applyMoveState(s);
                    }
                }
            }

        }
    }

    /**
     * Like the walker, but the special check from patrol range comes first with costSlot 2, and a
     * near player always gets action 11. Animations 13 and 14 also count as busy.
     */
    private void updateRunner(Sprite s) {
        if (!paused && !isSpecialMode()) {

            if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                    && s.animationId != 7 && s.animationId != 8
                    && s.animationId != 13 && s.animationId != 14) {
                if (s.animationId == 12) {
                    return;
                }

                if (isInPatrolRange(s) && s.stats[STAT_LEVEL_A] >= 100
                        && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                        && (allowSpecial || !autoFight)) {

                    costSlot = 2;
                    loadCharacter(s);
                } else if (isInReach(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {
                    applyActionCase(s, 2);
                } else if (isNearPlayer(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {

                    applyActionCase(s, 11);
                } else {
                    s.tileData[FLAG_E]--;
                    if (s.tileData[FLAG_E] <= 0) {

                        s.stats[STAT_NONE_B] = rollNextState(s);
                        if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                            while(s.stats[STAT_NONE_B] == 3) {
                                s.stats[STAT_NONE_B] = rollNextState(s);
                            }
                        } else if (Math.abs(s.x - player.x) < 3) {

                            // Only the under-3 px case excludes state 1, so between 3 px and a
                            // third of the width any rolled state is kept.
                            while(s.stats[STAT_NONE_B] == 1) {
                                s.stats[STAT_NONE_B] = rollNextState(s);
                            }
                        }
                        s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);

                        applyMoveState(s);
                    }
                }
            }
        }
    }

    private void updateJumper(Sprite s) {
         if (!paused && !isSpecialMode()) {

             if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                     && s.animationId != 7 && s.animationId != 8
                     && s.animationId != 13 && s.animationId != 14) {
                 if (s.animationId == 12) {
                     return;
                 }

                 if (isInSightRange(s) && s.stats[STAT_LEVEL_A] >= 100
                         && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                         && (allowSpecial || !autoFight)) {
                     costSlot = 0;

                     loadCharacter(s);
                 } else if (isInReach(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {

                     // When in reach and below a third of maximum health, a nonzero roll plays
                     // action 10 and a zero roll falls through to action 2. When healthier, a
                     // nonzero roll plays 2 and a zero roll plays 10.
                     if (s.stats[healthSlot] < s.stats[STAT_MAX_B] / 3) {

                         int index = GameData.randomInRange(0, 4);
                         if (index != 0) {

                             applyActionCase(s, 10);
                             return;
                         }
                     } else {

                         int attack = GameData.randomInRange(0, 4);
                         if (attack != 0) {
                             applyActionCase(s, 2);
                             return;
                         }
                         applyActionCase(s, 10);
                         return;
                     }
                     // 执行默认攻击
                     applyActionCase(s, 2);
                 } else {
                     s.tileData[FLAG_E]--;
                     if (s.tileData[FLAG_E] <= 0) {

                         s.stats[STAT_NONE_B] = rollNextState(s);

                         // 根据距离调整移动逻辑
                         if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                             while(s.stats[STAT_NONE_B] == 3) {
                                 s.stats[STAT_NONE_B] = rollNextState(s);
                             }
                         } else if (Math.abs(s.x - player.x) < 3) {

                             while(s.stats[STAT_NONE_B] == 1) {
                                 s.stats[STAT_NONE_B] = rollNextState(s);
                             }
                         }
                         s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);

                         applyMoveState(s);
                     }
                 }
             }
         }
    }

    /**
     * Acts only from animations 0 and 1. When farther than a third of the screen width, a roll of
     * exactly 0 plays action 9, which zeroes the velocity and stops the sprite. Otherwise the
     * order is special, reach attack 2, wide-range action 10, then the think timer.
     */
    private void updateChaser(Sprite s) {
        if (!paused && !isSpecialMode()) {

             if (s.animationId != 0 && s.animationId != 1) {
                 return;
             }

             if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                 int index = GameData.randomInRange(0, 100);
                 if (index == 0) {
                     applyActionCase(s, 9);
                     return;
                 }
             }

             if (isInSightRange(s)  && s.stats[STAT_LEVEL_A] >= 100
                     && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                     && (allowSpecial || !autoFight)) {
                 costSlot = 0;

                 loadCharacter(s);
             } else if (isInReach(s)
                     && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {

                 applyActionCase(s, 2);
             } else if (isNearPlayerWide(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {
                  applyActionCase(s, 10);
             } else {
                 s.tileData[FLAG_E]--;
                 if (s.tileData[FLAG_E] <= 0) {

                     s.stats[STAT_NONE_B] = rollNextState(s);

                     if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                         while(s.stats[STAT_NONE_B] == 3) {
                             s.stats[STAT_NONE_B] = rollNextState(s);
                         }
                     } else if (Math.abs(s.x - player.x) < 3) {

                         while(s.stats[STAT_NONE_B] == 1) {
                             s.stats[STAT_NONE_B] = rollNextState(s);
                         }

                     }
                     s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);

                     applyMoveState(s);
                 }
             }
         }
    }

    /**
     * When in reach and below a third of maximum health, a roll of 1 plays action 11, any other
     * nonzero roll plays 10, and 0 falls through to 2. When healthier, 0 plays 10, 1 plays 11 and
     * the rest play 2.
     */
    private void updateShooter(Sprite s) {
        if (!paused && !isSpecialMode()) {

             if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                     && s.animationId != 7 && s.animationId != 8
                     && s.animationId != 13 && s.animationId != 14) {
                 if (s.animationId == 12) {
                     return;
                 }

                 if (isInSightRange(s) && s.stats[STAT_LEVEL_A] >= 100
                         && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                         && (allowSpecial || !autoFight)) {
                     costSlot = 0;

                     loadCharacter(s);
                 } else if (isInReach(s) && (s.animationId != 2
                         && s.animationId != 10 && s.animationId != 11)) {

                     if (s.stats[healthSlot] < s.stats[STAT_MAX_B] / 3) {

                         int index = GameData.randomInRange(0, 4);
                         if (index != 0) {
                             if (index == 1) {
                                 applyActionCase(s, 11);
                             } else {
                                 applyActionCase(s, 10);
                             }

                             return;
                         }
                     } else {

                         int attack = GameData.randomInRange(0, 4);
                         if (attack == 0) {
                             applyActionCase(s, 10);
                             return;
                         }
                         if (attack == 1) {
                             applyActionCase(s, 11);
                             return;
                         }
                     }

                     applyActionCase(s, 2);
                 } else {
                     s.tileData[FLAG_E]--;
                     if (s.tileData[FLAG_E] <= 0) {

                         s.stats[STAT_NONE_B] = rollNextState(s);

                         if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                             while(s.stats[STAT_NONE_B] == 3) {
                                 s.stats[STAT_NONE_B] = rollNextState(s);
                             }
                         } else if (Math.abs(s.x - player.x) < 3) {

                             while(s.stats[STAT_NONE_B] == 1) {
                                 s.stats[STAT_NONE_B] = rollNextState(s);
                             }
                         }

                         s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);

                         applyMoveState(s);
                     }
                 }
             }
         }
    }

    /**
     * While a busy animation plays, FLAG_E is pinned at 4, so once it ends the sprite aims on its
     * fourth frame (4, 3, 2, 1, 0). Otherwise action 2 is played when trackBoardActor reports a
     * hit and no 2, 10 or 18 attack is running. This routine does not refill FLAG_E, so aimActor
     * is called on every frame the timer stays at 0 or below.
     */
    private void updateFlyer(Sprite s) {
         if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                 && s.animationId != 7 && s.animationId != 8
                 && s.animationId != 13 && s.animationId != 14 && s.animationId != 12) {
             if (trackBoardActor(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 18)) {

                 applyActionCase(s, 2);
             } else {

                 s.tileData[FLAG_E]--;
                 if (s.tileData[FLAG_E] <= 0) {
                     aimActor(s);
                     return;
                 }
                 return;
             }
         } else {
             s.tileData[FLAG_E] = 4;
         }
    }

    /**
     * Same countdown-and-aim timer as updateFlyer but with no melee check. It is blocked only by
     * paused, not by special mode.
     */
    private void updateHover(Sprite s) {
        if (paused) {
            return;
        } else {

            if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                    && s.animationId != 7 && s.animationId != 8
                    && s.animationId != 13 && s.animationId != 14 && s.animationId != 12) {
                s.tileData[FLAG_E]--;
                if (s.tileData[FLAG_E] <= 0) {

                    aimActor(s);
                }
            } else {
                s.tileData[FLAG_E] = 4;
            }
        }
    }

    /**
     * The busy set covers the ground and air forms of each action (2/10/18, 3 to 7, 11 to 15, 19
     * to 23). While any of them plays, the think timer keeps being refilled, so movement resumes
     * only after a full delay.
     */
    private void updateIdle(Sprite s) {
        if (paused || isSpecialMode()) {
            return;
        }

            if (s.animationId == 11 || s.animationId == 12 || s.animationId == 13 || s.animationId == 14
                    || s.animationId == 15 || s.animationId == 19
                    || s.animationId == 20 || s.animationId == 21 || s.animationId == 22
                    || s.animationId == 23 || s.animationId == 3 || s.animationId == 4 || s.animationId == 5
                    || s.animationId == 6 || s.animationId == 7 || s.animationId == 2 || s.animationId == 10
                    || s.animationId == 18) {
                s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);
                return;
            }

            if (isInReach(s)) {

                // The air variant plays 2 + 8 * lastFrame, matching whichever movement row the
                // sprite is using.
                applyActionAir(s, 2);
                return;
            }

            s.tileData[FLAG_E]--;
            if (s.tileData[FLAG_E] <= 0) {

                s.stats[STAT_NONE_B] = rollNextState(s);

                // Idle sprites apply only the under-3 px rule, so state 3 is never excluded for
                // them at any distance.
                if (Math.abs(s.x - player.x) < 3) {

                    while(s.stats[STAT_NONE_B] == 1) {
                        s.stats[STAT_NONE_B] = rollNextState(s);
                    }
                }
                s.tileData[FLAG_E] = (byte)GameData.randomInRange(s.tileData[RATE_E] - 5, s.tileData[RATE_E]);

                applyMoveState(s);
            }
    }

}
