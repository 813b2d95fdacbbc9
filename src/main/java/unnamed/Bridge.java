package unnamed;

/**
 * A bridge: GameState.checkObjectContacts moves the player along on it. It sways (plays its frames)
 * only while the player stands on it, and a hidden bridge (Monster pressure plates hide them)
 * carries no one.
 */
public final class Bridge extends Sprite implements Actor {
    public final void update() {
        if (onGround()) {
            super.update();
        } else {
            this.frame = 0;
        }
    }

    /**
     * Feet standing on the top touch it too, so that it holds a player walking on it: the box
     * starts a pixel above the top.
     */
    public final int[] getHitBox() {
        int[] box = super.getHitBox();
        if (box != null) {
            box[1]--;
            box[3]++;
        }
        return box;
    }

    public final boolean isSolid() {
        return this.visible;
    }
}
