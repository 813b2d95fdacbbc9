package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas the LCDUI platform paints and sends key events to, and a Runnable that can drive its
 * own thread; final, so no subclass can override either role.
 */
public final class GameState extends Canvas implements Runnable
{
    private byte menuState = 4;
    /**
     * Static and final: one copy shared by all instances, with six entries; final fixes only the
     * reference, not the values.
     */
    private static final short[] lengthSteps = {160, 130, 130, 130, 130, 140};
    /**
     * Public and static, so other classes read these without a GameState reference.
     */
    public static int currentLevel;
    private static int frameTimer;
    public static int screenWidth;
    public static int screenHeight;
    private int[] hitBox = new int[4];
    private int cameraX;
    private int cameraY;
    private int scrollBase;
    private int activeLayerCount;
    private int moveSpeed;
    private int hintTimer;
    private int health;
    private int ammo;
    private int actionTimer;
    private int fadeOffset;
    private int actionTimer2;
    private int autoTimer;
    private int blinkTimer;
    private int frameCount;
    private int animFrame;
    public int cameraX2;
    public int cameraY2;
    public int stageIndex;
    public int cursor2;
    private int cursorX;
    private int cursorY;
    private int colorIndex;
    private short introKey;
    /**
     * Start at -1, which is no valid array index, so nothing counts as selected yet.
     */
    private short lastIndexA = -1;
    private short lastIndexB = -1;
    private short dialogIndex;
    private short fieldWidth = 320;
    private short layerMode = 2;
    private short savedCharCount;
    /**
     * Shared static limits that start at -1 until assigned.
     */
    static short limitLeft = -1;
    static short limitRight = -1;
    short[] animThresholds;
    short[] tileFlags;
    short[] enemyX;
    short[] animOffsets;
    short[] enemyTypes;
    byte[] animEnabled;
    short[] tileMap;
    private short bossPhase;
    short mapRows;
    short mapCols;
    private byte cursorCol;
    private byte cursorRow;
    byte subState;
    private String inputText = null;
    private byte scrollTableA;
    private byte scrollTableB;
    /**
     * -1 here lies outside the 0..127 range that holds valid indices and states, so it can mark
     * "nothing pending".
     */
    private byte pendingState = -1;
    private byte pendingX = -1;
    private byte menuDepth;
    private byte pendingZ;
    private byte inputMode = 0;
    private byte inputLength = 0;
    /**
     * A byte, so lengths above 127 cannot be held; inputLength has the same limit and wraps to a
     * negative value past it.
     */
    private byte maxInputLength = 8;
    private byte focusIndex;
    private byte cursorBlink;
    static byte flagT;
    static byte flagU;
    static byte activeSlot;
    byte[][] tileGrid;
    byte[] byteBufferX;
    byte[] byteBufferY;
    byte[] tileData;
    byte[] slotFlags = new byte[4];
    byte pendingAction = -1;
    byte currentDirection = -1;
    /**
     * Shared by every instance and starts at -1, like playerIndex, before any mode is chosen.
     */
    public static byte gameMode = -1;
    private static byte playerIndex = -1;
    byte flagByte;
    byte dropType;
    byte bonusState;
    private boolean needRedraw = true;
    private boolean exitRequested = false;
    private boolean paused = false;
    private boolean firstFrame = true;
    private boolean dirty = true;
    private boolean fireHeld;
    static boolean inTransition = false;
    static boolean cameraActive = false;
    static boolean dialogOpen = false;
    static boolean levelCleared;
    boolean isMuted = false;
    boolean soundOn = false;
    boolean hasSwitched = false;
    private boolean isDirty = false;
    boolean showHud;
    boolean isLoading = false;
    private boolean keyLocked = false;
    /**
     * Static, so the font and the instance reference outlive any single GameState object and are
     * shared by all of them.
     */
    private static Font font;
    private static GameState instance;
    Actor[] actors;
    public Actor playerActor;
    Actor activeActor;
    public Config dataStore;
    Cursor cursor = new Cursor();
    /**
     * Same type as Npc[]; the brackets after the name are the older C-style form.
     */
    private Npc sprites[];
    public Level[] levels;
    private Hud hud;
    private Sound sound;
    Dialog dialog = null;
    /**
     * Fixed capacities of 20, 10 and 40; every slot starts null, so code that reads a slot must
     * allow for null until an object is stored there.
     */
    Effect[] effects = new Effect[20];
    Monster[] bullets = new Monster[10];
    Monster[] balls = new Monster[40];
    Shop[] cards;
    private Shop[] actorArray;
    Button[] actorGroupA;
    Button[] triggers;
    public unnamed.Exit[] exits;
    private Sprite[] decorations = new Sprite[20];
    Sprite[] hudSprites;
    Image backBuffer = null;
    Image frameImage;
    Graphics backGraphics = null;
    Graphics gfx;
    /**
     * Each image array starts with every entry null and holds at most the size given here; drawing
     * an entry before it is loaded passes null.
     */
    Image[] iconImages = new Image[2];
    Image[] hudImages = new Image[8];
    Image[] buttonImages = new Image[2];
    Image[] icons = new Image[5];
    Image[] splashImage = new Image[1];
    Image[] tileImages = new Image[81];
    Image backgroundImage;
    Image[] arrowImages = new Image[2];
    Image[] panelImages = new Image[5];
    Image[] tileImages2 = new Image[60];
    Image[] buttonImages2 = new Image[13];
    Image[] backgroundImages = new Image[4];
    Image[] itemImages = new Image[9];
    Image[] effectImages = new Image[16];
    Image[] animImages;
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
    private static int[] fontColors;
    private static String[] classNames;
    int[] highScores;
    int[] scoreTimes;
    int[] scoreLevels;
    static String[] levelCodes;
    private static String levelCode;
    private static short[][] mapData;
    private static byte[] colorTable;
    private int delayCount;
    public static boolean bonusUnlocked;
    private byte fadeStep;
    private byte animOffset = 0;
    private byte animFrame2;
    private boolean autoPaused = false;
    private boolean inputAccepted = false;
    byte autoMode;
    private boolean initialized;
    private static byte[][] npcTable;
    static short[] cooldowns;
    private static byte mapType;
    private int choiceIndex;
    private byte[][] cellPatterns;
    private int[] cursorPositions;
    private int[][] groupTable;
    private static byte sceneRequest;
    private Image[] cachedImages;
    /**
     * Static final with no initializer here, so a static initializer must assign it exactly once;
     * the reference can never change afterwards, but array elements stay writable.
     */
    private static final int[] frameOrder;
    private static final int levelCount;
    private boolean[] reelDone;
    private int[] levelTimes;
    private int[] reelPositions;
    private int[] reelSpeeds;
    private int[] reelTargets;
    private static final int[] reelSymbols;
    private int reelIndex;
    private int reelTimer;
    private int reelResult;
    private boolean spinning;
    /**
     * Marked volatile so that a write made on one thread is seen by another thread that keeps
     * reading the flag, with no lock needed; a plain field could be cached and the change missed.
     */
    private volatile boolean threadRunning;
    private boolean[] keyStates;
    private boolean keyPressed;
    private static boolean[] unlockedLevels;
    private static int[] levelScores;
    private static int totalScore;
    static short timeLeft;
    private static short timeLimit;
    static short bonusTime;
    private boolean timerPaused;
    private int messageTimer;
    private static byte[][] levelLayouts;
    private int scrollX;
    private int scrollY;
    private int scrollSpeed;
    private int[] layerOffsets;
    private int listTop;
    private int listSelection;
    static byte language;
    static boolean vibrationOn;
    private static short[] textOffsets;
    private int textLineCount;
    private int textPage;
    private int textScroll;
    private String[] textLines;
    private int textWidth;
    static boolean helpShown;
    private static int menuSelection;
    private static String[] menuItems;
    private static String[] optionItems;
    static byte[] menuFlags;
    private static int optionSelection;
    static boolean confirmPending;
    private static int confirmSelection;
    static int[] itemCounts;
    static boolean[] itemUnlocked;
    private static int shopSelection;
    private static int shopTop;
    private static int shopPrice;
    private static int playerMoney;
    private static int purchaseCount;
    private static short shopTimer;
    private static byte shopState;
    private static String[] itemNames;
    private static String[] itemDescriptions;
    private static String[] shopTitles;
    private static String[] shopMessages;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private String[] popupLines;
    private String[] wrappedLines;
    private int popupTimer;
    private int popupState;
    private int popupHeight;
    private static byte[] achievementFlags;
    private int achievementIndex;
    private int[] achievementProgress;
    private int achievementTimer;
    private static int achievementCount;
    private static byte[] questStates;
    private static byte[] questRewards;
    private static String[] questNames;
    private static String[] questDescriptions;
    static int questIndex;
    static int questProgress;
    static boolean questActive;
    static byte[] saveData;
    private static int saveSlot;
    private static String[] saveNames;
    private static String[] saveDates;
    private int[][] rankTable;
    private int[] rankScores;
    private static String[] rankNames;
    private int rankIndex;
    static final byte[] dirOffsetsX;
    static final byte[] dirOffsetsY;
    static final byte[] dirCodes;
    private int comboCount;
    private int comboTimer;
    private int comboBest;
    private int hitCount;
    private int missCount;
    private int[] particleX;
    private int[] particleY;
    private int particleCount;
    private int shakeTimer;
    private int shakeX;
    private int shakeY;
    private static String[] tipTexts;
    private int tipIndex;
    private static int randomSeed;
    /**
     * Final instance fields with no initializer here, so every constructor must assign each one
     * exactly once; the arrays' contents can still be changed.
     */
    private final byte[] frameSequence;
    private final short[][] spriteRects;
    private final short[][] spriteAnchors;
    private int spriteIndex;
    private static final String[] resourceNames;
    private static final byte[] resourceTypes;
    private int loadProgress;
    private int loadTotal;
    private static int[] soundIds;
    static int currentSound;
    static short volume;
    static short musicVolume;
    static short effectVolume;
    private static int soundTimer;
    static byte soundState;
    private boolean loading;
    boolean loaded;
    private int splashTimer;
    private int splashStep;
    private int[] splashColors;
    boolean splashDone;
    int splashIndex;
}
