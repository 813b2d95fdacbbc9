package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegionTest {

    /**
     * With quest 1 taken, the world map refuses region 4 (its quest is not active) and enters
     * region 2: map 11, its exit to boss map 17, whose boss strikes as the player comes, stays on
     * the ground in the action 4 that follows, falls to the player's attacks, completes quest 1,
     * adds pet 2 and opens the way back to the hub.
     */
    @Test
    public void a_laterRegionIsEnteredAndItsBossCompletesItsQuest() throws Exception {
        Phone.toHub();
        // Stand-ins for progress a player earns: quest 0 done (map 10's boss) and quest 1 taken
        // from the elder (Phone.toWorldMap raises the hub's exit hint that choosing a pet raises).
        Class stage = Phone.load("act_02.Stage");
        Field states = stage.getDeclaredField("states");
        states.setAccessible(true);
        Array.setByte(states.get(null), 0, (byte) 1);
        Array.setByte(states.get(null), 1, (byte) 0);
        stage.getMethod("setIndex", new Class[] {int.class}).invoke(null, new Object[] {new Integer(1)});
        assertTrue("world map", Phone.toWorldMap());
        Phone.press(Phone.UP);
        assertEquals(25, Phone.number("gameMode"));
        Phone.press(Phone.FIRE);
        assertFalse("region 4 refuses", Phone.waitFor("currentState", 15, 1500));
        assertEquals(18, Phone.number("currentScene"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue("region 2's first map loads", Phone.waitFor("gameMode", 11, 5000));
        assertTrue(Phone.waitFor("currentState", 9, 10000));
        Phone.walkTo(608);
        assertTrue("its exit leads to the boss map", Phone.waitFor("gameMode", 17, 5000));
        assertTrue(Phone.waitFor("currentState", 9, 10000));
        assertTrue(Phone.waitFor("currentScene", 0, 10000));
        Object boss = Phone.boss();
        assertNotNull("a boss", boss);
        Phone.beat(boss);
        Method getState = stage.getMethod("getState", new Class[] {int.class});
        assertEquals("the boss's defeat completes quest 1", 1,
                ((Number) getState.invoke(null, new Object[] {new Integer(1)})).intValue());
        assertTrue("the way back opens", ((Boolean) Phone.get(Array.get(Phone.get("mapObjects"), 0), "active")).booleanValue());
        assertTrue("the new-pet notice", Phone.waitFor("currentScene", 24, 10000));
        assertEquals("it adds pet 2", 1, Array.getByte(Phone.get("petUnlocked"), 2));
        Phone.waitFor("currentScene", 0, 10000); // the notice closes by itself
        Phone.walkTo(484);
        assertTrue("the way back leads to the hub", Phone.waitFor("gameMode", 0, 5000));
    }

    /**
     * Back on the hub after a_: the bosses of maps 10, 24, 41 and 49, each beaten, add pets 1, 3,
     * 4 and 5 (map 17's added pet 2) and show the new-pet notice, with no error logged; the pet
     * keeper then lets each of the five be chosen.
     */
    @Test
    public void b_eachBossAddsTheNextPet() throws Exception {
        final StringBuffer log = new StringBuffer();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                log.append(event.getMessage()).append('\n');
            }
        });
        Class stage = Phone.load("act_02.Stage");
        Field states = stage.getDeclaredField("states");
        states.setAccessible(true);
        int[][] bosses = {{10, 0, 1}, {24, 2, 3}, {41, 4, 4}, {49, 5, 5}}; // map, quest, pet
        for (int i = 0; i < bosses.length; i++) {
            // Stand-ins for the regions played before: the quests before this one done, this one
            // taken from the elder.
            for (int quest = 0; quest < 8; quest++) {
                Array.setByte(states.get(null), quest, (byte) (quest < bosses[i][1] ? 1 : quest == bosses[i][1] ? 0 : -1));
            }
            stage.getMethod("setIndex", new Class[] {int.class}).invoke(null, new Object[] {new Integer(bosses[i][1])});
            assertTrue(Phone.toMap(bosses[i][0])); // what its region's level exit leads to
            assertTrue(Phone.waitFor("currentScene", 0, 10000));
            Phone.beat(Phone.boss());
            assertTrue("the new-pet notice", Phone.waitFor("currentScene", 24, 10000));
            assertEquals("map " + bosses[i][0] + "'s boss adds pet " + bosses[i][2], 1,
                    Array.getByte(Phone.get("petUnlocked"), bosses[i][2]));
            Phone.waitFor("currentScene", 0, 10000);
        }
        assertEquals("no error logged", -1, log.toString().indexOf(" ex = "));
        assertTrue(Phone.toMap(0)); // the way back
        Phone.talkAt(356);
        assertTrue("pet select", Phone.waitFor("currentScene", 22, 3000));
        Thread.sleep(500);
        // Each key moves the cursor on the three-wide grid to the next pet: 1, 2, 5, 4, 3.
        int[][] moves = {{Phone.RIGHT, 1}, {Phone.RIGHT, 2}, {Phone.DOWN, 5}, {Phone.LEFT, 4}, {Phone.LEFT, 3}};
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i][0]);
            Phone.press(Phone.FIRE);
            assertEquals("pet " + moves[i][1] + " is chosen", moves[i][1],
                    ((Number) Phone.get(Phone.get("pet"), "petSlot")).intValue());
            Thread.sleep(1000); // the chosen notice goes back to the grid
        }
    }
}
