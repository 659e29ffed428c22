/*
 * Drives the pause menu (state 1), which the left soft key opens during play (state 6). It covers
 * the menu's rows, the screen each row opens, an interruption from the system, and the main menu
 * after a game lost with the pause menu left at different rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

    private static int row() {
        return Phone.num(Phone.game(), "pauseRow");
    }

    @Test
    public void thePauseMenuResumesOpensHelpAndSettingsAndReturnsToTheMainMenu() {
        Phone.stagePlay();
        Phone.key(Phone.YES);
        Phone.waitState(1);
        // The menu opens on row 2, the row that resumes play, and up and down move one row at a
        // time.
        assertEquals(2, row());
        Phone.key(Phone.DOWN);
        assertEquals(3, row());
        Phone.key(Phone.UP);
        assertEquals(2, row());
        Phone.key(Phone.SELECT);
        Phone.waitState(6);

        Phone.key(Phone.YES);
        Phone.waitState(1);
        // Two downs from row 2 open state 3. Back in state 1, one down opens state 2 and two ups
        // open state 13, and the right soft key returns to state 1 each time.
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.waitState(3);
        Phone.key(Phone.NO);
        Phone.waitState(1);
        Phone.keys(Phone.DOWN, Phone.SELECT);
        Phone.waitState(2);
        Phone.key(Phone.NO);
        Phone.waitState(1);
        Phone.keys(Phone.UP, Phone.UP, Phone.SELECT);
        Phone.waitState(13);
        Phone.key(Phone.NO);
        Phone.waitState(1);
        Phone.key(Phone.SELECT);
        Phone.waitState(13);
        // In state 13 the left soft key leaves the level for the main menu, while the right one
        // went back to the pause menu.
        Phone.key(Phone.YES);
        Phone.waitState(-3);
    }

    /** Pauses, moves down to a row, resumes with the right soft key, then loses the game. */
    private static void leaveThePauseMenuAtARowAndLose(int downs) {
        Phone.key(Phone.YES);
        Phone.waitState(1);
        for (int i = 0; i < downs; i++) {
            Phone.key(Phone.DOWN);
        }
        // The right soft key resumes play whichever row is marked.
        Phone.key(Phone.NO);
        Phone.waitState(6);
        Phone.board(Phone.FULL);
        Phone.waitState(8);
        Phone.key(Phone.NO);
        Phone.waitState(-3);
    }

    @Test
    public void helpAndSettingsOfTheMainMenuReturnToItWhateverRowThePauseMenuWasLeftAt() {
        Phone.stagePlay();
        leaveThePauseMenuAtARowAndLose(2);
        MenuTest.turn(Phone.LEFT, 3);
        Phone.key(Phone.SELECT);
        Phone.waitState(3);
        Phone.key(Phone.NO);
        Phone.waitState(-3);

        // Right from entry 3 wraps to entry 0, the start game entry, for the second game.
        MenuTest.turn(Phone.RIGHT, 0);
        Phone.newStageGame();
        Phone.firstLevel();
        leaveThePauseMenuAtARowAndLose(3);
        MenuTest.turn(Phone.LEFT, 3);
        MenuTest.turn(Phone.LEFT, 2);
        Phone.key(Phone.SELECT);
        Phone.waitState(2);
        Phone.key(Phone.NO);
        Phone.waitState(-3);
    }

    @Test
    public void anInterruptionPausesTheGameUntilTheCentreKey() throws Exception {
        Phone.stagePlay();
        Object game = Phone.game();
        MIDletAccess system = MIDletBridge.getMIDletAccess(Phone.midlet);
        // pauseApp runs on the event thread as the system would call it, and the game answers by
        // setting paused and showing its pause menu.
        Phone.sync(system::pauseApp);
        assertTrue((Boolean) Phone.get(game, "paused"));
        assertEquals(1, Phone.state());
        system.startApp();
        // The first centre key only clears paused and keeps the pause menu, and the second one, on
        // row 2, resumes play.
        Phone.key(Phone.SELECT);
        assertFalse((Boolean) Phone.get(game, "paused"));
        assertEquals(1, Phone.state());
        Phone.key(Phone.SELECT);
        Phone.waitState(6);
    }
}
