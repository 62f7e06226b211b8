package com.cylania.json;

import com.cylania.util.Base64;
import com.cylania.util.DateTimeUtil;

import dagger.internal.GwtIncompatible;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import tasty.common.Quantity;
import tasty.common.util.StreamUtil;
import tasty.deser.DataBuilder;
import tasty.deser.Serializer;

/**
 * A JSON Object Builder.
 *
 */
public interface JsonObjectBuilder extends JsonBuilder, DataBuilder<JsonObjectBuilder> {

    /**
     * Put a String value in this JSON object using the specified field name
     *
     * @param name field name
     * @param value string value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, String value);

    /**
     * Put a int value in this JSON object using the specified field name
     *
     * @param name field name
     * @param value integer value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, int value);

    /**
     * Put a long value in this JSON object using the specified field name
     *
     * @param name field name
     * @param value long value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, long value);

    /**
     * Put a float value in this JSON object using the specified field name
     *
     * @param name field name
     * @param value float value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, float value);

    /**
     * Put a double value in this JSON object using the specified field name
     *
     * @param name field name
     * @param value double value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, double value);

    /**
     * Put a boolean value in this JSON object using the specified field name
     *
     * @param name field name
     * @param value boolean value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, boolean value);

    /**
     * Put a Date value in this JSON object using the specified field name.
     *
     * @param name field name
     * @param value date value
     * @return This instance
     */
    public default JsonObjectBuilder put(String name, Date value) {
        // A null date is skipped, so the field is left out entirely rather than written as null.
        if (null == value) {
            return this;
        }
        // Dates are written as ISO date-time strings. AbstractSourceHelper reads them back through
        // DateTimeUtil.
        return put(name, DateTimeUtil.formatIsoDateTime(value));
    }

    /**
     * Put an embedded JSON object in this JSON object using the specified field
     * name.
     *
     * @param name field name
     * @param value JSON Object builder value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, JsonObjectBuilder value);

    /**
     * Put an embedded JSON array in this JSON object using the specified field
     * name.
     *
     * @param name field name
     * @param value JSON Array builder value
     * @return This instance
     */
    public JsonObjectBuilder put(String name, JsonArrayBuilder value);

