package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;

public class AutoScrollTest {

    /**
     * On the auto-scroll stage (map 3) the opening's bands close even when its script ends while
     * they still grow; the screen carries the player, who holds no key, along with it; a player
     * the screen leaves behind (held up on the way) loses a life.
     */
    @Test
    public void screenCarriesThePlayerAndLeftBehindLosesALife() throws Exception {
        Phone.toHub();
        assertTrue("map 3 loads", Phone.toMap(3));
        assertTrue("its opening script", Phone.waitFor("currentScene", 4, 3000));
        Phone.closeEarly("fadeBand", 6); // an opening script that ends while the bands grow
        assertTrue(Phone.waitFor("currentScene", 0, 10000));
        assertEquals("its bands closed", 0, Phone.number("fadeBand"));
        Object player = Phone.get("player");
        int lives = lives(player);
        int x = Phone.player("posX");
        long end = System.currentTimeMillis() + 10000;
        while (Phone.number("viewX") < 100 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the screen scrolls", Phone.number("viewX") >= 100);
        assertTrue("and carries the player", Phone.player("posX") >= x + 60);
        int behind = -1;
        end = System.currentTimeMillis() + 60000;
        while (lives(player) == lives && System.currentTimeMillis() < end) {
            if (Phone.player("posX") + 16 <= Phone.number("viewX")) {
                behind = Phone.player("posX");
            }
            Thread.sleep(10);
        }
        assertTrue("the screen left the player behind", behind != -1);
        assertEquals("a life is lost", lives - 1, lives(player));
    }

    private static int lives(Object player) throws Exception {
        Object part = Array.get(Phone.get(player, "parts"), 2);
        Field value = part.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return value.getShort(part);
    }
}
