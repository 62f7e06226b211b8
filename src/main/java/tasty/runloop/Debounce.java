/*
 * E.g. with delay 100, schedules at 0 and 80 ms give a single run near 180 ms.
 */
package tasty.runloop;

/**
 * Each schedule restarts the timer, so the task runs delay ms after the last schedule.
 */
public class Debounce extends BaseLoopRunnable {

    private final long delay;

    public Debounce(RunLoop runLoop, long delay, Runnable task) {
        super(runLoop, task);
        this.delay = delay;
    }

    @Override
    public synchronized void schedule() {
        cancel();
        arm(delay);
    }
}
