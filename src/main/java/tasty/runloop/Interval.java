/*
 * running marks an active repetition: schedule starts it, onFire keeps it going by re-arming, and
 * cancel ends it, so the lock guards running together with the armed run.
 */
package tasty.runloop;

/**
 * Once scheduled, runs the task every period ms until cancelled. The first run comes one period
 * after schedule().
 */
public class Interval extends BaseLoopRunnable {

    private final long period;
    private boolean running;

    public Interval(RunLoop runLoop, long period, Runnable task) {
        super(runLoop, task);
        this.period = period;
    }

    /**
     * Does nothing while already running.
     */
    @Override
    public synchronized void schedule() {
        if (!running) {
            running = true;
            arm(period);
        }
    }

    /**
     * The next run is queued before the task runs, so a task that cancels stops the repetition.
     * A cancel that came just before this run skips it.
     */
    @Override
    protected void onFire() {
        synchronized (this) {
            if (!running) {
                return;
            }
            // Re-armed under the lock, so a cancel can't land between the check and the arm.
            arm(period);
        }
        super.onFire();
    }

    @Override
    public synchronized void cancel() {
        // Cleared first, so a run already past fire's check sees false in onFire and neither
        // re-arms nor runs the task.
        running = false;
        super.cancel();
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
