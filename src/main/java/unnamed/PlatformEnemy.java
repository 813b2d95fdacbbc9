/*
 * Drives one trap or platform whose behaviour is chosen by type. loadState reads the type,
 * position, size, damage and speed from a trapTable row, plus any type-specific fields from index
 * 9 on. Each update runs the Sprite update and then the branch for that type: vertical or
 * horizontal patrols, one-way slides, a waypoint path, damage toggling, a shake-then-fall drop and
 * animated bars. getBounds and getHitBox follow the animation for types 6, 11 and 15 and use the
 * Sprite bounds otherwise. nextTick returns the delay read for type 8.
 */
package unnamed;

import act_02.Engine;
import act_02.GameState;
import act_02.ResourceLoader;
import javax.microedition.lcdui.Graphics;

public final class PlatformEnemy extends Sprite implements Actor {
    /**
     * Far limit of the motion: y + range for types 1 to 4 and 11, x + range for type 9.
     */
    private int anchor;
    private byte type;
    /**
     * Signed distance from field 9; its sign picks the direction for types 2, 3, 4 and 11.
     */
    private int range;
    /**
     * For types 1 and 9, true while the coordinate is growing toward anchor.
     */
    private boolean movingForward = false;
    /**
     * Eight (dx, dy) pairs; type 6 uses the pair at frameIndex to shift its 30x25 box from x,y.
     */
    private int[] frameOffsets = {-15, -25, 18, -35, 36, -40, 18, -35, -15, -25, -45, -35, -60, -40, -45, -35};
    // heights per frame, read at the odd indices
    private int[] barHeights = {0, 16, 0, 16, 0, 16, 0, 16, 0, 48, 0, 80, 0, 112, 0, 148, 0, 170, 0, 198, 0, 195, 0, 198, 0, 195, 0, 198, 0, 195, 0, 198, 0, 170, 0, 148, 0, 148, 0, 112, 0, 80, 0, 48, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16};
    /**
     * Tick count for type 8 mode 1; it rises to 40 while armed and falls back to 0 while resting.
     */
    private int cycleCount;
    private int delay;
    /**
     * Type 7 path: x,y pairs taken from field 9 on. pathIndex is the even index of the current
     * target.
     */
    private int[] waypoints;
    private int frameIndex;
    private int hitWidth;
    private int hitHeight;
    private int pathIndex;
    /**
     * Type 8 mode 1 phase in which damage is 0 and frame is held at 3.
     */
    private boolean resting;
    /**
     * Position in the type 11 shake sequence.
     */
    private int stepIndex;

