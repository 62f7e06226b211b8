/*
 * Keeps baseInterval between schedules, and a run does not reset it, so successive tries wait
 * longer until cancel. E.g. initial 1000 and max 40000 give bases 1000, 2000, 4000 up to 32000,
 * then 40000 from then on.
 */
package tasty.runloop;

/**
 * Retries without a try limit. Each schedule() queues one try after a randomized wait and doubles
 * the base interval up to the maximum. cancel() also resets the base to the initial interval.
 */
public class EndlessExponentialRetry extends ExponentialRetry {

    public static final long DEFAULT_MAX_INTERVAL = MAX_INTERVAL_ADJUSTED;

    private final long initialInterval;
    private final long maxInterval;
    private long baseInterval;
    private long randomizedInterval;

    public EndlessExponentialRetry(long initialInterval, long maxInterval, RunLoop runLoop, Runnable task) {
        super(runLoop, task);
        this.initialInterval = initialInterval;
        this.maxInterval = maxInterval;
        this.baseInterval = initialInterval;
    }

    /**
     * A try already queued is kept, and the base does not grow.
     */
    @Override
    public synchronized void schedule() {
        if (isPending()) {
            return;
        }
        // The wait comes from the base before doubling, so with an initial 1000 the first try
        // waits 500 to 1500 ms.
        randomizedInterval = calcNextRandomInterval(baseInterval);
        baseInterval = calcNextBaseInterval(baseInterval, maxInterval);
        arm(randomizedInterval);
    }

    @Override
    public synchronized void cancel() {
        super.cancel();
        // Reset after super.cancel has cleared the queued try, so the next schedule starts again
        // from initialInterval.
        baseInterval = initialInterval;
    }

    /**
     * The wait of the try queued by the last schedule().
     */
    public synchronized long getRandomizedInterval() {
        return randomizedInterval;
    }
}
