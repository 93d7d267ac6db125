/*
 * Manages undo and redo stacks of states, while the caller holds the live state and passes it in
 * on each call. push records the state being replaced and empties redo. undo and redo each move
 * the passed-in current state onto the opposite stack and pop the state to show. Only the undo
 * stack is trimmed to the limit, by dropping its oldest entry, and evicted states are simply
 * released.
 */
package cloud.tellevel.photomaster.core;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Bounded undo/redo history. Holds up to {@code N} undo states, evicting the
 * oldest undo entry once the limit is exceeded.
 *
 * <ul>
 *     <li>{@link #push(Object)} commits the current state, making it undoable
 *         and clearing any pending redo (a fresh edit invalidates redo).</li>
 *     <li>{@link #undo(Object)} moves the current state onto the redo stack and
 *         returns the previous state to display.</li>
 *     <li>{@link #redo(Object)} moves the current state back onto the undo stack
 *         and returns the next state to display.</li>
 * </ul>
 * The "current" state is owned by the caller and passed in, so this class never
 * holds the live state itself — it only manages the two stacks.
 *
 * @param <T> state type (a {@code Bitmap} snapshot in the editor).
 */
public final class HistoryStack<T> {

    private final int limit;
    /**
     * Both deques use the last element as the top; the first element is the oldest, which is what
     * eviction removes.
     */
    private final Deque<T> undo = new ArrayDeque<>();
    private final Deque<T> redo = new ArrayDeque<>();

    public HistoryStack(int limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("History limit must be at least 1");
        }
        this.limit = limit;
    }

    public int limit() {
        return limit;
    }

    public int undoSize() {
        return undo.size();
    }

    public int redoSize() {
        return redo.size();
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    /**
     * Records {@code state} as undoable. Discards any redo chain
     * (a new edit branches history) and evicts the oldest undo entries beyond
     * {@link #limit()}. Null states are ignored.
     */
    public void push(T state) {
        if (state == null) {
            return;
        }
        undo.addLast(state);
        // For example, with limit 2, pushing A, B and C leaves [B, C]; A is dropped.
        while (undo.size() > limit) {
            undo.removeFirst();
        }
        // Clearing here means a new edit made after an undo discards the branch that could have
        // been redone.
        redo.clear();
    }

    /**
     * Undoes one step. {@code current} is the state being left; it is pushed to
     * the redo stack and the previous undo state is returned.
     *
     * @return the state to restore, or {@code null} if nothing to undo (in
     * which case nothing is mutated).
     */
    public T undo(T current) {
        if (undo.isEmpty()) {
            return null;
        }
        // A null current is not recorded, so a later redo cannot return to it.
        if (current != null) {
            redo.addLast(current);
        }
        // Continuing the example, undo(D) puts D on redo and returns C, leaving undo as [B].
        return undo.removeLast();
    }

    /**
     * Redoes one step. {@code current} is saved back to the undo stack and the
     * next redo state is returned.
     *
     * @return the state to restore, or {@code null} if nothing to redo (in
     * which case nothing is mutated).
     */
    public T redo(T current) {
        if (redo.isEmpty()) {
            return null;
        }
        if (current != null) {
            undo.addLast(current);
            // Re-adding current can overflow the undo stack, so it is trimmed again. undo and redo
            // only move one entry between the stacks, and push clears redo, so the two stacks
            // together never hold more than limit states.
            while (undo.size() > limit) {
                undo.removeFirst();
            }
        }
        return redo.removeLast();
    }

    /** Clears both stacks. */
    public void clear() {
        undo.clear();
        redo.clear();
    }
}
