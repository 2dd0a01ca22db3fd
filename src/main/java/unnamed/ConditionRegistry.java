/*
 * Holds the game's shared mutable state as plain public fields: flags, counters, sprites, images,
 * layout sizes, text and lists that other classes read and write directly. No method here checks
 * or derives any value, so every rule about when a field is valid lives in the code that touches
 * it. A static instance field gives one global access point. A few images, flags and screen
 * numbers are static themselves, so they are shared by every object of this class. Instance fields
 * without an initializer start at the Java defaults of null, zero or false.
 */
package unnamed;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Random;
import java.io.IOException;
import Default.GameMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;


/**
 * Declared final, so it cannot be subclassed; with every member public, any class in the program
 * can read or overwrite any field directly.
 */
public final class ConditionRegistry {
	/**
	 * Set near the end of the constructor, so it stays null until the first construction reaches
	 * that step. Each later construction overwrites it with the newer object.
	 */
    // 单例实例

    /**
     * Static and never assigned in this class, so it holds null until other code stores an object
     * in it; readers must not assume it is set.
     */
    public static ConditionRegistry instance;

    /**
     * busy and finishRequested both start false and are plain, non-volatile fields, so nothing
     * here signals a reader when either one changes.
     */
    public boolean busy = false;

    public boolean finishRequested = false;
	/** 主角精灵 */
    /**
     * Sprite whose current animation and frame decide how a hit sprite reacts, and whose position
     * receives spawned traps; it is dereferenced on every WAS_HIT hit, so it must be set before
     * either update runs.
     */
    /**
     * The reference sprite for distance checks, facing and repositioning. updatePlayer returns
     * early when it is null, but the AI routines read player.x with no check, so it must be set
     * before any enemy update.
     */

    /**
     * These sprite references start null; code that draws or moves them has to create them or
     * check for null first.
     */
    public Sprite player;
    /**
     * Updated by updateBoss only when non-null. spriteId 27 takes the flyer path and any other
     * id takes the hover path.
     */
    /**
     * Sprite created by createMission to replace the matching layer-12 sprite when the selected
     * mission has kind 4.
     */

    public Sprite bossSprite;
    /**
     * Last sprite whose spriteId matched in selectRole; when several match, the later one in the
     * layer wins.
     */

    public Sprite lastTarget;

    public Sprite target;
    /**
     * Pool of 12 hidden type-14 actors, created at load step 7.
     */
    /**
     * Every non-null entry is hidden and moved to (-10, -10) after each runGameStep call.
     */

    /**
     * actors and enemies are declared but never sized here, so both stay null until an array is
     * assigned; reading length before that throws NullPointerException.
     */
    public Sprite[] actors;

    public Sprite[] enemies;

    /**
     * Type-25 (Emotion) actor, created at load step 2; playEmotion shows it over a sprite.
     */
    public Sprite cursorSprite;

    public Sprite effectSprite;

    public Sprite shadowSprite;

    public Sprite pointerSprite;

    public Sprite iconSprite;

    public Sprite markerSprite;

    /**
     * Every new object gets its own array of three empty slots, so valid indexes run from 0 to 2;
     * currentStrip starts at 0, the first of them.
     */
    public Sprite[] sliceStrips = new Sprite[3];

    public int currentStrip = 0;

    /**
     * These strings start null rather than empty, so code that measures or draws them must handle
     * null.
     */
    public String displayedRandomThing = null;

    public String visibleLabel2 = null;

    public String tempTempTemp_name = null;

    public boolean dirtyThing3 = false;

    public boolean loading = false;

    public boolean loaded = false;

    public boolean gameOver = false;

    /**
     * vibrationEnabled, soundEnabled and musicEnabled start true, so a new object has all three
     * outputs on until something turns them off.
     */
    public boolean vibrationEnabled = true;

    public boolean inBattle = false;

    public boolean inMenu = false;

    public boolean soundEnabled = true;

    public boolean paused = false;

    public boolean musicEnabled = true;

    public boolean levelComplete = false;

    public boolean showHud = true;

    public boolean showMap = false;
    /**
     * True until spriteId 1 is first brought to zero health in updateSprite3 without autoFight or
     * allowSpecial; that first defeat loads a script and refills health instead of killing it.
     */

    /**
     * firstRun starts true, as do showHud, canContinue and showCursor; the surrounding state flags
     * start false.
     */
    public boolean firstRun = true;

    public boolean dialogOpen = false;

    public boolean shopOpen = false;

    public boolean inventoryOpen = false;

    public boolean saving = false;

    public boolean restoring = false;

    public boolean scrolling = false;

    public boolean fading = false;

    public boolean canContinue = true;

    public boolean victory = false;

    public int turnCount = 0;

    public String statusText;

    public String hintText;
    /**
     * Used by drawWind as a delay counter before windSprite's animation plays.
     */

    public int selectedIndex = 0;

    public String pendingMessage = null;
    /**
     * Compared with 77 and 72 to decide whether a defeated spriteId 5 or 7 is refilled and sent
     * into the next script instead of dying.
     */

    /**
     * level starts at 1, while experience, gold and score start at 0, so a fresh object pairs
     * level 1 with nothing earned.
     */
    public int level = 1;

    public int experience;
	/** 玩家金币数量 */
    /**
     * Checked against prices for unlocks and raised by the merit amount when the merit popup
     * finishes.
     */

    public int gold = 0;

    public int score = 0;

    /**
     * gameState and previousState have no initializer, so both start at 0, the same value subState
     * is given explicitly; as bytes they can only hold -128 to 127.
     */
    public byte gameState;

    public byte previousState;

    public byte subState = 0;

    public boolean keyLocked = false;

    public boolean redrawAll = false;

    public boolean animating = false;

    public boolean showCursor = true;

    public boolean blinkOn = false;

    /**
     * A byte counter wraps from 127 to -128 when incremented past its range, so code that counts
     * with it must reset it before then.
     */
    public byte blinkCounter = 0;

    public Image backgroundImage;


    public Image logoImage;
    /**
     * Static, so one banner image serves all instances. loadStageBanner replaces it, and
     * paintScene draws it while allowSpecial is set.
     */

    /**
     * Static, unlike most images here, so the one font image is shared by every instance and can
     * be used from static code.
     */
    public static Image fontImage;
	/** 对话框边框图片 */
    /** Frame image used around menu/stat sections. */

    public Image frameImage;
    /** Digit image for the values of the stats rows. */

    public Image panelImage;
    /**
     * Its right half is the only part drawn, as the animated arrow on the option pages.
     */
    /** Arrow drawn on both sides of the selected menu tab. */

    public Image arrowImage;
    /**
     * Sheet of four equal-width icon slots; drawItemMarkers picks a slot by sprite id.
     */

    public Image cursorImage;

    public Image hpBarImage;

    public Image mpBarImage;

    public Image portraitImage;

    public Image tileImage;

    public Image iconImage;

    public Image buttonImage;

    public Image menuImage;

    public Image dialogImage;

    /**
     * numberImage and smallNumberImage are static as well, so loading them once serves all
     * instances.
     */
    public static Image numberImage;

    public static Image smallNumberImage;

    public Image shadowImage;

    public Image effectImage;

    public Image heroImage;

    public Image enemyImage;

    public Image bossImage;

    public Image itemImage;

    public Image skillImage;


    public Image miniMapImage;

    /**
     * overlayImage and selectedSprite are set to null explicitly, which matches the default, and
     * overlayVisible below starts false.
     */
    public Image overlayImage = null;

    public Sprite selectedSprite = null;

    public boolean overlayVisible = false;

    public String overlayText;

    public Image statusImage;

    public Image weaponImage;

    public Image armorImage;

    public Image accessoryImage;

    public Image equipFrameImage;

    public Image shopImage;

    public Image coinImage;

    public Image starImage;

    public Image lockImage;

    /**
     * The static face image array is null until created, and each element is null until filled, so
     * both levels need checking before drawing.
     */
    public static Image[] faceImages;

    public static Image loadingImage;

    public Image borderImage;

    public Image cornerImage;

    public Image scrollImage;

    public Image selectImage;

    public Image confirmImage;

    public Image cancelImage;

    public Image arrowUpImage;

    public Image arrowDownImage;

    public Image arrowLeftImage;

    public Image arrowRightImage;

    public Image victoryImage;

    public Image defeatImage;

    /**
     * formationIndex starts at 0. The offset table below holds 64 pairs and is built anew for
     * every object. Entries 26 to 44 and entries 45 to 63 are the same 19 pairs, and entries 0 to
     * 4 match 26 to 30, a row of five at y 0 with x going from -48 to 48 in steps of 24. Every
     * value lies between -72 and 72, so all of them fit in a byte.
     */
    public int formationIndex = 0;

    // x/y offset pairs, in steps of 12 and 24
    public byte[][] formationOffsets = {{-48, 0}, {-24, 0}, {0, 0}, {24, 0}, {48, 0}, {-72, -24}, {-48, -48}, {-48, 0}, {-24, -24},
            {0, -24}, {0, 24}, {-24, 24}, {0, 48}, {24, 24}, {24, 48}, {24, 72}, {48, 72}, {24, -24}, {24, -48},
            {0, -48}, {0, -72}, {-24, -72}, {24, -72}, {48, -48}, {48, -24}, {72, -24}, {-48, 0}, {-24, 0}, {0, 0},
            {24, 0}, {48, 0}, {-72, -12}, {-48, -12}, {-24, -12}, {-24, -36}, {-24, 12}, {-24, 36}, {0, -12}, {0, -36},
            {48, -36}, {24, -12}, {0, 12}, {48, 12}, {48, -12}, {72, -12}, {-48, 0}, {-24, 0}, {0, 0}, {24, 0}, {48, 0},
            {-72, -12}, {-48, -12}, {-24, -12}, {-24, -36}, {-24, 12}, {-24, 36}, {0, -12}, {0, -36}, {48, -36},
            {24, -12}, {0, 12}, {48, 12}, {48, -12}, {72, -12}};

    /**
     * The map arrays and grids are null until assigned; the rows of a byte[][] can differ in
     * length, so one row's length says nothing about another's.
     */
    public byte[] tileData;

    public byte[] mapLayer;

    public byte[] collisionData;
    /**
     * resetState replaces it with a new zeroed 14-byte array and sets firstPickupDone back to 0
     * alongside it.
     */
	/** 事件标志数组 */

    public byte[] eventData;

    public byte[] npcData;

    public byte[][] mapGrid;

    public byte[][] eventGrid;

    public byte[][] spawnGrid;

    /**
     * Four separate arrays with no shared length check, so if one index is used across all four,
     * whoever fills them must keep their lengths equal.
     */
    public String[] menuItems;

    public String[] menuDescriptions;

    public int[] menuValues;

    public boolean[] menuEnabled;

    /**
     * These sizes and coordinates start at 0, and an integer division by mapWidth, tileWidth or a
     * similar field before it is set throws ArithmeticException.
     */
    public int mapWidth;
    /**
     * Level term for computeStats: every bonus there is scaled by expLevel - 1, so the value 1
     * that resetState sets adds nothing. Each step above 1 adds 15 to maxHp, 150 to expToNextLevel, 2 to
     * attack and 1 to defense.
     */

    public int expLevel;

    public int cameraX;

    public int cameraY;

    public int viewWidth;

    public int viewHeight;

    public int tileWidth;

    public int tileHeight;

    public int screenWidth;

    public int screenHeight;

    public int centerX;

    public int centerY;

    public int scrollX;

    public int scrollY;

    public int targetX;

    public int targetY;

    public int cursorCol;

    public int startX;

    public int startY;

    public int endX;

    public int endY;

    public int offsetX;
    /**
     * Set to the spawned target's spriteId, narrowed to a byte.
     */

    public byte direction;

    public int stepCount;

    public byte facing;

    public byte moveFrame;

    public boolean moving;

    public boolean running;

    public boolean challengeActive;

    public boolean encounterReady;

    public boolean eventRunning;

    public boolean cameraLocked;

    /**
     * debugMode and demoMode are static and start false; setting either one on any path affects
     * every instance at once.
     */
    public static boolean debugMode = false;

    public boolean needsRepaint;

    public boolean transitionActive;

    public static boolean demoMode = false;

    public boolean autoBattle;

    public byte partySize;

    public byte enemyCount;

    public byte activeMember;

    public byte activeEnemy;

    public byte turnOrder;

    public byte actionType;

    public int damage;

    public byte skillIndex;

    public byte itemIndex;

    public int attackPower;

    public int defensePower;

    public int healAmount;

    public int expGained;

    /**
     * From here to screenPause the instance screen bytes have no initializer, so all of them equal
     * 0, and comparing a value against two unset ones matches both.
     */
    public byte screenLogo;

    public byte screenTitle;

    public byte screenMenu;

    public byte screenMap;

    public byte screenBattle;

    public byte screenShop;

    public byte screenInventory;

    public byte screenStatus;

    public byte screenSave;

    public byte screenLoad;

    public byte screenOptions;

    public byte screenHelp;

    public byte screenAbout;

    public byte screenDialog;

    public byte screenEquip;

    public byte screenSkill;

    public byte screenItem;

    public byte screenGameOver;

    public byte screenEnding;

    /**
     * screenCredits, screenVictory, screenWorld, screenTown and screenDungeon are static but not
     * final, so any code can reassign them and every instance sees the change.
     */
    public static byte screenCredits = 11;

    public static byte screenVictory = 12;

    public byte screenDefeat;

    public byte screenLevelUp;

    public byte screenPause;

    public static byte screenWorld = 16;

    public static byte screenTown = 17;

    public static byte screenDungeon = 18;

    /**
     * The action bytes also have no initializer and all start at 0, so they are indistinguishable
     * until assigned.
     */
    public byte actionAttack;

    public byte actionSkill;

    public byte actionItem;

    public byte actionDefend;

    public byte actionEscape;

    public byte actionEquip;

    public byte actionStatus;

    public byte actionSave;

    public byte actionLoad;

    public byte actionOptions;

    public byte actionQuit;

    public byte actionBuy;

    public byte actionSell;

    public byte actionUse;

    public byte actionDrop;

    public byte actionTalk;

    public byte actionSearch;

    public byte actionRest;

    public byte actionMove;

    public byte actionWait;

    public byte actionConfirm;

    public byte actionCancel;

    public byte actionNext;

    public byte actionPrevious;

    public byte actionUp;

    public byte actionDown;

    public byte actionLeft;

    public byte actionRight;

    public byte actionFire;

    public byte actionMenu;

    public byte actionHelp;

    /**
     * Stats start at 0, so hp equals maxHp and mp equals maxMp until something sets them.
     */
    public int hp;
    /**
     * Divisor of the red bar's fill width, so it must not be zero while the stats page is drawn.
     */

    public int maxHp;

    public int mp;

    public int maxMp;
    /**
     * attack, defense and maxHp are outputs of computeStats, and spriteId 27 in initUnitStats
     * copies them into a sprite, so they are stale until computeStats has run.
     */
    /**
     * Current stats. Mode 8 shows them in its left column and uses them as the baseline that
     * decides the color of each projected value.
     */
    /**
     * Current attack. Mode 7 prints it in the left column and compares the projected value against
     * it.
     */

    public int attack;

    public int defense;

    public int agility;

    public int luck;

    public int nextLevelExp;

    public int battleTimer;

    /**
     * Static and not final, so a change made anywhere alters the value for every instance; it
     * starts at 45.
     */
    public static int frameDelay = 45;

    public int frameCounter;

    public byte animDirection;

    public int popupX;

    public int popupY;

    public int popupWidth;

    public int popupHeight;

    public int popupTimer;

    public int popupValue;

    public String popupTitle;

    public String popupMessage;
	/**
	 * Its toString is printed to standard output after every non-coin pickup in updateDrops.
	 */
	/**
	 * Head element is dropped by tickMessageQueue on a fixed timer.
	 */

    /**
     * Vector methods are synchronized per call, but the field itself starts null and must be
     * created before use.
     */
    public Vector messageQueue;

    public int[][] enemyStats;
    /**
     * Static, so resetState clears it for every instance at once.
     */
    /**
     * Static, so it keeps its value across scene loads; stage 1 remaps it through mapSpriteIndex
     * and copies the result to GameData.currentMap.
     */
    /**
     * Static, so it is shared by every instance; it is saved and restored as a single byte.
     */

    /**
     * currentMapId and fadeMode further down are static bytes starting at 0, shared across all
     * instances.
     */
    public static byte currentMapId = 0;

    /**
     * Entries are signed bytes, so a stored value above 127 reads back negative unless it is
     * masked with 0xFF.
     */
    public byte[] groundIndices;

    public byte[] objectIndices;

    public byte[] skyIndices;

    public byte layerCount;

    public byte activeLayer;

    public int layerOffset;

    public byte tileSize;

    public int[] palette;

    public int[] fadeColors;

    public int[] gradient;

    public static byte fadeMode = 0;

    public byte fadeSpeed;

    public byte fadeTarget;

    public int fadeColor;

    public byte weather;

    public byte weatherIntensity;

    public int weatherTimer;

    /**
     * Key codes are bytes defaulting to 0, so until they are assigned they all compare equal to
     * each other.
     */
    public byte keyUp;

    public byte keyDown;

    public byte keyLeft;

    public byte keyRight;

    public byte keyFire;

    public byte keySoftLeft;

    public byte keySoftRight;

    public byte keyStar;

    public byte keyPound;

    public byte keyNum1;

    public byte keyNum3;

    public byte keyNum7;

    public byte keyNum9;

    public byte keyClear;
    /**
     * Key bits of the previous direction press. A zero value means no press is pending.
     */

    public int lastKey;

    public int keyRepeat;
    /**
     * Screen-sized off-screen image, created once at load step 0 and only when doubleBuffered is
     * set. Later loads reuse it but fetch its Graphics again.
     */

    public Image bufferImage;

    public Graphics bufferGraphics;

    /**
     * soundLoaded and musicPlaying start false and are static, so they describe the audio state
     * for the whole program rather than per object.
     */
    public static boolean soundLoaded = false;

    public static boolean musicPlaying = false;

    /**
     * volumeLevel starts at 4 and currentTrack at 0, both static, so every instance reads the same
     * audio settings.
     */
    public static int volumeLevel = 4;

    public static int currentTrack = 0;

    public boolean vibrating;

    public static int vibrateDuration = 0;
    /**
     * Selects which chunk loadGameStep runs next: 0 through 9, then 10 once loading is finished.
     */
    /**
     * In the loading variant the scene stages start only once this reaches 10; until then each
     * call goes to loadGameStep.
     */

    public int loadStep;

    public int loadTotal;

    public int progressX;

    public int progressY;

    public int progressWidth;

    public int progressHeight;

    public int progressValue;

    public Image splashImage;

    /**
     * startTime is a long while saveMenuRow below is an int, so storing a difference of long times
     * in it needs a cast, and anything above 2147483647 is cut off.
     */
    public long startTime;

    public int saveMenuRow;

    public int timeLimit;

    public Image clockImage;

    public byte clockHours;

    public byte clockMinutes;

    public int saveCount;

    public int playTime;

    /**
     * These texts start null, and a null String passed to Graphics.drawString throws
     * NullPointerException, so they must be set before drawing.
     */
    public String textOk;

    public String textBack;

    public String textYes;

    public String textNo;

    public String textStart;

    public String textContinue;

    public String textOptions;

    public String textHelp;

    public String textAbout;

    public String textExit;

    public String textSound;

    public String textOn;

    public String textOff;

    public String textLoading;

    public String textSaving;

    public String textPaused;

    public int textLineCount;

    public int textLineHeight;

    public String[] helpLines;

    public String[] aboutLines;

    public String[] storyLines;

    public String[] endingLines;

    public Image textBoxImage;

    public int textBoxX;

    public int textBoxY;

    public int textBoxWidth;

    public int textBoxHeight;
    /**
     * Rendered by drawPopup before the cursor and name label, so both sit on top of it.
     */

    public TypewriterPager dialog;

    public int dialogIndex;

    public int dialogLine;

    public int dialogPage;

    public int dialogSpeaker;

    public int dialogTimer;

    public byte dialogState;

    public int shopIndex;

    public int shopScroll;

    public int shopPrice;

    public int shopQuantity;

    public int shopTotal;
    /**
     * Number of rows in the unlock list; it bounds unlockCursor.
     */

    public int shopItemCount;

    public int shopX;

    public int shopY;

    public int shopWidth;

    public int shopHeight;

    public int shopRowHeight;

    public int shopVisibleRows;

    public int shopCategory;

    /**
     * Names and prices are separate arrays with no length check between them, so one index must be
     * valid for both.
     */
    public String[] shopItemNames;

    public int[] shopItemPrices;

    public int inventoryIndex;

    public int inventoryScroll;

    public int inventoryCount;

    public int inventoryX;

    public int inventoryY;

    public int inventoryWidth;

    public int inventoryHeight;

    /**
     * Items and quantities are signed bytes, so a quantity above 127 cannot be stored without
     * reading back negative.
     */
    public byte[] inventoryItems;

    public byte[] inventoryQuantities;

    /**
     * Both buffers start null; a StringBuffer must be created before append is called on it.
     */
    public StringBuffer inputBuffer;

    public StringBuffer outputBuffer;

    public String[] wrappedLines;

    public String playerName;

    public String saveName;

    public int[] equipSlots;

    public int[] skillLevels;

    public int[] skillCosts;

    public byte equipIndex;

    public int statusX;

    public int statusY;

    public int statusWidth;

    public int statusHeight;

    public int statusPage;

    public int statusScroll;

    public int skillCursor;

    public int skillScroll;

    public int skillCount;

    public int equipCursor;

    public int equipScroll;

    public int equipCount;

    public byte optionCursor;

    public byte optionCount;

    public byte languageIndex;

    public byte controlScheme;

    public byte brightness;

    public String versionText;

    public String[] optionNames;

    public String[] optionValues;

    /**
     * questFlags is a two-level array; both the outer array and each inner row must exist before a
     * flag is read or written.
     */
    public byte[][] questFlags;

    public String[] questNames;

    public String[] questDescriptions;

    public String[] npcNames;

    public String currentQuest;

    public boolean questUpdated;

    public int questIndex;

    public int questCount;

    private Vector lineCache;

    private int lineWidth;

    private int lineSpacing;

    private Font font;

    public byte battlePhase;

    public byte battleResult;

    public byte battleCursor;

    public byte battleTargetIndex;

    public int battleX;

    public int battleY;

    public int battleWidth;

    public int battleHeight;

    public int attackerX;

    public int attackerY;

    public int defenderX;

    public int defenderY;

    public int damageX;

    public int damageY;

    public int damageTimer;

    public int shakeTimer;

    public int shakeOffset;

    public boolean criticalHit;

    public int hitCount;

    public int missCount;

    public Sprite attackerSprite;

    public boolean escaped;

    public boolean bossBattle;

    public int rewardGold;

    public int rewardExp;

    /**
     * These lists start null; Vector grows on demand once created, so nothing here caps their
     * size.
     */
    public Vector partyMembers;

    public Vector enemyList;

    public Vector dropList;

    public Vector eventList;

    public Vector npcList;

    public Vector projectileList;

    public Vector floatingTexts;

    public int maxPartySize;

    public int partyCount;

    public byte[] saveData;

    /**
     * java.util.Stack extends Vector, so pushes and pops are synchronized per call; stackDepth is
     * a separate int that nothing here keeps in step with the stack's size.
     */
    public Stack screenStack;

    public int stackDepth;

    public String errorMessage;

    public int errorCode;

    public boolean errorShown;

    public int mapIndex;

    public int mapCount;

    public int spawnX;

    public int spawnY;

    public int warpX;

    public int warpY;

    public int warpMap;

    public int encounterRate;

    public int encounterCounter;

    public int stepsSinceBattle;

    public int townIndex;

    public int dungeonFloor;

    public int dungeonFloors;

    public boolean timerRunning;
	/**
	 * Start time of the current hold in animation 3; 0 means no hold is being timed.
	 */

    /**
     * These times are longs, wide enough for millisecond clock values; they start at 0 until
     * something records a time.
     */
    public long lastFrameTime;

    public long frameStart;

    public boolean slowMotion;

    public int shakeX;

    public int shakeY;

    public int flashColor;

    public int quakeTimer;

    public int quakePower;

    public byte flashCount;

    public boolean flashing;

    public long pauseStart;

    public long pausedTime;

    public boolean timerPaused;

    public int fps;

    public int frameCount;

    /**
     * animationFrames is null until assigned, and animationIndex and animationLength are bytes, so
     * a frame count above 127 cannot be held.
     */
    public Image[] animationFrames;

    public byte animationIndex;

    public byte animationLength;

    public boolean animationLoop;

    public int particleX;

    public int particleY;

    public int particleDx;

    public int particleDy;

    public int particleLife;

    public int particleCount;

    public int particleColor;

    public int scrollSpeed;

    public int scrollLimit;

    public int creditsY;

    public int creditsSpeed;

    public int creditsHeight;

    public int titleY;

    public int titleAlpha;

    public int titleTimer;

    public int menuX;

    public int menuY;
    /**
     * In drawScrollingBand this is a scroll offset, not a width; drawMenuFrame's local of the same
     * name hides it.
     */

    public int menuWidth;
    /**
     * In drawScrollingBand this is the wrap period added to a negative offset.
     */

    public int menuHeight;

    public boolean creditsFinished;

    public int arrowX;

    public int arrowY;

    public int arrowTimer;

    public int pageCount;

    public int pageSize;

    public boolean pageChanged;

    public int lastPage;

    public byte menuLevel;

    public int listTop;

    public int listBottom;

    public boolean listWrapped;

    /**
     * The tutorial image, frames and steps all start null; tutorialSteps rows may differ in
     * length.
     */
    public Image tutorialImage;

    public Image[] tutorialFrames;

    public int[][] tutorialSteps;

    public int tutorialIndex;

    /**
     * endingFrames and endingTimes are separate arrays, so if one index is used for both, their
     * lengths must match.
     */
    public Image endingImage;

    public Image[] endingFrames;

    public int[] endingTimes;
	/*
	 * Holds one large set of shared game state and fills all of it in one constructor. That state
	 * covers menu and label text, glyph-index tables for item, weapon and armor names, prices, stat
	 * counters, layout positions worked out from the screen size, and empty collections for objects
	 * added later. The constructor publishes the object through the static instance field, which
	 * getInstance returns to the rest of the game. It then creates the sprite layers and, when
	 * GameData.showLogo is set, switches to screen 26 and calls initLogo. Several positions are computed
	 * from GameCanvas.width, GameCanvas.height, GameData.bottomBarHeight and GameData.defaultFont, so
	 * those must hold their values before construction. There are no accessors; callers read and
	 * write the public fields directly.
	 */

/**
 * Plain mutable state with no behaviour apart from construction and lookup. Only started and
 * visible get their starting values in their declarations; every other field is set in the
 * constructor.
 */
	/** 精灵图层，用于移除播放完毕的精灵 */
    /**
     * Removes sprites that finish their death animation and are not brought back.
     */
	public SpriteLayers spriteManager;
	public boolean started = false;
	public boolean visible = true;
	// glyph indices into the character table built in the constructor
	public byte skill[];
	public byte limit[];
	public byte ext[];
	public byte aOther[];
	public byte bOther[];
	public byte itemNameGlyphs[][];
	/**
	 * One byte row per weapon name, drawn with drawByteSprites; the list treats length minus one
	 * as the number of items.
	 */
    /**
     * Its length bounds weaponCursor, the weapon purchase cursor, to 0..length-1.
     */
    /**
     * One byte row per entry, indexed by shownWeaponId for the first equipment row.
     */
	public byte weaponNameGlyphs[][];
    /**
     * Its length bounds armorCursor, the armor purchase cursor, to 0..length-1.
     */
    /**
     * One byte row per entry, indexed by secondaryType for the second equipment row.
     */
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
     * Price of each unlock row, indexed by unlockCursor and compared with gold before the unlock
     * confirmation opens.
     */
	/**
	 * Seven entries, the same count as unlocked, so one index selects both a price and its flag.
	 */
	public int prices[];
    /**
     * One flag per unlock row; it is set once the row is bought, and a set flag sends later
     * confirms to the already-owned prompt (state 8).
     */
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
    /**
     * Holds the dash's vertical direction, alongside dashDirX.
     */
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
    /**
     * Army list (1 to 3) that the action menu and its prompts return to.
     */
    /**
     * Last tab chosen by a mode from 1 to 3. Popup modes leave it unchanged, so the list
     * underneath keeps the same content.
     */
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
    /**
     * Pixels the slide offsets move per frame during the coarse approach. slideStepFine is used
     * for the overshoot and for settling back.
     */
	public int slideStep;
	public int slideState;
	public byte selectedRow;
	public byte pendingRow;
	public int titleOffsetY;
	public int menuTop;
	public String tipText;
	public String tipTitle;
	/**
	 * Six rows of five frame numbers each; the constructor fills them.
	 */
	public int frameSets[][];
	public CountedList armyList;
	public CountedList battleStats;
	public CountedList accessoryBag;
    /**
     * In computeStats, equippedWeaponId selects the weaponItems entry and equippedArmorId selects the
     * armorItems entry, so both must stay in 0..5; resetState sets them to 1 and 0.
     */
	/**
	 * Absolute indexes into the item, name, skill and type arrays, used as the "before" column of
	 * the comparison.
	 */
    /**
     * Id of the weapon currently equipped; it is left out of the displayed weapon list, so cursor
     * rows are shifted past it before equipping.
     */
    /**
     * Id of the equipped entry on the weapon tab. It indexes weaponNames, weaponItems, attackDescs
     * and attackTips, and the list drawing skips its entry in weaponListIds.
     */
	public byte equippedWeaponId;
	public byte specialGaugeRegen;
    /**
     * Frame counter for the specialGauge refill in updatePlayer.
     */
	public int gaugeRegenTick;
    /**
     * Id of the armor currently equipped, skipped in armorListIds in the same way as equippedWeaponId.
     */
    /**
     * Id of the equipped entry on the armor tab. It indexes armorNames, armorItems and armorTypes,
     * and the list drawing skips its entry in armorListIds.
     */
	public byte equippedArmorId;
    /**
     * Picks both which layer-7 marker the player is placed beside (its animationId must equal
     * this) and the side: 0 left, 1 right, 2 below, 3 above.
     */
	public byte entryDoor;
	public byte currentSceneId;
    /**
     * onAppPause and onAppResume change state only when this is 0 or 17.
     */
    /**
     * Selects which routine update runs while GameData.appMode is 1.
     */
	public byte screenMode;
	public int animTimer;
    /**
     * Tab index, clamped to 0..3; only tabs 0 and 2 have screens of their own in handleInput.
     */
    /** Selected menu tab, 0 to 3. */
	public byte menuTab;
    /**
     * Army-tab screen: 0 submenu, 1 to 3 lists, 5 action menu, 6 slot assignment, 7 to 11 prompts
     * and dialogs.
     */
    /**
     * Dialog mode read by drawDialog. 0 is the small menu, 1 to 3 select a tab, and 5 to 11 are
     * popups over the last tab. Any other value draws nothing.
     */
	public byte armyScreen;
	public int saleMerit;
    /**
     * Current state of updateMenuInput: 0 top level, 1–3 list browsing, 4 quantity step, 5 and 8
     * message screens, 6 purchase, 7 two-button prompt.
     */
    /**
     * Shop-tab screen: 0 submenu, 1 to 3 lists, 4 quantity dialog, 5 and 8 prompts, 6 success, 7
     * yes/no, 9, 10 unlock list, 11 unlock confirm.
     */
    /**
     * Selects the layout. Modes 1, 2 and 3 are the consumable, weapon and armor lists; 4 is the
     * quantity dialog; 5, 6 and 8 are alerts; 7 is buy confirmation; 10 and 11 are the special
     * list and its confirm box; 0 is the menu. Any other value draws nothing.
     */
	public byte shopScreen;
	/**
	 * 0 highlights the first option of a prompt, 1 the second; any other value highlights neither.
	 */
    /**
     * Focused button in state 7: 0 leads to the purchase state 6, any other value returns to the
     * list.
     */
    /**
     * Which of two buttons has focus; 0 means yes in states 7 and 11, while the sell dialog treats
     * 1 as confirm.
     */
    /**
     * In mode 9, a value of 1 highlights the confirm row; any other value highlights the cancel
     * row.
     */
    /**
     * 0 highlights the first button and 1 the second. In mode 7 any other value highlights
     * neither.
     */
	public byte buttonFocus;
    /**
     * Sell quantity, cycling within 1..owned count of the selected unit.
     */
    /**
     * Purchase amount shown in mode 9, which also multiplies the unit price. Values above 9 shift
     * the text left to make room for two digits.
     */
	public byte sellQuantity;
    /**
     * Purchase quantity; kept from 1 up to maxItemCount - itemCounts[consumableCursor] by the
     * wrap-around in state 4, and reset to 1 whenever a list is re-entered.
     */
    /**
     * Buy quantity, cycling within 1..maxItemCount minus the owned count, reset to 1 whenever a
     * purchase finishes or the menu exits.
     */
    /**
     * Quantity shown in the mode 4 dialog and multiplied into the total cost. Values above 9 move
     * the number 3 px left to allow for the second digit.
     */
	public byte buyQuantity;
	/** 每种物品的数量上限 */
	public byte maxItemCount;
    /**
     * Cursor over the three army sublists; confirming opens armyScreen armyMenuRow+1.
     */
    /**
     * Row (0 to 2) highlighted in the mode-0 menu.
     */
	public byte armyMenuRow;
    /**
     * Top-level selection, clamped to 0..2 and turned into list state shopMenuRow + 1.
     */
    /**
     * Cursor over the three shop entries: 0 opens the purchase list (1), 1 the unlock list (10), 2
     * state 9.
     */
    /**
     * Which of the three mode 0 buttons (0..2) is filled in the highlight colour.
     */
	public byte shopMenuRow;
    /**
     * Picks the paintScene overlay: 0 for the sliding banners, 1 for the energy gauge.
     */
	public int phase;
	public Image backBuffer2;
	public Graphics graphics;
	public boolean fontBold;
	public int consumableScroll;
	/**
	 * Index of the first item shown in each list.
	 */
    /**
     * Index of the first visible row of the list walked by weaponCursor; armorScroll plays the same
     * part for armorCursor, both windows being visibleRows tall.
     */
	public int weaponScroll;
	public int armorScroll;
    /**
     * Index of the first visible bag entry, the scroll offset that pairs with unitCursor.
     */
	public int bagScrollTop;
	public int ownedWeaponScrollTop;
	public int ownedArmorScrollTop;
	public int slotScrollTop;
    /** Animation timings for the selection arrow/blink; wall-clock driven. */
	public int blinkDelay;
	public int blinkPhase;
    /**
     * Action-menu row 1..5, reset to 5 after every confirm so the menu reopens on its last row.
     */
    /**
     * Popup menu row to highlight in mode 5. The bag menu reacts to 1, 2, 4 and 5, and the weapon
     * and armor menu to 1, 3 and 5.
     */
	public int highlightRow;
    /**
     * 1 or 2 in state 4: pressing mask 262176 on 1 runs the affordability check, and on 2 it
     * returns to the list.
     */
    /**
     * Focus in the quantity dialog: 1 is the confirm button and 2 the cancel button.
     */
    /**
     * In the quantity dialog, 1 highlights the confirm row and any other value highlights the
     * cancel row.
     */
	public int quantityButtonFocus;
    /**
     * Which formation slot state 6 writes to: 1 for firstBadgeIndex, 2 for altSlot.
     */
    /**
     * Picks which mode-6 quick slot gets the selection frame: 1 means the left slot, anything else
     * the right slot.
     */
	public int quickSlotFocus;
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
	public String attackLabel;
	public String defenseLabel;
	public String labelSkillName;
	public String infoText;
	public String labelItemName;
    /**
     * Colors for mode-8 projected stats that fall below or rise above the current value. Equal
     * values keep the previous color.
     */
    /**
     * Colour for a projected stat lower than the current one in the mode 7 comparison.
     */
	/**
	 * Colour pair filled in the constructor as packed 0xRRGGBB integers.
	 */
	public int decreaseColor;
    /**
     * Colour for a projected stat higher than the current one. Equal values keep the colour in
     * effect before the draw.
     */
	public int increaseColor;
    /**
     * Needs at least three entries, one per row of the lower stats box.
     */
	public String leftLabels[];
	public String attackDescs[];
	public String attackTips[];
	public String armorTypes[];
	/**
	 * Number of visible list rows; frames are drawn for all of them even when there are fewer
	 * items.
	 */
    /**
     * Height of each list window in rows; the scroll offsets move only when the cursor would leave
     * this window.
     */
    /**
     * Number of slot rows the list shows at once, and the basis for the scroll bar height.
     */
    /**
     * Number of slot rows drawn. Rows are 30 px tall and start every 33 px. It also feeds the
     * scrollbar height.
     */
	public int visibleRows;
    /**
     * Added to both the x of the row texts and the y of the second equipment row.
     */
    /**
     * Padding in pixels between a box edge and its text, also used as the scroll bar width.
     */
    /**
     * Used in three ways: the vertical text inset inside a row, the scrollbar width, and the gap
     * term in the scrollbar height.
     */
	public int rowGap;
	public int bounceAmount;
    /**
     * Total sale value, the price stat times the quantity, computed just before a sale.
     */
	public int hudOffset;
    /**
     * Music id that onAppPause captures from musicId and onAppResume replays.
     */
	public int savedMusicId;
	public int musicId;
    /**
     * The stage counter of the loading state machine: 0 to 23, reset to
     * 0 by the last stage.
     */
	public int sceneLoadStep;
	public byte loadState;
    /**
     * Receives the new map's tile count at stage 3.
     */
	public int selectedLine;
	public int pulseRadiusInner;
	public int pressCount;
	public int pulseRadiusOuter;
	public int holdCount;
	public int panelHeight;
	public int panelX;
	public int panelY;
	public int lastHeldKey;
    /**
     * View offsets moved by handleScroll in steps of mapScrollStep, mapScrollX clamped to
     * 0..mapScrollMaxX and mapScrollY to 0..mapScrollMaxY.
     */
	public int mapScrollX;
	public int mapScrollY;
	public int mapScrollMaxX;
	public int mapScrollMaxY;
	public String buttonLabels[];
	/**
	 * setState(0) reads these with currentSceneId to pick frameCounter.
	 */
	/**
	 * Six entries, the same count as buttonLabels.
	 */
	public int stageThresholds[];
    /**
     * Milliseconds between animFrame steps.
     */
	public int animDelay;
    /** Runtime frame counters for the menu animation loop. */
	public int animFrame;
	public int animFrameMax;
	public int currentZone;
	public int digitWidth;
	public int digitHeight;
	public boolean scrollLeft;
	public int localTickC;
	public int localTickD;
	public int localTickE;
	public int localTickF;
	public int firstX;
	public int firstY;
	public int leftX;
	public int positionX;
	public int currentNum;
	public int offsetY;
	public int buttonIndex;
	public boolean gamea;
	public int buttonW;
	public int buttonOffset;
	/**
	 * Screen height less the bottom bar height (GameData.bottomBarHeight).
	 */
	public int animH;
	public boolean fire;
	public boolean enter2;
	public int size;
	public int playerIndex;
	public int offsetA;
	public int bgmPlaying;
	public boolean sleep;
	public long sleepValue;
	public long noInputTimer;
	public boolean jumpW;
	public int jumpForce;
	public int soundIndex;
	public int sleepValueTemp;
	public int musicIndex3;
	public int effectIndex3;
	public int pauseTextOffset;
	public boolean pauseSelectAnimY;
	public int pauseMusicIndex;
	public long pauseStartTime;
	public long timeCur;
	public int drawPauseFlag;
	public int timeLoop;
	public int sidePanelScroll;
	public int sidePanelRow;
	public int sidePanelTimer;
	public int sidePanelLineHeight;
	public boolean sidePanelOpen;
	public int flashLimit;
	public int flashInterval;
	public int noticeIndex;
	public int noticeTimer;
	public boolean noticeVisible;
	public int noticeId;
	public int noticeOffset;
	public int noticeX;
	public boolean noticeDone;
	public Image noticeImage;

	/**
	 * Assignments run top to bottom, and some later values read earlier fields (panelHeight, titleSlideTargetX,
	 * borderWidth, barTitle), so reordering lines can change the results.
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
		// Fourteen rows, one per item, and each row can have a different length; eventData below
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
		baseAttack = 10;
		attackHitCount2 = 10;
		baseDefense = 10;
		defenseHitCount2 = 10;
		baseExpToLevel = 200;
		EscalationLimit = 200;
		originMP = 200;
		superEscalationLimit = 0;
		baseMaxHp = 100;
		healthRecovery = 100;
		originMP2 = 190;
		superEscalationLimit2 = 200;
		potentialLimit = 200;
		bmp_x = 0;
		bmp_y = 0;
		speedX = 5;
		speedY = 3;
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
		enemyTier = 1;
		attackTier = 1;
		defenseTier = 1;
		climbFrame = 1;
		fallFrame = 1;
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
		bannerStartX = GameCanvas.width + 100;
		bannerOffset = 0;
		bannerTimer = 0;
		bannerY = 20;
		// slideInX begins 110 pixels left of the screen, and slideOutX begins exactly at the right
		// edge.
		slideInX = -110;
		slideInY = 20;
		slideOutX = GameCanvas.width;
		slideOutY = 20;
		slideTimer = 0;
		slideStep = 2;
		slideState = 0;
		// -1 is below every row index, which counts up from 0.
		selectedRow = -1;
		pendingRow = -1;
		titleOffsetY = -30;
		// Integer division, so a screen 320 high gives a menuTop of 106.
		menuTop = GameCanvas.height / 3;
		tipText = null;
		tipTitle = null;
		messageQueue = new Vector();
		collisionMap = new int[][] {
			{ 7, 8, 9, 10, 21 }, { 7, 8, 9, 10, 22 }, { 12, 13, 14, 15, 23 }, { 7, 8, 9, 10, 24 },
			{ 7, 8, 9, 10, 25 }, { 17, 18, 19, 20, 41 }
		};
		armyList = new CountedList();
		battleStats = new CountedList();
		accessoryBag = new CountedList();
		equippedWeaponId = 0;
		specialGaugeRegen = 0;
		gaugeRegenTick = 0;
		equippedArmorId = 0;
		entryDoor = -1;
		currentSceneId = 0;
		// 25 is the value of SCREEN_25. The GameData.showLogo branch at the end of the constructor
		// replaces it with 26.
		screenMode = 25;
		animTimer = 0;
		menuTab = 1;
		armyScreen = 0;
		saleMerit = 0;
		shopScreen = 1;
		buttonFocus = 0;
		sellQuantity = 1;
		buyQuantity = 1;
		maxItemCount = 99;
		armyMenuRow = 0;
		shopMenuRow = 0;
		phase = 0;
		backBuffer2 = null;
		graphics = null;
		doubleBuffered = true;
		consumableScroll = 0;
		weaponScroll = 0;
		armorScroll = 0;
		bagScrollTop = 0;
		ownedWeaponScrollTop = 0;
		ownedArmorScrollTop = 0;
		slotScrollTop = 0;
		lastFrameTime = 0L;
		blinkDelay = 500;
		blinkPhase = 0;
		highlightRow = 5;
		quantityButtonFocus = 2;
		quickSlotFocus = 1;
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
		savedMusicId = 0;
		frameCounter = 0;
		musicId = 0;
		frameCount = 0;
		sceneLoadStep = 0;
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
		// is 320 - 100 = 220. panelHeight must be assigned before this line, and mapScrollMaxY
		// copies the result below.
		panelY = GameCanvas.height - panelHeight;
		lastHeldKey = 240;
		mapScrollX = 0;
		mapScrollY = 0;
		mapScrollMaxX = GameCanvas.width;
		mapScrollMaxY = panelY;
		// Six labels, paired by position with the six stageThresholds entries.
		buttonLabels = (new String[] {
			"\u8BD5\u73A9\u5173", "\u6CB3\u5CB8", "\u66F9\u8425", "\u8FDE\u8239", "\u66F9\u8425", "\u8FDE\u8239"
		});
		stageThresholds = (new int[] {
			5, 26, 30, 45, 50, 64
		});
		// One mini-map point per scene; with no map art they all stand at the map's origin.
		offsetTable = new int[ScriptHost.sceneNames.length][2];
		animDelay = 100;
		animFrame = 0;
		animFrameMax = 4;
		arrowStep = 2;
		currentZone = 0;
		zoneView = 0;
		// The mini-map's scroll step (handleScroll): 4 pixels a frame for a held arrow.
		mapScrollStep = 4;
		armorRequiredLevels = new byte[] {
			0, 0, 2, 4, 6, 0
		};
		weaponRequiredLevels = new byte[] {
			0, 1, 3, 5, 6, 0
		};
		lockedItemName = new StringBuffer();
		requiredRankName = new StringBuffer();
		// Seven entries. levelWeapons and levelArmors also have seven entries, while levelScores
		// has six.
		rankNames = new String[] {
			"\u65E0", "\u6821\u5C09", "\u4E2D\u90CE\u5C06", "\u536B\u5C06\u519B", "\u8F66\u9A91\u5C06\u519B", "\u9AA0\u9A91\u5C06\u519B", "\u5927\u5C06\u519B"
		};
		rankPromptText = "\u5C01\u8D4F\uFF08\u63095\u952E\u63D0\u5347\uFF09:";
		rankHelpText = "\u5B98\u804C\u63D0\u5347\u540E\u4EBA\u7269\u7684\u5C5E\u6027\u4F1A\u5F97\u5230\u63D0\u9AD8\u540C\u65F6\u4E5F\u4F1A\u5F00\u542F\u7EDD\u5927\u591A\u6570\u88C5\u5907\u7684\u4F7F\u7528\u6743\u9650\u3002";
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
		// The menu's shop, bag and merchant painters read these tables under their own names: the
		// item, weapon and armour name glyphs, the unlock list's prices and bought flags (one row
		// per price), the weapon and armour level requirements the NPC merchant checks, the
		// confirm button's text and the armour effect label; the stats page labels its attack and
		// defence rows with the two-glyph labels skill and limit.
		shopItemNameGlyphs = itemNameGlyphs;
		shopWeaponNameGlyphs = weaponNameGlyphs;
		shopArmorNameGlyphs = armorNameGlyphs;
		itemPrices = prices;
		shopUnlocked = unlocked;
		slotCount = shopItemCount = prices.length;
		weaponLevelReq = weaponRequiredLevels;
		armorLevelReq = armorRequiredLevels;
		confirmHighlightText = buttonText;
		armorTypeLabel = labelItemName;
		attackLabelGlyphs = skill;
		defenseLabelGlyphs = limit;
		// The bag page's first menu names its three lists (items, weapons, armour) with the three
		// glyph labels declared after skill and limit, in their order.
		itemListLabelGlyphs = ext;
		weaponListLabelGlyphs = aOther;
		armorListLabelGlyphs = bOther;
		highestOpenTier = 1;
		bestScore = 0;
		inputPhase = 0;
		blinkColor = 14276889;
		// The rank screen's progress bar: fill colour 0x855E42, 50 wide and 10 high.
		rankBarColor = 8740418;
		rankBarWidth = 50;
		barHeight = 10;
		rankBarBorderColor = 2;
		nextState = 5;
		dialogChoice = 1;
		// The NPC merchant's first cursor (0 weapons, 1 armour; its readers keep it in 0..1).
		merchantCategoryCursor = 0;
		pendingState = 1;
		rankScreenMode = 1;
		hpGainStep = 0;
		digitWidth = 0;
		hpGainBase = 2;
		digitHeight = 0;
		attackGainStep = 0;
		String infoCur[] = (new String[] {
			"\u901a\u8FC7\u4E0D\u540C\u7B49\u7EA7\u7684\u6311\u6218\u4F1A\u83B7\u5F97\u4E0D\u540C\u7684\u5956\u52B1", "\u8BF7\u9009\u62E9\u6311\u6218\u5185\u5BB9", "\u8BF7\u9009\u62E9\u6311\u6218\u5185\u5BB9", "\u8BF7\u9009\u62E9\u6311\u6218\u5185\u5BB9"
		});
		challengeTierNames = (new String[] {
			"\u521D\u7EA7\u6311\u6218", "\u4E2D\u7EA7\u6311\u6218", "\u9AD8\u7EA7\u6311\u6218"
		});
		beginnerChallengeNames = (new String[] {
			"\u5F13\u8170\u59EC", "\u6708\u591C\u7684\u5B64\u8776 ", "\u6218\u72EE\u5B50", "\u566C\u9B42\u8840\u5251"
		});
		// The row lengths 4, 4 and 1 equal the lengths of beginnerChallengeNames, intermediateChallengeNames and advancedChallengeNames.
		challengeLevelIds = (new byte[][] {
			{
				74, 75, 76, 76
			}, {
				78, 79, 80, 81
			}, {
				82
			}
		});
		intermediateChallengeNames = (new String[] {
			"\u7470\u4E3D\u51B0\u4E0E\u706B", "\u75BE\u98CE\u6012\u6D9B ", "\u65E0\u6240\u9041\u5F62", "\u5FE0\u8D1E\u7684\u575A\u77F3"
		});
		advancedChallengeNames = (new String[] {
			"\u8BF8\u795E\u7684\u9EC4\u660F"
		});
		// Three entries, the same count as challengeTierNames.
		tierRewardTexts = (new String[] {
			"\u6311\u6218\u5956\u52B1 \u6B66\u52CB1000\u3002", "\u6311\u6218\u5956\u52B1 \u6B66\u52CB1500\u3002", "\u6311\u6218\u5956\u52B1 \u6B66\u52CB5000\u3002"
		});
		// The reward message updateRewardState shows when a challenge is cleared is the tier's text.
		challengeRewardTexts = tierRewardTexts;
		// The challenge's confirm step opens on its first option (yes), as every exit from it
		// leaves it.
		confirmSelected = true;
		scrollLeft = true;
		localTickC = 0;
		localTickD = 0;
		localTickE = 0;
		localTickF = 2;
		firstX = 0;
		firstY = 0;
		titleSlideTargetX = 40;
		// Depends on titleSlideTargetX from the line above: 40 - 20 = 20.
		currentX = titleSlideTargetX - 20;
		leftX = 0;
		positionX = 0;
		tabIndex = 0;
		currentNum = 0;
		offsetX = 0;
		offsetY = 0;
		scrollX = 0;
		scrollY = 0;
		titleSlideStep = 8;
		titleSlideStepFine = 2;
		buttonIndex = 0;
		gamea = true;
		buttonW = 0;
		buttonOffset = 0;
		// Screen height minus GameData.bottomBarHeight, so GameData.bottomBarHeight must already be set.
		baseY = GameCanvas.height - GameData.bottomBarHeight;
		fire = false;
		enter2 = false;
		borderWidth = 2;
		maxBarEntries = 100;
		// All of these collections start empty rather than null.
		itemIds = new Vector();
		barEntryX = new Vector();
		barEntryY = new Vector();
		barEntryRows = new Vector();
		barEntryStates = new Vector();
		barEntryShownFrames = new Vector();
		itemWidths = new Vector();
		// Reads borderWidth, which is assigned a few lines up: 24 + (2 << 1) = 28.
		barEntryHeight = 24 + (borderWidth << 1);
		size = 0;
		// Fourteen zero slots, the same count as the rows of itemNameGlyphs.
		eventData = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0
		};
		pendingItemIds = new Stack();
		playerIndex = 0;
		barTitle = "\u83B7\u5F97\u9053\u5177";
		offsetA = 0;
		paused = false;
		// Text width plus 4, because borderWidth << 1 is 4. Setting barX to the negative of that
		// places the whole bar left of x = 0. For example, text 64 pixels wide gives barWidth
		// 68 and barX -68. GameData.defaultFont must exist before construction.
		barWidth = GameData.defaultFont.stringWidth(barTitle) + (borderWidth << 1);
		barX = -barWidth;
		barY = 0;
		orbitRadius = 20;
		orbitAngle = 0;
		orbitSpeedBonus = 1;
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
		frameImages = new Image[5];
		menuIndex = 2;
		currentState = 0;
		needsRedraw = true;
		// The system menu's overshoot step, as the title's (titleSlideStepFine 2).
		slideStepFine = 2;
		slideLeadX = 0;
		firstRowSlideX = 0;
		secondRowSlideX = 0;
		thirdRowSlideX = 0;
		slidePhase = 0;
		fadeOffset = -30;
		comboWindowFrames = 3;
		popupTimer = 0;
		// On a 240 by 320 screen, loadingCenterX is 120 and loadingCenterY is 160 - 50 = 110.
		loadingCenterX = GameCanvas.width >> 1;
		loadingCenterY = (GameCanvas.height >> 1) - 50;
		loadingIconRadius = 35;
		loadingIconStep = 30;
		loadingIconAngle = 0;
		// Divides before multiplying. A width of 240 gives 80 * 2 = 160, and a width of 250 gives
		// 83 * 2 = 166.
		unitGaugeWidth = GameCanvas.width / 3 * 2;
		unitGaugeRowStep = 15;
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
		hintTimer = 20;
		noticeX = 0;
		noticeDone = false;
		logoTick = -40;
		noticeImage = null;
		logoSlots = new int[3];
		// Published only after every field above has been set and before SpriteLayers and initLogo
		// run, so any getInstance call made while they run already returns this fully filled
		// object.
		instance = this;
		spriteManager = new SpriteLayers();
		// With GameData.showLogo set, the starting screen becomes 26 and initLogo runs last. Without it,
		// screenMode stays at 25 and initLogo is not called here.
		if(GameData.showLogo)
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
	/*
	 * Holds the game's shared state and image handles, and runs the loading, story-script, menu and
	 * map-population steps that fill them in. Images are loaded into fields in groups (menu, game,
	 * musou, mission) and released by setting the same fields to null. loadGameStep spreads game
	 * loading over ten calls keyed by loadStep. Sprite sheets are cached once per type in
	 * GameCanvas.images through loadSprite, and actors built from them are registered with
	 * SpriteLayers under a numeric group. Starting a script resets the dialogue state through
	 * setLeftSpeaker and setRightSpeaker, and spawnMapObject turns named map objects into actors of
	 * matching kinds.
	 */


    /**
     * When set at stage 0, startGame runs and the flag is cleared; in runGameStep,
     * saveStateSafely also runs after any stage while it is still set.
     */
    /**
     * Set to true by restartGame, after the stage has been cleared and the state set to 5.
     */
    public boolean restartRequested = false;
    /**
     * Checked only at stage 0 when restartRequested is false; it triggers loadState once and is then cleared.
     */
    /**
     * Set to true by resumeGame, which also clears the stage but keeps the menu index and the open
     * panel.
     */
    public boolean resumeRequested = false;
	/** 特效粒子精灵池 */
    /**
     * Pool of 30 hidden type-18 actors, created at load step 6 from the sheet that loadSprite(18)
     * takes over from propertiesImage.
     */
    public Sprite[] sprites;
    public Sprite backdropActor;
    /**
     * Fixed three slots; the array is created here but filled elsewhere.
     */
    /**
     * The array length fixes how many hidden type-47 actors load step 6 creates.
     */
    public Sprite[] actorSprites = new Sprite[3];
    public boolean peaceful = false;
    public boolean gameReady = false;
    public boolean hudVisible = true;
    public boolean controlsEnabled = true;
    public boolean inputEnabled = true;
    public boolean menuOpen = false;
    public boolean screenShaking = false;
    public boolean stageCleared = false;
    public boolean stageFailed = false;
    public boolean autoAdvance = true;
    public int rating;
    public boolean challengeMode = false;
    public Image bombImage;
    public Image backSceneImage;
    public static Image num0Image;
    public static Image num1Image;
    /**
     * Loaded at load step 2. loadSprite(18) at step 6 moves it into sprite slot 18 and sets this
     * field to null, so step 3 must slice it before that happens.
     */
    public static Image propertiesImage;
    public Image beginBackImage;
    public Image smallTextImage;
    public Image taskImage;
    /**
     * Random value inside a band that rises with each load step: 0–4 after step 0, up to 46–49
     * after step 9.
     */
    public int loadProgress = 0;
    public int viewState;
    /**
     * startGame copies this into viewState, and so does startScript("begin0") when the story is
     * not skipped.
     */
    public int pendingViewState;
    /**
     * Both of these are reset to 0 whenever startScript loads a new script.
     */
    public int scriptLine;
    public int scriptTimer;
    /**
     * enemyTier, attackTier, defenseTier, climbFrame and fallFrame are tier values for
     * initUnitStats. defenseTier drives ids 1 and 15, enemyTier drives 2, 3, 4 and 22, climbFrame
     * drives 5 and 21, attackTier drives 6 and fallFrame drives 7. Each formula adds its step
     * times (tier - 1), so tier 1 gives the base value and tier 0 subtracts one step.
     */
	/** 决定掉落物品档次的等级 */
    /**
     * Set by updateEnemyTier: 1–4 by stage in the story, or 1, 3 or 5 by difficulty in challenge
     * mode.
     */
    public byte enemyTier;
    public byte attackTier;
    public byte defenseTier;
    public byte climbFrame;
    public byte fallFrame;
    /**
     * These four are indexes into an actor's bounds array. spawnMapObject writes a trigger area's
     * x, y, width and height at them.
     */
    public byte boundX;
    public byte boundY = 1;
    public byte boundWidth = 2;
    public byte boundHeight = 3;
    public byte transitionStep;
    public Dialogue leftDialogue;
    public Dialogue rightDialogue;
    public Role[] leftRoles;
    public Role[] rightRoles;
    /**
     * When non-null, the matching set*Speaker call replaces it with a fresh six-byte array. The
     * offsets array below is dropped instead.
     */
    public byte[] leftQueue;
    public byte[] rightQueue;
    public int[] leftOffsets;
    public int[] rightOffsets;
    public boolean doubleBuffered;
    public byte leftPortraitFrame;
    public byte rightPortraitFrame;
    /**
     * Selected row of the sub-screen list. Key handling keeps it within 2 to 4, and the highlight
     * is drawn at itemsTop + (menuIndex - 1) * 2 * row height.
     */
    public byte menuIndex;
    /**
     * Raises the whole menu text block above the bottom of the screen by this many pixels.
     */
    public int menuOffset;
    /**
     * These layout values are computed by loadMenuImages from the screen size and the text sheet
     * sizes.
     */
    public int smallTextX;
    public int bigTextX;
    public int menuLeftX;
    public int menuRightX;
    public int cursorX;
    public int smallTextY;
    public int bigTextY;
    public int bottomTextY;
    public int menuSelection;

    /**
     * Resets every left role's progress[0], renews the queue and offsets, and gives the left side
     * a new Dialogue before the chosen role is activated, shown and laid out. leftRoles must
     * already hold the index, because the role is read after the null check.
     */
    private void setLeftSpeaker(byte index) {
        if (leftRoles != null) {
            for (int i = 0; i < leftRoles.length; i++) {
                leftRoles[i].progress[0] = 0;
            }
        }
        if (leftQueue != null) {
            leftQueue = null;
            leftQueue = new byte[6];
        }
        if (leftOffsets != null) {
            leftOffsets = null;
        }
        leftDialogue = new Dialogue();
        activateRole(leftRoles[index]);
        showLeftPortrait(index);
        layoutLeftDialogue();
    }

    /**
     * Right-side counterpart of setLeftSpeaker. It resets rightRoles, rightQueue, rightOffsets and
     * rightDialogue, then activates and shows rightRoles[index].
     */
    private void setRightSpeaker(byte index) {
        if (rightRoles != null) {
            for (int i = 0; i < rightRoles.length; i++) {
                rightRoles[i].progress[0] = 0;
            }
        }
        if (rightQueue != null) {
            rightQueue = null;
            rightQueue = new byte[6];
        }
        if (rightOffsets != null) {
            rightOffsets = null;
        }
        rightDialogue = new Dialogue();
        activateRole(rightRoles[index]);
        showRightPortrait(index);
        layoutRightDialogue();
    }

    /**
     * Builds fresh roles for both sides, six on the left and five on the right (startGame
     * activates left 0 to 5 and right 0 and 4 when the story is skipped), and gives each side an
     * empty six-slot queue, which set*Speaker then renews on every speaker change.
     */
    private void setupRoles() {
        leftRoles = new Role[6];
        for (int i = 0; i < leftRoles.length; i++) {
            leftRoles[i] = new Role();
        }
        rightRoles = new Role[5];
        for (int i = 0; i < rightRoles.length; i++) {
            rightRoles[i] = new Role();
        }
        leftQueue = new byte[6];
        rightQueue = new byte[6];
    }

    /**
     * Starts the role's step counter at 1. set*Speaker first sets the counters of every role on
     * that side back to 0, so only the new speaker counts.
     */
    private void activateRole(Role role) {
        role.progress[0] = 1;
    }

    // The left portrait shows the frame of the speaker's role index.
    private void showLeftPortrait(byte index) {
        leftPortraitFrame = index;
    }

    private void showRightPortrait(byte index) {
        rightPortraitFrame = index;
    }

    /**
     * Gives every slot of the renewed left queue an offset of its own, starting at 0, and restarts
     * the transition. setLeftSpeaker has just dropped the previous offsets.
     */
    private void layoutLeftDialogue() {
        leftOffsets = new int[leftQueue.length];
        transitionStep = 0;
    }

    private void layoutRightDialogue() {
        rightOffsets = new int[rightQueue.length];
        transitionStep = 0;
    }

    /**
     * Loads the named script and rewinds its line and timer. If a player exists, the view is
     * focused on it with 40 as the second argument.
     */
    private void startScript(String name) {
        overlay = new ScriptPlayer();
        overlay.loadScript(name);
        paused = true;
        scriptLine = 0;
        scriptTimer = 0;
        if (player != null) {
            focusOn(player, 40);
        }
        // When the story is skipped, no speakers are set and the view state is not committed here.
        // Only the three names below pick opening speakers.
        if (!GameData.storySkipped) {
            // equals compares characters, so building a new String here matches the same as the
            // literal would.
            if (name.equals(new String("begin0"))) {
                setLeftSpeaker((byte) 1);
                setRightSpeaker((byte) 3);
                // Only the opening script commits the pending view state.
                viewState = pendingViewState;
                return;
            }
            if (name.equals(new String("renwu1"))) {
                setLeftSpeaker((byte) 0);
                setRightSpeaker((byte) 0);
                return;
            }
            if (name.equals(new String("renwu2"))) {
                setLeftSpeaker((byte) 0);
                setRightSpeaker((byte) 0);
            }
        }
    }

    /**
     * Centres the level camera on the sprite: levelData.follow moves the camera by weight percent
     * of the remaining distance (at least one pixel), and is repeated until the camera stops, so
     * it ends centred on the sprite or held at the map edge. Without a loaded map there is no
     * camera to move.
     */
    private void focusOn(Sprite sprite, int weight) {
        if (levelData == null) {
            return;
        }
        int lastX;
        int lastY;
        do {
            lastX = TileMap.cameraX;
            lastY = TileMap.cameraY;
            levelData.follow(sprite.x, sprite.y, weight, weight);
        } while (TileMap.cameraX != lastX || TileMap.cameraY != lastY);
    }

    private void startNextTaskScript() {
        // The script name is "renwu" followed by the current story level. For example,
        // level 3 starts "renwu3" and then leaves level at 4.
        startScript(new StringBuffer().append("renwu").append(level).toString());
        System.out.println(new StringBuffer().append("\u521b\u5efa\u811a\u672c").append(level).toString());
        level++;
    }

    // Starts a random idle-talk script that fits the actor's kind.
    private void startChatter(Sprite actor) {
        // A kind not listed below keeps 0 and so starts "feihua0".
        byte line = 0;
        if (actor.spriteId == 1) {
            // Picks an entry from this kind's table using bounds 0 and length − 1. The chosen byte
            // becomes the numeric suffix of the script name.
            line = GameData.ssxLines[GameData.randomInRange(0, GameData.ssxLines.length - 1)];
        } else if (actor.spriteId == 4) {
            line = GameData.fjLines[GameData.randomInRange(0, GameData.fjLines.length - 1)];
        } else if (actor.spriteId == 10) {
            line = GameData.ptLines[GameData.randomInRange(0, GameData.ptLines.length - 1)];
        } else if (actor.spriteId == 9) {
            line = GameData.sqLines[GameData.randomInRange(0, GameData.sqLines.length - 1)];
        } else if (actor.spriteId == 11) {
            line = GameData.zyLines[GameData.randomInRange(0, GameData.zyLines.length - 1)];
        } else if (actor.spriteId == 13) {
            line = GameData.zglLines[GameData.randomInRange(0, GameData.zglLines.length - 1)];
        } else if (actor.spriteId == 2) {
            line = GameData.jbLines[GameData.randomInRange(0, GameData.jbLines.length - 1)];
        } else if (actor.spriteId == 27) {
            // Kind 27 always uses the first entry of its table, with no random pick.
            line = GameData.hgLines[0];
        }
        startScript(new StringBuffer().append("feihua").append(line).toString());
    }

    /**
     * The background is chosen once and kept while it stays loaded. The other menu images are
     * reloaded on every call.
     */
    private void loadMenuImages() {
        try {
            if (beginBackImage == null) {
                // GameData.flagA8 selects between the two background files.
                if (GameData.flagA8) {
                    beginBackImage = Image.createImage("/beginBack1.png");
                } else {
                    beginBackImage = Image.createImage("/beginBack.png");
                }
            }
            smallTextImage = Image.createImage("/ziSmall.png");
            bigFontImage = Image.createImage("/ziBig.png");
            loadingIconImage = Image.createImage("/LOAD.png");
            edgeImageA = Image.createImage("/ui/edgeA.png");
            edgeImageB = Image.createImage("/ui/edgeB.png");
            barCap = Image.createImage("/ui/blank1.png");
            barFill = Image.createImage("/ui/blank1b.png");
            // The shortcut tutorial (screen 21) sizes its panel by this icon; blank2b is loaded without
            // being kept in any field.
            hintIcon = Image.createImage("/ui/blank2.png");
            Image.createImage("/ui/blank2b.png");
            frameImage = Image.createImage("/ui/blank8.png");
            if (arrowImage == null) {
                arrowImage = Image.createImage("/ui/jiantou.png");
            }
            edgeImageC = Image.createImage("/ui/edgeC.png");
            // The system menu (screen 19) frames its selected row with this image.
            selectionFrameImage = Image.createImage("/ui/okback.png");
            backdropImage = Image.createImage("/ui/blank5.png");
            slotBorder = Image.createImage("/ui/blank7.png");
            sideBarImage = Image.createImage("/beginOkBack.png");
            // Subtraction binds before the shift, so this centres one sixth of the sheet's width.
            // For example, screen width 240 and a 360-wide sheet give (240 − 60) >> 1 = 90.
            smallTextX = GameCanvas.width - smallTextImage.getWidth() / 6 >> 1;
            // Centres one eighth of the big sheet's width, the same way as the line above.
            bigTextX = GameCanvas.width - bigFontImage.getWidth() / 8 >> 1;
            // The system menu's rows (cells of the same ziBig sheet) come to rest centred there too.
            menuRowRestX = bigTextX;
            menuLeftX = smallTextX - 30;
            menuRightX = bigTextX + 30;
            cursorX = menuLeftX;
            // Places the block so that two small-text rows and one big row fit above the bottom.
            // For example, height 320, small height 20, big height 30 and offset 0 give 320 − 40 −
            // 30 = 250. Then bigTextY is 280 and bottomTextY is 320.
            smallTextY = GameCanvas.height - smallTextImage.getHeight() * 2 - bigFontImage.getHeight() - menuOffset;
            bigTextY = smallTextY + smallTextImage.getHeight() + 10;
            bottomTextY = bigTextY + bigFontImage.getHeight() + 10;
            menuSelection = 1;
            // Track 0 starts only when nothing is already playing and music is enabled, so
            // reopening the menu does not restart it.
            if (!SoundPlayer.isPlaying() && GameData.musicOn) {
                SoundPlayer.play(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops only the background and the two text sheets. The other menu images stay referenced.
     */
    private void releaseMenuImages() {
        beginBackImage = null;
        smallTextImage = null;
        bigFontImage = null;
    }

    /**
     * Clears the stage, sets state 5, resets the menu and closes any open panel before raising the
     * restart flag.
     */
    private void restartGame() {
        resetState();
        setState((byte) 5);
        // menuIndex is the system menu's row, which runs 2 to 4: back on its first row, help.
        menuIndex = 2;
        restartRequested = true;
    }

    private void resumeGame() {
        resetState();
        setState((byte) 5);
        resumeRequested = true;
    }

    // Loads the game resources one step per call so the loading screen can advance between steps.
    private void loadGameStep() {
        try {
            if (loadStep == 0) {
                // gameReady stays false until startGame sets it again.
                gameReady = false;
                // Builds the equipment tables that computeStats reads (also before a saved game
                // is restored) and the dialogue roles that startScript's speakers need.
                initTables();
                setupRoles();
                if (doubleBuffered) {
                    if (bufferImage == null) {
                        bufferImage = Image.createImage(GameCanvas.width, GameCanvas.height);
                    }
                    // The Graphics is fetched again even when the buffer is reused.
                    bufferGraphics = bufferImage.getGraphics();
                }
                // loadStep only advances after every load in the step has succeeded. If an
                // IOException is thrown, the next call retries the same step.
                loadStep++;
                loadProgress = GameData.randomInRange(0, 4);
                return;
            }
            if (loadStep == 1) {
                num0Image = Image.createImage("/num0.png");
                num1Image = Image.createImage("/num1.png");
                comboDigits = Image.createImage("/num2.png");
                backSceneImage = Image.createImage("/backScence.png");
                taskImage = Image.createImage("/task.png");
                bannerIcon = Image.createImage("/lj.png");
                bulletImage2 = Image.createImage("/th.png");
                cursorImage = Image.createImage("/title.png");
                meritDigits = Image.createImage("/num3.png");
                fireImage = Image.createImage("/ui/fire.png");
                badgeIcon = Image.createImage("/ui/getWx.png");
                flashImage = Image.createImage("/flash.png");
                musouHeroImage = Image.createImage("/musouHero.png");
                loadStep++;
                loadProgress = GameData.randomInRange(5, 8);
                return;
            }
            if (loadStep == 2) {
                fontImage = Image.createImage("/name0.png");
                propertiesImage = Image.createImage("/properties.png");
                buttonImage = Image.createImage("/hitHero.png");
                mapSlotImage = Image.createImage("/ui/map.png");
                barImage = Image.createImage("/ui/xjl.png");
                if (arrowImage == null) {
                    arrowImage = Image.createImage("/ui/jiantou.png");
                }
                digitFont = Image.createImage("/ui/word/num1.png");
                hudImage = Image.createImage("/ui/mql.png");
                loadStep++;
                loadProgress = GameData.randomInRange(9, 15);
                loadSprite(25);
                cursorSprite = Sprite.create(25, 0, 0, (byte) 3);
                return;
            }
            if (loadStep == 3) {
                // Cut the properties sheet into its 34 icons.
                icons = new Image[34];
                // Each icon is width/34 wide and as tall as the sheet. For example, a 680-pixel
                // sheet gives 20-pixel icons, with icon i at x = 20·i. Leftover pixels on the
                // right are not used.
                int iconWidth = propertiesImage.getWidth() / 34;
                int height = propertiesImage.getHeight();
                for (int i = 0; i < 34; i++) {
                    icons[i] = Image.createImage(propertiesImage, 0 + i * iconWidth, 0, iconWidth, height, 0);
                }
                // Makes sure the 51-slot sprite cache exists before later steps store sheets in
                // it.
                if (GameCanvas.images == null) {
                    GameCanvas.images = new Image[51];
                }
                loadStep++;
                loadProgress = GameData.randomInRange(16, 20);
                return;
            }
            if (loadStep == 4) {
                loadSprite(16);
                loadStep++;
                loadProgress = GameData.randomInRange(21, 25);
                return;
            }
            if (loadStep == 5) {
                loadSprite(48);
                background = Sprite.create(48, 0, 0, (byte) 3);
                background.visible = false;
                // A second type-48 actor: the wind that drawWind shows at random places in
                // the view (updateCursor), blowing the other way from level 79 on.
                windSprite = Sprite.create(48, 0, 0, (byte) 3);
                loadSprite(43);
                backdropActor = Sprite.create(43, 0, 0, (byte) 3);
                backdropActor.visible = false;
                loadStep++;
                loadProgress = GameData.randomInRange(26, 30);
                return;
            }
            if (loadStep == 6) {
                // Clears the cached slot so that loadSprite reloads type 47 instead of returning
                // early.
                GameCanvas.images[47] = null;
                loadSprite(47);
                for (int i = 0; i < actorSprites.length; i++) {
                    actorSprites[i] = Sprite.create(47, 0, 0, (byte) 3);
                    actorSprites[i].visible = false;
                }
                // Type 18 takes over propertiesImage, which step 3 has already sliced.
                loadSprite(18);
                sprites = new Sprite[30];
                for (int i = 0; i < sprites.length; i++) {
                    sprites[i] = Sprite.create(18, 0, 0, (byte) 2);
                    sprites[i].visible = false;
                }
                loadStep++;
                loadProgress = GameData.randomInRange(31, 35);
                return;
            }
            if (loadStep == 7) {
                loadSprite(14);
                actors = new Sprite[12];
                for (int i = 0; i < actors.length; i++) {
                    actors[i] = Sprite.create(14, 0, 0, (byte) 2);
                    actors[i].visible = false;
                }
                bombSprite = Sprite.create(14, 0, 0, (byte) 2);
                bombSprite.visible = false;
                loadStep++;
                loadProgress = GameData.randomInRange(36, 40);
                return;
            }
            if (loadStep == 8) {
                loadSprite(0);
                loadStep++;
                loadProgress = GameData.randomInRange(41, 45);
                return;
            }
            if (loadStep == 9) {
                loadSprite(28);
                // After this step loadStep becomes 10, and later calls match no branch and do
                // nothing.
                finishLoading();
                loadStep++;
                loadProgress = GameData.randomInRange(46, 49);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes GraphicsUtil.dataStream, which loadResources leaves open only when a read failed, as the
     * level loader does after loadMapTiles. A failed close is only logged.
     */
    private void finishLoading() {
        try {
            if (GraphicsUtil.dataStream != null) {
                GraphicsUtil.dataStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startGame() {
        gameReady = true;
        // As an ARGB int, -16777216 is 0xFF000000, which is opaque black.
        ScreenEffects.fadeAlpha = -16777216;
        // Fresh roles come first, so the speakers that startScript picks for "begin0" exist.
        setupRoles();
        startScript("begin0");
        // With the story skipped, these roles are activated directly in this fixed order, instead
        // of the speaker setup that startScript would do.
        if (GameData.storySkipped) {
            activateRole(leftRoles[0]);
            activateRole(leftRoles[1]);
            activateRole(leftRoles[2]);
            activateRole(leftRoles[5]);
            activateRole(leftRoles[4]);
            activateRole(leftRoles[3]);
            activateRole(rightRoles[4]);
            activateRole(rightRoles[0]);
        }
        phase = 1;
        // The equipment tables are built again here even though load step 0 also built them, so a
        // new game starts with fresh tables and counts. Player stats are computed only after that.
        initTables();
        // The player owns what he starts with on, the weapon at equippedWeaponId and the armour at
        // equippedArmorId: the bag's weapon and armour lists leave the worn piece out of the owned ones.
        stockItem(weaponItems[equippedWeaponId]);
        stockItem(armorItems[equippedArmorId]);
        computeStats();
        // A new game starts with full health, as loadState first resets the bars to their maximums.
        currentHp = maxHp;
        viewState = pendingViewState;
    }

    private void loadMusouImages() {
        try {
            musouBackImage = Image.createImage("/musouBack.png");
            coinImage = Image.createImage("/ui/pdBlank.png");
            bombImage = Image.createImage("/ui/bomb.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the background and blank images loaded by loadMusouImages.
     */
    private void releaseMusouImages() {
        musouBackImage = null;
        coinImage = null;
    }

    /**
     * Level-up (state 13): plays the type-43 backdropActor from its first frame at the player.
     * clearCompletedItems steps it in SpriteLayers group 9, hides it and returns to state 0 when
     * it ends. It stays in the group while hidden, so it is added only when the group does not
     * hold it yet; clearMap empties the groups on every map change.
     */
    private void loadSceneImages() {
        backdropActor.setAnimation(0, 0);
        backdropActor.setPosition(player.x, player.y);
        backdropActor.visible = true;
        for (int i = 0; i < SpriteLayers.layers[9].length; i++) {
            if (SpriteLayers.layers[9][i] == backdropActor) {
                return;
            }
        }
        SpriteLayers.add(9, backdropActor);
    }

    private void updateEnemyTier(int stage) {
        // In challenge mode a difficulty outside 0–2 leaves enemyTier unchanged.
        if (challengeActive) {
            if (menuCursor == 0) {
                enemyTier = 1;
                return;
            }
            if (menuCursor == 1) {
                enemyTier = 3;
                return;
            }
            if (menuCursor == 2) {
                enemyTier = 5;
                return;
            }
        } else {
            // Story stages map to tiers as follows: 1–13 to 1, 14–25 to 2, 26–43 to 3, and 44 or
            // above to 4. For example, stage 30 gets tier 3.
            if (stage <= 13) {
                enemyTier = 1;
                return;
            }
            if (stage <= 25) {
                enemyTier = 2;
                return;
            }
            if (stage < 44) {
                enemyTier = 3;
                return;
            }
            enemyTier = 4;
        }
    }

    private void updateBonusLevels() {
        // In challenge mode every bonus is difficulty + 1. A difficulty outside 0–2 leaves them
        // unchanged.
        if (challengeActive) {
            if (menuCursor == 0) {
                defenseTier = 1;
                attackTier = 1;
                fallFrame = 1;
                climbFrame = 1;
                return;
            }
            if (menuCursor == 1) {
                defenseTier = 2;
                attackTier = 2;
                fallFrame = 2;
                climbFrame = 2;
                return;
            }
            if (menuCursor == 2) {
                defenseTier = 3;
                attackTier = 3;
                fallFrame = 3;
                climbFrame = 3;
                return;
            }
        } else {
            // A missionNumber of 96 or more sets attack, defense and skill to 3, one from 86 to 95
            // sets them to 2, and a lower one leaves all bonuses unchanged.
            if (missionNumber >= 96) {
                defenseTier = 3;
                attackTier = 3;
                defenseTier = 3;
                fallFrame = 3;
                return;
            }
            if (missionNumber >= 86) {
                attackTier = 2;
                defenseTier = 2;
                fallFrame = 2;
            }
        }
    }

    /**
     * Empties SpriteLayers and then drops the map, so both must be rebuilt before the next stage.
     */
    private void clearMap() {
        SpriteLayers.reset();
        levelData = null;
    }

    /**
     * Loads each sprite type at most once into the 51-slot cache, so type must be below 51. The
     * cache is created here if no load step has made it yet.
     */
    public static void loadSprite(int type) {
        try {
            if (GameCanvas.images == null) {
                GameCanvas.images = new Image[51];
            }
            if (GameCanvas.images[type] != null) {
                return;
            }
            // Type preparation runs before the image is fetched, on every call that reaches here.
            Sprite.loadSprite(type);
            if (type != 18) {
                // The pak path is built from the type's entry in ScriptHost.resourceNames, and the
                // first image in the pak becomes the sheet.
                GraphicsUtil.loadResources(new StringBuffer().append("/sprite/").append(ScriptHost.resourceNames[type]).append(".pak").toString());
                GameCanvas.images[type] = GraphicsUtil.getImage(0);
                GraphicsUtil.clearResources();
                return;
            }
            // Type 18 uses the properties sheet instead of a pak file.
            GameCanvas.images[type] = propertiesImage;
            // The sheet now lives only in slot 18. If propertiesImage was null when this ran, the
            // slot stays null and a later call tries again.
            propertiesImage = null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer().append("type is").append(type).toString());
        }
    }

    private void loadMapTiles() {
        String path;
        // Map indexes 31–44, 50–63, 76, 77 and 81 use the second tile pak, and all others use the
        // first.
        if (GameData.currentMap >= 50 && GameData.currentMap <= 63 || GameData.currentMap >= 31 && GameData.currentMap <= 44 || GameData.currentMap == 76 || GameData.currentMap == 77 || GameData.currentMap == 81) {
            path = "/scene/map1.pak";
        } else {
            path = "/scene/map0.pak";
        }
        // Records the name "map" plus the index, for example "map12", in ScriptHost.sceneNames.
        ScriptHost.sceneNames[GameData.currentMap] = new StringBuffer().append("map").append(GameData.currentMap).toString();
        // loadResources returns the number of images, which sizes the tile array. levelData must
        // already exist.
        int count = GraphicsUtil.loadResources(path);
        levelData.tileImages = new Image[count];
        for (int i = 0; i < levelData.tileImages.length; i++) {
            levelData.tileImages[i] = GraphicsUtil.getImage(i);
        }
        GraphicsUtil.clearResources();
    }

    /**
     * Clears each tile before dropping the array. levelData.tileImages must be non-null.
     */
    private void releaseMapTiles() {
        for (int i = 0; i < levelData.tileImages.length; i++) {
            levelData.tileImages[i] = null;
        }
        levelData.tileImages = null;
    }

    /**
     * Loads the images used by the mission screens. releaseMissionImages below nulls exactly this
     * set.
     */
    private void loadMissionImages() {
        try {
            rankTitleSheet = Image.createImage("/chenghao.png");
            lockImage = Image.createImage("/lock.png");
            tabNameImage = Image.createImage("/ui/cardname.png");
            tabIconImage = Image.createImage("/ui/card.png");
            panelImage = Image.createImage("/ui/word/num2.png");
            wordGlyphImage = Image.createImage("/ui/word/word.png");
            gemImage = Image.createImage("/ui/word/1.png");
            buttonSheet = Image.createImage("/ui/word/mission.png");
            goldIcon = Image.createImage("/ui/word/wx.png");
            scrollThumb = Image.createImage("/ui/jiantou2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseMissionImages() {
        rankTitleSheet = null;
        lockImage = null;
        tabNameImage = null;
        tabIconImage = null;
        panelImage = null;
        wordGlyphImage = null;
        gemImage = null;
        buttonSheet = null;
        goldIcon = null;
        scrollThumb = null;
    }

    // Creates the map object at the given index if its name belongs to the given group.
    private boolean spawnMapObject(int index, int group) {
        if (group == 0) {
            if (levelData.getTileName(index).equals("player")) {
                player = Sprite.create(0, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                // The player gets speed 18 and its stats. The view is then focused on it with 40,
                // the same value startScript uses.
                player.speed = 18;
                SpriteLayers.add(3, player);
                // Like every other map actor, it starts in the map's action (the maps give idle 1),
                // so on a map no script hands over (a town, a loaded save) the player can move.
                player.setAnimation(levelData.getTileKind(index), 0);
                computeStats();
                focusOn(player, 40);
            } else if (levelData.getTileName(index).equals("boss_ssx")) {
                Sprite actor = Sprite.create(1, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                // In peaceful mode this actor goes into SpriteLayers group 12, the group used for
                // the npc_ objects, instead of group 5.
                if (isSpecialMode()) {
                    SpriteLayers.add(12, actor);
                } else {
                    SpriteLayers.add(5, actor);
                }
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 1) {
            if (levelData.getTileName(index).equals("boss_xh")) {
                Sprite actor = Sprite.create(6, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(5, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            } else if (levelData.getTileName(index).equals("player_bz")) {
                Sprite actor = Sprite.create(26, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                // The map's two parameters are copied onto the actor before it is registered.
                actor.primaryParam = levelData.getTileFlags(index);
                actor.secondaryParam = levelData.getTileType(index);
                SpriteLayers.add(3, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 2) {
            if (levelData.getTileName(index).equals("boss_cc")) {
                Sprite actor = Sprite.create(8, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(5, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            } else if (levelData.getTileName(index).equals("boss_cr")) {
                Sprite actor = Sprite.create(7, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(5, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 3) {
            if (levelData.getTileName(index).equals("enemy_sb")) {
                Sprite actor = Sprite.create(3, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(5, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            } else if (levelData.getTileName(index).equals("npc_zy")) {
                Sprite actor = Sprite.create(11, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(12, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 4) {
            if (levelData.getTileName(index).equals("npc_sq")) {
                Sprite actor = Sprite.create(9, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(12, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            } else if (levelData.getTileName(index).equals("npc_zgl")) {
                Sprite actor = Sprite.create(13, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(12, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 5) {
            if (levelData.getTileName(index).equals("npc_zc")) {
                Sprite actor = Sprite.create(12, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(12, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            } else if (levelData.getTileName(index).equals("npc_pt")) {
                Sprite actor = Sprite.create(10, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(12, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        }
        // Groups 6 and above are checked in a second chain. A group value matches only one branch
        // across both chains.
        if (group == 6) {
            if (levelData.getTileName(index).equals("riverside")) {
                Sprite actor = Sprite.create(17, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                // Scenery objects such as this one are registered in group 1 and are not passed to
                // initUnitStats.
                SpriteLayers.add(1, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
            } else if (levelData.getTileName(index).equals("enemy_fj")) {
                Sprite actor = Sprite.create(4, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                if (isSpecialMode()) {
                    SpriteLayers.add(12, actor);
                } else {
                    SpriteLayers.add(5, actor);
                }
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 7) {
            if (levelData.getTileName(index).equals("donghua")) {
                Sprite actor = Sprite.create(28, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(10, actor);
                // The animation actor starts hidden. Its trigger area is stored in bounds as
                // described below.
                actor.visible = false;
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
                // Trigger area in map coordinates: x, y, width, height.
                actor.bounds[boundX] = (short) (levelData.getTileStartFrame(index) + levelData.getTileBoundsH(index));
                actor.bounds[boundY] = (short) (levelData.getTileBoundsX(index) + levelData.getTileDelay(index));
                actor.bounds[boundWidth] = (short) (levelData.getTileStartFrame(index) + levelData.getTileBoundsY(index) - actor.bounds[boundX]);
                actor.bounds[boundHeight] = (short) (levelData.getTileDelay(index) + levelData.getTileBoundsW(index) - actor.bounds[boundY]);
            } else if (levelData.getTileName(index).equals("npc_hg")) {
                Sprite actor = Sprite.create(27, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(12, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 8) {
            if (levelData.getTileName(index).equals("ships")) {
                Sprite actor = Sprite.create(29, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(1, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
            } else if (levelData.getTileName(index).equals("boss_ch")) {
                Sprite actor = Sprite.create(5, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(5, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
            }
        } else if (group == 9) {
            if (levelData.getTileName(index).equals("indicator")) {
                // The indicator is created hidden in group 7, with the map's two parameters copied
                // onto it, and is not passed to initUnitStats.
                Sprite actor = Sprite.create(23, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 3);
                actor.targetMapId = levelData.getTileFlags(index);
                actor.state = levelData.getTileType(index);
                actor.visible = false;
                SpriteLayers.add(7, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
            } else if (levelData.getTileName(index).equals("enemy_jb")) {
                Sprite actor = Sprite.create(2, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(5, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
                initUnitStats(actor);
                // Checks the group recorded on the map object itself, not the group argument,
                // before switching to variant 1.
                if (levelData.getTileEndFrame(index) == 9) {
                    actor.setVariant(1);
                }
            }
        } else if (group == 10) {
            if (levelData.getTileName(index).equals("common")) {
                Sprite actor = Sprite.create(16, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(1, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
            } else if (levelData.getTileName(index).equals("save")) {
                // Save objects go into SpriteLayers group 10, the same as the animation trigger,
                // and are not passed to initUnitStats.
                Sprite actor = Sprite.create(44, levelData.getTileStartFrame(index), levelData.getTileDelay(index), (byte) 2);
                SpriteLayers.add(10, actor);
                actor.setAnimation(levelData.getTileKind(index), 0);
            }
        }
        return true;
    }
	/*
	 * Holds one game session's shared state in public fields and builds stat tables for the player and
	 * for units. resetState returns progress counters, static mode values and the three counted lists
	 * to their starting values. initTables builds the bag, weapon and armor StatTable arrays along
	 * with zeroed count arrays, and computeStats reads those tables, so initTables has to run before
	 * it. initUnitStats fills a sprite's stats, tileData and flags arrays through the index fields
	 * below; for spriteId 27 it copies the player values that computeStats produced. onAppPause and
	 * onAppResume leave screenMode 0 or 17 for state 19, and stop or replay the saved music id.
	 */

    public Sprite windSprite;
    public boolean whiteFadeInDone = true;
    public boolean busy2 = false;
    public boolean gaugeFillStarted = false;
    public boolean gaugeFillDone = true;
	/**
	 * Not used: the mission counter is missionNumber; mapSpriteIndex and the refills described
	 * below read and raise that field.
	 */
    /**
     * Raised by one on each scripted refill; spriteId 7 also reads 71 here and moves it to 72 when
     * its half-health event fires, so that event runs once.
     */
    public int lives2;
	/**
	 * Set by findTalkTarget when the player overlaps a sprite in layer 12 or 5; the fire key and
	 * the screen-9 dismiss act on target only while it is true.
	 */
    public boolean touchingTarget = false;
	/**
	 * Driven by updateSavePointFlag from overlap with sprites of id 44; while true, the fire key
	 * opens screen mode 15.
	 */
    public boolean onSavePoint = false;
    /**
     * Counts the intro scripts loaded by updateRewardState: 0 before "begin1", 1 before "begin2",
     * and 2 once both have run.
     */
    public byte introScriptCount = 0;
    /**
     * baseAttack, baseDefense, baseMaxHp and baseExpToLevel are the flat bases that computeStats adds
     * its level and equipment terms to. baseAttack feeds attack, baseDefense feeds defense,
     * baseMaxHp feeds maxHp and baseExpToLevel feeds expToNextLevel.
     */
    public int baseAttack;
    public int baseDefense;
    public int baseMaxHp;
	/**
	 * Goes up by one per registered hit in the collision passes and is held at maxSpecialGauge.
	 */
    /**
     * Special gauge. useItem caps it at maxSpecialGauge, loadStageBanner needs at least 100, and
     * loadCharacter compares it with maxSpecialGauge.
     */
    /**
     * Gauge refilled by specialGaugeRegen about once per second in updatePlayer and capped at maxSpecialGauge.
     */
	/**
	 * specialGauge is compared against maxSpecialGauge in handleRecharge and against 100 in handleMovingInput
	 * before a special action is allowed.
	 */
    public int specialGauge;
	/**
	 * Collects the STAT_COST stat of each killed sprite; addKillExp subtracts expToNextLevel each
	 * time the value goes past it.
	 */
    public int expPoints;
    /**
     * Divisor of the green bar's fill width.
     */
    public int expToNextLevel;
    public int baseExpToLevel;
    public int playerLevel;
    /**
     * Byte indices into Sprite.stats used by initUnitStats. Each must be below STATS_LENGTH, the
     * length that method allocates, or the write throws ArrayIndexOutOfBoundsException. If two
     * indices hold the same value, the later write in a case wins.
     */
    public static byte STAT_NONE_A = 0;
    /**
     * Stats slot that holds the movement state rolled by rollNextState. The AI routines reroll
     * values 1 and 3 depending on distance to the player.
     */
	/**
	 * Index into an actor's stats where the movement state from rollNextState is stored for
	 * applyMoveState to read.
	 */
    public static byte STAT_MOVE_STATE = 1;
    public static byte STAT_KIND = 2;
    public static byte STAT_NONE_C = 3;
    /**
     * STAT_STEP_X and STAT_STEP_Y pick which slots of a sprite's stats array updateSprite reads as
     * horizontal and vertical input.
     */
    /**
     * STAT_STEP_X, STAT_STEP_Y and STAT_CHARGE are positions in a sprite's stats array, not coordinates.
     */
    /**
     * Indices into stats of the movement intent on each axis; the code here only writes -1, 0 or 1
     * there, and the intent is multiplied by a speed to get the step.
     */
    /**
     * STAT_STEP_X and STAT_STEP_Y are stats slots for the sprite's velocity. checkTurn reads stats[STAT_STEP_X]
     * as 1 or -1 to choose facing, and actions 0, 8, 9 and 16 zero both slots.
     */
	/**
	 * Indices into an actor's stats holding the horizontal and vertical step direction, each -1, 0
	 * or 1.
	 */
	/**
	 * Indices into a sprite's stats array where steerSpriteTo writes the -1/0/1 step direction for
	 * non-player sprites.
	 */
    public static byte STAT_STEP_X = 4;
    public static byte STAT_STEP_Y = 5;
    public static byte STAT_HIT = 6;
    public static byte STAT_CRIT = 7;
    public static byte STAT_TIME = 8;
	/**
	 * This byte field and the ones after it are array indexes, not values: they select entries in
	 * a sprite's stats, flags or tileData arrays in the damage and collision code.
	 */
    public static byte STAT_ATTACK = 9;
    public static byte STAT_DEF = 10;
	/**
	 * Index of the stats entry that damage lowers; a sprite counts as killed once that entry is at
	 * or below zero.
	 */
    /**
     * Index of current health in stats; STAT_MAX_HEALTH is the index of the value that health is
     * refilled to.
     */
    /**
     * Static stats slots for current health and maximum health. Jumpers and shooters count as low
     * on health below a third of the maximum, so a maximum of 90 gives a threshold of 30.
     */
    /**
     * Static stat indices shared by every instance: each full initUnitStats case writes the value
     * at STAT_MAX_HEALTH (12) and then copies it to STAT_HEALTH (11), so both slots start equal.
     */
    public static byte STAT_HEALTH = 11;
    public static byte STAT_MAX_HEALTH = 12;
	/**
	 * Index into stats of an actor's reach in pixels, used by isInReach and isNearPlayerWide.
	 */
    public static byte STAT_REACH = 13;
    /**
     * Stats slot for a charge gauge. At 100 or more, the AI routines may call loadCharacter
     * instead of a normal attack.
     */
    public static byte STAT_CHARGE = 14;
    public static byte STAT_CHANCE = 15;
    /**
     * Static indices 16, 17 and 18 are cleared to 0 by every full case, so with these values stats
     * needs at least 19 entries.
     */
    public static byte STAT_LAST_DAMAGE = 16;
    public static byte STAT_LABEL_X = 17;
    /**
     * Index into stats that a WAS_HIT hit sets to 25; in updateEnemy a KNOCKBACK_HIT hit sets it as well.
     */
    public static byte STAT_HIT_LABEL_TIMER = 18;
    public static byte STAT_COST = 19;
    public static byte STAT_PRICE = 20;
    public static byte STAT_SELL = 21;
    /**
     * STAT_EFFECT_FRAMES is the stats slot set to 5 before the type switch. STATS_LENGTH, TILE_DATA_LENGTH and
     * FLAGS_LENGTH are the lengths of the stats, tileData and flags arrays that initUnitStats
     * allocates. Stats slots 22 and 23 are counterSlot and frameIndex, so 25 entries hold 0 to 24.
     */
    public static byte STAT_EFFECT_FRAMES = 24;
    public static byte STATS_LENGTH = 25;
    /**
     * ATTACK_DELAY to FALL_DELAY are tileData countdowns drained by canActAfterDelays. THINK_TIMER is the think timer, and
     * FREEZE_TIMER is set to 2 whenever a hit action spawns a pooled effect.
     */
    /**
     * Indices into Sprite.tileData, whose length is TILE_DATA_LENGTH: every full case in initUnitStats
     * clears the delay entries and gives the delay bases and RATE_D per-type values.
     */
    public static byte ATTACK_DELAY = 0;
    public static byte HURT_DELAY = 1;
    public static byte FALL_DELAY = 2;
    public static byte FLAG_D = 3;
	/**
	 * Indices into an actor's tileData: THINK_TIMER is the countdown to the next movement roll, and
	 * THINK_TIMER_MAX is the upper bound the countdown is reset to.
	 */
    public static byte THINK_TIMER = 4;
    /**
     * Index into tileData of a freeze counter. While it is above zero, each update lowers it by
     * one, zeroes the step and returns before moving or advancing the animation.
     */
    public static byte FREEZE_TIMER = 5;
    public static byte ATTACK_DELAY_BASE = 6;
    public static byte HURT_DELAY_BASE = 7;
    public static byte FALL_DELAY_BASE = 8;
    /**
     * THINK_TIMER_MAX is the tileData slot for the upper bound of the think timer. The timer is rerolled
     * between THINK_TIMER_MAX-5 and THINK_TIMER_MAX, so a value of 20 gives a delay of 15 to 20 frames.
     */
    public static byte RATE_D = 9;
    public static byte THINK_TIMER_MAX = 10;
    public static byte TILE_DATA_LENGTH = 11;
    // Indices into a sprite's flags
    /**
     * tileData flag slots. clearFlagsAll clears WAS_HIT and KNOCKBACK_HIT on every layer-5 sprite, and WAS_HIT
     * on the boss.
     */
    /**
     * Indices into Sprite.flags, whose length is FLAGS_LENGTH; every full case in initUnitStats sets
     * them false, the same value a new boolean array already holds. Flags 4 and 5 are deadSlot
     * and animSlot, so FLAGS_LENGTH is 6.
     */
    public static byte WAS_HIT = 0;
    public static byte USE_B = 1;
    public static byte USE_C = 2;
    /**
     * KNOCKBACK_HIT is checked first and always leads to action 5, the knockback slide; WAS_HIT leads to
     * action 3, 4 or 5 depending on the player's attack.
     */
    public static byte KNOCKBACK_HIT = 3;
    public static byte FLAGS_LENGTH = 6;
	/**
	 * Item slot indices into itemCounts bound to the two item keys; -1 marks an empty binding, and
	 * both may point at the same slot.
	 */
    /**
     * First formation slot; state 6 refuses to put the unit held in altSlot here, so the two slots
     * never hold the same id.
     */
    /**
     * Item id shown in the left quick slot of mode 6. A negative value, or a zero count in
     * itemCounts, leaves the slot empty.
     */
	/**
	 * Indices into both itemCounts and icons for the first and second HUD slots; a negative value
	 * hides that slot.
	 */
    public byte firstBadgeIndex;
    /**
     * Item id shown in the right quick slot of mode 6, with the same rule for empty slots as
     * firstBadgeIndex.
     */
    public byte altSlot;
	/** 背包物品数组 */
    /**
     * Definitions indexed by item id; sale value is read from stats[2] of the bagItems entry.
     */
    /**
     * power[1] is the cost shown in the price column and multiplied by quantity. For consumables
     * the first non-zero of power[3..8] picks the effect line.
     */
    /**
     * Equipment tables built by initTables: 14 bag, 6 weapon and 6 armor entries. Each StatTable
     * is built from a first argument shared by its array (3, 1 or 2) and its own position in the
     * array.
     */
    public StatTable[] bagItems;
    /**
     * power[3] is the attack bonus used in the description and in the weapon comparison.
     */
    public StatTable[] weaponItems;
    /**
     * power[3] is the max-HP bonus and power[4] the defense bonus, both used in the armor
     * comparison.
     */
    public StatTable[] armorItems;
    /**
     * itemCounts, weaponCounts and armorCounts are indexed by item level, and stockItem increments
     * them without a bounds check.
     */
    /**
     * Indexed by consumableCursor in state 4, where maxItemCount - itemCounts[cursor] is the largest
     * quantity allowed.
     */
	/** 背包物品数量数组 */
    /**
     * Owned counts per consumable id; they cap both the buy quantity (maxItemCount minus owned)
     * and the sell quantity (1..owned).
     */
    /**
     * Stack counts indexed by item id. Both the bag rows and the quick slots look them up through
     * an id.
     */
    /**
     * Held counts. The info strip prints the count for the cursor row.
     */
    /**
     * Counts parallel to bagItems, weaponItems and armorItems, with matching lengths 14, 6 and 6;
     * initTables replaces them with zero-filled arrays.
     */
    public byte[] itemCounts;
	/**
	 * Owned count per weapon, indexed by absolute item index; a value above zero shows the owned
	 * mark instead of a price.
	 */
    /**
     * A value above zero for a weapon makes its row show the left half of lockImage instead of its
     * cost.
     */
    public byte[] weaponCounts;
	/**
	 * Owned count per armour piece, the armour counterpart of weaponCounts.
	 */
    public byte[] armorCounts;
    public int bestScore;
    /**
     * While true, positionSprite does nothing, so a dead sprite that would come back keeps its
     * state.
     */
    public boolean chainedMissionDone;
    /**
     * Starts at 0. addObtainedItem sets it to 1 the first time it runs, so setState(21) happens
     * only once.
     */
    public int firstPickupDone;

    /**
     * Returns the session to its starting values: counters to 0, expLevel and level to 1, three
     * slot fields to -1, static currentMapId and GameData.currentMap to 0, and newly built CountedList
     * objects. It leaves the equipment tables, sprites and the derived attack, defense and maxHp
     * untouched, so those keep their old values until computeStats runs again.
     */
    private void resetState() {
        // No dialog stays open: a title page's (the overwrite warning) would keep showPortraitDialog from
        // opening the game's first one.
        this.dialog = null;
        // expLevel 1 makes every (expLevel - 1) term in computeStats zero.
        this.expLevel = 1;
        this.expPoints = 0;
        this.specialGauge = 0;
        // firstBadgeIndex, altSlot and entryDoor go to -1 rather than 0, unlike the counters
        // around them.
        this.firstBadgeIndex = -1;
        this.altSlot = -1;
        // GameData.currentMap and currentMapId are static, so this reset reaches beyond this instance.
        GameData.currentMap = 0;
        this.currentSceneId = 0;
        this.introScriptCount = 0;
        ConditionRegistry.currentMapId = 0;
        this.level = 1;
        this.missionNumber = 0;
        this.equippedArmorId = 0;
        // equippedWeaponId 1 selects weaponItems[1] and equippedArmorId 0 selects armorItems[0] on the next
        // computeStats.
        this.equippedWeaponId = 1;
        this.playerLevel = 0;
        this.gold = 0;
        this.bestScore = 0;
        this.eventData = new byte[14];
        this.firstPickupDone = 0;
        // New lists replace the references; the previous list objects are not modified, so
        // anything still holding them sees their old contents.
        this.armyList = new CountedList();
        this.battleStats = new CountedList();
        this.accessoryBag = new CountedList();
        // The lists the bag screens and saveState read follow the new (empty) bags, so a game
        // that has picked nothing up yet can be saved.
        this.refreshAllLists();
        this.frameCounter = 0;
        this.onSavePoint = false;
        this.touchingTarget = false;
        this.chainedMissionDone = false;
        this.entryDoor = -1;
    }

    // Derives the player's stats from level, equipped items and slot bonuses.
    private void computeStats() {
        // Needs initTables to have run, since armorItems is read here. Example with assumed
        // inputs: baseMaxHp 100, expLevel 3, armor stats[3] of 20 and a slot-1 offset of 5 give
        // 100 + 30 + 20 + 5 = 155.
        this.maxHp = this.baseMaxHp + 15 * (this.expLevel - 1) + this.armorItems[this.equippedArmorId].stats[3] + this.levelStatBonus((byte)1);
        // expToNextLevel grows 150 per level above 1 and has no equipment or slot term; baseExpToLevel 500 at
        // expLevel 3 gives 800.
        this.expToNextLevel = this.baseExpToLevel + 150 * (this.expLevel - 1);
        // Attack reads the weaponItems entry at equippedWeaponId, not equippedArmorId; baseAttack 10 at expLevel
        // 4 gives 16 before the weapon and slot-2 terms are added.
        this.attack = this.baseAttack + 2 * (this.expLevel - 1) + this.weaponItems[this.equippedWeaponId].stats[3] + this.levelStatBonus((byte)2);
        // Defense grows by exactly 1 per level above 1 and reads stats[4] of the same armor entry
        // whose stats[3] fed maxHp.
        this.defense = this.baseDefense + this.expLevel - 1 + this.armorItems[this.equippedArmorId].stats[4] + this.levelStatBonus((byte)3);
    }

    // Fills the sprite's stat, tile and flag tables according to its type and tier.
    private void initUnitStats(final Sprite sprite) {
        // Every call allocates new arrays, so any earlier stat values on the sprite are discarded;
        // unwritten slots stay 0 and unwritten flags stay false.
        sprite.stats = new int[this.STATS_LENGTH];
        sprite.tileData = new byte[this.TILE_DATA_LENGTH];
        sprite.flags = new boolean[this.FLAGS_LENGTH];
        // Four rows are created, but each row stays null here.
        sprite.stateWeights = new byte[4][];
        // This is written before the switch, so a case whose indices include STAT_EFFECT_FRAMES overwrites
        // it.
        sprite.stats[this.STAT_EFFECT_FRAMES] = 5;
        // animationVariant is set before the switch because case 3 reads it: animationId 16 gives 2, 8
        // gives 1 and anything else gives 0.
        if (sprite.animationId == 16) {
            sprite.animationVariant = 2;
        }
        else if (sprite.animationId == 8) {
            sprite.animationVariant = 1;
        }
        else {
            sprite.animationVariant = 0;
        }
        // A spriteId with no case keeps only the STAT_EFFECT_FRAMES value and animationVariant, with the arrays
        // otherwise zero; initActorType still runs for it.
        switch (sprite.spriteId) {
            // Ids 1 and 15 share one profile scaled by defenseTier. With defenseTier 3: STAT_ATTACK is
            // 20 + 120 = 140, STAT_DEF is 10 + 80 = 90 and STAT_MAX_HEALTH is 2000 + 9000 = 11000,
            // copied to STAT_HEALTH. STAT_COST is 2000, STAT_PRICE is 3600 and STAT_SELL is 3600 /
            // 100 = 36.
            case 1:
            case 15: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 1;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 20 + 60 * (this.defenseTier - 1);
                sprite.stats[this.STAT_DEF] = 10 + 40 * (this.defenseTier - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 2000 + 4500 * (this.defenseTier - 1);
                // The copy comes after the STAT_MAX_HEALTH write so both slots hold the same full
                // value.
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 1000 + 500 * (this.defenseTier - 1);
                sprite.stats[this.STAT_PRICE] = 600 + 1500 * (this.defenseTier - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_REACH] = 60;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                // Delay bases and RATE_D per type: ids 1 and 15 use 30, 10, 15, 30, 15. Ids 5, 6, 8, 21 and
                // 27 differ from them only in THINK_TIMER_MAX, which is 12, and id 7 also lowers HURT_DELAY_BASE to
                // 5.
                sprite.tileData[this.ATTACK_DELAY_BASE] = 30;
                sprite.tileData[this.HURT_DELAY_BASE] = 10;
                sprite.tileData[this.FALL_DELAY_BASE] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 15;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 2 picks its numbers by animationId 0, 8 or 16, with enemyTier as the tier. Any
            // other animationId skips all three branches, leaving STAT_ATTACK, STAT_DEF, STAT_MAX_HEALTH,
            // STAT_HEALTH, STAT_REACH, STAT_COST, STAT_PRICE and STAT_SELL at 0, while the shared
            // fields below are still set.
            case 2: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 2;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 4;
                sprite.stats[this.STAT_CRIT] = 3;
                sprite.stats[this.STAT_TIME] = 20;
                if (sprite.animationId == 0) {
                    sprite.stats[this.STAT_ATTACK] = 20 + 30 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_DEF] = 10 + 25 * (this.enemyTier - 1);
                    sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 350 + 300 * (this.enemyTier - 1);
                    sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                    sprite.stats[this.STAT_REACH] = 50;
                    sprite.stats[this.STAT_COST] = 30 + 10 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_PRICE] = 10 + 10 * (this.enemyTier - 1);
                    // Integer division truncates: at enemyTier 1 the price is 10 and STAT_SELL is
                    // 1, and at tier 2 a price of 20 gives 2.
                    sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                }
                else if (sprite.animationId == 8) {
                    sprite.stats[this.STAT_ATTACK] = 15 + 25 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_DEF] = 20 + 30 * (this.enemyTier - 1);
                    sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 500 + 350 * (this.enemyTier - 1);
                    sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                    sprite.stats[this.STAT_REACH] = 60;
                    sprite.stats[this.STAT_COST] = 40 + 20 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_PRICE] = 10 + 20 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                }
                else if (sprite.animationId == 16) {
                    sprite.stats[this.STAT_ATTACK] = 30 + 35 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_DEF] = 5 + 15 * (this.enemyTier - 1);
                    sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 250 + 200 * (this.enemyTier - 1);
                    sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                    sprite.stats[this.STAT_REACH] = 70;
                    sprite.stats[this.STAT_COST] = 45 + 25 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_PRICE] = 10 + 20 * (this.enemyTier - 1);
                    sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                }
                sprite.stats[this.STAT_CHARGE] = 0;
                // Ids 1, 5, 6, 7, 8, 15, 21 and 27 set STAT_CHANCE to 100, while ids 2, 3 and 4
                // set it to 0.
                sprite.stats[this.STAT_CHANCE] = 0;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 35;
                sprite.tileData[this.HURT_DELAY_BASE] = 30;
                sprite.tileData[this.FALL_DELAY_BASE] = 30;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 20;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 3 uses enemyTier as the tier; at tier 2 STAT_ATTACK is 75, STAT_MAX_HEALTH and STAT_HEALTH
            // are 800, STAT_PRICE is 40 and STAT_SELL is 4.
            case 3: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 3;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 7;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 40 + 35 * (this.enemyTier - 1);
                sprite.stats[this.STAT_DEF] = 10 + 15 * (this.enemyTier - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 450 + 350 * (this.enemyTier - 1);
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 50 + 30 * (this.enemyTier - 1);
                sprite.stats[this.STAT_PRICE] = 10 + 30 * (this.enemyTier - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 10;
                // animationVariant 1 comes only from animationId 8, so only that variant takes
                // GameCanvas.width shifted right by one as STAT_REACH; a width of 240 gives 120.
                if (sprite.animationVariant == 1) {
                    sprite.stats[this.STAT_REACH] = GameCanvas.width >> 1;
                }
                else {
                    sprite.stats[this.STAT_REACH] = 70;
                }
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 0;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 20;
                sprite.tileData[this.HURT_DELAY_BASE] = 30;
                sprite.tileData[this.FALL_DELAY_BASE] = 30;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 20;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 4 also scales by enemyTier but sells at price / 50: tier 1 gives price 50 and
            // STAT_SELL 1, and tier 3 gives price 250 and STAT_SELL 5.
            case 4: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 4;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 5;
                sprite.stats[this.STAT_CRIT] = 3;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 50 + 45 * (this.enemyTier - 1);
                sprite.stats[this.STAT_DEF] = 30 + 15 * (this.enemyTier - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 1000 + 1500 * (this.enemyTier - 1);
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 120 + 150 * (this.enemyTier - 1);
                sprite.stats[this.STAT_PRICE] = 50 + 100 * (this.enemyTier - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 50;
                sprite.stats[this.STAT_REACH] = 80;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 0;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 20;
                sprite.tileData[this.HURT_DELAY_BASE] = 10;
                sprite.tileData[this.FALL_DELAY_BASE] = 10;
                sprite.tileData[this.RATE_D] = 10;
                sprite.tileData[this.THINK_TIMER_MAX] = 10;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Ids 5 and 21 share a profile scaled by climbFrame; at climbFrame 2 STAT_MAX_HEALTH is
            // 8500 and STAT_SELL is 3000 / 100 = 30.
            case 5:
            case 21: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 5;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 45 + 55 * (this.climbFrame - 1);
                sprite.stats[this.STAT_DEF] = 15 + 20 * (this.climbFrame - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 3500 + 5000 * (this.climbFrame - 1);
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 1500 + 500 * (this.climbFrame - 1);
                sprite.stats[this.STAT_PRICE] = 2000 + 1000 * (this.climbFrame - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_REACH] = 60;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 30;
                sprite.tileData[this.HURT_DELAY_BASE] = 10;
                sprite.tileData[this.FALL_DELAY_BASE] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 12;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 6 scales by attackTier; at attackTier 1 every value is its base, for example
            // STAT_MAX_HEALTH 10000 and STAT_SELL 2500 / 100 = 25.
            case 6: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 6;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 80 + 55 * (this.attackTier - 1);
                sprite.stats[this.STAT_DEF] = 55 + 20 * (this.attackTier - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 10000 + 6000 * (this.attackTier - 1);
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 5000 + 1500 * (this.attackTier - 1);
                sprite.stats[this.STAT_PRICE] = 2500 + 500 * (this.attackTier - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_REACH] = 60;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 30;
                sprite.tileData[this.HURT_DELAY_BASE] = 10;
                sprite.tileData[this.FALL_DELAY_BASE] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 12;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 7 scales by fallFrame; fallFrame 2 gives STAT_ATTACK 160, STAT_COST 9500 and
            // STAT_SELL 3500 / 100 = 35.
            case 7: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 7;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 8;
                sprite.stats[this.STAT_CRIT] = 6;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 120 + 40 * (this.fallFrame - 1);
                sprite.stats[this.STAT_DEF] = 45 + 15 * (this.fallFrame - 1);
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 3500 + 5000 * (this.fallFrame - 1);
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 6500 + 3000 * (this.fallFrame - 1);
                sprite.stats[this.STAT_PRICE] = 3000 + 500 * (this.fallFrame - 1);
                sprite.stats[this.STAT_SELL] = sprite.stats[this.STAT_PRICE] / 100;
                sprite.stats[this.STAT_REACH] = 60;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 30;
                sprite.tileData[this.HURT_DELAY_BASE] = 5;
                sprite.tileData[this.FALL_DELAY_BASE] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 12;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 8 has fixed values with no tier term, and this case does not write STAT_SELL, so
            // it keeps the new array's 0.
            case 8: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 8;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = 170;
                sprite.stats[this.STAT_DEF] = 100;
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = 11000;
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 0;
                sprite.stats[this.STAT_PRICE] = 0;
                sprite.stats[this.STAT_REACH] = 60;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 30;
                sprite.tileData[this.HURT_DELAY_BASE] = 10;
                sprite.tileData[this.FALL_DELAY_BASE] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 12;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
                break;
            }
            // Id 22 writes only STAT_ATTACK, from animationId 0 or 1 with enemyTier as the tier: 30
            // or 40 at tier 1. Every other slot keeps its zero, and any other animationId writes
            // nothing at all.
            case 22: {
                if (sprite.animationId == 0) {
                    sprite.stats[this.STAT_ATTACK] = 30 + 35 * (this.enemyTier - 1);
                    break;
                }
                if (sprite.animationId == 1) {
                    sprite.stats[this.STAT_ATTACK] = 40 + 35 * (this.enemyTier - 1);
                    break;
                }
                break;
            }
            // Id 27 takes the player's derived values: attack into STAT_ATTACK, defense into STAT_DEF,
            // and maxHp into STAT_MAX_HEALTH and STAT_HEALTH. computeStats has to run first, or the
            // sprite receives stale or zero numbers.
            case 27: {
                sprite.stats[this.STAT_NONE_A] = 0;
                sprite.stats[this.STAT_MOVE_STATE] = 0;
                sprite.stats[this.STAT_KIND] = 27;
                sprite.stats[this.STAT_NONE_C] = 0;
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                sprite.stats[this.STAT_HIT] = 6;
                sprite.stats[this.STAT_CRIT] = 5;
                sprite.stats[this.STAT_TIME] = 20;
                sprite.stats[this.STAT_ATTACK] = this.attack;
                sprite.stats[this.STAT_DEF] = this.defense;
                sprite.stats[ConditionRegistry.STAT_MAX_HEALTH] = this.maxHp;
                sprite.stats[ConditionRegistry.STAT_HEALTH] = sprite.stats[ConditionRegistry.STAT_MAX_HEALTH];
                sprite.stats[this.STAT_COST] = 7000;
                sprite.stats[this.STAT_PRICE] = 0;
                sprite.stats[this.STAT_REACH] = 60;
                sprite.stats[this.STAT_CHARGE] = 0;
                sprite.stats[this.STAT_CHANCE] = 100;
                sprite.stats[ConditionRegistry.STAT_LAST_DAMAGE] = 0;
                sprite.stats[ConditionRegistry.STAT_LABEL_X] = 0;
                sprite.stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY] = 0;
                sprite.tileData[this.HURT_DELAY] = 0;
                sprite.tileData[this.FALL_DELAY] = 0;
                sprite.tileData[this.FLAG_D] = 0;
                sprite.tileData[this.THINK_TIMER] = 0;
                sprite.tileData[this.FREEZE_TIMER] = 0;
                sprite.tileData[this.ATTACK_DELAY_BASE] = 30;
                sprite.tileData[this.HURT_DELAY_BASE] = 10;
                sprite.tileData[this.FALL_DELAY_BASE] = 15;
                sprite.tileData[this.RATE_D] = 30;
                sprite.tileData[this.THINK_TIMER_MAX] = 12;
                sprite.flags[this.WAS_HIT] = false;
                sprite.flags[this.USE_B] = false;
                sprite.flags[this.USE_C] = false;
                sprite.flags[this.KNOCKBACK_HIT] = false;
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
     * Only from screenMode 0 or 17 does this switch to state 19, store musicId in savedMusicId and
     * stop SoundPlayer; in any other mode it does nothing, and savedMusicId keeps its earlier value.
     */
    public final void onAppPause() {
        if (this.screenMode == 0 || this.screenMode == 17) {
            this.setState((byte)19);
            // Stored so that onAppResume can start the same music again later.
            this.savedMusicId = this.musicId;
            SoundPlayer.stop();
        }
    }

    /**
     * Uses the same screenMode guard as onAppPause, but neither saves nor stops music.
     */
    public final void onAppResume() {
        if (this.screenMode == 0 || this.screenMode == 17) {
            this.setState((byte)19);
        }
        // This check sits outside the screenMode guard, so with GameData.musicOn set the saved id
        // plays from any mode. It plays whatever onAppPause last stored, or the field's default 0
        // if nothing has written savedMusicId.
        if (GameData.musicOn) {
            SoundPlayer.play(this.savedMusicId);
        }
    }
	/*
	 * Holds the shared game state (sprites, images, bars, gold and the byte indexes into sprite stat
	 * arrays) and runs screen switching and per-frame combat on it. setState changes the screen mode.
	 * It loads or unloads the images the new mode needs before storing the mode and clearing input.
	 * During play, updateFrame runs each tick: it picks the music, turns enemies toward the player,
	 * steps any script overlay, then runs collision passes over SpriteLayers layers 4, 5, 6 and 12.
	 * These passes set hit flags, chain counters and bars. The damage helpers subtract a random
	 * attack-minus-defense amount. A kill feeds addKillExp, and the shop helpers spend and
	 * credit gold from StatTable stats.
	 */


	public boolean isAttacked = false;
	/**
	 * Type-48 actor (the dash wind), created hidden at load step 5. drawBackground steps and
	 * paints this sprite only while it is visible; resetBackground makes it visible again at the
	 * player's position.
	 */
	public Sprite background;
    /**
     * Body of the first info section, drawn with the seven-argument drawWrapped.
     */
	public String pendingText = null;
    /**
     * Body of the second info section, drawn with the five-argument drawWrapped.
     */
	public String missionTitle = null;
	public ScriptPlayer overlay;
	public boolean fadeToBlack = false;
	public boolean rowFadeStarted = false;
	public boolean rowFadeInDone = true;
	public boolean rowFadeOutDone = true;
	public boolean whiteFadeOutDone = true;
	public boolean finished = false;
	public boolean exploded = false;
	public byte collectedItemId;
	public boolean begun = false;
	public Image musouBackImage;
	public Image explosionImage;
	public boolean dirty = false;
    /** Three icons, one in front of each bar of the stats page. */
	public Image hudImage;
	public Image barImage;
	public static Image sharedImage;
	public Image backImage;
	public Image arrowImage3;
	public Image bulletImage;
	public Image flagImage;
    /**
     * Set to 3 when the last stage finishes.
     */
	public int cooldownTimer;
    /**
     * Current health. updatePlayerAction treats zero or below as defeat, and useItem caps it at maxHp.
     */
    /**
     * Current value of the red bar, paired with maxHp.
     */
	/**
	 * Gauge pairs drawn as three stacked bars: currentHp over maxHp, specialGauge over maxSpecialGauge,
	 * expPoints over expToNextLevel; each maximum is a divisor in drawInfoBar and must not be zero.
	 */
	/**
	 * Lowered by damagePlayer and never below 0; raised by applyBoost up to maxHp and refilled
	 * to maxHp on every overflow in addKillExp.
	 */
	public int currentHp;
    /**
     * Divisor of the blue bar's fill width. Full at 100, the gauge handleMovingInput and
     * loadStageBanner require for the special.
     */
	public int maxSpecialGauge = 100;
    /**
     * Direction value handed to tryTurn for the player each frame.
     */
	/**
	 * Direction from the arrow keys this frame: -1, 0 or 1 per axis, with opposite keys cancelling
	 * to 0.
	 */
	public int dirX;
    /**
     * Gates chargeFlag in animation 14 of spriteId 5, on the frames that place no trap.
     */
	public boolean attackPending;
	public boolean knockdownHit;
	public boolean gaugeVisible;
    /**
     * Static, so the value carries across instances and is read by updateRewardState to skip the
     * first-run intro.
     */
    /**
     * When autoFight or allowSpecial is true, the scripted first defeat of spriteId 1 and the
     * half-health event of spriteId 7 are skipped.
     */
    /**
     * A special attack is permitted when allowSpecial is set or autoFight is off, so turning
     * autoFight on blocks specials unless allowSpecial overrides it.
     */
	/**
	 * Static, so the value is shared by every instance; while true, matchesSequence and
	 * matchesInputSequence never advance, and handleMovingInput turns the player with the left and
	 * right keys.
	 */
	public static boolean autoFight = false;
	public boolean falling;
	public boolean climbing;
	public static boolean bossEnraged = false;
    /**
     * While true, updateSprite3 only prints a console message and returns, so its sprites neither
     * react, move nor animate; updateEnemy does not read it.
     */
	public boolean bossReturning;
    /**
     * Frames after a dash ends, set to 8, during which new movement resumes the dash instead of
     * walking.
     */
	public byte attackStep;
    /**
     * comboCount, chainCounter and comboWindow are countdowns decremented once per updatePlayer
     * call. When each one reaches zero, its companion value is reset.
     */
	public byte comboCount;
	public byte comboStep;
	/**
	 * Byte counter raised by 10 per press in handleRecharge; Java byte arithmetic wraps it to
	 * negative values after 127.
	 */
	public byte energy;
    /**
     * Counts down by 5 per popup frame to 0 and offsets the combo digits to the left of the
     * banner; at exactly 5 the banner is drawn nudged 5 pixels right.
     */
	public int hitPopupTimer;
	/**
	 * Set to chainTimeout on each hit and to 0 when the player is struck; while it is above zero, the
	 * next hit raises chainLevel and starts a 20-frame hitPopupTimer.
	 */
	public byte chainCounter;
	/** Frames a chain waits for the next hit, as long as the 20-frame hitPopupTimer. */
	public byte chainTimeout = 20;
    /**
     * Combo count read by drawMeritPopup: 3 to 50 shows the sliding banner, above 50 switches to
     * merit display, below 3 finishes any pending merit.
     */
	public int chainLevel;
	/**
	 * Position within the current combo row of collisionMap; together with comboWindow it decides
	 * whether the next attack press continues the combo.
	 */
	public byte comboIndex;
	public byte comboWindow;
	public byte comboWindowFrames;
    /**
     * Stats slot counting hits: action 4 increments it and action 6 resets it to zero.
     */
	public static byte counterSlot = 22;
	public byte damageBonusSlot;
	public byte shakeTimerSlot;
	public static byte deadSlot = 4;
	public static byte animSlot = 5;
    /**
     * Picks what follows animation 12 in updateSprite3: 0 gives action 8, 1 gives 13 and 2 gives
     * 14; any other value chooses nothing.
     */
    /**
     * Set before loadCharacter by most routines: 0, or 2 for runners. The walker instead calls
     * loadCharacter first and sets costSlot to 0 afterwards.
     */
	public byte costSlot;
    /**
     * Horizontal offset of the scrolling strip in paintScene. It stays at or below zero.
     */
	public int bgScroll;
    /**
     * X position of musouHeroImage, the banner that slides in from the left. It starts at -100.
     */
	public int heroBannerX;
	public int enemyBannerX;
    /**
     * Selects which special action (34 to 39) and which dash attack a combo leads to. Rows outside
     * 0 to 5 select none.
     */
	public static byte comboRow = 0;
    /**
     * Cursor in the state-3 list; armorScroll is the first visible row of that list.
     */
    /**
     * Absolute cursor index in the armor list.
     */
	public byte armorCursor;
    /**
     * Absolute cursor position in the bag list. Subtracting bagScrollTop gives the highlighted row
     * inside the visible window.
     */
	public byte aiPhase;
	/** 当前关卡数据 */
    /**
     * Map used to move sprites and to bound spawn and respawn positions; both updates dereference
     * it every frame.
     */
	public TileMap levelData;
	public CartoonScene mapView;
	public int zoneView;
	public Sprite activeSprite2;
    /**
     * Reset to zero whenever action 39 starts.
     */
    /**
     * Frames since the orbiters were spawned. updateOrbiters uses it to time the radius growing,
     * holding, shrinking and the end of the effect.
     */
	public int orbitFrames;
	public int tipIndex;

	/**
	 * Every call clears armyScreen and onSavePoint, and every call ends by storing newMode in
	 * screenMode. Modes without a case only do that. screenMode is set after the switch so the
	 * cases can still read the mode being left, as case 0 does to unload card images when leaving
	 * mode 1.
	 */
	public final void setState(byte newMode) {
		armyScreen = 0;
		onSavePoint = false;
		int j = 0;
		switch (newMode) {
		case 0:
			// frameCounter becomes the first index whose threshold is above currentSceneId; with
			// thresholds {10, 20, 30}, currentSceneId 15 gives 1, while currentSceneId 35 matches nothing and
			// leaves frameCounter unchanged.
			for (j = 0; j < stageThresholds.length; j++) {
				if (currentSceneId < stageThresholds[j]) {
					frameCounter = j;
					break;
				}
			}

			GameData.playerBannerTimer = 0;
			GameData.enemyBannerTimer = 0;
			// Map images are loaded only while tileImages is still null, so coming back to mode 0
			// does not load them again.
			if (levelData.tileImages == null)
				loadMapTiles();
			releaseMusouImages();
			if (screenMode == 1)
				releaseMissionImages();
			// The merchants and the rank screen draw with the menu's images as well.
			if (screenMode == 10 || screenMode == 11 || screenMode == 16)
				releaseMissionImages();
			break;

		case 1:
			releaseMapTiles();
			refreshAllLists();
			// The three extra images are loaded only when flagA8 is set; if loading fails, the
			// stack trace is printed and the fields keep their earlier values.
			if (GameData.flagA8) {
				shopScreen = 0;
				try {
					arrowImage3 = Image.createImage("/sms/buyWx.png");
					bulletImage = Image.createImage("/sms/smsItem.png");
					flagImage = Image.createImage("/sms/specialItemName.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			loadMissionImages();
			break;

		case 10:
		case 11:
		case 16:
			// The NPC merchant, the rank screen and the special merchant draw their lists, glyph
			// names, rank titles and merit with the in-game menu's images.
			loadMissionImages();
			break;

		case 4:
			loadMusouImages();
			// Starts the scroll one image width to the left, so musouBackImage must be non-null
			// here or this line throws.
			bgScroll = -musouBackImage.getWidth();
			phase = 0;
			break;

		case 5:
			// tipIndex is a random index whose upper bound is gameTips.length - 1.
			tipIndex = GameData.randomInRange(0, GameTexts.gameTips.length - 1);
			break;

		case 8:
			// A right shift by one halves the value, so a lastHeldKey of 240 gives a mapScrollX of 120.
			mapScrollX = lastHeldKey >> 1;
			mapScrollY = mapScrollMaxY >> 1;
			zoneView = 0;
			spawnZoneMap(frameCounter);
			break;

		case 12:
			loadMenuImages();
			break;

		case 13:
			loadSceneImages();
			break;

		case 14:
			// Entries 50 to 63, 76, 77 and 81 point at "map1.pak" and all others at "map0.pak";
			// each scene name is "map" plus the index, so entry 5 gets "map5".
			for (j = 0; j < ScriptHost.imageNames.length; j++) {
				if ((j >= 50 && j <= 63) || j == 76 || j == 77 || j == 81)
					ScriptHost.imageNames[j] = "map1.pak";
				else
					ScriptHost.imageNames[j] = "map0.pak";
				ScriptHost.sceneNames[j] = new StringBuffer().append("map")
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
				// flagA8 decides which begin background is loaded; if loading fails, the old
				// image stays.
				if (!GameData.flagA8) {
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

		screenMode = newMode;
		GameCanvas.resetInput();
	}

	/**
	 * True for currentMap 5, 6, 7 and 11 and for 64 through 73. updateFrame uses it to pick music track
	 * 0 and to skip turning enemies toward the player.
	 */
	private static boolean isSpecialMode() {
		return GameData.currentMap == 5 || GameData.currentMap == 6
				|| GameData.currentMap == 7 || GameData.currentMap == 11
				|| (GameData.currentMap >= 64 && GameData.currentMap <= 73);
	}

	/**
	 * Uses the same id set as isMobileUnit; returns false when layer 5 is empty or every such
	 * sprite has zero or less in the STAT_HEALTH stat.
	 */
	private static boolean hasLivingAlly() {
		Sprite s;
		for (int j = 0; j < SpriteLayers.layers[5].length; j++) {
			s = SpriteLayers.layers[5][j];
			if ((s.spriteId == 8 || s.spriteId == 5 || s.spriteId == 7
					|| s.spriteId == 1 || s.spriteId == 6)
					&& s.stats[STAT_HEALTH] > 0)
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
		for (j = 0; j < GameData.zyLevels.length; j++) {
			if (GameData.zyLevels[j] >= i) {
				GameData.zyLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setSpeedIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.fjLevels.length; j++) {
			if (GameData.fjLevels[j] >= i) {
				GameData.fjLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setRankIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.zglLevels.length; j++) {
			if (GameData.zglLevels[j] >= i) {
				GameData.zglLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setPowerIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.ptLevels.length; j++) {
			if (GameData.ptLevels[j] >= i) {
				GameData.ptLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setCostIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.ssxLevels.length; j++) {
			if (GameData.ssxLevels[j] >= i) {
				GameData.ssxLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setDefenseIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.sqLevels.length; j++) {
			if (GameData.sqLevels[j] >= i) {
				GameData.sqLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setRangeIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.hgLevels.length; j++) {
			if (GameData.hgLevels[j] >= i) {
				GameData.hgLevelCursor = (byte) j;
				break;
			}
		}
	}

	private static void setDelayIndex(int i) {
		int j = 0;
		for (j = 0; j < GameData.eventLevels.length; j++) {
			if (GameData.eventLevels[j] >= i) {
				GameData.eventLevelCursor = (byte) j;
				break;
			}
		}
	}

	/**
	 * Places one value i on all eight threshold tables. firstRun becomes false only when the
	 * static currentMapId is above 4.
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
		if (currentMapId > 4)
			firstRun = false;
		else
			firstRun = true;
	}

	/**
	 * The loop handles gaining several steps at once. With expToNextLevel 100, expPoints 90 and a cost of
	 * 230, the total of 320 goes round three times, ends at 20, raises expLevel by 3 and calls
	 * setState(13) each time. A total exactly equal to expToNextLevel does not start the loop.
	 * computeStats runs before currentHp is refilled from maxHp.
	 */
	private void addKillExp(Sprite sprite) {
		expPoints += sprite.stats[STAT_COST];
		while (expPoints > expToNextLevel) {
			expLevel++;
			expPoints -= expToNextLevel;
			// The threshold just passed is taken off first; then the stats (and the next
			// threshold) follow the new level, so the refill below reaches the new maxHp.
			computeStats();
			currentHp = maxHp;
			setState((byte) 13);
		}
	}

	/**
	 * Does nothing while paused. The loss is the attacker's STAT_ATTACK stat minus defense, plus
	 * randomInRange(0, 6) - 3. With a stat of 20, defense 12 and a roll of 4, the bar drops by 9.
	 * A negative result counts as zero, so a hit never raises the bar.
	 */
	private void damagePlayer(Sprite sprite) {
		if (!paused) {
			int hitDamage = 0;
			hitDamage = sprite.stats[STAT_ATTACK] - defense
					+ GameData.randomInRange(0, 6) - 3;
			if (hitDamage < 0)
				hitDamage = 0;
			currentHp -= hitDamage;
			if (currentHp < 0)
				currentHp = 0;
		}
	}

	/**
	 * Uses the same formula as damagePlayer, but against the boss's STAT_DEF stat. The boss
	 * health entry is not held at zero, so it can go negative.
	 */
	private void reduceTarget(Sprite sprite) {
		if (!paused) {
			int hitDamage = 0;
			hitDamage = sprite.stats[STAT_ATTACK] - bossSprite.stats[STAT_DEF]
					+ GameData.randomInRange(0, 6) - 3;
			if (hitDamage < 0)
				hitDamage = 0;
			bossSprite.stats[STAT_HEALTH] -= hitDamage;
		}
	}

	/**
	 * The damage is stored in the target's STAT_LAST_DAMAGE entry before it is applied, so later code
	 * can read it. With attack 30, a target defense of 10 and a roll of 2, the damage is 30 - 10 +
	 * 2 - 5 = 17. The deadSlot flag makes the kill run only once per sprite, so addKillExp
	 * is credited once even if the sprite is hit again.
	 */
	private void applyDamage(Sprite sprite) {
		sprite.stats[STAT_LAST_DAMAGE] = attack - sprite.stats[STAT_DEF]
				+ GameData.randomInRange(0, 10) - 5;
		if (sprite.stats[STAT_LAST_DAMAGE] < 0) {
			sprite.stats[STAT_LAST_DAMAGE] = 0;
		}
		sprite.stats[STAT_HEALTH] -= sprite.stats[STAT_LAST_DAMAGE];
		if (sprite.stats[STAT_HEALTH] <= 0 && !sprite.flags[deadSlot]) {
			sprite.flags[deadSlot] = true;
			if (allEnemiesDefeated()) {
				reloadView();
				if (sprite.spriteId != 4)
					spawnTileSprites(sprite);
				// Only the non-mobile sprites in layer 5 get health 0 and a new animation chosen
				// by animationVariant: 13 for 1, 21 for 2, and 5 otherwise.
				for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
					Sprite other = SpriteLayers.layers[5][i];
					if (isMobileUnit(other))
						continue;
					other.stats[STAT_HEALTH] = 0;
					if (other.animationVariant == 1)
						other.setAnimation(13, 0);
					else if (other.animationVariant == 2)
						other.setAnimation(21, 0);
					else
						other.setAnimation(5, 0);
				}

			}
			sprite.flags[animSlot] = true;
			addKillExp(sprite);
			// A kill also counts for a kill mission (type 2) by the dead sprite's id.
			Mission.getInstance().onKill((byte) sprite.spriteId);
		}
	}

	/**
	 * Returns false when layer 5 holds no mobile unit.
	 */
	private boolean allEnemiesDefeated() {
		boolean foundEnemy = false;
		for (int i = 0; i < SpriteLayers.layers[5].length; i++)
			if (isMobileUnit(SpriteLayers.layers[5][i])) {
				if (SpriteLayers.layers[5][i].stats[STAT_HEALTH] > 0) {
					return false;
				} else {
					foundEnemy = true;
				}
			}

		return foundEnemy;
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
	private void buyBagItem(byte index) {
		stockItem(bagItems[index]);
		gold -= bagItems[index].stats[1];
	}

	/**
	 * Uses the same index for the armyList entry, the bagItems credit from stats[2] and the
	 * itemCounts entry, then refreshes the first list.
	 */
	private void sellBagItem(byte index) {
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
	 * equippedWeaponId is set before computeStats runs, so the stats see the new formation. specialGaugeRegen
	 * becomes 1 for formation 5, 2 for 6 and 0 for all others.
	 */
	private void setFormation(byte formation) {
		equippedWeaponId = formation;
		computeStats();
		if (equippedWeaponId == 5) {
			specialGaugeRegen = 1;
			return;
		}
		if (equippedWeaponId == 6)
			specialGaugeRegen = 2;
		else
			specialGaugeRegen = 0;
	}

	/**
	 * Restores currentHp by stats[4] of the chosen armor entry, capped at maxHp as it stands after
	 * computeStats.
	 */
	private void applyBoost(byte boost) {
		equippedArmorId = boost;
		computeStats();
		currentHp += armorItems[boost].stats[4];
		if (currentHp > maxHp)
			currentHp = maxHp;
	}

	private void applyPlayerHits() {
		Sprite sprite;
		for (int j = 0; j < SpriteLayers.layers[5].length; j++) {
			if (!canAct((sprite = SpriteLayers.layers[5][j])))
				continue;

			// When the player is in animation 39 and orbitFrames is a multiple of 4, every layer-5
			// sprite that can act is hit with no collision test. Otherwise a sprite needs to
			// overlap the player and have a counterSlot stat of 100 or less.
			if (player.animationId == 39
					&& orbitFrames % 4 == 0) {
				sprite.flags[WAS_HIT] = true;
				if (chainCounter > 0) {
					chainLevel++;
					GameData.splitDigits(chainLevel);
					hitPopupTimer = 20;
				}
				chainCounter = chainTimeout;
				if (specialGauge < maxSpecialGauge)
					specialGauge++;
				if (specialGauge > maxSpecialGauge)
					specialGauge = maxSpecialGauge;
				// This skip also leaves out the +5 to STAT_CHARGE at the end of the loop.
				if (bossReturning || bossEnraged)
					continue;
			} else {
				if (!collidesWith(player, sprite)
						|| sprite.stats[counterSlot] > 100)
					continue;
				sprite.tileData[FREEZE_TIMER] = 1;
				sprite.flags[WAS_HIT] = true;
				if (chainCounter > 0) {
					chainLevel++;
					GameData.splitDigits(chainLevel);
					hitPopupTimer = 20;
				}
				chainCounter = chainTimeout;
				// comboWindow is reset from comboWindowFrames except while the player is in animation 6, 11
				// or 16.
				if (player.animationId != 6
						&& player.animationId != 11
						&& player.animationId != 16)
					comboWindow = comboWindowFrames;
				if (autoFight)
					startShake(false);

				// In this branch the bar grows only when the struck sprite still has health left.
				if (specialGauge < maxSpecialGauge
						&& sprite.stats[STAT_HEALTH] > 0)
					specialGauge++;
				if (specialGauge > maxSpecialGauge)
					specialGauge = maxSpecialGauge;
			}

			sprite.stats[STAT_CHARGE] += 5;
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
					// the touched sprite, and any other animation sets KNOCKBACK_HIT.
					SpriteLayers.layers[5][k].tileData[FREEZE_TIMER] = 1;
					if (SpriteLayers.layers[4][j].animationId == 0)
						SpriteLayers.layers[5][k].flags[USE_C] = true;
					else
						SpriteLayers.layers[5][k].flags[KNOCKBACK_HIT] = true;
					SpriteLayers.layers[5][k].flags[WAS_HIT] = true;
					if (chainCounter > 0) {
						chainLevel++;
						GameData.splitDigits(chainLevel);
						hitPopupTimer = 20;
					}
					chainCounter = chainTimeout;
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
			bossSprite.flags[WAS_HIT] = true;
			bossSprite.tileData[FREEZE_TIMER] = 1;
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
							knockdownHit = true;

						// dirX is 1 when the player stands at or left of the attacker and -1
						// otherwise; tryTurn receives this value.
						dirX = ((player.x <= SpriteLayers.layers[6][j].x) ? 1
								: -1);
						tryTurn(player, dirX);
						damagePlayer(
								SpriteLayers.layers[6][j]);
						attackStep = 0;
						comboWindow = 0;
						comboIndex = 0;
						// Taking a hit breaks the chain: chainCounter drops to 0 and chainLevel to
						// 1.
						chainCounter = 0;
						chainLevel = 1;
						if (comboCount > 0)
							comboStep = (byte) (comboStep + 1);
						if (specialGauge < maxSpecialGauge)
							specialGauge++;
						if (specialGauge > maxSpecialGauge)
							specialGauge = maxSpecialGauge;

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
						SpriteLayers.layers[5][k].tileData[FREEZE_TIMER] = 1;
						SpriteLayers.layers[5][k].flags[WAS_HIT] = true;
						if (SpriteLayers.layers[5][k].x < bossSprite.x)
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
				bossSprite.tileData[FREEZE_TIMER] = 1;
				bossSprite.flags[WAS_HIT] = true;
				reduceTarget(SpriteLayers.layers[5][j]);
				if (SpriteLayers.layers[5][j].x < bossSprite.x)
					bossSprite.flipBits = 1;
				else
					bossSprite.flipBits = 0;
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
					SpriteLayers.layers[5][j].stats[STAT_CHARGE] += 5;
				// Sprite ids 1 and 5 always call resetFlash while bossEnraged is set. In every
				// other case it is called only below a third of maxHp; with a maxHp of 90,
				// currentHp must be under 30.
				if (SpriteLayers.layers[5][j].spriteId != 1 && SpriteLayers.layers[5][j].spriteId != 5
						|| !bossEnraged) {
					if (currentHp < maxHp / 3)
						resetFlash();
				} else
					resetFlash();
				attackPending = true;
				damagePlayer(SpriteLayers.layers[5][j]);
				attackStep = 0;
				comboWindow = 0;
				comboIndex = 0;
				chainCounter = 0;
				chainLevel = 1;
				if (comboCount > 0)
					comboStep = (byte) (comboStep + 1);
				if (specialGauge < maxSpecialGauge)
					specialGauge++;
				if (specialGauge > maxSpecialGauge)
					specialGauge = maxSpecialGauge;

				dirX = ((player.x <= SpriteLayers.layers[5][j].x) ? 1
						: -1);
				tryTurn(player, dirX);

				return;
			}

	}

	/**
	 * Only phase 1 acts once the two effect handlers have run. GameData.gaugeTimer counts down by one
	 * per call, and its range selects the step.
	 */
	private void updateCameraPan() {
		stepPlayerSpecialEffects();
		stepSsxSpecialEffects();
		switch (phase) {
		case 1:
			if (GameData.gaugeTimer < 1) {
				resetFlags();
			} else if (GameData.gaugeTimer < 5) {
				// Counts 1 to 4 move enemyBannerX and heroBannerX by 40 per call, in the direction
				// given by falling and climbing.
				if (falling) {
					heroBannerX += 40;
					enemyBannerX += 40;
					refreshActors();

				} else if (climbing) {
					enemyBannerX -= 40;
					heroBannerX -= 40;
					stopAttack();

				} else {
					enemyBannerX += 40;
					heroBannerX -= 40;
					stopAttack();
					refreshActors();
				}
				gaugeVisible = false;
				if (gaugeVisible)
					;
				else
					activeSprite2 = null;
			} else if (GameData.gaugeTimer < 63) {
				// Counts 5 to 62 drain energy by 3 per call. Going above 100 or below 0 sets a
				// direction flag and jumps the count to 4, which the decrement below turns into 3.
				if (energy > 100) {
					falling = true;
					GameData.gaugeTimer = 4;

				} else if (energy < 0) {
					climbing = true;
					GameData.gaugeTimer = 4;

				}
				energy -= 3;
			} else {
				// Counts of 63 and up move the view by three times the distance above 63; a count
				// of 70 shifts it by 21.
				enemyBannerX -= (GameData.gaugeTimer - 63) * 3;
				heroBannerX += (GameData.gaugeTimer - 63) * 3;
			}
			GameData.gaugeTimer--;
			break;
		}
	}

	private void updateFrame() {
		// The track is restarted only when the wanted one differs from musicId, so it is not
		// restarted on every frame.
		if (GameData.musicOn) {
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
			notifyMission();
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
		updateGroupThree();
		updatePlayer();
		applyLinkedEffects();
		updateBoss();
		updateGroupTwelve();
		// updateGroupFive runs only once cooldownTimer has counted down to zero, one step per
		// frame.
		if (cooldownTimer <= 0)
			updateGroupFive();
		else
			cooldownTimer--;
		updateSubsystems();
		triggerMeleeAttack();
		tickMessageQueue();
		findTalkTarget();
		updateSavePointFlag();
		if (!paused)
			activateSwitches();
		clearFlagsAll();
	}

	// Picks the sprite variant to use for the given id depending on progress.
	private byte mapSpriteIndex(int spriteId) {
		// Id 5 gives 73 for missionNumber from 17 to 19, 71 from 25 to 65 and 72 from 66 up, and
		// otherwise stays 5. Id 24 gives 66 at exactly 48, 67 from 49 to 65 and 68 from 66 to 92.
		// Ids 26 to 44 shift by 19 once missionNumber reaches 99, so 30 becomes 49.
		byte mappedId = (byte) spriteId;
		if (spriteId == 5) {
			if (missionNumber < 17 || missionNumber >= 20) {
				if (missionNumber >= 25 && missionNumber < 66)
					mappedId = 71;
				else if (missionNumber >= 66)
					mappedId = 72;
			} else {
				mappedId = 73;
			}
		} else if (spriteId == 13) {
			if (missionNumber >= 48)
				mappedId = 65;
			else if (missionNumber >= 35)
				mappedId = 64;
		} else if (spriteId == 24) {
			if (missionNumber >= 93)
				mappedId = 69;
			else if (missionNumber > 65)
				mappedId = 68;
			else if (missionNumber >= 49)
				mappedId = 67;
			else if (missionNumber >= 48)
				mappedId = 66;
			else
				mappedId = (byte) spriteId;
		} else if (spriteId == 25) {
			if (missionNumber >= 49 && missionNumber < 65)
				mappedId = 70;
			else
				mappedId = (byte) spriteId;
		} else {
			if (spriteId >= 26 && spriteId <= 44 && missionNumber >= 99)
				return (byte) (spriteId + 19);
		}
		return mappedId;
	}
	/*
	 * Loads a scene as a step machine: each call to runCurrentStep does one stage and advances
	 * sceneLoadStep, so the work is spread over many frames while loadProgress holds a rising percentage for
	 * display. The stages run in a fixed order: start or load state, release the old level, remap
	 * difficulty, build a TileMap sized to the canvas minus MARGIN, refresh tiers, spawn entities for
	 * every tile in eleven passes, load map images, place the player beside a layer-7 marker, spawn
	 * the mission target, close the shared data stream and restore the player's facing. GameData.firstLoad
	 * selects the variant with a preload phase and a progress scale starting near 50, and the final
	 * stage of that variant clears the flag. updateSprite is separate: it turns a sprite's stat values
	 * into per-frame steps and lets levelData move it.
	 */

    public Image bulletImage2;
    public Image backBuffer;
    /**
     * Static and not final; updateCursor uses it as the gap kept free at the bottom of the screen
     * when picking a random Y.
     */
	/**
	 * Height of the bottom HUD panel; the panel's top edge is GameCanvas.height minus this value.
	 */
    /**
     * Subtracted from the canvas height when the viewport is set, so a 320-pixel-high canvas gives
     * a 275-pixel viewport.
     */
    public static int MARGIN = 45;
    /**
     * Captured at stage 0 and compared at stage 22, so the player's facing survives the reload.
     */
    public byte savedFlipBits;

    // Builds the scene one step per call; loadProgress carries the loading progress (0 to 100).
    private void runGameStep(int sceneId) {
        // Each stage ends by raising loadProgress into a higher random band, so the reported value never
        // falls before stage 23 resets it to 0.
        if (this.sceneLoadStep == 0) {
            if (this.restartRequested) {
                this.startGame();
                this.restartRequested = false;
            } else if (this.resumeRequested) {
                this.loadState();
                this.resumeRequested = false;
            }

            // The player may be null on the first load; the later stages that use it (18 and 22)
            // do not check.
            if (this.player != null) {
                this.savedFlipBits = this.player.flipBits;
            }

            this.loadProgress = GameData.randomInRange(2, 6);
            ++this.sceneLoadStep;
            this.clearMap();
        } else if (this.sceneLoadStep == 1) {
            currentMapId = this.mapSpriteIndex(currentMapId);
            GameData.currentMap = currentMapId;
            this.loadProgress = GameData.randomInRange(7, 10);
            ++this.sceneLoadStep;
        } else if (this.sceneLoadStep == 2) {
            // Dropping the old map one stage before the new one is built means it is no longer
            // referenced while the new TileMap is allocated.
            if (this.levelData != null) {
                this.levelData = null;
            }

            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(11, 15);
        } else if (this.sceneLoadStep == 3) {
            this.levelData = new TileMap(sceneId);
            // The scripts' camera moves (scrollToX, scrollToRole) read the level map as map.
            this.map = this.levelData;
            this.selectedLine = this.levelData.getTileCount();
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(16, 20);
        } else if (this.sceneLoadStep == 4) {
            this.levelData.setViewport(GameCanvas.width, GameCanvas.height - MARGIN);
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(21, 25);
        } else if (this.sceneLoadStep == 5) {
            this.updateEnemyTier(sceneId);
            this.updateBonusLevels();
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(26, 30);
        } else if (this.sceneLoadStep == 6) {
            // Stages 6 to 16 each make one full pass over the tiles, last index first, with pass
            // numbers 0 to 10; every pass must finish before the next starts.
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 0);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(31, 35);
        } else if (this.sceneLoadStep == 7) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 1);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(36, 40);
        } else if (this.sceneLoadStep == 8) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 2);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(41, 45);
        } else if (this.sceneLoadStep == 9) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 3);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(46, 50);
        } else if (this.sceneLoadStep == 10) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 4);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(51, 55);
        } else if (this.sceneLoadStep == 11) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 5);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(56, 60);
        } else if (this.sceneLoadStep == 12) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 6);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(61, 65);
        } else if (this.sceneLoadStep == 13) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 7);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(66, 70);
        } else if (this.sceneLoadStep == 14) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 8);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(71, 75);
        } else if (this.sceneLoadStep == 15) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 9);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(76, 80);
        } else if (this.sceneLoadStep == 16) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 10);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(81, 85);
        } else if (this.sceneLoadStep == 17) {
            this.loadMapTiles();
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(86, 90);
        } else if (this.sceneLoadStep == 18) {
            // Every matching marker moves the player, so if several match, the last one in the
            // layer wins. Example: entryDoor 1 and a marker at (100, 60) put the player at (140,
            // 60).
            for (int index = 0; index < SpriteLayers.layers[7].length; ++index) {
                if (SpriteLayers.layers[7][index].spriteId == 23 && SpriteLayers.layers[7][index].animationId == this.entryDoor) {
                    switch (this.entryDoor) {
                        case 0:
                            this.player.x = SpriteLayers.layers[7][index].x - 40;
                            this.player.y = SpriteLayers.layers[7][index].y;
                            break;
                        case 1:
                            this.player.x = SpriteLayers.layers[7][index].x + 40;
                            this.player.y = SpriteLayers.layers[7][index].y;
                            break;
                        case 2:
                            this.player.y = SpriteLayers.layers[7][index].y + 40;
                            this.player.x = SpriteLayers.layers[7][index].x;
                            break;
                        case 3:
                            this.player.y = SpriteLayers.layers[7][index].y - 40;
                            this.player.x = SpriteLayers.layers[7][index].x;
                            break;
                        // An unmatched entryDoor only prints a message; setPosition is still
                        // called with the unchanged coordinates.
                        default:
                            System.out.println("没找到响应的门");
                    }

                    this.player.setPosition(this.player.x, this.player.y);
                }
            }

            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(91, 93);
        } else if (this.sceneLoadStep == 19) {
            this.chainedMissionDone = false;
            // Must run before stage 20, which reads bossSprite, and that sprite is created here
            // only for mission type 4.
            this.spawnTarget();
            System.gc();
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(94, 96);
        } else if (this.sceneLoadStep == 20) {
            // The same type check as in spawnTarget guards this call, so bossSprite is set
            // whenever it is dereferenced here.
            if (4 == Mission.getInstance().type) {
                Mission.getInstance().onPairDone(currentMapId, (byte) this.bossSprite.spriteId);
            }

            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(97, 98);
        } else if (this.sceneLoadStep == 21) {
            // A failed close is only logged; loading still advances.
            try {
                GraphicsUtil.dataStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            ++this.sceneLoadStep;
            this.loadProgress = 99;
        } else if (this.sceneLoadStep == 22) {
            // toggleFlip(1) runs only when the facing differs from the one saved at stage 0.
            if (this.player.flipBits != this.savedFlipBits) {
                this.player.toggleFlip(1);
            }

            ++this.sceneLoadStep;
            this.loadProgress = 100;
        } else if (this.sceneLoadStep == 23) {
            this.loadProgress = 0;
            // Stage 23 leaves the machine ready for the next load: progress 0, counter 0 and the
            // state switched to 0.
            this.setState((byte) 0);
            this.sceneLoadStep = 0;
            this.cooldownTimer = 3;
        }

        // At stage 0 the flag was already cleared above, so no save follows that stage.
        if (this.restartRequested) {
            this.saveStateSafely();
        }

        // Runs after every stage, not only the last, so these sprites stay hidden for the whole
        // load.
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i] != null) {
                this.sprites[i].visible = false;
                this.sprites[i].setPosition(-10, -10);
            }
        }
    }

    /**
     * Same stage sequence as runGameStep, preceded by a preload phase, with progress starting near
     * 50; it neither saves state nor hides sprites after each stage.
     */
    private void runLoadingStep(int sceneId) {
        if (this.loadStep < 10) {
            this.loadGameStep();
        } else if (this.sceneLoadStep == 0) {
            if (this.restartRequested) {
                this.startGame();
                this.restartRequested = false;
            } else if (this.resumeRequested) {
                this.loadState();
                this.resumeRequested = false;
            }

            if (this.player != null) {
                this.savedFlipBits = this.player.flipBits;
            }

            // The bands here are narrower and sometimes overlap (61 to 62 follows 60 to 61), so
            // two stages in a row can report the same value.
            this.loadProgress = GameData.randomInRange(50, 51);
            ++this.sceneLoadStep;
            this.clearMap();
        } else if (this.sceneLoadStep == 1) {
            currentMapId = this.mapSpriteIndex(currentMapId);
            GameData.currentMap = currentMapId;
            this.loadProgress = GameData.randomInRange(52, 54);
            ++this.sceneLoadStep;
        } else if (this.sceneLoadStep == 2) {
            if (this.levelData != null) {
                this.levelData = null;
            }

            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(55, 56);
        } else if (this.sceneLoadStep == 3) {
            this.levelData = new TileMap(sceneId);
            // The scripts' camera moves (scrollToX, scrollToRole) read the level map as map.
            this.map = this.levelData;
            this.selectedLine = this.levelData.getTileCount();
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(57, 59);
        } else if (this.sceneLoadStep == 4) {
            this.levelData.setViewport(GameCanvas.width, GameCanvas.height - MARGIN);
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(60, 61);
        } else if (this.sceneLoadStep == 5) {
            this.updateEnemyTier(sceneId);
            this.updateBonusLevels();
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(61, 62);
        } else if (this.sceneLoadStep == 6) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 0);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(63, 65);
        } else if (this.sceneLoadStep == 7) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 1);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(65, 67);
        } else if (this.sceneLoadStep == 8) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 2);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(68, 70);
        } else if (this.sceneLoadStep == 9) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 3);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(71, 73);
        } else if (this.sceneLoadStep == 10) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 4);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(73, 75);
        } else if (this.sceneLoadStep == 11) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 5);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(77, 79);
        } else if (this.sceneLoadStep == 12) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 6);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(80, 82);
        } else if (this.sceneLoadStep == 13) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 7);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(83, 85);
        } else if (this.sceneLoadStep == 14) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 8);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(86, 88);
        } else if (this.sceneLoadStep == 15) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 9);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(89, 91);
        } else if (this.sceneLoadStep == 16) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnMapObject(index, 10);
            }
            ++this.sceneLoadStep;
            this.loadProgress = GameData.randomInRange(91, 93);
        } else if (this.sceneLoadStep == 17) {
            this.loadMapTiles();
            ++this.sceneLoadStep;
            this.loadProgress = 94;
        } else if (this.sceneLoadStep == 18) {
            for (int index = 0; index < SpriteLayers.layers[7].length; ++index) {
                if (SpriteLayers.layers[7][index].spriteId == 23 && SpriteLayers.layers[7][index].animationId == this.entryDoor) {
                    // Unlike runGameStep, only the axis on the chosen side is set; the other
                    // coordinate keeps the value the player already had.
                    switch (this.entryDoor) {
                        case 0:
                            this.player.x = SpriteLayers.layers[7][index].x - 40;
                            break;
                        case 1:
                            this.player.x = SpriteLayers.layers[7][index].x + 40;
                            break;
                        case 2:
                            this.player.y = SpriteLayers.layers[7][index].y + 40;
                            break;
                        case 3:
                            this.player.y = SpriteLayers.layers[7][index].y - 40;
                            break;
                        default:
                            System.out.println("没找到响应的门");
                    }

                    this.player.setPosition(this.player.x, this.player.y);
                }
            }

            ++this.sceneLoadStep;
            this.loadProgress = 95;
        } else if (this.sceneLoadStep == 19) {
            this.chainedMissionDone = false;
            this.spawnTarget();
            System.gc();
            ++this.sceneLoadStep;
            this.loadProgress = 96;
        } else if (this.sceneLoadStep == 20) {
            if (4 == Mission.getInstance().type) {
                Mission.getInstance().onPairDone(currentMapId, (byte) this.bossSprite.spriteId);
            }

            ++this.sceneLoadStep;
            this.loadProgress = 97;
        } else if (this.sceneLoadStep == 21) {
            try {
                GraphicsUtil.dataStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            ++this.sceneLoadStep;
            this.loadProgress = 99;
        } else if (this.sceneLoadStep == 22) {
            if (this.player.flipBits != this.savedFlipBits) {
                this.player.toggleFlip(1);
            }

            ++this.sceneLoadStep;
            this.loadProgress = 100;
        } else if (this.sceneLoadStep == 23) {
            this.loadProgress = 0;
            this.setState((byte) 0);
            this.sceneLoadStep = 0;
            this.cooldownTimer = 3;
            // Clearing the flag sends the next runCurrentStep call to runGameStep.
            GameData.firstLoad = false;
        }
    }

    /**
     * The flag is read on every call, so it decides the variant for each stage separately, not
     * once per load.
     */
    private void runCurrentStep(int sceneId) {
        if (GameData.firstLoad) {
            this.runLoadingStep(sceneId);
        } else {
            this.runGameStep(sceneId);
        }
    }

    /**
     * Only mission type 4 spawns a target: the sprite type comes from the mission's
     * getTargetCount(), it is placed at the player's current position on layer 12, and its stats
     * are initialised before its id is kept in direction.
     */
    private void spawnTarget() {
        Mission mission;
        if ((mission = Mission.getInstance()).type == 4) {
            this.bossSprite = Sprite.create(mission.getTargetCount(), this.player.x, this.player.y, (byte) 2);
            SpriteLayers.add(12, this.bossSprite);
            this.initUnitStats(this.bossSprite);
            this.direction = (byte) this.bossSprite.spriteId;
        }

    }

    /**
     * Turns the stat pair into steps by animation: 0 is idle, 1 moves on both axes (5 per unit on
     * x, 4 on y) and 2 moves only horizontally. Example: stats of -1 and 2 in animation 1 give
     * stepX -5 and stepY 8. Any other animation keeps its previous steps. levelData.moveSprite is
     * called afterwards, so the map must be loaded first.
     */
    private void updateSprite(Sprite sprite) {
        switch (sprite.animationId) {
            case 0:
                // Non-zero input calls applyAction 1, but this call still sets zero steps, since
                // the branch was already chosen.
                if (sprite.stats[this.STAT_STEP_X] != 0 || sprite.stats[this.STAT_STEP_Y] != 0) {
                    this.applyAction(sprite, 1);
                }

                sprite.stepX = 0;
                sprite.stepY = 0;
                break;
            case 1:
                // When both inputs are zero, applyAction 0 is called, yet the steps below are
                // still computed from the stats, which are both zero.
                if (sprite.stats[this.STAT_STEP_X] == 0 && sprite.stats[this.STAT_STEP_Y] == 0) {
                    this.applyAction(sprite, 0);
                }

                sprite.stepX = 5 * sprite.stats[this.STAT_STEP_X];
                sprite.stepY = 4 * sprite.stats[this.STAT_STEP_Y];
                break;
            case 2:
                sprite.stepX = 5 * sprite.stats[this.STAT_STEP_X];
                sprite.stepY = 0;
                break;
            default:
                break;
        }

        this.levelData.moveSprite(sprite);
        // When stepFrame returns true, applyAction 0 is called, whatever animation ran.
        if (sprite.stepFrame()) {
            this.applyAction(sprite, 0);
        }

    }
	/*
	 * Holds the player's battle state and drives it frame by frame. updatePlayerAction reads the current
	 * animation id and frame index to set the sprite's step. It then advances the animation and picks
	 * the follow-up action from GameData.actionTemplates. changeAction and applyAction are the points
	 * where an action starts; changeAction also fires side effects such as spawning shots. Special
	 * attacks start by setting GameData timers (playerBannerTimer, enemyBannerTimer, gaugeTimer), which paintScene counts down
	 * each frame while it slides banner images across the screen. Item members update CountedList bags
	 * and per-level count arrays, then refresh the lists. The static flags autoFight, bossEnraged and
	 * comboRow, and the static images, are shared by every instance.
	 */

    public Sprite activeSprite;
    public Sprite secondarySprite;
    public int selectedPlayer = 0;
    /**
     * Source of the fixed portrait region on the stats page.
     */
    public Image musouHeroImage;
    /** Bitmap digit strip: ten digits and a separator. */
    public Image digitFont;
    public Image loadingIconImage;
    public int pointerY;
    public int dirY;
    /**
     * Multipliers for the movement intent in stats[STAT_STEP_X] and stats[STAT_STEP_Y] in the default
     * movement case; an intent of -1 with speedX 3 gives stepX -3.
     */
    public int speedX;
    public int speedY;
    /**
     * updatePlayerAction stores the dash's horizontal direction here (-1, 0 or 1), and the dash attacks
     * read it back as a direction.
     */
    public int dashDirX;
    /**
     * Frames left in the double-tap window used by checkDashDoubleTap. It restarts at 6.
     */
    public byte tapWindow;
    /**
     * Both flags are set to true on given attack frames (knockdownHit on the hit frame, chargeFlag on
     * the others); this class never sets them back to false.
     */
    public boolean chargeFlag;
    public boolean dashAttackQueued;
    public boolean allowSpecial;
    public byte defaultState;
    public int aiWaitCount;
    public int gaugeX;
    public int groundY;
    /**
     * heroBannerY is musouHeroImage's y. enemyBannerX is backgroundImage's x, starting at the
     * screen width, and enemyBannerY is backgroundImage's y.
     */
    public int heroBannerY;
    public int enemyBannerY;
	/**
	 * Absolute list indexes; the highlighted screen row is this value minus the matching scroll
	 * offset.
	 */
    /**
     * Cursor in the state-2 list; weaponScroll is the first visible row of that list.
     */
    /**
     * Absolute cursor index in the weapon list. Subtracting weaponScroll gives the highlighted
     * screen row.
     */
    public byte weaponCursor;
    public Sprite portraitSprite;

    // Advances the player's action state for one frame: handles pending hits, movement per action and the next action.
    private void updatePlayerAction(final Sprite sprite) {
        // Hit reactions are resolved before movement, so the case below already applies the new
        // reaction's step on this frame. Defeat is checked first and takes priority over every
        // other reaction.
        if (this.attackPending) {
            // The screenMode check stops defeat from being triggered again once the mode is
            // already 17.
            if (this.currentHp <= 0 && this.screenMode != 17) {
                this.knockdownHit = true;
                this.reloadView();
                this.changeAction(sprite, 27);
                this.setState((byte)17);
            }
            else if (this.chargeFlag) {
                this.changeAction(sprite, 33);
            }
            else if (this.knockdownHit) {
                this.changeAction(sprite, 27);
                if (this.currentHp <= 0 && this.screenMode != 17) {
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
        this.knockdownHit = false;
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
                // When dashAttackQueued is set, a dash becomes a dash attack picked by comboRow: rows
                // 0, 1, 3 and 4 give 6, row 2 gives 11, and row 5 gives 16.
                if (this.dashAttackQueued) {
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
                    this.dashDirX = this.dirX;
                    this.itemCount = this.dirY;
                    // A dash moves at twice walking speed. Example: dirX -1 and speedX 3 give
                    // stepX -6.
                    sprite.stepX = this.dirX * this.speedX * 2;
                    sprite.stepY = this.dirY * this.speedY * 2;
                }
                if (sprite.frameIndex == 1 || sprite.frameIndex == 4) {
                    this.resetBackground();
                }
                break;
            }
            // Dash attacks lunge during frames 0 to 2, by 6 horizontally and 3 vertically per unit
            // of stored direction, then stop. Frame 4 calls startShake(false).
            case 6:
            case 11:
            case 16: {
                if (sprite.frameIndex < 3) {
                    sprite.stepX = this.dashDirX * 6;
                    sprite.stepY = this.itemCount * 3;
                }
                else {
                    sprite.stepX = this.dashDirX * 0;
                    sprite.stepY = this.itemCount * 0;
                }
                if (sprite.frameIndex == 4) {
                    this.startShake(false);
                }
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
                this.applyPlayerHits();
                break;
            }
            case 24: {
                this.applyPlayerHits();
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
                this.applyPlayerHits();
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
            // startShake(false).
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
                    this.startShake(false);
                }
                else {
                    sprite.stepX = 0;
                }
                // Reads this.player's frame, not the sprite argument's. The two agree only when
                // the player is the sprite passed in.
                if (this.player.frameIndex == 33) {
                    this.startShake(true);
                }
                sprite.stepY = 0;
                this.applyPlayerHits();
                break;
            }
            case 35: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                // Steps 5 on frames 1, 4 and 6. Player frames 12, 18 and 23 call startShake(false),
                // and frame 37 calls startShake(true).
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
                    this.startShake(false);
                }
                else if (this.player.frameIndex == 37) {
                    this.startShake(true);
                }
                this.applyPlayerHits();
                break;
            }
            case 36: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                // A single lunge of 10 on frame 8. Player frame 8 calls startShake(false), and frame
                // 15 calls startShake(true).
                if (sprite.frameIndex == 8) {
                    sprite.stepX = this.dirX * 10;
                }
                else {
                    sprite.stepX = 0;
                }
                sprite.stepY = 0;
                if (this.player.frameIndex == 15) {
                    this.startShake(true);
                }
                else if (this.player.frameIndex == 8) {
                    this.startShake(false);
                }
                this.applyPlayerHits();
                break;
            }
            case 37: {
                // A stationary move. Player frame 19 calls startShake(false), and frame 32 calls
                // startShake(true).
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                sprite.stepX = 0;
                sprite.stepY = 0;
                this.applyPlayerHits();
                if (this.player.frameIndex == 32) {
                    this.startShake(true);
                    break;
                }
                if (this.player.frameIndex == 19) {
                    this.startShake(false);
                    break;
                }
                break;
            }
            case 38: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                sprite.stepX = 0;
                sprite.stepY = 0;
                this.applyPlayerHits();
                // Each listed player frame fires a rising shot from the sprite's position and
                // facing. Frames 22 and 23 also call startShake(false).
                if (this.player.frameIndex == 1 || this.player.frameIndex == 4 || this.player.frameIndex == 7 || this.player.frameIndex == 10 || this.player.frameIndex == 12 || this.player.frameIndex == 14 || this.player.frameIndex == 16 || this.player.frameIndex == 18 || this.player.frameIndex == 21 || this.player.frameIndex == 22 || this.player.frameIndex == 23) {
                    if (this.player.frameIndex >= 22) {
                        this.startShake(false);
                    }
                    this.spawnScatterShot(sprite.x, sprite.y, sprite.flipBits);
                    break;
                }
                // The final shot at frame 27 is a plain shot followed by startShake(true).
                if (this.player.frameIndex == 27) {
                    this.spawnShot(sprite.x, sprite.y, sprite.flipBits);
                    this.startShake(true);
                    break;
                }
                break;
            }
            case 39: {
                // Frame 6 spawns the orbiters once. startLightShake runs on every frame index divisible
                // by 3, frame 0 included.
                if (sprite.frameIndex == 6) {
                    this.spawnOrbiters();
                }
                if (sprite.frameIndex % 3 == 0) {
                    this.startLightShake();
                }
                sprite.stepX = 0;
                sprite.stepY = 0;
                this.applyPlayerHits();
                break;
            }
            case 41: {
                this.dirX = ((this.player.flipBits == 0) ? 1 : -1);
                // Lunges 10 on frames 1 and 2 and on frames 20 and 21. Other frames keep the
                // previous stepX.
                if ((sprite.frameIndex > 0 && sprite.frameIndex < 3) || (sprite.frameIndex > 19 && sprite.frameIndex < 22)) {
                    sprite.stepX = this.dirX * 10;
                }
                this.applyPlayerHits();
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
            // Column 0 equal to typeChained marks an action that has a follow-up in column 3. Any
            // other action simply restarts, because changeAction always resets to frame 0.
            if (GameData.actionTemplates[sprite.spriteId][sprite.animationId][0] == GameData.typeChained) {
                // A follow-up of 100 means the special move chosen by the current combo row
                if (GameData.actionTemplates[sprite.spriteId][sprite.animationId][3] == 100) {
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
                    this.changeAction(sprite, GameData.actionTemplates[sprite.spriteId][sprite.animationId][3]);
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
                sprite.stats[this.STAT_STEP_X] = 0;
                sprite.stats[this.STAT_STEP_Y] = 0;
                break;
            }
            case 2: {
                if (sprite.flipBits == 0) {
                    sprite.stats[this.STAT_STEP_X] = 1;
                    break;
                }
                sprite.stats[this.STAT_STEP_X] = -1;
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
        // Always restarts at frame 0, even when the id is unchanged. updatePlayerAction relies on this
        // to loop an animation.
        sprite.setAnimation(animationId, 0);
        sprite.stopped = false;
    }

    /**
     * Turns the sprite only when wantedDir's sign is opposite to its facing: flipBits 0 with wantedDir below 0, or
     * flipBits 1 with wantedDir above 0. Example: flipBits 0 and wantedDir -2 toggles and returns true. wantedDir 0, or
     * any other flipBits value, never turns.
     */
    private static boolean tryTurn(final Sprite sprite, final int wantedDir) {
        if (wantedDir == 0) {
            return false;
        }
        if ((sprite.flipBits != 0 || wantedDir >= 0) && (sprite.flipBits != 1 || wantedDir <= 0)) {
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
        GameData.gaugeTimer = 70;
        this.attackPending = false;
        autoFight = true;
        this.allowSpecial = true;
        GameData.playerBannerTimer = 30;
        this.comboIndex = 0;
        this.comboWindow = 0;
        this.heroBannerX = -100;
        this.changeAction(this.player, 32);
        this.dirY = (this.dirX = 0);
        this.startSpecialEffect(this.player);
        // The hover sprite appears horizontally centred in view, 60 pixels below the camera's top.
        this.spawnHoverAt(TileMap.cameraX + (GameCanvas.width >> 1), TileMap.cameraY + 60);
        this.gaugeVisible = true;
        GameData.enemyBannerTimer = 30;
        this.bossReturning = true;
        ConditionRegistry.bossEnraged = true;
        // Starting enemyBannerX at the screen width makes backgroundImage slide in from the right edge.
        this.enemyBannerX = GameCanvas.width;
        this.energy = 50;
    }

    private void loadCharacter(final Sprite sprite) {
        // Runs only after the enemyBannerTimer timer has expired. Resetting it to 30 right away blocks
        // another trigger for the next 30 frames.
        if (GameData.enemyBannerTimer <= 0) {
            GameData.enemyBannerTimer = 30;
            try {
                // The portrait depends on spriteId. Any other id keeps the previous
                // backgroundImage.
                switch (sprite.spriteId) {
                    case 1: {
                        this.backgroundImage = Image.createImage(new StringBuffer().append("/").append("musouSSX").append(".png").toString());
                        break;
                    }
                    case 5: {
                        this.backgroundImage = Image.createImage(new StringBuffer().append("/").append("musouCH").append(".png").toString());
                        break;
                    }
                    case 6: {
                        this.backgroundImage = Image.createImage(new StringBuffer().append("/").append("musouXH").append(".png").toString());
                        break;
                    }
                    case 7: {
                        this.backgroundImage = Image.createImage(new StringBuffer().append("/").append("musouCR").append(".png").toString());
                        break;
                    }
                    case 8: {
                        this.backgroundImage = Image.createImage(new StringBuffer().append("/").append("musouCC").append(".png").toString());
                        break;
                    }
                }
            }
            catch (IOException ex) {
                // A failed load is only printed, and the earlier image stays in place.
                ex.printStackTrace();
            }
            // The hover sprite appears only when the gauge is full.
            if (this.specialGauge >= this.maxSpecialGauge) {
                this.spawnHoverSelected(TileMap.cameraX + (GameCanvas.width >> 1), TileMap.cameraY + 60);
            }
            this.enemyBannerX = GameCanvas.width;
            this.bossReturning = true;
            ConditionRegistry.bossEnraged = true;
            this.applyActionCase(sprite, 12);
            this.startSpecialEffect(sprite);
            this.setState((byte)4);
            sprite.stats[this.STAT_CHARGE] = 0;
        }
        // Runs on every call, even while the timer blocks the rest: the x stat is set to the
        // facing sign.
        sprite.stats[this.STAT_STEP_X] = ((sprite.flipBits == 0) ? 1 : -1);
    }

    private void loadStageBanner() {
        // Needs a gauge of at least 100 and an expired playerBannerTimer timer. During firstRun the gauge is
        // not emptied.
        if (this.specialGauge >= 100 && GameData.playerBannerTimer <= 0) {
            if (!this.firstRun) {
                this.specialGauge = 0;
            }
            this.attackPending = false;
            ConditionRegistry.autoFight = true;
            this.allowSpecial = true;
            GameData.playerBannerTimer = 30;
            this.comboIndex = 0;
            this.comboWindow = 0;
            this.heroBannerX = -100;
            this.changeAction(this.player, 32);
            this.startSpecialEffect(this.player);
            this.setState((byte)4);
            // Cleared first, so a failed load leaves the banner null instead of showing the
            // previous name. Example: equippedWeaponId 2 loads "/name2.png".
            ConditionRegistry.fontImage = null;
            try {
                ConditionRegistry.fontImage = Image.createImage(new StringBuffer().append("/").append("name").append(this.equippedWeaponId).append(".png").toString());
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void stopAttack() {
        // Ends an automatic attack, resets the animation counters and returns the player to idle.
        ConditionRegistry.autoFight = false;
        this.comboIndex = 0;
        this.comboWindow = 0;
        this.changeAction(this.player, 40);
    }

    private void refreshActors() {
        this.aiWaitCount = 0;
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
        // Returns to state 0, turns off both banners and the fall ordering, and resets gaugeTimer to
        // 70.
        this.setState((byte)0);
        this.bossReturning = false;
        this.allowSpecial = false;
        this.falling = false;
        this.climbing = false;
        GameData.gaugeTimer = 70;
    }

    // Detects a double tap of the same direction key to start a dash.
    private void checkDashDoubleTap() {
        // When the window expires, the pending press is forgotten and a new 6-frame window starts.
        if (this.tapWindow <= 0) {
            this.lastKey = 0;
            this.tapWindow = 6;
        }
        else {
            --this.tapWindow;
            // Looks only at the four direction key masks. If none is held, the window keeps
            // counting down.
            if (GameCanvas.isKeyPressed(16400) || GameCanvas.isKeyPressed(32832) || GameCanvas.isKeyPressed(8448) || GameCanvas.isKeyPressed(4100)) {
                // A second press that shares bits with the stored press within the window starts a
                // dash. Example: a second tap of the same direction 3 frames later calls
                // changeAction with 4.
                if ((this.lastKey & GameCanvas.keysPressed) != 0x0) {
                    this.changeAction(this.player, 4);
                    this.lastKey = 0;
                }
                else {
                    // A different direction replaces the stored press and restarts the window.
                    this.lastKey = GameCanvas.keysPressed;
                    this.tapWindow = 6;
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

    private void useItem(final int bagIndex) {
        // The same index bagIndex selects the list entry, the bagItems stats and the itemCounts slot, so
        // all three must line up.
        if (this.armyList.remove(bagIndex)) {
            // Stats 3 and 4 are percentages of the maximums. Example: maxHp 200 and stats[3] 25
            // restore 50 health.
            this.currentHp += this.maxHp * this.bagItems[bagIndex].stats[3] / 100;
            this.specialGauge += this.maxSpecialGauge * this.bagItems[bagIndex].stats[4] / 100;
            this.baseMaxHp += this.bagItems[bagIndex].stats[5];
            this.pointerY -= this.bagItems[bagIndex].stats[6];
            this.baseAttack += this.bagItems[bagIndex].stats[7];
            this.baseDefense += this.bagItems[bagIndex].stats[8];
            // Stats are recomputed before the clamping below, so the caps use the updated maxHp
            // and maxSpecialGauge.
            this.computeStats();
            if (this.currentHp > this.maxHp) {
                this.currentHp = this.maxHp;
            }
            if (this.specialGauge > this.maxSpecialGauge) {
                this.specialGauge = this.maxSpecialGauge;
            }
            --this.itemCounts[bagIndex];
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
        for (int i = 0; i < GameCanvas.width / this.musouBackImage.getWidth() + 2; ++i) {
            if (this.bgScroll > 0) {
                this.bgScroll = -this.musouBackImage.getWidth();
            }
            graphics.drawImage(this.musouBackImage, this.bgScroll + i * this.musouBackImage.getWidth(), this.groundY, 20);
        }
        // Scrolls the strip 20 pixels per frame. Once bgScroll goes positive, the loop above moves
        // it back one strip width.
        this.bgScroll += 20;
        if (this.allowSpecial) {
            // Anchor 20 is TOP|LEFT in MIDP. The name banner sits just under the strip.
            graphics.drawImage(ConditionRegistry.fontImage, 5, this.groundY + this.musouBackImage.getHeight(), 20);
        }
        switch (this.phase) {
            case 0: {
                if (this.allowSpecial) {
                    // The playerBannerTimer timer counts down from 30. At 23 and above the banner draws
                    // clipped to its middle half and slides right by (playerBannerTimer-23)*3, for example 21
                    // pixels at 30 and 0 at 23. It holds from 22 to 5, and below 5 it exits at
                    // (20-playerBannerTimer)*4, for example 64 at 4. The banner ends at 0.
                    if (GameData.playerBannerTimer < 1) {
                        this.setState((byte)0);
                        this.allowSpecial = false;
                    }
                    else if (GameData.playerBannerTimer < 5) {
                        this.heroBannerX += (20 - GameData.playerBannerTimer) * 4;
                    }
                    else if (GameData.playerBannerTimer >= 23) {
                        graphics.setClip(this.heroBannerX, this.heroBannerY + (this.musouHeroImage.getHeight() >> 2), this.musouHeroImage.getWidth(), this.musouHeroImage.getHeight() >> 1);
                        this.heroBannerX += (GameData.playerBannerTimer - 23) * 3;
                    }
                    graphics.drawImage(this.musouHeroImage, this.heroBannerX, this.heroBannerY, 20);
                    graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                    --GameData.playerBannerTimer;
                }
                if (this.bossReturning) {
                    // Mirrors the banner above for backgroundImage, which moves left instead.
                    // Ending also drops portraitSprite.
                    if (GameData.enemyBannerTimer < 1) {
                        this.setState((byte)0);
                        this.bossReturning = false;
                        this.portraitSprite = null;
                    }
                    else if (GameData.enemyBannerTimer < 5) {
                        this.enemyBannerX -= (20 - GameData.enemyBannerTimer) * 4;
                    }
                    else if (GameData.enemyBannerTimer >= 23) {
                        graphics.setClip(this.enemyBannerX, this.enemyBannerY + (this.backgroundImage.getHeight() >> 2), this.backgroundImage.getWidth(), this.backgroundImage.getHeight() >> 1);
                        this.enemyBannerX -= (GameData.enemyBannerTimer - 23) * 3;
                    }
                    graphics.drawImage(this.backgroundImage, this.enemyBannerX, this.enemyBannerY, 20);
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
                    --GameData.enemyBannerTimer;
                    break;
                }
                break;
            }
            case 1: {
                if (this.gaugeVisible) {
                    final int screenCenterX = GameCanvas.width >> 1;
                    final int gaugeWidth = this.coinImage.getWidth();
                    final int gaugeHeight = this.coinImage.getHeight();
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
                    graphics.fillRect(screenCenterX - (gaugeWidth >> 1), 90, gaugeWidth, gaugeHeight);
                    graphics.drawImage(this.coinImage, screenCenterX - (gaugeWidth >> 1), 90, 20);
                    // The marker's x is the bar's left edge plus energy percent of the bar width,
                    // drawn with anchor 17, TOP|HCENTER. Example: width 176 and a 100-pixel bar
                    // put energy 50 at x 88.
                    this.gaugeX = screenCenterX + -(gaugeWidth >> 1) + this.energy * gaugeWidth / 100;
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
                    graphics.drawImage(this.backgroundImage, this.enemyBannerX, this.enemyBannerY, 20);
                    graphics.drawImage(this.musouHeroImage, this.heroBannerX, this.heroBannerY, 20);
                }
                else {
                    graphics.drawImage(this.musouHeroImage, this.heroBannerX, this.heroBannerY, 20);
                    graphics.drawImage(this.backgroundImage, this.enemyBannerX, this.enemyBannerY, 20);
                }
                graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                break;
            }
        }
        // Drawn after every overlay, so it covers them.
        this.paintBackground(graphics);
    }

    private void spawnZoneMap(final int mapZone) {
        // Creates a type-24 sprite at the centre of the current view in layer 1 and plays
        // animation mapZone from frame 0.
        final Sprite zoneSprite = Sprite.create(24, TileMap.cameraX + (GameCanvas.width >> 1), (GameCanvas.height >> 1) + TileMap.cameraY, (byte)2);
        SpriteLayers.add(1, zoneSprite);
        zoneSprite.setAnimation(mapZone, 0);
    }
	/*
	 * Paints a map view. The screen is cleared, and the upper band, mapScrollMaxY pixels tall, holds
	 * every layer-1 sprite with id 24, painted at the camera position plus the mapScrollX/mapScrollY offset.
	 * Objective markers, two pulsing red circles, sliding edge arrows and a legend band below are
	 * drawn over it. State carries over between calls in public fields: the pulse radii, the arrow
	 * frame timed by lastFrameTime, and currentZone. The images, buttonLabels, stageThresholds and the
	 * sizes must be set before painting, or the draw calls fail.
	 */

   public Sprite sprite;
   // Map point {x, y} of each node (scene id), relative to the view centre; indexed by
   // Mission.objectives entries and by currentSceneId. The constructor gives every scene a point.
   public int[][] offsetTable;
    /** Step of the side arrows per animation frame. */
   public int arrowStep;

   private void drawMap(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
      // Limits map drawing to the top band. The legend later switches the clip to the band
      // starting at y = mapScrollMaxY.
      g.setClip(0, 0, GameCanvas.width, this.mapScrollMaxY);
      int lyr = 1;

      for(int ix = 0; ix < SpriteLayers.layers[lyr].length; ++ix) {
         Sprite s;
         int j;
         if ((s = SpriteLayers.layers[lyr][ix]).spriteId == 24) {
            // Restarts the sprite's current animation at frame 0 when stepFrame returns true, so
            // it loops.
            if (s.stepFrame()) {
               s.setAnimation(s.animationId, 0);
            }

            s.setPosition(TileMap.cameraX + this.mapScrollX, TileMap.cameraY + this.mapScrollY);
            s.paint(g);
            // Each radius grows by one per paint and wraps back to 1 after holdCount. With
            // holdCount 8, inner goes 7, 8, 1, which gives the circles their pulse.
            ++this.pulseRadiusInner;
            if (this.pulseRadiusInner > this.holdCount) {
               this.pulseRadiusInner = 1;
            }

            this.pressCount++;
            if (this.pressCount > this.holdCount) {
               this.pressCount = 1;
            }

            this.pulseRadiusOuter++;
            if (this.pulseRadiusOuter > this.holdCount) {
               this.pulseRadiusOuter = 1;
            }

            // zone of the mission objectives: first threshold above each objective index
            if (Mission.getInstance().objectives != null) {
               // Only the inner loop breaks, so the last objective that finds a threshold sets
               // currentZone. With thresholds {10,20,30}, objective 15 gives zone 1. An objective
               // at or above every threshold leaves currentZone as it was.
               for(j = 0; j < Mission.getInstance().objectives.length; ++j) {
                  for(int k = 0; k < this.stageThresholds.length; ++k) {
                     if (Mission.getInstance().objectives[j] < this.stageThresholds[k]) {
                        this.currentZone = k;
                        break;
                     }
                  }
               }
            }

            // Three cases. When currentZone equals frameCounter, draw markers, circles and the
            // frameCounter label. Otherwise zoneView 1 draws only markers plus the currentZone
            // label, and zoneView 0 draws only circles plus the frameCounter label.
            if (this.currentZone == this.frameCounter) {
               for(j = 0; Mission.getInstance().objectives != null && j < Mission.getInstance().objectives.length; ++j) {
                  // Anchor 3 is HCENTER|VCENTER, so each marker is centred on its table point
                  // shifted by the view offset.
                  g.drawImage(this.bulletImage2, this.offsetTable[Mission.getInstance().objectives[j]][0] + this.mapScrollX, this.offsetTable[Mission.getInstance().objectives[j]][1] + this.mapScrollY, 3);
               }

               // 16711680 is 0xFF0000, pure red. Both circles share the currentSceneId point and differ
               // only in radius.
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.currentSceneId][0] + this.mapScrollX, this.offsetTable[this.currentSceneId][1] + this.mapScrollY, this.pulseRadiusInner, this.pulseRadiusInner, 0, 360, 16711680);
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.currentSceneId][0] + this.mapScrollX, this.offsetTable[this.currentSceneId][1] + this.mapScrollY, this.pulseRadiusOuter, this.pulseRadiusOuter, 0, 360, 16711680);
               g.setColor(16777215);
               g.setFont(GameData.plainSmallFont);
               // Anchor 20 is TOP|LEFT, so the label sits at the top-left corner of the map band.
               g.drawString(this.buttonLabels[this.frameCounter], 0, 0, 20);
            } else if (this.zoneView == 1) {
               for(j = 0; Mission.getInstance().objectives != null && j < Mission.getInstance().objectives.length; ++j) {
                  g.drawImage(this.bulletImage2, this.offsetTable[Mission.getInstance().objectives[j]][0] + this.mapScrollX, this.offsetTable[Mission.getInstance().objectives[j]][1] + this.mapScrollY, 3);
               }

               g.setColor(16777215);
               g.drawString(this.buttonLabels[this.currentZone], 0, 0, 20);
            } else if (this.zoneView == 0) {
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.currentSceneId][0] + this.mapScrollX, this.offsetTable[this.currentSceneId][1] + this.mapScrollY, this.pulseRadiusInner, this.pulseRadiusInner, 0, 360, 16711680);
               GraphicsUtil.drawArcCentered(g, this.offsetTable[this.currentSceneId][0] + this.mapScrollX, this.offsetTable[this.currentSceneId][1] + this.mapScrollY, this.pulseRadiusOuter, this.pulseRadiusOuter, 0, 360, 16711680);
               g.setColor(16777215);
               g.drawString(this.buttonLabels[this.frameCounter], 0, 0, 20);
            }

            long nowMillis;
            // Advances animFrame at most once per animDelay milliseconds, whatever the paint rate,
            // wrapping to 0 after animFrameMax.
            if ((nowMillis = System.currentTimeMillis()) >= this.lastFrameTime + this.animDelay) {
               ++this.animFrame;
               if (this.animFrame > this.animFrameMax) {
                  this.animFrame = 0;
               }

               this.lastFrameTime = nowMillis;
            }

            if (this.mapScrollX > 0) {
               // The x position is (animFrameMax - animFrame) * arrowStep. With max 3 and step 2,
               // frame 1 puts the arrow 4 px in, and frame 3 puts it at the edge, so the arrow
               // slides outward. Only the right half of arrowImage is drawn.
               GraphicsUtil.drawRegionSafe(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), this.animFrameMax * this.arrowStep - this.animFrame * this.arrowStep, this.mapScrollMaxY >> 1);
            }

            if (this.mapScrollX < this.mapScrollMaxX) {
               // Mirrors the left arrow against the right edge. It is shown only while mapScrollX is
               // below mapScrollMaxX, and the last argument selects transform 2.
               GraphicsUtil.drawTransformedRegion(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), GameCanvas.width - (this.arrowImage.getWidth() >> 1) + this.animFrame * this.arrowStep - this.animFrameMax * this.arrowStep, this.mapScrollMaxY >> 1, 2);
            }

            if (this.mapScrollY > 0) {
               // Shift binds after subtraction, so x is (width - image height) / 2, centring the
               // arrow horizontally.
               GraphicsUtil.drawTransformedRegion(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), GameCanvas.width - this.arrowImage.getHeight() >> 1, this.animFrameMax * this.arrowStep - this.animFrame * this.arrowStep, 6);
            }

            if (this.mapScrollY < this.mapScrollMaxY) {
               // The y position starts one image height above the band's bottom and slides down
               // toward it as animFrame rises.
               GraphicsUtil.drawTransformedRegion(g, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), GameCanvas.width - this.arrowImage.getHeight() >> 1, this.mapScrollMaxY - this.arrowImage.getHeight() + this.animFrame * this.arrowStep - this.animFrameMax * this.arrowStep, 4);
            }

            // The legend uses the same pulse radii, centred holdCount to the right of and below
            // panelX/panelY.
            g.setClip(0, this.mapScrollMaxY, GameCanvas.width, this.panelHeight);
            GraphicsUtil.drawArcCentered(g, this.panelX + this.holdCount, this.panelY + this.holdCount, this.pulseRadiusInner, this.pulseRadiusInner, 0, 360, 16711680);
            GraphicsUtil.drawArcCentered(g, this.panelX + this.holdCount, this.panelY + this.holdCount, this.pulseRadiusOuter, this.pulseRadiusOuter, 0, 360, 16711680);
            g.setColor(16777215);
            // Centres the marker image horizontally on the circle centre.
            j = this.panelX + this.holdCount - (this.bulletImage2.getWidth() >> 1);
            // Places the legend's middle row two holdCount steps below panelY, raised by half the
            // font height. The other rows sit one holdCount above and below it.
            int textY = this.panelY + this.holdCount * 2 - (g.getFont().getHeight() >> 1);
            g.drawString("\u4e3b\u89d2\u4f4d\u7f6e", this.panelX + this.holdCount * 2, textY - this.holdCount, 20);
            g.drawImage(this.bulletImage2, j, textY, 20);
            g.drawString("\u4efb\u52a1\u5730\u70b9", this.panelX + this.holdCount * 2, textY, 20);
            g.drawString("\u65b9\u5411\u952e\u952e\u63a7\u5236\u5730\u56fe\u7684\u4f4d\u7f6e", 10, textY + this.holdCount, 20);
            if (!this.firstRun && GameData.currentMap != 49 && this.currentZone != this.frameCounter && this.currentZone != this.frameCounter) {
               g.drawString("*\u952e\u5207\u6362\u5730\u56fe", 10, textY + this.holdCount * 2, 20);
            }
         }
      }

      // Runs after the loop, so the bottom-right label is drawn even when no id-24 sprite exists.
      // Its x is the width minus twice getCjkCharWidth().
      GameData.primaryPanel.color = 16777215;
      GameData.primaryPanel.drawText(g, "\u8fd4\u56de", GameCanvas.width - GameData.primaryPanel.getCjkCharWidth() * 2, GameCanvas.height - GameData.primaryPanel.lineHeight, 20);
   }
	/*
	 * Paints the shop and equipment dialogs, choosing what to draw from dialogMode. Mode 1 is a small
	 * box with two options. Modes 2 to 11 all draw the same list panel for weapons or armour, with
	 * item icons, names, price or status marks, a scrollbar, a gold strip and a description box. Modes
	 * 4 to 11 then add their own overlay on top: a stat comparison with a purchase prompt, an equip
	 * prompt, or a one-line message. The list reads shared selection, scroll, ownership and stat
	 * fields that other code must keep in step with each other, and levelUpGain turns the player's
	 * level into a value that grows in a straight line with it.
	 */



	//menu layer images
	public Image edgeImageB;
    /**
     * Paired with frameImage for the stats and info boxes, and with backdropImage for the
     * full-screen border.
     */
	public Image edgeImageC;
	public Image slotBorder;
	/** 物品图标数组 */
    /**
     * Indexed by item id, the same way as GameTexts.itemNames, for the icon drawn beside each bar
     * entry.
     */
    /** Portrait/icon table. */
    /**
     * Shared by all instances. Consumable icons are read at the plain row index, armor icons at
     * index + 14 and weapon icons at index + 20. icons[27] is drawn behind every slot.
     */
	/**
	 * Shared icon sheet indexed by fixed offsets: 27 is the slot background, weapon icons start at
	 * 20 and armour icons start at 14, each counted by absolute item index.
	 */
	public static Image[] icons;
    /**
     * Byte-encoded labels for the three rows of the mode-0 menu, drawn top to bottom as
     * itemListLabelGlyphs, weaponListLabelGlyphs and then armorListLabelGlyphs.
     */

	public byte[] weaponListLabelGlyphs;
	public byte[] armorListLabelGlyphs;

	public Image goldIcon;

	public Image scrollThumb;
	/**
	 * Used as the text y offset inside a row, as the scrollbar width and as the gap between rows
	 * in the bar height.
	 */
	public int merchantRowGap;
	/**
	 * In mode 1, the index (0 or 1) of the highlighted option.
	 */
	public int merchantCategoryCursor;

	public byte[] weaponRequiredLevels;
	/**
	 * Read as the armour level requirement, parallel to weaponRequiredLevels for weapons.
	 */
	public byte[] armorRequiredLevels;

	public StringBuffer lockedItemName;
	public StringBuffer requiredRankName;

	public int hpGainStep;
	public int hpGainBase;
	public int attackGainStep;
	public int attackGainBase;
	public int defenseGainStep;
	public int defenseGainBase;
	public int auxValue;
    /**
     * Purchase-flow state for updatePurchaseDialog: 1 picks a list, 2 and 3 walk the two lists, 4 to 11 are
     * quantity, confirm, result and message steps.
     */

	public int dialogMode = 1;
    /**
     * Holds 2 or 3, the list the purchase flow came from; every sub-step returns to dialogMode =
     * merchantCategory and branches on it.
     */
	/**
	 * Category that sub-dialogs fall back to: 2 for weapons, 3 for armour.
	 */
	public int merchantCategory;

	/**
	 * Draws the dialog for the current dialogMode and always finishes with drawSideBars, including
	 * for modes that draw nothing else.
	 */
	private void paintDialog(Graphics g) {
		GameData.primaryPanel.setFont(GameData.boldSmallFont);
		switch (this.dialogMode) {
			case 1: {
				// Shift binds looser than minus, so this is (width - 100) / 2; on a 240-pixel
				// screen boxX is 70.
				int boxX = GameCanvas.width - 100 >> 1;
				int boxY = GameCanvas.height - 80 >> 1;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(boxX, boxY, 100, 80);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, boxX, boxY, 100, 80);
				// Options start 10 pixels into the box and sit 30 pixels apart, each 24 tall, so
				// both fit in the 80-pixel box.
				boxY += 10;
				for (int option = 0; option < 2; option++) {
					if (this.merchantCategoryCursor == option) {
						g.setColor(ScreenEffects.colors[1]);
						g.fillRect(boxX + 10, boxY + 30 * option, 80, 24);
						g.setColor(ScreenEffects.colors[0]);
						g.drawRect(boxX + 10, boxY + 30 * option, 80, 24);
					} else {
						g.setColor(ScreenEffects.colors[2]);
						g.fillRect(boxX + 10, boxY + 30 * option, 80, 24);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(boxX + 10, boxY + 30 * option, 80, 24);
					}
				}
				// The extra 5 pixels bring the text down inside each 24-pixel option.
				boxY += 5;
				drawCenteredByteSprites(g, this.weaponListLabelGlyphs, GameCanvas.width >> 1, boxY);
				drawCenteredByteSprites(g, this.armorListLabelGlyphs, GameCanvas.width >> 1, boxY + 30);
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11: {
				// The panel is inset equally from both sides, so its width is the screen width
				// minus twice panelX.
				int panelX = GameData.menuMarginX + 10;
				int panelY = GameData.menuTabTop + GameData.menuTabHeight + 5;
				int panelWidth = GameCanvas.width - (panelX << 1);
				int panelHeight = (GameCanvas.height >> 1) - 10;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(panelX, panelY, panelWidth, panelHeight);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, panelX, panelY, panelWidth, panelHeight);
				int contentX = panelX + 10;
				int contentY = panelY + 10;
				int nameX = contentX + 30 + 7;
				int countX = nameX + 65 + 7;
				byte[][] names = null;
				int scroll = 0;
				int selected = 0;

				// sub-dialogs show the list of the shop category they were opened from
				int category = this.dialogMode;
				// Modes 2 and 3 use their own number as the category, and every other mode here
				// falls back to merchantCategory; if that is neither 2 nor 3, names stays null and the
				// item rows get no text.
				if (4 == this.dialogMode || 5 == this.dialogMode || 6 == this.dialogMode || 7 == this.dialogMode
						|| 9 == this.dialogMode || 10 == this.dialogMode || 11 == this.dialogMode || 8 == this.dialogMode) {
					category = this.merchantCategory;
				}

				// A 50 by 30 title tab centred above the panel; the frame is always drawn, the
				// text only for categories 2 and 3.
				int titleX = (GameCanvas.width >> 1) - 25;
				int titleY = panelY - 30;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(titleX, titleY, 50, 30);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, titleX, titleY, 50, 30);
				Font font = GameData.plainSmallFont;
				g.setFont(font);
				g.setColor(0);
				if (this.merchantCategory == 2) {
					g.drawString("武器", (GameCanvas.width >> 1) - (font.stringWidth("武器") >> 1),
							titleY + 15 - (font.getHeight() >> 1), 20);
				} else if (this.merchantCategory == 3) {
					g.drawString("防具", (GameCanvas.width >> 1) - (font.stringWidth("防具") >> 1),
							titleY + 15 - (font.getHeight() >> 1), 20);
				}
				// selected is relative to the scroll: weaponCursor 5 with weaponScroll 3
				// highlights row 2.
				switch (category) {
					case 2:
						selected = this.weaponCursor - this.weaponScroll;
						names = this.weaponNameGlyphs;
						scroll = this.weaponScroll;
						break;
					case 3:
						selected = this.armorCursor - this.armorScroll;
						names = this.armorNameGlyphs;
						scroll = this.armorScroll;
						break;
					default:
						break;
				}
				for (int row = 0; row < this.visibleRows; row++) {
					// Rows are 33 pixels apart (30-pixel slot plus 3 gap); with scroll 3, row 1 of
					// the weapon list shows icons[24].
					g.drawImage(icons[27], contentX + 2, contentY + 33 * row + 2, 20);
					GraphicsUtil.drawFramedBox(g, this.slotBorder, this.edgeImageB, contentX, contentY + 33 * row, 30, 30);
					if (category == 2) {
						g.drawImage(icons[scroll + row + 20], contentX + 3, contentY + 3 + 33 * row, 20);
					} else if (category == 3) {
						g.drawImage(icons[scroll + row + 14], contentX + 3, contentY + 3 + 33 * row, 20);
					}
					// The selected row is filled and outlined in the same colour, other rows get a
					// contrasting outline.
					if (row == selected) {
						g.setColor(ScreenEffects.colors[1]);
						g.fillRect(nameX, contentY + 33 * row, 65, 30);
						g.drawRect(nameX, contentY + 33 * row, 65, 30);
						g.fillRect(countX, contentY + 33 * row, 40, 30);
						g.drawRect(countX, contentY + 33 * row, 40, 30);
					} else {
						g.setColor(ScreenEffects.colors[2]);
						g.fillRect(nameX, contentY + 33 * row, 65, 30);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(nameX, contentY + 33 * row, 65, 30);
						g.setColor(ScreenEffects.colors[2]);
						g.fillRect(countX, contentY + 33 * row, 40, 30);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(countX, contentY + 33 * row, 40, 30);
					}
				}
				// With no category list, everything after this is skipped, but drawSideBars still
				// runs after the switch.
				if (names == null) {
					break;
				}
				// The last name row is not listed, and the count is capped at the visible rows: 9
				// names with 4 rows give 4, 3 names give 2.
				int rowCount = names.length - 1 > this.visibleRows ? this.visibleRows : names.length - 1;
				int textX = nameX + 4;
				int textY = contentY + this.merchantRowGap;
				int priceX = countX - 1;
				int markY = textY;
				g.setColor(0);
				g.setFont(GameData.plainSmallFont);
				for (int row = 0; row < rowCount; row++) {
					// owned items get the first half of the mark image, locked ones the second half, others their price
					if (category == 2) {
						if (this.playerLevel >= this.weaponRequiredLevels[row + scroll]) {
							if (this.weaponCounts[row + scroll] > 0) {
								GraphicsUtil.drawRegionSafe(g, this.lockImage, 0, 0, this.lockImage.getWidth() >> 1,
										this.lockImage.getHeight(), countX + 3, markY + row * 33 - 3);
							} else {
								// An unowned but unlocked item shows its price, taken from
								// stats[1].
								ScreenEffects.drawDigitsRight(g, this.digitFont, this.weaponItems[row + scroll].stats[1],
										priceX, markY + row * 33);
							}
						} else {
							GraphicsUtil.drawRegionSafe(g, this.lockImage, this.lockImage.getWidth() >> 1, 0,
									this.lockImage.getWidth() >> 1, this.lockImage.getHeight(), countX + 3,
									markY + row * 33 - 3);
						}
					} else if (category == 3) {
						// Same order of checks as for weapons: level requirement first, then
						// ownership, then price.
						if (this.playerLevel >= this.armorRequiredLevels[row + scroll]) {
							if (this.armorCounts[row + scroll] > 0) {
								GraphicsUtil.drawRegionSafe(g, this.lockImage, 0, 0, this.lockImage.getWidth() >> 1,
										this.lockImage.getHeight(), countX + 3, markY + row * 33 - 3);
							} else {
								ScreenEffects.drawDigitsRight(g, this.digitFont, this.armorItems[row + scroll].stats[1],
										priceX, markY + row * 33);
							}
						} else {
							GraphicsUtil.drawRegionSafe(g, this.lockImage, this.lockImage.getWidth() >> 1, 0,
									this.lockImage.getWidth() >> 1, this.lockImage.getHeight(), countX + 3,
									markY + row * 33 - 3);
						}
					}
					// Names are drawn for every listed row whatever its status.
					drawByteSprites(g, names[row + scroll], textX, textY + row * 33);
				}
				if (names != null) {
					int barX = countX + 40 + this.merchantRowGap;
					int barY = contentY;
					int barWidth = this.merchantRowGap;
					// Rows plus gaps minus 20: 4 rows with merchantRowGap 3 gives 120 + 9 - 20 = 109.
					int barHeight = this.visibleRows * 30 + (this.visibleRows - 1) * this.merchantRowGap - 20;
					g.setColor(ScreenEffects.colors[2]);
					g.fillRect(barX, barY, barWidth, barHeight);
					int thumbX = barX + barWidth / 2 - this.scrollThumb.getWidth() / 2;
					int thumbStep = 0;
					// The step puts the last item at the bottom of the track, and the guard avoids
					// dividing by zero when there is one item or none; a 109-pixel bar, a 9-pixel
					// thumb and 6 items give a step of 20.
					if (names.length - 1 > 1) {
						thumbStep = (barHeight - this.scrollThumb.getHeight()) / (names.length - 1 - 1);
					}
					// The thumb follows the absolute index, so item 5 sits 100 pixels down in the
					// example above.
					GraphicsUtil.drawImageTransformed(g, this.scrollThumb, thumbX, barY + (selected + scroll) * thumbStep, 0);
				}
				int stripX = panelX;
				// The 35-pixel gold strip sits one pixel below the panel.
				int stripY = panelY + panelHeight + 1;
				int stripWidth = panelWidth;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(stripX, stripY, stripWidth, 35);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, stripX, stripY, stripWidth, 35);
				g.setColor(0);
				GraphicsUtil.drawImageTransformed(g, this.goldIcon, stripX + 10, stripY + 9, 0);
				ScreenEffects.drawDigitsRight(g, this.digitFont, this.gold, stripX + 10 + this.goldIcon.getWidth(), stripY + 11);
				// Shows the owned count of the selected item for the active category.
				if (category == 2) {
					GameData.primaryPanel.drawText(g,
							new StringBuffer().append("持有数: ").append(this.weaponCounts[selected + scroll]).toString(),
							(GameCanvas.width >> 1) + 5, stripY + 8, 20);
				} else if (category == 3) {
					GameData.primaryPanel.drawText(g,
							new StringBuffer().append("持有数: ").append(this.armorCounts[selected + scroll]).toString(),
							(GameCanvas.width >> 1) + 5, stripY + 8, 20);
				}
				int descX = panelX;
				int descY = panelY + panelHeight + 2 + 35;
				int descWidth = panelWidth;
				// The description box fills the space from below the gold strip to 12 pixels above
				// the screen bottom.
				int descHeight = GameCanvas.height - descY - 12;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(descX, descY, descWidth, descHeight);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, descX, descY, descWidth, descHeight);
				GameData.primaryPanel.setFont(GameData.plainSmallFont);
				GameData.secondaryPanel.setFont(GameData.plainSmallFont);
				GameData.primaryPanel.color = 0;
				GameData.secondaryPanel.color = 0;
				g.setColor(0);
				// Weapons show stats[3] as attack; armour shows stats[4] as defence and stats[3]
				// as max HP. The description arrays are indexed by absolute item index, so they
				// need an entry for every item.
				if (category == 2) {
					GameData.primaryPanel.drawText(g,
							new StringBuffer().append("攻击力+").append(this.weaponItems[selected + scroll].stats[3])
							.toString(), descX + 15, descY + 10, 20);
					GameData.primaryPanel.drawWrapped(g, GameTexts.weaponDescriptions[selected + scroll], descX + 15,
							descY + descHeight - 25, GameCanvas.width - (descX + 15) * 2);
				} else if (category == 3) {
					GameData.secondaryPanel.drawWrapped(g,
							new StringBuffer().append("防御力+").append(this.armorItems[selected + scroll].stats[4])
							.append("，生命上限+").append(this.armorItems[selected + scroll].stats[3]).toString(),
							descX + 15, descY + 10, GameCanvas.width - (descX + 15) * 2);
					GameData.primaryPanel.drawWrapped(g, GameTexts.armorDescriptions[selected + scroll], descX + 15,
							descY + descHeight - 25, GameCanvas.width - (descX + 15) * 2);
				}
				// Mode 4 is the plain list, with no overlay.
				if (this.dialogMode == 4) {
					break;
				}
				if (this.dialogMode == 7) {
					// comparison of the equipped item with the selected one, then the purchase prompt
					GameData.primaryPanel.setFont(GameData.plainSmallFont);
					GameData.primaryPanel.color = 0;
					int boxWidth = GameCanvas.width;
					int boxHeight;
					// Weapons need one more line than armour for the extra skill and info rows.
					if (this.merchantCategory == 2) {
						boxHeight = GameData.primaryPanel.lineHeight * 7 + 30;
					} else {
						boxHeight = GameData.primaryPanel.lineHeight * 6 + 30;
					}
					// boxWidth equals the screen width, so boxX is 0 and the prompt starts just
					// below the box at promptTop.
					int boxX = GameCanvas.width - boxWidth >> 1;
					int promptTop = 30 + boxHeight;
					int labelX = boxX + 5;
					// The current item goes at one third of the width and the selected item at two
					// thirds, with labels at the left edge.
					int oldX = GameCanvas.width / 3;
					int newX = GameCanvas.width / 3 * 2;
					g.setColor(ScreenEffects.colors[3]);
					g.fillRect(boxX, 30, boxWidth, boxHeight);
					GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, boxX, 30, boxWidth, boxHeight);
					GameData.primaryPanel.drawText(g, this.header, oldX, 40, 20);
					StringBuffer oldName = new StringBuffer();
					if (this.merchantCategory == 2) {
						oldName.append(this.weaponNames[this.equippedWeaponId]);
					} else if (this.merchantCategory == 3) {
						oldName.append(this.armorNames[this.equippedArmorId]);
					}
					int lineStep = GameData.primaryPanel.lineHeight + 1;
					GameData.primaryPanel.drawText(g, oldName.toString(), oldX, 60, 20);
					int hpY = 60 + lineStep;
					GameData.primaryPanel.drawText(g, this.hintText, labelX, hpY, 20);
					GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(this.maxHp).toString(), oldX, hpY, 20);
					int attackY = hpY + lineStep;
					GameData.primaryPanel.drawText(g, this.attackLabel, labelX, attackY, 20);
					GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(this.attack).toString(), oldX, attackY, 20);
					int defenseY = attackY + lineStep;
					GameData.primaryPanel.drawText(g, this.defenseLabel, labelX, defenseY, 20);
					GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(this.defense).toString(), oldX, defenseY, 20);
					if (this.merchantCategory == 2) {
						int skillY = defenseY + lineStep;
						GameData.primaryPanel.drawText(g, this.labelSkillName, labelX, skillY, 20);
						GameData.primaryPanel.drawText(g,
								new StringBuffer().append("").append(this.attackDescs[this.equippedWeaponId]).toString(), oldX,
								skillY, 20);
						int infoY = skillY + lineStep;
						GameData.primaryPanel.drawText(g, this.infoText, labelX, infoY, 20);
						GameData.primaryPanel.drawText(g,
								new StringBuffer().append("").append(this.attackTips[this.equippedWeaponId]).toString(), oldX,
								infoY, 20);
					} else {
						int itemY = defenseY + lineStep;
						GameData.primaryPanel.drawText(g, this.labelItemName, labelX, itemY, 20);
						// Armour shows its type in the value column, on the label's row.
						GameData.primaryPanel.drawText(g, this.armorTypes[this.equippedArmorId], oldX, itemY, 20);
					}
					GameData.primaryPanel.drawText(g, this.rightTitle, newX, 40, 20);
					int newHpY = 60 + lineStep;
					StringBuffer newName = new StringBuffer();
					if (this.merchantCategory == 2) {
						newName.append(this.weaponNames[this.weaponCursor]);
					} else if (this.merchantCategory == 3) {
						newName.append(this.armorNames[this.armorCursor]);
					}
					GameData.primaryPanel.drawText(g, newName.toString(), newX, 60, 20);
					int newMaxHp;
					int newDefense;
					int newAttack;
					// The new totals swap the equipped bonus for the selected one: attack 50,
					// equipped bonus 10 and selected bonus 18 give 58, drawn in increaseColor.
					if (this.merchantCategory == 2) {
						newMaxHp = this.maxHp;
						newDefense = this.defense;
						newAttack = this.attack - this.weaponItems[this.equippedWeaponId].stats[3]
								+ this.weaponItems[this.weaponCursor].stats[3];
					} else {
						newMaxHp = this.maxHp - this.armorItems[this.equippedArmorId].stats[3]
								+ this.armorItems[this.armorCursor].stats[3];
						newAttack = this.attack;
						newDefense = this.defense - this.armorItems[this.equippedArmorId].stats[4]
								+ this.armorItems[this.armorCursor].stats[4];
					}
					int newAttackY = newHpY + lineStep;
					int newDefenseY = newAttackY + lineStep;
					// The colour is saved and restored after each number, so only changed values
					// are tinted and unchanged ones keep the normal colour.
					int color = g.getColor();
					if (newMaxHp > this.maxHp) {
						g.setColor(this.increaseColor);
					} else if (newMaxHp < this.maxHp) {
						g.setColor(this.decreaseColor);
					}
					g.drawString(new StringBuffer().append("").append(newMaxHp).toString(), newX, newHpY, 20);
					g.setColor(color);
					if (newAttack > this.attack) {
						g.setColor(this.increaseColor);
					} else if (newAttack < this.attack) {
						g.setColor(this.decreaseColor);
					}
					g.drawString(new StringBuffer().append("").append(newAttack).toString(), newX, newAttackY, 20);
					g.setColor(color);
					if (newDefense > this.defense) {
						g.setColor(this.increaseColor);
					} else if (newDefense < this.defense) {
						g.setColor(this.decreaseColor);
					}
					g.drawString(new StringBuffer().append("").append(newDefense).toString(), newX, newDefenseY, 20);
					g.setColor(color);
					if (this.merchantCategory == 2) {
						int newSkillY = newDefenseY + lineStep;
						GameData.primaryPanel.drawText(g, this.attackDescs[this.weaponCursor], newX, newSkillY, 20);
						GameData.primaryPanel.drawText(g, this.attackTips[this.weaponCursor], newX, newSkillY + lineStep, 20);
					} else {
						GameData.primaryPanel.drawText(g, this.armorTypes[this.armorCursor], newX, newDefenseY + lineStep, 20);
					}
					// GraphicsUtil.font is set here because the prompt size below is measured
					// through it.
					GraphicsUtil.font = GameData.plainSmallFont;
					int buyWidth = GraphicsUtil.stringWidth("购买");
					// The prompt is as wide as eight characters of this font plus 10, and three
					// lines plus 20 tall.
					int promptWidth = GraphicsUtil.font.charWidth('购') * 8 + 10;
					int promptHeight = GraphicsUtil.font.getHeight() * 3 + 20;
					int promptX = (GameCanvas.width >> 1) - (promptWidth >> 1);
					int promptY = promptTop;
					g.setColor(ScreenEffects.colors[3]);
					g.fillRect(promptX, promptY, promptWidth, promptHeight);
					int optionX = promptX + (promptWidth >> 1) - (buyWidth >> 1);
					int buyY = promptY + (promptHeight >> 1) - 10;
					int cancelY = buyY + GameData.plainSmallFont.getHeight();
					g.setColor(ScreenEffects.colors[2]);
					// buttonFocus 0 highlights the buy option, 1 the cancel option one font height
					// lower.
					if (this.buttonFocus == 0) {
						g.fillRect(optionX - 3, buyY, buyWidth + 6, GameData.plainSmallFont.getHeight());
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, buyY, buyWidth + 6, GameData.plainSmallFont.getHeight());
					} else if (this.buttonFocus == 1) {
						g.fillRect(optionX - 3, cancelY, buyWidth + 6, GameData.plainSmallFont.getHeight());
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, cancelY, buyWidth + 6, GameData.plainSmallFont.getHeight());
					}
					GraphicsUtil.drawOutlinedString(g, "是否购买此道具?",
							promptX + (promptWidth >> 1) - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1),
							promptY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "购买", optionX, buyY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "取消", optionX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					// The frame is drawn last, on top of the filled prompt and its text.
					GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageB, promptX, promptY, promptWidth, promptHeight);
					break;
				}
				if (this.dialogMode == 5) {
					// Red message (0xFF0000) shown when a purchase is refused.
					showAlert(g, "武勋数不够！", 16711680);
					break;
				}
				// The text carries the current and required title, with ^ marks around names that
				// are passed on to drawWrappedText unchanged.
				if (this.dialogMode == 8) {
					int boxWidth = GameCanvas.width;
					StringBuffer buffer = new StringBuffer();
					buffer.append("当前装备:");
					buffer.append(new StringBuffer().append(this.lockedItemName.toString()).append(",").toString());
					buffer.append("需");
					buffer.append(new StringBuffer().append("^").append(this.requiredRankName.toString()).append("^").toString());
					buffer.append("称号才可开启购买,");
					buffer.append("可于^孙权^处升级称号。");
					// The height is the text measured at the width it is drawn at plus one
					// frame-image height above and one below; the box is then centred vertically.
					int boxHeight = measureWrappedHeight(buffer, boxWidth - this.frameImage.getWidth() * 2, g.getFont()) + this.frameImage.getHeight() * 2;
					int boxY = (GameCanvas.height >> 1) - (boxHeight >> 1);
					int color = g.getColor();
					g.setColor(ScreenEffects.colors[3]);
					drawBox(g, 0, boxY, boxWidth, boxHeight);
					drawWrappedText(g, buffer, boxY + this.frameImage.getHeight(), boxWidth - this.frameImage.getWidth() * 2);
					// Both the panel colour and the Graphics colour are restored to what they were
					// before this mode drew.
					GameData.primaryPanel.color = color;
					g.setColor(color);
					break;
				}
				if (this.dialogMode == 9) {
					showAlert(g, "您已经购买了此道具", 0);
					break;
				}
				if (this.dialogMode == 10) {
					int equipWidth = GraphicsUtil.stringWidth("装备");
					// The equip prompt is as wide as its question plus 10 and 75 pixels tall,
					// placed 57 pixels above the screen middle.
					int boxWidth = GraphicsUtil.font.stringWidth("是否装备此道具?") + 10;
					int boxX = (GameCanvas.width >> 1) - (boxWidth >> 1);
					int boxY = (GameCanvas.height >> 1) - 37 - 20;
					g.setColor(ScreenEffects.colors[3]);
					g.fillRect(boxX, boxY, boxWidth, 75);
					int optionX = boxX + (boxWidth >> 1) - (equipWidth >> 1);
					int equipY = boxY + 37 - 10;
					// The two options are one GraphicsUtil.fontHeight apart, and the highlight
					// uses the same height.
					int cancelY = equipY + GraphicsUtil.fontHeight;
					g.setColor(ScreenEffects.colors[2]);
					if (this.buttonFocus == 0) {
						g.fillRect(optionX - 3, equipY, equipWidth + 6, GraphicsUtil.fontHeight);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, equipY, equipWidth + 6, GraphicsUtil.fontHeight);
					} else if (this.buttonFocus == 1) {
						g.fillRect(optionX - 3, cancelY, equipWidth + 6, GraphicsUtil.fontHeight);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, cancelY, equipWidth + 6, GraphicsUtil.fontHeight);
					}
					GraphicsUtil.drawOutlinedString(g, "是否装备此道具?",
							boxX + (boxWidth >> 1) - (GraphicsUtil.font.stringWidth("是否装备此道具?") >> 1),
							boxY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "装备", optionX, equipY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "取消", optionX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageB, boxX, boxY, boxWidth, 75);
					break;
				}
				// Modes 11 and 6 are simple confirmation messages drawn over the list.
				if (this.dialogMode == 11) {
					showAlert(g, "装备成功", 0);
					break;
				}
				if (this.dialogMode == 6) {
					showAlert(g, "购买成功！", 0);
				}
				break;
			}
			default:
				break;
		}
		drawSideBars(g);
	}

	// value that grows linearly with the player's level; 0 at level 0
	private int levelUpGain(byte kind) {
		// Each kind picks its own step and base; an unknown kind leaves both at 0, so the result
		// is 0. Level 5 with step 3 and base 10 gives 4 * 3 + 10 = 22, and level 1 gives the base
		// alone.
		int step = 0;
		int base = 0;
		switch (kind) {
			case 1:
				step = this.hpGainStep;
				base = this.hpGainBase;
				break;
			case 2:
				step = this.attackGainStep;
				base = this.attackGainBase;
				break;
			case 3:
				step = this.defenseGainStep;
				base = this.defenseGainBase;
				break;
			default:
				break;
		}
		// Level 0 returns 0 instead of base minus step.
		if (this.playerLevel == 0) {
			return 0;
		}
		return (this.playerLevel - 1) * step + base;
	}
	/*
	 * Holds the state and drawing code for two full-screen menus: a challenge selection screen and a
	 * detail screen with a rank, a progress bar, a merit count and a level-up summary. Other code sets
	 * the public fields; the paint methods read them, pick a sub-view from menuState or rankScreenMode,
	 * and draw through the shared GameData.primaryPanel text helper and GraphicsUtil.drawFramedBox.
	 * Both paint methods change primaryPanel's font and text color and do not restore them, so
	 * anything drawn afterwards inherits those settings. levelStatBonus computes a cumulative per-level
	 * stat bonus, and showAlert draws a centered message box over whatever is already on screen.
	 */


   public boolean messageBoxOpen = false;
    /** Background image drawn behind framed panels. */
   public Image backdropImage;
   public String[] rankNames;
   public String rankPromptText;
   public String rankHelpText;
   /**
    * Progress thresholds, indexed by playerLevel, or read from the last entry when maxLevelReached is
    * set; paintDetail divides by the chosen entry.
    */
   public int[] levelScores;
   /**
    * Per-level armor index into armorNames, or -1 when that level unlocks no armor.
    */
   public int[] levelArmors;
   /**
    * Per-level weapon index into weaponNames, or -1 when that level unlocks no weapon.
    */
   public int[] levelWeapons;
   public byte nextLevel;
   public int blinkColor;
   public int rankBarColor;
   public int rankBarBorderColor;
   public int rankBarWidth;
   public int barHeight;
   /**
    * 0 shows the tier list, 1 to 3 show a tier's entries, 4 shows the yes/no confirmation; other
    * values draw only the bottom panel.
    */
   public byte menuState;
   public byte challengeTier;
   public byte highestOpenTier;
   public byte menuCursor;
   public byte challengeEntryCursor;
   public String challengeName;
   public String[] challengeTierNames;
   public String[] beginnerChallengeNames;
   public String[] intermediateChallengeNames;
   public String[] advancedChallengeNames;
   public String[] tierRewardTexts;
   public String tierTitle;
   public boolean confirmSelected;
   public byte rankScreenMode;
   public boolean maxLevelReached;

   // Total bonus for stat 1, 2 or 3 at the current level: per-level steps summed plus base times level.
   private int levelStatBonus(byte stat) {
      // A level of zero returns 0 early. A negative level skips the loop and returns base times a
      // negative level.
      if (this.playerLevel == 0) {
         return 0;
      } else {
         int step = 0;
         int base = 0;
         int total = 0;
         // A stat other than 1, 2 or 3 leaves step and base at zero, so the result is 0.
         switch(stat) {
         case 1:
            step = this.hpGainStep;
            base = this.hpGainBase;
            break;
         case 2:
            step = this.attackGainStep;
            base = this.attackGainBase;
            break;
         case 3:
            step = this.defenseGainStep;
            base = this.defenseGainBase;
         }

         // Sums step*(1+2+...+(L-1)). For example, level 3 with step 2 gives 1*2+2*2 = 6.
         for(int level = 1; level < this.playerLevel; ++level) {
            total += level * step;
         }

         // Continuing the example with base 5: 6 + 5*3 = 21.
         total += base * this.playerLevel;
         return total;
      }
   }

   /**
    * Draws the challenge menu for the current menuState, then a bottom info panel whose position
    * depends on the list drawn above it, then the side bars.
    */
   private void paintChallenge(Graphics g) {
      g.setColor(ScreenEffects.colors[3]);
      // Background and frame use a fixed 240x320 area at the origin, while the lists and info
      // panel use GameCanvas.width and height.
      g.fillRect(0, 0, 240, 320);
      GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, 0, 0, 240, 320);
      GameData.primaryPanel.setFont(GameData.plainSmallFont);
      GameData.primaryPanel.color = 0;
      int margin = 0;
      int infoTop = 0;
      GameData.primaryPanel.getCjkCharWidth();
      int titleWidth;
      int titleX;
      int lineHeight;
      int listWidth;
      int listHeight;
      switch(this.menuState) {
      case 0:
         // The title box is two text widths plus 20 px of padding. Shift binds looser than minus,
         // so x is (240 - width) / 2; a width of 44 gives x = 98.
         titleWidth = GameData.primaryPanel.getCjkCharWidth() * 2 + 20;
         titleX = 240 - titleWidth >> 1;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(titleX, 10, titleWidth, 35);
         GraphicsUtil.drawFramedBox(g, this.backdropImage, this.edgeImageB, titleX, 10, titleWidth, 35);
         // The box spans y 10 to 45, and 27 minus half the text height centers the text on it.
         GameData.primaryPanel.drawText(g, "挑战", titleX + 10, 27 - (GameData.primaryPanel.lineHeight >> 1), 20);
         lineHeight = GameData.primaryPanel.lineHeight;
         margin = 20;
         listWidth = GameCanvas.width - 40;
         // Three rows, each one text height plus 20 px tall.
         listHeight = (lineHeight + 20) * 3;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(20, 75, listWidth, listHeight);
         g.setColor(ScreenEffects.colors[1]);
         g.drawRect(20, 75, listWidth, listHeight);
         // The info panel starts 30 px below the list.
         infoTop = 75 + listHeight + 30;
         g.setColor(ScreenEffects.colors[1]);
         // listHeight / 3 is exactly one row, so the highlight covers row menuCursor.
         g.fillRect(20, 75 + (lineHeight + 20) * this.menuCursor, listWidth, listHeight / 3);
         GameData.primaryPanel.setFont(GameData.defaultFont);
         GameData.primaryPanel.color = 0;

         for(int i = 0; i < this.challengeTierNames.length; ++i) {
            // Tiers with an index up to highestOpenTier get the opened label and the rest the not-opened
            // label. With highestOpenTier 1, the first two tiers show as opened.
            if (this.highestOpenTier >= i) {
               GameData.primaryPanel.drawText(g, this.challengeTierNames[i] + "         已开启", 30, 85 + i * (20 + lineHeight), 20);
            } else {
               GameData.primaryPanel.drawText(g, this.challengeTierNames[i] + "         未开启", 30, 85 + i * (20 + lineHeight), 20);
            }
         }
         break;
      case 1:
      case 2:
      case 3:
      case 4:
         // This title box is four text widths wide, centered the same way as in state 0.
         titleWidth = GameData.primaryPanel.getCjkCharWidth() * 4 + 20;
         titleX = 240 - titleWidth >> 1;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(titleX, 10, titleWidth, 35);
         GraphicsUtil.drawFramedBox(g, this.backdropImage, this.edgeImageB, titleX, 10, titleWidth, 35);
         // Only states 1 to 3 assign tierTitle. It is a field, so state 4 keeps the title last
         // set, which is the tier the player came from.
         if (2 == this.menuState) {
            this.tierTitle = "中级挑战";
         } else if (1 == this.menuState) {
            this.tierTitle = "初级挑战";
         } else if (3 == this.menuState) {
            this.tierTitle = "高级挑战";
         }

         GameData.primaryPanel.drawText(g, this.tierTitle, titleX + 10, 27 - (GameData.primaryPanel.lineHeight >> 1), 20);
         lineHeight = GameData.primaryPanel.lineHeight;
         margin = 20;
         listWidth = GameCanvas.width - 40;
         // Four rows, each one text height plus 15 px tall. listHeight / 4 below is one row, and
         // challengeEntryCursor picks the highlighted row.
         listHeight = (lineHeight + 15) * 4;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(20, 75, listWidth, listHeight);
         g.setColor(ScreenEffects.colors[1]);
         g.drawRect(20, 75, listWidth, listHeight);
         infoTop = 75 + listHeight + 30;
         GameData.primaryPanel.setFont(GameData.defaultFont);
         GameData.primaryPanel.color = 0;
         if (3 == this.menuState) {
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(20, 75 + (lineHeight + 15) * this.challengeEntryCursor, listWidth, listHeight / 4);

            for(int i = 0; i < this.advancedChallengeNames.length; ++i) {
               GameData.primaryPanel.drawText(g, this.advancedChallengeNames[i], 30, 80 + i * (15 + lineHeight), 20);
            }
         } else if (2 == this.menuState) {
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(20, 75 + (lineHeight + 15) * this.challengeEntryCursor, listWidth, listHeight / 4);

            for(int i = 0; i < this.intermediateChallengeNames.length; ++i) {
               GameData.primaryPanel.drawText(g, this.intermediateChallengeNames[i], 30, 80 + i * (15 + lineHeight), 20);
            }
         } else if (1 == this.menuState) {
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(20, 75 + (lineHeight + 15) * this.challengeEntryCursor, listWidth, listHeight / 4);

            for(int i = 0; i < this.beginnerChallengeNames.length; ++i) {
               GameData.primaryPanel.drawText(g, this.beginnerChallengeNames[i], 30, 80 + i * (15 + lineHeight), 20);
            }
         } else if (4 == this.menuState) {
            // The question is placed 40 px above the middle of the list box, and the options sit
            // 50 px below it.
            int promptY = 75 + (listHeight >> 1) - 40;
            GameData.primaryPanel.drawCentered(g, "要挑战" + this.challengeName + "吗？", promptY);
            // "Yes" ends 30 px left of center and "no" starts 30 px right of center, each one text
            // width wide.
            int yesX = (GameCanvas.width >> 1) - GameData.primaryPanel.getCjkCharWidth() - 30;
            int noX = (GameCanvas.width >> 1) + 30;
            int optionY = promptY + 50;
            // A true confirmSelected highlights "yes" and false highlights "no". The highlight
            // extends 2 px past the text on each side.
            if (this.confirmSelected) {
               g.setColor(ScreenEffects.colors[1]);
               g.fillRect(yesX - 2, optionY - 2, GameData.primaryPanel.getCjkCharWidth() + 4, GameData.primaryPanel.lineHeight + 4);
            } else {
               g.setColor(ScreenEffects.colors[1]);
               g.fillRect(noX - 2, optionY - 2, GameData.primaryPanel.getCjkCharWidth() + 4, GameData.primaryPanel.lineHeight + 4);
            }

            GameData.primaryPanel.drawText(g, "是", yesX, promptY + 50, 20);
            GameData.primaryPanel.drawText(g, "否", noX, promptY + 50, 20);
         }
         break;
      default:
         break;
      }

      g.setColor(ScreenEffects.colors[2]);
      // In the default state margin and infoTop stay 0, so the panel covers the full width from
      // the top. It always stops 20 px above the bottom edge.
      g.fillRect(margin >> 1, infoTop, GameCanvas.width - margin, GameCanvas.height - infoTop - 20);
      g.setColor(ScreenEffects.colors[1]);
      g.drawRect(margin >> 1, infoTop, GameCanvas.width - margin, GameCanvas.height - infoTop - 20);
      GraphicsUtil.drawFramedBox(g, this.backdropImage, this.edgeImageB, margin >> 1, infoTop, GameCanvas.width - margin, GameCanvas.height - infoTop - 20);
      if (0 == this.menuState) {
         GameData.primaryPanel.drawWrapped(g, "通过不同等级的挑战会获得不同的奖励。", (margin >> 1) + 10, infoTop + 15, GameCanvas.width - margin - 20);
      } else if (3 == this.menuState || 2 == this.menuState || 1 == this.menuState) {
         GameData.primaryPanel.drawWrapped(g, "请选择挑战内容。", (margin >> 1) + 10, infoTop + 15, GameCanvas.width - margin - 20);
      } else if (4 == this.menuState) {
         // challengeTier must be a valid index into tierRewardTexts.
         GameData.primaryPanel.drawWrapped(g, this.tierRewardTexts[this.challengeTier], (margin >> 1) + 10, infoTop + 15, GameCanvas.width - margin - 20);
      }

      this.drawSideBars(g);
   }

   /**
    * Draws the rank screen: the current rank, the next rank with a progress bar, the merit count,
    * a text panel and a mirrored sprite. Depending on rankScreenMode it then overlays a level-up
    * popup or a shortage alert.
    */
   private void paintDetail(Graphics g) {
      // left and top center a 240x320 area, but the title box, stat box and lower panel use
      // absolute coordinates.
      int left = GameCanvas.width - 240 >> 1;
      int top = GameCanvas.height - 320 >> 1;
      g.setColor(ScreenEffects.colors[3]);
      g.fillRect(left, top, 240, 320);
      GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageC, left, top, 240, 320);
      GameData.primaryPanel.setFont(GameData.plainSmallFont);
      GameData.primaryPanel.color = 0;
      // The title box height is derived from the text width; the "封赏" title is later centered
      // inside it.
      int titleHeight = GameData.primaryPanel.getCjkCharWidth() * 2 + 10;
      g.setColor(ScreenEffects.colors[2]);
      g.fillRect(90, 10, 60, titleHeight);
      GraphicsUtil.drawFramedBox(g, this.backdropImage, this.edgeImageB, 90, 10, 60, titleHeight);
      g.setColor(ScreenEffects.colors[2]);
      g.fillRect(10, 80, 140, 100);
      GraphicsUtil.drawFramedBox(g, this.backdropImage, this.edgeImageB, 10, 80, 140, 100);
      int textX = left + 20;
      int textY = top + 90;
      g.setColor(ScreenEffects.colors[1]);
      // The highlight strip sits behind the second text line and uses the Graphics font height
      // from before the font is switched.
      g.fillRect(textX - 5, textY + g.getFont().getHeight(), 120, g.getFont().getHeight());
      Font oldFont = g.getFont();
      g.setFont(GameData.plainSmallFont);
      int oldColor = g.getColor();
      g.setColor(0);
      GameData.primaryPanel.drawText(g, "武勋:" + this.gold, left + 20, top + 155, 20);
      // A level of -1 skips the current-rank line. At the last index, the second-to-last entry is
      // shown instead; with five entries, level 4 shows entry 3.
      if (this.playerLevel != -1) {
         if (this.rankNames.length - 1 == this.playerLevel) {
            GameData.primaryPanel.drawText(g, this.rankNames[this.rankNames.length - 2], textX, textY, 20);
         } else {
            GameData.primaryPanel.drawText(g, this.rankNames[this.playerLevel], textX, textY, 20);
         }
      }

      g.setColor(this.blinkColor);
      // The nextLevel entry is drawn in blinkColor on the highlighted line.
      GameData.primaryPanel.drawText(g, this.rankNames[this.nextLevel], textX, textY + g.getFont().getHeight(), 20);
      g.setColor(0);
      // Prints bestScore over a threshold. The threshold is the one for the current level, or the
      // last one under maxLevelReached.
      if (!this.maxLevelReached) {
         GameData.primaryPanel.drawText(g, "" + this.bestScore + "/" + this.levelScores[this.playerLevel], textX + 50, textY, 20);
      } else {
         GameData.primaryPanel.drawText(g, "" + this.bestScore + "/" + this.levelScores[this.levelScores.length - 1], textX + 50, textY, 20);
      }

      // "???" is drawn below unless nextLevel is already the last entry.
      if (this.rankNames.length - 1 != this.nextLevel) {
         GameData.primaryPanel.drawText(g, "???", textX, textY + g.getFont().getHeight() * 2, 20);
      }

      g.setColor(this.rankBarColor);
      int barX = textX + 50;
      int barY = textY + g.getFont().getHeight() + 5;
      int fillWidth;
      if (!this.maxLevelReached) {
         // The fill is proportional to the score and truncated by integer division. Score 30, bar
         // width 60 and threshold 120 give 15 px.
         fillWidth = this.bestScore * this.rankBarWidth / this.levelScores[this.playerLevel];
      } else {
         fillWidth = this.bestScore * this.rankBarWidth / this.levelScores[this.levelScores.length - 1];
      }

      g.fillRect(barX, barY, fillWidth, this.barHeight);
      g.setColor(this.rankBarBorderColor);
      g.drawRect(barX, barY, this.rankBarWidth, this.barHeight);
      // Puts back the Graphics color and font saved before the stats block.
      g.setColor(oldColor);
      g.setFont(oldFont);
      int panelX = left + 10;
      this.drawBox(g, panelX, 230, 220, 80);
      g.setColor(0);
      int panelTextX = panelX + 5;
      GameData.primaryPanel.drawText(g, this.rankPromptText, panelTextX, 235, 20);
      // Wrap width is the screen width minus the text's left inset on both sides.
      GameData.primaryPanel.drawWrapped(g, this.rankHelpText, panelTextX, 230 + g.getFont().getHeight() * 2, GameCanvas.width - panelTextX * 2);
      // Centers the title on x 120 and vertically within the title box.
      GameData.primaryPanel.drawText(g, "封赏", 120 - (GameData.primaryPanel.measureWidth("封赏") >> 1), 10 + (titleHeight >> 1) - (GameData.primaryPanel.lineHeight >> 1), 20);
      // The sprite is updated before its current image index is read for drawing.
      this.effectSprite.advanceFrame();
      // Transform 2 draws the sprite frame mirrored.
      g.drawRegion(GameCanvas.images[this.effectSprite.spriteId], 30, 0, 80, 130, 2, 150, 100, 20);
      // State 2 draws the level-up popup and returns; state 3 draws an alert. Any other value adds
      // nothing.
      switch(this.rankScreenMode) {
      case 2:
         GameData.primaryPanel.setFont(GameData.plainSmallFont);
         String arrow = "->";
         // Title reads previous rank, arrow, new rank. It indexes playerLevel - 1, so it needs a
         // level of at least 1.
         String title = this.rankNames[this.playerLevel - 1] + arrow + this.rankNames[this.playerLevel];
         int boxWidth = GameData.primaryPanel.measureWidth(title) + this.backdropImage.getWidth() * 2;
         // Room for five text lines plus the frame, and one icon height for each item this level
         // unlocks.
         int boxHeight = GameData.primaryPanel.lineHeight * 5 + this.backdropImage.getHeight();
         if (this.levelWeapons[this.playerLevel] != -1) {
            boxHeight += icons[0].getHeight();
         }

         if (this.levelArmors[this.playerLevel] != -1) {
            boxHeight += icons[0].getHeight();
         }

         int boxX = GameCanvas.width - boxWidth >> 1;
         int boxY = GameCanvas.height - boxHeight >> 1;
         // The panel spans the full screen width; boxWidth only affects the x of the item lines.
         this.drawBox(g, 0, boxY, GameCanvas.width, boxHeight);
         g.setColor(0);
         int titleX = GameCanvas.width - GameData.plainSmallFont.stringWidth(title) >> 1;
         // Each stat line is centered on its full "name:old->new" text, where old is the current
         // value minus levelUpGain for that stat.
         int lifeX = GameCanvas.width - GameData.plainSmallFont.stringWidth("生命:" + (this.currentHp - this.levelUpGain((byte)1)) + arrow + this.currentHp) >> 1;
         int attackX = GameCanvas.width - GameData.plainSmallFont.stringWidth("攻击:" + (this.attack - this.levelUpGain((byte)2)) + arrow + this.attack) >> 1;
         int defenseX = GameCanvas.width - GameData.plainSmallFont.stringWidth("防御:" + (this.defense - this.levelUpGain((byte)3)) + arrow + this.defense) >> 1;
         GameData.primaryPanel.drawText(g, title, titleX, boxY + 5, 20);
         GameData.primaryPanel.drawText(g, "生命:" + (this.currentHp - this.levelUpGain((byte)1)) + arrow, lifeX, boxY + 5 + g.getFont().getHeight(), 20);
         GameData.primaryPanel.drawText(g, "攻击:" + (this.attack - this.levelUpGain((byte)2)) + arrow, attackX, boxY + 5 + g.getFont().getHeight() * 2, 20);
         GameData.primaryPanel.drawText(g, "防御:" + (this.defense - this.levelUpGain((byte)3)) + arrow, defenseX, boxY + 5 + g.getFont().getHeight() * 3, 20);
         GameData.primaryPanel.color = this.increaseColor;
         // The new value is drawn in increaseColor right after the measured black prefix, so the
         // two pieces line up as one centered string.
         int lifeValueX = GameData.plainSmallFont.stringWidth("生命:" + (this.currentHp - this.levelUpGain((byte)1)) + arrow) + lifeX;
         int attackValueX = GameData.plainSmallFont.stringWidth("攻击:" + (this.attack - this.levelUpGain((byte)2)) + arrow) + attackX;
         int defenseValueX = GameData.plainSmallFont.stringWidth("防御:" + (this.defense - this.levelUpGain((byte)3)) + arrow) + defenseX;
         GameData.primaryPanel.drawText(g, "" + this.currentHp, lifeValueX, boxY + 5 + g.getFont().getHeight(), 20);
         GameData.primaryPanel.drawText(g, "" + this.attack, attackValueX, boxY + 5 + g.getFont().getHeight() * 2, 20);
         GameData.primaryPanel.drawText(g, "" + this.defense, defenseValueX, boxY + 5 + g.getFont().getHeight() * 3, 20);
         GameData.primaryPanel.color = 0;
         int itemX = boxX + 15;
         GameData.primaryPanel.drawText(g, "开启的装备：", itemX, boxY + 5 + g.getFont().getHeight() * 4, 20);
         boolean weaponShown = false;
         // Weapon icons are read from icons starting at index 20, armor icons from index 14.
         if (this.levelWeapons[this.playerLevel] != -1) {
            g.drawImage(icons[this.levelWeapons[this.playerLevel] + 20], itemX, boxY + 5 + g.getFont().getHeight() * 5, 20);
            GameData.primaryPanel.drawText(g, this.weaponNames[this.levelWeapons[this.playerLevel]], itemX + 30, boxY + 5 + g.getFont().getHeight() * 5, 20);
            weaponShown = true;
         }

         if (this.levelArmors[this.playerLevel] != -1) {
            int armorY = boxY + 5 + g.getFont().getHeight() * 6 + 5;
            // Without a weapon line, the armor line moves up into the weapon row.
            if (!weaponShown) {
               armorY = boxY + 5 + g.getFont().getHeight() * 5;
            }

            g.drawImage(icons[this.levelArmors[this.playerLevel] + 14], itemX, armorY, 20);
            GameData.primaryPanel.drawText(g, this.armorNames[this.levelArmors[this.playerLevel]], itemX + 30, armorY, 20);
         }
         return;
      case 3:
         // 16711680 is 0xFF0000, pure red.
         this.showAlert(g, "武勋数不够！", 16711680);
         break;
      default:
         break;
      }

   }

   /**
    * Sizes the box to the text plus two frame widths and 10 px, and to one text line plus one
    * frame height. It then centers the box on the screen.
    */
   private void showAlert(Graphics g, String text, int color) {
      GameData.primaryPanel.setFont(GameData.plainSmallFont);
      GameData.primaryPanel.color = 0;
      int boxWidth = GameData.primaryPanel.measureWidth(text) + this.frameImage.getWidth() * 2 + 10;
      int boxHeight = GameData.primaryPanel.lineHeight + this.frameImage.getHeight();
      int boxX = (GameCanvas.width >> 1) - (boxWidth >> 1);
      int boxY = (GameCanvas.height >> 1) - (boxHeight >> 1);
      g.setColor(ScreenEffects.colors[3]);
      g.fillRect(boxX, boxY, boxWidth, boxHeight);
      GraphicsUtil.drawFramedBox(g, this.frameImage, this.edgeImageB, boxX, boxY, boxWidth, boxHeight);
      // The text color is set to color and left that way after the call.
      GameData.primaryPanel.color = color;
      GameData.primaryPanel.drawText(g, text, boxX + this.frameImage.getWidth(), boxY + (this.frameImage.getHeight() >> 1), 20);
   }
	/*
	 * Paints one frame of a shop screen: a scrolling list of consumables, weapons or armor with
	 * prices, a money and held-count strip, a description panel, and, for popup modes, a quantity
	 * picker, an equipment comparison, a buy/cancel box or an alert drawn over the list. Everything is
	 * driven by public fields that other code must set before painting: shopScreen picks the screen,
	 * subMode remembers which list a popup came from, and each category keeps its own cursor
	 * and scroll pair. Painting only reads this state. The one exception is the static
	 * GraphicsUtil.font, which the confirmation boxes reassign and leave set.
	 */

/**
 * Holds shop, inventory and player-stat state in public fields, and turns it into drawing calls;
 * it handles no input and changes no game data.
 */

    /**
     * Not read by paintContent.
     */
    public Sprite actor;

    /**
     * Draws a shop frame. It uses the shared ScreenEffects palette: colors[3] for panel fill,
     * colors[1] for highlights, borders and the too-expensive warning, and colors[2] for
     * unselected cells and button focus. Every exit from the mode 1 to 8 case uses break, so
     * drawSideBars always runs last, after any popup.
     */
    private void paintContent(Graphics g) {
        // The comparison's "before" column is what the player has on: the weapon at equippedWeaponId
        // and the armour at equippedArmorId.
        equippedWeapon = equippedWeaponId;
        equippedArmor = equippedArmorId;
        switch (this.shopScreen) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8: {
            // Layout is relative to the header and the screen: the box is indented 10 px from the
            // left margin on both sides and takes half the screen height less 10.
            int bx = GameData.menuMarginX + 10;
            int by = GameData.menuTabTop + GameData.menuTabHeight + 5;
            int bw = GameCanvas.width - (bx << 1);
            int bh = (GameCanvas.height >> 1) - 10;
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(bx, by, bw, bh);
            GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, bx, by, bw, bh);

            final int SLOT_W = 30;
            final int SLOT_H = 30;
            final int SLOT_GAP = 7;
            final int LIST_W = 65;
            final int PRICE_W = 40;

            // Columns run as icon slot, name cell and price cell, with 7 px gaps between them. For
            // example, bx 20 gives slotX 30, listX 67 and priceX 139.
            int slotX = bx + 10;
            int slotY = by + 10;
            int listX;
            int priceX = (listX = slotX + SLOT_W + SLOT_GAP) + LIST_W + SLOT_GAP;
            byte[][] activeShopNames = null;
            int scrollOff = 0;
            int selRow = 0;

            // popups keep showing the list of the category they were opened from
            byte subMode = this.shopScreen;
            if (4 == this.shopScreen || 5 == this.shopScreen ||
                6 == this.shopScreen || 7 == this.shopScreen || 8 == this.shopScreen) {
                subMode = this.subMode;
            }
            // Turns the category's cursor into an on-screen row. For example, weaponCursor 5 with
            // weaponScroll 3 highlights row 2. It also picks the name sprites and scroll offset
            // used by every panel below.
            switch (subMode) {
            case 1: selRow = consumableCursor - consumableScroll;
                    activeShopNames = itemNameGlyphs;
                    scrollOff       = consumableScroll; break;
            case 2: selRow = weaponCursor - weaponScroll;
                    activeShopNames = weaponNameGlyphs;
                    scrollOff       = weaponScroll; break;
            case 3: selRow = armorCursor - armorScroll;
                    activeShopNames = armorNameGlyphs;
                    scrollOff       = armorScroll; break;
            default:
                    break;
            }

            // Rows are spaced 33 px, which is the 30 px slot height plus a 3 px gap. All frames
            // are drawn even when the list is shorter than visibleRows.
            for (int i = 0; i < visibleRows; i++) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT in MIDP, so every such call positions
                // by the top-left corner.
                g.drawImage(icons[27], slotX + 2, slotY + 33 * i + 2, 20);
                GraphicsUtil.drawFramedBox(g, slotBorder, edgeImageB, slotX, slotY + 33 * i, SLOT_W, SLOT_H);

                // Weapon icons start at atlas index 20, armor icons at 14.
                if (subMode == 1) {
                    // The two extra consumable rows take the icon of the last weapon and the last
                    // armor, found from the length of each name-sprite table.
                    if (scrollOff + i == bagItems.length) {
                        g.drawImage(icons[weaponNameGlyphs.length - 1 + 20], slotX + 3, slotY + 3 + 33 * i, 20);
                    } else if (scrollOff + i == bagItems.length + 1) {
                        g.drawImage(icons[armorNameGlyphs.length - 1 + 14], slotX + 3, slotY + 3 + 33 * i, 20);
                    } else {
                        g.drawImage(icons[scrollOff + i], slotX + 3, slotY + 3 + 33 * i, 20);
                    }
                } else if (subMode == 2) {
                    g.drawImage(icons[scrollOff + i + 20], slotX + 3, slotY + 3 + 33 * i, 20);
                } else if (subMode == 3) {
                    g.drawImage(icons[scrollOff + i + 14], slotX + 3, slotY + 3 + 33 * i, 20);
                }

                // The selected row's name and price cells are filled solid with the highlight
                // color. Other rows get the plain fill with a highlight-colored border.
                if (i == selRow) {
                    g.setColor(ScreenEffects.colors[1]);
                    g.fillRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.drawRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.fillRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                    g.drawRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                } else {
                    g.setColor(ScreenEffects.colors[2]);
                    g.fillRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.setColor(ScreenEffects.colors[2]);
                    g.fillRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                }
            }

            // Caps drawing at the rows that exist. With 3 names and 4 visible rows, only 3 names
            // and prices are drawn over the 4 frames.
            int visCount   = activeShopNames.length > visibleRows
                             ? visibleRows : activeShopNames.length;
            int nameX      = listX + 4;
            int nameY      = slotY + this.rowGap;
            int priceX2    = priceX - 1;
            int priceY     = nameY;
            for (int i = 0; i < visCount; i++) {
                g.setColor(0);
                if (subMode == 1) {
                    // the last two rows of the item list offer the top weapon and the top armor
                    if (i + scrollOff == bagItems.length) {
                        // The weapon row shows one of three states. If the level requirement is
                        // met and one is already held, the left half of lockImage is drawn. If the
                        // requirement is met and none is held, the price is drawn. Otherwise the
                        // right half of lockImage is drawn.
                        drawByteSprites(g, weaponNameGlyphs[weaponItems.length - 1], nameX, nameY + i * 33);
                        if (playerLevel >= weaponLevelReq[weaponItems.length - 1]) {
                            if (weaponCounts[weaponItems.length - 1] > 0) {
                                GraphicsUtil.drawRegionSafe(g, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3,
                                        priceY + i * 33 - 3);
                            } else {
                                ScreenEffects.drawDigitsRight(g, digitFont, weaponItems[weaponItems.length - 1].stats[1], priceX2, priceY + i * 33);
                            }
                        } else {
                            GraphicsUtil.drawRegionSafe(g, lockImage, lockImage.getWidth() >> 1, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3,
                                    priceY + i * 33 - 3);
                        }
                    } else if (i + scrollOff == bagItems.length + 1) {
                        // Same three-way choice as the weapon row, using the last armor's level
                        // requirement and held count.
                        drawByteSprites(g, armorNameGlyphs[armorItems.length - 1], nameX, nameY + i * 33);
                        if (playerLevel >= armorLevelReq[armorItems.length - 1]) {
                            if (armorCounts[armorItems.length - 1] > 0) {
                                GraphicsUtil.drawRegionSafe(g, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3,
                                        priceY + i * 33 - 3);
                            } else {
                                ScreenEffects.drawDigitsRight(g, digitFont, armorItems[armorItems.length - 1].stats[1], priceX2, priceY + i * 33);
                            }
                        } else {
                            GraphicsUtil.drawRegionSafe(g, lockImage, lockImage.getWidth() >> 1, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3,
                                    priceY + i * 33 - 3);
                        }
                    } else {
                        drawByteSprites(g, activeShopNames[i + scrollOff], nameX, nameY + i * 33);
                        ScreenEffects.drawDigitsRight(g, digitFont, bagItems[i + scrollOff].stats[1], priceX2, priceY + i * 33);
                    }
                } else if (subMode == 2) {
                    // Weapon and armor lists draw only the price column here.
                    ScreenEffects.drawDigitsRight(g, digitFont, weaponItems[i + scrollOff].stats[1], priceX2, priceY + i * 33);
                } else if (subMode == 3) {
                    ScreenEffects.drawDigitsRight(g, digitFont, armorItems[i + scrollOff].stats[1], priceX2, priceY + i * 33);
                }
            }

            // The scrollbar track spans the visible rows less 20 px. The thumb moves a fixed step
            // per entry. For example, 4 rows with padding 5 give sbH 115; a 15 px thumb over 11
            // entries gives a step of (115 - 15) / 10 = 10, so entry 7 sits 70 px down.
            if (activeShopNames != null) {
                int sbX = priceX + PRICE_W + this.rowGap;
                int sbY = slotY;
                int sbW = this.rowGap;
                int sbH = visibleRows * SLOT_H + (visibleRows - 1) * this.rowGap - 20;
                g.setColor(ScreenEffects.colors[2]);
                g.fillRect(sbX, sbY, sbW, sbH);
                int thumbX = sbX + sbW / 2 - scrollThumb.getWidth() / 2;
                int thumbStep = 0;
                // A single-entry list leaves the step at 0 and avoids dividing by zero, so the
                // thumb stays at the top.
                if (activeShopNames.length > 1) {
                    thumbStep = (sbH - scrollThumb.getHeight()) / (activeShopNames.length - 1);
                }
                GraphicsUtil.drawImageTransformed(g, scrollThumb, thumbX, sbY + (selRow + scrollOff) * thumbStep, 0);
            }

            // A 35 px strip under the list shows the coin icon, the money total and the selected
            // entry's held count, which starts 5 px right of the screen centre.
            int infoX = bx;
            int infoY = by + bh + 1;
            int infoW = bw;
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(infoX, infoY, infoW, 35);
            GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, infoX, infoY, infoW, 35);
            g.setColor(0);
            GraphicsUtil.drawImageTransformed(g, goldIcon, infoX + 10, infoY + 9, 0);
            ScreenEffects.drawDigitsRight(g, digitFont, gold, infoX + 10 + goldIcon.getWidth(), infoY + 11);
            if (subMode == 1) {
                if (consumableCursor == bagItems.length) {
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("持有数: ").append(weaponCounts[weaponItems.length - 1]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else if (consumableCursor == bagItems.length + 1) {
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("持有数: ").append(armorCounts[armorItems.length - 1]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else {
                    // In the consumable list, selRow + scrollOff equals consumableCursor, so this is the
                    // count for the selected consumable.
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("持有数: ").append(itemCounts[selRow + scrollOff]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                }
            } else if (subMode == 2) {
                GameData.primaryPanel.drawText(g, new StringBuffer().append("持有数: ").append(weaponCounts[selRow + scrollOff]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
            } else if (subMode == 3) {
                GameData.primaryPanel.drawText(g, new StringBuffer().append("持有数: ").append(armorCounts[selRow + scrollOff]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
            }

            // The description panel fills from under the money strip to 12 px above the screen
            // bottom. The effect line sits 10 px from its top and the wrapped description 25 to 27
            // px above its bottom.
            int descX = bx;
            int descY = by + bh + 2 + 35;
            int descW = bw;
            int descH = GameCanvas.height - descY - 12;
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(descX, descY, descW, descH);
            GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, descX, descY, descW, descH);

            GameData.primaryPanel.setFont(GameData.plainSmallFont);
            GameData.secondaryPanel.setFont(GameData.plainSmallFont);
            // Both renderers are reset to scroll offset 0 before drawing, so wrapped text starts
            // from its first line.
            GameData.primaryPanel.resetScroll();
            GameData.secondaryPanel.resetScroll();
            g.setColor(0);
            if (subMode == 1) {
                if (consumableCursor == bagItems.length) {
                    // Weapons show their stats[3] bonus, and armor shows stats[4] followed by
                    // stats[3].
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("攻击力+").append(weaponItems[weaponItems.length - 1].stats[3]).toString(), descX + 15, descY + 10, 20);
                    GameData.primaryPanel.drawWrapped(g, GameTexts.weaponDescriptions[weaponItems.length - 1], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
                } else if (consumableCursor == bagItems.length + 1) {
                    g.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.drawWrapped(g, new StringBuffer().append("防御力+").append(armorItems[armorItems.length - 1].stats[4]).append("，生命上限+").append(armorItems[armorItems.length - 1].stats[3]).toString(), descX + 15, descY + 10, GameCanvas.width - (descX + 15) * 2);
                    GameData.primaryPanel.drawWrapped(g, GameTexts.armorDescriptions[armorItems.length - 1], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
                } else {
                    // the first non-zero effect of the item is the one described
                    if (bagItems[selRow + scrollOff].stats[3] != 0) {
                        // If stats[3] to stats[8] are all zero, no effect line is drawn and only
                        // the description appears.
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("补充").append(bagItems[selRow + scrollOff].stats[3]).append("%生命").toString(), descX + 15, descY + 10, 20);
                    } else if (bagItems[selRow + scrollOff].stats[4] != 0) {
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("补充").append(bagItems[selRow + scrollOff].stats[4]).append("%气力").toString(), descX + 15, descY + 10, 20);
                    } else if (bagItems[selRow + scrollOff].stats[5] != 0) {
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("永久增加生命上限").append(bagItems[selRow + scrollOff].stats[5]).toString(), descX + 15, descY + 10, 20);
                    } else if (bagItems[selRow + scrollOff].stats[6] != 0) {
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("减少气力最大值").append(bagItems[selRow + scrollOff].stats[6]).toString(), descX + 15, descY + 10, 20);
                    } else if (bagItems[selRow + scrollOff].stats[7] != 0) {
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("永久增加").append(bagItems[selRow + scrollOff].stats[7]).append("点攻击力").toString(), descX + 15, descY + 10, 20);
                    } else if (bagItems[selRow + scrollOff].stats[8] != 0) {
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("永久增加").append(bagItems[selRow + scrollOff].stats[8]).append("点防御力").toString(), descX + 15, descY + 10, 20);
                    }
                    GameData.primaryPanel.drawWrapped(g, GameTexts.itemDescriptions[selRow + scrollOff], descX + 15, descY + descH - 27, GameCanvas.width - (descX + 15) * 2);
                }
            } else if (subMode == 2) {
                GameData.primaryPanel.drawText(g, new StringBuffer().append("攻击力+").append(weaponItems[selRow + scrollOff].stats[3]).toString(), descX + 15, descY + 10, 20);
                GameData.primaryPanel.drawWrapped(g, GameTexts.weaponDescriptions[selRow + scrollOff], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
            } else if (subMode == 3) {
                GameData.secondaryPanel.drawWrapped(g, new StringBuffer().append("防御力+").append(armorItems[selRow + scrollOff].stats[4]).append("，生命上限+").append(armorItems[selRow + scrollOff].stats[3]).toString(), descX + 15, descY + 10, GameCanvas.width - (descX + 15) * 2);
                GameData.primaryPanel.drawWrapped(g, GameTexts.armorDescriptions[selRow + scrollOff], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
            }

            if (this.shopScreen == 4) {
                // purchase quantity popup
                int popH = GraphicsUtil.font.getHeight() * 4 + 50;
                int popX = GameCanvas.width - 130 >> 1;
                int popY = GameCanvas.height - popH >> 1;
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(popX, popY, 130, popH);
                GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, popX, popY, 130, popH);
                int leftArrowX = GameCanvas.width - 60 >> 1;
                int arrowY = popY + frameImage.getHeight();
                int rightArrowX = leftArrowX + 45;
                int rightArrowY = arrowY;
                int qtyX;
                // Two-digit quantities start 3 px further left so the number stays roughly
                // centered between the arrows.
                if (buyQuantity > 9) {
                    qtyX = leftArrowX + 22;
                } else {
                    qtyX = leftArrowX + 25;
                }
                int qtyY = arrowY - 2;
                // Both arrows come from the right half of arrowImage. The right-hand copy is
                // passed transform 2 so it is drawn transformed rather than as a plain copy.
                GraphicsUtil.drawRegionSafe(g, arrowImage, arrowImage.getWidth() >> 1, 0,
                                                        arrowImage.getWidth() >> 1, arrowImage.getHeight(),
                                                        leftArrowX, arrowY);
                GraphicsUtil.drawTransformedRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0,
                                                        arrowImage.getWidth() >> 1, arrowImage.getHeight(),
                                                        rightArrowX, rightArrowY, 2);
                GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(buyQuantity).toString(), qtyX, qtyY, 20);
                int priceLabelX = leftArrowX - 15;
                int priceLabelY = arrowY + GameData.primaryPanel.lineHeight + 4;
                GameData.primaryPanel.drawText(g, costLabel, priceLabelX, priceLabelY, 20);
                int costValue;
                // Total cost is unit price times buyQuantity. For example, price 30 with
                // quantity 4 gives 120, which turns to the warning color if gold is 100.
                // The extra rows take the last weapon's or last armor's price.
                if (consumableCursor == bagItems.length) {
                    costValue = weaponItems[weaponItems.length - 1].stats[1] * buyQuantity;
                } else if (consumableCursor == bagItems.length + 1) {
                    costValue = armorItems[armorItems.length - 1].stats[1] * buyQuantity;
                } else {
                    costValue = bagItems[selRow + scrollOff].stats[1] * buyQuantity;
                }
                // total cost turns to the warning color when the money does not cover it
                if (costValue > gold) {
                    g.setColor(ScreenEffects.colors[1]);
                }
                // The total is drawn just past the prompt text, measured with the same renderer
                // that drew the prompt.
                g.drawString(new StringBuffer().append("").append(costValue).toString(), priceLabelX + GameData.primaryPanel.measureWidth(costLabel),
                        priceLabelY, 20);
                int btnX = leftArrowX + 18;
                int btnY = priceLabelY + GameData.primaryPanel.lineHeight + 4;
                int cancelX = btnX;
                int cancelY = btnY + GameData.primaryPanel.lineHeight + 4;
                g.setColor(ScreenEffects.colors[2]);
                // The highlight goes behind one of the two button rows; both labels are then drawn
                // on top.
                if (quantityButtonFocus == 1) {
                    g.fillRect(btnX, btnY, GameData.primaryPanel.measureWidth(confirmHighlightText), GameData.primaryPanel.lineHeight);
                } else {
                    g.fillRect(cancelX, cancelY, GameData.primaryPanel.measureWidth(cancelLabel), GameData.primaryPanel.lineHeight);
                }
                GameData.primaryPanel.drawText(g, buttonText, btnX, btnY, 20);
                GameData.primaryPanel.drawText(g, cancelLabel, cancelX, cancelY, 20);
                break;
            }
            if (this.shopScreen == 7) {
                // The comparison panel appears only for the two extra rows, that is, a weapon or
                // armor bought from the consumable list. Plain consumables get the small box
                // further down.
                if (consumableCursor >= bagItems.length) {
                    // equipment comparison: current gear on the left, the selected one on the right
                    // The extra weapon row (consumableCursor == bagItems.length) compares weapons (2)
                    // and the extra armor row compares armor (3); the candidate is the last weapon or
                    // the last armor, the entry those rows sell.
                    int compareCategory = consumableCursor == bagItems.length ? 2 : 3;
                    GameData.primaryPanel.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.resetScroll();
                    int popW = GameCanvas.width;
                    // The panel spans the full width from y 30 and fits seven text lines plus 30
                    // px. Labels sit at x 5, current values at one third of the width and new
                    // values at two thirds.
                    int popH = GameData.primaryPanel.lineHeight * 7 + 30;
                    int popX = GameCanvas.width - popW >> 1;
                    int buyBoxY = 30 + popH;
                    int labelX = popX + 5;
                    int currentX = GameCanvas.width / 3;
                    int afterX = GameCanvas.width / 3 * 2;
                    g.setColor(ScreenEffects.colors[3]);
                    g.fillRect(popX, 30, popW, popH);
                    GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, popX, 30, popW, popH);
                    GameData.primaryPanel.drawText(g, header, currentX, 40, 20);
                    StringBuffer currentName = new StringBuffer();
                    if (compareCategory == 2) {
                        currentName.append(weaponNames[equippedWeapon]);
                    } else if (compareCategory == 3) {
                        currentName.append(armorNames[equippedArmor]);
                    }
                    // Rows are stacked one line step plus 1 px apart, starting below the names at
                    // y 60.
                    int lineGap = GameData.primaryPanel.lineHeight + 1;
                    GameData.primaryPanel.drawText(g, currentName.toString(), currentX, 60, 20);
                    int hpY = 60 + lineGap;
                    GameData.primaryPanel.drawText(g, hintText, labelX, hpY, 20);
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(this.maxHp).toString(), currentX, hpY, 20);
                    int atkY = hpY + lineGap;
                    GameData.primaryPanel.drawText(g, attackLabel, labelX, atkY, 20);
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(attack).toString(), currentX, atkY, 20);
                    int defY = atkY + lineGap;
                    GameData.primaryPanel.drawText(g, defenseLabel, labelX, defY, 20);
                    GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(this.defense).toString(), currentX, defY, 20);
                    // Weapons add skill and effect rows for the equipped weapon. Armor instead
                    // adds a type label with the type name on the line below it.
                    if (compareCategory == 2) {
                        int skillY = defY + lineGap;
                        GameData.primaryPanel.drawText(g, labelSkillName, labelX, skillY, 20);
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(attackDescs[equippedWeapon]).toString(), currentX, skillY,
                                20);
                        int effectY = skillY + lineGap;
                        GameData.primaryPanel.drawText(g, infoText, labelX, effectY, 20);
                        GameData.primaryPanel.drawText(g, new StringBuffer().append("").append(attackTips[equippedWeapon]).toString(), currentX, effectY,
                                20);
                    } else {
                        int typeY = defY + lineGap;
                        GameData.primaryPanel.drawText(g, armorTypeLabel, labelX, typeY, 20);
                        GameData.primaryPanel.drawText(g, armorTypes[equippedArmor], labelX, typeY + lineGap, 20);
                    }
                    GameData.primaryPanel.drawText(g, rightTitle, afterX, 40, 20);
                    int newHpY = 60 + lineGap;
                    StringBuffer newName = new StringBuffer();
                    if (compareCategory == 2) {
                        newName.append(weaponNames[weaponItems.length - 1]);
                    } else if (compareCategory == 3) {
                        newName.append(armorNames[armorItems.length - 1]);
                    }
                    GameData.primaryPanel.drawText(g, newName.toString(), afterX, 60, 20);
                    int newMaxHp;
                    int newDefense;
                    int newAttack;
                    // New stats swap the equipped piece's bonus for the candidate's. For example,
                    // attack 50 with an equipped stats[3] of 10 and a candidate's 18 gives 58,
                    // drawn in the up color.
                    if (compareCategory == 2) {
                        newMaxHp = this.maxHp;
                        newDefense = this.defense;
                        newAttack = attack - weaponItems[equippedWeapon].stats[3] + weaponItems[weaponItems.length - 1].stats[3];
                    } else {
                        newMaxHp = this.maxHp - armorItems[equippedArmor].stats[3] + armorItems[armorItems.length - 1].stats[3];
                        newAttack = attack;
                        newDefense = this.defense - armorItems[equippedArmor].stats[4] + armorItems[armorItems.length - 1].stats[4];
                    }
                    int newAtkY;
                    int newDefY = (newAtkY = newHpY + lineGap) + lineGap;
                    // The current color is saved and restored after each value, so a delta color
                    // does not spill into the next stat.
                    int originalColor = g.getColor();
                    if (newMaxHp > this.maxHp) {
                        g.setColor(increaseColor);
                    } else if (newMaxHp < this.maxHp) {
                        g.setColor(decreaseColor);
                    }
                    g.drawString(new StringBuffer().append("").append(newMaxHp).toString(), afterX, newHpY, 20);
                    g.setColor(originalColor);
                    if (newAttack > attack) {
                        g.setColor(increaseColor);
                    } else if (newAttack < attack) {
                        g.setColor(decreaseColor);
                    }
                    g.drawString(new StringBuffer().append("").append(newAttack).toString(), afterX, newAtkY, 20);
                    g.setColor(originalColor);
                    if (newDefense > this.defense) {
                        g.setColor(increaseColor);
                    } else if (newDefense < this.defense) {
                        g.setColor(decreaseColor);
                    }
                    g.drawString(new StringBuffer().append("").append(newDefense).toString(), afterX, newDefY, 20);
                    g.setColor(originalColor);
                    if (compareCategory == 2) {
                        int skillY = newDefY + lineGap;
                        GameData.primaryPanel.drawText(g, attackDescs[weaponItems.length - 1], afterX, skillY, 20);
                        GameData.primaryPanel.drawText(g, attackTips[weaponItems.length - 1], afterX, skillY + lineGap, 20);
                    } else {
                        GameData.primaryPanel.drawText(g, armorTypes[armorItems.length - 1], afterX, newDefY + lineGap, 20);
                    }
                    // This assignment to the static font stays in effect after this method
                    // returns.
                    GraphicsUtil.font = GameData.plainSmallFont;
                    int buyBtnW = GraphicsUtil.stringWidth("购买");
                    // Box width allows eight of those characters plus 10 px. The box starts right
                    // under the comparison panel (30 + popH) and is centred horizontally.
                    int boxW = GraphicsUtil.font.charWidth('购') * 8 + 10;
                    int boxH = GraphicsUtil.font.getHeight() * 3 + 20;
                    int boxX = (GameCanvas.width >> 1) - (boxW >> 1);
                    int boxY = buyBoxY;
                    g.setColor(ScreenEffects.colors[3]);
                    g.fillRect(boxX, boxY, boxW, boxH);
                    int buttonX = boxX + (boxW >> 1) - (buyBtnW >> 1);
                    int buyY;
                    // The buy and cancel rows are one small-font line apart. Their highlight is
                    // drawn 3 px lower, matching the label offset below.
                    int cancelY = (buyY = boxY + (boxH >> 1) - 10) + GameData.plainSmallFont.getHeight();
                    g.setColor(ScreenEffects.colors[2]);
                    if (buttonFocus == 0) {
                        g.fillRect(buttonX - 3, buyY + 3, buyBtnW + 6, GameData.plainSmallFont.getHeight());
                        g.setColor(ScreenEffects.colors[1]);
                        g.drawRect(buttonX - 3, buyY + 3, buyBtnW + 6, GameData.plainSmallFont.getHeight());
                    } else if (buttonFocus == 1) {
                        g.fillRect(buttonX - 3, cancelY + 3, buyBtnW + 6, GameData.plainSmallFont.getHeight());
                        g.setColor(ScreenEffects.colors[1]);
                        g.drawRect(buttonX - 3, cancelY + 3, buyBtnW + 6, GameData.plainSmallFont.getHeight());
                    }
                    GraphicsUtil.drawOutlinedString(g, "是否购买此道具?",
                            boxX + (boxW >> 1)
                            - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1), boxY + 5,
                            ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                    GraphicsUtil.drawOutlinedString(g, "购买", buttonX, buyY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                    GraphicsUtil.drawOutlinedString(g, "取消", buttonX, cancelY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                    // The frame is drawn after the text and uses edgeImageB rather than
                    // edgeImageC as its second image.
                    GraphicsUtil.drawFramedBox(g, frameImage, edgeImageB, boxX, boxY, boxW, boxH);
                    break;
                }
                // plain buy / cancel box for consumables
                GraphicsUtil.font = GameData.plainSmallFont;
                int buyBtnW = GraphicsUtil.stringWidth("购买");
                // A fixed 50 by 60 box sits centred horizontally, with its top 50 px above the
                // screen's vertical middle.
                int boxX = (GameCanvas.width >> 1) - 25;
                int boxY = (GameCanvas.height >> 1) - 30 - 20;
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(boxX, boxY, 50, 60);
                int buttonX = boxX + 25 - (buyBtnW >> 1);
                int buyY;
                // buyY is one font line above the box's middle and cancelY sits on the middle, so
                // the two rows straddle it.
                int cancelY = (buyY = boxY + 30 - GraphicsUtil.fontHeight) + GraphicsUtil.fontHeight;
                g.setColor(ScreenEffects.colors[2]);
                if (buttonFocus == 0) {
                    g.fillRect(buttonX - 3, buyY, buyBtnW + 6, GraphicsUtil.fontHeight);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(buttonX - 3, buyY, buyBtnW + 6, GraphicsUtil.fontHeight);
                } else if (buttonFocus == 1) {
                    g.fillRect(buttonX - 3, cancelY, buyBtnW + 6, GraphicsUtil.fontHeight);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(buttonX - 3, cancelY, buyBtnW + 6, GraphicsUtil.fontHeight);
                }
                GraphicsUtil.drawOutlinedString(g, "购买", buttonX, buyY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                GraphicsUtil.drawOutlinedString(g, "取消", buttonX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                GraphicsUtil.drawFramedBox(g, frameImage, edgeImageB, boxX, boxY, 50, 60);
                break;
            }
            // Modes 5, 6 and 8 draw only a message over the list. Only mode 5 passes a non-zero
            // color value to showAlert.
            if (this.shopScreen == 5) {
                showAlert(g, "武勋数不够！", 16711680);
                break;
            }
            if (this.shopScreen == 6) {
                showAlert(g, "购买成功！", 0);
                break;
            }
            if (8 == this.shopScreen) {
                showAlert(g, "您已经购买了此道具", 0);
            }
            break;
        }
        default:
            break;
        }
        // Runs for every mode, including those outside 1 to 8, so the side bars are always drawn.
        drawSideBars(g);
    }
	/*
	 * Runs a purchase menu and draws a set of full-screen menu pages. updateMenuInput is a state
	 * machine keyed on shopScreen. State 0 picks one of three lists through shopMenuRow, states 1–3
	 * move a scrolling cursor in each list, and state 4 sets a quantity and checks affordability.
	 * State 7 is a two-button prompt, state 6 performs the purchase, and states 5 and 8 wait to be
	 * dismissed; subMode records which list to go back to. paintScreen draws by inputPhase and shares
	 * the animFrame/lastFrameTime timer between its branches. It also shows the lines wrapText stores
	 * in wrappedTextLines through drawTextPage.
	 */


    /**
     * Treated as a strip of eight equal cells: paintScreen takes width / 8 as one cell and uses
     * dialogChoice - 1 to select it.
     */
    public Image bigFontImage;
    /**
     * Absolute consumable cursor. The values bagItems.length and bagItems.length + 1 select the
     * two extra rows (last weapon, last armor) appended to the consumables.
     */
    public byte consumableCursor;
    /**
     * Shop list (1, 2, 3 or 10) that dialogs and prompts return to when they close.
     */
    /**
     * List mode (1, 2 or 3) drawn under the dialogs 4–8, so the list the dialog came from stays
     * visible.
     */
    /**
     * List state (1, 2 or 3) that the quantity, prompt, message and purchase states return to.
     */
    public byte subMode;
    /**
     * Wrapped help lines paged through in input phase 4; it is set to null when that screen
     * closes.
     */
    /**
     * Wrapped lines for the paged text page (filled by wrapText). scrollOffset indexes the first
     * visible line and only moves by linesPerPage, kept between 0 and wrappedTextLines.size().
     */
    /**
     * Wrapped text lines as StringBuffer objects, filled by wrapText and read by drawTextPage and
     * the page counter.
     */
    private Vector wrappedTextLines;
    private int linesPerPage;
    public String musicToggleHint;
    private Font wrapFont;
    /**
     * 0 means the main menu takes keys; any other value equals the menu choice that was confirmed.
     */
    /**
     * Selects the page paintScreen draws; values not handled there get only the background and
     * side bars.
     */
    public byte inputPhase;
    /**
     * Menu selection, kept between 1 and 7 by the wrap rules in updateSlide; stepping never stops
     * on 3.
     */
    /**
     * Indexes GameTexts.menuItems directly, but bigFontImage cells at dialogChoice - 1.
     */
    public byte dialogChoice;
    public byte pendingState;
    public byte nextState;
    public int panelWidth;
    public boolean confirmExit;

    /**
     * Draws one icon above each sprite in layer 12, with the slot chosen by spriteId: id 1 uses
     * slot 3 only once level reaches 62; id 4 uses slot 1 when GameData.currentMap is 7 and slot 0
     * otherwise; id 9 uses slot 2. Other ids draw nothing.
     */
    private void drawItemMarkers(Graphics graphics) {
        for (int index = 0; index < SpriteLayers.layers[12].length; index++) {
            Sprite sprite = SpriteLayers.layers[12][index];
            int slotWidth = cursorImage.getWidth() >> 2;
            int imageHeight = cursorImage.getHeight();
            // World-to-screen conversion that centres the slot on the sprite; e.g. a 64-pixel
            // sheet gives slotWidth 16, and with sprite.x 100 and cameraX 20, drawX = 100 - 8 - 20
            // = 72.
            int drawX = sprite.x - (slotWidth >> 1) - TileMap.cameraX;
            // The icon's bottom edge sits 70 pixels above the sprite's y.
            int drawY = (sprite.y - 70) - imageHeight - TileMap.cameraY;
            switch (sprite.spriteId) {
                case 1:
                    if (level >= 62) {
                        GraphicsUtil.drawRegionSafe(graphics, cursorImage, slotWidth * 3, 0, slotWidth, imageHeight, drawX, drawY);
                    }
                    break;
                case 4:
                    if (GameData.currentMap == 7) {
                        GraphicsUtil.drawRegionSafe(graphics, cursorImage, slotWidth, 0, slotWidth, imageHeight, drawX, drawY);
                    } else {
                        GraphicsUtil.drawRegionSafe(graphics, cursorImage, 0, 0, slotWidth, imageHeight, drawX, drawY);
                    }
                    break;
                case 9:
                    GraphicsUtil.drawRegionSafe(graphics, cursorImage, slotWidth << 1, 0, slotWidth, imageHeight, drawX, drawY);
            }
        }
    }

    /**
     * Reads the held keys once per call and advances shopScreen; each arrow-key move calls
     * primaryPanel.resetScroll so the panel redraws.
     */
    private void updateMenuInput() {
        switch (shopScreen) {
            case 0:
                // Either mask enters the list for the current top-level choice: shopMenuRow 0, 1, 2
                // gives state 1, 2, 3.
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    shopScreen = (byte) (0 + shopMenuRow + 1);
                } else if (GameCanvas.isKeyPressed(4100)) {
                    if (shopMenuRow > 0) {
                        shopMenuRow--;
                    }
                    GameData.primaryPanel.resetScroll();
                    return;
                } else if (GameCanvas.isKeyPressed(8448)) {
                    if (shopMenuRow < 2) {
                        shopMenuRow++;
                    }
                    GameData.primaryPanel.resetScroll();
                    return;
                }
                break;
            case 1:
                if (GameCanvas.isKeyPressed(131072)) {
                    // Leaving the first list clears its cursor, scroll and quantity, so reopening
                    // it starts at the top.
                    setState((byte) 0);
                    consumableScroll = 0;
                    consumableCursor = 0;
                    buyQuantity = 1;
                    break;
                } else if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536)) {
                    if (GameCanvas.isKeyPressed(4100)) {
                        if (consumableCursor > 0) {
                            // Moving up from the top visible row scrolls the window up one row
                            // together with the cursor.
                            if (consumableScroll == consumableCursor) {
                                consumableScroll--;
                            }
                            consumableCursor--;
                        } else {
                            break;
                        }
                    } else if (GameCanvas.isKeyPressed(8448)) {
                        if (consumableCursor < itemNameGlyphs.length - 1) {
                            // Scrolls when the cursor is on the last visible row; e.g. visibleRows
                            // 4, scroll 2, cursor 5: 2 + 4 - 1 == 5, so scroll becomes 3 and
                            // cursor 6.
                            if ((consumableScroll + visibleRows) - 1 == consumableCursor) {
                                consumableScroll++;
                            }
                            consumableCursor = (byte) (consumableCursor + 1);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                    GameData.primaryPanel.resetScroll();
                    break;
                } else if (consumableCursor == itemNameGlyphs.length) {
                    if (weaponCounts[weaponItems.length - 1] > 0) {
                        shopScreen = 8;
                    } else if (canAffordItem((byte) (weaponItems.length - 1), 1)) {
                        shopScreen = 7;
                        buyQuantity = 1;
                    } else {
                        shopScreen = 5;
                    }
                } else if (consumableCursor == itemNameGlyphs.length + 1) {
                    if (armorCounts[armorItems.length - 1] > 0) {
                        shopScreen = 8;
                    } else if (canAffordSkill((byte) (armorItems.length - 1), 1)) {
                        shopScreen = 7;
                        buyQuantity = 1;
                    } else {
                        shopScreen = 5;
                    }
                } else {
                    // Ordinary rows go to the quantity step first, and do not jump straight to the
                    // prompt.
                    shopScreen = 4;
                }
                // subMode and quantityButtonFocus are set for every selection branch above, so states 4–8
                // know which list they came from.
                subMode = 1;
                quantityButtonFocus = 1;
                break;
            case 2:
                if (GameCanvas.isKeyPressed(131072)) {
                    shopScreen = 0;
                    break;
                } else {
                    if (GameCanvas.isKeyPressed(262176)) {
                        shopScreen = 4;
                        subMode = 2;
                        quantityButtonFocus = 1;
                        break;
                    }
                    if (GameCanvas.isKeyPressed(4100)) {
                        if (weaponCursor > 0) {
                            if (weaponScroll == weaponCursor) {
                                weaponScroll--;
                            }
                            weaponCursor--;
                            GameData.primaryPanel.resetScroll();
                            break;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(8448)) {
                        if (weaponCursor < weaponNameGlyphs.length - 1) {
                            if ((weaponScroll + visibleRows) - 1 == weaponCursor) {
                                weaponScroll++;
                            }
                            weaponCursor = (byte) (weaponCursor + 1);
                            GameData.primaryPanel.resetScroll();
                            break;
                        }
                        break;
                    }
                    break;
                }
            case 3:
                if (GameCanvas.isKeyPressed(131072)) {
                    shopScreen = 0;
                    break;
                } else {
                    if (GameCanvas.isKeyPressed(262176)) {
                        shopScreen = 4;
                        subMode = 3;
                        quantityButtonFocus = 1;
                        break;
                    }
                    if (GameCanvas.isKeyPressed(4100)) {
                        if (armorCursor > 0) {
                            if (armorScroll == armorCursor) {
                                armorScroll--;
                            }
                            armorCursor--;
                            GameData.primaryPanel.resetScroll();
                            break;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(8448)) {
                        if (armorCursor < armorNameGlyphs.length - 1) {
                            if ((armorScroll + visibleRows) - 1 == armorCursor) {
                                armorScroll++;
                            }
                            armorCursor = (byte) (armorCursor + 1);
                            GameData.primaryPanel.resetScroll();
                            break;
                        }
                        break;
                    }
                    break;
                }
            case 4:
                // Backing out of the quantity step goes to the list it came from and resets the
                // quantity.
                if (GameCanvas.isKeyPressed(131072)) {
                    shopScreen = subMode;
                    buyQuantity = 1;
                } else if (GameCanvas.isKeyPressed(262176)) {
                    if (quantityButtonFocus == 2) {
                        shopScreen = subMode;
                        buyQuantity = 1;
                    } else if (quantityButtonFocus == 1) {
                        // Checks affordability with the chosen quantity for the first list, and
                        // with quantity 1 for the second and third lists. The outcome picks prompt
                        // state 7 or message state 5.
                        switch (subMode) {
                            case 1:
                                if (consumableCursor == bagItems.length) {
                                    if (canAffordItem((byte) (weaponItems.length - 1), buyQuantity)) {
                                        shopScreen = 7;
                                    } else {
                                        shopScreen = 5;
                                    }
                                } else if (consumableCursor == bagItems.length + 1) {
                                    if (canAffordSkill((byte) (armorItems.length - 1), buyQuantity)) {
                                        shopScreen = 7;
                                    } else {
                                        shopScreen = 5;
                                    }
                                } else if (canAfford(consumableCursor, buyQuantity)) {
                                    shopScreen = 7;
                                    buttonFocus = 0;
                                } else {
                                    shopScreen = 5;
                                }
                                quantityButtonFocus = 2;
                                break;
                            case 2:
                                if (canAffordItem(weaponCursor, 1)) {
                                    shopScreen = 7;
                                    buttonFocus = 0;
                                } else {
                                    shopScreen = 5;
                                }
                                break;
                            case 3:
                                if (canAffordSkill(armorCursor, 1)) {
                                    shopScreen = 7;
                                    buttonFocus = 0;
                                } else {
                                    shopScreen = 5;
                                }
                                break;
                        }
                        quantityButtonFocus = 2;
                    }
                }
                // Runs in the same call as the check above, so a held 4100 or 8448 mask toggles
                // quantityButtonFocus between 1 and 2 independently of a selection.
                if (GameCanvas.isKeyPressed(4100)) {
                    quantityButtonFocus = quantityButtonFocus == 1 ? 2 : 1;
                    break;
                } else {
                    if (GameCanvas.isKeyPressed(8448)) {
                        quantityButtonFocus = quantityButtonFocus == 1 ? 2 : 1;
                        break;
                    }
                    if (GameCanvas.isKeyDown(16400)) {
                        // Wraps below 1 to the maximum; e.g. maxItemCount 10 and itemCounts[cursor] 7
                        // give a maximum of 3, so going down from 1 lands on 3.
                        buyQuantity--;
                        if (buyQuantity < 1) {
                            buyQuantity = (byte) (maxItemCount - itemCounts[consumableCursor]);
                            break;
                        }
                    } else if (GameCanvas.isKeyDown(32832)) {
                        // Wraps above the maximum back to 1; with the same numbers, going up from
                        // 3 lands on 1.
                        buyQuantity++;
                        System.out.println(itemCounts[consumableCursor]);
                        if (buyQuantity > maxItemCount - itemCounts[consumableCursor]) {
                            buyQuantity = 1;
                            break;
                        }
                    }
                }
                break;
            case 5:
            case 8:
                // Both message states wait for mask 65536 and then return to the list.
                if (GameCanvas.isKeyPressed(65536)) {
                    shopScreen = subMode;
                    buyQuantity = 1;
                    break;
                }
                break;
            case 6:
                // Commits the purchase: the first list repeats the buy buyQuantity times, with the
                // helper chosen by row as in state 1, while the other two lists buy a single
                // entry. It then resets the quantity and rebuilds every list through
                // refreshAllLists.
                if (GameCanvas.isKeyPressed(-1)) {
                    shopScreen = subMode;
                    if (subMode == 1) {
                        if (consumableCursor == bagItems.length) {
                            for (int index2 = 0; index2 < buyQuantity; index2++) {
                                buyItem((byte) (weaponItems.length - 1));
                            }
                        } else if (consumableCursor == bagItems.length + 1) {
                            for (int index3 = 0; index3 < buyQuantity; index3++) {
                                buySkill((byte) (armorItems.length - 1));
                            }
                        } else {
                            for (int index = 0; index < buyQuantity; index++) {
                                buyBagItem(consumableCursor);
                            }
                        }
                    } else if (subMode == 2) {
                        buyItem(weaponCursor);
                    } else if (subMode == 3) {
                        buySkill(armorCursor);
                    }
                    buyQuantity = 1;
                    refreshAllLists();
                }
                break;
            case 7:
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    if (buttonFocus == 0) {
                        shopScreen = 6;
                    } else {
                        shopScreen = subMode;
                        buyQuantity = 1;
                    }
                } else if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448)) {
                    // Two buttons, so focus flips between 0 and 1.
                    buttonFocus = (byte) (buttonFocus != 0 ? 0 : 1);
                }
                // Tested after the selection keys, so when it is also held it overrides them and
                // returns to the list.
                if (GameCanvas.isKeyPressed(131072)) {
                    shopScreen = subMode;
                    buyQuantity = 1;
                    break;
                }
                break;
        }
    }

    // Breaks the text into lines no wider than maxWidth, splitting also at '\n'.
    private void wrapText(StringBuffer buffer, Font font, int maxWidth, int height) {
        int lineWidth;
        int widthWithChar;
        int index;

        if (buffer == null) {
            return;
        }
        // Integer division, so lines that only partly fit are not counted; e.g. height 100 and
        // font height 16 give 6 lines per page.
        linesPerPage = height / font.getHeight();
        wrapFont = font;
        lineWidth = 0;
        index = 0;
        // wrappedTextLines is replaced, not appended to, so earlier wrapped text is dropped; a null buffer
        // returns before this point and leaves the old lines in place.
        wrappedTextLines = null;
        wrappedTextLines = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        while (index < buffer.length()) {
            // widthWithChar holds the width the line would have with the current character added.
            widthWithChar = lineWidth + font.charWidth(buffer.charAt(index));
            StringBuffer charText = new StringBuffer();
            charText.append(buffer.charAt(index));
            System.out.println(charText.toString());
            // A character that fits is added and consumed. One that does not fit is left
            // unconsumed, so it starts the next line; e.g. width 30 and 12-pixel characters turn
            // "abcd" into "ab" and "cd".
            if (buffer.charAt(index) != '\n' && widthWithChar <= maxWidth) {
                lineBuffer.append(buffer.charAt(index));
                lineWidth += font.charWidth(buffer.charAt(index));
                if (widthWithChar <= maxWidth) {
                    index++;
                }
                if (index >= buffer.length()) {
                    wrappedTextLines.addElement(lineBuffer);
                    return;
                }
            } else {
                // Only a newline is consumed at a break; a width break keeps the character for the
                // next line.
                if (buffer.charAt(index) == '\n') {
                    index++;
                }
                lineWidth = 0;
                wrappedTextLines.addElement(lineBuffer);
                lineBuffer = new StringBuffer();
                // Text that ends right after a break gets an extra empty final line.
                if (index >= buffer.length()) {
                    wrappedTextLines.addElement(lineBuffer);
                    return;
                }
            }
        }
    }

    /**
     * Draws up to linesPerPage lines starting at rowIndex. It returns 1 when the last stored line
     * was drawn and 0 otherwise, including when there is nothing to draw.
     */
    private int drawTextPage(Graphics graphics, int rowIndex, int x, int y) {
        if (wrappedTextLines == null) {
            return 0;
        }
        if (wrappedTextLines.isEmpty()) {
            return 0;
        }
        if (rowIndex < 0) {
            rowIndex = 0;
        } else if (rowIndex >= wrappedTextLines.size()) {
            if (wrappedTextLines.size() % linesPerPage == 0) {
                rowIndex = (wrappedTextLines.size() / linesPerPage - 1) * linesPerPage;
            } else {
                rowIndex = wrappedTextLines.size() / linesPerPage * linesPerPage;
            }
        }
        graphics.setColor(0);
        int rowY = 0;
        for (int line = 0; line < linesPerPage; line++) {
            // Anchor 20 is the MIDP TOP | LEFT combination.
            graphics.drawString(((StringBuffer) wrappedTextLines.elementAt(line + rowIndex)).toString(), x, y + rowY, 20);
            rowY += wrapFont.getHeight();
            if (line + rowIndex + 1 >= wrappedTextLines.size()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Stores the pair only when the two states differ; an identical pair leaves both fields
     * unchanged.
     */
    private void setPendingState(byte pending, byte next) {
        if (pending == next) {
            return;
        }
        this.pendingState = pending;
        this.nextState = next;
    }

    private void paintScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // The shift binds after the subtraction, so this centres the image horizontally: (width -
        // imageWidth) / 2.
        GraphicsUtil.drawImageTransformed(graphics, beginBackImage, GameCanvas.width - beginBackImage.getWidth() >> 1, 0, 0);
        switch (inputPhase) {
            case 0: {
                long currentTimeMillis = System.currentTimeMillis();
                // Advances one frame per animDelay milliseconds and wraps to 0 after animFrameMax.
                // The timer fields are shared with page 3, so both pages keep the same phase.
                if (currentTimeMillis >= lastFrameTime + animDelay) {
                    animFrame++;
                    if (animFrame > animFrameMax) {
                        animFrame = 0;
                    }
                    lastFrameTime = currentTimeMillis;
                }
                graphics.setColor(0);
                graphics.fillRect((GameCanvas.width - panelWidth) >> 1, bigTextY - 3, panelWidth, bigFontImage.getHeight() + 6);
                // Both arrows use the right half of arrowImage, one above smallTextY and one below
                // bottomTextY. They move apart by animFrame * arrowStep pixels.
                GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), (GameCanvas.width - (arrowImage.getWidth() >> 1)) >> 1, (smallTextY - arrowImage.getHeight()) - (animFrame * arrowStep), 5);
                GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), (GameCanvas.width - (arrowImage.getWidth() >> 1)) >> 1, bottomTextY + arrowImage.getHeight() + (animFrame * arrowStep), 6);
                smallTextImage.getWidth();
                int cellW = bigFontImage.getWidth() / 8;
                int cellX = (GameCanvas.width - cellW) >> 1;
                int rowTop = GameCanvas.height - smallTextImage.getHeight() * 2 - bigFontImage.getHeight() - menuOffset;
                int cellY = rowTop + smallTextImage.getHeight() + 10;
                bigFontImage.getHeight();
                // Centres the label using a fixed width per character; e.g. width 240 and four
                // 12-pixel characters give (240 - 48) >> 1 = 96.
                int textX = GameCanvas.width - (GameTexts.menuItems[dialogChoice]).toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1;
                graphics.setColor(0);
                graphics.fillRect(0, cellY, GameCanvas.width, GameData.primaryPanel.lineHeight);
                // Menu entry 6 is drawn in red and every other entry in white.
                if (dialogChoice == 6) {
                    GameData.primaryPanel.color = 0xFF0000;
                } else {
                    GameData.primaryPanel.color = 0xFFFFFF;
                }
                GameData.primaryPanel.drawText(graphics, GameTexts.menuItems[dialogChoice], textX, cellY, 20);
                drawFramedImage(graphics, frameImage, cellX - 7, cellY - 3, cellW + 14, bigFontImage.getHeight() + 6);
                break;
            }
            case 1:
            case 3:
            case 4:
            case 5: {
                graphics.setFont(GameData.plainSmallFont);
                int panelW = GameCanvas.width;
                int panelH = GameCanvas.height;
                // Both offsets are 0 because the panel fills the whole canvas.
                int panelX = (GameCanvas.width - panelW) >> 1;
                int panelY = (GameCanvas.height - panelH) >> 1;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(panelX, panelY, panelW, panelH);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, panelX, panelY, panelW, panelH);
                int cellW = bigFontImage.getWidth() / 8;
                int cellX = (GameCanvas.width - cellW) >> 1;
                // Draws the title cell dialogChoice - 1 centred near the top, which assumes
                // dialogChoice is at least 1 on these pages.
                GraphicsUtil.drawRegionSafe(graphics, bigFontImage, (dialogChoice - 1) * cellW, 0, cellW, bigFontImage.getHeight(), cellX, 10);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, cellX - 5, 7, cellW + 10, bigFontImage.getHeight() + 6);
                switch (inputPhase) {
                    case 1:
                    case 3:
                        if (effectSprite != null) {
                            effectSprite.setAnimation(0, 0);
                        }
                        if (1 == inputPhase) {
                            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                            GameData.primaryPanel.setFont(GameData.plainSmallFont);
                            GameData.primaryPanel.color = 0;
                            GameData.primaryPanel.drawWrapped(graphics, "重新开始游戏会导致之前游戏记录全部丢失哦，确定要继续吗？", 5, GameCanvas.height - 40, GameCanvas.width - 10);
                        }
                        if (3 == inputPhase) {
                            graphics.setColor(0);
                            // The x position comes from the width of musicOnLabel even when
                            // musicOffLabel is drawn. The label shown is musicOffLabel when
                            // GameData.musicOn is true.
                            int labelX = GameCanvas.width - graphics.getFont().stringWidth(GameTexts.musicOnLabel) - 30;
                            if (GameData.musicOn) {
                                graphics.drawString(GameTexts.musicOffLabel, labelX, 140, 20);
                            } else {
                                graphics.drawString(GameTexts.musicOnLabel, labelX, 140, 20);
                            }
                            drawBox(graphics, 0, 230, GameCanvas.width, GameCanvas.height - 230);
                            GameData.primaryPanel.setFont(GameData.plainSmallFont);
                            GameData.primaryPanel.color = 0;
                            GameData.primaryPanel.drawWrapped(graphics, musicToggleHint, 20, 250, GameCanvas.width - 40);
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis >= lastFrameTime + animDelay) {
                                animFrame++;
                                if (animFrame > animFrameMax) {
                                    animFrame = 0;
                                }
                                lastFrameTime = currentTimeMillis;
                            }
                            int arrowX = (labelX - arrowImage.getWidth()) + (animFrame * arrowStep);
                            // Centres the arrow vertically on the text line at y 140, and it
                            // slides right by animFrame * arrowStep.
                            int arrowY = 140 + ((graphics.getFont().getHeight() - arrowImage.getHeight()) >> 1);
                            GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowX, arrowY, 2);
                        }
                        drawSideBars(graphics);
                        // Each nested case returns after drawing side bars, so the drawSideBars
                        // call at the end of the method does not run a second time.
                        return;
                    case 4:
                        graphics.setColor(0);
                        int textY = bigFontImage.getHeight() + 15;
                        graphics.setFont(GameData.plainSmallFont);
                        drawTextPage(graphics, scrollOffset, 10, textY);
                        // Page numbers are 1-based; e.g. scrollOffset 3 with 3 lines per page is
                        // page 2, and 7 lines give 2 full pages + 1 partial, so the text reads
                        // "2/3".
                        int currentPage = scrollOffset / linesPerPage + 1;
                        int fullPages = wrappedTextLines.size() / linesPerPage;
                        int partialPage = wrappedTextLines.size() % linesPerPage == 0 ? 0 : 1;
                        String pageText = new StringBuffer().append(currentPage).append("/").append(fullPages + partialPage).toString();
                        graphics.drawString(pageText, GameCanvas.width - GameData.plainSmallFont.stringWidth(pageText) >> 1, GameCanvas.height - GameData.plainSmallFont.getHeight() - 10, 20);
                        drawSideBars(graphics);
                        return;
                    case 5:
                        GameData.primaryPanel.setFont(GameData.plainSmallFont);
                        GameData.primaryPanel.color = 0;
                        for (int i = 0; i < GameTexts.contactInfo.length; i++) {
                            // Anchor 17 is MIDP HCENTER | TOP, so each line is centred on the
                            // canvas midline, 15 pixels below the previous one.
                            GameData.primaryPanel.drawText(graphics, GameTexts.contactInfo[i], GameCanvas.width >> 1, bigFontImage.getHeight() + (i * 15), 17);
                        }
                        drawSideBars(graphics);
                        return;
                    default:
                        drawSideBars(graphics);
                        return;
                }
            }
            case 7:
                // With confirmExit false this page shows only the background and side bars.
                if (confirmExit) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    GameData.primaryPanel.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.color = 0xFFFFFF;
                    int promptX = GameCanvas.width - GameData.plainSmallFont.stringWidth("确定要退出游戏吗？") >> 1;
                    int promptY = GameCanvas.height - GameData.plainSmallFont.getHeight() >> 1;
                    GameData.primaryPanel.drawText(graphics, "确定要退出游戏吗？", promptX, promptY, 20);
                    graphics.setColor(0xFFFFFF);
                    // The two fixed labels sit in the bottom-left and bottom-right corners, level
                    // with each other.
                    graphics.drawString("是", 0, GameCanvas.height - GameData.plainSmallFont.getHeight(), 20);
                    graphics.drawString("否", GameCanvas.width - GameData.plainSmallFont.stringWidth("否"), GameCanvas.height - GameData.plainSmallFont.getHeight(), 20);
                }
                break;
        }
        drawSideBars(graphics);
    }

    /**
     * Calls GraphicsUtil.drawAligned four times on the same rectangle with transform codes 0, 2, 1
     * and 3. The anchors 20, 24, 36 and 40 are the MIDP TOP or BOTTOM combined with LEFT or RIGHT.
     */
    private static void drawFramedImage(Graphics graphics, Image img, int x, int y, int imgWidth, int imgHeight) {
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 0, 20);
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 2, 24);
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 1, 36);
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 3, 40);
    }
	/*
	 * Runs the title menu and per-frame sprite upkeep: a slide-in animation, then key handling that
	 * opens the new-game, continue, music, help and exit screens. It also paints the sliding headline,
	 * the reward box and a mirrored background. updateSlide is a two-stage state machine. While
	 * layoutReady is 0 it only moves currentX, bigFontRightX, fadeStep and panelWidth. After that,
	 * inputPhase picks the screen that reads keys; phase 0 moves dialogChoice, and confirming copies
	 * dialogChoice into inputPhase. Sprites are reached through SpriteLayers.layers by index, and
	 * effectSprite holds whichever sprite a show*Portrait helper last created, which paintPortrait then
	 * keeps pinned to the view.
	 */


    public Sprite overlaySprite;
    /**
     * One more hidden type-14 actor, kept outside the actors pool and created at load step 7;
     * positionBomb shows it at the player and drawBombSprite plays it once.
     */
    public Sprite bombSprite;
    /**
     * Fixed at three entries when the object is built.
     */
    public Sprite[] spriteSlots = new Sprite[3];
    public int phaseCounter = 0;
    /**
     * Body of the third info section.
     */
    public String message = null;
    public boolean hintVisible = false;
    public boolean flagT1 = true;
    public String dialogText;
    public Image flashImage;
    public Image meritDigits;
    public Image fillImage;
    public Image comboDigits;
    public Image bannerIcon;
    public Image rankTitleSheet;
    public byte flashImageTimer;
    public byte frameIndex = 23;
    public byte effectIndex;
    /**
     * Current left edge of the sliding headline box in slideMessage; it restarts at -30 after the
     * box leaves the screen.
     */
    public int msgX;
    public int msgY;
    /**
     * Counts the frames the headline has held at the centre; slideMessage lets it reach 9 before
     * the box moves on.
     */
    public int headlineHoldFrames;
    /**
     * Per-frame step added to msgX; it grows by 6 each frame, so the headline accelerates.
     */
    public int msgSpeed;
    /**
     * Holds the headline box width that slideMessage computes.
     */
    public int headlineWidth;
    /**
     * Holds the headline box height that slideMessage computes.
     */
    public int headlineHeight;
    public String headline;
    public String messageBoxText;
	/**
	 * Rows of action ids forming attack combos; the static comboRow selects the row and comboIndex
	 * the step.
	 */
    public int[][] collisionMap;
    /**
     * Indexed by menuCursor when a blocked challenge is resolved in updateRewardState, so it needs
     * at least three entries.
     */
    public String[] challengeRewardTexts;
    public int challengeReturnX;
    public int challengeReturnY;
    /**
     * Target X the slide-in animation settles on.
     */
    public int titleSlideTargetX;
    public int currentX;
    public int bigFontRightX;
    public int fadeStep;
    public int titleSlideStep;
    public int titleSlideStepFine;
    /**
     * Latches to 1 once the overshoot past titleSlideTargetX ends, so the overshoot step cannot run again
     * while sliding back.
     */
    public int slideDone;
    /**
     * 0 while the slide-in animation runs; 1 once the menu accepts input.
     */
    public int layoutReady;
    public int baseY;
    /**
     * Gates the layer-7 sprites in updateSlide's companion updateSpriteVisibility;
     * updateRewardState sets it each call.
     */
    public boolean layerSevenShown;
    /**
     * Total slide distance in pixels for the task animation, and also the number of frames it
     * lasts.
     */
    /**
     * Upper bound for hintIndex, which paintReward raises by one per frame to slide the banner
     * icon.
     */
    public int hintTimer;
    public int hintIndex;
    public boolean showBanner;

    /**
     * Called once per frame; each call moves the animation one step or handles one frame of keys,
     * and most branches return right away so only one action happens per frame.
     */
    private void updateSlide() {
        // slide-in animation runs until the layout is ready, then the menu takes input
        if (layoutReady == 0) {
            // This skip does not return, so the current frame still takes one animation step
            // before the next frame reaches the input switch.
            if (GameCanvas.isKeyPressed(-1)) {
                panelWidth = GameCanvas.width;
                layoutReady = 1;
            }
            // Example with titleSlideTargetX 100, titleSlideStep 4 and titleSlideStepFine 8: currentX climbs 0, 4, … 100,
            // overshoots to 108 and 116, then steps back to 108 and 100. After that the panel
            // starts to widen.
            if (currentX < titleSlideTargetX) {
                currentX += titleSlideStep;
                bigFontRightX -= titleSlideStep;
                fadeStep += titleSlideStep;
                return;
            }
            // The overshoot only runs while currentX is under titleSlideTargetX + 10; the last step may carry
            // it further, as in the 116 case.
            if (currentX < titleSlideTargetX + 10 && slideDone == 0) {
                currentX += titleSlideStepFine;
                bigFontRightX -= titleSlideStepFine;
                fadeStep += titleSlideStepFine;
                return;
            }
            slideDone = 1;
            // Stepping back may land below titleSlideTargetX; the first branch then nudges it up again by
            // titleSlideStep.
            if (currentX > titleSlideTargetX) {
                currentX -= titleSlideStepFine;
                bigFontRightX += titleSlideStepFine;
                fadeStep -= titleSlideStepFine;
                return;
            }
            // The panel grows by twice titleSlideStep per frame and may end wider than the screen.
            if (panelWidth < GameCanvas.width) {
                panelWidth += titleSlideStep * 2;
                return;
            }
            layoutReady = 1;
            return;
        }
        // The phase values match the dialogChoice values confirmed in case 0, so each case serves
        // one menu entry.
        switch (inputPhase) {
            case 0:
                // Moving back skips 3 (4 goes to 2) and wraps 1 around to 7.
                if (GameCanvas.isKeyPressed(4096)) {
                    byte previousChoice = dialogChoice;
                    dialogChoice--;
                    if (dialogChoice == 3) {
                        dialogChoice = 2;
                    }
                    if (dialogChoice == 0) {
                        dialogChoice = 7;
                    }
                    // Both the old and the new choice are passed, so setPendingState can act on
                    // the change.
                    setPendingState(previousChoice, dialogChoice);
                    return;
                }
                // Moving forward skips 3 (2 goes to 4) and wraps 7 around to 1.
                if (GameCanvas.isKeyPressed(8192)) {
                    byte previousChoice = dialogChoice;
                    dialogChoice++;
                    if (dialogChoice == 3) {
                        dialogChoice = 4;
                    }
                    if (dialogChoice == 8) {
                        dialogChoice = 1;
                    }
                    setPendingState(previousChoice, dialogChoice);
                    return;
                }
                // isStartPressed always returns false, so only the key masks confirm here.
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                    break;
                }
                // From the next frame on, the case matching this choice handles the keys.
                inputPhase = dialogChoice;
                // New game: if save record 0 exists, a warning dialog opens and phase 1 waits for
                // an answer. Otherwise the title images are unloaded and the stage restarts at
                // once.
                if (dialogChoice == 1) {
                    try {
                        if (GraphicsUtil.readRecord(0) != null) {
                            dialog = new TypewriterPager(GameData.primaryPanel);
                            dialog.showIndicator = false;
                            dialogText = "重新开始游戏会导致之前游戏记录全部丢失哦，确定要继续吗？";
                            dialog.setText(dialogText);
                            TypewriterPager.pageRevealed = true;
                            showChPortrait(0, 0, 0);
                            break;
                        }
                        releaseMenuImages();
                        restartGame();
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                // The platform request is wrapped on its own, so the app is destroyed even if the
                // request throws.
                if (dialogChoice == 6) {
                    try {
                        GraphicsUtil.midlet.platformRequest("http://studio.example");
                    } catch (Exception ex) {}
                    GameMIDlet.getInstance().destroyApp(true);
                    return;
                }
                // Continue loads the saved record when one exists and restarts otherwise; either
                // way the menu phase goes back to 0.
                if (dialogChoice == 2) {
                    try {
                        if (GraphicsUtil.readRecord(0) != null) {
                            resumeGame();
                        } else {
                            restartGame();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    releaseMenuImages();
                    inputPhase = 0;
                    return;
                }
                // The hint shown describes the current music setting, while musicToggleHint holds the
                // opposite text so phase 3 can swap them after a toggle.
                if (dialogChoice == 3) {
                    dialog = new TypewriterPager(GameData.primaryPanel);
                    dialog.showIndicator = false;
                    dialogText = GameData.musicOn ? "关闭音乐可以使游戏更顺畅哦！"
                            : "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    dialog.setText(dialogText);
                    TypewriterPager.pageRevealed = true;
                    if (GameData.musicOn) {
                        musicToggleHint = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    } else {
                        musicToggleHint = "关闭音乐可以使游戏更顺畅哦！";
                    }
                    showSsxPortrait(0, 0, 0);
                    return;
                }
                // Help text is wrapped to the screen width minus 20. The height left is what
                // remains below bigFontImage, a 15-pixel gap and one text line.
                if (dialogChoice == 4) {
                    wrapText(new StringBuffer("故事简介\n\n生于现代的主角偶然被带回了过去的赤壁战场中，阴差阳错的加入了孙刘联军，并遇到了同样被时间所束缚的女孩儿曹华...\n\n操作说明\n\n数字键2468或方向键控制上下左右方向\n5键或中心键攻击\n9键使用极限攻击\n0键查看小地图"),
                            GameData.plainSmallFont, GameCanvas.width - 20, GameCanvas.height - bigFontImage.getHeight() - 15 - GameData.primaryPanel.lineHeight);
                    dialog = new TypewriterPager(GameData.primaryPanel);
                    return;
                }
                if (dialogChoice == 5) {
                    dialog = new TypewriterPager(GameData.primaryPanel);
                    return;
                }
                break;
            // Only acts while save record 0 exists; if it has gone, this phase does nothing each
            // frame and no key leads back to the menu.
            case 1:
                try {
                    if (GraphicsUtil.readRecord(0) != null) {
                        if (dialog != null) {
                            dialog.handleInput();
                        }
                        // Confirming the overwrite restarts the stage and releases cached image
                        // 36.
                        if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536) || isStartPressed()) {
                            releaseMenuImages();
                            restartGame();
                            GameCanvas.images[36] = null;
                            break;
                        }
                        if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
                            inputPhase = 0;
                        }
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            // Confirm toggles GameData.musicOn. Turning music off closes the sound player and
            // turning it on plays musicId; the panel scroll is reset and the hint text swaps to
            // describe the next toggle.
            case 3:
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                    if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                        break;
                    }
                    inputPhase = 0;
                    return;
                }
                if (GameData.musicOn) {
                    GameData.musicOn = false;
                    SoundPlayer.close();
                    GameData.primaryPanel.resetScroll();
                    musicToggleHint = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    return;
                }
                GameData.musicOn = true;
                SoundPlayer.play(musicId);
                GameData.primaryPanel.resetScroll();
                musicToggleHint = "关闭音乐可以使游戏更顺畅哦！";
                return;
            // Cancel closes the help screen; the other keys page by linesPerPage. Example with 10
            // lines and 4 per page: offsets go 0, 4, 8, and a forward step from 8 reaches 12 ≥ 10,
            // so it reverts to 8. Paging back from 0 clamps to 0.
            case 4:
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    if (!GameCanvas.isKeyPressed(4100) && !GameCanvas.isKeyPressed(16384)) {
                        if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(32768)) {
                            break;
                        }
                        scrollOffset += linesPerPage;
                        if (scrollOffset >= wrappedTextLines.size()) {
                            scrollOffset -= linesPerPage;
                            return;
                        }
                        break;
                    }
                    scrollOffset -= linesPerPage;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                        return;
                    }
                    break;
                }
                wrappedTextLines = null;
                inputPhase = 0;
                return;
            // Cancel drops the dialog and returns to the menu.
            case 5:
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    break;
                }
                inputPhase = 0;
                dialog = null;
                return;
            // Exit takes two confirms: the first sets confirmExit and the second switches to state
            // 25. Cancel after the first confirm returns to the menu but leaves confirmExit true,
            // so the next visit exits on one confirm.
            case 7:
                if (confirmExit) {
                    if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                        if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                            break;
                        }
                        inputPhase = 0;
                        return;
                    }
                    setState((byte) 25);
                    return;
                }
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                    break;
                }
                confirmExit = true;
                break;
            default:
                break;
        }
    }

    /**
     * This helper and the three below always return false, so every input check rests on the
     * GameCanvas key masks alone.
     */
    public static boolean isCancelPressed() {
        return false;
    }

    private static boolean isFirePressed() {
        return false;
    }

    private static boolean isSelectPressed() {
        return false;
    }

    private static boolean isStartPressed() {
        return false;
    }

    private void paintCartoon(Graphics graphics) {
        mapView.render(graphics);
    }

    private void refreshScene() {
        mapView.update();
    }

    /**
     * Returns true once the headline has left the right edge, and false on every other frame or
     * when headline is null.
     */
    private boolean slideMessage(Graphics graphics) {
        if (headline == null) {
            return false;
        }
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // Every character is counted at the CJK glyph width, plus 10 pixels of padding.
        headlineWidth = headline.toCharArray().length * GameData.primaryPanel.getCjkCharWidth() + 10;
        headlineHeight = GameData.primaryPanel.lineHeight + 6;
        // Shift binds looser than minus, so this is (width - headlineWidth) / 2, the centred X. Example:
        // width 240 and headlineWidth 130 give 55; from -30 the box moves to -24, -12, 6, 30, 60, then
        // snaps to 55. It holds until headlineHoldFrames passes 8, then accelerates again from speed 0.
        if (msgX >= GameCanvas.width - headlineWidth >> 1 && headlineHoldFrames <= 8) {
            headlineHoldFrames++;
            msgSpeed = 0;
            msgX = GameCanvas.width - headlineWidth >> 1;
        } else {
            msgSpeed += 6;
            msgX += msgSpeed;
        }
        drawBox(graphics, msgX, msgY, headlineWidth, headlineHeight);
        GameData.primaryPanel.color = 0;
        GameData.primaryPanel.drawText(graphics, headline, msgX + 1, msgY + 3, 20);
        // Resetting headlineHoldFrames here lets the next pass hold at the centre again.
        if (msgX > GameCanvas.width) {
            msgX = -30;
            headlineHoldFrames = 0;
            return true;
        }
        return false;
    }

    /**
     * Box size comes from the character count of messageBoxText. Example: width 240 and glyph width 12
     * give 19 characters per line; a 25-character name gives 2 lines, width 228 and height 2 ×
     * lineHeight + 8.
     */
    private void paintReward(Graphics graphics) {
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        int charsPerLine = GameCanvas.width / GameData.primaryPanel.getCjkCharWidth() - 1;
        int length;
        int boxWidth;
        int boxHeight;
        if ((length = messageBoxText.toCharArray().length) <= charsPerLine) {
            boxWidth = GameData.primaryPanel.getCjkCharWidth() * messageBoxText.toCharArray().length + 8;
            boxHeight = GameData.primaryPanel.lineHeight + 8;
        } else {
            // The +1 adds a line even when the length is an exact multiple; for example, 38
            // characters give 3 lines.
            int lines = length / charsPerLine + 1;
            boxWidth = GameData.primaryPanel.getCjkCharWidth() * charsPerLine;
            boxHeight = lines * GameData.primaryPanel.lineHeight + 8;
        }
        // Horizontal centring uses the same rule as slideMessage, (width - boxWidth) / 2; the Y is
        // raised 30 pixels above centre.
        int boxX = GameCanvas.width - boxWidth >> 1;
        int boxY = (GameCanvas.height - boxHeight >> 1) - 30;
        // The banner form adds one line for the heading and draws the left half of bannerIcon. The
        // icon starts hintTimer pixels higher and drops one pixel per frame until hintIndex
        // reaches hintTimer.
        if (showBanner) {
            hintIndex++;
            if (hintIndex >= hintTimer) {
                hintIndex = hintTimer;
            }
            drawBox(graphics, 0, boxY, GameCanvas.width, boxHeight + GameData.primaryPanel.lineHeight);
            GraphicsUtil.drawRegionSafe(graphics, bannerIcon, 0, 0, bannerIcon.getWidth() >> 1, bannerIcon.getHeight(), 0, boxY - bannerIcon.getHeight() - hintTimer + hintIndex);
            GameData.primaryPanel.drawWrapped(graphics, "获得奖励：", boxX + 4, boxY + 4, boxWidth, boxHeight, 20);
            GameData.primaryPanel.drawWrapped(graphics, messageBoxText, boxX + 4, boxY + 4 + GameData.primaryPanel.lineHeight, boxWidth, boxHeight, 20);
            // The prompt is centred by its character count and sits one extra line lower to clear
            // the heading line.
            GameData.primaryPanel.drawShadowed(graphics, "按0键继续",
                    GameCanvas.width - "按0键继续".toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1, boxY + boxHeight + 6 + GameData.primaryPanel.lineHeight,
                    20, 16777215, 0);
            return;
        }
        drawBox(graphics, 0, boxY, GameCanvas.width, boxHeight);
        GameData.primaryPanel.drawWrapped(graphics, messageBoxText, boxX + 4, boxY + 4, boxWidth, boxHeight, 20);
        GameData.primaryPanel.drawShadowed(graphics, "按0键继续",
                GameCanvas.width - "按0键继续".toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1, boxY + boxHeight + 6, 20, 16777215,
                0);
    }

    /**
     * Three fills, each inset by one more pixel, give a two-step border in colours 1 and 2 around
     * a colour-3 body; widths or heights under 4 make the inner fills negative.
     */
    private static void drawBox(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(ScreenEffects.colors[1]);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(ScreenEffects.colors[2]);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(ScreenEffects.colors[3]);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * The sprite goes into layer 6; variant 1 also flips it, and the variant is stored in flipBits
     * before the unit stats are set.
     */
    private void addEffect(int x, int y, byte variant, int value) {
        Sprite sprite = Sprite.create(22, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(value, 0);
        if (variant == 1) {
            sprite.toggleFlip(1);
        }
        sprite.flipBits = variant;
        initUnitStats(sprite);
    }

    /**
     * Restarts the bomb animation at the player's current position and makes it visible.
     */
    private void positionBomb() {
        bombSprite.setAnimation(0, 0);
        bombSprite.setPosition(player.x, player.y);
        bombSprite.visible = true;
    }

    /**
     * While the flag at animSlot is set, stats[frameIndex] counts up until it passes
     * stats[STAT_EFFECT_FRAMES]; that frame clears the count and the flag and spawns nothing. Each earlier
     * frame spawns particle kind 18 for ids 1 and 5 to 8, 17 for id 4, and 16 for the rest.
     */
    private void tickHitEffect(Sprite sprite) {
        if (sprite.flags[animSlot]) {
            if (++sprite.stats[frameIndex] > sprite.stats[STAT_EFFECT_FRAMES]) {
                sprite.stats[frameIndex] = 0;
                sprite.flags[animSlot] = false;
                return;
            }
            if (sprite.spriteId == 8 || sprite.spriteId == 7 || sprite.spriteId == 5 || sprite.spriteId == 6 || sprite.spriteId == 1) {
                spawnParticles(sprite.x, sprite.y, 18);
                return;
            }
            if (sprite.spriteId == 4) {
                spawnParticles(sprite.x, sprite.y, 17);
                return;
            }
            spawnParticles(sprite.x, sprite.y, 16);
        }
    }

    /**
     * Setting 1 makes paintBackground draw on exactly one following frame.
     */
    private void resetFlash() {
        flashImageTimer = 1;
    }

    /**
     * Draws nothing while flashImageTimer is 0; each draw uses up one count.
     */
    private void paintBackground(Graphics graphics) {
        if (flashImageTimer == 0) {
            return;
        }
        flashImageTimer--;
        int width = flashImage.getWidth();
        int height = flashImage.getHeight();
        // The same image is drawn into four quadrants with transforms 0 to 3. The lower pair sits
        // at (height - 40) / 2, since shift binds looser than plus.
        GraphicsUtil.drawTransformedRegion(graphics, flashImage, 0, 0, width, height, 0, 0, 0);
        GraphicsUtil.drawTransformedRegion(graphics, flashImage, 0, 0, width, height, GameCanvas.width >> 1, 0, 2);
        GraphicsUtil.drawTransformedRegion(graphics, flashImage, 0, 0, width, height, 0, -40 + GameCanvas.height >> 1, 1);
        GraphicsUtil.drawTransformedRegion(graphics, flashImage, 0, 0, width, height, GameCanvas.width >> 1, -40 + GameCanvas.height >> 1, 3);
    }

    /**
     * Each of these helpers replaces effectSprite, so only the most recent sprite is kept and
     * painted by paintPortrait; they differ only in the sprite type id.
     */
    private void showHeroPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(31, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showSsxPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(32, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showCcPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(34, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showCrPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(33, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showChPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(36, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showSqPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(40, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showPtPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(42, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showHgPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(37, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showZyPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(39, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showZcPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(41, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showZglPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(38, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void showXhPortrait(int animation, int x, int y) {
        effectSprite = Sprite.create(35, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    /**
     * Y is baseY below the camera top, and X is the right edge of the view; type 0 is placed at
     * the left edge. Types not listed leave effectSprite as it was.
     */
    private void dispatchSpawn(int type, int index) {
        int baseX = TileMap.cameraX + GameCanvas.width;
        int y = TileMap.cameraY + baseY;
        switch (type) {
            case 0:
                showHeroPortrait(index, baseX - GameCanvas.width, y);
                return;
            case 1:
                showSsxPortrait(index, baseX, y);
                return;
            case 5:
                showChPortrait(index, baseX, y);
                return;
            case 6:
                showXhPortrait(index, baseX, y);
                return;
            case 7:
                showCrPortrait(index, baseX, y);
                return;
            case 8:
                showCcPortrait(index, baseX, y);
                return;
            case 9:
                showSqPortrait(index, baseX, y);
                return;
            case 10:
                showPtPortrait(index, baseX, y);
                return;
            case 11:
                showZyPortrait(index, baseX, y);
                break;
            case 12:
                showZcPortrait(index, baseX, y);
                return;
            case 13:
                showZglPortrait(index, baseX, y);
                return;
            case 27:
                showHgPortrait(index, baseX, y);
                return;
            default:
                break;
        }
    }

    /**
     * Empties layer 14 by nulling each slot; the array keeps its length.
     */
    private static void clearSpriteGroup() {
        for (int index = 0; index < SpriteLayers.layers[14].length; index++) {
            SpriteLayers.layers[14][index] = null;
        }
    }

    /**
     * Places the sprite the same way as dispatchSpawn, so it stays fixed in the view as the camera
     * moves; it needs effectSprite to be non-null. A finished animation restarts from frame 0.
     */
    private void paintPortrait(Graphics graphics) {
        int baseX = TileMap.cameraX + GameCanvas.width;
        int y = TileMap.cameraY + baseY;
        if (effectSprite.spriteId == 31) {
            effectSprite.setPosition(baseX - GameCanvas.width, y);
        } else {
            effectSprite.setPosition(baseX, y);
        }
        if (effectSprite.stepFrame()) {
            effectSprite.setAnimation(effectSprite.animationId, 0);
        }
        effectSprite.paint(graphics);
    }

    /**
     * Reuses the first hidden actor with an animation from randomInRange(3, 5); when every actor
     * is visible the request is dropped.
     */
    private void spawnFromPool(int x, int y) {
        for (int index = 0; index < actors.length; index++) {
            if (!actors[index].visible) {
                actors[index].visible = true;
                actors[index].setAnimation(GameData.randomInRange(3, 5), 0);
                actors[index].setPosition(x, y);
                return;
            }
        }
    }

    /**
     * Picks a random on-screen point, kept at least 100 pixels from the top and MARGIN from the
     * bottom, and turns it into world coordinates by adding the camera offset; from level 79 on
     * the sprite is also flipped.
     */
    private void updateCursor() {
        windSprite.visible = true;
        int randomX = GameData.randomInRange(0, GameCanvas.width);
        int randomY = GameData.randomInRange(100, GameCanvas.height - MARGIN);
        windSprite.setAnimation(0, 0);
        windSprite.setPosition(randomX + TileMap.cameraX, randomY + TileMap.cameraY);
        if (level >= 79) {
            windSprite.toggleFlip(1);
        }
    }

    /**
     * Replaces activeSprite with type 30 in animation 0; the next helper uses animation 1 for the
     * selected look.
     */
    private void spawnHoverAt(int x, int y) {
        activeSprite = Sprite.create(30, x, y, (byte) 2);
        activeSprite.setAnimation(0, 0);
    }

    private void spawnHoverSelected(int x, int y) {
        activeSprite = Sprite.create(30, x, y, (byte) 2);
        activeSprite.setAnimation(1, 0);
    }

    /**
     * Loops the animations of ids 16, 17 and 29 in layer 1; every slot must hold a sprite, since
     * spriteId is read without a null check.
     */
    private static void loopSceneryAnimations() {
        for (int index = 0; index < SpriteLayers.layers[1].length; index++) {
            Sprite sprite;
            switch ((sprite = SpriteLayers.layers[1][index]).spriteId) {
                case 16:
                case 17:
                case 29:
                    if (sprite.stepFrame()) {
                        sprite.setAnimation(sprite.animationId, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A layer-7 sprite shows only while layerSevenShown is set and the mission flag at its targetMapId is
     * true. On the first run, entries below GameData.currentMap stay hidden; id 23 animates only while
     * visible.
     */
    private void updateSpriteVisibility() {
        for (int index = 0; index < SpriteLayers.layers[7].length; index++) {
            Sprite sprite = SpriteLayers.layers[7][index];
            if (layerSevenShown) {
                if (Mission.flags[sprite.targetMapId]) {
                    sprite.visible = true;
                } else {
                    sprite.visible = false;
                }
                if (firstRun && sprite.targetMapId < GameData.currentMap) {
                    sprite.visible = false;
                }
            } else {
                sprite.visible = false;
            }
            switch (sprite.spriteId) {
                case 23:
                    if (sprite.visible && sprite.stepFrame()) {
                        sprite.setAnimation(sprite.animationId, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Special mode always sets layerSevenShown. Otherwise layerSevenShown is true only while layer 5 is empty, and
     * that empty case also runs the intro scripts or resolves a blocked challenge.
     */
    private void updateRewardState() {
        if (isSpecialMode()) {
            layerSevenShown = true;
            return;
        }
        if (SpriteLayers.layers[5].length == 0) {
            if (firstRun && !paused && GameData.currentMap == 0 && !autoFight && !allowSpecial) {
                // Successive calls load "begin1" and then "begin2"; after introScriptCount reaches 2
                // nothing more loads.
                if (introScriptCount == 0) {
                    startScript("begin1");
                    introScriptCount = 1;
                } else if (introScriptCount == 1) {
                    startScript("begin2");
                    introScriptCount = 2;
                }
            } else if (challengeActive) {
                // The battle resets, the player returns to the saved click point, and gold rises
                // by 1000, 1500 or 5000 for menuCursor 0, 1 or 2 before the cursor goes back to 0.
                resetBattle((byte) 24, (byte) -1);
                player.setPosition(challengeReturnX, challengeReturnY);
                challengeActive = false;
                messageBoxOpen = true;
                message = challengeRewardTexts[menuCursor];
                if (menuCursor == 0) {
                    gold += 1000;
                }
                if (menuCursor == 1) {
                    gold += 1500;
                }
                if (menuCursor == 2) {
                    gold += 5000;
                }
                menuCursor = 0;
            }
            layerSevenShown = true;
            return;
        }
        layerSevenShown = false;
    }

    /**
     * Id 44 in layer 10 loops by restarting animation 0 when it ends.
     */
    private static void loopSavePointAnimations() {
        for (int index = 0; index < SpriteLayers.layers[10].length; index++) {
            Sprite sprite;
            switch ((sprite = SpriteLayers.layers[10][index]).spriteId) {
                case 44:
                    if (sprite.stepFrame()) {
                        sprite.setAnimation(0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Id 14 in animations 0, 1 or 14 turns toward dirX each frame and is removed through
     * spriteManager once its animation ends.
     */
    private void updateBulletEffects() {
        for (int index = 0; index < SpriteLayers.layers[9].length; index++) {
            Sprite sprite;
            switch ((sprite = SpriteLayers.layers[9][index]).spriteId) {
                case 14:
                    switch (sprite.animationId) {
                        case 0:
                        case 1:
                        case 14:
                            {
                                tryTurn(sprite, dirX);
                                if (sprite.stepFrame()) {
                                    spriteManager.remove(sprite);
                                }
                                continue;
                            }
                        default:
                            continue;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Works with spawnFromPool: a pooled actor hides on the frame its animation ends, so that last
     * frame is not painted, and the slot is free for reuse.
     */
    private void paintEffects(Graphics graphics) {
        for (int index = 0; index < actors.length; index++) {
            if (actors[index].visible) {
                if (actors[index].stepFrame()) {
                    actors[index].visible = false;
                } else {
                    actors[index].paint(graphics);
                }
            }
        }
    }
	/*
	 * Holds the shared state of a play scene: the player, a fixed pool of particle sprites, drop
	 * sprites on layer 2, bag counts, gold and one-shot event flags. It also provides the per-frame
	 * helpers that step, move and paint these. Drops made by spawnTileSprites go through createSprite
	 * onto layer 2; updateDrops pulls them toward the player and, on contact, either adds gold or
	 * stocks the item. Particles reuse slots in sprites: spawnParticles fills stats[0..1] with a unit
	 * direction, stats[3..4] with speed components and stats[5] with a life of 1000, and
	 * updateParticles consumes them. The reward panel reads obtainedItemId, which popScene refills
	 * from pendingItemIds on a key press.
	 */



	public boolean active = true;

	public int markerBobTick = 0;
	
	public Image frameImage2;
	
	/** 滚动对象每帧左移的距离 */
	public int entityScrollStep;
	
	/** 物品已满、无法拾取时为 true */
	public boolean bagFull;
    /**
     * Item ids waiting while screenMode is non-zero. popPendingItem takes them off in last-in,
     * first-out order.
     */

	/** 待展示的获得物品索引栈 */
	public Stack pendingItemIds;
    /**
     * Item id handed over together with setState(22), either directly or taken from pendingItemIds.
     */
	
	/** 选中的物品索引2 */
	public int obtainedItemId;


	/**
	 * 绘制背景
	 * 根据背景精灵的状态决定是否绘制背景
	 * @param graphics 绘图对象
	 */
	private void drawBackground(Graphics graphics) {
		// On the step where stepFrame reports the animation has ended, the sprite is hidden
		// instead of painted. It then stays hidden until resetBackground runs.
		if (background.visible) {
			if (background.stepFrame()) {
				background.visible = false;
			}
			else
				background.paint(graphics);
		}
	}

	/**
	 * 重置背景状态
	 * 设置背景动画、位置和翻转状态
	 */
	private void resetBackground() {
		// Visibility must be set here, or drawBackground would skip the restarted animation.
		background.visible = true;
		background.setAnimation(0, 0);
		background.setPosition(player.x, player.y);
		// Flipping only on a mismatch keeps a repeated reset from flipping an already matching
		// sprite back.
		if (player.flipBits != background.flipBits) {
			background.toggleFlip(1);
		}
	}

	/**
	 * 在指定坐标位置生成特效精灵
	 * @param x X坐标
	 * @param y Y坐标
	 */
	private void spawnBullet(int x, int y) {
		// Uses sprite id 14 on layer 9, the same kind stepPlayerSpecialEffects and stepSsxSpecialEffects scan. Neither
		// of them removes animation 1.
		Sprite bulletSprite = Sprite.create(14, x, y, (byte) 2);
		SpriteLayers.add(9, bulletSprite);
		bulletSprite.setAnimation(1, 0);
	}

	/**
	 * 生成效果精灵
	 * 根据源精灵类型创建相应的视觉效果
	 * @param source 源精灵对象
	 */
	private void startSpecialEffect(Sprite source) {
		Sprite specialEffect = Sprite.create(14, source.x, source.y, (byte) 2);
		SpriteLayers.add(9, specialEffect);
		// The effect animation comes from the source id: 0 gives 2, 1 gives 9, and 5 to 8 give 10
		// to 13. Any other id keeps the animation Sprite.create gave it. Animations 2 and 9 are
		// the ones stepPlayerSpecialEffects and stepSsxSpecialEffects later step and remove.
		switch (source.spriteId) {
		case 0:
			specialEffect.setAnimation(2, 0);
			break;
		case 1:
			specialEffect.setAnimation(9, 0);
			break;
		case 5:
			specialEffect.setAnimation(10, 0);
			break;
		case 6:
			specialEffect.setAnimation(11, 0);
			break;
		case 7:
			specialEffect.setAnimation(12, 0);
			break;
		case 8:
			specialEffect.setAnimation(13, 0);
			break;
		}
		// resetFlash runs for every spawned effect, whatever the source id.
		resetFlash();
	}

	/**
	 * 处理类型9效果的每帧逻辑
	 * 遍历效果图层，动画播放完毕后移除精灵
	 */
	private void stepSsxSpecialEffects() {
		// Only id 14 with animation 9 is stepped here; every other sprite on layer 9 is left
		// untouched. The sprite is removed through spriteManager on the step its animation ends.
		for (int a = 0; a < SpriteLayers.layers[9].length; a++) {
			Sprite p = SpriteLayers.layers[9][a];
			switch (p.spriteId) {
			case 14:
				switch (p.animationId) {
				case 9:
					if (p.stepFrame()) {
						spriteManager.remove(p);
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * 处理类型2效果的每帧逻辑
	 * 遍历效果图层，动画播放完毕后移除精灵
	 */
	private void stepPlayerSpecialEffects() {
		// Same scan as stepSsxSpecialEffects, but it steps and removes animation 2 instead of 9.
		for (int a = 0; a < SpriteLayers.layers[9].length; a++) {
			Sprite p = SpriteLayers.layers[9][a];
			switch (p.spriteId) {
			case 14:
				switch (p.animationId) {
				case 2:
					if (p.stepFrame()) {
						spriteManager.remove(p);
					}
					break;
				}
				break;
			}
		}
	}

	/**
	 * 处理精灵滚动逻辑
	 * 更新游戏对象的水平移动和动画
	 */
	private void scrollEntities() {
		// Only layer 1 sprites with id 16 and animation 14 scroll. Each moves left by entityScrollStep per
		// call.
		for (int a = 0; a < SpriteLayers.layers[1].length; a++) {
			Sprite sprite = SpriteLayers.layers[1][a];
			switch (sprite.spriteId) {
				case 16:
					switch (sprite.animationId) {
						case 14:
							// 向左移动对象
							sprite.x -= entityScrollStep;
							// Wraps to the right screen edge once the sprite passes the camera's
							// left edge. For example, with cameraX 100, width 240 and entityScrollStep 3, x
							// 101 becomes 98 and is reset to 340.
							if (sprite.x < TileMap.cameraX) {
								// 重置到屏幕右侧
								sprite.x = TileMap.cameraX + GameCanvas.width;
							}
							// 控制动画循环
							if (sprite.stepFrame())
								sprite.setAnimation(sprite.animationId, 0);
							break;
					}
					break;
			}
		}
	}

	/**
	 * 根据精灵类型和 enemyTier 在其位置生成掉落精灵
	 * @param sprite 源角色精灵对象
	 */
	private void spawnTileSprites(Sprite sprite) {
		// The source id and the enemyTier tier (1, 2, or 3 and above) choose the drop types. For
		// ids 1 to 7, an enemyTier of 0 or below drops nothing. The second drop sits 5 px to the
		// right of the first.
		switch (sprite.spriteId) {
			case 1:
				if (enemyTier == 1) {
					createSprite(sprite.x, sprite.y, 3);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (enemyTier == 2) {
					createSprite(sprite.x, sprite.y, 8);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (enemyTier >= 3) {
					createSprite(sprite.x, sprite.y, 8);
					createSprite(sprite.x + 5, sprite.y, 10);
				}
				break;
			case 2:
				// Id 2 also depends on animationVariant: frames 0 and 1 roll for types 0 to 2, frame 2
				// rolls for types 4 to 6, and any other frame drops nothing.
				if (sprite.animationVariant == 0 || sprite.animationVariant == 1) {
					if (GameData.randomInRange(0, 4) == 0) {
						if (enemyTier == 1) createSprite(sprite.x, sprite.y, 0);
						else if (enemyTier == 2) createSprite(sprite.x, sprite.y, 1);
						else if (enemyTier >= 3) createSprite(sprite.x, sprite.y, 2);
					}
				} else if (sprite.animationVariant == 2) {
					if (GameData.randomInRange(0, 4) == 0) {
						if (enemyTier == 1) createSprite(sprite.x, sprite.y, 4);
						else if (enemyTier == 2) createSprite(sprite.x, sprite.y, 5);
						else if (enemyTier >= 3) createSprite(sprite.x, sprite.y, 6);
					}
				}
				break;
			case 3:
				if (enemyTier == 1) {
					if (GameData.randomInRange(0, 3) == 0) {
						createSprite(sprite.x, sprite.y, 1);
					}
				} else if (enemyTier == 2) {
					if (GameData.randomInRange(0, 3) == 0) {
						createSprite(sprite.x, sprite.y, 2);
					}
				} else if (enemyTier >= 3) {
					if (GameData.randomInRange(0, 3) == 0) {
						createSprite(sprite.x, sprite.y, 3);
					}
				}
				break;
			// The two rolls are independent, so id 4 can drop both items, one, or none.
			case 4:
				if (enemyTier == 1) {
					if (GameData.randomInRange(0, 1) == 0) createSprite(sprite.x, sprite.y, 1);
					if (GameData.randomInRange(0, 1) == 0) createSprite(sprite.x, sprite.y, 5);
				} else if (enemyTier == 2) {
					if (GameData.randomInRange(0, 2) == 0) createSprite(sprite.x, sprite.y, 2);
					if (GameData.randomInRange(0, 4) == 0) createSprite(sprite.x, sprite.y, 6);
				} else if (enemyTier >= 3) {
					if (GameData.randomInRange(0, 2) == 0) createSprite(sprite.x, sprite.y, 3);
					if (GameData.randomInRange(0, 4) == 0) createSprite(sprite.x, sprite.y, 7);
				}
				break;
			case 5:
				if (enemyTier == 1) {
					createSprite(sprite.x, sprite.y, 3);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (enemyTier == 2) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 10);
				} else if (enemyTier >= 3) {
					createSprite(sprite.x, sprite.y, 11);
					createSprite(sprite.x + 5, sprite.y, 10);
				}
				break;
			case 6:
				if (enemyTier == 1) {
					createSprite(sprite.x, sprite.y, 8);
					createSprite(sprite.x + 5, sprite.y, 7);
				} else if (enemyTier == 2) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 8);
				} else if (enemyTier >= 3) {
					createSprite(sprite.x, sprite.y, 13);
					createSprite(sprite.x + 5, sprite.y, 8);
				}
				break;
			case 7:
				if (enemyTier == 1) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 3);
				} else if (enemyTier == 2) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 8);
				} else if (enemyTier >= 3) {
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 12);
				}
				break;
			case 8:
					// Id 8 ignores enemyTier and always drops types 9 and 11.
					createSprite(sprite.x, sprite.y, 9);
					createSprite(sprite.x + 5, sprite.y, 11);
				break;
		}
	}

	/**
	 * 生成特效粒子
	 * 在指定位置创建环形散开的特效粒子
	 * @param x 中心X坐标
	 * @param y 中心Y坐标
	 * @param particleType 粒子类型
	 */
	private void spawnParticles(int x, int y, int particleType) {
		// 查找可用的粒子槽位
		for (int i = 0; i < sprites.length; i++) {
			// The first invisible slot is reused. If every slot is visible, the loop ends and
			// nothing spawns.
			if (!sprites[i].visible) {
				// 初始化粒子参数
				int step = 1000;
				// 1000 in fixed point is the base speed that gets split across the two axes.
				int baseSpeed = FixedMath.fromInt(step);
				// 生成随机方向
				int spreadXMax = 50;
				int spreadXMin = -50;
				// The horizontal range (-50..50) is wider than the vertical one (-10..10), so
				// bursts spread mostly sideways.
				int spreadX = GraphicsUtil.randomInt(spreadXMin, spreadXMax);
				int spreadYMax = 10;
				int spreadYMin = -10;
				int spreadY = GraphicsUtil.randomInt(spreadYMin, spreadYMax);
				// 计算标准化方向向量
				int dSquare = spreadX * spreadX + spreadY * spreadY;
				int xDir = FixedMath.fromInt(spreadX);
				int yDir = FixedMath.fromInt(spreadY);
				// Dividing both parts by the vector's length leaves a unit direction in fixed
				// point, stored in stats[0] and stats[1].
				xDir = FixedMath.divide(xDir, FixedMath.sqrt(FixedMath.fromInt(dSquare)));
				yDir = FixedMath.divide(yDir, FixedMath.sqrt(FixedMath.fromInt(dSquare)));
				// 设置初始速度和最大速度
				int xDirMax = FixedMath.multiply(baseSpeed, xDir);
				int yDirMax = FixedMath.multiply(baseSpeed, yDir);
				int sMax = 100;
				int sMin = 40;
				// A larger speedOrder gives a slower particle. For example, direction (1,0) with
				// speedOrder 50 gives 1000/50 = 20, so stats[3] = 20 and stats[4] = 0.
				int speedOrder = GraphicsUtil.randomInt(sMin, sMax);
				int speedOrderFix = FixedMath.fromInt(speedOrder);
				int xDirMaxSpeed = FixedMath.divide(xDirMax, speedOrderFix);
				int yDirMaxSpeed = FixedMath.divide(yDirMax, speedOrderFix);
				// 初始化粒子属性
				sprites[i].dropType = particleType;
				sprites[i].stats = new int[6];
				sprites[i].setAnimation(particleType, 0);
				sprites[i].visible = true;
				sprites[i].x = x;
				sprites[i].y = y;
				sprites[i].stats[0] = xDir;
				sprites[i].stats[1] = yDir;
				sprites[i].stats[3] = (byte) FixedMath.roundToInt(xDirMaxSpeed);
				sprites[i].stats[4] = (byte) FixedMath.roundToInt(yDirMaxSpeed);
				// Life starts at 1000. updateParticles subtracts 100 per frame, so the drift speed
				// reaches zero after ten frames.
				sprites[i].stats[5] = 1000;
				return;
			}
		}
	}

	/**
	 * 创建新的精灵对象
	 * 在指定位置创建指定类型的精灵并添加到图层中
	 * @param x X坐标
	 * @param y Y坐标
	 * @param type 精灵类型
	 * @return 创建的精灵对象
	 */
	private Sprite createSprite(int x, int y, int type) {
		// Drops are sprite id 18 on layer 2. dropType is both the animation id and the bag index
		// that updateDrops uses. With the stats left all zero, the coin drift in updateDrops
		// computes a speed of 0 for drops made here.
		Sprite sprite = Sprite.create(18, x, y, (byte) 2);
		sprite.dropType = type;
		SpriteLayers.add(2, sprite);
		sprite.stats = new int[6];
		sprite.setAnimation(sprite.dropType, 0);
		return sprite;
	}

	/**
	 * 更新特效粒子状态
	 * 绘制所有活动粒子并更新其位置、速度和生命周期
	 * @param graphics 绘图对象
	 */
	private void updateParticles(Graphics graphics) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].visible) {
				Sprite sprite = sprites[i];
				sprite.paint(graphics);
				// Painting happens before the move, so the drawn position trails the updated one
				// by a frame.
				sprite.advanceFrame();
				// 更新特效生命周期，速度随剩余寿命衰减
				sprite.stats[5] -= 100;
				int lifeFraction = sprite.stats[5] <= 0 ? 0 : FixedMath.fromIntMilli(0, sprite.stats[5]);
				// storedSpeed is the length of the stored speed components (20 in the spawnParticles
				// example). The new step is storedSpeed times lifeFraction along the stored unit direction.
				int dSquare = sprite.stats[3] * sprite.stats[3] +
						sprite.stats[4] * sprite.stats[4];
				int storedSpeed = FixedMath.sqrt(FixedMath.fromInt(dSquare));
				// 计算新的移动向量
				int xDirMaxSpeed = FixedMath.multiply(storedSpeed, lifeFraction);
				xDirMaxSpeed = FixedMath.multiply(xDirMaxSpeed, sprite.stats[0]);
				int yDirMaxSpeed = FixedMath.multiply(storedSpeed, lifeFraction);
				yDirMaxSpeed = FixedMath.multiply(yDirMaxSpeed, sprite.stats[1]);
				sprite.stepX = FixedMath.roundToInt(xDirMaxSpeed);
				sprite.stepY = FixedMath.roundToInt(yDirMaxSpeed);
				// 检测与玩家的距离，吸引效果
				if (Math.abs(player.x - sprite.x) < 50 && Math.abs(player.y - sprite.y) < 50) {
					int dirX = 1;
					if (player.x > sprite.x) {
						dirX = 1;
					} else {
						dirX = -1;
					}
					if (player.x == sprite.x) {
						dirX = 0;
					}
					sprite.stepX = dirX * 11;
					int dirY = 1;
					if (player.y > sprite.y) {
						dirY = 1;
					} else {
						dirY = -1;
					}
					if (player.y == sprite.y) {
						dirY = 0;
					}
					sprite.stepY = dirY * 7;
					// 检测与玩家的碰撞
					if (Math.abs(player.x - sprite.x) < 12 && Math.abs(player.y - sprite.y) < 8) {
						if (sprite.animationId == 16) {
							deactivateParticle(i);
							gold += 10;
							return;
						} else if (sprite.animationId == 17) {
							deactivateParticle(i);
							gold += 50;
							return;
						} else if (sprite.animationId == 18) {
							deactivateParticle(i);
							gold += 100;
							return;
						}
					}
				}
				// 应用移动
				levelData.moveSprite(sprite);
			}
		}
	}

	/**
	 * 停用特效粒子
	 * 将指定粒子的状态设置为不可见并重置属性
	 * @param particleIndex 粒子索引
	 */
	private void deactivateParticle(int particleIndex) {
		// Resetting dropType, stats and animation, then hiding the slot, lets spawnParticles reuse
		// it.
		sprites[particleIndex].dropType = -1;
		sprites[particleIndex].stats = new int[6];
		sprites[particleIndex].setAnimation(0, 0);
		sprites[particleIndex].visible = false;
	}

	/**
	 * 更新掉落物品
	 * 处理物品被吸向玩家、拾取以及金币的移动
	 */
	private void updateDrops() {
		for (int a = 0; a < SpriteLayers.layers[2].length; a++) {
			Sprite sprite = SpriteLayers.layers[2][a];
			switch (sprite.spriteId) {
				case 18:
					switch (sprite.animationId) {
						// Animations 14 and 15 only play out and are then removed. The return ends
						// the scan for this frame.
						case 14: // 获得物品
						case 15:
							// 物品获得动画
							if (sprite.stepFrame()) {
								spriteManager.remove(sprite);
								return;
							}
							break;
						default:
							// 更新物品动画
							sprite.advanceFrame();
							// 检测与玩家的距离
							if (Math.abs(player.x - sprite.x) < 50 && Math.abs(player.y - sprite.y) < 50) {
								// Coins are always attracted. Other drops are attracted only while
								// the bag count for their dropType is below maxItemCount; otherwise
								// bagFull is set. Every drop in range overwrites bagFull, so it
								// reflects the last one checked.
								if (sprite.animationId == 16 || sprite.animationId == 17 || sprite.animationId == 18 || itemCounts[sprite.dropType] < maxItemCount) {
									bagFull = false;
									int dirX = 1;
									if (player.x > sprite.x) {
										dirX = 1;
									} else {
										dirX = -1;
									}
									if (player.x == sprite.x) {
										dirX = 0;
									}
									sprite.stepX = dirX * 11;
									int dirY = 1;
									if (player.y > sprite.y) {
										dirY = 1;
									} else {
										dirY = -1;
									}
									if (player.y == sprite.y) {
										dirY = 0;
									}
									sprite.stepY = dirY * 7;
									// 检测与玩家的碰撞
									if (Math.abs(player.x - sprite.x) < 12 && Math.abs(player.y - sprite.y) < 8) {
										if (sprite.animationId == 16) {
											// A coin leaves layer 2 once picked up, so it pays
											// only once.
											spriteManager.remove(sprite);
											gold += 10;
											return;
										} else if (sprite.animationId == 17) {
											spriteManager.remove(sprite);
											gold += 50;
											return;
										} else if (sprite.animationId == 18) {
											spriteManager.remove(sprite);
											gold += 100;
											return;
										}
										// Switching to animation 14 sends the sprite into the
										// play-out-and-remove branch on later frames. The item is
										// stocked and added as a shortcut once, at the moment of
										// contact.
										sprite.setAnimation(14, 0);
										stockItem(bagItems[sprite.dropType]);
										addObtainedItem(sprite.dropType);
										System.out.println(messageQueue.toString());
									}
									levelData.moveSprite(sprite);
								} else {
									bagFull = true;
								}
							}
							break;
					}
					// Coins run this block after the switch as well. On a frame where the default
					// branch already ran, they advance their animation twice. The drift uses the
					// same decay rule as updateParticles.
					if (sprite.animationId == 16 || sprite.animationId == 17 || sprite.animationId == 18) {
						// 金币类掉落的减速移动
						sprite.advanceFrame();
						sprite.stats[5] -= 100;
						int lifeFraction = sprite.stats[5] <= 0 ? 0 : FixedMath.fromIntMilli(0, sprite.stats[5]);
						int dSquare = sprite.stats[3] * sprite.stats[3] +
								sprite.stats[4] * sprite.stats[4];
						int storedSpeed = FixedMath.sqrt(FixedMath.fromInt(dSquare));
						// 计算新的移动向量
						int xDirMaxSpeed = FixedMath.multiply(storedSpeed, lifeFraction);
						xDirMaxSpeed = FixedMath.multiply(xDirMaxSpeed, sprite.stats[0]);
						int yDirMaxSpeed = FixedMath.multiply(storedSpeed, lifeFraction);
						yDirMaxSpeed = FixedMath.multiply(yDirMaxSpeed, sprite.stats[1]);
						sprite.stepX = FixedMath.roundToInt(xDirMaxSpeed);
						sprite.stepY = FixedMath.roundToInt(yDirMaxSpeed);
						// 应用移动
						levelData.moveSprite(sprite);
					}
					break;
			}
		}
	}

	/**
	 * 设置游戏标志
	 * 根据标志索引设置相应的游戏状态标志位
	 * @param flagIndex 标志索引
	 * @return 是否成功设置标志
	 */
	private boolean setFlag(int flagIndex) {
		// Returns true only the first time a valid index is set. An index outside eventData reads
		// as set, so it is refused at the first check.
		int i = flagIndex;
		if (isFlagSet(i)) {
			return false;
		}
		if (i >= 0 && i < eventData.length) {
			eventData[i] = 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检查标志是否已设置
	 * 查询指定索引的游戏标志状态，越界索引视为已设置
	 * @param flagIndex 标志索引
	 * @return 标志状态
	 */
	private boolean isFlagSet(int flagIndex) {
		// Only the value 1 counts as set. Any index outside eventData reports true.
		if (flagIndex >= 0 && flagIndex < eventData.length) {
			if (eventData[flagIndex] == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * 绘制奖励面板
	 * 显示获得物品或功能的奖励信息面板
	 *
	 * @param graphics 绘图对象
	 */
	private void drawRewardPanel(Graphics graphics) {
		int width = GameCanvas.width;
		// 解析物品属性
		StringBuffer effectText = new StringBuffer();
		// The first non-zero value among stats[3] to stats[8] picks a single effect line, and
		// later stats are ignored. If all are zero, effectText stays empty and measures 0 high.
		if (bagItems[obtainedItemId].stats[3] != 0) {
			effectText.append(new StringBuffer().append("补充").append(bagItems[obtainedItemId].stats[3]).append(
					"%生命").toString());
		} else if (bagItems[obtainedItemId].stats[4] != 0) {
			effectText.append(new StringBuffer().append("补充").append(bagItems[obtainedItemId].stats[4]).append(
					"%气力").toString());
		} else if (bagItems[obtainedItemId].stats[5] != 0) {
			effectText.append(new StringBuffer().append("永久增加生命上限").append(bagItems[obtainedItemId].stats[5]).toString());
		} else if (bagItems[obtainedItemId].stats[6] != 0) {
			effectText.append(new StringBuffer().append("气力增长加").append(bagItems[obtainedItemId].stats[6]).toString());
		} else if (bagItems[obtainedItemId].stats[7] != 0) {
			effectText.append(new StringBuffer().append("永久增加").append(bagItems[obtainedItemId].stats[7]).append(
					"点攻击力").toString());
		} else if (bagItems[obtainedItemId].stats[8] != 0) {
			effectText.append(new StringBuffer().append("永久增加").append(bagItems[obtainedItemId].stats[8]).append(
					"点防御力").toString());
		}
		// 计算描述文本布局
		int effectTextHeight = measureWrappedHeight(effectText, width - frameImage.getWidth() * 2, graphics.getFont());
		StringBuffer descriptionText = new StringBuffer(GameTexts.itemDescriptions[obtainedItemId]);
		int descriptionHeight = measureWrappedHeight(descriptionText, width - frameImage.getWidth() * 2, graphics.getFont());

		// Panel height is the font height, the effect text, 30, two frame heights and 20, plus the
		// description height.
		int offsetY = graphics.getFont().getHeight() + effectTextHeight + 30 + frameImage.getHeight() * 2 + 20;
		int panelHeight = descriptionHeight + offsetY;
		// The shift binds looser than the minus, so this is (height - panelHeight) / 2. For
		// example, (320 - 200) >> 1 = 60 centres the panel vertically.
		int panelY = GameCanvas.height - panelHeight >> 1;
		// 绘制面板背景
		drawBox(graphics, 0, panelY, width, panelHeight);
		// 计算图标和名称布局
		int itemNameWidth = graphics.getFont().stringWidth(GameTexts.itemNames[obtainedItemId]);
		String description = GameTexts.itemDescriptions[obtainedItemId];
		graphics.getFont().stringWidth(description);

		graphics.setFont(GameData.plainSmallFont);
		graphics.setColor(0x000000);
		// 绘制标题行
		int headingX = 0 + (GameCanvas.width - itemNameWidth - icons[obtainedItemId].getWidth() - GameData.primaryPanel.measureWidth("获得：") >> 1);
		graphics.drawString("获得：", headingX, panelY + 10, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(icons[obtainedItemId], headingX + GameData.primaryPanel.measureWidth("获得："), panelY + 10, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(GameTexts.itemNames[obtainedItemId], headingX + GameData.primaryPanel.measureWidth("获得：") + icons[obtainedItemId].getWidth(), panelY + 10, Graphics.TOP | Graphics.LEFT);
		frameImage.getWidth();
		// 绘制属性和描述
		int effectTextY = panelY + icons[obtainedItemId].getHeight() + frameImage.getHeight();
		drawWrappedText(graphics, effectText, effectTextY, width - frameImage.getWidth() * 2);
		drawWrappedText(graphics, descriptionText, effectTextY + effectTextHeight + GameData.plainSmallFont.getHeight(), width - frameImage.getWidth() * 2);
		// 绘制继续提示
		graphics.setColor(0xffffff);
		// The continue prompt is centred on the panel's bottom edge.
		graphics.drawString("按0键继续", GameCanvas.width - graphics.getFont().stringWidth("按0键继续") >> 1, panelY + panelHeight, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 按键后显示下一个待展示的获得物品，没有则切回状态 0
	 */
	private void popScene() {
		// Nothing happens until key 1 is held. Each press then shows the most recently pushed item
		// first, since pendingItemIds is a stack.
		if (GameCanvas.isKeyPressed(1)) {
			if (pendingItemIds.isEmpty()) {
				// State 0 is entered once every pending item has been shown.
				setState((byte) 0);
				return;
			} else {
				obtainedItemId = ((Integer) pendingItemIds.pop());
				setState((byte) 22);
			}
		}
	}

	/**
	 * 计算换行文本的总高度
	 * 在给定宽度限制下计算文本换行后的总高度
	 * @param text 要计算的文本
	 * @param labelWidth 最大宽度限制
	 * @param font 字体对象
	 * @return 换行文本的总高度
	 */
	private static int measureWrappedHeight(StringBuffer text, int labelWidth, Font font) {
		// 文本宽度和字体设置
		int totalWidth = 0;
		StringBuffer lineText = new StringBuffer();
		// 初始化换行文本列表
		Vector lineList = new Vector();
		int i = 0;
		// 换行处理循环
		while (i < text.length()) {
			// Lines break at a newline (10) or when the next character would exceed labelWidth. A
			// character that overflows is not consumed and starts the next line. For example,
			// width 30 with 12 px characters splits "abcd" into "ab" and "cd".
			int nextWidth = totalWidth + font.charWidth(text.charAt(i));
			if (text.charAt(i) == 10 || nextWidth > labelWidth) {
				// 换行符本身不计入文本，跳过它
				if (text.charAt(i) == 10) {
					// The newline is consumed so it never appears in a line.
					i++;
				}
				totalWidth = 0;
				lineList.addElement(lineText);
				lineText = new StringBuffer();
				continue;
			}
			lineText.append(text.charAt(i));
			totalWidth += font.charWidth(text.charAt(i));
			i++;
			if (i < text.length()) continue;
			// The final partial line is added when the last character is reached. A trailing
			// newline therefore adds no empty line.
			lineList.addElement(lineText);
			break;
		}
		// Height is the line count times the font height, with no extra line spacing.
		return lineList.size() * font.getHeight();
	}

	/**
	 * 绘制带换行的文本
	 * 将文本按指定宽度换行并居中绘制
	 * @param graphics 绘图对象
	 * @param text 要绘制的文本
	 * @param labelY Y坐标位置
	 * @param labelWidth 标签宽度限制
	 */
	private static void drawWrappedText(Graphics graphics, StringBuffer text, int labelY, int labelWidth) {
		// 文本宽度和字体设置
		int totalWidth = 0;
		StringBuffer lineText = new StringBuffer();
		// 初始化换行文本列表
		Vector lineList = new Vector();
		int i = 0;
		// 换行处理循环
		while (i < text.length()) {
			// The break test uses the small font's character width, but the running width below
			// adds the CJK width plus 1 per character.
			int nextWidth = totalWidth + GameData.plainSmallFont.charWidth(text.charAt(i));
			if (text.charAt(i) == 10 || nextWidth > labelWidth) {
				// 换行符本身不输出，跳过它
				if (text.charAt(i) == 10) {
					i++;
				}
				totalWidth = 0;
				lineList.addElement(lineText);
				lineText = new StringBuffer();
				continue;
			}
			lineText.append(text.charAt(i));
			// '^' characters stay in the line text but add nothing to the running width.
			if (text.charAt(i) != '^')
				totalWidth += GameData.primaryPanel.getCjkCharWidth() + 1;
			i++;
			if (i < text.length()) continue;
			lineList.addElement(lineText);
			break;
		}
		int lineOffsetY = 0;
		// 渲染每行文本
		GameData.primaryPanel.setFont(GameData.plainSmallFont);
		GameData.primaryPanel.color = 0xffffff;
		for (int wrappedLineIndex = 0; wrappedLineIndex < lineList.size(); wrappedLineIndex++) {
			lineText = (StringBuffer) lineList.elementAt(wrappedLineIndex);
			// Each line is centred by its character count, including any '^', times the CJK width.
			GameData.primaryPanel.drawHighlighted(graphics, lineText.toString(), (GameCanvas.width - lineText.toString().toCharArray().length * GameData.primaryPanel.getCjkCharWidth()) >> 1, labelY + lineOffsetY);
			// Lines are spaced by the panel's lineHeight plus 1, which may differ from the font
			// height measureWrappedHeight uses.
			lineOffsetY += GameData.primaryPanel.lineHeight + 1;
			if (wrappedLineIndex + 1 < lineList.size()) continue;
			return;
		}
	}
	/*
	 * Runs several overlays and effects for one screen: a help panel for item shortcuts, a sliding bar
	 * that lists items as they are added as shortcuts, three sprites that circle the player, and the
	 * shot and hazard sprites kept in sprite layers 4 and 6. The bar keeps each entry's id, x, y,
	 * width, state, shown-frame counter and row count in seven parallel Vectors of StringBuffers.
	 * These are parsed and rewritten in place every frame, so every add and remove must change all
	 * seven together. addObtainedItem fills the bar, updateObtainedItemsBar animates it and drawObtainedItemsBar
	 * paints it. The orbiters start in spawnOrbiters and are then driven by updateOrbiters through
	 * moveOrbiters. Shots and hazards are made by the spawn methods and moved each frame by
	 * updateShots and updateSprites.
	 */


    /**
     * Phase of the whole bar as updateObtainedItemsBar handles it: 0 idle, 1 sliding in from the left,
     * 2 fully shown, 4 sliding back out. It returns to 0 once fully hidden.
     */
    public int barState;
    public int barWidth;
    public int barX;
    public int barY;

    /**
     * Current x of each bar entry, stored as a StringBuffer. A new entry starts at minus its
     * width, fully off the left edge.
     */
    public Vector barEntryX;
    /**
     * Current y of each bar entry, as a StringBuffer. It starts at barEntryHeight, one row below the
     * bar.
     */
    public Vector barEntryY;

    /**
     * While true, updateOrbiters moves the orbiters. Once it is false, moveOrbiters removes them
     * from layer 0.
     */
    public boolean orbitersActive;

    /**
     * Item id of each bar entry, as a StringBuffer. Its size is the entry count that the other six
     * parallel Vectors must match.
     */
    public Vector itemIds;
    /**
     * Number of rows each entry must move down. It starts at 1 and gains one each time a later
     * entry finishes sliding in.
     */
    public Vector barEntryRows;
    /**
     * Per-entry animation state, with the values listed in updateObtainedItemsBar.
     */
    public Vector barEntryStates;
    /**
     * Frames each entry has spent in state 2. At 30 the entry switches to state 4 and leaves.
     */
    public Vector barEntryShownFrames;

    public String barTitle;
    public boolean barAnimating;

    public int orbitAngle;
    public int orbitRadius;
    /**
     * Added to the angular step each frame. It grows by 8 from 1 until it reaches at least 800, so
     * the orbit speeds up over its first 100 frames.
     */
    public int orbitSpeedBonus;
    public int orbit0X;
    public int orbit0Y;
    public int orbit1X;
    public int orbit1Y;
    public int orbit2X;
    public int orbit2Y;
    public Sprite auxSprite;
    public boolean enabled = true;
    public byte stage;
    public Image hintIcon;
    public byte subMenuIndex;
    public byte tabIndex;
    public byte pageIndex;
    public byte slotIndex;
    public byte cursorRow;
    public byte cursorColumn;
    public int borderWidth;
    /**
     * Most entries the bar may hold. addObtainedItem refuses a new entry when the count is already
     * at this value.
     */
    public int maxBarEntries;
    public Vector itemWidths;
    /**
     * Height in pixels of the bar and of each entry box, and also the distance one row step moves
     * an entry down.
     */
    public final int barEntryHeight;


    /**
     * Paints a panel centred vertically with a title, the wrapped help text and a prompt line. The
     * panel height is measured from the wrapped text before anything is drawn.
     */
    private void drawShortcutHelp(Graphics graphics) {
        String helpText = "在背包中的持有道具上选择“设置快捷键”，就可以将所选道具装备到相应的快捷键中，并在战场中一键使用该道具。";
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        int panelWidth = GameCanvas.width;
        // Height is the wrapped text plus one line gap, two icon heights and a 20-pixel margin.
        int panelHeight = this.measureWrappedHeight(new StringBuffer(helpText), panelWidth, GameData.plainSmallFont)
                + GameData.primaryPanel.lineSpacing + this.hintIcon.getHeight() * 2 + 20;
        // Subtraction binds tighter than the shift, so this halves the spare space. With a screen
        // 320 high and a panel 200 high, panelY is 60.
        int panelY = GameCanvas.height - panelHeight >> 1;
        this.drawBox(graphics, 0, panelY, panelWidth, panelHeight);
        GameData.primaryPanel.color = 16776960;
        String title = "快捷使用道具";
        // Draws the title centred horizontally. Anchor 20 is Graphics.TOP | Graphics.LEFT, so x
        // and y give the top-left corner of the text.
        GameData.primaryPanel.drawText(graphics, title, GameCanvas.width - graphics.getFont().stringWidth(title) >> 1, panelY + 10, 20);
        GameData.primaryPanel.color = 0;
        // Draws the same title again in colour 0, one pixel right and one pixel down, on top of
        // the first pass.
        GameData.primaryPanel.drawText(graphics, title, (GameCanvas.width - graphics.getFont().stringWidth(title) >> 1) + 1, panelY + 10 + 1, 20);
        // The text block starts one font height plus 10 below the panel top, under the title, and
        // wraps to the panel width less 20.
        this.drawWrappedText(graphics, new StringBuffer(helpText), panelY + graphics.getFont().getHeight() + 10, panelWidth - 20);
        GameData.primaryPanel.color = 16777215;
        String continueText = "按0键继续";
        // The prompt's bottom sits 10 pixels above the panel's bottom edge, as the title's top sits
        // 10 below its top edge; anchor 36 is Graphics.BOTTOM | Graphics.LEFT.
        GameData.primaryPanel.drawText(graphics, continueText, GameCanvas.width - graphics.getFont().stringWidth(continueText) >> 1, panelY + panelHeight - 10, 36);
    }

    /**
     * Acts only while key 1 is held. If no item ids are waiting it calls setState(0). Otherwise it
     * hands the most recently pushed id to state 22, one per call.
     */
    private void popPendingItem() {
        if (GameCanvas.isKeyPressed(1)) {
            if (this.pendingItemIds.isEmpty()) {
                this.setState((byte) 0);
            } else {
                this.obtainedItemId = ((Integer) this.pendingItemIds.pop()).intValue();
                this.setState((byte) 22);
            }
        }
    }

    /**
     * Adds an item to the bar and returns whether an entry was created. Returns false when the bar
     * already holds maxBarEntries entries. The setFlag step runs before the capacity check, so it
     * happens even when no entry is added.
     */
    private boolean addObtainedItem(int itemId) {
        if (this.firstPickupDone == 0) {
            this.setState((byte) 21);
            this.firstPickupDone = 1;
        }

        // When setFlag accepts the id, the id is handed over at once through state 22 if
        // screenMode is 0. Otherwise it is queued on pendingItemIds for popPendingItem.
        if (this.setFlag(itemId)) {
            if (this.screenMode != 0) {
                this.pendingItemIds.push(new Integer(itemId));
            } else {
                this.obtainedItemId = itemId;
                this.setState((byte) 22);
            }
        }

        if (this.itemIds.size() >= this.maxBarEntries) {
            return false;
        } else {
            this.itemIds.addElement(new StringBuffer().append(itemId));
            // The entry is as wide as its name plus 30 plus both borders. A 40-pixel name with
            // borderWidth 2 gives 74. The entry then starts at x -74 and, moving 5 per frame, is
            // clamped to 0 on its 15th frame.
            int width = GameData.plainSmallFont.stringWidth(GameTexts.itemNames[itemId]) + 30 + (this.borderWidth << 1);
            this.itemWidths.addElement(new StringBuffer().append(width));
            this.barEntryX.addElement(new StringBuffer().append(-width));
            // Every entry is created in the same order across all seven Vectors, so index i refers
            // to the same entry in each.
            this.barEntryY.addElement(new StringBuffer().append(this.barEntryHeight));
            this.barEntryStates.addElement(new StringBuffer().append(0));
            this.barEntryShownFrames.addElement(new StringBuffer().append(0));
            this.barEntryRows.addElement(new StringBuffer().append(1));
            return true;
        }
    }

    /**
     * Drops entry 0 from all seven Vectors. StringBuffer keeps Object's identity equality, so
     * removeElement finds exactly the element just read at index 0. Does nothing if the bar is
     * empty.
     */
    private void removeFirstItem() {
        if (this.itemIds.isEmpty()) {
            return;
        }

        this.itemIds.removeElement(this.itemIds.elementAt(0));
        this.barEntryX.removeElement(this.barEntryX.elementAt(0));
        this.barEntryY.removeElement(this.barEntryY.elementAt(0));
        this.barEntryStates.removeElement(this.barEntryStates.elementAt(0));
        this.itemWidths.removeElement(this.itemWidths.elementAt(0));
        this.barEntryShownFrames.removeElement(this.barEntryShownFrames.elementAt(0));
        this.barEntryRows.removeElement(this.barEntryRows.elementAt(0));
    }

    /**
     * Skipped only when there are no entries and the bar is idle. Otherwise it draws the bar box
     * at barX, barY and then each entry box at its own x and y, all barEntryHeight high.
     */
    private void drawObtainedItemsBar(Graphics graphics) {
        if (this.itemIds.isEmpty() && this.barState == 0) {
            return;
        }

        graphics.setFont(GameData.plainSmallFont);
        graphics.setColor(ScreenEffects.colors[1]);
        graphics.fillRect(this.barX, this.barY, this.barWidth, this.barEntryHeight);
        graphics.setColor(ScreenEffects.colors[3]);
        // The inner box is inset by borderWidth on every side, which leaves a frame in colour
        // index 1 around a fill in colour index 3.
        graphics.fillRect(this.barX + this.borderWidth, this.barY + this.borderWidth, this.barWidth - (this.borderWidth << 1), this.barEntryHeight - (this.borderWidth << 1));
        graphics.setColor(0);
        graphics.drawString(this.barTitle, this.barX + this.borderWidth, this.barY + this.borderWidth, 20);

        for (int index = 0; index < this.itemIds.size(); ++index) {
            // Positions and ids are parsed back from their StringBuffers on every draw.
            int x = Integer.parseInt(((StringBuffer) this.barEntryX.elementAt(index)).toString());
            int y = Integer.parseInt(((StringBuffer) this.barEntryY.elementAt(index)).toString());
            int width = Integer.parseInt(((StringBuffer) this.itemWidths.elementAt(index)).toString());
            int itemId = Integer.parseInt(((StringBuffer) this.itemIds.elementAt(index)).toString());
            graphics.setColor(ScreenEffects.colors[1]);
            graphics.fillRect(x, y, width, this.barEntryHeight);
            graphics.setColor(ScreenEffects.colors[3]);
            graphics.fillRect(x + this.borderWidth, y + this.borderWidth, width - (this.borderWidth << 1), this.barEntryHeight - (this.borderWidth << 1));
            graphics.setColor(0);
            graphics.drawImage(icons[itemId], x + this.borderWidth, y + this.borderWidth, 20);
            // The name is drawn just right of the icon, so an entry's width must cover the icon as
            // well as the text.
            graphics.drawString(GameTexts.itemNames[itemId], x + icons[itemId].getWidth() + this.borderWidth, y + this.borderWidth, 20);
        }
    }

    /**
     * Advances the bar one frame: first each entry's own state machine while barAnimating is set,
     * then the bar's own phase. Entries only start moving after the bar is halfway in, and the bar
     * leaves only after the last entry is removed.
     */
    private void updateObtainedItemsBar() {
        if (this.itemIds.isEmpty() && this.barState == 0) {
            return;
        }

        if (this.barAnimating) {
            // Per-item state: 0 waiting, 1 sliding in, 2 shown, 3 moving down a row, 4 sliding out
            for (int index = 0; index < this.itemIds.size(); ++index) {
                StringBuffer stateBuffer = (StringBuffer) this.barEntryStates.elementAt(index);
                int state = Integer.parseInt(stateBuffer.toString());
                int value;
                StringBuffer valueBuffer;
                int rows;
                switch (state) {
                    case 0:
                        // Only the first entry leaves the waiting state here. Later entries are
                        // started by case 3 once the entry before them reaches its row.
                        if (index == 0) {
                            stateBuffer.delete(0, stateBuffer.length());
                            stateBuffer.append(1);
                        }
                        break;
                    case 1:
                        valueBuffer = (StringBuffer) this.barEntryX.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        // Slides right 5 pixels per frame and clamps at x 0.
                        value += 5;
                        if (value >= 0) {
                            value = 0;
                            StringBuffer otherState;
                            // When the last entry arrives it simply stays shown. Otherwise this
                            // entry and all earlier ones, except any already leaving, go to state
                            // 3, and each gains one row, so the stack moves down to make room.
                            if (index == this.itemIds.size() - 1) {
                                otherState = (StringBuffer) this.barEntryStates.elementAt(index);
                                otherState.delete(0, otherState.length());
                                otherState.append(2);
                            } else {
                                for (int previous = index; previous >= 0; --previous) {
                                    otherState = (StringBuffer) this.barEntryStates.elementAt(previous);
                                    int otherValue = Integer.parseInt(otherState.toString());
                                    if (otherValue != 4) {
                                        otherState.delete(0, otherState.length());
                                        otherState.append(3);
                                    }

                                    StringBuffer rowBuffer = (StringBuffer) this.barEntryRows.elementAt(previous);
                                    int rowCount = Integer.parseInt(rowBuffer.toString());
                                    ++rowCount;
                                    rowBuffer.delete(0, rowBuffer.length());
                                    rowBuffer.append(rowCount);
                                }
                            }
                        }

                        // This write stores either the moved x or the clamped 0.
                        valueBuffer.delete(0, valueBuffer.length());
                        valueBuffer.append(value);
                        break;
                    case 2:
                        valueBuffer = (StringBuffer) this.barEntryShownFrames.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        ++value;
                        // Counts frames shown. On the 30th frame the entry switches to state 4;
                        // the counter itself is not rewritten on that frame.
                        if (value >= 30) {
                            valueBuffer = (StringBuffer) this.barEntryStates.elementAt(index);
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(4);
                        } else {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(value);
                        }
                        break;
                    case 3:
                        valueBuffer = (StringBuffer) this.barEntryY.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        value += 3;
                        rows = Integer.parseInt(((StringBuffer) this.barEntryRows.elementAt(index)).toString());
                        // Moves down 3 pixels per frame until it reaches barEntryHeight times its row
                        // count. With barEntryHeight 20 and 2 rows the target is y 40.
                        if (value >= this.barEntryHeight * rows) {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(this.barEntryHeight * rows);
                            // Reads the next entry, which exists because case 1 sets state 3 only
                            // when a later entry exists. If that entry is still waiting it starts
                            // sliding in, so entries enter one after another.
                            StringBuffer nextState = (StringBuffer) this.barEntryStates.elementAt(index + 1);
                            int nextValue = Integer.parseInt(nextState.toString());
                            if (nextValue == 0) {
                                nextState.delete(0, nextState.length());
                                nextState.append(1);
                            }

                            stateBuffer.delete(0, stateBuffer.length());
                            stateBuffer.append(2);
                        } else {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(value);
                        }
                        break;
                    case 4:
                        valueBuffer = (StringBuffer) this.barEntryY.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        value += 3;
                        rows = Integer.parseInt(((StringBuffer) this.barEntryRows.elementAt(index)).toString());
                        // While leaving, an entry keeps moving down until it reaches its row
                        // target, and at the same time slides left 5 pixels per frame.
                        if (value < this.barEntryHeight * rows) {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(value);
                        }

                        StringBuffer xBuffer = (StringBuffer) this.barEntryX.elementAt(index);
                        value = Integer.parseInt(xBuffer.toString());
                        value -= 5;
                        int width = Integer.parseInt(((StringBuffer) this.itemWidths.elementAt(index)).toString());
                        // Once fully off the left edge, the first entry in the lists is dropped.
                        // If none remain, the bar switches to sliding out and entry animation
                        // stops.
                        if (value <= -width) {
                            xBuffer.delete(0, xBuffer.length());
                            xBuffer.append(-width);
                            this.removeFirstItem();
                            if (this.itemIds.isEmpty()) {
                                this.barState = 4;
                                this.barAnimating = false;
                                return;
                            }
                        }

                        xBuffer.delete(0, xBuffer.length());
                        xBuffer.append(value);
                }
            }
        }

        // Case 0 only moves the bar to 1. Phase 2 has no case here, so the bar holds still until
        // the entries empty it.
        switch (this.barState) {
            case 0:
                this.barState = 1;
                break;
            case 1:
                this.barX += 5;
                if (this.barX >= 0) {
                    this.barX = 0;
                    this.barState = 2;
                } else if (this.barX >= -(this.barWidth >> 1) && !this.barAnimating) {
                    StringBuffer firstState = (StringBuffer) this.barEntryStates.elementAt(0);
                    firstState.delete(0, firstState.length());
                    firstState.append(1);
                    this.barAnimating = true;
                }
                break;
            case 4:
                this.barX -= 5;
                // Slides out 5 per frame and clamps at minus barWidth, then goes back to idle.
                if (this.barX <= -this.barWidth) {
                    this.barX = -this.barWidth;
                    this.barState = 0;
                }
        }
    }

    /**
     * Creates sprite 18 at the given point in layer 2 and starts its animation 15.
     */
    private void spawnSpark(int x, int y) {
        Sprite sprite = Sprite.create(18, x, y, (byte) 2);
        SpriteLayers.add(2, sprite);
        sprite.setAnimation(15, 0);
    }

    /**
     * Places three sprite-20 orbiters 30 pixels above the player in layer 0 and resets the orbit:
     * radius 20, angle 0, speed bonus 1. Setting orbitersActive lets updateOrbiters take over.
     */
    private void spawnOrbiters() {
        Sprite first = Sprite.create(20, this.player.x, this.player.y - 30, (byte) 2);
        Sprite second = Sprite.create(20, this.player.x, this.player.y - 30, (byte) 2);
        Sprite third = Sprite.create(20, this.player.x, this.player.y - 30, (byte) 2);
        SpriteLayers.add(0, first);
        SpriteLayers.add(0, second);
        SpriteLayers.add(0, third);
        first.setAnimation(0, 0);
        third.setAnimation(0, 0);
        second.setAnimation(0, 0);
        this.orbitersActive = true;
        this.orbitFrames = 0;
        this.orbitRadius = 20;
        this.orbitAngle = 0;
        this.orbitSpeedBonus = 1;
    }

    /**
     * Gives each sprite 20 in layer 0 a precomputed position chosen by its slot index 0, 1 or 2,
     * so the first three slots of the layer get the three orbit points. Each animation loops by
     * restarting when it ends. Once orbitersActive is false, all of layer 0 is removed through
     * spriteManager.
     */
    private void moveOrbiters(int x0, int y0, int x1, int y1, int x2, int y2) {
        for (int index = 0; index < SpriteLayers.layers[0].length; ++index) {
            Sprite sprite = SpriteLayers.layers[0][index];
            switch (sprite.spriteId) {
                case 20:
                    if (!this.orbitersActive) {
                        this.spriteManager.remove(sprite);
                    }

                    if (index == 0) {
                        sprite.setPosition(x0, y0);
                    } else if (index == 1) {
                        sprite.setPosition(x1, y1);
                    } else if (index == 2) {
                        sprite.setPosition(x2, y2);
                    }

                    if (sprite.stepFrame()) {
                        sprite.setAnimation(sprite.animationId, 0);
                    }
            }
        }

        if (!this.orbitersActive) {
            for (int index = 0; index < SpriteLayers.layers[0].length; ++index) {
                this.spriteManager.remove(SpriteLayers.layers[0][index]);
            }

        }
    }

    /**
     * Computes three points 120 degrees apart from orbitAngle and orbitRadius in FixedMath units,
     * moves the angle on, changes the radius on a fixed timetable, then hands the points to
     * moveOrbiters.
     */
    private void updateOrbiters() {
        if (!this.orbitersActive) {
            return;
        }

        // Three orbiters 120 degrees apart on a flattened ellipse around the player
        this.orbit0X = FixedMath.roundToInt(this.orbitRadius * FixedMath.cos(this.orbitAngle - FixedMath.fromInt(30))) + this.player.x;
        // Halving the sine term makes the vertical spread half the horizontal one. The centre sits
        // 20 pixels above the player.
        this.orbit0Y = (FixedMath.roundToInt(this.orbitRadius * FixedMath.sin(this.orbitAngle - FixedMath.fromInt(30))) >> 1) + this.player.y - 20;
        this.orbit1X = FixedMath.roundToInt(this.orbitRadius * FixedMath.cos(this.orbitAngle + FixedMath.fromInt(90))) + this.player.x;
        this.orbit1Y = (FixedMath.roundToInt(this.orbitRadius * FixedMath.sin(this.orbitAngle + FixedMath.fromInt(90))) >> 1) + this.player.y - 20;
        this.orbit2X = FixedMath.roundToInt(this.orbitRadius * FixedMath.cos(this.orbitAngle + FixedMath.fromInt(210))) + this.player.x;
        this.orbit2Y = (FixedMath.roundToInt(this.orbitRadius * FixedMath.sin(this.orbitAngle + FixedMath.fromInt(210))) >> 1) + this.player.y - 20;
        if (this.orbitSpeedBonus < 800) {
            this.orbitSpeedBonus += 8;
        }

        // The player's flipBits picks the spin direction. The step is 1000 plus orbitSpeedBonus, so it
        // grows while orbitSpeedBonus climbs.
        if (this.player.flipBits == 1) {
            this.orbitAngle += 1000 + this.orbitSpeedBonus;
        } else {
            this.orbitAngle -= 1000 + this.orbitSpeedBonus;
        }

        ++this.orbitFrames;
        // orbitFrames is counted before the test. Frames 1 to 29 each add 3, taking the radius
        // from 20 to 107. Frames 30 to 69 hold it. Frames 70 to 99 each subtract 3, bringing it to
        // 17. On frame 100 orbitersActive is cleared, so the moveOrbiters call below removes the
        // orbiters.
        if (this.orbitFrames < 30) {
            this.orbitRadius += 3;
        } else if (this.orbitFrames >= 70) {
            if (this.orbitFrames < 100) {
                this.orbitRadius -= 3;
            } else {
                this.orbitersActive = false;
            }
        }

        this.moveOrbiters(this.orbit0X, this.orbit0Y, this.orbit1X, this.orbit1Y, this.orbit2X, this.orbit2Y);
    }

    /**
     * Does nothing in special mode. Otherwise it waits 11 calls, counting selectedIndex up from 0
     * to 11, and then steps and paints windSprite each call. When windSprite's animation ends it calls
     * updateCursor and resets the counter, so the wait starts again.
     */
    private void drawWind(Graphics graphics) {
        if (!this.isSpecialMode()) {
            if (this.selectedIndex > 10) {
                if (this.windSprite.stepFrame()) {
                    this.updateCursor();
                    this.selectedIndex = 0;
                } else {
                    this.windSprite.paint(graphics);
                }
            } else {
                ++this.selectedIndex;
            }
        }
    }

    /**
     * Plays bombSprite once while it is visible. On the frame its animation ends it is hidden and
     * setState(0) is called instead of painting.
     */
    private void drawBombSprite(Graphics graphics) {
        if (this.bombSprite.visible) {
            if (this.bombSprite.stepFrame()) {
                this.bombSprite.visible = false;
                this.setState((byte) 0);
            } else {
                this.bombSprite.paint(graphics);
            }
        }
    }

    /**
     * Same as spawnShot but with animation 0 and a random y offset. The offset is y plus 30 minus
     * a value from randomInRange(0, 60), so shots land around y give or take 30.
     */
    private void spawnScatterShot(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(19, x, y - GameData.randomInRange(0, 60) + 30, (byte) 2);
        SpriteLayers.add(4, sprite);
        sprite.setAnimation(0, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        // updateShots reads flipBits to pick the direction, so it must hold the same direction
        // that set the flip.
        sprite.flipBits = direction;
    }

    /**
     * Sprite 19 with animation 1 in layer 4, mirrored when direction is 1.
     */
    private void spawnShot(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(19, x, y, (byte) 2);
        SpriteLayers.add(4, sprite);
        sprite.setAnimation(1, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        sprite.flipBits = direction;
    }

    /**
     * Moves every sprite 19 in layer 4 by 16 pixels per step, to the right when flipBits is 0 and
     * to the left otherwise.
     */
    private void updateShots() {
        for (int index = 0; index < SpriteLayers.layers[4].length; ++index) {
            Sprite sprite = SpriteLayers.layers[4][index];
            switch (sprite.spriteId) {
                case 19:
                    // The kept band runs from TileMap.cameraX minus one screen width to TileMap.cameraX
                    // plus two widths. Removing one sprite returns at once, so the sprites after
                    // it in the layer are not moved this frame.
                    if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width) {
                        this.spriteManager.remove(sprite);
                        return;
                    }

                    if (sprite.flipBits == 0) {
                        sprite.stepX = 16;
                    } else {
                        sprite.stepX = -16;
                    }

                    sprite.advance();
            }
        }

    }

    /**
     * A single sprite 15 in layer 6 with animation 3, which updateSprites moves straight along x.
     * initUnitStats is applied to it.
     */
    private void spawnArrow(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(15, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(3, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        sprite.flipBits = direction;
        this.initUnitStats(sprite);
    }

    /**
     * Three sprite 15 instances with animations 0, 1 and 2. updateSprites gives them y steps of 4,
     * none and -4, so they fan out from one point.
     */
    private void spawnArrowSpread(int x, int y, byte direction) {
        Sprite first = Sprite.create(15, x, y, (byte) 2);
        Sprite second = Sprite.create(15, x, y, (byte) 2);
        Sprite third = Sprite.create(15, x, y, (byte) 2);
        SpriteLayers.add(6, first);
        SpriteLayers.add(6, second);
        SpriteLayers.add(6, third);
        first.setAnimation(0, 0);
        second.setAnimation(1, 0);
        third.setAnimation(2, 0);
        if (direction == 1) {
            first.toggleFlip(1);
            second.toggleFlip(1);
            third.toggleFlip(1);
        }

        first.flipBits = direction;
        second.flipBits = direction;
        third.flipBits = direction;
        this.initUnitStats(first);
        this.initUnitStats(second);
        this.initUnitStats(third);
    }

    /**
     * Sprite 21 with animation 0, which updateSprites moves horizontally and tests against the
     * player.
     */
    private void spawnFlyingHazard(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(21, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(0, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        sprite.flipBits = direction;
        this.initUnitStats(sprite);
    }

    /**
     * Sprite 21 with animation 1. updateSprites plays that animation once and then switches to the
     * hitting animation 2.
     */
    private void spawnLingeringHazard(int x, int y) {
        Sprite sprite = Sprite.create(21, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(1, 0);
        this.initUnitStats(sprite);
    }

    /**
     * Sprite 21 with animation 4. On contact updateSprites also calls startShake(true), and removes
     * it once its animation ends.
     */
    private void spawnTrap(int x, int y) {
        Sprite sprite = Sprite.create(21, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(4, 0);
        this.initUnitStats(sprite);
    }

    /**
     * Steps every sprite in layer 6 by its sprite id and animation id. Ids 15 and 22 only move and
     * cull. Id 21 also checks contact with the player, through canAct and collidesWith, and raises
     * attackPending together with knockdownHit or chargeFlag.
     */
    private void updateSprites() {
        for (int index = 0; index < SpriteLayers.layers[6].length; ++index) {
            Sprite sprite = SpriteLayers.layers[6][index];
            switch (sprite.spriteId) {
                case 15:
                    switch (sprite.animationId) {
                        case 0:
                            // Culling here does not skip the rest of the case, so a removed sprite
                            // still gets this frame's step.
                            if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            // stepY is set before advance, so this animation drifts down 4 per
                            // step while moving 16 along x.
                            sprite.stepY = 4;
                            sprite.advance();
                            break;
                        case 1:
                            if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                            break;
                        case 2:
                            if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.stepY = -4;
                            sprite.advance();
                            break;
                        case 3:
                            if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                    }
                    break;
                case 21:
                    switch (sprite.animationId) {
                        case 0:
                            if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                this.knockdownHit = true;
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                            break;
                        case 1:
                            // When the intro animation ends, the sprite switches to its active
                            // animation 2.
                            if (sprite.stepFrame()) {
                                sprite.setAnimation(2, 0);
                            }
                            break;
                        case 2:
                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                // A hit in animation 2 sets knockdownHit only when the sprite is on
                                // frame 6. Any other frame sets chargeFlag. Either way the sprite
                                // moves to animation 3.
                                if (sprite.frameIndex == 6) {
                                    this.knockdownHit = true;
                                } else {
                                    this.chargeFlag = true;
                                }
                                sprite.setAnimation(3, 0);
                            }

                            // activeTicksLeft counts down once per frame in animation 2. At zero the
                            // sprite moves to animation 3 even without a hit.
                            --sprite.activeTicksLeft;
                            if (sprite.activeTicksLeft <= 0) {
                                sprite.setAnimation(3, 0);
                            }

                            // Restarting animation 2 when it ends keeps the sprite looping there
                            // until a hit or the countdown ends it.
                            if (sprite.stepFrame()) {
                                sprite.setAnimation(2, 0);
                            }
                            break;
                        case 3:
                            // A hit during the closing animation sets chargeFlag. The sprite is
                            // removed when this animation ends.
                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                this.chargeFlag = true;
                            }

                            if (sprite.stepFrame()) {
                                this.spriteManager.remove(sprite);
                            }
                            break;
                        case 4:
                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                this.knockdownHit = true;
                                this.startShake(true);
                            }

                            if (sprite.stepFrame()) {
                                this.spriteManager.remove(sprite);
                            }
                    }
                    break;
                case 22:
                    switch (sprite.animationId) {
                        case 0:
                            // Id 22 with animation 0 is also removed once its active flag is
                            // cleared, as well as when it leaves the band around the view.
                            if (sprite.x > TileMap.cameraX + GameCanvas.width * 2 || sprite.x < TileMap.cameraX - GameCanvas.width || !sprite.active) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                            break;
                        case 1:
                            if (sprite.stepFrame()) {
                                this.spriteManager.remove(sprite);
                            } else {
                                // On frame 7 the sprite holds still. On other frames it moves 14
                                // per step in its direction, and it is removed when the animation
                                // ends.
                                if (sprite.frameIndex == 7) {
                                    sprite.stepX = 0;
                                } else if (sprite.flipBits == 0) {
                                    sprite.stepX = 14;
                                } else {
                                    sprite.stepX = -14;
                                }

                                sprite.advance();
                            }
                    }
            }
        }

    }
	/*
	 * Runs the per-frame behaviour of non-player sprites. updateSprite3 handles sprites whose actions
	 * come from template set 1 through applyActionCase. updateEnemy handles sprites whose animations
	 * come in three groups of eight through applyActionAir. positionSprite brings a dead sprite back
	 * just off screen. Both update methods follow the same order each frame: react to a hit flagged on
	 * the sprite, count down a freeze, run per-animation side effects such as attacks and spawns, and
	 * turn the movement intent held in stats into a step. They then move the sprite through levelData
	 * and, when the animation ends, pick the next action.
	 */

    /**
     * Compared with GameData.currentMap when deciding whether a dead sprite comes back in mission type
     * 5.
     */
    public byte state = 0;
    /**
     * Index into stats of the knockback speed used by action 5; each frame of that action lowers
     * it by 2.
     */
    public byte knockbackSpeedSlot = STAT_TIME;
    // Indices into a sprite's tileData: delay counters and their base values
    public byte attackDelaySlot = ATTACK_DELAY;
    public byte hurtDelaySlot = HURT_DELAY;
    public byte fallDelaySlot = FALL_DELAY;
    /**
     * Each base index holds the low end of a random range. The matching slot gets a value from
     * base to base+10 for attacks, and from base to base+7 for the hit reaction and for animation
     * 6.
     */
    public byte attackDelayBase = ATTACK_DELAY_BASE;
    public byte hurtDelayBase = HURT_DELAY_BASE;
    public byte fallDelayBase = FALL_DELAY_BASE;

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
        // KNOCKBACK_HIT is tested first, so a sprite carrying both flags takes action 5 and skips the
        // player-based reaction.
        if (sprite.flags[KNOCKBACK_HIT]) {
            applyDamage(sprite);
            applyActionCase(sprite, 5);
        } else if (sprite.flags[WAS_HIT]) {
            // spriteId 27 takes no damage from a WAS_HIT hit but still reacts and gets STAT_HIT_LABEL_TIMER
            // set.
            if (sprite.spriteId != 27) {
                applyDamage(sprite);
            }
            sprite.stats[STAT_HIT_LABEL_TIMER] = 25;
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
            // 5 plus startShake(true), and earlier frames give action 4. Player animations not
            // listed keep the default reaction.
            switch (player.animationId) {
                case 6:
                case 11:
                case 16:
                case 21: {
                    if (player.frameIndex == 4) {
                        applyActionCase(sprite, 5);
                        startShake(true);
                        break;
                    }
                    if (player.frameIndex == 3) {
                        startShake(true);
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
                        startShake(true);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 23: {
                    if (player.frameIndex >= 5) {
                        applyActionCase(sprite, 5);
                        startShake(false);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 24: {
                    if (player.frameIndex >= 13) {
                        startShake(true);
                        applyActionCase(sprite, 5);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 25: {
                    if (player.frameIndex >= 6) {
                        startShake(true);
                        applyActionCase(sprite, 5);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 34: {
                    // Frames 28 to 31 give action 4, frames 32 and later give action 5 with
                    // startShake(true), and earlier frames give action 3.
                    if (player.frameIndex > 27 && player.frameIndex < 32) {
                        applyActionCase(sprite, 4);
                        break;
                    }
                    if (player.frameIndex >= 32) {
                        applyActionCase(sprite, 5);
                        startShake(true);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 35: {
                    // Frames 11 to 33 give action 4, with startShake(false) only on frames 11 to 25.
                    // Frames 36 and later give action 5, and frames 0 to 10, 34 and 35 give action
                    // 3.
                    if (player.frameIndex > 10 && player.frameIndex < 34) {
                        applyActionCase(sprite, 4);
                        if (player.frameIndex < 26) {
                            startShake(false);
                            break;
                        }
                        break;
                    }
                    if (player.frameIndex >= 36) {
                        applyActionCase(sprite, 5);
                        startShake(true);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 36: {
                    // Frames above 13 give action 5, frames 7 to 13 give action 4 with
                    // startShake(false), and frames 0 to 6 give action 4 alone.
                    if (player.frameIndex > 13) {
                        applyActionCase(sprite, 5);
                        startShake(true);
                        break;
                    }
                    if (player.frameIndex > 6) {
                        applyActionCase(sprite, 4);
                        startShake(false);
                        break;
                    }
                    applyActionCase(sprite, 4);
                    break;
                }
                case 37: {
                    if (player.frameIndex > 30) {
                        applyActionCase(sprite, 5);
                        startShake(true);
                        break;
                    }
                    if (player.frameIndex > 16) {
                        applyActionCase(sprite, 4);
                        startShake(false);
                        break;
                    }
                    applyActionCase(sprite, 3);
                    break;
                }
                case 38: {
                    // Frames below 20 give action 3, frames 20 to 24 give action 4 with
                    // startShake(false), and frames 25 and later give action 5 with no startShake
                    // call.
                    if (player.frameIndex < 20) {
                        applyActionCase(sprite, 3);
                        break;
                    }
                    if (player.frameIndex >= 20 && player.frameIndex < 25) {
                        applyActionCase(sprite, 4);
                        startShake(false);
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
                        startShake(true);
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
        if (sprite.tileData[FREEZE_TIMER] > 0) {
            --sprite.tileData[FREEZE_TIMER];
            sprite.stepX = 0;
            sprite.stepY = 0;
            return;
        }
        switch (sprite.animationId) {
            case 0: {
                // Idle and walking swap on the movement intent: any non-zero intent starts action
                // 1, and zero on both axes returns to action 0.
                if (sprite.stats[STAT_STEP_X] != 0 || sprite.stats[STAT_STEP_Y] != 0) {
                    applyActionCase(sprite, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (sprite.stats[STAT_STEP_X] == 0 && sprite.stats[STAT_STEP_Y] == 0) {
                    applyActionCase(sprite, 0);
                    break;
                }
                break;
            }
            case 2: {
                // Attack frames per spriteId: the listed frame sets knockdownHit, and for 6, 7 and 8
                // also calls startShake. For 7 and 8 every other frame sets chargeFlag. The intent
                // is cleared, so the sprite stands still during the attack.
                if (sprite.spriteId == 1) {
                    if (sprite.frameIndex == 6) {
                        knockdownHit = true;
                    }
                } else if (sprite.spriteId == 6) {
                    if (sprite.frameIndex == 11) {
                        knockdownHit = true;
                        startShake(false);
                    }
                } else if (sprite.spriteId == 7) {
                    if (sprite.frameIndex == 18) {
                        knockdownHit = true;
                        startShake(true);
                    } else {
                        chargeFlag = true;
                    }
                } else if (sprite.spriteId == 8) {
                    if (sprite.frameIndex == 10) {
                        knockdownHit = true;
                        startShake(true);
                    } else {
                        chargeFlag = true;
                    }
                }
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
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
                // spriteId 1 drops spawnArrowSpread on frame 8 and spriteId 5 calls spawnFlyingHazard on
                // frame 5, both at the sprite's own position and facing.
                if (sprite.spriteId == 1 && sprite.frameIndex == 8) {
                    spawnArrowSpread(sprite.x, sprite.y, sprite.flipBits);
                } else if (sprite.frameIndex == 5 && sprite.spriteId == 5) {
                    spawnFlyingHazard(sprite.x, sprite.y, sprite.flipBits);
                } else if (sprite.spriteId == 7) {
                    if (sprite.frameIndex == 3) {
                        knockdownHit = true;
                        startShake(true);
                    }
                } else if (sprite.spriteId == 8) {
                    if (sprite.frameIndex == 13) {
                        knockdownHit = true;
                        startShake(true);
                    } else {
                        chargeFlag = true;
                    }
                }
                performAttack();
            }
            case 6: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            }
            case 8: {
                // spriteId 1 shoots an arrow on frame 0, and 5, 7 and 8 set knockdownHit on one frame.
                // spriteId 6 calls startShake(false) on even frames 12 to 30, and startShake(true)
                // with knockdownHit on frames 33 and 34.
                switch (sprite.spriteId) {
                    case 1: {
                        if (sprite.frameIndex == 0) {
                            spawnArrow(sprite.x, sprite.y, sprite.flipBits);
                        }
                        chargeFlag = true;
                        break;
                    }
                    case 5: {
                        if (sprite.frameIndex == 36) {
                            knockdownHit = true;
                            startShake(true);
                            break;
                        }
                        chargeFlag = true;
                        break;
                    }
                    case 6: {
                        if (sprite.frameIndex > 10 && sprite.frameIndex < 32) {
                            if (sprite.frameIndex % 2 == 0) {
                                startShake(false);
                            }
                            chargeFlag = true;
                        } else if (sprite.frameIndex == 33 || sprite.frameIndex == 34) {
                            startShake(true);
                            knockdownHit = true;
                        } else {
                            chargeFlag = true;
                        }
                        break;
                    }
                    case 7: {
                        if (sprite.frameIndex == 29) {
                            startShake(true);
                            knockdownHit = true;
                            break;
                        }
                        chargeFlag = true;
                        break;
                    }
                    case 8: {
                        if (sprite.frameIndex == 25) {
                            startShake(true);
                            knockdownHit = true;
                            break;
                        }
                        chargeFlag = true;
                        break;
                    }
                }
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                performAttack();
                break;
            }
            case 10: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                if (sprite.spriteId == 1) {
                    // spriteId 1 shoots arrows on frames 4, 6 and 8, three in one animation.
                    if (sprite.frameIndex == 4 || sprite.frameIndex == 6 || sprite.frameIndex == 8) {
                        spawnArrow(sprite.x, sprite.y, sprite.flipBits);
                    }
                } else if (sprite.spriteId == 6) {
                    if (sprite.frameIndex == 17) {
                        knockdownHit = true;
                        startShake(true);
                    } else {
                        chargeFlag = true;
                    }
                } else if (sprite.spriteId == 7) {
                    if (sprite.frameIndex == 19) {
                        knockdownHit = true;
                        startShake(true);
                    } else {
                        chargeFlag = true;
                    }
                } else if (sprite.spriteId == 8) {
                    if (sprite.frameIndex == 14) {
                        knockdownHit = true;
                        startShake(true);
                    } else {
                        chargeFlag = true;
                    }
                }
                performAttack();
                break;
            }
            case 12: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            }
            case 13: {
                performAttack();
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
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
                            knockdownHit = true;
                            startShake(true);
                        } else {
                            chargeFlag = true;
                        }
                        // Every even frame spawns a lingering hazard at a random x across the map and a y in
                        // a band at the map bottom, mapTileCountY times half a tile height tall. For
                        // example, mapPixelHeight 320, mapTileCountY 10 and tileHeight 16 give a y
                        // between 240 and 320.
                        if (sprite.frameIndex % 2 == 0) {
                            spawnLingeringHazard(GameData.randomInRange(0, levelData.mapPixelWidth),
                                    GameData.randomInRange(levelData.mapPixelHeight - TileMap.mapTileCountY * (levelData.tileHeight >> 1),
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
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            }
        }
        // Turns the animation into this frame's step. Case 4 has no break and continues into case
        // 0, so it clears both the intent and the step.
        switch (sprite.animationId) {
            case 4: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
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
                sprite.stats[STAT_STEP_X] = ((sprite.flipBits == 0) ? -1 : 1);
                if (sprite.frameIndex < 1) {
                    sprite.stepX = 0;
                } else {
                    sprite.stepX = sprite.stats[STAT_STEP_X] * 1;
                }
                sprite.stepY = 0;
                break;
            }
            case 5: {
                // Knockback slide that slows down by 2 each frame
                sprite.stats[STAT_STEP_X] = ((sprite.flipBits == 0) ? -1 : 1);
                // With stats[knockbackSpeedSlot] at 8 and flipBits 0, successive frames step -8, -6, -4,
                // -2.
                sprite.stepX = sprite.stats[STAT_STEP_X] * sprite.stats[knockbackSpeedSlot];
                sprite.stepY = 0;
                sprite.stats[knockbackSpeedSlot] -= 2;
                break;
            }
            case 8: {
                sprite.stepX = sprite.stats[STAT_STEP_X] * 1;
                sprite.stepY = 0;
                break;
            }
            default: {
                // Other animations move by intent times speed; intent 1 with speedY 2 gives stepY
                // 2.
                sprite.stepX = sprite.stats[STAT_STEP_X] * speedX;
                sprite.stepY = sprite.stats[STAT_STEP_Y] * speedY;
                break;
            }
        }
        levelData.moveSprite(sprite);
        // Everything below runs only on an update where stepFrame reports true; that is the point
        // where the next action is chosen.
        if (sprite.stepFrame()) {
            // When entry 0 of the animation's template differs from GameData.typeChained, the same
            // action is applied again and nothing else below runs.
            if (GameData.actionTemplates[1][sprite.animationId][0] != GameData.typeChained) {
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
                        if (Mission.getInstance().type != 5 || GameData.currentMap != this.state) {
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
                // next script is created, GameData.eventLevelCursor and missionNumber each rise by one, and
                // health is refilled to stats[STAT_MAX_HEALTH].
                if (sprite.stats[STAT_HEALTH] <= 0 && this.level == 77) {
                    applyActionCase(sprite, 0);
                    startNextTaskScript();
                    GameData.eventLevelCursor++;
                    sprite.stats[STAT_HEALTH] = sprite.stats[STAT_MAX_HEALTH];
                    ++this.missionNumber;
                } else if (sprite.stats[STAT_HEALTH] <= 0) {
                    applyActionCase(sprite, 7);
                } else {
                    applyActionCase(sprite, 0);
                }
                return;
            }
            if (sprite.spriteId == 7 && sprite.animationId == 6) {
                // Half-health event, run once: while missionNumber is 71 and health falls below half
                // the maximum, it becomes 72 so the event cannot fire again. The division is
                // integer, so a maximum of 101 gives a threshold of 50. With autoFight or
                // allowSpecial the method returns here and no next action is chosen.
                if (sprite.stats[STAT_HEALTH] < sprite.stats[STAT_MAX_HEALTH] / 2 && this.missionNumber == 71) {
                    if (this.allowSpecial || autoFight) {
                        return;
                    } else {
                        this.missionNumber = 72;
                        applyActionCase(sprite, 0);
                        startNextTaskScript();
                        GameData.eventLevelCursor++;
                        return;
                    }
                } else {
                    // On level 72 a defeated spriteId 7 is refilled and sent into the next script
                    // instead of being killed, the same way as spriteId 5 on level 77.
                    if (sprite.stats[STAT_HEALTH] <= 0 && this.level == 72) {
                        ++this.missionNumber;
                        applyActionCase(sprite, 0);
                        startNextTaskScript();
                        GameData.eventLevelCursor++;
                        sprite.stats[STAT_HEALTH] = sprite.stats[STAT_MAX_HEALTH];
                    } else if (sprite.stats[STAT_HEALTH] <= 0) {
                        applyActionCase(sprite, 7);
                    } else {
                        applyActionCase(sprite, 0);
                    }
                    return;
                }
            }
            // Reached by any living sprite, or by any sprite not ending animation 6; a dead sprite
            // ending animation 6 skips this block and goes to the death handling below.
            if (sprite.stats[STAT_HEALTH] > 0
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
                    applyActionCase(sprite, GameData.actionTemplates[1][sprite.animationId][3]);
                    return;
                }
            }
            // A dead sprite ending animation 6 takes death action 7, except spriteId 1 while
            // firstRun is still true.
            if (!this.firstRun || sprite.spriteId != 1) {
                applyActionCase(sprite, 7);
                return;
            }
            // First defeat of spriteId 1: the script named renwu0 is loaded, specialGauge is zeroed,
            // firstRun is cleared and health is refilled, so the next defeat is final. With
            // autoFight or allowSpecial this step is skipped and no action is chosen.
            if (!this.allowSpecial && !autoFight) {
                startScript("renwu0");
                specialGauge = 0;
                firstRun = false;
                applyActionCase(sprite, 0);
                sprite.stats[STAT_HEALTH] = sprite.stats[STAT_MAX_HEALTH];
            }
        }
    }

    /**
     * Per-frame update for sprites using applyActionAir. Their animation ids come in three groups
     * of eight (0-7, 8-15 and 16-23), with the same role at the same offset: for example 3, 11 and
     * 19 are all the hit reaction. positionSprite picks the group from animationVariant. The steps run in
     * the same order as updateSprite3, without the scripted events for particular spriteIds.
     */
    private void updateEnemy(Sprite sprite) {
        // A null sprite is ignored.
        if (sprite == null) {
            return;
        }
        // Unlike updateSprite3, a KNOCKBACK_HIT hit here also sets STAT_HIT_LABEL_TIMER to 25. applyActionAir is
        // always given a base id from 0 to 7.
        if (sprite.flags[KNOCKBACK_HIT]) {
            applyDamage(sprite);
            sprite.stats[STAT_HIT_LABEL_TIMER] = 25;
            applyActionAir(sprite, 5);
        } else if (sprite.flags[WAS_HIT]) {
            applyDamage(sprite);
            sprite.stats[STAT_HIT_LABEL_TIMER] = 25;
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
                        startShake(true);
                        break;
                    }
                    if (player.frameIndex == 3) {
                        startShake(true);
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
                        startShake(true);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 23: {
                    if (player.frameIndex >= 5) {
                        applyActionAir(sprite, 5);
                        startShake(false);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 24: {
                    if (player.frameIndex >= 13) {
                        startShake(true);
                        applyActionAir(sprite, 5);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 25: {
                    if (player.frameIndex >= 6) {
                        startShake(true);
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
                        startShake(true);
                        break;
                    }
                    applyActionAir(sprite, 3);
                    break;
                }
                case 35: {
                    if (player.frameIndex > 10 && player.frameIndex < 34) {
                        applyActionAir(sprite, 4);
                        if (player.frameIndex < 26) {
                            startShake(false);
                            break;
                        }
                        break;
                    }
                    if (player.frameIndex >= 36) {
                        applyActionAir(sprite, 5);
                        startShake(true);
                        break;
                    }
                    applyActionAir(sprite, 3);
                    break;
                }
                case 36: {
                    if (player.frameIndex > 13) {
                        applyActionAir(sprite, 5);
                        startShake(true);
                        break;
                    }
                    if (player.frameIndex > 6) {
                        applyActionAir(sprite, 4);
                        startShake(false);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
                case 37: {
                    if (player.frameIndex > 30) {
                        applyActionAir(sprite, 5);
                        startShake(true);
                        break;
                    }
                    if (player.frameIndex > 16) {
                        applyActionAir(sprite, 4);
                        startShake(false);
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
                        startShake(false);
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
                        startShake(true);
                        break;
                    }
                    applyActionAir(sprite, 4);
                    break;
                }
            }
        }
        // Same freeze countdown as in updateSprite3: nothing moves or animates until
        // tileData[FREEZE_TIMER] reaches zero.
        if (sprite.tileData[FREEZE_TIMER] > 0) {
            --sprite.tileData[FREEZE_TIMER];
            sprite.stepX = 0;
            sprite.stepY = 0;
            return;
        }
        switch (sprite.animationId) {
            case 0:
            case 8:
            case 16: {
                if (sprite.stats[STAT_STEP_X] != 0 || sprite.stats[STAT_STEP_Y] != 0) {
                    applyActionAir(sprite, 1);
                    break;
                }
                break;
            }
            case 1:
            case 9:
            case 17: {
                if (sprite.stats[STAT_STEP_X] == 0 && sprite.stats[STAT_STEP_Y] == 0) {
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
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                this.performAttack();
                break;
            }
            case 6:
            case 14:
            case 22: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            }
            case 10: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                this.performAttack();
                break;
            }
            case 18: {
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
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
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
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
                sprite.stats[STAT_STEP_X] = ((sprite.flipBits == 0) ? -1 : 1);
                if (sprite.frameIndex < 1) {
                    sprite.stepX = 0;
                } else {
                    sprite.stepX = sprite.stats[STAT_STEP_X] * 2;
                }
                sprite.stepY = 0;
                break;
            }
            case 5:
            case 13:
            case 21: {
                // Knockback slide that slows down by 2 each frame
                sprite.stats[STAT_STEP_X] = ((sprite.flipBits == 0) ? -1 : 1);
                sprite.stepX = sprite.stats[STAT_STEP_X] * sprite.stats[knockbackSpeedSlot];
                sprite.stepY = 0;
                sprite.stats[knockbackSpeedSlot] -= 2;
                break;
            }
            default: {
                sprite.stepX = sprite.stats[STAT_STEP_X] * speedX;
                sprite.stepY = sprite.stats[STAT_STEP_Y] * speedY;
                break;
            }
        }
        this.levelData.moveSprite(sprite);
        if (sprite.stepFrame()) {
            // The repeat check reads template set 2, as the follow-up below does, and
            // animationId % 8 maps the id back to its base. For example, when animation 19 ends,
            // action 3 is applied again.
            if (GameData.actionTemplates[2][sprite.animationId][0] != GameData.typeChained) {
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
                    if (Mission.getInstance().type != 5 || GameData.currentMap != this.state) {
                        spriteManager.remove(sprite);
                        return;
                    }
                    if (Mission.getInstance().state == 1) {
                        spriteManager.remove(sprite);
                        return;
                    }
                }
                positionSprite(sprite);

            } else if ((sprite.stats[STAT_HEALTH] <= 0
                    && sprite.animationId == 6)
                    || (sprite.stats[STAT_HEALTH] <= 0
                            && sprite.animationId == 14)
                    || (sprite.stats[STAT_HEALTH] <= 0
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
                applyActionAir(sprite, GameData.actionTemplates[2][sprite.animationId][3]);
            }
        }
    }

    // Resets the sprite and places it just off screen, on the side away from the player
    private void positionSprite(Sprite sprite) {
        // When chainedMissionDone is true nothing is reset, and the sprite stays where it died.
        if (!this.chainedMissionDone) {
            // animationVariant 0, 1 or 2 selects the animation group starting at 0, 8 or 16, at frame 0;
            // any other value keeps the current animation.
            if (sprite.animationVariant == 0) {
                sprite.setAnimation(0, 0);
            } else if (sprite.animationVariant == 1) {
                sprite.setAnimation(8, 0);
            } else if (sprite.animationVariant == 2) {
                sprite.setAnimation(16, 0);
            }
            // Stats are reinitialised on every return, whichever branch set the animation.
            initUnitStats(sprite);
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
	/*
	 * Holds one level's gameplay state in public fields and runs the per-frame enemy and boss
	 * behaviour. update dispatches on GameData.appMode and screenMode, and updateGroupFive drives every
	 * layer-5 sprite through canActAfterDelays's stun countdowns and then an AI routine chosen by spriteId. Each
	 * AI routine either starts an attack through applyActionCase or applyActionAir, or, when its
	 * THINK_TIMER think timer runs out, rerolls a movement state with rollNextState and applies it. Most
	 * byte fields are slot indices into each Sprite's stats and tileData arrays; any that are never
	 * assigned index slot 0. The static fields are shared by every instance.
	 */


    public boolean    dialogShowing     = false;
    public boolean    dialogDone        = false;
    public boolean    whiteFadeInStarted   = false;
    public boolean    whiteFadeOutRequested    = false;
    public int        hopPhase = 0;
    public boolean    actionBlocked = false;
    public boolean    actionLocked  = false;
    public boolean    messageShown     = false;
    public int  blinkTick  = 0;

    public int coins = 0;
    public Image      badgeIcon;

    public int kills = 0;
    /**
     * Horizontal position of the combo popup, slid left 20 pixels per frame until it reaches its
     * rest position.
     */
    /**
     * Pushed out to GameCanvas.width + 100 whenever the chain counter expires.
     */
    public int comboPopupX;
    public int frameTick2;

    /**
     * Applies the side effects of a ground action, then always starts the animation numbered by
     * the action at frame 0 and clears stopped. Actions 3, 4 and 5 spawn a pooled effect at the
     * sprite and set FREEZE_TIMER to 2. Action 5 also sets STAT_TIME to 20, 4 increments counterSlot, 6
     * clears it, and 0 and 9 zero the velocity. Actions without a case, such as 2 and 10, only
     * change the animation.
     */
    private void applyActionCase(Sprite sprite, int action) {
        switch (action) {
            case 5:
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FREEZE_TIMER] = 2;
                sprite.stats[STAT_TIME] = 20;
                break;
            case 6:
                sprite.stats[counterSlot] = 0;
                break;
            case 9:
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            case 4:
                sprite.stats[counterSlot]++;
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FREEZE_TIMER] = 2;
                break;
            case 3:
                // Action 3 becomes 4 when health has dropped below zero or animation 4 is already
                // playing. The effect still spawns, but animation 4 is started instead of 3.
                if (sprite.stats[STAT_HEALTH] < 0 || sprite.animationId == 4) {
                    action = 4;
                }
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FREEZE_TIMER] = 2;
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
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            default:
                break;
        }
        sprite.setAnimation(action, 0);
        sprite.stopped = false;
    }

    /**
     * Same side effects as applyActionCase, but each action is accepted in three forms 8 apart
     * (for example 5, 13 and 21). The animation started is action + 8 * animationVariant, so action 2
     * plays 2, 10 or 18 for animationVariant 0, 1 or 2.
     */
    private void applyActionAir(Sprite sprite, int action) {
        switch (action) {
            case 5:
            case 21:
            case 13:
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FREEZE_TIMER] = 2;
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
                sprite.stats[STAT_STEP_X] = 0;
                sprite.stats[STAT_STEP_Y] = 0;
                break;
            case 4:
            case 20:
            case 12:
                spawnFromPool(sprite.x, sprite.y);
                sprite.stats[counterSlot]++;
                sprite.tileData[FREEZE_TIMER] = 2;
                break;
            case 3:
            case 11:
            case 19:
                // The upgrade to action 4 happens before the offset is added, so with animationVariant 1
                // the animation played is 12.
                if (sprite.stats[STAT_HEALTH] < 0 || sprite.animationId == 4) {
                    action = 4;
                }
                spawnFromPool(sprite.x, sprite.y);
                sprite.tileData[FREEZE_TIMER] = 2;
                break;
            default:
                break;
        }
        sprite.setAnimation(action + (8 * sprite.animationVariant), 0);
        sprite.stopped = false;
    }

    /**
     * Confirm asks the platform to open a link, ignores any exception from that request, and then
     * shuts the MIDlet down. Cancel shuts it down without making the request.
     */
    private void openWebsiteAndExit() {
        if (GameCanvas.isKeyPressed(65536) || isStartPressed()) {
            try {
                GraphicsUtil.midlet.platformRequest("http://portal.example");
            } catch (Exception e) {}
            GameMIDlet.getInstance().destroyApp(true);
            return;
        }
        if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
            GameMIDlet.getInstance().destroyApp(true);
        }
    }

    /**
     * Per-frame entry point. In appMode 1 it runs the handler for the current screenMode. In appMode
     * 2, any of the listed keys or the start press sets appMode back to 0.
     */
    public final void update() {
        switch (GameData.appMode) {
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
                        runCurrentStep(GameData.currentMap);
                        break;
                    case 26:
                        advanceLogo();
                        break;
                    case 4:
                        updateCameraPan();
                        break;
                    case 7:
                        // Screen 7 waits for a cancel press and then returns to state 0.
                        if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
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
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536) || isStartPressed()) {
                    GameData.appMode = 0;
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs each subsystem's per-frame update once, in this fixed order: rewards, background scroll, sprite
     * groups, visibility, scrolling, drops, orbiters, shots.
     */
    private void updateSubsystems() {
        updateRewardState();
        updateBackgroundScroll();
        updateBulletEffects();
        loopSavePointAnimations();
        updateSprites();
        loopSceneryAnimations();
        updateSpriteVisibility();
        scrollEntities();
        updateDrops();
        updateOrbiters();
        updateShots();
    }

    /**
     * Forwards the current input values to the Mission handler that matches mission.type. Types
     * other than 1, 3, 4, 5 and 6 get no call. When messageBoxOpen is set, it then shows message in a
     * dialog and marks the hint visible.
     */
    private void notifyMission() {
        Mission mission = Mission.getInstance();
        if (1 == mission.type) {
            mission.onCollect(collectedItemId);
        } else if (3 == mission.type) {
            mission.onCondition(currentSceneId, chainedMissionDone);
        } else if (4 == mission.type) {
            mission.onPairDone(currentSceneId, direction);
        } else if (5 == mission.type) {
            mission.onTimerTick(currentSceneId);
        } else if (6 == mission.type) {
            mission.onSequenceStep(currentSceneId);
        }

        if (messageBoxOpen) {
            hintVisible = true;
            showDialog(message);
        }
    }

    /**
     * Only sprites with spriteId 26 in layer 3 are updated.
     */
    private void updateGroupThree() {
        for (byte i = 0; i < SpriteLayers.layers[3].length; i++) {
            if (SpriteLayers.layers[3][i].spriteId == 26) {
                updateSprite(SpriteLayers.layers[3][i]);
            }
        }
    }

    /**
     * Ticks the combo, chain and animation countdowns, updates and turns the player, then refills
     * the bar. The refill fires once gaugeRegenTick exceeds 1000 / delay. With a delay of 50
     * the threshold is 20, so the refill runs on every 22nd call.
     */
    private void updatePlayer() {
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
            // With the chain expired, the chain level drops back to 1 and comboPopupX moves just
            // beyond the screen width.
            comboPopupX = GameCanvas.width + 100;
            chainLevel = 1;
        }

        if (comboWindow > 0) {
            comboWindow--;
        } else {
            comboIndex = 0;
            comboWindow = 0;
        }
        updatePlayerAction(player);

        tryTurn(player, dirX);
        if (gaugeRegenTick > 1000 / GameCanvas.delay ) {
            specialGauge = specialGauge + specialGaugeRegen;
            gaugeRegenTick = 0;

            // Caps the gauge at maxSpecialGauge, so a refill never exceeds the maximum.
            if (specialGauge > maxSpecialGauge) {
                specialGauge = maxSpecialGauge;
            }
        } else {
            gaugeRegenTick++;
        }
    }

    /**
     * Restores the boolean state, the static bossEnraged and the screen fade to their declared
     * starting values. Fields such as messageBoxOpen, coins, kills and the combo counters are left
     * unchanged.
     */
    private void resetFlags2() {
        bossReturning = false;
        bossEnraged = false;
        paused = false;
        dialogShowing = false;
        dialogDone = false;
        active = true;
        fadeToBlack = false;
        rowFadeStarted = false;
        rowFadeInDone = true;
        loading = false;
        rowFadeOutDone = true;
        whiteFadeInStarted = false;
        whiteFadeInDone = true;
        whiteFadeOutRequested = false;
        whiteFadeOutDone = true;
        hopPhase = 0;
        actionBlocked = false;
        actionLocked = false;
        finished = false;
        messageShown = false;
        busy2 = false;
        cameraLocked = false;
        gaugeFillStarted = false;
        gaugeFillDone = true;
        exploded = false;
        blinkTick = 0;
        ScreenEffects.fadeAlpha = 0;
        ScreenEffects.whiteLevel = 0x00FFFFFF;
    }

    /**
     * Clears dashAttackQueued along with the WAS_HIT and KNOCKBACK_HIT flags on enemies and the boss.
     */
    private void clearFlagsAll() {
        dashAttackQueued = false;
        for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
            SpriteLayers.layers[5][i].flags[WAS_HIT] = false;
            SpriteLayers.layers[5][i].flags[KNOCKBACK_HIT] = false;
        }
        if (bossSprite != null) {
            bossSprite.flags[WAS_HIT] = false;
        }
    }

    /**
     * Each layer-5 sprite gets its hit-effect tick first, then its AI and physics step in updateGroupFiveSprite.
     */
    private void updateGroupFive() {
        for (byte i = 0; i < SpriteLayers.layers[5].length; i++) {
            tickHitEffect(SpriteLayers.layers[5][i]);
            updateGroupFiveSprite(SpriteLayers.layers[5][i]);
        }
    }

    /**
     * Returns true only when ATTACK_DELAY, HURT_DELAY and FALL_DELAY are all zero or below. Otherwise it
     * decrements the first positive one and returns false, so the counters drain in order. With
     * ATTACK_DELAY at 2 and HURT_DELAY at 1, the calls return false, false, false and then true on the fourth call.
     */
    private boolean canActAfterDelays(Sprite s) {
        if (s.tileData == null) {
            System.out.println(new StringBuffer()
                .append("sprite type is ")
                .append(s.spriteId)
                .toString());
        }

        if (s.tileData[ATTACK_DELAY] > 0) {
            s.tileData[ATTACK_DELAY]--;
            return false;
        } else if (s.tileData[HURT_DELAY] > 0) {
            s.tileData[HURT_DELAY]--;
            return false;
        } else if (s.tileData[FALL_DELAY] > 0) {
            s.tileData[FALL_DELAY]--;
            return false;
        }
        return true;
    }

    /**
     * AI runs only when canActAfterDelays allows it. Ids 1, 5, 6 and 7 wait until aiWaitCount reaches 20.
     * That counter is one field shared by all sprites, so every waiting call from any of them adds
     * one. Ids 2 and 4 patrol when animationVariant is 2 and idle otherwise.
     */
    private void updateGroupFiveSprite(Sprite s) {
        if (canActAfterDelays(s)) {
        switch (s.spriteId) {
            case 1:
                if (aiWaitCount >= 20) {
                    updateWalker(s);
                } else {
                    aiWaitCount++;
                }
                break;
            case 2:
            case 4:
                if (s.animationVariant == 2) {
                    patrolActor(s);
                } else {
                    updateIdle(s);
                }
                break;
            case 3:
                updateIdle(s);
                break;
            case 5:
                if (aiWaitCount >= 20) {
                    updateRunner(s);
                } else {
                    aiWaitCount++;
                }
                break;
            case 6:
                if (aiWaitCount >= 20) {
                    updateJumper(s);
                } else {
                    aiWaitCount++;
                }
                break;
            case 7:
                if (aiWaitCount >= 20) {
                    updateChaser(s);
                } else {
                    aiWaitCount++;
                }
                break;
            case 8:
                updateShooter(s);
        }

        }

        // Runs even when canActAfterDelays blocked the AI, so a stunned sprite still moves and animates. Ids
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
    private void updateGroupTwelve() {
      for (byte i = 0; i < SpriteLayers.layers[12].length; i++) {
        updateSprite3(SpriteLayers.layers[12][i]);
      }
    }

    /**
     * While not paused, a boss with spriteId 27 applies its instant effects and adjacent attack
     * every frame, and its flyer AI is additionally gated by canActAfterDelays. Other bosses use hover AI.
     * Movement and turning by stats[STAT_STEP_X] run even while paused.
     */
    private void updateBoss() {
        if (bossSprite != null) {
        if (!paused) {

            if (bossSprite.spriteId == 27) {
                applyInstantEffects();
                triggerAdjacentAttack();

                if (canActAfterDelays(bossSprite)) {
                    updateFlyer(bossSprite);
                }

            } else {

                if (canActAfterDelays(bossSprite)) {
                    updateHover(bossSprite);
                }

            }
        }

        updateSprite3(bossSprite);
        tryTurn(bossSprite, bossSprite.stats[STAT_STEP_X]);
        }
    }

    /**
     * Flips the sprite to match its horizontal velocity: stats[STAT_STEP_X] 1 means flipBits 0 and -1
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

        if ((s.stats[STAT_STEP_X] == 1 && s.flipBits == 1) || (s.stats[STAT_STEP_X] == -1 && s.flipBits == 0)) {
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
     * Does nothing while paused, in special mode, when currentMap is 5, or while animations 3 to 8 or
     * 12 play. Otherwise the priorities are: action 2 in reach, then a special from half range
     * when the gauge is at least 100, then a random 10 or 11 when near, else the think timer.
     * Excluding animations 2, 10 and 11 keeps an attack already under way from restarting.
     */
    private void updateWalker(Sprite s) {
        if (!paused && !isSpecialMode()) {

            if (GameData.currentMap == 5) {
                return;
            }

            if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                    && s.animationId != 7 && s.animationId != 8) {
                if (s.animationId == 12) {
                    return;
                }

                if (isInReach(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {
                    applyActionCase(s, 2);
                } else if (isInHalfRange(s) && s.stats[STAT_CHARGE] >= 100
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
                    s.tileData[THINK_TIMER]--;
                    if (s.tileData[THINK_TIMER] <= 0) {

                        s.stats[STAT_MOVE_STATE] = rollNextState(s);
                        // Rerolls until the state suits the distance. Beyond a third of the screen
                        // width, state 3 is excluded; within it, including under 3 px, state 1 is
                        // excluded. On a 240 px screen the boundary is 80 px. The loops end only
                        // once rollNextState returns something else.
                        if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                            while(s.stats[STAT_MOVE_STATE] == 3) {
                                s.stats[STAT_MOVE_STATE] = rollNextState(s);
                            }
                        } else if (Math.abs(s.x - player.x) < 3) {

                            while(s.stats[STAT_MOVE_STATE] == 1) {
                                s.stats[STAT_MOVE_STATE] = rollNextState(s);
                            }
                        } else if (Math.abs(s.x - player.x) <= GameCanvas.width / 3) {

                            while(s.stats[STAT_MOVE_STATE] == 1) {
                                s.stats[STAT_MOVE_STATE] = rollNextState(s);
                            }
                        }
                        s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);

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

                if (isInPatrolRange(s) && s.stats[STAT_CHARGE] >= 100
                        && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                        && (allowSpecial || !autoFight)) {

                    costSlot = 2;
                    loadCharacter(s);
                } else if (isInReach(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {
                    applyActionCase(s, 2);
                } else if (isNearPlayer(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {

                    applyActionCase(s, 11);
                } else {
                    s.tileData[THINK_TIMER]--;
                    if (s.tileData[THINK_TIMER] <= 0) {

                        s.stats[STAT_MOVE_STATE] = rollNextState(s);
                        if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                            while(s.stats[STAT_MOVE_STATE] == 3) {
                                s.stats[STAT_MOVE_STATE] = rollNextState(s);
                            }
                        } else if (Math.abs(s.x - player.x) < 3) {

                            // Only the under-3 px case excludes state 1, so between 3 px and a
                            // third of the width any rolled state is kept.
                            while(s.stats[STAT_MOVE_STATE] == 1) {
                                s.stats[STAT_MOVE_STATE] = rollNextState(s);
                            }
                        }
                        s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);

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

                 if (isInSightRange(s) && s.stats[STAT_CHARGE] >= 100
                         && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                         && (allowSpecial || !autoFight)) {
                     costSlot = 0;

                     loadCharacter(s);
                 } else if (isInReach(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)) {

                     // When in reach and below a third of maximum health, a nonzero roll plays
                     // action 10 and a zero roll falls through to action 2. When healthier, a
                     // nonzero roll plays 2 and a zero roll plays 10.
                     if (s.stats[STAT_HEALTH] < s.stats[STAT_MAX_HEALTH] / 3) {

                         int actionRoll = GameData.randomInRange(0, 4);
                         if (actionRoll != 0) {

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
                     s.tileData[THINK_TIMER]--;
                     if (s.tileData[THINK_TIMER] <= 0) {

                         s.stats[STAT_MOVE_STATE] = rollNextState(s);

                         // 根据距离调整移动逻辑
                         if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                             while(s.stats[STAT_MOVE_STATE] == 3) {
                                 s.stats[STAT_MOVE_STATE] = rollNextState(s);
                             }
                         } else if (Math.abs(s.x - player.x) < 3) {

                             while(s.stats[STAT_MOVE_STATE] == 1) {
                                 s.stats[STAT_MOVE_STATE] = rollNextState(s);
                             }
                         }
                         s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);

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

                 int actionRoll = GameData.randomInRange(0, 100);
                 if (actionRoll == 0) {
                     applyActionCase(s, 9);
                     return;
                 }
             }

             if (isInSightRange(s)  && s.stats[STAT_CHARGE] >= 100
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
                 s.tileData[THINK_TIMER]--;
                 if (s.tileData[THINK_TIMER] <= 0) {

                     s.stats[STAT_MOVE_STATE] = rollNextState(s);

                     if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                         while(s.stats[STAT_MOVE_STATE] == 3) {
                             s.stats[STAT_MOVE_STATE] = rollNextState(s);
                         }
                     } else if (Math.abs(s.x - player.x) < 3) {

                         while(s.stats[STAT_MOVE_STATE] == 1) {
                             s.stats[STAT_MOVE_STATE] = rollNextState(s);
                         }

                     }
                     s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);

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

                 if (isInSightRange(s) && s.stats[STAT_CHARGE] >= 100
                         && (s.animationId != 2 && s.animationId != 10 && s.animationId != 11)
                         && (allowSpecial || !autoFight)) {
                     costSlot = 0;

                     loadCharacter(s);
                 } else if (isInReach(s) && (s.animationId != 2
                         && s.animationId != 10 && s.animationId != 11)) {

                     if (s.stats[STAT_HEALTH] < s.stats[STAT_MAX_HEALTH] / 3) {

                         int actionRoll = GameData.randomInRange(0, 4);
                         if (actionRoll != 0) {
                             if (actionRoll == 1) {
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
                     s.tileData[THINK_TIMER]--;
                     if (s.tileData[THINK_TIMER] <= 0) {

                         s.stats[STAT_MOVE_STATE] = rollNextState(s);

                         if (Math.abs(s.x - player.x) > GameCanvas.width / 3) {

                             while(s.stats[STAT_MOVE_STATE] == 3) {
                                 s.stats[STAT_MOVE_STATE] = rollNextState(s);
                             }
                         } else if (Math.abs(s.x - player.x) < 3) {

                             while(s.stats[STAT_MOVE_STATE] == 1) {
                                 s.stats[STAT_MOVE_STATE] = rollNextState(s);
                             }
                         }

                         s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);

                         applyMoveState(s);
                     }
                 }
             }
         }
    }

    /**
     * While a busy animation plays, THINK_TIMER is pinned at 4, so once it ends the sprite aims on its
     * fourth frame (4, 3, 2, 1, 0). Otherwise action 2 is played when faceNearbyUnit reports a
     * hit and no 2, 10 or 18 attack is running. This routine does not refill THINK_TIMER, so aimActor
     * is called on every frame the timer stays at 0 or below.
     */
    private void updateFlyer(Sprite s) {
         if (s.animationId != 3 && s.animationId != 5 && s.animationId != 4 && s.animationId != 6
                 && s.animationId != 7 && s.animationId != 8
                 && s.animationId != 13 && s.animationId != 14 && s.animationId != 12) {
             if (faceNearbyUnit(s) && (s.animationId != 2 && s.animationId != 10 && s.animationId != 18)) {

                 applyActionCase(s, 2);
             } else {

                 s.tileData[THINK_TIMER]--;
                 if (s.tileData[THINK_TIMER] <= 0) {
                     aimActor(s);
                     return;
                 }
                 return;
             }
         } else {
             s.tileData[THINK_TIMER] = 4;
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
                s.tileData[THINK_TIMER]--;
                if (s.tileData[THINK_TIMER] <= 0) {

                    aimActor(s);
                }
            } else {
                s.tileData[THINK_TIMER] = 4;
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
                s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);
                return;
            }

            if (isInReach(s)) {

                // The air variant plays 2 + 8 * animationVariant, matching whichever movement row the
                // sprite is using.
                applyActionAir(s, 2);
                return;
            }

            s.tileData[THINK_TIMER]--;
            if (s.tileData[THINK_TIMER] <= 0) {

                s.stats[STAT_MOVE_STATE] = rollNextState(s);

                // Idle sprites apply only the under-3 px rule, so state 3 is never excluded for
                // them at any distance.
                if (Math.abs(s.x - player.x) < 3) {

                    while(s.stats[STAT_MOVE_STATE] == 1) {
                        s.stats[STAT_MOVE_STATE] = rollNextState(s);
                    }
                }
                s.tileData[THINK_TIMER] = (byte)GameData.randomInRange(s.tileData[THINK_TIMER_MAX] - 5, s.tileData[THINK_TIMER_MAX]);

                applyMoveState(s);
            }
    }
	/*
	 * Drives per-frame game logic for a scene: updateScreen dispatches on screenMode, and in the play
	 * mode reads keys through GameCanvas to move, attack, use items, talk to targets and open other
	 * screens. Enemy actors are steered by a weighted random movement state (rollNextState,
	 * applyMoveState), chosen whenever a per-actor countdown in tileData runs out. The resulting
	 * direction is written into the actor's stats at STAT_STEP_X and STAT_STEP_Y. Collision scans over
	 * SpriteLayers set shared fields such as touchingTarget, target and onSavePoint, which the input handlers
	 * read afterwards, so for the handlers to see current values the scans have to run earlier in the
	 * frame. Story progress is kept as cursors in GameData that advance only when the current level
	 * equals the next entry of a level table.
	 */

	public Sprite trackedSprite= null;
	/**
	 * Indices into a trigger area's stats giving its left edge, top edge, width and height for
	 * isWithinBox; borderColor is the index used for the height.
	 */
	public byte boxX;
	public byte boxY;
	public byte boxWidth;
	public byte borderColor;
    /**
     * Horizontal scroll offset subtracted from every tile in drawScrollingBackground.
     */
	/**
	 * Holds the camera x shifted right by 4, written by updateBackgroundScroll.
	 */
	public int backgroundScrollX;
	public byte attackCursor;
	/**
	 * musicTimerStart is when the screen-9 music timer started (0 when idle), and musicTimerDelay is the
	 * delay in milliseconds before the music switches back.
	 */
	public long musicTimerDelay = 7000L;
	public long musicTimerStart;
	public boolean chattingWithTarget;
	/**
	 * Milliseconds the player must stay in animation 3 before changeAction moves it to action 4.
	 */
	public int holdDelay = 500;
	/**
	 * Frames since a key was last tapped; both play input handlers increment it and reset it to 0
	 * on a tap.
	 */
	public int loadedTicks;

/**
 * Per-frame step for a roaming actor. It does nothing while paused or in special mode, and it
 * holds a fresh countdown during animations 18 to 23. When the player is within a screen width on
 * nearly the same row, it hands over to applyActionAir with 2. Otherwise it counts down
 * tileData[THINK_TIMER] and picks a new state at zero.
 */
private void patrolActor(final Sprite actor) {
        if (this.paused || isSpecialMode()) {
            return;
        }
        if (actor.animationId == 19 || actor.animationId == 20 || actor.animationId == 21 || actor.animationId == 22 || actor.animationId == 23 || actor.animationId == 18) {
            // Resetting instead of decrementing keeps the actor from rolling a new state
            // mid-animation; with THINK_TIMER_MAX at 20 the countdown becomes a value from 15 to 20.
            actor.tileData[this.THINK_TIMER] = (byte)GameData.randomInRange(actor.tileData[this.THINK_TIMER_MAX] - 5, actor.tileData[this.THINK_TIMER_MAX]);
            return;
        }
        if (isNearPlayer(actor)) {
            applyActionAir(actor, 2);
            return;
        }
        --actor.tileData[this.THINK_TIMER];
        // When the countdown runs out, roll a new movement state and restart the countdown
        if (actor.tileData[this.THINK_TIMER] <= 0) {
            actor.stats[this.STAT_MOVE_STATE] = rollNextState(actor);
            // When the actor is already within 3 pixels of the player horizontally, state 1 (close
            // in horizontally) is rolled again, so the actor does not keep stepping across the
            // player's column.
            if (Math.abs(actor.x - this.player.x) < 3) {
                while (actor.stats[this.STAT_MOVE_STATE] == 1) {
                    actor.stats[this.STAT_MOVE_STATE] = rollNextState(actor);
                }
            }
            actor.tileData[this.THINK_TIMER] = (byte)GameData.randomInRange(actor.tileData[this.THINK_TIMER_MAX] - 5, actor.tileData[this.THINK_TIMER_MAX]);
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
                actor.stats[this.STAT_STEP_X] = -1;
            }
            else if (actor.x < this.player.x) {
                actor.stats[this.STAT_STEP_X] = 1;
            }
            else {
                actor.stats[this.STAT_STEP_X] = 0;
            }
        }
        if (Math.abs(actor.y - this.player.y) > 30) {
            if (actor.y > this.player.y) {
                actor.stats[this.STAT_STEP_Y] = -1;
            }
            else if (actor.y < this.player.y) {
                actor.stats[this.STAT_STEP_Y] = 1;
            }
            else {
                actor.stats[this.STAT_STEP_Y] = 0;
            }
        }
    }

/**
 * Turns the rolled movement state into per-axis directions: 0 stands still, 1 moves horizontally
 * toward the player, 2 moves vertically toward the player, and 3 moves horizontally away; any
 * other value leaves the directions unchanged.
 */
private void applyMoveState(final Sprite actor) {
        switch (actor.stats[this.STAT_MOVE_STATE]) {
            case 0: {
                actor.stats[this.STAT_STEP_X] = 0;
                actor.stats[this.STAT_STEP_Y] = 0;
              
                break;
            }
            case 1: {
                actor.stats[this.STAT_STEP_Y] = 0;
                if (actor.x > this.player.x) {
                    actor.stats[this.STAT_STEP_X] = -1;
                }
                else if (actor.x < this.player.x) {
                    actor.stats[this.STAT_STEP_X] = 1;
                }
                else {
                    actor.stats[this.STAT_STEP_X] = 0;
                }
              
                break;
            }
            case 2: {
                actor.stats[this.STAT_STEP_X] = 0;
                if (actor.y > this.player.y) {
                    actor.stats[this.STAT_STEP_Y] = -1;
                }
                else if (actor.y < this.player.y) {
                    actor.stats[this.STAT_STEP_Y] = 1;
                }
                else {
                    actor.stats[this.STAT_STEP_Y] = 0;
                }
              
                break;
            }
            case 3: {
                // The sign is reversed here: an actor right of the player gets +1 and keeps moving
                // right, and equal x gives -1 rather than 0.
                actor.stats[this.STAT_STEP_X] = ((actor.x > this.player.x) ? 1 : -1);
                actor.stats[this.STAT_STEP_Y] = 0;
                break;
            }
        }
    }

/**
 * Faces the actor toward the first layer-5 sprite within 60 pixels horizontally and 10 vertically,
 * calls tryTurn with that direction and returns true; it returns false if none qualifies. At equal
 * x the earlier STAT_STEP_X value is kept.
 */
private boolean faceNearbyUnit(final Sprite actor) {
        for (byte unitIndex = 0; unitIndex < SpriteLayers.layers[5].length; ++unitIndex) {
            if (Math.abs(SpriteLayers.layers[5][unitIndex].x - actor.x) < 60 && Math.abs(SpriteLayers.layers[5][unitIndex].y - actor.y) < 10) {
                if (SpriteLayers.layers[5][unitIndex].x < actor.x) {
                    actor.stats[this.STAT_STEP_X] = -1;
                }
                else if (SpriteLayers.layers[5][unitIndex].x > actor.x) {
                    actor.stats[this.STAT_STEP_X] = 1;
                }
                tryTurn(actor, actor.stats[this.STAT_STEP_X]);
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
        return (Math.abs(this.player.x - actor.x) <= actor.stats[this.STAT_REACH] && Math.abs(this.player.y - actor.y) < 10) || (this.bossSprite != null && Math.abs(this.bossSprite.x - actor.x) <= actor.stats[this.STAT_REACH] && Math.abs(this.bossSprite.y - actor.y) < 10);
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
        return Math.abs(this.player.y - actor.y) < 10 && Math.abs(this.player.x - actor.x) < actor.stats[this.STAT_REACH] + 30;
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
        final int stateRoll = GameData.randomInRange(1, 100);
        byte weightTotal = 0;
        for (int i = 0; i < sprite.stateWeights[0].length; ++i) {
            weightTotal += sprite.stateWeights[1][i];
            if (stateRoll < weightTotal) {
                return sprite.stateWeights[0][i];
            }
        }
        return 0;
    }

/**
 * Clears touchingTarget, then, only in special mode, checks the player against every sprite in layer 12
 * and then layer 5. The last overlapping sprite becomes target, so a layer-5 hit overrides a
 * layer-12 one. Outside special mode the flag stays false.
 */
private void findTalkTarget() {
        this.touchingTarget = false;
        if (isSpecialMode()) {
            for (int i = 0; i < SpriteLayers.layers[12].length; ++i) {
                final Sprite target = SpriteLayers.layers[12][i];
                if (SpriteLayers.collides(this.player, 1, target, 1)) {
                    this.touchingTarget = true;
                    this.target = target;
                }
            }
            for (int j = 0; j < SpriteLayers.layers[5].length; ++j) {
                final Sprite target = SpriteLayers.layers[5][j];
                if (SpriteLayers.collides(this.player, 1, target, 1)) {
                    this.touchingTarget = true;
                    this.target = target;
                }
            }
        }
    }

/**
 * Each sprite with id 44 in layer 10 rewrites onSavePoint, so the result reflects the last such
 * sprite in the layer; when the layer has none, the flag keeps its previous value.
 */
private void updateSavePointFlag() {
        for (int i = 0; i < SpriteLayers.layers[10].length; ++i) {
            if (SpriteLayers.layers[10][i].spriteId == 44) {
                final Sprite sprite = SpriteLayers.layers[10][i];
                if (SpriteLayers.collides(this.player, 1, sprite, 2)) {
                    this.onSavePoint = true;
                    continue;
                }
                this.onSavePoint = false;
            }
        }
    }

/**
 * Calls resetBattle with the stored targetMapId and state of every visible switch sprite (id 23 in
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
                    this.resetBattle(sprite.targetMapId, sprite.state);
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
 * Bounds are inclusive on all four sides: with bounds[boundX] 10 and bounds[boundWidth] 20, x values from 10 to 30
 * count as inside.
 */
private boolean isWithinBox(final Sprite sprite, final Sprite area) {
        return sprite.x <= area.bounds[this.boundX] + area.bounds[this.boundWidth] && sprite.x >= area.bounds[this.boundX] && sprite.y <= area.bounds[this.boundY] + area.bounds[this.boundHeight] && sprite.y >= area.bounds[this.boundY];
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
                        this.startScript("begin3");
                        this.begun = true;
                    }
                    else if (GameData.currentMap == 21 && (this.level == 44 || this.level == 50)) {
                        if (this.chainedMissionDone && this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 12 && this.level == 22) {
                        if (this.chainedMissionDone && this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 24 && this.level == 38) {
                        if (this.chainedMissionDone && this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 44 && this.level == 55) {
                        if (this.chainedMissionDone && this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 40 && this.level == 58) {
                        if (this.chainedMissionDone && this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 16 && this.level == 76) {
                        // Level 76 additionally needs the mission to be in state 1.
                        if (this.chainedMissionDone && Mission.getInstance().state == 1 && this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 56 && this.level == 80) {
                        // Levels 80 and 84 advance without chainedMissionDone.
                        if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 56 && this.level == 81 && this.chainedMissionDone) {
                        if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 62 && this.level == 83 && this.chainedMissionDone) {
                        if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 49 && this.level == 84) {
                        if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 49 && this.level == 85 && this.chainedMissionDone) {
                        if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (GameData.currentMap == 49 && this.level == 86 && this.chainedMissionDone) {
                        if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                            this.startNextTaskScript();
                            ++GameData.eventLevelCursor;
                        }
                    }
                    else if (this.matchesInputSequence()) {
                        this.startNextTaskScript();
                    }
                }
            }
        }
    }

/**
 * Shifting right by 4 divides by 16 and drops the remainder: a camera x of 100 gives 6.
 */
private void updateBackgroundScroll() {
        this.backgroundScrollX = TileMap.cameraX >> 4;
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
        sprite.stateWeights = new byte[4][];
        switch (sprite.spriteId) {
            case 1: {
                // Types 1 and 5 also seed the countdown here, so their first roll comes after
                // THINK_TIMER_MAX - 5 to THINK_TIMER_MAX ticks.
                sprite.tileData[this.THINK_TIMER] = (byte)GameData.randomInRange(sprite.tileData[this.THINK_TIMER_MAX] - 5, sprite.tileData[this.THINK_TIMER_MAX]);
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 20, 20, 30, 30 }
                };
                break;
            }
            case 2: {
                // A zero weight on the last state means state 3 can never be rolled, because the
                // total already reaches 100 at state 2; these types never retreat.
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 3: {
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 4: {
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 5: {
                sprite.tileData[this.THINK_TIMER] = (byte)GameData.randomInRange(sprite.tileData[this.THINK_TIMER_MAX] - 5, sprite.tileData[this.THINK_TIMER_MAX]);
                // Type 5 is the only type with all four states possible, at 40, 30, 20 and 10
                // percent.
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 20, 10 }
                };
                break;
            }
            case 6: {
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 7: {
                sprite.stateWeights = new byte[][] {
                    new byte[] { 0, 1, 2, 3 },
                    new byte[] { 40, 30, 30, 0 }
                };
                break;
            }
            case 8: {
                sprite.stateWeights = new byte[][] {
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
public final void updateScreen() {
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
                // the same frame sets dialogDone and clears dialogShowing.
                if (this.dialogShowing && GameCanvas.isKeyPressed(262176)) {
                    if (!TypewriterPager.finished) {
                        this.dialog.advance();
                    }
                    if (TypewriterPager.finished) {
                        this.dialogDone = true;
                        this.dialogShowing = false;
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                this.handleInput();
                break;
            }
            case 23: {
                this.updateChallengeMenu();
                break;
            }
            case 9: {
                // Music id 2 runs a timer: the first frame stores the start time, and after
                // musicTimerDelay milliseconds the track switches to 0 in special mode or 1
                // otherwise, if GameData.musicOn is set. musicTimerStart then returns to 0 so the timer
                // can start again.
                if (musicId == 2) {
                    if (this.musicTimerStart == 0L) {
                        this.musicTimerStart = System.currentTimeMillis();
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis >= this.musicTimerStart + this.musicTimerDelay) {
                        if (GameData.musicOn) {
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
                        this.musicTimerStart = 0L;
                    }
                }
                // Key 1 or a touch anywhere on the screen dismisses this mode. Hints are cleared,
                // state 0 is restored, and a pending target is handled the same way as the fire
                // key in handleGroundInput.
                if (GameCanvas.isKeyPressed(1) || GameCanvas.isPointerInRect(0, 0, GameCanvas.width, GameCanvas.height)) {
                    this.hintIndex = 0;
                    this.hintVisible = false;
                    this.messageBoxDismissed = true;
                    this.setState((byte)0);
                    if (this.touchingTarget) {
                        if (this.matchesSequence(this.target)) {
                            this.startNextTaskScript();
                            this.chattingWithTarget = false;
                            this.lastTarget = this.target;
                        }
                        else {
                            this.startChatter(this.target);
                            this.chattingWithTarget = true;
                            this.lastTarget = this.target;
                        }
                    }
                    this.musicTimerStart = 0L;
                    // Dismissing also switches away from music 2 at once instead of waiting for
                    // the timer.
                    if (musicId == 2 && GameData.musicOn) {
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
                this.updateSaveDialog();
                break;
            }
            case 21: {
                this.popPendingItem();
                break;
            }
            case 16: {
                this.updateMenuInput();
                break;
            }
            case 7: {
                this.updateMissionPanel();
                break;
            }
            case 8: {
                this.handleScroll();
                break;
            }
            case 10: {
                this.updatePurchaseDialog();
                break;
            }
            case 18: {
                this.handleModeToggle();
                break;
            }
            case 19: {
                this.updateSubScreen();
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
 * Key 512 starts resetBattle only while the boss is returning, allowSpecial is off and specialGauge
 * has reached maxSpecialGauge; the bar is then emptied. The two key checks are independent, so both can
 * act in one frame.
 */
private void handleRecharge() {
        if (GameCanvas.isKeyPressed(512) && this.bossReturning && !this.allowSpecial && this.specialGauge >= this.maxSpecialGauge) {
            this.resetBattle();
            this.specialGauge = 0;
        }
        if (GameCanvas.isKeyPressed(262176)) {
            this.energy += 10;
        }
    }

/**
 * Key 131072 or the cancel input returns to state 0.
 */
private void updateMissionPanel() {
        if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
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
        if (GameCanvas.isKeyDown(-1)) {
            this.loadedTicks = 0;
        }
        // Opposite directions cancel: holding both left and right gives -1 + 1 = 0.
        this.dirX = (GameCanvas.isKeyDown(16402) ? -1 : 0) + (GameCanvas.isKeyDown(32840) ? 1 : 0);
        this.dirY = (GameCanvas.isKeyDown(4110) ? -1 : 0) + (GameCanvas.isKeyDown(8448) ? 1 : 0);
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
        this.checkDashDoubleTap();
        if (GameCanvas.isKeyPressed(262176)) {
            // touchingTarget and target come from findTalkTarget; the target's sprite id is kept in
            // collectedItemId before notifyMission runs.
            if (this.touchingTarget) {
                this.collectedItemId = (byte)this.target.spriteId;
                this.notifyMission();
                // If notifyMission switched to screen 9, the target is handled instead when
                // that screen is dismissed in updateScreen.
                if (this.screenMode != 9) {
                    if (this.matchesSequence(this.target)) {
                        this.startNextTaskScript();
                        this.chattingWithTarget = false;
                        this.lastTarget = this.target;
                    }
                    else {
                        this.startChatter(this.target);
                        this.chattingWithTarget = true;
                        // Clearing active makes clampPlayerToBounds point the camera at lastTarget
                        // while paused.
                        this.active = false;
                        this.lastTarget = this.target;
                    }
                }
            }
            else if (this.onSavePoint) {
                this.setState((byte)15);
            }
        }
        else if (GameCanvas.isKeyPressed(1) || isFirePressed()) {
            this.setState((byte)8);
        }
        else if (GameCanvas.isKeyPressed(65536) || isStartPressed()) {
            this.setState((byte)1);
        }
        else if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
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
            boolean advanced = false;
            // Each sprite type has its own level table and cursor in GameData, and a match
            // consumes the entry by advancing the cursor, so each entry fires once. For id 11 with
            // zyLevelCursor 2 and zyLevels[2] equal to level, the result is true and zyLevelCursor becomes 3.
            // Ids not listed return false.
            switch (sprite.spriteId) {
                case 11: {
                    if (GameData.zyLevels[GameData.zyLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.zyLevelCursor;
                    break;
                }
                case 13: {
                    if (GameData.zglLevels[GameData.zglLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.zglLevelCursor;
                    break;
                }
                case 10: {
                    if (GameData.ptLevels[GameData.ptLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.ptLevelCursor;
                    break;
                }
                case 1: {
                    if (GameData.ssxLevels[GameData.ssxLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.ssxLevelCursor;
                    break;
                }
                case 9: {
                    if (GameData.sqLevels[GameData.sqLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.sqLevelCursor;
                    break;
                }
                case 27: {
                    if (GameData.hgLevels[GameData.hgLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.hgLevelCursor;
                    break;
                }
                case 4: {
                    if (GameData.fjLevels[GameData.fjLevelCursor] != this.level) {
                        break;
                    }
                    advanced = true;
                    ++GameData.fjLevelCursor;
                    break;
                }
            }
            return advanced;
        }
        return false;
    }

/**
 * Applies the same rule to eventLevels and its cursor eventLevelCursor. Because eventLevelCursor moves inside the
 * loop, consecutive entries equal to the current level are all consumed in one call, at most
 * eventLevels.length of them.
 */
private boolean matchesInputSequence() {
        if (Mission.getInstance().state != 1) {
            return false;
        }
        if (!this.allowSpecial && !ConditionRegistry.autoFight) {
            boolean advanced = false;
            System.out.println("target is" + this.missionTitle);
            System.out.println("des is" + this.pendingText);
            for (int i = 0; i < GameData.eventLevels.length; ++i) {
                if (this.level == GameData.eventLevels[GameData.eventLevelCursor]) {
                    advanced = true;
                    ++GameData.eventLevelCursor;
                }
            }
            return advanced;
        }
        return false;
    }

/**
 * Play input outside special mode: the same idle counter and direction logic as handleGroundInput,
 * plus combo attacks, item keys and the stage banner.
 */
private void handleMovingInput() {
        ++this.loadedTicks;
        if (GameCanvas.isKeyDown(-1)) {
            this.loadedTicks = 0;
        }
        // With specialGauge at 100 or more, key 512 or select outside special mode opens the stage
        // banner unless autoFight or bossEnraged is set. This branch takes the whole frame, so no
        // other input is read.
        if (this.specialGauge >= 100 && (GameCanvas.isKeyPressed(512) || isSelectPressed()) && !isSpecialMode()) {
            if (!ConditionRegistry.autoFight && !ConditionRegistry.bossEnraged) {
                this.loadStageBanner();
            }
        }
        else {
            // In autoFight, the left and right keys set flipBits, and tryTurn uses dirX from the
            // previous frame because dirX is recomputed below.
            if (ConditionRegistry.autoFight) {
                if (GameCanvas.isKeyDown(16402)) {
                    this.player.flipBits = 1;
                }
                else if (GameCanvas.isKeyDown(32840)) {
                    this.player.flipBits = 0;
                }
                tryTurn(this.player, this.dirX);
            }
            // Further input is accepted only in animations 1, 2, 3, 4 and 40; during any other
            // action the method returns here.
            if (this.player.animationId != 40 && this.player.animationId != 2 && this.player.animationId != 3 && this.player.animationId != 4 && this.player.animationId != 1) {
                return;
            }
            this.dirX = (GameCanvas.isKeyDown(16402) ? -1 : 0) + (GameCanvas.isKeyDown(32840) ? 1 : 0);
            this.dirY = (GameCanvas.isKeyDown(4110) ? -1 : 0) + (GameCanvas.isKeyDown(8448) ? 1 : 0);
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
            checkDashDoubleTap();
            if (GameCanvas.isKeyDown(262176)) {
                switch (this.player.animationId) {
                    // A press during action 4 only sets dashAttackQueued.
                    case 4: {
                        this.dashAttackQueued = true;
                        break;
                    }
                    default: {
                        // Continue the current combo while it lasts, otherwise start the basic attack
                        if (this.comboWindow > 0 && this.comboIndex < this.collisionMap[ConditionRegistry.comboRow].length - 1) {
                            // With a combo row of length 3 and comboWindow above 0, presses move
                            // comboIndex from 0 to 1 to 2; the next press starts action 7 again
                            // with the step reset to 0.
                            ++this.comboIndex;
                            changeAction(this.player, this.collisionMap[ConditionRegistry.comboRow][this.comboIndex]);
                            break;
                        }
                        changeAction(this.player, 7);
                        this.comboWindow = 0;
                        this.comboIndex = 0;
                        break;
                    }
                }
                // onSavePoint is checked after the attack, so one press both attacks and opens
                // screen 15.
                if (this.onSavePoint) {
                    this.setState((byte)15);
                }
            }
            else if (GameCanvas.isKeyPressed(1) || isFirePressed()) {
                // challengeActive suppresses screen 8 from key 1 or the fire input.
                if (!this.challengeActive) {
                    this.setState((byte)8);
                }
            }
            else if (GameCanvas.isKeyPressed(2048)) {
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
                    // Any item use resets unitCursor and bagScrollTop.
                    this.unitCursor = 0;
                    this.bagScrollTop = 0;
                }
            }
            else if (GameCanvas.isKeyPressed(1024)) {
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
                    this.unitCursor = 0;
                    this.bagScrollTop = 0;
                }
            }
            else if (GameCanvas.isKeyPressed(65536)) {
                this.setState((byte)1);
            }
            else if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
                this.setState((byte)19);
            }
        }
    }
	/*
	 * Runs several input-driven screens. They are a sprite preview whose view offset the keys move, a
	 * purchase flow over two item lists, a save confirmation dialog with its drawing, a challenge
	 * selection menu, and a screen that spends gold to raise the level. Each update method is a state
	 * machine keyed on one field (dialogMode, saveDialogStep, menuState or rankScreenMode) and advances
	 * at most one step per call, reading keys through GameCanvas queries. All state lives in shared
	 * public fields, and setState((byte) 0) is how a screen is left. drawArchiveDialog renders
	 * whatever step updateSaveDialog has reached.
	 */

    public Sprite focusSprite;
    public int stateTimer = 0;
    public String titleText = null;
    public boolean ready = false;
    public int[][] gridValues;
    public byte currentMode;
    public byte stageId;
    public byte zoneId;
    public int scrollOffset;
    public byte[][] challengeLevelIds;
    public int mapScrollStep;
    public byte saveDialogStep;
    public boolean dialogChoiceYes;
    /**
     * Start time of a blink period in milliseconds, 0 meaning none runs; blinkDuration is the period
     * length compared against it in updateProgress.
     */
    public long blinkStartTime;
    public long blinkDuration;

    /**
     * Any of the leave keys removes every spriteId 24 sprite from layer 1 before switching to
     * state 0. The offset keys are separate ifs, so they still apply on that same call.
     */
    private void handleScroll() {
        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1) || isCancelPressed() || isFirePressed()) {
            for (int i = 0; i < SpriteLayers.layers[1].length; i++) {
                if (SpriteLayers.layers[1][i].spriteId == 24) spriteManager.remove(SpriteLayers.layers[1][i]);
            }
            setState((byte) 0);
        } else if (GameCanvas.isKeyPressed(2048) && frameCounter != currentZone) {
            zoneView = zoneView == 0 ? 1 : 0;
            for (int i = 0; i < SpriteLayers.layers[1].length; i++) {
                Sprite mapPicture;
                if ((mapPicture = SpriteLayers.layers[1][i]).spriteId == 24) {
                    // zoneView 0 shows animation frameCounter and 1 shows currentZone, so each
                    // 2048 press flips every id-24 sprite between the two.
                    if (zoneView == 0) mapPicture.setAnimation(frameCounter, 0); else mapPicture.setAnimation(currentZone, 0);
                }
            }
        }
        if (GameCanvas.isKeyDown(4100)) {
            // Example: mapScrollY 3, mapScrollStep 4 gives -1, which is clamped to 0; the other three
            // keys clamp the same way at their bounds.
            mapScrollY -= mapScrollStep;
            if (mapScrollY < 0) mapScrollY = 0;
        }
        if (GameCanvas.isKeyDown(8448)) {
            mapScrollY += mapScrollStep;
            if (mapScrollY > mapScrollMaxY) mapScrollY = mapScrollMaxY;
        }
        if (GameCanvas.isKeyDown(16400)) {
            mapScrollX -= mapScrollStep;
            if (mapScrollX < 0) mapScrollX = 0;
        }
        if (GameCanvas.isKeyDown(32832)) {
            mapScrollX += mapScrollStep;
            if (mapScrollX > mapScrollMaxX) mapScrollX = mapScrollMaxX;
        }
    }

    /**
     * saveMenuRow serves as a two-option cursor here. Either vertical key flips it between 0 and
     * 1, and confirm then runs resumeGame for 0 or returnToTitle for 1.
     */
    private void handleModeToggle() {
        if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448)) {
            saveMenuRow = (saveMenuRow == 0) ? 1 : 0;
        } else if (GameCanvas.isKeyPressed(262176)) {
            if (saveMenuRow == 0) {
                resumeGame();
                return;
            }
            if (saveMenuRow == 1) returnToTitle();
        }
    }

    private void returnToTitle() {
        // The state switch comes before resetState, and inputPhase is cleared last so the new
        // state starts from phase 0.
        setState((byte) 12);
        resetState();
        inputPhase = 0;
    }

    private void updatePurchaseDialog() {
        switch (dialogMode) {
            // merchantCategoryCursor is clamped to 0..1, and confirm maps it to list mode 2 or 3. The same
            // value goes into merchantCategory, so later steps know where to return.
            case 1:
                if (GameCanvas.isKeyPressed(131072)) {
                    setState((byte) 0);
                } else if (GameCanvas.isKeyPressed(4100)) {
                    merchantCategoryCursor--;
                    if (merchantCategoryCursor < 0) merchantCategoryCursor = 0;
                } else if (GameCanvas.isKeyPressed(8448)) {
                    merchantCategoryCursor++;
                    if (merchantCategoryCursor > 1) merchantCategoryCursor = 1;
                } else if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    dialogMode = 2 + merchantCategoryCursor;
                    merchantCategory = 2 + merchantCategoryCursor;
                }
                break;
            case 2:
                if (GameCanvas.isKeyPressed(131072)) {
                    dialogMode = 1;
                } else if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    // The three outcomes are tested in order. The level requirement comes first,
                    // then ownership (count above 0), and only then the confirm step. Example:
                    // playerLevel 3 with weaponRequiredLevels[weaponCursor] 5 gives mode 8, whose message is
                    // rankNames[5] alongside the item name.
                    if (playerLevel < weaponRequiredLevels[weaponCursor]) {
                        dialogMode = 8;
                        lockedItemName = new StringBuffer(weaponNames[weaponCursor]);
                        requiredRankName = new StringBuffer(rankNames[weaponRequiredLevels[weaponCursor]]);
                    } else if (weaponCounts[weaponCursor] > 0) {
                        dialogMode = 9;
                    } else {
                        // The quantity step (4) comes first: it reads the quantityButtonFocus focus set here, and its
                        // confirm checks the merit and opens the confirm step (7) on its buy button.
                        dialogMode = 4;
                        merchantCategory = 2;
                        quantityButtonFocus = 1;
                    }
                } else if (GameCanvas.isKeyPressed(4100)) {
                    // If the cursor sits on the top visible row, the window scrolls up with it.
                    // Example: weaponScroll 2 and weaponCursor 2 become 1 and 1.
                    if (weaponCursor > 0) {
                        if (weaponScroll == weaponCursor) weaponScroll--;
                        weaponCursor--;
                        GameData.primaryPanel.resetScroll();
                    }
                } else if (GameCanvas.isKeyPressed(8448) && weaponCursor < weaponNameGlyphs.length - 1 - 1) {
                    if (weaponScroll + visibleRows - 1 == weaponCursor) weaponScroll++;
                    weaponCursor++;
                    GameData.primaryPanel.resetScroll();
                }
                break;
            case 3:
                // Mirrors case 2 for the second list, using armorCursor, armorRequiredLevels, armorNames,
                // armorCounts, armorNameGlyphs and armorScroll.
                if (GameCanvas.isKeyPressed(131072)) {
                    dialogMode = 1;
                } else if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    if (playerLevel < armorRequiredLevels[armorCursor]) {
                        dialogMode = 8;
                        lockedItemName = new StringBuffer(armorNames[armorCursor]);
                        requiredRankName = new StringBuffer(rankNames[armorRequiredLevels[armorCursor]]);
                    } else if (armorCounts[armorCursor] > 0) {
                        dialogMode = 9;
                    } else {
                        dialogMode = 4;
                        merchantCategory = 3;
                        quantityButtonFocus = 1;
                    }
                } else if (GameCanvas.isKeyPressed(4100)) {
                    if (armorCursor > 0) {
                        if (armorScroll == armorCursor) armorScroll--;
                        armorCursor--;
                        GameData.primaryPanel.resetScroll();
                    }
                } else if (GameCanvas.isKeyPressed(8448) && armorCursor < armorNameGlyphs.length - 1 - 1) {
                    if (armorScroll + visibleRows - 1 == armorCursor) armorScroll++;
                    armorCursor++;
                    GameData.primaryPanel.resetScroll();
                }
                break;
            // Quantity step. quantityButtonFocus picks between two buttons and buyQuantity ranges from 1 to
            // quantity. Cancel and the quantityButtonFocus 2 button both return to the list with the
            // quantity reset to 1.
            case 4:
                if (GameCanvas.isKeyPressed(131072)) {
                    dialogMode = merchantCategory;
                    buyQuantity = 1;
                } else if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    if (quantityButtonFocus == 2) {
                        dialogMode = merchantCategory;
                        buyQuantity = 1;
                    } else if (quantityButtonFocus == 1) {
                        // Mode 7 follows only when the chosen quantity is affordable, with
                        // buttonFocus reset to its first option; otherwise the mode 5 message
                        // appears.
                        switch (merchantCategory) {
                            case 2:
                                if (canAffordItem(weaponCursor, buyQuantity)) {
                                    dialogMode = 7;
                                    buttonFocus = 0;
                                } else
                                    dialogMode = 5;
                                break;
                            case 3:
                                if (canAffordSkill(armorCursor, buyQuantity)) {
                                    dialogMode = 7;
                                    buttonFocus = 0;
                                } else
                                    dialogMode = 5;
                                break;
                        }
                        // Set after the check, so a later confirm in this state takes the return
                        // branch above.
                        quantityButtonFocus = 2;
                    }
                }
                // Direction keys are read even after a confirm or cancel press
                if (GameCanvas.isKeyPressed(4100)) {
                    quantityButtonFocus = (quantityButtonFocus == 1) ? 2 : 1;
                } else if (GameCanvas.isKeyPressed(8448)) {
                    quantityButtonFocus = (quantityButtonFocus == 1) ? 2 : 1;
                } else if (GameCanvas.isKeyPressed(16400)) {
                    buyQuantity--;
                    if (buyQuantity < 1) buyQuantity = 1;
                } else if (GameCanvas.isKeyPressed(32832)) {
                    buyQuantity++;
                    // Example: quantity 3 and buyQuantity 3 goes to 4, then back to 3.
                    if (buyQuantity > sellQuantity) buyQuantity = sellQuantity;
                }
                break;
            case 5:
                // The -1 mask dismisses this message and returns to the list recorded in
                // merchantCategory.
                if (GameCanvas.isKeyPressed(-1)) {
                    dialogMode = merchantCategory;
                    break;
                }
                break;
            // The purchase runs one buyItem or buySkill call per unit, so buyQuantity 3 makes three
            // calls. All lists are then refreshed, and mode 10 offers to apply the item.
            case 6:
                if (GameCanvas.isKeyPressed(-1)) {
                    dialogMode = merchantCategory;
                    if (merchantCategory == 2) {
                        for (int i = 0; i < buyQuantity; i++)
                            buyItem(weaponCursor);
                    } else if (merchantCategory == 3) {
                        for (int i = 0; i < buyQuantity; i++)
                            buySkill(armorCursor);
                    }
                    buyQuantity = 1;
                    refreshAllLists();
                    dialogMode = 10;
                }
                break;
            case 7:
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    // With buttonFocus 0, affordability is checked again before mode 6 performs the
                    // purchase. buttonFocus is then set to 1, so mode 10 opens on its second option.
                    if (buttonFocus == 0) {
                        if (merchantCategory == 2) {
                            if (canAffordItem(weaponCursor, buyQuantity))
                                dialogMode = 6;
                            else
                                dialogMode = 5;
                        } else if (merchantCategory == 3) {
                            if (canAffordSkill(armorCursor, buyQuantity))
                                dialogMode = 6;
                            else
                                dialogMode = 5;
                        }
                        buttonFocus = 1;
                    } else
                        dialogMode = merchantCategory;
                } else if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448)) {
                    buttonFocus = (buttonFocus == 0) ? (byte) 1 : (byte) 0;
                }
                // Cancel is tested after the confirm branch, so on the same call it overrides any
                // mode chosen there.
                if (GameCanvas.isKeyPressed(131072)) dialogMode = merchantCategory;
                break;
            case 8:
                if (GameCanvas.isKeyPressed(-1)) {
                    dialogMode = merchantCategory;
                    break;
                }
                break;
            case 9:
                if (GameCanvas.isKeyPressed(-1)) {
                    dialogMode = merchantCategory;
                    break;
                }
                break;
            case 10:
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    // Reached from mode 6, buttonFocus is still 1, so the player must toggle to 0
                    // before confirm applies setFormation or applyBoost and refreshes the matching
                    // list.
                    if (buttonFocus == 0) {
                        dialogMode = 11;
                        if (merchantCategory == 2) {
                            setFormation(weaponCursor);
                            refreshSecondList();
                        } else if (merchantCategory == 3) {
                            applyBoost(armorCursor);
                            refreshThirdList();
                        }
                    } else
                        dialogMode = merchantCategory;
                } else if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448)) {
                    buttonFocus = (buttonFocus == 0) ? (byte) 1 : (byte) 0;
                }
                if (GameCanvas.isKeyPressed(131072)) {
                    dialogMode = merchantCategory;
                    break;
                }
                break;
            // Final message after applying; the -1 mask returns to the list.
            case 11:
                if (GameCanvas.isKeyPressed(-1)) {
                    dialogMode = merchantCategory;
                    break;
                }
                break;
        }
    }

    private void updateSaveDialog() {
        // Step 0 only advances to 1, so the prompt never reads a confirm on the call that opened
        // it.
        switch (saveDialogStep) {
            case 0:
                saveDialogStep = 1;
                break;
            case 1:
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536) || isStartPressed()) {
                    // Confirm with yes highlighted moves to the saving step. With no highlighted,
                    // it closes the dialog just as cancel does.
                    if (dialogChoiceYes) {
                        saveDialogStep = 2;
                        break;
                    }
                    setState((byte) 0);
                    saveDialogStep = 0;
                    break;
                }
                if (GameCanvas.isKeyPressed(131072) || isCancelPressed()) {
                    setState((byte) 0);
                    saveDialogStep = 0;
                    break;
                }
                // Any of the four direction masks flips the single yes/no choice.
                if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448) || GameCanvas.isKeyPressed(16400) || GameCanvas.isKeyPressed(32832))
                    dialogChoiceYes = !dialogChoiceYes;
                break;
            case 2:
                // saveState runs one call after the choice, so step 2 is the state in which
                // drawArchiveDialog shows the in-progress text.
                saveState();
                saveDialogStep = 3;
                break;
            case 3:
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536) || isStartPressed()) {
                    setState((byte) 0);
                    saveDialogStep = 0;
                    // Clearing the choice makes the next prompt open with the second option
                    // highlighted.
                    dialogChoiceYes = false;
                    break;
                }
                break;
        }
    }

    /**
     * Each box is sized from a border image plus text metrics and centred on screen. In case 1,
     * subtraction binds tighter than >>, so x is (width - w) >> 1. Example: backdrop 10x10, char
     * width 12, lineHeight 14 gives an 84x38 box, and on a 240-wide screen x = (240 - 84) >> 1 =
     * 78.
     */
    private void drawArchiveDialog(Graphics g) {
        switch (saveDialogStep) {
            case 0:
                break;
            case 1: {
                GameData.primaryPanel.setFont(GameData.plainSmallFont);
                int archiveDialogW = backdropImage.getWidth() * 2 + GameData.primaryPanel.getCjkCharWidth() * 5;
                int archiveDialogH = backdropImage.getHeight() + GameData.primaryPanel.lineHeight * 2;
                int archiveDialogX = GameCanvas.width - archiveDialogW >> 1;
                int archiveDialogY = GameCanvas.height - archiveDialogH >> 1;
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                GraphicsUtil.drawFramedBox(g, backdropImage, edgeImageB, archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                GameData.primaryPanel.color = 0;
                GameData.primaryPanel.drawText(g, "是否存档?", archiveDialogX + backdropImage.getWidth(), archiveDialogY + (backdropImage.getHeight() >> 1), 20);
                g.setColor(ScreenEffects.colors[2]);
                // The highlight is one character wide and one line tall. It sits under the first
                // label when dialogChoiceYes is true, otherwise three character widths to the
                // right under the second.
                g.fillRect(dialogChoiceYes ? archiveDialogX + backdropImage.getWidth() : archiveDialogX + backdropImage.getWidth() + GameData.primaryPanel.getCjkCharWidth() * 3, archiveDialogY + (backdropImage.getHeight() >> 1) + GameData.primaryPanel.lineHeight, GameData.primaryPanel.getCjkCharWidth(), GameData.primaryPanel.lineHeight);
                GameData.primaryPanel.color = 0;
                GameData.primaryPanel.drawText(g, "是", archiveDialogX + backdropImage.getWidth(), archiveDialogY + (backdropImage.getHeight() >> 1) + GameData.primaryPanel.lineHeight, 20);
                GameData.primaryPanel.drawText(g, "否", archiveDialogX + backdropImage.getWidth() + GameData.primaryPanel.getCjkCharWidth() * 3, archiveDialogY + (backdropImage.getHeight() >> 1) + GameData.primaryPanel.lineHeight, 20);
                break;
            }
            case 2: {
                // Width is two frame widths plus the measured text width, less two character
                // widths; the height adds one line to the frame height.
                int archiveDialogW = frameImage.getWidth() * 2 + GameData.primaryPanel.measureWidth("存档中...") - GameData.primaryPanel.getCjkCharWidth() * 2;
                int archiveDialogH = frameImage.getHeight() + GameData.primaryPanel.lineHeight;
                int archiveDialogX = (GameCanvas.width >> 1) - (archiveDialogW >> 1);
                int archiveDialogY = (GameCanvas.height >> 1) - (archiveDialogH >> 1);
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                GraphicsUtil.drawFramedBox(g, frameImage, edgeImageB, archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                GameData.primaryPanel.color = 0;
                GameData.primaryPanel.drawText(g, "存档中...", archiveDialogX + frameImage.getWidth(), archiveDialogY + (frameImage.getHeight() >> 1), 20);
                break;
            }
            case 3:
                // The finished step is drawn by showAlert instead of a custom box.
                showAlert(g, "存档完成！", 0);
                break;
        }
    }

    private void updateChallengeMenu() {
        // menuState 0 chooses a category, 1 to 3 choose an entry, and 4 confirms before
        // resetBattle runs.
        switch (menuState) {
            case 0:
                if (GameCanvas.isKeyPressed(4100)) {
                    if (menuCursor > 0)
                        menuCursor--;
                    break;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    if (menuCursor < challengeTierNames.length - 1)
                        menuCursor++;
                    break;
                }
                if (GameCanvas.isKeyPressed(262176)) {
                    // Example: menuCursor 1 gives menuState 2 and challengeTier 1. Later the banner
                    // comes from intermediateChallengeNames and the slot row from challengeLevelIds[1].
                    menuState = (byte) (menuCursor + 1);
                    challengeTier = menuCursor;
                    break;
                }
                if (GameCanvas.isKeyPressed(131072)) {
                    setState((byte) 0);
                    menuCursor = 0;
                    break;
                }
                break;
            case 1:
            case 2:
                if (GameCanvas.isKeyPressed(4100)) {
                    if (challengeEntryCursor > 0)
                        challengeEntryCursor--;
                    break;
                }
                if (GameCanvas.isKeyPressed(8448)) {
                    // States 1 and 2 both bound challengeEntryCursor by beginnerChallengeNames, so
                    // intermediateChallengeNames must be at least that long for state 2.
                    if (challengeEntryCursor < beginnerChallengeNames.length - 1)
                        challengeEntryCursor++;
                    break;
                }
                if (GameCanvas.isKeyPressed(262176)) {
                    if (menuState == 1)
                        challengeName = beginnerChallengeNames[challengeEntryCursor];
                    else if (menuState == 2)
                        challengeName = intermediateChallengeNames[challengeEntryCursor];
                    menuState = 4;
                    break;
                }
                if (GameCanvas.isKeyPressed(131072)) {
                    menuState = 0;
                    challengeEntryCursor = 0;
                    break;
                }
                break;
            case 3:
                if (GameCanvas.isKeyPressed(262176)) {
                    // State 3 has no cursor movement, so the hint shown is at challengeEntryCursor as left by
                    // earlier states, which is 0 after any reset here.
                    challengeName = advancedChallengeNames[challengeEntryCursor];
                    menuState = 4;
                    break;
                }
                if (GameCanvas.isKeyPressed(131072)) {
                    menuState = 0;
                    challengeEntryCursor = 0;
                    break;
                }
                break;
            case 4:
                if (GameCanvas.isKeyPressed(262176)) {
                    if (confirmSelected) {
                        challengeActive = true;
                        // The level comes from challengeLevelIds[category][entry]. Player x and y are read
                        // only after resetBattle returns, then the menu cursors reset for the next
                        // visit, except menuCursor: it keeps the tier, whose merit
                        // updateRewardState pays (and then resets it) when the map is cleared.
                        resetBattle(challengeLevelIds[challengeTier][challengeEntryCursor], (byte) -1);
                        challengeReturnX = player.x;
                        challengeReturnY = player.y;
                        challengeTier = 0;
                        challengeEntryCursor = 0;
                        menuState = 0;
                    } else
                        menuState = (byte) (challengeTier + 1);
                    // Forced true on every exit from state 4, so the confirm step always opens on
                    // the first option.
                    confirmSelected = true;
                    break;
                }
                if (GameCanvas.isKeyPressed(131072)) {
                    menuState = (byte) (challengeTier + 1);
                    confirmSelected = true;
                    break;
                }
                // These two masks only toggle the confirm choice; they move no cursor.
                if (GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(16384))
                    confirmSelected = !confirmSelected;
                break;
        }
    }

    private void updateProgress() {
        // The level is capped at the last index of rankNames, with nextLevel pinned to the same
        // value there.
        nextLevel = (byte) (playerLevel + 1);
        if (playerLevel >= rankNames.length - 1) {
            playerLevel = (byte) (rankNames.length - 1);
            nextLevel = (byte) (rankNames.length - 1);
        }
        // While the blink period runs, only the highlight colour alternates
        if (blinkStartTime != 0L) {
            long currentTimeMillis;
            // Input is ignored while the period lasts, and blinkColor alternates between 14276889
            // and 0 on each call. Once blinkDuration milliseconds pass, the timer and colour reset to
            // 0.
            if ((currentTimeMillis = System.currentTimeMillis()) - blinkStartTime <= blinkDuration) {
                blinkColor = (blinkColor == 0) ? 14276889 : 0;
                return;
            }
            blinkStartTime = 0L;
            blinkColor = 0;
        }
        switch (rankScreenMode) {
            case 1:
                if (GameCanvas.isKeyPressed(131072)) {
                    setState((byte) 0);
                    break;
                }
                // Releasing the key restores a 500 ms period. Each tap shortens it by 100 with a
                // floor of 0, so steady taps give 400, 300, 200 and so on.
                if (GameCanvas.wasKeyReleased(32)) {
                    blinkDuration = 500L;
                    break;
                }
                // The tap is refused when playerLevel equals levelScores.length, and also once
                // maxLevelReached marks the cap reached.
                if (GameCanvas.isKeyDown(32) && playerLevel != levelScores.length) {
                    if (maxLevelReached)
                        break;
                    // The gold needed to tap is a tenth of the threshold, but each tap moves only
                    // a hundredth. Example: levelScores[level] 5000 and gold 600 passes the 500
                    // check, adds 50 to bestScore and leaves gold at 550.
                    if (gold < levelScores[playerLevel] / 10) {
                        rankScreenMode = 3;
                        break;
                    }
                    blinkDuration -= 100L;
                    if (blinkDuration < 0L)
                        blinkDuration = 0L;
                    bestScore += levelScores[playerLevel] / 100;
                    gold -= levelScores[playerLevel] / 100;
                    blinkStartTime = System.currentTimeMillis();
                    // Reaching the threshold raises the level and adds the levelUpGain gains to
                    // attack, defense and maxHp, refilling currentHp. Below the cap, bestScore
                    // restarts at 0; at the cap it is kept and further taps are blocked.
                    if (bestScore >= levelScores[playerLevel]) {
                        playerLevel++;
                        nextLevel = (byte) (playerLevel + 1);
                        attack += levelUpGain((byte) 2);
                        defense += levelUpGain((byte) 3);
                        maxHp += levelUpGain((byte) 1);
                        currentHp = maxHp;
                        if (playerLevel >= rankNames.length - 1) {
                            playerLevel = (byte) (rankNames.length - 1);
                            nextLevel = (byte) (rankNames.length - 1);
                            maxLevelReached = true;
                        } else
                            bestScore = 0;
                        rankScreenMode = 2;
                        break;
                    }
                    break;
                }
                break;
            // Modes 2 (level gained) and 3 (too little gold) are messages that the -1 mask returns
            // to mode 1.
            case 2:
                if (GameCanvas.isKeyPressed(-1)) {
                    rankScreenMode = 1;
                    break;
                }
                break;
            case 3:
                if (GameCanvas.isKeyPressed(-1)) {
                    rankScreenMode = 1;
                    break;
                }
                break;
        }
    }
	/*
	 * Holds the state of a two-tab menu panel and drives it from the keys: a shop tab with purchase
	 * lists, a quantity dialog, yes/no confirmation and an unlock list, and an army tab with unit,
	 * weapon and armor lists, an action menu, slot assignment, equip and sell flows. handleInput polls
	 * GameCanvas once per call and advances three state bytes: menuTab picks the tab, shopScreen the
	 * shop screen and armyScreen the army screen. subMode and currentTab remember which list a
	 * prompt returns to. Each list pairs a cursor with a scroll-top field and refreshes the GameData
	 * panels after moves. The remaining methods run a full-screen flash that counts down on each draw
	 * and a combo popup that turns into merit and is later added to gold.
	 */

// 菜单面板：商店/部队列表输入、闪屏与武勋弹窗
    public boolean inputLocked = false;
    /**
     * Per-id byte-encoded names for the bag, weapon and armor tabs. Each is indexed by the id read
     * from that tab's list, not by the list position.
     */
    /**
     * One byte sprite per consumable row. In modes 1–3 the length of the chosen array caps how
     * many rows get text and prices.
     */
    /**
     * Name glyphs of the consumable items; its length gives the number of consumable rows in the purchase list, and
     * cursor values equal to that length and one past it stand for two extra weapon and armor
     * rows.
     */
    public byte[][] shopItemNameGlyphs;
    /**
     * Becomes true once the combo has passed 50 and stays true until the floating merit text has
     * run out and the merit has been added to gold.
     */
    public boolean meritPending;
    /**
     * Merit amount, chainLevel minus 50; for example a combo of 63 gives 13.
     */
    public int meritAmount;
    /**
     * Frame countdown for the floating merit text, reset to 12 while in merit mode; it also lifts
     * the text one pixel per frame as it falls.
     */
    public int meritTextTimer;
    /**
     * Vertical position of the combo popup, fixed to 52 while the banner is shown.
     */
    public int comboPopupY;
    /**
     * Bag item ids in display order. itemCounts and bagItems are both indexed through these ids.
     */
    /**
     * Item indices whose counts saveState writes from itemCounts.
     */
    /**
     * Maps unit-list rows to consumable ids; the cursor indexes it and the result indexes
     * itemCounts and bagItems.
     */
    public int[] bagListIds;
    public int[] weaponListIds;
    public int[] armorListIds;
    public byte unitCursor;
    public byte armorListCursor;
    /**
     * Absolute cursor index in the mode 10 list. It also indexes purchaseDescriptions in the mode
     * 11 box.
     */
    public byte unlockCursor;
    /**
     * When set, drawWorld shakes this.bufferGraphics by 4 + shakeExtra pixels a frame in the
     * doubleBuffered path until shakeFramesLeft counts down to zero, then clears this flag.
     */
    public static boolean shakeActive = false;
    public static boolean lightShakeActive = false;
    /**
     * drawWorld uses this as a frame countdown for both kinds of shake. It is decremented once per
     * frame and put back to 4 when it reaches zero, so a shake ends on the fourth frame after it
     * starts.
     */
    public static int shakeFramesLeft = 4;
    public static int shakeExtra = 0;
    // 闪屏剩余帧数
    public static int flashTimer = 0;
    public byte holdPress;
    public int panelIndex;
    public int confirmedActionRow;

    // ────────────────────────────────────────────
    // 键盘输入处理
    // ────────────────────────────────────────────
    private void handleInput() {
        // ── 左右切换标签页,软键退出 ──
        if (menuTab == 3 || menuTab == 1 || (menuTab == 2 && armyScreen == 0)
                || (menuTab == 0 && shopScreen == 1 && !GameData.flagA8)
                || (menuTab == 0 && shopScreen == 0 && GameData.flagA8)) {
            // The guard above allows tab changes on tabs 1 and 3 always, on tab 2 only at its
            // submenu, and on tab 0 only at its top screen, which is the purchase list when flagA8
            // is false and the submenu when it is true.
            if (GameCanvas.isKeyPressed(16400)) {
                // Tabs are clamped to 0..3, and armyScreen and armyMenuRow are cleared so the army
                // tab always reopens at its submenu.
                if (menuTab > 0) {
                    menuTab--;
                    armyScreen = 0;
                    armyMenuRow = 0;
                }
            } else if (GameCanvas.isKeyPressed(32832)) {
                if (menuTab < 3) {
                    menuTab++;
                    armyScreen = 0;
                    armyMenuRow = 0;
                }
            } else if (GameCanvas.isKeyPressed(131072)) {
                // Leaving the menu hands state 0 to setState and resets the purchase list to its
                // top row with quantity 1.
                setState((byte) 0);
                consumableScroll = 0;
                consumableCursor = 0;
                buyQuantity = 1;
            }
        }

        // Tabs 1 and 3 have no case here, so on them only the tab-switch keys above act.
        switch (menuTab) {
            case 0: // 商店页
                switch (shopScreen) {
                    case 0: // 选择子菜单
                        // Confirm maps shopMenuRow 0, 1, 2 to shopScreen 1, 10 and 9.
                        if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                            if (shopMenuRow == 0) {
                                shopScreen = 1;
                            } else if (shopMenuRow == 1) {
                                shopScreen = 10;
                            } else if (shopMenuRow == 2) {
                                shopScreen = 9;
                            }
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (shopMenuRow > 0)
                                shopMenuRow--;
                            // The panel is refreshed after each cursor move so it redraws with the
                            // new highlight.
                            GameData.primaryPanel.resetScroll();
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            if (shopMenuRow < 2)
                                shopMenuRow++;
                            GameData.primaryPanel.resetScroll();
                        } else if (GameCanvas.isKeyPressed(131072)) {
                            setState((byte) 0);
                            shopMenuRow = 0;
                        }
                        break;
    
                    case 1: // 购买列表
                        // Back leads to the submenu only when flagA8 is true; otherwise this list
                        // is the top screen, and the tab-switch block already handles the back key
                        // by leaving the menu.
                        if (GameCanvas.isKeyPressed(131072)) {
                            if (GameData.flagA8) {
                                shopScreen = 0;
                            }
                        } else if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                            // 最后两行为武器/防具的最后一项
                            if (consumableCursor == shopItemNameGlyphs.length) {
                                if (weaponCounts[weaponItems.length - 1] > 0) {
                                    shopScreen = 8;
                                } else if (canAffordItem((byte) (weaponItems.length - 1), 1)) {
                                    shopScreen = 7;
                                    buyQuantity = 1;
                                } else {
                                    shopScreen = 5;
                                }
                            } else if (consumableCursor == shopItemNameGlyphs.length + 1) {
                                if (armorCounts[armorItems.length - 1] > 0) {
                                    shopScreen = 8;
                                } else if (canAffordSkill((byte) (armorItems.length - 1), 1)) {
                                    shopScreen = 7;
                                    buyQuantity = 1;
                                } else {
                                    shopScreen = 5;
                                }
                            } else {
                                shopScreen = 4;
                            }
                            // subMode 1 tells every later prompt to come back to this list, and
                            // quantityButtonFocus 1 puts focus on the confirm button.
                            subMode = 1;
                            quantityButtonFocus = 1;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (consumableCursor > 0) {
                                // 光标上移,视口跟随
                                if (consumableScroll == consumableCursor)
                                    consumableScroll--;
                                consumableCursor--;
                                GameData.primaryPanel.resetScroll();
                            }
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            if (GameData.flagA8) {
                                if (consumableCursor < shopItemNameGlyphs.length - 1) {
                                    // The view scrolls only when the cursor sits on the last
                                    // visible row; with visibleRows 5, scroll 0 and cursor 4,
                                    // moving down gives scroll 1 and cursor 5.
                                    if (consumableScroll + visibleRows - 1 == consumableCursor)
                                        consumableScroll++;
                                    consumableCursor++;
                                    GameData.primaryPanel.resetScroll();
                                }
                            } else {
                                // 额外两行:武器/防具
                                if (consumableCursor < shopItemNameGlyphs.length - 1 + 2) {
                                    if (consumableScroll + visibleRows - 1 == consumableCursor)
                                        consumableScroll++;
                                    consumableCursor++;
                                    GameData.primaryPanel.resetScroll();
                                }
                            }
                        }
                        break;
    
                    case 2: // 武器列表
                        if (GameCanvas.isKeyPressed(131072)) {
                            shopScreen = 0;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // Each weapon is bought singly, so the quantity dialog is opened with
                            // subMode 2 and only its confirm is used.
                            shopScreen = 4;
                            subMode = 2;
                            quantityButtonFocus = 1;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (weaponCursor > 0) {
                                if (weaponScroll == weaponCursor)
                                    weaponScroll--;
                                weaponCursor--;
                                GameData.primaryPanel.resetScroll();
                            }
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            // Bounded by weaponNameGlyphs, which sets how many weapon rows exist.
                            if (weaponCursor < weaponNameGlyphs.length - 1) {
                                if (weaponScroll + visibleRows - 1 == weaponCursor)
                                    weaponScroll++;
                                weaponCursor++;
                                GameData.primaryPanel.resetScroll();
                            }
                        }
                        break;
    
                    case 3: // 防具列表
                        if (GameCanvas.isKeyPressed(131072)) {
                            shopScreen = 0;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // Like the weapon list, but with subMode 3 so the dialog checks armor
                            // affordability.
                            shopScreen = 4;
                            subMode = 3;
                            quantityButtonFocus = 1;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (armorCursor > 0) {
                                if (armorScroll == armorCursor)
                                    armorScroll--;
                                armorCursor--;
                                GameData.primaryPanel.resetScroll();
                            }
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            // Bounded by armorNameGlyphs, which sets how many armor rows
                            // exist.
                            if (armorCursor < armorNameGlyphs.length - 1) {
                                if (armorScroll + visibleRows - 1 == armorCursor)
                                    armorScroll++;
                                armorCursor++;
                                GameData.primaryPanel.resetScroll();
                            }
                        }
                        break;
    
                    case 4: // 购买数量与确认
                        if (GameCanvas.isKeyPressed(131072)) {
                            // Back in the quantity dialog returns to whichever list opened it.
                            shopScreen = subMode;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // With cancel focused (quantityButtonFocus 2), confirm restores the list and
                            // resets quantity. With confirm focused, each subMode checks whether
                            // the chosen quantity can be bought and goes to yes/no 7 or prompt 5.
                            if (quantityButtonFocus == 2) {
                                shopScreen = subMode;
                                buyQuantity = 1;
                            } else if (quantityButtonFocus == 1) {
                                switch (subMode) {
                                    case 1: {
                                        if (consumableCursor == bagItems.length) {
                                            if (canAffordItem((byte) (weaponItems.length - 1),
                                                    buyQuantity)) {
                                                shopScreen = 7;
                                            } else {
                                                shopScreen = 5;
                                            }
                                        } else if (consumableCursor == bagItems.length + 1) {
                                            if (canAffordSkill((byte) (armorItems.length - 1), buyQuantity)) {
                                                shopScreen = 7;
                                            } else {
                                                shopScreen = 5;
                                            }
                                        } else {
                                            // The boolean from canAfford for this row and
                                            // quantity decides between yes/no 7 and prompt 5;
                                            // focus is set to yes.
                                            if (canAfford(consumableCursor, buyQuantity)) {
                                                shopScreen = 7;
                                                buttonFocus = 0;
                                            } else {
                                                shopScreen = 5;
                                            }
                                        }
                                        quantityButtonFocus = 2;
                                    }
                                    break;
                                    case 2: {
                                        if (canAffordItem(weaponCursor, 1)) {
                                            shopScreen = 7;
                                            buttonFocus = 0;
                                        } else {
                                            shopScreen = 5;
                                        }
                                    }
                                    break;
                                    case 3: {
                                        if (canAffordSkill(armorCursor, 1)) {
                                            shopScreen = 7;
                                            buttonFocus = 0;
                                        } else {
                                            shopScreen = 5;
                                        }
                                        }
                                        break;
                                }
                                quantityButtonFocus = 2;
                            }
                        }
                        // 切换按钮焦点
                        if (GameCanvas.isKeyPressed(4100)) {
                            quantityButtonFocus = (quantityButtonFocus == 1) ? 2 : 1;
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            quantityButtonFocus = (quantityButtonFocus == 1) ? 2 : 1;
                        } else if (GameCanvas.isKeyDown(16400)) {
                            // 调整数量,循环于 1..上限
                            buyQuantity--;
                            if (buyQuantity < 1) {
                                buyQuantity = (byte) (maxItemCount - itemCounts[consumableCursor]);
                            }
                        } else if (GameCanvas.isKeyDown(32832)) {
                            buyQuantity++;
                            System.out.println(itemCounts[consumableCursor]);
                            if (buyQuantity > maxItemCount - itemCounts[consumableCursor]) {
                                buyQuantity = 1;
                            }
                        }
                        break;
    
                    // The money-short and already-owned prompts both close on the -1 key check and
                    // return to the list in subMode.
                    case 5: // 提示:金钱不足
                    case 8: // 提示:已拥有
                        if (GameCanvas.isKeyPressed(-1)) {
                            shopScreen = subMode;
                            buyQuantity = 1;
                        }
                        break;
    
                    case 6: // 购买成功,按任意键执行购买
                        // Purchases happen only when leaving the success screen. Extra rows call
                        // buyItem or buySkill on the last item buyQuantity times, ordinary rows call
                        // buyBagItem, and weapon and armor lists buy once. refreshAllLists then
                        // rebuilds the lists from the new counts.
                        if (GameCanvas.isKeyPressed(-1)) {
                            shopScreen = subMode;
                            if (subMode == 1) {
                                if(consumableCursor == bagItems.length){
                                    for (int i = 0; i < buyQuantity; i++) {
                                        buyItem((byte)(weaponItems.length-1));
                                    }
                                }else if (consumableCursor == bagItems.length + 1){
                                    for (int i = 0; i < buyQuantity; i++) {
                                        buySkill((byte)(armorItems.length - 1));
                                    }
                                }else{
	                                for (int i = 0; i < buyQuantity; i++) {
	                                    buyBagItem(consumableCursor);
	                                }
                                }
                            } else if (subMode == 2) {
                                buyItem(weaponCursor);
                            } else if (subMode == 3) {
                                buySkill(armorCursor);
                            }
                            buyQuantity = 1;
                            refreshAllLists();
                        }
                        break;
    
                    case 7: // 是/否确认
                        // Yes (focus 0) goes to the success screen, whose exit performs the
                        // purchase; no returns to the list. The back check after it overrides
                        // both.
                        if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                            if (buttonFocus == 0) {
                                shopScreen = 6;
                            } else {
                                shopScreen = subMode;
                                buyQuantity = 1;
                            }
                        } else if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        }
                        if (GameCanvas.isKeyPressed(131072)) {
                            shopScreen = subMode;
                            buyQuantity = 1;
                        }
                        break;
    
                    case 9:
                        // Back returns to the submenu; 65536 returns from handleInput without
                        // changing state.
                        if (GameCanvas.isKeyPressed(131072)) {
                            shopScreen = 0;
                        } else if (GameCanvas.isKeyPressed(65536)) {
                            return;
                        }
                        break;
    
                    case 10: // 解锁列表
                        if (GameCanvas.isKeyPressed(131072)) {
                            shopScreen = 0;
                        } else if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                            // An owned row goes to prompt 8, enough gold opens unlock confirm 11,
                            // and otherwise prompt 5 opens. subMode 10 brings all three back here.
                            if (unlocked[unlockCursor]) {
                                // 已解锁
                                shopScreen = 8;
                            } else if (gold >= prices[unlockCursor]) {
                                // 金钱足够 → 确认
                                shopScreen = 11;
                            } else {
                                // 金钱不足
                                shopScreen = 5;
                            }
                            subMode = 10;
                            quantityButtonFocus = 1;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (unlockCursor > 0) {
                                if (slotScrollTop == unlockCursor)
                                    slotScrollTop--;
                                unlockCursor--;
                                GameData.primaryPanel.resetScroll();
                            }
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            // Unlike the other lists, the cursor moves before the scroll test, so
                            // the test uses scroll+visibleRows; with 5 rows, scroll 0 and cursor
                            // 4→5 the scroll becomes 1.
                            if (unlockCursor < shopItemCount - 1) {
                                unlockCursor++;
                                if (slotScrollTop + visibleRows==unlockCursor)
                                slotScrollTop++;
                                GameData.primaryPanel.resetScroll();
                            }
                        }
                        break;
    
                    case 11: // 解锁确认
                        if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                            // The unlock takes effect here: the row flag is set, rows 5 and 6
                            // grant item 5 through buyItem or buySkill, which charge its price
                            // (the row's), and the other rows are charged their price. Because
                            // subMode is 10, leaving success screen 6 runs none of its buy
                            // branches. Focus toggles on 32832 and 16400 here, not on the up and
                            // down masks used in state 7.
                            if (buttonFocus == 0) {
                                shopScreen = 6;
                                if (unlockCursor == 5) buyItem((byte)5);
                                else if (unlockCursor == 6) buySkill((byte)5);
                                else gold -= prices[unlockCursor];
                                unlocked[unlockCursor] = true;
                            } else {
                                shopScreen = subMode;
                            }
                        } else if (GameCanvas.isKeyPressed(32832) || GameCanvas.isKeyPressed(16400)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        }
                        if (GameCanvas.isKeyPressed(131072))
                            shopScreen = subMode;
                        break;
                }
                break;

            case 2: // 部队页
                switch (armyScreen) {
                    case 0: // 选择子列表
                        // armyMenuRow stays within 0..2; confirm opens list armyMenuRow+1 and clears
                        // armyMenuRow for the next return.
                        if (GameCanvas.isKeyPressed(4100)) {
                            if (armyMenuRow > 0)
                                armyMenuRow--;
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            if (armyMenuRow < 2)
                                armyMenuRow++;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            armyScreen = (byte) (armyMenuRow + 1);
                            armyMenuRow = 0;
                        }
                        break;

                    case 1: // 部队列表
                        if (GameCanvas.isKeyPressed(131072)) {
                            armyScreen = 0;
                            armyMenuRow = 0;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // Confirm is ignored when the army is empty or the cursor lies past
                            // bagListIds, so the action menu always has a valid row.
                            if(armyList.size()==0||unitCursor>=bagListIds.length){
                                return;
                            }
                            armyScreen = 5;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (unitCursor > 0) {
                                if (bagScrollTop == unitCursor)
                                    bagScrollTop--;
                                unitCursor--;
                            }
                            // Refreshed even when the cursor could not move.
                            GameData.primaryPanel.resetScroll();
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            if (unitCursor < armyList.size() - 1) {
                                if (bagScrollTop + visibleRows - 1 == unitCursor)
                                    bagScrollTop++;
                                unitCursor++;
                            }
                            GameData.primaryPanel.resetScroll();
                        }
                        break;

                    case 2: // 武器列表
                        if (GameCanvas.isKeyPressed(131072)) {
                            armyScreen = 0;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // The weapon list shows battleStats.size()-1 rows because the equipped
                            // entry is left out; with only that entry the list is empty and
                            // confirm is ignored. The cursor limit size()-2 follows from the same
                            // count.
                            if(battleStats.size()-1==0||attackCursor>=weaponListIds.length){
                                return;
                            }
                            armyScreen = 5;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (attackCursor > 0) {
                                if (ownedWeaponScrollTop == attackCursor)
                                    ownedWeaponScrollTop--;
                                attackCursor--;
                            }
                            GameData.primaryPanel.resetScroll();
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            if (attackCursor < battleStats.size()-2) {
                                if (ownedWeaponScrollTop + visibleRows - 1 == attackCursor)
                                    ownedWeaponScrollTop++;
                                attackCursor++;
                            }
                            GameData.primaryPanel.resetScroll();
                        }
                        break;

                    case 3: // 防具列表
                        if (GameCanvas.isKeyPressed(131072)) {
                            armyScreen = 0;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            if (accessoryBag.size()-1==0||armorListCursor>=armorListIds.length) {
                                return;
                            }
                            armyScreen = 5;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            if (armorListCursor > 0) {
                                if (ownedArmorScrollTop == armorListCursor)
                                    ownedArmorScrollTop--;
                                armorListCursor--;
                            }
                            GameData.primaryPanel.resetScroll();
                            // Moving in the armor list also refreshes the secondary panel.
                            GameData.secondaryPanel.resetScroll();
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            if (armorListCursor < accessoryBag.size()-2) {
                                if (ownedArmorScrollTop + visibleRows - 1 == armorListCursor)
                                    ownedArmorScrollTop++;
                                armorListCursor++;
                            }
                            GameData.primaryPanel.resetScroll();
                            GameData.secondaryPanel.resetScroll();
                        }
                        break;

                    case 4:
                        break;

                    case 5: // 操作选择
                        // Back returns to the list in currentTab. Row 1 uses the item on the unit tab
                        // (then prompt 11) or goes to equip prompt 8 on the other tabs. Row 2
                        // opens slot assignment, row 3 prompt 8, row 4 the sell dialog, and row 5
                        // the list.
                        if (GameCanvas.isKeyPressed(131072)) {
                            armyScreen = currentTab;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            switch (highlightRow) {
                                case 1:
                                    switch (currentTab) {
                                        case DLG_BAG:
                                        	useItem(bagListIds[unitCursor]);
                                        	// 列表变短后修正光标与视口
                                        	if(unitCursor>=bagListIds.length){
                                        		bagScrollTop=(byte)(bagListIds.length-visibleRows);
                                        		if(bagScrollTop<0) bagScrollTop=0;
                                        		unitCursor=(byte)(bagListIds.length-1);
                                        		if(unitCursor<0) unitCursor=0;
                                        	}
                                            armyScreen = 11;
                                            break;
                                        case DLG_WEAPONS:
                                            armyScreen = 8;
                                            break;
                                        case DLG_ARMOR:
                                            armyScreen = 8;
                                            break;
                                    }
                                    confirmedActionRow = highlightRow;
                                    break;
                                case 2:
                                    armyScreen = 6;
                                    break;
                                case 3:
                                    confirmedActionRow = highlightRow;
                                    armyScreen = 8;
                                    break;
                                case 4:
                                    armyScreen = 9;
                                    break;
                                case 5:
                                    armyScreen = currentTab;
                                    break;
                            }
                            highlightRow = 5;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            // On the unit tab the rows are 1, 2, 4 and 5, and moving up from 1
                            // wraps to 5. On the weapon and armor tabs the rows are 1, 3 and 5
                            // without wrap; for example 5 goes to 4, skipped to 3, and 1 goes to
                            // 0, held at 1.
                            switch (currentTab) {
                                case DLG_BAG: // 跳过第 3 项,到 0 回到 5
                                    highlightRow--;
                                    if (highlightRow == 3)
                                        highlightRow--;
                                    if (highlightRow == 0) {
                                        highlightRow = 5;
                                        return;
                                    }
                                    break;
                                case DLG_WEAPONS:
                                case DLG_ARMOR: // 跳过第 2、4 项
                                    highlightRow--;
                                    if (highlightRow == 2 || highlightRow == 4)
                                        highlightRow--;
                                    if (highlightRow == 0)
                                        highlightRow = 1;
                                    break;
                            }
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            // Moving down mirrors this: on the unit tab 2 skips to 4 and 5 wraps
                            // to 1, while on the other tabs 1 skips to 3 and 5 stays at 5.
                            switch (currentTab) {
                                case DLG_BAG:
                                    highlightRow++;
                                    if (highlightRow == 3)
                                        highlightRow++;
                                    if (highlightRow == 6)
                                        highlightRow = 1;
                                    break;
                                case DLG_WEAPONS:
                                case DLG_ARMOR:
                                    highlightRow++;
                                    if (highlightRow == 2 || highlightRow == 4)
                                        highlightRow++;
                                    if (highlightRow == 6)
                                        highlightRow = 5;
                                    break;
                            }
                        }
                        break;

                    case 6: // 编入两个槽位之一
                        if (GameCanvas.isKeyPressed(131072)) {
                            armyScreen = 5;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // Writes the selected unit into the slot picked by quickSlotFocus, but
                            // refuses a unit already held in the other slot; any direction mask
                            // flips between the two slots.
                            if(quickSlotFocus==1){
                                if(bagListIds[unitCursor]==altSlot)return;
                                firstBadgeIndex=(byte)bagListIds[unitCursor];
                            }else{
                                if(bagListIds[unitCursor]==firstBadgeIndex)return;
                                altSlot=(byte)bagListIds[unitCursor];
                            }
                        } else if (GameCanvas.isKeyPressed(4100) || GameCanvas.isKeyPressed(8448) || GameCanvas.isKeyPressed(32832) || GameCanvas.isKeyPressed(16400)) {
                            quickSlotFocus = (quickSlotFocus == 1) ? 2 : 1;
                        }
                        break;

                    case 7:
                        if (GameCanvas.isKeyPressed(-1)) {
                            armyScreen = currentTab;
                        }
                        break;

                    case 8: // 装备确认
                        // When row 3 was confirmed, any key only returns to the list. Otherwise it
                        // equips the selected row and moves to prompt 7.
                        if(confirmedActionRow == 3){
                        	if (GameCanvas.isKeyPressed(-1)) {
                                armyScreen = currentTab;
                            }
                        }else{
	                        if (GameCanvas.isKeyPressed(-1)) {
	                            armyScreen = 7;
	                            // 列表不含当前装备,光标位置需跳过它
	                            if (currentTab == DLG_WEAPONS) {
	                                // The shown list omits the equipped id, so the cursor is
	                                // shifted past it. For weaponListIds [4,7,9] with equippedWeaponId
	                                // 7, the saved index is 1: cursor 0 picks 4 and cursor 1 picks
	                                // 9. If no id matches, the saved index stays 0 and every row
	                                // shifts by one.
	                                int equippedPos=0;
	                                for(int i=0;i<weaponListIds.length;i++){
	                                	if(weaponListIds[i]==equippedWeaponId){
	                                		 equippedPos=i;
	                                	}
	                                }
	                                int listPos = attackCursor;
	                                if (attackCursor >= equippedPos) {
	                                    listPos++;
	                                }
	                                setFormation((byte) weaponListIds[listPos]);
	                                refreshSecondList();
	
	                            } else {
	                                // Same cursor mapping for armor, skipping equippedArmorId in
	                                // armorListIds before applyBoost, then the third list is
	                                // rebuilt.
	                                int equippedPos=0;
	                                for(int i=0;i<armorListIds.length;i++){
	                                	if(armorListIds[i]==equippedArmorId){
	                                		 equippedPos=i;
	                                	}
	                                }
	                                int listPos = armorListCursor;
	                                if (armorListCursor >= equippedPos) {
	                                    listPos++;
	                                }
	                                applyBoost((byte) armorListIds[listPos]);
	                                refreshThirdList();
	                            }
	                        }
                        }
                        break;
                    case 9: // 出售数量与确认
                        if (GameCanvas.isKeyPressed(131072)) {
                            armyScreen = currentTab;
                            sellQuantity = 1;
                        } else if (GameCanvas.isKeyPressed(4100)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        } else if (GameCanvas.isKeyPressed(8448)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        } else if (GameCanvas.isKeyDown(16400)) {
                            // Sell quantity wraps within 1..owned; with 3 owned, going below 1
                            // gives 3 and going above 3 gives 1.
                            sellQuantity--;
                            if (sellQuantity < 1)
                                sellQuantity = itemCounts[bagListIds[unitCursor]];
                        } else if (GameCanvas.isKeyDown(32832)) {
                            sellQuantity++;
                            if (sellQuantity > itemCounts[bagListIds[unitCursor]])
                                sellQuantity = 1;
                        } else if (GameCanvas.isKeyPressed(262176)) {
                            // Here focus 1 confirms. The total is computed from the unit's
                            // stats[2] times quantity before the sells, then sellBagItem runs once
                            // per item; cursor and scroll go back to the top because the list may
                            // shrink.
                            if (buttonFocus == 1) {
                                hudOffset = bagItems[bagListIds[unitCursor]].stats[2] * sellQuantity;
                                for (int i = 0; i < sellQuantity; i++)sellBagItem((byte)bagListIds[unitCursor]);
                                armyScreen = 10;
                                bagScrollTop=0;
                                unitCursor=0;
                                sellQuantity=1;
                            } else {
                                armyScreen = currentTab;
                                sellQuantity = 1;
                            }
                        }
                        break;
                    case 10:
                        // Result prompts 10 and 11 return to the list in currentTab on the -1 key
                        // check.
                        if (GameCanvas.isKeyPressed(-1)) {
                            armyScreen = currentTab;
                        }
                        break;
                    case 11:
                        if (GameCanvas.isKeyPressed(-1)) {
                            armyScreen = currentTab;
                        }
                        break;
                }
                break;
        }

    }

    private void startShake(boolean heavy) {
        // The first call ever sets shakeFramesLeft to 5 once, through the static shakeActive flag;
        // heavy also sets shakeExtra to 3 and gets the longer flash.
        if (!shakeActive) {
            shakeActive = true;
            shakeFramesLeft = 5;
        }
        if (heavy) {
            shakeExtra = 3;
        }
        startFlash(heavy);
    }

    private void startLightShake() {
        // Like startShake but guarded by lightShakeActive, setting shakeFramesLeft to 2 and always using the
        // short flash.
        if (!lightShakeActive) {
            lightShakeActive = true;
            shakeFramesLeft = 2;
        }
        startFlash(false);
    }

    private void reloadView() {
        // flashTimer is set to 4 only when flashOnReload is true; otherwise the current value is kept
        // before resetFlash.
        if (GameData.flashOnReload)
            flashTimer = 4;
        resetFlash();
    }

    private void startFlash(boolean longFlash) {
        // A six-frame start includes white frames; a four-frame start shows only the gray fade.
        if (longFlash)
        	flashTimer = 6;
        else
            flashTimer = 4;
        resetFlash();
    }

    // 闪屏:由白渐暗铺满全屏
    private static void drawFlash(Graphics graphics) {
        // The timer is decremented before drawing, so a start of 6 draws white at 5 and 4, then
        // gray at 3, 2 and 1, and draws nothing at 0; a start of 4 draws only the three gray
        // frames. The rectangle overshoots the screen by 20 pixels on every side so it covers the
        // screen even under a translated origin.
        if (flashTimer > 0) {
            flashTimer--;
            if (flashTimer == 4 || flashTimer == 5) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            } else if (flashTimer == 3) {
                graphics.setColor(0x4D4D4D);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            } else if (flashTimer == 2) {
                graphics.setColor(0x222222);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            } else if (flashTimer == 1) {
                graphics.setColor(0x0F0F0F);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            }
        }
    }

    /**
     * 绘制连击/武勋弹窗:连击数超过 50 时转为武勋显示,结束后把武勋加到金钱上。
     */
    private void drawMeritPopup(Graphics graphics) {
    	// Combos below 3 show no banner and only finish any merit still pending.
    	if(chainLevel>=3){
	    	// In merit mode each frame resets the 12-frame countdown and sets meritPending, so the
	    	// floating text starts only after the combo drops. The digits move 10 pixels further
	    	// right once the merit exceeds 100, and the badge is drawn just left of comboPopupX.
	    	if(chainLevel>50){
		    	meritAmount= chainLevel-50;
		        meritTextTimer=12;
		        meritPending= true;
		        drawFire(graphics,comboPopupX+5,comboPopupY-12);
		        if(meritAmount>100)ScreenEffects.drawDigitsLeft(graphics, meritDigits, meritAmount, comboPopupX+25, comboPopupY+5);
		        else ScreenEffects.drawDigitsLeft(graphics, meritDigits, meritAmount, comboPopupX+15, comboPopupY+5);
		        graphics.drawImage(badgeIcon, comboPopupX - badgeIcon.getWidth(), comboPopupY - 20, 20);
		    }else{
		    	// 从右侧滑入
		    	if(comboPopupX<=GameCanvas.width-bannerIcon.getWidth()-5) comboPopupX=GameCanvas.width-bannerIcon.getWidth()-5;
		    	else comboPopupX-=20;
		    	comboPopupY=52;
		    	graphics.setColor(0x0000FF);
		    	// The digit offset shrinks by 5 per frame to 0; for example 10 becomes 5 and that
		    	// frame draws the banner nudged right.
		    	if(hitPopupTimer<=0) hitPopupTimer=0;
		    	else hitPopupTimer-=5;
		    	
		    	if(hitPopupTimer==5) graphics.drawImage(bannerIcon, comboPopupX+5, comboPopupY, 20);
	    		else graphics.drawImage(bannerIcon, comboPopupX, comboPopupY, 20);
	            ScreenEffects.drawDigitsLeft(graphics, comboDigits, chainLevel, comboPopupX-25-hitPopupTimer, comboPopupY);
		    }
    	}else{
	    	// After a merit combo ends, the text floats above the player for 12 frames, rising one
	    	// pixel per frame as meritTextTimer falls. On the next frame the merit is added to gold
	    	// exactly once and meritPending is cleared.
	    	if(meritPending){
		        if(meritTextTimer>0){
		            // 在玩家头顶上浮显示获得的武勋
		            meritTextTimer--;
		            // The clip is reset to the whole screen so that earlier clipping cannot hide
		            // the text.
		            graphics.setClip(0,0,GameCanvas.width,GameCanvas.height);
		            GameData.primaryPanel.setFont(GameData.plainSmallFont);
		            GameData.primaryPanel.color = 0xffffff;
		            GameData.primaryPanel.drawText(graphics, "武勋+" + meritAmount,
		                player.x - TileMap.cameraX,
		                meritTextTimer + player.y - 60 - TileMap.cameraY,
		                20);
		        }else{
		            gold += meritAmount;
		            meritPending=false;
		        }
	        }
    	}
    }
	/*
	 * Drives per-frame drawing for the game's screens from the state fields held in this class.
	 * renderScreen branches on screenMode: the world states share one layered path of map, overlays
	 * and panels, and every other state is handed to a single painter. The settings-style sub-screen
	 * is split between drawSubScreen and updateSubScreen, which share currentState, menuIndex,
	 * needsRedraw, scrollOffset and the four slide offsets. updateSubScreen changes these values and the
	 * next drawSubScreen call shows the result. drawWorld builds the world frame either directly on
	 * the given Graphics or through this.bufferGraphics, copying bufferImage afterwards. Most fields are
	 * public, so any caller may change the state these methods read between frames.
	 */

    public Sprite battleBtn;
    public int stateValue = 0;
    public String messageText = null;
    public boolean loadingDone = false;
    public boolean blackScreen = false;
    public boolean whiteScreen = false;
    public boolean overlayShown = false;
    public TypewriterPager textPager;
    public String nextMessage = null;
    public int stageNumber = 1;
    public int missionNumber;
    public boolean cutsceneActive = false;
    public boolean controlEnabled = true;
    public boolean autoSaved = false;
    public Image fireImage;
    public Image selectionFrameImage;
    public Image systemBigFontImage;
    public Image headImage;
    public Image hpImage;
    public Image mpImage;
    public boolean snowing;
    /**
     * Static, so shared by every instance. When either flag is set, drawWorld skips the scrolling
     * background and the tile map, but it still draws the scene, effects and HUD.
     */
    public static boolean gameover_ = false;
    public static boolean game_pause = false;
    public byte mapId;
    public byte effectType;
    public int hudLiftY;
    public byte lastState;
    public byte prevState;
    // TileMap.follow raises the camera target by this many pixels; 0 keeps the target centred.
    public static int cameraOffsetY;
    // Also gives the bosses (ids 1, 5-8) overhead health bars and damage labels in TileMap.
    public boolean showAll;

    /**
     * Units besides the common enemies 2, 3 and 4 that TileMap always gives an overhead bar and
     * label: npc_hg (27), the companion that initUnitStats gives health and attack.
     */
    public static boolean isSpecial(Sprite sprite) {
        return sprite.spriteId == 27;
    }
    /**
     * Millisecond time of the last icon frame step. drawSubScreen compares it with
     * dialogIconAnimDelay to decide when to advance dialogIconAnimFrame.
     */
    public long dialogIconAnimLastTime;
    // The music page here draws the arrow as the title's music page does, with the title's timing
    // (the constructor's animDelay 100, animFrameMax 4 and arrowStep 2).
    public int dialogIconAnimDelay = 100;
    public int dialogIconAnimFrame;
    public int dialogIconAnimFrameMax = 4;
    public int dialogIconAnimStep = 2;
    public byte subMenuMode;
    public int menuRowRestX;
    public int slideStepFine;
    public boolean showExitConfirm;
    /**
     * drawWorld draws the scrolling band only while lifePoints is at least this value.
     */
    public int bandThreshold;
    public int lifePoints;
    /**
     * Cell of the four-cell wave strip to draw next, cycling 0, 1, 2, 3.
     */
    public int fireFrame;
    public Image[] frameImages;
    public byte currentState;
    /**
     * True while the list items slide in. During that time drawSubScreen draws the items at the
     * animated offsets, and updateSubScreen ignores all input except the skip key.
     */
    public boolean needsRedraw;
    /**
     * slideLeadX is never drawn, but it decides when each slide phase ends. firstRowSlideX and
     * thirdRowSlideX move opposite to it, and secondRowSlideX moves with it.
     */
    public int slideLeadX;
    public int firstRowSlideX;
    public int secondRowSlideX;
    public int thirdRowSlideX;
    /**
     * 0 while the items approach and overshoot, 1 while they settle back to menuRowRestX.
     */
    public int slidePhase;
    public int fadeOffset;

    // Draws two clipped copies of the current frame of a four-frame strip, then advances the frame.
    private void drawFire(Graphics g2, int x, int y) {
        // The strip holds four equal cells side by side, so one cell is a quarter of its width.
        // For example, a 128-px strip gives 32-px cells, and frame 2 shifts the image 64 px left
        // so that cell lands in the clip window.
        int frameWidth = this.fireImage.getWidth() >> 2;
        int frameHeight = this.fireImage.getHeight();
        if (this.fireFrame == 0) {
            g2.setClip(x, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x, y, 20);
            // A second copy 20 px to the left uses the same cell, clipped to its own one-cell
            // window.
            g2.setClip(x - 20, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - 20, y, 20);
            ++this.fireFrame;
        } else if (this.fireFrame == 1) {
            g2.setClip(x, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - frameWidth, y, 20);
            g2.setClip(x - 20, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - 20 - frameWidth, y, 20);
            ++this.fireFrame;
        } else if (this.fireFrame == 2) {
            g2.setClip(x, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - (frameWidth << 1), y, 20);
            g2.setClip(x - 20, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - 20 - (frameWidth << 1), y, 20);
            ++this.fireFrame;
        } else if (this.fireFrame == 3) {
            g2.setClip(x, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - frameWidth * 3, y, 20);
            g2.setClip(x - 20, y, frameWidth, frameHeight);
            g2.drawImage(this.fireImage, x - 20 - frameWidth * 3, y, 20);
            this.fireFrame = 0;
        }
        // Restores the full-canvas clip so later drawing is not cut to the last cell window.
        g2.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Fills frameImages from /gmg/0.png, /gmg/1.png and so on, one file per slot; the array must
     * already be allocated at the wanted length. A file that fails to load is skipped silently,
     * its slot keeps its previous value, and the loop goes on.
     */
    private void loadImages() {
        int i;
        for (i = 0; i < this.frameImages.length; ++i) {
            try {
                this.frameImages[i] = Image.createImage("/gmg/" + i + ".png");
                continue;
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Places four pieces with the top-left anchor: piece 4 at the origin, piece 3 centred
     * horizontally at y 100, piece 0 at bottom-left and piece 1 at bottom-right. Slots 0, 1, 3 and
     * 4 must hold images.
     */
    private void drawFrameCorners(Graphics g2) {
        g2.drawImage(this.frameImages[4], 0, 0, 20);
        // Shift binds more loosely than minus, so this is (width - image width) / 2, which centres
        // the piece.
        g2.drawImage(this.frameImages[3], GameCanvas.width - this.frameImages[3].getWidth() >> 1, 100, 20);
        g2.drawImage(this.frameImages[0], 0, GameCanvas.height - this.frameImages[0].getHeight(), 20);
        // The y uses image 0's height, so both bottom pieces share the baseline set by image 0.
        g2.drawImage(this.frameImages[1], GameCanvas.width - this.frameImages[1].getWidth(), GameCanvas.height - this.frameImages[0].getHeight(), 20);
    }

    /**
     * The world states share one layered path, and each other state returns after a single
     * painter. A state with no case draws nothing.
     */
    public final void renderScreen(Graphics g2) {
        switch (this.screenMode) {
            case 0:
            case 9:
            case 10:
            case 13:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22: {
                // The map and scene come first; every later call in this block draws on top of
                // them, in the order written.
                this.drawWorld(g2);
                if (this.isSpecialMode()) {
                    if (this.touchingTarget) {
                        GameData.primaryPanel.setFont(GameData.plainSmallFont);
                        GameData.primaryPanel.color = 0;
                        // The label box fits two characters plus 3 px padding on each side and 2
                        // px above and below. It is centred on target's x and raised 90 px
                        // above its y, and subtracting the camera position makes both
                        // screen-relative.
                        int boxWidth = GameData.primaryPanel.getCjkCharWidth() * 2 + 6;
                        int boxHeight = GameData.primaryPanel.lineHeight + 4;
                        int boxX = this.target.x - (boxWidth >> 1) - TileMap.cameraX;
                        int boxY = this.target.y - 90 - TileMap.cameraY;
                        this.drawBox(g2, boxX, boxY, boxWidth, boxHeight);
                        GameData.primaryPanel.drawText(g2, "\u4ea4\u8c08", boxX + 3, boxY + 2, 20);
                    }
                    this.drawItemMarkers(g2);
                }
                this.drawInfoBar(g2);
                this.drawMarkers(g2);
                if (this.messageShown) {
                    this.drawMessage(g2);
                }
                if (this.cameraLocked) {
                    this.drawPlaceholder(g2);
                }
                if (this.dialogShowing) {
                    this.drawPopup(g2);
                }
                if (!this.rowFadeInDone) {
                    this.drawRowFadeIn(g2);
                }
                if (!this.rowFadeOutDone) {
                    this.drawRowFadeOut(g2);
                }
                if (!this.whiteFadeInDone) {
                    this.drawWhiteFadeIn(g2);
                }
                if (!this.whiteFadeOutDone) {
                    this.drawWhiteFadeOut(g2);
                }
                // The full-screen black fill (blackScreen) and then the white fill (whiteScreen)
                // hide everything drawn so far. The slide message, task animation and state panels
                // drawn below still appear on top of them.
                if (this.blackScreen) {
                    g2.setColor(0);
                    g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
                if (this.whiteScreen) {
                    g2.setColor(16777215);
                    g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
                // finished holds what slideMessage returned on the latest frame only.
                this.finished = this.slideMessage(g2);
                this.drawTaskAnim(g2);
                // Each world state then adds its own panel. State 13 draws nothing here and
                // instead clears completed items.
                if (this.screenMode == 9) {
                    this.paintReward(g2);
                } else if (this.screenMode == 13) {
                    this.clearCompletedItems();
                } else if (this.screenMode == 10) {
                    this.paintDialog(g2);
                } else if (this.screenMode == 15) {
                    this.drawArchiveDialog(g2);
                } else if (this.screenMode == 16) {
                    this.paintContent(g2);
                } else if (this.screenMode == 21) {
                    this.drawShortcutHelp(g2);
                } else if (this.screenMode == 22) {
                    this.drawRewardPanel(g2);
                } else if (this.screenMode == 17) {
                    // State 17 waits on stateTimer. Once the timer passes 5, pollRowFadeIn(1) runs
                    // and the state becomes 18, so from a timer of 0 this takes six frames.
                    ++this.stateTimer;
                    if (this.stateTimer > 5) {
                        this.pollRowFadeIn(1);
                        this.setState((byte)18);
                    }
                }
                // On a save point, every sprite in layer 10 with spriteId 44 gets the same
                // two-character label box as the talk target, placed from that sprite's own
                // position.
                if (this.onSavePoint) {
                    GameData.primaryPanel.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.color = 0;
                    int i = 0;
                    while (i < SpriteLayers.layers[10].length) {
                        if (SpriteLayers.layers[10][i].spriteId == 44) {
                            Sprite sprite = SpriteLayers.layers[10][i];
                            int boxWidth = GameData.primaryPanel.getCjkCharWidth() * 2 + 6;
                            int boxHeight = GameData.primaryPanel.lineHeight + 4;
                            int boxX = sprite.x - (boxWidth >> 1) - TileMap.cameraX;
                            int boxY = sprite.y - 90 - TileMap.cameraY;
                            this.drawBox(g2, boxX, boxY, boxWidth, boxHeight);
                            GameData.primaryPanel.drawText(g2, "\u50a8\u5b58", boxX + 3, boxY + 2, 20);
                        }
                        ++i;
                    }
                }
                // Snow covers only the top third of the screen and is drawn after the HUD. Here
                // the return and the break end the method the same way.
                if (this.snowing) {
                    ScreenEffects.drawSnow(g2, GameCanvas.width, GameCanvas.height / 3);
                    return;
                }
                break;
            }
            case 1: {
                this.drawMenuScreen(g2);
                return;
            }
            case 4: {
                this.paintScene(g2);
                return;
            }
            case 5: {
                this.drawLoadingScreen(g2);
                return;
            }
            // Draws the mission panel and then two white text lines at the top-left showing
            // missionNumber and stageNumber.
            case 7: {
                Mission.drawPanel(g2);
                g2.setColor(16777215);
                g2.drawString("\u5f53\u524d\u4efb\u52a1\u53f7\uff1a" + this.missionNumber, 0, 0, 20);
                g2.drawString("\u5f53\u524d\u811a\u672c\u53f7\uff1a" + this.stageNumber, 0, 30, 20);
                return;
            }
            case 8: {
                this.drawMap(g2);
                return;
            }
            case 11: {
                this.paintDetail(g2);
                return;
            }
            case 12: {
                this.paintScreen(g2);
                return;
            }
            case 14: {
                this.paintCartoon(g2);
                return;
            }
            case 18: {
                this.drawSaveMenu(g2);
                return;
            }
            case 19: {
                this.drawSubScreen(g2);
                return;
            }
            case 23: {
                this.paintChallenge(g2);
                return;
            }
            case 25: {
                this.drawFrameCorners(g2);
                return;
            }
            case 26: {
                this.drawLogo(g2);
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Paints the sub-screen for currentState: 0 is the list with its slide-in, 1 to 3 are detail
     * pages that share a frame and title, and 4 is the leave prompt. Row height and cell width
     * both come from the ziBig strip, which is split into eight equal cells.
     */
    private void drawSubScreen(Graphics g2) {
        switch (this.currentState) {
            case 0: {
                g2.setColor(0);
                g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                int menuWidth = GameCanvas.width;
                int menuHeight = GameCanvas.height;
                int menuX = 0;
                int menuY = 0;
                g2.setColor(0);
                g2.fillRect(0, 0, menuWidth, menuHeight);
                GraphicsUtil.drawFramedBox(g2, this.frameImage, this.edgeImageC, 0, 0, menuWidth, menuHeight);
                // Loaded lazily on the first list draw. Cases 1 to 3 use systemBigFontImage without this
                // check, so they depend on state 0 having drawn first.
                if (this.systemBigFontImage == null) {
                    try {
                        this.systemBigFontImage = Image.createImage("/ziBig.png");
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
                // For example, a 320-px strip gives 40-px cells. The title is cell 2, and the list
                // rows use cells 3, 4 and 7.
                int cellWidth = this.systemBigFontImage.getWidth() / 8;
                int titleX = GameCanvas.width - cellWidth >> 1;
                GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 2 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), titleX, 10);
                GraphicsUtil.drawFramedBox(g2, this.frameImage, this.edgeImageC, titleX - 5, 7, cellWidth + 10, this.systemBigFontImage.getHeight() + 6);
                // The list starts a quarter of the way down the screen less 15 px. Rows sit 2, 4
                // and 6 row heights below that, leaving a row-high gap between them.
                int itemsTop = (GameCanvas.height >> 2) - 15;
                if (this.needsRedraw) {
                    // Items are still sliding in from both sides
                    if (this.slideLeadX == 0) {
                        this.slideLeadX = this.menuRowRestX - 30;
                        this.firstRowSlideX = this.menuRowRestX + 30;
                        this.secondRowSlideX = this.menuRowRestX - 30;
                        this.thirdRowSlideX = this.menuRowRestX + 30;
                    }
                    GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 3 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), this.firstRowSlideX, itemsTop + this.systemBigFontImage.getHeight() * 2);
                    GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 4 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), this.secondRowSlideX, itemsTop + this.systemBigFontImage.getHeight() * 4);
                    GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 7 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), this.thirdRowSlideX, itemsTop + this.systemBigFontImage.getHeight() * 6);
                    // During the slide the method stops here, so the selection highlight and side
                    // bars appear only once the items are at rest.
                    break;
                }
                GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 3 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), this.menuRowRestX, itemsTop + this.systemBigFontImage.getHeight() * 2);
                GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 4 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), this.menuRowRestX, itemsTop + this.systemBigFontImage.getHeight() * 4);
                GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, 7 * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), this.menuRowRestX, itemsTop + this.systemBigFontImage.getHeight() * 6);
                int selectionX = GameCanvas.width - cellWidth >> 1;
                // menuIndex 2 gives itemsTop + 2 * height, which matches the first row; indexes 3
                // and 4 match the second and third rows.
                int selectionY = itemsTop + (this.menuIndex - 1) * this.systemBigFontImage.getHeight() * 2;
                g2.setColor(0);
                GraphicsUtil.drawFramedBox(g2, this.selectionFrameImage, this.selectionFrameImage, selectionX, selectionY, cellWidth, this.systemBigFontImage.getHeight());
                this.drawSideBars(g2);
                return;
            }
            case 1:
            case 2:
            case 3: {
                g2.setFont(GameData.plainSmallFont);
                g2.setColor(ScreenEffects.colors[2]);
                g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                int menuWidth = GameCanvas.width;
                int menuHeight = GameCanvas.height;
                int menuX = GameCanvas.width - menuWidth >> 1;
                int menuY = GameCanvas.height - menuHeight >> 1;
                GraphicsUtil.drawFramedBox(g2, this.frameImage, this.edgeImageC, menuX, menuY, menuWidth, menuHeight);
                int cellWidth = this.systemBigFontImage.getWidth() / 8;
                int titleX = GameCanvas.width - cellWidth >> 1;
                // The title uses cell menuIndex + 1, so index 2 shows cell 3 and index 3 shows
                // cell 4, the same cells those rows use in the list.
                GraphicsUtil.drawRegionSafe(g2, this.systemBigFontImage, (this.menuIndex + 1) * cellWidth, 0, cellWidth, this.systemBigFontImage.getHeight(), titleX, 10);
                GraphicsUtil.drawFramedBox(g2, this.frameImage, this.edgeImageC, titleX - 5, 7, cellWidth + 10, this.systemBigFontImage.getHeight() + 6);
                switch (this.currentState) {
                    case 1: {
                        this.drawBox(g2, 0, 250, GameCanvas.width, GameCanvas.height - 250);
                        GameData.primaryPanel.setFont(GameData.plainSmallFont);
                        GameData.primaryPanel.color = 0;
                        GameData.primaryPanel.drawWrapped(g2, this.tipText, 20, 270, GameCanvas.width - 40);
                        if (this.battleBtn != null) {
                            this.battleBtn.setAnimation(0, 0);
                        }
                        g2.setColor(0);
                        // The x comes from musicOffLabel's width whichever label is shown, so both
                        // labels start at the same spot, 30 px clear of the right edge.
                        int labelX = GameCanvas.width - g2.getFont().stringWidth(GameTexts.musicOffLabel) - 30;
                        if (GameData.musicOn) {
                            g2.drawString(GameTexts.musicOnLabel, labelX, 140, 20);
                        } else {
                            g2.drawString(GameTexts.musicOffLabel, labelX, 140, 20);
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // The icon frame advances by time rather than by draw count: once per
                        // dialogIconAnimDelay ms, wrapping to 0 after dialogIconAnimFrameMax.
                        if (currentTimeMillis >= this.dialogIconAnimLastTime + this.dialogIconAnimDelay) {
                            ++this.dialogIconAnimFrame;
                            if (this.dialogIconAnimFrame > this.dialogIconAnimFrameMax) {
                                this.dialogIconAnimFrame = 0;
                            }
                            this.dialogIconAnimLastTime = currentTimeMillis;
                        }
                        // The icon starts just left of the label and moves right by
                        // dialogIconAnimStep per frame. Its y centres it on the text line at y
                        // 140.
                        int iconX = labelX - this.arrowImage.getWidth() + this.dialogIconAnimFrame * this.dialogIconAnimStep;
                        int iconY = 140 + (g2.getFont().getHeight() - this.arrowImage.getHeight() >> 1);
                        // Only the right half of arrowImage is drawn, using transform value
                        // 2.
                        GraphicsUtil.drawTransformedRegion(g2, this.arrowImage, this.arrowImage.getWidth() >> 1, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), iconX, iconY, 2);
                        break;
                    }
                    case 2: {
                        g2.setColor(0);
                        int textTop = this.systemBigFontImage.getHeight() + 15;
                        g2.setFont(GameData.plainSmallFont);
                        this.drawTextPage(g2, this.scrollOffset, 10, textTop);
                        // Page indicator: current page / total pages
                        int page = this.scrollOffset / this.linesPerPage + 1;
                        int fullPages = this.wrappedTextLines.size() / this.linesPerPage;
                        int extraPage = this.wrappedTextLines.size() % this.linesPerPage == 0 ? 0 : 1;
                        String pageText = page + "/" + (fullPages + extraPage);
                        g2.drawString(pageText, GameCanvas.width - GameData.plainSmallFont.stringWidth(pageText) >> 1, GameCanvas.height - GameData.plainSmallFont.getHeight() - 10, 20);
                        break;
                    }
                    case 3: {
                        GameData.primaryPanel.setFont(GameData.plainSmallFont);
                        GameData.primaryPanel.color = 0;
                        int i = 0;
                        while (i < GameTexts.contactInfo.length) {
                            // Anchor 17 (top plus horizontal centre) centres each line on the
                            // screen; lines are 15 px apart.
                            GameData.primaryPanel.drawText(g2, GameTexts.contactInfo[i], GameCanvas.width >> 1, this.systemBigFontImage.getHeight() + 15 * i, 17);
                            ++i;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.drawSideBars(g2);
                return;
            }
            case 4: {
                // Until updateSubScreen arms the prompt, this state draws nothing.
                if (this.showExitConfirm) {
                    g2.setColor(0);
                    g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    GameData.primaryPanel.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.color = 0xFFFFFF;
                    GameData.primaryPanel.drawText(g2, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u754c\u9762\u5417\uff1f", GameCanvas.width - GameData.plainSmallFont.stringWidth("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f") >> 1, GameCanvas.height - GameData.plainSmallFont.getHeight() >> 1, 20);
                    g2.setColor(16777215);
                    // The two answer labels sit at the bottom-left and bottom-right corners.
                    g2.drawString("\u662f", 0, GameCanvas.height - GameData.plainSmallFont.getHeight(), 20);
                    g2.drawString("\u5426", GameCanvas.width - GameData.plainSmallFont.stringWidth("\u5426"), GameCanvas.height - GameData.plainSmallFont.getHeight(), 20);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reads keys for the sub-screen once per frame. While needsRedraw is set, it runs the slide-in
     * animation and reacts to nothing but the skip key. It updates currentState, menuIndex,
     * scrollOffset and the offsets that the next drawSubScreen call reads.
     */
    private void updateSubScreen() {
        if (this.needsRedraw) {
            // Slide-in animation: move towards the target, overshoot a little, then settle back
            if (GameCanvas.isKeyPressed(-1)) {
                // Key code -1 ends the slide early. The offsets may still move once below, but
                // drawing stops reading them once needsRedraw is false.
                this.needsRedraw = false;
            }
            // Example with menuRowRestX 100, slideStep 10 and slideStepFine 2: slideLeadX goes
            // 70, 80, 90, 100, then 102 up to 110, then 108 down to 100, and the next call snaps
            // all four offsets to 100.
            if (this.slideLeadX < this.menuRowRestX && this.slidePhase == 0) {
                this.slideLeadX += this.slideStep;
                this.firstRowSlideX -= this.slideStep;
                this.secondRowSlideX += this.slideStep;
                this.thirdRowSlideX -= this.slideStep;
                return;
            }
            if (this.slideLeadX < this.menuRowRestX + 10 && this.slidePhase == 0) {
                this.slideLeadX += this.slideStepFine;
                this.firstRowSlideX -= this.slideStepFine;
                this.secondRowSlideX += this.slideStepFine;
                this.thirdRowSlideX -= this.slideStepFine;
                return;
            }
            // Once the overshoot reaches menuRowRestX + 10, the phase latches to 1 so the two
            // approach branches stop firing while the items move back.
            this.slidePhase = 1;
            if (this.slideLeadX > this.menuRowRestX) {
                this.slideLeadX -= this.slideStepFine;
                this.firstRowSlideX += this.slideStepFine;
                this.secondRowSlideX -= this.slideStepFine;
                this.thirdRowSlideX += this.slideStepFine;
                return;
            }
            // Snapping all four to the target removes any leftover when the fine step does not
            // divide the distance evenly.
            int targetX = this.menuRowRestX;
            this.thirdRowSlideX = targetX;
            this.secondRowSlideX = targetX;
            this.firstRowSlideX = targetX;
            this.slideLeadX = targetX;
            this.needsRedraw = false;
            return;
        }
        switch (this.currentState) {
            case 0:
                // In the list, cancel leaves the screen, and the two other keys move the
                // selection, which cycles through 2, 3 and 4.
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    if (GameCanvas.isKeyPressed(4096)) {
                        this.menuIndex--;
                        // Moving up from 2 reaches 1, which wraps to 4; moving down from 4 reaches
                        // 5, which wraps to 2.
                        if (this.menuIndex <= 1) {
                            this.menuIndex = 4;
                            return;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(8192)) {
                        this.menuIndex++;
                        if (this.menuIndex >= 5) {
                            this.menuIndex = 2;
                            return;
                        }
                        break;
                    }
                    if (!GameCanvas.isKeyPressed(65536) && !GameCanvas.isKeyPressed(262176) && !isStartPressed()) {
                        break;
                    }
                    // Confirm opens the page whose state equals the selected index. Index 4 has no
                    // setup here and goes straight to the leave prompt.
                    this.currentState = this.menuIndex;
                    if (this.menuIndex == 1) {
                        this.tipText = GameData.musicOn
                                ? "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01"
                                : "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                        GameData.primaryPanel.resetScroll();
                        this.subMenuMode = 0;
                        return;
                    }
                    if (this.menuIndex == 2) {
                        this.textPager = new TypewriterPager(GameData.primaryPanel);
                        this.subMenuMode = 4;
                        // The story text is wrapped to the screen width less 20, and to the height
                        // left below the title less 15 px and one font line.
                        this.wrapText(new StringBuffer("\u6545\u4e8b\u7b80\u4ecb\n\n\u751f\u4e8e\u73b0\u4ee3\u7684\u4e3b\u89d2\u5076\u7136\u88ab\u5e26\u56de\u4e86\u8fc7\u53bb\u7684\u8d64\u58c1\u6218\u573a\u4e2d\uff0c\u9634\u5dee\u9633\u9519\u7684\u52a0\u5165\u4e86\u5b59\u5218\u8054\u519b\uff0c\u5e76\u9047\u5230\u4e86\u540c\u6837\u88ab\u65f6\u95f4\u6240\u675f\u7f1a\u7684\u5973\u5b69\u513f\u66f9\u534e...\n\n\u64cd\u4f5c\u8bf4\u660e\n\n\u6570\u5b57\u952e2468\u6216\u65b9\u5411\u952e\u63a7\u5236\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\n5\u952e\u6216\u4e2d\u5fc3\u952e\u653b\u51fb\n9\u952e\u4f7f\u7528\u6781\u9650\u653b\u51fb\n0\u952e\u67e5\u770b\u5c0f\u5730\u56fe"),
                                GameData.plainSmallFont, GameCanvas.width - 20, GameCanvas.height - this.systemBigFontImage.getHeight() - 15 - GameData.primaryPanel.lineHeight);
                        return;
                    }
                    if (this.menuIndex == 3) {
                        this.textPager = new TypewriterPager(GameData.primaryPanel);
                        this.subMenuMode = 5;
                        return;
                    }
                    break;
                }
                // Leaving reseeds the offsets 30 px to each side and sets needsRedraw, so the next
                // visit plays the slide again.
                this.setState((byte)0);
                this.currentState = 0;
                this.needsRedraw = true;
                this.slidePhase = 0;
                this.slideLeadX = this.menuRowRestX - 30;
                this.firstRowSlideX = this.menuRowRestX + 30;
                this.secondRowSlideX = this.menuRowRestX - 30;
                this.thirdRowSlideX = this.menuRowRestX + 30;
                this.subMenuMode = 0;
                return;
            case 1:
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                    if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                        break;
                    }
                    this.currentState = 0;
                    return;
                }
                // Confirm toggles music, stopping it or starting track musicId. tipText switches
                // to the message for the new setting, the same choice made when the page opened.
                if (GameData.musicOn) {
                    GameData.musicOn = false;
                    SoundPlayer.close();
                    GameData.primaryPanel.resetScroll();
                    this.tipText = "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                    return;
                }
                GameData.musicOn = true;
                SoundPlayer.play(this.musicId);
                GameData.primaryPanel.resetScroll();
                this.tipText = "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01";
                return;
            case 2:
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    if (!GameCanvas.isKeyPressed(4100) && !GameCanvas.isKeyPressed(16384)) {
                        if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(32768)) {
                            break;
                        }
                        // Paging down adds one page and undoes it if the page would start past the
                        // end. For example, with 23 lines and 10 per page, 20 + 10 = 30 is at
                        // least 23, so scrollOffset stays at 20.
                        this.scrollOffset += this.linesPerPage;
                        if (this.scrollOffset >= this.wrappedTextLines.size()) {
                            this.scrollOffset -= this.linesPerPage;
                            return;
                        }
                        break;
                    }
                    // Paging up clamps at the first line.
                    this.scrollOffset -= this.linesPerPage;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                        return;
                    }
                    break;
                }
                this.currentState = 0;
                // Clearing the wrapped lines on exit means they are only rebuilt when the page is
                // opened again from the list.
                this.wrappedTextLines = null;
                this.subMenuMode = 0;
                return;
            case 3:
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    break;
                }
                this.currentState = 0;
                this.subMenuMode = 0;
                return;
            case 4:
                // Leaving takes two steps: the first confirm only arms the prompt, and the second
                // clears the game state and switches to state 12.
                if (this.showExitConfirm) {
                    if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                        if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                            break;
                        }
                        this.currentState = 0;
                        // Disarmed, so the next visit asks twice again.
                        this.showExitConfirm = false;
                        return;
                    }
                    this.subMenuMode = 0;
                    this.currentState = 0;
                    this.showExitConfirm = false;
                    this.resetState();
                    this.setState((byte)12);
                    // As returnToTitle does: the title opens on its list (phase 0), not on the
                    // page of the entry that started this game.
                    this.inputPhase = 0;
                    return;
                }
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isStartPressed()) {
                    break;
                }
                this.showExitConfirm = true;
                break;
            default:
                break;
        }
    }

    /**
     * With doubleBuffered set, the map and scene are drawn through this.bufferGraphics, shaken by
     * translating it, and then bufferImage is copied to g2. Otherwise everything goes straight into
     * g2. In both cases the HUD, band, overlay and shortcut bar are drawn on g2 afterwards.
     */
    private void drawWorld(Graphics g2) {
        if (this.doubleBuffered) {
            if (shakeActive) {
                --shakeFramesLeft;
                if (shakeFramesLeft <= 0) {
                    shakeFramesLeft = 4;
                    shakeActive = false;
                    shakeExtra = 0;
                    // The shake's steps need not pair up (shakeExtra may change midway), so its
                    // end puts the origin back where it was.
                    this.bufferGraphics.translate(-this.bufferGraphics.getTranslateX(), -this.bufferGraphics.getTranslateY());
                } else if (shakeFramesLeft % 2 == 0) {
                    this.bufferGraphics.translate(4 + shakeExtra, 4 + shakeExtra);
                } else if (shakeFramesLeft % 2 == 1) {
                    this.bufferGraphics.translate(-4 - shakeExtra, -4 - shakeExtra);
                }
            } else if (lightShakeActive || GameData.screenShake) {
                --shakeFramesLeft;
                if (shakeFramesLeft <= 0) {
                    shakeFramesLeft = 4;
                    lightShakeActive = false;
                    shakeExtra = 0;
                    // The steps need not pair up (startLightShake starts this shake on 2), so its end
                    // puts the origin back where it was.
                    this.bufferGraphics.translate(-this.bufferGraphics.getTranslateX(), -this.bufferGraphics.getTranslateY());
                } else if (shakeFramesLeft % 2 == 0) {
                    this.bufferGraphics.translate(1, 1);
                } else if (shakeFramesLeft % 2 == 1) {
                    this.bufferGraphics.translate(-1, -1);
                }
            }
            this.bufferGraphics.setColor(0);
            // The fill starts at -10 so that a shifted origin still leaves no edge uncovered.
            this.bufferGraphics.fillRect(-10, -10, GameCanvas.width + 10, GameCanvas.height + 10);
            if (!gameover_ && !game_pause) {
                this.drawScrollingBackground(this.bufferGraphics);
                this.levelData.drawMap(this.bufferGraphics, 0, 0);
            }
            this.drawFlash(this.bufferGraphics);
            this.levelData.renderScene(this.bufferGraphics);
            this.paintEffects(this.bufferGraphics);
            this.updateParticles(this.bufferGraphics);
            this.drawBackground(this.bufferGraphics);
            // bufferImage is copied at the origin after the world layers have been drawn through
            // this.bufferGraphics.
            g2.drawImage(this.bufferImage, 0, 0, 20);
        } else {
            g2.setColor(0);
            g2.fillRect(-10, -10, GameCanvas.width + 10, GameCanvas.height + 10);
            if (!gameover_ && !game_pause) {
                this.drawScrollingBackground(g2);
                this.levelData.drawMap(g2, 0, 0);
            }
            this.drawFlash(g2);
            this.levelData.renderScene(g2);
            this.paintEffects(g2);
            this.updateParticles(g2);
            this.drawBackground(g2);
        }
        this.paintBackground(g2);
        this.drawMeritPopup(g2);
        // The HUD is placed 10 px left of the player and 50 + hudLiftY px above, in screen
        // coordinates.
        this.drawHud(g2, this.player.x - TileMap.cameraX - 10, this.player.y - TileMap.cameraY - 50 - this.hudLiftY);
        this.drawStatusText(g2);
        // While lifePoints is below the threshold, fadeOffset is held at -30, so the band starts
        // from that offset once lifePoints reaches bandThreshold.
        if (this.lifePoints >= this.bandThreshold) {
            this.drawScrollingBand(g2);
        } else {
            this.fadeOffset = -30;
        }
        this.drawBombSprite(g2);
        this.drawWind(g2);
        this.drawObtainedItemsBar(g2);
        // The shortcut bar is drawn first and then updated in the same frame.
        this.updateObtainedItemsBar();
    }
	/*
	 * Draws a tabbed menu screen and a dialog popup, and steps the sprites of one world layer.
	 * drawMenuScreen clears the display and has drawMenuFrame lay out the content window and four
	 * tabs. It then draws one page chosen by menuTab and finishes with a full-screen framed
	 * border and the side bars. The stats and info pages read their numbers, indexes and texts
	 * straight from the public fields, so callers set those before a frame is drawn. drawPopup layers
	 * a bottom bar, the dialog, a cursor and a name label. Menu animation counters live in fields and
	 * are timed with System.currentTimeMillis, so they only advance while the menu keeps being drawn.
	 */


/**
 * The drawing methods read only these public fields and statics of other classes, so a changed
 * field shows on the next drawn frame.
 */
    public Sprite currentSprite;
    /**
     * Both an index into GameTexts.characterNames and the selector of drawPopup's layout, so it
     * must be a valid index of that array whenever a label is drawn.
     */
    public int dialogOption = 0;
    public boolean dialogClosed = false;
    public Image edgeImageA;
    /**
     * Two halves: the left marks the equipment box, the right the lower text box.
     */
    public Image gemImage;
    /** Sprite sheet of four cells used for the section headers of the info page. */
    public Image buttonSheet;
    /** Cap piece for the right end of the progress bar. */
    public Image barCap;
    /** Repeating fill texture for progress bar interiors. */
    public Image barFill;
    /** Menu tab icons, four cells wide. */
    public Image tabIconImage;
    public byte[] attackLabelGlyphs;
    public byte[] defenseLabelGlyphs;
    /**
     * Drawn with digitFont inside the bottom of the portrait box.
     */
    public int shownLevel;
    /**
     * Value shown with panelImage digits in the first equipment row.
     */
    public int firstRowValue;
    /**
     * Value shown with panelImage digits in the second equipment row.
     */
    public int shownDefense;
    /**
     * Picks cell shownRank + 1 of the eight-cell rankTitleSheet on the stats page.
     */
    public int shownRank;
    /**
     * Shared index into icons (offset 20), weaponNameGlyphs, attackDescs, attackTips and
     * armorTypes, so it must be valid for all of them.
     */
    public byte shownWeaponId;
    /**
     * Index into icons (offset 14) and armorNameGlyphs for the second equipment row.
     */
    public byte secondaryType;
    /**
     * Single time reference for both the animation step and the blink toggle.
     */
    public long menuTimer;
    /**
     * Always 0 or 1 here; multiplies bounceAmount to lift the selected tab icon.
     */
    public int blinkTimer;
    /** Strip of four cells drawn under the menu tab icons. */
    public Image tabNameImage;
    /**
     * animFrame wraps to 0 after exceeding this, so it takes animSteps + 1 values.
     */
    public int animSteps;

    /**
     * Draws cells 2 and 3 of the six-cell sideBarImage flush with the bottom edge, the first shifted
     * right from the left edge by menuWidth and the second shifted left from the right edge by the
     * same amount, so the two move in mirror image as the offset changes.
     */
    private void drawScrollingBand(Graphics g) {
        // Only one period is added, so an offset below -menuHeight stays negative for this frame.
        if (menuWidth < 0) menuWidth += menuHeight; // wrap the scroll offset
        GraphicsUtil.drawRegionSafe(g, /*src*/sideBarImage, /*srcX*/(sideBarImage.getWidth() / 6) * 2, /*srcY*/0, /*width*/sideBarImage.getWidth() / 6, /*height*/sideBarImage.getHeight(), /*x*/0 + menuWidth, /*y*/GameCanvas.height - sideBarImage.getHeight());
        GraphicsUtil.drawRegionSafe(g, /*src*/sideBarImage, /*srcX*/(sideBarImage.getWidth() / 6) * 3, /*srcY*/0, /*width*/sideBarImage.getWidth() / 6, /*height*/sideBarImage.getHeight(), /*x*/GameCanvas.width - sideBarImage.getWidth() / 6 - menuWidth, /*y*/GameCanvas.height - sideBarImage.getHeight());
    }

    /**
     * Bottom bar, dialog, cursor and label are drawn in that order, each later layer covering the
     * earlier ones.
     */
    private void drawPopup(Graphics g) {
        ScreenEffects.drawBottomBar(g, GameData.bottomBarHeight);

        GameData.primaryPanel.setFont(GameData.plainSmallFont);

        dialog.render(g);

        // Options 26, 2 and 4 draw no cursor; option 2 also returns before any label.
        if (dialogOption != 26 && dialogOption != 2 && dialogOption != 4) paintPortrait(g);

        if (dialogOption == 2) return;
        // Options 0 and 26 anchor the label bottom-left, any other shown option bottom-right, both
        // bottomBarHeight above the bottom edge; width is one charWidth per character plus 6, so a
        // five-character name at charWidth 6 gives a 36-pixel box, lineHeight + 6 tall.
        if (dialogOption == 0 || dialogOption == 26) {
            // draw label in bottom left corner
            int nameBoxWidth = GameData.primaryPanel.getCjkCharWidth() * GameTexts.characterNames[dialogOption].toCharArray().length + 6,
                    nameBoxHeight = GameData.primaryPanel.lineHeight + 6;
            int nameBoxX = 0,
                    nameBoxY = GameCanvas.height - nameBoxHeight - GameData.bottomBarHeight;
            // Three fills each inset one pixel give a two-pixel border in colors 1 and 2 around a
            // colors[3] interior; text starts at +3 so it clears both border rows.
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(nameBoxX, nameBoxY, nameBoxWidth, nameBoxHeight);
            g.setColor(ScreenEffects.colors[2]);
            g.fillRect(nameBoxX + 1, nameBoxY + 1, nameBoxWidth - 2, nameBoxHeight - 2);
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(nameBoxX + 2, nameBoxY + 2, nameBoxWidth - 4, nameBoxHeight - 4);
            GameData.primaryPanel.drawText(g, GameTexts.characterNames[dialogOption], nameBoxX + 3, nameBoxY + 3, 20);
        } else {
            // draw label in bottom right corner
            int nameBoxWidth = GameData.primaryPanel.getCjkCharWidth() * GameTexts.characterNames[dialogOption].toCharArray().length + 6,
                    nameBoxHeight = GameData.primaryPanel.lineHeight + 6;
            // Subtracting the full label width from the screen width right-aligns it, so longer
            // names grow leftward.
            int nameBoxX = GameCanvas.width - nameBoxWidth,
                    nameBoxY = GameCanvas.height - nameBoxHeight - GameData.bottomBarHeight;
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(nameBoxX, nameBoxY, nameBoxWidth, nameBoxHeight);
            g.setColor(ScreenEffects.colors[2]);
            g.fillRect(nameBoxX + 1, nameBoxY + 1, nameBoxWidth - 2, nameBoxHeight - 2);
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(nameBoxX + 2, nameBoxY + 2, nameBoxWidth - 4, nameBoxHeight - 4);
            GameData.primaryPanel.drawText(g, GameTexts.characterNames[dialogOption], nameBoxX + 3, nameBoxY + 3, 20);
        }
    }

    /**
     * Each sprite with id 43 in SpriteLayers.layers[9] is stepped once per call; when stepFrame() returns
     * true it is hidden and setState((byte) 0) runs. The loop goes on afterwards, so several such
     * sprites in one call each call setState; other ids are ignored.
     */
    private void clearCompletedItems() {
        for (int i = 0; i < SpriteLayers.layers[9].length; i++) {
            Sprite sprite = SpriteLayers.layers[9][i];
            switch (sprite.spriteId) {
                case 43:
                    if (sprite.stepFrame()) {
                        sprite.visible = false;
                        setState((byte) 0);
                    }
                    break;

            }
        }
    }

    /**
     * The page draws inside the window set up by drawMenuFrame, and the full-screen framed border
     * and side bars come last so they overlay page content that reaches the edges.
     */
    private void drawMenuScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

        // draw menu frame
        drawMenuFrame(g);

        // draw the page of the selected tab
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // The shared panel's font is set again here because drawPopup and the info
        // page also change it.
        // A menuTab value outside 0 to 3 draws no page, leaving only the frame and tabs.
        switch (menuTab) {
            case 0:
                drawPanel(g);
                break;
            case 1:
                drawStatsPanel(g);
                break;
            case 2:
                drawDialog(g);
                break;
            case 3:
                drawInfoPanels(g);
                break;
        }
        GraphicsUtil.drawFramedBox(g, backdropImage, edgeImageC, 0, 0, GameCanvas.width, GameCanvas.height);
        drawSideBars(g);
    }

    /**
     * The content window starts at y = menuTabTop + menuTabHeight, exactly where the tabs (top
     * menuTabTop, height menuTabHeight) end, keeps menuMarginX margins left and right and
     * stops 10 pixels above the bottom.
     */
    private void drawMenuFrame(Graphics g) {
        // clear screen
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

        for (int i = 0; i < 4; i++) {
            // Four tabNameImage cells spaced one cell width plus 5 pixels apart, starting at x 10.
            GraphicsUtil.drawRegionSafe(g, tabNameImage, (tabNameImage.getWidth() >> 2) * i, 0, tabNameImage.getWidth() >> 2, tabNameImage.getHeight(), 10 + (5 + (tabNameImage.getWidth() >> 2)) * i, 5);
        }

        g.setColor(0xfff0c9);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        int windowX = GameData.menuMarginX,
                windowY = GameData.menuTabTop + GameData.menuTabHeight,
                windowWidth = GameCanvas.width - (GameData.menuMarginX << 1),
                windowHeight = GameCanvas.height - windowY - 10;
        // Filled in colors[2], outlined in colors[1], with a white outline one pixel inside.
        g.setColor(ScreenEffects.colors[2]);
        g.fillRect(windowX, windowY, windowWidth, windowHeight);
        g.setColor(ScreenEffects.colors[1]);
        g.drawRect(windowX, windowY, windowWidth, windowHeight);
        g.setColor(0xffffff);
        g.drawRect(windowX + 1, windowY + 1, windowWidth - 2, windowHeight - 2);

        // draw menu
        int menuX = windowX + 20,
                menuY = GameData.menuTabTop,
                menuWidth = GameCanvas.width - (menuX << 1),
                menuHeight = GameData.menuTabHeight;
        // Each tab is a quarter of the tab row, which starts 20 pixels into the window and is
        // centred by taking twice menuX off the screen width.
        for (int i = 0; i < 4; i++) {
            // The selected tab's fill runs from 2 pixels below its top down to menuHeight + 1,
            // painting over its own bottom outline and the window's top edge across its width, so
            // it opens into the window; unselected tabs keep a closed outline.
            if (i == menuTab) {
                g.setColor(ScreenEffects.colors[1]);
                g.drawRect(menuX + i * (menuWidth >> 2), menuY, menuWidth >> 2, menuHeight);
                g.setColor(0xffffff);
                g.drawRect(menuX + i * (menuWidth >> 2) + 1, menuY + 1, (menuWidth >> 2) - 2, menuHeight - 1);
                g.setColor(ScreenEffects.colors[2]);
                g.fillRect(menuX + i * (menuWidth >> 2) + 2, menuY + 2, (menuWidth >> 2) - 3, menuHeight);
            } else {
                g.setColor(ScreenEffects.colors[2]);
                g.fillRect(menuX + i * (menuWidth >> 2), menuY, menuWidth >> 2, menuHeight);
                g.setColor(ScreenEffects.colors[1]);
                g.drawRect(menuX + i * (menuWidth >> 2), menuY, menuWidth >> 2, menuHeight);
            }

        }
        // draw menu cursor
        int menuIconX = menuX + (menuWidth - tabIconImage.getWidth() >> 3),
                menuIconY = menuY + (menuHeight - tabIconImage.getHeight() >> 1),
                menuArrowX = menuX - (arrowImage.getWidth() >> 1) - 5,
                menuArrowY = menuY + 12,
                menuTextX = menuIconX,
                menuTextY = menuIconY + tabIconImage.getHeight() - tabNameImage.getHeight();
        long time;
        // animFrame steps once every animDelay milliseconds and wraps after animSteps.
        if ((time = System.currentTimeMillis()) >= menuTimer + animDelay) {
            animFrame++;
            if (animFrame > animSteps) {
                animFrame = 0;
            }
            menuTimer = time;
        }
        for (int i = 0; i < 4; i++) {
            if (i == menuTab) {
                // menuTimer is shared, so each reset restarts the other wait as well; in a frame
                // where the animation just stepped, this test compares against the same time and
                // passes only when blinkDelay is zero or less.
                if (time >= menuTimer + blinkDelay) {
                    blinkTimer = blinkTimer == 0 ? 1 : 0;
                    menuTimer = time;
                }
                // The selected icon is lifted by bounceAmount pixels while blinkTimer is 1.
                GraphicsUtil.drawRegionSafe(g, tabIconImage, (tabIconImage.getWidth() >> 2) * i, 0, tabIconImage.getWidth() >> 2, tabIconImage.getHeight(), menuIconX + (menuWidth >> 2) * i, menuIconY - bounceAmount * blinkTimer);
                // The right half of arrowImage sits left of the tab row and moves further left by
                // arrowStep per animation frame.
                GraphicsUtil.drawRegionSafe(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), menuArrowX - animFrame * arrowStep, menuArrowY);
                // Its partner, drawn with transform 2, sits at the mirrored x about the screen
                // centre and moves right by the same amount, so both spread out and jump back when
                // animFrame wraps.
                GraphicsUtil.drawTransformedRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameCanvas.width - menuArrowX - (arrowImage.getWidth() >> 1) + animFrame * arrowStep, menuArrowY, 2);
            } else {
                // The offset (menuWidth - sheet width) >> 3 centres one icon cell in one tab,
                // since both are quarters: a 200-pixel row and a 120-pixel sheet give 50-pixel
                // tabs, 30-pixel cells and an offset of 10.
                GraphicsUtil.drawRegionSafe(g, tabIconImage, (tabIconImage.getWidth() >> 2) * i, 0, tabIconImage.getWidth() >> 2, tabIconImage.getHeight(), menuIconX + (menuWidth >> 2) * i, menuIconY);
            }
            // menuTextY is the icon's bottom minus the strip height, so each tabNameImage cell is
            // bottom-aligned with its icon.
            GraphicsUtil.drawRegionSafe(g, tabNameImage, (tabNameImage.getWidth() >> 2) * i, 0, tabNameImage.getWidth() >> 2, tabNameImage.getHeight(), menuTextX + (menuWidth >> 2) * i, menuTextY);
        }
    }

    /**
     * The width drawDigitsRight returns for value is used as a count of glyph cells, each an eleventh of the strip
     * width: with a 110-pixel strip and a return of 3, the separator lands at x + 41 and max starts
     * at x + 40.
     */
    private void drawNumberPair(Graphics g, int value, int max, int x, int y) {
        int size;
        size = ScreenEffects.drawDigitsRight(g, digitFont, value, x, y);
        // the eleventh glyph of the strip separates the two numbers
        GraphicsUtil.drawRegionSafe(g, digitFont, digitFont.getWidth() * 10 / 11, 0, digitFont.getWidth() / 11, digitFont.getHeight(), x + 1 + (size + 1) * digitFont.getWidth() / 11, y);
        ScreenEffects.drawDigitsRight(g, digitFont, max, x + (size + 1) * digitFont.getWidth() / 11, y);
    }

    /**
     * Stats page: portrait box, three proportional bars with number pairs, two equipment rows, a
     * three-row text box, and the gold and level readouts, all placed from statsX/statsY and the
     * screen size.
     */
    private void drawStatsPanel(Graphics g) {
        // The page shows the player as he stands: level in the portrait, rank beside the gold,
        // the equipped weapon (equippedWeaponId) with the attack and the equipped armour (equippedArmorId)
        // with the defence.
        shownLevel = expLevel;
        shownRank = playerLevel;
        shownWeaponId = equippedWeaponId;
        firstRowValue = attack;
        secondaryType = equippedArmorId;
        shownDefense = defense;
        int statsX = GameData.menuMarginX + 10,
                statsY = GameData.menuTabHeight + GameData.menuTabTop + 6;

        int portraitW = 50,
                portraitH = 42,
                portraitX = statsX,
                portraitY = statsY;
        // A fixed 49 by 38 region of musouHeroImage goes 3 pixels below the top of the 50 by 42 frame
        // drawn right after it, so the frame overlays the picture's edges.
        GraphicsUtil.drawTransformedRegion(g,
                musouHeroImage,
                44,41,49,38,
                portraitX, portraitY + 3, 0);
        GraphicsUtil.drawFramedBox(g, frameImage, edgeImageA, portraitX, portraitY, portraitW, portraitH);

        ScreenEffects.drawDigitsRight(g, digitFont, shownLevel, statsX + 32, statsY + 38 - 9);

        int barsX = statsX + portraitW + hudImage.getWidth() / 3, barsY = statsY + 5;
        // The cap is drawn 12 pixels in from the bar's right end, overlapping its last part.
        int barWidth = 40 + (barCap.getWidth() >> 1);

        // first bar: background
        g.setColor(0x000000);
        // Each bar is built back to front: black track, coloured fill, icon, then barFill tiled
        // over the full width and the cap on top.
        g.fillRect(barsX, barsY + 3, barWidth, barFill.getHeight() - 5);
        // first bar: red fill
        g.setColor(0xff0000);
        // Fill width multiplies before dividing in integer arithmetic: barWidth 50, value 30 and
        // max 120 give 1500 / 120 = 12 pixels; a value equal to max fills the whole bar, and a
        // zero max throws ArithmeticException.
        g.fillRect(barsX, barsY + 3, barWidth * currentHp / maxHp, barFill.getHeight() - 5);
        // first icon
        GraphicsUtil.drawRegionSafe(g, hudImage, 0, 0, hudImage.getWidth() / 3, hudImage.getHeight(), barsX - hudImage.getWidth() / 3, statsY + 5);
        // bar texture and cap
        GraphicsUtil.tileImage(g, barFill, barsX, barsY, barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(g, barCap, barsX + barWidth - 12, barsY, 0);
        // Number pairs sit 30 pixels right of the screen centre, independent of the bar width.
        drawNumberPair(g, currentHp, maxHp, (GameCanvas.width >> 1) + 30, barsY);

        // second bar: background
        g.setColor(0x000000);
        // The second and third bars repeat the first, each one hudImage height lower and using the
        // next third of hudImage as its icon.
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight(), barWidth, barFill.getHeight() - 5);
        // second bar: blue fill
        g.setColor(0x0000ff);
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight(), barWidth * specialGauge / maxSpecialGauge, barFill.getHeight() - 5);
        // second icon
        GraphicsUtil.drawRegionSafe(g, hudImage, hudImage.getWidth() / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), barsX - hudImage.getWidth() / 3, statsY + 5 + hudImage.getHeight());
        // bar texture and cap
        GraphicsUtil.tileImage(g, barFill, barsX, barsY + hudImage.getHeight(), barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(g, barCap, barsX + barWidth - 12, barsY + hudImage.getHeight(), 0);
        drawNumberPair(g, specialGauge, maxSpecialGauge, (GameCanvas.width >> 1) + 30, barsY + hudImage.getHeight() + 3);

        // third bar: background
        g.setColor(0x000000);
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight() * 2, barWidth, barFill.getHeight() - 5);
        // third bar: green fill
        g.setColor(0x00ff00);
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight() * 2, barWidth * expPoints / expToNextLevel, barFill.getHeight() - 5);
        // third icon
        GraphicsUtil.drawRegionSafe(g, hudImage, hudImage.getWidth() * 2 / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), barsX - hudImage.getWidth() / 3, statsY + 5 + hudImage.getHeight() * 2);
        // bar texture and cap
        GraphicsUtil.tileImage(g, barFill, barsX, barsY + hudImage.getHeight() * 2, barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(g, barCap, barsX + barWidth - 12, barsY + hudImage.getHeight() * 2, 0);
        drawNumberPair(g, expPoints, expToNextLevel, (GameCanvas.width >> 1) + 30, barsY + hudImage.getHeight() * 2 + 3);

        int equipmentY;
        int equipmentX = GameData.menuMarginX + 10,
                equipmentWidth = GameCanvas.width - (equipmentX << 1);
        g.setColor(ScreenEffects.colors[2]);
        // The box top is 40 pixels above the screen's vertical middle and the box is 95 tall; the
        // lower box starts exactly at its bottom.
        g.fillRect(equipmentX, equipmentY = (GameCanvas.height >> 1) - 40, equipmentWidth, 95);
        GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, equipmentX, equipmentY, equipmentWidth, 95);
        // draw gem
        GraphicsUtil.drawRegionSafe(g, gemImage, 0, 0, gemImage.getWidth() >> 1, gemImage.getHeight(), equipmentX + 6, equipmentY + 5);

        // equipmentFirstRow is an x position; the two row y values are 33 pixels apart, matching
        // the row backgrounds at +7 and +40.
        int equipmentFirstRow = equipmentX + rowGap + 8,
                equipmentSecondRow = equipmentY + rowGap + gemImage.getHeight() + 5,
                equipmentThirdRow = equipmentSecondRow + 33;
        // draw first row's background
        g.setColor(ScreenEffects.colors[1]);
        // Each row is a colors[1] 95 by 30 box plus a 70 by 30 colors[0] box to its right.
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 7, 95, 30);
        g.setColor(ScreenEffects.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 7, 95, 30);
        g.fillRect(equipmentX + 90 + 14 + 5, equipmentY + gemImage.getHeight() + 7, 70, 30);

        // draw icons
        g.drawImage(icons[26], equipmentX + 16, equipmentSecondRow - 5, 20);
        // icons[26] is drawn first and the entry icon on top at the same spot; shownWeaponId + 20
        // must index the static icons table.
        g.drawImage(icons[shownWeaponId + 20], equipmentX + 16, equipmentSecondRow - 5, 20);
        // draw byte-encoded texts
        drawByteSprites(g, weaponNameGlyphs[shownWeaponId], equipmentX + 60 - 5 - 10, equipmentSecondRow);
        drawByteSprites(g, attackLabelGlyphs, equipmentFirstRow + 90 + 5, equipmentSecondRow);

        // draw value
        ScreenEffects.drawDigitsLeft(g, panelImage, firstRowValue, equipmentFirstRow + 90 + 55, equipmentSecondRow);

        // draw second row's background
        g.setColor(ScreenEffects.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 40, 95, 30);
        g.setColor(ScreenEffects.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 40, 95, 30);
        g.fillRect(equipmentX + 90 + 14 + 5, equipmentY + gemImage.getHeight() + 40, 70, 30);

        // draw icons
        g.drawImage(icons[26], equipmentX + 16, equipmentThirdRow - 5, 20);
        // The second row uses offset 14 into icons and indexes armorNameGlyphs by secondaryType.
        g.drawImage(icons[secondaryType + 14], equipmentX + 16, equipmentThirdRow - 5, 20);
        // draw byte-encoded texts
        drawByteSprites(g, armorNameGlyphs[secondaryType], equipmentX + 60 - 5 - 10, equipmentThirdRow);
        drawByteSprites(g, defenseLabelGlyphs, equipmentFirstRow + 90 + 5, equipmentThirdRow);

        // draw value
        ScreenEffects.drawDigitsLeft(g, panelImage, shownDefense, equipmentFirstRow + 90 + 55, equipmentThirdRow);


        // lower box with three label rows
        equipmentY = equipmentY + 95;
        // The lower box is 85 pixels tall with three 18-pixel rows at 20-pixel steps, marked with
        // the right half of gemImage.
        g.setColor(ScreenEffects.colors[2]);
        g.fillRect(equipmentX, equipmentY, GameCanvas.width - (equipmentX << 1), 85);
        GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, equipmentX, equipmentY, GameCanvas.width - (equipmentX << 1), 85);
        GraphicsUtil.drawRegionSafe(g, gemImage, gemImage.getWidth() >> 1, 0, gemImage.getWidth() >> 1, gemImage.getHeight(), equipmentX + 6, equipmentY + 5);

        // first row background
        g.setColor(ScreenEffects.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 6, 90, 18);
        g.setColor(ScreenEffects.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 6, 90, 18);
        g.fillRect(equipmentX + 104, equipmentY + gemImage.getHeight() + 6, 75, 18);
        // second row background
        g.setColor(ScreenEffects.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 26, 90, 18);
        g.setColor(ScreenEffects.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 26, 90, 18);
        g.fillRect(equipmentX + 104, equipmentY + gemImage.getHeight() + 26, 75, 18);
        // third row background
        g.setColor(ScreenEffects.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 46, 90, 18);
        g.setColor(ScreenEffects.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 46, 90, 18);
        g.fillRect(equipmentX + 104, equipmentY + gemImage.getHeight() + 46, 75, 18);

        // draw gold
        {
            // Gold digits start right after goldIcon, which sits 43 pixels below the portrait's
            // top.
            int sprOffX = goldIcon.getWidth();
            int goldX = portraitX + 0,
                    goldY = portraitY + 38 + 5;
            GraphicsUtil.drawImageTransformed(g,
                    goldIcon,
                    goldX, goldY, 0);
            ScreenEffects.drawDigitsRight(g, digitFont, gold, goldX + sprOffX, goldY);

            // Cell 0 is always drawn, then cell shownRank + 1 beside it, so shownRank from 0 to
            // 6 keeps that cell inside the image; shownRank 2 draws cell 3.
            int levelArrW = rankTitleSheet.getWidth() >> 3,
                    levelArrH = rankTitleSheet.getHeight();
            // The pair's x counts from the right: screen width minus goldX minus 110.
            GraphicsUtil.drawRegionSafe(g, rankTitleSheet, 0, 0, levelArrW, levelArrH, GameCanvas.width - goldX - 110, goldY);
            GraphicsUtil.drawRegionSafe(g, rankTitleSheet, levelArrW * (shownRank + 1), 0, levelArrW, levelArrH, GameCanvas.width - goldX - 110 + levelArrW, goldY);
        }

        // render text in the lower box
        {
            // store previous font
            Font prev = g.getFont();
            g.setFont(GameData.plainSmallFont);
            GraphicsUtil.setFontSize(8);

            // Draw label text on the left side of each row
            GraphicsUtil.drawOutlinedString(g, leftLabels[0], equipmentX + 14, equipmentY + gemImage.getHeight() + 6, 0, g.getColor(), 0);
            GraphicsUtil.drawOutlinedString(g, leftLabels[1], equipmentX + 14, equipmentY + gemImage.getHeight() + 26, 0, g.getColor(), 0);
            GraphicsUtil.drawOutlinedString(g, leftLabels[2], equipmentX + 14, equipmentY + gemImage.getHeight() + 46, 0, g.getColor(), 0);

            // Draw the texts of the selected entry to the right of the labels
            GraphicsUtil.drawOutlinedString(g, attackDescs[shownWeaponId], equipmentX + 90 + 20, equipmentY + gemImage.getHeight() + 6, -1, g.getColor(), 0);
            // All three right-hand texts are indexed by shownWeaponId, so the lower box describes the
            // first equipment row's entry, not secondaryType's.
            GraphicsUtil.drawOutlinedString(g, attackTips[shownWeaponId], equipmentX + 90 + 20, equipmentY + gemImage.getHeight() + 26, -1, g.getColor(), 0);
            GraphicsUtil.drawOutlinedString(g, armorTypes[shownWeaponId], equipmentX + 90 + 20, equipmentY + gemImage.getHeight() + 46, -1, g.getColor(), 0);

            // restore font
            g.setFont(prev);
        }
    }

    /**
     * Draws cell 1 of the four-cell buttonSheet at dx, then, one cell to the right, the cell
     * chosen by face: 0 gives cell 0, 1 gives cell 2, 2 gives cell 3; any other face draws only
     * cell 1.
     */
    private void drawSegmentedBox(Graphics g, int face, int dx, int dy) {

        // second cell first, then the cell chosen by face beside it
        GraphicsUtil.drawRegionSafe(g, buttonSheet, buttonSheet.getWidth() >> 2, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx, dy);

        switch (face) {
            case 0:
                GraphicsUtil.drawRegionSafe(g, buttonSheet, 0, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx + (buttonSheet.getWidth() >> 2), dy);
                return;
            case 1:
                GraphicsUtil.drawRegionSafe(g, buttonSheet, buttonSheet.getWidth() >> 1, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx + (buttonSheet.getWidth() >> 2), dy);
                return;
            case 2:
                // 3 * width >> 2 parses as (3 * width) >> 2, the start of the fourth cell; a
                // 160-pixel sheet gives 120.
                GraphicsUtil.drawRegionSafe(g, buttonSheet, 3 * buttonSheet.getWidth() >> 2, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx + (buttonSheet.getWidth() >> 2), dy);
                break;
        }
    }

    /**
     * Info page: three stacked sections, each with a drawSegmentedBox header and an inset text
     * box, 100, 65 and 90 pixels tall; the first has its own frame and one frame drawn last spans
     * the other two.
     */
    private void drawInfoPanels(Graphics g) {
        int infoX,
                infoY = GameData.menuTabHeight + GameData.menuTabTop + 6,
                infoW = GameCanvas.width - ((infoX = GameData.menuMarginX + 10) << 1);

        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        g.setColor(ScreenEffects.colors[3]);
        g.fillRect(infoX, infoY, infoW, 100);
        GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, infoX, infoY, infoW, 100);

        drawSegmentedBox(g, 0, infoX + 10, infoY + 5);
        g.setColor(ScreenEffects.colors[2]);
        // The inset box starts 8 pixels under the header and ends 12 pixels above the section
        // bottom; text starts 5 pixels right and 2 down from its corner.
        g.fillRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 100 - buttonSheet.getHeight() - 20);
        g.setColor(ScreenEffects.colors[1]);
        g.drawRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 100 - buttonSheet.getHeight() - 20);
        GameData.primaryPanel.drawWrapped(g, pendingText, infoX + 15, infoY + buttonSheet.getHeight() + 10, infoW - 20, 100 - buttonSheet.getHeight() - 20, 20);

        // The second section starts 3 pixels below the first.
        infoY = infoY + 100 + 3;
        g.setColor(ScreenEffects.colors[3]);
        g.fillRect(infoX, infoY, infoW, 65);
        drawSegmentedBox(g, 1, infoX + 10, infoY + 5);
        g.setColor(ScreenEffects.colors[2]);
        g.fillRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 65 - buttonSheet.getHeight() - 20);
        g.setColor(ScreenEffects.colors[1]);
        g.drawRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 65 - buttonSheet.getHeight() - 20);
        // Only this section uses the five-argument drawWrapped, with no height limit and 4 pixels below the box
        // top instead of 2.
        GameData.primaryPanel.drawWrapped(g, missionTitle, infoX + 15, infoY + buttonSheet.getHeight() + 12, infoW - 20);

        // The third section starts 55 pixels after the second although the second is 65 tall; the
        // second's inset box ends at +53, so the overlap paints over only its bottom margin.
        infoY = infoY + 55;
        g.setColor(ScreenEffects.colors[3]);
        g.fillRect(infoX, infoY, infoW, 90);

        drawSegmentedBox(g, 2, infoX + 10, infoY + 5);
        g.setColor(ScreenEffects.colors[2]);
        g.fillRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 90 - buttonSheet.getHeight() - 20);
        g.setColor(ScreenEffects.colors[1]);
        g.drawRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 90 - buttonSheet.getHeight() - 20);
        GameData.primaryPanel.drawWrapped(g, message, infoX + 15, infoY + buttonSheet.getHeight() + 10, infoW - 20, 90 - buttonSheet.getHeight() - 20, 20);
        // one frame around the second and third sections
        GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, infoX, infoY - 55, infoW, 155);
    }
	/*
	 * Paints one frame of an inventory-style dialog, chosen by the mode value in armyScreen, from
	 * public fields that other code fills in before calling drawDialog. Mode 0 draws a small
	 * three-choice menu. Modes 1 to 3 pick a tab (bag, weapon list or armor list) and draw its
	 * scrolling list, a gold bar and a description panel. Modes 5 to 11 draw that same tab, taken from
	 * currentTab, and then a popup on top: an action menu, two quick slots, a buy-quantity box, a sale
	 * or success notice, or a comparison of the equipped item with the selected one. Because
	 * currentTab keeps its value between calls, a tab mode must have run before any popup mode so the
	 * popup has a list to read from.
	 */

// Dialog drawing: paints the item, weapon and armor panels and their text for the current dialog mode.
    /**
     * Byte sprite drawn centered across the first button of the mode 0 menu.
     */
    public byte[] itemListLabelGlyphs;
    public int slotOffset;

    /**
     * Values of currentTab. Tab 2 reads the weapon data (weaponListIds, weaponItems) and tab 3
     * reads the armor data (armorListIds, armorItems).
     */
    private static final byte DLG_BAG = 1;
    private static final byte DLG_WEAPONS = 2;
    private static final byte DLG_ARMOR = 3;

    /**
     * Draws everything for the current armyScreen in a single pass. Later draws cover earlier
     * ones, so the popups are painted last.
     */
    private void drawDialog(Graphics graphics) {
        switch (armyScreen) {
            case 0: {
                // Centers a 100x120 box. Subtraction binds tighter than the shift, so with a
                // 240-pixel width the x is (240-100)>>1 = 70.
                int boxX = GameCanvas.width - 100 >> 1;
                int boxY = GameCanvas.height - 120 >> 1;

                graphics.setColor(ScreenEffects.colors[3]);

                graphics.fillRect(boxX, boxY, 100, 120);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, boxX, boxY, 100, 120);

                // Rows start 10 px inside the box, are 27 px tall and are stepped by 33 px, so
                // three rows span 93 px of the 120.
                boxY = boxY + 10;
                for (int row = 0; row < 3; row++) {
                    if (armyMenuRow == row) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(boxX + 10, boxY + 33 * row, 80, 27);
                        graphics.setColor(ScreenEffects.colors[0]);
                        graphics.drawRect(boxX + 10, boxY + 33 * row, 80, 27);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(boxX + 10, boxY + 33 * row, 80, 27);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(boxX + 10, boxY + 33 * row, 80, 27);
                    }
                }

                // Labels sit 5 px below each row top, and the screen center x is passed as their
                // position.
                boxY = boxY + 5;
                drawCenteredByteSprites(graphics, itemListLabelGlyphs, GameCanvas.width >> 1, boxY);
                drawCenteredByteSprites(graphics, weaponListLabelGlyphs, GameCanvas.width >> 1, boxY + 33);
                drawCenteredByteSprites(graphics, armorListLabelGlyphs, GameCanvas.width >> 1, boxY + 66);
                return;
            }
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {

                // The side margin comes from GameData values, and width2 subtracts it twice, so
                // the box stays horizontally centered for any screen width.
                int width = (GameData.menuMarginX + 10);
                int height = GameData.menuTabTop + GameData.menuTabHeight + 5;

                int width2 = (GameCanvas.width - (width << 1));
                int height2 = (GameCanvas.height >> 1) - 10;

                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(width, height, width2, height2);

                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, width, height, width2, height2);

                int iconBoxX = width + 10;
                int listTop = height + 10;
                // Three columns per row: a 30-px icon slot at iconBoxX, then after a 7-px gap a
                // 75-px name box at nameBoxX, then after another 7-px gap a 30-px count box at
                // countBoxX.
                int nameBoxX = iconBoxX + 30 + 7;
                int countBoxX = nameBoxX + 75 + 7;
                int cursorRow = 0;
                byte[][] nameGlyphs = null;
                int[] entryIds = null;
                int scrollTop = 0;
                // Only modes 1 to 3 store a new tab. Every popup mode keeps the one already
                // stored, so the list behind the popup does not change.
                if (armyScreen != 5 && armyScreen != 6 && armyScreen != 7 && armyScreen != 8 && armyScreen != 9 && armyScreen != 10 && armyScreen != 11) {
                    currentTab = armyScreen;
                }
                switch (currentTab) {
                    case DLG_BAG:
                        // Cursor row inside the visible window. For example, unitCursor 5 with
                        // bagScrollTop 3 highlights row 2.
                        cursorRow = unitCursor - bagScrollTop;
                        entryIds = bagListIds;
                        nameGlyphs = shopItemNameGlyphs;
                        scrollTop = bagScrollTop;
                        break;
                    case DLG_WEAPONS:
                        cursorRow = attackCursor - ownedWeaponScrollTop;
                        entryIds = weaponListIds;
                        nameGlyphs = weaponNameGlyphs;
                        scrollTop = ownedWeaponScrollTop;
                        break;
                    case DLG_ARMOR:
                        cursorRow = armorListCursor - ownedArmorScrollTop;
                        entryIds = armorListIds;
                        nameGlyphs = armorNameGlyphs;
                        scrollTop = ownedArmorScrollTop;
                        break;
                    default:
                        break;
                }
                // Empty slot frames are drawn for every visible row, even when the list has fewer
                // entries than visibleRows.
                for (int row = 0; row < visibleRows; row++) {
                    graphics.drawImage(icons[27], iconBoxX + 2, listTop + 33 * row + 2, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawFramedBox(graphics, slotBorder, edgeImageB, iconBoxX, listTop + 33 * row, 30, 30);

                    if (row == cursorRow) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(nameBoxX, listTop + 33 * row, 75, 30);
                        graphics.drawRect(nameBoxX, listTop + 33 * row, 75, 30);

                        graphics.fillRect(countBoxX, listTop + 33 * row, 30, 30);
                        graphics.drawRect(countBoxX, listTop + 33 * row, 30, 30);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(nameBoxX, listTop + 33 * row, 75, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(nameBoxX, listTop + 33 * row, 75, 30);

                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(countBoxX, listTop + 33 * row, 30, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(countBoxX, listTop + 33 * row, 30, 30);
                    }
                }
                boolean allEntriesShown = true;
                int visibleCount;
                // Bag rows are capped at the list length. For example, with visibleRows 4, a list
                // of 5 weapons shows 4 rows, while a list of 3 weapons shows 2 because one entry
                // is equipped.
                if (currentTab != DLG_ARMOR && currentTab != DLG_WEAPONS) {
                    if (entryIds.length > visibleRows) {
                        visibleCount = visibleRows;
                    } else {
                        visibleCount = entryIds.length;
                    }
                } else {
                    // the equipped entry is skipped in the weapon and armor lists
                    allEntriesShown = false;
                    if ((entryIds.length - 1) > visibleRows) {
                        visibleCount = visibleRows;
                    } else {
                        visibleCount = entryIds.length - 1;
                    }
                }
                int textX = nameBoxX + rowGap;
                int textY = listTop + rowGap;
                int countX = countBoxX + rowGap;
                int countY = textY;
                // offset becomes 1 once the equipped id has been passed, so every later row reads
                // the next list entry and the equipped entry never appears. This first scan covers
                // the entries above the first visible row.
                int offset = 0;
                if (currentTab == DLG_ARMOR) {
                    for (int i = 0; i < ownedArmorScrollTop; i++) {
                        if (entryIds[i] == equippedArmorId) {
                            offset = 1;
                        }
                    }
                } else if (currentTab == DLG_WEAPONS) {
                    for (int i = 0; i < ownedWeaponScrollTop; i++) {
                        if (entryIds[i] == equippedWeaponId) {
                            offset = 1;
                        }
                    }
                }
                for (int row = 0; row < visibleCount; row++) {
                    // An index outside the list skips that row and only logs the values. Java
                    // concatenates scrollTop and row as text in the message rather than adding them.
                    if (entryIds == null || (scrollTop + row) < 0 || (scrollTop + row) >= entryIds.length) {
                        System.out.println("显示道具文字和个数出错:index=" + scrollTop + row);
                    } else {
                        // Bag rows use the id as the icon index and show the real stack count.
                        // Armor rows shift the id by 14 and weapon rows by 20 in icons, and both
                        // always show a count of 1.
                        if (currentTab == DLG_BAG) {
                            graphics.drawImage(icons[entryIds[scrollTop + row]], iconBoxX + 3, listTop + 33 * row + 3, Graphics.LEFT | Graphics.TOP);
                            ScreenEffects.drawDigitsLeft(graphics, panelImage, itemCounts[bagListIds[scrollTop + row]], countX, countY + row * 33);
                        } else if (currentTab == DLG_ARMOR) {
                            // Example: list [4,7,9] with 7 equipped and scrollTop 0. Row 0 draws id 4.
                            // Row 1 meets 7, sets offset to 1 and draws id 9, so only two rows are
                            // filled.
                            if (entryIds[scrollTop + row] == equippedArmorId) {
                                offset = 1;
                            }
                            graphics.drawImage(icons[entryIds[(scrollTop + row + offset)] + 14], iconBoxX + 3, listTop + 33 * row + 3, Graphics.LEFT | Graphics.TOP);
                            ScreenEffects.drawDigitsLeft(graphics, panelImage, 1, countX, countY + row * 33);
                        } else if (currentTab == DLG_WEAPONS) {
                            if (entryIds[scrollTop + row] == equippedWeaponId) {
                                offset = 1;
                            }
                            graphics.drawImage(icons[entryIds[(scrollTop + row + offset)] + 20], iconBoxX + 3, listTop + 33 * row + 3, Graphics.LEFT | Graphics.TOP);
                            ScreenEffects.drawDigitsLeft(graphics, panelImage, 1, countX, countY + row * 33);
                        }
                        // The name sprite uses the same shifted position as the icon, so the name
                        // and icon of a row always belong to the same id.
                        drawByteSprites(graphics, nameGlyphs[entryIds[scrollTop + row + offset]], textX, textY + row * 33);
                    }
                }
                // scroll bar beside the list
                if (entryIds != null) {
                    int sbX = countBoxX + 30 + rowGap;
                    int sbY = listTop;
                    int sbW = rowGap;
                    // The track spans the visible rows minus 20 px. For example, 4 rows with
                    // rowGap 3 give 120 + 9 - 20 = 109 px.
                    int sbH = visibleRows * 30 + (visibleRows - 1) * rowGap - 20;
                    graphics.setColor(ScreenEffects.colors[2]);
                    graphics.fillRect(sbX, sbY, sbW, sbH);
                    int iconX2 = sbX + (sbW / 2) - (scrollThumb.getWidth() / 2);
                    int iconStep = 0;
                    int divisor;
                    // The step divides by the last reachable position: length-1 for the bag, and
                    // length-2 when the equipped entry is hidden. A divisor of 0 or less leaves
                    // the step at 0, so the thumb stays at the top.
                    if (allEntriesShown) {
                        divisor = entryIds.length - 1;
                    } else {
                        divisor = entryIds.length - 2;
                    }
                    if (divisor > 0) {
                        iconStep = (sbH - scrollThumb.getHeight()) / (divisor);
                    }
                    // Example: 6 bag items, a 109-px track and a 9-px thumb give a step of
                    // (109-9)/5 = 20. At absolute position 5 the thumb sits 100 px down, at the
                    // track bottom.
                    GraphicsUtil.drawImageTransformed(graphics, scrollThumb, iconX2, sbY + (cursorRow + scrollTop) * iconStep, 0);
                }
                // A 35-px gold bar sits 1 px under the list box, with the gold amount drawn just
                // right of its icon.
                height = height + height2 + 1;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(width, height, width2, 35);

                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, width, height, width2, 35);

                GraphicsUtil.drawImageTransformed(graphics, goldIcon, width + 10, height + 9, 0);
                ScreenEffects.drawDigitsRight(graphics, digitFont, gold, width + 10 + (goldIcon.getWidth()), height + 11);

                height = height + 35 + 1;
                // The description panel takes whatever height is left, down to 12 px above the
                // screen bottom.
                height2 = GameCanvas.height - height - 12;

                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(width, height, width2, height2);

                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, width, height, width2, height2);

                GameData.primaryPanel.setFont(GameData.plainSmallFont);
                GameData.secondaryPanel.setFont(GameData.plainSmallFont);
                graphics.setColor(0);
                // Last absolute index that has a description on the weapon and armor tabs. It is
                // one less on those tabs because the equipped entry is hidden.
                int lastDescIndex = 0;
                if (allEntriesShown) {
                    lastDescIndex = entryIds.length - 1;
                } else {
                    lastDescIndex = entryIds.length - 2;
                }
                if (currentTab == DLG_BAG && entryIds != null && entryIds.length > 0) {
                    // Only the first nonzero field from stats[3] to stats[8] produces an effect
                    // line. For example, stats[3] = 30 yields "补充30%生命", and the later fields are
                    // ignored.
                    if (bagItems[entryIds[scrollTop + cursorRow]].stats[3] != 0) {
                        GameData.primaryPanel.drawText(graphics, "补充" + bagItems[entryIds[scrollTop + cursorRow]].stats[3] + "%生命", width + 15, height + 10, 20);
                    } else if (bagItems[entryIds[scrollTop + cursorRow]].stats[4] != 0) {
                        GameData.primaryPanel.drawText(graphics, "补充" + bagItems[entryIds[scrollTop + cursorRow]].stats[4] + "%气力", width + 15, height + 10, 20);
                    } else if (bagItems[entryIds[scrollTop + cursorRow]].stats[5] != 0) {
                        GameData.primaryPanel.drawText(graphics, "永久增加生命上限" + bagItems[entryIds[scrollTop + cursorRow]].stats[5], width + 15, height + 10, 20);
                    } else if (bagItems[entryIds[scrollTop + cursorRow]].stats[6] != 0) {
                        GameData.primaryPanel.drawText(graphics, "气力上限永久减少" + bagItems[entryIds[scrollTop + cursorRow]].stats[6], width + 15, height + 10, 20);
                    } else if (bagItems[entryIds[scrollTop + cursorRow]].stats[7] != 0) {
                        GameData.primaryPanel.drawText(graphics, "永久增加" + bagItems[entryIds[scrollTop + cursorRow]].stats[7] + "点攻击力", width + 15, height + 10, 20);
                    } else if (bagItems[entryIds[scrollTop + cursorRow]].stats[8] != 0) {
                        GameData.primaryPanel.drawText(graphics, "永久增加" + bagItems[entryIds[scrollTop + cursorRow]].stats[8] + "点防御力", width + 15, height + 10, 20);
                    }
                    // Descriptions are indexed by the item id, and the text starts 27 px above the
                    // panel bottom.
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.itemDescriptions[entryIds[scrollTop + cursorRow]], width + 15, height + height2 - 27, GameCanvas.width - (width + 15) * 2);
                } else if (currentTab == DLG_WEAPONS && (scrollTop + cursorRow) <= lastDescIndex) {
                    GameData.primaryPanel.drawText(graphics, "攻击力+" + weaponItems[entryIds[scrollTop + cursorRow]].stats[3], width + 15, height + 10, 20);
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.weaponDescriptions[entryIds[scrollTop + cursorRow]], width + 15, height + height2 - 25, GameCanvas.width - (width + 15) * 2);
                } else if (currentTab == DLG_ARMOR && (scrollTop + cursorRow) <= lastDescIndex) {
                    // Armor details read stats[4] as defense and stats[3] as max HP, the fields
                    // mode 8 uses for those stats.
                    GameData.secondaryPanel.drawWrapped(graphics, "防御力+" + armorItems[entryIds[scrollTop + cursorRow]].stats[4] + "，生命上限+" + armorItems[entryIds[scrollTop + cursorRow]].stats[3], width + 15, height + 10, GameCanvas.width - (width + 15) * 2);
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.armorDescriptions[entryIds[scrollTop + cursorRow]], width + 15, height + height2 - 25, GameCanvas.width - (width + 15) * 2);
                }

                // Action menu popup, drawn over the full tab layout.
                if (armyScreen == 5) {
                    graphics.setColor(ScreenEffects.colors[3]);
                    // The width of one wide glyph serves as the character cell for sizing the box
                    // and its highlight bars.
                    int cellWidth = GraphicsUtil.stringWidth("好");
                    switch (currentTab) {
                        case DLG_BAG: {
                            // Bag menu: a box 7 cells wide and 5 lines tall, centered on screen.
                            int menuWidth = cellWidth * 7;
                            int menuHeight = GraphicsUtil.fontHeight * 5;
                            int menuX = GameCanvas.width / 2 - menuWidth / 2;
                            int menuY = GameCanvas.height / 2 - menuHeight / 2;
                            graphics.fillRect(menuX, menuY, menuWidth, menuHeight);

                            int x2 = menuX + cellWidth;
                            // y is moved to the last of the four text lines, and each row is
                            // placed by subtracting whole line heights from it.
                            int y = menuY + GraphicsUtil.fontHeight / 2;
                            y += GraphicsUtil.fontHeight;
                            y += GraphicsUtil.fontHeight;
                            y += GraphicsUtil.fontHeight;
                            // highlightRow 3 matches no row here, so nothing is highlighted for
                            // it. Every bar is sized by the length of creditsText.
                            if (highlightRow == 1) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y - 3 * GraphicsUtil.fontHeight, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y - 3 * GraphicsUtil.fontHeight, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 2) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y - 2 * GraphicsUtil.fontHeight, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y - 2 * GraphicsUtil.fontHeight, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 4) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y - GraphicsUtil.fontHeight, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y - GraphicsUtil.fontHeight, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 5) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y, cellWidth * creditsText.length(), GraphicsUtil.fontHeight);
                            }
                            GraphicsUtil.drawOutlinedString(graphics, helpText, x2, y - 3 * GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, creditsText, x2, y - 2 * GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, endingText, x2, y - GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, cancelLabel, x2, y, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            // The frame is drawn after the text so its border stays on top.
                            GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, menuX, menuY, menuWidth, menuHeight);
                            break;
                        }
                        case DLG_WEAPONS:
                        case DLG_ARMOR: {
                            // Weapon and armor menu: a box 4 cells wide and 4 lines tall with
                            // three rows.
                            int menuWidth = cellWidth * 4;
                            int menuHeight = GraphicsUtil.fontHeight * 4;

                            int menuX = GameCanvas.width / 2 - menuWidth / 2;
                            int menuY = GameCanvas.height / 2 - menuHeight / 2;
                            graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
                            int x2 = menuX + cellWidth;
                            int y = menuY + GraphicsUtil.fontHeight / 2;
                            y += GraphicsUtil.fontHeight;
                            y += GraphicsUtil.fontHeight;
                            graphics.setColor(ScreenEffects.colors[2]);
                            // Bars are filled in colors[2] only, without the outline used in the
                            // bag menu.
                            if (highlightRow == 1) {
                                graphics.fillRect(x2, y - 2 * GraphicsUtil.fontHeight, cellWidth * helpText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 3) {
                                graphics.fillRect(x2, y - GraphicsUtil.fontHeight, cellWidth * gameOverText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 5) {
                                graphics.fillRect(x2, y, cellWidth * cancelLabel.length(), GraphicsUtil.fontHeight);
                            }
                            GraphicsUtil.drawOutlinedString(graphics, equipLabel, x2, y - 2 * GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, gameOverText, x2, y - GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, cancelLabel, x2, y, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);

                            GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, menuX, menuY, menuWidth, menuHeight);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                } else if (armyScreen == 6) {
                    int boxWidth = 100;
                    int boxHeight = 50;

                    // A 100x50 box centered on screen. It is filled with whatever color the
                    // Graphics object currently has.
                    int boxX = GameCanvas.width / 2 - boxWidth / 2;
                    int boxY = GameCanvas.height / 2 - boxHeight / 2;
                    graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                    GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, boxX, boxY, boxWidth, boxHeight);
                    // Two 30-px slots 32 px apart, beginning 32 px left of the screen center.
                    // Their interiors are painted with fixed RGB literals.
                    int slotX = GameCanvas.width / 2 - 32;
                    int slotY = GameCanvas.height / 2 - 16;
                    graphics.setColor(4269577);
                    graphics.fillRect(slotX, slotY, 30, 30);
                    graphics.fillRect(slotX + 32, slotY, 30, 30);
                    graphics.setColor(6902587);
                    graphics.fillRect(slotX + 4, slotY + 3, 22, 12);
                    graphics.fillRect(slotX + 4 + 32, slotY + 3, 22, 12);
                    graphics.setColor(10650208);
                    graphics.fillRect(slotX + 5, slotY + 5, 20, 1);
                    graphics.fillRect(slotX + 5 + 32, slotY + 5, 20, 1);

                    if (quickSlotFocus == 1) {
                        GraphicsUtil.drawFramedBox(graphics, slotBorder, edgeImageB, slotX, slotY, 30, 30);
                    } else {
                        GraphicsUtil.drawFramedBox(graphics, slotBorder, edgeImageB, slotX + 32, slotY, 30, 30);
                    }

                    // An id of 0 or more with a nonzero count draws the icon, with its count near
                    // the bottom-right corner. The offset subtracts two digit-cell widths, each
                    // digitFont.getWidth()/11.
                    if (firstBadgeIndex >= 0 && itemCounts[firstBadgeIndex] > 0) {
                        GraphicsUtil.drawImageTransformed(graphics, icons[firstBadgeIndex], slotX + 3, slotY + 3, 0);
                        if (itemCounts[firstBadgeIndex] < 10) {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[firstBadgeIndex], slotX + 3 + (icons[firstBadgeIndex].getWidth()) - (digitFont.getWidth() / 11) * 2, slotY + (icons[firstBadgeIndex].getWidth()) - (digitFont.getHeight()) + 3);
                        } else {
                            // Counts of 10 or more start 7 px further left (-4 instead of +3) so
                            // the extra digit still fits.
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[firstBadgeIndex], slotX - 4 + (icons[firstBadgeIndex].getWidth()) - (digitFont.getWidth() / 11) * 2, slotY + (icons[firstBadgeIndex].getWidth()) - (digitFont.getHeight()) + 3);
                        }
                    }
                    if (altSlot >= 0 && itemCounts[altSlot] > 0) {
                        GraphicsUtil.drawImageTransformed(graphics, icons[altSlot], slotX + 3 + 32, slotY + 3, 0);
                        if (itemCounts[altSlot] < 10) {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[altSlot], slotX + 32 + 3 + icons[altSlot].getWidth() - digitFont.getWidth() / 11 * 2, slotY + icons[altSlot].getWidth() - digitFont.getHeight() + 3);
                        } else {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[altSlot], slotX + 32 - 4 + icons[altSlot].getWidth() - digitFont.getWidth() / 11 * 2, slotY + icons[altSlot].getWidth() - digitFont.getHeight() + 3);
                        }
                    }
                    // The left third of barImage is drawn over the left slot and the middle third
                    // over the right slot.
                    GraphicsUtil.drawRegionSafe(graphics, barImage, 0, 0, barImage.getWidth() / 3, barImage.getHeight(), slotX, slotY);
                    GraphicsUtil.drawRegionSafe(graphics, barImage, barImage.getWidth() / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), slotX + 32, slotY);
                    return;
                } else if (armyScreen == 7) {
                    // Equip-success notice, drawn over the tab layout.
                    showAlert(graphics, "装备成功！", 0);
                    return;
                } else if (armyScreen == 9) {
                    // The box is 130 px wide and four font lines plus 50 px tall, centered on
                    // screen.
                    width = 120 + 10;
                    height = GraphicsUtil.font.getHeight() * 4 + 30 + 20;
                    int x, y;
                    x = GameCanvas.width - width >> 1;
                    y = GameCanvas.height - height >> 1;
                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(x, y, width, height);
                    GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, x, y, width, height);

                    // A 60-px-wide strip is centered for the counter: arrow, number, then a second
                    // arrow 45 px right of the first.
                    int arrowLeftX = GameCanvas.width - 60 >> 1;
                    int baseY = y + (frameImage.getHeight());

                    int arrowRightX = arrowLeftX + 35 + 10;
                    int arrowY = baseY;

                    int quantityX;
                    if (sellQuantity > 9) {
                        quantityX = arrowLeftX + 17 + 5;
                    } else {
                        quantityX = arrowLeftX + 20 + 5;
                    }
                    int quantityY = baseY - 2;
                    // Both arrows use the right half of arrowImage, and the second call passes
                    // transform 2 for the right-hand one.
                    GraphicsUtil.drawRegionSafe(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowLeftX, baseY);
                    GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowRightX, arrowY, 2);
                    GameData.primaryPanel.drawText(graphics, "" + sellQuantity, quantityX, quantityY, 20);

                    int payX = arrowLeftX - 15;
                    int payY = baseY + GameData.primaryPanel.lineHeight + 4;
                    GameData.primaryPanel.drawText(graphics, costLabel, payX, payY, 20);

                    // Cost is the unit price in stats[1] times quantity. For example, 50 × 3 =
                    // 150. unitCursor is used as an absolute index into the current list.
                    int pay = bagItems[entryIds[unitCursor]].stats[1] * sellQuantity;
                    graphics.drawString("" + pay, payX + (GameData.primaryPanel.measureWidth(costLabel)), payY, 20);

                    x = arrowLeftX;
                    y = payY + GameData.primaryPanel.lineHeight + 4;
                    x += 18;
                    y += GameData.primaryPanel.lineHeight + 4;
                    graphics.setColor(ScreenEffects.colors[2]);
                    // A highlight bar sits behind the focused button, using the width of that
                    // button's label.
                    if (buttonFocus == 1) {
                        graphics.fillRect(x, y - (GameData.primaryPanel.lineHeight + 4), GameData.primaryPanel.measureWidth(endingText), GameData.primaryPanel.lineHeight);
                    } else {
                        graphics.fillRect(x, y, GameData.primaryPanel.measureWidth(cancelLabel), GameData.primaryPanel.lineHeight);
                    }

                    GameData.primaryPanel.drawText(graphics, endingText, x, y - (GameData.primaryPanel.lineHeight + 4), 20);
                    GameData.primaryPanel.drawText(graphics, cancelLabel, x, y, 20);
                    return;
                } else if (armyScreen == 10) {

                    GameData.primaryPanel.setFont(GameData.plainSmallFont);

                    // The box width is the wider of the two message strings plus one frame width
                    // on each side.
                    width = GameData.primaryPanel.measureWidth("获得武勋：" + saleMerit) > GameData.primaryPanel.measureWidth("出售成功！") ? GameData.primaryPanel.measureWidth("获得武勋：" + saleMerit) : GameData.primaryPanel.measureWidth("出售成功！");
                    width += frameImage.getWidth() * 2;
                    height2 = frameImage.getHeight();
                    height2 += GameData.primaryPanel.lineHeight;
                    height2 += GameData.primaryPanel.lineHeight;

                    int x2 = (GameCanvas.width >> 1) - (width >> 1);
                    int y = (GameCanvas.height >> 1) - (height2 >> 1);
                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(x2, y, width, height2);
                    // saleMerit is the amount reported after a sale, shown on the second
                    // line.
                    GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageB, x2, y, width, height2);
                    GameData.primaryPanel.drawText(graphics, "出售成功！", x2 + (frameImage.getWidth()), y + (frameImage.getHeight() >> 1), 20);
                    GameData.primaryPanel.drawText(graphics, "获得武勋：" + saleMerit, x2 + (frameImage.getWidth()), y + (frameImage.getHeight() >> 1) + GameData.primaryPanel.lineHeight, 20);
                    return;
                } else if (armyScreen == 11) {
                    // Use-success notice, drawn over the tab layout.
                    showAlert(graphics, "使用成功！", 0);
                    return;
                } else if (armyScreen == 8) {
                    GameData.primaryPanel.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.resetScroll();

                    int dialogXOffset = 0;
                    int dialogYOffset = 30;

                    // The comparison panel spans the full screen width at y = 30. The weapon tab
                    // gets one extra line for its tip row.
                    int dialogWidth = GameCanvas.width;
                    int dialogHeight = 0;
                    if (currentTab == DLG_WEAPONS) {
                        dialogHeight = 30 + GameData.primaryPanel.lineHeight * 7;
                    } else {
                        dialogHeight = 30 + GameData.primaryPanel.lineHeight * 6;
                    }

                    int posX = (((GameCanvas.width - dialogWidth) >> 1)) + dialogXOffset;
                    int posY = dialogYOffset;

                    // Labels sit at x = 5, the equipped item at one third of the width, and the
                    // selected item at two thirds.
                    int labelX = posX + 5;
                    int leftCol = GameCanvas.width / 3;
                    int rightCol = GameCanvas.width / 3 * 2;

                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(posX, posY, dialogWidth, dialogHeight);

                    GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, posX, posY, dialogWidth, dialogHeight);
                    int rowHeight = GameData.primaryPanel.lineHeight + 1;

                    int seperator = 0;
                    // left column: currently equipped item
                    GameData.primaryPanel.drawText(graphics, header, leftCol, posY + seperator + 10, 20);
                    StringBuffer equippedName = new StringBuffer();
                    // The left column names the equipped entry by id through equippedWeaponId or
                    // equippedArmorId.
                    if (currentTab == DLG_WEAPONS) {
                        equippedName.append(weaponNames[equippedWeaponId]);
                    } else {
                        equippedName.append(armorNames[equippedArmorId]);
                    }
                    GameData.primaryPanel.drawText(graphics, equippedName.toString(), leftCol, posY + seperator + 30, 20);

                    GameData.primaryPanel.drawText(graphics, hintText, labelX, posY + seperator + 30 + rowHeight, 20);
                    GameData.primaryPanel.drawText(graphics, "" + maxHp, leftCol, posY + seperator + 30 + rowHeight, 20);

                    GameData.primaryPanel.drawText(graphics, attackLabel, labelX, posY + seperator + 30 + rowHeight * 2, 20);
                    GameData.primaryPanel.drawText(graphics, "" + attack, leftCol, posY + seperator + 30 + rowHeight * 2, 20);

                    GameData.primaryPanel.drawText(graphics, defenseLabel, labelX, posY + seperator + 30 + rowHeight * 3, 20);
                    GameData.primaryPanel.drawText(graphics, "" + defense, leftCol, posY + seperator + 30 + rowHeight * 3, 20);

                    // Weapons add the description and tip rows of the equipped id. Armor adds only
                    // its type text.
                    if (currentTab == DLG_WEAPONS) {
                        GameData.primaryPanel.drawText(graphics, labelSkillName, labelX, posY + 30 + rowHeight * 4, 20);
                        GameData.primaryPanel.drawText(graphics, "" + attackDescs[equippedWeaponId], leftCol, posY + 30 + rowHeight * 4, 20);
                        GameData.primaryPanel.drawText(graphics, infoText, labelX, posY + 30 + rowHeight * 5, 20);
                        GameData.primaryPanel.drawText(graphics, "" + attackTips[equippedWeaponId], leftCol, posY + 30 + rowHeight * 5, 20);
                    } else {
                        GameData.primaryPanel.drawText(graphics, labelItemName, labelX, posY + 30 + rowHeight * 4, 20);
                        GameData.primaryPanel.drawText(graphics, armorTypes[equippedArmorId], leftCol, posY + 30 + rowHeight * 4, 20);
                    }
                    // right column: selected item, with changed stats colored
                    GameData.primaryPanel.drawText(graphics, rightTitle, rightCol, posY + 10, 20);
                    int candidateIndex = 0;

                    int columnTop = posY + seperator + 30;

                    StringBuffer candidateName = new StringBuffer();
                    int equippedPos = 0;
                    // Finds equippedPos, the position of the equipped id in the list. A cursor at or past equippedPos
                    // moves one entry further to skip it. For example, [2,5,8] with 5 equipped and
                    // cursor 1 selects id 8.
                    if (currentTab == DLG_WEAPONS) {
                        for (int j2 = 0; j2 < weaponListIds.length; j2++) {
                            if (weaponListIds[j2] == equippedWeaponId) {
                                equippedPos = j2;
                            }
                        }
                        candidateIndex = attackCursor;
                        if (attackCursor >= equippedPos) {
                            candidateIndex = candidateIndex + 1;
                        }
                    } else {
                        for (int j2 = 0; j2 < armorListIds.length; j2++) {
                            if (armorListIds[j2] == equippedArmorId) {
                                equippedPos = j2;
                            }
                        }
                        candidateIndex = armorListCursor;
                        if (armorListCursor >= equippedPos) {
                            candidateIndex = candidateIndex + 1;
                        }
                    }
                    // The right-column name comes from the candidate id at list position candidateIndex.
                    if (currentTab == DLG_WEAPONS) {
                        candidateName.append(weaponNames[weaponListIds[candidateIndex]]);
                    } else {
                        candidateName.append(armorNames[armorListIds[candidateIndex]]);
                    }
                    GameData.primaryPanel.drawText(graphics, candidateName.toString(), rightCol, columnTop, 20);

                    int newMaxHp = 0;
                    int newDefense = 0;
                    int newAttack = 0;
                    int fontColor = 0;
                    // Projected stats swap out the equipped bonus and add the candidate's. A
                    // weapon changes only attack, while armor changes max HP (stats[3]) and
                    // defense (stats[4]).
                    if (currentTab == DLG_WEAPONS) {
                        newMaxHp = maxHp;
                        newDefense = defense;
                        // Example: attack 40, equipped bonus 10 and candidate bonus 15 give 45,
                        // drawn in increaseColor.
                        newAttack = attack - weaponItems[equippedWeaponId].stats[3] + weaponItems[weaponListIds[candidateIndex]].stats[3];
                    } else {
                        newMaxHp = maxHp - armorItems[equippedArmorId].stats[3] + armorItems[armorListIds[candidateIndex]].stats[3];
                        newAttack = attack;
                        newDefense = defense - armorItems[equippedArmorId].stats[4] + armorItems[armorListIds[candidateIndex]].stats[4];
                    }

                    // The previous color is saved and restored after each value, so an unchanged
                    // stat is drawn in the normal text color.
                    fontColor = graphics.getColor();
                    if (newMaxHp > maxHp) {
                        graphics.setColor(increaseColor);
                    } else if (newMaxHp < maxHp) {
                        graphics.setColor(decreaseColor);
                    }
                    graphics.drawString("" + newMaxHp, rightCol, columnTop + rowHeight, 20);
                    graphics.setColor(fontColor);
                    if (newAttack > attack) {
                        graphics.setColor(increaseColor);
                    } else if (newAttack < attack) {
                        graphics.setColor(decreaseColor);
                    }
                    graphics.drawString("" + newAttack, rightCol, columnTop + rowHeight * 2, 20);
                    graphics.setColor(fontColor);
                    if (newDefense > defense) {
                        graphics.setColor(increaseColor);
                    } else if (newDefense < defense) {
                        graphics.setColor(decreaseColor);
                    }
                    graphics.drawString("" + newDefense, rightCol, columnTop + rowHeight * 3, 20);
                    graphics.setColor(fontColor);

                    // The candidate's description, tip or type rows line up with the left column's
                    // rows 4 and 5.
                    if (currentTab == DLG_WEAPONS) {
                        GameData.primaryPanel.drawText(graphics, attackDescs[weaponListIds[candidateIndex]], rightCol, columnTop + rowHeight * 4, 20);
                        GameData.primaryPanel.drawText(graphics, attackTips[weaponListIds[candidateIndex]], rightCol, columnTop + rowHeight * 5, 20);
                    } else {
                        GameData.primaryPanel.drawText(graphics, armorTypes[armorListIds[candidateIndex]], rightCol, columnTop + rowHeight * 4, 20);
                    }
                }
                // Modes 1 to 3 and 8 end here with no further drawing, while the other popup modes
                // return inside their branch.
                break;
            }
            default:
                break;
        }
    }
	/*
	 * Draws one frame of a shop screen. shopScreen picks the layout: mode 0 is a three-button menu,
	 * and modes 1–8, 10 and 11 show a scrolling list with an icon, a name sprite and a price per row,
	 * a gold and held-count strip, and a description box. Some modes add overlays on top: a quantity
	 * dialog, a buy confirmation with a stat comparison, or an alert. All state comes from public
	 * fields that other code must fill before drawing. The dialog modes 4–8 borrow subMode to decide
	 * which list stays visible underneath them. Screen size, fonts, palette and low-level drawing come
	 * from static helpers on GameData, GameCanvas, ScreenEffects and GraphicsUtil.
	 */

    /**
     * Weapon name sprites. The last entry also serves the extra weapon row appended after the
     * consumables and row 5 of the mode 10/11 list.
     */
    public byte[][] shopWeaponNameGlyphs;
    /**
     * Armor name sprites. The last entry also serves the second extra row after the consumables
     * and row 6 of the mode 10/11 list.
     */
    public byte[][] shopArmorNameGlyphs;
    /**
     * Prices for rows 0–4 of the mode 10/11 list. They are shown only while the matching shopUnlocked
     * entry is false.
     */
    public int[] itemPrices;
    /**
     * When an entry is true, that mode 10/11 row shows the left half of lockImage instead of its
     * price.
     */
    public boolean[] shopUnlocked;

    /**
     * Index into weaponNames, attackDescs, attackTips and weaponItems for the left (current)
     * column of the weapon comparison.
     */
    public byte equippedWeapon;
    public String confirmHighlightText;

    public byte[] armorLevelReq;

    public byte equippedArmor;

    public String armorTypeLabel;

    /**
     * Total entries in the mode 10/11 list. It must exceed 1 when those modes draw, because the
     * thumb step divides by slotCount - 1.
     */
    public int slotCount;

    /**
     * Level requirement for the extra weapon row. A playerLevel below it shows the right half of
     * lockImage instead of a price.
     */
    public byte[] weaponLevelReq;
    public int counter;

    /**
     * Paints the whole panel for the current shopScreen in a single pass. Later blocks draw over
     * earlier ones, so overlays come after the list, strip and description. Nothing in this method
     * changes any field except the shared GraphicsUtil.font and the fonts and text offsets of the
     * two GameData panels.
     */
    private void drawPanel(Graphics graphics) {
        // The comparison's "before" column is what the player has on: the weapon at equippedWeaponId
        // and the armour at equippedArmorId.
        equippedWeapon = equippedWeaponId;
        equippedArmor = equippedArmorId;
        switch (shopScreen) {
            case 1: //商店
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11: {
                // The list panel is inset by panelX on both sides and takes half the screen height
                // minus 10. For example, a 240 px screen with panelX = 20 gives a 200 px wide panel.
                int panelX = GameData.menuMarginX + 10;
                int panelY = GameData.menuTabHeight + GameData.menuTabTop + 5;
                int width = GameCanvas.width - (panelX << 1);
                int height = (GameCanvas.height >> 1) - 10;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(panelX, panelY, width, height);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, panelX, panelY, width, height);
                // Three columns per row: a 30 px icon slot, a 68 px name box 7 px to its right,
                // and a 40 px price box 7 px beyond that. With leftX 30 that gives rightX 67 and
                // priceX 142.
                int leftX = panelX + 10;
                int listTop = panelY + 10;
                int itemIconW = 30;
                int rightX = leftX + itemIconW + 7;
                int priceX = rightX + 68 + 7;

                byte[][] dataArray = null;

                int rowOffset = 0;
                int localCurrentIndex = 0;
                // curMode decides which list content is drawn. shopScreen still decides the
                // overlays further down.
                byte curMode = shopScreen;
                // dialog modes keep showing the list they were opened from
                if (4 == shopScreen || 5 == shopScreen || 6 == shopScreen || 7 == shopScreen || 8 == shopScreen || 11 == shopScreen)
                    curMode = subMode;
                //显示道具图标和数字
                switch (curMode) {
                    case 1://道具列表
                        // Converts the absolute cursor to a screen row. For example, cursor 5 with
                        // scroll 3 highlights row 2. A negative or too-large result simply
                        // highlights no row.
                        localCurrentIndex = consumableCursor - consumableScroll;
                        dataArray = shopItemNameGlyphs;
                        rowOffset = consumableScroll;
                        break;
                    case 2://武器列表
                        localCurrentIndex = weaponCursor - weaponScroll;
                        dataArray = shopWeaponNameGlyphs;
                        rowOffset = weaponScroll;
                        break;
                    case 3://防具列表
                        localCurrentIndex = armorCursor - armorScroll;
                        dataArray = shopArmorNameGlyphs;
                        rowOffset = armorScroll;
                        break;
                    // Mode 10 leaves dataArray null, so it skips the generic text loop and uses
                    // its own branch. Mode 11, opened from it, draws it as well.
                    case 10:
                        localCurrentIndex = unlockCursor - slotScrollTop;
                        rowOffset = slotScrollTop;
                        break;
                    default:
                        break;
                }
                for (int row = 0; row < visibleRows; ++row) {
                    // The highlighted row is filled and outlined in colors[1]. Other rows are
                    // filled in colors[2] and outlined in colors[1].
                    if (row == localCurrentIndex) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.drawRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.fillRect(priceX, listTop + (row * 33), 40, 30);
                        graphics.drawRect(priceX, listTop + (row * 33), 40, 30);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(priceX, listTop + (row * 33), 40, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(priceX, listTop + (row * 33), 40, 30);
                    }
                    //当前项背景框
                    graphics.drawImage(icons[27], (leftX + 2), listTop + (row * 33) + 2, 20);
                    // Anchor 20 used throughout is TOP|LEFT in MIDP, so coordinates give the
                    // top-left corner.
                    GraphicsUtil.drawFramedBox(graphics, slotBorder, edgeImageB, leftX, listTop + (row * 33), 30, 30);
                    if (curMode == 1) {
                        // The two rows just past the consumables show the icons of the last weapon
                        // and the last armor.
                        if (rowOffset + row == bagItems.length) {
                            graphics.drawImage(icons[(shopWeaponNameGlyphs.length - 1) + 20], leftX + 3, listTop + 3 + (row * 33), 20);
                        } else if (rowOffset + row == bagItems.length + 1) {
                            graphics.drawImage(icons[(shopArmorNameGlyphs.length - 1) + 14], leftX + 3, listTop + 3 + (row * 33), 20);
                        } else {
                            graphics.drawImage(icons[rowOffset + row], leftX + 3, listTop + 3 + (row * 33), 20);
                        }
                    } else if (curMode == 2) {
                        // Weapon icons start at index 20. For example, screen row 1 with scroll 2
                        // draws icons[23].
                        graphics.drawImage(icons[(rowOffset + row) + 20], leftX + 3, listTop + 3 + (row * 33), 20);
                    } else if (curMode == 3) {
                        graphics.drawImage(icons[(rowOffset + row) + 14], leftX + 3, listTop + 3 + (row * 33), 20);
                    } else if (curMode == 10 || curMode == 11) {
                        // nameY and priceY are the same text baseline, listTop + rowGap. Each row adds 33
                        // px to it.
                        int nameX = rightX + 2;
                        int nameY = listTop + rowGap;
                        int priceY = listTop + rowGap;
                        // Rows 5 and 6 of the special list reuse the last weapon and the last
                        // armor. Rows 0–4 take frames from the bullet and flag strips.
                        if (rowOffset + row == 5) {
                            graphics.drawImage(icons[(shopWeaponNameGlyphs.length - 1) + 20], leftX + 3, listTop + 3 + (row * 33), 20);
                            drawByteSprites(graphics, shopWeaponNameGlyphs[weaponItems.length - 1], nameX + 8, nameY + (row * 33));
                            // A held count of zero or less shows the cost. Otherwise the left half
                            // of lockImage is drawn in the price box.
                            if (weaponCounts[weaponItems.length - 1] <= 0) {
                                ScreenEffects.drawDigitsRight(graphics, digitFont, weaponItems[weaponItems.length - 1].stats[1], priceX - 3, priceY + (row * 33) - 2);
                            } else {
                                GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX - 3, priceY + (row * 33) - 2);
                            }
                        } else if (rowOffset + row == 6) {
                            graphics.drawImage(icons[(shopArmorNameGlyphs.length - 1) + 14], leftX + 3, listTop + 3 + (row * 33), 20);
                            drawByteSprites(graphics, shopArmorNameGlyphs[armorItems.length - 1], nameX + 8, nameY + (row * 33));
                            if (armorCounts[armorItems.length - 1] <= 0) {
                                ScreenEffects.drawDigitsRight(graphics, digitFont, armorItems[armorItems.length - 1].stats[1], priceX - 3, priceY + (row * 33) - 2);
                            } else {
                                GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX - 3, priceY + (row * 33) - 2);
                            }
                        } else {
                            // Both strips are cut into five equal frames chosen by absolute row.
                            // For example, a 150 px wide strip and row 2 give source x 60 and
                            // width 30. Multiplying before dividing keeps each frame edge
                            // consistent under integer division.
                            GraphicsUtil.drawRegionSafe(graphics, bulletImage, (bulletImage.getWidth() * (row + rowOffset)) / 5, 0, bulletImage.getWidth() / 5, bulletImage.getHeight(), leftX + 3, priceY + (row * 33) - 6);
                            GraphicsUtil.drawRegionSafe(graphics, flagImage, (flagImage.getWidth() * (row + rowOffset)) / 5, 0, flagImage.getWidth() / 5, flagImage.getHeight(), nameX, priceY + (row * 33) - 2);
                            if (!shopUnlocked[row + rowOffset]) {
                                ScreenEffects.drawDigitsRight(graphics, digitFont, itemPrices[row + rowOffset], priceX - 3, priceY + (row * 33) - 2);
                            } else {
                                GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX - 3, priceY + (row * 33) - 2);
                            }
                        }
                    }
                }
                // The special modes draw their own scrollbar because dataArray is null for them.
                if (10 == shopScreen || 11 == shopScreen) {
                    int barX = priceX + 40 + rowGap;
                    int barY = listTop;
                    int barWidth = rowGap;
                    // The bar spans the rows minus 20 px. For example, 4 rows with rowGap 3 give
                    // 120 + 9 - 20 = 109.
                    int barHeight = (visibleRows * 30) + ((visibleRows - 1) * rowGap) - 20;
                    graphics.setColor(ScreenEffects.colors[2]);
                    graphics.fillRect(barX, barY, barWidth, barHeight);
                    int thumbX = barX + (barWidth / 2) - (scrollThumb.getWidth() / 2);
                    // The thumb moves by an integer step per entry. For example, bar 109, thumb 9
                    // and slotCount 7 give a step of 100 / 6 = 16, and entry 6 sits at offset 96.
                    int thumbY = barY + ((localCurrentIndex + rowOffset) * ((barHeight - scrollThumb.getHeight()) / (slotCount - 1)));
                    GraphicsUtil.drawImageTransformed(graphics, scrollThumb, thumbX, thumbY, 0);
                    // The mode 11 box sits at fixed (30, 100) and is three text lines high:
                    // description, question, and yes/no buttons.
                    if (shopScreen == 11) {
                        GameData.primaryPanel.setFont(GameData.plainSmallFont);
                        int lineStep = GameData.primaryPanel.lineHeight + 10;
                        int boxWidth = GameCanvas.width - 60;
                        int boxHeight = lineStep * 3;
                        graphics.setColor(ScreenEffects.colors[3]);
                        graphics.fillRect(30, 100, boxWidth, boxHeight);
                        GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, 30, 100, boxWidth, boxHeight);
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.purchaseDescriptions[unlockCursor], 40, 110, boxWidth - 20);
                        int questionY = 100 + lineStep;
                        String text = "确定购买吗？";
                        GameData.primaryPanel.drawText(graphics, text, (GameCanvas.width - GameData.primaryPanel.measureWidth(text)) >> 1, questionY + 5, 20);
                        // The two buttons sit 30 px either side of the centre. The left one is
                        // shifted by one character width so both gaps match.
                        int yesX = (GameCanvas.width / 2) - 30 - GameData.primaryPanel.getCjkCharWidth();
                        int noX = (GameCanvas.width / 2) + 30;
                        int buttonY = questionY + lineStep;
                        graphics.setColor(ScreenEffects.colors[1]);
                        if (buttonFocus == 0) {
                            graphics.fillRect(yesX - 1, buttonY - 1, GameData.primaryPanel.getCjkCharWidth() + 2, GameData.primaryPanel.lineHeight + 2);
                        } else {
                            graphics.fillRect(noX - 1, buttonY - 1, GameData.primaryPanel.getCjkCharWidth() + 2, GameData.primaryPanel.lineHeight + 2);
                        }
                        GameData.primaryPanel.drawText(graphics, "是", yesX, buttonY, 20);
                        GameData.primaryPanel.drawText(graphics, "否", noX, buttonY, 20);
                    }
                } else if (dataArray != null) {
                    // Text rows are capped at both visibleRows and the data length, but each row
                    // indexes its data by ii + rowOffset.
                    int curItemsLen = dataArray.length > visibleRows ? visibleRows : dataArray.length;
                    int nameX = rightX + 4;
                    int textY = listTop + rowGap;
                    int priceRight = priceX - 1;
                    int priceY = textY;
                    for (int ii = 0; ii < curItemsLen; ++ii) {
                        // Name sprites and digits are drawn over the boxes in black.
                        graphics.setColor(0);
                        if (curMode == 1) {
                            // Extra weapon row: if playerLevel is below weaponLevelReq, the right half of
                            // lockImage is shown. If the level is met and the count is above zero,
                            // the left half is shown. Otherwise the cost is shown.
                            if (ii + rowOffset == bagItems.length) {
                                drawByteSprites(graphics, shopWeaponNameGlyphs[weaponItems.length - 1], nameX, textY + (ii * 33));
                                if (this.playerLevel >= weaponLevelReq[weaponItems.length - 1]) {
                                    if (weaponCounts[weaponItems.length - 1] > 0) {
                                        GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                    } else {
                                        ScreenEffects.drawDigitsRight(graphics, digitFont, weaponItems[weaponItems.length - 1].stats[1], priceRight, priceY + (ii * 33));
                                    }
                                } else {
                                    GraphicsUtil.drawRegionSafe(graphics, lockImage, lockImage.getWidth() >> 1, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                }
                            } else if (ii + rowOffset == bagItems.length + 1) {
                                // Extra armor row: the same three-way choice, using armorLevelReq
                                // and armorCounts.
                                drawByteSprites(graphics, shopArmorNameGlyphs[armorItems.length - 1], nameX, textY + (ii * 33));
                                if (this.playerLevel >= armorLevelReq[armorItems.length - 1]) {
                                    if (armorCounts[armorItems.length - 1] > 0) {
                                        GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                    } else {
                                        ScreenEffects.drawDigitsRight(graphics, digitFont, armorItems[armorItems.length - 1].stats[1], priceRight, priceY + (ii * 33));
                                    }
                                } else {
                                    GraphicsUtil.drawRegionSafe(graphics, lockImage, lockImage.getWidth() >> 1, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                }
                            } else {
                                drawByteSprites(graphics, dataArray[ii + rowOffset], nameX, textY + (ii * 33));
                                ScreenEffects.drawDigitsRight(graphics, digitFont, bagItems[ii + rowOffset].stats[1], priceRight, priceY + (ii * 33));
                            }
                        } else if (curMode == 2) {
                            // Weapon and armor rows draw only their cost in this loop.
                            ScreenEffects.drawDigitsRight(graphics, digitFont, weaponItems[ii + rowOffset].stats[1], priceRight, priceY + (ii * 33));
                        } else if (curMode == 3) {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, armorItems[ii + rowOffset].stats[1], priceRight, priceY + (ii * 33));
                        }
                    }

                    int barX = priceX + 40 + rowGap;
                    int barY = listTop;
                    int barWidth = rowGap;
                    int barHeight = (visibleRows * 30) + ((visibleRows - 1) * rowGap) - 20;
                    graphics.setColor(ScreenEffects.colors[2]);
                    graphics.fillRect(barX, barY, barWidth, barHeight);

                    int thumbX = barX + (barWidth / 2) - (scrollThumb.getWidth() / 2);
                    int step = 0;
                    // The step is left at 0 for one entry, which avoids dividing by zero. The
                    // non-compact item list divides by length + 1 to allow for its two extra rows.
                    // For example, bar 109, thumb 9 and 5 entries give a step of 25 compact or 16
                    // otherwise.
                    if (dataArray.length > 1) {
                        if (GameData.compactShopList || curMode != 1)
                            step = (barHeight - scrollThumb.getHeight()) / (dataArray.length - 1);
                        else
                            step = (barHeight - scrollThumb.getHeight()) / ((dataArray.length + 2) - 1);
                    }
                    GraphicsUtil.drawImageTransformed(graphics, scrollThumb, thumbX, barY + ((localCurrentIndex + rowOffset) * step), 0);
                }
                // A 35 px strip directly below the list shows gold at the left and the held count
                // at the screen centre.
                int infoY = panelY + height + 1;

                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(panelX, infoY, width, 35);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, panelX, infoY, width, 35);
                GraphicsUtil.drawImageTransformed(graphics, goldIcon, panelX + 10, infoY + 9, 0);
                ScreenEffects.drawDigitsRight(graphics, digitFont, gold, panelX + 10 + goldIcon.getWidth(), infoY + 11);
                if (curMode == 1) {
                    // The extra rows show weapon or armor counts. Other rows use the consumable
                    // count at the cursor.
                    if (consumableCursor == bagItems.length)
                        GameData.primaryPanel.drawText(graphics, "持有数: " + weaponCounts[weaponItems.length - 1], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                    else if (consumableCursor == bagItems.length + 1)
                        GameData.primaryPanel.drawText(graphics, "持有数: " + armorCounts[armorItems.length - 1], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                    else
                        GameData.primaryPanel.drawText(graphics, "持有数: " + itemCounts[localCurrentIndex + rowOffset], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else if (curMode == 2) {
                    GameData.primaryPanel.drawText(graphics, "持有数: " + weaponCounts[localCurrentIndex + rowOffset], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else if (curMode == 3) {
                    GameData.primaryPanel.drawText(graphics, "持有数: " + armorCounts[localCurrentIndex + rowOffset], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                }
                //选中框介绍
                int descY = panelY + height + 2 + 35;
                // The description box fills from below the strip down to 12 px above the screen
                // bottom.
                int descHeight = (GameCanvas.height - descY) - 12;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(panelX, descY, width, descHeight);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, panelX, descY, width, descHeight);
                //介绍文字设置
                GameData.primaryPanel.setFont(GameData.plainSmallFont);
                GameData.secondaryPanel.setFont(GameData.plainSmallFont);
                GameData.primaryPanel.resetScroll();
                GameData.secondaryPanel.resetScroll();
                graphics.setColor(0);
                // For the extra rows the description uses the last weapon or armor stats and
                // texts. For example, attack bonus 25 prints "攻击力+25".
                if (curMode == 1) {
                    if (consumableCursor == bagItems.length) {
                        GameData.primaryPanel.drawText(graphics, "攻击力+" + weaponItems[weaponItems.length - 1].stats[3], panelX + 15, descY + 10, 20);
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.weaponDescriptions[weaponItems.length - 1], panelX + 15, (descY + descHeight) - 25, GameCanvas.width - ((panelX + 15) * 2));
                    } else if (consumableCursor == bagItems.length + 1) {
                        graphics.setFont(GameData.plainSmallFont);
                        GameData.primaryPanel.drawWrapped(graphics, "防御力+" + armorItems[armorItems.length - 1].stats[4] + "，生命上限+" + armorItems[armorItems.length - 1].stats[3], panelX + 15, descY + 10, GameCanvas.width - ((panelX + 15) * 2));
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.armorDescriptions[armorItems.length - 1], panelX + 15, (descY + descHeight) - 25, GameCanvas.width - ((panelX + 15) * 2));
                    } else {
                        // Only the first non-zero field among power[3..8] produces an effect line.
                        // For example, power[3] = 0 and power[4] = 30 prints the power[4] line
                        // with 30, and later fields are ignored.
                        if (bagItems[localCurrentIndex + rowOffset].stats[3] != 0)
                            GameData.primaryPanel.drawText(graphics, "补充" + bagItems[localCurrentIndex + rowOffset].stats[3] + "%生命", panelX + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].stats[4] != 0)
                            GameData.primaryPanel.drawText(graphics, "补充" + bagItems[localCurrentIndex + rowOffset].stats[4] + "%气力", panelX + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].stats[5] != 0)
                            GameData.primaryPanel.drawText(graphics, "永久增加生命上限" + bagItems[localCurrentIndex + rowOffset].stats[5], panelX + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].stats[6] != 0)
                            GameData.primaryPanel.drawText(graphics, "气力上限永久减少" + bagItems[localCurrentIndex + rowOffset].stats[6], panelX + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].stats[7] != 0)
                            GameData.primaryPanel.drawText(graphics, "永久增加" + bagItems[localCurrentIndex + rowOffset].stats[7] + "点攻击力", panelX + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].stats[8] != 0)
                            GameData.primaryPanel.drawText(graphics, "永久增加" + bagItems[localCurrentIndex + rowOffset].stats[8] + "点防御力", panelX + 15, descY + 10, 20);
                        // The flavour text is anchored 27 px above the box bottom. The wrap width
                        // leaves a panelX + 15 margin on both sides.
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.itemDescriptions[localCurrentIndex + rowOffset], panelX + 15, (descY + descHeight) - 27, GameCanvas.width - ((panelX + 15) * 2));
                    }
                } else if (curMode == 2) {
                    GameData.primaryPanel.drawText(graphics, "攻击力+" + weaponItems[localCurrentIndex + rowOffset].stats[3], panelX + 15, descY + 10, 20);
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.weaponDescriptions[localCurrentIndex + rowOffset], panelX + 15, (descY + descHeight) - 25, GameCanvas.width - ((panelX + 15) * 2));
                } else if (curMode == 3) {
                    GameData.secondaryPanel.drawWrapped(graphics, "防御力+" + armorItems[localCurrentIndex + rowOffset].stats[4] + "，生命上限+" + armorItems[localCurrentIndex + rowOffset].stats[3], panelX + 15, descY + 10, GameCanvas.width - ((panelX + 15) * 2));
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.armorDescriptions[localCurrentIndex + rowOffset], panelX + 15, (descY + descHeight) - 25, GameCanvas.width - ((panelX + 15) * 2));
                } else if (curMode == 10) {
                    // Mode 10 prints an effect line at the top and a flavour text near the bottom,
                    // both indexed by absolute row.
                    GameData.secondaryPanel.drawWrapped(graphics, GameTexts.effectDescriptions[localCurrentIndex + rowOffset], panelX + 15, descY + 10, GameCanvas.width - ((panelX + 15) * 2));
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.uniqueItemDescriptions[localCurrentIndex + rowOffset], panelX + 15, (descY + descHeight) - 25, GameCanvas.width - ((panelX + 15) * 2));
                }
                if (shopScreen == 4) {
                    //购买数量和确定否选择框
                    int dialogHeight = (GraphicsUtil.font.getHeight() * 4) + 50;
                    int dialogX = (GameCanvas.width - 130) >> 1;
                    int dialogY = (GameCanvas.height - dialogHeight) >> 1;
                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(dialogX, dialogY, 130, dialogHeight);
                    GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, dialogX, dialogY, 130, dialogHeight);
                    int arrowLeftX = (GameCanvas.width - 60) >> 1;
                    int arrowY = dialogY + frameImage.getHeight();
                    int arrowRightX = arrowLeftX + 45;
                    int countX;
                    if (buyQuantity > 9)
                        countX = arrowLeftX + 22;
                    else
                        countX = arrowLeftX + 25;
                    int countY = arrowY - 2;
                    // Both arrows come from the right half of arrowImage. The right arrow is drawn
                    // through the transforming call with code 2.
                    GraphicsUtil.drawRegionSafe(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowLeftX, arrowY);
                    GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowRightX, arrowY, 2);
                    GameData.primaryPanel.drawText(graphics, "" + buyQuantity, countX, countY, 20);
                    int costX = arrowLeftX - 15;
                    int costY = arrowY + GameData.primaryPanel.lineHeight + 4;
                    GameData.primaryPanel.drawText(graphics, costLabel, costX, costY, 20);

                    //显示总金额
                    int totalCost;
                    // Total is cost times buyQuantity. For example, cost 120 and quantity 3 give
                    // 360. With gold 300, the total is drawn in colors[1]; otherwise it keeps the
                    // current colour.
                    if (consumableCursor == bagItems.length)
                        totalCost = (weaponItems[weaponItems.length - 1].stats[1] * buyQuantity);
                    else if (consumableCursor == bagItems.length + 1)
                        totalCost = (armorItems[armorItems.length - 1].stats[1] * buyQuantity);
                    else
                        totalCost = (bagItems[localCurrentIndex + rowOffset].stats[1] * buyQuantity);
                    if (totalCost > gold) {
                        graphics.setColor(ScreenEffects.colors[1]);
                    }
                    graphics.drawString(totalCost + "", costX + GameData.primaryPanel.measureWidth(costLabel), costY, 20);
                    int optionX = arrowLeftX + 18;
                    int confirmY = costY + GameData.primaryPanel.lineHeight + 4;
                    int cancelY = confirmY + GameData.primaryPanel.lineHeight + 4;

                    graphics.setColor(ScreenEffects.colors[2]);
                    // The highlight bar is filled before the labels so the text stays on top.
                    if (quantityButtonFocus == 1) {
                        graphics.fillRect(optionX, confirmY, GameData.primaryPanel.measureWidth(confirmHighlightText), GameData.primaryPanel.lineHeight);
                    } else {
                        graphics.fillRect(optionX, cancelY, GameData.primaryPanel.measureWidth(cancelLabel), GameData.primaryPanel.lineHeight);
                    }
                    GameData.primaryPanel.drawText(graphics, buttonText, optionX, confirmY, 20);
                    GameData.primaryPanel.drawText(graphics, cancelLabel, optionX, cancelY, 20);

                } else if (shopScreen == 7) {
                    // Confirming either extra row shows a full-width table comparing the equipped
                    // item with the new one. Ordinary consumables get only a small buy/cancel box.
                    if (consumableCursor >= bagItems.length) {
                        if (consumableCursor == bagItems.length) {
                            GameData.primaryPanel.setFont(GameData.plainSmallFont);
                            GameData.primaryPanel.resetScroll();
                            // The table is full width, seven lines plus 30 px tall, starting at y
                            // = 30. The confirm box is placed directly below it at confirmTop.
                            int boxWidth = GameCanvas.width;
                            int boxHeight = (GameData.primaryPanel.lineHeight * 7) + 30;
                            int boxX = (GameCanvas.width - boxWidth) >> 1;
                            int confirmTop = 30 + boxHeight;
                            int labelX = boxX + 5;
                            // Labels sit 5 px in, current values at one third of the width, and
                            // projected values at two thirds. On a 240 px screen that is 80 and
                            // 160.
                            int leftCol = GameCanvas.width / 3;
                            int rightCol = (GameCanvas.width / 3) * 2;
                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(boxX, 30, boxWidth, boxHeight);
                            GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, boxX, 30, boxWidth, boxHeight);
                            GameData.primaryPanel.drawText(graphics, header, leftCol, 40, 20);
                            StringBuffer sb = new StringBuffer();
                            sb.append(weaponNames[equippedWeapon]);
                            int lineStep = GameData.primaryPanel.lineHeight + 1;
                            GameData.primaryPanel.drawText(graphics, sb.toString(), leftCol, 60, 20);
                            int hpY = 60 + lineStep;
                            GameData.primaryPanel.drawText(graphics, hintText, labelX, hpY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + maxHp, leftCol, hpY, 20);
                            int attackY = hpY + lineStep;
                            GameData.primaryPanel.drawText(graphics, attackLabel, labelX, attackY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + attack, leftCol, attackY, 20);
                            int defenseY = attackY + lineStep;
                            GameData.primaryPanel.drawText(graphics, defenseLabel, labelX, defenseY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + defense, leftCol, defenseY, 20);
                            int skillY = defenseY + lineStep;
                            GameData.primaryPanel.drawText(graphics, labelSkillName, labelX, skillY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + attackDescs[equippedWeapon], leftCol, skillY, 20);
                            int tipY = skillY + lineStep;
                            GameData.primaryPanel.drawText(graphics, infoText, labelX, tipY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + attackTips[equippedWeapon], leftCol, tipY, 20);
                            GameData.primaryPanel.drawText(graphics, rightTitle, rightCol, 40, 20);
                            int newHpY = 60 + lineStep;
                            StringBuffer sb2 = new StringBuffer();
                            sb2.append(weaponNames[weaponItems.length - 1]);
                            GameData.primaryPanel.drawText(graphics, sb2.toString(), rightCol, 60, 20);
                            //绘制右侧值
                            int newMaxHp = maxHp;
                            int newDefense = defense;
                            int newAttack = ((attack - weaponItems[equippedWeapon].stats[3]) + weaponItems[weaponItems.length - 1].stats[3]);
                            int newAttackY = newHpY + lineStep;
                            int newDefenseY = newAttackY + lineStep;
                            // The colour is saved and restored after each tinted number so the
                            // next value starts from the same colour.
                            int color = graphics.getColor();
                            if (newMaxHp > maxHp) {
                                graphics.setColor(increaseColor);
                            } else if (newMaxHp < maxHp) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newMaxHp, rightCol, newHpY, 20);
                            graphics.setColor(color);
                            if (newAttack > attack) {
                                graphics.setColor(increaseColor);
                            } else if (newAttack < attack) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newAttack, rightCol, newAttackY, 20);
                            graphics.setColor(color);
                            if (newDefense > defense) {
                                graphics.setColor(increaseColor);
                            } else if (newDefense < defense) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newDefense, rightCol, newDefenseY, 20);
                            graphics.setColor(color);
                            GameData.primaryPanel.drawText(graphics, attackDescs[weaponItems.length - 1], rightCol, skillY, 20);
                            GameData.primaryPanel.drawText(graphics, attackTips[weaponItems.length - 1], rightCol, tipY, 20);
                            // This assignment changes the shared GraphicsUtil font for every later
                            // GraphicsUtil call, not just this box.
                            GraphicsUtil.font = GameData.plainSmallFont;
                            int buyLabelWidth = GraphicsUtil.stringWidth("购买");
                            // The confirm box is sized to eight wide characters plus 10 px, and
                            // three font lines plus 20 px.
                            int confirmWidth = GraphicsUtil.font.charWidth('购') * 8 + 10;
                            int confirmHeight = (GraphicsUtil.font.getHeight() * 3) + 20;
                            int confirmX = (GameCanvas.width >> 1) - (confirmWidth >> 1);
                            int confirmY = confirmTop;
                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(confirmX, confirmY, confirmWidth, confirmHeight);
                            int optionX = confirmX + (confirmWidth >> 1) - (buyLabelWidth >> 1);
                            // The buy and cancel rows sit one font height apart, starting 10 px
                            // above the box middle.
                            int buyY = confirmY + (confirmHeight >> 1) - 10;
                            int cancelY = buyY + GameData.plainSmallFont.getHeight();
                            graphics.setColor(ScreenEffects.colors[2]);
                            if (buttonFocus == 0) {
                                graphics.fillRect(optionX - 3, buyY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, buyY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                            } else if (buttonFocus == 1) {
                                graphics.fillRect(optionX - 3, cancelY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, cancelY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                            }
                            GraphicsUtil.drawOutlinedString(graphics, "是否购买此道具?", confirmX + (confirmWidth >> 1) - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1), confirmY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "购买", optionX, buyY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "取消", optionX, cancelY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            // The frame is drawn last so its border covers the edges of the fill.
                            GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageB, confirmX, confirmY, confirmWidth, confirmHeight);
                        } else {
                            GameData.primaryPanel.setFont(GameData.plainSmallFont);
                            GameData.primaryPanel.resetScroll();
                            int boxWidth = GameCanvas.width;
                            // The armor table has six lines, since it shows one type row instead
                            // of the skill and tip rows.
                            int boxHeight = (GameData.primaryPanel.lineHeight * 6) + 30;
                            int boxX = (GameCanvas.width - boxWidth) >> 1;
                            int confirmTop = 30 + boxHeight;
                            int labelX = boxX + 5;
                            int leftCol = GameCanvas.width / 3;
                            int rightCol = (GameCanvas.width / 3) * 2;

                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(boxX, 30, boxWidth, boxHeight);
                            GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, boxX, 30, boxWidth, boxHeight);
                            GameData.primaryPanel.drawText(graphics, header, leftCol, 40, 20);
                            StringBuffer sb = new StringBuffer();
                            sb.append(armorNames[equippedArmor]);
                            int lineStep = GameData.primaryPanel.lineHeight + 1;
                            GameData.primaryPanel.drawText(graphics, sb.toString(), leftCol, 60, 20);
                            int hpY = 60 + lineStep;
                            GameData.primaryPanel.drawText(graphics, hintText, labelX, hpY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + maxHp, leftCol, hpY, 20);
                            int attackY = hpY + lineStep;
                            GameData.primaryPanel.drawText(graphics, attackLabel, labelX, attackY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + attack, leftCol, attackY, 20);
                            int defenseY = attackY + lineStep;
                            GameData.primaryPanel.drawText(graphics, defenseLabel, labelX, defenseY, 20);
                            GameData.primaryPanel.drawText(graphics, "" + defense, leftCol, defenseY, 20);
                            int typeY = defenseY + lineStep;
                            GameData.primaryPanel.drawText(graphics, armorTypeLabel, labelX, typeY, 20);
                            GameData.primaryPanel.drawText(graphics, armorTypes[equippedArmor], leftCol, typeY, 20);
                            GameData.primaryPanel.drawText(graphics, rightTitle, rightCol, 40, 20);
                            int newHpY = 60 + lineStep;
                            StringBuffer sb2 = new StringBuffer();
                            sb2.append(armorNames[armorItems.length - 1]);
                            GameData.primaryPanel.drawText(graphics, sb2.toString(), rightCol, 60, 20);
                            //绘制右侧值
                            int newMaxHp = (maxHp - armorItems[equippedArmor].stats[3] + armorItems[armorItems.length - 1].stats[3]);
                            int newAttack = attack;
                            int newDefense = (defense - armorItems[equippedArmor].stats[4] + armorItems[armorItems.length - 1].stats[4]);
                            int newAttackY = newHpY + lineStep;
                            int newDefenseY = newAttackY + lineStep;
                            int color = graphics.getColor();
                            if (newMaxHp > maxHp) {
                                graphics.setColor(increaseColor);
                            } else if (newMaxHp < maxHp) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newMaxHp, rightCol, newHpY, 20);
                            graphics.setColor(color);
                            if (newAttack > attack) {
                                graphics.setColor(increaseColor);
                            } else if (newAttack < attack) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newAttack, rightCol, newAttackY, 20);
                            graphics.setColor(color);
                            if (newDefense > defense) {
                                graphics.setColor(increaseColor);
                            } else if (newDefense < defense) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newDefense, rightCol, newDefenseY, 20);
                            graphics.setColor(color);
                            GameData.primaryPanel.drawText(graphics, armorTypes[armorItems.length - 1], rightCol, typeY, 20);
                            GraphicsUtil.font = GameData.plainSmallFont;
                            int buyLabelWidth = GraphicsUtil.stringWidth("购买");
                            int confirmWidth = GraphicsUtil.font.charWidth('购') * 8 + 10;
                            int confirmHeight = (GraphicsUtil.font.getHeight() * 3) + 20;
                            int confirmX = (GameCanvas.width >> 1) - (confirmWidth >> 1);
                            int confirmY = confirmTop;
                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(confirmX, confirmY, confirmWidth, confirmHeight);
                            int optionX = confirmX + (confirmWidth >> 1) - (buyLabelWidth >> 1);
                            int buyY = confirmY + (confirmHeight >> 1) - 10;
                            int cancelY = buyY + GameData.plainSmallFont.getHeight();
                            graphics.setColor(ScreenEffects.colors[2]);
                            if (buttonFocus == 0) {
                                graphics.fillRect(optionX - 3, buyY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, buyY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                            } else if (buttonFocus == 1) {
                                graphics.fillRect(optionX - 3, cancelY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, cancelY + 3, buyLabelWidth + 6, GameData.plainSmallFont.getHeight());
                            }
                            GraphicsUtil.drawOutlinedString(graphics, "是否购买此道具?", confirmX + (confirmWidth >> 1) - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1), confirmY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "购买", optionX, buyY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "取消", optionX, cancelY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageB, confirmX, confirmY, confirmWidth, confirmHeight);
                        }
                    } else {
                        // plain items get a small buy/cancel box without a comparison table
                        GraphicsUtil.font = GameData.plainSmallFont;
                        int buyLabelWidth = GraphicsUtil.stringWidth("购买");
                        int boxX = (GameCanvas.width >> 1) - 25;
                        int boxY = (GameCanvas.height >> 1) - 30 - 20;
                        graphics.setColor(ScreenEffects.colors[3]);
                        graphics.fillRect(boxX, boxY, 50, 60);
                        int optionX = boxX + 25 - (buyLabelWidth >> 1);
                        // The buy and cancel rows straddle the box's vertical centre, one
                        // GraphicsUtil line each.
                        int buyY = boxY + 30 - GraphicsUtil.fontHeight;
                        int cancelY = buyY + GraphicsUtil.fontHeight;
                        graphics.setColor(ScreenEffects.colors[2]);
                        if (buttonFocus == 0) {
                            graphics.fillRect(optionX - 3, buyY, buyLabelWidth + 6, GraphicsUtil.fontHeight);
                            graphics.setColor(ScreenEffects.colors[1]);
                            graphics.drawRect(optionX - 3, buyY, buyLabelWidth + 6, GraphicsUtil.fontHeight);
                        } else if (buttonFocus == 1) {
                            graphics.fillRect(optionX - 3, cancelY, buyLabelWidth + 6, GraphicsUtil.fontHeight);
                            graphics.setColor(ScreenEffects.colors[1]);
                            graphics.drawRect(optionX - 3, cancelY, buyLabelWidth + 6, GraphicsUtil.fontHeight);
                        }
                        GraphicsUtil.drawOutlinedString(graphics, "购买", optionX, buyY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                        GraphicsUtil.drawOutlinedString(graphics, "取消", optionX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                        GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageB, boxX, boxY, 50, 60);
                    }
                } else if (shopScreen == 5) {
                    // The alert modes pass a message and its text colour to showAlert, drawn over
                    // the list. Mode 5 uses pure red.
                    showAlert(graphics, "武勋数不够！", 0xff0000);
                } else if (shopScreen == 6) {
                    showAlert(graphics, "购买成功！", 0);
                } else if (8 == shopScreen) {
                    showAlert(graphics, "您已经购买了此道具", 0);
                }
                break;
            }
            case 0: {
                // Mode 0 draws a 100x120 panel centered on screen.
                int boxX = (GameCanvas.width - 100) >> 1;//背景左上角坐标
                int boxY = (GameCanvas.height - 120) >> 1;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(boxX, boxY, 100, 120);
                GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageC, boxX, boxY, 100, 120);

                int buttonsY = boxY + 10;//按钮列表坐标起点
                // Three 80x27 buttons start every 33 px. Only the one matching shopMenuRow is
                // filled with the highlight colour.
                for (int row = 0; row < 3; row++) {
                    if (shopMenuRow == row) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(boxX + 10, buttonsY + (row * 33), 80, 27);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(boxX + 10, buttonsY + (row * 33), 80, 27);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(boxX + 10, buttonsY + (row * 33), 80, 27);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(boxX + 10, buttonsY + (row * 33), 80, 27);
                    }
                }
                // The 5 px shift moves the content inside each button. Each later item is placed
                // another 33 px down.
                buttonsY += 5;
                drawCenteredByteSprites(graphics, itemListLabelGlyphs, GameCanvas.width >> 1, buttonsY);
                // The second button shows the right half of arrowImage3 and the third shows the
                // left half. Each half is centered using half the image width.
                GraphicsUtil.drawRegionSafe(graphics, arrowImage3, arrowImage3.getWidth() >> 1, 0, arrowImage3.getWidth() >> 1, arrowImage3.getHeight(), (GameCanvas.width - (arrowImage3.getWidth() / 2)) >> 1, buttonsY + 33);
                GraphicsUtil.drawRegionSafe(graphics, arrowImage3, 0, 0, arrowImage3.getWidth() >> 1, arrowImage3.getHeight(), (GameCanvas.width - (arrowImage3.getWidth() / 2)) >> 1, buttonsY + 66);

                break;
            }
            default:
                break;
        }
    }
	/*
	 * Draws the game's overlay and interstitial screens from shared public fields: a loading screen
	 * with circling icons and a tip, a two-row menu with music switching, a tiled background, bobbing
	 * markers over matching sprites, mission progress text and a portrait gauge with health and energy
	 * bars. drawHud is the per-frame battle overlay entry. It draws the gauge from the state left by
	 * the previous frame, then calls updateUnitGauge, which rescans sprite layer 5, loads the portrait
	 * on first sight and eases the displayed health held in unitGaugeShownHealth towards the real value.
	 */

    /**
     * Values of inputPhase; drawSideBars picks which sidebar frames to draw from them, and
     * PHASE_CONTINUE draws none.
     */
    private static final int PHASE_MENU = 0;
    private static final int PHASE_NEW_GAME = 1;
    private static final int PHASE_CONTINUE = 2;
    private static final int PHASE_MUSIC = 3;
    private static final int PHASE_HELP = 4;
    private static final int PHASE_ABOUT = 5;
    public String imagePath;
    public Image sideBarImage;
    /**
     * Indices into Sprite.stats; the gauge reads them as current and maximum health, with
     * STAT_CHARGE and STAT_CHANCE as current and maximum energy.
     */
    public static byte STAT_HP = 11;
    /**
     * loadingCenterX and loadingCenterY are the loading screen's text anchor and the centre of the icon circle;
     * loadingIconRadius is the circle radius.
     */
    public int loadingCenterX;
    public int loadingCenterY;
    public int loadingIconRadius;
    public int loadingIconStep;
    public int loadingIconAngle;
    public int unitGaugeRowStep;
    public int unitGaugeWidth;
    /**
     * Holds the displayed health for the gauge, not a size: updateUnitGauge seeds it with the
     * maximum and steps it down towards the real health, and drawUnitGauge draws the gap as a
     * lagging strip.
     */
    public int unitGaugeShownHealth;

    private void drawLoadingScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("").append(loadProgress).append("%").toString(), loadingCenterX - 10, loadingCenterY, 20);
        // four icon frames placed on a rotating circle around the percentage text
        for (int i = 0; i < 4; i++) {
            final int angle = loadingIconAngle + i * loadingIconStep;
            final int x = FixedMath.roundToInt(FixedMath.multiply(FixedMath.sin(FixedMath.fromInt(angle)), FixedMath.fromInt(loadingIconRadius)) + FixedMath.fromInt(loadingCenterX));
            final int y = FixedMath.roundToInt(FixedMath.multiply(FixedMath.cos(FixedMath.fromInt(angle)), FixedMath.fromInt(loadingIconRadius)) + FixedMath.fromInt(loadingCenterY));
            // loadingIconImage is cut into four equal-width frames, one per icon.
            GraphicsUtil.drawRegionSafe(graphics, loadingIconImage, loadingIconImage.getWidth() / 4 * i, 0, loadingIconImage.getWidth() / 4, loadingIconImage.getHeight(), x, y);
        }
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // The result is the wrapped height of this text at this width; subtracting it from the
        // screen height puts the tip's block at the bottom edge.
        final int tipHeight = measureWrappedHeight(new StringBuffer("在背包中的持有道具上选择“设置快捷键”，就可以将所选道具装备到相应的快捷键中，并在战场中一键使用该道具。"), GameCanvas.width - 20, GameData.plainSmallFont);
        // firstLoad selects the fixed first-load notice; otherwise the tip comes from gameTips at
        // index tipIndex, which must be in range.
        if (GameData.firstLoad) {
            drawWrappedText(graphics, new StringBuffer("初次加载游戏时间较长，请耐心等待。"), GameCanvas.height - tipHeight, GameCanvas.width - 20);
        } else {
            drawWrappedText(graphics, new StringBuffer(GameTexts.gameTips[tipIndex]), GameCanvas.height - tipHeight, GameCanvas.width - 20);
        }
        loadingIconAngle -= loadingIconStep;
    }

    private void drawSaveMenu(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        GameData.primaryPanel.color = 0;
        // The box is five measured widths plus 10 wide and two lines plus 15 tall, centred
        // horizontally with its top at mid-screen.
        final int boxWidth = GameData.primaryPanel.getCjkCharWidth() * 5 + 10;
        final int boxHeight = GameData.primaryPanel.lineHeight * 2 + 15;
        final int boxX = GameCanvas.width - boxWidth >> 1;
        final int boxY = GameCanvas.height >> 1;
        graphics.drawImage(explosionImage, GameCanvas.width - explosionImage.getWidth() >> 1, 100, 20);
        drawBox(graphics, boxX, boxY, boxWidth, boxHeight);
        final int rowHeight = GameData.primaryPanel.lineHeight + 4;
        // saveMenuRow selects the highlighted row: 0 highlights the first entry, any other value
        // the second.
        if (saveMenuRow == 0) {
            graphics.setColor(ScreenEffects.colors[1]);
            graphics.fillRect(boxX + 2, boxY + 3, boxWidth - 4, rowHeight);
            graphics.setColor(ScreenEffects.colors[0]);
            graphics.drawRect(boxX + 2, boxY + 3, boxWidth - 4, rowHeight);
        } else {
            graphics.setColor(ScreenEffects.colors[1]);
            graphics.fillRect(boxX + 2, boxY + rowHeight, boxWidth - 4, rowHeight);
            graphics.setColor(ScreenEffects.colors[0]);
            graphics.drawRect(boxX + 2, boxY + rowHeight, boxWidth - 4, rowHeight);
        }
        GameData.primaryPanel.drawText(graphics, "读取记录", boxX + 5, boxY + 5, 20);
        GameData.primaryPanel.drawText(graphics, "返回主菜单", boxX + 5, boxY + 5 + GameData.primaryPanel.lineHeight + 5, 20);
        // musicId guards the switch so track 3 starts once when musicOn is set instead of being
        // restarted on every redraw.
        if (GameData.musicOn && musicId != 3) {
            SoundPlayer.close();
            SoundPlayer.play(3);
            musicId = 3;
        }
    }

    private void drawScrollingBackground(final Graphics graphics) {
        final int imageWidth = backSceneImage.getWidth();
        // Draws width / imageWidth + 4 copies side by side; for a 240-pixel screen and a 100-pixel
        // image that is 6 copies spanning 600 pixels, shifted left by backgroundScrollX and up by the
        // camera's Y.
        for (int i = 0; i < GameCanvas.width / imageWidth + 4; i++) {
            graphics.drawImage(backSceneImage, -backgroundScrollX + imageWidth * i, -TileMap.cameraY, 20);
        }
    }

    private void drawMarkers(final Graphics graphics) {
        // Returning here also skips the markerBobTick increment, so the bob freezes while paused.
        if (paused) {
            return;
        }
        for (int i = 0; i < SpriteLayers.layers[12].length; i++) {
            // Only layer-12 sprites whose spriteId equals coins get a marker, drawn 90 pixels
            // above the sprite's y and converted to screen space by the camera.
            if (SpriteLayers.layers[12][i].spriteId == coins) {
                final int x = SpriteLayers.layers[12][i].x;
                final int y = SpriteLayers.layers[12][i].y - 90;
                // bob the marker by two pixels every other pair of frames
                if (markerBobTick % 4 == 0 || markerBobTick % 4 == 1) {
                    graphics.drawImage(bulletImage2, x - TileMap.cameraX, y - TileMap.cameraY + 2, 20);
                } else {
                    graphics.drawImage(bulletImage2, x - TileMap.cameraX, y - TileMap.cameraY, 20);
                }
            }
        }
        markerBobTick++;
    }

    /**
     * Returns null for every index except 2, 3, 31 and 32; drawStatusText relies on the null to
     * skip rows.
     */
    private static String getTroopName(final int index) {
        String name = null;
        switch (index) {
            case 2:
                name = "剑兵";
                break;
            case 3:
                name = "水兵";
                break;
            case 31:
                name = "刀盾兵";
                break;
            case 32:
                name = "弩兵";
                break;
            default:
                break;
        }
        return name;
    }

    private void drawStatusText(final Graphics graphics) {
        GameData.primaryPanel.setFont(GameData.boldSmallFont);
        GameData.primaryPanel.color = 16777215;
        // The first row sits one line plus 5 pixels above the bottom MARGIN, and later rows stack
        // upwards by one line each.
        final int rowBaseY = GameCanvas.height - MARGIN - GameData.primaryPanel.lineHeight - 5;
        if (Mission.getInstance().type == 2) {
            // Each progress row is read as id, target and current count and drawn as
            // name:current/target; a skipped row still uses its slot i, which leaves a gap.
            for (int i = 0; i < Mission.getInstance().progress.length; i++) {
                if (getTroopName(Mission.getInstance().progress[i][0]) != null) {
                    GameData.primaryPanel.drawText(graphics, new StringBuffer().append(getTroopName(Mission.getInstance().progress[i][0])).append(":").append(Mission.getInstance().progress[i][2]).append("/").append(Mission.getInstance().progress[i][1]).toString(), 10, rowBaseY - GameData.primaryPanel.lineHeight * i, 20);
                }
            }
            return;
        }
        // Type 5 shows the remaining seconds, timeLimit minus progressCount, only while the
        // mission state is not 1.
        if (Mission.getInstance().type == 5 && Mission.getInstance().state != 1) {
            GameData.primaryPanel.drawText(graphics, new StringBuffer().append("生存时间：").append(Mission.getInstance().timeLimit - Mission.getInstance().progressCount).append("秒").toString(), 10, rowBaseY, 20);
        }
    }

    private void drawHud(final Graphics graphics, final int centerX, final int baseY) {
        if (bagFull) {
            graphics.setColor(16777215);
            // The notice is centred on both axes using the current font's string width and height.
            graphics.drawString("道具栏已满", GameCanvas.width - graphics.getFont().stringWidth("道具栏已满") >> 1, GameCanvas.height - graphics.getFont().getHeight() >> 1, 20);
        }
        if (!messageQueue.isEmpty()) {
            GameData.primaryPanel.setFont(GameData.boldSmallFont);
            GameData.primaryPanel.color = 16777215;
            // Only the head of the queue is shown; the queue is not changed here.
            GameData.primaryPanel.drawText(graphics, (String) messageQueue.elementAt(0), centerX, baseY, 20);
        }
        if (!challengeActive) {
            // The gauge is drawn before updateUnitGauge runs, so it shows the tracked sprite and
            // displayed health from the previous frame.
            drawUnitGauge(graphics);
        }
        updateUnitGauge();
        drawCursorSprite(graphics);
    }

    private void drawUnitGauge(final Graphics graphics) {
        if (paused) {
            return;
        }
        // dirty is set by updateUnitGauge only while a sprite in layer 5 passes isMobileUnit, so
        // the gauge disappears as soon as none does.
        if (!dirty) {
            return;
        }
        final int rightX = GameCanvas.width - overlayImage.getWidth();
        graphics.drawImage(overlayImage, rightX, 0, 20);
        if (trackedSprite == null) {
            return;
        }
        final int health = trackedSprite.stats[STAT_HP];
        final int maxHealth = trackedSprite.stats[STAT_MAX_HEALTH];
        final int energy = trackedSprite.stats[STAT_CHARGE];
        final int maxEnergy = trackedSprite.stats[STAT_CHANCE];
        // Health is clamped to the range 0 to maximum and energy only to its maximum, so the bar
        // widths stay within barWidth.
        final int shownHealth = (health > maxHealth) ? maxHealth : health;
        final int shownEnergy = (energy > maxEnergy) ? maxEnergy : energy;
        final int clampedHealth = (shownHealth < 0) ? 0 : shownHealth;
        // The bars span the gauge width unitGaugeWidth minus the portrait width and grow from the
        // right edge towards the left.
        final int barWidth = unitGaugeWidth - overlayImage.getWidth();
        // lagging damage part of the health bar, then the current health
        graphics.setColor(6553614);
        // The lagging strip covers the gap between the displayed and real health; with barWidth
        // 80, maximum 100, real 40 and displayed 70, it starts 24 pixels in and is 25 wide,
        // touching the current-health bar, which starts 48 pixels in and is 33 wide.
        graphics.fillRect(GameCanvas.width - unitGaugeWidth + barWidth * (maxHealth - unitGaugeShownHealth) / maxHealth, overlayImage.getHeight() - (unitGaugeRowStep << 1) + 2, barWidth * (unitGaugeShownHealth - clampedHealth) / maxHealth + 1, barFill.getHeight() - 5);
        graphics.setColor(16711680);
        graphics.fillRect(GameCanvas.width - unitGaugeWidth + barWidth * (maxHealth - clampedHealth) / maxHealth, overlayImage.getHeight() - (unitGaugeRowStep << 1) + 2, 1 + barWidth * clampedHealth / maxHealth, barFill.getHeight() - 5);
        GraphicsUtil.tileImage(graphics, barFill, GameCanvas.width - unitGaugeWidth, overlayImage.getHeight() - (unitGaugeRowStep << 1), barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(graphics, barCap, GameCanvas.width - unitGaugeWidth - 12, overlayImage.getHeight() - (unitGaugeRowStep << 1), 2);
        graphics.setColor(255);
        // The energy row sits unitGaugeRowStep lower than the health row and uses the same
        // right-anchored layout.
        graphics.fillRect(GameCanvas.width - unitGaugeWidth + barWidth * (maxEnergy - shownEnergy) / maxEnergy, overlayImage.getHeight() - unitGaugeRowStep + 2, barWidth * shownEnergy / maxEnergy, barFill.getHeight() - 5);
        GraphicsUtil.tileImage(graphics, barFill, GameCanvas.width - unitGaugeWidth, overlayImage.getHeight() - unitGaugeRowStep, barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(graphics, barCap, GameCanvas.width - unitGaugeWidth - 12, overlayImage.getHeight() - unitGaugeRowStep, 2);
        GraphicsUtil.drawFramedBox(graphics, frameImage, edgeImageA, rightX, 0, overlayImage.getWidth(), overlayImage.getHeight());
    }

    private void updateUnitGauge() {
        if (paused) {
            return;
        }
        // dirty is recomputed from scratch every call, so it is true only if some layer-5 sprite
        // passes isMobileUnit on this pass.
        dirty = false;
        for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
            final Sprite unit;
            if (isMobileUnit(unit = SpriteLayers.layers[5][i])) {
                dirty = true;
                // The portrait is loaded once per tracked sprite: while overlayImage is set, later
                // matches are not checked again, and it is cleared only when the tracked health
                // reaches zero.
                if (overlayImage == null) {
                    try {
                        switch (unit.spriteId) {
                            case 1:
                                imagePath = "/musouSSX.png";
                                // Each sprite id has its own source image and crop origin, and
                                // every crop is 50 by 50 pixels; for any other id overlayImage
                                // stays null but the sprite is still tracked.
                                overlayImage = Image.createImage(Image.createImage(imagePath), 15, 25, 50, 50, 0);
                                break;
                            case 5:
                                imagePath = "/musouCH.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 41, 33, 50, 50, 0);
                                break;
                            case 6:
                                imagePath = "/musouXH.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 37, 33, 50, 50, 0);
                                break;
                            case 7:
                                imagePath = "/musouCR.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 32, 36, 50, 50, 0);
                                break;
                            case 8:
                                imagePath = "/musouCC.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 8, 28, 50, 50, 0);
                                break;
                            default:
                                break;
                        }
                        // trackedSprite and the displayed health are set only after the image
                        // loads, so an IOException leaves the previous tracked sprite in place.
                        trackedSprite = unit;
                        unitGaugeShownHealth = unit.stats[STAT_MAX_HEALTH];
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (dirty) {
            final int health;
            // let the displayed health drain towards the real value
            if ((health = trackedSprite.stats[STAT_HP]) != unitGaugeShownHealth) {
                // The step is a fiftieth of the displayed value, at least 1: from 1200 it drops by
                // 24, from 40 by 1, and it stops at the real health instead of going past it.
                final int step = (unitGaugeShownHealth / 50 <= 0) ? 1 : (unitGaugeShownHealth / 50);
                unitGaugeShownHealth -= step;
                if (unitGaugeShownHealth <= health) {
                    unitGaugeShownHealth = health;
                }
            }
            // When the tracked health reaches zero, the portrait and sprite are cleared, so the
            // next matching sprite gets its own image loaded.
            if (health <= 0) {
                overlayImage = null;
                trackedSprite = null;
                dirty = false;
            }
        }
    }

    private void drawSideBars(final Graphics graphics) {
        switch (inputPhase) {
            case PHASE_MENU:
                // sideBarImage holds six equal frames; this phase draws frame 4 at the bottom-left
                // and frame 1 at the bottom-right.
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6 * 4, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), 0, GameCanvas.height - sideBarImage.getHeight());
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6 * 1, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), GameCanvas.width - sideBarImage.getWidth() / 6, GameCanvas.height - sideBarImage.getHeight());
                break;
            case PHASE_NEW_GAME:
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, 0, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), 0, GameCanvas.height - sideBarImage.getHeight());
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), GameCanvas.width - sideBarImage.getWidth() / 6, GameCanvas.height - sideBarImage.getHeight());
                break;
            case PHASE_CONTINUE:
                break;
            // With no break, this case also runs the next cases' right-hand draw, so it shows
            // frame 3 on the left and frame 1 on the right, while PHASE_HELP and PHASE_ABOUT show
            // only the right one.
            case PHASE_MUSIC:
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6 * 3, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), 0, GameCanvas.height - sideBarImage.getHeight());
            case PHASE_HELP:
            case PHASE_ABOUT:
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), GameCanvas.width - sideBarImage.getWidth() / 6, GameCanvas.height - sideBarImage.getHeight());
                break;
            default:
                break;
        }
    }
	/*
	 * Holds the battle-screen state (player and actor sprites, HUD images, three gauges with their
	 * maxima, item counts, unit lists and dialog state) and drives it each frame. drawInfoBar
	 * paints the bottom HUD and also advances several per-frame counters (flashPhase, portraitBobTick,
	 * barColorPhase, hpTrail, fullGaugeBlinkTick, actorRiseOffset), so its animations run at the rate it is
	 * called. The script-style public methods find sprites by spriteId inside the SpriteLayers group
	 * chosen by getSpriteGroupIndex, then move, steer, animate or remove them. Several return false
	 * until a multi-frame action ends, so callers poll them every tick.
	 */

	public int dialogId = 0;
	public Image mapSlotImage, wordGlyphImage;
	public int messageQueueTick;
	public int barColorPhase, portraitBobTick, portraitBobPeriod = 18;
	public boolean portraitFlashing;
	public int flashTick, flashPeriod = 3, fullGaugeBlinkTick, fullGaugeBlinkPeriod = 2, flashPhase;
	public int actorRiseOffset;
	public boolean actorsRising;
	public int hpTrail;
	private void drawInfoBar(Graphics g) {
		// Top edge of the panel; every HUD row below is placed relative to it.
		int y = GameCanvas.height - MARGIN;
		ScreenEffects.drawBottomBar(g, MARGIN + 8);
		GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 1, 0);
		System.currentTimeMillis();
		// While attackPending stays set, each frame re-arms the flash, so it repeats until
		// updateSpriteActions clears the flag for type 0.
		if (attackPending) {
			portraitFlashing = true;
		}
		flashTick++;
		if (flashTick == flashPeriod) {
			flashTick = 0;
		}
		// Flash runs over three calls: phase 0 fills red only, phase 1 adds the button and frame
		// strip, phase 2 draws them again and ends the flash by clearing portraitFlashing.
		if (portraitFlashing) {
			if (flashPhase == 0) {
				g.setColor(16711680);
				g.fillRect(0, y, 50, MARGIN);
				flashPhase++;
			} else if (flashPhase == 1) {
				g.setColor(16711680);
				g.fillRect(0, y, 50, MARGIN);
				GraphicsUtil.drawTransformedRegion(g, buttonImage, 44, 41, 49, 38, -5, y + 3, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
				flashPhase++;
			} else {
				g.fillRect(0, y, 50, MARGIN);
				GraphicsUtil.drawTransformedRegion(g, buttonImage, 44, 41, 49, 38, -5, y + 3, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
				flashPhase = 0;
				portraitFlashing = false;
			}
		} else {
			// portrait bobs up and down over the cycle
			portraitBobTick++;
			// portraitBobTick wraps at portraitBobPeriod; the branches map it to vertical offsets
			// +1,+2,+3,+4,+5,+4,+3,+2, and a value of 18 or more matches no branch, so no portrait
			// is drawn on that frame.
			if (portraitBobTick >= portraitBobPeriod) {
				portraitBobTick = 0;
			}
			if (portraitBobTick == 0 || portraitBobTick == 1) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 1, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 2 || portraitBobTick == 3) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 2, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 4 || portraitBobTick == 5) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 3, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 6 || portraitBobTick == 7) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 4, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 8 || portraitBobTick == 9 || portraitBobTick == 10 || portraitBobTick == 11) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 5, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 12 || portraitBobTick == 13) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 4, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 14 || portraitBobTick == 15) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 3, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			} else if (portraitBobTick == 16 || portraitBobTick == 17) {
				GraphicsUtil.drawTransformedRegion(g, musouHeroImage, 44, 40, 49, 38, 0, y + 2, 0);
				GraphicsUtil.tileImage(g, edgeImageB, 0, y, 50, edgeImageB.getHeight(), 0);
			}
		}
		// Bar left edge is 55 plus one third of hudImage, which holds three label cells side by
		// side; width is 40 plus half of barCap. Example: hudImage 60 wide and barCap 24 wide give
		// barX=75 and barWidth=52.
		int barX = 55 + hudImage.getWidth() / 3;
		int barY = y + 5;
		int barWidth = 40 + (barCap.getWidth() >> 1);
		g.setColor(0);
		g.fillRect(barX, barY + 3, barWidth, barFill.getHeight() - 5);
		// Below a tenth of maxHp (integer division, so maxHp 95 gives threshold 9) the first bar
		// cycles red, green, blue one step per frame.
		if (currentHp < maxHp / 10) {
			if (barColorPhase == 0) {
				g.setColor(16711680);
			} else if (barColorPhase == 1) {
				g.setColor(65280);
			} else {
				g.setColor(255);
			}
			barColorPhase++;
			if (barColorPhase == 3) {
				barColorPhase = 0;
			}
			// Checked after the increment, so specialGauge gains one point once every three frames,
			// only while the first bar is low, capped at maxSpecialGauge.
			if (barColorPhase == 2 && specialGauge < maxSpecialGauge) {
				specialGauge++;
				if (specialGauge > maxSpecialGauge) {
					specialGauge = maxSpecialGauge;
				}
			}
		} else {
			g.setColor(16711680);
		}
		// Filled width scales barWidth by the ratio; with barWidth=52, currentHp=50 and maxHp=100 the fill is 26
		// pixels.
		g.fillRect(barX, barY + 3, barWidth * currentHp / maxHp, barFill.getHeight() - 5);
		int value = currentHp;
		int max = maxHp;
		// Negative values are clamped to 0 so the trail never extends past the empty end.
		int shown = value < 0 ? 0 : value;
		// white trail that shrinks toward the current value
		if (hpTrail < 0) {
			hpTrail = shown;
		}
		if (shown != hpTrail) {
			// The trail shrinks by one percent of max per frame. Example: max 200 steps by 2, so a
			// trail at 150 over a value of 140 reaches it in 5 frames; a trail below the value
			// snaps up at once through the clamp.
			hpTrail -= max / 100;
			if (hpTrail <= shown) {
				hpTrail = shown;
			}
		}
		g.setColor(16777215);
		g.fillRect(barX + barWidth * shown / max, barY + 3, barWidth * (hpTrail - shown) / max, barFill.getHeight() - 5);
		GraphicsUtil.drawRegionSafe(g, hudImage, 0, 0, hudImage.getWidth() / 3, hudImage.getHeight(), 55, y + 5);
		GraphicsUtil.tileImage(g, barFill, barX, barY, barWidth, barFill.getHeight(), 0);
		GraphicsUtil.drawImageTransformed(g, barCap, barX + barWidth - 12, barY, 0);
		g.setColor(0);
		g.fillRect(barX, barY + 3 + hudImage.getHeight(), barWidth, barFill.getHeight() - 5);
		// When the second gauge is full it shows white for one frame out of every fullGaugeBlinkPeriod
		// frames and blue otherwise.
		if (specialGauge == maxSpecialGauge) {
			if (fullGaugeBlinkTick == 0) {
				g.setColor(16777215);
			} else {
				g.setColor(255);
			}
			fullGaugeBlinkTick++;
			if (fullGaugeBlinkTick >= fullGaugeBlinkPeriod) {
				fullGaugeBlinkTick = 0;
			}
		} else {
			g.setColor(255);
		}
		g.fillRect(barX, barY + 3 + hudImage.getHeight(), barWidth * specialGauge / maxSpecialGauge, barFill.getHeight() - 5);
		GraphicsUtil.drawRegionSafe(g, hudImage, hudImage.getWidth() / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), 55, y + 5 + hudImage.getHeight());
		GraphicsUtil.tileImage(g, barFill, barX, barY + hudImage.getHeight(), barWidth, barFill.getHeight(), 0);
		GraphicsUtil.drawImageTransformed(g, barCap, barX + barWidth - 12, barY + hudImage.getHeight(), 0);
		// While gaugeFillDone is false, a double red and green outline is drawn around the second bar on
		// even blinkTick values, so it blinks every other frame.
		if (!gaugeFillDone) {
			if (blinkTick % 2 == 0) {
				g.setColor(16711680);
				g.drawRect(barX - 5, barY + hudImage.getHeight() - 2, barWidth + 10, barFill.getHeight() + 5);
				g.setColor(65280);
				g.drawRect(barX - 6, barY + hudImage.getHeight() - 3, barWidth + 12, barFill.getHeight() + 6);
			}
			blinkTick++;
		}
		g.setColor(0);
		g.fillRect(barX, barY + 3 + (hudImage.getHeight() << 1), barWidth, barFill.getHeight() - 5);
		g.setColor(65280);
		g.fillRect(barX, barY + 3 + (hudImage.getHeight() << 1), barWidth * expPoints / expToNextLevel, barFill.getHeight() - 5);
		GraphicsUtil.drawRegionSafe(g, hudImage, (hudImage.getWidth() << 1) / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), 55, y + 5 + (hudImage.getHeight() << 1));
		GraphicsUtil.tileImage(g, barFill, barX, barY + (hudImage.getHeight() << 1), barWidth, barFill.getHeight(), 0);
		GraphicsUtil.drawImageTransformed(g, barCap, barX + barWidth - 12, barY + (hudImage.getHeight() << 1), 0);
		// Three 30-pixel item slots sit 32 pixels apart, starting 21 pixels right of screen
		// center; the third slot always shows mapSlotImage.
		int slotX = 21 + (GameCanvas.width >> 1);
		int slotY = GameCanvas.height - MARGIN + 9;
		g.setColor(4269577);
		g.fillRect(slotX, slotY, 30, 30);
		g.fillRect(slotX + 32, slotY, 30, 30);
		g.fillRect(slotX + 64, slotY, 30, 30);
		g.setColor(6902587);
		g.fillRect(slotX + 4, slotY + 3, 22, 12);
		g.fillRect(slotX + 4 + 32, slotY + 3, 22, 12);
		g.fillRect(slotX + 4 + 64, slotY + 3, 22, 12);
		g.setColor(10650208);
		g.fillRect(slotX + 5, slotY + 5, 20, 1);
		g.fillRect(slotX + 5 + 32, slotY + 5, 20, 1);
		g.fillRect(slotX + 5 + 64, slotY + 5, 20, 1);
		g.drawImage(slotBorder, slotX, slotY, 20);
		g.drawImage(slotBorder, slotX + 32, slotY, 20);
		g.drawImage(slotBorder, slotX + 64, slotY, 20);
		int iconX = slotX + 3;
		int labelY = slotY - 5;
		GraphicsUtil.drawImageTransformed(g, mapSlotImage, iconX + 64, slotY + 5, 0);
		// The bounds check guards both itemCounts and icons; single-digit counts are drawn 5
		// pixels further right than two-digit ones.
		if (altSlot >= 0 && itemCounts[altSlot] > 0) {
			GraphicsUtil.drawImageTransformed(g, icons[altSlot], iconX + 32, slotY + 3, 0);
			if (itemCounts[altSlot] > 9) {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[altSlot], iconX + 32 + 8, slotY + 32 - 15);
			} else {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[altSlot], iconX + 32 + 8 + 5, slotY + 32 - 15);
			}
		}

		if (firstBadgeIndex >= 0 && itemCounts[firstBadgeIndex] > 0) {
			GraphicsUtil.drawImageTransformed(g, icons[firstBadgeIndex], iconX, slotY + 3, 0);
			if (itemCounts[firstBadgeIndex] > 9) {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[firstBadgeIndex], iconX + 8, slotY + 32 - 15);
			} else {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[firstBadgeIndex], iconX + 8 + 5, slotY + 32 - 15);
			}
		}

		// barImage is split into three equal cells, one label drawn above each slot.
		GraphicsUtil.drawRegionSafe(g, barImage, 0, 0, barImage.getWidth() / 3, barImage.getHeight(), iconX, labelY);
		GraphicsUtil.drawRegionSafe(g, barImage, barImage.getWidth() / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), iconX + 32, labelY);
		GraphicsUtil.drawRegionSafe(g, barImage, (barImage.getWidth() << 1) / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), iconX + 64, labelY);

		// Frames are drawn last so their borders overlap the bars and slots: widths 52 and 85,
		// then the rest of the screen.
		GraphicsUtil.drawFramedBox(g, frameImage, edgeImageC, 0, y, 52, MARGIN);
		GraphicsUtil.drawFramedBox(g, frameImage, edgeImageB, 52, y, 85, MARGIN);
		GraphicsUtil.drawFramedBox(g, frameImage, edgeImageB, 137, y, GameCanvas.width - 137, MARGIN);
		// Any time the second gauge is below full, the rise animation is reset so the next fill
		// starts it from the bottom.
		if (specialGauge != maxSpecialGauge) {
			actorsRising = true;
			actorRiseOffset = 0;
		} else {
			// full gauge: the actor sprites rise above the panel, once a frame and all together
			if (actorsRising) {
				actorRiseOffset++;
				if (actorRiseOffset >= 40) {
					actorsRising = false;
				}
			} else {
				actorRiseOffset--;
				if (actorRiseOffset < 20) {
					actorRiseOffset = 20;
				}
			}
			for (int r = 0; r < actorSprites.length; r++) {
				// When stepFrame returns true the sprite is made visible and restarted on
				// animation 0, which keeps it looping.
				if (actorSprites[r].stepFrame()) {
					actorSprites[r].visible = true;
					actorSprites[r].setAnimation(0, 0);
				}
				// Actors are spaced 80 pixels apart and placed actorRiseOffset above the screen bottom;
				// the camera offsets are added to both coordinates.
				actorSprites[r].setPosition(r * 80 + TileMap.cameraX, GameCanvas.height - actorRiseOffset + TileMap.cameraY);
				actorSprites[r].paint(g);
			}
		}
	}
	/**
	 * Each byte picks an 18-pixel-wide cell of wordGlyphImage; cells advance 14 pixels, so neighbours
	 * overlap by 4.
	 */
	private void drawByteSprites(Graphics g, byte[] glyphs, int x, int y) {
		for (int i = 0; i < glyphs.length; i++) {
			GraphicsUtil.drawRegionSafe(g, wordGlyphImage, 18 * glyphs[i], 0, 18, wordGlyphImage.getHeight(), x + i * 14, y);
		}
	}
	/**
	 * Shifts the row left by half its total advance; four bytes shift it by 28 pixels so the row
	 * centers on x.
	 */
	private void drawCenteredByteSprites(Graphics g, byte[] glyphs, int x, int y) {
		for (int i = 0; i < glyphs.length; i++) {
			GraphicsUtil.drawRegionSafe(g, wordGlyphImage, 18 * glyphs[i], 0, 18, wordGlyphImage.getHeight(), x + i * 14 - (14 * glyphs.length >> 1), y);
		}
	}
	/**
	 * Refreshes bagListIds from armyList.
	 */
	private void refreshFirstList() {
		this.bagListIds = armyList.toArray();
	}

	/**
	 * Refreshes weaponListIds from battleStats.
	 */
	private void refreshSecondList() {
		this.weaponListIds = battleStats.toArray();
	}

	/**
	 * Refreshes armorListIds from accessoryBag.
	 */
	private void refreshThirdList() {
		this.armorListIds = accessoryBag.toArray();
	}

	/**
	 * Refreshes all three lists from their sources.
	 */
	private void refreshAllLists() {
		refreshFirstList();
		refreshSecondList();
		refreshThirdList();
	}
	/**
	 * Counts 0 to 20 and drops the oldest message on the next call, so one message leaves every 21
	 * calls; an empty queue still resets the counter.
	 */
	private void tickMessageQueue() {
		if (messageQueueTick < 20) {
			messageQueueTick++;
		} else {
			if (!messageQueue.isEmpty()) {
				messageQueue.removeElementAt(0);
			}
			messageQueueTick = 0;
		}
	}
	/**
	 * Every lookup and add for a given id must go through this mapping. Ids 0 and 26 always use
	 * layer 3; in special mode all other ids use 12; when currentMap is 21, ids above 8 and id 5 use
	 * 12; otherwise only ids above 8 do, and the rest use 5.
	 */
	private int getSpriteGroupIndex(int id) {
		if (isSpecialMode()) {
			if (id == 0 || id == 26) {
				return 3;
			}
			return 12;
		} else if (GameData.currentMap == 21) {
			if (id == 0 || id == 26) {
				return 3;
			}
			if (id > 8 || id == 5) {
				return 12;
			}
			return 5;
		} else {
			if (id == 0 || id == 26) {
				return 3;
			}
			if (id > 8) {
				return 12;
			}
			return 5;
		}
	}
	/**
	 * The sprite is added to its layer before being animated, given stats, having images loaded
	 * and being turned; any exception is printed and reported as false.
	 */
	public final boolean spawnSprite(int id, int type, int x, int y, byte slot) {
		try {
			Sprite sprite = Sprite.create(id, x, y, (byte) 2);
			SpriteLayers.add(getSpriteGroupIndex(id), sprite);
			sprite.setAnimation(type, 0);
			initUnitStats(sprite);
			loadSprite(id);
			setDirection(sprite, slot);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public final boolean removeSpritesOfType(int id) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				// For id 27 the stored bossSprite is removed and the field cleared, rather than
				// the matched layer entry.
				if (id == 27) {
					this.spriteManager.remove(this.bossSprite);
					this.bossSprite = null;
				} else {
					this.spriteManager.remove(SpriteLayers.layers[getSpriteGroupIndex(id)][i]);
				}
			}
		}
		System.out.println("spritegroup length is " + SpriteLayers.layers[12].length);
		return true;
	}

	/**
	 * Uses a 10-pixel dead zone. The x axis takes priority, so one call sets at most one non-zero
	 * direction, while either axis is zeroed once within 10. Example: sprite at (100,50) and
	 * target (130,52) gives x step 1 and y step 0, and the call returns false.
	 */
	public final boolean steerSpriteTo(int id, int x, int y) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			Sprite currentSprite = SpriteLayers.layers[getSpriteGroupIndex(id)][i];
			if (currentSprite.spriteId == id) {
				// The player's direction lives in dirX and dirY; other sprites keep it in their
				// stats slots and then go through checkTurn.
				if (id == 0) {
					if (x < currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						dirX = -1;
					} else if (x > currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						dirX = 1;
					} else if (y < currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						dirY = -1;
					} else if (y > currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						dirY = 1;
					}
					if (Math.abs(currentSprite.x - x) < 10) {
						dirX = 0;
					}
					if (Math.abs(currentSprite.y - y) < 10) {
						dirY = 0;
					}
				} else {
					if (x < currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						currentSprite.stats[STAT_STEP_X] = -1;
					} else if (x > currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						currentSprite.stats[STAT_STEP_X] = 1;
					} else if (y < currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						currentSprite.stats[STAT_STEP_Y] = -1;
					} else if (y > currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						currentSprite.stats[STAT_STEP_Y] = 1;
					}
					if (Math.abs(currentSprite.x - x) < 10) {
						currentSprite.stats[STAT_STEP_X] = 0;
					}
					if (Math.abs(currentSprite.y - y) < 10) {
						currentSprite.stats[STAT_STEP_Y] = 0;
					}
					checkTurn(currentSprite);
				}
				// Arrival needs both axes within 10 pixels; callers poll until this returns true.
				if (Math.abs(currentSprite.y - y) < 10 && Math.abs(currentSprite.x - x) < 10) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Forces the player into animation 4 while steering and uses the same 10-pixel rule as
	 * steerSpriteTo; the animation is not changed back on arrival.
	 */
	public final boolean steerRoleTo(int x, int y) {
		if (this.player.animationId != 4) {
			changeAction(this.player, 4);
		}
		if (x < this.player.x && Math.abs(this.player.x - x) >= 10) {
			dirX = -1;
		} else if (x > this.player.x && Math.abs(this.player.x - x) >= 10) {
			dirX = 1;
		} else if (y < this.player.y && Math.abs(this.player.y - y) >= 10) {
			dirY = -1;
		} else if (y > this.player.y && Math.abs(this.player.y - y) >= 10) {
			dirY = 1;
		}
		if (Math.abs(this.player.x - x) < 10) {
			dirX = 0;
		}
		if (Math.abs(this.player.y - y) < 10) {
			dirY = 0;
		}
		if (Math.abs(this.player.y - y) < 10 && Math.abs(this.player.x - x) < 10) {
			return true;
		}
		return false;
	}
	/**
	 * The third parameter is the y coordinate. Id 0 moves the player directly; other ids move only
	 * the first matching sprite.
	 */
	public final boolean setRolePosition(int id, int x, int y) {
		if (id == 0) {
			this.player.setPosition(x, y);
			return true;
		}
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				SpriteLayers.layers[getSpriteGroupIndex(id)][i].setPosition(x, y);
				return true;
			}
		}
		System.out.println("没找到需要设置坐标的人物 --  setRolePos  " + id);
		return false;
	}
	/**
	 * The roleId picks the handler: 26 sets direction from actionId, the listed types go to
	 * applyActionCase, 2 and 3 to applyActionAir, and 0 changes the player's action and clears
	 * attackPending. Every match is then also given direction facing.
	 */
	public final boolean updateSpriteActions(int roleId, int actionId, byte facing) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(roleId)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].spriteId == roleId) {
				if (roleId == 26) {
					setDirection(SpriteLayers.layers[getSpriteGroupIndex(roleId)][i], (byte) actionId);
				} else if (roleId == 8 || roleId == 5 || roleId == 7 || roleId == 1 || roleId == 6 || roleId == 10 || roleId == 9 || roleId == 12 || roleId == 13 || roleId == 11 || roleId == 27) {
					applyActionCase(SpriteLayers.layers[getSpriteGroupIndex(roleId)][i], actionId);
				} else if (roleId != 0) {
					if (roleId == 2 || roleId == 3) {
						applyActionAir(SpriteLayers.layers[getSpriteGroupIndex(roleId)][i], actionId);
					}
				} else {
					changeAction(this.player, actionId);
					this.attackPending = false;
				}
				setDirection(SpriteLayers.layers[getSpriteGroupIndex(roleId)][i], facing);
			}
		}
		return true;
	}
	/**
	 * Stores the currentMapId in both the static field and currentSceneId, switches to state 5, removes
	 * every layer-2 sprite and clears the GameCanvas.images entries for the ids in layers 5 and
	 * 12.
	 */
	public final boolean resetBattle(byte newMapId, byte newEntryDoor) {
		this.entryDoor = newEntryDoor;
		currentMapId = newMapId;
		this.currentSceneId = currentMapId;
		setState((byte) 5);
		for (int i = 0; i < SpriteLayers.layers[2].length; i++) {
			this.spriteManager.remove(SpriteLayers.layers[2][i]);
		}
		for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
			GameCanvas.images[SpriteLayers.layers[5][i].spriteId] = null;
		}
		for (int i = 0; i < SpriteLayers.layers[12].length; i++) {
			GameCanvas.images[SpriteLayers.layers[12][i].spriteId] = null;
		}
		return true;
	}
	/**
	 * The first call, made while dialog is null, opens the pager and spawns; later calls only poll
	 * dialogDone. Once dialogDone is true the dialog is dropped and the group cleared, so the next call
	 * starts over.
	 */
	public final boolean showPortraitDialog(String text, int id, int index) {
		if (this.dialog == null) {
			this.dialog = new TypewriterPager(GameData.primaryPanel);
			this.dialogText = text;
			this.dialog.setText(this.dialogText);
			this.dialogShowing = true;
			this.dialogDone = false;
			this.dialogOption = id;
			dispatchSpawn(id, index);
		}
		if (this.dialogDone) {
			this.dialog = null;
			clearSpriteGroup();
			this.collectedItemId = -1;
			// The target's spriteId picks the next state: 1 goes to 23 only at level 62 or above,
			// 4 goes to 16 at currentMapId 7 and to 10 otherwise, and 9 goes to 11.
			if (this.chattingWithTarget) {
				switch (this.target.spriteId) {
				case 1:
					if (this.level >= 62) {
						setState((byte) 23);
					}
					break;
				case 4:
					if (currentMapId == 7) {
						setState((byte) 16);
					} else {
						setState((byte) 10);
					}
					break;
				case 9:
					setState((byte) 11);
				}
				this.chattingWithTarget = false;
			}
		}
		return this.dialogDone;
	}
	/**
	 * Sets stopped to true on every sprite with this id; unfreezeSpriteGroup sets it back to false.
	 */
	public final boolean freezeSpriteGroup(int id) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				SpriteLayers.layers[getSpriteGroupIndex(id)][i].stopped = true;
			}
		}
		return true;
	}
	public final boolean unfreezeSpriteGroup(int id) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				SpriteLayers.layers[getSpriteGroupIndex(id)][i].stopped = false;
			}
		}
		return true;
	}
	public final boolean playEmotion(int roleId, byte emotionAnim, byte hopMode) {
		// A three-call hop shared through hopPhase: arm it, raise matched sprites 10 pixels,
		// lower them 10 pixels, then set actionLocked so the hop does not repeat until the lock is
		// cleared. The step is read once per call, so every matched sprite takes the same one.
		if (hopMode == 0 && !this.actionLocked) {
			final int hop = this.hopPhase;
			for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(roleId)].length; i++) {
				if (SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].spriteId == roleId) {
					if (hop == 0) {
						this.hopPhase = 2;
					} else if (hop == 2) {
						SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].y -= 10;
						this.hopPhase = 1;
					} else if (hop == 1) {
						SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].y += 10;
						this.hopPhase = 0;
						this.actionLocked = true;
					}
				}
			}
		}
		// Action 11 only reports !actionBlocked and clears the lock on success, without showing
		// any effect.
		if (emotionAnim == 11) {
			if (this.actionBlocked) {
				return false;
			}
			this.actionLocked = false;
			return true;
		} else {
			int x = 0;
			int y = 0;
			// On the first call the cursor sprite is shown at the last matching sprite's position,
			// or at (0,0) if none matches, and started on animation emotionAnim.
			if (!this.cursorSprite.visible) {
				this.cursorSprite.visible = true;
				for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(roleId)].length; i++) {
					if (SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].spriteId == roleId) {
						x = SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].x;
						y = SpriteLayers.layers[getSpriteGroupIndex(roleId)][i].y;
					}
				}
				this.cursorSprite.setPosition(x, y);
				this.cursorSprite.setAnimation(emotionAnim, 0);
			}
			// The effect advances one frame per call; when stepFrame reports true it is hidden,
			// the lock is released and the call returns true.
			if (this.cursorSprite.stepFrame() && this.cursorSprite.visible) {
				this.cursorSprite.visible = false;
				this.actionLocked = false;
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Paints only while playEmotion keeps the cursor sprite visible.
	 */
	private void drawCursorSprite(Graphics g) {
		if (this.cursorSprite.visible) {
			this.cursorSprite.paint(g);
		}
	}
	/*
	 * Drives scripted stage sequences: it clamps and moves the camera toward points or sprites, runs
	 * screen-fade handshakes, tracks title, message and dialog flags, refills a bar, creates missions
	 * and grants rewards, saves and loads progress, and plays the logo intro. Most public boolean
	 * methods return false until their step completes, so callers poll them repeatedly. The private
	 * draw methods advance the fades and flip the shared flags that those polls read. Save and load
	 * use one record, index 0, and must keep the same field order. The logo frames are drawn from
	 * logoSlots, which advanceLogo updates on each tick after initLogo has loaded the images.
	 */


    public Sprite targetSprite;
    // Written by Mission.load from the mission's type block: type 1 item id, type 4 escort sprite
    // id, type 5 timer id; completed is not read: a chained mission that finishes sets chainedMissionDone.
    public byte targetId;
    public byte targetCount;
    public byte timerDuration;
    public boolean completed;
    public byte selection;
    /**
     * Per-slot item stock counts, indexed by bag item index; loadState reallocates this with 14
     * entries before restocking.
     */
    public byte[] rawData;
    public byte nextPart;
    public byte badgeSlot;
    public int stageFlag;
    /**
     * 0 hides the task animation, 1 draws the left frame of the task image and 2 draws the right
     * frame.
     */
    public byte hintState;
    public Image logoBackImage;
    public Image[] logoFrameImages;
    /**
     * Three rows of per-tick frame indices for the logo slots, where -1 leaves a slot empty.
     */
    public int[][] logoFrameSequences;
    public int logoTick;
    public Image[] logoStarImages;
    /**
     * Current image index for each of the three logo slots, where -1 means the slot is not drawn.
     */
    public int[] logoSlots;
    public byte currentPart;
    public TileMap map;
    public Image image;
    public int selectedPartIndex;
    public Sprite enemy;
    /**
     * Clamps the target so the camera center stays between half a screen from either map edge. For
     * example, with width 240 and map width 1000, x 900 becomes 880 and x 50 becomes 120. It
     * returns true only once the camera center has reached the clamped x; the y value is passed
     * through without clamping.
     */
    public final boolean scrollToX(int x, int y)
    {
        active = true;
        final int mapWidth = map.mapPixelWidth;
        if (x + (GameCanvas.width >> 1) > mapWidth)
        {
            x = mapWidth - (GameCanvas.width >> 1);
        }
        else if (x < GameCanvas.width >> 1)
        {
            x = GameCanvas.width >> 1;
        }
        map.follow(x, y, 25, 25);
        if (x == TileMap.cameraX + (GameCanvas.width >> 1))
        {
            return true;
        }
        return false;
    }

    public final boolean scrollToRole(int roleId)
    {
        active = true;
        int targetX = 0;
        int targetY = 0;
        int k = 0;
        // Scans the whole group without breaking, so the last sprite with a matching id supplies
        // the position. If no sprite matches, the position stays at 0,0, which clamps to the left
        // edge.
        while (k < SpriteLayers.layers[getSpriteGroupIndex(roleId)].length)
        {
            if (SpriteLayers.layers[getSpriteGroupIndex(roleId)][k].spriteId == roleId)
            {
                targetX = SpriteLayers.layers[getSpriteGroupIndex(roleId)][k].x;
                targetY = SpriteLayers.layers[getSpriteGroupIndex(roleId)][k].y;
            }
            k++;
        }
        // Uses the same horizontal clamp as scrollToX, so completion is detected against the
        // clamped center rather than the sprite's own x.
        if (targetX + (GameCanvas.width >> 1) > map.mapPixelWidth)
        {
            targetX = map.mapPixelWidth - (GameCanvas.width >> 1);
        }
        else if (targetX < GameCanvas.width >> 1)
        {
            targetX = GameCanvas.width >> 1;
        }
        map.follow(targetX, targetY, 25, 25);
        if (targetX == TileMap.cameraX + (GameCanvas.width >> 1))
        {
            return true;
        }
        return false;
    }

    public final boolean selectRole(int roleId)
    {
        // Clears active, which scrollToX and scrollToRole set again. The method always reports
        // success, even when no sprite matches and lastTarget is left unchanged.
        active = false;
        int k = 0;
        while (k < SpriteLayers.layers[getSpriteGroupIndex(roleId)].length)
        {
            if (SpriteLayers.layers[getSpriteGroupIndex(roleId)][k].spriteId == roleId)
            {
                lastTarget = SpriteLayers.layers[getSpriteGroupIndex(roleId)][k];
            }
            k++;
        }
        return true;
    }
    /**
     * Starts a fade on the first call: it records the direction, clears rowFadeInDone and sets
     * rowFadeStarted, so this call returns false. Later calls return rowFadeInDone, which stays false until
     * drawRowFadeIn finishes its fade. The first call after that clears rowFadeStarted and returns
     * true.
     */
    public final boolean pollRowFadeIn(int direction)
    {
        if (rowFadeStarted)
        {
            if (rowFadeInDone)
            {
                rowFadeStarted = false;
            }
            return rowFadeInDone;
        }
        if (direction == 0)
        {
            fadeToBlack = false;
        }
        else
        {
            fadeToBlack = true;
        }
        rowFadeInDone = false;
        rowFadeStarted = true;
        // rowFadeInDone was just cleared, so this branch cannot run on the starting call, and that call
        // always reports not finished.
        if (rowFadeInDone)
        {
            rowFadeStarted = false;
        }
        return rowFadeInDone;
    }

    private void drawRowFadeIn(Graphics g)
    {
        if (rowFadeInDone)
        {
            return;
        }
        // When the row fade reports completion, loading is set to true, which makes the next
        // pollRowFadeOut call start the second fade.
        if (ScreenEffects.fadeInRows(g, 0, 0, GameCanvas.width, GameCanvas.height, fadeToBlack))
        {
            loading = true;
            rowFadeInDone = true;
        }
    }
    public Image image2;
    /**
     * Consumes the loading flag once: it clears rowFadeOutDone, so the call returns false until
     * drawRowFadeOut finishes its fade and sets rowFadeOutDone back to true.
     */
    public final boolean pollRowFadeOut()
    {
        if (loading)
        {
            rowFadeOutDone = false;
            loading = false;
        }
        return rowFadeOutDone;
    }

    private void drawRowFadeOut(Graphics g)
    {
        if (rowFadeOutDone)
        {
            return;
        }
        if (ScreenEffects.fadeOutRows(g, 0, 0, GameCanvas.width, GameCanvas.height))
        {
            rowFadeOutDone = true;
        }
    }

    /**
     * On the first poll it clears whiteFadeInDone and marks whiteFadeInStarted, so the white fade-in in
     * drawWhiteFadeIn begins. Once that fade sets whiteFadeInDone, the next poll resets whiteFadeInStarted and
     * returns true, so a later poll starts a new cycle.
     */
    public final boolean pollWhiteFadeIn()
    {
        if (!whiteFadeInStarted)
        {
            whiteFadeInDone = false;
            whiteFadeInStarted = true;
        }
        if (whiteFadeInDone)
        {
            whiteFadeInStarted = false;
        }
        return whiteFadeInDone;
    }

    private void drawWhiteFadeIn(Graphics g)
    {
        if (whiteFadeInDone)
        {
            return;
        }
        if (ScreenEffects.fadeInWhite(g, 0, 0, GameCanvas.width, GameCanvas.height))
        {
            // Sets whiteFadeOutRequested so that pollWhiteFadeOut starts the follow-up white fade-out.
            whiteFadeOutRequested = true;
            whiteFadeInDone = true;
        }
    }

    public final boolean pollWhiteFadeOut()
    {
        // Consumes the whiteFadeOutRequested flag left by drawWhiteFadeIn and returns false until
        // drawWhiteFadeOut's fade restores whiteFadeOutDone.
        if (whiteFadeOutRequested)
        {
            whiteFadeOutDone = false;
            whiteFadeOutRequested = false;
        }
        return whiteFadeOutDone;
    }

    private void drawWhiteFadeOut(Graphics g)
    {
        if (whiteFadeOutDone)
        {
            return;
        }
        if (ScreenEffects.fadeOutWhite(g, 0, 0, GameCanvas.width, GameCanvas.height))
        {
            whiteFadeOutDone = true;
        }
    }

    public String title;

    /**
     * Stores the title only when none is pending and clears finished. The title is kept until
     * finished is set to true, then the stored title is dropped and true is returned.
     */
    public final boolean showTitle(String title)
    {
        if (this.headline == null)
        {
            this.headline = title;
            finished = false;
        }
        if (finished)
        {
            this.headline = null;
        }
        return finished;
    }

    public final boolean showScreenMessage(String message)
    {
        this.message = message;
        // Sets messageShown so that the message is shown; hideText clears it again.
        this.messageShown = true;
        return true;
    }

    private void drawMessage(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        GameData.primaryPanel.color = 16777215;
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // Centers the text horizontally from its character count times the fixed CJK glyph width.
        // For example, a width of 240 and 10 characters at 12 pixels each gives (240 - 120) >> 1 =
        // 60.
        int textX = GameCanvas.width - message.toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1;
        // Anchor 20 is TOP|LEFT, so the text's top edge sits 20 pixels above the vertical middle.
        GameData.primaryPanel.drawText(g, message, textX, (GameCanvas.height >> 1) - 20, 20);
    }
    public final boolean hideText()
    {
        messageShown = false;
        return true;
    }

    /**
     * The index argument is not read; the method only locks the camera and reports success at
     * once.
     */
    public final boolean showImage(byte index)
    {
        cameraLocked = true;
        return true;
    }

    private static void drawPlaceholder(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(16777215);
        // Anchor TOP|LEFT puts the string's top-left corner at the screen center rather than
        // centering the text.
        g.drawString("这里画图片", GameCanvas.width >> 1, GameCanvas.height >> 1, 20);
    }

    public final boolean hideImage()
    {
        cameraLocked = false;
        return true;
    }
    public boolean messageBoxDismissed = false;
    /**
     * On the first poll it stores the title as messageBoxText, switches to state 9 and, when sound is
     * on, restarts music with track 2. When messageBoxDismissed later becomes true, the poll returns true
     * after going back to state 0 and clearing messageBoxOpen and showBanner, so the next call starts over.
     */
    public final boolean showDialog(String title)
    {
        if (!messageBoxOpen)
        {
            messageBoxOpen = true;
            messageBoxDismissed = false;
            messageBoxText = title;
            setState((byte) 9);
            if (GameData.musicOn)
            {
                SoundPlayer.close();
                SoundPlayer.play(2);
                musicId = 2;
            }
        }
        if (messageBoxDismissed)
        {
            messageBoxOpen = false;
            setState((byte) 0);
            showBanner = false;
        }
        return messageBoxDismissed;
    }
    /**
     * The first call arms the refill and returns false; each later call fills specialGauge by one
     * step. When the bar is already full, gaugeFillDone is set, gaugeFillStarted is reset for the next use and
     * true is returned.
     */
    public final boolean pollSecondBarRefill()
    {
        if (!gaugeFillStarted)
        {
            gaugeFillStarted = true;
            gaugeFillDone = false;
        }
        else
        {
            stepSecondBarRefill();
        }
        if (gaugeFillDone)
        {
            gaugeFillStarted = false;
        }
        return gaugeFillDone;
    }

    private void stepSecondBarRefill()
    {
        // Adds a twentieth of the maximum per call and clamps at the maximum. With maxSpecialGauge 100 and
        // the bar at 0, twenty calls fill it, and the call after that reports completion.
        if (specialGauge != maxSpecialGauge)
        {
            specialGauge += maxSpecialGauge / 20;
            if (specialGauge > maxSpecialGauge)
            {
                specialGauge = maxSpecialGauge;
            }
        }
        else
        {
            gaugeFillDone = true;
            blinkColor = 0;
        }
    }

    public Image digitImage;
    /**
     * Acts on the first sprite in the role's group whose id matches and returns at once. Role 0
     * loads the stage banner, while any other role records skillSlot in costSlot before
     * loadCharacter receives the sprite. It returns false when no sprite matches.
     */
    public final boolean startRoleMusou(byte roleIndex, byte skillSlot)
    {
        int k = 0;
        while (k < SpriteLayers.layers[getSpriteGroupIndex(roleIndex)].length)
        {
            if (SpriteLayers.layers[getSpriteGroupIndex(roleIndex)][k].spriteId == roleIndex)
            {
                if (roleIndex != 0)
                {
                    costSlot = skillSlot;
                    loadCharacter(SpriteLayers.layers[getSpriteGroupIndex(roleIndex)][k]);
                }
                else
                {
                    loadStageBanner();
                }
                return true;
            }
            k++;
        }
        System.out.println("没找到施放无双的角色");
        return false;
    }

    public int exp;
    public final void applyRewards()
    {
        // Mission parameters are laid out as gold base and exponent, then a pair count at index 2,
        // then pairs of item index and quantity from index 3.
        gold += GameData.timesPowerOfTen(Mission.getInstance().parameters[0], Mission.getInstance().parameters[1]);
        final byte pairCount = Mission.getInstance().parameters[2];
        int i = 0;
        while (i < pairCount)
        {
            int j = 0;
            // For pair i, index 3+2i holds the bag item index and 4+2i holds its quantity. For
            // example, with a pair count of 2 and values 5,3,7,1, item 5 is stocked three times
            // and item 7 once.
            while (j < Mission.getInstance().parameters[3 + (i << 1) + 1])
            {
                stockItem(bagItems[Mission.getInstance().parameters[3 + (i << 1)]]);
                j++;
            }
            i++;
        }
    }

    /**
     * Mission calls this when a chained mission (chainNext 1) completes, before the next mission
     * is created. It zeroes the finished mission's counters that drawStatusText shows (the kill
     * counts in column 2 of progress and progressCount) and stops the task hint animation, so the
     * next hint starts from its first frame.
     */
    public final void clearProgress()
    {
        final Mission mission = Mission.getInstance();
        if (mission.progress != null)
        {
            int i = 0;
            while (i < mission.progress.length)
            {
                mission.progress[i][2] = 0;
                i++;
            }
        }
        mission.progressCount = 0;
        hintState = 0;
        hintIndex = 0;
    }

    private void drawTaskAnim(Graphics g)
    {
        int xoff;

        if (hintState == 0)
        {
            return;
        }
        // The task image is loaded lazily on first use and then reused for later frames.
        if (taskImage == null)
        {
            try
            {
                taskImage = Image.createImage("/task.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The shift is applied after the subtraction, so this centers a half-width frame
        // horizontally.
        xoff = (GameCanvas.width - (taskImage.getWidth() >> 1) >> 1);
        // The frame starts hintTimer/2 pixels above center and moves down one pixel per call, so
        // over hintTimer calls it slides across the center.
        final int yoff = (GameCanvas.height - (taskImage.getHeight() >> 1) >> 1) - (hintTimer >> 1);
        // the image holds two frames side by side
        if (hintState == 1)
        {
            GraphicsUtil.drawRegionSafe(g, taskImage, 0, 0, taskImage.getWidth() >> 1, taskImage.getHeight(), xoff, yoff + hintIndex);
        }
        else if (hintState == 2)
        {
            GraphicsUtil.drawRegionSafe(g, taskImage, taskImage.getWidth() >> 1, 0, taskImage.getWidth() >> 1, taskImage.getHeight(), xoff, yoff + hintIndex);
        }
        hintIndex++;
        // Once hintIndex reaches hintTimer, the animation stops and resets so the next hintState
        // change replays it from the top.
        if (hintIndex >= hintTimer)
        {
            hintState = 0;
            hintIndex = 0;
        }
    }

    public final void newMission()
    {
        // In mode 1 the finished mission's rewards are granted and the reward banner is set; in other modes
        // the task animation's second frame is queued instead.
        if (Mission.getInstance().state == 1)
        {
            applyRewards();
            showBanner = true;
        }
        else
        {
            hintState = 2;
        }
        missionNumber++;
        // Mission names are built from the incremented counter, so mission_3 follows mission_2.
        createMission(("mission_" + missionNumber));
        System.out.println(("创建任务" + missionNumber));
    }

    public final boolean createMission(String mission)
    {
        if (mission == null)
        {
            return false;
        }
        Mission.getInstance().load(mission);
        // For kind-4 missions, each matching layer-12 sprite is replaced by a new sprite of type 2
        // at the same position, which is given unit stats before the old sprite is removed.
        if (Mission.getInstance().type == 4)
        {
            int i = 0;
            while (i < SpriteLayers.layers[12].length)
            {
                final Sprite enemySprite = SpriteLayers.layers[12][i];
                if (enemySprite.spriteId == Mission.getInstance().getTargetCount())
                {
                    bossSprite = Sprite.create(Mission.getInstance().getTargetCount(), enemySprite.x, enemySprite.y, (byte) 2);
                    SpriteLayers.add(12, bossSprite);
                    initUnitStats(bossSprite);
                    spriteManager.remove(enemySprite);
                }
                i++;
            }
        }
        System.out.println(("创建任务" + mission));
        return true;
    }
    /**
     * Writes progress into record 0. The order is the bar and score ints, then the three stock
     * lists as count followed by index and count pairs, then slot bytes, event bytes, flags,
     * mission number and level, and finally the grid for kind-2 missions. loadState reads the same
     * order back.
     */
    private void saveState()
    {
        try
        {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(byteStream);
            out.writeInt(expLevel);
            out.writeInt(currentHp);
            out.writeInt(specialGauge);
            out.writeInt(gold);
            out.writeInt(expPoints);
            out.writeInt(exp);
            out.writeInt(bestScore);
            out.writeInt(bagListIds.length);
            int i = 0;
            while (i < bagListIds.length)
            {
                out.writeInt(bagListIds[i]);
                out.writeByte(itemCounts[bagListIds[i]]);
                i++;
            }
            out.writeInt(weaponListIds.length);
            i = 0;
            while (i < weaponListIds.length)
            {
                out.writeInt(weaponListIds[i]);
                out.writeByte(weaponCounts[weaponListIds[i]]);
                i++;
            }
            out.writeInt(armorListIds.length);
            i = 0;
            while (i < armorListIds.length)
            {
                out.writeInt(armorListIds[i]);
                out.writeByte(armorCounts[armorListIds[i]]);
                i++;
            }
            out.writeByte(equippedWeaponId);
            out.writeByte(equippedArmorId);
            out.writeByte(badgeSlot);
            out.writeByte(altSlot);
            i = 0;
            // Event bytes are written without a length prefix, so loadState relies on eventData
            // already having the same length.
            while (i < eventData.length)
            {
                out.writeByte(eventData[i]);
                i++;
            }
            // Only the low 8 bits of stageFlag are stored, since writeByte truncates the int.
            out.writeByte(stageFlag);
            out.writeByte(currentMapId);
            out.writeByte(currentSceneId);
            out.writeInt(missionNumber);
            out.writeInt(level);
            // The grid is stored only while the current mission has kind 2; loadState reselects
            // the saved mission before checking kind, so both sides agree.
            if (Mission.getInstance().type == 2)
            {
                final byte[][] progressGrid = Mission.getInstance().progress;
                i = 0;
                while (i < progressGrid.length)
                {
                    int j = 0;
                    while (j < progressGrid[i].length)
                    {
                        out.writeByte(progressGrid[i][j]);
                        j++;
                    }
                    i++;
                }
            }
            GraphicsUtil.writeRecord(0, byteStream.toByteArray());
            byteStream.close();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Refills currentHp to maxHp after every save attempt, whether or not the write succeeded.
        currentHp = maxHp;
    }
    /**
     * Rebuilds progress from record 0 in the same order that saveState wrote it. The bars are
     * first reset to their maximums and the lists are recreated, so a partial read keeps those
     * defaults. Any exception is only printed, and the method always returns true.
     */
    private boolean loadState()
    {
        try
        {
            final ByteArrayInputStream bais = new ByteArrayInputStream(GraphicsUtil.readRecord(0));
            final DataInputStream dis = new DataInputStream(bais);
            currentHp = maxHp;
            specialGauge = maxSpecialGauge;
            armyList = new CountedList();
            battleStats = new CountedList();
            accessoryBag = new CountedList();
            expLevel = dis.readInt();
            currentHp = dis.readInt();
            specialGauge = dis.readInt();
            gold = dis.readInt();
            expPoints = dis.readInt();
            exp = dis.readInt();
            // Stats are recomputed right after exp is read, before the stock lists are restored.
            computeStats();
            bestScore = dis.readInt();
            // An exp of 6 or more marks maxLevelReached.
            if (exp >= 6)
            {
                maxLevelReached = true;
            }
            final int bagSizeA = dis.readInt();
            itemCounts = null;
            itemCounts = new byte[14];
            int k = 0;
            int index = 0;
            while (k < bagSizeA)
            {
                index = dis.readInt();
                final byte num = dis.readByte();
                int i = 0;
                while (i < num)
                {
                    // Restocking calls stockItem once per unit, so a saved count of 3 adds the
                    // same item three times.
                    stockItem(bagItems[index]);
                    i++;
                }
                k++;
            }
            final int bagSizeB = dis.readInt();
            k = 0;
            index = 0;
            while (k < bagSizeB)
            {
                index = dis.readInt();
                final byte num = dis.readByte();
                int i = 0;
                while (i < num)
                {
                    stockItem(weaponItems[index]);
                    i++;
                }
                k++;
            }

            final int bagSizeC = dis.readInt();
            k = 0;
            index = 0;
            while (k < bagSizeC)
            {
                index = dis.readInt();
                final byte num = dis.readByte();
                int i = 0;
                while (i < num)
                {
                    stockItem(armorItems[index]);
                    i++;
                }
                k++;
            }
            equippedWeaponId = dis.readByte();
            equippedArmorId = dis.readByte();
            // The formation and boost are applied as soon as their bytes are read, before the
            // badge and alternate slots.
            setFormation(equippedWeaponId);
            applyBoost(equippedArmorId);
            badgeSlot = dis.readByte();
            altSlot = dis.readByte();
            int i = 0;
            while (i < eventData.length)
            {
                eventData[i] = dis.readByte();
                i++;
            }
            stageFlag = dis.readByte();
            currentMapId = dis.readByte();
            currentSceneId = dis.readByte();
            missionNumber = dis.readInt();
            this.level = dis.readInt();
            // Indices are updated for the restored level before the mission is recreated from its
            // number.
            updateAllIndices(this.level);
            createMission(("mission_" + missionNumber));
            // This runs after createMission has reselected the mission, because only then does
            // kind reflect the saved mission and the grid have the right shape.
            if (Mission.getInstance().type == 2)
            {
                i = 0;
                while (i < Mission.getInstance().progress.length)
                {
                    int j = 0;
                    while (j < Mission.getInstance().progress[i].length)
                    {
                        Mission.getInstance().progress[i][j] = dis.readByte();
                        j++;
                    }
                    i++;
                }
            }
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    private void saveStateSafely()
    {
        try
        {
            saveState();
            // A garbage collection is requested after saving to free the temporary buffers.
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void initLogo()
    {
        // frame sequences for the three logo slots
        logoFrameSequences = new int[][]{{-1, -1, -1, -1, -1, -1, -1, -1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 6, 6, 6, 6, 6, 6, 6, 6,
                6, 6, 6, 6, 6, 6, 6, 6, 6},
                {2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                5, 5, 5, 5, 5},
                {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 7, 7, 7,
                7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}};

        logoFrameImages = new Image[8];
        logoStarImages = new Image[2];
        try
        {
            // Loads frames /logo/0.png through /logo/7.png. A failed load stops the sequence at
            // that point, so later images stay null.
            for (int i = 0; i < logoFrameImages.length; i++)
            {
                logoFrameImages[i] = Image.createImage("/logo/" + i + ".png");
            }
            logoStarImages[0] = Image.createImage("/logo/star1.png");
            logoStarImages[1] = Image.createImage("/logo/star2.png");
            logoBackImage = Image.createImage("/logo/logoBack.png");
            System.out.println("1111111111111");
            portraitImage = Image.createImage("/sanGuoLogo.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int mapMapY;
    /**
     * Drops the frame images, the back image and the portrait so they can be collected;
     * logoStarImages is kept.
     */
    private void releaseLogo()
    {
        for (int i = 0; i < logoFrameImages.length; i++)
        {
            logoFrameImages[i] = null;
        }
        logoFrameImages = null;
        logoBackImage = null;
        portraitImage = null;
    }

    /**
     * Runs once per tick. Ticks 0 to 9 show frames 5, 0 and 1, and ticks 10 to 14 blank all slots.
     * From tick 15 the slots follow logoFrameSequences column by column; row 0 has 37 entries, so this lasts
     * to tick 51. At tick 52 the state moves to 14 and the logo images are released.
     */
    private void advanceLogo()
    {
        if (logoTick < 10)
        {
            logoSlots[0] = 5;
            logoSlots[1] = 0;
            logoSlots[2] = 1;
        }
        else if (logoTick < 15)
        {
            logoSlots[0] = -1;
            logoSlots[1] = -1;
            logoSlots[2] = -1;
        }
        else if (logoTick < 15 + logoFrameSequences[0].length)
        {
            // All three rows are read at the same column, so rows 1 and 2 must be at least as long
            // as row 0.
            logoSlots[0] = logoFrameSequences[0][logoTick - 15];
            logoSlots[1] = logoFrameSequences[1][logoTick - 15];
            logoSlots[2] = logoFrameSequences[2][logoTick - 15];
        }
        else
        {
            setState((byte) 14);
            releaseLogo();
        }
        logoTick++;
    }
    private void drawLogo(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // When logoTick is negative, a fixed rating layout is drawn instead. It shows the
        // portrait above center, then frame 5 followed by three star1 and two star2 images, spaced
        // w pixels apart on one row.
        if (logoTick < 0)
        {
            final int w = logoStarImages[0].getWidth() + 2;
            g.drawImage(portraitImage, GameCanvas.width - portraitImage.getWidth() >> 1, (GameCanvas.height >> 1) - portraitImage.getHeight(), 20);
            g.drawImage(logoFrameImages[5], (GameCanvas.width - logoFrameImages[5].getWidth() >> 1) - w * 3 + 5, (GameCanvas.height >> 1) + 10, 20);
            g.drawImage(logoStarImages[0], (GameCanvas.width - w >> 1) - w, (GameCanvas.height >> 1) + 10 + (logoFrameImages[5].getHeight() - logoStarImages[0].getHeight() >> 1), 20);
            g.drawImage(logoStarImages[0], GameCanvas.width - w >> 1, (GameCanvas.height >> 1) + 10 + (logoFrameImages[5].getHeight() - logoStarImages[0].getHeight() >> 1), 20);
            g.drawImage(logoStarImages[0], (GameCanvas.width - w >> 1) + w, (GameCanvas.height >> 1) + 10 + (logoFrameImages[5].getHeight() - logoStarImages[0].getHeight() >> 1), 20);
            g.drawImage(logoStarImages[1], (GameCanvas.width - w >> 1) + w * 2, (GameCanvas.height >> 1) + 10 + (logoFrameImages[5].getHeight() - logoStarImages[0].getHeight() >> 1), 20);
            g.drawImage(logoStarImages[1], (GameCanvas.width - w >> 1) + w * 3, (GameCanvas.height >> 1) + 10 + (logoFrameImages[5].getHeight() - logoStarImages[0].getHeight() >> 1), 20);
            return;
        }
        // Precedence applies the -2 before the shift, which places the back image at ((height -
        // imageHeight) - 2) >> 1.
        g.drawImage(logoBackImage, GameCanvas.width - logoBackImage.getWidth() >> 1, -2 + (GameCanvas.height - logoBackImage.getHeight()) >> 1, 20);
        if (logoSlots[0] != -1)
        {
            // Slots sit at fixed x positions around a 52-pixel center cell. With width 240, slot 0
            // is at 42, slot 1 at 94 and slot 2 at 147, and each slot is centered vertically by
            // its own image height.
            g.drawImage(logoFrameImages[logoSlots[0]], (GameCanvas.width - 52 >> 1) - 52, GameCanvas.height - logoFrameImages[logoSlots[0]].getHeight() >> 1, 20);
        }
        if (logoSlots[1] != -1)
        {
            g.drawImage(logoFrameImages[logoSlots[1]], GameCanvas.width - 52 >> 1, GameCanvas.height - logoFrameImages[logoSlots[1]].getHeight() >> 1, 20);
        }
        if (logoSlots[2] != -1)
        {
            g.drawImage(logoFrameImages[logoSlots[2]], (GameCanvas.width >> 1) + 27, GameCanvas.height - logoFrameImages[logoSlots[2]].getHeight() >> 1, 20);
        }
    }
}
