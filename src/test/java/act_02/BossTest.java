package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.junit.Test;

public class BossTest {

    /**
     * On the boss map the boss is alive and fights; its defeat completes the elder's quest and
     * shows the new-pet notice.
     */
    @Test
    public void bossDefeatCompletesTheQuest() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        Phone.set("gameMode", new Byte((byte) 10)); // what a level exit sets before it loads
        Phone.call("setMenuState", new Object[] {new Byte((byte) 0), new Byte((byte) 15)});
        assertTrue("the boss map loads", Phone.waitFor("bonusState", 9, 10000));
        Thread.sleep(1000);
        Class bossClass = Phone.load("act_02.Boss");
        Object boss = null;
        Object actors = Phone.get("actors");
        for (int i = 0; i < Array.getLength(actors); i++) {
            Object a = Array.get(actors, i);
            if (bossClass.isInstance(a) && ((Number) Phone.get(a, "type")).intValue() == 1) {
                boss = a;
            }
        }
        assertNotNull("a boss", boss);
        assertTrue("the boss is alive", ((Boolean) Phone.get(boss, "alive")).booleanValue());
        Method takeDamage = bossClass.getDeclaredMethod("takeDamage", new Class[] {int.class, int.class});
        takeDamage.setAccessible(true);
        takeDamage.invoke(boss, new Object[] {new Integer(10000), new Integer(1)});
        Method getState = Phone.load("act_02.Stage").getMethod("getState", new Class[] {int.class});
        long end = System.currentTimeMillis() + 10000;
        while (((Number) getState.invoke(null, new Object[] {new Integer(0)})).intValue() != 1
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the kill completes quest 0", 1, ((Number) getState.invoke(null, new Object[] {new Integer(0)})).intValue());
        assertTrue("new pet notice", Phone.waitFor("flagByte", 24, 10000));
    }
}
