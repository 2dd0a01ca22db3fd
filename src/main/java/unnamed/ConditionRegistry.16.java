/*
 * Runs the per-frame behaviour of non-player sprites. updateSprite3 handles sprites whose actions
 * come from template set 1 through applyActionCase. updateEnemy handles sprites whose animations
 * come in three groups of eight through applyActionAir. positionSprite brings a dead sprite back
 * just off screen. Both update methods follow the same order each frame: react to a hit flagged on
 * the sprite, count down a freeze, run per-animation side effects such as attacks and spawns, and
 * turn the movement intent held in stats into a step. They then move the sprite through levelData
 * and, when the animation ends, pick the next action.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {

    /**
     * Sprite whose current animation and frame decide how a hit sprite reacts, and whose position
     * receives spawned traps; it is dereferenced on every USE_A hit, so it must be set before
     * either update runs.
     */
    public Sprite player;
    public Sprite target;
    public Sprite[] actors;
    public Sprite current;
    /**
     * Removes sprites that finish their death animation and are not brought back.
     */
    public SpriteLayers spriteManager;
    public String pendingText = null;
    public String bodyText2 = null;
    public String message = null;
    public boolean paused = false;
    public boolean flagLeft = false;
    public boolean fullscreen = false;
    public boolean active2 = true;
    public boolean active3 = true;
    public boolean active4 = true;
    public String bossName;
    /**
     * Compared with 77 and 72 to decide whether a defeated spriteId 5 or 7 is refilled and sent
     * into the next script instead of dying.
     */
    public int level = 1;
    /**
     * Raised by one on each scripted refill; spriteId 7 also reads 71 here and moves it to 72 when
     * its half-health event fires, so that event runs once.
     */
    public int lives2;
    /**
     * Compared with GameData.modeB when deciding whether a dead sprite comes back in mission type
     * 5.
     */
    public byte state = 0;
    /**
     * True until spriteId 1 is first brought to zero health in updateSprite3 without autoFight or
     * allowSpecial; that first defeat loads a script and refills health instead of killing it.
     */
    public boolean firstRun = true;
    public boolean dirty = false;
    public static Image sharedImage;
    public int barValueB;
    /**
     * Multipliers for the movement intent in stats[xIndex] and stats[yIndex] in the default
     * movement case; an intent of -1 with speedX 3 gives stepX -3.
     */
    public int speedX;
    public int speedY;
    /**
     * Gates chargeFlag in animation 14 of spriteId 5, on the frames that place no trap.
     */
    public boolean attackPending;
    /**
     * Both flags are set to true on given attack frames (bossHit on the hit frame, chargeFlag on
     * the others); this class never sets them back to false.
     */
    public boolean chargeFlag;
    public boolean bossHit;
    /**
     * When autoFight or allowSpecial is true, the scripted first defeat of spriteId 1 and the
     * half-health event of spriteId 7 are skipped.
     */
    public static boolean autoFight = false;
    public boolean allowSpecial;
    public static boolean bossEnraged = false;
    /**
     * While true, updateSprite3 only prints a console message and returns, so its sprites neither
     * react, move nor animate; updateEnemy does not read it.
     */
    public boolean bossReturning;
    /**
     * Indices into stats of the movement intent on each axis; the code here only writes -1, 0 or 1
     * there, and the intent is multiplied by a speed to get the step.
     */
    public byte xIndex;
    public byte yIndex;
    /**
     * Index into stats of the knockback speed used by action 5; each frame of that action lowers
     * it by 2.
     */
    public byte STAT_TIME2;
    /**
     * Index of current health in stats; STAT_MAX_B is the index of the value that health is
     * refilled to.
     */
    public static byte healthSlot = 11;
    public static byte STAT_MAX_B = 12;
    /**
     * Index into stats that a USE_A hit sets to 25; in updateEnemy a USE_D hit sets it as well.
     */
    public static byte STAT_BONUS_C = 18;
    // Indices into a sprite's tileData: delay counters and their base values
    public byte attackDelaySlot;
    public byte hurtDelaySlot;
    public byte fallDelaySlot;
    /**
     * Index into tileData of a freeze counter. While it is above zero, each update lowers it by
     * one, zeroes the step and returns before moving or advancing the animation.
     */
    public byte FLAG_F;
    /**
     * Each base index holds the low end of a random range. The matching slot gets a value from
     * base to base+10 for attacks, and from base to base+7 for the hit reaction and for animation
     * 6.
     */
    public byte attackDelayBase;
    public byte hurtDelayBase;
    public byte fallDelayBase;
    // Indices into a sprite's flags
    public byte USE_A;
    /**
     * USE_D is checked first and always leads to action 5, the knockback slide; USE_A leads to
     * action 3, 4 or 5 depending on the player's attack.
     */
    public byte USE_D;
    /**
     * Picks what follows animation 12 in updateSprite3: 0 gives action 8, 1 gives 13 and 2 gives
     * 14; any other value chooses nothing.
     */
    public byte costSlot;
    /**
     * Map used to move sprites and to bound spawn and respawn positions; both updates dereference
     * it every frame.
     */
    public TileMap levelData;
    /**
     * While true, positionSprite does nothing, so a dead sprite that would come back keeps its
     * state.
     */
    public boolean fireHeld;

    /**
     * Per-frame update for a sprite driven by template set 1. The order matters. A hit reaction is
     * chosen first, and the freeze counter can stop the rest. Animation side effects run before
     * the step is computed. The next action is chosen only after levelData.moveSprite and
     * stepFrame. When several applyActionCase calls happen in one update, the last one made is the
     * player-based choice on a hit.
     */
    private void updateSprite3(Sprite sprite) {
        if (bossReturning) {
            // Prints a console message; nothing else about the sprite changes this frame.
            System.out.println("boss\u52a8\u4f5c\u65f6return\u51fa\u53bb\uff01");
            return;
        }
        // USE_D is tested first, so a sprite carrying both flags takes action 5 and skips the
        // player-based reaction.
        if (sprite.flags[USE_D]) {
            applyDamage(sprite);
            applyActionCase(sprite, 5);
        } else if (sprite.flags[USE_A]) {
            // spriteId 27 takes no damage from a USE_A hit but still reacts and gets STAT_BONUS_C
            // set.
            if (sprite.spriteId != 27) {
                applyDamage(sprite);
            }
            sprite.stats[STAT_BONUS_C] = 25;
            // Default reaction: action 4 if the sprite is already in animation 4, otherwise action
            // 3. The player switch below calls applyActionCase again after this.
            switch (sprite.animationId) {
                case 4: {
                    applyActionCase(sprite, 4);
                    break;
                }
                default: {
                    applyActionCase(sprite, 3);
                    break;
                }
            }
            // The player's animation and frame refine the reaction, with later frames of an attack
            // giving action 5. For example, player animation 22 at frame 12 or later gives action
            // 5 plus openMenu(true), and earlier frames give action 4. Player animations not
            // listed keep the default reaction.
            switch (player.animationId) {
                case 6:
                case 11:
                case 16:
                case 21: {
                    if (player.frameIndex == 4) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    if (player.frameIndex == 3) {
                        openMenu(true);
                        applyActionCase(sprite, 3);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 10:
                case 15:
                case 20: {
                    applyActionCase(sprite, 4);
                    break;
                }
                case 22: {
                    if (player.frameIndex >= 12) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 23: {
                    if (player.frameIndex >= 5) {
                        applyActionCase(sprite, 5);
                        openMenu(false);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 24: {
                    if (player.frameIndex >= 13) {
                        openMenu(true);
                        applyActionCase(sprite, 5);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 25: {
                    if (player.frameIndex >= 6) {
                        openMenu(true);
                        applyActionCase(sprite, 5);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 34: {
                    // Frames 28 to 31 give action 4, frames 32 and later give action 5 with
                    // openMenu(true), and earlier frames give action 3.
                    if (player.frameIndex > 27 && player.frameIndex < 32) {
                        applyActionCase(sprite, 4);
                        break;
                    }
                    if (player.frameIndex >= 32) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 35: {
                    // Frames 11 to 33 give action 4, with openMenu(false) only on frames 11 to 25.
                    // Frames 36 and later give action 5, and frames 0 to 10, 34 and 35 give action
                    // 3.
                    if (player.frameIndex > 10 && player.frameIndex < 34) {
                        applyActionCase(sprite, 4);
                        if (player.frameIndex < 26) {
                            openMenu(false);
                            break;
                        }
                        break;
                    }
                    if (player.frameIndex >= 36) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 36: {
                    // Frames above 13 give action 5, frames 7 to 13 give action 4 with
                    // openMenu(false), and frames 0 to 6 give action 4 alone.
                    if (player.frameIndex > 13) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    if (player.frameIndex > 6) {
                        applyActionCase(sprite, 4);
                        openMenu(false);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 37: {
                    if (player.frameIndex > 30) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    if (player.frameIndex > 16) {
                        applyActionCase(sprite, 4);
                        openMenu(false);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 38: {
                    // Frames below 20 give action 3, frames 20 to 24 give action 4 with
                    // openMenu(false), and frames 25 and later give action 5 with no openMenu
                    // call.
                    if (player.frameIndex < 20) {
                        applyActionCase(sprite, 3);
                        break;
                    }
                    if (player.frameIndex >= 20 && player.frameIndex < 25) {
                        applyActionCase(sprite, 4);
                        openMenu(false);
                        break;
                    }
                    if (player.frameIndex >= 25) {
                        applyActionCase(sprite, 5);
                        break;
                    }
                    break;
                }
                case 39: {
                    applyActionCase(sprite, 4);
                    break;
                }
                case 41: {
                    if (player.frameIndex >= 21) {
                        applyActionCase(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
            }
        }
        // Freeze countdown: returning here skips side effects, movement and stepFrame, so the
        // animation does not advance while the counter is above zero. A counter of 3 holds the
        // sprite for three updates.
        if (sprite.tileData[FLAG_F] > 0) {
            final byte[] tileData = sprite.tileData;
            final byte flag_F = FLAG_F;
            --tileData[flag_F];
            sprite.stepX = 0;
            sprite.stepY = 0;
            return;
        }
        switch (sprite.animationId) {
            case 0: {
                // Idle and walking swap on the movement intent: any non-zero intent starts action
                // 1, and zero on both axes returns to action 0.
                if (sprite.stats[xIndex] != 0 || sprite.stats[yIndex] != 0) {
                    applyActionCase(sprite, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (sprite.stats[xIndex] == 0 && sprite.stats[yIndex] == 0) {
                    applyActionCase(sprite, 0);
                    break;
                }
                break;
            }
            case 2: {
                // Attack frames per spriteId: the listed frame sets bossHit, and for 6, 7 and 8
                // also calls openMenu. For 7 and 8 every other frame sets chargeFlag. The intent
                // is cleared, so the sprite stands still during the attack.
                if (sprite.spriteId == 1) {
                    if (sprite.frameIndex == 6) {
                        bossHit = true;
                    }
                } else if (sprite.spriteId == 6) {
                    if (sprite.frameIndex == 11) {
                        bossHit = true;
                        openMenu(false);
                    }
                } else if (sprite.spriteId == 7) {
                    if (sprite.frameIndex == 18) {
                        bossHit = true;
                        openMenu(true);
                    } else {
                        chargeFlag = true;
                    }
                } else if (sprite.spriteId == 8) {
                    if (sprite.frameIndex == 10) {
                        bossHit = true;
                        openMenu(true);
                    } else {
                        chargeFlag = true;
                    }
                }
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                performAttack();
                if (sprite.spriteId == 27) {
                    // spriteId 27 also applies aura effects on every frame of animation 2.
                    applyAuraEffects();
                    break;
                }
                break;
            }
            // After the spawn or hit checks and performAttack there is no break, so control
            // continues into case 6 and the movement intent is cleared too.
            case 11: {
                // spriteId 1 drops spawnMineTriple on frame 8 and spriteId 5 calls spawnTurret on
                // frame 5, both at the sprite's own position and facing.
                if (sprite.spriteId == 1 && sprite.frameIndex == 8) {
                    spawnMineTriple(sprite.x, sprite.y, sprite.flipBits);
                } else if (sprite.frameIndex == 5 && sprite.spriteId == 5) {
                    spawnTurret(sprite.x, sprite.y, sprite.flipBits);
                } else if (sprite.spriteId == 7) {
                    if (sprite.frameIndex == 3) {
                        bossHit = true;
                        openMenu(true);
                    }
                } else if (sprite.spriteId == 8) {
                    if (sprite.frameIndex == 13) {
                        bossHit = true;
                        openMenu(true);
                    } else {
                        chargeFlag = true;
                    }
                }
                performAttack();
            }
            case 6: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            }
            case 8: {
                // spriteId 1 lays a mine on frame 0, and 5, 7 and 8 set bossHit on one frame.
                // spriteId 6 calls openMenu(false) on even frames 12 to 30, and openMenu(true)
                // with bossHit on frames 33 and 34.
                switch (sprite.spriteId) {
                    case 1: {
                        if (sprite.frameIndex == 0) {
                            spawnMine(sprite.x, sprite.y, sprite.flipBits);
                        }
                        chargeFlag = true;
                        break;
                    }
                    case 5: {
                        if (sprite.frameIndex == 36) {
                            bossHit = true;
                            openMenu(true);
                            break;
                        }
                        chargeFlag = true;
                        break;
                    }
                    case 6: {
                        if (sprite.frameIndex > 10 && sprite.frameIndex < 32) {
                            if (sprite.frameIndex % 2 == 0) {
                                openMenu(false);
                            }
                            chargeFlag = true;
                        } else if (sprite.frameIndex == 33 || sprite.frameIndex == 34) {
                            openMenu(true);
                            bossHit = true;
                        } else {
                            chargeFlag = true;
                        }
                        break;
                    }
                    case 7: {
                        if (sprite.frameIndex == 29) {
                            openMenu(true);
                            bossHit = true;
                            break;
                        }
                        chargeFlag = true;
                        break;
                    }
                    case 8: {
                        if (sprite.frameIndex == 25) {
                            openMenu(true);
                            bossHit = true;
                            break;
                        }
                        chargeFlag = true;
                        break;
                    }
                }
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                performAttack();
                break;
            }
            case 10: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                if (sprite.spriteId == 1) {
                    // spriteId 1 lays mines on frames 4, 6 and 8, three in one animation.
                    if (sprite.frameIndex == 4 || sprite.frameIndex == 6 || sprite.frameIndex == 8) {
                        spawnMine(sprite.x, sprite.y, sprite.flipBits);
                    }
                } else if (sprite.spriteId == 6) {
                    if (sprite.frameIndex == 17) {
                        bossHit = true;
                        openMenu(true);
                    } else {
                        chargeFlag = true;
                    }
                } else if (sprite.spriteId == 7) {
                    if (sprite.frameIndex == 19) {
                        bossHit = true;
                        openMenu(true);
                    } else {
                        chargeFlag = true;
                    }
                } else if (sprite.spriteId == 8) {
                    if (sprite.frameIndex == 14) {
                        bossHit = true;
                        openMenu(true);
                    } else {
                        chargeFlag = true;
                    }
                }
                performAttack();
                break;
            }
            case 12: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            }
            case 13: {
                performAttack();
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                switch (sprite.spriteId) {
                    case 1: {
                        chargeFlag = true;
                        break;
                    }
                    case 5: {
                        // Frame 0 places a trap at the player's position; frame 18 is the hit
                        // frame.
                        if (sprite.frameIndex == 0) {
                            spawnTrap(player.x, player.y);
                        }
                        if (sprite.frameIndex == 18) {
                            bossHit = true;
                            openMenu(true);
                        } else {
                            chargeFlag = true;
                        }
                        // Every even frame spawns a drone at a random x across the map and a y in
                        // a band at the map bottom, mapCols times half a tile height tall. For
                        // example, mapPixelHeight 320, mapCols 10 and tileHeight 16 give a y
                        // between 240 and 320.
                        if (sprite.frameIndex % 2 == 0) {
                            spawnDrone(GameData.randomInRange(0, levelData.mapPixelWidth),
                                    GameData.randomInRange(levelData.mapPixelHeight - TileMap.mapCols * (levelData.tileHeight >> 1),
                                            levelData.mapPixelHeight));
                        }
                        break;
                    }
                }
                break;
            }
            case 14: {
                switch (sprite.spriteId) {
                    case 5: {
                        performAttack();
                        // Frames 66 to 68 each place a trap at the player, three in total. Other
                        // frames set chargeFlag only while attackPending is true.
                        if (sprite.frameIndex == 68 || sprite.frameIndex == 67 || sprite.frameIndex == 66) {
                            spawnTrap(player.x, player.y);
                        } else if (attackPending) {
                            chargeFlag = true;
                        }
                        break;
                    }
                }
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            }
        }
        // Turns the animation into this frame's step. Case 4 has no break and continues into case
        // 0, so it clears both the intent and the step.
        switch (sprite.animationId) {
            case 4: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                sprite.stepX = 0;
                sprite.stepY = 0;
            }
            case 0: {
                sprite.stepX = 0;
                sprite.stepY = 0;
                break;
            }
            case 3: {
                // Hit reaction push: the sprite moves 1 per frame in the direction given by
                // flipBits (0 gives -1, any other value +1), with no motion on frame 0.
                sprite.stats[xIndex] = ((sprite.flipBits == 0) ? -1 : 1);
                if (sprite.frameIndex < 1) {
                    sprite.stepX = 0;
                } else {
                    sprite.stepX = sprite.stats[xIndex] * 1;
                }
                sprite.stepY = 0;
                break;
            }
            case 5: {
                // Knockback slide that slows down by 2 each frame
                sprite.stats[xIndex] = ((sprite.flipBits == 0) ? -1 : 1);
                // With STAT_TIME2 at 8 and flipBits 0, successive frames give steps -8, -6, -4,
                // -2.
                sprite.stepX = sprite.stats[xIndex] * sprite.stats[STAT_TIME2];
                sprite.stepY = 0;
                sprite.stats[STAT_TIME2] -= 2;
                break;
            }
            case 8: {
                sprite.stepX = sprite.stats[xIndex] * 1;
                sprite.stepY = 0;
                break;
            }
            default: {
                // Other animations move by intent times speed; intent 1 with speedY 2 gives stepY
                // 2.
                sprite.stepX = sprite.stats[xIndex] * speedX;
                sprite.stepY = sprite.stats[yIndex] * speedY;
                break;
            }
        }
        levelData.moveSprite(sprite);
        // Everything below runs only on an update where stepFrame reports true; that is the point
        // where the next action is chosen.
        if (sprite.stepFrame()) {
            // When entry 0 of the animation's template differs from GameData.typeSolid, the same
            // action is applied again and nothing else below runs.
            if (GameData.tileTemplates[1][sprite.animationId][0] != GameData.typeSolid) {
                applyActionCase(sprite, sprite.animationId);
                return;
            }
            if (sprite.animationId == 12) {
                switch (costSlot) {
                    case 0: {
                        applyActionCase(sprite, 8);
                        break;
                    }
                    case 1: {
                        applyActionCase(sprite, 13);
                        break;
                    }
                    case 2: {
                        applyActionCase(sprite, 14);
                        break;
                    }
                }
                return;
            }
            // Death animation for spriteId 4: it spawns tiles through spawnTileSprites and comes
            // back through positionSprite. It is removed instead when no living ally remains and
            // either the mission is not type 5 in the matching mode or the mission state is 1. Any
            // other sprite ending this animation is simply removed.
            if (sprite.animationId == 7) {
                if (sprite.spriteId == 4) {
                    spawnTileSprites(sprite);
                    if (!this.hasLivingAlly()) {
                        if (Mission.getInstance().type != 5 || GameData.modeB != this.state) {
                            spriteManager.remove(sprite);
                            return;
                        }
                        if (Mission.getInstance().state == 1) {
                            spriteManager.remove(sprite);
                            return;
                        }
                    }
                    positionSprite(sprite);
                } else {
                    spriteManager.remove(sprite);
                }
                return;
            }
            if (sprite.spriteId == 5 && sprite.animationId == 6) {
                // On level 77 a defeated spriteId 5 is not killed. It returns to action 0, the
                // next script is created, GameData.groupH and lives2 each rise by one, and health
                // is refilled to stats[STAT_MAX_B].
                if (sprite.stats[healthSlot] <= 0 && this.level == 77) {
                    applyActionCase(sprite, 0);
                    createNextScript();
                    GameData.groupH++;
                    sprite.stats[healthSlot] = sprite.stats[STAT_MAX_B];
                    ++this.lives2;
                } else if (sprite.stats[healthSlot] <= 0) {
                    applyActionCase(sprite, 7);
                } else {
                    applyActionCase(sprite, 0);
                }
                return;
            }
            if (sprite.spriteId == 7 && sprite.animationId == 6) {
                // Half-health event, run once: while lives2 is 71 and health falls below half the
                // maximum, lives2 becomes 72 so the event cannot fire again. The division is
                // integer, so a maximum of 101 gives a threshold of 50. With autoFight or
                // allowSpecial the method returns here and no next action is chosen.
                if (sprite.stats[healthSlot] < sprite.stats[STAT_MAX_B] / 2 && this.lives2 == 71) {
                    if (this.allowSpecial || autoFight) {
                        return;
                    } else {
                        this.lives2 = 72;
                        applyActionCase(sprite, 0);
                        createNextScript();
                        GameData.groupH++;
                        return;
                    }
                } else {
                    // On level 72 a defeated spriteId 7 is refilled and sent into the next script
                    // instead of being killed, the same way as spriteId 5 on level 77.
                    if (sprite.stats[healthSlot] <= 0 && this.level == 72) {
                        ++this.lives2;
                        applyActionCase(sprite, 0);
                        createNextScript();
                        GameData.groupH++;
                        sprite.stats[healthSlot] = sprite.stats[STAT_MAX_B];
                    } else if (sprite.stats[healthSlot] <= 0) {
                        applyActionCase(sprite, 7);
                    } else {
                        applyActionCase(sprite, 0);
                    }
                    return;
                }
            }
            // Reached by any living sprite, or by any sprite not ending animation 6; a dead sprite
            // ending animation 6 skips this block and goes to the death handling below.
            if (sprite.stats[healthSlot] > 0
                    || sprite.animationId != 6) {
                // End of animation 6 while alive: spriteId 1 goes straight into attack action 2,
                // spriteId 5 into action 10, and others back to idle.
                if (sprite.animationId == 6) {
                    if (sprite.spriteId == 1) {
                        applyActionCase(sprite, 2);
                    } else if (sprite.spriteId == 5) {
                        applyActionCase(sprite, 10);
                    } else {
                        applyActionCase(sprite, 0);
                    }
                    return;
                } else if (sprite.animationId == 12 && !bossEnraged) {
                    applyActionCase(sprite, 0);
                    return;
                } else if (sprite.animationId == 8
                        || sprite.animationId == 13
                        || sprite.animationId == 14) {
                    // Ending animation 8, 13 or 14 only calls refreshActors; no next action is
                    // chosen here.
                    refreshActors();
                    return;
                } else {

                    // Pick a random delay before the next action of this kind
                    switch (sprite.animationId) {
                        case 2:
                        case 8: {
                            // A base of 20 gives a delay from randomInRange(20, 30). The result is
                            // cast to byte, so it must stay within -128 to 127 to be stored as
                            // drawn.
                            sprite.tileData[attackDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[attackDelayBase], sprite.tileData[attackDelayBase] + 10);
                            break;
                        }
                        case 3: {
                            sprite.tileData[hurtDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[hurtDelayBase], sprite.tileData[hurtDelayBase] + 7);
                            break;
                        }
                        case 6: {
                            sprite.tileData[fallDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[fallDelayBase], sprite.tileData[fallDelayBase] + 7);
                            break;
                        }
                        case 10: {
                            sprite.tileData[attackDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[attackDelayBase], sprite.tileData[attackDelayBase] + 10);
                            break;
                        }
                        case 11: {
                            sprite.tileData[attackDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[attackDelayBase], sprite.tileData[attackDelayBase] + 10);
                            break;
                        }
                    }
                    // Once the delay is set, the sprite stops and takes the follow-up action
                    // listed in entry 3 of its template in set 1.
                    sprite.stepX = 0;
                    sprite.stepY = 0;
                    applyActionCase(sprite, GameData.tileTemplates[1][sprite.animationId][3]);
                    return;
                }
            }
            // A dead sprite ending animation 6 takes death action 7, except spriteId 1 while
            // firstRun is still true.
            if (!this.firstRun || sprite.spriteId != 1) {
                applyActionCase(sprite, 7);
                return;
            }
            // First defeat of spriteId 1: the script named renwu0 is loaded, barValueB is zeroed,
            // firstRun is cleared and health is refilled, so the next defeat is final. With
            // autoFight or allowSpecial this step is skipped and no action is chosen.
            if (!this.allowSpecial && !autoFight) {
                loadScript("renwu0");
                barValueB = 0;
                firstRun = false;
                applyActionCase(sprite, 0);
                sprite.stats[healthSlot] = sprite.stats[STAT_MAX_B];
            }
        }
    }

    /**
     * Per-frame update for sprites using applyActionAir. Their animation ids come in three groups
     * of eight (0-7, 8-15 and 16-23), with the same role at the same offset: for example 3, 11 and
     * 19 are all the hit reaction. positionSprite picks the group from lastFrame. The steps run in
     * the same order as updateSprite3, without the scripted events for particular spriteIds.
     */
    private void updateEnemy(Sprite sprite) {
        // A null sprite is ignored.
        if (sprite == null) {
            return;
        }
        // Unlike updateSprite3, a USE_D hit here also sets STAT_BONUS_C to 25. applyActionAir is
        // always given a base id from 0 to 7.
        if (sprite.flags[USE_D]) {
            applyDamage(sprite);
            sprite.stats[STAT_BONUS_C] = 25;
            applyActionAir(sprite, 5);
        } else if (sprite.flags[USE_A]) {
            applyDamage(sprite);
            sprite.stats[STAT_BONUS_C] = 25;
            // Default reaction keeps action 4 if the sprite is already in animation 4 of any
            // group, otherwise action 3.
            switch (sprite.animationId) {
                case 4:
                case 12:
                case 20: {
                    applyActionAir(sprite, 4);
                    break;
                }
                default: {
                    applyActionAir(sprite, 3);
                    break;
                }
            }
            // Same player-based table as in updateSprite3, with applyActionAir in place of
            // applyActionCase.
            switch (player.animationId) {
                case 6:
                case 11:
                case 16:
                case 21: {
                    if (player.frameIndex == 4) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    if (player.frameIndex == 3) {
                        openMenu(true);
                        applyActionAir(sprite, 3);
                        break;
                    }
                    applyActionAir(sprite, 3);
                    break;
                }
                case 10:
                case 15:
                case 20: {
                    applyActionAir(sprite, 4);
                    break;
                }
                case 22: {
                    if (player.frameIndex >= 12) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 23: {
                    if (player.frameIndex >= 5) {
                        applyActionAir(sprite, 5);
                        openMenu(false);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 24: {
                    if (player.frameIndex >= 13) {
                        openMenu(true);
                        applyActionAir(sprite, 5);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 25: {
                    if (player.frameIndex >= 6) {
                        openMenu(true);
                        applyActionAir(sprite, 5);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 34: {
                    if (player.frameIndex > 27 && player.frameIndex < 32) {
                        applyActionAir(sprite, 4);
                        break;
                    }
                    if (player.frameIndex >= 32) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionAir(sprite, 3);
                    break;
                }
                case 35: {
                    if (player.frameIndex > 10 && player.frameIndex < 34) {
                        applyActionAir(sprite, 4);
                        if (player.frameIndex < 26) {
                            openMenu(false);
                            break;
                        }
                        break;
                    }
                    if (player.frameIndex >= 36) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionAir(sprite, 3);
                    break;
                }
                case 36: {
                    if (player.frameIndex > 13) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    if (player.frameIndex > 6) {
                        applyActionAir(sprite, 4);
                        openMenu(false);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 37: {
                    if (player.frameIndex > 30) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    if (player.frameIndex > 16) {
                        applyActionAir(sprite, 4);
                        openMenu(false);
                        break;
                    }
                    applyActionAir(sprite, 3);
                    break;
                }
                case 38: {
                    if (player.frameIndex < 20) {
                        applyActionAir(sprite, 3);
                        break;
                    }
                    if (player.frameIndex >= 20 && player.frameIndex < 25) {
                        applyActionAir(sprite, 4);
                        openMenu(false);
                        break;
                    }
                    if (player.frameIndex >= 25) {
                        applyActionAir(sprite, 5);
                        break;
                    }
                    break;
                }
                case 39: {
                    applyActionAir(sprite, 4);
                    break;
                }
                case 41: {
                    if (player.frameIndex >= 21) {
                        applyActionAir(sprite, 5);
                        openMenu(true);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
            }
        }
        // Same freeze countdown as in updateSprite3: nothing moves or animates until
        // tileData[FLAG_F] reaches zero.
        if (sprite.tileData[FLAG_F] > 0) {
            final byte[] tileData = sprite.tileData;
            final byte flag_F = FLAG_F;
            --tileData[flag_F];
            sprite.stepX = 0;
            sprite.stepY = 0;
            return;
        }
        switch (sprite.animationId) {
            case 0:
            case 8:
            case 16: {
                if (sprite.stats[xIndex] != 0 || sprite.stats[yIndex] != 0) {
                    applyActionAir(sprite, 1);
                    break;
                }
                break;
            }
            case 1:
            case 9:
            case 17: {
                if (sprite.stats[xIndex] == 0 && sprite.stats[yIndex] == 0) {
                    applyActionAir(sprite, 0);
                    break;
                }
                break;
            }
            case 2: {
                // spriteId 3 adds effect type 1 on frame 2 of its first-group attack; animation 18
                // adds effect type 0 on frame 2 for any sprite.
                if (sprite.spriteId == 3 && sprite.frameIndex == 2) {
                    this.addEffect(sprite.x, sprite.y, sprite.flipBits, 1);
                }
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                this.performAttack();
                break;
            }
            case 6:
            case 14:
            case 22: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                break;
            }
            case 10: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                this.performAttack();
                break;
            }
            case 18: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                if (sprite.frameIndex == 2) {
                    this.addEffect(sprite.x, sprite.y, sprite.flipBits, 0);
                }
                this.performAttack();
                break;
            }
        }
        switch (sprite.animationId) {
            // Animations 4, 12 and 20 continue into the idle case without a break, clearing both
            // the intent and the step.
            case 4:
            case 12:
            case 20: {
                sprite.stats[xIndex] = 0;
                sprite.stats[yIndex] = 0;
                sprite.stepX = 0;
                sprite.stepY = 0;
            }
            case 0:
            case 8:
            case 16: {
                sprite.stepX = 0;
                sprite.stepY = 0;
                break;
            }
            case 3:
            case 11:
            case 19: {
                // The hit reaction push is 2 per frame here, twice the push in updateSprite3,
                // again with no motion on frame 0.
                sprite.stats[xIndex] = ((sprite.flipBits == 0) ? -1 : 1);
                if (sprite.frameIndex < 1) {
                    sprite.stepX = 0;
                } else {
                    sprite.stepX = sprite.stats[xIndex] * 2;
                }
                sprite.stepY = 0;
                break;
            }
            case 5:
            case 13:
            case 21: {
                // Knockback slide that slows down by 2 each frame
                sprite.stats[xIndex] = ((sprite.flipBits == 0) ? -1 : 1);
                sprite.stepX = sprite.stats[xIndex] * sprite.stats[STAT_TIME2];
                sprite.stepY = 0;
                sprite.stats[STAT_TIME2] -= 2;
                break;
            }
            default: {
                sprite.stepX = sprite.stats[xIndex] * speedX;
                sprite.stepY = sprite.stats[yIndex] * speedY;
                break;
            }
        }
        this.levelData.moveSprite(sprite);
        if (sprite.stepFrame()) {
            // The repeat check reads the template set indexed by spriteId, and animationId % 8
            // maps the id back to its base. For example, when animation 19 ends, action 3 is
            // applied again.
            if (GameData.tileTemplates[sprite.spriteId][sprite.animationId][0] != GameData.typeSolid) {
                applyActionAir(sprite, sprite.animationId % 8);
                return;
            }
            if (sprite.animationId == 7
                    || sprite.animationId == 15
                    || sprite.animationId == 23) {
                // Death in any group follows the same come-back-or-remove rule as spriteId 4 in
                // updateSprite3.
                spawnTileSprites(sprite);
                if (!this.hasLivingAlly()) {
                    if (Mission.getInstance().type != 5 || GameData.modeB != this.state) {
                        spriteManager.remove(sprite);
                        return;
                    }
                    if (Mission.getInstance().state == 1) {
                        spriteManager.remove(sprite);
                        return;
                    }
                }
                positionSprite(sprite);

            } else if ((sprite.stats[healthSlot] <= 0
                    && sprite.animationId == 6)
                    || (sprite.stats[healthSlot] <= 0
                            && sprite.animationId == 14)
                    || (sprite.stats[healthSlot] <= 0
                            && sprite.animationId == 22)) {
                // A sprite at zero or less health that ends animation 6, 14 or 22 takes death
                // action 7.
                applyActionAir(sprite, 7);
            } else if (sprite.animationId == 6
                    || sprite.animationId == 14
                    || sprite.animationId == 22) {
                // Surviving the end of animation 6, 14 or 22: spriteId 1 attacks at once with
                // action 2, and others return to idle.
                if (sprite.spriteId == 1) {
                    applyActionAir(sprite, 2);
                } else {
                    applyActionAir(sprite, 0);
                }
            } else {
                // Pick a random delay before the next action of this kind
                switch (sprite.animationId) {
                    case 2:
                    case 10:
                    case 18: {
                        // Same delay rule as in updateSprite3; a hit reaction base of 5 gives
                        // randomInRange(5, 12).
                        sprite.tileData[attackDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[attackDelayBase], sprite.tileData[attackDelayBase] + 10);
                        break;
                    }
                    case 3:
                    case 11:
                    case 19: {
                        sprite.tileData[hurtDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[hurtDelayBase], sprite.tileData[hurtDelayBase] + 7);
                        break;
                    }
                    case 6:
                    case 14:
                    case 22: {
                        sprite.tileData[fallDelaySlot] = (byte) GameData.randomInRange(sprite.tileData[fallDelayBase], sprite.tileData[fallDelayBase] + 7);
                        break;
                    }
                }
                sprite.stepX = 0;
                sprite.stepY = 0;
                // The follow-up action comes from entry 3 of template set 2, whatever the sprite's
                // spriteId.
                applyActionAir(sprite, GameData.tileTemplates[2][sprite.animationId][3]);
            }
        }
    }

    // Resets the sprite and places it just off screen, on the side away from the player
    private void positionSprite(Sprite sprite) {
        // When fireHeld is true nothing is reset, and the sprite stays where it died.
        if (!this.fireHeld) {
            // lastFrame 0, 1 or 2 selects the animation group starting at 0, 8 or 16, at frame 0;
            // any other value keeps the current animation.
            if (sprite.lastFrame == 0) {
                sprite.setAnimation(0, 0);
            } else if (sprite.lastFrame == 1) {
                sprite.setAnimation(8, 0);
            } else if (sprite.lastFrame == 2) {
                sprite.setAnimation(16, 0);
            }
            // Stats are reinitialised on every return, whichever branch set the animation.
            initUnitStats(sprite);
            final int offsetX = 0;
            final int offsetY = 0;
            // Side choice: with mapPixelWidth 480, a player at x 300 is past the middle at 240, so
            // the sprite appears 30 to 40 left of cameraX. A player at x 100 puts it 30 to 40
            // beyond cameraX plus GameCanvas.width. In both cases its y is 30 to 90 above the map
            // bottom.
            if (this.player.x > this.levelData.mapPixelWidth / 2) {
                sprite.setPosition(TileMap.cameraX - GameData.randomInRange(30, 40),
                        this.levelData.mapPixelHeight
                                - GameData.randomInRange(30, 90));
            } else {
                sprite.setPosition(TileMap.cameraX + GameCanvas.width + GameData.randomInRange(30, 40),
                        this.levelData.mapPixelHeight
                                - GameData.randomInRange(30, 90));
            }
        }
    }
}
