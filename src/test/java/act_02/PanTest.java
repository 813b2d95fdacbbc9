package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class PanTest {

    /**
     * On map 33 the opening's bands close even when its script ends while they still grow. The
     * organ, filled by hits and stood on, opens the way back: the camera pans to it behind the
     * letterbox, holds, and play resumes, here too when the hold ends while the bars still grow.
     */
    @Test
    public void organPansTheCameraToItsResultAndPlayResumes() throws Exception {
        Phone.toHub();
        assertTrue(Phone.toMap(33)); // what map 25's level exit leads to
        assertTrue("the map's opening script", Phone.waitFor("currentScene", 4, 3000));
        Phone.closeEarly("fadeBand", 6); // an opening script that ends while the bands grow
        Thread.sleep(1000);
        assertTrue("the map's opening script ends", Phone.waitFor("currentScene", 0, 10000));
        assertEquals("its bands closed", 0, Phone.number("fadeBand"));
        Phone.walkTo(108);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.walkTo(90);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        boolean started = Phone.waitFor("currentScene", 8, 3000);
        display.keyReleased(Phone.RIGHT);
        assertTrue("stood on, the full organ starts the pan", started);
        assertTrue("the camera reaches the open way back", Phone.waitFor("currentScene", 9, 5000));
        assertTrue(Phone.number("viewX") >= 480 - 240 + 32);
        assertTrue(((Boolean) Phone.get(Array.get(Phone.get("mapObjects"), 0), "active")).booleanValue());
        Phone.closeEarly("fadeOffset", 4); // a hold that ends while the bars grow
        assertTrue("play resumes", Phone.waitFor("currentScene", 0, 5000));
        Phone.hold(Phone.RIGHT, 300);
        assertTrue("the player walks again", Phone.player("posX") > 130);
    }
}
