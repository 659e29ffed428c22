import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSoundAnswerReachesTheGameAndAKeyOpensTheMainMenu() {
        Object game = Phone.startGame(false);
        assertFalse((Boolean) Phone.get(game, "soundOn"));
        assertEquals(-4, Phone.state());
        Phone.key(Phone.SELECT);
        Phone.waitState(-3);
    }
}
