package unnamed;

/**
 * A door that a key opens. GameState.checkSpecialArea marks it done whenever the player tries it
 * with keys held, and pressed only when a key is used up; then it opens like a gate.
 */
public final class Door extends Gate {

    public final void update() {
        if (this.done) {
            // A try without a key leaves the door shut.
            if (this.triggered) {
                activate(true);
            }
            this.done = false;
        }
        super.update();
    }
}
