/*
 * The write side of serialization: a Serializer gets a builder of type B and fills it with these
 * calls, and the nested forms hand it child builders of the same type. B is the implementing
 * builder's own type, so chained calls keep that type.
 */
package tasty.deser;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.function.Consumer;

/**
 * Writes named fields. Every method returns the builder, so calls can be chained.
 */
public interface DataBuilder<B extends DataBuilder<B>> {

    B add(String name, String value);

    B add(String name, int value);

    B add(String name, long value);

    B add(String name, float value);

    B add(String name, double value);

    B add(String name, boolean value);

    B add(String name, Boolean value);

    B add(String name, BigDecimal value);

    /**
     * The serializer writes the value into a child builder under the field name.
     */
    <T> B add(String name, T value, Serializer<T, B> serializer);

    /**
     * Each element is written by the serializer into its own entry of an array under the field
     * name.
     */
    <T> B add(String name, Iterator<T> values, Serializer<T, B> serializer);

    /**
     * The consumer writes into a child builder under the field name.
     */
    B nestedChild(String name, Consumer<B> nestedBuilder);
}
