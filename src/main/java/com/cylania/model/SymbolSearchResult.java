/*
 * Holds one symbol search hit: the symbol as returned, its description, its asset type, the parsed
 * Security and whether it has options. Its identity is the symbol alone. Every field is final, and
 * equals and hashCode both depend on the symbol only.
 */
package com.cylania.model;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;

import java.util.Objects;

import jsinterop.annotations.JsProperty;

public class SymbolSearchResult {
    private final String symbol, description;
    private final AssetType assetType;
    private final Security security;
    private final boolean options;

    /**
     * Sets options to false.
     */
    public SymbolSearchResult(final String symbol, final String description, final AssetType assetType, final Security security) {
        this(symbol, description, assetType, security, false);
    }

    public SymbolSearchResult(final String symbol, final String description, final AssetType assetType, final Security security, final boolean options) {
        this.symbol = symbol;
        this.description = description;
        this.assetType = assetType;
        this.security = security;
        this.options = options;
    }

    @JsProperty
    public String getSymbol() {
        return symbol;
    }

    @JsProperty
    public String getDescription() {
        return description;
    }

    @JsProperty
    public AssetType getAssetType() {
        return assetType;
    }

    @JsProperty
    public Security getSecurity() {
        return security;
    }

    /**
     * Exported to JavaScript as the property hasOptions.
     */
    @JsProperty(name = "hasOptions")
    public boolean hasOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "SymbolSearchResult[" + symbol + " " + description + "]";
    }

    /**
     * Results with the same symbol are equal even when their description, asset type, security or
     * options flag differ. The comparison is case-sensitive, and hashCode uses the same field so
     * hashed sets treat such results as duplicates.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SymbolSearchResult) {
            return Objects.equals(symbol, ((SymbolSearchResult)obj).getSymbol());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(symbol);
    }
}
