package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;

public class EndingTest {

    /**
     * With the last quest done, entering the hub from the world map runs the ending's script 35;
     * the credits then scroll and return to the main menu by themselves.
     */
    @Test
    public void lastQuestDoneHubRunsTheEndingThenCreditsThenMenu() throws Exception {
        Phone.toHub();
        Field states = Phone.load("act_02.Stage").getDeclaredField("states");
        states.setAccessible(true);
        Array.setByte(states.get(null), 6, (byte) 1); // the last quest, done in play
        assertTrue("world map", Phone.toWorldMap());
        Phone.press(Phone.FIRE);
        assertTrue("the hub loads", Phone.waitFor("bonusState", 15, 5000));
        assertTrue(Phone.waitFor("bonusState", 9, 10000));
        assertTrue("a scripted event", Phone.waitFor("flagByte", 4, 5000));
        assertEquals("the ending's script", 35, Phone.player("scriptId"));
        assertTrue("the credits", Phone.waitFor("flagByte", 1, 10000));
        int y = Phone.number("fieldWidth");
        Thread.sleep(1000);
        assertTrue("scroll up", Phone.number("fieldWidth") < y);
        assertTrue("and return to the main menu", Phone.waitFor("bonusState", 3, 30000));
    }
}
