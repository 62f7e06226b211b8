/*
 * Gives typed, index-based access to a Gson JsonArray and wraps nested arrays and objects as
 * further helpers. The int and long reads return zero for non-primitive elements and for the
 * string NaN; other reads let Gson's conversion errors through.
 */
package com.cylania.runtime.json;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class JsonSourceArrayHelper implements SourceArrayHelper {
	private final JsonArray jsonArray;

	public JsonSourceArrayHelper(JsonArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	public int length() {
		return jsonArray.size();
	}

	@Override
	public Object getObject(int index) {
		// Nested arrays and objects become helpers, and JSON null becomes null. Primitives become
		// a Boolean, a String, or the Number as Gson holds it, without converting it to a fixed
		// numeric type.
		final JsonElement elem = jsonArray.get(index);
		if (null == elem) {
			return null;
		} else if (elem.isJsonArray()) {
			return getArray(index);
		} else if (elem.isJsonObject()) {
			return getChild(index);
		} else if (elem.isJsonNull()) {
			return null;
		} else if (elem.isJsonPrimitive()) {
			final JsonPrimitive prim = elem.getAsJsonPrimitive();
			if (prim.isBoolean()) {
				return prim.getAsBoolean();
			} else if (prim.isNumber()) {
				return prim.getAsNumber();
			} else {
				return prim.getAsString();
			}
		} else {
			throw new IllegalStateException("Unknown element: " + elem);
		}
	}

	@Override
	public String getString(int index) {
		final JsonElement jsonElement = jsonArray.get(index);
		// Only JSON null maps to null; an object element makes getAsString throw.
		return jsonElement.isJsonNull() ? null : jsonElement.getAsString();
	}

	@Override
	public int getInt(int index) {
		final JsonElement element = jsonArray.get(index);
		// Objects, arrays, JSON null and the string "NaN" all read as 0; other strings go through
		// getAsInt, so "7" gives 7 and "x" throws NumberFormatException.
		if (!element.isJsonPrimitive()) {
			return 0;
		} else {
			final JsonPrimitive primitive = element.getAsJsonPrimitive();
			if (primitive.isString() && "NaN".equals(primitive.getAsString())) {
				return 0;
			} else {
				return primitive.getAsInt();
			}
		}
	}

	@Override
	public double getDouble(int index) {
		// There is no zero fallback here: a null or object element throws, and the string "NaN"
		// parses to Double.NaN.
		return jsonArray.get(index).getAsDouble();
	}

	@Override
	public SourceArrayHelper getArray(int index) {
		return new JsonSourceArrayHelper(jsonArray.get(index).getAsJsonArray());
	}

	@Override
	public SourceHelper getChild(int index) {
		return new JsonObjectHelper(jsonArray.get(index).getAsJsonObject());
	}

	@Override
	public long getLong(int index) {
		final JsonElement element = jsonArray.get(index);
		// Uses the same rules as getInt, reading through getAsLong.
		if (!element.isJsonPrimitive()) {
			return 0;
		} else {
			final JsonPrimitive primitive = element.getAsJsonPrimitive();
			if (primitive.isString() && "NaN".equals(primitive.getAsString())) {
				return 0;
			} else {
				return primitive.getAsLong();
			}
		}
	}

	@Override
	public String getRawContent() {
		return jsonArray.toString();
	}
}
