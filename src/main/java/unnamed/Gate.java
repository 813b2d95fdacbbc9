package unnamed;

import act_02.ResourceLoader;

/**
 * A gate that opens when its switch or organ fires: GameState.activateItem calls activate(true) on
 * it. It plays its open state (trapTable column 8) once and lets the player through.
 */
public class Gate extends Sprite implements Actor {
    private short openState;
    private boolean opened;

    public final void loadState(int index) {
        super.loadState(index);
        this.openState = ResourceLoader.trapTable[index][8];
        this.opened = false;
    }

    public void update() {
        super.update();
        if (this.opened) {
            holdLastFrame();
        }
    }

    public final void activate(boolean open) {
        if (open && !this.opened) {
            this.opened = true;
            changeState(this.openState);
        }
    }

    public final boolean isSolid() {
        return !this.opened;
    }

    /**
     * An open gate stops no one.
     */
    public final int[] getHitBox() {
        return this.opened ? null : super.getHitBox();
    }
}
