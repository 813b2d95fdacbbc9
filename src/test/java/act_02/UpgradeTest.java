/*
 * Runs in name order because a_ opens the smith's weapon upgrade and stores the player's money
 * part and its value field in statics that b_ reuses after moving to the armourer. Each test tops
 * money up to 1000, holds fire for three seconds, and checks that a level array in PlayerActor
 * rose.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {
    /**
     * Entry 6 of the player's parts, kept so b_ can refill it without finding it again.
     */
    private static Object money;
    private static Field value;

    /** In the smith's weapon upgrade, holding 5 feeds money into the bar and raises the level. */
    @Test
    public void a_holdingFiveFeedsMoneyIntoTheWeapon() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        Phone.talkAt(196);
        assertTrue("weapon upgrade", Phone.waitFor("currentScene", 20, 3000));
        money = Array.get(Phone.get(Phone.get("player"), "parts"), 6);
        value = money.getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.setShort(money, (short) 1000); // money earned in play
        Field levels = Phone.load("act_02.PlayerActor").getDeclaredField("weaponLevels");
        levels.setAccessible(true);
        // Weapon 0 is expected at level 1 before any upgrade.
        assertEquals(1, Array.getByte(levels.get(null), 0));
        Phone.hold(Phone.FIRE, 3000);
        assertTrue("money was spent", value.getShort(money) < 1000);
        assertTrue("the weapon's level rose", Array.getByte(levels.get(null), 0) > 1);
    }

    /** The armourer's upgrade raises the armour level the same way. */
    @Test
    public void b_armourerRaisesTheArmour() throws Exception {
        // Right soft leaves the weapon upgrade a_ left open and returns to play.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("currentScene", 0, 3000);
        Phone.talkAt(276);
        assertTrue("armour upgrade", Phone.waitFor("currentScene", 21, 3000));
        value.setShort(money, (short) 1000);
        Field levels = Phone.load("act_02.PlayerActor").getDeclaredField("defenceLevel");
        levels.setAccessible(true);
        // The armour level is read first rather than assumed, so the check is a rise from it.
        int level = Array.getByte(levels.get(null), 0);
        Phone.hold(Phone.FIRE, 3000);
        assertTrue("the armour's level rose", Array.getByte(levels.get(null), 0) > level);
    }
}
