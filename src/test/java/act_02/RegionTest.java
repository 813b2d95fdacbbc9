package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class RegionTest {

    /**
     * With quest 1 taken, the world map refuses region 4 (its quest is not active) and enters
     * region 2: map 11, its exit to boss map 17, whose boss strikes as the player comes, stays on
     * the ground in the action 4 that follows, falls to the player's attacks, completes quest 1
     * and opens the way back to the hub.
     */
    @Test
    public void laterRegionIsEnteredAndItsBossCompletesItsQuest() throws Exception {
        Phone.toHub();
        // Stand-ins for progress a player earns: quest 0 done (map 10's boss) and quest 1 taken
        // from the elder; the hub's exit hint that choosing a pet raises.
        Class stage = Phone.load("act_02.Stage");
        Field states = stage.getDeclaredField("states");
        states.setAccessible(true);
        Array.setByte(states.get(null), 0, (byte) 1);
        Array.setByte(states.get(null), 1, (byte) 0);
        stage.getMethod("setIndex", new Class[] {int.class}).invoke(null, new Object[] {new Integer(1)});
        Array.setByte(Phone.get("bitmap"), 1, (byte) 2);
        Phone.walkTo(608);
        Phone.press(Phone.FIRE);
        assertTrue("world map", Phone.waitFor("flagByte", 18, 5000));
        Thread.sleep(2500);
        Phone.press(Phone.UP);
        assertEquals(25, Phone.number("gameMode"));
        Phone.press(Phone.FIRE);
        assertFalse("region 4 refuses", Phone.waitFor("bonusState", 15, 1500));
        assertEquals(18, Phone.number("flagByte"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue("region 2's first map loads", Phone.waitFor("gameMode", 11, 5000));
        assertTrue(Phone.waitFor("bonusState", 9, 10000));
        Phone.walkTo(608);
        assertTrue("its exit leads to the boss map", Phone.waitFor("gameMode", 17, 5000));
        assertTrue(Phone.waitFor("bonusState", 9, 10000));
        assertTrue(Phone.waitFor("flagByte", 0, 10000));
        Object boss = null;
        Object actors = Phone.get("actors");
        for (int i = 0; i < Array.getLength(actors); i++) {
            Object a = Array.get(actors, i);
            if (Phone.load("act_02.Boss").isInstance(a)) {
                boss = a;
            }
        }
        assertNotNull("a boss", boss);
        long end = System.currentTimeMillis() + 30000;
        while (((Boolean) Phone.get(boss, "alive")).booleanValue() && System.currentTimeMillis() < end) {
            int bossX = ((Number) Phone.get(boss, "posX")).intValue();
            if (Math.abs(bossX - Phone.player("posX")) > 24) {
                Phone.hold(bossX > Phone.player("posX") ? Phone.RIGHT : Phone.LEFT, 100);
            }
            Phone.press(Phone.FIRE);
        }
        Method getState = stage.getMethod("getState", new Class[] {int.class});
        assertEquals("the boss's defeat completes quest 1", 1,
                ((Number) getState.invoke(null, new Object[] {new Integer(1)})).intValue());
        assertTrue("the way back opens", ((Boolean) Phone.get(Array.get(Phone.get("exits"), 0), "active")).booleanValue());
        Thread.sleep(3000); // the new-pet notice closes by itself
        Phone.walkTo(484);
        assertTrue("the way back leads to the hub", Phone.waitFor("gameMode", 0, 5000));
    }
}
