package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas: scene management, input handling and the game loop.
 */
public final class GameState extends Canvas implements Runnable {
    private byte menuState = 4;
    public static int currentLevel = 0;
    public static int bonusCount = 0;
    public static int difficulty;

    // Screen / layout
    private int blinkTimer = 0;
    public int cursor2 = 0;

    private int cursorX = 0;
    private int cursorY = 0;

    private short introKey = 0;

    short[] primaryShorts;
    short[] secondaryShorts;

    private String inputText = null;
    private byte inputMode = 0;
    private byte inputLength = 0;

    private byte focusIndex = 0;

    // Stage data and rotation
    byte[][] tileGrid;
    byte[] byteBufferX;
    byte[] byteBufferY;

    // Cell state flags
    byte[] slotFlags = new byte[4];

    // State transitions
    byte pendingAction = -1;

    public static byte gameMode = -1;
    private static byte playerIndex = -1;

    // Input state
    byte flagByte;
    byte bonusState;

    // Display state
    private boolean needRedraw = true;
    private boolean exitRequested = false;
    private boolean firstFrame = true;
    private boolean dirty = true;

    private boolean hasTutorial;

    boolean soundOn = false;
    private boolean fireHeld = false;

    public Sprite sprite;

    private ResourceLoader loader;
    Progress progress = null;
    PathSprite[] actorGroupA;
    Graphics backGraphics = null;
    Image[] icons = new Image[5];
    Image[] panelImages = new Image[5];

    private boolean carouselLeftPending;
    private boolean carouselRightPending;

    private byte fadeStep;
    private byte animOffset = 0;
    private byte animFrame2;

    private boolean autoPaused = false;
    private boolean inputAccepted = false;

    byte autoMode;

    private boolean initialized;
    private static byte mapType;
    private int choiceIndex;
    private byte[][] cellPatterns;
    private int[] cursorPositions;
    private static byte sceneRequest;
    private boolean[] reelDone;
    private int cellSize;
    private boolean bonusActive;
    private volatile boolean isRunning;
    private boolean[] keyHeld;
    private static boolean[] diceRolled;
    private static int[] diceValues;
    private static int bonusIndex;
    private int animFrame3;
    private int menuSelection;
    private int mainMenuCursor;
    private int debugValue;

    private int[] cooldowns2;
    static int[] actorHp;
    static boolean[] itemUnlocked;
    private static int actorIndex;
    private static int coinTotal;
    private static int itemSlotC;
    private static int actorPower;
    private static byte comboMultiplier;
    private static int cursorDrawX;
    private static int cursorDrawY;
    static byte[] bitmap;
    private int[][] levelCosts;
    private int[] levelCounts;
    private int idleTicks;

