/*
 * Drives per-frame game logic for a scene: updateState2 dispatches on screenMode, and in the play
 * mode reads keys through GameCanvas to move, attack, use items, talk to targets and open other
 * screens. Enemy actors are steered by a weighted random movement state (rollNextState,
 * applyMoveState), chosen whenever a per-actor countdown in tileData runs out. The resulting
 * direction is written into the actor's stats at xIndex and yIndex. Collision scans over
 * SpriteLayers set shared fields such as dirty3, target and gameOverFlag, which the input handlers
 * read afterwards, so for the handlers to see current values the scans have to run earlier in the
 * frame. Story progress is kept as cursors in GameData that advance only when the current level
 * equals the next entry of a level table.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
	public boolean busy= false;
	public Sprite player;
	public Sprite bossSprite;
	public Sprite lastTarget;
	public Sprite target;
	public Sprite current;
	public int selectedIndex= 0;
	public String pendingText= null;
	public String bodyText2= null;
	public String message= null;
	public boolean paused= false;
	public boolean attacking= false;
	public boolean locked= false;
	public boolean active= true;
	public boolean flagLeft= false;
	public boolean finished2= false;
	public String bossName;
	public TypewriterPager dialog;
	public int level= 1;
	public int coins= 0;
	public byte difficulty2;
	/**
	 * Set by findAttackTarget when the player overlaps a sprite in layer 12 or 5; the fire key and
	 * the screen-9 dismiss act on target only while it is true.
	 */
	public boolean dirty3= false;
	/**
	 * Driven by updatePortalFlag from overlap with sprites of id 44; while true, the fire key
	 * opens screen mode 15.
	 */
	public boolean gameOverFlag= false;
	public boolean blocked= false;
	public boolean firstRun= true;
	public boolean begun= false;
	public Image coinImage;
	public Image badgeIcon;
	public Image bannerIcon;
	public Image arrowImage4;
	public Image boxImage;
	public Image backSceneImage;
	public Sprite currentPanel= null;
	public Image arrowImage;
	public Image digitFont;
	public Image hudImageB;
	public Image beginBackImage;
	public int kills= 0;
	/**
	 * barValueB is compared against barMaxB in handleRecharge and against 100 in handleMovingInput
	 * before a special action is allowed.
	 */
	public int barValueB;
	public int barMaxB;
	/**
	 * Direction from the arrow keys this frame: -1, 0 or 1 per axis, with opposite keys cancelling
	 * to 0.
	 */
	public int dirX;
	public int dirY;
	public boolean bossSpawned;
	/**
	 * Static, so the value is shared by every instance; while true, matchesSequence and
	 * matchesInputSequence never advance, and handleMovingInput turns the player with the left and
	 * right keys.
	 */
	public static boolean autoFight= false;
	public boolean allowSpecial;
	public static boolean bossEnraged= false;
	public boolean bossReturning;
	/**
	 * Byte counter raised by 10 per press in handleRecharge; Java byte arithmetic wraps it to
	 * negative values after 127.
	 */
	public byte energy;
	/**
	 * Position within the current combo row of collisionMap; together with animSpeed it decides
	 * whether the next attack press continues the combo.
	 */
	public byte animFrame3;
	public byte animSpeed;
	/**
	 * Index into an actor's stats where the movement state from rollNextState is stored for
	 * applyMoveState to read.
	 */
	public byte STAT_NONE_B;
	/**
	 * Indices into an actor's stats holding the horizontal and vertical step direction, each -1, 0
	 * or 1.
	 */
	public byte xIndex;
	public byte yIndex;
	/**
	 * Index into stats of an actor's reach in pixels, used by isInReach and isNearPlayerWide.
	 */
	public byte STAT_RATE;
	/**
	 * Indices into a trigger area's stats giving its left edge, top edge, width and height for
	 * isWithinBox; borderColor is the index used for the height.
	 */
	public byte boxX;
	public byte boxY;
	public byte boxWidth;
	public byte borderColor;
	/**
	 * Indices into an actor's tileData: FLAG_E is the countdown to the next movement roll, and
	 * RATE_E is the upper bound the countdown is reset to.
	 */
	public byte FLAG_E;
	public byte FLAG_F;
	public byte RATE_E;
	public byte USE_C;
	/**
	 * Holds the camera x shifted right by 4, written by updateTileSize.
	 */
	public int clipHeight;
	/**
	 * Item slot indices into itemCounts bound to the two item keys; -1 marks an empty binding, and
	 * both may point at the same slot.
	 */
	public byte firstBadgeIndex;
	public byte altSlot;
	/**
	 * Rows of action ids forming attack combos; the static comboRow selects the row and animFrame3
	 * the step.
	 */
	public int[][] collisionMap;
	public static byte comboRow= 0;
	public byte[] itemCounts;
	public byte armorIndex;
	public byte enemyState;
	public byte boostType;
	public byte bonusSlot;
	public static byte difficulty= 0;
	public byte saveSlot;
	public byte screenMode;
	public byte keyState;
	public byte cooldownSlot;
	public byte lastAction;
	public byte buttonFocus;
	public byte quantity2;
	public byte coinSlot;
	public byte keySlot;
	public byte holdAction;
	public byte consumableCursor;
	public byte aiPhase;
	public byte attackCursor;
	public TileMap levelData;
	public int delayCount;
	/**
	 * Start time of the current hold in animation 3; 0 means no hold is being timed.
	 */
	public long lastFrameTime;
	public int musicId;
	public boolean fireHeld;
	/**
	 * lastLoadTime is when the screen-9 music timer started (0 when idle), and lastSaveTime is the
	 * delay in milliseconds before the music switches back.
	 */
	public long lastSaveTime;
	public long lastLoadTime;
	public boolean movingToTarget;
	/**
	 * Milliseconds the player must stay in animation 3 before changeAction moves it to action 4.
	 */
	public int holdDelay;
	/**
	 * Frames since a key was last tapped; both play input handlers increment it and reset it to 0
	 * on a tap.
	 */
	public int loadedTicks;
	public int hintIndex;
	public boolean hintVisible;

