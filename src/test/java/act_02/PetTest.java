package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

public class PetTest {

    /**
     * The pet keeper's dialog ends in pet select; choosing the unlocked first pet calls the
     * companion and raises the hub's exit hint.
     */
    @Test
    public void petKeeperLetsThePlayerChooseAPet() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        Phone.talkAt(356);
        assertTrue("pet select", Phone.waitFor("currentScene", 22, 3000));
        Thread.sleep(500);
        Phone.press(Phone.FIRE);
        assertEquals("the companion is the first pet", 0, ((Number) Phone.get(Phone.get("pet"), "petSlot")).intValue());
        assertTrue("the companion is out", ((Boolean) Phone.get(Phone.get("pet"), "alive")).booleanValue());
        assertEquals("the exit hint is raised", 2, Array.getByte(Phone.get("hubHints"), 1));
    }
}
