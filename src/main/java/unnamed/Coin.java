package unnamed;

import act_02.Engine;
import act_02.ResourceLoader;

/**
 * A coin: the player takes it by touching it, which adds its value (trapTable column 8) to the
 * player's money (part 6), and it is gone.
 */
public final class Coin extends Sprite implements Actor {
    private short value;

    public final void loadState(int index) {
        super.loadState(index);
        this.value = ResourceLoader.trapTable[index][8];
    }

    public final void update() {
        super.update();
        if (!this.done && touched()) {
            Engine.gameState.player.addStat(6, this.value);
            this.done = true;
            this.visible = false;
        }
    }
}
