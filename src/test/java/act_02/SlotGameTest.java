/*
 * Drives the running game from the hub into the dealer's slot game: one ticket is written into the
 * player's parts by reflection, fire starts a spin and then stops the three reels in turn, and
 * right soft returns to play; each step waits on the scene number the game reports.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;

public class SlotGameTest {

    /** With a ticket, the dealer's dialog opens the reels; 5 spins, each further 5 stops a reel. */
    @Test
    public void dealerOpensTheReelsAndASpinUsesATicket() throws Exception {
        Phone.toHub();
        Phone.talkAt(130);
        // Entry 16 of the player's parts array carries the ticket count in its value field.
        Object ticket = Array.get(Phone.get(Phone.get("player"), "parts"), 16);
        Field value = ticket.getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.setShort(ticket, (short) 1); // a ticket picked up in play
        Phone.talkAt(436);
        assertTrue("slot game", Phone.waitFor("currentScene", 14, 3000));
        Thread.sleep(500);
        Phone.press(Phone.FIRE);
        assertTrue("the reels spin", ((Boolean) Phone.get("reelsSpinning")).booleanValue());
        assertEquals("one of the two spins a ticket gives is used", 1, Phone.number("ticketsLeft"));
        // Three fire presses spaced 700 ms apart, one per reel, the last deciding the prize.
        for (int reel = 0; reel < 3; reel++) {
            Thread.sleep(700);
            Phone.press(Phone.FIRE);
        }
        assertTrue("the third stop decides the result", ((Boolean) Phone.get("prizeWon")).booleanValue());
        Thread.sleep(3000);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("back to play", Phone.waitFor("currentScene", 0, 3000));
    }
}
