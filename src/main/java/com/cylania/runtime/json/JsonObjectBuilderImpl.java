/*
 * Builds a Gson JsonObject through chained put calls, each of which returns this builder. Nested
 * builders are attached to their parent as soon as they are created, so later writes to them show
 * up in the parent's output. getChild wraps an existing child object in the same way.
 */
package com.cylania.runtime.json;

import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonObjectBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JsonObjectBuilderImpl implements JsonObjectBuilder {

	private final JsonObject jsonObject;

	public JsonObjectBuilderImpl() {
		this(new JsonObject());
	}

	/**
	 * Keeps the given object itself, so puts through this builder change that object directly.
	 */
	public JsonObjectBuilderImpl(JsonObject jsonObject) {
		super();
		this.jsonObject = jsonObject;
	}

	@Override
	public JsonArrayBuilder createNestedArray(String key) {
		JsonArrayBuilder arrayBuilder = new JsonArrayBuilderImpl();
		// Attaching before returning means entries added to the nested builder afterwards appear
		// under key in this object.
		put(key, arrayBuilder);
		return arrayBuilder;
	}

	@Override
	public JsonObjectBuilder createNestedObject(String key) {
		JsonObjectBuilder objectBuilder = new JsonObjectBuilderImpl();
		put(key, objectBuilder);
		return objectBuilder;
	}

	@Override
	public JsonObjectBuilder put(String key, String value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, int value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, long value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, float value) {
		// NaN and infinite values are dropped because JSON has no literal for them: the key is not
		// added, and any value already under it stays.
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return this;
		}

		jsonObject.addProperty(key, value);
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return this;
		}

		jsonObject.addProperty(key, value);
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, boolean value) {
		jsonObject.addProperty(key, value);
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, JsonObjectBuilder objectBuilder) {
		// The cast expects a builder whose source is a JsonObject, as JsonObjectBuilderImpl
		// provides; any other source throws ClassCastException.
		jsonObject.add(key, (JsonObject)objectBuilder.getJsonSource());
		return this;
	}

	@Override
	public JsonObjectBuilder put(String key, JsonArrayBuilder arrayBuilder) {
		jsonObject.add(key, (JsonArray)arrayBuilder.getJsonSource());
		return this;
	}

	@Override
	public Object getJsonSource() {
		return jsonObject;
	}

	@Override
	public String toJson() {
		return jsonObject.toString();
	}

	@Override
	public boolean hasField(String key) {
		return jsonObject.has(key);
	}

	@Override
	public JsonObjectBuilder getChild(String key) {
		// Gson casts the member, so a missing key gives a builder that wraps null, and a
		// non-object value throws ClassCastException.
		JsonObject childObject = jsonObject.getAsJsonObject(key);
		return new JsonObjectBuilderImpl(childObject);
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}

}
