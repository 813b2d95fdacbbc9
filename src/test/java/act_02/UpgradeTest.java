package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;

public class UpgradeTest {

    /** In the smith's weapon upgrade, holding 5 feeds money into the bar and raises the level. */
    @Test
    public void holdingFiveFeedsMoneyIntoTheWeapon() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        Phone.talkAt(196);
        assertTrue("weapon upgrade", Phone.waitFor("flagByte", 20, 3000));
        Object money = Array.get(Phone.get(Phone.get("player"), "parts"), 6);
        Field value = money.getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.setShort(money, (short) 1000); // money earned in play
        Field levels = Phone.load("act_02.PlayerActor").getDeclaredField("pendingFlags");
        levels.setAccessible(true);
        assertEquals(1, Array.getByte(levels.get(null), 0));
        Phone.hold(Phone.FIRE, 3000);
        assertTrue("money was spent", value.getShort(money) < 1000);
        assertTrue("the weapon's level rose", Array.getByte(levels.get(null), 0) > 1);
    }
}
