package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    /**
     * "Yes" to the tutorial loads map 1, whose scripted event shows its text (scene 5) and then
     * walks the player, with no key held, out through the exit into map 2.
     */
    @Test
    public void a_tutorialTextThenScriptedWalkIntoMap2() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        assertTrue("world map", Phone.toWorldMap());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue("the tutorial loads", Phone.waitFor("gameMode", 1, 5000));
        assertTrue("its text shows", Phone.waitFor("currentScene", 5, 10000));
        assertEquals("the tutorial's page", 1, Phone.number("talkPageIndex"));
        int x = Phone.player("posX");
        for (int i = 0; i < 20 && Phone.number("currentScene") == 5; i++) {
            Phone.press(Phone.FIRE);
        }
        assertTrue("back in the scripted event", Phone.waitFor("currentScene", 4, 3000));
        Thread.sleep(500);
        assertTrue("the script walks the player", Phone.player("posX") > x);
        assertTrue("into map 2", Phone.waitFor("gameMode", 2, 15000));
        assertTrue(Phone.waitFor("currentState", 9, 10000));
        assertTrue(Phone.waitFor("currentScene", 0, 5000));
    }

    /** Walking over a heal, a money item and the sub-weapon item raises each stat by its effect, once. */
    @Test
    public void b_placedItemsRaiseTheirStatsOnce() throws Exception {
        Object player = Phone.get("player");
        Method takeDamage = player.getClass().getDeclaredMethod("takeDamage", int.class);
        takeDamage.setAccessible(true);
        takeDamage.invoke(player, new Object[] {new Integer(50)}); // a hit taken in play
        Thread.sleep(1500);
        Field effectsField = Phone.load("act_02.Config").getDeclaredField("itemEffects");
        effectsField.setAccessible(true);
        short[][] effects = (short[][]) effectsField.get(null);
        Field refill = Phone.load("act_02.PlayerActor").getDeclaredField("ammoRefill");
        refill.setAccessible(true);
        Object ammo = Phone.load("act_02.PlayerActor").getField("ammoCounts").get(null);
        int[] codes = {0, 1, 2}; // heal, money, sub-weapon
        int[] after = new int[3];
        for (int k = 0; k < 3; k++) {
            Object item = item(codes[k]);
            short[] effect = effects[codes[k]];
            int before = amount(player, ammo, effect[0]);
            int gain = effect[0] >= 9 ? Array.getByte(refill.get(null), effect[0] - 9) : effect[1];
            Phone.walkTo(((Number) Phone.get(item, "posX")).intValue() + 8);
            Thread.sleep(1500);
            after[k] = amount(player, ammo, effect[0]);
            assertEquals("item " + codes[k] + " raises kind " + effect[0], before + gain, after[k]);
        }
        Phone.walkTo(40);
        Phone.walkTo(((Number) Phone.get(item(2), "posX")).intValue() + 8);
        Thread.sleep(1500);
        for (int k = 0; k < 3; k++) {
            assertEquals("item " + codes[k] + " is taken once", after[k], amount(player, ammo, effects[codes[k]][0]));
        }
    }

    /**
     * The player who jumps onto the moving platform stands on it and is carried with it, keeping
     * his place on it past an end point of its path.
     */
    @Test
    public void c_movingPlatformCarriesThePlayer() throws Exception {
        Object platform = Array.get(Phone.get("triggers"), 0);
        int ground = Phone.player("posY");
        long end = System.currentTimeMillis() + 10000;
        while (Math.abs(x(platform) - Phone.player("posX")) > 6 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Phone.press(Phone.UP);
        Thread.sleep(1000);
        assertTrue("on the platform", Phone.player("posY") < ground);
        int px = Phone.player("posX");
        int sx = x(platform);
        end = System.currentTimeMillis() + 5000;
        while (Math.abs(x(platform) - sx) < 20 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        int moved = x(platform) - sx;
        assertTrue("the platform moves", Math.abs(moved) >= 20);
        assertTrue("the player moves with it", Math.abs(Phone.player("posX") - px - moved) <= 4);
        assertTrue("still on it", Phone.player("posY") < ground);
        Phone.set(platform, "stepSize", new Integer(3)); // a step that does not divide the path's 80 px; the stand-in's 2 does
        int place = place(platform);
        end = System.currentTimeMillis() + 5000;
        while (x(platform) != 100 && x(platform) != 180 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(1500); // the hold at the end point, and on
        assertEquals("the same place on it past the end point", place, place(platform));
    }

    /** The player's x less the platform's, read twice alike so that no tick falls between. */
    private static int place(Object platform) throws Exception {
        int a, b;
        do {
            a = Phone.player("posX") - x(platform);
            Thread.sleep(15);
            b = Phone.player("posX") - x(platform);
        } while (a != b);
        return a;
    }

    private static int x(Object sprite) throws Exception {
        return ((Number) Phone.get(sprite, "posX")).intValue();
    }

    /** The first item of the code placed on the map. */
    private static Object item(int code) throws Exception {
        Object items = Phone.get("mapItems");
        for (int i = 0; i < Array.getLength(items); i++) {
            if (((Number) Phone.get(Array.get(items, i), "itemType")).intValue() == code) {
                return Array.get(items, i);
            }
        }
        throw new AssertionError("no item " + code + " on the map");
    }

    /** Health for effect kind 0, the sub-weapon's rounds for kinds 9-11, else that stat. */
    private static int amount(Object player, Object ammo, int kind) throws Exception {
        if (kind >= 9 && kind <= 11) {
            return Array.getByte(ammo, kind - 9);
        }
        Object part = Array.get(Phone.get(player, "parts"), kind);
        Field value = part.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return value.getShort(part);
    }
}
