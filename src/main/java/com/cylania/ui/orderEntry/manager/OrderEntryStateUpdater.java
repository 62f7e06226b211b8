/*
 * Interface only, with no shared state: how a queued recompute and an immediate one relate is left
 * entirely to implementations.
 */
package com.cylania.ui.orderEntry.manager;

/**
 * An order entry state that recomputes itself: schedule queues a recompute on the run loop, update
 * recomputes at once.
 */
public interface OrderEntryStateUpdater {
    void schedule();

    void update();
}
