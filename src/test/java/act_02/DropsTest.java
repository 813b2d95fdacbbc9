package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class DropsTest {

    /**
     * From a new game: the items placed on map 2 are taken by walking over them; the lock zone's
     * wave enemies there, beaten with 5, and the boss of map 10 drop items that land on the
     * ground, raise ammo and money when walked over and are gone afterwards.
     */
    @Test
    public void dropsLandAndAreTakenAsPlacedItemsAre() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        Array.setByte(Phone.get("bitmap"), 1, (byte) 2); // the hint that choosing a pet raises
        Phone.walkTo(608);
        Phone.press(Phone.FIRE);
        assertTrue("world map", Phone.waitFor("flagByte", 18, 5000));
        Thread.sleep(2500);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("map 2 loads", Phone.waitFor("gameMode", 2, 5000));
        assertTrue(Phone.waitFor("bonusState", 9, 5000));
        Object money = Array.get(Phone.get(Phone.get("player"), "parts"), 6);
        Object ammo = Phone.load("act_02.PlayerActor").getField("ammoCounts").get(null);
        Phone.walkTo(196); // the closed door stops the player here
        assertEquals("the placed money item", 10, ((Number) Phone.get(money, "value")).intValue());
        assertEquals("the placed sub-weapon's ammo", 20, Array.getByte(ammo, 0));
        Phone.press(Phone.FIRE);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        Thread.sleep(60);
        Phone.press(Phone.UP);
        display.keyReleased(Phone.RIGHT);
        Thread.sleep(800);
        Phone.walkTo(340);
        Thread.sleep(1500);
        fight(Phone.get("buttons"));
        landAndTake();
        assertTrue("the wave's drops raise ammo", Array.getByte(ammo, 0) + Array.getByte(ammo, 1) > 20);

        Phone.set("gameMode", new Byte((byte) 10)); // stands for maps 3 and 4: what a level exit sets before it loads
        Phone.call("setMenuState", new Object[] {new Byte((byte) 0), new Byte((byte) 15)});
        assertTrue("the boss map loads", Phone.waitFor("bonusState", 9, 10000));
        Thread.sleep(1000);
        int cash = ((Number) Phone.get(money, "value")).intValue();
        // The boss's fight by keys is FightTest's and BossTest's; here it is beaten at once, as BossTest does.
        Class boss = Phone.load("act_02.Boss");
        Method takeDamage = boss.getDeclaredMethod("takeDamage", new Class[] {int.class, int.class});
        takeDamage.setAccessible(true);
        Object actors = Phone.get("actors");
        for (int i = 0; i < Array.getLength(actors); i++) {
            Object a = Array.get(actors, i);
            if (boss.isInstance(a) && ((Number) Phone.get(a, "type")).intValue() == 1) {
                takeDamage.invoke(a, new Object[] {new Integer(10000), new Integer(1)});
            }
        }
        landAndTake();
        assertTrue("four coins of 5 (and the map's own coin)", ((Number) Phone.get(money, "value")).intValue() >= cash + 20);
        assertEquals("eight sub-weapon drops fill the ammo", 127, Array.getByte(ammo, 0));
    }

    /** Walks up to each enemy of the pool in turn and hits it with 5 until none is alive. */
    private static void fight(Object pool) throws Exception {
        Class enemy = Phone.load("act_02.Boss");
        long end = System.currentTimeMillis() + 40000;
        for (int i = 0; i < Array.getLength(pool) && System.currentTimeMillis() < end; i++) {
            Object foe = Array.get(pool, i);
            while (enemy.isInstance(foe) && ((Boolean) Phone.get(foe, "alive")).booleanValue() && System.currentTimeMillis() < end) {
                int x = ((Number) Phone.get(foe, "posX")).intValue();
                int px = Phone.player("posX");
                if (Math.abs(x - px) > 40) {
                    Phone.walkTo(x > px ? x - 30 : x + 30);
                }
                if ((x > px) != (Phone.player("facing") == 1)) {
                    Phone.press(x > px ? Phone.RIGHT : Phone.LEFT);
                }
                Phone.press(Phone.FIRE);
            }
            assertTrue("enemy " + i + " is beaten", !enemy.isInstance(foe) || !((Boolean) Phone.get(foe, "alive")).booleanValue());
        }
    }

    /** The drops left lie on the ground (y 288); walking over them takes every one. */
    private static void landAndTake() throws Exception {
        Thread.sleep(1500);
        Object drops = Phone.get("decorations");
        int left = 9999, right = 0;
        for (int i = 0; i < Array.getLength(drops); i++) {
            Object drop = Array.get(drops, i);
            if (((Boolean) Phone.get(drop, "alive")).booleanValue()) {
                assertEquals("drop " + i + " lies", 2, ((Number) Phone.get(drop, "status")).intValue());
                assertEquals("drop " + i + " on the ground", 288, ((Number) Phone.get(drop, "posY")).intValue());
                left = Math.min(left, ((Number) Phone.get(drop, "posX")).intValue());
                right = Math.max(right, ((Number) Phone.get(drop, "posX")).intValue());
            }
        }
        Phone.walkTo(left - 10);
        Phone.walkTo(right + 10);
        for (int i = 0; i < Array.getLength(drops); i++) {
            assertTrue("drop " + i + " is taken", !((Boolean) Phone.get(Array.get(drops, i), "alive")).booleanValue());
        }
    }
}
