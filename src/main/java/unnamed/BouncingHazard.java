/*
 * Runs a repeating cycle on bobOffset, a vertical offset that is 0 at rest and negative while
 * lowered. After a pause at 0 it falls by speed/2 per tick until it passes seven eighths of the
 * height, then climbs back by speed*8 per tick. getShape shrinks the drawn height by that offset.
 * getBounds and getHitBox give a strip one eighth of the height tall: the bottom eighth of the
 * box, moved by bobOffset. Most other Actor getters return 0.
 */
package unnamed;

import act_02.Engine;

public final class BouncingHazard extends Sprite implements Actor {
    private int bobOffset;

    public final void loadState(int index) {
        super.loadState(index);
        this.bobOffset = 0;
    }

    public final void update() {
        super.update();
        if (this.done) {
            // Example with height 32 and speed 4: the limit is -(32 - 4) = -28, so the offset
            // steps 0, -2, ... -28, -30, and then done is cleared so the climb starts.
            if (this.bobOffset >= -(this.height - (this.height / 8))) {
                this.bobOffset -= this.speed / 2;
                this.done = true;
                return;
            }
            this.counter = 0;
            this.done = false;
        } else if (this.bobOffset + (this.speed << 3) < 0) {
            this.bobOffset += this.speed << 3;
        } else {
            this.bobOffset = 0;
            // The rest at 0 lasts until the post-increment sees a counter of 20; then done is set
            // and the fall begins.
            if (this.counter++ >= 20) {
                this.done = true;
                this.counter = 0;
            }
        }
    }

    public final int getType() {
        return 0;
    }

    public final int nextTick() {
        return 0;
    }

    public final void setCount(int count) {
    }

    public final void trigger(boolean triggered) {
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final int getKind() {
        return 0;
    }

    public final int getWeaponKind() {
        return 0;
    }

    public final int getCount() {
        return 0;
    }

    public final int getWidth() {
        return 0;
    }

    public final int getHeight() {
        return 0;
    }

    public final int getX() {
        return 0;
    }

    public final int getY() {
        return 0;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getClassType() {
        return 0;
    }

    public final int getDamage() {
        return this.damage;
    }

    public final short[] getShape() {
        // shapeOffset is raised by bobOffset on every call, so repeated calls keep moving it while
        // the offset is non-zero.
        this.shapeOffset += this.bobOffset;
        return new short[]{(short)(this.x - Engine.gameState.viewX), (short)(this.y - Engine.gameState.viewY), this.width, (short)(this.height + this.bobOffset)};
    }

    public final int[] getBounds() {
        return new int[]{this.x, this.y + this.bobOffset + this.height + (-(this.height / 8)), this.width, this.height / 8};
    }

    public final boolean isSolid() {
        return false;
    }

    public final void setY(int y) {
    }

    public final void setSpeed(int speed) {
    }

    public final void setTimer(int timer) {
    }

    public final void setPressed(boolean pressed) {
    }

    public final void setDone(boolean done) {
    }

    public final void activate(boolean on) {
    }

    public final int[] getHitBox() {
        return new int[]{this.x, this.y + this.bobOffset + this.height + (-(this.height / 8)), this.width, this.height / 8};
    }
}
