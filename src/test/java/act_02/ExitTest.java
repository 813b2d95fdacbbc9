/*
 * Drives the main menu's exit question through the emulator, checking that the game flags its exit
 * and that the emulator drops the MIDlet's context within three seconds; the more-games test
 * reuses that check.
 */
package act_02;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /** Main-menu item 6 asks "exit?"; the left soft key ends the game loop and the MIDlet. */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.toMenu();
        Phone.menuItem(6);
        assertTrue(Phone.waitFor("currentState", 8, 3000));
        // Captured before the key press, so the later context lookups check this same instance.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.LEFT_SOFT);
        assertDestroyed(midlet);
    }

    static void assertDestroyed(MIDlet midlet) throws Exception {
        assertTrue(((Boolean) Phone.get("exitRequested")).booleanValue());
        // Polls every 50 ms for up to 3 seconds, then asserts, so a slow shutdown fails only after
        // the deadline.
        long end = System.currentTimeMillis() + 3000;
        while (MIDletBridge.getMIDletContext(midlet) != null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
