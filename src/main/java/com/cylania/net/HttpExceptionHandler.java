/*
 * Request and exception are typed as Object, so any request or exception type can be passed in.
 */
package com.cylania.net;

/**
 * Handles an exception raised by an HTTP request. Returns true when the exception was handled.
 */
public interface HttpExceptionHandler {
    boolean onException(Object request, Object exception, String message);
}