/**
 * Per-frame step for a roaming actor. It does nothing while paused or in special mode, and it
 * holds a fresh countdown during animations 18 to 23. When the player is within a screen width on
 * nearly the same row, it hands over to applyActionAir with 2. Otherwise it counts down
 * tileData[FLAG_E] and picks a new state at zero.
 */
private void patrolActor(final Sprite actor) {
        if (this.paused || isSpecialMode()) {
            return;
        }
        if (actor.animationId == 19 || actor.animationId == 20 || actor.animationId == 21 || actor.animationId == 22 || actor.animationId == 23 || actor.animationId == 18) {
            // Resetting instead of decrementing keeps the actor from rolling a new state
            // mid-animation; with RATE_E at 20 the countdown becomes a value from 15 to 20.
            actor.tileData[this.FLAG_E] = (byte)GameData.randomInRange(actor.tileData[this.RATE_E] - 5, actor.tileData[this.RATE_E]);
            return;
        }
        if (isNearPlayer(actor)) {
            applyActionAir(actor, 2);
            return;
        }
        final byte[] tileData = actor.tileData;
        final byte flag_E = this.FLAG_E;
        --tileData[flag_E];
        // When the countdown runs out, roll a new movement state and restart the countdown
        if (actor.tileData[this.FLAG_E] <= 0) {
            actor.stats[this.STAT_NONE_B] = rollNextState(actor);
            // When the actor is already within 3 pixels of the player horizontally, state 1 (close
            // in horizontally) is rolled again, so the actor does not keep stepping across the
            // player's column.
            if (Math.abs(actor.x - this.player.x) < 3) {
                while (actor.stats[this.STAT_NONE_B] == 1) {
                    actor.stats[this.STAT_NONE_B] = rollNextState(actor);
                }
            }
            actor.tileData[this.FLAG_E] = (byte)GameData.randomInRange(actor.tileData[this.RATE_E] - 5, actor.tileData[this.RATE_E]);
            // Directions change only here, so between rolls the actor keeps the step it was given.
            applyMoveState(actor);
        }
    }

/**
 * Points the actor at the player on each axis separately, but only once the gap exceeds a quarter
 * of the screen width horizontally or 30 pixels vertically; inside those gaps the previous
 * direction stays. With a 240-pixel screen, an actor 70 pixels right of the player gets -1, while
 * one 50 pixels right keeps its old value.
 */
private void aimActor(final Sprite actor) {
        if (Math.abs(actor.x - this.player.x) > GameCanvas.width >> 2) {
            if (actor.x > this.player.x) {
                actor.stats[this.xIndex] = -1;
            }
            else if (actor.x < this.player.x) {
                actor.stats[this.xIndex] = 1;
            }
            else {
                actor.stats[this.xIndex] = 0;
            }
        }
        if (Math.abs(actor.y - this.player.y) > 30) {
            if (actor.y > this.player.y) {
                actor.stats[this.yIndex] = -1;
            }
            else if (actor.y < this.player.y) {
                actor.stats[this.yIndex] = 1;
            }
            else {
                actor.stats[this.yIndex] = 0;
            }
        }
    }

/**
 * Turns the rolled movement state into per-axis directions: 0 stands still, 1 moves horizontally
 * toward the player, 2 moves vertically toward the player, and 3 moves horizontally away; any
 * other value leaves the directions unchanged.
 */
