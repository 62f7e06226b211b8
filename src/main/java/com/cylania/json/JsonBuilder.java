/*
 * Contract returning a JSON string and exposing a source object to JavaScript.
 */
package com.cylania.json;

import jsinterop.annotations.JsProperty;

public interface JsonBuilder
{
    String toJson();

    @JsProperty
    Object getJsonSource();
}
