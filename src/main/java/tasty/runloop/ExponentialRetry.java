/*
 * Static timing formulas for subclasses, which keep their own base and call these in schedule.
 */
package tasty.runloop;

import java.util.concurrent.TimeUnit;

/**
 * Retry timing: the base interval doubles up to a maximum, and each wait is the base randomized
 * to between half and one and a half times it.
 */
public abstract class ExponentialRetry extends BaseLoopRunnable {

    private static final double MAX_RANDOM_FACTOR = 1.5;

    /**
     * The largest base interval, so that no randomized wait passes one minute.
     */
    public static final long MAX_INTERVAL_ADJUSTED = (long) (TimeUnit.MINUTES.toMillis(1) / MAX_RANDOM_FACTOR);

    protected ExponentialRetry(RunLoop runLoop, Runnable task) {
        super(runLoop, task);
    }

    /**
     * A wait between half and one and a half times the base.
     */
    public static long calcNextRandomInterval(long baseInterval) {
        // MAX_RANDOM_FACTOR - 1 + random() lies in [0.5, 1.5), so a base of 2000 gives about 1000
        // to 3000 ms after rounding.
        return Math.round(baseInterval * (MAX_RANDOM_FACTOR - 1 + Math.random()));
    }

    /**
     * The base doubled, but not above maxInterval.
     */
    public static long calcNextBaseInterval(long baseInterval, long maxInterval) {
        // E.g. 32000 with maximum 40000 gives 40000, not 64000.
        return Math.min(baseInterval * 2, maxInterval);
    }
}
