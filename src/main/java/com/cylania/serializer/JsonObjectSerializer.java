/*
 * Specializes Serializer so that values of T are written into a JsonObjectBuilder.
 */
package com.cylania.serializer;

import com.cylania.json.JsonObjectBuilder;

import tasty.deser.Serializer;

public interface JsonObjectSerializer<T> extends Serializer<T, JsonObjectBuilder> {

}
