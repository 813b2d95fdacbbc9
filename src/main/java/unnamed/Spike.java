package unnamed;

/**
 * A spike: touching it always throws the player back hurt (GameState.checkObjectContacts), and its
 * damage is what it deals a boss.
 */
public final class Spike extends Sprite implements Actor {
    public final byte getAction() {
        return HURT_STATE;
    }
}
