/*
 * Taps on the 320x240 main menu: the centre does nothing, bottom-right acts as the right soft key
 * (state 10), and bottom-left as the left one (state 20).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchTest {

    @Test
    public void tappingTheBottomCornersActsAsTheSoftKeys() {
        Phone.startGame(true);
        Phone.key(Phone.SELECT);
        Phone.waitState(-3);
        Phone.tap(160, 120);
        Phone.pause(300);
        assertEquals(-3, Phone.state());
        Phone.tap(300, 230);
        Phone.waitState(10);
        Phone.tap(10, 230);
        Phone.waitState(20);
    }
}
