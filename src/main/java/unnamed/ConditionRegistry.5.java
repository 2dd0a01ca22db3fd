/*
 * Holds the shared game state (sprites, images, bars, gold and the byte indexes into sprite stat
 * arrays) and runs screen switching and per-frame combat on it. setState changes the screen mode.
 * It loads or unloads the images the new mode needs before storing the mode and clearing input.
 * During play, updateFrame runs each tick: it picks the music, turns enemies toward the player,
 * steps any script overlay, then runs collision passes over SpriteLayers layers 4, 5, 6 and 12.
 * These passes set hit flags, chain counters and bars. The damage helpers subtract a random
 * attack-minus-defense amount. A kill feeds advanceTurnTimer, and the shop helpers spend and
 * credit gold from StatTable stats.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
	public boolean isAttacked = false;
	public Sprite player;
	public Sprite bossSprite;
	public Sprite lastTarget;
	public Sprite target;
	public Sprite[] actors;
	public Sprite current;
	public Sprite background;
	public int selectedIndex = 0;
	public String pendingText = null;
	public String bodyText2 = null;
	public ScriptPlayer overlay;
	public boolean paused = false;
	public boolean flagLeft = false;
	public boolean fullscreen = false;
	public boolean active2 = true;
	public boolean loading = false;
	public boolean active3 = true;
	public boolean active4 = true;
	public boolean active5 = true;
	public boolean finished = false;
	public boolean busy2 = false;
	public boolean bossAlive = false;
	public boolean exploded = false;
	/**
	 * Progress value that mapSpriteIndex compares against fixed thresholds to pick sprite
	 * variants.
	 */
	public int lives2;
	public byte difficulty2;
	public boolean dirty3 = false;
	public boolean gameOverFlag = false;
	public boolean blocked = false;
	public boolean firstRun = true;
	public boolean begun = false;
	public Image backgroundImage2;
	public Image explosionImage;
	public boolean dirty = false;
	public Image hudImage;
	public Image coinImage;
	public Image barImage;
	public static Image sharedImage;
	public Image cursorImage;
	public Image beginBackImage;
	public Image backImage;
	public Image panelImage;
	public Image arrowImage3;
	public Image bulletImage;
	public Image flagImage;
	public int cooldownTimer;
	public int mapHeight;
	public int attack;
	public int defense;
	/**
	 * Lowered by reducePosition and never below 0; raised by applyBoost up to maxHp and refilled
	 * to maxHp on every overflow in advanceTurnTimer.
	 */
	public int barValueA;
	public int maxHp;
	/**
	 * Goes up by one per registered hit in the collision passes and is held at barMaxB.
	 */
	public int barValueB;
	public int barMaxB;
	/**
	 * Collects the STAT_COST stat of each killed sprite; advanceTurnTimer subtracts barMaxC each
	 * time the value goes past it.
	 */
	public int barValueC;
	public int barMaxC;
	public int dirX;
	public int gold;
	public boolean attackPending;
	public boolean bossHit;
	public boolean downHeld;
	public static boolean autoFight = false;
	public boolean falling;
	public boolean climbing;
	public static boolean bossEnraged = false;
	public boolean bossReturning;
	public byte attackStep;
	public byte comboCount;
	public byte comboStep;
	public byte energy;
	public int hitPopupTimer;
	/**
	 * Set to backKey on each hit and to 0 when the player is struck; while it is above zero, the
	 * next hit raises chainLevel and starts a 20-frame hitPopupTimer.
	 */
	public byte chainCounter;
	public byte backKey;
	public int chainLevel;
	public byte animFrame3;
	public byte animSpeed;
	public byte animLoop;
	/**
	 * This byte field and the ones after it are array indexes, not values: they select entries in
	 * a sprite's stats, flags or tileData arrays in the damage and collision code.
	 */
	public byte STAT_HP;
	public byte STAT_DEF;
	/**
	 * Index of the stats entry that damage lowers; a sprite counts as killed once that entry is at
	 * or below zero.
	 */
	public static byte healthSlot = 11;
	public byte STAT_LEVEL_A;
	public static byte STAT_BONUS_A = 16;
	public byte STAT_COST;
	public byte counterSlot;
	public byte damageBonusSlot;
	public byte shakeTimerSlot;
	public byte FLAG_F;
	public byte USE_A;
	public byte USE_B;
	public byte USE_C;
	public byte USE_D;
	public byte deadSlot;
	public byte animSlot;
	public byte itemCount2;
	public byte costSlot;
	public int bgScroll;
	public int gravityOffset;
	public int clipY;
	public byte firstBadgeIndex;
	public byte altSlot;
	public static byte comboRow = 0;
	public CountedList armyList;
	public StatTable[] bagItems;
	public StatTable[] weaponItems;
	public StatTable[] armorItems;
	public byte[] itemCounts;
	public byte armorIndex;
	public byte enemyState;
	public byte boostType;
	public static byte difficulty = 0;
	public byte saveSlot;
	public byte screenMode;
	public int animTimer;
	public byte cooldownSlot;
	public byte lastAction;
	public byte aiMode;
	public byte aiPhase;
	public int phase;
	public TileMap levelData;
	public byte currentTab;
	public CartoonScene mapView;
	public int frameCounter;
	public int musicId;
	public int lastHeldKey;
	public int halfW;
	public int halfH;
	public int keyHoldTimer;
	/**
	 * setState(0) reads these with saveSlot to pick frameCounter.
	 */
	public int[] stageThresholds;
	public int animFrame;
	public int animFrameMax;
	public int cursorSpeed;
	public Sprite activeSprite2;
	public int orbitFrames;
	public int optionX;

	/**
	 * Every call clears cooldownSlot and gameOverFlag, and every call ends by storing i in
	 * screenMode. Modes without a case only do that. screenMode is set after the switch so the
	 * cases can still read the mode being left, as case 0 does to unload card images when leaving
	 * mode 1.
	 */
	public final void setState(byte i) {
		cooldownSlot = 0;
		gameOverFlag = false;
		int j = 0;
		switch (i) {
		case 0:
			// frameCounter becomes the first index whose threshold is above saveSlot; with
			// thresholds {10, 20, 30}, saveSlot 15 gives 1, while saveSlot 35 matches nothing and
			// leaves frameCounter unchanged.
			for (j = 0; j < stageThresholds.length; j++) {
				if (saveSlot < stageThresholds[j]) {
					frameCounter = j;
					break;
				}
			}

			GameData.stateA = 0;
			GameData.stateB = 0;
			// Map images are loaded only while tileImages is still null, so coming back to mode 0
			// does not load them again.
			if (levelData.tileImages == null)
				loadMapImages();
			unloadMusouImages();
			if (screenMode == 1)
				unloadCardImages();
			break;

		case 1:
			unloadMapImages();
			refreshAllLists();
			// The three extra images are loaded only when smsEnabled is set; if loading fails, the
			// stack trace is printed and the fields keep their earlier values.
			if (GameData.smsEnabled) {
				lastAction = 0;
				try {
					arrowImage3 = Image.createImage("/sms/buyWx.png");
					bulletImage = Image.createImage("/sms/smsItem.png");
					flagImage = Image.createImage("/sms/specialItemName.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			loadCardImages();
			break;

		case 4:
			loadMusouImages();
			// Starts the scroll one image width to the left, so backgroundImage2 must be non-null
			// here or this line throws.
			bgScroll = -backgroundImage2.getWidth();
			phase = 0;
			break;

		case 5:
			// optionX is a random index whose upper bound is gameTips.length - 1.
			optionX = GameData.randomInRange(0, GameTexts.gameTips.length - 1);
			break;

		case 8:
			// A right shift by one halves the value, so a lastHeldKey of 240 gives a halfW of 120.
			halfW = lastHeldKey >> 1;
			halfH = keyHoldTimer >> 1;
			cursorSpeed = 0;
			spawnEffect(frameCounter);
			break;

		case 12:
			loadBeginImages();
			break;

		case 13:
			loadSceneImages();
			break;

		case 14:
			// Entries 50 to 63, 76, 77 and 81 point at "map1.pak" and all others at "map0.pak";
			// each path is "map" plus the index, so entry 5 gets "map5".
			for (j = 0; j < ScriptHost.imageNames.length; j++) {
				if ((j >= 50 && j <= 63) || j == 76 || j == 77 || j == 81)
					ScriptHost.imageNames[j] = "map1.pak";
				else
					ScriptHost.imageNames[j] = "map0.pak";
				ScriptHost.imagePaths[j] = new StringBuffer().append("map")
						.append(j).toString();
			}

			// The shared 51-slot image array is created only once and then kept across later
			// entries into this mode.
			if (GameCanvas.images == null) {
				GameCanvas.images = new Image[51];
			}
			mapView = new CartoonScene();
			mapView.load();
			try {
				// smsEnabled decides which begin background is loaded; if loading fails, the old
				// image stays.
				if (!GameData.smsEnabled) {
					beginBackImage = Image.createImage("/beginBack.png");
				} else {
					beginBackImage = Image.createImage("/beginBack1.png");
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			break;

		case 17:
			animTimer = 0;
			reloadView();
			try {
				explosionImage = Image.createImage("/lose.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;

		case 25:
			loadImages();
			break;
		}

		screenMode = i;
		GameCanvas.resetInput();
	}

	/**
	 * True for modeB 5, 6, 7 and 11 and for 64 through 73. updateFrame uses it to pick music track
	 * 0 and to skip turning enemies toward the player.
	 */
	private static boolean isSpecialMode() {
		return GameData.modeB == 5 || GameData.modeB == 6
				|| GameData.modeB == 7 || GameData.modeB == 11
				|| (GameData.modeB >= 64 && GameData.modeB <= 73);
	}

	/**
	 * Uses the same id set as isMobileUnit; returns false when layer 5 is empty or every such
	 * sprite has zero or less in the healthSlot stat.
	 */
	private static boolean hasLivingAlly() {
		Sprite s;
		for (int j = 0; j < SpriteLayers.layers[5].length; j++) {
			s = SpriteLayers.layers[5][j];
			if ((s.spriteId == 8 || s.spriteId == 5 || s.spriteId == 7
					|| s.spriteId == 1 || s.spriteId == 6)
					&& s.stats[healthSlot] > 0)
				return true;
		}

		return false;
	}

	/**
	 * Returns false while the sprite plays one of the listed animations. Sprite id 0 uses the same
	 * list that blocks the player in performAttack; ids 2 and 3 use a second list, and all other
	 * ids a third. For example, id 2 in animation 14 gives false, while id 4 in animation 15 gives
	 * true.
	 */
	private static boolean canAct(Sprite sprite) {
		if (sprite.spriteId == 0)
			switch (sprite.animationId) {
			case 26:
			case 27:
			case 28:
			case 32:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 100:
				return false;
			default:
				return true;
			}
		if (sprite.spriteId == 2 || sprite.spriteId == 3) {
			if (sprite.animationId != 14 && sprite.animationId != 13
					&& sprite.animationId != 15 && sprite.animationId != 22
					&& sprite.animationId != 21 && sprite.animationId != 23
					&& sprite.animationId != 6 && sprite.animationId != 5
					&& sprite.animationId != 7)
				return true;
		} else if (sprite.animationId != 8 && sprite.animationId != 13
				&& sprite.animationId != 14 && sprite.animationId != 12
				&& sprite.animationId != 6 && sprite.animationId != 5
				&& sprite.animationId != 7)
			return true;
		return false;
	}

	/**
	 * Picks the first index whose threshold is at or above i; with {5, 10, 20}, an i of 10 gives
	 * 1. If i is above every threshold, levelIndex keeps its old value. The other set*Index
	 * methods below follow the same rule, each on its own table and field.
	 */
	private static void setLevelIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.levelThresholds.length; j++) {
			if (GameData.levelThresholds[j] >= i) {
				GameData.levelIndex = (byte) j;
				break;
			}
		}
	}

	private static void setSpeedIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.speedThresholds.length; j++) {
			if (GameData.speedThresholds[j] >= i) {
				GameData.speedIndex = (byte) j;
				break;
			}
		}
	}

	private static void setRankIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.rankThresholds.length; j++) {
			if (GameData.rankThresholds[j] >= i) {
				GameData.rankIndex = (byte) j;
				break;
			}
		}
	}

	private static void setPowerIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.powerThresholds.length; j++) {
			if (GameData.powerThresholds[j] >= i) {
				GameData.powerIndex = (byte) j;
				break;
			}
		}
	}

	private static void setCostIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.costThresholds.length; j++) {
			if (GameData.costThresholds[j] >= i) {
				GameData.costIndex = (byte) j;
				break;
			}
		}
	}

	private static void setDefenseIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.defenseThresholds.length; j++) {
			if (GameData.defenseThresholds[j] >= i) {
				GameData.defenseIndex = (byte) j;
				break;
			}
		}
	}

	private static void setRangeIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.rangeThresholds.length; j++) {
			if (GameData.rangeThresholds[j] >= i) {
				GameData.rangeIndex = (byte) j;
				break;
			}
		}
	}

	private static void setDelayIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.delayThresholds.length; j++) {
			if (GameData.delayThresholds[j] >= i) {
				GameData.delayIndex = (byte) j;
				break;
			}
		}
	}

	/**
	 * Places one value i on all eight threshold tables. firstRun becomes false only when the
	 * static difficulty is above 4.
	 */
	private void updateAllIndices(int i) {
		setLevelIndex(i);
		setPowerIndex(i);
		setRankIndex(i);
		setDefenseIndex(i);
		setRangeIndex(i);
		setCostIndex(i);
		setSpeedIndex(i);
		setDelayIndex(i);
		if (difficulty > 4)
			firstRun = false;
		else
			firstRun = true;
	}

	/**
	 * The loop handles gaining several steps at once. With barMaxC 100, barValueC 90 and a cost of
	 * 230, the total of 320 goes round three times, ends at 20, raises mapHeight by 3 and calls
	 * setState(13) each time. A total exactly equal to barMaxC does not start the loop.
	 * computeStats runs before barValueA is refilled from maxHp.
	 */
	private void advanceTurnTimer(Sprite sprite) {
		barValueC += sprite.stats[STAT_COST];
		while (barValueC > barMaxC) {
			computeStats();
			mapHeight++;
			barValueC -= barMaxC;
			barValueA = maxHp;
			setState((byte) 13);
		}
	}

	/**
	 * Does nothing while paused. The loss is the attacker's STAT_HP stat minus defense, plus
	 * randomInRange(0, 6) - 3. With a stat of 20, defense 12 and a roll of 4, the bar drops by 9.
	 * A negative result counts as zero, so a hit never raises the bar.
	 */
	private void reducePosition(Sprite sprite) {
		if (!paused) {
			int shakeBit = 0;
			shakeBit = sprite.stats[STAT_HP] - defense
					+ GameData.randomInRange(0, 6) - 3;
			if (shakeBit < 0)
				shakeBit = 0;
			barValueA -= shakeBit;
			if (barValueA < 0)
				barValueA = 0;
		}
	}

	/**
	 * Uses the same formula as reducePosition, but against the boss's STAT_DEF stat. The boss
	 * health entry is not held at zero, so it can go negative.
	 */
	private void reduceTarget(Sprite sprite) {
		if (!paused) {
			int shakeBit = 0;
			shakeBit = sprite.stats[STAT_HP] - bossSprite.stats[STAT_DEF]
					+ GameData.randomInRange(0, 6) - 3;
			if (shakeBit < 0)
				shakeBit = 0;
			bossSprite.stats[healthSlot] -= shakeBit;
		}
	}

	/**
	 * The damage is stored in the target's STAT_BONUS_A entry before it is applied, so later code
	 * can read it. With attack 30, a target defense of 10 and a roll of 2, the damage is 30 - 10 +
	 * 2 - 5 = 17. The deadSlot flag makes the kill run only once per sprite, so advanceTurnTimer
	 * is credited once even if the sprite is hit again.
	 */
	private void applyDamage(Sprite sprite) {
		sprite.stats[STAT_BONUS_A] = attack - sprite.stats[STAT_DEF]
				+ GameData.randomInRange(0, 10) - 5;
		if (sprite.stats[STAT_BONUS_A] < 0) {
			sprite.stats[STAT_BONUS_A] = 0;
		}
		sprite.stats[healthSlot] -= sprite.stats[STAT_BONUS_A];
		if (sprite.stats[healthSlot] <= 0 && !sprite.flags[deadSlot]) {
			sprite.flags[deadSlot] = true;
			if (allEnemiesDefeated()) {
				reloadView();
				if (sprite.spriteId != 4)
					spawnTileSprites(sprite);
				// Only the non-mobile sprites in layer 5 get health 0 and a new animation chosen
				// by lastFrame: 13 for 1, 21 for 2, and 5 otherwise.
				for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
					Sprite other = SpriteLayers.layers[5][i];
					if (isMobileUnit(other))
						continue;
					other.stats[healthSlot] = 0;
					if (other.lastFrame == 1)
						other.setAnimation(13, 0);
					else if (other.lastFrame == 2)
						other.setAnimation(21, 0);
					else
						other.setAnimation(5, 0);
				}

			}
			sprite.flags[animSlot] = true;
			advanceTurnTimer(sprite);
		}
	}

	/**
	 * Returns false when layer 5 holds no mobile unit.
	 */
	private boolean allEnemiesDefeated() {
		boolean flag = false;
		for (int i = 0; i < SpriteLayers.layers[5].length; i++)
			if (isMobileUnit(SpriteLayers.layers[5][i])) {
				if (SpriteLayers.layers[5][i].stats[healthSlot] > 0) {
					flag = false;
				} else {
					flag = true;
				}
			}

		return flag;
	}

	/**
	 * Mobile units are sprite ids 1, 5, 6, 7 and 8.
	 */
	public static boolean isMobileUnit(Sprite sprite) {
		if (sprite.spriteId != 8 && sprite.spriteId != 7 && sprite.spriteId != 5
				&& sprite.spriteId != 6 && sprite.spriteId != 1) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the total of stats[1] times count with gold, and an exact match passes; with a
	 * stats[1] of 50, a count of 3 and gold of 150, the result is true.
	 */
	private boolean canAfford(byte index, int count) {
		if (bagItems[index].stats[1] * count <= gold)
			return true;
		else
			return false;
	}

	/**
	 * Unlike buyItem and buySkill, gold is not held at zero here, so it goes negative unless
	 * canAfford was checked first.
	 */
	private void buyUnitA(byte index) {
		stockItem(bagItems[index]);
		gold -= bagItems[index].stats[1];
	}

	/**
	 * Uses the same index for the armyList entry, the bagItems credit from stats[2] and the
	 * itemCounts entry, then refreshes the first list.
	 */
	private void sellUnitA(byte index) {
		armyList.remove(index);
		gold += bagItems[index].stats[2];
		itemCounts[index]--;
		refreshFirstList();
	}

	private boolean canAffordItem(byte index, int count) {
		if (weaponItems[index].stats[1] * count <= gold)
			return true;
		else
			return false;
	}

	private void buyItem(byte index) {
		stockItem(weaponItems[index]);
		gold -= weaponItems[index].stats[1];
		if (gold < 0)
			gold = 0;
	}

	private boolean canAffordSkill(byte index, int count) {
		if (armorItems[index].stats[1] * count <= gold)
			return true;
		else
			return false;
	}

	private void buySkill(byte index) {
		stockItem(armorItems[index]);
		gold -= armorItems[index].stats[1];
		if (gold < 0)
			gold = 0;
	}

	/**
	 * armorIndex is set before computeStats runs, so the stats see the new formation. enemyState
	 * becomes 1 for formation 5, 2 for 6 and 0 for all others.
	 */
	private void setFormation(byte formation) {
		armorIndex = formation;
		computeStats();
		if (armorIndex == 5) {
			enemyState = 1;
			return;
		}
		if (armorIndex == 6)
			enemyState = 2;
		else
			enemyState = 0;
	}

	/**
	 * Restores barValueA by stats[4] of the chosen armor entry, capped at maxHp as it stands after
	 * computeStats.
	 */
	private void applyBoost(byte boost) {
		boostType = boost;
		computeStats();
		barValueA += armorItems[boost].stats[4];
		if (barValueA > maxHp)
			barValueA = maxHp;
	}

	private void applyPassiveBuffs() {
		Sprite sprite;
		for (int j = 0; j < SpriteLayers.layers[5].length; j++) {
			if (!canAct((sprite = SpriteLayers.layers[5][j])))
				continue;

			// When the player is in animation 39 and orbitFrames is a multiple of 4, every layer-5
			// sprite that can act is hit with no collision test. Otherwise a sprite needs to
			// overlap the player and have a counterSlot stat of 100 or less.
			if (player.animationId == 39
					&& orbitFrames % 4 == 0) {
				sprite.flags[USE_A] = true;
				if (chainCounter > 0) {
					chainLevel++;
					GameData.splitDigits(chainLevel);
					hitPopupTimer = 20;
				}
				chainCounter = backKey;
				if (barValueB < barMaxB)
					barValueB++;
				if (barValueB > barMaxB)
					barValueB = barMaxB;
				// This skip also leaves out the +5 to STAT_LEVEL_A at the end of the loop.
				if (bossReturning || bossEnraged)
					continue;
			} else {
				if (!collidesWith(player, sprite)
						|| sprite.stats[counterSlot] > 100)
					continue;
				sprite.tileData[FLAG_F] = 1;
				sprite.flags[USE_A] = true;
				if (chainCounter > 0) {
					chainLevel++;
					GameData.splitDigits(chainLevel);
					hitPopupTimer = 20;
				}
				chainCounter = backKey;
				// animSpeed is reset from animLoop except while the player is in animation 6, 11
				// or 16.
				if (player.animationId != 6
						&& player.animationId != 11
						&& player.animationId != 16)
					animSpeed = animLoop;
				if (autoFight)
					openMenu(false);

				// In this branch the bar grows only when the struck sprite still has health left.
				if (barValueB < barMaxB
						&& sprite.stats[healthSlot] > 0)
					barValueB++;
				if (barValueB > barMaxB)
					barValueB = barMaxB;
			}

			sprite.stats[STAT_LEVEL_A] += 5;
		}
	}

	private void applyLinkedEffects() {
		// Both counters advance inside the loops, so each pair of a layer-4 and a layer-5 sprite
		// is checked exactly once.
		for (int j = 0; j < SpriteLayers.layers[4].length;) {
			for (int k = 0; k < SpriteLayers.layers[5].length;) {
				if (!canAct(SpriteLayers.layers[4][j])
						|| SpriteLayers.layers[4][j].spriteId != 19
						|| !collidesWith(
								SpriteLayers.layers[4][j],
								SpriteLayers.layers[5][k])) {
					k++;
				} else {
					// Only acting layer-4 sprites with id 19 get here; animation 0 sets USE_C on
					// the touched sprite, and any other animation sets USE_D.
					SpriteLayers.layers[5][k].tileData[FLAG_F] = 1;
					if (SpriteLayers.layers[4][j].animationId == 0)
						SpriteLayers.layers[5][k].flags[USE_C] = true;
					else
						SpriteLayers.layers[5][k].flags[USE_D] = true;
					SpriteLayers.layers[5][k].flags[USE_A] = true;
					if (chainCounter > 0) {
						chainLevel++;
						GameData.splitDigits(chainLevel);
						hitPopupTimer = 20;
					}
					chainCounter = backKey;
					k++;
				}
			}

			j++;
		}
	}

	private void applyInstantEffects() {
		for (int j = 0; j < SpriteLayers.layers[6].length; j++) {
			// Only layer-6 sprites in animations 0 to 3 that overlap the boss hurt it; sprite id
			// 22 in animation 0 is deactivated by its first hit.
			if ((SpriteLayers.layers[6][j].animationId != 0
					&& SpriteLayers.layers[6][j].animationId != 2
					&& SpriteLayers.layers[6][j].animationId != 1 && SpriteLayers.layers[6][j].animationId != 3)
					|| !collidesWith(SpriteLayers.layers[6][j],
							bossSprite))
				continue;
			if (SpriteLayers.layers[6][j].spriteId == 22
					&& SpriteLayers.layers[6][j].animationId == 0)
				SpriteLayers.layers[6][j].active = false;
			bossSprite.flags[USE_A] = true;
			bossSprite.tileData[FLAG_F] = 1;
			reduceTarget(SpriteLayers.layers[6][j]);
		}

	}

	/**
	 * The first layer-6 sprite in animations 0 to 3 that touches the player applies its damage,
	 * and the method then returns, so the player takes at most one such hit per frame. While the
	 * player is in a blocking animation, attackPending is cleared instead.
	 */
	private void triggerMeleeAttack() {
		for (int j = 0; j < SpriteLayers.layers[6].length;) {
			if (SpriteLayers.layers[6][j].animationId == 0
					|| SpriteLayers.layers[6][j].animationId == 2
					|| SpriteLayers.layers[6][j].animationId == 1
					|| SpriteLayers.layers[6][j].animationId == 3)
				switch (player.animationId) {
				case 26:
				case 27:
				case 28:
				case 32:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 100:
					attackPending = false;
					break;

				default:
					if (collidesWith(
							SpriteLayers.layers[6][j], player)) {

						attackPending = true;
						if (SpriteLayers.layers[6][j].spriteId == 22
								&& SpriteLayers.layers[6][j].animationId == 0)
							SpriteLayers.layers[6][j].active = false;
						else
							bossHit = true;

						// dirX is 1 when the player stands at or left of the attacker and -1
						// otherwise; tryTurn receives this value.
						dirX = ((player.x <= SpriteLayers.layers[6][j].x) ? 1
								: -1);
						tryTurn(player, dirX);
						reducePosition(
								SpriteLayers.layers[6][j]);
						attackStep = 0;
						animSpeed = 0;
						animFrame3 = 0;
						// Taking a hit breaks the chain: chainCounter drops to 0 and chainLevel to
						// 1.
						chainCounter = 0;
						chainLevel = 1;
						if (comboCount > 0)
							comboStep = (byte) (comboStep + 1);
						if (barValueB < barMaxB)
							barValueB++;
						if (barValueB > barMaxB)
							barValueB = barMaxB;

						return;
					}
					break;
				}
			j++;
		}

	}

	private void applyAuraEffects() {
		// Layer-12 sprites with id 27 mark each overlapping layer-5 sprite that can act, and set
		// the boss's flipBits from an x comparison.
		for (byte j = 0; j < SpriteLayers.layers[12].length; j++)
			if (SpriteLayers.layers[12][j].spriteId == 27) {
				for (int k = 0; k < SpriteLayers.layers[5].length; k++)
					if (canAct(SpriteLayers.layers[5][k])
							&& collidesWith(
									SpriteLayers.layers[12][j],
									SpriteLayers.layers[5][k])) {
						SpriteLayers.layers[5][k].tileData[FLAG_F] = 1;
						SpriteLayers.layers[5][k].flags[USE_A] = true;
						if (SpriteLayers.layers[5][j].x < bossSprite.x)
							bossSprite.flipBits = 1;
						else
							bossSprite.flipBits = 0;
					}

			}

	}

	private void triggerAdjacentAttack() {
		// Every layer-5 sprite that overlaps the boss applies one reduceTarget hit, so several
		// overlaps in one frame stack.
		for (int j = 0; j < SpriteLayers.layers[5].length; j++)
			if (collidesWith(SpriteLayers.layers[5][j], bossSprite)) {
				bossSprite.tileData[FLAG_F] = 1;
				bossSprite.flags[USE_A] = true;
				reduceTarget(SpriteLayers.layers[5][j]);
				if (SpriteLayers.layers[5][j].x < bossSprite.x)
					;
				bossSprite.flipBits = 1;
			}

	}

	/**
	 * Blocks on the same animation list as triggerMeleeAttack. Otherwise the first layer-5 sprite
	 * that overlaps the player damages the player and the method returns.
	 */
	private void performAttack() {
		switch (player.animationId) {
		case 26:
		case 27:
		case 28:
		case 32:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 100:
			attackPending = false;
			return;
		default:
		}
		for (int j = 0; j < SpriteLayers.layers[5].length; j++)
			if (collidesWith(SpriteLayers.layers[5][j], player)) {
				if (!bossReturning && !bossEnraged)
					SpriteLayers.layers[5][j].stats[STAT_LEVEL_A] += 5;
				// Sprite ids 1 and 5 always call resetFlash while bossEnraged is set. In every
				// other case it is called only below a third of maxHp; with a maxHp of 90,
				// barValueA must be under 30.
				if (SpriteLayers.layers[5][j].spriteId != 1 && SpriteLayers.layers[5][j].spriteId != 5
						|| !bossEnraged) {
					if (barValueA < maxHp / 3)
						resetFlash();
				} else
					resetFlash();
				attackPending = true;
				reducePosition(SpriteLayers.layers[5][j]);
				attackStep = 0;
				animSpeed = 0;
				animFrame3 = 0;
				chainCounter = 0;
				chainLevel = 1;
				if (comboCount > 0)
					comboStep = (byte) (comboStep + 1);
				if (barValueB < barMaxB)
					barValueB++;
				if (barValueB > barMaxB)
					barValueB = barMaxB;

				dirX = ((player.x <= SpriteLayers.layers[5][j].x) ? 1
						: -1);
				tryTurn(player, dirX);

				return;
			}

	}

	/**
	 * Only phase 1 acts once the two effect handlers have run. GameData.stateC counts down by one
	 * per call, and its range selects the step.
	 */
	private void updateCameraPan() {
		handleEffectType2();
		handleEffectType9();
		switch (phase) {
		case 1:
			if (GameData.stateC < 1) {
				resetFlags();
			} else if (GameData.stateC < 5) {
				// Counts 1 to 4 move clipY and gravityOffset by 40 per call, in the direction
				// given by falling and climbing.
				if (falling) {
					gravityOffset += 40;
					clipY += 40;
					refreshActors();

				} else if (climbing) {
					clipY -= 40;
					gravityOffset -= 40;
					stopAttack();

				} else {
					clipY += 40;
					gravityOffset -= 40;
					stopAttack();
					refreshActors();
				}
				downHeld = false;
				if (downHeld)
					;
				else
					activeSprite2 = null;
			} else if (GameData.stateC < 63) {
				// Counts 5 to 62 drain energy by 3 per call. Going above 100 or below 0 sets a
				// direction flag and jumps the count to 4, which the decrement below turns into 3.
				if (energy > 100) {
					falling = true;
					GameData.stateC = 4;

				} else if (energy < 0) {
					climbing = true;
					GameData.stateC = 4;

				}
				energy -= 3;
			} else {
				// Counts of 63 and up move the view by three times the distance above 63; a count
				// of 70 shifts it by 21.
				clipY -= (GameData.stateC - 63) * 3;
				gravityOffset += (GameData.stateC - 63) * 3;
			}
			GameData.stateC--;
			break;
		}
	}

	private void updateFrame() {
		// The track is restarted only when the wanted one differs from musicId, so it is not
		// restarted on every frame.
		if (GameData.musicEnabled) {
			if (isSpecialMode() || paused) {
				if (musicId != 0) {
					musicId = 0;
					SoundPlayer.close();
					SoundPlayer.play(0);
				}
			} else if (musicId != 1) {
				musicId = 1;
				SoundPlayer.close();
				SoundPlayer.play(1);
			}
		}
		if (!paused) {
			if (!isSpecialMode()) {
				for (int j = 0; j < SpriteLayers.layers[5].length; j++)
					turnToward(SpriteLayers.layers[5][j],
							player);

			}
			applyPendingInput();
			handleInteractions();
		}

		// While step returns true the game stays paused; once it returns false, lastTarget goes
		// back to the player and the overlay is dropped.
		if (overlay != null) {
			paused = overlay.step();
			if (!paused) {
				lastTarget = player;
				overlay = null;
			}
		}
		collectSpecialSprites();
		updateScroll();
		applyLinkedEffects();
		updateTarget();
		updateEffects();
		// updateGroupFive runs only once cooldownTimer has counted down to zero, one step per
		// frame.
		if (cooldownTimer <= 0)
			updateGroupFive();
		else
			cooldownTimer--;
		initAllModules();
		triggerMeleeAttack();
		tickMessageQueue();
		findAttackTarget();
		updatePortalFlag();
		if (!paused)
			activateSwitches();
		clearFlagsAll();
	}

	// Picks the sprite variant to use for the given id depending on progress.
	private byte mapSpriteIndex(int spriteId) {
		// Id 5 gives 73 for lives2 from 17 to 19, 71 from 25 to 65 and 72 from 66 up, and
		// otherwise stays 5. Id 24 gives 66 at exactly 48, 67 from 49 to 65 and 68 from 66 to 92.
		// Ids 26 to 44 shift by 19 once lives2 reaches 99, so 30 becomes 49.
		byte b = (byte) spriteId;
		if (spriteId == 5) {
			if (lives2 < 17 || lives2 >= 20) {
				if (lives2 >= 25 && lives2 < 66)
					b = 71;
				else if (lives2 >= 66)
					b = 72;
			} else {
				b = 73;
			}
		} else if (spriteId == 13) {
			if (lives2 >= 48)
				b = 65;
			else if (lives2 >= 35)
				b = 64;
		} else if (spriteId == 24) {
			if (lives2 >= 93)
				b = 69;
			else if (lives2 > 65)
				b = 68;
			else if (lives2 >= 49)
				b = 67;
			else if (lives2 >= 48)
				b = 66;
			else
				b = (byte) spriteId;
		} else if (spriteId == 25) {
			if (lives2 >= 49 && lives2 < 65)
				b = 70;
			else
				b = (byte) spriteId;
		} else {
			if (spriteId >= 26 && spriteId <= 44 && lives2 >= 99)
				return (byte) (spriteId + 19);
		}
		return b;
	}

}
