/*
 * A single abstract method, so any lambda returning a String is a key.
 */
package com.cylania.boule;

/**
 * Identifies an observable property or event. Enums satisfy it through {@link Enum#name()};
 * lambdas make one-off keys. Keys are compared by identity.
 */
@FunctionalInterface
public interface Key {
    String name();
}
