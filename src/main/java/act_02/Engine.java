package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The root of every game object. An object is placed at posX/posY and is drawn from the effect
 * tables of ResourceLoader: effectSequences[group][action] is the frame sequence,
 * effectFrames[group][frame] the parts of a frame and effectClips[group] the clip rectangles of
 * those parts.
 */
public abstract class Engine {
    /**
     * The running game, set by the GameState constructor.
     */
    public static GameState gameState;
    public static ResourceLoader resourceLoader;

    int posX;
    int posY;
    int velX;
    int velY;
    int width;
    int height;
    /**
     * First index into the effect tables.
     */
    int group;
    /**
     * Row of effectSequences[group] that is playing.
     */
    byte action;
    /**
     * Frames played since the action started. It keeps counting past the end of the sequence, so
     * callers can tell that the action has played through.
     */
    int frameCounter;
    /**
     * Frame id that loadFrame picked from the sequence, the row of effectFrames[group].
     */
    int frameIndex;
    boolean alive;
    boolean visible = true;
    byte type;
    int drawX;
    int drawY;
    /**
     * Top of the tile that findGround last found under the object.
     */
    int groundY;
    boolean onGround;
    /**
     * Index of the platform the object rests on, -1 for none.
     */
    int platform = -1;
    byte sortOrder;
    byte slot;
    boolean idle;
    boolean drawable = true;
    int distance;
    int stepSize;
    int waitCount;
    int damage;

    public abstract void update();

    /**
     * Rectangles are {x, y, width, height}. A null argument counts as no overlap; rectangles that
     * only share an edge do not overlap.
     */
    public static boolean rectsOverlap(int[] a, int[] b) {
        if (a == null || b == null) {
            return false;
        }
        return a[0] < b[0] + b[2] && a[0] + a[2] > b[0] && a[1] < b[1] + b[3] && a[1] + a[3] > b[1];
    }

    /**
     * Tests the rectangle x, y, w, h against rect.
     */
    public static boolean intersectsRect(int x, int y, int w, int h, int[] rect) {
        return rectsOverlap(new int[]{x, y, w, h}, rect);
    }

    /**
     * Whether the rectangle x, y, w, h shows in the view viewX, viewY, viewW, viewH.
     */
    public static boolean inView(int x, int y, int w, int h, int viewX, int viewY, int viewW, int viewH) {
        return x < viewX + viewW && x + w > viewX && y < viewY + viewH && y + h > viewY;
    }

    /**
     * The transform of a part from the signs of its image id and clip number: a negative image
     * mirrors it (1), a negative clip flips it upside down (2), both give 3. These are the codes of
     * StageRenderer.drawRegionTransform.
     */
    public static byte getFlipFlags(short image, short clip) {
        byte flags = 0;
        if (image < 0) {
            flags |= 1;
        }
        if (clip < 0) {
            flags |= 2;
        }
        return flags;
    }

    /**
     * {x, y, width, height} of the current action: the offsets from posX/posY are the pair of the
     * action in ResourceLoader.effectBoxOffsets[group], the size the pair in effectBoxSizes[group].
     */
    public int[] getRect() {
        return new int[]{posX + ResourceLoader.effectBoxOffsets[group][action << 1], posY + ResourceLoader.effectBoxOffsets[group][(action << 1) + 1], ResourceLoader.effectBoxSizes[group][action << 1], ResourceLoader.effectBoxSizes[group][(action << 1) + 1]};
    }

    final void advanceFrame() {
        frameCounter++;
    }

    /**
     * Picks frameIndex from the sequence of the current action. Past its end the sequence starts
     * over.
     */
    final void loadFrame() {
        short[] sequence = ResourceLoader.effectSequences[group][action];
        frameIndex = sequence[frameCounter % sequence.length];
    }

    /**
     * Starts action a from its first frame.
     */
    void setAction(int a) {
        action = (byte) a;
        frameCounter = 0;
    }

    /**
     * Looks at the map under drawX/drawY, where the object is about to be. Returns 0 when it is
     * not rising and the tile there can be stood on; groundY then holds the top of that tile.
     * Returns 1 otherwise.
     */
    int findGround() {
        if (velY < 0) {
            return 1;
        }
        int row = GameState.tileToCellY(drawY);
        if (Sprite.canStandOn(gameState.tileAt(GameState.tileToCell(drawX), row), velY)) {
            groundY = row << 4;
            onGround = true;
            platform = -1;
            return 0;
        }
        return 1;
    }

    /**
     * Draws the current frame of the object's action: each part is four shorts, the image id and
     * the 1-based clip number (their signs give the transform) and the x and y offsets from posX
     * and posY.
     */
    public void draw(Graphics g) {
        int debug = 0;
        try {
            loadFrame();
            debug = 1;
            short[] parts = ResourceLoader.effectFrames[group][frameIndex];
            for (int part = 0; part < parts.length / 4; part++) {
                int base = part << 2;
                debug = 2;
                short[] clip = ResourceLoader.effectClips[group][Math.abs(parts[base + 1]) - 1];
                Image image = gameState.actImages[Math.abs(parts[base])];
                debug = 3;
                StageRenderer.drawSprite(g, clip, posX + parts[base + 2] - gameState.viewX, posY + parts[base + 3] - gameState.viewY, getFlipFlags(parts[base], parts[base + 1]), image);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("draw error = ").append(ex).append(" group = ").append(group).append(" action = ").append(action).append(" debug = ").append(debug).toString());
        }
    }
}
