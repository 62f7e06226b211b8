/*
 * Keeps a linear history of saved states as a doubly linked list plus a cursor, current, that undo
 * and redo move back and forth. save links a new entry after the cursor and moves onto it. Because
 * the new entry has no next, any states that were ahead of the cursor can no longer be redone. At
 * either end, undo and redo stay put and return the current state; an empty history returns null.
 */
package com.cylania.util;

public class UndoRedoHistory<T> {
    /**
     * A shared stateless instance handed out by empty(); save throws so no caller can add states
     * to the shared object.
     */
    private static final UndoRedoHistory EMPTY_UNDO_REDO_HISTORY = new UndoRedoHistory() {
        @Override
        public void save(Object state) {
            throw new UnsupportedOperationException("EMPTY_UNDO_REDO_HISTORY is immutable");
        }

        @Override
        public Object undo() {
            return null;
        }

        @Override
        public Object redo() {
            return null;
        }

        @Override
        public Object peek() {
            return null;
        }

        @Override
        public boolean isUndoAvailable() {
            return false;
        }

        @Override
        public boolean isRedoAvailable() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public void clear() {
            // nothing to do here
        }
    };

    /**
     * The same raw instance serves every T; it stores nothing and returns only null, so the
     * unchecked conversion never produces a value of the wrong type.
     */
    public static <T> UndoRedoHistory<T> empty() {
        return EMPTY_UNDO_REDO_HISTORY;
    }

    static class Entry<T> {
        T state;
        Entry<T> next, prev;
    }

    /**
     * Null means empty; otherwise this is the entry whose state peek returns.
     */
    private Entry<T> current = null;

    public void save(T state) {
        Entry<T> entry = new Entry<>();
        entry.state = state;

        if (null != current) {
            entry.prev = current;
            current.next = entry;
        }

        // point the current item to the new item so undo() works
        current = entry;
    }

    public T undo() {
        if (isEmpty()) {
            return null;
        }

        if (isUndoAvailable()) {
            current = current.prev;
        }

        return current.state;
    }

    public T redo() {
        if (isEmpty()) {
            return null;
        }

        if (isRedoAvailable()) {
            current = current.next;
        }

        return current.state;
    }

    public T peek() {
        if (isEmpty()) {
            return null;
        }

        return current.state;
    }

    public boolean isUndoAvailable() {
        return !isEmpty() && current.prev != null;
    }

    public boolean isRedoAvailable() {
        return !isEmpty() && current.next != null;
    }

    public boolean isEmpty() {
        return current == null;
    }

    public void clear() {
        // Dropping the cursor leaves the whole list unreachable.
        current = null;
    }
}
