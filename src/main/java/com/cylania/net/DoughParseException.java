/*
 * Unchecked, so callers need not declare it. Only a message is kept, never a cause.
 */
package com.cylania.net;

/**
 * Thrown when text received or entered cannot be parsed into the expected form.
 */
public class DoughParseException extends RuntimeException {
    public DoughParseException(String message) {
        super(message);
    }
}
