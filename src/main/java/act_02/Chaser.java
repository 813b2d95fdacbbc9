package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * A helper that starts hidden and inactive, is placed by spawn, and then follows a point beside
 * and above the player.
 */
public final class Chaser extends Sprite {
    byte animIndex = -1;
    boolean ok;
    private static byte[] chaseOffsets;

    public Chaser() {
        visible = false;
        alive = false;
        ok = false;
    }

    final void spawn(int x, int y, int pictureId, int actionId, int facingDir, int spriteIndex) {
        posX = x;
        posY = y;
        picture = 21;
        action = (byte) actionId;
        // chaseOffsets has 6 pairs, so only actions 12..17 give a valid animIndex (0..5).
        animIndex = (byte) (action - 12);
        facing = 1;
        visible = true;
        spriteId = 37;
        alive = true;
        ok = true;
        Engine.gameState.player.spawnPending = true;
        setAction((byte) 2);
    }

    final void setAction(byte b) {
        setAction(b, ResourceLoader.otherBytesA[action]);
    }

    final void respawnAtPlayer(int actionId, byte b) {
        action = (byte) actionId;
        animIndex = (byte) (action - 12);
        setAction((byte) 2);
        // Placed 20 px behind the player's look direction and 30 px above.
        int offset = Engine.gameState.player.facing == 1 ? 20 : -20;
        int x = Engine.gameState.player.posX - offset;
        int y = Engine.gameState.player.posY - 30;

        spawn(x, y, 21, action, 1, 37);
    }

    /**
     * Never finishes a script step; runDemoStep does nothing.
     */
    final boolean isDone() {
        return false;
    }

    final void runDemoStep() {
    }

    public final void update() {
        int i = 0;
        try {
            i = 1;
            Chaser component = this;
            if (frameCounter >= component.frames.length) {
                component.frameCounter = 0;
            }
            component.frame = component.frames[component.frameCounter];
            i = 2;
            Chaser component1 = this;
            component.nextX = component1.posX + component1.velX;
            component1.nextY = component1.posY + component1.velY;
            component1.prevX = component1.posX;
            component1.prevY = component1.posY;
            i = 3;
            Chaser component2 = this;
            // The position is committed from the previous velocity before a new velocity is chosen
            // below.
            component.posX = component2.nextX;
            component2.posY = component2.nextY;
            i = 4;
            Chaser component3 = this;

            if (mode != 0) {

                if (component3.mode != 1) {
                    component3.facing = Engine.gameState.player.facing;
                }
                // follow a point beside and above the player
                int targetX = Engine.gameState.player.posX - (Engine.gameState.player.facing == 1 ? (int) chaseOffsets[component3.animIndex << 1] : -chaseOffsets[(component3.animIndex << 1) + 1]);
                int targetY = Engine.gameState.player.posY - 50;
                component3.reach = 10;
                if (!Engine.rectsOverlap(GameState.makeRect(targetX, targetY, 10, component3.reach), component3.getHitBox(true)) && targetY != component3.posY) {
                    int angle = StageRenderer.angleIndex(targetX - component3.posX, targetY - component3.posY);
                    // Moves fast (10) when far away (54 px across or 30 px down) unless in mode 1;
                    // otherwise it moves at 3.
                    int speed = component3.mode != 1 && (Math.abs(targetX - component3.posX) >= 54 || Math.abs(targetY - component3.posY) >= 30) ? 10 : 3;
                    // Table values are in 64ths. Example: speed 10 with -32 gives -5. angle must
                    // be 0..39; the second lookup is a quarter of the 40 entries further on.
                    component3.velX = speed * ResourceLoader.otherSeq[angle] >> 6;
                    component3.velY = speed * ResourceLoader.otherSeq[(angle + 10) % 40] >> 6;
                } else {
                    // hover up and down around the target point
                    if (component3.velY <= 0 && component3.posY <= targetY) {
                        component3.velY = 1;
                        component3.velX = 0;
                    }
                    if (component3.velY >= 0) {
                        if (component3.posY >= targetY + component3.reach) {
                            component3.velY = -1;
                            component3.velX = 0;
                        } else {
                            component3.velY = 1;
                            component3.velX = 0;
                        }
                    }
                }
            }
            i = 5;
            Chaser component4 = this;
            advanceFrame();
            return;
        } catch (Exception exception) {
            System.out.println(new StringBuffer("11111111111ex=  ").append(exception).append(" debug  =").append(i).toString());
            return;
        }
    }

    /**
     * Each animIndex has 8 bytes, 2 per mode (width, height), so mode must be 0..3. The y value is
     * the bottom of the box. Example: base 100, offset 5, width 20 gives 105..125 facing 1, else
     * 75..95.
     */
    public final int[] getHitBox(boolean flag) {
        int baseX = flag ? nextX : posX;
        int baseY = flag ? nextY : posY;
        int i = 0;
        Chaser component = this;
        if ((byte) (facing & 1) == 1) {
            i = ResourceLoader.effectBytesC[spriteId][(animIndex << 3) + (mode << 1)];
        } else {
            i = -(ResourceLoader.effectBytes[spriteId][(animIndex << 3) + (mode << 1)] +
                    ResourceLoader.effectBytesC[spriteId][(animIndex << 3) + (mode << 1)]);
        }
        return new int[]
                {
                        baseX + i,
                        baseY - ResourceLoader.effectBytes[spriteId][(animIndex << 3) + (mode << 1) + 1],
                        ResourceLoader.effectBytes[spriteId][(animIndex << 3) + (mode << 1)],
                        ResourceLoader.effectBytes[spriteId][(animIndex << 3) + (mode << 1) + 1]
                };
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    final void updateVisibility(int i) {
    }

    static {
        chaseOffsets = new byte[]
                {
                        10, 15, 10, 15, 10, 15, 10, 15, 10, 15, 10, 15
                };
    }
}
