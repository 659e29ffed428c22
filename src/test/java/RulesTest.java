/*
 * Checks the rules directly rather than through keys: Actor kind compatibility, flood fill and the
 * shot count on a board laid out by Phone.board, the save and load round trip of both record
 * stores, and Animation's tick counting. The board and store checks run on the emulator's event
 * thread through Phone.sync and reach private members by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on: compatible kinds, groups on the board, the stores, animation. */
public class RulesTest {

    @Test
    public void kindsAreCompatibleByColourWithEightWildAndNineAlone() {
        for (int a = 0; a < 10; a++) {
            for (int b = 0; b < 10; b++) {
                // Kind 8 matches every kind, 9 matches only 9, and kinds below 8 match when equal
                // modulo 4. For example, 1 matches 5, 1 does not match 2, and 9 does not match 0.
                boolean expected = a == 8 || b == 8 || a == 9 && b == 9 || a < 8 && b < 8 && a % 4 == b % 4;
                assertEquals(a + " with " + b, expected, new Actor(null, a).isCompatible(b));
            }
        }
    }

    private static Object call(Object target, String name, Object... args) {
        // Takes the first declared method with that name whatever its parameters, so the name must
        // not be overloaded in the class; inherited methods are not searched.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static int flood(Object game, int column, int row, int kind) {
        call(game, "resetGrid");
        return (Integer) call(game, "floodFill", column, row, kind, -1);
    }

    @Test
    public void groupsCountConnectedCompatibleElementsOnly() {
        Object game = Phone.startGame(false);
        Phone.board("0481512", "09.211.", "0.2211.", "4..5...");
        Phone.sync(() -> {
            // From (0, 0) the fill takes the 0s of column 0 and the 4 in row 3, plus the 4 and the
            // wild 8 along row 0. It stops at the 1, the 9 and empty cells, giving 6 elements.
            assertEquals(6, flood(game, 0, 0, 0));
            // (1, 1) holds a 9, which kind 0 does not match, and (10, 6) is empty, so both give 0.
            assertEquals(0, flood(game, 1, 1, 0));
            assertEquals(0, flood(game, 10, 6, 0));
            // The 2 at (3, 1) joins the 2s at (2, 2) and (3, 2); the 5 below is 1 modulo 4, so the
            // count is 3.
            assertEquals(3, flood(game, 3, 1, 2));

            // a shot landing at (column, row): the run of compatible elements above it counts
            Phone.set(game, "mixedGroup", false);
            // Columns 4 and 5 both count rows 0 and 1 above row 2. The only difference is the 5 at
            // the top of column 4, which is what sets mixedGroup. Row 0 of column 6 has nothing
            // above it, hence 0.
            assertEquals(2, call(game, "countSelectableTiles", 4, 2, 1));
            assertTrue((Boolean) Phone.get(game, "mixedGroup"));
            Phone.set(game, "mixedGroup", false);
            assertEquals(2, call(game, "countSelectableTiles", 5, 2, 1));
            assertFalse((Boolean) Phone.get(game, "mixedGroup"));
            assertEquals(0, call(game, "countSelectableTiles", 6, 0, 1));

            // elements already clearing are no longer part of a group
            Object[][] tiles = (Object[][]) Phone.get(game, "tiles");
            // Marking the 0 at (0, 1) cuts column 0 off, leaving only (0, 0), the 4 and the 8.
            call(tiles[0][1], "setState", 3);
            assertEquals(3, flood(game, 0, 0, 0));
        });
    }

    @Test
    public void whatTheStoresSaveLoadRestores() {
        Object game = Phone.startGame(false);
        Class<?> canvas = game.getClass();
        Phone.sync(() -> {
            try {
                String[][] stores = {{"ProgressStore", "unlockedStages", "stage"},
                    {"ScoreStore", "totalScore", "score1", "score2", "score3", "score4", "bestScore"}};
                for (String[] s : stores) {
                    // Each store is loaded from the game's class loader, so it acts on the same
                    // statics as the running canvas, and a fresh store has no record.
                    Object store = canvas.getClassLoader().loadClass(s[0]).getConstructor().newInstance();
                    assertNull(call(store, "readRecord"));
                    for (int i = 1; i < s.length; i++) {
                        // Each field gets 10 + i, for example unlockedStages 11 and stage 12,
                        // before it is saved, zeroed and loaded back.
                        Phone.set(canvas, s[i], 10 + i);
                    }
                    call(store, "save");
                    for (int i = 1; i < s.length; i++) {
                        Phone.set(canvas, s[i], 0);
                    }
                    call(store, "load");
                    for (int i = 1; i < s.length; i++) {
                        assertEquals(s[i], 10 + i, Phone.num(canvas, s[i]));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void animationsStopAtTheLastFrameOrWrapToTheFirst() {
        SpriteSheet sheet = new SpriteSheet();
        // Sequence 1 shows frame 0 for two ticks and frame 1 for one.
        sheet.sequences = new short[][] {{0}, {0, 1}};
        sheet.sequenceTimes = new short[][] {{1}, {2, 1}};
        Animation once = new Animation(sheet);
        once.setSequence(1);
        boolean[] ends = new boolean[4];
        for (int i = 0; i < 4; i++) {
            ends[i] = once.advanceOnce();
        }
        assertFalse(ends[0] || ends[1]);
        // advanceOnce reports the end from the third tick (2 + 1) and keeps reporting it.
        // advanceLoop reports a wrap at ticks 3 and 6, once every three ticks.
        assertTrue(ends[2] && ends[3]);

        Animation loop = new Animation(sheet);
        loop.setSequence(1);
        boolean[] wraps = new boolean[6];
        for (int i = 0; i < 6; i++) {
            wraps[i] = loop.advanceLoop();
        }
        assertFalse(wraps[0] || wraps[1] || wraps[3] || wraps[4]);
        assertTrue(wraps[2] && wraps[5]);
    }

    @Test
    public void aSpriteLeavesTheWholeLandscapeScreenToDrawOn() {
        Phone.start();
        Phone.sync(() -> {
            Image screen = Image.createImage(320, 240);
            Graphics g = screen.getGraphics();
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; a red fill near the bottom-right corner
            // afterwards must still reach the image.
            SpriteSheet.drawRegion(g, Image.createImage(4, 4), 0, 0, 4, 4, 0, 10, 10, 20);
            g.setColor(0xff0000);
            g.fillRect(300, 200, 10, 10);
            int[] pixel = new int[1];
            screen.getRGB(pixel, 0, 1, 305, 205, 1, 1);
            assertEquals(0xff0000, pixel[0] & 0xffffff);
        });
    }
}
