package unnamed;

import act_02.Engine;
import act_02.GameState;
import act_02.PathSprite;
import act_02.PlayerActor;
import act_02.ResourceLoader;

/**
 * Switch whose fill level (count) makes it ready; landing on it when ready queues its action with
 * the game (setPending, which runs it through activateItem), sets a checkpoint
 * (ResourceLoader.savePoint) and changes its state.
 */
public final class OrganSwitch extends Sprite implements Actor {
    private byte firedKind;
    private byte baseKind;
    private byte weaponKind = 0;
    private boolean ready = false;
    private byte stateCode;
    private byte itemAction;
    private byte itemIndex;
    private byte triggerKind;
    /**
     * Static, so setPressed on any switch readies every weapon kind 2 switch.
     */
    private static boolean anyPressed = false;

    public final void loadState(int index) {
        short[] row = ResourceLoader.trapTable[index];
        this.sheet = 6;
        this.x = row[0];
        this.y = row[1];
        this.itemAction = (byte) row[2];
        this.classType = (byte) row[3];
        this.itemIndex = (byte) row[4];
        this.stateCode = (byte) row[5];
        this.kind = row[6];
        this.baseKind = (byte) row[6];
        this.triggerKind = (byte) row[7];
        this.firedKind = (byte) row[8];
        // Stored as record field 9 minus 1, so 1, 2, 3 become 0, 1, 2.
        this.weaponKind = (byte) (row[9] - 1);
        this.width = ResourceLoader.effectBoxSizes[this.sheet][this.kind << 1];
        this.height = ResourceLoader.effectBoxSizes[this.sheet][(this.kind << 1) + 1];
        this.done = false;
        this.active = true;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void update() {
        // debug marks how far the update got; it is printed if the update throws.
        int debug = 0;
        this.timer--;
        // Every 20 ticks an untriggered weapon kind 0 switch loses 1 count, floored at 0.
        if (this.timer <= 0) {
            if (this.weaponKind == 0 && !this.triggered) {
                this.count--;
            }
            if (this.count <= 0) {
                this.count = 0;
            }
            this.timer = 20;
        }
        try {
            super.update();
            if (this.kind == this.triggerKind) {
                if (this.weaponKind == 0) {
                    // The frame is capped at 4 per count. For example, count 2 keeps frame at 8 or
                    // below.
                    if (this.frame >= (this.count << 2)) {
                        this.frame = (short)(this.count << 2);
                    }
                } else if (this.weaponKind != 2 && this.weaponKind != 0 && this.weaponKind == 1 && this.frame >= this.count * 5) {
                    // For weapon kind 1, reaching the cap at count 4 bumps count to 5, which
                    // readies it; frame then becomes 24.
                    if (this.count == FULL_COUNT) {
                        this.count++;
                    }
                    this.frame = (short)((this.count * 5) - 1);
                }
            }
            debug = 1;
            if ((this.weaponKind == 0 && this.count == FULL_COUNT) || ((this.weaponKind == 2 && anyPressed) || (this.weaponKind == 1 && this.count == 5))) {
                if (GameState.gameMode == 10 && this.weaponKind == 1) {
                    PathSprite.reverse = true;
                }
                if (this.weaponKind == 0 && this.count == FULL_COUNT) {
                    this.triggered = true;
                }
                this.ready = true;
            }
            // Fires only on a ready, landed switch; clearing ready makes it fire once per
            // readiness.
            if (this.kind == this.triggerKind && this.ready && onGround()) {
                debug = 2;
                Engine.gameState.setPending(this.stateCode, this.itemAction, this.itemIndex);
                changeState(this.firedKind);
                debug = 8;
                PlayerActor.frameCodes[0] = 0;
                // The player standing on the switch is the point a lost life returns to.
                ResourceLoader.savePoint(Engine.gameState.player);
                debug = 9;
                this.ready = false;
            }
            debug = 3;
            if (!this.done) {
                return;
            }
            // A finished base-kind switch turns into its trigger kind, then done is cleared.
            if (this.kind == this.baseKind) {
                this.kind = this.triggerKind;
            }
            this.done = false;
        } catch (Exception e) {
            // The exception is swallowed; only the message and the last debug mark are printed.
            System.out.println(new StringBuffer("OrganSwitch  update ex = ").append(e).append("  bug = ").append(debug).toString());
        }
    }

    public final int getOffset() {
        return 0;
    }

    public final void setSpeed(int speed) {
    }

    public final int getClassType() {
        return this.classType;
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

    public final void setY(int y) {
    }

    public final int getDamage() {
        return 0;
    }

    public final void activate(boolean on) {
    }

    public final int getType() {
        return 0;
    }

    public final int getWeaponKind() {
        return this.weaponKind;
    }

    public final void trigger(boolean triggered) {
        this.triggered = true;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }

    public final void setPressed(boolean pressed) {
        anyPressed = pressed;
    }

    public final int[] getHitBox() {
        return super.getBounds();
    }

    public final void setDone(boolean done) {
        this.done = done;
    }

    public final boolean isSolid() {
        return false;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final int nextTick() {
        return 0;
    }

    public final int[] getBounds() {
        return super.getBounds();
    }
}