private void applyMoveState(final Sprite actor) {
        switch (actor.stats[this.STAT_NONE_B]) {
            case 0: {
                actor.stats[this.xIndex] = 0;
                actor.stats[this.yIndex] = 0;
              
                break;
            }
            case 1: {
                actor.stats[this.yIndex] = 0;
                if (actor.x > this.player.x) {
                    actor.stats[this.xIndex] = -1;
                }
                else if (actor.x < this.player.x) {
                    actor.stats[this.xIndex] = 1;
                }
                else {
                    actor.stats[this.xIndex] = 0;
                }
              
                break;
            }
            case 2: {
                actor.stats[this.xIndex] = 0;
                if (actor.y > this.player.y) {
                    actor.stats[this.yIndex] = -1;
                }
                else if (actor.y < this.player.y) {
                    actor.stats[this.yIndex] = 1;
                }
                else {
                    actor.stats[this.yIndex] = 0;
                }
              
                break;
            }
            case 3: {
                // The sign is reversed here: an actor right of the player gets +1 and keeps moving
                // right, and equal x gives -1 rather than 0.
                actor.stats[this.xIndex] = ((actor.x > this.player.x) ? 1 : -1);
                actor.stats[this.yIndex] = 0;
                break;
            }
        }
    }

/**
 * Faces the actor toward the first layer-5 sprite within 60 pixels horizontally and 10 vertically,
 * calls tryTurn with that direction and returns true; it returns false if none qualifies. At equal
 * x the earlier xIndex value is kept.
 */
private boolean trackBoardActor(final Sprite actor) {
        for (byte b = 0; b < SpriteLayers.layers[5].length; ++b) {
            if (Math.abs(SpriteLayers.layers[5][b].x - actor.x) < 60 && Math.abs(SpriteLayers.layers[5][b].y - actor.y) < 10) {
                if (SpriteLayers.layers[5][b].x < actor.x) {
                    actor.stats[this.xIndex] = -1;
                }
                else if (SpriteLayers.layers[5][b].x > actor.x) {
                    actor.stats[this.xIndex] = 1;
                }
                tryTurn(actor, actor.stats[this.xIndex]);
                return true;
            }
        }
        return false;
    }

/**
 * True when the player, or the boss if one exists, is within the actor's reach stat horizontally
 * (inclusive) and less than 10 pixels away vertically; a null bossSprite only disables the second
 * test.
 */
private boolean isInReach(final Sprite actor) {
        return (Math.abs(this.player.x - actor.x) <= actor.stats[this.STAT_RATE] && Math.abs(this.player.y - actor.y) < 10) || (this.bossSprite != null && Math.abs(this.bossSprite.x - actor.x) <= actor.stats[this.STAT_RATE] && Math.abs(this.bossSprite.y - actor.y) < 10);
    }

/**
 * The vertical band of under 10 pixels in these range checks treats sprites as being on the same
 * row; only the horizontal limit differs between them.
 */
private boolean isNearPlayer(final Sprite actor) {
        return Math.abs(this.player.y - actor.y) < 10 && Math.abs(this.player.x - actor.x) < GameCanvas.width;
    }

private boolean isNearPlayerWide(final Sprite actor) {
        // The horizontal limit is 30 pixels beyond the actor's reach, so with reach 20 the player
        // counts as near below 50 pixels.
        return Math.abs(this.player.y - actor.y) < 10 && Math.abs(this.player.x - actor.x) < actor.stats[this.STAT_RATE] + 30;
    }

private boolean isInHalfRange(final Sprite actor) {
        // With a 240-pixel screen the horizontal limit is under 120 pixels.
        return Math.abs(this.player.y - actor.y) < 10 && Math.abs(this.player.x - actor.x) < GameCanvas.width >> 1;
    }

/**
 * isInPatrolRange and isInSightRange apply the same 70-pixel test.
 */
private boolean isInPatrolRange(final Sprite actor) {
        return Math.abs(this.player.y - actor.y) < 10 && Math.abs(this.player.x - actor.x) < 70;
    }

private boolean isInSightRange(final Sprite actor) {
        return Math.abs(this.player.y - actor.y) < 10 && Math.abs(this.player.x - actor.x) < 70;
    }

// Weighted random pick: row 0 holds the states, row 1 their percentage weights
private static byte rollNextState(final Sprite sprite) {
        // Each weight is added to a running total, and the first state whose total exceeds the
        // roll wins. With weights 20, 20, 30, 30, a roll of 35 passes 20 and stops at 40, giving
        // state 1. A roll not below the final total falls through to 0. The totals fit in a byte
        // because the tables in initActorType sum to 100.
        final int randomInRange = GameData.randomInRange(1, 100);
        byte b = 0;
        for (int i = 0; i < sprite.tileRows[0].length; ++i) {
            b += sprite.tileRows[1][i];
            if (randomInRange < b) {
                return sprite.tileRows[0][i];
            }
        }
        return 0;
    }

