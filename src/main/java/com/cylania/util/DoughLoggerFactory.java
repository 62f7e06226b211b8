/*
 * Supplies one logger per class; DummyLogger.FACTORY is an implementation that ignores the class.
 */
package com.cylania.util;

/**
 * Hands out a {@link DoughLogger} named after a class.
 */
public interface DoughLoggerFactory
{
    DoughLogger getLogger(Class<?> type);
}
