package unnamed;

import act_02.ResourceLoader;

/**
 * A barrel linked to a game (trapTable column 8, -1 for none). Once used
 * (GameState.checkObjectContacts marks it done and starts the game) it breaks: it plays its state
 * through once more and is gone.
 */
public final class Barrel extends Sprite implements Actor {
    private short linkId;
    private boolean broken;

    public final void loadState(int index) {
        super.loadState(index);
        this.linkId = ResourceLoader.trapTable[index][8];
        this.broken = false;
    }

    public final void update() {
        super.update();
        if (this.done && !this.broken) {
            this.broken = true;
            this.frame = 0;
        }
        if (this.broken && this.frame > ResourceLoader.effectSequences[this.sheet][this.kind].length - 1) {
            this.visible = false;
        }
    }

    public final int getLinkId() {
        return this.linkId;
    }
}
