package com.cylania.util;

import jsinterop.annotations.JsType;

@JsType
public interface UuidFactory {
    /** @return a new UUID string */
    String create();
}
