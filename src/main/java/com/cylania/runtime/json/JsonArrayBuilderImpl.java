/*
 * Gson-backed JsonArrayBuilder. Every add appends to one JsonArray and returns this, so calls can
 * be chained. toJson and toString both serialise the same array.
 */
package com.cylania.runtime.json;

import com.cylania.json.JsonArrayBuilder;
import com.cylania.json.JsonObjectBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JsonArrayBuilderImpl implements JsonArrayBuilder {

	private final JsonArray jsonArray;

	public JsonArrayBuilderImpl() {
		super();
		this.jsonArray = new JsonArray();
	}

	@Override
	public JsonArrayBuilder add(String value) {
		// Gson stores a null String as a JSON null element rather than rejecting it.
		jsonArray.add(value);
		return this;
	}

	@Override
	public JsonArrayBuilder add(int value) {
		jsonArray.add(value);
		return this;
	}

	/**
	 * The object is appended before the caller fills it; later writes land in this array.
	 */
	@Override
	public JsonObjectBuilder addNestedObject() {
		JsonObject jsonObject = new JsonObject();
		jsonArray.add(jsonObject);
		return new JsonObjectBuilderImpl(jsonObject);
	}

	@Override
	public Object getJsonSource() {
		// Returns the live JsonArray, not a copy, so changes made to it alter what this builder
		// later serialises.
		return jsonArray;
	}

	@Override
	public String toJson() {
		return jsonArray.toString();
	}

	@Override
	public String toString() {
		return jsonArray.toString();
	}
}
