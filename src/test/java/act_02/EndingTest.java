package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;

public class EndingTest {

    /**
     * With the last quest done, entering the hub from the world map runs the ending's script 35;
     * the credits then scroll, with drops falling aslant behind them, and return to the main menu
     * by themselves.
     */
    @Test
    public void lastQuestDoneHubRunsTheEndingThenCreditsThenMenu() throws Exception {
        Phone.toHub();
        Field states = Phone.load("act_02.Stage").getDeclaredField("states");
        states.setAccessible(true);
        Array.setByte(states.get(null), 6, (byte) 1); // the last quest, done in play
        assertTrue("world map", Phone.toWorldMap());
        Phone.press(Phone.FIRE);
        assertTrue("the hub loads", Phone.waitFor("currentState", 15, 5000));
        assertTrue(Phone.waitFor("currentState", 9, 10000));
        assertTrue("a scripted event", Phone.waitFor("currentScene", 4, 5000));
        assertEquals("the ending's script", 35, Phone.player("scriptId"));
        assertTrue("the credits", Phone.waitFor("currentScene", 1, 10000));
        int y = Phone.number("creditsY");
        Thread.sleep(1000);
        assertTrue("scroll up", Phone.number("creditsY") < y);
        Field drops = Phone.load("act_02.StageRenderer").getDeclaredField("dropPositions");
        drops.setAccessible(true);
        short[] a = (short[]) ((short[]) drops.get(null)).clone();
        Thread.sleep(300);
        short[] b = (short[]) ((short[]) drops.get(null)).clone();
        int falling = 0, aslant = 0;
        for (int i = 0; i < a.length; i += 2) {
            int dy = a[i + 1] - b[i + 1];
            if (dy > 0 && dy <= 20) { // not one that started again at the bottom
                falling++;
                aslant += a[i] - b[i] == dy ? 1 : 0;
            }
        }
        assertTrue("drops fall", falling > 0);
        assertTrue("each drop's x moves with its y", aslant >= falling - 1);
        assertTrue("and return to the main menu", Phone.waitFor("currentState", 3, 30000));
    }
}
