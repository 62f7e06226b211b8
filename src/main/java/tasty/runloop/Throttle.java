/*
 * Same shape as ScheduleOnce, but armed with later(wait); a schedule made while the task runs
 * opens a new window, since armed is cleared before onFire.
 */
package tasty.runloop;

/**
 * The first schedule opens a window of wait ms, and the task runs once when it ends. Schedules
 * inside the window are merged into that run. The task never runs inside schedule().
 */
public class Throttle extends BaseLoopRunnable {

    private final long wait;

    public Throttle(RunLoop runLoop, long wait, Runnable task) {
        super(runLoop, task);
        this.wait = wait;
    }

    @Override
    public synchronized void schedule() {
        if (!isPending()) {
            arm(wait);
        }
    }
}
