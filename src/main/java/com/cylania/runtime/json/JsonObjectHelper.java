/*
 * Reads fields of a Gson JsonObject for the mapping layer. Its typed getters fall back to a caller
 * default when a field is missing or JSON null. Nested objects and arrays come back as further
 * helpers, created on demand over the same tree. Optional raw bytes or raw text let getRawContent
 * return the original input instead of reserialising the tree.
 */
package com.cylania.runtime.json;

import com.cylania.mapping.AbstractSourceHelper;
import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonObjectHelper extends AbstractSourceHelper {

	private final JsonObject root;
	private final byte[] rawBytes;
	private final String rawContent;

	private JsonObjectHelper(JsonObject root, byte[] rawBytes, String rawContent) {
		super();

		// root is required, while the raw bytes and raw content may both be null.
		if (null == root) {
			throw new IllegalArgumentException("Root element is null");
		}

		this.root = root;
		this.rawBytes = rawBytes;
		this.rawContent = rawContent;
	}

	public JsonObjectHelper(JsonObject root, byte[] rawBytes) {
		this(root, rawBytes, null);
	}

	public JsonObjectHelper(JsonObject root) {
		this(root, null, null);
	}

	public JsonObjectHelper(JsonObject root, String rawContent) {
		this(root, null, rawContent);
	}

	@Override
	public boolean hasField(String name) {
		return root.has(name);
	}

	@Override
	public String getRawContent() {
		// Raw text wins over raw bytes, and bytes are decoded as UTF-8; with neither, the tree is
		// serialised, for example {"a":1}.
		if (null == rawBytes && null == rawContent) {
			return JsonUtil.toString(root);
		} else {
			if (null != rawContent) {
				return rawContent;
			} else {
				return new String(rawBytes, StandardCharsets.UTF_8);
			}
		}
	}

	/**
	 * Returns the element stored under sourceName.
	 * 
	 * @param sourceName
	 *            is the source field name
	 * @return the element, or null if the field is missing or is JSON null
	 */
	public JsonElement getElement(String sourceName) {
		final JsonElement elem = root.get(sourceName);
		if (null == elem) {
			return null;
		} else if (elem.isJsonNull()) {
			return null;
		}

		return elem;
	}

	@Override
	public String get(String sourceName) {
		return getString(sourceName, null);
	}

	public String getString(String fieldName, String defaultValue) {
		final JsonElement elem = getElement(fieldName);
		// The default is used only for missing or null fields; a present object value makes
		// getAsString throw.
		return null == elem ? defaultValue : elem.getAsString();
	}

	public int getInt(String sourceName, int defaultValue) {
		final JsonElement elem = getElement(sourceName);
		// Gson parses string primitives here, so "12" gives 12, while "abc" throws
		// NumberFormatException.
		return null == elem ? defaultValue : elem.getAsInt();
	}

	public long getLong(String sourceName, long defaultValue) {
		final JsonElement elem = getElement(sourceName);
		return null == elem ? defaultValue : elem.getAsLong();
	}

	@Override
	public float getFloat(String sourceName, float defaultValue) {
		final JsonElement elem = getElement(sourceName);
		return null == elem ? defaultValue : elem.getAsFloat();
	}

	@Override
	public double getDouble(String sourceName, double defaultValue) {
		final JsonElement elem = getElement(sourceName);
		return null == elem ? defaultValue : elem.getAsDouble();
	}

	@Override
	public BigDecimal getBigDecimal(String sourceName, BigDecimal defaultValue) {
		final JsonElement elem = getElement(sourceName);
		return null == elem ? defaultValue : elem.getAsBigDecimal();
	}

	public boolean getBoolean(String sourceName, boolean defaultValue) {
		final JsonElement elem = getElement(sourceName);
		// A string or number primitive goes through Boolean.parseBoolean, so "true" gives true but
		// "yes" or 1 gives false.
		return null == elem ? defaultValue : elem.getAsBoolean();
	}

	@Override
	public SourceHelper getChild(String sourceName) {
		final JsonElement json = root.get(sourceName);
		// A missing or null field gives null rather than a default, and a non-object value makes
		// getAsJsonObject throw IllegalStateException. The child carries no raw content, so its
		// getRawContent reserialises it.
		return null == json || json.isJsonNull() ? null : new JsonObjectHelper(json.getAsJsonObject());
	}

	/**
	 * Wraps each array element as a helper lazily while iterating; with extractRawContent, each
	 * helper holds the element's serialised text as its raw content.
	 */
	public static class Children implements Iterable<SourceHelper> {
		private final JsonArray array;
		private final boolean extractRawContent;

		public Children(JsonArray array, boolean extractRawContent) {
			this.array = array;
			this.extractRawContent = extractRawContent;
		}

		@Override
		public Iterator<SourceHelper> iterator() {
			return new Iterator<SourceHelper>() {
				private int index = 0;
	
				@Override
				public boolean hasNext() {
					return index < Children.this.array.size();
				}
	
				@Override
				public SourceHelper next() {
					// Every element must be an object, so a number or null element throws
					// IllegalStateException; calling next past the end throws
					// IndexOutOfBoundsException from the array.
					final JsonObject object = Children.this.array.get(index).getAsJsonObject();
					index++;

					if (Children.this.extractRawContent) {
						return new JsonObjectHelper(object, object.toString());
					} else {
						return new JsonObjectHelper(object);
					}
				}
				
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	/**
	 * @see SourceHelper#getChildren(java.lang.String, boolean)
	 */
	@Override
	public Iterable<SourceHelper> getChildren(String sourceName, boolean extractRawContent) {
		// Gson casts the member, so a missing field gives an empty list, while a non-array value
		// throws ClassCastException.
		final JsonArray array = root.getAsJsonArray(sourceName);
		return null == array ? Collections.emptyList() : new Children(array, extractRawContent);
	}

	public JsonObject getRoot() {
		return root;
	}

	@Override
	public Iterable<String> getFieldNames() {
		// Names come in the object's iteration order and are copied into a new list, so changing
		// the list leaves root alone.
		final List<String> acc = new ArrayList<>(root.entrySet().size());
		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			acc.add(entry.getKey());
		}

		return acc;
	}

	@Override
	public SourceArrayHelper getArray(String name) {
		final JsonElement jsonElement;
		// Unlike getChildren, a missing or non-array field gives an empty array instead of
		// failing.
		final JsonArray jsonArray = null == (jsonElement = root.get(name)) || !jsonElement.isJsonArray()
				? new JsonArray() : root.getAsJsonArray(name);
		return new JsonSourceArrayHelper(jsonArray);
	}

	@Override
	public String toString() {
		return "JsonObjectHelper{" +
				"root=" + root +
				'}';
	}
}
