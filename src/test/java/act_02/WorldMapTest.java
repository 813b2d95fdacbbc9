package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldMapTest {

    /**
     * With a quest taken and the hub's exit hint raised, 5 at the hub's exit opens the world map;
     * region 1 asks about the tutorial, and "no" loads the level, where the key is picked up and opens the door.
     */
    @Test
    public void a_hubExitWorldMapLevelKeyAndDoor() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        assertTrue("world map", Phone.toWorldMap());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("the level loads", Phone.waitFor("gameMode", 2, 5000));
        assertTrue(Phone.waitFor("currentState", 9, 5000));
        Phone.walkTo(150);
        Field keys = Phone.load("act_02.Config").getDeclaredField("collected");
        keys.setAccessible(true);
        assertEquals("the key is picked up", 1, Array.getInt(keys.get(null), 0));
        Phone.walkTo(196); // the closed door stops the player here
        Phone.press(Phone.FIRE);
        Object door = Array.get(Phone.get("mapObjects"), 0);
        assertTrue("5 at the door opens it", ((Boolean) Phone.get(door, "opened")).booleanValue());
        assertEquals("the key is used up", 0, Array.getInt(keys.get(null), 0));
    }

    /**
     * Past the door and over the spike, the lock zone holds the camera and sends its wave from
     * the spare enemy pool.
     */
    @Test
    public void b_lockZoneHoldsTheCameraAndSendsEnemies() throws Exception {
        Field zones = Phone.load("act_02.ResourceLoader").getDeclaredField("lockZones");
        zones.setAccessible(true);
        ((short[][]) zones.get(null))[0][7] = 1; // a zone whose wave comes twice; the stand-in's comes once
        Phone.walkTo(222);
        int before = aliveEnemies();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        Thread.sleep(60);
        Phone.press(Phone.UP);
        display.keyReleased(Phone.RIGHT);
        Thread.sleep(800);
        Phone.walkTo(340);
        assertTrue("the camera is held", Phone.waitFor("limitLeft", Phone.number("viewX"), 3000));
        assertTrue(Phone.number("limitRight") > Phone.number("limitLeft"));
        long end = System.currentTimeMillis() + 5000;
        while (aliveEnemies() <= before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("the wave's enemies come", aliveEnemies() > before);
    }

    /**
     * The wave's enemies, beaten with 5, come once more and, beaten again, lift the camera's hold.
     * They and then the boss of map 10 drop items that land on the ground, raise ammo and money
     * when walked over and are gone afterwards.
     */
    @Test
    public void c_dropsLandAndAreTaken() throws Exception {
        Object money = Array.get(Phone.get(Phone.get("player"), "parts"), 6);
        Object ammo = Phone.load("act_02.PlayerActor").getField("ammoCounts").get(null);
        int rounds = Array.getByte(ammo, 0) + Array.getByte(ammo, 1);
        Method takeDamage = Phone.load("act_02.Boss").getDeclaredMethod("takeDamage", new Class[] {int.class, int.class});
        takeDamage.setAccessible(true);
        Thread.sleep(1500);
        fight(Phone.get("waveEnemies"));
        long end = System.currentTimeMillis() + 5000;
        while (aliveEnemies() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("the wave comes again", aliveEnemies() > 0);
        Object pool = Phone.get("waveEnemies");
        for (int i = 0; i < Array.getLength(pool); i++) { // beaten at once; fight() beat the first wave by keys
            if (Array.get(pool, i) != null && ((Boolean) Phone.get(Array.get(pool, i), "alive")).booleanValue()) {
                takeDamage.invoke(Array.get(pool, i), new Object[] {new Integer(10000), new Integer(1)});
            }
        }
        assertTrue("the area ends and lifts the hold", Phone.waitFor("limitLeft", -1, 3000));
        landAndTake();
        assertTrue("the wave's drops raise ammo", Array.getByte(ammo, 0) + Array.getByte(ammo, 1) > rounds);

        assertTrue("the boss map loads", Phone.toMap(10)); // stands for maps 3 and 4
        Thread.sleep(1000);
        int cash = ((Number) Phone.get(money, "value")).intValue();
        Phone.set(Phone.boss(), "level", new Byte((byte) 0)); // the boss of spawn row 0, whose drops hold coins
        // The boss's fight by keys is FightTest's and BossTest's; here it is beaten at once.
        takeDamage.invoke(Phone.boss(), new Object[] {new Integer(10000), new Integer(1)});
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

    private static int aliveEnemies() throws Exception {
        Object pool = Phone.get("waveEnemies");
        int enemies = 0;
        for (int i = 0; i < Array.getLength(pool); i++) {
            Object a = Array.get(pool, i);
            if (a != null && ((Boolean) Phone.get(a, "alive")).booleanValue()) {
                enemies++;
            }
        }
        return enemies;
    }
}
