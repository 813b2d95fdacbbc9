package act_02;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, through its own MIDlet class loader, and
 * reaches the running GameState by reflection (its classes are that loader's, not the test's).
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static Object game;

    static synchronized Object start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath",
                    System.getProperty("appclasspath", "target/classes"), "act_02.Twin"});
            long end = System.currentTimeMillis() + 20000;
            while (game == null && System.currentTimeMillis() < end) {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet != null) {
                    game = field(midlet.getClass(), "game").get(midlet);
                }
                Thread.sleep(50);
            }
            if (game == null) {
                throw new IllegalStateException("the MIDlet did not start");
            }
        }
        return game;
    }

    /** Starts the game if needed and answers the sound prompt: the main menu shows. */
    static void toMenu() throws Exception {
        start();
        if (number("currentState") != 3) {
            waitFor("currentState", 2, 10000);
            press(LEFT_SOFT);
            waitFor("currentState", 3, 10000);
        }
    }

    /** Moves the main-menu cursor to the item and chooses it. */
    static void menuItem(int item) throws Exception {
        while (number("mainMenuCursor") != item) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** New game from the menu, the opening skipped, its first text paged through: play on the hub. */
    static void toHub() throws Exception {
        toMenu();
        menuItem(0);
        waitFor("gameMode", 60, 10000);
        waitFor("currentScene", 16, 3000);
        press(RIGHT_SOFT);
        waitFor("gameMode", 0, 10000);
        waitFor("currentState", 9, 10000);
        Thread.sleep(1000);
        for (int i = 0; i < 20 && number("currentScene") != 0; i++) {
            press(FIRE);
        }
        Thread.sleep(500);
    }

    /** At the hub's exit with its hint raised, 5 opens the world map. */
    static boolean toWorldMap() throws Exception {
        Array.setByte(get("hubHints"), 1, (byte) 2); // the hint that choosing a pet raises
        walkTo(608);
        press(FIRE);
        boolean shown = waitFor("currentScene", 18, 5000);
        Thread.sleep(2500);
        return shown;
    }

    /** Loads the map as a level exit does: its id in gameMode, then the load, until play shows. */
    static boolean toMap(int map) throws Exception {
        set("gameMode", new Byte((byte) map)); // what a level exit sets before it loads
        call("setMenuState", new Object[] {new Byte((byte) 0), new Byte((byte) 15)});
        return waitFor("currentState", 9, 10000);
    }

    /** The map's boss: the Boss of type 1 among the actors, or null. */
    static Object boss() throws Exception {
        Object actors = get("actors");
        Object boss = null;
        for (int i = 0; i < Array.getLength(actors); i++) {
            Object a = Array.get(actors, i);
            if (load("act_02.Boss").isInstance(a) && ((Number) get(a, "type")).intValue() == 1) {
                boss = a;
            }
        }
        return boss;
    }

    /** Fights the boss with FIRE alone, stepping into reach first, until it dies; the presses it took. */
    static int beat(Object boss) throws Exception {
        int presses = 0;
        long end = System.currentTimeMillis() + 30000;
        // A player dodges the boss's strikes, which these steps do not: the health is kept full,
        // so no lost life reloads the map, and its boss with it.
        Object health = Array.get(get(get("player"), "parts"), 0);
        while (((Boolean) get(boss, "alive")).booleanValue() && System.currentTimeMillis() < end) {
            set(health, "value", get(health, "maxValue"));
            int bossX = ((Number) get(boss, "posX")).intValue();
            if (Math.abs(bossX - player("posX")) > 24) {
                hold(bossX > player("posX") ? RIGHT : LEFT, 100);
                continue;
            }
            press(FIRE);
            presses++;
        }
        return presses;
    }

    /** Ends the scripted scene, as its script's end does, while the band is at the height given. */
    static void closeEarly(String band, int height) throws Exception {
        set("cutsceneDone", Boolean.TRUE);
        set(band, new Integer(height));
    }

    /** Walks to the NPC near x and talks, paging through the whole dialog. */
    static void talkAt(int x) throws Exception {
        walkTo(x);
        press(FIRE);
        if (!waitFor("currentScene", 3, 3000)) {
            throw new AssertionError("no dialog at x " + x);
        }
        for (int i = 0; i < 20 && number("currentScene") == 3; i++) {
            press(FIRE);
        }
    }

    /** Holds a key down for the given time. */
    static void hold(int keyCode, long millis) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Walks the player until it stands at or past x. */
    static void walkTo(int x) throws Exception {
        int key = player("posX") < x ? RIGHT : LEFT;
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        long end = System.currentTimeMillis() + 8000;
        while ((key == RIGHT ? player("posX") < x : player("posX") > x) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        display.keyReleased(key);
        Thread.sleep(300);
    }

    /** A field of the player. */
    static int player(String name) throws Exception {
        return ((Number) get(get("player"), name)).intValue();
    }

    /** One key press and release, as the host delivers them. */
    static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(120);
        display.keyReleased(keyCode);
        Thread.sleep(120);
    }

    static Object get(String name) throws Exception {
        return field(game.getClass(), name).get(game);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(String name, Object value) throws Exception {
        field(game.getClass(), name).set(game, value);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(String name) throws Exception {
        return call(name, new Object[0]);
    }

    /** Calls a GameState method whose parameters are of the arguments' primitive types. */
    static Object call(String name, Object[] args) throws Exception {
        Method[] methods = game.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int number(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Waits until the named GameState field holds the value; false on time-out. */
    static boolean waitFor(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (number(name) == value) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static Class load(String className) throws Exception {
        return game.getClass().getClassLoader().loadClass(className);
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
