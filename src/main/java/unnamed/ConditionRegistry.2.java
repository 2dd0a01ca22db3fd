/*
 * Holds one large set of shared game state and fills all of it in one constructor. That state
 * covers menu and label text, glyph-index tables for item, weapon and armor names, prices, stat
 * counters, layout positions worked out from the screen size, and empty collections for objects
 * added later. The constructor publishes the object through the static instance field, which
 * getInstance returns to the rest of the game. It then creates the sprite groups and, when
 * Game.flag is set, switches to screen 26 and calls initLogo. Several positions are computed from
 * GameScreen.width, GameScreen.height, Game.barHeight and Game.font, so those must hold their
 * values before construction. There are no accessors; callers read and write the public fields
 * directly.
 */
package unnamed;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plain mutable state with no behaviour apart from construction and lookup. Only started and
 * visible get their starting values in their declarations; every other field is set in the
 * constructor.
 */
public final class ConditionRegistry
{
	/**
	 * Set near the end of the constructor, so it stays null until the first construction reaches
	 * that step. Each later construction overwrites it with the newer object.
	 */
	public static ConditionRegistry instance;
	public GameController controller;
	public SpriteGroups spriteManager;
	public boolean started = false;
	public boolean visible = true;
	// glyph indices into the character table built in the constructor
	public byte skill[];
	public byte limit[];
	public byte ext[];
	public byte aOther[];
	public byte bOther[];
	public byte itemNameGlyphs[][];
	public byte weaponNameGlyphs[][];
	public byte armorNameGlyphs[][];
	/**
	 * Six entries, the same count as the rows of weaponNameGlyphs, so index i can address both.
	 */
	public String weaponNames[];
	/**
	 * Six entries, the same count as the rows of armorNameGlyphs.
	 */
	public String armorNames[];
	/**
	 * Seven entries, the same count as unlocked, so one index selects both a price and its flag.
	 */
	public int prices[];
	public boolean unlocked[];
	public int battleCount;
	public int attackIndex;
	public int attackHitCount;
	public int attackHitCount2;
	public int defenseHitCount;
	public int defenseHitCount2;
	public int originExp;
	public int EscalationLimit;
	public int originMP;
	public int superEscalationLimit;
	public int healthRecoveryLimit;
	public int healthRecovery;
	public int originMP2;
	public int superEscalationLimit2;
	public int potentialLimit;
	public int bmp_x;
	public int bmp_y;
	public int backBuffer_speed_x;
	public int backBuffer_speed_y;
	public int radX;
	public int itemCount;
	public int roleLevel;
	public int coinText;
	public byte placeMode;
	public int timerCount;
	public byte PLACE_CENTER;
	public byte PLACE_LEFT;
	public boolean dummy_;
	public boolean move_right;
	public boolean enter2bt;
	public boolean move_down;
	public boolean pauseSelect;
	public boolean sbog;
	public boolean sbag;
	public boolean usePointer;
	public boolean move_left;
	public boolean move_up;
	public byte monsterTimerCount;
	public byte tempb;
	public byte projectileIndex2;
	public byte projectileTimer;
	public byte projectileType;
	public byte timerCount2;
	public int lifePrev;
	public byte lifeType;
	public byte lifeOffset;
	public int lifeSpeed;
	public int toneTimer;
	public int projectileCount;
	public int projectileDir;
	public byte projectileTimer2;
	public byte expDivide2;
	public byte hpDivide2;
	public byte effectSpeed;
	public byte effectX;
	public byte effectY;
	public byte effectOffsetX;
	// screen mode ids
	public byte SCREEN_0;
	public byte SCREEN_1;
	public byte SCREEN_2;
	public byte SCREEN_3;
	public byte SCREEN_4;
	public byte SCREEN_5;
	public byte SCREEN_6;
	public byte SCREEN_7;
	public byte SCREEN_8;
	public byte SCREEN_9;
	public byte SCREEN_10;
	public byte SCREEN_13;
	public byte SCREEN_14;
	public byte SCREEN_15;
	public byte SCREEN_19;
	public byte SCREEN_20;
	public byte SCREEN_21;
	public byte SCREEN_22;
	public byte SCREEN_23;
	public byte SCREEN_24;
	public byte SCREEN_25;
	public byte SCREEN_26;
	public byte SCREEN_27;
	public byte SCREEN_28;
	public byte SCREEN_30;
	public byte OPTION_0;
	public byte OPTION_1;
	public byte OPTION_2;
	public byte OPTION_3;
	public byte OPTION_4;
	public byte OPTION_5;
	public byte OPTION_6;
	public byte OPTION_7;
	public byte OPTION_8;
	public byte OPTION_9;
	public byte OPTION_10;
	public byte OPTION_11;
	public byte TAB_0;
	public byte TAB_1;
	public byte TAB_2;
	public byte TAB_3;
	public byte TAB_4;
	public byte TAB_5;
	public byte TAB_6;
	public byte currentTab;
	public int bannerX;
	public int bannerStartX;
	public int bannerOffset;
	public int bannerTimer;
	public int bannerY;
	public int slideInX;
	public int slideInY;
	public int slideOutX;
	public int slideOutY;
	public int slideTimer;
	public int slideStep;
	public int slideState;
	public byte selectedRow;
	public byte pendingRow;
	public int titleOffsetY;
	public int menuTop;
	public String tipText;
	public String tipTitle;
	public Vector messages;
	/**
	 * Six rows of five frame numbers each; the constructor fills them.
	 */
	public int frameSets[][];
	public ItemBag armyList;
	public ItemBag battleStats;
	public ItemBag accessoryBag;
	public byte armorIndex;
	public byte enemyState;
	public int frameTick;
	public byte boostType;
	public byte bonusSlot;
	public byte saveSlot;
	public byte screenMode;
	public int animTimer;
	public byte keyState;
	public byte cooldownSlot;
	public int lastFrameTime2;
	public byte lastAction;
	public byte buttonFocus;
	public byte quantity;
	public byte quantity2;
	public byte coinSlot;
	public byte keySlot;
	public byte holdAction;
	public int phase;
	public Image backBuffer2;
	public Graphics graphics;
	public boolean fontBold;
	public int consumableScroll;
	public int weaponScroll;
	public int armorScroll;
	public int delayCount;
	public int attackCount;
	public int defenseCount;
	public int slotScrollTop;
	public long lastFrameTime;
	public int blinkDelay;
	public int blinkPhase;
	public int highlightRow;
	public int actionStep;
	public int charCount;
	public String helpText;
	public String creditsText;
	public String costLabel;
	public String endingText;
	public String equipLabel;
	public String buttonText;
	public String cancelLabel;
	public String gameOverText;
	public String header;
	public String rightTitle;
	public String hintText;
	public String attackLabel;
	public String defenseLabel;
	public String labelSkillName;
	public String infoText;
	public String labelItemName;
	/**
	 * Colour pair filled in the constructor as packed 0xRRGGBB integers.
	 */
	public int decreaseColor;
	public int increaseColor;
	public String leftLabels[];
	public String attackDescs[];
	public String attackTips[];
	public String armorTypes[];
	public int visibleRows;
	public int rowGap;
	public int bounceAmount;
	public int hudOffset;
	public int savedScore;
	public int frameCounter;
	public int musicId;
	public int frameCount;
	public int scrollPos;
	public byte loadState;
	public int selectedLine;
	public int pulseRadiusInner;
	public int pressCount;
	public int pulseRadiusOuter;
	public int holdCount;
	public int panelHeight;
	public int panelX;
	public int panelY;
	public int lastHeldKey;
	public int halfW;
	public int halfH;
	public int keyRepeatTimer;
	public int keyHoldTimer;
	public String buttonLabels[];
	/**
	 * Six entries, the same count as buttonLabels.
	 */
	public int stageThresholds[];
	public int animDelay;
	public int animFrame;
	public int animFrameMax;
	public int difficulty3;
	public int currentZone;

