/*
 * A run loop that drops all work: execute does nothing, and every scheduling method returns the
 * shared no-op cancellable from HeadlessRunLoop without running the task.
 */
package com.cylania.runtime.runloop;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

public final class DummyRunLoop implements RunLoop {

    public static final DummyRunLoop INSTANCE = new DummyRunLoop();

    @Override
    public void execute(Runnable command) {

    }

    /**
     * Overload with the task first. Like the other scheduling methods, it never runs the task.
     */
    public LoopCancellable later(Runnable task, long delayInMs) {
        return HeadlessRunLoop.NO_OP;
    }

    private DummyRunLoop() {
    }

    @Override
    public LoopCancellable later(long delay, Runnable task) {
        return HeadlessRunLoop.NO_OP;
    }

    @Override
    public LoopCancellable next(Runnable task) {
        return HeadlessRunLoop.NO_OP;
    }
}
