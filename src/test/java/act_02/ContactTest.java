package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The map objects of map 2 met on contact: door, organ and gate, switch, spring. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactTest {

    /**
     * The closed door stops the player until the key opens it; the closed gate stops the player
     * until the organ, filled by hits and stood on, opens it.
     */
    @Test
    public void a_closedDoorAndGateStopThePlayerUntilOpened() throws Exception {
        Phone.toHub();
        assertTrue("map 2 loads", Phone.toMap(2));
        Thread.sleep(1000);
        Phone.walkTo(150); // over the key
        assertTrue("the closed door at x 200 stops the player", walkRightUntil(200) < 200);
        Phone.press(Phone.FIRE);
        Phone.walkTo(222);
        assertTrue("the key opened the door", Phone.player("posX") >= 222);
        Thread.sleep(500);
        // stands for the way on past the lock zone's wave and the mini-game ticket object
        setPlayerX(750);
        Thread.sleep(300);
        assertTrue("the closed gate at x 800 stops the player", walkRightUntil(800) < 800);
        Phone.walkTo(744);
        Phone.walkTo(750);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.walkTo(846); // over the filled organ at x 760
        assertTrue("the organ opened the gate", Phone.player("posX") >= 846);
    }

    /** On the switch, a harmless object, the player keeps walking and an attack plays out. */
    @Test
    public void b_harmlessSwitchLeavesWalkAndAttackAlone() throws Exception {
        Phone.walkTo(826);
        int walking = 0;
        int standing = 0;
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        long end = System.currentTimeMillis() + 3000;
        while (Phone.player("posX") < 862 && System.currentTimeMillis() < end) {
            if (Phone.player("posX") > 834) { // the player's box meets the switch at x 840..856
                if (Phone.player("mode") == 1) {
                    walking++;
                } else if (Phone.player("mode") == 0) {
                    standing++;
                }
            }
            Thread.sleep(5);
        }
        display.keyReleased(Phone.RIGHT);
        assertTrue("walks on across the switch", walking > 0);
        assertEquals("no stand state while walking across", 0, standing);
        Phone.walkTo(846);
        display.keyPressed(Phone.FIRE);
        long first = -1;
        long last = -1;
        end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            if (Phone.player("mode") == 8) {
                last = System.currentTimeMillis();
                if (first == -1) {
                    first = last;
                }
            }
            Thread.sleep(2);
        }
        display.keyReleased(Phone.FIRE);
        assertTrue("the attack on the switch lasts its frames", first != -1 && last - first >= 80);
    }

    /** Wound up by hits and stood on, the spring throws the player up. */
    @Test
    public void c_woundSpringThrowsThePlayerUp() throws Exception {
        Phone.walkTo(866); // on the left edge of the spring at x 870, facing it
        int top = Phone.player("posY");
        for (int i = 0; i < 10 && top > 200; i++) {
            Phone.press(Phone.FIRE);
            for (int j = 0; j < 20; j++) {
                top = Math.min(top, Phone.player("posY"));
                Thread.sleep(20);
            }
        }
        assertTrue("thrown well above a jump's height, top " + top, top < 200);
    }

    /** Walks right for a second and a half, or until the player reaches x; gives posX. */
    private static int walkRightUntil(int x) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.RIGHT);
        long end = System.currentTimeMillis() + 1500;
        while (Phone.player("posX") < x && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        display.keyReleased(Phone.RIGHT);
        Thread.sleep(300);
        return Phone.player("posX");
    }

    private static void setPlayerX(int x) throws Exception {
        Phone.set(Phone.get("player"), "posX", new Integer(x));
        Phone.set(Phone.get("player"), "nextX", new Integer(x));
    }
}
