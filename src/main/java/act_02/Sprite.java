package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The base of the characters (Actor, Chaser, PlayerActor, Boss). A character works out its next
 * position in nextX/nextY from its velocity, settles it against the map and commits it to
 * posX/posY. posX/posY is the middle of the feet. Its state (mode) picks, through the action row of
 * its form, the frame sequence it plays; its hit box comes from the frame-size tables
 * (ResourceLoader bodySizes for width and height, bodyOffsets for the offsets) in row spriteId, and
 * it is drawn part by part from ResourceLoader.pictureFrames in row picture. The Engine field alive
 * is what the characters also call active.
 */
public abstract class Sprite extends Engine {
    /**
     * Rows of kind, value and maximum that a character's parts start from. Index 0 is health, 1 the
     * special power, 2 the lives, 3 attack, 4 defence, 5 weapon experience, 6 money, 7 level, 16
     * tickets, 17 the sub-weapon power and 18 the special attack power.
     */
    static short[][] partDefaults = {
            {0, 100, 100}, {1, 0, 100}, {2, 3, 9}, {3, 10, 999}, {4, 5, 999}, {5, 0, 100}, {6, 0, 9999},
            {7, 1, 99}, {8, 0, 99}, {9, 0, 99}, {10, 0, 99}, {11, 0, 99}, {12, 0, 99}, {13, 0, 99},
            {14, 0, 99}, {15, 0, 99}, {16, 0, 99}, {17, 0, 99}, {18, 0, 99}
    };
    /**
     * Cleared by every Boss spawn, for all enemies at once; nothing reads it.
     */
    static boolean paused = false;

    int nextX;
    int nextY;
    int prevX;
    int prevY;
    /**
     * 1 faces right, toward larger x; 0 faces left.
     */
    byte facing = 1;
    /**
     * The state, the column of the action row.
     */
    byte mode;
    /**
     * The row of the action table the character plays its states from.
     */
    byte form;
    /**
     * Frame ids of the current state, one per update.
     */
    short[] frames;
    /**
     * The frame id showing, frames[frameCounter].
     */
    short frame;
    /**
     * Row of pictureFrames the character is drawn from.
     */
    short picture;
    /**
     * Row of the frame-size and offset tables the hit box comes from.
     */
    byte spriteId;
    boolean ready;
    boolean triggered;
    boolean initialized;
    /**
     * Set while a bridge or platform holds the character up (moveTo), so it does not start to
     * fall though no tile is under it; cleared, with hitStop, whenever findGround finds no
     * ground.
     */
    boolean blocked;
    byte hitStop = -1;
    boolean attackSuppressed;
    boolean spawnPending;
    int hoverRange;
    /**
     * The script being run and the step of it; scriptIndex -1 means the next step is the first.
     */
    short scriptId = -1;
    int scriptIndex = -1;
    short[] scriptEntry;
    /**
     * Counts the updates of a timed script step up from 1; the step ends after timeLimit.
     */
    int timer;
    int timeLimit;
    int scriptValue;
    BodyPart[] parts = new BodyPart[partDefaults.length];
    /**
     * The path sprite (moving platform) the character rides, or null.
     */
    PathSprite ridingPlatform;
    /**
     * The map object the player keeps to (GameState.checkObjectContacts), or null.
     */
    unnamed.Actor target;
    /**
     * The deck moveTo gave: from deckX to deckX + deckWidth at height deckY; width 0 is none.
     */
    int deckX;
    int deckY;
    int deckWidth;
    Sprite grabber;
    int invincibleTimer;
    int chargeTicks;
    boolean locked;
    int animTick;
    boolean frameHold;
    short waitTarget = -1;
    /**
     * Where a scripted camera move goes (-1 for none) and its steps per update.
     */
    int cameraTargetX = -1;
    int cameraTargetY = -1;
    int cameraStepX;
    int cameraStepY;
    /**
     * Added to where the character is drawn. GameState.applyShake moves the player's offset
     * against each step of a screen shake, so the player holds still on screen while the view
     * shakes.
     */
    int offsetX;
    int offsetY;
    int loopCount = 0;
    int jumpSpeed;
    /**
     * Written only on the way to a part's image, for the error log.
     */
    private int imageIndex;

    /**
     * Starts state; every character sets its own speeds for it first.
     */
    abstract void setAction(byte state);

