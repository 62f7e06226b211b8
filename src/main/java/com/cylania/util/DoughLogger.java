/*
 * Logging contract that implementations back with a real logger or, like DummyLogger, with
 * nothing. isDebugEnabled lets callers skip building costly debug arguments.
 */
package com.cylania.util;

/**
 * Logging facade. Messages use "{}" placeholders, filled from the arguments in order.
 */
public interface DoughLogger
{
    boolean isDebugEnabled();

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    /**
     * A separate overload, so an exception is passed as a Throwable rather than as a placeholder
     * argument.
     */
    void warn(String message, Throwable throwable);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);

    /**
     * Adds a value to the diagnostic context of the current thread.
     */
    void mdcPut(String key, String value);

    /**
     * Removes the given keys from the diagnostic context of the current thread.
     */
    void mdcRemove(String... keys);
}
