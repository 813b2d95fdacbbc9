package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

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
        Array.setByte(Phone.get("bitmap"), 1, (byte) 2); // the hint that choosing a pet raises
        Phone.walkTo(608);
        Phone.press(Phone.FIRE);
        assertTrue("world map", Phone.waitFor("flagByte", 18, 5000));
        Thread.sleep(2500);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("the level loads", Phone.waitFor("gameMode", 2, 5000));
        assertTrue(Phone.waitFor("bonusState", 9, 5000));
        Phone.walkTo(150);
        Field keys = Phone.load("act_02.Config").getDeclaredField("collected");
        keys.setAccessible(true);
        assertEquals("the key is picked up", 1, Array.getInt(keys.get(null), 0));
        Phone.walkTo(196); // the closed door stops the player here
        Phone.press(Phone.FIRE);
        Object door = Array.get(Phone.get("exits"), 0);
        assertTrue("5 at the door opens it", ((Boolean) Phone.get(door, "opened")).booleanValue());
        assertEquals("the key is used up", 0, Array.getInt(keys.get(null), 0));
    }

    /**
     * Past the door and over the spike, the lock zone holds the camera and sends its wave from
     * the spare enemy pool.
     */
    @Test
    public void b_lockZoneHoldsTheCameraAndSendsEnemies() throws Exception {
        Phone.walkTo(222);
        int before = aliveEnemies();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        Thread.sleep(60);
        Phone.press(Phone.UP);
        display.keyReleased(Phone.RIGHT);
        Thread.sleep(800);
        Phone.walkTo(340);
        assertTrue("the camera is held", Phone.waitFor("limitLeft", Phone.number("cameraX2"), 3000));
        assertTrue(Phone.number("limitRight") > Phone.number("limitLeft"));
        long end = System.currentTimeMillis() + 5000;
        while (aliveEnemies() <= before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("the wave's enemies come", aliveEnemies() > before);
    }

    private static int aliveEnemies() throws Exception {
        Object pool = Phone.get("buttons");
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
