package tasty.runloop;

/**
 * A handle to work queued on a {@link RunLoop}.
 */
public interface LoopCancellable {

    /**
     * Stop the queued work from running, if it has not started yet.
     */
    void cancel();

    /**
     * Release the work for good. Callers usually cancel first.
     */
    void tearDown();
}
