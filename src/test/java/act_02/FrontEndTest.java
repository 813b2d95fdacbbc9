package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

    @Test
    public void a0_logoThenSoundPromptThenMainMenu() throws Exception {
        Phone.start();
        assertTrue("the logo gives way to the sound prompt", Phone.waitFor("currentState", 2, 10000));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue("accepting sound leads to the main menu", Phone.waitFor("currentState", 3, 10000));
    }

    /** In settings, the second row turns the music off and the first turns it on again. */
    @Test
    public void a_settingsTurnMusicOffAndOn() throws Exception {
        Phone.toMenu();
        Phone.menuItem(3);
        assertTrue(Phone.waitFor("currentState", 5, 3000));
        Phone.press(Phone.DOWN);
        assertEquals(Boolean.FALSE, Phone.get("soundOn"));
        Phone.press(Phone.UP);
        assertEquals(Boolean.TRUE, Phone.get("soundOn"));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor("currentState", 3, 3000));
    }

    /** Main-menu items 3..6 open settings, help, about and the exit question; back returns. */
    @Test
    public void b_menuScreensOpenAndReturn() throws Exception {
        Phone.toMenu();
        for (int item = 3; item <= 6; item++) {
            Phone.menuItem(item);
            assertTrue("menu item " + item, Phone.waitFor("currentState", item + 2, 3000));
            Phone.press(Phone.RIGHT_SOFT);
            assertTrue(Phone.waitFor("currentState", 3, 3000));
        }
    }

    /** Arrows and their digits, fire and 5, and each phone's soft-key codes map to one bit. */
    @Test
    public void c_keyCodesMapToBits() throws Exception {
        int[][] keys = {{-1, 1}, {'2', 1}, {-4, 8}, {'6', 8}, {-5, 16}, {'5', 16}, {'0', 32},
                {'#', 2048}, {-6, 4096}, {-21, 4096}, {21, 4096}, {-7, 8192}, {22, 8192}, {'x', 0}};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("key " + keys[i][0], keys[i][1],
                    ((Integer) Phone.call("getKeyCode", new Object[] {new Integer(keys[i][0])})).intValue());
        }
    }
}
