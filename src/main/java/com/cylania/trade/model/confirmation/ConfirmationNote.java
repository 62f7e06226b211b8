/*
 * Immutable note holding a type, a message and an optional code and url, each exposed as a JS
 * property. The shorter constructors delegate to the four-argument one and pass null for the
 * fields they omit. Equality and hashing look only at the message.
 */
package com.cylania.trade.model.confirmation;

import java.util.Objects;

import jsinterop.annotations.JsProperty;

public class ConfirmationNote {
    private final ConfirmationNoteType type;
    private final String message;
    private final String code;
    private final String url;

    public ConfirmationNote(ConfirmationNoteType type, String message) {
        this(type, message, null, null);
    }

    public ConfirmationNote(ConfirmationNoteType type, String message, String code) {
        this(type, message, code, null);
    }

    public ConfirmationNote(ConfirmationNoteType type, String message, String code, String url) {
        this.type = type;
        this.message = message;
        this.code = code;
        this.url = url;
    }

    @JsProperty
    public ConfirmationNoteType getType() {
        return type;
    }

    @JsProperty
    public String getMessage() {
        return message;
    }

    @JsProperty
    public String getCode() {
        return code;
    }

    @JsProperty
    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ConfirmationNote)) return false;
        ConfirmationNote that = (ConfirmationNote)other;
        // Type, code and url are ignored here, so two notes with the same message but different
        // codes are equal, and a HashSet would keep only one of them.
        return Objects.equals(this.message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so equal notes always share a hash code.
        return Objects.hash(message);
    }
}
