/*
 * Contract only. Unlike RequestStateParser, it returns a state object instead of nothing.
 */
package com.cylania.util;

/**
 * Fills a target object from a source and reports the outcome as a {@link RequestState}, which
 * may complete later.
 */
public interface AsyncParser<T, S>
{
    RequestState parse(T target, S source);
}
