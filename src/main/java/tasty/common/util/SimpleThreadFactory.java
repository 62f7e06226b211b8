/*
 * A ThreadFactory for executors; all threads it makes share one atomic counter, so names stay
 * unique even when threads call it at once.
 */
package tasty.common.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named "name-1", "name-2" and so on.
 */
@GwtIncompatible
public class SimpleThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public SimpleThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet runs before use, so the first thread is numbered 1.
        Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
