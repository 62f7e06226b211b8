/*
 * Runs immediate work synchronously on the calling thread and drops delayed work. next and execute
 * run the task before they return, while both later overloads return NO_OP and never run the task.
 */
package com.cylania.runtime.runloop;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

public class HeadlessRunLoop implements RunLoop {

    public static final HeadlessRunLoop INSTANCE =  new HeadlessRunLoop();

    /**
     * A shared cancellable whose cancel and tearDown do nothing. DummyRunLoop returns it as well.
     */
    public static final LoopCancellable NO_OP = new LoopCancellable() {
        @Override
        public void cancel() {

        }

        @Override
        public void tearDown() {

        }
    };

    public LoopCancellable later(Runnable task, long delayInMs) {
        return NO_OP;
    }

    @Override
    public LoopCancellable later(long delay, Runnable task) {
        return NO_OP;
    }

    @Override
    public LoopCancellable next(Runnable task) {
        task.run();
        return NO_OP;
    }

    @Override
    public void execute(Runnable command) {
        next(command);
    }
}
