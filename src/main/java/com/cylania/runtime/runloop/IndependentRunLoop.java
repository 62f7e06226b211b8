/*
 * Runs every task on a ScheduledExecutorService, by default a single thread, and tracks pending
 * tasks so a caller can block until all have finished. Each task goes into activeTasks before it
 * is scheduled and leaves after it runs or when it is cancelled. removeTask notifies on the
 * deque's monitor, which is the lock that waitUntilEmptyTasks waits on. next and execute are later
 * with a zero delay, so they never run on the caller's thread.
 */
package com.cylania.runtime.runloop;

import com.cylania.boule.TearDownable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

public class IndependentRunLoop implements RunLoop, TearDownable {

    private final ScheduledExecutorService executorService;

    /**
     * Holds the caller's task objects, not the wrappers. Access is synchronized on the deque
     * itself, which also serves as the wait/notify lock.
     */
    private final Deque<Runnable> activeTasks = new ArrayDeque<>();

    public IndependentRunLoop() {
        this(Executors.newSingleThreadScheduledExecutor());
    }

    public IndependentRunLoop(ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }

    public LoopCancellable later(Runnable task, long delayInMs) {
        Runnable toSchedule = () -> {
            task.run();
            removeTask(task);
        };

        // The task is added before it is scheduled, so a zero-delay task cannot finish and call
        // removeTask before it is in the deque, which would leave it listed.
        synchronized (activeTasks) {
            activeTasks.add(task);
        }
        final Future<?> schedule = executorService.schedule(toSchedule, delayInMs, TimeUnit.MILLISECONDS);

        return new LoopCancellable() {
            @Override
            public void cancel() {
                // Passing false lets a task that is already running finish. In either case the
                // task leaves the deque at once.
                schedule.cancel(false);
                removeTask(task);
            }

            @Override
            public void tearDown() {

            }
        };
    }

    @Override
    public LoopCancellable later(long delay, Runnable task) {
        return later(task, delay);
    }

    @Override
    public LoopCancellable next(Runnable task) {
        return later(task, 0L);
    }

    @Override
    public void execute(Runnable command) {
        next(command);
    }

    @Override
    public void tearDown() {
        executorService.shutdownNow();
    }

    private void removeTask(Runnable task) {
        synchronized (activeTasks) {
            // Removes only one occurrence, so a task scheduled twice stays listed until both
            // entries are removed.
            activeTasks.remove(task);
            // Wakes every thread blocked in waitUntilEmptyTasks so each checks the set again.
            activeTasks.notifyAll();
        }
    }

    public long waitUntilEmptyTasks() throws InterruptedException {
        return this.waitUntilEmptyTasks(0);
    }

    /**
     * Returns the elapsed milliseconds, or 0 at once if nothing is pending; a limit of zero waits
     * with no limit. Each wait uses the full limit, and the loop stops once the elapsed time
     * exceeds it, so afterwards the caller checks isEmptyTasks to learn whether tasks remain.
     */
    public long waitUntilEmptyTasks(long maxWaitInMs) throws InterruptedException {
        if (isEmptyTasks()) {
            return 0;
        }
        long start = System.currentTimeMillis();

        synchronized (activeTasks) {
            while (!isEmptyTasks()) {
                activeTasks.wait(maxWaitInMs);
                if (maxWaitInMs > 0) {
                    long waited = System.currentTimeMillis() - start;
                    if (waited > maxWaitInMs) {
                        break;
                    }
                }
            }
        }
        return System.currentTimeMillis() - start;
    }

    public boolean isEmptyTasks() {
        return activeTasks.isEmpty();
    }
}
