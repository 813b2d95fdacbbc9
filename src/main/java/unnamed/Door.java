package unnamed;

import act_02.ResourceLoader;

/**
 * A door that a key opens. GameState.checkSpecialArea marks it done whenever the player tries it
 * with keys held, and pressed only when a key is used up; then it plays its open state (roadTiles
 * column 8) once and lets the player through.
 */
public final class Door extends Sprite implements Actor {
    private short openState;
    private boolean opened;

    public final void loadState(int index) {
        super.loadState(index);
        this.openState = ResourceLoader.roadTiles[index][8];
        this.opened = false;
    }

    public final void update() {
        super.update();
        if (this.done) {
            // A try without a key leaves the door shut.
            if (this.triggered && !this.opened) {
                this.opened = true;
                changeState(this.openState);
            }
            this.done = false;
        }
        if (this.opened) {
            holdLastFrame();
        }
    }

    public final boolean isSolid() {
        return !this.opened;
    }

    /**
     * An open door stops no one.
     */
    public final int[] getHitBox() {
        return this.opened ? null : super.getHitBox();
    }
}
