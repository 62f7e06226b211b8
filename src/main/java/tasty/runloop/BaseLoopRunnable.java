/*
 * The shared engine of the loop schedulers: subclasses decide in schedule() when to call arm,
 * which wraps the task in a fresh Runnable and queues it with next or later. When that Runnable
 * runs, fire checks that it is still the armed one, clears the state and calls onFire. Every
 * change to armed, pending and tornDown holds the object's lock.
 */
package tasty.runloop;

/**
 * Holds the run loop and the task, and at most one queued run of it. Subclasses decide when
 * schedule() queues a run.
 */
public abstract class BaseLoopRunnable implements LoopRunnable {

    protected final RunLoop runLoop;
    protected final Runnable task;

    /**
     * The run queued now, or null. A queued run that is no longer this one does nothing when it
     * comes due, so a cancel that races with the loop still wins.
     */
    private Runnable armed;
    private LoopCancellable pending;
    private boolean tornDown;

    protected BaseLoopRunnable(RunLoop runLoop, Runnable task) {
        this.runLoop = runLoop;
        this.task = task;
    }

    /**
     * Queue one run after delayInMs, or with next when it is 0. Does nothing after tearDown.
     */
    protected synchronized void arm(long delayInMs) {
        if (tornDown) {
            return;
        }
        // A new instance per arm gives each queued run its own identity, which fire compares with
        // armed.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                fire(this);
            }
        };
        armed = run;
        LoopCancellable cancellable = 0 == delayInMs ? runLoop.next(run) : runLoop.later(delayInMs, run);
        // A loop that runs tasks inline has already fired it, so there is nothing left to cancel.
        if (armed == run) {
            pending = cancellable;
        }
    }

    protected synchronized boolean isPending() {
        return null != armed;
    }

    private void fire(Runnable run) {
        synchronized (this) {
            if (armed != run) {
                return;
            }
            // Cleared before onFire, so isPending is false while the task runs and a schedule from
            // inside the task can queue the next run.
            armed = null;
            pending = null;
        }
        onFire();
    }

    /**
     * Called on the loop when a queued run comes due. Runs the task.
     */
    protected void onFire() {
        task.run();
    }

    @Override
    public synchronized void cancel() {
        armed = null;
        if (null != pending) {
            pending.cancel();
            pending = null;
        }
    }

    /**
     * Cancels, and ignores every later schedule.
     */
    @Override
    public void tearDown() {
        synchronized (this) {
            tornDown = true;
        }
        // tornDown is set first, so no arm can slip in after the cancel.
        cancel();
    }
}
