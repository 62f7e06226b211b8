package com.cylania.boule.computed;

/**
 * A {@link Computer} of Doubles, as used by {@link ComputedDouble}.
 */
@FunctionalInterface
public interface DoubleComputer<SourceType> extends Computer<Double, SourceType> {
}