    public final void loadState(int index) {
        short[] row = ResourceLoader.trapTable[index];
        this.sheet = 14;
        this.x = row[0];
        this.y = row[1];
        this.kind = (byte) row[2];
        this.classType = (byte) row[3];
        this.width = row[4];
        this.height = row[5];
        this.damage = (byte) row[6];
        this.speed = (byte) row[7];
        this.type = (byte) row[8];
        this.done = false;
        this.active = true;
        this.frameIndex = 0;
        // Example: type 1 loaded at y 100 with range 40 gets anchor 140.
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                this.range = row[9];
                this.anchor = this.y + this.range;
                return;
            case 7:
                // Every field after index 8 becomes a waypoint entry, read later as x,y pairs.
                this.waypoints = new int[row.length - 9];
                for (int i = 0; i < this.waypoints.length; i++) {
                    this.waypoints[i] = row[i + 9];
                }
                return;
            case 8:
                this.delay = row[9];
                return;
            case 9:
                this.range = row[9];
                this.anchor = this.x + this.range;
                return;
            case 11:
                this.hitWidth = row[9];
                this.hitHeight = row[10];
                this.range = row[11];
                this.anchor = this.y + this.range;
                return;
            case 13:
            case 14:
                // These types start inactive until activate sets them active.
                this.active = false;
                return;
            default:
                return;
        }
    }

    public final void update() {
        super.update();
        switch (this.type) {
            case 0:
            case 12:
                return;
            // Bounces y between anchor - range and anchor. Each limit is checked after the move,
            // so y can pass a limit by up to one speed step before turning.
            case 1:
                if (this.movingForward) {
                    this.y += this.speed;
                    if (this.y > this.anchor) {
                        this.movingForward = false;
                        return;
                    }
                    return;
                }
                this.y -= this.speed;
                if (this.y < this.anchor - this.range) {
                    this.movingForward = true;
                    return;
                }
                return;
            // Wraps: y slides toward anchor, and on reaching it y is reset to anchor - range,
            // which is the loaded start, so the slide repeats. A negative range runs the same way
            // upward.
            case 2:
                if (this.range > 0) {
                    this.y += this.speed;
                    if (this.y >= this.anchor) {
                        this.y = this.anchor - this.range;
                        return;
                    }
                    return;
                } else if (this.range < 0) {
                    this.y -= this.speed;
                    if (this.y <= this.anchor) {
                        this.y = this.anchor - this.range;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            // Slides once toward anchor and then stops. The check comes before the move, so y can
            // end up to one speed step past anchor.
            case 3:
                if (this.range > 0) {
                    if (this.y <= this.anchor) {
                        this.y += this.speed;
                        return;
                    }
                    return;
                } else if (this.range < 0 && this.y >= this.anchor) {
                    this.y -= this.speed;
                    return;
                } else {
                    return;
                }
            // Like type 3, but it deactivates once it has passed anchor.
            case 4:
                if (this.range > 0) {
                    if (this.y <= this.anchor) {
                        this.y += this.speed;
                        return;
                    }
                    this.active = false;
                    return;
                } else if (this.range < 0) {
                    if (this.y >= this.anchor) {
                        this.y -= this.speed;
                        return;
                    }
                    this.active = false;
                    return;
                } else {
                    return;
                }
            // Once triggered it shows frame 0 and deals no damage.
            case 5:
                if (this.triggered) {
                    this.frame = 0;
                    this.damage = 0;
                    return;
                }
                return;
            case 6:
                advanceFrame();
                // frameIndex selects a pair in frameOffsets, which holds 8 pairs, so frame must stay
                // below 32.
                this.frameIndex = (short)(this.frame / 4);
                return;
            // Moves x and y by speed toward the current waypoint and clamps each so it lands
            // exactly on it. Each axis stops on its own, so the path runs diagonally until one
            // axis arrives.
            case 7:
                if (this.x > this.waypoints[this.pathIndex]) {
                    this.x -= this.speed;
                    if (this.x < this.waypoints[this.pathIndex]) {
                        this.x = this.waypoints[this.pathIndex];
                    }
                } else if (this.x < this.waypoints[this.pathIndex]) {
                    this.x += this.speed;
                    if (this.x > this.waypoints[this.pathIndex]) {
                        this.x = this.waypoints[this.pathIndex];
                    }
                }
                if (this.y > this.waypoints[this.pathIndex + 1]) {
                    this.y -= this.speed;
                    if (this.y < this.waypoints[this.pathIndex + 1]) {
                        this.y = this.waypoints[this.pathIndex + 1];
                    }
                } else if (this.y < this.waypoints[this.pathIndex + 1]) {
                    this.y += this.speed;
                    if (this.y > this.waypoints[this.pathIndex + 1]) {
                        this.y = this.waypoints[this.pathIndex + 1];
                    }
                }
                if (this.x == this.waypoints[this.pathIndex] && this.y == this.waypoints[this.pathIndex + 1]) {
                    // After the last pair the index wraps to 0. Example with 6 entries (3 pairs):
                    // pathIndex goes 0, 2, 4, then 4/2 = 2 >= 3 - 1 sends it back to 0.
                    this.pathIndex = this.pathIndex / 2 >= (this.waypoints.length / 2) - 1 ? 0 : this.pathIndex + 2;
                    return;
                }
                return;
            case 8:
                // Here speed selects a mode, not a rate: 0 keeps the frame below 3, 1 toggles
                // damage, and 2 holds frame 3 with no damage.
                switch (this.speed) {
                    case 0:
                        if (this.frame == 3) {
                            this.frame = 0;
                            return;
                        }
                        return;
                    case 1:
                        // Mode 1 toggles about every 40 ticks. damage is 30 while cycleCount climbs
                        // to 40, then 0 while it falls back to 0.
                        if (this.resting) {
                            this.cycleCount--;
                            this.damage = 0;
                            this.frame = 3;
                        } else {
                            this.cycleCount++;
                            this.damage = 30;
                            if (this.frame == 3) {
                                this.frame = 0;
                            }
                        }
                        if (this.cycleCount >= 40) {
                            this.resting = true;
                            return;
                        } else if (this.cycleCount <= 0) {
                            this.resting = false;
                            return;
                        } else {
                            return;
                        }
                    case 2:
                        this.frame = 3;
                        this.damage = 0;
                        return;
                    default:
                        return;
                }
            // Horizontal form of type 1: it bounces x between anchor - range and anchor.
            case 9:
                if (this.movingForward) {
                    this.x += this.speed;
                    if (this.x > this.anchor) {
                        this.movingForward = false;
                        return;
                    }
                    return;
                }
                this.x -= this.speed;
                if (this.x < this.anchor - this.range) {
                    this.movingForward = true;
                    return;
                }
                return;
            // Being triggered disarms and deactivates it.
            case 10:
                if (this.triggered) {
                    this.damage = 0;
                    this.active = false;
                    return;
                }
                return;
            case 11:
                // horizontal shake applied once the player touches it
                byte[] shake = {-5, 0, 5, 0, -5, 0, 5, 0, -5, 0};
                // Only the first touch starts the shake, because done stays set after it.
                if (!this.done && GameState.rectsOverlap(getHitBox(), Engine.gameState.player.getRect())) {
                    this.triggered = true;
                    this.done = true;
                }
                if (this.triggered) {
                    // The post-increment means shake[1..9] is applied. Those offsets sum to 0, so x
                    // ends where it started.
                    if (this.stepIndex++ < shake.length - 1) {
                        this.x += shake[this.stepIndex];
                    } else {
                        this.stepIndex = 0;
                        // When the shake ends, speed is set to 5, which starts the fall below, and
                        // count goes up by one.
                        this.speed = 5;
                        this.count++;
                        this.triggered = false;
                    }
                }
                // The fall speeds up: each tick y moves by speed and then speed grows by 2 (5, 7,
                // 9 ...) until y passes anchor and the trap deactivates.
                if (this.speed >= 5 && !this.triggered) {
                    if (this.count > 3) {
                        this.count = 4;
                    }
                    if (this.range > 0) {
                        if (this.y <= this.anchor) {
                            this.y += this.speed;
                            this.speed += 2;
                            return;
                        }
                        this.active = false;
                        return;
                    } else if (this.range < 0) {
                        if (this.y >= this.anchor) {
                            this.y -= this.speed;
                            this.speed += 2;
                            return;
                        }
                        this.active = false;
                        return;
                    } else {
                        return;
                    }
                } else{return;}
            // Once triggered, the animation is held at frame 3 at most.
            case 13:
                if (!this.triggered) {
                    return;
                }
                if (this.frame > 3) {
                    this.frame = 3;
                }
                return;
            case 14:
                // An active kind 41 calls changeState(50) once onGround reports true.
                if (this.kind == 41 && this.active && onGround()) {
                    changeState(50);
                    return;
                } else {
                    return;
                }
            case 15:
                switch (this.kind) {
                    case 48:
                        // The bar frame repeats every 134 ticks for kind 48 and every 164 for kind
                        // 49; past the last of barHeights' pairs it rests on that pair.
                        this.frameIndex = Math.min(this.animTimer % 134, this.barHeights.length / 2 - 1);
                        return;
                    case 49:
                        this.frameIndex = Math.min(this.animTimer % 164, this.barHeights.length / 2 - 1);
                        return;
                    default:
                        return;
                }
        }
    }

    public final int getType() {
        return this.type;
    }

    public final int getWeaponKind() {
        return 0;
    }

    public final void setActive(boolean active) {
    }

    /**
     * The argument is ignored; any call sets triggered, which types 5, 10 and 13 react to in
     * update.
     */
    public final void trigger(boolean triggered) {
        this.triggered = true;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isSolid() {
        return false;
    }

    /**
     * Sets active whatever the argument is, so it also revives types that start or end inactive.
     */
    public final void activate(boolean on) {
        this.active = true;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getCount() {
        return 0;
    }

    public final int getOffset() {
        return 0;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getClassType() {
        return this.classType;
    }

    public final int getDamage() {
        return this.damage;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setSpeed(int speed) {
        // For type 8 this changes the mode. For type 11, a value of 5 or more starts the fall
        // without a shake.
        this.speed = speed;
    }

    public final void setCount(int count) {
    }

    public final int[] getHitBox() {
        switch (this.type) {
            case 11:
                // Origin is shifted by the per-kind pair in effectBoxOffsets. Width and height are
                // the record's hitWidth and hitHeight (fields 9 and 10).
                return new int[]{this.x + ResourceLoader.effectBoxOffsets[this.sheet][this.kind << 1], this.y + ResourceLoader.effectBoxOffsets[this.sheet][(this.kind << 1) + 1], this.hitWidth, this.hitHeight};
            // Every other type uses the Sprite bounds.
            default:
                return super.getBounds();
        }
    }

    public final void setDone(boolean done) {
    }

    public final void setTimer(int timer) {
    }

    public final void setPressed(boolean pressed) {
    }

    /**
     * Returns the delay loaded for type 8. For other types it stays 0, since delay is only read
     * for type 8.
     */
    public final int nextTick() {
        return this.delay;
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final int[] getBounds() {
        switch (this.type) {
            case 6:
                // Example: frameIndex 2 uses the pair (36, -40), so the box sits at x + 36, y -
                // 40.
                return new int[]{this.x + this.frameOffsets[this.frameIndex << 1], this.y + this.frameOffsets[(this.frameIndex << 1) + 1], 30, 25};
            case 15:
                switch (this.kind) {
                    case 48:
                        // The bar grows down from y: its width comes from effectBoxSizes and its
                        // height from barHeights. Example: frameIndex 9 gives a height of 198.
                        return new int[]{this.x, this.y, ResourceLoader.effectBoxSizes[this.sheet][this.kind << 1], this.barHeights[(this.frameIndex << 1) + 1]};
                    case 49:
                        // The bar grows upward: its top is raised by the bar height, so its bottom
                        // stays at y plus the sheet height plus 48.
                        return new int[]{this.x, (this.y - this.barHeights[(this.frameIndex << 1) + 1]) + ResourceLoader.effectBoxSizes[this.sheet][(this.kind << 1) + 1] + 48, ResourceLoader.effectBoxSizes[this.sheet][this.kind << 1], this.barHeights[(this.frameIndex << 1) + 1]};
                    default:
                        return super.getBounds();
                }
            default:
                return super.getBounds();
        }
    }
}
