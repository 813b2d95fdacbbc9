package unnamed;

import act_02.Engine;
import act_02.GameState;
import act_02.ResourceLoader;
import act_02.StageRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the map objects. The object covers {x, y, width, height} and is drawn like act_02.Engine
 * from the effect tables: effectSequences[sheet][kind] is the frame sequence of its state kind and
 * frame the one playing. A trapTable row starts x, y, kind, class type, width, height, damage,
 * speed; column 8 and on belong to each class.
 */
public abstract class Sprite {
    /**
     * The count at which a switch is full (GameState.checkSwitches stops the count there).
     */
    static final int FULL_COUNT = 4;
    /**
     * PlayerActor states: 0 stands, 11 is thrown back hurt, 12 is the high launch.
     */
    static final byte STAND_STATE = 0;
    static final byte HURT_STATE = 11;
    static final byte LAUNCH_STATE = 12;

    int x;
    int y;
    short width;
    short height;
    /**
     * The state, a row of effectSequences[sheet].
     */
    short kind;
    /**
     * The class type, trapTable column 3.
     */
    byte classType;
    /**
     * The damage dealt on contact; 0 is harmless.
     */
    byte damage;
    int speed;
    /**
     * The effect group the object is drawn from.
     */
    int sheet;
    /**
     * Frames played in the state. It runs one step past the end of the sequence, so a subclass can
     * tell that the state has played through; the next step starts the sequence again.
     */
    short frame;
    boolean done;
    boolean active;
    boolean triggered;
    boolean visible = true;
    int count;
    int timer;
    int counter;
    byte walkSpeed;
    int shapeOffset;
    /**
     * Updates since the row was read.
     */
    int animTimer;

    public void loadState(int index) {
        short[] row = ResourceLoader.trapTable[index];
        this.sheet = 14;
        this.x = row[0];
        this.y = row[1];
        this.kind = row[2];
        this.classType = (byte) row[3];
        this.width = row[4];
        this.height = row[5];
        this.damage = (byte) row[6];
        this.speed = row[7];
        this.frame = 0;
        this.count = 0;
        this.timer = 0;
        this.counter = 0;
        this.animTimer = 0;
        this.shapeOffset = 0;
        this.done = false;
        this.triggered = false;
        this.visible = true;
        this.active = true;
    }

    public void update() {
        this.animTimer++;
        advanceFrame();
    }

    void advanceFrame() {
        if (this.frame > ResourceLoader.effectSequences[this.sheet][this.kind].length - 1) {
            this.frame = 0;
        } else {
            this.frame++;
        }
    }

    /**
     * Starts state from its first frame.
     */
    public void changeState(int state) {
        this.kind = (short) state;
        this.frame = 0;
    }

    /**
     * Keeps the last frame of the state once it has played through.
     */
    final void holdLastFrame() {
        int last = ResourceLoader.effectSequences[this.sheet][this.kind].length - 1;
        if (this.frame > last) {
            this.frame = (short) last;
        }
    }

    static int[] playerBox() {
        return Engine.gameState.player.getRect();
    }

    /**
     * Whether the player stands on the object: the feet are within its box.
     */
    boolean onGround() {
        int[] feet = playerBox();
        int[] box = getBounds();
        int bottom = feet[1] + feet[3];
        return feet[0] < box[0] + box[2] && feet[0] + feet[2] > box[0] && bottom >= box[1] && bottom <= box[1] + box[3];
    }

    /**
     * Whether the player's box meets the hit box.
     */
    final boolean touched() {
        return GameState.rectsOverlap(getHitBox(), playerBox());
    }

    /**
     * Draws the frame playing; the parts are placed from the middle of the bottom edge, as
     * act_02.Engine places them.
     */
    public void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        int debug = 0;
        try {
            short[] frames = ResourceLoader.effectSequences[this.sheet][this.kind];
            short[] parts = ResourceLoader.effectFrames[this.sheet][frames[Math.min(this.frame, frames.length - 1)]];
            debug = 1;
            int baseX = this.x + this.width / 2 - Engine.gameState.viewX;
            int baseY = this.y + this.height - Engine.gameState.viewY;
            for (int part = 0; part < parts.length / 4; part++) {
                int base = part << 2;
                short[] clip = ResourceLoader.effectClips[this.sheet][Math.abs(parts[base + 1]) - 1];
                Image image = Engine.gameState.actImages[Math.abs(parts[base])];
                debug = 2;
                StageRenderer.drawSprite(g, clip, baseX + parts[base + 2], baseY + parts[base + 3], Engine.getFlipFlags(parts[base], parts[base + 1]), image);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("map object paint error = ").append(ex).append(" sheet = ").append(this.sheet).append(" kind = ").append(this.kind).append(" debug = ").append(debug).toString());
        }
    }

    public int[] getBounds() {
        return new int[]{this.x, this.y, this.width, this.height};
    }

    /**
     * A hidden object touches nothing.
     */
    public int[] getHitBox() {
        return this.visible ? getBounds() : null;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Only a platform has a subtype (PlatformEnemy).
     */
    public int getType() {
        return 0;
    }

    public int getKind() {
        return this.kind;
    }

    public int getClassType() {
        return this.classType;
    }

    /**
     * Only a switch is filled by a weapon kind; weapon 0 is the default.
     */
    public int getWeaponKind() {
        return 0;
    }

    public int getDamage() {
        return this.damage;
    }

    public int getOffset() {
        return this.shapeOffset;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addAmount(int amount) {
        this.count += amount;
    }

    public int getMaxValue() {
        return FULL_COUNT;
    }

    /**
     * Ticks left on the timer.
     */
    public int nextTick() {
        return this.timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Only a barrel is linked to a game.
     */
    public int getLinkId() {
        return -1;
    }

    /**
     * An object that deals damage throws the player back hurt; any other gives the stand state,
     * which GameState.checkObjectContacts hands on only for a platform (classes 12 and 14).
     */
    public byte getAction() {
        return this.damage != 0 ? HURT_STATE : STAND_STATE;
    }

    /**
     * Map objects are walked through unless a class says otherwise.
     */
    public boolean isSolid() {
        return false;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setHidden(boolean hidden) {
        this.visible = !hidden;
    }

    public void setPressed(boolean pressed) {
        this.triggered = pressed;
    }

    public void trigger(boolean triggered) {
        this.triggered = triggered;
    }

    public void activate(boolean on) {
        this.active = on;
    }
}
