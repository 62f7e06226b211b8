/*
 * Exposes the unparsed text that lies behind a parsed source.
 */
package com.cylania.mapping;

/**
 * A source that can return the raw text it was read from.
 */
public interface RawAccessible {
    String getRawContent();
}
