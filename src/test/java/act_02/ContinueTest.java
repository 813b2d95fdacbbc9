package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {

    /**
     * Back to the main menu from the in-game menu saves; Continue builds a new player from the
     * save, on the saved map, with the weapon form it had.
     */
    @Test
    public void returnToMenuThenContinueRestoresThePlayer() throws Exception {
        Phone.toHub();
        Phone.press('0');
        for (int i = 0; i < 40 && Phone.player("form") != 1; i++) {
            Thread.sleep(50); // the form changes when the change animation ends
        }
        assertEquals("0 changes the weapon form", 1, Phone.player("form"));
        Object before = Phone.get("player");
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1500);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue("return to the main menu?", Phone.waitFor("currentState", 33, 3000));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor("currentState", 3, 3000));
        Phone.menuItem(1);
        assertTrue("the saved map loads", Phone.waitFor("currentState", 9, 10000));
        assertEquals(0, Phone.number("gameMode"));
        assertNotSame(before, Phone.get("player"));
        assertEquals("the saved form", 1, Phone.player("form"));
    }
}
