package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.junit.Test;

public class BossTest {

    /**
     * On the boss map the boss is alive and fights: at its fight steps on both ends of the arena
     * it attacks in turn, and a strike's shots take the player's health. FIRE beats it in a
     * handful of strikes; its defeat completes the elder's quest and shows the new-pet notice.
     */
    @Test
    public void bossDefeatCompletesTheQuest() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        assertTrue("the boss map loads", Phone.toMap(10));
        Thread.sleep(1000);
        Object boss = Phone.boss();
        assertNotNull("a boss", boss);
        assertTrue("the boss is alive", ((Boolean) Phone.get(boss, "alive")).booleanValue());
        // Midway between the fight steps at x 160 and 480 (within the strike's 180 px of both),
        // facing left: a shot from the left end knocks the player toward the right end.
        Phone.walkTo(340);
        Phone.walkTo(320);
        Object health = Array.get(Phone.get(Phone.get("player"), "parts"), 0);
        // Steps 2 and 6 of its script are the fight steps; 1 once the boss attacked (action 1 or 15)
        // in that step.
        int[] attacked = new int[8];
        long end = System.currentTimeMillis() + 30000;
        while ((attacked[2] + attacked[6] < 2 || ((Number) Phone.get(health, "value")).intValue() == 100)
                && System.currentTimeMillis() < end) {
            int mode = ((Number) Phone.get(boss, "mode")).intValue();
            int step = ((Number) Phone.get(boss, "scriptIndex")).intValue();
            if ((mode == 1 || mode == 15) && step >= 0) {
                attacked[step] = 1;
            }
            Thread.sleep(20);
        }
        assertEquals("the boss attacks at both fight steps", 2, attacked[2] + attacked[6]);
        assertTrue("an attack takes the player's health", ((Number) Phone.get(health, "value")).intValue() < 100);
        int presses = Phone.beat(boss);
        assertFalse("the boss is beaten", ((Boolean) Phone.get(boss, "alive")).booleanValue());
        assertTrue("by FIRE alone in a handful of strikes, not " + presses, presses <= 8);
        Method getState = Phone.load("act_02.Stage").getMethod("getState", new Class[] {int.class});
        end = System.currentTimeMillis() + 10000;
        while (((Number) getState.invoke(null, new Object[] {new Integer(0)})).intValue() != 1
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the kill completes quest 0", 1, ((Number) getState.invoke(null, new Object[] {new Integer(0)})).intValue());
        assertTrue("new pet notice", Phone.waitFor("currentScene", 24, 10000));
    }
}
