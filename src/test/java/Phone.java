import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the game as a player does: starts IMidlet in MicroEmulator (headless, 320x240),
 * presses keys and taps on the current canvas through the emulator's event queue, and reads
 * the running game's fields (its classes live in the emulator's class loader).
 */
final class Phone {
    /**
     * Key codes as MicroEmulator reports them: soft keys -6 and -7, centre -5, then up, down,
     * left, right.
     */
    static final int YES = -6, NO = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MIDlet midlet;

    /** Under a row of kind 9, a run of three in every column, neighbours of other kinds. */
    static final String[] RUNS = {"99999999999", "01230123012", "01230123012", "01230123012"};
    /** Six full rows: the next new row pushes elements into the bottom row. */
    static final String[] FULL = {"01230123012", "12301230123", "23012301230",
        "30123012301", "01230123012", "12301230123"};

    /** Starts a fresh MIDlet (fresh statics, empty record store) and waits for the sound question. */
    static void start() {
        Headless.main(new String[] {"--resizableDevice", "320", "240", "IMidlet"});
        // Screens are matched by class name because the game's classes come from the emulator's
        // class loader, not the test's.
        waitFor("the sound question", () -> name(screen()).equals("GameLoader"));
        // Read only once the sound question shows, so it is the instance just started.
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game, answers the sound question and waits for the title screen. */
    static Object startGame(boolean sound) {
        start();
        key(sound ? YES : NO);
        waitFor("the game canvas", () -> name(screen()).equals("PuzzleCanvas"));
        return screen();
    }

    static void mainMenu() {
        startGame(false);
        key(SELECT);
        waitState(-3);
    }

    /** Main menu, start game, stage mode, new game: the level select of stage 1. */
    static void levelSelect() {
        mainMenu();
        newStageGame();
    }

    /** From the main menu: start game, stage mode, new game. */
    static void newStageGame() {
        keys(SELECT, SELECT, SELECT);
        waitState(-1);
    }

    /** The first level of stage 1, past the tutorial question. */
    static void stagePlay() {
        levelSelect();
        firstLevel();
    }

    /** From the level select: the first level, past the tutorial question. */
    static void firstLevel() {
        key(SELECT);
        waitState(14);
        key(NO);
        waitState(6);
    }

    static Object cursor() {
        return get(game(), "cursor");
    }

    static void idle() {
        waitFor("the character to stand", () -> num(cursor(), "state") == 0);
    }

    static void moveTo(int column) {
        while (num(cursor(), "column") != column) {
            key(num(cursor(), "column") < column ? RIGHT : LEFT);
            idle();
        }
    }

    /** Sucks the bottom run of the column and shoots it back; waits until that is settled. */
    static void shoot(int column) {
        moveTo(column);
        key(SELECT);
        idle();
        key(UP);
        // Stop waiting once the game leaves state 6 too, since a shot that ends the level never
        // settles in play.
        waitFor("the shot to settle", () -> state() != 6
                || num(cursor(), "state") == 0 && ((java.util.Vector<?>) get(game(), "pendingTiles")).isEmpty());
    }

    static Object screen() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    static String name(Object o) {
        return o == null ? "" : o.getClass().getName();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses a key, holds it for about two frames, releases it. */
    static void key(int code) {
        DisplayAccess display = display();
        display.keyPressed(code);
        // A shorter press can fall between frames and never be seen by the game.
        pause(250);
        display.keyReleased(code);
        // Skipped when the key ended the MIDlet; otherwise the empty task waits until the key has
        // been handled.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            sync(() -> { });
        }
    }

    static void keys(int... codes) {
        for (int c : codes) {
            key(c);
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync(() -> { });
    }

    /** Runs r on the emulator's event thread, between two frames of the game. */
    static void sync(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // An array so the event-thread task can hand its failure back to the test thread.
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                // Failures are rethrown on the test thread, so JUnit reports them instead of the
                // emulator swallowing them.
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            // Bounded, so a stuck event thread fails the test instead of hanging it.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** The game's state (its screen number). */
    static int state() {
        return num(game(), "state");
    }

    static Object game() {
        Object s = screen();
        if (!name(s).equals("PuzzleCanvas")) {
            throw new AssertionError("not in the game: " + name(s));
        }
        return s;
    }

    static Object get(Object target, String field) {
        try {
            // A Class target means a static field, read with a null receiver.
            return field(target, field).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String field) {
        return ((Number) get(target, field)).intValue();
    }

    static void set(Object target, String field, Object value) {
        try {
            field(target, field).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            // Only fields declared on that exact class are found, not inherited ones.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** A new element of the given kind, made by the game's own Actor class. */
    static Object actor(int kind) {
        try {
            Object g = game();
            // Loaded through the game's class loader so the element is of the same Actor class the
            // board holds.
            Class<?> a = g.getClass().getClassLoader().loadClass("Actor");
            return a.getConstructor(g.getClass(), int.class).newInstance(g, kind);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lays out the board between two frames: each string is a row, top first, one character
     * a column, a digit the element's kind, anything else an empty cell.
     */
    static void board(String... rows) {
        sync(() -> {
            Object[][] tiles = (Object[][]) get(game(), "tiles");
            // tiles is indexed [column][row], 11 by 7; every cell is overwritten, so board("0")
            // leaves only column 0, row 0 filled.
            for (int c = 0; c < 11; c++) {
                for (int r = 0; r < 7; r++) {
                    char ch = r < rows.length && c < rows[r].length() ? rows[r].charAt(c) : '.';
                    tiles[c][r] = Character.isDigit(ch) ? actor(ch - '0') : null;
                }
            }
        });
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // Generous because loading screens and animations run at the emulator's own frame rate.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    static void waitState(int state) {
        waitFor("state " + state, () -> state() == state);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
