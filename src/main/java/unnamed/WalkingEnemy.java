/*
 * Runs an enemy that stands until the player enters a box beside it. After a countdown it calls
 * changeState(kind - 1) and starts walking, then deactivates once its box leaves the view. Kind 5
 * watches a 96-wide box to its left and kind 7 one to its right. Each box is five heights tall and
 * starts two heights above y. While walking, kind 4 moves left by walkSpeed each tick and any
 * other kind moves right.
 */
package unnamed;

import act_02.Engine;
import act_02.GameState;
import act_02.ResourceLoader;

public final class WalkingEnemy extends Sprite implements Actor {
    private boolean walking = false;

    public final void loadState(int index) {
        short[] row = ResourceLoader.trapTable[index];
        // walkSpeed is record field 7, the speed, kept as a byte.
        super.loadState(index);
        this.walkSpeed = (byte) row[7];
    }

    public final void update() {
        int[] triggerArea;
        super.update();
        if (this.kind == 5) {
            triggerArea = new int[]{this.x - 84, this.y - (2 * this.height), 96, 5 * this.height};
        } else if (this.kind == 7) {
            triggerArea = new int[]{this.x + 30, this.y - (2 * this.height), 96, 5 * this.height};
        } else {
            triggerArea = null;
        }

        if (GameState.rectsOverlap(triggerArea, Engine.gameState.player.getRect())) {
            this.done = true;
        } else if (this.frame > ResourceLoader.effectSequences[this.sheet][this.kind].length - 1 && !this.done) {
            this.frame = 7;
        }

        if (this.done) {
            if (this.frame > ResourceLoader.effectSequences[this.sheet][this.kind].length - 1) {
                // counter is compared before it is incremented, so changeState runs when counter
                // reaches 25. Until then the frame is held at 7 on each tick spent past the
                // sequence end.
                if (this.counter++ == 25) {
                    changeState(this.kind - 1);
                    this.walking = true;
                } else {
                    this.frame = 7;
                }
            }
            if (this.walking) {
                this.x -= this.kind == 4 ? this.walkSpeed : -this.walkSpeed;
            }
            // A triggered enemy deactivates once its box leaves the view.
            if (!GameState.rectsOverlap(super.getBounds(), Engine.gameState.getViewport())) {
                this.active = false;
            }
        }
    }

    /**
     * Each kind shifts the box by its own fixed inset from x,y. Any other kind returns null.
     */
    public final int[] getBounds() {
        switch (this.kind) {
            case 4:
                return new int[]{this.x + 7, this.y + 2, this.width, this.height};
            case 5:
                return new int[]{this.x + 18, this.y + 3, this.width, this.height};
            case 6:
                return new int[]{this.x + 30, this.y + 2, this.width, this.height};
            case 7:
                return new int[]{this.x + 16, this.y + 3, this.width, this.height};
            default:
                return null;
        }
    }

    public final int getX() {
        return 0;
    }

    public final int getY() {
        return 0;
    }

    public final int getWidth() {
        return 0;
    }

    public final int getHeight() {
        return 0;
    }

    public final int getType() {
        return 0;
    }

    public final int nextTick() {
        // Returns counter and also advances it, so each call moves the countdown in update closer
        // to changeState.
        return this.counter++;
    }

    public final void setCount(int count) {
    }

    /**
     * Solid only once done is set by the player entering the trigger box or by setDone.
     */
    public final boolean isSolid() {
        return this.done;
    }

    public final void trigger(boolean triggered) {
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setDone(boolean done) {
        this.done = done;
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

    public final int getOffset() {
        return 0;
    }

    public final void setSpeed(int speed) {
    }

    public final int getClassType() {
        return 0;
    }

    public final int getDamage() {
        return this.damage;
    }

    public final void setY(int y) {
    }

    public final void setTimer(int timer) {
    }

    public final void setPressed(boolean pressed) {
    }

    public final void activate(boolean on) {
    }

    public final int[] getHitBox() {
        return super.getBounds();
    }
}
