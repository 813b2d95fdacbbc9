package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable
{
    /**
     * Starts at 4, which paint shows as the option panel when focusIndex is 0.
     */
    private byte menuState = 4;
    private static final short[] cameraLeads = {160, 130, 130, 130, 130, 140};
    public static int pressedKey;
    public static int rawKeyCode;
    public static int dialogDelay;
    public static int screenHeight;
    private int[] hitBox = new int[4];
    int startCameraX;
    int startCameraY;
    private int scrollBase;
    private int aliveWaveEnemies;
    private int savedCursorX;
    private int cameraEase;
    private int panTargetX;
    private int panTargetY;
    private int actionTimer;
    private int fadeOffset;
    private int loadDoneMark;
    private int autoTimer;
    private int blinkTimer;
    private int frameCount;
    private int animFrame;
    public int viewX;
    public int viewY;
    public int stageIndex;
    public int cursor2;
    private int cursorX;
    private int cursorY;
    private int colorIndex;
    private short talkPageIndex;
    private short shakeStepX = -1;
    private short shakeStepY = -1;
    private short lookAhead;
    private short creditsY = 320;
    private short creditsSpeed = 2;
    private short pageEnd;
    static short limitLeft = -1;
    static short limitRight = -1;
    short[] backdropWidths;
    short[] layerX;
    short[] backdropY;
    short[] backdropOffsets;
    short[] backdropTypes;
    byte[] backdropAutoScroll;
    short[] tileMap;
    private short waveSpawnCount;
    short mapRows;
    short mapCols;
    private byte speakerStyle;
    private byte speakerIndex;
    byte subState;
    private String talkText = null;
    private byte shakeRowX;
    private byte shakeRowY;
    private byte pendingState = -1;
    private byte pendingStateCode = -1;
    private byte pendingItemAction;
    private byte pendingItemIndex;
    private byte pausedScene = 0;
    private byte pausedState = 0;
    private byte waveSize = 8;
    private byte focusIndex;
    private byte nextState;
    static byte waveSet;
    static byte zoneItem;
    static byte activeSlot;
    byte[][] stackedTiles;
    byte[] tilesetCells;
    byte[] blockTable;
    byte[] backdropSpeeds;
    byte[] slotFlags = new byte[4];
    byte pendingAction = -1;
    byte currentDirection = -1;
    public static byte gameMode = -1;
    private static byte playerIndex = -1;
    byte currentScene;
    byte dropType;
    byte currentState;
    private boolean needRedraw = true;
    private boolean exitRequested = false;
    private boolean paused = false;
    private boolean firstFrame = true;
    private boolean dirty = true;
    private boolean hasTutorial;
    static boolean inTransition = false;
    static boolean cameraActive = false;
    static boolean fastLoad = false;
    static boolean dialogOpen;
    boolean waveResetPending = false;
    boolean soundOn = false;
    boolean waveSpawnPending = false;
    private boolean hintShown = false;
    boolean cutsceneDone;
    boolean eventPending = false;
    /**
     * Whether the jump key has been let go since the last jump: Sprite.handleKey sets it while the
     * key is up and PlayerActor clears it when a jump starts.
     */
    boolean jumpReady;
    private boolean continueGame = false;
    private static Font font;
    private static GameState instance;
    Sprite[] actors;
    public PlayerActor player;
    Sprite activeActor;
    public PlayerActor hero;
    Chaser pet = new Chaser();
    public Actor sprites[];
    public Boss[] waveEnemies;
    private StageRenderer hud;
    private ResourceLoader resourceLoader;
    Stage stage = null;
    PopupEffect[] effects = new PopupEffect[20];
    Bullet[] bullets = new Bullet[10];
    Bullet[] balls = new Bullet[40];
    Monster[] damageAreas;
    Monster[] hazards;
    PathSprite[] movingPlatforms;
    PathSprite[] triggers;
    public unnamed.Actor[] mapObjects;
    Config[] decorations = new Config[20];
    Config[] mapItems;
    Image backBuffer = null;
    Image frameImage;
    /**
     * Single scene images that ResourceLoader.loadSceneImages(0, ...) releases with frameImage.
     */
    Image titleImage;
    Image panelImage;
    Image iconImage;
    Graphics backGraphics = null;
    Graphics gfx;
    Image[] iconImages = new Image[2];
    Image[] hudImages = new Image[8];
    Image[] buttonImages = new Image[2];
    Image[] icons = new Image[5];
    Image[] splashImage = new Image[1];
    Image[] tileImages = new Image[81];
    Image portraitImage;
    Image[] arrowImages = new Image[2];
    Image[] panelImages = new Image[5];
    public Image[] actImages = new Image[60];
    Image[] statusBarImages = new Image[13];
    Image[] backgroundImages = new Image[4];
    Image[] itemImages = new Image[9];
    Image[] effectImages = new Image[16];
    Image[] backdropImages;
    Image bottomBarImage;
    Image bannerImage;
    Image[] cursorImages = new Image[10];
    Image[] letterImages = new Image[8];
    private static int carouselIndex = 0;
    private boolean carouselLeftPending;
    private boolean carouselRightPending;
    private int[] scrollOffsets = {1, 2, 8};
    private int scrollPhase = 0;
    private int frameIndex = 0;
    private static short[] durations = {200};
    /**
     * Colour of the speaker's name in the talk box, picked by the page's second letter
     * (speakerStyle: 'a' = 0, 'b' = 1, 'c' = 2).
     */
    private static int[] fontColors = {0xFFFFFF, 0x66CCFF, 0xFFFF00};
    static String[] speakerNames;
    int[] highScores;
    int[] scoreTimes;
    int[] scoreLevels;
    static String[] talkPages;
    private static String talkPageCode;
    static short[][] backdropTable;
    /**
     * First and last npcTable row of the hub's people, one pair per stage (Stage.index 0..7)
     * plus one for a finished last stage. The hub keeps all six of its people (rows 0..5) in
     * every stage.
     */
    private static byte[] spawnRanges = {
            0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5
    };
    private int delayCount;
    public static boolean bonusUnlocked;
    private byte lastTalkLine;
    private byte talkScrollCount = 0;
    private byte talkTopLine;
    private boolean talkOpen = false;
    private boolean pageShown = false;
    byte autoMode;
    private boolean initialized;
    /**
     * The bonus of each pet, one row per pet slot of the pet select grid (row i is slot i):
     * {slot, stat index, amount}. Row 2 sets the stat's limit (power, normally 100), row 3
     * raises a limit (health), the others add to a value (attack, defence, sub-weapon power).
     */
    private static byte[][] petBonuses = {
            {0, 3, 5},
            {1, 4, 5},
            {2, 1, 80},
            {3, 0, 20},
            {4, 17, 10},
            {5, 3, 10}
    };
    /**
     * The amount each petBonuses row has applied, so it can be taken back; saved with the player.
     */
    static short[] petBonusAmounts = new short[6];
    private static byte mapType;
    private int choiceIndex;
    /**
     * Every value other than -1 is the first entry of a groupTable row (0, 1, 11, 18, 25, 34, 42
     * or 50), so these rows refer to groups by their starting index.
     */
    private byte[][] cellPatterns = {
            {25, 1, 42, 11},
            {0, -1, 50, 11},
            {18, 1, 0, -1},
            {25, 11, 0, -1},
            {-1, 0, 34, 18},
            {25, 42, -1, 0},
            {34, 50, -1, 0},
            {0, -1, 42, 1}
    };
    /**
     * Eight x,y pairs, one per groupTable row; a group g reads its x at index g << 1 and its y at
     * (g << 1) + 1.
     */
    private int[] cursorPositions = {
            118, 126,
            141, 191,
            170, 159,
            162, 105,
            118, 85,
            74, 106,
            66, 159,
            95, 190
    };
    /**
     * The rows cover 0..59 in one unbroken run with no gaps or repeats, and row 0 holds only 0.
     */
    private int[][] groupTable = {
            {0},
            {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
            {11, 12, 13, 14, 15, 16, 17},
            {18, 19, 20, 21, 22, 23, 24},
            {25, 26, 27, 28, 29, 30, 31, 32, 33},
            {34, 35, 36, 37, 38, 39, 40, 41},
            {42, 43, 44, 45, 46, 47, 48, 49},
            {50, 51, 52, 53, 54, 55, 56, 57, 58, 59}
    };
    private static byte sceneRequest;
    private Image[] symbolImages = new Image[7];
    private static final int[] reelSymbols = {0, 1, 2, 3, 4, 5};
    private static final int symbolCount = reelSymbols.length;
    private boolean[] reelDone;
    private int[] reelPositions;
    private int[] fastSteps;
    private int[] slowSteps;
    private int[] brakeSteps;
    private static final int[] reelSpeeds = {3, 3, 3};
    private int symbolWidth;
    private int symbolHeight;
    private int reelLength;
    private boolean prizeWon;
    private volatile boolean reelsSpinning;
    private boolean[] keyHeld;
    private boolean reelsStopped;
    private static boolean[] diceRolled;
    private static int[] diceValues;
    private static int prizeSymbol;
    static short ticketsLeft;
    private static short coinsShown;
    static short spinCount;
    private boolean ticketsEmpty;
    private int nextReel;
    /**
     * What three equal reel symbols pay, one row per symbol 0..5: {stat index, amount}. Symbol 4
     * pays a ticket (stat 16); the others pay stat 6, except symbol 3, which pays attack.
     */
    private static byte[][] prizeTable = {
            {6, 50},
            {6, 100},
            {6, 120},
            {3, 1},
            {16, 1},
            {6, 127}
    };
    private int mainMenuCursor;
    private int menuSelection;
    private int debugValue;
    private int[] costLevels = new int[4];
    private int listTop;
    private int listSelection;
    static byte fallSpeed;
    static boolean isKeyPressed;
    /**
     * Camera x (px) at which the auto-scroll stage (gameMode 3) speeds up: up to 6 px a frame
     * past the first, up to 10 past the second.
     */
    private static short[] speedUpCameraX = {800, 1600};
    private int animTime;
    private int keyAnimFrame;
    private int keyAnimId;
    private String[] credits = {
            "示例数码",
            "工作室为<<霹雳",
            "联盟-三神器>>游",
            "戏的软件著作权人。",
            "示例数码",
            "工作室在中国大",
            "陆从事本游戏的商",
            "业运营。示例数码",
            "工作室",
            "同时负责处理本游",
            "戏运营的相关客户",
            "服务及技术支持。",
            "客服电话：",
            "000-00000000-0000",
            "邮箱：service@mail.example"
    };
    // last drawing step reached, printed when paint fails
    private int debugScreenCode;
    static boolean isMessageShown;
    private static int messageTimer;
    /**
     * Names of the six pets of the pet select grid, by slot.
     */
    private static String[] petNames = {"小精灵", "石龟", "火鸟", "白狼", "雷鹰", "圣龙"};
    /**
     * Pet descriptions by slot, split at '&' (each line ends with one); the second line names the
     * petBonuses bonus.
     */
    private static String[] petDescriptions = {
            "林中的小精灵。&攻击+5&",
            "背着岩石的乌龟。&防御+5&",
            "浴火而生的鸟。&怒气上限变为80&",
            "雪原上的白狼。&生命上限+20&",
            "驾驭雷电的鹰。&副武器威力+10&",
            "守护圣光的龙。&攻击+10&"
    };
    /**
     * One entry per pet slot, 1 once the pet is unlocked; resetWorld unlocks slot 0.
     */
    static byte[] petUnlocked = new byte[6];
    private static int blinkCounter;
    static boolean bonusShown;
    private static int saveCount;
    /**
     * Upgrade progress (bar fill) and level-6 flags: entries 0..2 the three weapons, 3 the armour.
     */
    static int[] upgradeProgress = new int[4];
    static boolean[] itemUnlocked = new boolean[4];
    private static int upgradeWeapon;
    private static int attackBarWidth;
    private static int defenceBarWidth;
    private static int upgradeStep;
    private static int upgradeTotal;
    /**
     * Width in pixels of a full upgrade bar, drawn from x 34 (34 px margins on the 240 px screen).
     */
    private static short barWidth = 172;
    private static byte subScreenStep;
    /**
     * The three weapons of the weapon upgrade (scene 20).
     */
    private static String[] weaponNames = {"短剑", "长枪", "铁斧"};
    /**
     * Titles of the armour upgrade (scene 21); read from StringData by loadStringData.
     */
    static String[] armourTitles;
    /**
     * Labels read from the interface string table (interfaceTexts) in the constructor.
     */
    private static String[] settingItems;
    private static String[] mainMenuItems;
    /**
     * World-map regions, one per cursorPositions pair (groupTable row).
     */
    private static int regionCount = 8;
    private static int cursorDrawX;
    private static int cursorDrawY;
    private String[] regionNames = {
            "圣光教堂",
            "圣光殿堂",
            "亡魂骨地",
            "光源领地",
            "神圣阁层",
            "莫索里城",
            "黑暗壁垒",
            "自毁空间",
            "未开启"
    };
    private String[] regionTexts = {
            "圣光的发源地，能通往世界的&任何地方。&",
            "主教的宫殿，自从被恶魔践踏&后，现在已是一座废城。&",
            "用来关押灵魂的空间。&",
            "将拥有圣光的物质进行加工，&进化后的光芒种子是他们的宝物。&",
            "一个神秘的地方，很少人知道，&这是藏放宝物的最佳场所。&",
            "主教为儿女们留下的城堡，现&在被魔王侵占。&",
            "原本是圣光骑士们修习的地方，被&魔王占领后就也看不见一丝光明。&",
            "圣光系的自爆装制，当末日来&临时可以与敌人同归于尽。&",
            "未开启"
    };
    private int mapCursorBlink;
    private int backgroundScroll;
    private int popupHeight;
    private static byte[] achievementFlags;
    private int achievementIndex;
    private int[] viewRect;
    private int effectFrame;
    private static int creditTimer;
    /**
     * The hub exit prompt over the player: exitPromptBob is its vertical bob in pixels, one entry a
     * frame; exitPromptFrames the frame (29 px column of tileImages[66], which has three) for each
     * of four frames.
     */
    private static byte[] exitPromptBob = {0, -1, -2, -3, -2, -1};
    private static byte[] exitPromptFrames = {0, 1, 2, 1};
    /**
     * Sub-weapon names by PlayerActor.currentWeapon, shown over the player when one is picked up.
     */
    private static String[] subWeaponNames = {"飞斧", "飞刀", "圣光弹"};
    /**
     * The hub's hints: take the quest, choose a pet, leave by the exit for the world map.
     */
    private static String[] hintTexts = {"请与长老对话接受任务", "请到驯兽师处选择宠物", "请从出口前往世界地图"};
    static int announceTimer;
    static int announceBlink;
    static boolean announceActive;
    /**
     * The hub's hint flags, saved with the player: [0] the quest talk (1 begun, 2 done), [1] the
     * pet (1 keeper talked to, 2 pet chosen; the hub exit opens at 2), [2] 2 once the world map
     * was opened from the hub.
     */
    static byte[] hubHints = new byte[3];
    private static int carouselOffset;
    /**
     * Rows of the system tab of the in-game menu.
     */
    private static String[] menuLabels = {"继续游戏", "声音设置", "游戏帮助", "返回主菜单"};
    /**
     * The quest tab: names of quests 0..7 (entries 0..7), then the description of quest i at
     * entry i + 8, split at '&'. Each quest opens the next world-map region; quest 7 is the end.
     */
    private static String[] questTexts = {
            "圣光殿堂", "亡魂骨地", "光源领地", "神圣阁层", "莫索里城", "黑暗壁垒", "自毁空间", "任务完成",
            "前往圣光殿堂，&击败那里的首领。&",
            "前往亡魂骨地，&击败那里的首领。&",
            "前往光源领地，&击败那里的首领。&",
            "前往神圣阁层，&击败那里的首领。&",
            "前往莫索里城，&击败那里的首领。&",
            "前往黑暗壁垒，&击败那里的首领。&",
            "前往自毁空间，&击败那里的首领。&",
            "所有任务&已经完成。&"
    };
    private int[][] levelCosts = {{100, 160, 240, 320, 400}, {1000, 1600, 2400, 3200, 4000}, {1000, 1600, 2400, 3200, 4000}};
    private int[] levelCounts = new int[3];
    /**
     * The status tab: level (stat 7), stat 5, health (0), power (1), attack (3), defence (4).
     */
    private static String[] statusLabels = {"等级", "经验", "生命", "怒气", "攻击", "防御"};
    private int debugStep;
    static final byte[] expThresholds = {0, 10, 17, 24, 33, 41, 49, 59};
    // The boss stages in quest order (quest 3, map 33, has no boss).
    static final byte[] stageOrder = {10, 17, 24, 41, 49, 59};
    static final byte[] BLINK_PATTERN = {1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    static byte[] dirCodes;
    private int mapCursorStep = 26;
    private int mapCursorLeft = 50;
    private int mapCursorTop = 138;
    private int extraGap = 3;
    private int smallGap = 2;
    private int[] cursorXs = {
            mapCursorLeft + 60, mapCursorLeft, mapCursorLeft, mapCursorLeft + mapCursorStep, mapCursorLeft + (mapCursorStep << 1) + smallGap,
            mapCursorLeft + mapCursorStep * 3 + smallGap, mapCursorLeft + (mapCursorStep << 1) + smallGap, mapCursorLeft + mapCursorStep * 3 + smallGap,
            mapCursorLeft + mapCursorStep * 3 + smallGap, mapCursorLeft + (mapCursorStep << 2) + smallGap,
            mapCursorLeft + mapCursorStep * 5 + smallGap + extraGap, mapCursorLeft, mapCursorLeft, mapCursorLeft + mapCursorStep, mapCursorLeft + mapCursorStep,
            mapCursorLeft + mapCursorStep, mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3, mapCursorLeft, mapCursorLeft + mapCursorStep,
            mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3,
            mapCursorLeft + (mapCursorStep << 2), mapCursorLeft, mapCursorLeft + mapCursorStep, mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + (mapCursorStep << 1),
            mapCursorLeft + mapCursorStep * 3, mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3, mapCursorLeft + (mapCursorStep << 2),
            mapCursorLeft + mapCursorStep * 5, mapCursorLeft, mapCursorLeft + mapCursorStep, mapCursorLeft + mapCursorStep, mapCursorLeft + mapCursorStep,
            mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3,
            mapCursorLeft, mapCursorLeft + mapCursorStep, mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3,
            mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3, mapCursorLeft + (mapCursorStep << 2), mapCursorLeft, mapCursorLeft,
            mapCursorLeft + mapCursorStep, mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3, mapCursorLeft, mapCursorLeft + mapCursorStep,
            mapCursorLeft + (mapCursorStep << 1), mapCursorLeft + mapCursorStep * 3, mapCursorLeft + (mapCursorStep << 2)
    };
    private int[] cursorYs = {
            mapCursorTop + 30, mapCursorTop, mapCursorTop + 2 * mapCursorStep + extraGap, mapCursorTop + 2 * mapCursorStep + extraGap,
            mapCursorTop + 2 * mapCursorStep + extraGap, mapCursorTop + mapCursorStep, mapCursorTop, mapCursorTop + mapCursorStep, mapCursorTop,
            mapCursorTop, mapCursorTop, mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop,
            mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep,
            mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop, mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep,
            mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop,
            mapCursorTop, mapCursorTop + (mapCursorStep << 1), mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep,
            mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop, mapCursorTop + (mapCursorStep << 1),
            mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep, mapCursorTop, mapCursorTop, mapCursorTop + mapCursorStep,
            mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop, mapCursorTop, mapCursorTop + (mapCursorStep << 1),
            mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep, mapCursorTop + mapCursorStep, mapCursorTop, mapCursorTop, mapCursorTop,
            mapCursorTop, mapCursorTop + (mapCursorStep << 1), mapCursorTop + (mapCursorStep << 1), mapCursorTop + (mapCursorStep << 1),
            mapCursorTop + (mapCursorStep << 1), mapCursorTop + mapCursorStep
    };
    private int cursorBlinkTimer;
    private int panelHalfWidth;
    private int portraitWipe;
    private int fadeBand;
    private static String[] tipTexts;
    private int pulseIndex;
    private static int randomSeed;
    // Entries 0-10 map to 0, 11-43 to 1..33, the rest stay at 33
    private final byte[] frameSequence = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
            31, 32, 33,
            33, 33, 33, 33, 33, 33, 33, 33, 33, 33
    };
    private final short[][] hitboxes = {
            {4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91},
            {4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100}, {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102},
            {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72},
            {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73},
            {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
            {1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70},
            {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
            {1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70},
            {8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79},
            {1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70},
            {6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80},
            {6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70},
            {6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 83, 4, 4, 66, 80},
            {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100},
            {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 88}
    };
    private final short[][] frameData = {
            {0, 0, 51, 60},
            {0, 0, 49, 29},
            {0, 0, 48, 29},
            {0, 0, 48, 46},
            {0, 0, 46, 46},
            {0, 0, 47, 40},
            {0, 0, 48, 72},
            {0, 0, 51, 60}
    };
    private int idleTicks;
    private static final String[] helpMenuItems = {};
    private static final byte[] doorFlags = {1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    private int loadProgress;
    private int loadTotal;
    private static int[] soundIds;
    static int currentSound;
    static short volume;
    static short musicVolume;
    static short effectVolume;
    private static int soundTimer;
    static byte soundState;
    private boolean effectsEnabled;
    boolean actionDone;
    private int cheatCode;
    private int cheatTimer;
    private int[] cheatKeys = new int[6];
    boolean splashDone;
    int splashIndex;
    private static int keyMask;
    private static int dialogStep;
    private int pendingTimer;
    /**
     * Set once by the entry effect of a wave's enemies (PopupEffect types 17 to 19); cleared when
     * a scene starts (initOtherInfo).
     */
    boolean eventActive;
    private int battleTimer;
    private int blinkOffset;
    /**
     * Frames of the auto-scroll stage's banners (tileImages[38] and [39], three frames each),
     * one entry per frame drawn.
     */
    private static byte[] demoTextFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    byte tilesetCols;
    private int doorState;
    private static String[] attackHelp;
    /**
     * Lines per page of the help and about screens (drawTextPage): the help text is four pages of
     * eight lines, the about text two pages.
     */
    private int linesPerPage = 8;
    /**
     * Colours the HUD steps through, one a frame from paletteIndex, holding on the last.
     */
    private static int[] gradientColors = {0xFFFFFF, 0xCCFFCC, 0x99FF99, 0x00FF00};
    static int paletteIndex;
    static short fillTarget;
    /**
     * -1 while no heal is filling the health bar; a pickup sets 0 to start one (drawHud).
     */
    static short fillRemaining = -1;
    static short healBase;
    private static int shimmerFrame;
    static byte bonusLevel;

    /**
     * The local label arrays are not read anywhere in this constructor.
     */
    GameState() {
        String[] slowLabels = {"inputSlow（地图）", "paintSlow(other1)", "updateSlow(act1)",
                "otherslow(other2)"};
        String[] weaponSuffixes = {"级短剑", "级长枪", "级铁斧"};

        setFullScreenMode(true);
        // The instance must be set before Engine.gameState is assigned from getInstance(), or that
        // field would get null.
        instance = this;

        hud = new StageRenderer();
        resourceLoader = new ResourceLoader();
        stage = new Stage();

        Engine.gameState = getInstance();
        Engine.resourceLoader = resourceLoader;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        pressedKey = 0;
        // The first scene change runs before the game thread starts, so the loop never sees the
        // initial state half-set.
        changeState((byte) 0, (byte) 0);

        // The game thread starts before ResourceLoader.loadStringData() is called, so run() can
        // begin before that string data is loaded.
        new Thread(this).start();
        ResourceLoader.loadStringData();

        // Labels held in the interface string table: 5-6 the sound rows, 12-18 the main-menu
        // items.
        settingItems = new String[2];
        System.arraycopy(ResourceLoader.interfaceTexts, 5, settingItems, 0, settingItems.length);
        mainMenuItems = new String[7];
        System.arraycopy(ResourceLoader.interfaceTexts, 12, mainMenuItems, 0, mainMenuItems.length);
    }


    static GameState getInstance() {
        return instance;
    }


    /**
     * Returns the first unit whose alive flag is false, or null if every unit is in use or the
     * array is empty. A null element throws.
     */
    static Engine findIdleUnit(Engine[] units) {
        for (int index = 0; index < units.length; index++) {
            if (!units[index].alive) {
                return units[index];
            }
        }

        return null;
    }


    /**
     * Rectangles are {x, y, width, height}. A null argument counts as no overlap.
     */
    public static boolean rectsOverlap(int[] rectA, int[] rectB) {
        if (rectA == null || rectB == null) {
            return false;
        }

        // The comparisons are strict, so rectangles that only share an edge do not overlap. For
        // example, {0,0,10,10} and {10,0,5,5} give false.
        return rectA[0] < rectB[0] + rectB[2]
                && rectA[0] + rectA[2] > rectB[0]
                && rectA[1] < rectB[1] + rectB[3]
                && rectA[1] + rectA[3] > rectB[1];
    }


    /**
     * Builds a new 240 x 320 rectangle at the camera position on each call.
     */
    public final int[] getViewport() {
        return new int[]{
                viewX,
                viewY,
                240,
                320
        };
    }


    /**
     * The viewport widened by 100 on every side. The origin moves by -100, and the size grows by
     * 200 to 440 x 520.
     */
    public final int[] getClipBounds() {
        return new int[]{
                viewX - 100,
                viewY - 100,
                440,
                520
        };
    }


    static int[] makeRect(int x, int y, int width, int height) {
        return new int[]{x, y, width, height};
    }


    /**
     * animFrame and blinkTimer are cleared for every state, including those with no case below.
     */
    final void setScene(byte state) {
        animFrame = 0;
        blinkTimer = 0;

        switch (state) {
            case 0:
                shakeStepX = -1;
                shakeStepY = -1;
                break;
            case 1:
                creditsY = 245;
                creditsSpeed = 1;
                break;
            case 2:
                cursorY = 0;
                resourceLoader.loadSceneImages(2, true);
                break;
            case 3:
                player.setAction((byte) 0);
                resourceLoader.loadSceneImages(3, true);
                break;
            case 4:
                player.startDemoScript(pendingAction);
                break;
            case 5:
                resourceLoader.loadSceneImages(5, true);
                break;
            case 7:
                resourceLoader.loadSceneImages(7, true);
                focusIndex = 0;
                carouselIndex = 0;
                cursorY = 0;
                cursorX = 0;
                break;
            case 8:
                resetMeter();
                fadeOffset = 0;
                player.setAction((byte) 0);
                break;
            case 12:
                initBullets();
                resetMeter();
                player.setAction((byte) 0);
                autoTimer = 0;
                break;
            case 14:
                player.setAction((byte) 0);
                resourceLoader.loadSceneImages(14, true);
                reelDone = new boolean[3];
                reelPositions = new int[3];
                fastSteps = new int[3];
                slowSteps = new int[3];
                brakeSteps = new int[3];
                diceRolled = new boolean[3];
                keyHeld = new boolean[3];
                diceValues = new int[3];
                prizeWon = false;
                reelsSpinning = false;
                nextReel = 0;
                // Cuts the first six 28 x 32 cells from hudImages[0] at x = 0, 28, ..., 140, so
                // that image must be at least 168 wide and 32 high. Slot 6 of symbolImages is not
                // filled here.
                symbolImages[0] = Image.createImage(hudImages[0], 0, 0, 28, 32, 0);
                symbolImages[1] = Image.createImage(hudImages[0], 28, 0, 28, 32, 0);
                symbolImages[2] = Image.createImage(hudImages[0], 56, 0, 28, 32, 0);
                symbolImages[3] = Image.createImage(hudImages[0], 84, 0, 28, 32, 0);
                symbolImages[4] = Image.createImage(hudImages[0], 112, 0, 28, 32, 0);
                symbolImages[5] = Image.createImage(hudImages[0], 140, 0, 28, 32, 0);
                symbolWidth = symbolImages[0].getWidth();
                symbolHeight = symbolImages[0].getHeight();
                // This is the total pixel height of one reel strip: reelSymbols.length symbols
                // times the cell height. For example, 10 symbols of 32 px give 320.
                reelLength = reelSymbols.length * symbolHeight;
                ticketsEmpty = false;
                // The counter is twice the base value minus the amount already used, and the
                // display value is the base value minus half of that, using integer division. With
                // base 5 and 3 used, the counter is 7 and the display is 4.
                ticketsLeft = (short) ((player.parts[16].value << 1) - spinCount);
                coinsShown = (short) (player.parts[16].value - (spinCount / 2));
                System.out.println("---------------->smallGameNum=  " + ticketsLeft + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + player.parts[16].value + ",useSmallGameNum =" + spinCount + ".showGameTicket= " + coinsShown);
                break;
            case 15:
                autoTimer = 0;
                break;
            case 17:
                // State 17 loads the scene-7 image set, not a set numbered 17.
                resourceLoader.loadSceneImages(7, true);
                ResourceLoader.loadSlotImage(0, true);
                ResourceLoader.loadSlotImage(9, true);

                // Loads the slot image for the first threshold that gameMode does not exceed,
                // offset by one. If gameMode is above every threshold, no extra slot image is
                // loaded.
                for (int index = 0; index < expThresholds.length; index++) {
                    if (gameMode <= expThresholds[index]) {
                        ResourceLoader.loadSlotImage(index + 1, true);
                        break;
                    }
                }
                break;
            case 18:
                setMenuState((byte) 18, (byte) 15);
                try {
                    backgroundScroll = 0;
                    sceneRequest = 0;
                    // findGroup's result indexes cursorPositions as an x,y pair. Any exception
                    // here is printed and the remaining assignments in the try block are skipped.
                    cursorDrawX = cursorPositions[findGroup(gameMode) << 1];
                    cursorDrawY = cursorPositions[(findGroup(gameMode) << 1) + 1];
                    cursorY = 0;
                    cursorX = 0;
                } catch (Exception err) {
                    System.out.println("initSceneSelect error = " + err);
                }
                break;
            case 19:
                resourceLoader.loadSceneImages(19, true);
                break;
            case 20:
            // States 20 and 21 share the same setup, and both load the scene-22 images.
            case 21:
                cursorX = 0;
                upgradeWeapon = 0;
                StageRenderer.resetCycles();
                subScreenStep = 0;
                resourceLoader.loadSceneImages(22, true);
                break;
            case 22:
                cursorY = 0;
                cursorX = 0;
                subScreenStep = 0;
                StageRenderer.resetCycles();
                resourceLoader.loadSceneImages(22, true);
                break;
            case 23:
                player.addStat(7, 1);

                if (PlayerActor.healthLimit >= 119) {
                    PlayerActor.healthLimit = 119;
                } else {
                    PlayerActor.healthLimit += 4;
                }

                // The property-0 limit is raised by 20 and its value is then refilled to the new
                // limit.
                player.parts[0].maxValue += 20;
                player.setStat(0, player.statLimit(0));
                messageTimer = 0;
                isMessageShown = false;
                break;
            case 24:
                bonusShown = false;
                saveCount = 0;
                break;
            case 25:
                dialogOpen = false;
                break;
            default:
                break;
        }

        // currentScene is written only after the switch, so if a case throws (for example a null
        // sprite in cases 3, 4, 8, 12, 14 or 23) the previous state stays recorded.
        currentScene = state;
    }


    /**
     * levelIndex must be a valid index into talkPages, and the code there must have at least two
     * characters, or this throws.
     */
    final void openTalkPage(int levelIndex) {
        talkPageIndex = (short) levelIndex;

        int index = levelIndex;
        talkPageCode = talkPages[index];
        // The first two characters are read as letters counted from 'a' (97). For a code starting
        // "cb", speakerIndex is 2 and speakerStyle is 1. The rest of the string after those two
        // characters becomes talkText.
        speakerIndex = (byte) (talkPageCode.charAt(0) - 97);
        speakerStyle = (byte) (talkPageCode.charAt(1) - 97);
        talkText = talkPageCode.substring(2);
        talkOpen = true;
        lastTalkLine = 0;
        pageShown = false;
        autoTimer = 0;
        animFrame = 0;
        talkScrollCount = 0;
        portraitWipe = 0;
        talkTopLine = 0;
    }


    final void resetMeter() {
        player.chargeTicks = 0;
        colorIndex = 0;
    }


    private void initActors(byte sceneId) {
        int step = 0;
        try {
            Vector temp = new Vector();
            int debug = 0;
            // This inner try lets a failure while building the actor list still fall through to
            // the NPC, trap and effect setup below. The debug and step values show in the log how
            // far each part got.
            try {
                debug = 1;
                initPlayer();
                debug = 2;
                if (ResourceLoader.bossTable != null) {
                    Boss.activeCount = 0;
                    // Column 5 of bossTable is the scene id. Only people from this scene become
                    // Boss actors. The order of the actors array is these, then every enemyTable
                    // entry, then hero last.
                    for (int i = 0; i < ResourceLoader.bossTable.length; i++) {
                        if (sceneId == ResourceLoader.bossTable[i][5]) {
                            temp.addElement(new Boss(1, i, 0));
                        }
                    }
                }
                debug = 3;
                if (ResourceLoader.enemyTable != null) {
                    for (int i = 0; i < ResourceLoader.enemyTable.length; i++) {
                        temp.addElement(new Boss(2, i, 0));
                    }
                }

                if (sceneId == 0) {
                    if (ResourceLoader.npcTable != null) {
                        // each stage has a start/end spawn pair; a finished stage uses the next
                        // pair
                        if (Stage.getState(Stage.getIndex()) == 1) {
                            // spawnRanges holds one start/end pair per stage, at 2*index and
                            // 2*index+1. For stage 2, that is entries 4 and 5. Once stage 2 is
                            // finished, entries 6 and 7 are used instead.
                            createSpawns(spawnRanges[(Stage.getIndex() + 1) << 1],
                                    spawnRanges[((Stage.getIndex() + 1) << 1) + 1]);
                        } else {
                            createSpawns(spawnRanges[Stage.getIndex() << 1],
                                    spawnRanges[(Stage.getIndex() << 1) + 1]);
                        }
                    }
                } else if (ResourceLoader.npcTable != null) {
                    sprites = new Actor[ResourceLoader.npcTable.length];
                    // In mode 10, once stage 0 is in state 1, the array just allocated is dropped
                    // and no Actor objects are created.
                    if (gameMode == 10 && Stage.getState(0) == 1) {
                        sprites = null;
                    } else {
                        for (int i = 0; i < sprites.length; i++) {
                            sprites[i] = new Actor(i);
                        }
                    }
                } else {
                    sprites = null;
                }

                debug = 4;
                if (ResourceLoader.enemyWaves != null) {
                    waveEnemies = new Boss[waveSize];
                    int j = 0;
                    // The array was just allocated, so every slot is null here and all
                    // waveSize (8) entries get a fresh Boss.
                    for (; j < waveEnemies.length; j++) {
                        if (waveEnemies[j] == null) {
                            waveEnemies[j] = new Boss();
                        }
                    }
                }
                debug = 5;
                temp.addElement(hero);

                debug = 6;
                actors = new Sprite[temp.size()];
                for (int i = 0; i < actors.length; i++) {
                    actors[i] = (Sprite) temp.elementAt(i);
                }
            } catch (Exception e) {
                System.out.println(" init actor ex = " + e + " bug = " + debug);
            }

            step = 1;
            initNpcs();
            step = 2;
            initTraps();
            step = 3;
            initBullets();
            initParticles();
            initDecorations();
            step = 4;
            initOtherInfo(sceneId);
            // Entering a map saves the game for Continue: the map, the point a lost life returns
            // to (ResourceLoader.loadSavePoint) and the player.
            ResourceLoader.saveScene();
            step = 5;
            ResourceLoader.savePoint(player);
            step = 6;
            ResourceLoader.savePerson(player);
        } catch (Exception e) {
            System.out.println("initGameing error =  " + e + " debug = " + step);
        }
    }


    private void initPlayer() {

        int debug = 0;
        try {
            debug = 1;
            bindHeroActor();
            debug = 2;

            // ResourceLoader.playerSpawns packs the spawn point: bits 21..31 hold x and bits 10..20
            // hold y, each 0..2047, and bit 0 holds the facing. For example,
            // (100 << 21) | (64 << 10) | 1 gives x 100, y 64, facing 1.
            player.posX = player.nextX = (ResourceLoader.playerSpawns[playerIndex] >> 21) & 2047;
            player.posY = player.nextY = (ResourceLoader.playerSpawns[playerIndex] >> 10) & 2047;
            player.setProperty((byte) 0, (byte) (ResourceLoader.playerSpawns[playerIndex] & 1));
            debug = 3;
            if (gameMode == 3) {
                debug = 6;
                player.form = 18;
                player.setAction((byte) 51);
            } else {
                if (gameMode == 4) {
                    player.form = 0;
                }
                debug = 5;
                player.setAction((byte) 0);
            }
            if (continueGame) {
                // Continue: the player starts at the saved point instead of the spawn point.
                ResourceLoader.loadSavePoint(player);
                setPlayerPosition(player.posX, player.posY);
            }
            debug = 4;
            if (continueGame && pet.visible) {
                // setPetPosition subtracts another 20 and 30. The pet therefore ends 40 px
                // left of the player when facing 1, at the player's x otherwise, and 60 px above.
                pet.spawn(player.posX - (player.facing == 1 ? 20 : -20), player.posY - 30, 21, pet.action, 1, 37);
            }
            // A Continue ends with the first map it loads; later maps start at their spawn points.
            continueGame = false;
            if (pet.visible) {
                setPetPosition(player.posX - (player.facing == 1 ? 20 : -20), player.posY - 30);
            }
            debug = 5;
            needRedraw = true;
            // Every map starts with the player in play, also after a game over's retry.
            player.alive = true;
            player.visible = true;
            cutsceneDone = false;
            player.frameCounter = 0;
            fadeOffset = 0;
            PlayerActor.frameStep = 2;
        } catch (Exception e) {
            System.out.println("initPlayer = " + e + ",debug  = " + debug);
        }
    }


    final void resetInfo() {
        int debug = 0;
        try {
            debug = 1;
            waveSpawnCount = 0;
            animFrame = 0;
            actionTimer = 0;
            if (waveEnemies != null) {
                for (int i = 0; i < waveEnemies.length; i++) {
                    if (waveEnemies[i] != null && waveEnemies[i].triggered) {
                        waveEnemies[i].triggered = false;
                    }
                }
            }
            eventPending = false;
            if (StageRenderer.zoneStates[activeSlot] == 2) {
                return;
            }
            StageRenderer.zoneStates[activeSlot] = -1;
        } catch (Exception e) {
            System.out.println("afreshInfor error  = " + e + " debug =  " + debug);
        }
    }


    final void initBackdrop(int idx) {
        int debug = 0;
        try {
            debug = 1;
            for (int i = 0; i < backdropImages.length; i++) {
                debug = 1;
                // Each backdropTable row holds up to five layers per field, at offsets 0, 5, 10, 15
                // and 20. Layer 2, for example, reads columns 2, 7, 12, 17 and 22. More than five
                // backdropImages would read another field's columns.
                backdropSpeeds[i] = (byte) backdropTable[idx][i + 5];
                debug = 2;
                layerX[i] = backdropTable[idx][i + 10];
                debug = 3;
                backdropTypes[i] = backdropTable[idx][i + 15];
                debug = 4;
                backdropAutoScroll[i] = (byte) backdropTable[idx][i + 20];
                debug = 5;
                backdropY[i] = backdropTable[idx][i];
                debug = 6;
                backdropWidths[i] = (short) backdropImages[i].getWidth();
            }
        } catch (Exception e) {
            System.out.println("initRollMap error  " + e + " debug " + debug);
        }
    }


    private void initNpcs() {

        if (ResourceLoader.damageAreaTable != null) {
            damageAreas = new Monster[ResourceLoader.damageAreaTable.length];
            for (int i = 0; i < damageAreas.length; i++) {
                damageAreas[i] = new Monster(i, 2);
            }
        } else {
            damageAreas = null;
        }

        if (ResourceLoader.monsterTable != null) {
            hazards = new Monster[ResourceLoader.monsterTable.length];
            for (int i = 0; i < hazards.length; i++) {
                hazards[i] = new Monster(i, 3);
            }
        } else {
            hazards = null;
        }

        if (ResourceLoader.itemTable != null) {
            mapItems = new Config[ResourceLoader.itemTable.length];
            for (int i = 0; i < mapItems.length; i++) {
                mapItems[i] = new Config();
                mapItems[i].setup(ResourceLoader.itemTable[i][0], ResourceLoader.itemTable[i][1], ResourceLoader.itemTable[i][2], 2);
            }
        } else {
            mapItems = null;
        }
    }


    private void initTraps() {
        int debug = 0;
        try {
            if (mapObjects != null) {
                // Exits from the previous array that are in state 2 are deactivated before the
                // array is replaced by the new one.
                for (int i = 0; i < mapObjects.length; i++) {
                    if (mapObjects[i] != null && mapObjects[i].getKind() == 2) {
                        mapObjects[i].setActive(false);
                    }
                }
            }

            if (ResourceLoader.trapTable != null) {
                mapObjects = new unnamed.Actor[ResourceLoader.trapTable.length];
                debug = 3;
                for (int i = 0; i < ResourceLoader.trapTable.length; i++) {
                    short type = ResourceLoader.trapTable[i][3];
                    debug = 4;
                    // Only types 0-4, 6-10 and 12-16 create an object. Any other type leaves
                    // mapObjects[i] null, so the loadState call below throws. The catch then ends
                    // the method, and the remaining traps, effects and path sprites are not built.
                    switch (type) {
                        case 0:
                            mapObjects[i] = new unnamed.Coin();
                            break;
                        case 1:
                            mapObjects[i] = new unnamed.Door();
                            break;
                        case 2:
                            mapObjects[i] = new unnamed.Gate();
                            break;
                        case 3:
                            mapObjects[i] = new unnamed.BouncingHazard();
                            break;
                        case 4:
                            mapObjects[i] = new unnamed.Spike();
                            break;
                        case 6:
                            mapObjects[i] = new unnamed.WalkingEnemy();
                            break;
                        case 7:
                            mapObjects[i] = new unnamed.Switch();
                            break;
                        case 8:
                            mapObjects[i] = new unnamed.Barrel();
                            break;
                        case 9:
                            mapObjects[i] = new unnamed.Bridge();
                            break;
                        case 10:
                            debug = 5;
                            mapObjects[i] = new unnamed.OrganSwitch();
                            break;
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                            mapObjects[i] = new unnamed.PlatformEnemy();
                            break;
                        case 13:
                            mapObjects[i] = new unnamed.Spring();
                            break;
                    }
                    debug = 6;
                    mapObjects[i].loadState(i);
                    debug = 7;
                }
            } else {
                mapObjects = null;
            }

            debug = 1;
            initTriggers();
            debug = 2;

            if (ResourceLoader.pathTable != null) {
                movingPlatforms = new PathSprite[ResourceLoader.pathTable.length];
                for (int i = 0; i < movingPlatforms.length; i++) {
                    movingPlatforms[i] = new PathSprite(i, 100);
                }
            } else {
                movingPlatforms = null;
            }
        } catch (Exception e) {
            System.out.println("initTrap  ex = " + e + " bug = " + debug);
        }
    }


    private void initBullets() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet();
        }
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Bullet();
        }
    }


    private void initParticles() {
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new PopupEffect();
        }
    }


    private void initDecorations() {
        for (int i = 0; i < decorations.length; i++) {
            decorations[i] = new Config();
        }
    }


    final void setPlayerPosition(int x, int y) {
        player.posX = player.nextX = x;
        player.posY = player.nextY = y;
    }


    final void setPetPosition(int x, int y) {
        pet.posX = x - 20;
        pet.posY = y - 30;
        pet.alive = true;
    }


    /**
     * A new game starts in the first costume: the three weapons and the armour at level 1. The
     * armour level also picks the tint of the player's arm images when a map loads (loadTileSet),
     * which needs a level of 1 to 6.
     */
    private void restoreCostumes() {
        for (int i = 0; i < PlayerActor.weaponLevels.length; i++) {
            PlayerActor.weaponLevels[i] = 1;
        }
        for (int i = 0; i < PlayerActor.defenceLevel.length; i++) {
            PlayerActor.defenceLevel[i] = 1;
        }
    }


    private void resetWorld() {
        Stage.index = 0;
        hasTutorial = true;
        pet = new Chaser();
        pet.visible = false;
        for (int i = 0; i < hubHints.length; i++) {
            hubHints[i] = 0;
        }
        for (int i = 0; i < petBonusAmounts.length; i++) {
            petBonusAmounts[i] = 0;
        }
        for (int i = 0; i < Stage.states.length; i++) {
            Stage.states[i] = -1;
        }
        for (int i = 0; i < PlayerActor.ammoCounts.length; i++) {
            PlayerActor.ammoCounts[i] = 0;
        }
        for (int i = 0; i < itemUnlocked.length; i++) {
            itemUnlocked[i] = false;
        }
        byte data[] = new byte[6];
        // A new game has only the first pet unlocked.
        data[0] = 1;
        petUnlocked = data;
        for (int i = 0; i < StageRenderer.scriptPlayed.length; i++) {
            StageRenderer.scriptPlayed[i] = 0;
        }
        for (int i = 0; i < upgradeProgress.length; i++) {
            upgradeProgress[i] = 0;
        }
    }


    private void initOtherInfo(int sceneId) {
        int debug = 0;
        try {
            exitRequested = false;
            GameState.inTransition = sceneId == 3;
            GameState.isKeyPressed = false;

            waveSpawnPending = false;
            waveResetPending = false;

            eventActive = false;

            PlayerActor.keyPromptEntry = null;
            announceActive = false;
            StageRenderer.fadeActive = false;
            StageRenderer.fadeRemaining = 20;
            announceTimer = 0;
            pulseIndex = 0;
            announceBlink = 0;
            shakeStepX = -1;
            shakeStepY = -1;
            limitLeft = -1;
            limitRight = -1;
            waveSpawnCount = 0;
            activeSlot = 0;
            fadeBand = 0;
            mapCursorBlink = 0;
            animTime = 0;
            colorIndex = 0;
            dialogStep = 0;
            saveCount = 0;
            StageRenderer.fadeAlpha = 0;
            cameraEase = 0;
            PlayerActor.lastWeapon = -1;
            actionTimer = 0;
            hintShown = false;
            player.setTarget((unnamed.Actor) null);
            debug = 1;

            // A status of 2 for the active slot is kept; any other value is reset to -1. resetInfo
            // follows the same rule.
            if (StageRenderer.zoneStates[activeSlot] != 2) {
                StageRenderer.zoneStates[activeSlot] = -1;
            }

            debug = 2;
            for (int i = 0; i < PlayerActor.frameCodes.length; i++) {
                PlayerActor.frameCodes[i] = 1;
            }
            if (backdropOffsets != null) {
                for (int i = 0; i < backdropOffsets.length; i++) {
                    backdropOffsets[i] = 0;
                }
            }
            debug = 3;
            for (int i = 0; i < slotFlags.length; i++) {
                slotFlags[i] = 0;
            }
            // This clears the target of the previously active actor before a new one is chosen
            // below.
            activeActor.hitStop = -1;

            StageRenderer.resetCycles();
            debug = 4;
            switch (sceneId) {
                case 3:
                case 4:
                case 7:
                case 10:
                case 11:
                case 12:
                case 13:
                    // The loop does not break, so the last matching actor in array order becomes
                    // active. If none match, the previous activeActor stays.
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i] instanceof Boss) {
                            if (((Boss) actors[i]).demoType == 3 && actors[i].triggered) {
                                activeActor = actors[i];
                            }
                        }
                    }
                    break;

                case 5:
                case 8:
                case 9:
                    if (sprites != null) {
                        for (int i = 0; i < sprites.length; i++) {
                            if (sprites[i] != null) {
                                if (sprites[i].alive
                                        && (sprites[i].action == 8 || sprites[i].action == 9)) {
                                    activeActor = sprites[i];
                                }
                            }
                        }
                    }
                    break;
                case 14:
                    // pendingAction here still holds its value from before this call; it is
                    // reassigned only in the switch further down. Without 35, activeActor is left
                    // unchanged.
                    if (pendingAction == 35) {
                        for (int i = 0; i < actors.length; i++) {
                            if (actors[i] instanceof Boss) {
                                if (((Boss) actors[i]).type == 1 && actors[i].triggered) {
                                    activeActor = actors[i];
                                }
                            }
                        }
                    }
                    break;
                default:
                    activeActor = player;
                    break;
            }
            try {
                lookAhead = GameState.cameraLeads[0];
                // With the lead of 160 from cameraLeads[0], an actor facing 1 lands 80 px from
                // the view's left edge (x + 160 - 240 = x - 80). Otherwise it lands 160 px in (x -
                // 160). Only entry 0 of cameraLeads is read here.
                if (activeActor.facing == 1) {
                    viewX = activeActor.posX + lookAhead - 240;
                } else {
                    viewX = activeActor.posX - lookAhead;
                }
                if (viewX < 0) {
                    viewX = 0;
                }
                // The map is 16 px per tile, so the right edge is mapCols << 4. With 30 columns
                // (480 px), viewX is held at 240 or less. The zero clamp runs first, so a map
                // narrower than 240 px ends with a negative viewX.
                if (viewX + 240 > (mapCols << 4)) {
                    viewX = (mapCols << 4) - 240;
                }
                viewY = activeActor.posY - 120;
                if (viewY < 0) {
                    viewY = 0;
                }
                // The same clamp applies vertically against a 320 px view height. With 25 rows
                // (400 px), viewY is kept at 80 or less. A map shorter than 320 px ends with a
                // negative value here.
                if (viewY > (mapRows << 4) - 320) {
                    viewY = (mapRows << 4) - 320;
                }
                startCameraX = viewX;
                startCameraY = viewY;
            } catch (Exception e) {
                System.out.println("get poss ex " + e);
            }

            debug = 5;
            slotFlags[3] = 1;
            // StageRenderer.fadeAlpha was set to 0 above and is raised to 255 only after the camera
            // and actor setup.
            StageRenderer.fadeAlpha = 255;
            switch (sceneId) {
                case 0:
                    player.parts[0].value = player.parts[0].maxValue;
                    if (!stage.isActive(Stage.getIndex())) {
                        // The stage 6 check comes after the current-stage check, so when both
                        // apply, stage 6's action wins.
                        pendingAction = StageRenderer.stageScripts[Stage.getIndex()];
                    }
                    if (stage.isDone(6)) {
                        pendingAction = StageRenderer.stageScripts[6];
                    }
                    break;
                case 10:
                    if (Stage.getState(0) != 1) {
                        pendingAction = StageRenderer.sceneScripts[sceneId];
                    } else {
                        pendingAction = 36;
                    }
                    break;
                case 1:
                    hasTutorial = false;
                    pendingAction = StageRenderer.sceneScripts[sceneId];
                    break;
                case 2:
                    break;
                case 11:
                case 13:
                case 17:
                    if (Stage.getState(1) != 1) {
                        pendingAction = StageRenderer.sceneScripts[sceneId];
                    }
                    break;
                case 3:
                    pendingAction = StageRenderer.sceneScripts[sceneId];
                    // This overrides the clamped value without clamping it again. startCameraX
                    // keeps the clamped position from above.
                    viewX = player.posX + GameState.cameraLeads[0] - 240;
                    break;
                default:
                    pendingAction = StageRenderer.sceneScripts[sceneId];
                    break;
            }
        } catch (Exception e) {
            System.out.println("initotherinfo  e  = " + e + " bug = " + debug);
        }
    }


    public final void createSpawns(int start, int end) {
        // The end index is inclusive: start 3 and end 7 make 5 actors with ids 3..7. If end is
        // below start - 1, the size is negative and the allocation throws.
        sprites = new Actor[end - start + 1];
        for (int i = start; i < end + 1; i++) {
            sprites[i - start] = new Actor(i);
        }
    }


    final void resetState() {
        paused = false;
        cutsceneDone = false;
        GameState.inTransition = false;
        activeActor = player;
        pendingAction = -1;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Boss && ((Boss) actors[i]).demoType == 3) {
                actors[i].triggered = false;
            }
        }
    }


    private void changeState(byte newState, byte param2) {
        // Entering state 16 keeps the animation and auto timers, so they continue from where they
        // were. messageTimer is reset for every state.
        if (newState != 16) {
            animFrame = 0;
            blinkTimer = 0;
            autoTimer = 0;
        }
        messageTimer = 0;
        switch (newState) {
            case 0:
                resourceLoader.loadImageSet(0, true);
                ResourceLoader.loadSound();
                break;
            case 1:
                // The opening's loading screen shows a tip as state 15 does.
                StageRenderer.chooseTip(ResourceLoader.interfaceTexts.length);
                attackHelp = splitString(ResourceLoader.interfaceTexts[StageRenderer.tipIndex]);
                break;
            case 2:
                resourceLoader.loadImageSet(2, true);
                break;
            case 3:
                battleTimer = 0;
                initialized = false;
                resourceLoader.loadImageSet(3, true);
                // savedCursorX is saved here and written back by states 4-7, which also clear the
                // saved copy.
                cursorX = savedCursorX;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                savedCursorX = cursorX;
                battleTimer = 0;
                cursorX = 0;
                creditsY = 320;
                break;
            case 15:
                // Starting at 9 makes updateAutoState act on its second call, rather than the
                // eleventh.
                autoTimer = 9;
                pendingTimer = 0;
                for (int i = 0; i < effects.length; i++) {
                    effects[i].showText = false;
                }
                PopupEffect.spawnEffect(2 + viewX, 0 + viewY, 1, 5, 0, 0, 0, 20);
                StageRenderer.chooseTip(ResourceLoader.interfaceTexts.length);
                attackHelp = splitString(ResourceLoader.interfaceTexts[StageRenderer.tipIndex]);
                resourceLoader.loadImageSet(15, true);
                break;
            case 10:
                creditsY = 260;
                creditsSpeed = 1;
                resourceLoader.loadImageSet(10, true);
                break;
            case 18:
                nextState = param2;
                break;
        }
        // The new state is recorded only after its resources have been requested.
        currentState = newState;
    }


    public final void hideNotify() {

        pauseGame();
    }


    final void pauseGame() {
        if (soundOn) {
            ResourceLoader.stopMusic(false);
        }
        // State 16 is not re-entered while it is already active. A second call would otherwise
        // overwrite the saved flag and direction with the paused values. The key state is cleared
        // so that no key counts as held after the pause.
        if (currentState != 16) {
            pausedScene = currentScene;
            pausedState = currentState;
            keyMask = 0;
            rawKeyCode = 0;
            pressedKey = 0;
            changeState((byte) 16, (byte) 16);
        }
    }


    static boolean isKeyHeld(int k) {
        // Returns true if any bit of k is held, not only when all of them are.
        if ((keyMask & k) != 0) {
            return true;
        }
        return false;
    }


    private void handleFireKey() {
        // This only acts while some mapped key is down and at least five animation frames have
        // passed.
        if (GameState.pressedKey != 0 && animFrame >= 5) {
            setScene((byte) 18);
            player.setProperty((byte) 0, player.facing);
        }
    }


    public final void keyPressed(int key) {
        rawKeyCode = key;
        int keyCode;
        // pressedKey takes the mapped bit, which is 0 for an unmapped key, while rawKeyCode
        // keeps the raw key code.
        pressedKey = keyCode = getKeyCode(key);
        keyMask |= keyCode;
        delayCount = 1;
        firstFrame = true;
    }


    public final void keyReleased(int key) {

        int keyCode = getKeyCode(key);

        // Only this key's bit is cleared. An unmapped key gives 0 and leaves the mask unchanged.
        keyMask &= (keyCode ^ 0xffffffff);
        pressedKey = 0;
        // A press sets delayCount to 1. A single release sees 1 and leaves the raw key code in
        // rawKeyCode. rawKeyCode is cleared only once releases have outrun presses enough to bring
        // delayCount below 0 before this check.
        if (delayCount < 0) {
            rawKeyCode = 0;
        }
        delayCount--;
    }


    /**
     * Each logical key maps to its own bit, so keyMask can hold several held keys at once. A digit
     * key and its negative device code share one bit. Unlisted codes return 0 and add nothing.
     */
    public final int getKeyCode(int i) {
        switch (i) {
            case 50://'2':
            case -1:
                return 1;

            case 56://'8':
            case -2:
                return 2;

            case 52://'4':
            case -3:
                return 4;

            case 54://'6':
            case -4:
                return 8;

            case 48://'0':
                return 32;

            case 49: //'1':
                return 64;

            case 53: //'5':
            case -5:
                return 16;

            case 51: //'3':
                return 128;

            case 55://'7':
                return 256;

            case 57://'9':
                return 512;

            case 42://'*':
                return 1024;

            case 35://'#':
                return 2048;

            case -21:
            case -6:
            case 21:
                return 4096;

            case -22:
            case -7:
            case 22:
                return 8192;

            default:
                return 0;
        }
    }


    /**
     * The talk scene (3). drawTalkBox types each page out and the input pages through them;
     * when the last page has been accepted (talkOpen cleared) the talk leads on to what the
     * speaker offers (updateAutoState). The quest giver (autoMode 6) is closed by the input.
     */
    private void updateTalk() {
        if (!talkOpen) {
            updateAutoState();
        }
    }


    private void updateAutoState() {
        if (paused) {
            return;
        }
        // Starting from 0, the first ten calls return and the eleventh acts. autoTimer keeps
        // rising, so every later call acts again until changeState resets it.
        if (autoTimer++ < 10) {
            return;
        }
        switch (autoMode) {
            case 7:
                if (player.parts[16].value > 0) {
                    setScene((byte) 14);
                    return;
                }
                setScene((byte) 0);
                return;
            case 8:
                setScene((byte) 0);
                return;
            case 9:
                setScene((byte) 20);
                return;
            case 10:
                setScene((byte) 21);
                return;
            case 11:
                setScene((byte) 22);
                return;
        }
    }


