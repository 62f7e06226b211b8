package com.cylania.runtime.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import tasty.common.util.StreamUtil;

/**
 * <p>Utilities for manipulating JSON using Gson.</p>
 *
 * <p>This class is mainly a set of conversion utilities, trying to reduce the
 * syntax on the library.</p>
 */
public enum JsonUtil {
	/**
	 * An enum with one constant, so no other instance can exist; all members here are static.
	 */
	$;

	public static Pattern NaN_PATTERN = Pattern.compile("NaN");

	public static Pattern COFFEE_FUTURES_PATTERN = Pattern.compile("Coffee\\s\"(\\w)\"\\sFutures");

	public static String toString(final JsonElement json) {
		return json.toString();
	}

	public static String toString(Map<String, Object> target) {
		return toString(toJson(target));
	}

	/**
	 * Converts a Map into a Json object, the values of the map must be one of
	 * the following .... null, Boolean, Character, Number, String, Collection
	 * or Map.
	 * <p>
	 * An attempt to add a type other than one of the above will result in an
	 * IllegalArgumentException
	 * 
	 * @param target
	 *            is the map to convert
	 * @return the JsonObject
	 * @throws java.lang.IllegalArgumentException
	 *             if a type other than one of the above is found
	 */
	@SuppressWarnings("unchecked")
	public static JsonObject toJson(final Map<String, Object> target) {
		final JsonObject json = new JsonObject();

		// Null values are kept as JSON null, not dropped.
		for (Map.Entry<String, Object> entry : target.entrySet()) {
			final String key = entry.getKey();
			final Object val = entry.getValue();
			if (null == val) {
				json.add(key, JsonNull.INSTANCE);
			} else if (val instanceof Boolean) {
				json.addProperty(key, (Boolean)val);
			} else if (val instanceof Character) {
				json.addProperty(key, (Character)val);
			} else if (val instanceof Number) {
				json.addProperty(key, (Number)val);
			} else if (val instanceof String) {
				json.addProperty(key, (String)val);
			} else if (val instanceof Collection) {
				// Recursion has no cycle check, so a map or collection that contains itself
				// recurses until StackOverflowError.
				json.add(key, toJson((Collection<Object>)val));
			} else if (val instanceof Map) {
				// Nested maps must have String keys; otherwise the key read throws
				// ClassCastException.
				json.add(key, toJson((Map<String, Object>)val));
			} else {
				String message = "toJson only handles basic data types, should not have type: " + val.getClass();
				throw new IllegalArgumentException(message);
			}
		}

		return json;
	}

	/**
	 * Converts a collection into a Json array, the values of the collection
	 * must be one of the following .... null, Boolean, Character, Number,
	 * String, Collection or Map.
	 * <p>
	 * An attempt to add a type other than one of the above will result in an
	 * IllegalArgumentException
	 * 
	 * @param target
	 *            is the collection to convert
	 * @return the JsonArray
	 * @throws java.lang.IllegalArgumentException
	 *             if a type other than one of the above is found
	 */
	@SuppressWarnings("unchecked")
	public static JsonArray toJson(final Collection<Object> target) {
		final JsonArray json = new JsonArray();

		for (Object val : target) {
			if (null == val) {
				json.add(JsonNull.INSTANCE);
			} else if (val instanceof Boolean) {
				json.add(new JsonPrimitive((Boolean)val));
			} else if (val instanceof Character) {
				json.add(new JsonPrimitive((Character)val));
			} else if (val instanceof Number) {
				json.add(new JsonPrimitive((Number)val));
			} else if (val instanceof String) {
				json.add(new JsonPrimitive((String)val));
			} else if (val instanceof Collection) {
				json.add(toJson((Collection<Object>)val));
			} else if (val instanceof Map) {
				json.add(toJson((Map<String, Object>)val));
			} else {
				String message = "toJson only handles basic data types, should not have type: " + val.getClass();
				throw new IllegalArgumentException(message);
			}
		}

		return json;
	}

	public static JsonObject loadClassPathResource(final String path) {
		final InputStream in = StreamUtil.getClassPathResource(path);
		// The resource must hold a JSON object; anything else fails the cast.
		return (JsonObject)parseInputStream(in);
	}

	public static JsonObject loadClassPathResource(final Class<?> clazz, final String path) {
		// Class.getResource resolves the path against the class's package unless it starts with
		// "/". A missing resource gives a null URL, which fails at openStream.
		return (JsonObject)parseInputStream(clazz.getResource(path));
	}

	public static JsonArray loadClassPathResourceAsArray(final String path) {
		final InputStream in = StreamUtil.getClassPathResource(path);
		return (JsonArray)parseInputStream(in);
	}

	public static JsonObject parseStringForObject(final String json) {
		return (JsonObject)JsonParser.parseString(json);
	}

	public static JsonObject durableParseStringForObject(final String json) {
		// Well-formed text is parsed once, with no rewriting.
		try {
			return parseStringForObject(json);
		} catch (JsonSyntaxException e) {
			// This is a textual replace over the whole document, string values included: every
			// "NaN" becomes null.
			final String noNull = NaN_PATTERN.matcher(json).replaceAll("null");
			// Unescaped inner quotes end a JSON string early, and this drops them: Coffee "C"
			// Futures becomes Coffee C Futures. A second syntax error propagates.
			final String futuresHack = COFFEE_FUTURES_PATTERN.matcher(noNull).replaceAll("Coffee $1 Futures");
			return parseStringForObject(futuresHack);
		}
	}

	public static JsonArray parseStringForArray(final String json) {
		return (JsonArray)JsonParser.parseString(json);
	}

	public static JsonElement parseString(final String json) {
		return JsonParser.parseString(json);
	}

	public static JsonElement parseBytes(final byte[] bytes) {
		return parseInputStream(new ByteArrayInputStream(bytes));
	}

	public static JsonObject parseBytesForObject(final byte[] bytes) {
		final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		final JsonElement jsonElement = parseInputStream(in);
		// A document that is just null returns null rather than failing the cast.
		return jsonElement.isJsonNull() ? null : (JsonObject)jsonElement;
	}

	public static JsonElement parseInputStream(final InputStream in) {
		// Closing the reader also closes the stream. I/O failures are rethrown unchecked, and
		// syntax errors pass through from Gson.
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static JsonElement parseInputStream(final URL url) {
		// The inner call's reader already closes this stream; by the Closeable contract the second
		// close has no effect.
		try (InputStream in = url.openStream()) {
			return parseInputStream(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
