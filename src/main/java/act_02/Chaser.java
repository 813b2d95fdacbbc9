/*
 * A follower that trails the player. spawn or respawnAtPlayer places it and derives its slot from
 * the action. update steers it toward a point beside and above the player, or lets it bob there
 * once close, and getHitBox sizes it from that slot and its mode. It runs no script, so isDone,
 * runDemoStep and onScriptStep do nothing. Unlike Actor, it commits its step on every tick.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Sprite {
    /**
     * Derived as action - 12; it indexes the chaseOffsets pairs and 8-byte rows of the body
     * tables.
     */
    byte petSlot = -1;
    boolean spawned;
    private static byte[] chaseOffsets;

    /**
     * Starts hidden and not alive until spawn runs.
     */
    public Chaser() {
        visible = false;
        alive = false;
        spawned = false;
    }

    /**
     * Picture, facing and sprite are set to 21, 1 and 37 whatever values are passed; only position
     * and action come from the arguments. It also raises the player's spawnPending flag and starts
     * state 2.
     */
    final void spawn(int x, int y, int pictureId, int actionId, int facingDir, int spriteIndex) {
        posX = x;
        posY = y;
        picture = 21;
        action = (byte) actionId;
        // chaseOffsets has 6 pairs, so only actions 12..17 give a valid petSlot (0..5).
        petSlot = (byte) (action - 12);
        facing = 1;
        visible = true;
        spriteId = 37;
        alive = true;
        spawned = true;
        Engine.gameState.player.spawnPending = true;
        setAction((byte) 2);
    }

    final void setAction(byte state) {
        setAction(state, ResourceLoader.actionTables[action]);
    }

    /**
     * Places the follower 20 px left of the player when the player's facing is 1, otherwise 20 px
     * right, and 30 px above. setAction(2) runs here and again inside spawn.
     */
    final void respawnAtPlayer(int actionId, byte state) {
        action = (byte) actionId;
        petSlot = (byte) (action - 12);
        setAction((byte) 2);
        int offset = Engine.gameState.player.facing == 1 ? 20 : -20;
        int x = Engine.gameState.player.posX - offset;
        int y = Engine.gameState.player.posY - 30;

        spawn(x, y, 21, action, 1, 37);
    }

    final boolean isDone() {
        return false;
    }

    final void runDemoStep() {
    }

    /**
     * Wraps frameCounter before reading, so frame stays valid. It then moves by the current
     * velocity before steering, so any new velocity takes effect on the next tick. Mode 0 skips
     * steering and keeps its velocity; mode 1 keeps its own facing and always moves at speed 3.
     */
    public final void update() {
        int debugStep = 0;
        try {
            debugStep = 1;
            if (frameCounter >= frames.length) {
                frameCounter = 0;
            }
            frame = frames[frameCounter];
            debugStep = 2;
            nextX = posX + velX;
            nextY = posY + velY;
            prevX = posX;
            prevY = posY;
            debugStep = 3;
            posX = nextX;
            posY = nextY;
            debugStep = 4;

            if (mode != 0) {

                if (mode != 1) {
                    facing = Engine.gameState.player.facing;
                }
                // follow a point beside and above the player
                int targetX = Engine.gameState.player.posX - (Engine.gameState.player.facing == 1 ? chaseOffsets[petSlot << 1] : -chaseOffsets[(petSlot << 1) + 1]);
                int targetY = Engine.gameState.player.posY - 50;
                hoverRange = 10;
                // Steers only while outside the target box and not level with the target y; being
                // level drops it into hovering.
                if (!Engine.rectsOverlap(GameState.makeRect(targetX, targetY, 10, hoverRange), getHitBox(true)) && targetY != posY) {
                    int angle = StageRenderer.angleIndex(targetX - posX, targetY - posY);
                    // Speed is 10 when at least 54 px off in x or 30 px in y, otherwise 3.
                    int speed = mode != 1 && (Math.abs(targetX - posX) >= 54 || Math.abs(targetY - posY) >= 30) ? 10 : 3;
                    // Angles wrap at 40, so adding 10 is a quarter turn and gives the sine.
                    // Shifting by 6 divides by 64; for example, speed 10 with a table value of 64
                    // yields 10.
                    velX = speed * ResourceLoader.cosTable[angle] >> 6;
                    velY = speed * ResourceLoader.cosTable[(angle + 10) % 40] >> 6;
                } else {
                    // hover up and down around the target point
                    if (velY <= 0 && posY <= targetY) {
                        velY = 1;
                        velX = 0;
                    }
                    // It bobs between targetY and targetY + hoverRange: velY is 1 until the lower
                    // edge, then -1 until it is back at targetY.
                    if (velY >= 0) {
                        if (posY >= targetY + hoverRange) {
                            velY = -1;
                            velX = 0;
                        } else {
                            velY = 1;
                            velX = 0;
                        }
                    }
                }
            }
            debugStep = 5;
            advanceFrame();
            return;
        } catch (Exception exception) {
            System.out.println(new StringBuffer("11111111111ex=  ").append(exception).append(" debug  =").append(debugStep).toString());
            return;
        }
    }

    /**
     * Each petSlot has 8 bytes, 2 per mode (width, height), so mode must be 0..3. The y value is
     * the bottom of the box. Example: base 100, offset 5, width 20 gives 105..125 facing 1, else
     * 75..95.
     */
    public final int[] getHitBox(boolean useNext) {
        int baseX = useNext ? nextX : posX;
        int baseY = useNext ? nextY : posY;
        int offset = 0;
        if ((byte) (facing & 1) == 1) {
            offset = ResourceLoader.bodyOffsets[spriteId][(petSlot << 3) + (mode << 1)];
        } else {
            offset = -(ResourceLoader.bodySizes[spriteId][(petSlot << 3) + (mode << 1)] +
                    ResourceLoader.bodyOffsets[spriteId][(petSlot << 3) + (mode << 1)]);
        }
        return new int[]
                {
                        baseX + offset,
                        baseY - ResourceLoader.bodySizes[spriteId][(petSlot << 3) + (mode << 1) + 1],
                        ResourceLoader.bodySizes[spriteId][(petSlot << 3) + (mode << 1)],
                        ResourceLoader.bodySizes[spriteId][(petSlot << 3) + (mode << 1) + 1]
                };
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    final void onScriptStep(int i) {
    }

    static {
        // Each slot's first value is used when the player's facing is 1 and the second otherwise;
        // all six slots hold 10 and 15.
        chaseOffsets = new byte[]
                {
                        10, 15, 10, 15, 10, 15, 10, 15, 10, 15, 10, 15
                };
    }
}
