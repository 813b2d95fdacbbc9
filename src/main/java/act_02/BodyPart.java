package act_02;

/**
 * One stat slot of a character: its kind, its current value and its upper limit.
 */
public final class BodyPart {
    short kind;
    short value;
    short maxValue;

    public BodyPart() {
    }
}