    /**
     * Whether the current script step has finished.
     */
    abstract boolean isDone();

    /**
     * Moves on to the next script step and starts it.
     */
    abstract void runDemoStep();

    /**
     * Called every script tick with the index of the step that runs.
     */
    abstract void onScriptStep(int stepIndex);

    /**
     * Starts state from row: row[state] is the frame sequence of the state in
     * pictureSequences[picture].
     */
    final void setAction(byte state, byte[] row) {
        mode = state;
        frames = ResourceLoader.pictureSequences[picture][row[state]];
        frameCounter = 0;
    }

    /**
     * Property 0 is the facing.
     */
    final void setProperty(byte property, byte value) {
        switch (property) {
            case 0:
                facing = value;
                break;
        }
    }

    /**
     * For a character an action is a state.
     */
    void setAction(int a) {
        setAction((byte) a);
    }

    final void startAction(int state) {
        setAction((byte) state);
    }

    /**
     * Runs one tick of the script: the step timer counts, a finished step gives way to the next,
     * and the character hears which step is running. Without a script nothing runs.
     */
    final void stepScript() {
        if (scriptId < 0) {
            return;
        }
        timer++;
        if (scriptEntry == null || isDone()) {
            runDemoStep();
        }
        onScriptStep(scriptIndex);
    }

    /**
     * Returns v with the sign of the facing: as given facing right, negated facing left.
     */
    final int facingValue(int v) {
        v = Math.abs(v);
        return (byte) (facing & 1) == 1 ? v : -v;
    }

    /**
     * Returns minus the first speed, growing by step per step, whose running sum reaches rise.
     * loopCount ends as twice the step count. rise of 0 or less returns 0. step must be positive
     * when rise is positive, or the loop never ends.
     */
    protected final int jumpArc(int step, int rise) {
        int total = 0;
        int speed = 0;
        loopCount = 0;
        for (; total < rise; loopCount += 2) {
            speed += step;
            total += speed;
        }
        return -speed;
    }

    public final void setJumpSpeed(int speed) {
        jumpSpeed = speed;
    }

    public final int getJumpSpeed() {
        return jumpSpeed;
    }

    /**
     * The hit box {x, y, width, height} of the current state at the next position (useNext) or at
     * the position. y is the top; the box ends at the feet. Facing left mirrors it about x.
     */
    public int[] getHitBox(boolean useNext) {
        int x = useNext ? nextX : posX;
        int y = useNext ? nextY : posY;
        int w = ResourceLoader.bodySizes[spriteId][mode << 1];
        int h = ResourceLoader.bodySizes[spriteId][(mode << 1) + 1];
        int left;
        if ((byte) (facing & 1) == 1) {
            left = ResourceLoader.bodyOffsets[spriteId][mode << 1];
        } else {
            left = -(w + ResourceLoader.bodyOffsets[spriteId][mode << 1]);
        }
        return new int[]{x + left, y - h, w, h};
    }

    public int[] getRect() {
        return getHitBox(false);
    }

    /**
     * Returns {x, y, width, height} for the attack box of the current frame in attack row type, or
     * null when there is none. Null is also returned when the tables are not loaded, when attacks
     * are suppressed, or when any lookup throws.
     */
    final int[] attackBox(int type) {
        return attackBox(type, mode);
    }

    /**
     * The attack box of the current frame from the attack tables' row type and the given column.
     */
    final int[] attackBox(int type, int column) {
        int stepIndex = 0;
        byte index = 0;
        try {
            if (ResourceLoader.attackIds == null || attackSuppressed) {
                return null;
            }
            stepIndex = 1;
            index = ResourceLoader.attackIds[type][column];
            stepIndex = 2;
            // A -1 in either table means this frame has no attack box.
            if (index == -1 || ResourceLoader.attackFrames[type][index][frameCounter] == -1) {
                return null;
            }
            stepIndex = 3;
            int[] border = new int[4];
            stepIndex = 4;
            byte tile = ResourceLoader.attackFrames[type][index][frameCounter];
            stepIndex = 5;
            border[0] = posX + ResourceLoader.attackRects[type][tile][0];
            stepIndex = 6;
            border[1] = posY + ResourceLoader.attackRects[type][tile][1];
            stepIndex = 7;
            border[2] = ResourceLoader.attackRects[type][tile][2];
            stepIndex = 8;
            border[3] = ResourceLoader.attackRects[type][tile][3];
            stepIndex = 9;

            // mirror the box when facing left
            if ((byte) (facing & 1) == 0) {
                // Example: posX 100, offset 10, width 20. Facing right covers 110..130; the
                // mirrored box covers 70..90.
                border[0] = posX - ResourceLoader.attackRects[type][tile][0] - border[2];
            }
            return border;
        } catch (Exception ex) {
            System.out.println(new StringBuffer(" getNpcAttackBorder = ").append(ex).append(" debug = ").append(stepIndex).append(" type = ").append(type).append("  i = ").append(index).append(" frameCounter = ").append(frameCounter).toString());
            return null;
        }
    }

