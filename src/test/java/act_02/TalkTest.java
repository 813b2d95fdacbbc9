package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest {

    /**
     * The elder's dialog makes the first quest active; then the smith talks, and his dialog ends
     * in the weapon upgrade.
     */
    @Test
    public void elderGivesQuestThenSmithUpgrades() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        assertTrue(Phone.waitFor("currentScene", 0, 3000));
        assertEquals("quest 0 active", 0, ((Number) Phone.load("act_02.Stage").getMethod("getState", int.class).invoke(null, 0)).intValue());
        Phone.talkAt(196);
        assertTrue("weapon upgrade", Phone.waitFor("currentScene", 20, 3000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("back to play", Phone.waitFor("currentScene", 0, 3000));
    }
}
