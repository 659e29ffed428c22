/*
 * Opens the second entry of the menu reached by two selects from the main menu, first with an
 * empty record store and then with a progress record. With the empty store it shows state 17, and
 * the right soft key returns to state 16. With the record it reaches level select (state -1) with
 * that progress loaded.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueRestoresSavedProgressOrSaysThereIsNone() {
        Phone.mainMenu();
        Phone.keys(Phone.SELECT, Phone.SELECT);
        Phone.waitState(16);
        Phone.keys(Phone.DOWN, Phone.SELECT);
        Phone.waitState(17);
        Phone.key(Phone.NO);
        Phone.waitState(16);

        // progress saved as ProgressStore writes it: unlocked stages, then the stage
        Phone.sync(() -> {
            try {
                RecordStore store = RecordStore.openRecordStore("newRecord2", true);
                store.addRecord(new byte[] {3, 2}, 0, 2);
                store.closeRecordStore();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Phone.key(Phone.SELECT);
        Phone.waitState(-1);
        Class<?> canvas = Phone.game().getClass();
        // Both values are read from the canvas class because they are static fields.
        assertEquals(3, Phone.num(canvas, "unlockedStages"));
        assertEquals(2, Phone.num(canvas, "stage"));
    }
}