private void handleKey(int key) {
	switch (subScreenStep) {
	case 0:
		switch (key) {
		case 1:
		case 2:
			moveCursor(0, 1, key);
			return;
		case 4:
		case 8:
			moveCursor(0, 2, key);
			return;
		case 16:
		case 4096:
			try {
				// Slots form a grid three wide. Row 0..1 and column 0..2 map to slot 0..5.
				int slot = cursorX + cursorY * 3;

				// Only slots marked 1 in petUnlocked can be chosen. Choosing the already selected
				// slot does nothing.
				if (petUnlocked[slot] == 1) {
					blinkCounter = 0;
					subScreenStep = 1;
					hubHints[1] = 2;
					int bonusRow = -1;

					if (this.pet.petSlot != slot) {
						// apply the bonus bound to the chosen slot
						for (int i = 0; i < petBonuses.length; i++) {
							// Each petBonuses row is {slot, stat index, amount}. Row 2 replaces
							// the stat's limit, row 3 raises the limit, and the rest add to the
							// value.
							if (petBonuses[i][0] == slot) {
								petBonusAmounts[i] = petBonuses[i][2];
								bonusRow = i;
								switch (i) {
								case 2:
									this.player.parts[petBonuses[i][1]].maxValue = petBonusAmounts[i];
									break;
								case 3:
									this.player.parts[petBonuses[i][1]].maxValue += petBonusAmounts[i];
									break;
								default:
									this.player.parts[petBonuses[i][1]].value += petBonusAmounts[i];
									break;
								}
								break;
							}
						}

						// take back the bonuses of the other slots
						for (int j = 0; j < petBonuses.length; j++) {
							if (petBonuses[j][0] != bonusRow) {
								switch (j) {
								case 2:
									this.player.parts[petBonuses[j][1]].maxValue = 100;
									// The recorded amount is zeroed once it is taken off, so the
									// same row is never subtracted twice.
									petBonusAmounts[j] = 0;
									break;
								case 3:
									this.player.parts[petBonuses[j][1]].maxValue -= petBonusAmounts[j];
									petBonusAmounts[j] = 0;
									break;
								default:
									this.player.parts[petBonuses[j][1]].value -= petBonusAmounts[j];
									petBonusAmounts[j] = 0;
									break;
								}
							}
						}

						this.pet.respawnAtPlayer(slot + 12, (byte) 2);
						return;
					}
				}
			} catch (Exception exception) {
				System.out.println("ex = " + exception);
			}
			break;
		case 8192:
			setScene((byte) 0);
			return;
		}
		break;
	}
}


/**
 * Sets the step of the current sub-screen (subScreenStep): the pet select's "pet chosen" notice
 * goes back to step 0, the grid.
 */
private void enterSubState(byte step) {
	subScreenStep = step;
}


/**
 * Input of scene 12, which shows the play field while only the player is refreshed. As on the
 * other screens opened from play, the right soft key returns to play.
 */
private void handleSubScreenInput() {
	if (pressedKey == 8192) {
		setScene((byte) 0);
	}
}


private static void clearFlags() {
	for (int i = 0; i < StageRenderer.zoneStates.length; i++)
		StageRenderer.zoneStates[i] = -1;
}


private int findGroup(int id) {
	// Only the first 8 groups are searched. The first group holding the id wins, and -1 means no
	// group has it.
	for (int group = 0; group < 8; group++) {
		for (int entry = 0; entry < (this.groupTable[group]).length; entry++) {
			if (id == this.groupTable[group][entry])
				return group;
		}
	}
	return -1;
}


