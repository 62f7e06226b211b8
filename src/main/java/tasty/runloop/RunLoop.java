/*
 * Each factory default returns a new, unscheduled helper bound to this loop; nothing runs until
 * its schedule() is called. next and later are the only primitives the helpers use, and execute
 * from Executor is left to implementations as well.
 */
package tasty.runloop;

import java.util.concurrent.Executor;

/**
 * The single logical thread of the model and UI. Work from other threads is handed back with
 * {@link #next(Runnable)}. Implementations supply next and later; the schedulers are built on them.
 */
public interface RunLoop extends Executor {

    /**
     * A task for the run loop. It is a Runnable, so it goes to the same methods.
     */
    interface Callback extends Runnable {
    }

    /**
     * Run the task on the loop as soon as possible.
     */
    LoopCancellable next(Runnable task);

    /**
     * Run the task on the loop once delayInMs has passed.
     */
    LoopCancellable later(long delayInMs, Runnable task);

    /**
     * Repeated schedules before the task runs are merged into one run.
     */
    default ScheduleOnce scheduleOnce(Runnable task) {
        return new ScheduleOnce(this, task);
    }

    /**
     * The task runs delayInMs after the last schedule.
     */
    default Debounce debounce(long delayInMs, Runnable task) {
        return new Debounce(this, delayInMs, task);
    }

    /**
     * The task runs at most once per waitInMs, at the end of the window.
     */
    default Throttle throttle(long waitInMs, Runnable task) {
        // Unlike debounce, later schedules don't push back the end of the window.
        return new Throttle(this, waitInMs, task);
    }

    /**
     * The task runs every periodInMs once scheduled, until cancelled.
     */
    default Interval interval(long periodInMs, Runnable task) {
        return new Interval(this, periodInMs, task);
    }

    default long getCurrentTimeMillis() {
        // A default wall clock; implementations can override it to supply their own time.
        return System.currentTimeMillis();
    }
}
