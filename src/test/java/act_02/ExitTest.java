package act_02;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /** Main-menu item 6 asks "exit?"; the left soft key ends the game loop and the MIDlet. */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.toMenu();
        Phone.menuItem(6);
        assertTrue(Phone.waitFor("bonusState", 8, 3000));
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(((Boolean) Phone.get("exitRequested")).booleanValue());
        long end = System.currentTimeMillis() + 3000;
        while (MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet) != null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet));
    }
}
