package act_02;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest {

    /** Main-menu item 2 hands the games page to the phone, then the game ends. */
    @Test
    public void moreGamesRequestsThePageAndEnds() throws Exception {
        Phone.toMenu();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.menuItem(2);
        ExitTest.assertDestroyed(midlet);
    }
}
