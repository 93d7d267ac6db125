/*
 * Checks a bounded undo/redo history. push records a state and clears redo. undo and redo take the
 * current state, return the stored one and move the current state onto the opposite stack. The
 * oldest entries are dropped past the limit, and null pushes or empty stacks change nothing.
 */
package cloud.tellevel.photomaster.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HistoryStackTest {

    @Test
    public void pushBeyondLimitEvictsOldest() {
        HistoryStack<String> history = new HistoryStack<>(2);
        history.push("A");
        history.push("B");
        // With a limit of 2, pushing C drops A, so the undo stack holds B and C.
        history.push("C");
        assertEquals(2, history.undoSize());
        // Undo hands back C and keeps D on the redo stack.
        assertEquals("C", history.undo("D"));
        assertEquals("B", history.undo("C"));
        // The undo stack is now empty, so null comes back and B is not added to redo, which still
        // holds D and C.
        assertNull(history.undo("B"));
        assertEquals(2, history.redoSize());
    }

    @Test
    public void undoRedoRoundTripStaysWithinLimit() {
        HistoryStack<String> history = new HistoryStack<>(2);
        history.push("A");
        history.push("B");
        assertEquals("B", history.undo("C"));
        // Redo puts B back on the undo stack, which fills it to the limit of 2 again.
        assertEquals("C", history.redo("B"));
        assertEquals(2, history.undoSize());
        assertEquals(0, history.redoSize());
        assertNull(history.redo("C"));
        assertEquals("B", history.undo("C"));
        // The earlier redo did not evict A, because undo had freed a slot first.
        assertEquals("A", history.undo("B"));
    }

    @Test
    public void newPushClearsRedo() {
        HistoryStack<String> history = new HistoryStack<>(3);
        history.push("A");
        history.undo("B");
        assertTrue(history.canRedo());
        history.push("C");
        assertFalse(history.canRedo());
    }

    @Test
    public void nullsAndEmptyStacksChangeNothing() {
        HistoryStack<String> history = new HistoryStack<>(1);
        // A null push is ignored, so there is nothing to undo.
        history.push(null);
        assertFalse(history.canUndo());
        assertNull(history.undo("A"));
        assertFalse(history.canRedo());
    }

    @Test(expected = IllegalArgumentException.class)
    public void limitBelowOneIsRefused() {
        new HistoryStack<String>(0);
    }
}
