/*
 * Drives ScheduleOnce, Debounce, Throttle and EndlessExponentialRetry on one IndependentRunLoop,
 * counting runs of a shared task and checking counts and timings once the loop drains. Each test
 * builds its schedules, waits with waitForLoop before every check, and tearDown stops the loop
 * after each test.
 */
package tasty.runloop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.runtime.runloop.IndependentRunLoop;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * How the schedulers merge and delay runs on a real run loop thread. Schedules are made from
 * tasks on the loop, as the program makes them, so no queued run can slip in between.
 */
class RunLoopTest {

    private final IndependentRunLoop loop = new IndependentRunLoop();
    /**
     * JUnit makes a new test instance per method by default, so each test's counter starts at
     * zero.
     */
    private final AtomicInteger runs = new AtomicInteger();

    @AfterEach
    void tearDown() {
        loop.tearDown();
    }

    private void waitForLoop() throws InterruptedException {
        // The timing checks assert right after this call, so the wait has to cover delayed work
        // too, such as the 60 ms debounce.
        loop.waitUntilEmptyTasks(2000);
        assertTrue(loop.isEmptyTasks(), "run loop did not drain");
    }

    @Test
    void scheduleOnceMergesABurstIntoOneRunAndIgnoresSchedulesAfterTearDown() throws InterruptedException {
        ScheduleOnce once = loop.scheduleOnce(runs::incrementAndGet);

        loop.next(() -> {
            // All three calls happen inside one loop task, before the loop can run the scheduled
            // work, so they merge into a single run.
            once.schedule();
            once.schedule();
            once.schedule();
        });
        waitForLoop();
        assertEquals(1, runs.get());

        // A schedule after the run is a new burst.
        loop.next(once::schedule);
        waitForLoop();
        assertEquals(2, runs.get());

        once.tearDown();
        loop.next(once::schedule);
        waitForLoop();
        assertEquals(2, runs.get());
    }

    @Test
    void debounceRunsOnceDelayAfterTheLastSchedule() throws InterruptedException {
        AtomicLong secondScheduleAt = new AtomicLong();
        AtomicLong ranAt = new AtomicLong();
        Debounce debounce = loop.debounce(60, () -> {
            ranAt.set(System.nanoTime());
            runs.incrementAndGet();
        });

        loop.next(() -> {
            debounce.schedule();
            // The second schedule comes 20 ms after the first, so the run is due about 80 ms after
            // the first schedule, not 60.
            loop.later(20, () -> {
                secondScheduleAt.set(System.nanoTime());
                debounce.schedule();
            });
        });
        waitForLoop();

        assertEquals(1, runs.get());
        assertTrue(TimeUnit.NANOSECONDS.toMillis(ranAt.get() - secondScheduleAt.get()) >= 60);
    }

    @Test
    void throttleMergesAWindowIntoOneTrailingRun() throws InterruptedException {
        AtomicInteger runsInsideSchedule = new AtomicInteger(-1);
        Throttle throttle = loop.throttle(40, runs::incrementAndGet);

        loop.next(() -> {
            throttle.schedule();
            throttle.schedule();
            // This is recorded right after two schedules. A value of 0 means schedule never runs
            // the task at once, so there is no leading run.
            runsInsideSchedule.set(runs.get());
            // Still inside the window opened above.
            loop.later(10, throttle::schedule);
        });
        waitForLoop();
        assertEquals(0, runsInsideSchedule.get());
        // The two immediate schedules and the one 10 ms later all land in one 40 ms window and
        // give a single trailing run.
        assertEquals(1, runs.get());

        // The window has ended, so the next schedule opens a new one.
        loop.next(throttle::schedule);
        waitForLoop();
        assertEquals(2, runs.get());
    }

    @Test
    void endlessRetryGrowsItsIntervalToTheMaxAndCancelResetsIt() throws InterruptedException {
        EndlessExponentialRetry retry = new EndlessExponentialRetry(10, 40, loop, runs::incrementAndGet);

        // The base doubles from 10 and stops at the maximum of 40. Each randomized wait must lie
        // within half a base either way, for example 20 to 60 ms for a base of 40.
        long[] bases = {10, 20, 40, 40};
        for (long base : bases) {
            retry.schedule();
            long wait = retry.getRandomizedInterval();
            assertTrue(wait >= base / 2 && wait <= base * 3 / 2, "wait " + wait + " for base " + base);
            waitForLoop();
        }
        assertEquals(bases.length, runs.get());

        retry.cancel();
        retry.schedule();
        long wait = retry.getRandomizedInterval();
        assertTrue(wait >= 5 && wait <= 15, "wait " + wait + " after cancel");
        // Cancelling before the drain drops the pending run, so the count stays at four.
        retry.cancel();
        waitForLoop();
        assertEquals(bases.length, runs.get());
    }
}
