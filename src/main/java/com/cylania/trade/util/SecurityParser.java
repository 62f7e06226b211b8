/*
 * The parse overloads turn a symbol into a Security, with the asset type read from the symbol or
 * supplied and an optional description, while translate goes the other way within the same
 * symbology.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;

/**
 * Turns one symbology's symbols into securities and back. Each implementation speaks one
 * symbology, such as the brokerage's or the streamer's.
 */
public interface SecurityParser {

    /**
     * Parses a symbol whose asset type is read from the symbol itself.
     */
    Security parse(String symbol);

    Security parse(String symbol, AssetType assetType);

    Security parse(String symbol, AssetType assetType, String description);

    /**
     * @return the symbol of the security in this parser's symbology
     */
    String translate(Security security);
}
