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

/**
 * Declared final, so it cannot be subclassed; with every member public, any class in the program
 * can read or overwrite any field directly.
 */
public final class ConditionRegistry {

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

    /**
     * These sprite references start null; code that draws or moves them has to create them or
     * check for null first.
     */
    public A_InsliceStrip player;

    public A_InsliceStrip bossSprite;

    public A_InsliceStrip lastTarget;

    public A_InsliceStrip target;

    /**
     * actors and enemies are declared but never sized here, so both stay null until an array is
     * assigned; reading length before that throws NullPointerException.
     */
    public A_InsliceStrip[] actors;

    public A_InsliceStrip[] enemies;

    public A_InsliceStrip cursorSprite;

    public A_InsliceStrip effectSprite;

    public A_InsliceStrip shadowSprite;

    public A_InsliceStrip pointerSprite;

    public A_InsliceStrip iconSprite;

    public A_InsliceStrip markerSprite;

    /**
     * Every new object gets its own array of three empty slots, so valid indexes run from 0 to 2;
     * currentStrip starts at 0, the first of them.
     */
    public A_InsliceStrip[] sliceStrips = new A_InsliceStrip[3];

    public int currentStrip = 0;

    public SlicerCollection currentSlicerCollection;

    /**
     * These strings start null rather than empty, so code that measures or draws them must handle
     * null.
     */
    public String displayedRandomThing = null;

    public String visibleLabel2 = null;

    public String tempTempTemp_name = null;

    public boolean dirtyThing3 = false;

    public Slicer body_slicer;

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
     * firstRun starts true, as do showHud, canContinue and showCursor; the surrounding state flags
     * start false.
     */
    public boolean firstRun = true;

    public int menuIndex = 0;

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

    public Warrior warrior;

    public int selectedIndex = 0;

    public String pendingMessage = null;

    /**
     * level starts at 1, while experience, gold and score start at 0, so a fresh object pairs
     * level 1 with nothing earned.
     */
    public int level = 1;

    public int experience;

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

    public Image titleImage;

    public Image logoImage;

    /**
     * Static, unlike most images here, so the one font image is shared by every instance and can
     * be used from static code.
     */
    public static Image fontImage;

    public Image frameImage;

    public Image panelImage;

    public Image arrowImage;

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

    public Image mapImage;

    public Image miniMapImage;

    /**
     * overlayImage and selectedSprite are set to null explicitly, which matches the default, and
     * overlayVisible below starts false.
     */
    public Image overlayImage = null;

    public A_InsliceStrip selectedSprite = null;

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

    public int mapHeight;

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

    public int cursorRow;

    public int startX;

    public int startY;

    public int endX;

    public int endY;

    public int offsetX;

    public byte direction;

    public int stepCount;

    public byte facing;

    public byte moveFrame;

    public boolean moving;

    public boolean running;

    public boolean blocked;

    public boolean encounterReady;

    public boolean eventRunning;

    public boolean cameraLocked;

    /**
     * debugMode and demoMode are static and start false; setting either one on any path affects
     * every instance at once.
     */
    public static boolean debugMode = false;

    public boolean needsRepaint;

    public boolean inputEnabled;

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

    public int maxHp;

    public int mp;

    public int maxMp;

    public int attack;

    public int defense;

    public int agility;

    public int luck;

    public int nextLevelExp;

    public int battleTimer;

    public int menuTimer;

    /**
     * Static and not final, so a change made anywhere alters the value for every instance; it
     * starts at 45.
     */
    public static int frameDelay = 45;

    public int frameCounter;

    public byte animFrame;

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
     * Vector methods are synchronized per call, but the field itself starts null and must be
     * created before use.
     */
    public Vector messageQueue;

    public int[][] enemyStats;

    /**
     * difficulty and fadeMode further down are static bytes starting at 0, shared across all
     * instances.
     */
    public static byte difficulty = 0;

    public Layer groundLayer;

    public Layer objectLayer;

    public Layer skyLayer;

    public Tile[] groundTiles;

    public Tile[] objectTiles;

    public Tile[] skyTiles;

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

    public byte fadeStep;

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

    public int lastKey;

    public int keyRepeat;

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

    public Engine engine;

    public int loadStep;

    public int loadTotal;

    public int progressX;

    public int progressY;

    public int progressWidth;

    public int progressHeight;

    public int progressValue;

    public Image splashImage;

    /**
     * startTime is a long while elapsedTime below is an int, so storing a difference of long times
     * in it needs a cast, and anything above 2147483647 is cut off.
     */
    public long startTime;

    public int elapsedTime;

    public int timeLimit;

    public Image clockImage;

    public byte clockHours;

    public byte clockMinutes;

    public int saveSlot;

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

    public Dialog dialog;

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

    public int comboCount;

    public int hitCount;

    public int missCount;

    public A_InsliceStrip attackerSprite;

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

    public final int maxPartySize;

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
     * These times are longs, wide enough for millisecond clock values; they start at 0 until
     * something records a time.
     */
    public long lastFrameTime;

    public long frameStart;

    public boolean slowMotion;

    public int shakeX;

    public int shakeY;

    public int flashTimer;

    public int flashColor;

    public int quakeTimer;

    public int quakePower;

    public byte flashCount;

    public boolean flashing;

    public byte blinkTimer;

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

    public int menuWidth;

    public int menuHeight;

    public boolean creditsFinished;

    public int arrowX;

    public int arrowY;

    public int arrowTimer;

    public int pageIndex;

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

}
