/*
 * Adds parse to Serializer, so one object handles both directions.
 */
package tasty.deser;

/**
 * A serializer that can also read an instance back: parse fills the given target from the helper.
 */
public interface DeSer<T, B, H> extends Serializer<T, B> {

    void parse(T target, H helper);
}
