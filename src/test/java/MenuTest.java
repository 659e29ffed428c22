/*
 * Walks the main menu: its four entries turn with left and right and wrap around, select opens
 * each entry's screen, and the right soft key comes back to state -3. It also switches the sound
 * on the settings screen, opens and leaves the about and help pages, and checks that quitting
 * either asks first or ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    private static int selected() {
        return Phone.num(Phone.get(Phone.game(), "sprites"), "selected");
    }

    /** Right or left on the main menu, once the icon has settled on the next entry. */
    static void turn(int key, int entry) {
        Phone.key(key);
        // The icon turns over several frames, so the wait is on the sprite's selected entry, and
        // only then is menuSelection checked to agree with it.
        Phone.waitFor("entry " + entry, () -> selected() == entry);
        assertEquals(entry, Phone.num(Phone.game(), "menuSelection"));
    }

    @Test
    public void arrowsChooseAnEntryAndSelectOpensItsScreen() {
        Phone.mainMenu();
        turn(Phone.RIGHT, 1);
        turn(Phone.LEFT, 0);
        // The screen each entry opens: entry 0 gives -2, 1 gives 4, 2 gives 2 and 3 gives 3.
        int[] screens = {-2, 4, 2, 3};
        for (int entry = 0; entry < 4; entry++) {
            Phone.key(Phone.SELECT);
            Phone.waitState(screens[entry]);
            Phone.key(Phone.NO);
            Phone.waitState(-3);
            // From entry 3, (3 + 1) % 4 is 0, so right wraps back to the first entry.
            turn(Phone.RIGHT, (entry + 1) % 4);
        }
    }

    @Test
    public void settingsTurnTheMusicOnAndOff() {
        Phone.mainMenu();
        turn(Phone.LEFT, 3);
        turn(Phone.LEFT, 2);
        Phone.key(Phone.SELECT);
        Phone.waitState(2);
        Object game = Phone.game();
        // Sound was answered no in startGame, so the arrow starts at 2; right moves it to 1 and
        // turns sound on, and left moves it back and turns sound off.
        assertEquals(2, Phone.num(game, "arrowPosition"));
        Phone.key(Phone.RIGHT);
        assertTrue((Boolean) Phone.get(game, "soundOn"));
        assertEquals(1, Phone.num(game, "arrowPosition"));
        Phone.key(Phone.LEFT);
        assertFalse((Boolean) Phone.get(game, "soundOn"));
        assertEquals(2, Phone.num(game, "arrowPosition"));
        Phone.key(Phone.NO);
        Phone.waitState(-3);
    }

    @Test
    public void aboutAndHelpOpenFromTheirMenuAndReturnToIt() {
        Phone.mainMenu();
        turn(Phone.LEFT, 3);
        Phone.key(Phone.SELECT);
        Phone.waitState(3);
        Phone.key(Phone.SELECT);
        Phone.waitState(11);
        Phone.key(Phone.NO);
        Phone.waitState(3);
        Phone.keys(Phone.DOWN, Phone.SELECT);
        Phone.waitState(12);
        Phone.key(Phone.NO);
        Phone.waitState(3);
        Phone.key(Phone.NO);
        Phone.waitState(-3);
    }

    @Test
    public void quitAsksFirstAndTheMoreGamesPagesEndTheMidlet() {
        Phone.mainMenu();
        Phone.key(Phone.NO);
        Phone.waitState(10);
        Phone.key(Phone.NO);
        Phone.waitState(-3);
        Phone.keys(Phone.NO, Phone.YES);
        Phone.waitState(20);
        Phone.key(Phone.NO);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);

        Phone.mainMenu();
        Phone.key(Phone.YES);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
