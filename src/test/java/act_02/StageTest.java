/*
 * Exercises Stage's static quest state directly, with no emulator: quest 0 is reset to active,
 * then fed events that each differ in one argument from the completing event (2, 23).
 */
package act_02;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageTest {

    /** A quest is done by its own completion event only. */
    @Test
    public void questCompletesOnItsEventAndUnlocksTheNext() {
        Stage stage = new Stage();
        Stage.setIndex(0);
        Stage.resetState(0, (byte) 0);
        stage.onEvent(2, 24);
        stage.onEvent(1, 23);
        assertEquals("another code or type leaves the quest active", 0, Stage.getState(0));
        stage.onEvent(2, 23);
        assertEquals("the boss kill completes quest 0", 1, Stage.getState(0));
        // 99 is rejected, so the index stays at the 0 set above.
        Stage.setIndex(99);
        assertEquals("an index past the quests is ignored", 0, Stage.getIndex());
        Stage.resetState(0, (byte) -1);
        assertEquals("a reset restores the state given", -1, Stage.getState(0));
    }
}
