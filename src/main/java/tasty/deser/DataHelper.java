/*
 * The read side matching DataBuilder. H is the implementing helper's own type, so getChild returns
 * it for nested reads. Most getters take a default for a missing field; the one-argument int, long
 * and boolean forms delegate with 0, 0 and false, while getString and getDouble(name) leave
 * missing fields to the implementation.
 */
package tasty.deser;

import java.math.BigDecimal;

/**
 * Reads named fields from a data source.
 */
public interface DataHelper<H extends DataHelper<H>> {

    boolean hasField(String name);

    String getString(String name);

    double getDouble(String name);

    int getInt(String name, int defaultValue);

    long getLong(String name, long defaultValue);

    float getFloat(String name, float defaultValue);

    double getDouble(String name, double defaultValue);

    boolean getBoolean(String name, boolean defaultValue);

    BigDecimal getBigDecimal(String name, BigDecimal defaultValue);

    /**
     * A missing value reads as 0.
     */
    default int getInt(String name) {
        return getInt(name, 0);
    }

    /**
     * A missing value reads as 0.
     */
    default long getLong(String name) {
        return getLong(name, 0L);
    }

    /**
     * A missing value reads as false.
     */
    default boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * The nested source under the field name. Sources without nesting do not support it.
     */
    default H getChild(String name) {
        throw new UnsupportedOperationException("getChild");
    }
}
