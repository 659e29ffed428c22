/*
 * Checks the first screen's answer. Answering no leaves soundOn false in the game, which opens on
 * state -4 until a key brings the main menu. A system pause and restart while the question is
 * shown still lets the right soft key answer it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void theSoundAnswerReachesTheGameAndAKeyOpensTheMainMenu() {
        Object game = Phone.startGame(false);
        assertFalse((Boolean) Phone.get(game, "soundOn"));
        assertEquals(-4, Phone.state());
        Phone.key(Phone.SELECT);
        Phone.waitState(-3);
    }

    @Test
    public void aPauseWhileTheSoundQuestionIsShownLeavesItToBeAnswered() throws Exception {
        Phone.start();
        MIDletAccess system = MIDletBridge.getMIDletAccess(Phone.midlet);
        Phone.sync(system::pauseApp);
        system.startApp();
        Phone.key(Phone.NO);
        Phone.waitFor("the game canvas", () -> Phone.name(Phone.screen()).equals("PuzzleCanvas"));
        assertEquals(-4, Phone.state());
    }
}
