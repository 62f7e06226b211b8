/*
 * Collection operations exposed to JavaScript through JsInterop: add and remove as methods, first
 * and last objects as properties.
 */
package com.cylania.util;

import java.util.Collection;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public interface CollectionProxy<T> {
	@JsMethod
	void addObject(T object);

	@JsMethod
	void addObjects(Collection<T> objects);

	@JsMethod
	void removeObject(T object);

	@JsMethod
	void removeObjects(Collection<T> objects);

	@JsMethod
	void removeAllObjects();

	@JsProperty
	T getFirstObject();

	@JsProperty
	T getLastObject();
}
