/*
 * A single-method contract, so a lambda or method reference can supply any source-to-value
 * computation.
 */
package com.cylania.boule.computed;

/**
 * Computes a value from a source object.
 *
 * @param <ReturnType> the type of the computed value
 * @param <SourceType> the type of the object the value is computed from
 */
@FunctionalInterface
public interface Computer<ReturnType, SourceType> {
    ReturnType compute(SourceType source);
}