    /**
     * Game thread body. Each pass reads the pending input, updates and repaints, then sleeps to
     * hold a 50 ms frame. The loop ends only when exitRequested is set or the sleep is
     * interrupted; after that the MIDlet is always destroyed.
     */
    public final void run() {
        try {
            while (!exitRequested) {
                long t = System.currentTimeMillis();

                // When neither flag is set, the pass does no input, update or paint and only runs
                // the sleep below.
                if (firstFrame || dirty) {
                    // Leaving this block early skips the key reset at its end.
                    input: {
                        // Dispatch on bonusState. currentLevel is compared against the same input
                        // values in every branch and is copied into key for state 9.
                        switch (bonusState) {
                            case 2:
                                switch (currentLevel) {
                                    case 4096:
                                        ResourceLoader.accepted = true;
                                        ResourceLoader.onAccept();
                                        idleTicks = 0;
                                        changeState((byte) 19, (byte) 19);
                                        break;
                                    case 8192:
                                        ResourceLoader.accepted = false;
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
                                    switch (currentLevel) {
                                        case 4096:
                                            fireHeld = false;
                                            restoreCostumes();
                                            initNewGame();
                                            changeState((byte) 18, (byte) 16);
                                            break;
                                        case 8192:
                                            initialized = false;
                                            break;
                                    }
                                    // This branch exits without reaching keyReleased(0), so
                                    // update() in this pass still sees the same currentLevel.
                                    break input;
                                }
                                switch (currentLevel) {
                                    case 16:
                                    case 4096:
                                        switch (mainMenuCursor) {
                                            case 0:
                                                // A true result from restoreSceneId does not start a
                                                // game at once. It sets initialized, so a second
                                                // press through the branch above is needed.
                                                if (!ResourceLoader.restoreSceneId()) {
                                                    fireHeld = false;
                                                    restoreCostumes();
                                                    initNewGame();
                                                    changeState((byte) 18, (byte) 16);
                                                } else {
                                                    initialized = true;
                                                }
                                                break;
                                            case 1:
                                                // clearImages and fireHeld are only touched when
                                                // restoreSceneId succeeds. The change to state 4
                                                // happens either way.
                                                if (ResourceLoader.restoreSceneId()) {
                                                    clearImages();
                                                    fireHeld = true;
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
                                if (currentLevel == 4) {
                                    decPause(0, 6);
                                } else if (currentLevel == 8) {
                                    incPause(6, 0);
                                }
                                break;
                            case 4:
                            case 17:
                                switch (currentLevel) {
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 5:
                                switch (currentLevel) {
                                    case 1:
                                    case 2:
                                        moveCursor(0, 1, currentLevel);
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
                                switch (currentLevel) {
                                    case 4:
                                    case 8:
                                        // bonusState 7 passes 1 as the row bound and 6 passes 3.
                                        // Both share the same key handling.
                                        moveCursor(0, (bonusState == 7) ? 1 : 3,
                                                currentLevel);
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 3);
                                        break;
                                }
                                break;
                            case 8:
                                switch (currentLevel) {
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
                                int key = currentLevel;
                                switch (flagByte) {
                                    case 0:
                                        switch (currentLevel) {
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
                                        if (sprite.state == 18) {
                                            sprite.handleSpecialKey(currentLevel);
                                        } else {
                                            sprite.handleKey(currentLevel);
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
                                                        // Stat 0 is put back to its base value before
                                                        // setMenuState is called, so the next run starts
                                                        // from the base.
                                                        sprite.stats[0].value = sprite.stats[0].baseValue;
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
                                                    // This is the same as animFrame2 + 1 < fadeStep. For
                                                    // example, with fadeStep 4 the presses at animFrame2
                                                    // 0, 1 and 2 only advance the animation, and the
                                                    // press at 3 is accepted. The break leaves the key
                                                    // switch, so none of the checks below run on those
                                                    // presses.
                                                    if (animFrame2 + 2 - 1 < fadeStep) {

                                                        animFrame2++;
                                                        animOffset++;
                                                        inputAccepted = false;
                                                        break;
                                                    }
                                                    inputAccepted = true;
                                                    if (flagByte == 5) {
                                                        // A press closes the text only once blinkTimer
                                                        // equals the text length. A null inputText throws
                                                        // here, and the catch below only prints the
                                                        // exception.
                                                        if (blinkTimer == inputText.length() && inputAccepted) {
                                                            autoPaused = false;
                                                            flagByte = 4;
                                                        }
                                                    }
                                                    if (flagByte == 3) {
                                                        if (blinkTimer == inputText.length() && inputAccepted) {
                                                            if (autoMode == 6) {
                                                                // introKey counts accepted pages. Once the current
                                                                // Progress entry is done, the limit is column 3 of
                                                                // its table row. While it is only active, the limit
                                                                // is column 1.
                                                                this.introKey++;
                                                                if (progress.isDone(Progress.getIndex())) {
                                                                    if (introKey >= Progress.table[Progress
                                                                            .getIndex()][3]) {
                                                                        // The index advances only from 7 or below, so it
                                                                        // tops out at 8. For example, 7 becomes 8, and 8
                                                                        // stays 8.
                                                                        if (Progress.getIndex() <= 7) {
                                                                            Progress.setIndex(Progress.getIndex() + 1);
                                                                        }
                                                                        autoPaused = false;
                                                                        flagByte = 0;
                                                                    } else {

                                                                        // Below the limit the pointer moves to the position
                                                                        // for the new introKey, and the text stays open.
                                                                        setPointerPosition(introKey);
                                                                    }

                                                                } else if (progress.isActive(Progress.getIndex())) {

                                                                    if (introKey >= Progress.table[Progress
                                                                            .getIndex()][1]) {
                                                                        autoPaused = false;
                                                                        flagByte = 0;
                                                                        bitmap[0] = 2;
                                                                    } else {

                                                                        setPointerPosition(introKey);
                                                                    }
                                                                }
                                                            } else {
                                                                // Any autoMode other than 6 just unpauses and leaves
                                                                // flagByte at 3.
                                                                autoPaused = false;
                                                            }

                                                        }
                                                    }
                                                    // The checks run one after another on flagByte, and
                                                    // none of them set flagByte to 3 or 19. So one press
                                                    // can finish at most one of them.
                                                    if (flagByte == 19) {
                                                        if (blinkTimer == inputText.length() && inputAccepted) {
                                                            autoPaused = false;
                                                            flagByte = 16;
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
                                                        loader.loadSceneImages(7, false);
                                                        cursorY = 0;
                                                        loader.clearSlotImages();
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
                                                    // menuState 4 is the row list. A confirm copies the
                                                    // row into menuState and clears currentLevel, so the
                                                    // submenu switch below does not consume the same
                                                    // press in this pass.
                                                    if (menuState == 4) {
                                                        switch (currentLevel) {
                                                            case 1:
                                                                moveCursor(0, 3, 1);
                                                                break;
                                                            case 2:
                                                                moveCursor(0, 3, 2);
                                                                break;
                                                            case 16:
                                                            case 4096:
                                                                menuState = (byte) cursorY;
                                                                currentLevel = 0;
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
                                                            loader.loadSceneImages(7, false);
                                                            loader.clearSlotImages();
                                                            menuState = 4;
                                                            setScene((byte) 0);
                                                            break;
                                                        case 1:
                                                            menuState = 1;
                                                            switch (currentLevel) {
                                                                case 1:
                                                                case 2:
                                                                case 16:
                                                                case 4096:
                                                                    moveCursor(0, 1, currentLevel);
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
                                                            switch (currentLevel) {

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

                                                            // Both image sets are loaded before the state
                                                            // change, so state 33 starts with them in place.
                                                            loader.loadImageSet(6, true);
                                                            loader.loadImageSet(3, true);
                                                            menuState = 4;
                                                            changeState((byte) 18, (byte) 33);
                                                            break;

                                                    }

                                                    break;

                                                case 3:
                                                    switch (currentLevel) {
                                                        case 1:
                                                        case 2:
                                                            moveCursor(0, 5, key);
                                                            break;
                                                    }
                                                    break;

                                                case 7:
                                                    // While 16 is held, each pass adds 10 to stats[5]
                                                    // and to levelCounts for the selected row. This
                                                    // stops once the count reaches the cost of the row's
                                                    // current level, or the level reaches 4. For
                                                    // example, a cost of 30 takes three passes.
                                                    if (isKeyHeld(16)) {
                                                        if (sprite.stats[5].value > 0
                                                                && levelCounts[cursorY] < levelCosts[cursorY][cooldowns2[cursorY]]
                                                                && cooldowns2[cursorY] < 4) {

                                                            sprite.stats[5].add(10);
                                                            levelCounts[cursorY] += 10;
                                                        }

                                                        // Counts move in steps of 10, so this equality only
                                                        // matches costs that are multiples of 10. On a match
                                                        // the level rises, capped at 4, and the count
                                                        // restarts at 0. Each levelCosts row needs at least
                                                        // five entries, because index 4 is still read at the
                                                        // cap.
                                                        if (levelCounts[cursorY] == levelCosts[cursorY][cooldowns2[cursorY]]) {
                                                            if (cooldowns2[cursorY] < 4) {
                                                                cooldowns2[cursorY]++;
                                                            } else {
                                                                cooldowns2[cursorY] = 4;
                                                            }
                                                            levelCounts[cursorY] = 0;
                                                        }
                                                    }

                                                    switch (currentLevel) {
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
                                                // When isRunning is false, the press goes to
                                                // updateBonus and no reel is rolled.
                                                if (!isRunning) {
                                                    updateBonus();
                                                    break;
                                                }
                                                // animFrame3 picks the next reel from 0 to 2. A
                                                // press past the third reel, or on a reel already
                                                // rolled, does nothing.
                                                if (animFrame3 > 2 || diceRolled[animFrame3]) {
                                                    break;
                                                }
                                                int reel = animFrame3;
                                                diceRolled[reel] = true;
                                                switch (reel) {
                                                    case 0:
                                                        // The reel's target offset is its value times
                                                        // cellSize. For example, value 3 with cellSize 16
                                                        // gives 48.
                                                        diceValues[0] = StageRenderer.randomBelow(6);
                                                        planReel(0, diceValues[0] * cellSize);
                                                        keyHeld[reel] = false;
                                                        break;
                                                    case 1:
                                                        // Reels 1 and 2 pass the previous reel's value to
                                                        // randomBetween as the first argument, so each draw
                                                        // depends on the one before.
                                                        diceValues[1] = StageRenderer.randomBetween(diceValues[0], 5);
                                                        planReel(1, diceValues[1] * cellSize);
                                                        keyHeld[reel] = false;
                                                        break;
                                                    case 2:
                                                        diceValues[2] = StageRenderer.randomBetween(diceValues[1], 5);
                                                        planReel(2, diceValues[2] * cellSize);
                                                        keyHeld[reel] = false;
                                                        break;
                                                }
                                                // The result is decided only after the third reel.
                                                // Three equal values set bonusIndex to that value.
                                                // Any other combination sets it to 6. bonusActive is
                                                // set in both cases.
                                                if (diceRolled[2]) {
                                                    if (diceValues[0] == diceValues[1] && diceValues[1] == diceValues[2]) {
                                                        bonusIndex = diceValues[0];
                                                        bonusActive = true;
                                                    } else {
                                                        bonusIndex = 6;
                                                        bonusActive = true;
                                                    }

                                                }
                                                animFrame3++;

                                                break;
                                            case 8192:
                                                // The reel flags are cleared before leaving, so the
                                                // next entry to this screen starts with all reels
                                                // marked as not done.
                                                reelDone[0] = false;
                                                reelDone[1] = false;
                                                reelDone[2] = false;
                                                loader.loadSceneImages(14, false);
                                                setScene((byte) 0);
                                                break;
                                        }
                                        break;
                                    case 16:
                                        if (key == 8192) {
                                            // The player's pending key is cleared before gameMode
                                            // is forced to 0 and the game state is set.
                                            PlayerActor.currentKey = -1;
                                            loader.loadSceneImages(16, false);
                                            gameMode = 0;
                                            setMenuState((byte) 0, (byte) 15);
                                        }
                                        keyReleased(0);
                                        break;
                                    case 17:
                                        switch (key) {
                                            case 8192:
                                                loader.clearSlotImages();
                                                loader.loadSceneImages(7, false);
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
                                                                loader.loadImageSet(18, false);
                                                                setMenuState((byte) 0, (byte) 15);
                                                                break;
                                                            }
                                                            // Other modes start only when progress.isActive is
                                                            // true for the previous group index. Otherwise the
                                                            // press does nothing.
                                                            if (progress.isActive(findGroup(gameMode) - 1)) {
                                                                if (gameMode == 1) {
                                                                    // Mode 1 first shows the choice at sceneRequest 2.
                                                                    // There, a confirm keeps mode 1 and 8192 switches to
                                                                    // mode 2 before starting.
                                                                    sceneRequest = 2;
                                                                } else {
                                                                    clearFlags();
                                                                    clearImages();
                                                                    playerIndex = 0;
                                                                    loader.loadImageSet(18, false);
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
                                                            loader.loadImageSet(3, true);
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
                                                            loader.loadImageSet(18, false);
                                                            setMenuState((byte) 0, (byte) 15);
                                                            break;
                                                        case 8192:
                                                            gameMode = 2;
                                                            clearFlags();
                                                            clearImages();
                                                            playerIndex = 0;
                                                            loader.loadImageSet(18, false);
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
                                        // comboMultiplier is the sub-step here. At 0 the player
                                        // feeds and picks a slot, 1 asks for a confirm, and 2
                                        // waits for 16 to return to 0.
                                        switch (comboMultiplier) {
                                            case 0:
                                                // While 16 is held, each pass moves actorPower from
                                                // stats[6] into the selected actor's hp. This
                                                // continues while stats[6] is above zero and the
                                                // actor's pending flag is below 6.
                                                if (isKeyHeld(16) &&
                                                        sprite.stats[6].value > 0
                                                        && PlayerActor.pendingFlags[actorIndex] < 6) {

                                                    actorHp[actorIndex] += actorPower;
                                                    sprite.stats[6].add(-actorPower);
                                                }

                                                switch (key) {
                                                    case 4:
                                                    case 8:
                                                        moveCursor(0, 2, key);
                                                        // actorIndex follows cursorX after the move, so it
                                                        // stays in step with the cursor.
                                                        actorIndex = cursorX;
                                                        break;
                                                    case 16:
                                                        if (itemUnlocked[actorIndex]) {
                                                            comboMultiplier = 2;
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
                                                        // Below 6 the confirm resets the actor's hp and
                                                        // coinTotal to 0 and returns to step 0. At 6 or more
                                                        // it unlocks the item.
                                                        if (PlayerActor.pendingFlags[actorIndex] < 6) {
                                                            actorHp[actorIndex] = 0;
                                                            coinTotal = 0;
                                                            comboMultiplier = 0;
                                                        } else {
                                                            itemUnlocked[actorIndex] = true;
                                                            comboMultiplier = 2;
                                                        }
                                                        break;
                                                    case 8192:
                                                        setScene((byte) 0);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (key == 16) {
                                                    comboMultiplier = 0;
                                                }
                                                break;
                                        }
                                        break;
                                    case 21:
                                        switch (comboMultiplier) {
                                            case 0:
                                                // Same flow as state 20, but fixed to slot 3 and
                                                // gated on PlayerActor.extraLevels[0] instead of a
                                                // per-actor flag.
                                                if (isKeyHeld(16) &&
                                                        sprite.stats[6].value > 0
                                                        && PlayerActor.extraLevels[0] < 6) {

                                                    actorHp[3] += actorPower;
                                                    sprite.stats[6].add(-actorPower);
                                                }

                                                switch (key) {
                                                    case 16:
                                                        if (itemUnlocked[3]) {
                                                            comboMultiplier = 2;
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
                                                        if (PlayerActor.extraLevels[0] < 6) {
                                                            actorHp[3] = 0;
                                                            itemSlotC = 0;
                                                            comboMultiplier = 0;
                                                        } else {
                                                            itemUnlocked[3] = true;
                                                            comboMultiplier = 2;
                                                        }
                                                        break;
                                                    case 8192:
                                                        setScene((byte) 0);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (key == 16) {
                                                    comboMultiplier = 0;
                                                }
                                                break;
                                        }
                                        break;
                                    case 22:
                                        handleExtraInput(currentLevel);
                                        break;
                                }
                                break;
                            }
                            case 10:
                                switch (currentLevel) {
                                    case 8192:
                                        setMenuState((byte) 16, (byte) 1);
                                        break;
                                }
                                break;
                            case 16:
                                if (currentLevel == 4096) {
                                    if (soundOn) {
                                        ResourceLoader.playMusic();
                                    }
                                    // flagByte and bonusState are copied back from inputMode and
                                    // inputLength. The pause then returns to that screen, and
                                    // music resumes only if soundOn is set.
                                    flagByte = inputMode;
                                    bonusState = inputLength;
                                    switch (bonusState) {
                                        // Returning to state 9 in sub-states 0, 14 or 15 sets
                                        // needRedraw, so the whole screen is drawn again.
                                        case 9:
                                            switch (flagByte) {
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
                                if (currentLevel == 8192) {
                                    changeState((byte) 18, (byte) 8);
                                }
                                break;
                            case 21:
                                switch (currentLevel) {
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
                                switch (currentLevel) {
                                    case 4096:
                                        // prepare runs before changeState, so state 3 is entered
                                        // with the loader already prepared.
                                        loader.prepare();
                                        changeState((byte) 3, (byte) 3);
                                        break;
                                    case 8192:
                                        changeState((byte) 18, (byte) 9);
                                        break;
                                }
                                break;
                            case 103:
                                switch (currentLevel) {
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

                long elapsed = System.currentTimeMillis() - t;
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
