/*
 * Holds two final values with accessors and an of factory; equals and hashCode both go through
 * Objects on the same two fields, so they stay consistent and need no null guard.
 */
package tasty.common.util;

import java.util.Objects;

/**
 * An immutable pair. Two tuples are equal when both their values are equal, so tuples can be
 * map keys. Either value may be null.
 */
public class Tuple<A, B> {

    private final A first;
    private final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple<A, B> of(A first, B second) {
        return new Tuple<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof ignores the type parameters, so only the values are compared.
        if (!(o instanceof Tuple)) return false;
        Tuple<?, ?> other = (Tuple<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
