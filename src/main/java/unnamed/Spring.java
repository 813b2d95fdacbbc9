package unnamed;

import act_02.ResourceLoader;

/**
 * A spring wound up by hits of one weapon kind (trapTable column 8; GameState.checkSwitches adds to
 * its count, up to FULL_COUNT, and sets its timer to 20). Like an organ it loses one count every 20
 * updates without a hit, and its frame shows the count. Wound up fully, or pressed by weapon kind 2
 * or a key, it is let go when the player stands on it: its count starts again from 0 and it
 * throws the player up (GameState.checkObjectContacts hands on getAction).
 */
public final class Spring extends Sprite implements Actor {
    private byte weaponKind;
    /**
     * Set from the let-go to the spring's next update; the player's contact check in between
     * takes the throw from getAction.
     */
    private boolean letGo;

    public final void loadState(int index) {
        super.loadState(index);
        this.weaponKind = (byte) ResourceLoader.trapTable[index][8];
    }

    public final void update() {
        super.update();
        this.letGo = false;
        this.timer--;
        if (this.timer <= 0) {
            if (this.count > 0) {
                this.count--;
            }
            this.timer = 20;
        }
        // A hit jolts it back to its first frame.
        if (this.done) {
            this.frame = 0;
            this.done = false;
        }
        // Four frames a count: a count of 2 keeps frame at 8 or below.
        if (this.frame >= (this.count << 2)) {
            this.frame = (short) (this.count << 2);
        }
        if ((this.count >= FULL_COUNT || this.triggered) && onGround()) {
            this.count = 0;
            this.triggered = false;
            this.frame = 0;
            this.letGo = true;
        }
    }

    public final byte getAction() {
        return this.letGo ? LAUNCH_STATE : super.getAction();
    }

    public final int getWeaponKind() {
        return this.weaponKind;
    }
}
