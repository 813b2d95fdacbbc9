package unnamed;

import act_02.ResourceLoader;

/**
 * A switch that toggles each time the player steps on it, and when the game flips its done flag
 * (GameState.activateItem action 0). Done is on: it then shows its on state (trapTable column 8),
 * otherwise the state it was read with.
 */
public final class Switch extends Sprite implements Actor {
    private short offState;
    private short onState;
    private boolean on;
    private boolean stoodOn;

    public final void loadState(int index) {
        super.loadState(index);
        this.offState = this.kind;
        this.onState = ResourceLoader.trapTable[index][8];
        this.on = false;
        this.stoodOn = false;
    }

    public final void update() {
        super.update();
        // Only a new step toggles; standing on it does not.
        boolean standing = onGround();
        if (standing && !this.stoodOn) {
            this.done = !this.done;
        }
        this.stoodOn = standing;
        if (this.done != this.on) {
            this.on = this.done;
            changeState(this.on ? this.onState : this.offState);
        }
    }
}