private void drawReels(Graphics g) {
	// Centres a banner that is twice the image width. The right half is the same image mirrored
	// (transform 2) and drawn at bannerX + width.
	int bannerX = (240 - (this.hudImages[1].getWidth() << 1)) / 2;

	g.setClip(0, 0, 240, 320);

	int reelAreaW = this.symbolWidth * 3 + 32;
	// The reel window height is capped so the button row below still fits on the 320-pixel screen.
	int maxReelAreaH = 236 - this.symbolHeight - 2;
	int reelAreaH = this.symbolHeight * 3 + 36;

	if (reelAreaH > maxReelAreaH) {
		reelAreaH = maxReelAreaH;
	}

	// Each side adds a 16-pixel frame and an 18-pixel margin around the reels.
	int machineW = reelAreaW + 36 + 32;
	int machineH = reelAreaH + 36 + 32;
	int machineX = (240 - machineW) / 2;
	int machineY = (320 - machineH - 16 - this.symbolHeight) / 2;
	int buttonY = machineY + machineH + 16;
	int reelX = machineX + 16 + 18;
	int reelY = machineY + 16 + 18;
	int reelFrameY = reelY - (this.symbolHeight - reelAreaH / 2);

	g.setClip(reelX, reelY, reelAreaW, reelAreaH);
	g.setColor(0, 0, 0);
	g.fillRect(reelX, reelY, reelAreaW, reelAreaH);

	// each reel shows the current symbol with its neighbours above and below
	for (int j = 0; j < 3; j++) {
		// Half a symbol is added so the shown index changes when a symbol is centred, not when it
		// reaches the top edge.
		int position = this.reelPositions[j] + this.symbolHeight / 2;
		int drawX = reelX + j * (this.symbolWidth + 16);
		int curIdx = position / this.symbolHeight % symbolCount;
		int drawY = reelFrameY + position % this.symbolHeight;
		g.drawImage(this.symbolImages[reelSymbols[curIdx]], drawX, drawY, 20);
		// The following symbol is drawn one slot (symbolHeight + 18) above and the previous one
		// below. The reel clip hides whatever runs past the window.
		int nextIdx = (curIdx + 1) % reelSymbols.length;
		g.drawImage(this.symbolImages[reelSymbols[nextIdx]], drawX, drawY
				- this.symbolHeight - 18, 20);
		int prevIdx = (curIdx + reelSymbols.length - 1) % reelSymbols.length;
		g.drawImage(this.symbolImages[reelSymbols[prevIdx]], drawX, drawY
				+ this.symbolHeight + 18, 20);
	}

	g.setClip(0, 0, 240, 320);
	g.drawImage(this.hudImages[1], bannerX, 40, 20);

	g.drawRegion(this.hudImages[1], 0, 0,
			this.hudImages[1].getWidth(),
			this.hudImages[1].getHeight(),
			2, bannerX + this.hudImages[1].getWidth(), 40, 20);

	StageRenderer.drawGridTile(g, 102, buttonY, StageRenderer.widthOf(this.hudImages[3]) / 6,
			StageRenderer.heightOf(this.hudImages[3]),
			StageRenderer.nextCycleValue(1, 0),
			this.hudImages[3]);

	for (int m = 0; m < 3; m++) {
		StageRenderer.drawGridTile(g, 58 + m * 44, 117, StageRenderer.widthOf(this.hudImages[2]) / 5,
				StageRenderer.heightOf(this.hudImages[2]),
				StageRenderer.nextCycleValue(0, 3), this.hudImages[2]);
	}

	StageRenderer.drawNumber(g, this.statusBarImages[2], 120, 215, this.statusBarImages[2]
			.getWidth() / 10, this.statusBarImages[2].getHeight(), ticketsLeft,
			1);

	g.drawImage(this.tileImages[75], 85, 40, 20);

	g.drawImage(this.hudImages[7], 123, 47, 20);

	StageRenderer.drawNumber(g, this.statusBarImages[2], 141, 48, this.statusBarImages[2]
			.getWidth() / 10, this.statusBarImages[2].getHeight(), coinsShown,
			2);

	if (this.prizeWon && this.reelsStopped) {
		StageRenderer.setFullClip(g);
		g.drawImage(this.hudImages[4], 0, 27, 20);

		StageRenderer.drawRegionTransform(g, 0, 0,
				this.hudImages[4].getWidth(),
				this.hudImages[4].getHeight(),
				this.hudImages[4].getWidth(),
				27, 1, this.hudImages[4]);

		StageRenderer.setFullClip(g);
		g.drawImage(this.hudImages[6], 0, prizeSymbol * 25 + 34, 20);
		StageRenderer.drawRegionTransform(g, 0, 0,
				this.hudImages[6].getWidth(),
				this.hudImages[6].getHeight(),
				this.hudImages[6].getWidth(),
				prizeSymbol * 25 + 34, 1,
				this.hudImages[6]);

		StageRenderer.setFullClip(g);
		g.drawImage(this.hudImages[5],
				getWidth() / 2, getHeight() / 2 - 40, 3);
	}
	if (this.ticketsEmpty) {
		StageRenderer.setFullClip(g);
		g.drawImage(this.buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
		g.setColor(16777215);
		g.drawString("\u4f60\u7684\u6e38\u620f\u7968\u5df2\u7ecf\u7528\u5149\uff01", getWidth() / 2, getHeight() / 2 + 8, 17);
	}
}


private void startSpin() {
	if (!this.prizeWon) {
		// With no tickets left, stat 16 is cleared and the spin count restarts. The spin below is
		// then skipped.
		if (ticketsLeft <= 0) {
			if (this.player.parts[16].value > 0) {
				this.player.parts[16].value--;
			}
			this.player.parts[16].value = 0;
			this.ticketsEmpty = true;
			spinCount = 0;
		}
		if (!this.ticketsEmpty) {
			ticketsLeft--;
			spinCount++;
			// Each coin covers two spins. Stat 16 = 5 with spinCount 3 shows 4.
			coinsShown = (short) (this.player.parts[16].value - spinCount / 2);
			this.nextReel = 0;
			this.reelsSpinning = true;

			// Each reel starts held at full speed and forgets the previous result.
			for (int k = 0; k < diceRolled.length; k++) {
				diceRolled[k] = false;
				this.keyHeld[k] = true;
			}
			for (int m = 0; m < diceValues.length; m++) {
				diceValues[m] = 0;
			}
		}
	} else {
		// A pending prize only clears the win display; no ticket is spent.
		this.prizeWon = false;
	}
}


private void updateReels() {
	if (this.reelsSpinning) {
		// Set false by any reel that still moves this frame. The spin ends only when every
		// unlocked reel has used up its steps.
		this.reelsStopped = true;

		for (int k = 0; k < 3; k++) {
			if (!this.reelDone[k]) {
				// A held reel keeps spinning at full speed with no step count until holding is
				// cleared.
				if (this.keyHeld[k]) {
					this.reelsStopped = false;
					advanceReel(k, reelSpeeds[k]);
				} else if (this.fastSteps[k] > 0) {
					this.reelsStopped = false;
					advanceReel(k, reelSpeeds[k]);
					this.fastSteps[k]--;
				} else if (this.slowSteps[k] > 0) {
					this.reelsStopped = false;
					advanceReel(k, reelSpeeds[k] - 1);
					this.slowSteps[k]--;
				} else if (this.brakeSteps[k] > 0) {
					this.reelsStopped = false;
					// Brake speed is ceil(brakeSteps / 4). It drops from s-1 to 1 in groups of
					// four frames, matching the braking distance in planReel.
					advanceReel(k, (this.brakeSteps[k] + 4 - 1) / 4);
					this.brakeSteps[k]--;
				}
			}
		}
		if (this.reelsStopped) {
			this.reelsSpinning = false;

			if (this.prizeWon) {
				switch (prizeSymbol) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 5:
					this.player.parts[prizeTable[prizeSymbol][0]].value += prizeTable[prizeSymbol][1];
					break;
				case 4:
					this.player.parts[prizeTable[prizeSymbol][0]].value += prizeTable[prizeSymbol][1];
					coinsShown = (short) (this.player.parts[16].value - spinCount / 2);
					// After this prize, tickets and shown coins are derived again from stat 16, at
					// two spins per coin.
					ticketsLeft = (short) ((this.player.parts[16].value << 1) - spinCount);
					break;
				}

				// Reels that are not all equal still add 30 to stat 6.
				if (diceValues[0] != diceValues[1] || diceValues[1] != diceValues[2])
					this.player.parts[6].value += 30;
			}
		}
	}
}


private void advanceReel(int reel, int distance) {
	// The position wraps at reelLength, so the amount to add must be non-negative.
	reelPositions[reel] = (reelPositions[reel] + distance) % reelLength;
}


// Splits the distance to the target position into fast, slow and braking steps.
private void planReel(int reel, int target) {
	// Braking distance. For s = 3, brake steps 8..1 move 2,2,2,2,1,1,1,1, which is 12.
	int brakeDistance = 0;
	int brakeSpeed = reelSpeeds[reel] - 1;

	if (brakeSpeed > 0) {
		brakeDistance = 4 * brakeSpeed * (brakeSpeed + 1) / 2;
	}

	this.brakeSteps[reel] = reelSpeeds[reel] - 1 << 2;
	while (true) {
		// Remaining distance to cover before braking starts.
		int runDistance = target - this.reelPositions[reel] - brakeDistance;
		if (runDistance >= 0) {
			// Total fast+slow steps is ceil(runDistance / s). Slow steps make up the shortfall, so
			// fast*s + slow*(s-1) == runDistance. For runDistance = 13 and s = 3 this gives 5 steps:
			// 3 fast, 2 slow.
			int runSteps = (runDistance + reelSpeeds[reel] - 1) / reelSpeeds[reel];
			this.slowSteps[reel] = runSteps * reelSpeeds[reel] - runDistance;
			this.fastSteps[reel] = runSteps - this.slowSteps[reel];
			// Too short a distance gives negative fast steps. The target is then pushed one full
			// reel length further and the split is tried again.
			if (this.fastSteps[reel] >= 0) {
				return;
			}
		}
		target += reelLength;
	}
}


private void clearImages() {
	for (int i = 0; i < (this.icons).length; i++) {
		this.icons[i] = null;
	}
	System.gc();
}


private void returnToMenu() {
	// Everything is unloaded before image set 3 is loaded, so both sets are never in memory
	// together.
	this.resourceLoader.releaseSceneImages();
	this.resourceLoader.loadImageSet(3, true);
	changeState((byte) 18, (byte) 3);
}


private void endCutscene(byte unused) {
	// Only game states 4, 5, 8 and 9 react. Any other state ignores the call.
	switch (this.currentScene) {
	case 4:
	case 5:
	case 8:
	case 9:
		this.cutsceneDone = false;
		setScene((byte) 0);
		this.player.timer = 0;
		this.fadeOffset = 0;
		resetState();
		break;
	}
}


private void resetCursor(int unused, int row) {
	this.subState = 0;
	this.cursorY = row;
	this.cursorX = 0;
	this.animFrame = 0;
}


private void moveCursor(int unused, int limit, int key) {
	switch (key) {

	case 1:
		if (this.cursorY > 0) {
			this.cursorY--;
		}

		if (this.cursorY < 0) {
			this.cursorY = 0;
		}
		break;

	case 2:
		// Vertical movement stops at 0 and limit. Horizontal movement wraps around.
		if (this.cursorY < limit) {
			this.cursorY++;
		}

		if (this.cursorY > limit) {
			this.cursorY = limit;
		}
		break;

	case 4:
		if (this.cursorX > 0) {
			this.cursorX--;
		} else {
			this.cursorX = limit;
		}
		break;

	case 8:
		if (this.cursorX < limit) {
			this.cursorX++;
		} else {
			this.cursorX = 0;
		}
		break;
	}
}


private void decPause(int unused, int last) {
	// Moving down from 0 wraps to last. incPause wraps from its first argument back to 0.
	if (this.mainMenuCursor != 0) {
		this.mainMenuCursor--;
	} else {
		this.mainMenuCursor = last;
	}
}


private void incPause(int last, int unused) {
	if (this.mainMenuCursor != last) {
		this.mainMenuCursor++;
	} else {
		this.mainMenuCursor = 0;
	}
}


public final void initData() {
	try {
		if (!this.continueGame) {
			this.hero = new PlayerActor();
		} else {
			this.hero = new PlayerActor();
			ResourceLoader.loadPlayer(this.hero);
		}

		// Marks are reset before the data tables are loaded.
		clearFlags();

		this.resourceLoader.loadDrawData();
		this.resourceLoader.loadEffectData();
		this.resourceLoader.loadOtherData();
		this.resourceLoader.loadPersonData();

		// The same table is stored in both fields.
		speakerNames = ResourceLoader.speakerNameTable = ResourceLoader.readStringTable(
				ResourceLoader.toResourcePath("string"), 0);
	} catch (Exception e) {
		System.out.println("createData error = " + e);
	}
}


private void updateSprites() {
	updateSprites(this.triggers);
	updateSprites(this.movingPlatforms);
	updateSprites(this.actors);
	updateSprites(this.effects);
	updateTraps();
	this.frameCount++;
}


