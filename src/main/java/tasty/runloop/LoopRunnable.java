package tasty.runloop;

/**
 * Work that can be asked to run on a {@link RunLoop} again and again.
 */
public interface LoopRunnable extends LoopCancellable {

    /**
     * Ask for a run. How requests are merged depends on the implementation.
     */
    void schedule();
}
