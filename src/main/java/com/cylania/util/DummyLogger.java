/*
 * No-op DoughLogger. Every method returns at once and the class holds no state, so one shared
 * instance can serve every caller and thread.
 */
package com.cylania.util;

/**
 * A logger that drops every message. {@link #FACTORY} hands out the one instance.
 */
public final class DummyLogger implements DoughLogger
{
    public static final DummyLogger INSTANCE = new DummyLogger();
    /**
     * The lambda ignores the class it is asked for and always returns INSTANCE.
     */
    public static final DoughLoggerFactory FACTORY = type -> INSTANCE;

    /**
     * The private constructor keeps INSTANCE the only object.
     */
    private DummyLogger()
    {
    }

    @Override
    public boolean isDebugEnabled()
    {
        // False lets callers that check first skip building debug arguments altogether.
        return false;
    }

    @Override
    public void debug(String message, Object... args)
    {
    }

    @Override
    public void info(String message, Object... args)
    {
    }

    @Override
    public void warn(String message, Object... args)
    {
    }

    @Override
    public void warn(String message, Throwable throwable)
    {
    }

    @Override
    public void error(String message, Object... args)
    {
    }

    @Override
    public void error(String message, Throwable throwable)
    {
    }

    /**
     * The diagnostic context calls are no-ops too, so a put and a remove need not be paired.
     */
    @Override
    public void mdcPut(String key, String value)
    {
    }

    @Override
    public void mdcRemove(String... keys)
    {
    }
}
