/*
 * Error with a code and message plus nested detail errors, exported to JavaScript.
 */
package com.cylania.model;

import java.util.Collections;
import java.util.List;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType
public class ErrorContainer
        extends ErrorDetailMessage
{
    private final List<ErrorDetailMessage> details;

    public ErrorContainer(final String code,
                          final String message,
                          final List<ErrorDetailMessage> details)
    {
        super(code,
              message);

        // Null becomes an immutable empty list, so getDetails never returns null; a supplied list
        // is kept by reference.
        this.details = null == details ? Collections.emptyList() : details;
    }

    @JsProperty
    public List<ErrorDetailMessage> getDetails()
    {
        return details;
    }
}
