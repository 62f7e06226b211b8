/*
 * Implemented per written type; DataBuilder's nested add methods call it.
 */
package tasty.deser;

/**
 * Writes the fields of an instance into a builder.
 */
public interface Serializer<T, B> {

    void serialize(T instance, B builder);
}
