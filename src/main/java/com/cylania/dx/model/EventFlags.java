/*
 * Immutable wrapper around a feed event's flag bits. The factory creates a new instance on every
 * call and keeps the int exactly as given, unchecked.
 */
package com.cylania.dx.model;

/**
 * The eventFlags bits of a feed event (1 TX_PENDING, 2 REMOVE_EVENT, 4 SNAPSHOT_BEGIN,
 * 8 SNAPSHOT_END, as in FeedOrder).
 */
public final class EventFlags {

    private final int flags;

    private EventFlags(int flags) {
        this.flags = flags;
    }

    public static EventFlags of(int flags) {
        return new EventFlags(flags);
    }

    public int getFlags() {
        return flags;
    }
}
