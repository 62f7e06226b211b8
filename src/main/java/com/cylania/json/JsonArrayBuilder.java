package com.cylania.json;

/**
 * A JSON Array Builder.
 */
public interface JsonArrayBuilder extends JsonBuilder {

    /**
     * Append a String value to this JSON array
     *
     * @param value string value
     * @return This instance
     */
    JsonArrayBuilder add(String value);

    /**
     * Append an int value to this JSON array
     *
     * @param value integer value
     * @return This instance
     */
    JsonArrayBuilder add(int value);

    /**
     * Append a new, empty JSON object to this array and return its builder.
     *
     * @return the builder of the appended object
     */
    JsonObjectBuilder addNestedObject();
}
