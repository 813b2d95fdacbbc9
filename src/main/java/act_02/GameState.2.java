package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {

    public static int currentLevel;
    public static int globalCounter;
    public static int globalIndex;
    private int animTimer;
    private int fadeOffset;
    private int blinkTimer;
    private int animFrame;
    private int autoTimer;
    public int cameraX2;
    public int cameraY2;
    public int frameCounter;
    private int cursorX;
    private int cursorY;
    private int colorIndex;
    private short introKey;
    private short lastIndexA = -1;
    private short lastIndexB = -1;
    private short fieldWidth = 320;
    private short layerMode = 2;
    private byte cursorCol;
    private byte cursorRow;
    byte phase;
    private String inputText = null;
    private byte focusIndex;
    byte pendingAction = -1;
    public static byte gameMode = -1;
    byte flagByte;
    static boolean dialogOpen;
    boolean dirtyFlag = false;
    private static Font font;
    private static GameState instance;
    Sprite[] actors;
    public Sprite sprite;
    private StageRenderer hud;
    private ResourceLoader commandQueue;
    Stage gameData = null;
    Image[] hudImages = new Image[8];
    Image[] icons = new Image[5];
    private static int carouselIndex = 0;
    static String[] levelCodes;
    private static String levelCode;
    private byte fadeStep;
    private byte animOffset = 0;
    private byte animFrame2;
    private boolean autoPaused = false;
    private boolean inputAccepted = false;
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
    private Image[] cachedImages = new Image[7];
    private static final int[] frameOrder;
    private boolean[] reelDone;
    private int[] levelScores;
    private int[] levelTimes;
    private int[] endX;
    private int[] endY;
    private int frameWidth;
    private int cellSize;
    private int reelSymbolCount;
    private boolean bonusActive;
    /**
     * Volatile so that a write on one thread is seen by the game thread started in the
     * constructor.
     */
    private volatile boolean isRunning = false;
    private boolean[] keyHeld;
    private static boolean[] diceRolled;
    private static int[] diceValues;
    static short bonusCounter;
    private static short bonusDisplay;
    static short bonusElapsed;
    private boolean animating;
    private int animFrame3;
    private int[] counters = new int[4];
    private int blinkDelay = 0;
    private int fadeDelay = 0;
    private int blinkOffset = 0;
    private int animSpeed = 0;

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

    static boolean isMessageShown;
    private static int messageTimer;
    static boolean bonusShown;
    private static int saveCount;
    private static int actorIndex;
    private static byte comboMultiplier;
    private static int cursorDrawX;
    private static int cursorDrawY;

    private String[] eventLabels = {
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

    private String[] eventNotes = {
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

    private int doorState = 0;
    private int eventIndex;
    private int dialogTimer = 0;
    private int animTick = 0;
    private int[][] levelCosts = {{100, 160, 240, 320, 400}, {1000, 1600, 2400, 3200, 4000}, {1000, 1600, 2400, 3200, 4000}};
    private int[] levelCounts = new int[3];
    static final byte[] expThresholds;
    private int rowHeight = 26;
    private int baseY = 50;
    private int colWidth = 138;
    private int fadeLevel = 3;
    private int smallGap = 2;
    /**
     * Field initializers run in textual order, so baseY, rowHeight, colWidth, fadeLevel and
     * smallGap must stay declared above this array and cursorYs. Otherwise the arrays are built
     * from zeros. For example, baseY + (rowHeight << 1) + smallGap = 50 + 52 + 2 = 104.
     */
    private int[] cursorXs = {
            baseY + 60, baseY, baseY, baseY + rowHeight, baseY + (rowHeight << 1) + smallGap,
            baseY + rowHeight * 3 + smallGap, baseY + (rowHeight << 1) + smallGap, baseY + rowHeight * 3 + smallGap,
            baseY + rowHeight * 3 + smallGap, baseY + (rowHeight << 2) + smallGap,
            baseY + rowHeight * 5 + smallGap + fadeLevel, baseY, baseY, baseY + rowHeight, baseY + rowHeight,
            baseY + rowHeight, baseY + (rowHeight << 1), baseY + rowHeight * 3, baseY, baseY + rowHeight,
            baseY + (rowHeight << 1), baseY + (rowHeight << 1), baseY + (rowHeight << 1), baseY + rowHeight * 3,
            baseY + (rowHeight << 2), baseY, baseY + rowHeight, baseY + (rowHeight << 1), baseY + (rowHeight << 1),
            baseY + rowHeight * 3, baseY + (rowHeight << 1), baseY + rowHeight * 3, baseY + (rowHeight << 2),
            baseY + rowHeight * 5, baseY, baseY + rowHeight, baseY + rowHeight, baseY + rowHeight,
            baseY + (rowHeight << 1), baseY + (rowHeight << 1), baseY + (rowHeight << 1), baseY + rowHeight * 3,
            baseY, baseY + rowHeight, baseY + (rowHeight << 1), baseY + (rowHeight << 1), baseY + rowHeight * 3,
            baseY + (rowHeight << 1), baseY + rowHeight * 3, baseY + (rowHeight << 2), baseY, baseY,
            baseY + rowHeight, baseY + (rowHeight << 1), baseY + rowHeight * 3, baseY, baseY + rowHeight,
            baseY + (rowHeight << 1), baseY + rowHeight * 3, baseY + (rowHeight << 2)
    };
    private int[] cursorYs = {
            colWidth + 30, colWidth, colWidth + 2 * rowHeight + fadeLevel, colWidth + 2 * rowHeight + fadeLevel,
            colWidth + 2 * rowHeight + fadeLevel, colWidth + rowHeight, colWidth, colWidth + rowHeight, colWidth,
            colWidth, colWidth, colWidth + (rowHeight << 1), colWidth + rowHeight, colWidth + rowHeight, colWidth,
            colWidth + (rowHeight << 1), colWidth + rowHeight, colWidth + rowHeight, colWidth + rowHeight,
            colWidth + rowHeight, colWidth + rowHeight, colWidth, colWidth + (rowHeight << 1), colWidth + rowHeight,
            colWidth + rowHeight, colWidth + rowHeight, colWidth + rowHeight, colWidth + rowHeight, colWidth,
            colWidth, colWidth + (rowHeight << 1), colWidth + (rowHeight << 1), colWidth + rowHeight,
            colWidth + rowHeight, colWidth + rowHeight, colWidth + rowHeight, colWidth, colWidth + (rowHeight << 1),
            colWidth + (rowHeight << 1), colWidth + rowHeight, colWidth, colWidth, colWidth + rowHeight,
            colWidth + rowHeight, colWidth + rowHeight, colWidth, colWidth, colWidth + (rowHeight << 1),
            colWidth + (rowHeight << 1), colWidth + rowHeight, colWidth + rowHeight, colWidth, colWidth, colWidth,
            colWidth, colWidth + (rowHeight << 1), colWidth + (rowHeight << 1), colWidth + (rowHeight << 1),
            colWidth + (rowHeight << 1), colWidth + rowHeight
    };
    private int battleTimer = 0;
    private int hintTimer2;
    private int maxFrames = 8;
    // Entries 0-10 map to 0, 11-43 to 1..33, the rest stay at 33
    private final byte[] frameIndexTable = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
            31, 32, 33,
            33, 33, 33, 33, 33, 33, 33, 33, 33, 33
    };
    private final short[][] overlayLayouts = {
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
    private final short[][] frameBounds = {
            {0, 0, 51, 60},
            {0, 0, 49, 29},
            {0, 0, 48, 29},
            {0, 0, 48, 46},
            {0, 0, 46, 46},
            {0, 0, 47, 40},
            {0, 0, 48, 72},
            {0, 0, 51, 60}
    };
    private boolean effectsEnabled = false;
    boolean actionDone = false;
    private int cheatTimer = 0;
    private int[] cheatKeys = new int[6];
    int debugLevel = 0;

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
        commandQueue = new ResourceLoader();
        gameData = new Stage();

        Engine.gameState = getInstance();
        Engine.resourceLoader = commandQueue;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        currentLevel = 0;
        // The first scene change runs before the game thread starts, so the loop never sees the
        // initial state half-set.
        changeState((byte) 0, (byte) 0);

        // The game thread starts before ResourceLoader.loadStringData() is called, so run() can
        // begin before that string data is loaded.
        new Thread(this).start();
        ResourceLoader.loadStringData();
    }

    static GameState getInstance() {
        return instance;
    }

    /**
     * Returns the first unit whose inUse flag is false, or null if every unit is in use or the
     * array is empty. A null element throws.
     */
    static Engine findIdleUnit(Engine[] units) {
        for (int index = 0; index < units.length; index++) {
            if (!units[index].inUse) {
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
                cameraX2,
                cameraY2,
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
                cameraX2 - 100,
                cameraY2 - 100,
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
                lastIndexA = -1;
                lastIndexB = -1;
                break;
            case 1:
                fieldWidth = 245;
                layerMode = 1;
                break;
            case 2:
                cursorY = 0;
                commandQueue.loadSceneImages(2, true);
                break;
            case 3:
                sprite.setAction((byte) 0);
                commandQueue.loadSceneImages(3, true);
                break;
            case 4:
                sprite.performAction(pendingAction);
                break;
            case 5:
                commandQueue.loadSceneImages(5, true);
                break;
            case 7:
                commandQueue.loadSceneImages(7, true);
                focusIndex = 0;
                carouselIndex = 0;
                cursorY = 0;
                cursorX = 0;
                break;
            case 8:
                resetMeter();
                fadeOffset = 0;
                sprite.setAction((byte) 0);
                break;
            case 12:
                initEffects2();
                resetMeter();
                sprite.setAction((byte) 0);
                autoTimer = 0;
                break;
            case 14:
                sprite.setAction((byte) 0);
                commandQueue.loadSceneImages(14, true);
                reelDone = new boolean[3];
                levelScores = new int[3];
                levelTimes = new int[3];
                endX = new int[3];
                endY = new int[3];
                diceRolled = new boolean[3];
                keyHeld = new boolean[3];
                diceValues = new int[3];
                bonusActive = false;
                isRunning = false;
                animFrame3 = 0;
                // Cuts the first six 28 x 32 cells from hudImages[0] at x = 0, 28, ..., 140, so
                // that image must be at least 168 wide and 32 high. Slot 6 of cachedImages is not
                // filled here.
                cachedImages[0] = Image.createImage(hudImages[0], 0, 0, 28, 32, 0);
                cachedImages[1] = Image.createImage(hudImages[0], 28, 0, 28, 32, 0);
                cachedImages[2] = Image.createImage(hudImages[0], 56, 0, 28, 32, 0);
                cachedImages[3] = Image.createImage(hudImages[0], 84, 0, 28, 32, 0);
                cachedImages[4] = Image.createImage(hudImages[0], 112, 0, 28, 32, 0);
                cachedImages[5] = Image.createImage(hudImages[0], 140, 0, 28, 32, 0);
                frameWidth = cachedImages[0].getWidth();
                cellSize = cachedImages[0].getHeight();
                // This is the total pixel height of one reel strip: frameOrder.length symbols
                // times the cell height. For example, 10 symbols of 32 px give 320.
                reelSymbolCount = frameOrder.length * cellSize;
                animating = false;
                // The counter is twice the base value minus the amount already used, and the
                // display value is the base value minus half of that, using integer division. With
                // base 5 and 3 used, the counter is 7 and the display is 4. Both results are cast
                // to short.
                bonusCounter = (short) ((sprite.properties[16].baseValue << 1) - bonusElapsed);
                bonusDisplay = (short) (sprite.properties[16].baseValue - (bonusElapsed / 2));
                System.out.println("---------------->smallGameNum=  " + bonusCounter + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + sprite.properties[16].baseValue + ",useSmallGameNum =" + bonusElapsed + ".showGameTicket= " + bonusDisplay);
                break;
            case 15:
                autoTimer = 0;
                break;
            case 17:
                // State 17 loads the scene-7 image set, not a set numbered 17.
                commandQueue.loadSceneImages(7, true);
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
                    eventIndex = 0;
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
                commandQueue.loadSceneImages(19, true);
                break;
            case 20:
            // States 20 and 21 share the same setup, and both load the scene-22 images.
            case 21:
                cursorX = 0;
                actorIndex = 0;
                StageRenderer.resetCycles();
                comboMultiplier = 0;
                commandQueue.loadSceneImages(22, true);
                break;
            case 22:
                cursorY = 0;
                cursorX = 0;
                comboMultiplier = 0;
                StageRenderer.resetCycles();
                commandQueue.loadSceneImages(22, true);
                break;
            case 23:
                sprite.raiseProperty(7, 1);

                if (PlayerActor.healthLimit >= 119) {
                    PlayerActor.healthLimit = 119;
                } else {
                    PlayerActor.healthLimit += 4;
                }

                // The property-0 limit is raised by 20 and its value is then refilled to the new
                // limit.
                sprite.addPropertyLimit(0, 20);
                sprite.setPropertyValue(0, sprite.getPropertyLimit(0));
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

        // flagByte is written only after the switch, so if a case throws (for example a null
        // sprite in cases 3, 4, 8, 12, 14 or 23) the previous state stays recorded.
        flagByte = state;
    }

    /**
     * levelIndex must be a valid index into levelCodes, and the code there must have at least two
     * characters, or this throws.
     */
    final void loadLevel(int levelIndex) {
        introKey = (short) levelIndex;

        int index = levelIndex;
        levelCode = levelCodes[index];
        // The first two characters are read as letters counted from 'a' (97). For a code starting
        // "cb", cursorRow is 2 and cursorCol is 1. The rest of the string after those two
        // characters becomes inputText.
        cursorRow = (byte) (levelCode.charAt(0) - 97);
        cursorCol = (byte) (levelCode.charAt(1) - 97);
        inputText = levelCode.substring(2);
        autoPaused = true;
        fadeStep = 0;
        inputAccepted = false;
        autoTimer = 0;
        animFrame = 0;
        animOffset = 0;
        hintTimer2 = 0;
        animFrame2 = 0;
    }

    final void resetMeter() {
        sprite.meter = 0;
        colorIndex = 0;
    }

}
