/*
 * Pairs an error code with a message in final fields, exposed to JavaScript as read-only
 * properties; neither value is checked, so either may be null.
 */
package com.cylania.model;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public class ErrorDetailMessage
{
    private final String code;
    private final String message;

    public ErrorDetailMessage(final String code,
                              final String message)
    {
        this.code = code;
        this.message = message;
    }

    @JsProperty
    public String getCode()
    {
        return code;
    }

    @JsProperty
    public String getMessage()
    {
        return message;
    }
}