    /**
     * The attack box of the current frame in the character's own row of the attack tables.
     */
    final int[] attackBox() {
        return attackBox(spriteId);
    }

    /**
     * The map cell {column, row} under a point of the hit box at the next position: 0 top left, 1
     * bottom left, 2 top right, 3 bottom right, 4 the middle, 5 the middle of the feet, 6 just
     * below the feet.
     */
    final int[] cellAt(int point) {
        int[] box = getHitBox(true);
        int x;
        int y;
        switch (point) {
            case 0:
                x = box[0];
                y = box[1];
                break;
            case 1:
                x = box[0];
                y = box[1] + box[3] - 1;
                break;
            case 2:
                x = box[0] + box[2] - 1;
                y = box[1];
                break;
            case 3:
                x = box[0] + box[2] - 1;
                y = box[1] + box[3] - 1;
                break;
            case 4:
                x = box[0] + box[2] / 2;
                y = box[1] + box[3] / 2;
                break;
            case 5:
                x = box[0] + box[2] / 2;
                y = box[1] + box[3] - 1;
                break;
            default:
                x = box[0] + box[2] / 2;
                y = box[1] + box[3];
                break;
        }
        return new int[]{GameState.tileToCell(x), GameState.tileToCellY(y)};
    }

    /**
     * A tile that can be stood on at vertical speed vy: 1 is solid from every side; every other
     * non-zero code only holds what comes down on it or stands on it.
     */
    static boolean canStandOn(int tile, int vy) {
        if (tile == 0) {
            return false;
        }
        if (tile == 1) {
            return true;
        }
        return vy >= 0;
    }

    /**
     * A tile that stops e from walking into it; only the solid code 1 does, for every object.
     */
    static boolean isSolidFor(int tile, Engine e) {
        return tile == 1;
    }

