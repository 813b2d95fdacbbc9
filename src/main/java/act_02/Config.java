package act_02;

/**
 * An item lying on the map, placed from the scene data (GameState.initNpcs, mode 2) or dropped by
 * an enemy (GameState.dropItem, mode 1). A dropped item falls until it lands. The player takes it
 * by touching it (PlayerActor.collectGoods), which applies row itemType of itemEffects and removes
 * it.
 */
public final class Config extends Engine {
    /**
     * Effect group the item pictures are drawn from; the action is the item type.
     */
    static final int ITEM_GROUP = 7;
    /**
     * status: falling, lying, gone (taken, or never set up).
     */
    static final byte FALLING = 1;
    static final byte LYING = 2;
    static final byte GONE = 3;

    /**
     * Per item type: kind and value pairs, then the group, action and type of the pickup popup.
     */
    static short[][] itemEffects;
    /**
     * Counts of the three collectibles (item effect kinds 12, 13 and 14); the first is the keys
     * that open doors.
     */
    static byte[] collected = new byte[3];

    int itemType;
    byte status;

    Config() {
        alive = false;
        status = GONE;
    }

    /**
     * Puts an item of type at x, y (the middle of its bottom edge); mode 1 falls, mode 2 lies
     * still.
     */
    final void setup(int x, int y, int type, int mode) {
        posX = drawX = x;
        posY = drawY = y;
        itemType = type;
        status = (byte) mode;
        group = ITEM_GROUP;
        setAction(type);
        width = ResourceLoader.effectBoxSizes[group][action << 1];
        height = ResourceLoader.effectBoxSizes[group][(action << 1) + 1];
        velY = 0;
        onGround = false;
        platform = -1;
        visible = true;
        alive = true;
    }

    final void spawn(int x, int y, int type, int mode) {
        setup(x, y, type, mode);
    }

    public final void update() {
        advanceFrame();
        if (status == FALLING) {
            // A drop can start inside the ground or under the map (a dying enemy spreads its
            // drops below its feet): it is lifted onto the ground of its column first.
            for (int row = GameState.tileToCellY(drawY - 1); row > 0 && (row >= gameState.mapRows || Sprite.isSolidFor(gameState.tileAt(GameState.tileToCell(drawX), row), this)); row--) {
                drawY = row << 4;
            }
            drawY += velY;
            if (findGround() == 0) {
                drawY = groundY;
                velY = 0;
                status = LYING;
            } else {
                platform = -1;
                onGround = false;
                // Gravity is 6 per frame, capped at one tile so that no floor is passed through.
                velY += 6;
                if (velY > 16) {
                    velY = 16;
                }
            }
        }
        posX = drawX;
        posY = drawY;
    }

    /**
     * Taken: it can be neither taken again nor seen, and its slot is free for another drop.
     */
    final void remove() {
        status = GONE;
        alive = false;
    }
}
