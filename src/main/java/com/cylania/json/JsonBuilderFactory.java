/*
 * Each call returns a new builder with nothing in it yet.
 */
package com.cylania.json;

/**
 * Creates empty JSON builders.
 */
public interface JsonBuilderFactory {
    JsonObjectBuilder createObject();

    JsonArrayBuilder createArray();
}
