/*
 * Walks the front end in method-name order, each test starting where the last one left off:
 * continue with no save shows a notice and returns to the menu, a new game's opening is skipped to
 * the hub, and hiding the screen there pauses and resumes play.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @Test
    public void a_continueWithoutSaveShowsNotice() throws Exception {
        Phone.toMenu();
        Phone.menuItem(1);
        assertTrue("no save: the notice shows", Phone.waitFor("currentState", 4, 3000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor("currentState", 3, 3000));
    }

    /** A new game loads the opening (map 60); the right soft key skips it to the hub (map 0). */
    @Test
    public void b_newGameOpeningSkipsToHub() throws Exception {
        Phone.toMenu();
        Phone.menuItem(0);
        assertTrue("the opening plays", Phone.waitFor("gameMode", 60, 10000));
        // Waiting for scene 16 makes the skip key land while the opening is showing.
        assertTrue(Phone.waitFor("currentScene", 16, 3000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("the hub loads", Phone.waitFor("gameMode", 0, 10000));
        assertTrue(Phone.waitFor("currentState", 9, 10000));
    }

    /** Leaving the screen pauses the game; the left soft key resumes it. */
    @Test
    public void c_hidingTheScreenPauses() throws Exception {
        // Gives the freshly loaded hub time to settle before its scene is recorded.
        Thread.sleep(1500);
        int scene = Phone.number("currentScene");
        // Invoked on GameState by reflection, as the host would when the screen goes away; state
        // 16 is the pause.
        Phone.call("hideNotify");
        assertTrue(Phone.waitFor("currentState", 16, 3000));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("resumed", Phone.waitFor("currentState", 9, 3000));
        // Resuming must return to the scene that was showing when the game paused.
        assertEquals(scene, Phone.number("currentScene"));
    }
}
