package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Map 4, walked from its start: the items and map objects placed there do what their callers
 * imply.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapObjectsTest {
    private static final int GROUND = 288;

    /** Collectibles 2 and 3 are counted, and the quest item opens its notice. */
    @Test
    public void a_collectiblesCountAndTheQuestItemOpensItsNotice() throws Exception {
        Phone.toHub();
        assertTrue("map 4 loads", Phone.toMap(4));
        Thread.sleep(1000);
        Phone.walkTo(120);
        Field collected = Phone.load("act_02.Config").getDeclaredField("collected");
        collected.setAccessible(true);
        assertEquals("collectible 2", 1, Array.getByte(collected.get(null), 1));
        assertEquals("collectible 3", 1, Array.getByte(collected.get(null), 2));
        assertTrue("the notice shows", Phone.waitFor("currentScene", 24, 3000));
        assertTrue("and closes", Phone.waitFor("currentScene", 0, 5000));
    }

    /** Jumped onto from below, the bridge holds the player up across its length. */
    @Test
    public void b_theBridgeCarriesThePlayerAcross() throws Exception {
        Phone.walkTo(160);
        Phone.press(Phone.UP);
        Thread.sleep(1500);
        assertEquals("on the bridge", GROUND - 32, Phone.player("posY"));
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        boolean fell = false;
        long end = System.currentTimeMillis() + 5000;
        while (Phone.player("posX") < 190 && System.currentTimeMillis() < end) {
            fell |= Phone.player("mode") == 3;
            Thread.sleep(5);
        }
        display.keyReleased(Phone.RIGHT);
        Thread.sleep(300);
        assertFalse("walked along it, never falling", fell);
        assertEquals("still on it at its far end", GROUND - 32, Phone.player("posY"));
        Phone.walkTo(225);
        assertEquals("off it, down on the ground", GROUND, Phone.player("posY"));
    }

    /** The hazard rises and comes down again, and throws back a player under it. */
    @Test
    public void c_theBouncingHazardBouncesAndHurts() throws Exception {
        Object hazard = Array.get(Phone.get("mapObjects"), 1);
        int highest = 0;
        boolean down = false;
        boolean hurt = false;
        Phone.walkTo(250);
        long end = System.currentTimeMillis() + 6000;
        while (!(down && hurt) && System.currentTimeMillis() < end) {
            int offset = ((Number) Phone.get(hazard, "bobOffset")).intValue();
            highest = Math.min(highest, offset);
            down |= highest < -40 && offset == 0;
            hurt |= hurt();
            Thread.sleep(10);
        }
        assertTrue("it rose", highest < -40);
        assertTrue("and came down", down);
        assertTrue("the player was thrown back", hurt);
    }

    /**
     * The class-16 platform (type 8) hurts half the time: it throws back a player standing in it.
     */
    @Test
    public void d_theTimedPlatformHurts() throws Exception {
        Thread.sleep(1000);
        Phone.walkTo(298);
        assertTrue(waitHurt(6000));
    }

    /** Met, the walking enemy sets off toward the player and throws him back. */
    @Test
    public void e_theWalkingEnemyWalksAndHurts() throws Exception {
        Object enemy = Array.get(Phone.get("mapObjects"), 3);
        int x = ((Number) Phone.get(enemy, "x")).intValue();
        Thread.sleep(1000);
        Phone.walkTo(340);
        Phone.waitFor("currentScene", 25, 3000); // the ticket at 320 opens its notice
        assertTrue(Phone.waitFor("currentScene", 0, 5000));
        assertTrue("thrown back", waitHurt(8000));
        assertTrue("it walked", ((Number) Phone.get(enemy, "x")).intValue() < x);
    }

    /** The class-12 platform (type 1) moves up and down and throws back a player it meets. */
    @Test
    public void f_theMovingPlatformHurts() throws Exception {
        Object platform = Array.get(Phone.get("mapObjects"), 4);
        int y = ((Number) Phone.get(platform, "y")).intValue();
        Thread.sleep(1000);
        Phone.walkTo(488);
        assertTrue(waitHurt(6000));
        assertTrue("it moves", ((Number) Phone.get(platform, "y")).intValue() != y);
    }

    /**
     * Jumped into from under it, the slope puts the player on its incline and starts the slide,
     * which carries him down off its low end with no key held.
     */
    @Test
    public void g_theSlopeTakesThePlayer() throws Exception {
        Thread.sleep(1000);
        Phone.walkTo(552);
        Phone.press(Phone.UP);
        Thread.sleep(1500);
        assertTrue("the slide started", ((Boolean) Phone.get("actionDone")).booleanValue());
        assertTrue("it carried the player down off its low end", Phone.player("posX") > 572);
        assertEquals(GROUND, Phone.player("posY"));
    }

    private static boolean hurt() throws Exception {
        return Phone.player("mode") == 11;
    }

    private static boolean waitHurt(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!hurt() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return hurt();
    }
}