    /**
     * Wall check after gravity. It stops nextX against a blocking tile on the side it moves
     * toward, keeping 7 px extra clearance when idle. Moving right into column 20 with offset 18
     * while idle gives nextX = 320 - 18 - 7 = 295.
     */
    final boolean checkWall() {
        int offset = ResourceLoader.bodyOffsets[spriteId][mode << 1] + ResourceLoader.bodySizes[spriteId][mode << 1];
        int from = cellAt(2)[1];
        int to = cellAt(3)[1];
        int column = cellAt(2)[0];
        int nudge = 0;
        if (velX > 0) {
            for (int row = from; row <= to; row++) {
                if (Sprite.isSolidFor(Engine.gameState.tileAt(column, row), this)) {
                    if (mode == 0) {
                        nudge = 7;
                    }
                    nextX = (column << 4) - offset - nudge;
                    return true;
                }
            }
        }
        if (velX < 0) {
            int leftFrom = cellAt(0)[1];
            int leftTo = cellAt(1)[1];
            int leftColumn = cellAt(0)[0];
            for (int row = leftFrom; row <= leftTo; row++) {
                int tile = Engine.gameState.tileAt(leftColumn, row);
                if (mode == 0) {
                    nudge = 7;
                }
                if (Sprite.isSolidFor(tile, this)) {
                    // Since + binds tighter than <<, this is (leftColumn + 1) * 16, the tile's
                    // right edge.
                    nextX = (leftColumn + 1 << 4) + offset + nudge;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * dir 0 is checkWall. dir 1 settles nextY: rising, the head is kept below a solid tile;
     * otherwise the feet land on the top of the first tile that can be stood on, or on the bridge
     * or platform that holds them up (blocked, moveTo). Returns whether either was met.
     */
    final boolean isBlocked(int dir) {
        if (dir == 0) {
            return checkWall();
        }
        int[] box = getHitBox(true);
        int from = GameState.tileToCell(box[0]);
        int to = GameState.tileToCell(box[0] + box[2] - 1);
        if (velY < 0) {
            int row = GameState.tileToCellY(box[1]);
            for (int column = from; column <= to; column++) {
                if (isSolidFor(Engine.gameState.tileAt(column, row), this)) {
                    nextY = (row + 1 << 4) + box[3];
                    return true;
                }
            }
            return false;
        }
        // From the feet's row down to the next position's: a fall of 16 px or more a tick (a
        // boss's action 4 falls at up to 24) would otherwise pass the top row.
        for (int row = GameState.tileToCellY(posY); row <= GameState.tileToCellY(nextY); row++) {
            for (int column = from; column <= to; column++) {
                if (canStandOn(Engine.gameState.tileAt(column, row), velY)) {
                    nextY = row << 4;
                    return true;
                }
            }
        }
        return blocked;
    }

    /**
     * Looks under the feet at the next position. Returns 0 when the character is not rising and a
     * tile there can be stood on, or the feet reach the deck that moveTo last gave (coming down
     * on it from above or standing on it); groundY then holds the top of that tile or the deck.
     * Returns 1 otherwise. The deck is used up here, so it holds only while moveTo keeps giving it.
     */
    int findGround() {
        int deckSpan = deckWidth;
        deckWidth = 0;
        if (velY < 0) {
            return 1;
        }
        int[] box = getHitBox(true);
        int row = GameState.tileToCellY(nextY);
        int from = GameState.tileToCell(box[0]);
        int to = GameState.tileToCell(box[0] + box[2] - 1);
        for (int column = from; column <= to; column++) {
            if (canStandOn(Engine.gameState.tileAt(column, row), velY)) {
                groundY = row << 4;
                return 0;
            }
        }
        if (deckSpan > 0 && nextX >= deckX && nextX <= deckX + deckSpan && posY <= deckY && nextY >= deckY) {
            groundY = deckY;
            return 0;
        }
        return 1;
    }

    /**
     * Carried by a bridge or platform whose top runs from x to x + w at height y (the map object's
     * getX, getY and getWidth). While the feet are over it and not below its top, they are kept
     * on its top (this step's move has already passed findGround), it becomes the deck of the
     * next findGround and blocked keeps the character from falling. The fourth argument (the
     * object's height or flag) is not read.
     */
    final void moveTo(int x, int y, int w, int unused) {
        if (nextX >= x && nextX <= x + w && posY <= y) {
            nextY = Math.min(nextY, y);
            deckX = x;
            deckY = y;
            deckWidth = w;
            blocked = true;
        }
    }

    final unnamed.Actor getTarget() {
        return target;
    }

    final void setTarget(unnamed.Actor a) {
        target = a;
    }

    final boolean isOnPlatform() {
        return ridingPlatform != null;
    }

    /**
     * Rides p: it moves the character along with itself.
     */
    final void attachPlatform(PathSprite p) {
        ridingPlatform = p;
        p.setRider(this);
    }

    final void leavePlatform() {
        ridingPlatform.setRider(null);
        ridingPlatform = null;
    }

    /**
     * Moved by a carrier.
     */
    final void moveBy(int dx, int dy) {
        posX += dx;
        posY += dy;
        nextX += dx;
        nextY += dy;
    }

    /**
     * Adds delta to part i, kept within 0 and its maximum, and returns the new value.
     */
    public final int addStat(int i, int delta) {
        int v = parts[i].value + delta;
        if (v > parts[i].maxValue) {
            v = parts[i].maxValue;
        }
        if (v < 0) {
            v = 0;
        }
        parts[i].value = (short) v;
        return v;
    }

    final int statValue(int i) {
        return parts[i].value;
    }

    final int statLimit(int i) {
        return parts[i].maxValue;
    }

    final void setStat(int i, int v) {
        parts[i].value = (short) v;
    }

    /**
     * Hook run before each part is drawn.
     */
    void updateFrame() {
    }

    public void draw(Graphics g) {
        paint(g);
    }

    /**
     * Draws the frame showing part by part. Each part is four shorts: image id (the sign mirrors),
     * 1-based clip number in clipRects[picture] (the sign flips), x offset and y offset.
     */
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        int debugStep = 0;
        try {
            short[] shape = ResourceLoader.pictureFrames[picture][frame];
            debugStep = 1;
            short[] clip = new short[4];
            int camx = Engine.gameState.viewX;
            int camy = Engine.gameState.viewY;
            for (int part = 0; part < shape.length / 4; part++) {
                int base = part << 2;
                int clipIndex = Math.abs(shape[base + 1]) - 1 << 2;
                for (int k = 0; k < 4; k++) {
                    clip[k] = ResourceLoader.clipRects[picture][clipIndex + k];
                }
                debugStep = 2;
                if ((byte) (facing & 1) == 1) {
                    drawX = posX + shape[base + 2] - camx + offsetX;
                } else {
                    drawX = posX - shape[base + 2] - clip[2] - camx + offsetX;
                }
                drawY = posY + shape[base + 3] - camy + offsetY;
                byte transform = Engine.getFlipFlags(shape[base], shape[base + 1]);
                imageIndex = Math.abs(shape[base]);
                Image image = Engine.gameState.actImages[imageIndex];
                debugStep = 3;
                updateFrame();
                if ((byte) (facing & 1) == 1) {
                    StageRenderer.drawSprite(g, clip, drawX, drawY, transform, image);
                } else {
                    StageRenderer.drawSpriteMirrorH(g, clip, drawX, drawY, transform, image);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer(" paint pic = ").append(picture).append(" e = ").append(e).append(" imgIndex = ").append(imageIndex).append(" bug = ").append(debugStep).append(" frame = ").append(frame).append(" frameCounter = ").append(frameCounter).toString());
        }
    }

    /**
     * Input of the play scene, called once per update with the key bit of GameState.getKeyCode
     * pressed (0 when none); held keys are read with GameState.isKeyHeld. 4 and 6 walk while held.
     * 2 jumps, straight up or, while walking, forward; the jump key must be let go between
     * jumps, and a press in the air starts no second jump (PlayerActor's states 4 and 5 only count
     * it in jumpCount and return). 5 attacks with the current weapon form, on the ground or in the
     * air; on the ground with a key held it first tries a door the player stands at
     * (GameState.checkSpecialArea). 0 changes the weapon form, 1 fires the sub-weapon while it
     * has ammo, and 3 lets loose the special once stat 1 is full.
     */
    void handleKey(int key) {
        if (!GameState.isKeyHeld(1)) {
            Engine.gameState.jumpReady = true;
        }
        boolean grounded = mode == 0 || mode == 1 || mode == 2;
        boolean airborne = mode == 3 || mode == 4 || mode == 5;
        byte dir = (byte) (GameState.isKeyHeld(8) ? 1 : GameState.isKeyHeld(4) ? 0 : -1);
        if (mode == 1 && dir == -1) {
            setAction((byte) 0);
        } else if (dir != -1 && (mode == 0 || mode == 1 && facing != dir)) {
            setProperty((byte) 0, dir);
            setAction((byte) 1);
        }
        switch (key) {
            case 1:
                if (Engine.gameState.jumpReady && (grounded || mode == 4 || mode == 5)) {
                    setAction((byte) (dir == -1 ? 5 : 4));
                }
                break;
            case 16:
                if (grounded) {
                    // With a key held, a press at a door tries the door instead of attacking.
                    if (!Engine.gameState.checkSpecialArea(getHitBox(true))) {
                        setAction((byte) 8);
                    }
                } else if (airborne) {
                    setAction((byte) 21);
                }
                break;
            case 32:
                if (grounded) {
                    setAction((byte) 49);
                }
                break;
            case 64:
                if (grounded && PlayerActor.currentWeapon != -1 && PlayerActor.ammoCounts[PlayerActor.currentWeapon] > 0) {
                    PlayerActor.ammoCounts[PlayerActor.currentWeapon]--;
                    setAction((byte) 44);
                }
                break;
            case 128:
                if (grounded && statLimit(1) > 0 && statValue(1) >= statLimit(1)) {
                    setAction((byte) 13);
                }
                break;
        }
    }

    /**
     * Input while the character is in state 18, which plays to its end: only the jump key acts,
     * and it leaves the state with a jump straight up.
     */
    void handleSpecialKey(int key) {
        if (key == 1 && Engine.gameState.jumpReady) {
            setAction((byte) 5);
        }
    }
}
