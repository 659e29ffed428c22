/*
 * Plays one survival game. A run shot at difficulty 3 scores 450, losing puts that score first in
 * the ranking, and the ranking screen (state 4) reads the table back from the record store rather
 * than from memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SurvivalTest {

    @Test
    public void survivalScoreEntersTheRankingReadBackFromTheStore() {
        Phone.mainMenu();
        // Start game, then the second mode, opens state 0; two downs and select start a game with
        // difficulty 3 and stage -1.
        Phone.keys(Phone.SELECT, Phone.DOWN, Phone.SELECT);
        Phone.waitState(0);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        // the system repaints the loading screen on top of the game's own frames
        Object game = Phone.game();
        while (Phone.state() == 9) {
            ((Canvas) game).repaint();
            ((Canvas) game).serviceRepaints();
        }
        Phone.waitState(6);
        assertNotNull(Phone.get(game, "lostGameImage"));
        Class<?> canvas = game.getClass();
        assertEquals(-1, Phone.num(canvas, "stage"));
        assertEquals(3, Phone.num(canvas, "difficulty"));

        Phone.board(Phone.RUNS);
        Phone.shoot(2);
        // The run of three scores 450 here, and scoreMultiplier is back at 0 once the shot has
        // settled.
        assertEquals(450, Phone.num(game, "bonusScore"));
        assertEquals(0, Phone.num(game, "scoreMultiplier"));

        Phone.board(Phone.FULL);
        Phone.waitState(8);
        // The lost game writes 450 into score1.
        Phone.waitFor("the top five", () -> Phone.num(canvas, "score1") == 450);
        Phone.key(Phone.NO);
        Phone.waitState(-3);

        // forget the table in memory: the ranking screen must read it from the record store
        for (String s : new String[] {"score1", "score2", "score3", "score4", "bestScore"}) {
            Phone.set(canvas, s, 7);
        }
        Phone.key(Phone.RIGHT);
        Phone.waitFor("the ranking entry", () -> Phone.num(Phone.get(game, "sprites"), "selected") == 1);
        Phone.key(Phone.SELECT);
        Phone.waitState(4);
        // Every 7 was replaced: score1 holds the saved 450 and the rest hold the store's zeros.
        assertEquals(450, Phone.num(canvas, "score1"));
        for (String s : new String[] {"score2", "score3", "score4", "bestScore"}) {
            assertEquals(0, Phone.num(canvas, s));
        }
    }
}
