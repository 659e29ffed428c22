/*
 * Plays stage mode through keys and board layouts. It covers a new game that starts at stage 0
 * with the tutorial question, the tutorial's four steps, one sucked and shot run, five levels won
 * by filling energy, and a lost game. tilesOnBoard counts the non-null cells of every column of
 * the game's tiles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StageTest {

    private static int tilesOnBoard() {
        int n = 0;
        for (Object[] column : (Object[][]) Phone.get(Phone.game(), "tiles")) {
            for (Object t : column) {
                n += t == null ? 0 : 1;
            }
        }
        return n;
    }

    @Test
    public void newGameLoadsStageOneAndAsksForTheTutorial() {
        Phone.levelSelect();
        assertEquals(0, Phone.num(Phone.game().getClass(), "stage"));
        Phone.key(Phone.SELECT);
        // State 9 comes first while the level loads, then the tutorial question, state 14.
        Phone.waitState(9);
        Phone.waitState(14);
        Phone.key(Phone.NO);
        Phone.waitState(6);
        Phone.waitFor("elements on the board", () -> tilesOnBoard() > 0);
    }

    @Test
    public void tutorialStepsFollowTheKeysAndTheRightSoftKeyStartsPlay() {
        Phone.levelSelect();
        Phone.key(Phone.SELECT);
        Phone.waitState(14);
        Phone.key(Phone.YES);
        Phone.waitState(15);
        // helpStep goes up by one for each of these keys in order, and each key is pressed only
        // once the character stands.
        int[] keys = {Phone.LEFT, Phone.RIGHT, Phone.SELECT, Phone.UP};
        for (int step = 0; step < 4; step++) {
            assertEquals(step, Phone.num(Phone.game(), "helpStep"));
            Phone.idle();
            Phone.key(keys[step]);
        }
        assertEquals(4, Phone.num(Phone.game(), "helpStep"));
        Phone.key(Phone.NO);
        Phone.waitState(6);
    }

    @Test
    public void suckingAndShootingARunOfThreeClearsIt() {
        Phone.stagePlay();
        Object game = Phone.game();
        Object cursor = Phone.cursor();
        Phone.board(Phone.RUNS);
        Phone.moveTo(1);
        Phone.moveTo(2);
        // Column 2 of RUNS holds kind 2 in rows 1 to 3. Selecting takes all three into
        // pendingTiles and empties their cells at once.
        Phone.key(Phone.SELECT);
        assertEquals(2, Phone.num(cursor, "pendingMove"));
        assertEquals(3, ((java.util.Vector<?>) Phone.get(game, "pendingTiles")).size());
        Object[] column = ((Object[][]) Phone.get(game, "tiles"))[2];
        assertNull(column[1]);
        Phone.idle();
        Phone.key(Phone.UP);
        // The clear shows when scoreMultiplier reaches 1, and the run of three adds 300 to
        // totalScore.
        Phone.waitFor("the clear", () -> Phone.num(game, "scoreMultiplier") == 1);
        assertEquals(300, Phone.num(game.getClass(), "totalScore"));
        Phone.waitFor("the cleared elements to leave", () -> column[1] == null && column[2] == null && column[3] == null);
        assertEquals(-1, Phone.num(cursor, "pendingMove"));
    }

    @Test
    public void fullEnergyEndsALevelAndFiveLevelsUnlockTheNextStage() {
        Phone.stagePlay();
        Object game = Phone.game();
        Class<?> canvas = game.getClass();
        // There are 56 clears in all. One RUNS board gives six runs, in columns 2 to 7, so it is
        // laid again every sixth shot and at each level's first shot. Even sweeps shoot columns 2
        // to 7 and odd sweeps 7 to 2; for example, clear 7 has sweep 1 and j 1, so it shoots
        // column 6.
        int[] clearsPerLevel = {5, 8, 10, 15, 18};
        int clears = 0;
        for (int level = 0; level < 5; level++) {
            assertEquals(level, Phone.num(game, "levelIndex"));
            for (int i = 0; i < clearsPerLevel[level]; i++, clears++) {
                int sweep = clears / 6, j = clears % 6;
                if (j == 0 || i == 0) {
                    Phone.board(Phone.RUNS);
                }
                Phone.shoot(sweep % 2 == 0 ? 2 + j : 7 - j);
            }
            Phone.waitState(18);
            if (level == 0) {
                // Level 0 took five clears of 300, hence diffScore 1500.
                Phone.waitFor("the level's total", () -> Phone.num(game, "diffScore") == 1500);
                assertEquals(15, Phone.num(game, "bonusPoints"));
            }
            // unlockedStages stays 0 at every level end and becomes 1 only after the fifth level.
            assertEquals(0, Phone.num(canvas, "unlockedStages"));
            Phone.key(Phone.YES);
        }
        Phone.waitState(-1);
        assertEquals(1, Phone.num(canvas, "unlockedStages"));
        // Up cannot go below stage 0, down picks the newly unlocked stage 1, and select plays it.
        Phone.key(Phone.UP);
        assertEquals(0, Phone.num(canvas, "stage"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num(canvas, "stage"));
        Phone.key(Phone.SELECT);
        Phone.waitState(6);
        assertEquals(1, Phone.num(canvas, "stage"));
    }

    @Test
    public void aNewRowIntoTheBottomRowEndsTheGame() {
        Phone.stagePlay();
        Phone.board(Phone.FULL);
        // Retrying with the left soft key reloads the level through states 9 and 14. Losing again
        // and taking the right soft key ends at the main menu with totalScore 0.
        Phone.waitState(8);
        Phone.key(Phone.YES);
        Phone.waitState(9);
        Phone.waitState(14);
        Phone.key(Phone.NO);
        Phone.waitState(6);
        Phone.board(Phone.FULL);
        Phone.waitState(8);
        Phone.key(Phone.NO);
        Phone.waitState(-3);
        assertEquals(0, Phone.num(Phone.game().getClass(), "totalScore"));
    }
}
