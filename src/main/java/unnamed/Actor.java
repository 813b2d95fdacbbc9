package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map object built from a trapTable row (GameState.initTraps): trap, gimmick, switch or door. The
 * game keeps them in its mapObjects array, switches them on when they come into view, updates the
 * active ones and draws the visible ones.
 */
public interface Actor {
    /**
     * Reads row index of ResourceLoader.trapTable.
     */
    void loadState(int index);

    void update();

    void paint(Graphics g);

    /**
     * {x, y, width, height} of the whole object, tested against the view.
     */
    int[] getBounds();

    /**
     * {x, y, width, height} that touches the player, weapons and bosses; null touches nothing.
     */
    int[] getHitBox();

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setX(int x);

    void setY(int y);

    /**
     * The platform subtype, trapTable column 8 (PlatformEnemy).
     */
    int getType();

    /**
     * The state: the row of the effect sheet that plays.
     */
    int getKind();

    /**
     * Starts state from its first frame (demo scripts set it, PlayerActor.runDemoStep).
     */
    void changeState(int state);

    /**
     * The class type, trapTable column 3 (initTraps).
     */
    int getClassType();

    /**
     * The weapon kind that fills a switch; 3 takes a key.
     */
    int getWeaponKind();

    /**
     * The damage the object deals.
     */
    int getDamage();

    int getOffset();

    int getCount();

    void setCount(int count);

    /**
     * Adds to the count.
     */
    void addAmount(int amount);

    /**
     * The count of a full switch.
     */
    int getMaxValue();

    int nextTick();

    void setTimer(int timer);

    void setSpeed(int speed);

    /**
     * The game a barrel starts, -1 for none.
     */
    int getLinkId();

    /**
     * The state the player takes on touching the object.
     */
    byte getAction();

    boolean isSolid();

    boolean isActive();

    void setActive(boolean active);

    boolean isDone();

    void setDone(boolean done);

    boolean isVisible();

    void setHidden(boolean hidden);

    /**
     * A weapon or a key was used on the object.
     */
    void setPressed(boolean pressed);

    void trigger(boolean triggered);

    /**
     * Opens the object (a gate) or starts it (a platform).
     */
    void activate(boolean on);
}