/**
 * Clears dirty3, then, only in special mode, checks the player against every sprite in layer 12
 * and then layer 5. The last overlapping sprite becomes target, so a layer-5 hit overrides a
 * layer-12 one. Outside special mode the flag stays false.
 */
private void findAttackTarget() {
        this.dirty3 = false;
        if (isSpecialMode()) {
            for (int i = 0; i < SpriteLayers.layers[12].length; ++i) {
                final Sprite target = SpriteLayers.layers[12][i];
                if (SpriteLayers.collides(this.player, 1, target, 1)) {
                    this.dirty3 = true;
                    this.target = target;
                }
            }
            for (int j = 0; j < SpriteLayers.layers[5].length; ++j) {
                final Sprite target = SpriteLayers.layers[5][j];
                if (SpriteLayers.collides(this.player, 1, target, 1)) {
                    this.dirty3 = true;
                    this.target = target;
                }
            }
        }
    }

/**
 * Each sprite with id 44 in layer 10 rewrites gameOverFlag, so the result reflects the last such
 * sprite in the layer; when the layer has none, the flag keeps its previous value.
 */
private void updatePortalFlag() {
        for (int i = 0; i < SpriteLayers.layers[10].length; ++i) {
            if (SpriteLayers.layers[10][i].spriteId == 44) {
                final Sprite sprite = SpriteLayers.layers[10][i];
                if (SpriteLayers.collides(this.player, 1, sprite, 2)) {
                    this.gameOverFlag = true;
                    continue;
                }
                this.gameOverFlag = false;
            }
        }
    }

/**
 * Calls triggerSwitch with the stored prevState and state of every visible switch sprite (id 23 in
 * layer 7) the player overlaps. It fires again on every call while the overlap lasts, and nothing
 * happens while allowSpecial is set.
 */
private void activateSwitches() {
        if (!this.allowSpecial && !this.allowSpecial) {
            for (int i = 0; i < SpriteLayers.layers[7].length; ++i) {
                if (SpriteLayers.layers[7][i].spriteId != 23) {
                    continue;
                }
                final Sprite sprite = SpriteLayers.layers[7][i];
                if (sprite.visible && collidesWith(sprite, this.player)) {
                    this.triggerSwitch(sprite.prevState, sprite.state);
                }
            }
        }
    }

/**
 * Tests box 2 of the first sprite against box 1 of the second, so argument order matters.
 */
private static boolean collidesWith(final Sprite sprite, final Sprite other) {
        return SpriteLayers.collides(sprite, 2, other, 1);
    }

/**
 * Bounds are inclusive on all four sides: with boxX 10 and boxWidth 20, x values from 10 to 30
 * count as inside.
 */
private boolean isWithinBox(final Sprite sprite, final Sprite area) {
        return sprite.x <= area.stats[this.boxX] + area.stats[this.boxWidth] && sprite.x >= area.stats[this.boxX] && sprite.y <= area.stats[this.boxY] + area.stats[this.borderColor] && sprite.y >= area.stats[this.boxY];
    }

