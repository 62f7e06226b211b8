/*
 * Lets a security supply the symbol used on the feed in place of its own.
 */
package com.cylania.dx.model;

/**
 * A security whose feed symbol differs from its own symbol.
 */
public interface DxSymbol {
    String getDxSymbol();
}
