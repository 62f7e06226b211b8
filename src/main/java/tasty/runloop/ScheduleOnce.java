/*
 * arm(0) queues with next, and the isPending check keeps a second schedule from queuing while one
 * waits.
 */
package tasty.runloop;

/**
 * Queues the task with next. Schedules made before it runs are merged into that one run.
 */
public class ScheduleOnce extends BaseLoopRunnable {

    public ScheduleOnce(RunLoop runLoop, Runnable task) {
        super(runLoop, task);
    }

    @Override
    public synchronized void schedule() {
        if (!isPending()) {
            arm(0);
        }
    }
}
