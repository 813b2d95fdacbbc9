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

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    private static Object boss;

    /**
     * On the boss map, a strike in each of the three weapon forms takes the boss's health by that
     * form's damage: attack 10 plus 10, 20 or 30. A strike holds its attack box over more than
     * one frame, so it may land more than once, each time for the same damage.
     */
    @Test
    public void a_strikesTakeEachFormsDamage() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        assertTrue("the boss map loads", Phone.toMap(10));
        assertTrue(Phone.waitFor("currentScene", 0, 10000));
        boss = Phone.boss();
        // Stands for no play: a sturdier boss than the data's, so that it outlasts a strike (which
        // lands on every frame of the swing) in each of the three weapon forms.
        Object health = Array.get(Phone.get(boss, "parts"), 0);
        Phone.set(health, "maxValue", new Short((short) 1000));
        Phone.set(health, "value", new Short((short) 1000));
        Phone.walkTo(320);
        int[] damage = {20, 30, 40};
        for (int form = 0; form < 3; form++) {
            for (int i = 0; i < 40 && Phone.player("form") != form; i++) {
                Thread.sleep(50); // the form changes when the change animation ends
            }
            assertEquals(form, Phone.player("form"));
            int before = stat(boss, 0);
            strikeWhenInReach();
            int shown = 0;
            for (int i = 0; i < 40; i++) {
                shown = Math.max(shown, ((Number) Phone.get(boss, "hitDamage")).intValue());
                Thread.sleep(20);
            }
            int taken = before - stat(boss, 0);
            assertTrue("form " + form + " strike hits", taken > 0);
            assertEquals("form " + form + " hits for " + damage[form], damage[form], shown);
            assertEquals("and takes that much health a hit", 0, taken % damage[form]);
            Phone.press('0');
        }
    }

    /** Key 1 fires the sub-weapon and spends one round; with none left it is refused. */
    @Test
    public void b_subWeaponSpendsARoundAndIsRefusedAtZero() throws Exception {
        Field key = Phone.load("act_02.PlayerActor").getDeclaredField("currentWeapon");
        key.setAccessible(true);
        key.setByte(null, (byte) 0); // a sub-weapon item picked up in play,
        Object ammo = Phone.load("act_02.PlayerActor").getField("ammoCounts").get(null);
        Array.setByte(ammo, 0, (byte) 1); // with one round left
        waitStill();
        assertTrue("the sub-weapon fires", pressTakes('1', 44));
        assertEquals("one round spent", 0, Array.getByte(ammo, 0));
        waitStill();
        assertFalse("no round, no shot", pressTakes('1', 44));
    }

    /** Key 3 at full power lets the special loose and empties the power; below full it is refused. */
    @Test
    public void c_specialAtFullPowerEmptiesItAndIsRefusedBelow() throws Exception {
        Object player = Phone.get("player");
        Object part = Array.get(Phone.get(player, "parts"), 1);
        Field value = part.getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.setShort(part, (short) 100); // full power, which the strikes earn
        waitStill();
        assertTrue("the special at full power", pressTakes('3', 13));
        assertEquals("the special empties the power", 0, stat(player, 1));
        waitStill();
        assertFalse("refused below full power", pressTakes('3', 13));
    }

    /** Presses 5 once the boss is within the reach of a strike in front of the player. */
    private static void strikeWhenInReach() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int d = ((Number) Phone.get(boss, "posX")).intValue() - Phone.player("posX");
            if (Phone.player("mode") == 0 && (Phone.player("facing") == 1 ? d : -d) >= 15
                    && (Phone.player("facing") == 1 ? d : -d) <= 35) {
                Phone.press(Phone.FIRE);
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the boss never came within reach");
    }

    /** Waits until the player stands in state 0, where keys 1 and 3 are taken. */
    private static void waitStill() throws Exception {
        for (int i = 0; i < 100 && Phone.player("mode") != 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Presses the key and tells whether the player takes the state before it is let go. */
    private static boolean pressTakes(int keyCode, int mode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        boolean seen = false;
        for (int i = 0; i < 60 && !seen; i++) {
            seen = Phone.player("mode") == mode;
            Thread.sleep(5);
        }
        display.keyReleased(keyCode);
        Thread.sleep(120);
        return seen;
    }

    private static int stat(Object actor, int kind) throws Exception {
        Object part = Array.get(Phone.get(actor, "parts"), kind);
        Field value = part.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return value.getShort(part);
    }
}
