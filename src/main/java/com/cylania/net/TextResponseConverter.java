/*
 * Fixes the ResponseConverter result type to String.
 */
package com.cylania.net;

public interface TextResponseConverter extends ResponseConverter<String> {
}