    /**
     * Put an embedded byte array in the JSON using the specified field name.
     * The bytes are gzip-compressed and stored as a Base64 string.
     *
     * @param name field name
     * @param bytes byte array
     * @return This instance
     */
    @GwtIncompatible
    public default JsonObjectBuilder put(String name, byte[] bytes) {
        // Stored as the Base64 of the gzip output, and AbstractSourceHelper.getBytes undoes both
        // steps in reverse order. A null array is skipped, so the field is left out entirely.
        if (null == bytes) {
            return this;
        }
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bOut);
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            StreamUtil.copy(in, gzipOutputStream);
            in.close();
            // Closing the gzip stream writes its trailer, so it must come before toByteArray.
            // Otherwise the bytes are incomplete and cannot be decompressed.
            gzipOutputStream.close();
            byte[] compressed = bOut.toByteArray();
            String base64 = Base64.encode(compressed);
            return put(name, base64);
        } catch (IOException e) {
            // Only in-memory streams are involved, and any IOException is rethrown unchecked
            // rather than declared.
            throw new RuntimeException(e);
        }
    }

    /**
     * Put a BigDecimal value in this JSON object using the specified field
     * name. This will not compromise the original accuracy of the source
     * BigDecimal.
     *
     * @param name field name
     * @param value big decimal value
     * @return This instance
     */
    public default JsonObjectBuilder put(String name, BigDecimal value) {
        // Written as a string so no digits are lost to binary floating point, e.g. 0.10 stays
        // "0.10". toString can produce exponent form such as "1E+3", which the BigDecimal(String)
        // constructor on the read side accepts.
        if (null == value) {
            return this;
        }
        return put(name, value.toString());
    }

    /**
     * Put a Quantity value in this JSON object using the specified field name.
     * This will not compromise the original accuracy of the source Quantity.
     *
     * @param name field name
     * @param quantity quantity value
     * @return This instance
     */
    public default JsonObjectBuilder put(String name, Quantity quantity) {
        if (null == quantity) {
            return this;
        }
        // Fractional quantities go through getValue. Whole ones are written as the decimal string
        // of their long value, e.g. 5 becomes "5", which SourceHelper.getQuantity reads back
        // through Quantity.from.
        if (quantity.isFractional()) {
            return put(name, quantity.getValue());
        } else {
            return put(name, "" + quantity.toLongExact());
        }
    }

    /**
     * Initialize a JSON array with the specified name and return its JSON
     * builder.
     *
     * @param name array name
     * @return newly created array builder with the specified name
     */
    public JsonArrayBuilder createNestedArray(String name);

    /**
     * Initialize a JSON object with the specified name and return its JSON
     * builder. Converse to #createNestedArray
     *
     * @param name object name
     * @return newly created object builder with the specified name
     */
    public JsonObjectBuilder createNestedObject(String name);

    /**
     * Check if a field by the specified name has been added to this JSON.
     *
     * @param name field name
     * @return false if it has not been defined
     */
    public boolean hasField(String name);

    /**
     * Retrieve the object builder for the specified field name.
     *
     * @param name field name
     * @return the child object builder
     */
    public JsonObjectBuilder getChild(String name);

    /**
     * Every DataBuilder add method delegates to put, so an implementation only needs to supply the
     * put overloads.
     */
    @Override
    public default JsonObjectBuilder add(String name, String value) {
        return put(name, value);
    }

    @Override
    public default JsonObjectBuilder add(String name, int value) {
        return put(name, value);
    }

    @Override
    public default JsonObjectBuilder add(String name, long value) {
        return put(name, value);
    }

    @Override
    public default JsonObjectBuilder add(String name, float value) {
        return put(name, value);
    }

    @Override
    public default JsonObjectBuilder add(String name, double value) {
        return put(name, value);
    }

    @Override
    public default JsonObjectBuilder add(String name, boolean value) {
        return put(name, value);
    }

    /**
     * A null Boolean is skipped and the field stays absent. The primitive overload has no such
     * case.
     */
    @Override
    public default JsonObjectBuilder add(String name, Boolean value) {
        if (null == value) {
            return this;
        }
        return put(name, value.booleanValue());
    }

    /**
     * The serializer fills the child builder in place. The parent is returned, so calls can be
     * chained.
     */
    @Override
    public default <T> JsonObjectBuilder add(String fieldName, T object, Serializer<T, JsonObjectBuilder> serializer) {
        JsonObjectBuilder childBuilder = createNestedObject(fieldName);
        serializer.serialize(object, childBuilder);
        return this;
    }

    /**
     * The array is created before iterating, so an empty iterator still writes an empty array.
     * Each element becomes its own nested object, and the iterator is consumed.
     */
    @Override
    public default <T> JsonObjectBuilder add(String fieldName, Iterator<T> iterator,
            Serializer<T, JsonObjectBuilder> serializer) {
        JsonArrayBuilder nestedArray = createNestedArray(fieldName);
        while (iterator.hasNext()) {
            T child = iterator.next();
            JsonObjectBuilder childBuilder = nestedArray.addNestedObject();
            serializer.serialize(child, childBuilder);
        }
        return this;
    }

    /**
     * This follows the same rule as put(String, BigDecimal): null leaves the field out, and
     * anything else is written as the full-precision string.
     */
    @Override
    public default JsonObjectBuilder add(String name, BigDecimal value) {
        if (null == value) {
            return this;
        }
        return put(name, value.toString());
    }

    /**
     * The consumer writes into the child, but the returned builder is this parent, not the child.
     */
    @Override
    public default JsonObjectBuilder nestedChild(String fieldName, Consumer<JsonObjectBuilder> nestedBuilder) {
        JsonObjectBuilder childBuilder = createNestedObject(fieldName);
        nestedBuilder.accept(childBuilder);
        return this;
    }

}
