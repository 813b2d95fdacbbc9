package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MapObject;

public final class GameState extends Canvas implements Runnable {

    public static int currentLevel;
    public static int bonusCount;
    public static int difficulty;
    private int[] hitBox = new int[4];
    private int health;
    private int ammo;
    public int cameraY2;
    public int cursor2;
    short[] enemyX;
    short[] animOffsets;
    short[] enemyTypes;
    short[] tileMap;
    short mapRows;
    short mapCols;
    byte phase;
    private byte cursorBlink;
    byte[] byteBufferY;
    byte currentDirection = -1;
    public static byte gameMode = -1;
    private static byte playerIndex = -1;
    byte flagByte;
    boolean soundOn = false;
    private static Font font;
    Actor[] actors;
    public Actor player;
    public Config dataStore;
    private Monster2[] buttons;
    public Npc[] sprites;
    private GameData commandQueue;
    Effect[] effects = new Effect[20];
    Monster[] balls = new Monster[40];
    Button[] actorGroupA;
    Button[] triggers;
    public MapObject[] exits;
    private Sprite[] decorations = new Sprite[20];
    Sprite[] hudSprites;
    Image[] icons = new Image[5];
    Image[] buttonImages2 = new Image[13];
    Image[] backgroundImages = new Image[4];
    static byte[] bitmap;
    private static int[] gradientColors;
    static int paletteIndex;
    static short fillTarget;
    static short fillRemaining;
    static short bonusCount2;
    private static int animFrame5;
    static byte bonusLevel;
    private boolean effectsEnabled;
    boolean actionDone;
    private int cheatCode;
    private int cheatTimer;
    private int[] cheatKeys;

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
            GameStatus.resetClip(graphics);
            // The screen is treated as 240x320. Anchor 17 is TOP|HCENTER and 20 is TOP|LEFT.
            graphics.drawImage(backgroundImages[2], 240 - backgroundImages[2].getWidth(), 320 - backgroundImages[2].getHeight(), 17);
            if (gameMode != 1) {
                graphics.drawImage(buttonImages2[5], 0, 320 - buttonImages2[10].getHeight(), 20);
                graphics.drawImage(buttonImages2[10], 240 - buttonImages2[10].getWidth(), 320 - buttonImages2[10].getHeight(), 20);
            }
            int unusedFlag = 1;
            debugStep = 2;
            graphics.drawImage(buttonImages2[6], 0, 0, 20);
            debugStep = 120;
            if (Config.keyIndex != -1) {
                // The digit strip holds ten equal glyphs, so one digit is width/10 wide.
                GameStatus.drawNumber(graphics, buttonImages2[2], 42, 48, buttonImages2[2].getWidth() / 10, buttonImages2[2].getHeight(), Config.keyValues[Config.keyIndex], 3);
            }
            debugStep = 112;
            // Read as rows of three. Entries 0-2 are score steps and entries 3-5 are the levels
            // they grant. Only these first six are read. The steps rise, so the last one reached
            // wins: a score of 150 passes 10 and 100 and gives 60. Below 10 the level stays 33.
            short[] thresholds = {10, 100, 1000, 42, 60, 72, 5, 15, 21};
            bonusLevel = 33;
            for (int t = 0; t < thresholds.length / 3; t++) {
                if (player.stats[6].value >= thresholds[t]) {
                    bonusLevel = (byte) thresholds[t + 3];
                }
            }
            graphics.drawImage(buttonImages2[4], 240 - buttonImages2[4].getWidth(), 0, 20);
            GameStatus.drawNumber(graphics, buttonImages2[2], 222, 32, buttonImages2[2].getWidth() / 10, buttonImages2[2].getHeight(), player.stats[6].value, 1);
            GameStatus.resetClip(graphics);
            debugStep = 3;
            // A full bar is 50 px: 30 of 60 health gives 25 px. A max of 0 throws, and the outer
            // catch logs it.
            int hpWidth = player.stats[0].value * 50 / player.stats[0].max;
            graphics.setColor(65280);
            graphics.fillRect(3, 37, hpWidth, 3);
            debugStep = 4;
            int barWidth;
            // The bar is 125 px at full. Only a full bar runs the three-frame shimmer, with
            // animFrame5 cycling 0, 1, 2.
            if ((barWidth = player.stats[1].value * 125 / player.stats[1].max) > 0) {
                if (player.stats[1].value >= player.stats[1].max) {
                    animFrame5 = animFrame5 >= 2 ? 0 : animFrame5 + 1;
                    GameStatus.drawClippedRegion(graphics, 0, 0, barWidth, 16, (240 - backgroundImages[3].getWidth()) / 2 - 4, 320 - backgroundImages[3].getHeight() - 1, 0, backgroundImages[3]);
                    GameStatus.drawAnimatedBar(graphics, (240 - buttonImages2[7].getWidth()) / 2 - 4, 320 - buttonImages2[7].getHeight(), barWidth, buttonImages2[7].getHeight(), animFrame5, buttonImages2[7]);
                } else {
                    GameStatus.drawClippedRegion(graphics, 0, 0, barWidth, 16, (240 - backgroundImages[3].getWidth()) / 2 - 4, 320 - backgroundImages[3].getHeight() - 1, 0, backgroundImages[3]);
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
            // until the counter reaches fillTarget. Then health is set to bonusCount2 + fillTarget
            // and the refill ends. Either way the result is clamped to max.
            if (fillRemaining != -1) {
                if ((fillRemaining += 2) < fillTarget) {
                    player.stats[0].value += 2;
                } else {
                    debugStep = 11;
                    player.stats[0].value = (short)(bonusCount2 + fillTarget);
                    fillRemaining = -1;
                }
                debugStep = 12;
                if (player.stats[0].value >= player.stats[0].max) {
                    player.stats[0].value = player.stats[0].max;
                }
            }
            int offsetY = 5;
            debugStep = 6;
            Graphics g2 = graphics;
            GameState self = this;
            int debugPos = 0;
            // This inner try logs boss-bar failures under their own message without losing the
            // rest of the HUD.
            try {
                debugPos = 1;
                if (isBloodMode()) {
                    // The last actor slot is never given a bar. Bars are stacked 30 px apart, and
                    // the fill is 144 px at full health.
                    for (int i = 0; i < self.actors.length - 1; i++) {
                        if (self.actors[i] instanceof Monster2 && self.actors[i].stats[0].value > 0) {
                            GameStatus.resetClip(g2);
                            debugPos = 2;
                            g2.drawRegion(self.buttonImages2[12], 0, 0, 192, 16, 0, 24, 62 + i * 30, 20);
                            debugPos = 3;
                            g2.drawRegion(self.buttonImages2[12], 0, 16, self.actors[i].stats[0].value * 144 / self.actors[i].stats[0].max, 10, 0, 48, 65 + i * 30, 20);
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
     * Boss health bars appear only in these modes.
     */
    static boolean isBloodMode() {
        byte[] bloodCodes = {10, 17, 24, 41, 49, 59};
        for (int i = 0; i < bloodCodes.length; i++) {
            if (bloodCodes[i] == gameMode) {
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
            byte[] bytes = this.byteBufferY;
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
            Monster target = (Monster) findArea(rect, balls);
            step = 2;
            // Only a ball in state 0 is turned back, by flipping its horizontal speed.
            if (target != null && target.state == 0) {
                target.reflected = true;
                target.speedX = -target.speedX;
            }
            int unusedCount = 3;
            hit = false;
            step = 4;
            if (actors != null) {
                for (int i = 0; i < actors.length; i++) {
                    // Only living Monster2 actors that accept a hit count as a hit. Every
                    // overlapping one is struck in the same call.
                    if (actors[i] != null && Player.rectsOverlap(actors[i].getHitBox(true), rect) && actors[i] instanceof Monster2 && actors[i].alive && ((Monster2)actors[i]).canHit()) {
                        hit = true;
                        player.attacked = true;
                        Monster2 mon2 = (Monster2) actors[i];
                        short state = player.mode;
                        mon2.hitNow();
                    }
                }
            }
            // The second enemy list is checked only once GameData.loaded is set.
            if (GameData.loaded != null && buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i] != null && buttons[i].alive && Player.rectsOverlap(buttons[i].getHitBox(true), rect) && buttons[i].canHit()) {
                        hit = true;
                        player.attacked = true;
                        Monster2 mon2 = buttons[i];
                        short state = player.mode;
                        mon2.hitNow();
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

    final void useOnSprite(int[] rect, int code) {
        // Only applies while the player is ready and overlaps the area.
        if (player.isReady() && Player.rectsOverlap(player.getHitBox(true), rect)) {
            dataStore.applyLevel(code);
        }
    }

    final void hitNpcs(int[] rect, int code) {
        // NPCs take hits only in modes 0 and 60. Those in state 3 are skipped, and every slot must
        // be non-null.
        if (sprites != null && (gameMode == 0 || gameMode == 60)) {
            for (int i = 0; i < sprites.length; i++) {
                short state = sprites[i].state;
                Npc[] npcs = sprites;
                if (state != 3 && Player.rectsOverlap(sprites[i].getHitBox(true), rect)) {
                    sprites[i].takeDamage(5);
                }
            }
            return;
        }
    }

    final void useItemOnArea(int[] rect) {
        if (player.isReady() && Player.rectsOverlap(player.getHitBox(true), rect)) {
            player.setAction((byte)26);
        }
    }

    public final void setMenuState(byte scene, byte state) {
        // The same state is passed for both arguments. The scene selects the track and is kept in
        // cursorBlink.
        changeState(state, state);
        GameData queue = this.commandQueue;
        GameData.playTrack(scene);
        this.cursorBlink = scene;
    }

    final void checkLevelExits(int[] rect) {
        // Each trigger row holds a rect in columns 0-3, a target mode in column 4 and a player
        // slot in column 5. The first overlapping row ends the scan.
        if (GameData.triggerTable != null) {
            for (int i = 0; i < GameData.triggerTable.length; i++) {
                int[] spot = new int[4];
                for (int col = 0; col < 4; col++) {
                    spot[col] = GameData.triggerTable[i][col];
                }
                if (Player.rectsOverlap(rect, spot)) {
                    if (gameMode == 0) {
                        // In mode 0 an overlap changes nothing unless bitmap[1] is 2. On level 16
                        // it then also moves to scene 18 and sets bitmap[2] to 2.
                        if (bitmap[1] == 2) {
                            effectsEnabled = true;
                            if (currentLevel == 16) {
                                setScene((byte)18);
                                bitmap[2] = 2;
                                return;
                            }
                        }
                    } else {
                        // The mode and the direction both take the row's target mode.
                        gameMode = currentDirection = (byte) GameData.triggerTable[i][4];
                        playerIndex = (byte) GameData.triggerTable[i][5];
                        player.setTarget((MapObject) null);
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

    final void checkItemPickups(int[] rect) {
        if (exits != null) {
            for (int i = 0; i < exits.length; i++) {
                if (exits[i].isActive()) {
                    if (Player.rectsOverlap(exits[i].getRect(), rect)) {
                        switch (exits[i].getType()) {
                            case 8:
                                if (Player.rectsOverlap(exits[i].getRect(), player.getHitBox(true)) && exits[i].getLinkId() != -1 && !exits[i].isDone()) {
                                    exits[i].setDone(true);
                                    setScene((byte)14);
                                }
                                break;
                            case 9:
                                {
                                    if (player.getTarget() == null) {
                                        player.setTarget(exits[i]);
                                    }
                                    Actor actor = player;
                                    int x = exits[i].getX();
                                    int y = exits[i].getY();
                                    int w = exits[i].getW();
                                    exits[i].getH();
                                    actor.moveTo(x, y, w, exits[i].getFlag());
                                    break;
                                }
                            case 10:
                            case 13:
                                break;
                            case 12:
                                // The order matters. A free store takes the exit's own action
                                // unless the subtype is 12 or 14. Subtype 12 then starts move 42
                                // at most once. Subtype 14 returns to mode 0.
                                if (dataStore.busy == 0 && exits[i].getSubType() != 12 && exits[i].getSubType() != 14) {
                                    dataStore.setAction(exits[i].getAction());
                                    break;
                                }
                                if (!actionDone && exits[i].getSubType() == 12) {
                                    byte offset = GameData.levelData[player.mapId][1 + (player.mode << 1)];
                                    if (dataStore.kind == 4) {
                                        dataStore.posA = dataStore.posB = exits[i].getY() + offset;
                                    } else if (dataStore.kind == 5 || dataStore.kind == 12) {
                                        dataStore.posA = dataStore.posB = exits[i].getY() + offset + 3;
                                    }
                                    if (dataStore.kind == 4 || dataStore.kind == 5 || dataStore.kind == 12 || dataStore.kind == 21) {
                                        dataStore.setAction((byte)42);
                                        actionDone = true;
                                    }
                                    break;
                                }
                                if (exits[i].getSubType() == 14) {
                                    gameMode = 0;
                                    setMenuState((byte)0, (byte)15);
                                }
                                break;
                            case 14:
                                if (player.lockState == 1) {
                                    if (player.getTarget() == null) {
                                        player.setTarget(exits[i]);
                                    }
                                } else if (player.lockState == 0 && i > 0) {
                                    player.setTarget(exits[i - 1]);
                                }
                                if (gameMode == 0) {
                                    Actor actor = player;
                                    int x = exits[i].getX();
                                    int y = exits[i].getY();
                                    int w = exits[i].getW();
                                    int h = exits[i].getH();
                                    exits[i].getFlag();
                                    actor.snapTo(x, y, w, h);
                                } else {
                                    Actor actor = player;
                                    int x = exits[i].getX();
                                    int y = exits[i].getY();
                                    int w = exits[i].getW();
                                    int h = exits[i].getH();
                                    exits[i].getFlag();
                                    actor.slideTo(x, y, w, h);
                                }
                                if (player.busy == 0) {
                                    dataStore.setAction(exits[i].getAction());
                                }
                                break;
                            case 15:
                                {
                                    player.setTarget(exits[i]);
                                    // cheatCode picks one of four edge formulas. It depends on
                                    // whether the flag is at least 45 and on the mark count. For
                                    // example, with anchorX 110 and exit x 100, case 0 gives shift
                                    // 10 and posB = y + 10 + offset.
                                    if (exits[i].getFlag() >= 45) {
                                        if (dataStore.countMarks((byte)0) == 0) {
                                            cheatCode = 2;
                                        } else {
                                            cheatCode = 3;
                                        }
                                    } else if (dataStore.countMarks((byte)0) == 1) {
                                        cheatCode = 0;
                                    } else {
                                        cheatCode = 1;
                                    }
                                    byte offset = GameData.levelData[player.mapId][1 + (player.mode << 1)];
                                    int delta = 0;
                                    switch (cheatCode) {
                                        case 0:
                                            {
                                                int shift = dataStore.anchorX - exits[i].getX();
                                                dataStore.posC = dataStore.posB = exits[i].getY() + shift + offset;
                                                break;
                                            }
                                        case 1:
                                            {
                                                int shift = exits[i].getX() + exits[i].getW() - dataStore.anchorX;
                                                dataStore.posC = dataStore.posB = exits[i].getY() + exits[i].getH() - shift + offset;
                                                break;
                                            }
                                        case 2:
                                            {
                                                int shift = exits[i].getX() + exits[i].getW() - dataStore.anchorX;
                                                dataStore.posC = dataStore.posB = exits[i].getY() + shift + offset;
                                                break;
                                            }
                                        case 3:
                                            {
                                                int shift = dataStore.anchorX - exits[i].getX();
                                                dataStore.posC = dataStore.posB = exits[i].getY() + exits[i].getH() - shift + offset;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    if (dataStore.kind == 4 || dataStore.kind == 5 || dataStore.kind == 12 || dataStore.kind == 1) {
                                        dataStore.setAction((byte)48);
                                        // Only case 0 moves at +8. The other three move at -8.
                                        dataStore.velocity = cheatCode == 0 ? 8 : -8;
                                        // Once set, this method never clears actionDone, so a
                                        // later overlap will not restart the move.
                                        actionDone = true;
                                        break;
                                    }
                                    break;
                                }
                            default:
                                if (player.busy == 0) {
                                    dataStore.setAction(exits[i].getAction());
                                }
                                break;
                        }
                    } else if (player.getTarget() != null && player.getTarget() == exits[i]) {
                        player.setTarget((MapObject) null);
                    }
                }
            }
            return;
        }
    }

    final void checkSwitches(int[] rect) {
        int debugPos = 0;
        try {
            if (exits != null) {
                debugPos = 1;
                for (int i = 0; i < exits.length; i++) {
                    debugPos = 2;
                    if (exits[i].isActive()) {
                        debugPos = 3;
                        if (Player.rectsOverlap(exits[i].getRect(), rect)) {
                            debugPos = 4;
                            int hit = 0;
                            if (exits[i].getType() == 10 || exits[i].getType() == 13) {
                                // With switch kind 0 each overlapping call bumps cheatTimer and
                                // resets the exit timer to 20. Every third call adds one to the
                                // count, which stops at 4.
                                if (exits[i].getGroup() == player.switchKind && player.switchKind == 0) {
                                    cheatTimer++;
                                    if (exits[i].getFlag() != 2) {
                                        Effect.spawn(exits[i].getX(), exits[i].getY() + exits[i].getH() / 4, 1, 15, 1, 0, 0, 3);
                                    }
                                    exits[i].setTimer(20);
                                    if (cheatTimer == 3) {
                                        int count = exits[i].getCount();
                                        count++;
                                        exits[i].setCount(count);
                                        cheatTimer = 0;
                                    }
                                    if (exits[i].getCount() >= 4) {
                                        exits[i].setCount(4);
                                    }
                                    hit = 1;
                                } else if (exits[i].getGroup() == player.switchKind && player.switchKind == 2) {
                                    exits[i].setUsed(true);
                                    hit = 1;
                                    if (exits[i].getFlag() != 4) {
                                        Effect.spawn(exits[i].getX(), exits[i].getY() + exits[i].getH() / 2 + 5, 1, 15, 2, 0, 0, 4);
                                    }
                                } else if (exits[i].getGroup() == player.switchKind && player.switchKind == 1) {
                                    int count = exits[i].getCount();
                                    count++;
                                    exits[i].setCount(count);
                                    if (exits[i].getCount() >= 4) {
                                        exits[i].setCount(4);
                                    }
                                    if (exits[i].getFlag() != 7) {
                                        Effect.spawn(exits[i].getX(), exits[i].getY() + exits[i].getH() / 4, 1, 15, 3, 0, 0, 3);
                                    }
                                    hit = 1;
                                } else if (exits[i].getGroup() == 3) {
                                    for (int n = 0; n < hudSprites.length; n++) {
                                        if (hudSprites[n].kind == 7 && Sprite.keys[0] > 0) {
                                            Sprite.keys[0]--;
                                            hit = 1;
                                            exits[i].setUsed(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            debugPos = 6;
                            // A switch is marked done only when one branch above accepted the hit.
                            if (hit != 0) {
                                exits[i].setDone(true);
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
            if (exits != null && (Sprite.keys[0] > 0 || Sprite.keys[1] > 0 || Sprite.keys[2] > 0)) {
                for (int i = 0; i < exits.length; i++) {
                    if (exits[i].isActive() && Player.rectsOverlap(exits[i].getRect(), rect)) {
                        for (int j = 0; j < hudSprites.length; j++) {
                            if (hudSprites[j].kind == 7 && Sprite.keys[0] > 0) {
                                Sprite.keys[0]--;
                                exits[i].setUsed(true);
                                break;
                            }
                        }
                        exits[i].setDone(true);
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
    static Player findArea(int[] rect, Player[] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].active && Player.rectsOverlap(rect, list[i].getRect())) {
                    return list[i];
                }
            }
            return null;
        }
        return null;
    }

    final Effect findEffect(int[] rect, int i) {
        for (int j = 0; j < effects.length; j++) {
            if (effects[j] != null && effects[j].active && effects[j].type == i && Player.rectsOverlap(rect, effects[j].getRect())) {
                return effects[j];
            }
        }
        return null;
    }

    final Button findTrigger(int[] rect) {
        if (triggers != null) {
            for (int i = 0; i < triggers.length; i++) {
                int[] area;
                if (triggers[i] != null && (area = triggers[i].getRect()) != null && triggers[i].active && Player.boxOverlaps(area[0], area[1], area[2], area[3], rect)) {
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
        for (int i = 0; i < GameData.hitTable.length; i++) {
            if (gameMode == GameData.hitTable[i][5]) {
                cheatKeys[0] = GameData.hitTable[i][0];
                cheatKeys[1] = GameData.hitTable[i][1];
                cheatKeys[2] = GameData.hitTable[i][2];
                cheatKeys[3] = GameData.hitTable[i][3];
                cheatKeys[4] = GameData.hitTable[i][4];
                if (Player.rectsOverlap(rect, cheatKeys)) {
                    return true;
                }
            }
        }
        return false;
    }

    final void queueProjectile(int x, int y, byte code) {
        Sprite sprite;
        // Nothing spawns while flagByte is 16. A code of -1 means no projectile. The request is
        // dropped when no decoration slot is idle.
        if (flagByte == 16) {
            return;
        }
        if (code != -1 && (sprite = (Sprite) findIdleUnit(decorations)) != null) {
            sprite.spawn(x, y, code, 1);
        }
    }

    public final void activateItem(int action, int index) {
        // An index of -1 does nothing.
        if (index != -1) {
            switch (action) {
                case 0:
                    // Flips the done flag and records the exit's x, its bottom edge and its rect.
                    exits[index].setDone(!exits[index].isDone());
                    health = exits[index].getX();
                    ammo = exits[index].getY() + exits[index].getH();
                    hitBox = exits[index].getRect();
                    return;
                case 1:
                    // This only ever clears finished. It never sets it.
                    if (triggers[index].finished) {
                        triggers[index].finished = !triggers[index].finished;
                    }
                    health = triggers[index].steps;
                    ammo = triggers[index].stepY + triggers[index].offsetY;
                    hitBox = triggers[index].getRect();
                    return;
                case 2:
                    {
                        Button btn;
                        (btn = actorGroupA[index]).dir = (byte)(btn.dir == 0 ? 1 : 0);
                        return;
                    }
                case 3:
                case 6:
                case 12:
                    exits[index].setOpened(true);
                    return;
                case 4:
                    ((Toggle) null).flag = !((Toggle) null).flag;
                    break;
                case 5:
                    exits[index].addAmount(5);
                    return;
                case 7:
                    exits[index].addAmount(1);
                    return;
                case 8:
                    exits[index].addAmount(exits[index].getMaxValue());
                    return;
                case 9:
                    {
                        // index packs the first slot in the high nibble and the last in the low nibble
                        int high = index >> 4;
                        int lo = index & 0xF;
                        // For example, 0x25 walks slots 2 to 5 and sets each x to its y + k*100.
                        for (int k = high; k <= lo; k++) {
                            exits[k].setX(exits[k].getY() + k * 100);
                        }
                        return;
                    }
                case 10:
                    // kind counts up by one and wraps from steps2[1] back to steps2[0].
                    if (triggers[index].kind >= triggers[index].steps2[1]) {
                        triggers[index].kind = triggers[index].steps2[0];
                        return;
                    }
                    triggers[index].kind++;
                    return;
                case 11:
                    // In mode 1 slot 5 is hidden as well as opened.
                    if (index == 5 && gameMode == 1) {
                        exits[index].setHidden(true);
                    }
                    exits[index].setOpened(true);
                    return;
                default:
                    break;
            }
        }
    }

    final void clearHitboxes() {
        // Every one of the 40 slots must be filled before this runs.
        for (int i = 0; i < balls.length; i++) {
            balls[i].active = false;
        }
    }
}