private void update() {
	try {
		switch (this.currentState) {
		case 0:
			if (creditTimer > 10) {
				gameMode = 0;
				playerIndex = 0;
				changeState((byte) 2, (byte) 2);
			}
			break;

		case 1:
			updateSprites(this.effects);
			// Loading into the next state finishes at 64. State 15 instead waits for exactly 10.
			if (this.loadDoneMark >= 64) {
				fastLoad = false;
				changeState((byte) 9, (byte) 9);
				switch (this.nextState) {
				case 16:
					initActors();
					initParticles();
					initBullets();
					initTriggers();
					this.viewX = 0;
					this.viewY = 0;
					this.scrollPhase = 0;
					this.slotFlags[3] = 1;
					StageRenderer.fadeAlpha = 255;
					gameMode = 60;
					setScene((byte) 16);
					break;
				}
			}
			break;

		case 9:
			switch (this.currentScene) {
			case 0: {
				// debug records the last step reached, so the log shows where an exception came
				// from. The catch keeps one failing frame from ending update.
				int debug = 0;
				try {
					debug = 1;
					updateSprites(this.effects);
					debug = 2;
					updateGame();
					debug = 3;
					updateSprites(this.bullets);
					updateSprites(this.balls);
					updateSprites(this.sprites);
					updateSprites((Engine[]) null);
					debug = 4;
					updateSprites(this.actors);
					// A player who has lost a life is out of the actor updates (loseLife
					// clears alive); its own update runs the revive countdown that brings it back.
					if (!this.player.alive) {
						this.player.update();
					}
					updatePet();
					debug = 5;
					updateSprites(this.decorations);
					updateSprites(this.waveEnemies);
					updateTraps();
					updateSprites((Engine[]) null);
					updateSprites((Engine[]) null);
					updateSprites(this.hazards);
					updateSprites(this.mapItems);
					updateSprites(this.triggers);
					updateSprites(this.movingPlatforms);
					followCamera();
					flushPending();
				} catch (Exception exception) {
					System.out.println("updateGaming error " + exception + " debug  "
							+ debug);
				}
				break;
			}

			case 1:
				// creditsY starts at 320 and falls by creditsSpeed (2) per frame. It passes -50
				// after about 186 frames.
				if (this.creditsY < -50) {
					returnToMenu();
				} else {
					this.creditsY -= this.creditsSpeed;
				}
				break;

			case 3:
				updateTalk();
				updateSprites(this.sprites);
				updateSprites(this.actors);
				updateSprites(this.hazards);
				break;

			case 4: {
				int debug = 0;
				try {
					debug = 1;
					updateSprites(this.actors);
					debug = 2;
					if (gameMode == 60) {
						updateScrollOffsets();
					}
					debug = 3;
					updateOtherInfo();
					debug = 4;
					followCamera();
					debug = 5;
					updatePet();
					updateSprites(this.bullets);
					updateSprites(this.effects);
					if (gameMode == 33) {
						updateSprites(this.mapItems);
					}
					debug = 6;
					updateSprites(this.sprites);
					updateSprites(this.decorations);
					updateTraps();
					flushPending();
					updateSprites(this.hazards);
				} catch (Exception exception) {
					System.out.println("updatedemoex " + exception + " debug "
							+ debug);
				}
				break;
			}

			case 5:
				updateSprites(this.sprites);
				updateSprites(this.actors);
				updatePet();
				updateSprites(this.hazards);
				break;

			case 7:
				switch (this.subState) {
				case 7:
					if (this.menuSelection < 6) {
						this.menuSelection++;
					} else {
						this.menuSelection = 0;
					}
					break;
				}
				break;

			case 8:
				updateSprites(this.effects);
				updateDemo();
				break;

			case 9:
				updateSprites();
				updateSprites(this.effects);
				updateSprites(this.decorations);
				updateDemo();
				break;

			case 12:
				this.player.update();
				updateSprites(this.effects);
				break;

			case 14:
				updateReels();
				break;

			case 16:
				updateSprites(this.actors);
				updateScrollOffsets();
				updateOtherInfo();
				followCamera();
				updateSprites(this.bullets);
				updateSprites(this.balls);
				updateSprites(this.sprites);
				updateSprites(this.triggers);
				updateSprites(this.effects);
				break;

			case 18:
				// Cycles through 0, 10, … 50.
				this.debugValue += 10;
				if (this.debugValue >= 60) {
					this.debugValue = 0;
				}
				break;

			case 20:
				if (subScreenStep == 0) {
					// The bar fills in about 50 increments. Level 2 at rate 100 gives a total of
					// 200 and a step of 4.
					upgradeTotal = PlayerActor.weaponLevels[upgradeWeapon] * PlayerActor.weaponRates[upgradeWeapon];
					upgradeStep = upgradeTotal / 50;
					// At level 6 the bar is forced full and the level stays at 6.
					if (PlayerActor.weaponLevels[upgradeWeapon] >= 6) {
						upgradeProgress[upgradeWeapon] = upgradeTotal;
					}
					attackBarWidth = barWidth * upgradeProgress[upgradeWeapon] / upgradeTotal;
					if (attackBarWidth >= barWidth) {
						if (PlayerActor.weaponLevels[upgradeWeapon] >= 6) {
							PlayerActor.weaponLevels[upgradeWeapon] = 6;
						} else {
							PlayerActor.weaponLevels[upgradeWeapon]++;
							// The bonus grows with the new level. Going from 2 to 3 adds 15.
							PlayerActor.weaponBonus[upgradeWeapon] += PlayerActor.weaponLevels[upgradeWeapon] * 5;
						}
					}
				}
				break;

			case 21:
				if (subScreenStep == 0) {
					upgradeTotal = PlayerActor.defenceLevel[0] * PlayerActor.defenceRate[0];
					upgradeStep = upgradeTotal / 50;
					if (PlayerActor.defenceLevel[0] >= 6) {
						upgradeProgress[3] = upgradeTotal;
					}
					defenceBarWidth = barWidth * upgradeProgress[3] / upgradeTotal;
					if (defenceBarWidth >= barWidth) {
						if (PlayerActor.defenceLevel[0] >= 6) {
							PlayerActor.defenceLevel[0] = 6;
						} else {
							PlayerActor.defenceLevel[0]++;
							// This is (newLevel - 1) * 2. Reaching level 3 adds 4 to stat 4 and to
							// PlayerActor.defenceBonus[0].
							PlayerActor.defenceGain = (short) (PlayerActor.defenceLevel[0] - 1 << 1);
							PlayerActor.defenceBonus[0] += PlayerActor.defenceLevel[0] - 1 << 1;
							this.player.parts[4].value += PlayerActor.defenceGain;
							System.out.println("Actor.tempDefence=  " + PlayerActor.defenceGain
									+ ",perObj.pro[PRO_DEFENCE].proBaseValue" + this.player.parts[4].value);
						}
					}
				}
				break;

			case 23:
			case 24:
			case 25:
				// The old value is compared, so the scene changes on the update where the counter
				// was already at 40.
				if (this.frameCount++ >= 40) {
					this.frameCount = 0;
					setScene((byte) 0);
				}
				break;
			}
			break;

		case 10:
			if (this.creditsY < -70) {
				setMenuState((byte) 16, (byte) 1);
			} else {
				this.creditsY -= this.creditsSpeed;
			}
			break;

		case 15: {
			int debug = 0;
			try {
				debug = 1;
				updateSprites(this.effects);
				debug = 2;
				if (fastLoad) {
					debug = 3;
					if (this.loadDoneMark == 10) {
						fastLoad = false;
						changeState((byte) 9, (byte) 9);
						switch (this.nextState) {
						case 0:
							initActors(gameMode);
							setScene((byte) 0);
							this.currentDirection = -1;
							break;
						}
						this.loadDoneMark = 0;
					}
				}
			} catch (Exception exception) {
				System.out.println("updateLoading ex=  " + exception + ", debug  "
						+ debug);
			}
			break;
		}

		case 18: {
			// Waits 8 updates before switching to nextState.
			if (this.blinkTimer < 8) {
				this.blinkTimer++;
				break;
			}
			int debug = 0;
			try {
				debug = 1;
				if (this.nextState == 4) {
					// Continue (continueGame) reloads the data and the saved map instead of entering
					// state 4.
					if (this.continueGame) {
						debug = 2;
						initParticles();
						initData();
						debug = 4;
						playerIndex = 0;
						debug = 5;
						setMenuState((byte) 0, (byte) 15);
						debug = 6;
						break;
					}
					changeState(this.nextState, this.nextState);
					break;
				}
				if (this.nextState == 16) {
					// A new game needs the data tables and a fresh player before the opening loads.
					initData();
					setMenuState((byte) 16, (byte) 1);
					break;
				}
				changeState(this.nextState, this.nextState);
			} catch (Exception exception) {
				System.out.println("updateEffect error =  " + exception
						+ " debug = " + debug);
			}
			break;
		}
		}
	} catch (Exception exception) {
		System.out.println("update error = " + exception + "state " + this.currentState
				+ "gameState= " + this.currentScene);
	}
}


    /**
     * Returns false on a call that applied a vertical scroll step, and true once none remain.
     * viewY is rebuilt from focus first, so each step offsets the clamped follow position.
     */
    public final boolean tickScroll() {
        viewY = activeActor.posY - 120;
        if (viewY < 0)
            viewY = 0;
        // The lower clamp runs first and the upper second. On a map shorter than 320 px the upper
        // bound wins: mapRows 10 gives viewY = -160.
        if (viewY > (mapRows << 4) - 320)
            viewY = (mapRows << 4) - 320;

        if (shakeStepY >= 0) {
            viewY -= StageRenderer.scrollStepsY[shakeRowY][shakeStepY];
            player.offsetY -= StageRenderer.scrollStepsY[shakeRowY][shakeStepY];
            shakeStepY--;
            return false;
        }
        return true;
    }


    private void applyState(int code) {
        // pendingState keeps code - 1. Code 100 sets scene 8 at once, and code 101 leaves the
        // scene unchanged. Any other value indexes cameraPans and must fit in a byte.
        pendingState = (byte) (code - 1);
        if (pendingState == 100) {
            return;
        }
        if (pendingState == 99) {
            setScene((byte) 8);
            return;
        }
        if (ResourceLoader.cameraPans[pendingState][0] == code) {
            setScene((byte) 8);
        }
    }


    private void updateDemo() {
        try {
            updateGame();
            if (pendingState == 99) {
                // Pan the camera toward the target point until the view leaves the region or the
                // map
                if (currentScene == 8 && blinkTimer++ > 20) {
                    int angle = StageRenderer.angleIndex(panTargetX - player.posX, panTargetY - player.posY);
                    // The step is 6 * entry / 64, rounded down. An entry of 64 gives 6 px and 32
                    // gives 3. An entry of -1 gives -1, because >> rounds toward negative
                    // infinity.
                    int stepX = 6 * ResourceLoader.cosTable[angle] >> 6;
                    // Moving the angle on by 10 of the 40 table steps reads the sine a quarter
                    // turn later, which gives the vertical component. The % 40 wraps the index.
                    int stepY = 6 * ResourceLoader.cosTable[(angle + 10) % 40] >> 6;
                    viewX += stepX;
                    viewY += stepY;
                    int[] view;
                    // This picks the half of the screen the pan is moving away from. Moving up
                    // tests the bottom 240x160, and moving right tests the left 120x320. A nonzero
                    // vertical step takes priority over a horizontal one.
                    if (stepY < 0) {
                        view = new int[]{viewX, viewY + 160, 240, 160};
                    } else if (stepY > 0) {
                        view = new int[]{viewX, viewY, 240, 160};
                    } else if (stepX > 0) {
                        view = new int[]{viewX, viewY, 120, 320};
                    } else if (stepX < 0) {
                        view = new int[]{viewX + 120, viewY, 120, 320};
                    } else {
                        view = new int[]{viewX, viewY, 240, 320};
                    }

                    // Panning goes on only while that half misses hitBox and the whole view still
                    // lies inside the map. Touching hitBox or crossing a map edge sets scene 9.
                    if (!Engine.rectsOverlap(view, hitBox)) {
                        int outside = viewX >= 0 && viewY >= 0
                                && viewX + 240 <= mapCols << 4
                                && viewY + 320 <= mapRows << 4 ? 0 : 1;
                        if (outside == 0) {
                            return;
                        }
                    }

                    setScene((byte) 9);
                }

                return;
            }

            if (currentScene != 8) {
                return;
            }

            // The script row holds [0] code, [1] x step, [2] y step, [3] first moving frame and
            // [4] last moving frame. With [3]=10, [4]=40 and an x step of 2, the camera moves on
            // 31 frames, 62 px in total, and scene 9 is set on frame 40.
            byte moveX = ResourceLoader.cameraPans[pendingState][1];
            byte moveY = ResourceLoader.cameraPans[pendingState][2];
            byte endTime = ResourceLoader.cameraPans[pendingState][4];
            ++blinkTimer;
            if (blinkTimer >= ResourceLoader.cameraPans[pendingState][3]) {
                if (blinkTimer <= endTime) {
                    viewX += moveX;
                    viewY += moveY;
                }
            }

            if (blinkTimer >= endTime) {
                setScene((byte) 9);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("update demo error =  ").append(e).toString());
        }
    }


    private void updatePet() {
        if (pet != null && pet.alive) {
            pet.update();
        }
    }


    private void flushPending() {
        if (currentDirection != -1) {
            setMenuState((byte) 0, (byte) 15);
        }
    }


    private static void updateSprites(Engine[] sprites) {
        if (sprites != null) {
            for (int index = 0; index < sprites.length; ++index) {
                if (sprites[index] != null && sprites[index].alive) {
                    sprites[index].update();
                }
            }
        }
    }


    private void updateTraps() {
        if (mapObjects != null) {
            for (int index = 0; index < mapObjects.length; ++index) {
                if (mapObjects[index].isActive()) {
                    mapObjects[index].update();
                }
            }
        }
    }


    /**
     * Mirrors the look-ahead across the 240-px screen width, so 160 becomes 80 and the focus moves
     * to the other side of the view.
     */
    final void flipScrollDistance() {
        lookAhead = (short) (240 - lookAhead);
    }


    private void followCamera() {
        if (gameMode == 3) {
            if (gameMode != 3) {
                return;
            }

            // Auto-scrolling stage: the camera speeds up the further it has travelled
            if (currentScene != 4) {
                // State 14 is also the state set below when the camera overtakes the hero, so
                // scrolling stops there.
                if (player.mode == 14 || player.mode == 22) {
                    return;
                }

                // speedUpCameraX[0] and [1] are camera-x thresholds, so speedUpCameraX must hold
                // two entries before mode 3 runs. Before the first, speed is fixed at 2. Before the
                // second, speed rises by 1 every 10 frames up to 6, and after it up to 10.
                if (viewX < speedUpCameraX[0]) {
                    fallSpeed = (byte) 2;
                    viewX += fallSpeed;
                } else if (viewX < speedUpCameraX[1]) {
                    if (frameCount++ % 10 == 0 && fallSpeed < 6) {
                        ++fallSpeed;
                    }

                    viewX += fallSpeed;
                } else {
                    if (frameCount++ % 10 == 0 && fallSpeed < 10) {
                        ++fallSpeed;
                    }

                    viewX += fallSpeed;
                }

                // Near the left edge, hero.posX is held at viewX + 16 unless isKeyPressed
                // is set. With it set, the hero is left behind and stopped in state 14 once the
                // camera passes player.posX + 16.
                if (player.posX - 16 <= viewX) {
                    if (!isKeyPressed) {
                        hero.posX = viewX + 16;
                    } else if (viewX >= player.posX + 16) {
                        player.velX = player.velY = 0;
                        player.setAction((byte) 14);
                    }
                } else if (player.posX + 16 >= viewX + 240) {
                    hero.posX = viewX + 240 - 16;
                }
            }

            if (viewX < 0) {
                viewX = 0;
            }
            if (viewX + 240 > mapCols << 4) {
                viewX = (mapCols << 4) - 240;
            }
            // The camera follows vertically only while the player moves up or down, and keeps the
            // focus 100 px from the top rather than 120.
            if (player.velY != 0) {
                viewY = activeActor.posY - 100;
            }

            if (viewY < 0) {
                viewY = 0;
            }
            if (viewY + 320 > mapRows << 4) {
                viewY = (mapRows << 4) - 320;
            }
            applyShake();
        } else if (gameMode == 60) {
            int target;
            if (inTransition) {
                return;
            }

            if (cameraActive) {
                // The look-ahead grows by 8 px per frame up to cameraLeads[0], so it takes 20
                // frames to go from 0 to 160.
                lookAhead += 8;
                if (lookAhead >= cameraLeads[0]) {
                    lookAhead = cameraLeads[0];
                }

                if (!paused) {
                    // lookAhead is the focus's distance from a screen edge. At the 160 cap,
                    // facing 1 puts the focus at screen x 80, and any other facing puts it at x
                    // 160.
                    target = activeActor.facing == 1 ? activeActor.posX + lookAhead - 240 : activeActor.posX - lookAhead;
                    viewX = target;
                } else {
                    if (activeActor.facing == 1) {
                        target = activeActor.posX + lookAhead - 240 - scrollBase;
                    } else {
                        target = activeActor.posX - lookAhead - scrollBase;
                    }

                    if (target > 0) {
                        if (cameraEase < target) {
                            cameraEase += 4;
                        } else {
                            paused = false;
                            cameraEase = target;
                        }
                    } else if (cameraEase > target) {
                        cameraEase -= 4;
                    } else {
                        paused = false;
                        cameraEase = target;
                    }

                    viewX = scrollBase + cameraEase;
                }
            }

            if (viewX < 0) {
                viewX = 0;
            }
            if (viewX + 240 > mapCols << 4) {
                viewX = (mapCols << 4) - 240;
            }
            viewY = activeActor.posY - 120;
            if (viewY < 0) {
                viewY = 0;
            }
            if (viewY + 320 > mapRows << 4) {
                viewY = (mapRows << 4) - 320;
            }
            applyShake();
        } else {
            int target;
            if (inTransition) {
                return;
            }

            lookAhead += 8;
            if (lookAhead >= cameraLeads[0]) {
                lookAhead = cameraLeads[0];
            }

            if (!paused) {
                target = activeActor.facing == 1 ? activeActor.posX + lookAhead - 240 : activeActor.posX - lookAhead;
                viewX = target;
            } else {
                if (activeActor.facing == 1) {
                    target = activeActor.posX + lookAhead - 240 - scrollBase;
                } else {
                    target = activeActor.posX - lookAhead - scrollBase;
                }

                // While paused, cameraEase moves toward the target, measured from scrollBase, in
                // 4-px steps and can overshoot by up to 3 px for one frame. Once it arrives,
                // paused clears and direct following resumes.
                if (target > 0) {
                    if (cameraEase < target) {
                        cameraEase += 4;
                    } else {
                        paused = false;
                        cameraEase = target;
                    }
                } else if (cameraEase > target) {
                    cameraEase -= 4;
                } else {
                    paused = false;
                    cameraEase = target;
                }

                viewX = scrollBase + cameraEase;
            }

            // Keep the camera inside the locked horizontal range, if one is set
            if (limitLeft != -1 || limitRight != -1) {
                // The camera is held at least 16 px right of limitLeft, with its right edge at
                // most limitRight. scrollBase records the result, and the paused easing measures
                // from it.
                if (viewX < limitLeft + 16) {
                    scrollBase = viewX = limitLeft + 16;
                } else {
                    scrollBase = viewX;
                }

                if (viewX + 240 >= limitRight) {
                    scrollBase = viewX = limitRight - 240;
                } else {
                    scrollBase = viewX;
                }
            }

            if (viewX < 0) {
                viewX = 0;
            }
            if (viewX + 240 > mapCols << 4) {
                viewX = (mapCols << 4) - 240;
            }
            viewY = activeActor.posY - 120;
            if (viewY < 0) {
                viewY = 0;
            }
            if (viewY + 320 > mapRows << 4) {
                viewY = (mapRows << 4) - 320;
            }

            applyShake();
        }
    }


    final void resetScroll() {
        if (gameMode == 3) {
            viewX = 0;
            fallSpeed = 2;
            isKeyPressed = false;
        }
    }


    private void updateBackdrops() {
        // backdropAutoScroll, backdropOffsets, backdropWidths and backdropSpeeds must each be at
        // least as long as backdropImages.
        if (backdropImages != null) {
            for (int index = 0; index < backdropImages.length; ++index) {
                if (backdropAutoScroll[index] != 0) {
                    // Enabled layers advance by backdropSpeeds[index] per frame and drop to 0 at
                    // the threshold, discarding any overshoot. With step 3 and threshold 16, the
                    // offset goes from 15 to 0.
                    backdropOffsets[index] = (short) (backdropOffsets[index] + backdropSpeeds[index]);
                    if (backdropOffsets[index] >= backdropWidths[index]) {
                        backdropOffsets[index] = 0;
                    }
                } else
                    backdropOffsets[index] = (short) (viewX >> backdropSpeeds[index]);
            }
        }
    }


    /**
     * The indexes name the last table entry used. Steps run from there down to 0, one per frame,
     * so index 3 gives 4 frames and -1 gives none.
     */
    public final void startShake(int tableX, int tableY, int indexX, int indexY) {
        shakeRowX = (byte) tableX;
        shakeRowY = (byte) tableY;
        shakeStepX = (short) indexX;
        shakeStepY = (short) indexY;
    }


    /**
     * The two axes step independently in the same frame, and the hero's offset moves by the same
     * amount as the camera.
     */
    private void applyShake() {
        if (shakeStepY >= 0) {
            viewY -= StageRenderer.scrollStepsY[shakeRowY][shakeStepY];
            player.offsetY -= StageRenderer.scrollStepsY[shakeRowY][shakeStepY];
            shakeStepY--;
        }

        if (shakeStepX >= 0) {
            viewX -= StageRenderer.scrollStepsX[shakeRowX][shakeStepX];
            player.offsetX -= StageRenderer.scrollStepsX[shakeRowX][shakeStepX];
            shakeStepX--;
        }
    }


    private void updateGame() {
        int debugStep = 0;

        try {
            debugStep = 1;
            int index;
            if (mapObjects != null) {
                // Objects are switched on once their bounds overlap the view and are never switched
                // off here. Every element of mapObjects, triggers and movingPlatforms must be
                // non-null.
                for (index = 0; index < mapObjects.length; ++index)
                    if (!mapObjects[index].isActive() && rectsOverlap(mapObjects[index].getBounds(), getViewport()))
                        mapObjects[index].setActive(true);
            }

            if (triggers != null) {
                for (index = 0; index < triggers.length; ++index) {
                    if (!triggers[index].alive && rectsOverlap(triggers[index].getRect(), getViewport()))
                        triggers[index].alive = true;
                }
            }

            int[] bounds;
            if (triggers != null) {
                for (index = 0; index < triggers.length; ++index) {
                    // An inactive type-11 trigger is rebuilt on its 36th inactive frame, with
                    // respawnTimer counting from 0. Activation runs first, so a trigger that has
                    // just come into view is not counted.
                    if (!triggers[index].alive && triggers[index].type == 11 && triggers[index].respawnTimer++ >= 35)
                        triggers[index] = new PathSprite(index, 0);
                }
            }

            if (movingPlatforms != null) {
                for (index = 0; index < movingPlatforms.length; ++index) {
                    if (!movingPlatforms[index].alive) {
                        bounds = movingPlatforms[index].getRect();
                        if (Engine.inView(bounds[0], bounds[1], bounds[2], bounds[3], viewX, viewY, 240, 320))
                            movingPlatforms[index].alive = true;
                    }
                }
            }

            debugStep = 2;
            int geneStep = 0;
            try {
                geneStep = 1;
                if (waveResetPending) {
                    short[][][] waves = ResourceLoader.enemyWaves;
                    geneStep = 2;
                    short[][] wave = waves[waveSet];
                    geneStep = 20;

                    // waveEnemies must be at least as long as the wave that waveSet selects.
                    for (index = 0; index < wave.length; ++index) {
                        if (waveEnemies[index] != null) {
                            geneStep = 3;
                            waveEnemies[index].appearFromTable(wave, index);
                        }
                    }

                    waveResetPending = false;
                    // The wave comes again through the spawn path below.
                    waveSpawnPending = true;
                }

                geneStep = 4;
                if (ResourceLoader.enemyWaves == null) {
                    waveEnemies = null;
                } else if (waveSpawnPending) {
                    short[][][] waves;
                    waves = ResourceLoader.enemyWaves;
                    short[][] wave = waves[waveSet];

                    for (int slot = 0; slot < wave.length; ++slot) {
                        if (waveEnemies[slot] != null) {
                            waveEnemies[slot].spawnFromTable(wave, slot);
                            // Only this spawn path raises waveSpawnCount; the reset path above
                            // hands on to it.
                            waveSpawnCount = (short) (waveSpawnCount + 1);
                        }
                    }

                    waveSpawnPending = false;
                }

                geneStep = 5;
                aliveWaveEnemies = 0;
                if (waveEnemies != null) {
                    for (int slot = 0; slot < waveEnemies.length; ++slot) {
                        if (waveEnemies[slot] != null && waveEnemies[slot].alive) {
                            aliveWaveEnemies++;
                        }
                    }
                }

                geneStep = 6;
                updateWaveProgress();
            } catch (Exception e) {
                System.out.println(new StringBuffer("generror=   ").append(e).append("debug  ").append(geneStep).toString());
            }

            debugStep = 3;
            // The pending item waits until the player moves neither up nor down, then runs once and
            // is cleared.
            if (pendingStateCode != -1 && player.velY == 0) {
                applyState(pendingStateCode);
                activateItem(pendingItemAction, pendingItemIndex);
                pendingStateCode = -1;
            }

            if (pendingAction != -1 && StageRenderer.scriptPlayed[pendingAction] == 0) {
                setScene((byte) 4);
                pendingAction = -1;
            }

            if (currentScene == 0) {
                // With counters starting from 0, messageTimer passes on its sixth frame and
                // saveCount on its seventh. Nothing here resets them, so the scene is requested on
                // every frame after that. dialogDelay is the counter for scene 25.
                if (isMessageShown && messageTimer++ >= 5) {
                    setScene((byte) 23);
                }

                if (bonusShown && saveCount++ >= 6) {
                    setScene((byte) 24);
                }

                if (dialogOpen && dialogDelay++ >= 5) {
                    setScene((byte) 25);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("gameControlUpdate error ex = ").append(e).append(" debug = ").append(debugStep).toString());
        }
    }


    public final void setPending(int state, int item, int option) {
        // Both fields get state, but updateGame later passes pendingStateCode to applyState, which
        // stores it minus one. So setPending(5, ..) leaves pendingState at 4 once it is applied.
        pendingStateCode = pendingState = (byte) state;
        pendingItemAction = (byte) item;
        pendingItemIndex = (byte) option;
    }


    // Advances enemy waves once every enemy of the current wave is gone
    private void updateWaveProgress() {
        try {
            if (waveSpawnCount > 0) {
                // Once all enemies are gone, the area finishes if actionTimer has reached
                // lockZones[activeSlot][7]. Otherwise, on the 21st frame of waiting, the wave
                // counter rises and waveResetPending asks for the current wave to be reset on the
                // next frame.
                if (aliveWaveEnemies <= 0) {
                    if (actionTimer >= ResourceLoader.lockZones[activeSlot][7]) {
                        actionTimer = 0;
                        waveSpawnCount = 0;
                        // Finishing marks the area as state 2 and lifts the horizontal lock. It
                        // also sets paused, so followCamera eases back from scrollBase instead of
                        // jumping.
                        StageRenderer.zoneStates[activeSlot] = 2;
                        limitRight = -1;
                        limitLeft = -1;
                        paused = true;
                        cameraEase = 0;
                        // A value of -1 in [8] means there is no follow-up. Otherwise [8], [9] and
                        // [10] become the pending state, item and option.
                        if (ResourceLoader.lockZones[activeSlot][8] != -1) {
                            setPending(ResourceLoader.lockZones[activeSlot][8], ResourceLoader.lockZones[activeSlot][9], ResourceLoader.lockZones[activeSlot][10]);
                        }

                    } else if (animTime++ >= 20) {
                        ++actionTimer;
                        animTime = 0;
                        waveResetPending = true;
                        waveSpawnCount = 0;
                    }
                }
            } else {
                waveSpawnCount = 0;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("judgeGeneEnemy  errro =  ").append(e).toString());
        }
    }


    private void drawKey(Graphics graphics) {
        // keyPromptEntry[1] must be at least 48 to index pairIndices.
        if (keyAnimFrame > StageRenderer.pairIndices[PlayerActor.keyPromptEntry[1] - 48].length - 1) {
            keyAnimFrame = 0;
        }

        keyAnimId = StageRenderer.pairIndices[PlayerActor.keyPromptEntry[1] - 48][keyAnimFrame];
        int pic = 0;
        try {
            short[] parts = StageRenderer.animFrames[keyAnimId];

            // Frame data comes in groups of four: [0] and [1] feed the transform, |[1]| - 1
            // selects the clip, and [2] and [3] are offsets. Leftover entries are ignored, and a
            // clip index of -3 draws regionRects[2].
            for (int part = 0; part < parts.length / 4; ++part) {
                int offset = part << 2;
                short[] clip = StageRenderer.regionRects[Math.abs(parts[offset + 1]) - 1];
                byte transform = Engine.getFlipFlags(parts[offset], parts[offset + 1]);
                StageRenderer.drawSprite(graphics, clip, PlayerActor.keyPromptEntry[2] - viewX + parts[offset + 2], PlayerActor.keyPromptEntry[3] + parts[offset + 3] - viewY, transform, tileImages[28]);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer(" drawKey paint = ").append(e).append(" pic = ").append(pic).toString());
        }

        // The frame advances even when drawing threw an exception.
        ++keyAnimFrame;
    }


    /**
     * Any exception from drawing is caught and printed with debugScreenCode, so a failed frame is
     * logged and never leaves paint. Anchor 20 is TOP | LEFT, 17 is TOP | HCENTER and 3 is HCENTER
     * | VCENTER.
     */
    public final void paint(Graphics g)
    {
        try
        {
            g.setFont(font);
            switch(currentState)
            {
            case 0:
                // A title failure only logs. creditTimer has already advanced, so the frame still
                // counts.
                try
                {
                    creditTimer++;
                    drawTitleScreen(g);
                }
                catch(Exception e)
                {
                    System.out.println(new StringBuffer("draw logo ex=  ").append(e).toString());
                }
                break;

            case 1:
                drawLoading(g);
                break;

            case 2:
                drawTitleScreen(g);
                // Anchor 17 is TOP | HCENTER, so x 120 centres the image on the 240-wide screen. y
                // = 320 - height puts its bottom edge on the screen bottom.
                g.drawImage(ResourceLoader.sceneImages[1], 120, 320 - ResourceLoader.sceneImages[1].getHeight(), 17);
                break;

            // States with no case below draw nothing beyond setting the font.
            default:
                break;

            case 3:
                // Until initialized is set, only the menu is drawn. Afterwards the bar, button and
                // labels are drawn over it.
                if(!initialized)
                {
                    debugScreenCode = 1;
                    drawMainMenu(g);
                    break;
                }
                debugScreenCode = 2;
                drawMainMenu(g);
                StageRenderer.setFullClip(g);
                g.drawImage(bottomBarImage, 0, 105, 20);
                StageRenderer.drawRegionTransform(g, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), bottomBarImage.getWidth(), 105, 1, bottomBarImage);
                StageRenderer.setFullClip(g);
                g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                g.setColor(0);
                g.drawString("\u91CD\u65B0\u5F00\u59CB\u6E38\u620F" + "\u8986\u76D6\u539F\u8BB0\u5F55", getWidth() / 2, 125, 17);
                g.setColor(0xffffff);
                g.drawString("\u786E\u5B9A", 5, 320 - font.getHeight() - 5, 20);
                // The right label ends 5 pixels from the edge. Its width is taken as twice one
                // reference glyph, since the label has two characters.
                g.drawString("\u53D6\u6D88", 240 - (font.stringWidth("\u5218") << 1) - 5, 320 - font.getHeight() - 5, 20);
                break;

            case 4:
                debugScreenCode = 3;
                g.drawImage(backgroundImages[0], 0, 0, 20);
                g.setColor(0x7a7a7a);
                g.drawString(ResourceLoader.promptTexts[30], getWidth() / 2, getHeight() / 2, 17);
                drawBackButton(g);
                break;

            case 5:
                debugScreenCode = 4;
                g.drawImage(backgroundImages[0], 0, 0, 20);
                debugScreenCode = 5;
                drawSettingsMenu(g);
                break;

            case 6:
                debugScreenCode = 6;
                drawTextMenu(g, ResourceLoader.helpPages);
                break;

            case 7:
                debugScreenCode = 7;
                drawTextMenu(g, credits);
                break;

            case 8:
                // The clip is reset first because earlier drawing may have left it narrowed.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("\u786E\u5B9A\u9000\u51FA", 120, 106, 17);
                g.drawString("\u662F", 10, 300, 20);
                g.drawString("\u5426", 240 - font.stringWidth("\u738B") - 10, 300, 20);
                break;

            case 9:
                switch(currentScene)
                {
                case 0:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                    debugScreenCode = 12;
                    drawGaming(g);
                    debugScreenCode = 13;
                    // keyPromptEntry may be null, so it is checked before indexing. The overlay
                    // needs both 108 in slot 0 and a nonzero slot 1.
                    if(PlayerActor.keyPromptEntry != null && PlayerActor.keyPromptEntry[0] == 108 && PlayerActor.keyPromptEntry[1] != 0)
                    {
                        drawKey(g);
                    }
                    break;

                case 1:
                    debugScreenCode = 33;
                    drawCredits(g);
                    break;

                case 2:
                    debugScreenCode = 34;
                    drawGaming(g);
                    StageRenderer.setFullClip(g);
                    g.drawImage(iconImages[0], getWidth() / 2, getHeight() / 2, 3);
                    g.setColor(0xffffff);
                    g.drawString("\u518D\u6B21\u6311\u6218", getWidth() / 2, getHeight() / 2 - 15, 17);
                    g.drawString("\u9000\u51FA\u6E38\u620F", getWidth() / 2, getHeight() / 2 + 15, 17);
                    // The cursor rows are 30 pixels apart starting at 145. On a 320-high screen
                    // this lines up with the two options at 160 - 15 and 160 + 15.
                    g.drawImage(iconImages[1], 57, 145 + cursorY * 30, 20);
                    break;

                case 7:
                {
                    debugScreenCode = 18;
                    drawGaming(g);
                    g.setClip(0, 0, 240, 320);
                    // the panel opens from the centre, 8 pixels wider each frame
                    int width;
                    // Within 8 pixels of full width the reveal snaps to the image width instead of
                    // stepping past it, and blinkTimer keeps its last value. With a 100-pixel
                    // image, 88 steps to 96, then 96 >= 92 gives 100.
                    if(blinkTimer >= panelImages[0].getWidth() - 8)
                    {
                        width = panelImages[0].getWidth();
                    } else
                    {
                        blinkTimer = width = blinkTimer + 8;
                    }
                    panelHalfWidth = width;
                    // With a 200-pixel panel the clip starts at y 60 and spans 2 * panelHalfWidth,
                    // centred on x 120.
                    g.setClip(120 - panelHalfWidth, 320 - panelImages[0].getHeight() >> 1, panelHalfWidth << 1, panelImages[0].getHeight());
                    // The panel is one image drawn twice: the left copy at (240 - 2w) / 2, then a
                    // copy with transform 2 (mirrored) right after it. For w = 100 that gives x 20
                    // and x 120.
                    g.drawImage(panelImages[0], (240 - (panelImages[0].getWidth() << 1)) / 2, (320 - panelImages[0].getHeight()) / 2, 20);
                    g.drawRegion(panelImages[0], 0, 0, panelImages[0].getWidth(), panelImages[0].getHeight(), 2, (240 - (panelImages[0].getWidth() << 1)) / 2 + panelImages[0].getWidth(), (320 - panelImages[0].getHeight()) / 2, 20);
                    drawTitleCarousel(g, StageRenderer.menuLabels.length);
                    // Nine-pixel edge strips are drawn at the current clip edges, so both sides of
                    // the panel show a border while it is still opening.
                    StageRenderer.drawRegionTransform(g, 0, 0, 9, panelImages[0].getHeight(), 120 - panelHalfWidth, 320 - panelImages[0].getHeight() >> 1, 0, panelImages[0]);
                    StageRenderer.drawRegionTransform(g, 0, 0, 9, panelImages[0].getHeight(), 120 + panelHalfWidth - 9, 320 - panelImages[0].getHeight() >> 1, 1, panelImages[0]);
                    // focusIndex picks the panel contents. With focus 0, menuState picks it
                    // instead.
                    switch(focusIndex)
                    {
                    case 0:
                        switch(menuState)
                        {
                        case 1:
                            drawSettingsPage(g);
                            break;

                        case 2:
                            drawTextMenu(g, ResourceLoader.helpPages);
                            break;

                        case 4:
                            drawMenuItems(g);
                            break;

                        default:
                            break;
                        }
                        break;

                    case 3:
                        drawInfoList(g);
                        break;

                    case 4:
                        drawMapTitle(g);
                        break;

                    case 5:
                        drawDebugValues(g);
                        break;

                    default:
                        break;
                    }
                    break;
                }

                case 12:
                    debugScreenCode = 15;
                    drawGaming(g);
                    debugScreenCode = 16;
                    break;

                case 13:
                    break;

                case 14:
                    debugScreenCode = 25;
                    drawGaming(g);
                    debugScreenCode = 26;
                    drawReels(g);
                    break;

                case 15:
                    debugScreenCode = 27;
                    drawGaming(g);
                    break;

                case 16:
                case 19:
                {
                    debugScreenCode = 14;
                    // debugStep tags the last sub-step reached for the log. The values are labels,
                    // not a sequence. A failure here is printed and swallowed, so debugScreenCode
                    // stays 14.
                    int debugStep = 0;
                    try
                    {
                        debugStep = 1;
                        viewRect = getViewport();
                        debugStep = 2;
                        // Later calls paint over earlier ones, so this order is the layering:
                        // background, triggers, map, slot 0, the map's people (sprites), balls,
                        // bullets, effects, actors, HUD, overlay, and finally slot 3 on top.
                        drawBackground(g);
                        debugStep = 3;
                        drawObjects(g, triggers);
                        debugStep = 4;
                        drawByStage(g);
                        drawOverlay(g, slotFlags[0], 25);
                        drawItems(g, sprites);
                        debugStep = 5;
                        drawObjects(g, balls);
                        debugStep = 14;
                        drawObjects(g, bullets);
                        drawObjects(g, (Engine[]) effects);
                        debugStep = 6;
                        drawActors(g);
                        debugStep = 7;
                        drawHud(g);
                        StageRenderer.drawFade(g);
                        drawOverlay(g, slotFlags[3], 25);
                    }
                    catch(Exception e)
                    {
                        // The message names the sub-step, while the outer catch would only report
                        // the screen code.
                        System.out.println(new StringBuffer("draw  ").append(e).append(",debug = ").append(debugStep).toString());
                    }
                    break;
                }

                case 17:
                    debugScreenCode = 34;
                    drawGaming(g);
                    debugScreenCode = 36;
                    drawCursor(g);
                    break;

                case 18:
                    debugScreenCode = 17;
                    switch(sceneRequest)
                    {
                    case 0:
                    {
                        drawSelectScene(g);
                        StageRenderer.setFullClip(g);
                        String leftLabel = ResourceLoader.promptTexts[9];
                        String rightLabel = ResourceLoader.promptTexts[11];
                        g.setColor(0);
                        g.drawString(leftLabel, 11, 300, 20);
                        g.setColor(0xe0d0a8);
                        g.drawString(leftLabel, 10, 299, 20);
                        g.setColor(0);
                        // Each label is drawn twice, first black and then in colour one pixel
                        // away, giving a shadow. The left shadow sits one pixel right and down;
                        // the right shadow sits one pixel left.
                        g.drawString(rightLabel, 240 - font.stringWidth(rightLabel) - 10 + 1 - 2, 299, 20);
                        g.setColor(0xe0d0a8);
                        g.drawString(rightLabel, 240 - font.stringWidth(rightLabel) - 10, 299, 20);
                        break;
                    }

                    case 1:
                        drawSelectScene(g);
                        StageRenderer.setFullClip(g);
                        g.drawImage(bottomBarImage, 0, 30, 20);
                        StageRenderer.drawRegionTransform(g, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), bottomBarImage.getWidth(), 30, 1, bottomBarImage);
                        StageRenderer.setFullClip(g);
                        g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                        g.setColor(0);
                        g.drawString("\u662F\u5426\u8FD4\u56DE\u4E3B\u754C\u9762", getWidth() / 2, 50, 17);
                        g.setColor(0xffffff);
                        g.drawString("\u662F", 5, 320 - font.getHeight() - 5, 20);
                        g.drawString("\u5426", 240 - font.stringWidth("\u5218") - 5, 320 - font.getHeight() - 5, 20);
                        break;

                    case 2:
                        drawSelectScene(g);
                        StageRenderer.setFullClip(g);
                        g.drawImage(bottomBarImage, 0, 30, 20);
                        StageRenderer.drawRegionTransform(g, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), bottomBarImage.getWidth(), 30, 1, bottomBarImage);
                        StageRenderer.setFullClip(g);
                        g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                        g.setColor(0);
                        g.drawString("\u662F\u5426\u8FDB\u5165\u6559\u5B66\u5173", getWidth() / 2, 50, 17);
                        g.setColor(0xffffff);
                        g.drawString("\u662F", 5, 320 - font.getHeight() - 5, 20);
                        g.drawString("\u5426", 240 - font.stringWidth("\u5218") - 5, 320 - font.getHeight() - 5, 20);
                        break;

                    default:
                        break;
                    }
                    break;

                case 20:
                    debugScreenCode = 19;
                    drawGaming(g);
                    debugScreenCode = 20;
                    StageRenderer.setFullClip(g);
                    switch(subScreenStep)
                    {
                    case 0:
                        drawHeaderPanel(g, weaponNames);
                        drawStatBars(g);
                        break;

                    case 1:
                        drawHeaderPanel(g, weaponNames);
                        drawStatBars(g);
                        // upgradeWeapon must be a valid index into both weaponNames and
                        // PlayerActor.weaponLevels, the new level of that weapon.
                        drawLevelUp(g, weaponNames[upgradeWeapon], PlayerActor.weaponLevels[upgradeWeapon]);
                        break;

                    case 2:
                        drawHeaderPanel(g, weaponNames);
                        drawStatBars(g);
                        drawLevelMaxed(g);
                        break;

                    default:
                        break;
                    }
                    break;

                case 21:
                    debugScreenCode = 21;
                    drawGaming(g);
                    debugScreenCode = 22;
                    StageRenderer.setFullClip(g);
                    switch(subScreenStep)
                    {
                    case 0:
                        drawUpgradeStats(g);
                        break;

                    case 1:
                        drawUpgradeStats(g);
                        drawLevelUp(g, armourTitles[0], PlayerActor.defenceLevel[0]);
                        break;

                    case 2:
                        drawUpgradeStats(g);
                        drawLevelMaxed(g);
                        break;

                    default:
                        break;
                    }
                    break;

                case 22:
                    debugScreenCode = 23;
                    drawGaming(g);
                    debugScreenCode = 24;
                    StageRenderer.setFullClip(g);
                    switch(subScreenStep)
                    {
                    case 0:
                        drawStageDetails(g);
                        break;

                    case 1:
                        drawStageDetails(g);
                        StageRenderer.setFullClip(g);
                        // The image is drawn 36 - 15 pixels below centre, and the text 36 - 10
                        // below, so the text sits inside the image.
                        g.drawImage(effectImages[10], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
                        g.setColor(0xffffff);
                        g.drawString("\u9009\u62E9\u4E86\u8BE5\u5BA0\u7269", getWidth() / 2, getHeight() / 2 - 10 + 36, 17);
                        // the message stays for about ten frames
                        if(blinkCounter++ >= 10)
                        {
                            blinkCounter = 0;
                            // The state change is made from inside paint, so the delay is counted
                            // in repaints, not time.
                            enterSubState((byte)0);
                        }
                        break;

                    default:
                        break;
                    }
                    break;

                case 23:
                    debugScreenCode = 28;
                    drawGaming(g);
                    StageRenderer.setFullClip(g);
                    g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
                    g.setColor(0xffffff);
                    g.drawString(new StringBuffer("\u4EBA\u7269\u7B49\u7EA7\u63D0\u5347\u81F3").append(player.parts[7].value).append("\u7EA7").toString(), getWidth() / 2, getHeight() / 2 + 8, 17);
                    break;

                case 24:
                    debugScreenCode = 29;
                    drawGaming(g);
                    debugScreenCode = 30;
                    StageRenderer.setFullClip(g);
                    g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
                    g.setColor(0xffffff);
                    g.drawString("\u83B7\u5F97\u65B0\u7684\u5BA0\u7269\uFF01", getWidth() / 2, getHeight() / 2 + 8, 17);
                    break;

                case 25:
                    debugScreenCode = 31;
                    drawGaming(g);
                    debugScreenCode = 32;
                    StageRenderer.setFullClip(g);
                    g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
                    g.setColor(0xffffff);
                    g.drawString("\u83B7\u5F97\u5C0F\u6E38\u620F\u7684\u5165\u573A\u7968", getWidth() / 2, getHeight() / 2 + 8, 17);
                    break;

                default:
                    break;
                }
                break;

            case 10:
                debugScreenCode = 9;
                break;

            case 15:
                debugScreenCode = 10;
                drawLoading(g);
                break;

            case 16:
                debugScreenCode = 11;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString(ResourceLoader.promptTexts[0], getWidth() / 2, getHeight() / 2, 17);
                g.drawString(ResourceLoader.promptTexts[1], 10, 300, 20);
                g.drawString(ResourceLoader.promptTexts[2], 240 - font.stringWidth(ResourceLoader.promptTexts[2]) - 10, 300, 20);
                break;

            case 17:
                break;

            case 18:
                debugScreenCode = 8;
                drawGrid(g);
                break;

            case 19:
                creditTimer++;
                // creditTimer counts paint calls. The roll ends once it exceeds the last index of
                // frameSequence, so a 50-entry table shows timer values 1 to 49 when entered at 0. The
                // same counter is advanced in state 0, so the roll length counts from whatever
                // value it holds on entry.
                if(creditTimer > frameSequence.length - 1)
                {
                    // soundStarted is cleared inside this branch, so the music switch runs only
                    // once per roll.
                    if(ResourceLoader.soundStarted)
                    {
                        ResourceLoader.stopSound();
                        ResourceLoader.playMusic();
                        ResourceLoader.soundStarted = false;
                    }
                    // The timer is zeroed after the state change so the next roll starts from the
                    // beginning.
                    changeState((byte)3, (byte)3);
                    creditTimer = 0;
                    break;
                }
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setClip(0, 0, 240, 320);
                g.drawImage(ResourceLoader.sceneImages[2], 120, 40, 17);
                drawRollLogo(g);
                break;

            case 21:
                g.drawImage(ResourceLoader.sceneImages[3], 0, 0, 20);
                g.setColor(0xffffff);
                g.drawString("\u66F4\u591A\u7CBE\u5F69\u6E38\u620F", 120, 117, 17);
                g.drawString("\u5C3D\u5728\u6E38\u620F\u9891\u9053", 120, 137, 17);
                g.drawString("mobile.games.example", 120, 157, 17);
                g.drawString("\u786E\u5B9A", 10, 300, 20);
                g.drawString("\u9000\u51FA", 240 - (font.stringWidth("\u738B") << 1) - 10, 300, 20);
                break;

            case 33:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(255, 255, 255);
                g.drawString("\u8FD4\u56DE\u5230\u4E3B\u83DC\u5355", 120, 30, 17);
                g.drawString("\u662F", 5, 300, 20);
                g.drawString("\u5426", 220, 300, 20);
                break;

            case 103:
                g.drawImage(ResourceLoader.sceneImages[3], 0, 0, 20);
                g.setColor(0xffffff);
                g.drawString("\u4F60\u786E\u5B9A\u8981\u8BBF\u95EE\u6E38\u620F", 120, 117, 17);
                g.drawString("\u9891\u9053\u5E76\u9000\u51FA\u6E38\u620F\u5417\uFF1F", 120, 137, 17);
                g.drawString("\u786E\u5B9A", 10, 300, 20);
                g.drawString("\u8FD4\u56DE", 240 - (font.stringWidth("\u738B") << 1) - 10, 300, 20);
                break;
            }
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer("paint error ").append(e).append("debuge===========").append(debugScreenCode).toString());
        }
    }


    /**
     * Renders the 3x2 selection grid together with the name and description of the selected entry,
     * which are shown only when that entry is unlocked.
     */
    private void drawStageDetails(Graphics graphics) {
        // 1. Draw the mirrored box background
        int panelWidth = panelImages[0].getWidth();
        int panelHeight = panelImages[0].getHeight();
        // Centers two copies of the image across the 240-px width; with width 100, startX = 20 and
        // secondX = 120. Transform 2 on drawRegion is Sprite.TRANS_MIRROR, so the right half is
        // the left half flipped.
        int startX = (240 - (panelWidth << 1)) >> 1;
        int secondX = startX + panelWidth;

        int infoBoxY = 56;
        graphics.drawImage(panelImages[0], startX, infoBoxY, 20);
        graphics.drawRegion(panelImages[0], 0, 0, panelWidth, panelHeight, 2, secondX, infoBoxY, 20);

        // 2. Draw the name if this entry is unlocked
        graphics.setColor(0xFFFFFF);
        // Cells are numbered left to right, then top to bottom: index = x + y * 3. The six-cell
        // grid needs petUnlocked, petNames and petDescriptions of length at least 6.
        int slot = cursorX + cursorY * 3;
        if (petUnlocked[slot] == 1) {
            graphics.drawString(petNames[slot], getWidth() / 2, 66, 17);
        }

        // 3. Advance the shared animation frame
        if (StageRenderer.frameCursor >= StageRenderer.markerPoses[0].length - 1)
            StageRenderer.frameCursor = 0;
        else
            StageRenderer.frameCursor++;

        // 4. Draw the 3x2 grid
        for (int cellX = 0; cellX < 3; cellX++) {
            for (int cellY = 0; cellY < 2; cellY++) {
                StageRenderer.setFullClip(graphics);

                // Cell background
                graphics.drawImage(effectImages[1], 52 + cellX * (StageRenderer.widthOf(effectImages[1]) + 8), 106 + cellY * (StageRenderer.heightOf(effectImages[1]) + 3), 20);

                if (petUnlocked[cellX + cellY * 3] == 1) {
                    // Unlocked entry icon
                    graphics.setColor(0xFFFF00);
                    StageRenderer.drawGridTile(graphics, 55 + cellX * (StageRenderer.widthOf(effectImages[1]) + 8), 106 + 8 + cellY * (StageRenderer.heightOf(effectImages[1]) + 3), 32, 32, cellX + cellY * 3, effectImages[15]);
                } else {
                    // Locked entry marker
                    StageRenderer.drawLockedMarker(graphics, 52 + cellX * (StageRenderer.widthOf(effectImages[1]) + 8) + 20, 106 + cellY * (StageRenderer.heightOf(effectImages[1]) + 3) + 35, 0);
                }
            }
        }

        // 5. Draw the cursor over the selected cell
        StageRenderer.setFullClip(graphics);
        graphics.drawImage(effectImages[2], cursorX * (StageRenderer.widthOf(effectImages[1]) + 8) + 52, 120 + cursorY * (StageRenderer.heightOf(effectImages[1]) + 3), 20);

        // 6. Draw the description
        graphics.setColor(0xFFFFFF);
        // The description is split even for a locked entry; only the drawing is skipped. The first
        // line is white and later lines green, 25 px apart from y = 210.
        String[] descLines = splitString(petDescriptions[slot]);
        for (int i = 0; i < descLines.length; i++) {
            if (petUnlocked[slot] == 1) {
                if (i == 0) {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(descLines[i], getWidth() / 2, 210 + i * 25, 17);
                } else {
                    graphics.setColor(0x01FE0D);
                    graphics.drawString(descLines[i], getWidth() / 2, 210 + i * 25, 17);
                }
            }
        }
    }


    /**
     * Renders a framed header with a title taken from the labels at the current cursor position.
     *
     * @param graphics The graphics context used for rendering.
     * @param labels   Array of strings where labels[cursorX] is displayed as the title.
     */
    private void drawHeaderPanel(Graphics graphics, String[] labels) {
        // 1. Draw the banner background
        int panelW = panelImages[0].getWidth();
        int panelH = panelImages[0].getHeight();
        int startX = (240 - (panelW << 1)) >> 1;
        int secondX = startX + panelW;
        int bannerY = 56;

        graphics.drawImage(panelImages[0], startX, bannerY, 20);
        graphics.drawRegion(panelImages[0], 0, 0, panelW, panelH, 2, secondX, bannerY, 20);

        // 2. Draw the left icon
        graphics.drawImage(effectImages[0], startX + 10, bannerY + 35, 20);

        // 3. Draw the avatar and its counter
        int avatarX = (240 - statusBarImages[4].getWidth() >> 1) - 6;
        int avatarY = 60 + effectImages[0].getHeight() + 6 + 36 - 10;

        graphics.drawImage(statusBarImages[4], avatarX, avatarY, 20);

        // Draw the hero's counter value
        StageRenderer.drawNumber(graphics, statusBarImages[2], avatarX + statusBarImages[2].getWidth() - 72, avatarY + 2 + 30, statusBarImages[2].getWidth() / 10, statusBarImages[2].getHeight(), player.parts[6].value, 1);

        // 4. Draw the title
        StageRenderer.setFullClip(graphics);
        // cursorX must be a valid index into labels.
        int titleX = (240 - font.stringWidth(labels[cursorX])) >> 1;
        graphics.setColor(0xFFFFFF);
        graphics.drawString(labels[cursorX], titleX, bannerY + 7, 20);

        // 5. Draw arrows beside the title if there is more than one page
        if (labels.length > 1) {
            StageRenderer.drawArrowMarks(graphics, titleX - 10 - 3, bannerY + 18, 2, 15654726);
            StageRenderer.drawArrowMarks(graphics, titleX + font.stringWidth(labels[cursorX]) + 10, bannerY + 18, 3, 15654726);
        }
    }


    /**
     * Renders the animated panel, the selected hero's values and its progress bar;
     * raises the level-up flag once the bar is full.
     */
    private void drawStatBars(Graphics graphics) {
        int startX = (240 - (panelImages[0].getWidth() << 1)) >> 1;

        // 1. Draw the two badges
        graphics.drawImage(effectImages[13], 38, 91, 20);
        graphics.drawImage(effectImages[13], 150, 91, 20);

        // 2. Draw the animated tiles
        StageRenderer.drawGridTile(graphics, 57 + cursorX * 56, 81, StageRenderer.widthOf(effectImages[4]) / 6, StageRenderer.heightOf(effectImages[4]), StageRenderer.nextCycleValue(0, 0), effectImages[4]);
        StageRenderer.drawGridTile(graphics, 169, 170, StageRenderer.widthOf(effectImages[9]) / 6, StageRenderer.heightOf(effectImages[9]), StageRenderer.nextCycleValue(1, 0), effectImages[9]);

        StageRenderer.setFullClip(graphics);

        // 3. Draw the three icons
        int iconOffset = StageRenderer.nextCycleValue(2, 1);
        for (int i = 0; i < 3; i++) {
            StageRenderer.drawGridTile(graphics, startX + 12 + i * 56 + 7, 96, StageRenderer.widthOf(effectImages[i + 5]) / 4, StageRenderer.heightOf(effectImages[i + 5]), iconOffset, effectImages[i + 5]);
        }

        // 4. Values to display
        int[] targets = {PlayerActor.weaponLevels[upgradeWeapon], PlayerActor.weaponBonus[upgradeWeapon], upgradeStep, PlayerActor.weaponLevels[upgradeWeapon] * 5};

        // 5. Draw the values; from level 6 on the third one is hidden
        for (int i = 0; i < targets.length; i++) {
            if (PlayerActor.weaponLevels[upgradeWeapon] >= 6) {
                if (i != 2) {
                    StageRenderer.drawNumber(graphics, effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(effectImages[8]) / 10, StageRenderer.heightOf(effectImages[8]), targets[i], 1);
                }
            } else {
                StageRenderer.drawNumber(graphics, effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(effectImages[8]) / 10, StageRenderer.heightOf(effectImages[8]), targets[i], 1);
            }
        }

        // 6. Draw the progress bar
        StageRenderer.setFullClip(graphics);
        graphics.setColor(0xAAB9);
        // Width is EXP in pixels with no scaling, so the bar is as long as the raw value.
        graphics.fillRect(34, 221, attackBarWidth, 6);

        // 7. Raise the level-up flag once the bar is full
        if (subScreenStep == 0 && attackBarWidth >= barWidth && !itemUnlocked[upgradeWeapon]) {
            subScreenStep = 1;
        }
    }


    /**
     * Draws the max level notice in the center of the screen.
     */
    private void drawLevelMaxed(Graphics graphics) {
        graphics.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u7ea7\u522b\u5df2\u5347\u6ee1", getWidth() / 2, getHeight() / 2 - 10 + 36, 17); // Level is Maxed
    }


    /**
     * Draws the notice that the named entry has reached the given level.
     */
    private void drawLevelUp(Graphics graphics, String charName, byte newLevel) {
        graphics.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(0xFFFFFF);
        // Message format: "[Name] has reached Level [X]"
        graphics.drawString(charName + "\u5df2\u5347\u81f3" + newLevel + "\u7ea7", getWidth() / 2, getHeight() / 2 - 10 + 36, 17);
    }


    /**
     * Renders the upgrade screen: header, frames, animated tile, values and progress bar;
     * once the bar is full the next tile group is loaded and the level-up flag is raised.
     */
    private void drawUpgradeStats(Graphics graphics) {
        // 1. Draw the header with the current page title
        drawHeaderPanel(graphics, armourTitles);

        // 2. Draw the frames
        graphics.drawImage(effectImages[12], 33, 149, 20);
        graphics.drawImage(effectImages[11], 92, 203, 20);

        int startX = (240 - (panelImages[0].getWidth() << 1)) >> 1;
        int headerY = 56;
        int[] targets;

        // 3. Draw the animated tile
        int tileOffset = StageRenderer.nextCycleValue(2, 2);
        StageRenderer.drawGridTile(graphics, startX + 68 + 7, headerY + 40, StageRenderer.widthOf(effectImages[14]) / 5, StageRenderer.heightOf(effectImages[14]), tileOffset, effectImages[14]);

        // 4. Values to display
        targets = new int[]{PlayerActor.defenceLevel[0], PlayerActor.defenceBonus[0], upgradeStep, PlayerActor.defenceLevel[0] << 1};

        // 5. Draw the values; from level 6 on the third one is hidden
        for (int i = 0; i < targets.length; i++) {
            if (PlayerActor.defenceLevel[0] >= 6) {
                if (i != 2) {
                    StageRenderer.drawNumber(graphics, effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(effectImages[8]) / 10, StageRenderer.heightOf(effectImages[8]), targets[i], 1);
                }
            } else {
                StageRenderer.drawNumber(graphics, effectImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(effectImages[8]) / 10, StageRenderer.heightOf(effectImages[8]), targets[i], 1);
            }
        }

        // 6. Draw the progress bar
        StageRenderer.setFullClip(graphics);
        graphics.setColor(0xAAB9);
        graphics.fillRect(34, 221, defenceBarWidth, 6);

        // 7. Once the bar is full, load the next tile group and raise the level-up flag
        if (subScreenStep == 0 && defenceBarWidth >= barWidth && !itemUnlocked[3]) {
            resourceLoader.loadTileGroup(PlayerActor.defenceLevel[0] - 2);
            subScreenStep = 1;
        }
    }


    /**
     * Builds actors from the hero plus one Boss per person whose column 5 is 60, and
     * sprites from npcTable. sprites stays null when that table is null, so
     * readers must check it.
     */
    private void initActors() {
        try {
            Vector vector;
            (vector = new Vector()).addElement(hero);
            // Hero setup has its own catch. A bad playerIndex (it starts at -1) or scene entry
            // then only skips the hero, and bosses and objects are still built.
            try {
                bindHeroActor();
                // playerSpawns packs the spawn point: bits 21-31 hold x, bits 10-20 hold y (each
                // 0..2047), and bit 0 holds the pose. For (100 << 21) | (50 << 10) | 1 the hero
                // spawns at (100, 50) with pose 1.
                player.posX = player.nextX = ResourceLoader.playerSpawns[playerIndex] >> 21 & 2047;
                player.posY = player.nextY = ResourceLoader.playerSpawns[playerIndex] >> 10 & 2047;
                player.setProperty((byte) 0, (byte) (ResourceLoader.playerSpawns[playerIndex] & 1));
                player.setAction((byte) 0);
                player.sortOrder = 2;
                player.alive = true;
                player.frameCounter = 0;
                PlayerActor.currentWeapon = 2;
                loadDoneMark = 0;
                needRedraw = true;
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("initCgPlayer ex =").append(ex).toString());
            }

            // Add every person whose type entry is 60
            for (int index = 0; index < ResourceLoader.bossTable.length; index++) {
                if (60 == ResourceLoader.bossTable[index][5]) {
                    vector.addElement(new Boss(1, index, 0));
                }
            }

            // Initialize objects
            if (ResourceLoader.npcTable != null) {
                sprites = new Actor[ResourceLoader.npcTable.length];
                for (int index = 0; index < sprites.length; index++) {
                    sprites[index] = new Actor(index);
                }
            } else sprites = null;

            // Registry
            actors = new Sprite[vector.size()];
            for (int index = 0; index < actors.length; index++) {
                actors[index] = (Sprite) vector.elementAt(index);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("initCgActor error =  ").append(ex).toString());
        }
    }


    private void bindHeroActor() {
        // activeActor and player both end up referring to hero.
        activeActor = hero;
        player = hero;
    }


    private void initTriggers() {
        // triggers is null when platformTable is null.
        if (ResourceLoader.platformTable != null) {
            triggers = new PathSprite[ResourceLoader.platformTable.length];
            for (int index = 0; index < triggers.length; index++) {
                triggers[index] = new PathSprite(index, 0);
            }
        } else
            triggers = null;
    }


    /**
     * Draws a 16 x 21 lattice of squares 16 px apart, starting at (8, 8). Each square is 2 *
     * blinkTimer wide and centered on its point, so nothing shows while blinkTimer is 0. The color
     * is whatever the caller set.
     */
    private void drawGrid(Graphics graphics) {
        for (int i = 0; i <= 15; i++) {
            for (int k = 0; k <= 20; k++) {
                graphics.fillRect(8 + (i << 4) - blinkTimer, 8 + (k << 4) - blinkTimer, 2 * blinkTimer, 2 * blinkTimer);
            }
        }
    }


    /**
     * Renders the settings menu with the cursor placed by the current sound flag.
     */
    private void drawSettingsMenu(Graphics graphics) {
        try {
            StageRenderer.setFullClip(graphics);

            // Recomputed from soundOn every frame: item 0 means sound on and item 1 off. The arrow
            // row follows 127 + 36 * index, matching the 36-px item spacing.
            cursorY = soundOn ? 0 : 1;

            for (int i = 0; i < settingItems.length; i++) {
                // Highlight the item under the cursor
                int targetColor = i == cursorY ? 15725445 : 6316341;
                drawOutlinedString(graphics, settingItems[i], getWidth() / 2, (320 - panelImages[0].getHeight() >> 1) + 76 + i * 36, 17, 0, targetColor);
            }

            // Draw the selection arrow
            graphics.drawImage(icons[4], 60, 127 + 36 * cursorY, 20);

            drawBackButton(graphics);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(ex).toString());
        }
    }


    /**
     * Draws the settings list with the cursor at the current option.
     */
    private void drawSettingsPage(Graphics graphics) {
        try {
            StageRenderer.setFullClip(graphics);
            for (int i = 0; i < settingItems.length; i++) {
                int targetColor = i == menuSelection ? 15725445 : 6316341;
                drawOutlinedString(graphics, settingItems[i], getWidth() / 2, (320 - panelImages[0].getHeight() >> 1) + 76 + i * 36, 17, 0, targetColor);
            }
            graphics.drawImage(icons[4], 60, 127 + 36 * menuSelection, 20);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(ex).toString());
        }
    }


    private void drawMainMenu(Graphics graphics) {
        try {
            int colorOrOffset = 0;
            int textX = 0;
            int textY = 0;
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(icons[1], 120, 0, 17);
            final Graphics target = graphics;
            String item;
            String label;
            // Item 2 is drawn in red and every other item in the other color. Both branches return
            // after drawing the arrows.
            if (mainMenuCursor == 2) {
                colorOrOffset = 16711680;
                item = mainMenuItems[mainMenuCursor];
                textX = 120;
                textY = 287;
                label = item;
                final int anchor = 17;
                final int x = textX;
                final int y = textY;
                int textAnchor = anchor;
                final String text = label;
                final Graphics canvas = target;
                final int color = colorOrOffset;
                final byte[] offsets = new byte[8];
                final byte[] offsetsRef = offsets;
                offsets[0] = -1;
                offsetsRef[2] = 1;
                offsetsRef[5] = -1;
                offsetsRef[7] = 1;
                canvas.setColor(color);
                canvas.drawString(text, x, y, textAnchor);
                // animFrame yields offsets 0, 1, 2, 0 in a loop. The right arrow moves right by
                // that offset and the mirrored left arrow moves left by the same amount.
                if (this.animFrame <= 2) {
                    colorOrOffset = this.animFrame++;
                } else {
                    colorOrOffset = 0;
                    this.animFrame = 0;
                }
                graphics.drawImage(icons[2], colorOrOffset + 163, 290, 17);
                StageRenderer.drawRegionTransform(graphics, 0, 0, icons[2].getWidth(), icons[2].getHeight(), 73 - colorOrOffset, 290, 1, icons[2]);
                return;
            }
            colorOrOffset = 15387014;
            item = mainMenuItems[mainMenuCursor];
            textX = 120;
            textY = 287;
            label = item;
            final int anchor = 17;
            final int x = textX;
            final int y = textY;
            int textAnchor = anchor;
            final String text = label;
            final Graphics canvas = target;
            final int color = colorOrOffset;
            final byte[] offsets = new byte[8];
            final byte[] offsetsRef = offsets;
            offsets[0] = -1;
            offsetsRef[2] = 1;
            offsetsRef[5] = -1;
            offsetsRef[7] = 1;
            canvas.setColor(color);
            canvas.drawString(text, x, y, textAnchor);
            if (this.animFrame <= 2) {
                colorOrOffset = this.animFrame++;
            } else {
                colorOrOffset = 0;
                this.animFrame = 0;
            }
            graphics.drawImage(icons[2], colorOrOffset + 163, 290, 17);
            StageRenderer.drawRegionTransform(graphics, 0, 0, icons[2].getWidth(), icons[2].getHeight(), 73 - colorOrOffset, 290, 1, icons[2]);
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("draw main menu ex=  ").append(ex).toString());
        }
    }


    private void drawSelectScene(Graphics graphics) {
        int currentDbg = 0;

        try {
            StageRenderer.setFullClip(graphics);
            graphics.setColor(0);
            // The markers are not in step order (1, 2, 3, 6, 7, 4, 5); they only tell which block
            // was reached when the catch logs.
            currentDbg = 1; // progress marker reported on failure

            graphics.fillRect(0, 0, 240, 320);

            for (int i = 0; i < 3; i++) {
                StageRenderer.drawRegionTransform(
                        graphics, 0, 0,
                        StageRenderer.widthOf(letterImages[5]),
                        StageRenderer.heightOf(letterImages[5]),
                        i * letterImages[5].getWidth() - backgroundScroll,
                        0,
                        i % 2,
                        letterImages[5]
                );
            }

            // Scroll runs 0..2w in 2-px steps. At 2w the third copy (i = 2) starts at x = 0 with
            // the same transform as copy 0, so resetting to 0 shows the same picture and the loop
            // has no seam. The three copies fill the 240-px width at every offset only if the
            // image is at least 240 wide.
            if (backgroundScroll >= letterImages[5].getWidth() << 1)
                backgroundScroll = 0;
            else
                backgroundScroll += 2;

            currentDbg = 2;
            StageRenderer.setFullClip(graphics);

            int bannerW = letterImages[0].getWidth() * 2;
            int bannerH = letterImages[0].getHeight();

            graphics.drawImage(
                    letterImages[0],
                    (240 - bannerW) / 2,
                    (320 - bannerH) / 2 - 15,
                    20
            );

            graphics.drawRegion(
                    letterImages[0], 0, 0,
                    letterImages[0].getWidth(),
                    letterImages[0].getHeight(),
                    2,
                    (240 - bannerW) / 2 + letterImages[0].getWidth(),
                    (320 - bannerH) / 2 - 15,
                    20
            );

            graphics.drawImage(letterImages[7], 67, 85, 20);
            graphics.drawImage(letterImages[6], 65, 5, 20);

            StageRenderer.setFullClip(graphics);

            if (gameMode == 0) {
                graphics.drawRegion(
                        letterImages[1],
                        0 + blinkOffset,
                        8,
                        10,
                        8,
                        0,
                        cursorDrawX,
                        cursorDrawY,
                        20
                );
            }

            // mapCursorBlink stays in 0..9. mapCursorBlink / 5 is 0 for five frames and 1 for the
            // next five. It picks letterImages[3] or [4] and shifts the latter 1 px up and left.
            if (mapCursorBlink >= 10)
                mapCursorBlink = 0;

            graphics.drawImage(
                    letterImages[3 + mapCursorBlink / 5],
                    cursorDrawX - 4 + (mapCursorBlink / 5 == 0 ? 0 : -1),
                    cursorDrawY - 4 + (mapCursorBlink / 5 == 0 ? 0 : -1),
                    20
            );

            currentDbg = 3;
            graphics.setColor(65535);

            // cursorPositions holds x,y pairs, with pair i at [2i] and [2i+1]. Entry i shows
            // Stage.getState(i - 1), so pair 0 is not read here and the array needs 2 *
            // regionCount values.
            for (int i = 1; i < regionCount; i++) {
                if (Stage.getState(i - 1) == 0) {
                    graphics.drawRegion(
                            letterImages[1],
                            0 + blinkOffset,
                            0,
                            10,
                            8,
                            0,
                            cursorPositions[i << 1],
                            cursorPositions[(i << 1) + 1],
                            20
                    );

                    if (mapCursorBlink / 5 == 0) {
                        graphics.drawRegion(
                                letterImages[2],
                                0, 0, 9, 20,
                                0,
                                cursorPositions[i << 1],
                                cursorPositions[(i << 1) + 1] - 24,
                                20
                        );
                    } else {
                        graphics.drawRegion(
                                letterImages[2],
                                9, 0, 9, 20,
                                0,
                                cursorPositions[i << 1],
                                cursorPositions[(i << 1) + 1] - 24,
                                20
                        );
                    }
                } else if (Stage.getState(i - 1) == 1) {
                    graphics.drawRegion(
                            letterImages[1], 0, 8, 10, 8, 0,
                            cursorPositions[i << 1],
                            cursorPositions[(i << 1) + 1],
                            20
                    );
                } else {
                    graphics.drawRegion(
                            letterImages[1], 60, 0, 10, 8, 0,
                            cursorPositions[i << 1],
                            cursorPositions[(i << 1) + 1],
                            20
                    );
                }
            }

            currentDbg = 6;

            String[] descLines;

            // regionNames and regionTexts are indexed by findGroup(gameMode). Index 8 is the
            // fallback text, used when the group is negative or is above 0 with its preceding
            // group inactive. Both arrays therefore need at least nine entries.
            if (findGroup(gameMode) > 0 && stage.isActive(findGroup(gameMode) - 1)
                    || findGroup(gameMode) == 0) {

                descLines = splitString(regionTexts[findGroup(gameMode)]);

                graphics.setColor(0);
                // The black copy goes first, one pixel right and one pixel up, and the colored
                // text is drawn over it as a drop shadow.
                graphics.drawString(
                        regionNames[findGroup(gameMode)],
                        getWidth() / 2 + 1,
                        10,
                        17
                );

                graphics.setColor(65382);
                graphics.drawString(
                        regionNames[findGroup(gameMode)],
                        getWidth() / 2,
                        11,
                        17
                );

            } else {

                currentDbg = 7;
                descLines = splitString(regionTexts[8]);

                graphics.setColor(0);
                graphics.drawString(regionNames[8], getWidth() / 2 + 1, 10, 17);

                graphics.setColor(14733480);
                graphics.drawString(regionNames[8], getWidth() / 2, 11, 17);
            }

            currentDbg = 4;

            byte[] lineOffsets = new byte[4];
            lineOffsets[0] = 20;
            lineOffsets[1] = 10;

            currentDbg = 5;

            for (int i = 0; i < descLines.length; i++) {
                graphics.setColor(0);

                graphics.drawString(
                        descLines[i],
                        5,
                        240 + i * 20 + 1 + lineOffsets[descLines.length - 1] + 3,
                        20
                );

                graphics.setColor(16766335);

                graphics.drawString(
                        descLines[i],
                        4,
                        240 + i * 20 + lineOffsets[descLines.length - 1] + 3,
                        20
                );
            }

            // Advanced only when the whole frame drew without an exception, so a failing frame
            // holds the blink still.
            mapCursorBlink++;

        } catch (Exception ex) {
            System.out.println(
                    new StringBuffer()
                            .append("drawSelectScene errror  ")
                            .append(ex)
                            .append(",debug ")
                            .append(currentDbg)
                            .toString()
            );
        }
    }


    /**
     * Splits on '&' and keeps only the segments that end in '&'. "a&b&" gives {"a","b"}, "a&b"
     * gives {"a"}, text with no '&' gives an empty array, and "&&" yields an empty segment. A null
     * argument is caught here and null is returned.
     */
    private static String[] splitString(String detail) {
        try {
            Vector vector = new Vector();
            int index = 0;
            for (int i = 0; i < detail.length(); i++) {
                if (detail.charAt(i) == '&') {
                    vector.addElement(detail.substring(index, i));
                    index = i + 1;
                }
            }
            String[] result = new String[vector.size()];
            vector.copyInto(result);
            return result;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("retunStr error  = ").append(ex).toString());
            return null;
        }
    }


    private void drawCredits(Graphics graphics) {
        // autoTimer only counts once creditsY is 220 or less, and it is held at 56.
        if (creditsY <= 220 && autoTimer++ >= 56) autoTimer = 56;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        StageRenderer.drawRain(graphics, 2);
        StageRenderer.setFullClip(graphics);
        graphics.setColor(16777215);

        // creditsY serves as the y of the first line, and the lines are 20 px apart.
        for (int index = 0; index < ResourceLoader.creditLines.length; index++) {
            graphics.drawString(ResourceLoader.creditLines[index], getWidth() / 2, index * 20 + creditsY, 17);
        }

        // Black bands above y = 80 and below y = 240 hide text outside the window, with red rules
        // at 80 and 239.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 80);
        graphics.setColor(0);
        graphics.fillRect(0, 240, 240, 80);
        graphics.setColor(16711680);
        graphics.fillRect(0, 239, 240, 1);
        graphics.fillRect(0, 80, 240, 1);
        graphics.setColor(16777215);
        // blinkTimer is advanced before it is read and wraps to 0 after the last index, so every
        // pattern entry is visited. The same field sets the square size in drawGrid.
        if (blinkTimer < BLINK_PATTERN.length - 1) {
            ++blinkTimer;
        } else {
            blinkTimer = 0;
        }
        if (BLINK_PATTERN[blinkTimer] == 1) {
            graphics.drawString(ResourceLoader.promptTexts[25], 240 - font.stringWidth(ResourceLoader.promptTexts[25]) - 10, 297, 20);
        }
    }


    private void drawGaming(Graphics g)
    {
        // step records the last step reached so the catch can report where drawing failed. The
        // catch also stops one failing layer from escaping paint.
        int step = 0;
        try {
            step = 2000;
            // The viewport rectangle is kept for this frame and used to cull monsters.
            this.viewRect = this.getViewport();
            step = 2001;
            drawByStage(g);
            step = 1;
            if (this.hazards != null) {
                for (int i = 0; i < this.hazards.length; i++) {
                    // Skip monsters that are inactive, hidden or off screen, or whose action is 7,
                    // 9 or 10.
                    if (this.hazards[i].alive
                            && this.hazards[i].visible
                            && rectsOverlap(
                            this.hazards[i].getRect(), this.viewRect)
                            && this.hazards[i].action != 9
                            && this.hazards[i].action != 7
                            && this.hazards[i].action != 10)
                        this.hazards[i].draw(g);
                }
            }
            step = 2;
            drawObjects(g, this.mapItems);
            step = 333;
            drawObjects(g, this.movingPlatforms);
            step = 3334;
            drawObjects(g, this.triggers);
            step = 6;
            drawItems(g, this.sprites);
            try {
                if (this.mapObjects != null) {
                    for (int i = 0; i < this.mapObjects.length; i++) {
                        if (this.mapObjects[i].isVisible()) {
                            if (rectsOverlap(
                                    this.mapObjects[i].getBounds(), this
                                            .getViewport())) {
                                this.mapObjects[i].paint(g);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception in one map object skips the remaining ones for this frame only; the
                // later layers still draw.
                System.out.println(new StringBuffer(" ex = ").append(ex)
                        .append(" bug = ").append(-1).append("  harmCut.length = ")
                        .append(this.mapObjects.length).toString());
            }

            drawMonsters(g, this.hazards);
            if (gameMode == 3) {
                // battleTimer cycles from 0 to demoTextFrames.length - 1 and picks the frame used
                // by both banner tiles.
                if (this.battleTimer >= (demoTextFrames.length - 1))
                    this.battleTimer = 0;
                else
                    this.battleTimer++;
                StageRenderer.setFullClip(g);
                StageRenderer.drawGridTile(
                        g, 0, 0 - this.viewY + 10, 240, 48,
                        demoTextFrames[this.battleTimer],
                        this.tileImages[38]);
                // The bottom banner uses a third of tileImages[39]'s height.
                StageRenderer.drawGridTile(
                        g, 0,
                        288 - this.viewY + 64 - 10, 240,
                        this.tileImages[39].getHeight() / 3,
                        demoTextFrames[this.battleTimer],
                        this.tileImages[39]);
            }
            step = 8;
            // The special's screen fill (slotFlags[1], drawBackground) hides the map and its
            // objects; the fighters and effects drawn after it stay visible.
            drawBackground(g);
            drawOverlay(g, this.slotFlags[0], 25);
            drawSpecialEffects(g, this.effects);
            step = 11;
            drawWaveEnemies(g);
            step = 12;
            drawNearbyObjects(g, this.actors);
            if (this.pet.visible)
                this.pet.draw(g);
            drawStateOverlay(g, 0);
            drawStateOverlay(g, 1);
            step = 13;
            drawObjects(g, this.balls);
            step = 14;
            drawObjects(g, this.bullets);
            step = 15;
            drawObjects(g, this.decorations);
            step = 9;
            drawEffects(g, this.effects);
            drawHud(g);
            step = 17;
            fade:
            if (this.currentScene == 8 || this.currentScene == 9) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, this.fadeOffset);
                g.fillRect(0, 320 - this.fadeOffset, 240,
                        this.fadeOffset);
                // After cutsceneDone the bars shrink by 8 per frame (32, 24, 16, 8, 0). At 0,
                // endCutscene(0) is called and the rest of the block is skipped.
                if (this.cutsceneDone) {
                    if (this.fadeOffset == 0) {
                        this.endCutscene((byte) 0);
                        break fade;
                    }
                    this.fadeOffset = Math.max(this.fadeOffset - 8, 0);
                }
                if (this.fadeOffset != 32 && !this.cutsceneDone)
                    this.fadeOffset += 4;
            }
            step = 23;
            try {
                demoEffect:
                if (gameMode != 1) {
                    if (gameMode == 3) {
                        // In mode 3 the bottom band is twice the height of the top band. Red
                        // 1-pixel lines mark the inner edges.
                        if (this.currentScene == 4) {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0);
                            g.fillRect(0, 0, 240, this.fadeBand);
                            g
                                    .fillRect(
                                            0,
                                            320 - (this.fadeBand << 1),
                                            240,
                                            this.fadeBand << 1);
                            g.setColor(0xff0000);
                            g.fillRect(0, 320 - (this.fadeBand << 1), 240, 1);
                            g.fillRect(0, this.fadeBand, 240, 1);
                            // Bands grow by 6 up to 30 (five frames) and shrink by 10 after
                            // cutsceneDone (30, 20, 10, 0). Reaching 0 ends in endCutscene(0).
                            if (this.cutsceneDone) {
                                if (this.fadeBand == 0) {
                                    this.endCutscene((byte) 0);
                                    break demoEffect;
                                }
                                this.fadeBand = Math.max(this.fadeBand - 10, 0);
                            }
                            if (this.fadeBand != 30 && !this.cutsceneDone)
                                this.fadeBand += 6;
                        }
                    } else if (this.currentScene == 4
                            || this.currentScene == 5) {
                        g.setColor(0xffffff);
                        g.setClip(0, 0, 240, 320);
                        // The flash runs only on the last step of the player's demo script, and
                        // only while that step is command 100 with its timer at most 20.
                        if (isBossStage()
                                && this.player.scriptIndex == (ResourceLoader.actorScripts[this.player.scriptId].length - 1)) {
                            // flash pattern: every other step fills the screen white
                            byte[] flashPattern = new byte[16];
                            flashPattern[0] = 1;
                            flashPattern[2] = 1;
                            flashPattern[4] = 1;
                            flashPattern[6] = 1;
                            flashPattern[8] = 1;
                            flashPattern[10] = 1;
                            flashPattern[12] = 1;
                            flashPattern[14] = 1;
                            if (this.player.scriptEntry[0] == 100) {
                                if (player.timer <= 20) {
                                    // pulseIndex moves up one per frame and then holds at 15. The
                                    // white fill falls on even indices, so the screen flashes
                                    // every other frame and stops once index 15 is reached.
                                    // pulseIndex is not reset in this method.
                                    if (this.pulseIndex < flashPattern.length - 1)
                                        this.pulseIndex++;
                                    else
                                        this.pulseIndex = flashPattern.length - 1;
                                    if (flashPattern[this.pulseIndex] == 1) {
                                        g.fillRect(0, 0, 240, 320);
                                    }
                                }
                            }
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, 240, this.fadeBand);
                        // The bottom band is 16 pixels taller than the top band.
                        g.fillRect(0, 320 - this.fadeBand - 16, 240,
                                this.fadeBand + 16);
                        g.setColor(0xff0000);
                        g.fillRect(0, this.fadeBand, 240, 1);
                        g.fillRect(0, 320 - this.fadeBand - 16, 240, 1);
                        if (this.cutsceneDone) {
                            if (this.fadeBand == 0) {
                                this.endCutscene((byte) 0);
                                break demoEffect;
                            }
                            this.fadeBand = Math.max(this.fadeBand - 10, 0);
                        }
                        if (this.fadeBand != 30 && !this.cutsceneDone)
                            this.fadeBand += 6;
                    }
                }
            } catch (Exception ex) {
                System.out
                        .println(new StringBuffer(
                                "drawDemoEffect error =  ").append(ex)
                                .append("debug = ").append(0).toString());
            }
            drawTalkBox(g);
            StageRenderer.drawFade(g);
            step = 24;
            drawOverlay(g, this.slotFlags[3], 25);
            step = 27;
            // Script commands 104 and 105 both fade the screen. Only 104 passes true.
            if (this.activeActor.scriptEntry != null) {
                if (this.activeActor.scriptEntry[0] == 104
                        || this.activeActor.scriptEntry[0] == 105)
                    StageRenderer.drawScreenFade(g,
                            this.activeActor.scriptEntry[0] == 104, 25);
            }
            drawStateOverlay(g, 2);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("drawGaming error").append(
                            ex).append(" debug =  ").append(step)
                    .toString());
        }
    }


    private void drawStateOverlay(Graphics g, int layer)
    {
        switch (layer) {
            case 0:
                if (this.effectsEnabled) {
                    StageRenderer.setFullClip(g);
                    // creditTimer steps through exitPromptBob as a per-frame vertical offset and
                    // wraps to 0 after the last entry.
                    if (creditTimer++ >= exitPromptBob.length - 1)
                        creditTimer = 0;
                    // exitPromptFrames[effectFrame] picks a 29-pixel column of tileImages[66]. The
                    // image is drawn 15 pixels left of and 70 pixels above the player.
                    g
                            .drawRegion(
                                    tileImages[66],
                                    exitPromptFrames[this.effectFrame] * 29,
                                    0,
                                    29,
                                    29,
                                    0,
                                    this.player.posX
                                            - this.viewX - 15,
                                    this.player.posY
                                            - this.viewY - 70
                                            + exitPromptBob[creditTimer], 20);
                    // effectFrame cycles 0, 1, 2, 3, so exitPromptFrames needs at least four
                    // entries.
                    this.effectFrame = this.effectFrame > 2 ? 0
                            : this.effectFrame + 1;
                }
                break;
            case 1:
                if (announceActive) {
                    StageRenderer.setFullClip(g);
                    // The colour alternates between red and white on every frame.
                    if (announceBlink++ % 2 == 0)
                        g.setColor(0xff0000);
                    else
                        g.setColor(0xffffff);
                    g.drawString(subWeaponNames[PlayerActor.currentWeapon],
                            this.player.posX - 30 - this.viewX,
                            this.player.posY - 40 - announceTimer
                                    - this.viewY, 20);
                    // The text rises 2 pixels per frame. It is drawn at timer values 0 through 50,
                    // which is 26 frames, and then all three announce fields reset.
                    if (announceTimer >= 50) {
                        announceActive = false;
                        announceBlink = 0;
                        announceTimer = 0;
                    } else
                        announceTimer += 2;
                }
                break;
            case 2:
                // Hints appear only in gameMode 0 with currentScene 0 and a nonzero fadeBand. When
                // several conditions hold, their hints draw in the same spot and the last one ends
                // up on top. Anchor 17 centres the item horizontally on its top edge.
                if (gameMode == 0 && this.currentScene == 0
                        && this.fadeBand != 0)
                {
                    if (!this.stage.isActive(Stage.getIndex())) {
                        StageRenderer.setFullClip(g);
                        g.drawImage(this.buttonImages[1], this.getWidth() / 2,
                                this.getHeight() / 2 - 40 - 48, 17);
                        g.setColor(0xffffff);
                        g.drawString(hintTexts[0], this.getWidth() / 2,
                                this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if (hubHints[0] == 2 && hubHints[1] != 2) {
                        StageRenderer.setFullClip(g);
                        g.drawImage(this.buttonImages[1], this.getWidth() / 2,
                                this.getHeight() / 2 - 40 - 48, 17);
                        g.setColor(0xffffff);
                        g.drawString(hintTexts[1], this.getWidth() / 2,
                                this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if (hubHints[1] == 2 && hubHints[2] == 0) {
                        StageRenderer.setFullClip(g);
                        g.drawImage(this.buttonImages[1], this.getWidth() / 2,
                                this.getHeight() / 2 - 40 - 48, 17);
                        g.setColor(0xffffff);
                        g.drawString(hintTexts[2], this.getWidth() / 2,
                                this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void drawTitleCarousel(Graphics g, int count)
    {
        // The offset moves 20 pixels per frame. At ±60, three frames later, the slide ends, the
        // offset resets and the index steps, wrapping within count.
        if (this.carouselLeftPending && (carouselOffset -= (20)) % 60 == 0) {
            this.carouselLeftPending = false;
            carouselOffset = 0;
            carouselIndex = carouselIndex == count - 1 ? 0
                    : ++carouselIndex;
        }
        // A right slide steps the index backwards, and from 0 it wraps to count - 1.
        if (this.carouselRightPending && (carouselOffset += (20)) % 60 == 0) {
            this.carouselRightPending = false;
            carouselOffset = 0;
            carouselIndex = carouselIndex == 0 ? count - 1
                    : --carouselIndex;
        }
        // Labels are 60 pixels apart. Slot 2 holds the current index at x = 104 + offset, and
        // that label is redrawn in yellow afterwards. (count - 2 + slot + carouselIndex) % count
        // stays non-negative only when count >= 2.
        for (int slot = 0; slot < count; slot++) {
            g.setColor(6316341);
            g.drawString(
                    StageRenderer.menuLabels[(count - 2 + slot + carouselIndex)
                            % count], 104 + (slot - 2) * 60 + carouselOffset, 64,
                    20);
        }
        g.setColor(0xffff00);
        g.drawString(StageRenderer.menuLabels[carouselIndex],
                104 + carouselOffset, 64, 20);
        // The arrow lines animate only while no slide is running. frame cycles 0 to 3, moving the
        // two lines in opposite directions.
        if (carouselOffset == 0) {
            int frame;
            if (this.animFrame <= 2) {
                frame = this.animFrame;
                this.animFrame = frame + 1;
            } else {
                frame = 0;
                this.animFrame = 0;
            }
            StageRenderer.drawArrowMarks(g, frame + 104 - 10, 74, 2, 0xffff00);
            StageRenderer.drawArrowMarks(g, 146 - frame + 4, 74, 3, 0xffff00);
        }
    }


    private void drawMenuItems(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        // Nothing is drawn until panelHalfWidth reaches the panel width.
        if (this.panelHalfWidth >= this.panelImages[0].getWidth()) {
            // The highlight sits at y = 127 + 24 * cursorY. It is drawn at x 56 and again at x 155
            // with transform 1.
            g.drawImage(this.backgroundImages[1], 56, 127 + this.cursorY
                    * 24, 20);
            StageRenderer.drawRegionTransform(g, 0, 0, this.backgroundImages[1]
                            .getWidth(), this.backgroundImages[1].getHeight(),
                    155, 127 + this.cursorY * 24, 1,
                    this.backgroundImages[1]);
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < 4; i++) {
                int rgb = i == this.cursorY ? 15725445 : 6316341;
                // Row y = (320 - panel height) / 2 + 76 + 24 per row. With a 200-pixel panel, row 0
                // is at 136.
                this.drawOutlinedString(g, menuLabels[i], this.getWidth() / 2,
                        (320 - this.panelImages[0].getHeight() >> 1) + 76
                                + i * 24, 17, 0, rgb);
            }
        }
    }


    private void drawInfoList(Graphics g)
    {
        StageRenderer.setFullClip(g);
        for (int i = 0; i < 6; i++)
            g.drawImage(this.panelImages[3], 35, 118 + i * 24, 20);
        for (int i = 0; i < Stage.states.length; i++) {
            g.setColor(15720008);
            // State 0 uses the normal colour. State 1 uses a darker colour and is struck through.
            if (Stage.states[i] == 0)
                g.drawString(questTexts[i], 37, 95 + i * 24, 20);
            if (Stage.states[i] == 1) {
                g.setColor(8550184);
                g.drawString(questTexts[i], 37, 95 + i * 24, 20);
                g.drawLine(35, 103 + i * 24, 98, 103 + i * 24);
            }
        }
        // Descriptions follow the 8 quest names: they start at questTexts[8] and are offset by
        // the current stage index, so questTexts needs index + 9 entries.
        String text = questTexts[Stage.getIndex() + 8];
        String[] lines = this.splitString(text);
        g.setColor(0);
        // The description is drawn only when the stage is active. The black pass 1 pixel down and
        // right is a shadow under the white text.
        if (this.stage.isActive(Stage.getIndex())) {
            for (int i = 0; i < lines.length; i++)
                g.drawString(lines[i], 114, 98 + i * 20, 20);
            g.setColor(16777215);
            for (int i = 0; i < lines.length; i++)
                g.drawString(lines[i], 113, 97 + i * 20, 20);
        }
    }


    private void drawDebugValues(Graphics g)
    {
        try {
            // debugStep marks progress so the catch message shows the last step reached.
            this.debugStep = 1;
            g.setClip(0, 0, 240, 320);
            this.debugStep = 2;
            g.setColor(0);
            this.debugStep = 3;
            // values has six entries, and both loops read six labels and values, so statusLabels
            // needs at least six entries.
            int values[] = { this.player.parts[7].value,
                    this.player.parts[5].value,
                    this.player.parts[0].value,
                    this.player.parts[1].value,
                    this.player.parts[3].value
                            + PlayerActor.weaponBonus[0],
                    this.player.parts[4].value};
            this.debugStep = 4;
            for (int i = 0; i < 6; i++)
                g.drawString(new StringBuffer(String.valueOf(statusLabels[i]))
                        .append(":            ").append(values[i]).toString(), 61, 111 + i * 24,
                        20);
            this.debugStep = 5;
            g.setColor(0xffffff);
            for (int i = 0; i < 6; i++)
                g.drawString(new StringBuffer(String.valueOf(statusLabels[i]))
                        .append(":            ").append(values[i]).toString(), 60, 110 + i * 24,
                        20);
            this.debugStep = 6;
        } catch (Exception ex) {
            System.out
                    .println(new StringBuffer("doing=========")
                            .append(ex)
                            .append("debug11===================")
                            .append(this.debugStep)
                            .toString());
        }
    }


    private void drawCursor(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        int i;
        // Uses the first threshold with gameMode <= expThresholds[i] and shows cursorImages[1 +
        // i]. If gameMode is above every threshold, no image is drawn.
        for (i = 0; i < expThresholds.length; i++)
            if (gameMode > expThresholds[i]);
            else {
                if (gameMode == 0)
                    g.drawImage(this.cursorImages[1 + i], 113, 172, 20);
                else
                    g.drawImage(this.cursorImages[1 + i], 53, 141, 20);
                break;
            }
        // Four-frame blink: image 0 while the counter is 0 to 2, then image 9 shifted 1 pixel on
        // the fourth frame, then reset. cursorXs and cursorYs are indexed by gameMode, so gameMode
        // must not be the initial -1 here.
        if (this.cursorBlinkTimer <= 2) {
            g.drawImage(this.cursorImages[0],
                    this.cursorXs[gameMode],
                    this.cursorYs[gameMode], 20);
            this.cursorBlinkTimer++;
        } else if (this.cursorBlinkTimer > 2) {
            g.drawImage(this.cursorImages[9],
                    this.cursorXs[gameMode] + 1,
                    this.cursorYs[gameMode] + 1, 20);
            this.cursorBlinkTimer = 0;
        }
    }


    private void drawMapTitle(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        // The panel pair is centred: x = (240 - 2w) / 2. A 100-pixel panel starts at 20 and its
        // mirror at 120.
        g.drawImage(this.panelImages[0], (240 - (this.panelImages[0]
                        .getWidth() << 1)) / 2,
                (320 - this.panelImages[0].getHeight()) / 2, 20);
        // right half is the left panel drawn mirrored
        g.drawRegion(this.panelImages[0], 0, 0, this.panelImages[0]
                        .getWidth(), this.panelImages[0].getHeight(),
                2, (240 - (this.panelImages[0]
                        .getWidth() << 1)) / 2 + this.panelImages[0].getWidth(), (320 - this.panelImages[0]
                        .getHeight()) / 2, 20);
        g.setColor(15589446);
        g.drawString("地图", 120, 66, 17);
        int i;
        // Same threshold search and blink as in drawCursor, and they share the cursorBlinkTimer
        // counter.
        for (i = 0; i < expThresholds.length; i++)
            if (gameMode > expThresholds[i]);
            else {
                if (gameMode == 0)
                    g.drawImage(this.cursorImages[1 + i], 113, 172, 20);
                else
                    g.drawImage(this.cursorImages[1 + i], 53, 141, 20);
                break;
            }
        if (this.cursorBlinkTimer <= 2) {
            g.drawImage(this.cursorImages[0],
                    this.cursorXs[gameMode],
                    this.cursorYs[gameMode], 20);
            this.cursorBlinkTimer++;
        } else if (this.cursorBlinkTimer > 2) {
            g.drawImage(this.cursorImages[9],
                    this.cursorXs[gameMode] + 1,
                    this.cursorYs[gameMode] + 1, 20);
            this.cursorBlinkTimer = 0;
        }
    }


    private void drawTalkBox(Graphics g)
    {
        // Draws nothing unless talkOpen is set and talkPageIndex is not -1.
        if (!this.talkOpen)
            return;
        if (this.talkPageIndex == -1)
            return;
        // The first text line sits 15 pixels below the top of the bottom bar. Lines are 21 pixels
        // apart, starting at x = 15.
        int textTop = 320 - this.bottomBarImage.getHeight() + 15;
        int lineY = textTop;
        int lineGap = 21;
        int lineCount = 2;
        int textX = 15;
        String text = this.talkText;
        int step = 0;
        try {
            // Once the reveal has passed the page end, the whole page (pageEnd + 1
            // characters) is shown at once on every frame.
            if (this.pageShown) {
                this.blinkTimer = this.pageEnd + 1;
            } else {
                // reveal text one character per frame, up to the current page end
                int end = 22 + this.talkScrollCount * 11;
                // Clamp to the last index so blinkTimer stops at text.length() and substring(0,
                // blinkTimer) stays in range.
                if (end >= text.length())
                    end = text.length() - 1;
                if (this.blinkTimer <= end)
                    this.blinkTimer++;
                else
                    this.pageShown = true;
                this.pageEnd = (short) end;
            }
            step = 1;
            String shown = text.substring(0, this.blinkTimer);
            step = 2;
            g.setClip(0, 0, 240, 320);
            String lines[] = new String[30];
            this.debugValue = 1;
            int barH = this.bottomBarImage.getHeight()
                    - 3;
            int portraitH = this.portraitImage.getHeight();
            int stripCount = portraitH / 10;
            int portraitW = this.portraitImage.getWidth();
            int portraitX = 0;
            // subState 1 puts the portrait against the right edge. subState is also the transform
            // passed when the portrait is drawn.
            if (this.subState == 1)
                portraitX = 240 - this.portraitImage.getWidth();
            else
                portraitX = 0;
            this.portraitWipe++;
            if (this.portraitWipe >= 10)
                this.portraitWipe = 10;
            this.debugValue = 2;
            // The portrait wipes in as 10-pixel strips. Each strip's drawn height grows by one per
            // frame until it reaches 10. Rows past the last full multiple of 10 are never drawn.
            if (this.speakerStyle == 2) {
                for (int strip = 0; strip < stripCount; strip++)
                    StageRenderer.drawRegionTransform(g, 0, strip * 10,
                            portraitW, this.portraitWipe, portraitX, 320 - barH - portraitH
                                    + strip * 10, this.subState,
                            this.portraitImage);
            }
            this.debugValue = 3;
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.bottomBarImage, 0,
                    320 - this.bottomBarImage.getHeight(), 20);
            StageRenderer.drawRegionTransform(g, 0, 0, StageRenderer.widthOf(this.bottomBarImage),
                    StageRenderer.heightOf(this.bottomBarImage), StageRenderer.widthOf(this.bottomBarImage),
                    320 - this.bottomBarImage.getHeight(), 1,
                    this.bottomBarImage);
            this.debugValue = 4;
            StageRenderer.setFullClip(g);
            int lineStart = 0;
            int lineLength = 0;
            this.lastTalkLine = 0;
            this.debugValue = 5;
            // Split the revealed text into lines. lines[lastTalkLine] is rebuilt on each character,
            // so it always ends at the newest one. lines has room for 30 lines.
            for (int pos = 0; pos < shown.length(); pos++) {
                if (this.lastTalkLine == 0) {
                    // The first line shares its row with the speaker name. It holds 11 characters
                    // minus the name's width counted in widths of the reference glyph. Later lines
                    // hold 11.
                    if (lineLength == 11
                            - (font
                            .stringWidth(speakerNames[this.speakerIndex]) / font
                            .stringWidth("任")))
                    {
                        this.lastTalkLine++;
                        lineStart = pos;
                        lineLength = 0;
                    }
                } else if (lineLength == 11) {
                    this.lastTalkLine++;
                    lineStart = pos;
                    lineLength = 0;
                }
                lines[this.lastTalkLine] = shown.substring(lineStart, pos + 1);
                lineLength++;
            }
            this.debugValue = 7;
            g.setClip(0, 0, 240, 320);
            int nameW = font
                    .stringWidth(speakerNames[this.speakerIndex]);
            // Only two lines are shown, starting at line talkTopLine. Slots that were never filled
            // are null and are skipped.
            for (int row = 0; row < lineCount; row++) {
                if (lines[this.talkTopLine + row] == null)
                    continue;
                if (this.talkTopLine + row == 0) {
                    g.setColor(0);
                    g.drawString(speakerNames[this.speakerIndex], textX + 1, lineY + row
                            * lineGap + 1, 20);
                    g.setColor(fontColors[this.speakerStyle]);
                    g.drawString(speakerNames[this.speakerIndex], textX, lineY + row * lineGap,
                            20);
                    g.setColor(0);
                    g.drawString(lines[this.talkTopLine + row], textX + 1 + nameW, lineY
                            + row * lineGap + 1, 20);
                    g.setColor(16750899);
                    g.drawString(lines[this.talkTopLine + row], textX + nameW, lineY + row
                            * lineGap, 20);
                } else {
                    g.setColor(0);
                    g.drawString(lines[this.talkTopLine + row], textX + 1, lineY + row
                            * lineGap + 1, 20);
                    g.setColor(16750899);
                    g
                            .drawString(lines[this.talkTopLine + row], textX, lineY + row
                                    * lineGap, 20);
                }
            }
        } catch (Exception ex) {
            System.out
                    .println(new StringBuffer("drawIntroduce error = ")
                            .append(ex).append(" debug = ").append(step)
                            .append(" count = ").append(this.blinkTimer)
                            .append(" legth = ").append(text.length())
                            .append("beginKey = ")
                            .append(this.pageShown).append(
                                    "temp_key ").append(this.talkScrollCount)
                            .append("saveFontNum = ").append(
                                    this.pageEnd).toString());
        }
    }


    private void drawLoading(Graphics g) {
        // debug records how far the try got, for the log message.
        int debug = 0;
        try {
            debug = 1;
            g.drawImage(backgroundImages[0], 0, 0, 20);
            for (int i = 0; i < attackHelp.length; i++) {
                drawOutlinedString(g, attackHelp[i], getWidth() / 2, 100 + (i * 25), 17, 16777215, 0);
            }
            g.setColor(16777215);
            // When the bar reaches the image width it is held there and loadDoneMark is armed: 64
            // when currentState is 1, otherwise 10.
            if (autoTimer >= backgroundImages[3].getWidth()) {
                autoTimer = backgroundImages[3].getWidth();
                loadDoneMark = currentState == 1 ? 64 : 10;
            } else if (!fastLoad) {// 这个加载比较慢
                // In slow mode the last 80 px advance 2 px only every tenth call. That makes them
                // about 400 frames, against 40 frames for the same distance earlier.
                if (autoTimer >= backgroundImages[3].getWidth() - 80) {
                    if (pendingTimer++ % 10 == 0) {
                        autoTimer += 2;
                    }
                } else {
                    autoTimer += 2;

                }
            } else {// 这个加载比较快
                autoTimer += 10;
            }

            g.drawImage(backgroundImages[2], 240 - backgroundImages[2].getWidth(), 280, 17);

            // Only the first autoTimer pixels of the bar image are drawn, 16 rows high. The bar is
            // centred on the 240-px screen and then shifted 4 px left.
            StageRenderer.drawRegionTransform(g, 0, 0, autoTimer, 16, (240 - backgroundImages[3].getWidth()) / 2 + 8 - 12, 280, 0, backgroundImages[3]);

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawLoading  error =  ").append(ex).append(",debug ").append(debug).toString());
        }
    }


    private void drawTextMenu(Graphics g, String[] text) {
        switch (currentState) {
            case 7:
            case 6:
                g.drawImage(backgroundImages[0], 0, 0, 20);
                drawTextPage(g, text, cursorX);
                g.setColor(0xffffff);
                g.drawString(String.valueOf(cursorX + 1), 108, 287, 20);
                g.drawString("/", 120, 287, 20);
                // The page count rounds up: 7 lines at 3 per page gives 3 pages. linesPerPage must
                // be non-zero here.
                g.drawString(String.valueOf(text.length % linesPerPage != 0 ? text.length / linesPerPage + 1 : text.length / linesPerPage),
                        130, 287, 20);
                if (animFrame <= 2) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }
                g.setClip(0, 0, 240, 320);
                drawBackButton(g);
                break;
            case 9:
                StageRenderer.setFullClip(g);
                g.drawImage(backgroundImages[0], 0, 0, 20);
                drawTextPage(g, text, mainMenuCursor);
                //draw pages
                g.setColor(0xffffff);
                g.drawString(String.valueOf(mainMenuCursor + 1), 108, 287, 20);
                g.drawString("/", 120, 287, 20);
                g.drawString(String.valueOf(text.length % linesPerPage != 0 ? text.length / linesPerPage + 1 : text.length / linesPerPage),
                        130, 287, 20);
                if (animFrame <= 2) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }


                g.setClip(0, 0, 240, 320);
                //draw cancel button
                drawBackButton(g);
                break;
        }
    }


    private static void drawBackButton(Graphics g) {
        g.setColor(0);
        // The label is right-aligned by two widths of a full-width glyph plus a margin, with a
        // black copy 1 px down-right for a shadow. font must be set before this runs.
        g.drawString("返回", 240 - (font.stringWidth("王") << 1) - 9, 301, 20);
        g.setColor(0xffffff);
        g.drawString("返回", 240 - (font.stringWidth("王") << 1) - 10, 300, 20);
    }


    private static void drawTitleScreen(Graphics g) {
        g.setColor(0x00000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(ResourceLoader.sceneImages[0], 120, 16, 17);

        g.drawImage(ResourceLoader.logoImages[3], 120, 80 + ResourceLoader.sceneImages[0].getHeight(), 17);
    }


    private void drawRollLogo(Graphics g) {
        int debug = 0;
        try {

            int entry;
            int x;
            int y;
            int image;

            idleTicks++;
            // frameSequence is played as a loop of one entry per call. A negative entry draws
            // nothing that frame.
            if (idleTicks > frameSequence.length - 1) {
                idleTicks = 0;
            }

            entry = frameSequence[idleTicks];
            if (entry < 0) {
                return;
            }

            // each part is four shorts: image id, frame id, x, y
            short[] parts = hitboxes[entry];
            // Both the image id and the frame id are 1-based, and the frame id's sign is dropped.
            // Trailing values that do not fill a group of four are ignored, and parts whose image
            // is null are skipped.
            for (int part = 0; part < parts.length / 4; part++) {
                short[] region = frameData[Math.abs(parts[(part << 2) + 1]) - 1];
                x = parts[(part << 2) + 2];
                y = parts[(part << 2) + 3];
                image = parts[part << 2] - 1;

                if (ResourceLoader.logoImages[image] != null) {
                    StageRenderer.drawRegionTransform(g,
                            region[0], region[1], region[2], region[3],
                            x + 32, y + 39,
                            0, ResourceLoader.logoImages[image]);
                }
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawRollLogo er: ").append(ex).toString());
        }


    }


    private static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // eight neighbour offsets (dx, dy) for the outline
        byte[] offsets = new byte[16];
        offsets[0] = -1;
        offsets[1] = -1;
        offsets[2] = -1;
        offsets[3] = 0;
        offsets[4] = -1;
        offsets[5] = 1;
        offsets[6] = 0;
        offsets[7] = 1;
        offsets[8] = 1;
        offsets[9] = 1;
        offsets[10] = 1;
        offsets[11] = 0;
        offsets[12] = 1;
        offsets[13] = -1;
        offsets[14] = 0;
        offsets[15] = -1;

        byte[] deltas = offsets;
        g.setColor(outlineColor);
        // Draws the text eight times in the outline colour at each neighbouring pixel, then once
        // in colour on top. The anchor is always 17.
        for (int k = 0; k < deltas.length >> 1; k++) {
            g.drawString(text, x + deltas[k << 1], y + deltas[(k << 1) + 1], 17);
        }

        g.setColor(color);
        g.drawString(text, x, y, 17);
    }


    private void drawTextPage(Graphics g, String[] text, int page) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        // A page shows lines page*linesPerPage up to but not including (page+1)*linesPerPage, cut
        // at the end of text, spaced 30 px from y 40. Each line is drawn black 1 px down-right and
        // then white, for a shadow.
        int end = ((page + 1) * linesPerPage > text.length ? text.length : (page + 1) * linesPerPage);
        for (int i = page * linesPerPage; i < end; i++) {
            g.setColor(0);
            g.drawString(text[i], getWidth() / 2 + 1, 41 + (i - page * linesPerPage) * 30, 17);
            g.setColor(16777215);
            g.drawString(text[i], getWidth() / 2, 40 + (i - page * linesPerPage) * 30, 17);
        }

        // redraw highlighted keywords in colour over the plain text
        for (int k = page * linesPerPage; k < end; k++) {
            for (int i = 0; i < helpMenuItems.length; i++) {
                // Every occurrence of every keyword is redrawn, overlapping ones included. The x
                // position is the left edge of the line centred on 240 px plus the width of the
                // prefix, so it matches the plain text only when getWidth() is 240.
                for (int p = 0; p <= text[k].length() - helpMenuItems[i].length(); p++) {
                    String prefix = text[k].substring(0, p);
                    String word = text[k].substring(p, p + helpMenuItems[i].length());

                    if (word.equals(helpMenuItems[i])) {
                        g.setColor(0);
                        g.drawString(text[k].substring(p, p + helpMenuItems[i].length()),
                                (240 - font.stringWidth(text[k])) / 2 + (font.stringWidth(prefix)) + 1, 41 + (k - page * linesPerPage) * 30, 20);
                        g.setColor(5350142);
                        g.drawString(text[k].substring(p, p + helpMenuItems[i].length()),
                                (240 - font.stringWidth(text[k])) / 2 + (font.stringWidth(prefix)), 40 + (k - page * linesPerPage) * 30, 20);
                    }
                }
            }
        }

    }


    private void updateScrollOffsets() {
        // Layers 0 and 1 scroll 1 and 2 px per tick and wrap to their step once past their image
        // height, so the 128-px tiling in drawByStage stays seamless.
        if (scrollOffsets[0] > itemImages[0].getHeight()) {
            scrollOffsets[0] = 1;
        } else {
            scrollOffsets[0]++;
        }

        if (scrollOffsets[1] > itemImages[1].getHeight()) {
            scrollOffsets[1] = 2;
        } else {
            scrollOffsets[1] += 2;
        }

        if (scrollOffsets[2] > 720) {
            scrollOffsets[2] = 8;
            scrollPhase = 0;
        } else {
            scrollOffsets[2] += 8;
        }

        // The phase moves at most once per call and trails the offset by about 48 px a step. It
        // becomes 1 at offset 8 and 2 at offset 56. Only phases 1 to 5 draw a particle in
        // drawByStage mode 60, so the particles vanish once the offset passes 240, until it wraps
        // after 720.
        if (scrollOffsets[2] > 48 * scrollPhase) {
            scrollPhase++;
        }
    }


    public final boolean updateOtherInfo() {
        int debug = 0;
        try {
            debug = 1;
            if (activeActor.waitTarget == -1) {
                return false;
            } else {
                debug = 2;
                switch (activeActor.waitTarget) {
                    default:
                        return false;
                    case 0:
                        frameIndex++;
                        updateScrollOffsets();
                        // Case 0 ends after the last durations entry plus 50 ticks, which is 250
                        // with the current table.
                        if (frameIndex >= durations[durations.length - 1] + 50) {
                            frameIndex = 0;
                            return true;
                        }
                        return false;
                    case 1:
                        // autoTimer is not reset after it passes 4, so doorState then changes on
                        // every call. Opening goes 0 to 3 and reports done on the seventh call.
                        // Closing needs four steps because it stops only after going below 0.
                        // autoTimer is also stepped and wrapped by the skip-hint blink in
                        // drawByStage mode 60, so both affect the timing.
                        autoTimer++;
                        if (autoTimer > 4) {
                            doorState++;
                            if (doorState >= 3) {
                                doorState = 3;
                                autoTimer = 0;
                                return true;
                            }
                        }
                        return false;
                    case 2:
                        autoTimer++;
                        if (autoTimer > 4) {
                            doorState--;
                            if (doorState < 0) {
                                doorState = 0;
                                autoTimer = 0;
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("updateother infor ex =  ").append(ex).append(" debug = ").append(debug).toString());
        }
        return false;
    }


    private void drawByStage(Graphics g) {
        switch (gameMode) {
            default:
                updateBackdrops();
                drawLayers(g);
                drawTiles(g);
                break;
            case 0:
                updateBackdrops();
                drawLayers(g);
                drawTiles(g);
                break;
            case 60:

                int debug = 0;
                try {
                    debug = 1;
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    // The 128-px tiles start one row above the screen and move diagonally, left
                    // and down, by their scroll offset.
                    for (int k = 0; k < 4; k++) {
                        for (int i = 0; i < 3; i++) {
                            g.drawImage(itemImages[0],
                                    (i << 7) - scrollOffsets[0], ((k << 7) - 128) + scrollOffsets[0],
                                    20);

                            g.drawImage(itemImages[1],
                                    (i << 7) - scrollOffsets[1], ((k << 7) - 128) + scrollOffsets[1],
                                    20);
                        }
                    }

                    switch (scrollPhase) {
                        case 2:
                        case 4:
                            g.drawRegion(itemImages[2], 0, 0, 16, 16, 0, 235 - scrollOffsets[2] - 8, 40 + scrollOffsets[2] - 4, 20);

                            g.drawRegion(itemImages[2], 0, 0, 16, 16, 0, 400 - scrollOffsets[2] - 8, 80 + scrollOffsets[2] - 4, 20);

                            g.drawRegion(itemImages[2], 0, 0, 16, 16, 0, 320 - scrollOffsets[2] - 8, -130 + scrollOffsets[2] - 4, 20);
                            break;
                        case 1:
                        case 5:
                            g.drawRegion(itemImages[2], 0, 18, 5, 5, 0, 235 - scrollOffsets[2], 40 + scrollOffsets[2], 20);
                            g.drawRegion(itemImages[2], 0, 18, 5, 5, 0, 400 - scrollOffsets[2], 80 + scrollOffsets[2], 20);
                            g.drawRegion(itemImages[2], 0, 18, 5, 5, 0, 320 - scrollOffsets[2], -130 + scrollOffsets[2], 20);
                            break;
                        case 3:
                            g.drawRegion(itemImages[2], 16, 0, 23, 23, 0, 235 - scrollOffsets[2] - 12, 40 + scrollOffsets[2] - 6, 20);

                            g.drawRegion(itemImages[2], 16, 0, 23, 23, 0, 400 - scrollOffsets[2] - 12, 80 + scrollOffsets[2] - 6, 20);

                            g.drawRegion(itemImages[2], 16, 0, 23, 23, 0, 320 - scrollOffsets[2] - 12, -130 + scrollOffsets[2] - 6, 20);
                            break;
                    }
                    debug = 2;
                    drawTiles(g);

                    debug = 3;
                    StageRenderer.setFullClip(g);
                    g.drawImage(itemImages[4],
                            64 - viewX, 162 - viewY + 222, 20);

                    debug = 4;
                    // The closed door is drawn only while doorState is 0. During opening and
                    // closing, the frame for the current state (itemImages 5 to 8) is drawn over a
                    // rectangle that flashes black and white with autoTimer.
                    if (doorState <= 0) {
                        g.drawImage(itemImages[5],
                                208 - viewX, 367 - viewY, 20);
                    }

                    if (activeActor.waitTarget != -1) {
                        switch (activeActor.waitTarget) {
                            default:
                                break;
                            case 1:
                            case 2:
                                try {
                                    g.setColor(autoTimer % 2 == 0 ? 0xffffff : 0x000000);
                                    g.fillRect(208 - viewX, 367 - viewY, 80, 128);
                                    g.drawImage(itemImages[5 + doorState],
                                            208 - viewX, 367 - viewY, 20);
                                } catch (Exception ex) {
                                    System.out.println(new StringBuffer().append("drawDoorOpen_Close error ex = ").append(ex).toString());
                                }

                                break;
                        }
                    }

                    debug = 5;
                    // blinking skip hint
                    StageRenderer.setFullClip(g);
                    // autoTimer cycles through doorFlags as a blink pattern, and the hint is shown
                    // only on entries equal to 1. This shares the counter that updateOtherInfo
                    // uses for the door.
                    if (autoTimer < doorFlags.length - 1) {
                        autoTimer++;
                    } else {
                        autoTimer = 0;
                    }
                    if (doorFlags[autoTimer] == 1) {
                        g.setColor(0xffffff);
                        g.drawString("跳过", 200, 300, 20);
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("drawMap  error ex  ").append(ex).append(",debug ").append(debug).toString());
                }
                break;

        }
    }


    private void drawObjects(Graphics graphics, Engine[] objects) {
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i].alive && rectsOverlap(objects[i].getRect(), viewRect)) {
                    objects[i].draw(graphics);
                }
            }
        }
    }


    private void drawEffects(Graphics graphics, PopupEffect[] popupEffects) {
        if (popupEffects != null) {
            for (int i = 0; i < popupEffects.length; i++) {
                // Type 27 effects are left out here and drawn separately by drawSpecialEffects, so
                // they can be layered on their own.
                if (popupEffects[i].alive && popupEffects[i].type != 27
                        && rectsOverlap(popupEffects[i].getRect(), viewRect)) {
                    popupEffects[i].draw(graphics);
                }
            }
        }

    }


    private void drawSpecialEffects(Graphics graphics, PopupEffect[] popupEffects) {
        if (popupEffects != null) {
            for (int i = 0; i < popupEffects.length; i++) {
                if (popupEffects[i].alive && popupEffects[i].type == 27
                        && rectsOverlap(popupEffects[i].getRect(), viewRect)) {
                    popupEffects[i].draw(graphics);
                }
            }
        }
    }


    private void drawHighlightedObjects(Graphics graphics, Engine[] objects) {
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i].alive && objects[i].visible
                        && rectsOverlap(objects[i].getRect(), viewRect)
                        && objects[i].type == 15) {
                    objects[i].draw(graphics);
                }
            }
        }
    }


    /**
     * The second pass over the map's monsters: those in action 7, 9 or 10 (the ones that idle or
     * cross the screen), which the first pass of drawGaming leaves out so that they come out in
     * front of the map objects.
     */
    private void drawMonsters(Graphics graphics, Monster[] monsters) {
        if (monsters != null) {
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i].alive && monsters[i].visible
                        && rectsOverlap(monsters[i].getRect(), viewRect)
                        && (monsters[i].action == 9 || monsters[i].action == 7 || monsters[i].action == 10)) {
                    monsters[i].draw(graphics);
                }
            }
        }
    }


    private void drawItems(Graphics graphics, Actor[] items) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].alive && rectsOverlap(items[i].getHitBox(false), viewRect)) {
                    items[i].draw(graphics);
                }
            }
        }
    }


    private void drawNearbyObjects(Graphics graphics, Engine[] objects) {
        if (objects != null) {
            for (int k = 0; k < objects.length; k++) {
                // The rectangle runs from 100 px left of and above the camera to its right and
                // bottom edges, 240 + 100 by 320 + 100. The margin is therefore only on the left
                // and top.
                if (objects[k].alive && rectsOverlap(objects[k].getRect(), makeRect(viewX - 100, viewY - 100, 340, 420))) {
                    objects[k].draw(graphics);
                }
            }
        }
    }


    private void drawActors(Graphics graphics) {
        int debug = 0;
        try {
            debug = 1;
            for (int i = 0; i < actors.length; i++) {
                debug = 2;
                if (actors[i] != null && actors[i].alive && actors[i].visible) {
                    debug = 3;
                    // Modes 49 and 59 draw every enabled, visible actor without culling. A Boss is
                    // drawn when either its body or its contact box (getHitBox()) meets viewRect.
                    if (gameMode == 49 || gameMode == 59) {
                        actors[i].draw(graphics);
                    } else if ((actors[i] instanceof Boss)) {
                        if ((rectsOverlap(actors[i].getHitBox(false), viewRect))
                                ||
                                (rectsOverlap(((Boss) actors[i]).getHitBox(),
                                viewRect))) {
                            debug = 4;
                            actors[i].draw(graphics);
                        }

                    } else if (rectsOverlap(actors[i].getHitBox(false), viewRect)) {
                        debug = 4;
                        actors[i].draw(graphics);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawAct error  ").append(ex).append(" debug = ").append(debug).toString());
        }
    }


    private void drawWaveEnemies(Graphics graphics) {
        if (waveEnemies != null) {
            for (int i = 0; i < waveEnemies.length; i++) {
                if (waveEnemies[i] != null && waveEnemies[i].alive
                        && waveEnemies[i].visible
                        && rectsOverlap(waveEnemies[i].getHitBox(true),
                        viewRect)) {
                    waveEnemies[i].draw(graphics);
                }
            }
        }
    }


    private void drawBackground(Graphics g) {
        if (slotFlags[1] == 1 || slotFlags[1] == 2) {
            g.setClip(0, 0, 240, 320);
            if (slotFlags[1] == 1) {
                // In mode 1 the fill steps through menuColors one per frame. The frame after the
                // last colour draws nothing and restarts at 0.
                if (colorIndex <= StageRenderer.menuColors.length - 1) {
                    g.setColor(StageRenderer.menuColors[colorIndex]);
                    g.fillRect(0, 0, 240, 320);
                    colorIndex++;
                } else {
                    colorIndex = 0;
                }
            } else if (slotFlags[1] == 2) {
                g.setColor(0x0000);
                g.fillRect(0, 0, 240, 320);
            }
        }
    }


    private void drawOverlay(Graphics graphics, int mode, int step) {
        // Only mode == 1 draws the screen fade.
        if (mode == 1) {
            StageRenderer.drawScreenFade(graphics, waveResetPending, 25);
        }
    }


    private void drawLayers(Graphics graphics) {
        try {
            StageRenderer.setFullClip(graphics);
            for (int layer = 0; layer < backdropImages.length; layer++) {
                // Each layer repeats every backdropWidths[layer] px. The first copy starts at minus
                // the offset modulo the period, so with offset 50 and period 240 copies go at x
                // -50 and 190. A zero period throws inside the try, and the remaining layers are
                // skipped for that frame.
                layerX[layer] = (short) (-(backdropOffsets[layer] % backdropWidths[layer]));
                while (layerX[layer] < 240) {
                    // Layers with type -1 are drawn at x 0 on every pass instead of at layerX.
                    if (backdropTypes[layer] == -1) {
                        graphics.drawImage(backdropImages[layer], 0, backdropY[layer], 20);
                    } else {
                        // In mode 0 the first copy starts at x 0.
                        if (gameMode == 0 && layerX[layer] < 0) {
                            layerX[layer] = 0;
                        }

                        graphics.drawImage(backdropImages[layer],
                                layerX[layer],
                                backdropY[layer], 20);
                    }
                    layerX[layer] += backdropWidths[layer];

                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("o = ").append(ex).toString());
        }
    }


    private void drawTiles(Graphics g) {
        // The window is clamped to the map, and the end columns and rows are exclusive. For
        // example, viewX = 40 gives columns 2 up to 18. Integer division truncates toward zero,
        // so a camera at -8 still starts at tile 0.
        drawTileRange(g, viewX / 16 < 0 ? 0 : viewX / 16,
                viewY / 16 < 0 ? 0 : viewY / 16,
                ((viewX + 240) / 16 + 1) > mapCols ? mapCols : ((viewX + 240) / 16 + 1),
                ((viewY + 320) / 16 + 1) > mapRows ? mapRows : ((viewY + 320) / 16 + 1));
    }


    private void drawTileRange(Graphics g, int minTileX, int minTileY, int maxTileX, int maxTileY) {
        // A range that leaves the map draws nothing at all rather than being clipped.
        if (minTileX < 0 || maxTileX > mapCols || minTileY < 0 || maxTileY > mapRows) {
            return;
        }

        for (int tileY = minTileY; tileY < maxTileY; tileY++) {
            int screenY = tileY * 16 - viewY;
            for (int tileX = minTileX; tileX < maxTileX; tileX++) {

                int screenX = tileX * 16 - viewX;
                // The map is row-major with mapCols cells per row. A positive id is 1-based into
                // pairs in blockTable, and only the first byte of each pair is read. A negative id
                // reads the same entry and negates the result.
                short tile = tileMap[tileY * mapCols + tileX];
                int displayedTile = 0;
                if (tile >= 0) {
                    displayedTile = blockTable[(tile - 1) << 1];
                } else {
                    displayedTile = -blockTable[(Math.abs(tile) - 1) << 1];
                }
                if (displayedTile != 0 & Math.abs(displayedTile) < tilesetCells.length) {
                    drawTile(g, displayedTile, screenX, screenY);
                } else if (displayedTile <= -tilesetCells.length) {
                    // values past the table select a pair of stacked tiles
                    displayedTile = 127 - Math.abs(displayedTile);
                    drawTile(g, stackedTiles[displayedTile][0], screenX, screenY);
                    drawTile(g, stackedTiles[displayedTile][1], screenX, screenY);
                }
            }
        }

    }


    /**
     * tilesetCells holds a 1-based cell index into the tileset image, read row by row with
     * tilesetCols cells per row, each 16x16. For example, flag 7 with 5 columns gives source (16,
     * 16). Ids of zero or below take the else branch with transform 1.
     */
    private void drawTile(Graphics g, int tile, int x, int y) {
        if (tile > 0) {
            StageRenderer.drawRegionTransform(g,
                    ((tilesetCells[tile] - 1) % tilesetCols) << 4,
                    ((tilesetCells[tile] - 1) / tilesetCols) << 4,
                    16, 16,
                    x, y,
                    0, bannerImage);
        } else {
            // negative tile ids are drawn with transform 1
            StageRenderer.drawRegionTransform(g,
                    ((tilesetCells[Math.abs(tile)] - 1) % tilesetCols) << 4,
                    ((tilesetCells[Math.abs(tile)] - 1) / tilesetCols) << 4,
                    16, 16,
                    x, y,
                    1, bannerImage);
        }
    }


    private void drawHud(Graphics graphics) {
        // debugStep and debugPos only record how far drawing got, so the catch messages can report
        // it.
        int debugStep = 0;
        try {
            // Mode 60 draws no HUD at all.
            if (gameMode == 60) {
                return;
            }
            graphics.setFont(font);
            StageRenderer.setFullClip(graphics);
            // The screen is treated as 240x320. Anchor 17 is TOP|HCENTER and 20 is TOP|LEFT.
            graphics.drawImage(backgroundImages[2], 240 - backgroundImages[2].getWidth(), 320 - backgroundImages[2].getHeight(), 20);
            if (gameMode != 1) {
                graphics.drawImage(statusBarImages[5], 0, 320 - statusBarImages[10].getHeight(), 20);
                graphics.drawImage(statusBarImages[10], 240 - statusBarImages[10].getWidth(), 320 - statusBarImages[10].getHeight(), 20);
            }
            int unusedFlag = 1;
            debugStep = 2;
            graphics.drawImage(statusBarImages[6], 0, 0, 20);
            debugStep = 120;
            if (PlayerActor.currentWeapon != -1) {
                // The digit strip holds ten equal glyphs, so one digit is width/10 wide.
                StageRenderer.drawNumber(graphics, statusBarImages[2], 42, 48, statusBarImages[2].getWidth() / 10, statusBarImages[2].getHeight(), PlayerActor.ammoCounts[PlayerActor.currentWeapon], 3);
            }
            debugStep = 112;
            // Read as rows of three. Entries 0-2 are score steps and entries 3-5 are the levels
            // they grant. Only these first six are read. The steps rise, so the last one reached
            // wins: a score of 150 passes 10 and 100 and gives 60. Below 10 the level stays 33.
            short[] thresholds = {10, 100, 1000, 42, 60, 72, 5, 15, 21};
            bonusLevel = 33;
            for (int t = 0; t < thresholds.length / 3; t++) {
                if (player.parts[6].value >= thresholds[t]) {
                    bonusLevel = (byte) thresholds[t + 3];
                }
            }
            graphics.drawImage(statusBarImages[4], 240 - statusBarImages[4].getWidth(), 0, 20);
            StageRenderer.drawNumber(graphics, statusBarImages[2], 222, 32, statusBarImages[2].getWidth() / 10, statusBarImages[2].getHeight(), player.parts[6].value, 1);
            StageRenderer.setFullClip(graphics);
            debugStep = 3;
            // A full bar is 50 px: 30 of 60 health gives 25 px. A max of 0 throws, and the outer
            // catch logs it.
            int hpWidth = player.parts[0].value * 50 / player.parts[0].maxValue;
            graphics.setColor(65280);
            graphics.fillRect(3, 37, hpWidth, 3);
            debugStep = 4;
            int barWidth;
            // The bar is 125 px at full. Only a full bar runs the three-frame shimmer, with
            // shimmerFrame cycling 0, 1, 2.
            if ((barWidth = player.parts[1].value * 125 / player.parts[1].maxValue) > 0) {
                if (player.parts[1].value >= player.parts[1].maxValue) {
                    shimmerFrame = shimmerFrame >= 2 ? 0 : shimmerFrame + 1;
                    StageRenderer.drawRegionTransform(graphics, 0, 0, barWidth, 16, (240 - backgroundImages[3].getWidth()) / 2 - 4, 320 - backgroundImages[3].getHeight() - 1, 0, backgroundImages[3]);
                    StageRenderer.drawGridTile(graphics, (240 - statusBarImages[7].getWidth()) / 2 - 4, 320 - statusBarImages[7].getHeight(), barWidth, statusBarImages[7].getHeight(), shimmerFrame, statusBarImages[7]);
                } else {
                    StageRenderer.drawRegionTransform(graphics, 0, 0, barWidth, 16, (240 - backgroundImages[3].getWidth()) / 2 - 4, 320 - backgroundImages[3].getHeight() - 1, 0, backgroundImages[3]);
                }
            }
            // The colour steps one entry per frame and then holds on the last one.
            if (paletteIndex >= gradientColors.length - 1) {
                paletteIndex = gradientColors.length - 1;
            } else {
                paletteIndex++;
            }
            debugStep = 13;
            graphics.setColor(gradientColors[paletteIndex]);
            debugStep = 10;
            // fillRemaining of -1 means no refill is running. Otherwise health climbs 2 per frame
            // until the counter reaches fillTarget. Then health is set to healBase + fillTarget
            // and the refill ends. Either way the result is clamped to max.
            if (fillRemaining != -1) {
                if ((fillRemaining += 2) < fillTarget) {
                    player.parts[0].value += 2;
                } else {
                    debugStep = 11;
                    player.parts[0].value = (short)(healBase + fillTarget);
                    fillRemaining = -1;
                }
                debugStep = 12;
                if (player.parts[0].value >= player.parts[0].maxValue) {
                    player.parts[0].value = player.parts[0].maxValue;
                }
            }
            int offsetY = 5;
            debugStep = 6;
            Graphics canvas = graphics;
            GameState self = this;
            int debugPos = 0;
            // This inner try logs boss-bar failures under their own message without losing the
            // rest of the HUD.
            try {
                debugPos = 1;
                if (isBossStage()) {
                    // The last actor slot is never given a bar. Bars are stacked 30 px apart, and
                    // the fill is 144 px at full health.
                    for (int i = 0; i < self.actors.length - 1; i++) {
                        if (self.actors[i] instanceof Boss && self.actors[i].parts[0].value > 0) {
                            StageRenderer.setFullClip(canvas);
                            debugPos = 2;
                            canvas.drawRegion(self.statusBarImages[12], 0, 0, 192, 16, 0, 24, 62 + i * 30, 20);
                            debugPos = 3;
                            canvas.drawRegion(self.statusBarImages[12], 0, 16, self.actors[i].parts[0].value * 144 / self.actors[i].parts[0].maxValue, 10, 0, 48, 65 + i * 30, 20);
                        }
                    }
                    return;
                }
                return;
            } catch (Exception e) {
                System.out.println(new StringBuffer("drawBlood error  ").append(e).append(",debug ").append(debugPos).toString());
                return;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("------------->ex1=  ").append(e).append(" debug= ").append(debugStep).toString());
        }
    }


    /**
     * Boss health bars appear only on the boss stages (stageOrder).
     */
    static boolean isBossStage() {
        for (int i = 0; i < stageOrder.length; i++) {
            if (stageOrder[i] == gameMode) {
                return true;
            }
        }
        return false;
    }


    public static int tileToCell(int v) {
        // Negative coordinates go one cell further down than plain division: -5 gives -1 rather
        // than 0, and -20 gives -2. Non-negative values just divide by the 16-pixel cell size.
        if (v < 0) {
            return v / 16 - 1;
        }
        return v / 16;
    }


    public static int tileToCellY(int v) {
        // Same mapping as tileToCell, used for the vertical axis.
        if (v < 0) {
            return v / 16 - 1;
        }
        return v / 16;
    }


    public final int tileAt(int x, int y) {
        if (x >= 0 && x < mapCols && y >= 0 && y < mapRows) {
            // The map is row-major, so cell (x, y) sits at y*mapCols + x. Cells off the map report
            // 0 without touching the arrays.
            short value = tileMap[y * mapCols + x];
            byte[] bytes = this.blockTable;
            short copy = value;
            // Tiles are stored from 1 and their sign is ignored. Each tile owns two bytes and this
            // reads the second: tile -3 reads byte (3-1)*2+1 = 5. A stored 0 would read index -1.
            return bytes[(Math.abs(value) - 1 << 1) + 1];
        }
        return 0;
    }


    final boolean attackEnemy(int[] rect) {
        int step = 0;
        boolean hit;
        try {
            step = 1;
            Bullet target = (Bullet) findArea(rect, balls);
            step = 2;
            // Only a ball in state 0 is turned back, by flipping its horizontal speed; it then
            // hurts enemies.
            if (target != null && target.state == 0) {
                target.turnedBack = true;
                target.velX = -target.velX;
            }
            int unusedCount = 3;
            hit = false;
            step = 4;
            if (actors != null) {
                for (int i = 0; i < actors.length; i++) {
                    // Only living Boss actors that accept a hit count as a hit. Every
                    // overlapping one is struck in the same call.
                    if (actors[i] != null && Engine.rectsOverlap(actors[i].getHitBox(true), rect) && actors[i] instanceof Boss && actors[i].alive && ((Boss)actors[i]).canBeHit()) {
                        hit = true;
                        player.frameHold = true;
                        Boss boss = (Boss) actors[i];
                        short state = player.mode;
                        boss.onAttacked();
                    }
                }
            }
            // The second enemy list, the waves, is checked only once the map's wave table is
            // loaded.
            if (ResourceLoader.enemyWaves != null && waveEnemies != null) {
                for (int i = 0; i < waveEnemies.length; i++) {
                    if (waveEnemies[i] != null && waveEnemies[i].alive && Engine.rectsOverlap(waveEnemies[i].getHitBox(true), rect) && waveEnemies[i].canBeHit()) {
                        hit = true;
                        player.frameHold = true;
                        Boss boss = waveEnemies[i];
                        short state = player.mode;
                        boss.onAttacked();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("attackEnemy error  = ").append(e).append(" debug = ").append(step).toString());
            return false;
        }
        step = 6;
        return hit;
    }


    final void hurtPlayer(int[] rect, int code) {
        // Only applies while the player is not invincible and overlaps the area.
        if (player.invincibleTimer == 0 && Engine.rectsOverlap(player.getHitBox(true), rect)) {
            hero.takeDamage(code);
        }
    }


    final void hitNpcs(int[] rect, int code) {
        // NPCs take hits only in modes 0 and 60. Those in state 3 are skipped, and every slot must
        // be non-null.
        if (sprites != null && (gameMode == 0 || gameMode == 60)) {
            for (int i = 0; i < sprites.length; i++) {
                short state = sprites[i].mode;
                Actor[] npcs = sprites;
                if (state != 3 && Engine.rectsOverlap(sprites[i].getHitBox(true), rect)) {
                    sprites[i].takeDamage(5);
                }
            }
            return;
        }
    }


    final void useItemOnArea(int[] rect) {
        if (player.invincibleTimer == 0 && Engine.rectsOverlap(player.getHitBox(true), rect)) {
            player.setAction((byte)26);
        }
    }


    public final void setMenuState(byte scene, byte state) {
        // The same state is passed for both arguments. The scene selects the track and is kept in
        // nextState.
        changeState(state, state);
        ResourceLoader queue = this.resourceLoader;
        ResourceLoader.startLoading(scene);
        this.nextState = scene;
    }


    final void checkLevelExits(int[] rect) {
        // Each trigger row holds a rect in columns 0-3, a target mode in column 4 and a player
        // slot in column 5. The first overlapping row ends the scan.
        if (ResourceLoader.exitTable != null) {
            for (int i = 0; i < ResourceLoader.exitTable.length; i++) {
                int[] spot = new int[4];
                for (int col = 0; col < 4; col++) {
                    spot[col] = ResourceLoader.exitTable[i][col];
                }
                if (Engine.rectsOverlap(rect, spot)) {
                    if (gameMode == 0) {
                        // In mode 0 an overlap changes nothing unless hubHints[1] is 2. On level 16
                        // it then also moves to scene 18 and sets hubHints[2] to 2.
                        if (hubHints[1] == 2) {
                            effectsEnabled = true;
                            if (pressedKey == 16) {
                                setScene((byte)18);
                                hubHints[2] = 2;
                                return;
                            }
                        }
                    } else {
                        // The mode and the direction both take the row's target mode.
                        gameMode = currentDirection = (byte) ResourceLoader.exitTable[i][4];
                        playerIndex = (byte) ResourceLoader.exitTable[i][5];
                        player.setTarget((unnamed.Actor) null);
                    }
                    return;
                }
                // Cleared after each row that does not overlap. It stays set only if the scan
                // stops on an overlapping row.
                effectsEnabled = false;
            }
            return;
        }
    }


    final void checkObjectContacts(int[] rect) {
        if (mapObjects != null) {
            for (int i = 0; i < mapObjects.length; i++) {
                if (mapObjects[i].isActive()) {
                    if (Engine.rectsOverlap(mapObjects[i].getHitBox(), rect)) {
                        switch (mapObjects[i].getClassType()) {
                            case 8:
                                if (Engine.rectsOverlap(mapObjects[i].getHitBox(), player.getHitBox(true)) && mapObjects[i].getLinkId() != -1 && !mapObjects[i].isDone()) {
                                    mapObjects[i].setDone(true);
                                    setScene((byte)14);
                                }
                                break;
                            case 9:
                                {
                                    if (player.getTarget() == null) {
                                        player.setTarget(mapObjects[i]);
                                    }
                                    Sprite actor = player;
                                    int x = mapObjects[i].getX();
                                    int y = mapObjects[i].getY();
                                    int w = mapObjects[i].getWidth();
                                    mapObjects[i].getHeight();
                                    actor.moveTo(x, y, w, mapObjects[i].getDamage());
                                    break;
                                }
                            case 10:
                                break;
                            case 12:
                                // The order matters. A player who is not invincible takes the
                                // exit's own action unless the subtype is 12 or 14. Subtype 12
                                // then starts move 42 at most once. Subtype 14 returns to mode 0.
                                if (hero.invincibleTimer == 0 && mapObjects[i].getType() != 12 && mapObjects[i].getType() != 14) {
                                    hero.setAction(mapObjects[i].getAction());
                                    break;
                                }
                                if (!actionDone && mapObjects[i].getType() == 12) {
                                    byte offset = ResourceLoader.bodyOffsets[player.spriteId][1 + (player.mode << 1)];
                                    if (hero.mode == 4) {
                                        hero.posY = hero.nextY = mapObjects[i].getY() + offset;
                                    } else if (hero.mode == 5 || hero.mode == 12) {
                                        hero.posY = hero.nextY = mapObjects[i].getY() + offset + 3;
                                    }
                                    if (hero.mode == 4 || hero.mode == 5 || hero.mode == 12 || hero.mode == 21) {
                                        hero.setAction((byte)42);
                                        actionDone = true;
                                    }
                                    break;
                                }
                                if (mapObjects[i].getType() == 14) {
                                    gameMode = 0;
                                    setMenuState((byte)0, (byte)15);
                                }
                                break;
                            case 14:
                                if (player.facing == 1) {
                                    if (player.getTarget() == null) {
                                        player.setTarget(mapObjects[i]);
                                    }
                                } else if (player.facing == 0 && i > 0) {
                                    player.setTarget(mapObjects[i - 1]);
                                }
                                if (gameMode == 0) {
                                    Sprite actor = player;
                                    int x = mapObjects[i].getX();
                                    int y = mapObjects[i].getY();
                                    int w = mapObjects[i].getWidth();
                                    int h = mapObjects[i].getHeight();
                                    mapObjects[i].getDamage();
                                    actor.moveTo(x, y, w, h);
                                } else {
                                    Sprite actor = player;
                                    int x = mapObjects[i].getX();
                                    int y = mapObjects[i].getY();
                                    int w = mapObjects[i].getWidth();
                                    int h = mapObjects[i].getHeight();
                                    mapObjects[i].getDamage();
                                    actor.moveTo(x, y, w, h);
                                }
                                if (player.invincibleTimer == 0) {
                                    hero.setAction(mapObjects[i].getAction());
                                }
                                break;
                            case 15:
                                {
                                    player.setTarget(mapObjects[i]);
                                    // cheatCode picks one of four edge formulas. It depends on
                                    // whether the flag is at least 45 and on the facing. For
                                    // example, with posX 110 and exit x 100, case 0 gives shift
                                    // 10 and posY = y + 10 + offset.
                                    if (mapObjects[i].getDamage() >= 45) {
                                        if (hero.facing == 0) {
                                            cheatCode = 2;
                                        } else {
                                            cheatCode = 3;
                                        }
                                    } else if (hero.facing == 1) {
                                        cheatCode = 0;
                                    } else {
                                        cheatCode = 1;
                                    }
                                    byte offset = ResourceLoader.bodyOffsets[player.spriteId][1 + (player.mode << 1)];
                                    int delta = 0;
                                    switch (cheatCode) {
                                        case 0:
                                            {
                                                int shift = hero.posX - mapObjects[i].getX();
                                                hero.posY = hero.nextY = mapObjects[i].getY() + shift + offset;
                                                break;
                                            }
                                        case 1:
                                            {
                                                int shift = mapObjects[i].getX() + mapObjects[i].getWidth() - hero.posX;
                                                hero.posY = hero.nextY = mapObjects[i].getY() + mapObjects[i].getHeight() - shift + offset;
                                                break;
                                            }
                                        case 2:
                                            {
                                                int shift = mapObjects[i].getX() + mapObjects[i].getWidth() - hero.posX;
                                                hero.posY = hero.nextY = mapObjects[i].getY() + shift + offset;
                                                break;
                                            }
                                        case 3:
                                            {
                                                int shift = hero.posX - mapObjects[i].getX();
                                                hero.posY = hero.nextY = mapObjects[i].getY() + mapObjects[i].getHeight() - shift + offset;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    if (hero.mode == 4 || hero.mode == 5 || hero.mode == 12 || hero.mode == 1) {
                                        hero.setAction((byte)48);
                                        // Only case 0 moves at +8. The other three move at -8.
                                        hero.velX = cheatCode == 0 ? 8 : -8;
                                        // Once set, this method never clears actionDone, so a
                                        // later overlap will not restart the move.
                                        actionDone = true;
                                        break;
                                    }
                                    break;
                                }
                            default:
                                // A closed door or gate stops a player who has stepped into it from
                                // going on, so a key can be tried there; stepping back is free.
                                if (mapObjects[i].isSolid() && Engine.rectsOverlap(mapObjects[i].getHitBox(), player.getHitBox(false))
                                        && (mapObjects[i].getX() + mapObjects[i].getWidth() / 2 - player.posX) * player.velX > 0) {
                                    player.nextX = player.posX;
                                }
                                // Action 0 (what a harmless object gives) leaves the state alone.
                                if (player.invincibleTimer == 0 && mapObjects[i].getAction() != 0) {
                                    hero.setAction(mapObjects[i].getAction());
                                }
                                break;
                        }
                    } else if (player.getTarget() != null && player.getTarget() == mapObjects[i]) {
                        player.setTarget((unnamed.Actor) null);
                    }
                }
            }
            return;
        }
    }


    final void checkSwitches(int[] rect) {
        int debugPos = 0;
        try {
            if (mapObjects != null) {
                debugPos = 1;
                for (int i = 0; i < mapObjects.length; i++) {
                    debugPos = 2;
                    if (mapObjects[i].isActive()) {
                        debugPos = 3;
                        if (Engine.rectsOverlap(mapObjects[i].getHitBox(), rect)) {
                            debugPos = 4;
                            int hit = 0;
                            if (mapObjects[i].getClassType() == 10 || mapObjects[i].getClassType() == 13) {
                                // With weapon form 0 each overlapping call bumps cheatTimer and
                                // resets the exit timer to 20. Every third call adds one to the
                                // count, which stops at 4.
                                if (mapObjects[i].getWeaponKind() == player.form && player.form == 0) {
                                    cheatTimer++;
                                    if (mapObjects[i].getDamage() != 2) {
                                        PopupEffect.spawnEffect(mapObjects[i].getX(), mapObjects[i].getY() + mapObjects[i].getHeight() / 4, 1, 15, 1, 0, 0, 3);
                                    }
                                    mapObjects[i].setTimer(20);
                                    if (cheatTimer == 3) {
                                        int count = mapObjects[i].getCount();
                                        count++;
                                        mapObjects[i].setCount(count);
                                        cheatTimer = 0;
                                    }
                                    if (mapObjects[i].getCount() >= 4) {
                                        mapObjects[i].setCount(4);
                                    }
                                    hit = 1;
                                } else if (mapObjects[i].getWeaponKind() == player.form && player.form == 2) {
                                    mapObjects[i].setPressed(true);
                                    hit = 1;
                                    if (mapObjects[i].getDamage() != 4) {
                                        PopupEffect.spawnEffect(mapObjects[i].getX(), mapObjects[i].getY() + mapObjects[i].getHeight() / 2 + 5, 1, 15, 2, 0, 0, 4);
                                    }
                                } else if (mapObjects[i].getWeaponKind() == player.form && player.form == 1) {
                                    int count = mapObjects[i].getCount();
                                    count++;
                                    mapObjects[i].setCount(count);
                                    if (mapObjects[i].getCount() >= 4) {
                                        mapObjects[i].setCount(4);
                                    }
                                    if (mapObjects[i].getDamage() != 7) {
                                        PopupEffect.spawnEffect(mapObjects[i].getX(), mapObjects[i].getY() + mapObjects[i].getHeight() / 4, 1, 15, 3, 0, 0, 3);
                                    }
                                    hit = 1;
                                } else if (mapObjects[i].getWeaponKind() == 3) {
                                    for (int n = 0; n < mapItems.length; n++) {
                                        if (mapItems[n].itemType == 7 && Config.collected[0] > 0) {
                                            Config.collected[0]--;
                                            hit = 1;
                                            mapObjects[i].setPressed(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            debugPos = 6;
                            // A switch is marked done only when one branch above accepted the hit.
                            if (hit != 0) {
                                mapObjects[i].setDone(true);
                            }
                        }
                    }
                }
                return;
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("checkSwitch   ex = ").append(e).append("  bug= ").append(debugPos).toString());
            return;
        }
    }


    final boolean checkSpecialArea(int[] rect) {
        try {
            // Any held key lets the check run, but only key 0 is ever used up. An active
            // overlapping exit is marked done and true is returned even when no key was taken.
            if (mapObjects != null && (Config.collected[0] > 0 || Config.collected[1] > 0 || Config.collected[2] > 0)) {
                for (int i = 0; i < mapObjects.length; i++) {
                    if (mapObjects[i].isActive() && Engine.rectsOverlap(mapObjects[i].getHitBox(), rect)) {
                        for (int j = 0; j < mapItems.length; j++) {
                            if (mapItems[j].itemType == 7 && Config.collected[0] > 0) {
                                Config.collected[0]--;
                                mapObjects[i].setPressed(true);
                                break;
                            }
                        }
                        mapObjects[i].setDone(true);
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            System.out.println(new StringBuffer("checkSwitch   ex = ").append(e).append("  bug= 0").toString());
            return false;
        }
    }


    /**
     * Returns the first active entry that overlaps. A null list or no match gives null.
     */
    static Engine findArea(int[] rect, Engine[] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].alive && Engine.rectsOverlap(rect, list[i].getRect())) {
                    return list[i];
                }
            }
            return null;
        }
        return null;
    }


    final PopupEffect findEffect(int[] rect, int type) {
        for (int j = 0; j < effects.length; j++) {
            if (effects[j] != null && effects[j].alive && effects[j].type == type && Engine.rectsOverlap(rect, effects[j].getRect())) {
                return effects[j];
            }
        }
        return null;
    }


    final PathSprite findTrigger(int[] rect) {
        if (triggers != null) {
            for (int i = 0; i < triggers.length; i++) {
                int[] area;
                if (triggers[i] != null && (area = triggers[i].getRect()) != null && triggers[i].alive && Engine.intersectsRect(area[0], area[1], area[2], area[3], rect)) {
                    return triggers[i];
                }
            }
            return null;
        }
        return null;
    }


    final boolean checkItemHits(int[] rect) {
        // Only rows whose column 5 equals the current mode are tested. Columns 0-4 are copied into
        // cheatKeys, so it must hold at least five entries.
        for (int i = 0; i < ResourceLoader.snagAreas.length; i++) {
            if (gameMode == ResourceLoader.snagAreas[i][5]) {
                cheatKeys[0] = ResourceLoader.snagAreas[i][0];
                cheatKeys[1] = ResourceLoader.snagAreas[i][1];
                cheatKeys[2] = ResourceLoader.snagAreas[i][2];
                cheatKeys[3] = ResourceLoader.snagAreas[i][3];
                cheatKeys[4] = ResourceLoader.snagAreas[i][4];
                if (Engine.rectsOverlap(rect, cheatKeys)) {
                    return true;
                }
            }
        }
        return false;
    }


    final void dropItem(int x, int y, byte code) {
        Config sprite;
        // Nothing spawns while currentScene is 16. A code of -1 means no projectile. The request is
        // dropped when no decoration slot is idle.
        if (currentScene == 16) {
            return;
        }
        if (code != -1 && (sprite = (Config) findIdleUnit(decorations)) != null) {
            sprite.spawn(x, y, code, 1);
        }
    }


    public final void activateItem(int action, int index) {
        // An index of -1 does nothing.
        if (index != -1) {
            switch (action) {
                case 0:
                    // Flips the done flag and records the exit's x, its bottom edge and its rect.
                    mapObjects[index].setDone(!mapObjects[index].isDone());
                    panTargetX = mapObjects[index].getX();
                    panTargetY = mapObjects[index].getY() + mapObjects[index].getHeight();
                    hitBox = mapObjects[index].getHitBox();
                    return;
                case 1:
                    // This only ever clears finished. It never sets it.
                    if (triggers[index].halted) {
                        triggers[index].halted = !triggers[index].halted;
                    }
                    panTargetX = triggers[index].posX;
                    panTargetY = triggers[index].posY + triggers[index].height;
                    hitBox = triggers[index].getRect();
                    return;
                case 2:
                    {
                        PathSprite btn;
                        (btn = movingPlatforms[index]).direction = (byte)(btn.direction == 0 ? 1 : 0);
                        return;
                    }
                case 3:
                case 6:
                case 12:
                    mapObjects[index].activate(true);
                    return;
                case 4:
                    PathSprite.reverse = !PathSprite.reverse;
                    break;
                case 5:
                    mapObjects[index].addAmount(5);
                    return;
                case 7:
                    mapObjects[index].addAmount(1);
                    return;
                case 8:
                    mapObjects[index].addAmount(mapObjects[index].getMaxValue());
                    return;
                case 9:
                    {
                        // index packs the first slot in the high nibble and the last in the low nibble
                        int first = index >> 4;
                        int last = index & 0xF;
                        // For example, 0x25 walks slots 2 to 5 and sets each x to its y + k*100.
                        for (int k = first; k <= last; k++) {
                            mapObjects[k].setX(mapObjects[k].getY() + k * 100);
                        }
                        return;
                    }
                case 10:
                    // action counts up by one and wraps from path[1] back to path[0].
                    if (triggers[index].action >= triggers[index].path[1]) {
                        triggers[index].action = (byte) triggers[index].path[0];
                        return;
                    }
                    triggers[index].action++;
                    return;
                case 11:
                    // In mode 1 slot 5 is hidden as well as opened.
                    if (index == 5 && gameMode == 1) {
                        mapObjects[index].setHidden(true);
                    }
                    mapObjects[index].activate(true);
                    return;
                default:
                    break;
            }
        }
    }


    final void clearBalls() {
        // Every one of the 40 slots must be filled before this runs.
        for (int i = 0; i < balls.length; i++) {
            balls[i].alive = false;
        }
    }


    /**
     * Game thread body. Each pass reads the pending input, updates and repaints, then sleeps to
     * hold a 50 ms frame. The loop ends only when exitRequested is set or the sleep is
     * interrupted; after that the MIDlet is always destroyed.
     */
    public final void run() {
        try {
            while (!exitRequested) {
                long start = System.currentTimeMillis();

                // When neither flag is set, the pass does no input, update or paint and only runs
                // the sleep below.
                if (firstFrame || dirty) {
                    // Leaving this block early skips the key reset at its end.
                    input: {
                        // Dispatch on currentState. pressedKey is compared against the same input
                        // values in every branch and is copied into key for state 9.
                        switch (currentState) {
                            case 2:
                                switch (pressedKey) {
                                    case 4096:
                                        ResourceLoader.soundStarted = true;
                                        ResourceLoader.playSound();
                                        idleTicks = 0;
                                        changeState((byte) 19, (byte) 19);
                                        break;
                                    case 8192:
                                        ResourceLoader.soundStarted = false;
                                        ResourceLoader.onDecline();
                                        idleTicks = 0;
                                        changeState((byte) 19, (byte) 19);
                                        break;
                                }
                                break;
                            case 3:
                                // While initialized is set, the main menu waits for a second
                                // answer. 4096 starts a new game and 8192 only clears the flag, so
                                // the next press goes back to the normal menu switch below.
                                if (initialized) {
                                    switch (pressedKey) {
                                        case 4096:
                                            continueGame = false;
                                            restoreCostumes();
                                            resetWorld();
                                            changeState((byte) 18, (byte) 16);
                                            break;
                                        case 8192:
                                            initialized = false;
                                            break;
                                    }
                                    // This branch exits without reaching keyReleased(0), so
                                    // update() in this pass still sees the same pressedKey.
                                    break input;
                                }
                                switch (pressedKey) {
                                    case 16:
                                    case 4096:
                                        switch (mainMenuCursor) {
                                            case 0:
                                                // A true result from restoreSceneId does not start a
                                                // game at once. It sets initialized, so a second
                                                // press through the branch above is needed.
                                                if (!ResourceLoader.restoreSceneId()) {
                                                    continueGame = false;
                                                    restoreCostumes();
                                                    resetWorld();
                                                    changeState((byte) 18, (byte) 16);
                                                } else {
                                                    initialized = true;
                                                }
                                                break;
                                            case 1:
                                                // clearImages and continueGame are only touched
                                                // when restoreSceneId succeeds. The change to state
                                                // 4 happens either way.
                                                if (ResourceLoader.restoreSceneId()) {
                                                    clearImages();
                                                    continueGame = true;
                                                }
                                                changeState((byte) 18, (byte) 4);
                                                break;

                                            case 2:
                                                try {
                                                    Twin.midlet
                                                            .platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                                                    // exitRequested is set only after platformRequest
                                                    // returns. If the request throws, the game keeps
                                                    // running and the exception is just printed.
                                                    exitRequested = true;
                                                    if (soundOn) {
                                                        ResourceLoader.stopMusic(true);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 3:
                                                changeState((byte) 18, (byte) 5);
                                                break;
                                            case 4:
                                                changeState((byte) 18, (byte) 6);
                                                break;
                                            case 5:
                                                changeState((byte) 18, (byte) 7);
                                                break;
                                            case 6:
                                                changeState((byte) 18, (byte) 8);
                                                break;
                                        }
                                        break;
                                }
                                // Inputs 4 and 8 are handled after the inner switch, so they apply
                                // in addition to any cursor case above.
                                if (pressedKey == 4) {
                                    decPause(0, 6);
                                } else if (pressedKey == 8) {
                                    incPause(6, 0);
                                }
                                break;
                            case 4:
                            case 17:
                                switch (pressedKey) {
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 5:
                                switch (pressedKey) {
                                    case 1:
                                    case 2:
                                        moveCursor(0, 1, pressedKey);
                                        // The music call depends on the row the cursor lands on
                                        // after moveCursor, not on the row before it.
                                        switch (cursorY) {
                                            case 0:
                                                // The soundOn test keeps playMusic from being called
                                                // again while the flag already reads on. The same
                                                // applies to stopMusic while it reads off.
                                                if (!soundOn) {
                                                    ResourceLoader.playMusic();
                                                }

                                                break;
                                            case 1:
                                                if (soundOn) {
                                                    ResourceLoader.stopMusic(true);
                                                }
                                                break;
                                        }
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 6:
                            case 7:
                                switch (pressedKey) {
                                    case 4:
                                    case 8:
                                        // currentState 7 passes 1 as the row bound and 6 passes 3.
                                        // Both share the same key handling.
                                        moveCursor(0, (currentState == 7) ? 1 : 3,
                                                pressedKey);
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 8:
                                switch (pressedKey) {
                                    case 4096:
                                        exitRequested = true;
                                        if (soundOn) {
                                            ResourceLoader.stopMusic(true);
                                        }
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 9: {
                                int key = pressedKey;
                                switch (currentScene) {
                                    case 0:
                                        switch (pressedKey) {
                                            case 4096:
                                                setScene((byte) 7);
                                                keyReleased(0);
                                                break;
                                            case 8192:
                                                setScene((byte) 17);
                                                keyReleased(0);
                                                break;
                                        }
                                        // A sprite in state 18 receives the key through
                                        // handleSpecialKey instead of handleKey.
                                        if (player.mode == 18) {
                                            player.handleSpecialKey(pressedKey);
                                        } else {
                                            player.handleKey(pressedKey);
                                        }
                                        if (gameMode == 0) {
                                            // With gameMode 0 the key is not released in this
                                            // pass, so update() still sees it.
                                            break input;
                                        }
                                        break;
                                    case 1:
                                        if (key == 8192) {
                                            returnToMenu();
                                        }
                                        break;
                                    case 2:
                                        switch (key) {
                                            case 1:
                                            case 2:
                                                moveCursor(0, 1, key);
                                                break;
                                            case 16:
                                            case 4096:
                                                switch (cursorY) {
                                                    case 0:
                                                        clearFlags();
                                                        // Stat 0 is refilled to its maximum before
                                                        // setMenuState is called, so the next run starts
                                                        // with full health.
                                                        player.parts[0].value = player.parts[0].maxValue;
                                                        setMenuState((byte) 0, (byte) 15);
                                                        break;
                                                    case 1:
                                                        returnToMenu();
                                                        break;

                                                }

                                                break;
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                    case 19:
                                        switch (key) {
                                            case 1:
                                            case 2:
                                            case 16:

                                                try {
                                                    // This is the same as talkTopLine + 1 <
                                                    // lastTalkLine. For example, with lastTalkLine
                                                    // 4 the presses at talkTopLine 0, 1 and 2 only
                                                    // advance the animation, and the press at 3 is
                                                    // accepted. The break leaves the key switch, so
                                                    // none of the checks below run on those
                                                    // presses.
                                                    if (talkTopLine + 2 - 1 < lastTalkLine) {

                                                        talkTopLine++;
                                                        talkScrollCount++;
                                                        pageShown = false;
                                                        break;
                                                    }
                                                    pageShown = true;
                                                    if (currentScene == 5) {
                                                        // A press closes the text only once
                                                        // blinkTimer equals the text length. A null
                                                        // talkText throws here, and the catch
                                                        // below only prints the exception.
                                                        if (blinkTimer == talkText.length() && pageShown) {
                                                            talkOpen = false;
                                                            currentScene = 4;
                                                        }
                                                    }
                                                    if (currentScene == 3) {
                                                        if (blinkTimer == talkText.length() && pageShown) {
                                                            if (autoMode == 6) {
                                                                // talkPageIndex counts accepted
                                                                // pages. Once the current Stage
                                                                // entry is done, the limit is
                                                                // column 3 of its table row. While
                                                                // it is only active, the limit is
                                                                // column 1.
                                                                this.talkPageIndex++;
                                                                if (stage.isDone(Stage.getIndex())) {
                                                                    if (talkPageIndex >= Stage.table[Stage
                                                                            .getIndex()][3]) {
                                                                        // The index advances only from 7 or below, so it
                                                                        // tops out at 8. For example, 7 becomes 8, and 8
                                                                        // stays 8.
                                                                        if (Stage.getIndex() <= 7) {
                                                                            Stage.setIndex(Stage.getIndex() + 1);
                                                                        }
                                                                        talkOpen = false;
                                                                        currentScene = 0;
                                                                        // A finished quest levels
                                                                        // the player up (scene 23,
                                                                        // raised by updateGame).
                                                                        isMessageShown = true;
                                                                    } else {

                                                                        // Below the limit the
                                                                        // pointer moves to the
                                                                        // position for the new
                                                                        // talkPageIndex, and the
                                                                        // text stays open.
                                                                        openTalkPage(talkPageIndex);
                                                                    }

                                                                } else if (stage.isActive(Stage.getIndex())) {

                                                                    if (talkPageIndex >= Stage.table[Stage
                                                                            .getIndex()][1]) {
                                                                        talkOpen = false;
                                                                        currentScene = 0;
                                                                        hubHints[0] = 2;
                                                                    } else {

                                                                        openTalkPage(talkPageIndex);
                                                                    }
                                                                }
                                                            } else {
                                                                // Any autoMode other than 6 just
                                                                // unpauses and leaves currentScene
                                                                // at 3.
                                                                talkOpen = false;
                                                            }

                                                        }
                                                    }
                                                    // The checks run one after another on
                                                    // currentScene, and none of them set
                                                    // currentScene to 3 or 19. So one press can
                                                    // finish at most one of them.
                                                    if (currentScene == 19) {
                                                        if (blinkTimer == talkText.length() && pageShown) {
                                                            talkOpen = false;
                                                            currentScene = 16;
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    System.out.println("updateDialog error = " + e);

                                                }
                                                break;
                                        }
                                        break;

                                    case 7:
                                        try {
                                            // Input is ignored until blinkTimer reaches the panel
                                            // width minus 8. For example, a 120-pixel panel needs
                                            // blinkTimer 112.
                                            if (blinkTimer < panelImages[0].getWidth() - 8) {
                                                break;
                                            }
                                            // No new move or exit is taken while a carousel slide
                                            // is still pending, and focusIndex is not updated
                                            // either.
                                            if (!carouselLeftPending && !carouselRightPending) {
                                                // The carousel keys only work at the list level.
                                                // Inside the sound row (menuState 1) and row 2 they
                                                // are ignored.
                                                if (menuState != 1 && menuState != 2) {
                                                    if (key == 8) {
                                                        cursorY = 0;
                                                        carouselRightPending = true;
                                                        moveCursor(0, 3, 4);

                                                    } else if (key == 4) {
                                                        cursorY = 0;
                                                        carouselLeftPending = true;
                                                        moveCursor(0, 3, 8);
                                                    } else if (key == 8192) {
                                                        resourceLoader.loadSceneImages(7, false);
                                                        cursorY = 0;
                                                        resourceLoader.clearSlotImages();
                                                        menuState = 4;
                                                        setScene((byte) 0);
                                                    }
                                                }

                                                // cursorX 0 to 5 maps to focusIndex 0, 3, 4, 5, 7,
                                                // 6. Any other cursorX keeps the previous
                                                // focusIndex. Only focus 0, 3 and 7 take input
                                                // below.
                                                switch (cursorX) {
                                                    case 0:
                                                        focusIndex = 0;
                                                        break;
                                                    case 1:
                                                        focusIndex = 3;
                                                        break;
                                                    case 2:
                                                        focusIndex = 4;
                                                        break;
                                                    case 3:
                                                        focusIndex = 5;
                                                        break;
                                                    case 4:
                                                        focusIndex = 7;
                                                        break;
                                                    case 5:
                                                        focusIndex = 6;
                                                        break;
                                                }
                                            }

                                            switch (focusIndex) {

                                                case 0:
                                                    // menuState 4 is the row list. A confirm copies
                                                    // the row into menuState and clears pressedKey,
                                                    // so the submenu switch below does not consume
                                                    // the same press in this pass.
                                                    if (menuState == 4) {
                                                        switch (pressedKey) {
                                                            case 1:
                                                                moveCursor(0, 3, 1);
                                                                break;
                                                            case 2:
                                                                moveCursor(0, 3, 2);
                                                                break;
                                                            case 16:
                                                            case 4096:
                                                                menuState = (byte) cursorY;
                                                                pressedKey = 0;
                                                                if (menuState == 1) {
                                                                    // The sound row opens with its selection matching
                                                                    // the current soundOn flag: 0 when on, 1 when off.
                                                                    menuSelection = soundOn ? 0 : 1;
                                                                }
                                                                break;
                                                        }
                                                    }

                                                    switch (menuState) {
                                                        // Row 0 leaves the menu in the same pass it is
                                                        // chosen. It reloads the scene images and returns to
                                                        // scene 0.
                                                        case 0:
                                                            resourceLoader.loadSceneImages(7, false);
                                                            resourceLoader.clearSlotImages();
                                                            menuState = 4;
                                                            setScene((byte) 0);
                                                            break;
                                                        case 1:
                                                            menuState = 1;
                                                            switch (pressedKey) {
                                                                case 1:
                                                                case 2:
                                                                case 16:
                                                                case 4096:
                                                                    moveCursor(0, 1, pressedKey);
                                                                    menuSelection = cursorY;
                                                                    switch (menuSelection) {
                                                                        case 0:
                                                                            if (!soundOn) {
                                                                                ResourceLoader.playMusic();
                                                                            }

                                                                            break;
                                                                        case 1:
                                                                            if (soundOn) {
                                                                                ResourceLoader.stopMusic(true);
                                                                            }

                                                                            break;
                                                                    }
                                                                    break;
                                                                case 8192:
                                                                    // 8192 leaves the sound row and goes back to the row
                                                                    // list at selection 0.
                                                                    resetCursor(0, 1);
                                                                    menuState = 4;
                                                                    menuSelection = 0;
                                                                    break;
                                                            }
                                                            break;

                                                        case 2:
                                                            menuState = 2;
                                                            switch (pressedKey) {

                                                                case 4:
                                                                    decPause(0, 3);
                                                                    break;
                                                                case 8:
                                                                    incPause(3, 0);
                                                                    break;
                                                                case 8192:
                                                                    // Leaving row 2 also resets mainMenuCursor to 0.
                                                                    resetCursor(0, 2);
                                                                    menuState = 4;
                                                                    mainMenuCursor = 0;
                                                                    break;
                                                            }
                                                            break;
                                                        case 3:

                                                            // Both image sets are loaded before the
                                                            // state change, so state 33 starts with
                                                            // them in place.
                                                            resourceLoader.loadImageSet(6, true);
                                                            resourceLoader.loadImageSet(3, true);
                                                            menuState = 4;
                                                            changeState((byte) 18, (byte) 33);
                                                            break;

                                                    }

                                                    break;

                                                case 3:
                                                    switch (pressedKey) {
                                                        case 1:
                                                        case 2:
                                                            moveCursor(0, 5, key);
                                                            break;
                                                    }
                                                    break;

                                                case 7:
                                                    // While 16 is held, each pass adds 10 to parts[5]
                                                    // and to levelCounts for the selected row. This
                                                    // stops once the count reaches the cost of the row's
                                                    // current level, or the level reaches 4. For
                                                    // example, a cost of 30 takes three passes.
                                                    if (isKeyHeld(16)) {
                                                        if (player.parts[5].value > 0
                                                                && levelCounts[cursorY] < levelCosts[cursorY][costLevels[cursorY]]
                                                                && costLevels[cursorY] < 4) {

                                                            player.addStat(5, 10);
                                                            levelCounts[cursorY] += 10;
                                                        }

                                                        // Counts move in steps of 10, so this
                                                        // equality only matches costs that are
                                                        // multiples of 10. On a match the level
                                                        // rises, capped at 4, and the count
                                                        // restarts at 0. Each levelCosts row needs
                                                        // at least five entries, because index 4 is
                                                        // still read at the cap.
                                                        if (levelCounts[cursorY] == levelCosts[cursorY][costLevels[cursorY]]) {
                                                            if (costLevels[cursorY] < 4) {
                                                                costLevels[cursorY]++;
                                                            } else {
                                                                costLevels[cursorY] = 4;
                                                            }
                                                            levelCounts[cursorY] = 0;
                                                        }
                                                    }

                                                    switch (pressedKey) {
                                                        case 1:
                                                        case 2:
                                                            moveCursor(0, 2, key);
                                                            break;
                                                    }
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            System.out.println("inputGameMenu = ex = " + e);
                                            System.out.println("debug============" + debugValue);
                                        }
                                        break;
                                    case 12:
                                        handleSubScreenInput();
                                        break;
                                    case 14:
                                        switch (key) {
                                            case 16:
                                                // When reelsSpinning is false, the press goes to
                                                // startSpin and no reel is rolled.
                                                if (!reelsSpinning) {
                                                    startSpin();
                                                    break;
                                                }
                                                // nextReel picks the next reel from 0 to 2. A
                                                // press past the third reel, or on a reel already
                                                // rolled, does nothing.
                                                if (nextReel > 2 || diceRolled[nextReel]) {
                                                    break;
                                                }
                                                int reel = nextReel;
                                                diceRolled[reel] = true;
                                                switch (reel) {
                                                    case 0:
                                                        // The reel's target offset is its value
                                                        // times symbolHeight. For example, value 3
                                                        // with symbolHeight 16 gives 48.
                                                        diceValues[0] = StageRenderer.randomBelow(6);
                                                        planReel(0, diceValues[0] * symbolHeight);
                                                        keyHeld[reel] = false;
                                                        break;
                                                    case 1:
                                                        // Reels 1 and 2 pass the previous reel's value to
                                                        // randomBetween as the first argument, so each draw
                                                        // depends on the one before.
                                                        diceValues[1] = StageRenderer.randomBetween(diceValues[0], 5);
                                                        planReel(1, diceValues[1] * symbolHeight);
                                                        keyHeld[reel] = false;
                                                        break;
                                                    case 2:
                                                        diceValues[2] = StageRenderer.randomBetween(diceValues[1], 5);
                                                        planReel(2, diceValues[2] * symbolHeight);
                                                        keyHeld[reel] = false;
                                                        break;
                                                }
                                                // The result is decided only after the third reel.
                                                // Three equal values set prizeSymbol to that value.
                                                // Any other combination sets it to 6. prizeWon is
                                                // set in both cases.
                                                if (diceRolled[2]) {
                                                    if (diceValues[0] == diceValues[1] && diceValues[1] == diceValues[2]) {
                                                        prizeSymbol = diceValues[0];
                                                        prizeWon = true;
                                                    } else {
                                                        prizeSymbol = 6;
                                                        prizeWon = true;
                                                    }

                                                }
                                                nextReel++;

                                                break;
                                            case 8192:
                                                // The reel flags are cleared before leaving, so the
                                                // next entry to this screen starts with all reels
                                                // marked as not done.
                                                reelDone[0] = false;
                                                reelDone[1] = false;
                                                reelDone[2] = false;
                                                resourceLoader.loadSceneImages(14, false);
                                                setScene((byte) 0);
                                                break;
                                        }
                                        break;
                                    case 16:
                                        if (key == 8192) {
                                            // The player's pending key is cleared before gameMode
                                            // is forced to 0 and the game state is set.
                                            PlayerActor.currentWeapon = -1;
                                            resourceLoader.loadSceneImages(16, false);
                                            gameMode = 0;
                                            setMenuState((byte) 0, (byte) 15);
                                        }
                                        keyReleased(0);
                                        break;
                                    case 17:
                                        switch (key) {
                                            case 8192:
                                                resourceLoader.clearSlotImages();
                                                resourceLoader.loadSceneImages(7, false);
                                                setScene((byte) 0);
                                                break;
                                        }
                                        break;
                                    case 18: {
                                        // step records how far the handler got, and the catch
                                        // below prints it.
                                        int step = 0;
                                        try {
                                            step = 1;
                                            switch (sceneRequest) {
                                                case 0:
                                                    switch (key) {
                                                        case 1:
                                                            step = 2;
                                                            choiceIndex = 0;
                                                            // Inputs 1, 2, 4 and 8 select columns 0 to 3 of the
                                                            // current group's row in cellPatterns. A value of -1
                                                            // means there is no move in that direction, and
                                                            // gameMode stays as it was.
                                                            if ((mapType = cellPatterns[findGroup(gameMode)][choiceIndex]) != -1) {
                                                                gameMode = mapType;
                                                                // Without hasTutorial, a move onto mode 1 lands on
                                                                // mode 2 instead.
                                                                if (!hasTutorial && gameMode == 1) {
                                                                    gameMode = 2;
                                                                }
                                                                // cursorPositions holds one x,y pair per group at
                                                                // indexes group*2 and group*2+1. For example, group
                                                                // 3 reads entries 6 and 7.
                                                                cursorDrawX = cursorPositions[findGroup(gameMode) << 1];
                                                                cursorDrawY = cursorPositions[(findGroup(gameMode) << 1) + 1];
                                                            }
                                                            break;
                                                        case 2:
                                                            try {
                                                                choiceIndex = 1;
                                                                if ((mapType = cellPatterns[findGroup(gameMode)][choiceIndex]) != -1) {
                                                                    gameMode = mapType;
                                                                    if (!hasTutorial && gameMode == 1) {
                                                                        gameMode = 2;
                                                                    }
                                                                    cursorDrawX = cursorPositions[findGroup(gameMode) << 1];
                                                                    cursorDrawY = cursorPositions[(findGroup(gameMode) << 1) + 1];
                                                                }
                                                            } catch (Exception e) {
                                                                System.out.println("input ex  " + e);
                                                            }
                                                            break;
                                                        case 4:
                                                            choiceIndex = 2;
                                                            step = 3;
                                                            if ((mapType = cellPatterns[findGroup(gameMode)][choiceIndex]) != -1) {
                                                                gameMode = mapType;
                                                                if (!hasTutorial && gameMode == 1) {
                                                                    gameMode = 2;
                                                                }
                                                                cursorDrawX = cursorPositions[findGroup(gameMode) << 1];
                                                                cursorDrawY = cursorPositions[(findGroup(gameMode) << 1) + 1];
                                                            }
                                                            break;
                                                        case 8:
                                                            choiceIndex = 3;
                                                            step = 4;
                                                            mapType = cellPatterns[findGroup(gameMode)][choiceIndex];
                                                            step = 5;
                                                            if (mapType != -1) {
                                                                gameMode = mapType;
                                                                if (!hasTutorial && gameMode == 1) {
                                                                    gameMode = 2;
                                                                }
                                                                cursorDrawX = cursorPositions[findGroup(gameMode) << 1];
                                                                cursorDrawY = cursorPositions[(findGroup(gameMode) << 1) + 1];
                                                            }
                                                            break;
                                                        case 16:
                                                        case 4096:
                                                            // Mode 0 starts without the progress check and
                                                            // without clearFlags.
                                                            if (gameMode == 0) {
                                                                clearImages();
                                                                playerIndex = 0;
                                                                resourceLoader.loadImageSet(18, false);
                                                                setMenuState((byte) 0, (byte) 15);
                                                                break;
                                                            }
                                                            // Other modes start only when stage.isActive is
                                                            // true for the previous group index. Otherwise the
                                                            // press does nothing.
                                                            if (stage.isActive(findGroup(gameMode) - 1)) {
                                                                if (gameMode == 1) {
                                                                    // Mode 1 first shows the choice at sceneRequest 2.
                                                                    // There, a confirm keeps mode 1 and 8192 switches to
                                                                    // mode 2 before starting.
                                                                    sceneRequest = 2;
                                                                } else {
                                                                    clearFlags();
                                                                    clearImages();
                                                                    playerIndex = 0;
                                                                    resourceLoader.loadImageSet(18, false);
                                                                    setMenuState((byte) 0, (byte) 15);
                                                                }
                                                            }
                                                            break;
                                                        case 8192:
                                                            // 8192 does not leave directly. It goes to
                                                            // sceneRequest 1, where a confirm returns to state 3
                                                            // and 8192 goes back to the map.
                                                            sceneRequest = 1;
                                                            break;
                                                    }

                                                    break;
                                                case 1:
                                                    switch (key) {
                                                        case 16:
                                                        case 4096:
                                                            resourceLoader.loadImageSet(3, true);
                                                            changeState((byte) 18, (byte) 3);
                                                            break;
                                                        case 8192:
                                                            sceneRequest = 0;
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    switch (key) {
                                                        case 16:
                                                        case 4096:
                                                            gameMode = 1;
                                                            clearFlags();
                                                            clearImages();
                                                            playerIndex = 0;
                                                            resourceLoader.loadImageSet(18, false);
                                                            setMenuState((byte) 0, (byte) 15);
                                                            break;
                                                        case 8192:
                                                            gameMode = 2;
                                                            clearFlags();
                                                            clearImages();
                                                            playerIndex = 0;
                                                            resourceLoader.loadImageSet(18, false);
                                                            setMenuState((byte) 0, (byte) 15);
                                                            break;
                                                    }
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            System.out.println("ex1  " + e + ",debug = " + step);
                                        }
                                        break;
                                    }
                                    case 20:
                                        // subScreenStep is the sub-step here. At 0 the player
                                        // feeds and picks a slot, 1 asks for a confirm, and 2
                                        // waits for 16 to return to 0.
                                        switch (subScreenStep) {
                                            case 0:
                                                // While 16 is held, each pass moves upgradeStep
                                                // from parts[6] into the selected actor's
                                                // upgradeProgress. This continues while parts[6] is
                                                // above zero and the actor's pending flag is below
                                                // 6.
                                                if (isKeyHeld(16) &&
                                                        player.parts[6].value > 0
                                                        && PlayerActor.weaponLevels[upgradeWeapon] < 6) {

                                                    upgradeProgress[upgradeWeapon] += upgradeStep;
                                                    player.addStat(6, -upgradeStep);
                                                }

                                                switch (key) {
                                                    case 4:
                                                    case 8:
                                                        moveCursor(0, 2, key);
                                                        // upgradeWeapon follows cursorX after the
                                                        // move, so it stays in step with the
                                                        // cursor.
                                                        upgradeWeapon = cursorX;
                                                        break;
                                                    case 16:
                                                        if (itemUnlocked[upgradeWeapon]) {
                                                            subScreenStep = 2;
                                                        }
                                                        break;
                                                    case 8192:
                                                        setScene((byte) 0);
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (key) {
                                                    case 16:
                                                        // Below 6 the confirm resets the actor's
                                                        // upgradeProgress and attackBarWidth to 0
                                                        // and returns to step 0. At 6 or more it
                                                        // unlocks the item.
                                                        if (PlayerActor.weaponLevels[upgradeWeapon] < 6) {
                                                            upgradeProgress[upgradeWeapon] = 0;
                                                            attackBarWidth = 0;
                                                            subScreenStep = 0;
                                                        } else {
                                                            itemUnlocked[upgradeWeapon] = true;
                                                            subScreenStep = 2;
                                                        }
                                                        break;
                                                    case 8192:
                                                        setScene((byte) 0);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (key == 16) {
                                                    subScreenStep = 0;
                                                }
                                                break;
                                        }
                                        break;
                                    case 21:
                                        switch (subScreenStep) {
                                            case 0:
                                                // Same flow as state 20, but fixed to slot 3 and
                                                // gated on PlayerActor.defenceLevel[0] instead of a
                                                // per-actor flag.
                                                if (isKeyHeld(16) &&
                                                        player.parts[6].value > 0
                                                        && PlayerActor.defenceLevel[0] < 6) {

                                                    upgradeProgress[3] += upgradeStep;
                                                    player.addStat(6, -upgradeStep);
                                                }

                                                switch (key) {
                                                    case 16:
                                                        if (itemUnlocked[3]) {
                                                            subScreenStep = 2;
                                                        }
                                                        break;
                                                    case 8192:
                                                        setScene((byte) 0);
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (key) {
                                                    case 16:
                                                        if (PlayerActor.defenceLevel[0] < 6) {
                                                            upgradeProgress[3] = 0;
                                                            defenceBarWidth = 0;
                                                            subScreenStep = 0;
                                                        } else {
                                                            itemUnlocked[3] = true;
                                                            subScreenStep = 2;
                                                        }
                                                        break;
                                                    case 8192:
                                                        setScene((byte) 0);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (key == 16) {
                                                    subScreenStep = 0;
                                                }
                                                break;
                                        }
                                        break;
                                    case 22:
                                        handleKey(pressedKey);
                                        break;
                                }
                                break;
                            }
                            case 10:
                                switch (pressedKey) {
                                    case 8192:
                                        setMenuState((byte) 16, (byte) 1);
                                        break;
                                }
                                break;
                            case 16:
                                if (pressedKey == 4096) {
                                    if (soundOn) {
                                        ResourceLoader.playMusic();
                                    }
                                    // currentScene and currentState are copied back from
                                    // pausedScene and pausedState. The pause then returns to that
                                    // screen, and music resumes only if soundOn is set.
                                    currentScene = pausedScene;
                                    currentState = pausedState;
                                    switch (currentState) {
                                        // Returning to state 9 in sub-states 0, 14 or 15 sets
                                        // needRedraw, so the whole screen is drawn again.
                                        case 9:
                                            switch (currentScene) {
                                                case 0:
                                                case 14:
                                                case 15:
                                                    needRedraw = true;
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                                }
                                if (pressedKey == 8192) {
                                    changeState((byte) 18, (byte) 8);
                                }
                                break;
                            case 21:
                                switch (pressedKey) {
                                    case 4096:
                                        try {
                                            Twin.midlet
                                                    .platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                                            exitRequested = true;
                                            if (soundOn) {
                                                ResourceLoader.stopMusic(true);
                                            }
                                        } catch (Exception e) {
                                            System.out.println("MENU_MANY_GAME-input-e" + e);
                                        }
                                        break;
                                    case 8192:
                                        exitRequested = true;
                                        if (soundOn) {
                                            ResourceLoader.stopMusic(true);
                                        }
                                        break;
                                }
                                break;
                            case 33:
                                switch (pressedKey) {
                                    case 4096:
                                        // saveAndRelease runs before changeState, so state 3 is
                                        // entered with the loader already prepared.
                                        resourceLoader.saveAndRelease();
                                        changeState((byte) 3, (byte) 3);
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 9);
                                        break;
                                }
                                break;
                            case 103:
                                switch (pressedKey) {
                                    case 4096:
                                        try {
                                            Twin.midlet
                                                    .platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                                            exitRequested = true;
                                            if (soundOn) {
                                                ResourceLoader.stopMusic(true);
                                            }
                                        } catch (Exception e) {
                                            System.out.println("MENU_MANY_GAME-input-e" + e);
                                        }
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                        }

                        // This releases the key handled in this pass. Branches that must keep it
                        // for update() leave the block before reaching here.
                        keyReleased(0);
                    }

                    // update runs every active pass after input, including passes that left the
                    // input block early.
                    update();
                    repaint();
                    // serviceRepaints waits for the paint to finish, so the frame time measured
                    // below includes drawing.
                    serviceRepaints();
                    Thread.yield();
                    // After the first pass, only the dirty flag lets further passes do work.
                    firstFrame = false;
                }

                long elapsed = System.currentTimeMillis() - start;
                // This holds a 50 ms frame, about 20 per second. For example, 30 ms of work sleeps
                // 20 ms, while 70 ms of work still sleeps 1 ms so other threads get a turn.
                if (elapsed < 50) {
                    Thread.sleep(50 - elapsed);
                } else {
                    Thread.sleep(1);
                }
            }
        } catch (InterruptedException e) {
            System.out.println("run error = " + e);

        }
        Twin.midlet.destroyApp(true);
    }
}
