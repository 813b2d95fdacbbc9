/*
 * Drives the game through a full death cycle by reflection. A forced hit of 1000 damage takes a
 * life, and the test waits for the revive at full health. It then keeps hitting until the
 * retry/quit scene shows, and checks that retry reloads the map. stat reads a player part's value
 * field (part 0 is health, part 2 is lives), and hit calls the player's takeDamage.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class DeathTest {

    /**
     * Losing all health costs a life and the player comes back with full health; with no life
     * left the retry/quit scene shows, and retry reloads the map.
     */
    @Test
    public void lifeLostThenGameOverThenRetry() throws Exception {
        Phone.toHub();
        Object player = Phone.get("player");
        int lives = stat(player, 2);
        // 1000 damage is far above the full health of 100, so one hit empties health.
        hit(player);
        long end = System.currentTimeMillis() + 8000;
        while (stat(player, 2) == lives && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("a life is lost", lives - 1, stat(player, 2));
        end = System.currentTimeMillis() + 8000;
        while (stat(player, 0) != 100 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("back with full health", 100, stat(player, 0));
        Thread.sleep(3000); // past the invincibility after the revive
        // The loop allows one hit more than the lives counted, so the last hit finds no life left;
        // it stops early once scene 2 shows.
        for (int i = stat(player, 2); i >= 0 && Phone.number("currentScene") != 2; i--) {
            hit(player);
            // Waits out the revive and its invincibility before the next hit.
            Thread.sleep(6000);
        }
        assertTrue("game over: retry or quit", Phone.waitFor("currentScene", 2, 5000));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("retry reloads the map", Phone.waitFor("currentScene", 0, 10000));
        // State 9 is the one a loaded map plays in.
        assertEquals(9, Phone.number("currentState"));
    }

    private static void hit(Object player) throws Exception {
        Method takeDamage = player.getClass().getDeclaredMethod("takeDamage", int.class);
        takeDamage.setAccessible(true);
        takeDamage.invoke(player, new Object[] {new Integer(1000)});
    }

    private static int stat(Object player, int kind) throws Exception {
        Object part = Array.get(Phone.get(player, "parts"), kind);
        Field value = part.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return value.getShort(part);
    }
}