// Checks whether the player stands in a trigger zone and advances the matching script step
private void handleInteractions() {
        // Each trigger zone (id 28 in layer 10) containing the player runs this chain once per
        // call; the whole check is limited to screenMode 0 with allowSpecial false.
        if (!this.allowSpecial && !this.allowSpecial && this.screenMode == 0) {
            for (int i = 0; i < SpriteLayers.layers[10].length; ++i) {
                if (SpriteLayers.layers[10][i].spriteId == 28 && this.isWithinBox(this.player, SpriteLayers.layers[10][i])) {
                    // The begin3 script plays only once on the first run, because begun is set
                    // right after loading it.
                    if (this.firstRun && !this.begun) {
                        this.loadScript("begin3");
                        this.begun = true;
                    }
                    else if (GameData.modeB == 21 && (this.level == 44 || this.level == 50)) {
                        if (this.fireHeld && this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 12 && this.level == 22) {
                        if (this.fireHeld && this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 24 && this.level == 38) {
                        if (this.fireHeld && this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 44 && this.level == 55) {
                        if (this.fireHeld && this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 40 && this.level == 58) {
                        if (this.fireHeld && this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 16 && this.level == 76) {
                        // Level 76 additionally needs the mission to be in state 1.
                        if (this.fireHeld && Mission.getInstance().state == 1 && this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 56 && this.level == 80) {
                        // Levels 80 and 84 advance without fireHeld.
                        if (this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 56 && this.level == 81 && this.fireHeld) {
                        if (this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 62 && this.level == 83 && this.fireHeld) {
                        if (this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 49 && this.level == 84) {
                        if (this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 49 && this.level == 85 && this.fireHeld) {
                        if (this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (GameData.modeB == 49 && this.level == 86 && this.fireHeld) {
                        if (this.level == GameData.solidTileIds[GameData.groupH]) {
                            this.createNextScript();
                            ++GameData.groupH;
                        }
                    }
                    else if (this.matchesInputSequence()) {
                        this.createNextScript();
                    }
                }
            }
        }
    }

/**
 * Shifting right by 4 divides by 16 and drops the remainder: a camera x of 100 gives 6.
 */
private void updateTileSize() {
        this.clipHeight = TileMap.cameraX >> 4;
    }

/**
 * Keeps the player inside the map horizontally, holds layer-5 sprites off the map edges and the
 * bottom of the view, then moves the camera.
 */
private void clampPlayerToBounds() {
        if (this.player.x < 1) {
            this.player.x = 1;
        }
        else if (this.player.x + 1 > this.levelData.mapPixelWidth) {
            this.player.x = this.levelData.mapPixelWidth - 1;
        }
        for (int i = 0; i < SpriteLayers.layers[5].length; ++i) {
            // These margins apply only when the camera sits at that edge of the map, so sprites
            // can still leave the view while it scrolls mid-map.
            if (TileMap.cameraX < 10 && SpriteLayers.layers[5][i].x < 10) {
                SpriteLayers.layers[5][i].x = 10;
            }
            if (TileMap.cameraX + GameCanvas.width >= this.levelData.mapPixelWidth - 20 && SpriteLayers.layers[5][i].x > this.levelData.mapPixelWidth - 20) {
                SpriteLayers.layers[5][i].x = this.levelData.mapPixelWidth - 20;
            }
            // Layer-5 sprites are capped 40 pixels above the bottom of the visible area.
            if (SpriteLayers.layers[5][i].y > TileMap.cameraY + GameCanvas.height - 40) {
                SpriteLayers.layers[5][i].y = TileMap.cameraY + GameCanvas.height - 40;
            }
        }
        // While paused and inactive, the camera follows lastTarget, which must be set by then.
        // Paused and active leaves the camera still, and unpaused follows the player.
        if (this.paused) {
            if (!this.active) {
                this.levelData.follow(this.lastTarget.x, this.lastTarget.y, 25, 25);
            }
        }
        else {
            this.levelData.follow(this.player.x, this.player.y, 25, 25);
        }
    }

/**
 * Gives actor types 1 to 8 a two-row table for rollNextState: row 0 lists states 0 to 3, and row 1
 * holds percentage weights that sum to 100. Other ids keep the four empty rows allocated first.
 */
private void initActorType(final Sprite sprite) {
        sprite.tileRows = new byte[4][];
        switch (sprite.spriteId) {
            case 1: {
                // Types 1 and 5 also seed the countdown here, so their first roll comes after
                // RATE_E - 5 to RATE_E ticks.
                sprite.tileData[this.FLAG_E] = (byte)GameData.randomInRange(sprite.tileData[this.RATE_E] - 5, sprite.tileData[this.RATE_E]);
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 20, 20, 30, 30 }
                };
                break;
            }
            case 2: {
                // A zero weight on the last state means state 3 can never be rolled, because the
                // total already reaches 100 at state 2; these types never retreat.
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 3: {
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 4: {
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 5: {
                sprite.tileData[this.FLAG_E] = (byte)GameData.randomInRange(sprite.tileData[this.RATE_E] - 5, sprite.tileData[this.RATE_E]);
                // Type 5 is the only type with all four states possible, at 40, 30, 20 and 10
                // percent.
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 20, 10 }
                };
                break;
            }
            case 6: {
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 7: {
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 8: {
                sprite.tileRows = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
        }
    }

/**
 * Per-frame input dispatch keyed by screenMode; each mode hands over to its own handler, and modes
 * not listed do nothing.
 */
public final void updateState2() {
        switch (this.screenMode) {
            case 0: {
                // Unpaused play reads input through handleGroundInput in special mode and
                // handleMovingInput otherwise.
                if (!this.paused) {
                    if (isSpecialMode()) {
                        this.handleGroundInput();
                    }
                    else {
                        this.handleMovingInput();
                    }
                    break;
                }
                // While paused, key 262176 first advances the dialog; a dialog that finishes in
                // the same frame sets locked and clears attacking.
                if (this.attacking && GameCanvas.isKeyHeld(262176)) {
                    if (!TypewriterPager.finished) {
                        this.dialog.advance();
                    }
                    if (TypewriterPager.finished) {
                        this.locked = true;
                        this.attacking = false;
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                this.updateSubScreen();
                break;
            }
            case 23: {
                this.updateMenu();
                break;
            }
            case 9: {
                // Music id 2 runs a timer: the first frame stores the start time, and after
                // lastSaveTime milliseconds the track switches to 0 in special mode or 1
                // otherwise, if GameData.flagD is set. lastLoadTime then returns to 0 so the timer
                // can start again.
                if (musicId == 2) {
                    if (this.lastLoadTime == 0L) {
                        this.lastLoadTime = System.currentTimeMillis();
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis >= this.lastLoadTime + this.lastSaveTime) {
                        if (GameData.flagD) {
                            SoundPlayer.close();
                            if (isSpecialMode()) {
                                SoundPlayer.play(0);
                                musicId = 0;
                            }
                            else {
                                SoundPlayer.play(1);
                                musicId = 1;
                            }
                        }
                        this.lastLoadTime = 0L;
                    }
                }
                // Key 1 or a touch anywhere on the screen dismisses this mode. Hints are cleared,
                // state 0 is restored, and a pending target is handled the same way as the fire
                // key in handleGroundInput.
                if (GameCanvas.isKeyHeld(1) || GameCanvas.isPointerInRect(0, 0, GameCanvas.width, GameCanvas.height)) {
                    this.hintIndex = 0;
                    this.hintVisible = false;
                    this.finished2 = true;
                    this.setState((byte)0);
                    if (this.dirty3) {
                        if (this.matchesSequence(this.target)) {
                            this.createNextScript();
                            this.movingToTarget = false;
                            this.lastTarget = this.target;
                        }
                        else {
                            this.startFeihuaScript(this.target);
                            this.movingToTarget = true;
                            this.lastTarget = this.target;
                        }
                    }
                    this.lastLoadTime = 0L;
                    // Dismissing also switches away from music 2 at once instead of waiting for
                    // the timer.
                    if (musicId == 2 && GameData.flagD) {
                        SoundPlayer.close();
                        if (isSpecialMode()) {
                            SoundPlayer.play(0);
                            musicId = 0;
                        }
                        else {
                            SoundPlayer.play(1);
                            musicId = 1;
                        }
                    }
                    break;
                }
                break;
            }
            case 11: {
                this.updateProgress();
                break;
            }
            case 4: {
                this.handleRecharge();
                break;
            }
            case 22: {
                this.popScene();
                break;
            }
            case 15: {
                this.updateDialog();
                break;
            }
            case 21: {
                this.popPendingKey();
                break;
            }
            case 16: {
                this.updateMenuInput();
                break;
            }
            case 7: {
                this.handleStartKey();
                break;
            }
            case 8: {
                this.handleScroll();
                break;
            }
            case 10: {
                this.updateState();
                break;
            }
            case 18: {
                this.handleModeToggle();
                break;
            }
            case 19: {
                this.updateCancelMenu();
                break;
            }
            case 2: {
                if (this.dialog == null) {
                    break;
                }
                break;
            }
        }
    }

/**
 * Key 512 starts resetBattle only while the boss is returning, allowSpecial is off and barValueB
 * has reached barMaxB; the bar is then emptied. The two key checks are independent, so both can
 * act in one frame.
 */
private void handleRecharge() {
        if (GameCanvas.isKeyHeld(512) && this.bossReturning && !this.allowSpecial && this.barValueB >= this.barMaxB) {
            this.resetBattle();
            this.barValueB = 0;
        }
        if (GameCanvas.isKeyHeld(262176)) {
            this.energy += 10;
        }
    }

/**
 * Key 131072 or the cancel input returns to state 0.
 */
private void handleStartKey() {
        if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
            this.setState((byte)0);
        }
    }

/**
 * Play input in special mode. It updates the idle counter and direction and times the hold in
 * animation 3. It then acts on the first matching key in a fixed order: 262176, then key 1 or
 * fire, then 65536 or start, then 131072 or cancel.
 */
private void handleGroundInput() {
        ++this.loadedTicks;
        if (GameCanvas.isKeyTapped(-1)) {
            this.loadedTicks = 0;
        }
        // Opposite directions cancel: holding both left and right gives -1 + 1 = 0.
        this.dirX = (GameCanvas.isKeyTapped(16402) ? -1 : 0) + (GameCanvas.isKeyTapped(32840) ? 1 : 0);
        this.dirY = (GameCanvas.isKeyTapped(4110) ? -1 : 0) + (GameCanvas.isKeyTapped(8448) ? 1 : 0);
        // After holdDelay milliseconds in animation 3 the player is moved to action 4; the start
        // time is cleared outside animation 3, so a new hold is timed from zero.
        if (this.player.animationId == 3) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (this.lastFrameTime == 0L) {
                this.lastFrameTime = currentTimeMillis;
            }
            if (currentTimeMillis >= this.lastFrameTime + this.holdDelay) {
                this.lastFrameTime = 0L;
                changeAction(this.player, 4);
            }
        }
        else {
            this.lastFrameTime = 0L;
        }
        this.handleSpecialKey();
        if (GameCanvas.isKeyHeld(262176)) {
            // dirty3 and target come from findAttackTarget; the target's sprite id is kept in
            // difficulty2 before applyPendingInput runs.
            if (this.dirty3) {
                this.difficulty2 = (byte)this.target.spriteId;
                this.applyPendingInput();
                // If applyPendingInput switched to screen 9, the target is handled instead when
                // that screen is dismissed in updateState2.
                if (this.screenMode != 9) {
                    if (this.matchesSequence(this.target)) {
                        this.createNextScript();
                        this.movingToTarget = false;
                        this.lastTarget = this.target;
                    }
                    else {
                        this.startFeihuaScript(this.target);
                        this.movingToTarget = true;
                        // Clearing active makes clampPlayerToBounds point the camera at lastTarget
                        // while paused.
                        this.active = false;
                        this.lastTarget = this.target;
                    }
                }
            }
            else if (this.gameOverFlag) {
                this.setState((byte)15);
            }
        }
        else if (GameCanvas.isKeyHeld(1) || isFirePressed()) {
            this.setState((byte)8);
        }
        else if (GameCanvas.isKeyHeld(65536) || isStartPressed()) {
            this.setState((byte)1);
        }
        else if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
            this.setState((byte)19);
        }
    }

// Advances the sequence for the target's type when the current level is the next expected one
private boolean matchesSequence(final Sprite sprite) {
        // Nothing advances unless the mission is in state 1 and neither autoFight nor allowSpecial
        // is set.
        if (Mission.getInstance().state != 1) {
            return false;
        }
        if (!ConditionRegistry.autoFight && !this.allowSpecial) {
            boolean b = false;
            // Each sprite type has its own level table and cursor in GameData, and a match
            // consumes the entry by advancing the cursor, so each entry fires once. For id 11 with
            // groupA 2 and tileSetOne[2] equal to level, the result is true and groupA becomes 3.
            // Ids not listed return false.
            switch (sprite.spriteId) {
                case 11: {
                    if (GameData.tileSetOne[GameData.groupA] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupA;
                    break;
                }
                case 13: {
                    if (GameData.tileSetFive[GameData.groupC] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupC;
                    break;
                }
                case 10: {
                    if (GameData.tileSetSeven[GameData.groupD] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupD;
                    break;
                }
                case 1: {
                    if (GameData.tileSetNine[GameData.groupE] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupE;
                    break;
                }
                case 9: {
                    if (GameData.tileSetEleven[GameData.groupF] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupF;
                    break;
                }
                case 27: {
                    if (GameData.tileSetThirteen[GameData.groupG] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupG;
                    break;
                }
                case 4: {
                    if (GameData.tileSetThree[GameData.groupB] != this.level) {
                        break;
                    }
                    b = true;
                    ++GameData.groupB;
                    break;
                }
            }
            return b;
        }
        return false;
    }

/**
 * Applies the same rule to solidTileIds and its cursor groupH. Because groupH moves inside the
 * loop, consecutive entries equal to the current level are all consumed in one call, at most
 * solidTileIds.length of them.
 */
private boolean matchesInputSequence() {
        if (Mission.getInstance().state != 1) {
            return false;
        }
        if (!this.allowSpecial && !ConditionRegistry.autoFight) {
            boolean b = false;
            System.out.println("target is" + this.bodyText2);
            System.out.println("des is" + this.pendingText);
            for (int i = 0; i < GameData.solidTileIds.length; ++i) {
                if (this.level == GameData.solidTileIds[GameData.groupH]) {
                    b = true;
                    ++GameData.groupH;
                }
            }
            return b;
        }
        return false;
    }

/**
 * Play input outside special mode: the same idle counter and direction logic as handleGroundInput,
 * plus combo attacks, item keys and the stage banner.
 */
private void handleMovingInput() {
        ++this.loadedTicks;
        if (GameCanvas.isKeyTapped(-1)) {
            this.loadedTicks = 0;
        }
        // With barValueB at 100 or more, key 512 or select outside special mode opens the stage
        // banner unless autoFight or bossEnraged is set. This branch takes the whole frame, so no
        // other input is read.
        if (this.barValueB >= 100 && (GameCanvas.isKeyHeld(512) || isSelectPressed()) && !isSpecialMode()) {
            if (!ConditionRegistry.autoFight && !ConditionRegistry.bossEnraged) {
                this.loadStageBanner();
            }
        }
        else {
            // In autoFight, the left and right keys set flipBits, and tryTurn uses dirX from the
            // previous frame because dirX is recomputed below.
            if (ConditionRegistry.autoFight) {
                if (GameCanvas.isKeyTapped(16402)) {
                    this.player.flipBits = 1;
                }
                else if (GameCanvas.isKeyTapped(32840)) {
                    this.player.flipBits = 0;
                }
                tryTurn(this.player, this.dirX);
            }
            // Further input is accepted only in animations 1, 2, 3, 4 and 40; during any other
            // action the method returns here.
            if (this.player.animationId != 40 && this.player.animationId != 2 && this.player.animationId != 3 && this.player.animationId != 4 && this.player.animationId != 1) {
                return;
            }
            this.dirX = (GameCanvas.isKeyTapped(16402) ? -1 : 0) + (GameCanvas.isKeyTapped(32840) ? 1 : 0);
            this.dirY = (GameCanvas.isKeyTapped(4110) ? -1 : 0) + (GameCanvas.isKeyTapped(8448) ? 1 : 0);
            if (this.player.animationId == 3) {
                final long currentTimeMillis = System.currentTimeMillis();
                if (this.lastFrameTime == 0L) {
                    this.lastFrameTime = currentTimeMillis;
                }
                if (currentTimeMillis >= this.lastFrameTime + this.holdDelay) {
                    this.lastFrameTime = 0L;
                    changeAction(this.player, 4);
                }
            }
            else {
                this.lastFrameTime = 0L;
            }
            handleSpecialKey();
            if (GameCanvas.isKeyTapped(262176)) {
                switch (this.player.animationId) {
                    // A press during action 4 only sets bossSpawned.
                    case 4: {
                        this.bossSpawned = true;
                        break;
                    }
                    default: {
                        // Continue the current combo while it lasts, otherwise start the basic attack
                        if (this.animSpeed > 0 && this.animFrame3 < this.collisionMap[ConditionRegistry.comboRow].length - 1) {
                            // With a combo row of length 3 and animSpeed above 0, presses move
                            // animFrame3 from 0 to 1 to 2; the next press starts action 7 again
                            // with the step reset to 0.
                            ++this.animFrame3;
                            changeAction(this.player, this.collisionMap[ConditionRegistry.comboRow][this.animFrame3]);
                            break;
                        }
                        changeAction(this.player, 7);
                        this.animSpeed = 0;
                        this.animFrame3 = 0;
                        break;
                    }
                }
                // gameOverFlag is checked after the attack, so one press both attacks and opens
                // screen 15.
                if (this.gameOverFlag) {
                    this.setState((byte)15);
                }
            }
            else if (GameCanvas.isKeyHeld(1) || isFirePressed()) {
                // blocked suppresses screen 8 from key 1 or the fire input.
                if (!this.blocked) {
                    this.setState((byte)8);
                }
            }
            else if (GameCanvas.isKeyHeld(2048)) {
                // The last-unit test uses the count before useItem. With one left, the binding is
                // cleared, and altSlot too if it pointed at the same slot. With more left, a spark
                // is spawned at the player.
                if (this.firstBadgeIndex >= 0 && this.itemCounts[this.firstBadgeIndex] > 0) {
                    if (this.itemCounts[this.firstBadgeIndex] - 1 <= 0) {
                        this.useItem(this.firstBadgeIndex);
                        if (this.firstBadgeIndex == this.altSlot) {
                            this.altSlot = -1;
                        }
                        this.firstBadgeIndex = -1;
                    }
                    else {
                        this.useItem(this.firstBadgeIndex);
                        this.spawnSpark(this.player.x, this.player.y);
                    }
                    // Any item use resets aiPhase and delayCount.
                    this.aiPhase = 0;
                    this.delayCount = 0;
                }
            }
            else if (GameCanvas.isKeyHeld(1024)) {
                // Key 1024 mirrors the 2048 branch for altSlot and clears firstBadgeIndex when it
                // shared the slot, but spawns no spark.
                if (this.altSlot >= 0 && this.itemCounts[this.altSlot] > 0) {
                    if (this.itemCounts[this.altSlot] - 1 <= 0) {
                        this.useItem(this.altSlot);
                        if (this.firstBadgeIndex == this.altSlot) {
                            this.firstBadgeIndex = -1;
                        }
                        this.altSlot = -1;
                    }
                    else {
                        this.useItem(this.altSlot);
                    }
                    System.out.println("井号键 ");
                    this.aiPhase = 0;
                    this.delayCount = 0;
                }
            }
            else if (GameCanvas.isKeyHeld(65536)) {
                this.setState((byte)1);
            }
            else if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
                this.setState((byte)19);
            }
        }
    }
}
