package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /** On the hub, whose back layer here repeats within the screen, the arrows walk and jump the player. */
    @Test
    public void a_playerWalksAndJumps() throws Exception {
        Phone.toHub();
        assertEquals(0, Phone.number("currentScene"));
        Array.setShort(Phone.get("backdropTypes"), 0, (short) 0); // a drawn layer 120 px wide; the stand-in's is
        Array.setShort(Phone.get("backdropWidths"), 0, (short) 120); // fixed at x 0 and 240 wide
        Thread.sleep(500);
        int x = Phone.player("posX");
        Phone.hold(Phone.RIGHT, 600);
        assertTrue("walked right", Phone.player("posX") > x);
        int y = Phone.player("posY");
        Phone.press(Phone.UP);
        assertTrue("jumped", Phone.player("posY") < y);
        Thread.sleep(1500);
        assertEquals("landed again", y, Phone.player("posY"));
    }

    /** Left soft opens the in-game menu, right soft the map view; each closes again. */
    @Test
    public void b_menuAndMapOpenFromPlay() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("in-game menu", Phone.waitFor("currentScene", 7, 3000));
        Thread.sleep(1500);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor("currentScene", 0, 3000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("map view", Phone.waitFor("currentScene", 17, 3000));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor("currentScene", 0, 3000));
    }
}
