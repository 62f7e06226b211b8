/*
 * Synchronous counterpart of AsyncParser: it fills the target in place and returns nothing.
 */
package com.cylania.util;

/**
 * Fills a target object from a source.
 *
 * @param <T> the type of the object filled
 * @param <S> the type of the source read
 */
public interface RequestStateParser<T, S>
{
    void parse(T target, S source);
}