	/**
	 * Assignments run top to bottom, and some later values read earlier fields (panelHeight, tabs,
	 * lastTab, drawStr), so reordering lines can change the results.
	 */
	public ConditionRegistry()
	{
		// The table has 83 entries, so glyph indices 0 through 82 are in range; the highest index
		// used by the glyph arrays below is 82.
		String chars[] = (new String[] {
			"\u5251", "\u5200", "\u76FE", "\u5F29", "\u5175", "\u8349", "\u836F", "\u5BF9", "\u5E03", "\u7532",
			"\u8F7B", "\u85E4", "\u9CDE", "\u519C", "\u5987", "\u5C71", "\u6CC9", "\u9F99", "\u9CDE", "\u6218",
			"\u888D", "\u4E91", "\u5357", "\u767D", "\u884C", "\u519B", "\u9152", "\u8702", "\u738B", "\u871C",
			"\u4E5D", "\u8F6C", "\u4E39", "\u9F9F", "\u82D3", "\u818F", "\u6731", "\u96C0", "\u7FBD", "\u9752",
			"\u864E", "\u722A", "\u5ba3", "\u6b66", "\u6c34", "\u526f", "\u5c06", "\u91d1", "\u521b", "\u4eba",
			"\u53c2", "\u7075", "\u829d", "\u96cc", "\u96c4", "\u51e4", "\u9634", "\u9633", "\u65e5", "\u6708",
			"\u4e7e", "\u5764", "\u56db", "\u7075", "\u5668", "\u7279", "\u6280", "\u6781", "\u9650", "\u653b",
			"\u51fb", "\u9644", "\u5c5e", "\u6c14", "\u529b", "\u589e", "\u957f", "\u9632", "\u5fa1", "\u5177",
			"\u9053", "\u4f7f", "\u7528"
		});
		byte att[] = new byte[] { 43, 64, 65, 66 };
		byte def[] = new byte[] { 67, 68, 69, 70 };
		skill = new byte[] { 43, 64 };
		limit = new byte[] { 69, 70 };
		ext = new byte[] { 77, 78 };
		byte name[] = new byte[] { 64, 74, 75, 76 };
		aOther = new byte[] { 77, 79 };
		bOther = new byte[] { 80, 79 };
		byte nameB[] = new byte[] { 81, 82 };
		byte butterfly[] = new byte[] { 7, 0 };
		byte chrysanthemum[] = new byte[] { 53, 54, 0 };
		byte hibiscus[] = new byte[] { 17, 55, 0 };
		byte orchid[] = new byte[] { 56, 57, 0 };
		byte evergreen[] = new byte[] { 58, 59, 0 };
		byte bauhinia[] = new byte[] { 60, 61 };
		byte para[] = new byte[] { 8, 9 };
		byte eff[] = new byte[] { 10, 9 };
		byte purpleRodent[] = new byte[] { 11, 9 };
		byte cowRodent[] = new byte[] { 12, 9 };
		byte cowRodent2[] = new byte[] { 17, 12, 19, 20 };
		byte strong[] = new byte[] { 62, 34 };
		byte faclass[] = new byte[] { 5, 6 };
		byte fascale[] = new byte[] { 10, 48, 6 };
		byte faname[] = new byte[] {
			21, 22, 23, 6
		};
		byte fclass[] = new byte[] { 49, 50 };
		byte fscale[] = new byte[] {
			13, 14, 15, 16
		};
		byte fname[] = new byte[] { 24, 25, 26 };
		byte dclass[] = new byte[] { 27, 28, 29 };
		byte dscale[] = new byte[] { 51, 52 };
		byte deffname[] = new byte[] { 30, 31, 32 };
		byte dcname[] = new byte[] { 33, 14, 34 };
		byte mclass[] = new byte[] { 36, 37, 38 };
		byte mscale[] = new byte[] { 39, 17, 12 };
		byte mname[] = new byte[] { 23, 40, 41 };
		byte skillC[] = new byte[] { 42, 43, 9 };
		byte aeff1[] = new byte[] { 0, 4 };
		byte aeff2[] = new byte[] { 1, 2, 4 };
		byte aeff3[] = new byte[] { 3, 4 };
		byte deff1[] = new byte[] { 44, 25 };
		byte deff2[] = new byte[] { 14, 46 };
		// Fourteen rows, one per item, and each row can have a different length; arrayPos below
		// also has fourteen slots.
		itemNameGlyphs = new byte[][] {
			{ 5, 6 }, { 47, 48, 6 }, { 21, 22, 23, 6 }, { 49, 50 }, { 13, 14, 15, 16 }, { 24, 25, 26 },
			{ 27, 28, 29 }, { 51, 52 }, { 30, 31, 32 }, { 33, 34, 35 }, { 36, 37, 38 }, { 10, 17, 12 }, { 23, 40, 41 },
			{ 42, 43, 9 }
		};
		// Row i lines up by position with weaponNames[i]; both have six entries.
		weaponNameGlyphs = new byte[][] {
			{ 7, 0 }, { 53, 54, 0 }, { 17, 55, 0 }, { 56, 57, 0 }, { 58, 59, 0 }, { 60, 61 }
		};
		// Six rows, matching the six armorNames entries by position.
		armorNameGlyphs = new byte[][] {
			{ 8, 9 }, { 10, 9 }, { 11, 9 }, { 12, 9 }, { 17, 12, 19, 20 }, { 62, 51 }
		};
		weaponNames = (new String[] {
			"\u5BF9\u5251", "\u96CC\u96C4\u5251", "\u9F99\u51E4\u5251", "\u9634\u9633\u5251", "\u65E5\u6708\u5251", "\u4E7E\u5764"
		});
		armorNames = (new String[] {
			"\u5E03\u7532", "\u8F7B\u7532", "\u85E4\u7532", "\u9CDE\u7532", "\u9F99\u9CDE\u6218\u888D", "\u56DB\u7075"
		});
		// 0x249f0 is 150000 and 0x30d40 is 200000, so the list reads 30000, 30000, 10000, 50000,
		// 150000, 200000, 150000.
		prices = (new int[] {
			30000, 30000, 10000, 50000, 0x249f0, 0x30d40, 0x249f0
		});
		// Seven flags, one per price, and all of them start false.
		unlocked = (new boolean[] {
			false, false, false, false, false, false, false
		});
		battleCount = 0;
		attackIndex = 1;
		attackHitCount = 10;
		attackHitCount2 = 10;
		defenseHitCount = 10;
		defenseHitCount2 = 10;
		originExp = 200;
		EscalationLimit = 200;
		originMP = 200;
		superEscalationLimit = 0;
		healthRecoveryLimit = 100;
		healthRecovery = 100;
		originMP2 = 190;
		superEscalationLimit2 = 200;
		potentialLimit = 200;
		bmp_x = 0;
		bmp_y = 0;
		backBuffer_speed_x = 5;
		backBuffer_speed_y = 3;
		radX = 0;
		itemCount = 0;
		roleLevel = 0;
		coinText = 0;
		placeMode = 0;
		timerCount = 0;
		// placeMode starts at 0, which matches neither of these two values.
		PLACE_CENTER = 1;
		PLACE_LEFT = 2;
		dummy_ = false;
		move_right = false;
		enter2bt = false;
		move_down = false;
		pauseSelect = false;
		sbog = false;
		sbag = false;
		usePointer = false;
		move_left = false;
		move_up = false;
		monsterTimerCount = 0;
		tempb = 0;
		projectileIndex2 = 20;
		projectileTimer = 0;
		projectileType = 50;
		timerCount2 = 0;
		lifePrev = 15;
		lifeType = 0;
		lifeOffset = 30;
		lifeSpeed = 1;
		toneTimer = 0;
		projectileCount = 0;
		projectileDir = 0;
		projectileTimer2 = 0;
		expDivide2 = 10;
		hpDivide2 = 1;
		effectSpeed = 1;
		effectX = 1;
		effectY = 1;
		effectOffsetX = 1;
		// Each screen, option and tab id equals the number in its name, so SCREEN_25 is 25 and
		// TAB_0 is 0.
		SCREEN_0 = 0;
		SCREEN_1 = 1;
		SCREEN_2 = 2;
		SCREEN_3 = 3;
		SCREEN_4 = 4;
		SCREEN_5 = 5;
		SCREEN_6 = 6;
		SCREEN_7 = 7;
		SCREEN_8 = 8;
		SCREEN_9 = 9;
		SCREEN_10 = 10;
		SCREEN_13 = 13;
		SCREEN_14 = 14;
		SCREEN_15 = 15;
		SCREEN_19 = 19;
		SCREEN_20 = 20;
		SCREEN_21 = 21;
		SCREEN_22 = 22;
		SCREEN_23 = 23;
		SCREEN_24 = 24;
		SCREEN_25 = 25;
		SCREEN_26 = 26;
		SCREEN_27 = 27;
		SCREEN_28 = 28;
		SCREEN_30 = 30;
		OPTION_0 = 0;
		OPTION_1 = 1;
		OPTION_2 = 2;
		OPTION_3 = 3;
		OPTION_4 = 4;
		OPTION_5 = 5;
		OPTION_6 = 6;
		OPTION_7 = 7;
		OPTION_8 = 8;
		OPTION_9 = 9;
		OPTION_10 = 10;
		OPTION_11 = 11;
		TAB_0 = 0;
		TAB_1 = 1;
		TAB_2 = 2;
		TAB_3 = 3;
		TAB_4 = 4;
		TAB_5 = 5;
		TAB_6 = 6;
		currentTab = 0;
		bannerX = 20;
		// Starts 100 pixels past the right edge; on a screen 240 wide that is x = 340.
		bannerStartX = GameScreen.width + 100;
		bannerOffset = 0;
		bannerTimer = 0;
		bannerY = 20;
		// slideInX begins 110 pixels left of the screen, and slideOutX begins exactly at the right
		// edge.
		slideInX = -110;
		slideInY = 20;
		slideOutX = GameScreen.width;
		slideOutY = 20;
		slideTimer = 0;
		slideStep = 2;
		slideState = 0;
		// -1 is below every row index, which counts up from 0.
		selectedRow = -1;
		pendingRow = -1;
		titleOffsetY = -30;
		// Integer division, so a screen 320 high gives a menuTop of 106.
		menuTop = GameScreen.height / 3;
		tipText = null;
		tipTitle = null;
		messages = new Vector();
		frameSets = new int[][] {
			{ 7, 8, 9, 10, 21 }, { 7, 8, 9, 10, 22 }, { 12, 13, 14, 15, 23 }, { 7, 8, 9, 10, 24 },
			{ 7, 8, 9, 10, 25 }, { 17, 18, 19, 20, 41 }
		};
		armyList = new ItemBag();
		battleStats = new ItemBag();
		accessoryBag = new ItemBag();
		armorIndex = 0;
		enemyState = 0;
		frameTick = 0;
		boostType = 0;
		bonusSlot = -1;
		saveSlot = 0;
		// 25 is the value of SCREEN_25. The Game.flag branch at the end of the constructor
		// replaces it with 26.
		screenMode = 25;
		animTimer = 0;
		keyState = 1;
		cooldownSlot = 0;
		lastFrameTime2 = 0;
		lastAction = 1;
		buttonFocus = 0;
		quantity = 1;
		quantity2 = 1;
		coinSlot = 99;
		keySlot = 0;
		holdAction = 0;
		phase = 0;
		backBuffer2 = null;
		graphics = null;
		fontBold = true;
		consumableScroll = 0;
		weaponScroll = 0;
		armorScroll = 0;
		delayCount = 0;
		attackCount = 0;
		defenseCount = 0;
		slotScrollTop = 0;
		lastFrameTime = 0L;
		blinkDelay = 500;
		blinkPhase = 0;
		highlightRow = 5;
		actionStep = 2;
		charCount = 1;
		helpText = "\u4f7f\u7528";
		creditsText = "\u8bbe\u4e3a\u5feb\u6377\u952e";
		costLabel = "\u4ef7\u683c\uff1a";
		endingText = "\u51fa\u552e";
		equipLabel = "\u88c5\u5907";
		buttonText = "\u8d2d\u4e70";
		cancelLabel = "\u53d6\u6d88";
		gameOverText = "\u67e5\u770b";
		header = "\u88c5\u5907\u524d";
		rightTitle = "\u88c5\u5907\u540e";
		hintText = "\u751f\u547d:";
		attackLabel = "\u653b\u51fb:";
		defenseLabel = "\u9632\u5fa1:";
		labelSkillName = "\u7279\u6280:";
		infoText = "\u6781\u9650\u6280:";
		labelItemName = "\u9644\u52a0:";
		// 16711680 is 0xFF0000 and 65280 is 0x00FF00, the pure red and pure green channels in the
		// 0xRRGGBB form that Graphics.setColor takes.
		decreaseColor = 16711680;
		increaseColor = 65280;
		leftLabels = new String[] {
			"\u6b66\u5668\u7279\u6280", "\u6781\u9650\u653b\u51fb", "\u9644\u52a0\u6548\u679c"
		};
		attackDescs = new String[] {
			"\u7259\u8fde", "\u65cb\u98ce", "\u6f9c\u821e", "\u5343\u51fb", "\u534a\u6708", "\u8000\u65e5"
		};
		attackTips = new String[] {
			"\u864e\u989a", "\u53cc\u9f99\u76d8\u5347", "\u6a2a\u626b\u5343\u519b", "\u65e0\u9650\u5e7b\u60f3", "\u6781\u9650\u8ffd\u6708", "\u5f27\u5149\u7275\u5f15"
		};
		armorTypes = new String[] {
			"\u65e0", "\u65e0", "\u65e0", "\u65e0", "\u6c14\u529b\u6062\u590d", "\u6c14\u529b\u6062\u590d"
		};
		visibleRows = 4;
		rowGap = 10;
		bounceAmount = 5;
		hudOffset = 7;
		savedScore = 0;
		frameCounter = 0;
		musicId = 0;
		frameCount = 0;
		scrollPos = 0;
		new Random();
		loadState = 0;
		selectedLine = 0;
		pulseRadiusInner = 1;
		pressCount = 5;
		pulseRadiusOuter = 10;
		holdCount = 20;
		panelHeight = 100;
		panelX = 0;
		// Puts the panel's bottom edge on the screen's bottom edge. On a screen 320 high, panelY
		// is 320 - 100 = 220. panelHeight must be assigned before this line, and keyHoldTimer
		// copies the result below.
		panelY = GameScreen.height - panelHeight;
		lastHeldKey = 240;
		halfW = 0;
		halfH = 0;
		keyRepeatTimer = GameScreen.width;
		keyHoldTimer = panelY;
		// Six labels, paired by position with the six stageThresholds entries.
		buttonLabels = (new String[] {
			"\u8BD5\u73A9\u5173", "\u6CB3\u5CB8", "\u66F9\u8425", "\u8FDE\u8239", "\u66F9\u8425", "\u8FDE\u8239"
		});
		stageThresholds = (new int[] {
			5, 26, 30, 45, 50, 64
		});
		animDelay = 100;
		animFrame = 0;
		animFrameMax = 4;
		difficulty3 = 2;
		currentZone = 0;
		cursorSpeed = 0;
		cursorDelay = 0;
		levels = new byte[] {
			0, 0, 2, 4, 6, 0
		};
		levels2 = new byte[] {
			0, 1, 3, 5, 6, 0
		};
		miji = new StringBuffer();
		strB = new StringBuffer();
		// Seven entries. levelWeapons and levelArmors also have seven entries, while levelScores
		// has six.
		levelA = new String[] {
			"\u65E0", "\u6821\u5C09", "\u4E2D\u90CE\u5C06", "\u536B\u5C06\u519B", "\u8F66\u9A91\u5C06\u519B", "\u9AA0\u9A91\u5C06\u519B", "\u5927\u5C06\u519B"
		};
		strA = "\u5C01\u8D4F\uFF08\u63095\u952E\u63D0\u5347\uFF09:";
		levelMiji = "\u5B98\u804C\u63D0\u5347\u540E\u4EBA\u7269\u7684\u5C5E\u6027\u4F1A\u5F97\u5230\u63D0\u9AD8\u540C\u65F6\u4E5F\u4F1A\u5F00\u542F\u7EDD\u5927\u591A\u6570\u88C5\u5907\u7684\u4F7F\u7528\u6743\u9650\u3002";
		levelScores = new int[] {
			500, 1200, 2600, 4400, 6500, 10000
		};
		// A -1 appears at positions 0, 2 and 4. Positions 1, 3, 5 and 6 hold 1, 2, 3 and 4.
		levelWeapons = new int[] {
			-1, 1, -1, 2, -1, 3, 4
		};
		// A -1 appears at positions 0, 1, 3 and 5. Positions 2, 4 and 6 hold 2, 3 and 4.
		levelArmors = new int[] {
			-1, -1, 2, -1, 3, -1, 4
		};
		pageFlip = 1;
		bestScore = 0;
		inputPhase = 0;
		blinkColor = 14276889;
		dialogChoice = 8740418;
		dialogY = 50;
		pendingState = 10;
		borderColor2 = 2;
		nextState = 5;
		barWidth2 = 1;
		dialogState2 = 2;
		barHeight = 1;
		musicPriority = 1;
		dialogPadding = 0;
		digitWidth = 0;
		baseA = 2;
		digitHeight = 0;
		dialogCols = 0;
		hintState = null;
		String infoCur[] = (new String[] {
			"\u901a\u8FC7\u4E0D\u540C\u7B49\u7EA7\u7684\u6311\u6218\u4F1A\u83B7\u5F97\u4E0D\u540C\u7684\u5956\u52B1", "\u8BF7\u9009\u62E9\u6311\u6218\u5185\u5BB9", "\u8BF7\u9009\u62E9\u6311\u6218\u5185\u5BB9", "\u8BF7\u9009\u62E9\u6311\u6218\u5185\u5BB9"
		});
		textListA = (new String[] {
			"\u521D\u7EA7\u6311\u6218", "\u4E2D\u7EA7\u6311\u6218", "\u9AD8\u7EA7\u6311\u6218"
		});
		textListB = (new String[] {
			"\u5F13\u8170\u59EC", "\u6708\u591C\u7684\u5B64\u8776 ", "\u6218\u72EE\u5B50", "\u566C\u9B42\u8840\u5251"
		});
		// The row lengths 4, 4 and 1 equal the lengths of textListB, textListC and textListD.
		colorListA = (new byte[][] {
			{
				74, 75, 76, 76
			}, {
				78, 79, 80, 81
			}, {
				82
			}
		});
		textListC = (new String[] {
			"\u7470\u4E3D\u51B0\u4E0E\u706B", "\u75BE\u98CE\u6012\u6D9B ", "\u65E0\u6240\u9041\u5F62", "\u5FE0\u8D1E\u7684\u575A\u77F3"
		});
		textListD = (new String[] {
			"\u8BF8\u795E\u7684\u9EC4\u660F"
		});
		// Three entries, the same count as textListA.
		textListE = (new String[] {
			"\u6311\u6218\u5956\u52B1 \u6B66\u52CB1000\u3002", "\u6311\u6218\u5956\u52B1 \u6B66\u52CB1500\u3002", "\u6311\u6218\u5956\u52B1 \u6B66\u52CB5000\u3002"
		});
		pif = null;
		scrollLeft = true;
		localTickC = 0;
		localTickD = 0;
		localTickE = 0;
		localTickF = 2;
		firstX = 0;
		firstY = 0;
		tabs = 40;
		// Depends on tabs from the line above: 40 - 20 = 20.
		firstTab = tabs - 20;
		leftX = 0;
		positionX = 0;
		tabIndex = 0;
		currentNum = 0;
		offsetX = 0;
		offsetY = 0;
		scrollX = 0;
		scrollY = 0;
		intXmonSpeed = 8;
		intYmonSpeed = 2;
		buttonIndex = 0;
		gamea = true;
		buttonW = 0;
		buttonOffset = 0;
		// Screen height minus Game.barHeight, so Game.barHeight must already be set.
		animH = GameScreen.height - Game.barHeight;
		fire = false;
		enter2 = false;
		lastTab = 2;
		itemLimit = 100;
		// All of these collections start empty rather than null.
		vectorItems = new Vector();
		vectorPlatforms = new Vector();
		vectorMonsters = new Vector();
		vectorBombs = new Vector();
		vectorBombs2 = new Vector();
		vectorNpc = new Vector();
		vectorBombs3 = new Vector();
		// Reads lastTab, which is assigned a few lines up: 24 + (2 << 1) = 28.
		capacity = 24 + (lastTab << 1);
		size = 0;
		// Fourteen zero slots, the same count as the rows of itemNameGlyphs.
		arrayPos = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0
		};
		keysP = new Stack();
		playerIndex = 0;
		drawStr = "\u83B7\u5F97\u9053\u5177";
		offsetA = 0;
		paused = false;
		// Text width plus 4, because lastTab << 1 is 4. Setting drawX to the negative of that
		// places the whole string left of x = 0. For example, text 64 pixels wide gives drawStrW
		// 68 and drawX -68. Game.font must exist before construction.
		drawStrW = Game.font.stringWidth(drawStr) + (lastTab << 1);
		drawX = -drawStrW;
		drawY = 0;
		orbR = 20;
		ang = 0;
		musicIndex = 1;
		bgmPlaying = 0;
		sleep = false;
		sleepValue = 7000L;
		noInputTimer = 0L;
		jumpW = false;
		jumpForce = 500;
		soundIndex = 40;
		sleepValueTemp = 0;
		musicIndex3 = 5;
		effectIndex = 1;
		effectIndex3 = 2;
		pauseTextOffset = 0;
		pauseSelectAnimY = false;
		pauseMusicIndex = 1;
		pauseStartTime = 0L;
		timeCur = 500L;
		gameOver = false;
		drawPauseFlag = 0;
		// Five slots that start null.
		spImages = new Image[5];
		spImageW = 2;
		spImageH = 0;
		spImageZero = true;
		spTop = 0;
		spLeft = 0;
		spRight = 0;
		spBottom = 0;
		spFrame = 0;
		alpha = -30;
		timeLoop = 3;
		popupTimer = 0;
		// On a 240 by 320 screen, popupCenterX is 120 and popupTop is 160 - 50 = 110.
		popupCenterX = GameScreen.width >> 1;
		popupTop = (GameScreen.height >> 1) - 50;
		popupRowHeight = 35;
		popupMargin = 30;
		popupIndex = 0;
		// Divides before multiplying. A width of 240 gives 80 * 2 = 160, and a width of 250 gives
		// 83 * 2 = 166.
		sidePanelX = GameScreen.width / 3 * 2;
		sidePanelPadding = 15;
		sidePanelScroll = 0;
		sidePanelRow = 0;
		sidePanelTimer = 0;
		sidePanelLineHeight = 18;
		sidePanelOpen = false;
		flashCount = 0;
		flashLimit = 3;
		flashTimer = 0;
		flashInterval = 2;
		noticeIndex = 0;
		noticeTimer = 0;
		noticeVisible = true;
		noticeId = -1;
		noticeOffset = 0;
		noticeSpeed = 20;
		noticeX = 0;
		noticeDone = false;
		noticeSource = null;
		noticeY = -40;
		noticeImage = null;
		noticeArgs = new int[3];
		// Published only after every field above has been set and before SpriteGroups and initLogo
		// run, so any getInstance call made while they run already returns this fully filled
		// object.
		instance = this;
		spriteManager = new SpriteGroups();
		// With Game.flag set, the starting screen becomes 26 and initLogo runs last. Without it,
		// screenMode stays at 25 and initLogo is not called here.
		if(Game.flag)
		{
			screenMode = 26;
			initLogo();
		}
	}

	/**
	 * Returns the static field and never creates an object. It gives null before any construction
	 * and the most recently constructed object after that.
	 */
	public static ConditionRegistry getInstance()
	{
		return instance;
	}
}
