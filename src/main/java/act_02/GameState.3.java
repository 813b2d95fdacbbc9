package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {

    private static int keyMask;
    public static int currentLevel;
    public static int bonusCount;
    public static int keyValue;
    private int cameraX;
    private int cameraY;
    private int moveSpeed;
    private int hintTimer;
    private int ammo;
    private int actionTimer;
    private int playerTimer;
    private int blinkTimer;
    public int cameraX2;
    public int cameraY2;
    public int cursorX;
    private int actionTimer2;
    private int colorIndex;
    private short lastIndexA = -1;
    private short lastIndexB = -1;
    private short cameraLead;
    private short fieldWidth = 320;
    private short layerMode = 2;
    static short limitLeft = -1;
    static short limitRight = -1;
    short[] animThresholds;
    short[] tileFlags;
    short[] enemyX;
    short[] layerScroll;
    short[] enemyTypes;
    byte[] animEnabled;
    private short bonusState;
    short mapRows;
    short mapCols;
    byte sceneFlag;
    private byte savedFlagByte = 0;
    private byte savedDirection = 0;
    static byte stageId;
    static byte areaId;
    static byte activeSlot;
    byte[][] tileGrid;
    private byte[] tileData;
    byte[] slotFlags = new byte[4];
    byte pendingAction = -1;
    byte nextAction = -1;
    byte flagByte;
    private boolean needRedraw = true;
    private boolean sceneStarted = false;
    private boolean hasTutorial;
    boolean hasSwitched = false;
    boolean isMuted = false;
    boolean soundOn = false;
    private boolean hintShown = false;
    boolean flagPressed;
    boolean eventPending = false;
    private boolean fireHeld = false;
    Sprite[] actors;
    public Sprite player;
    Sprite activeActor;
    public Companion dataStore;
    Cursor cursor = new Cursor();
    public Actor[] sprites;
    private ResourceLoader commandQueue;
    Stage gameData = null;
    PopupEffect[] effects = new PopupEffect[20];
    Bullet[] bullets = new Bullet[10];
    Bullet[] balls = new Bullet[40];
    Monster[] cards;
    private Monster[] actorArray;
    PathSprite[] pathSprites;
    public unnamed.Trap[] exits;
    private Config[] decorations = new Config[20];
    Config[] hudSprites;
    Image bufferImage = null;
    Image screenImage;
    Graphics screenGraphics;
    Image[] iconImages = new Image[5];
    Image[] animImages;
    private static short[][] mapData;
    private static byte[] spawnRanges;
    private boolean initialized;
    static short[] cooldowns;
    static boolean isKeyPressed;
    private static int dialogStep;
    static byte[] saveData;
    private static int saveCount;
    static int[] actorHp;
    static boolean[] itemUnlocked;
    private int waveTimer;
    static int announceTimer;
    static int announceBlink;
    static boolean announceActive;
    static byte[] bitmap;
    private int pendingTimer;
    private int fadeBand;
    private int pulseIndex;
    private boolean eventActive;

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
                if (ResourceLoader.personTable != null) {
                    Boss.activeCount = 0;
                    // Column 5 of personTable is the scene id. Only people from this scene become
                    // Boss actors. The order of the actors array is these, then every trackTable
                    // entry, then dataStore last.
                    for (int i = 0; i < ResourceLoader.personTable.length; i++) {
                        if (sceneId == ResourceLoader.personTable[i][5]) {
                            temp.addElement(new Boss(1, i, 0));
                        }
                    }
                }
                debug = 3;
                if (ResourceLoader.trackTable != null) {
                    for (int i = 0; i < ResourceLoader.trackTable.length; i++) {
                        temp.addElement(new Boss(2, i, 0));
                    }
                }

                if (sceneId == 0) {
                    if (ResourceLoader.spriteTable != null) {
                        // each stage has a start/end spawn pair; a finished stage uses the next pair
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
                } else if (ResourceLoader.spriteTable != null) {
                    sprites = new Actor[ResourceLoader.spriteTable.length];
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
                if (ResourceLoader.trackTiles != null) {
                    buttons = new Boss[maxInputLength];
                    int j = 0;
                    // The array was just allocated, so every slot is null here and all
                    // maxInputLength (8) entries get a fresh Boss.
                    for (; j < buttons.length; j++) {
                        if (buttons[j] == null) {
                            buttons[j] = new Boss();
                        }
                    }
                }
                debug = 5;
                temp.addElement(dataStore);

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
            initEffects2();
            initParticles();
            initSprites();
            step = 4;
            initOtherInfo(sceneId);
            ResourceLoader.clear();
            step = 5;
            ResourceLoader.linkPlayer(player);
            step = 6;
            ResourceLoader.syncPlayer(player);
        } catch (Exception e) {
            System.out.println("initGameing error =  " + e + " debug = " + step);
        }
    }

    private void initPlayer() {

        int debug = 0;
        try {
            debug = 1;
            resetActorRefs();
            debug = 2;

            // actorData packs the spawn point: bits 21..31 hold x and bits 10..20 hold y, each
            // 0..2047, and bit 0 holds the facing. For example, (100 << 21) | (64 << 10) | 1 gives
            // x 100, y 64, facing 1.
            player.x = player.targetX = (ResourceLoader.actorData[playerIndex] >> 21) & 2047;
            player.y = player.targetY = (ResourceLoader.actorData[playerIndex] >> 10) & 2047;
            player.setState((byte) 0, (byte) (ResourceLoader.actorData[playerIndex] & 1));
            debug = 3;
            if (gameMode == 3) {
                debug = 6;
                player.hp = 18;
                player.setAction((byte) 51);
            } else {
                if (gameMode == 4) {
                    player.hp = 0;
                }
                debug = 5;
                player.setAction((byte) 0);
            }
            debug = 4;
            if (fireHeld && cursor.visible) {
                // setPointerPosition subtracts another 20 and 30. The cursor therefore ends 40 px
                // left of the player when facing 1, at the player's x otherwise, and 60 px above.
                cursor.activate(player.x - (player.facing == 1 ? 20 : -20), player.y - 30, 21, cursor.frame, 1, 37);
            }
            if (cursor.visible) {
                setPointerPosition(player.x - (player.facing == 1 ? 20 : -20), player.y - 30);
            }
            debug = 5;
            needRedraw = true;
            player.visible = true;
            flagPressed = false;
            player.walkFrame = 0;
            playerTimer = 0;
            Companion.mode = 2;
        } catch (Exception e) {
            System.out.println("initPlayer = " + e + ",debug  = " + debug);
        }
    }

    final void resetInfo() {
        int debug = 0;
        try {
            debug = 1;
            bonusState = 0;
            animFrame = 0;
            actionTimer = 0;
            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i] != null && buttons[i].firstFrame) {
                        buttons[i].firstFrame = false;
                    }
                }
            }
            eventPending = false;
            if (GameStatus.statusTable[activeSlot] == 2) {
                return;
            }
            GameStatus.statusTable[activeSlot] = -1;
        } catch (Exception e) {
            System.out.println("afreshInfor error  = " + e + " debug =  " + debug);
        }
    }

    final void initRollMap(int idx) {
        int debug = 0;
        try {
            debug = 1;
            for (int i = 0; i < animImages.length; i++) {
                debug = 1;
                // Each mapData row holds up to five layers per field, at offsets 0, 5, 10, 15 and
                // 20. Layer 2, for example, reads columns 2, 7, 12, 17 and 22. More than five
                // animImages would read another field's columns.
                tileData[i] = (byte) mapData[idx][i + 5];
                debug = 2;
                tileFlags[i] = mapData[idx][i + 10];
                debug = 3;
                enemyTypes[i] = mapData[idx][i + 15];
                debug = 4;
                animEnabled[i] = (byte) mapData[idx][i + 20];
                debug = 5;
                enemyX[i] = mapData[idx][i];
                debug = 6;
                animThresholds[i] = (short) animImages[i].getWidth();
            }
        } catch (Exception e) {
            System.out.println("initRollMap error  " + e + " debug " + debug);
        }
    }

    private void initNpcs() {

        if (ResourceLoader.npcTable != null) {
            cards = new Monster[ResourceLoader.npcTable.length];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = new Monster(i, 2);
            }
        } else {
            cards = null;
        }

        if (ResourceLoader.monsterTable != null) {
            actorArray = new Monster[ResourceLoader.monsterTable.length];
            for (int i = 0; i < actorArray.length; i++) {
                actorArray[i] = new Monster(i, 3);
            }
        } else {
            actorArray = null;
        }

        if (ResourceLoader.decorTable != null) {
            hudSprites = new Config[ResourceLoader.decorTable.length];
            for (int i = 0; i < hudSprites.length; i++) {
                hudSprites[i] = new Config();
                hudSprites[i].setup(ResourceLoader.decorTable[i][0], ResourceLoader.decorTable[i][1], ResourceLoader.decorTable[i][2], 2);
            }
        } else {
            hudSprites = null;
        }
    }

    private void initTraps() {
        int debug = 0;
        try {
            if (exits != null) {
                // Exits from the previous array that are in state 2 are deactivated before the
                // array is replaced by the new one.
                for (int i = 0; i < exits.length; i++) {
                    if (exits[i].getState() == 2) {
                        exits[i].setActive(false);
                    }
                }
            }

            if (ResourceLoader.roadTiles != null) {
                exits = new unnamed.Trap[ResourceLoader.roadTiles.length];
                debug = 3;
                for (int i = 0; i < ResourceLoader.roadTiles.length; i++) {
                    short type = ResourceLoader.roadTiles[i][3];
                    debug = 4;
                    // Only types 0-4, 6-10 and 12-16 create an object. Any other type leaves
                    // exits[i] null, so the init call below throws. The catch then ends the
                    // method, and the remaining traps, effects and path sprites are not built.
                    switch (type) {
                        case 0:
                            exits[i] = new unnamed.Coin();
                            break;
                        case 1:
                            exits[i] = new unnamed.Door();
                            break;
                        case 2:
                            exits[i] = new unnamed.Gate();
                            break;
                        case 3:
                            exits[i] = new unnamed.BouncingHazard();
                            break;
                        case 4:
                            exits[i] = new unnamed.Spike();
                            break;
                        case 6:
                            exits[i] = new unnamed.WalkingEnemy();
                            break;
                        case 7:
                            exits[i] = new unnamed.Switch();
                            break;
                        case 8:
                            exits[i] = new unnamed.Barrel();
                            break;
                        case 9:
                            exits[i] = new unnamed.Bridge();
                            break;
                        case 10:
                            debug = 5;
                            exits[i] = new unnamed.OrganSwitch();
                            break;
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                            exits[i] = new unnamed.PlatformEnemy();
                            break;
                        case 13:
                            exits[i] = new unnamed.Spring();
                            break;
                    }
                    debug = 6;
                    exits[i].init(i);
                    debug = 7;
                }
            } else {
                exits = null;
            }

            debug = 1;
            initEffects();
            debug = 2;

            if (ResourceLoader.pathTable != null) {
                pathSprites = new PathSprite[ResourceLoader.pathTable.length];
                for (int i = 0; i < pathSprites.length; i++) {
                    pathSprites[i] = new PathSprite(i, 100);
                }
            } else {
                pathSprites = null;
            }
        } catch (Exception e) {
            System.out.println("initTrap  ex = " + e + " bug = " + debug);
        }
    }

    private void initEffects2() {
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

    private void initSprites() {
        for (int i = 0; i < decorations.length; i++) {
            decorations[i] = new Config();
        }
    }

    final void setPlayerPosition(int x, int y) {
        player.x = player.targetX = x;
        player.y = player.targetY = y;
    }

    final void setPointerPosition(int x, int y) {
        cursor.x = x - 20;
        cursor.y = y - 30;
        cursor.active = true;
    }

    private void resetWorld() {
        Stage.index = 0;
        hasTutorial = true;
        cursor = new Cursor();
        cursor.visible = false;
        for (int i = 0; i < bitmap.length; i++) {
            bitmap[i] = 0;
        }
        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = 0;
        }
        for (int i = 0; i < Stage.states.length; i++) {
            Stage.states[i] = -1;
        }
        for (int i = 0; i < Companion.counters.length; i++) {
            Companion.counters[i] = 0;
        }
        for (int i = 0; i < itemUnlocked.length; i++) {
            itemUnlocked[i] = false;
        }
        byte data[] = new byte[6];
        // A fresh 6-byte save buffer is created with only the first byte set to 1.
        data[0] = 1;
        saveData = data;
        for (int i = 0; i < GameStatus.cells.length; i++) {
            GameStatus.cells[i] = 0;
        }
        for (int i = 0; i < actorHp.length; i++) {
            actorHp[i] = 0;
        }
    }

    private void initOtherInfo(int sceneId) {
        int sid = sceneId;
        int bug = 0;
        try {
            sceneStarted = false;
            GameState.inTransition = sceneId == 3;
            GameState.isKeyPressed = false;

            hasSwitched = false;
            isMuted = false;

            eventActive = false;

            Companion.unlocked = null;
            announceActive = false;
            GameStatus.locked = false;
            GameStatus.delay = 20;
            announceTimer = 0;
            pulseIndex = 0;
            announceBlink = 0;
            lastIndexA = -1;
            lastIndexB = -1;
            limitLeft = -1;
            limitRight = -1;
            bonusState = 0;
            activeSlot = 0;
            fadeBand = 0;
            waveTimer = 0;
            animTime = 0;
            colorIndex = 0;
            dialogStep = 0;
            saveCount = 0;
            GameStatus.fadeLevel = 0;
            hintTimer = 0;
            Companion.selection = -1;
            actionTimer = 0;
            hintShown = false;
            player.setTrap((unnamed.Trap) null);
            bug = 1;

            // A status of 2 for the active slot is kept; any other value is reset to -1. resetInfo
            // follows the same rule.
            if (GameStatus.statusTable[activeSlot] != 2) {
                GameStatus.statusTable[activeSlot] = -1;
            }

            bug = 2;
            for (int i = 0; i < Companion.enabledFlags.length; i++) {
                Companion.enabledFlags[i] = 1;
            }
            if (layerScroll != null) {
                for (int i = 0; i < layerScroll.length; i++) {
                    layerScroll[i] = 0;
                }
            }
            bug = 3;
            for (int i = 0; i < slotFlags.length; i++) {
                slotFlags[i] = 0;
            }
            // This clears the target of the previously active actor before a new one is chosen
            // below.
            activeActor.targetIndex = -1;

            GameStatus.reset();
            bug = 4;
            switch (sid) {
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
                            if (((Boss) actors[i]).kind == 3 && actors[i].firstFrame) {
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
                                if (sprites[i].enabled
                                        && (sprites[i].kind == 8 || sprites[i].kind == 9)) {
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
                                if (((Boss) actors[i]).role == 1 && actors[i].firstFrame) {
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
                cameraLead = GameState.cameraOffsets[0];
                // With the lead of 160 from cameraOffsets[0], an actor facing 1 lands 80 px from
                // the view's left edge (x + 160 - 240 = x - 80). Otherwise it lands 160 px in (x -
                // 160). Only entry 0 of cameraOffsets is read here.
                if (activeActor.direction == 1) {
                    cameraX2 = activeActor.x + cameraLead - 240;
                } else {
                    cameraX2 = activeActor.x - cameraLead;
                }
                if (cameraX2 < 0) {
                    cameraX2 = 0;
                }
                // The map is 16 px per tile, so the right edge is mapCols << 4. With 30 columns
                // (480 px), cameraX2 is held at 240 or less. The zero clamp runs first, so a map
                // narrower than 240 px ends with a negative cameraX2.
                if (cameraX2 + 240 > (mapCols << 4)) {
                    cameraX2 = (mapCols << 4) - 240;
                }
                cameraY2 = activeActor.y - 120;
                if (cameraY2 < 0) {
                    cameraY2 = 0;
                }
                // The same clamp applies vertically against a 320 px view height. With 25 rows
                // (400 px), cameraY2 is kept at 80 or less. A map shorter than 320 px ends with a
                // negative value here.
                if (cameraY2 > (mapRows << 4) - 320) {
                    cameraY2 = (mapRows << 4) - 320;
                }
                cameraX = cameraX2;
                cameraY = cameraY2;
            } catch (Exception e) {
                System.out.println("get poss ex " + e);
            }

            bug = 5;
            slotFlags[3] = 1;
            // fadeLevel was set to 0 above and is raised to 255 only after the camera and actor
            // setup.
            GameStatus.fadeLevel = 255;
            switch (sid) {
                case 0:
                    player.stats[0].value = player.stats[0].maxValue;
                    if (!gameData.isActive(Stage.getIndex())) {
                        // The stage 6 check comes after the current-stage check, so when both
                        // apply, stage 6's action wins.
                        pendingAction = GameStatus.stageActions[Stage.getIndex()];
                    }
                    if (gameData.isDone(6)) {
                        pendingAction = GameStatus.stageActions[6];
                    }
                    break;
                case 10:
                    if (Stage.getState(0) != 1) {
                        pendingAction = GameStatus.sceneActions[sid];
                    } else {
                        pendingAction = 36;
                    }
                    break;
                case 1:
                    hasTutorial = false;
                    pendingAction = GameStatus.sceneActions[sid];
                    break;
                case 2:
                    break;
                case 11:
                case 13:
                case 17:
                    if (Stage.getState(1) != 1) {
                        pendingAction = GameStatus.sceneActions[sid];
                    }
                    break;
                case 3:
                    pendingAction = GameStatus.sceneActions[sid];
                    // This overrides the clamped value without clamping it again. cameraX keeps
                    // the clamped position from above.
                    cameraX2 = player.x + GameState.cameraOffsets[0] - 240;
                    break;
                default:
                    pendingAction = GameStatus.sceneActions[sid];
                    break;
            }
        } catch (Exception e) {
            System.out.println("initotherinfo  e  = " + e + " bug = " + bug);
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

    private static final short[] cameraOffsets = {160, 130, 130, 130, 130, 140};

    final void resetState() {
        paused = false;
        flagPressed = false;
        GameState.inTransition = false;
        activeActor = player;
        pendingAction = -1;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Boss && ((Boss) actors[i]).kind == 3) {
                actors[i].firstFrame = false;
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
                commandQueue.load(0, true);
                ResourceLoader.reload();
                break;
            case 2:
                commandQueue.load(2, true);
                break;
            case 3:
                battleTimer = 0;
                initialized = false;
                commandQueue.load(3, true);
                // moveSpeed is saved here and written back by states 4-7, which also clear the
                // saved copy.
                actionTimer2 = moveSpeed;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                int methodBuffer = actionTimer2;
                moveSpeed = methodBuffer;
                battleTimer = 0;
                actionTimer2 = 0;
                fieldWidth = 320;
                break;
            case 15:
                // Starting at 9 makes updateAutoState act on its second call, rather than the
                // eleventh.
                autoTimer = 9;
                pendingTimer = 0;
                for (int i = 0; i < effects.length; i++) {
                    effects[i].showText = false;
                }
                PopupEffect.spawn(2 + cameraX2, 0 + cameraY2, 1, 5, 0, 0, 0, 20);
                GameStatus.init(ResourceLoader.textTable.length);
                commandQueue.load(15, true);
                break;
            case 10:
                fieldWidth = 260;
                layerMode = 1;
                commandQueue.load(10, true);
                break;
            case 18:
                cursorBlink = param2;
                break;
        }
        // The new state is recorded only after its resources have been requested.
        currentDirection = newState;
    }

    public final void hideNotify() {

        pauseGame();
    }

    final void pauseGame() {
        if (soundOn) {
            ResourceLoader.setSound(false);
        }
        // State 16 is not re-entered while it is already active. A second call would otherwise
        // overwrite the saved flag and direction with the paused values. The key state is cleared
        // so that no key counts as held after the pause.
        if (currentDirection != 16) {
            savedFlagByte = flagByte;
            savedDirection = currentDirection;
            keyMask = 0;
            bonusCount = 0;
            currentLevel = 0;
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

    public static byte gameMode = -1;
    private static byte playerIndex = -1;
    private int animFrame;
    byte currentDirection;
    private byte cursorBlink;
    private byte maxInputLength = 8;
    private Boss[] buttons;

    private void handleFireKey() {
        // This only acts while some mapped key is down and at least five animation frames have
        // passed.
        if (GameState.currentLevel != 0 && animFrame >= 5) {
            setScene((byte) 18);
            player.setFrame(0, player.getFrame(0));
        }
    }

    public final void keyPressed(int key) {
        bonusCount = key;
        int keyCode;
        // currentLevel takes the mapped bit, which is 0 for an unmapped key, while bonusCount
        // keeps the raw key code.
        currentLevel = keyCode = getKeyCode(key);
        keyMask |= keyCode;
        delayCount = 1;
        firstFrame = true;
    }

    public final void keyReleased(int a) {

        int key = getKeyCode(a);

        // XOR with all ones is the same as ~key, so only this key's bit is cleared. An unmapped
        // key gives 0 and leaves the mask unchanged.
        keyMask &= (key ^ 0xffffffff);
        currentLevel = 0;
        // A press sets delayCount to 1. A single release sees 1 and leaves the raw key code in
        // bonusCount. bonusCount is cleared only once releases have outrun presses enough to bring
        // delayCount below 0 before this check.
        if (delayCount < 0) {
            bonusCount = 0;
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

    byte autoMode;
    private int autoTimer;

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
                if (player.stats[16].value > 0) {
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

    private int delayCount;
    private boolean paused = false;
    static boolean inTransition = false;
    private boolean firstFrame = true;

    private int battleTimer;
    private static int messageTimer;

    private int animTime;

}
