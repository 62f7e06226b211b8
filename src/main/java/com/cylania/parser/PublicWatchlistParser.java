/*
 * Fills a given Watchlist from the source's "watchlist" object. It sets the name, then adds one
 * Security per element of "entries", built from an uppercased symbol and a parsed asset type.
 */
package com.cylania.parser;

import com.cylania.mapping.SourceHelper;
import com.cylania.model.Watchlist;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.util.RequestStateModelParser;

import tasty.common.util.StringUtil;

public class PublicWatchlistParser implements RequestStateModelParser<Watchlist> {

    @Override
    public void parse(Watchlist watchlist, SourceHelper source) {
        parseWatchlist(watchlist, source.getChild("watchlist"));
    }

    private Watchlist parseWatchlist(Watchlist watchlist, SourceHelper watchlistSource) {
        watchlist.setName(watchlistSource.getString("name"));
        // Entries are appended in source order. An invalid entry throws and stops the parse
        // partway, leaving the earlier entries already added.
        for (SourceHelper entrySource : watchlistSource.getChildren("entries")) {
            watchlist.add(parseSecurity(entrySource));
        }
        return watchlist;
    }

    private Security parseSecurity(SourceHelper securitySource) {
        // Uppercasing happens before the presence check below; if the symbol or asset type is
        // missing, IllegalStateException is thrown.
        String symbol = securitySource.getString("symbol").toUpperCase();
        String assetTypeString = securitySource.getString("asset_type");
        if (!StringUtil.isPresent(assetTypeString) || !StringUtil.isPresent(symbol)) {
            throw new IllegalStateException("assetType and symbol must be present");
        }
        AssetType assetType = AssetType.parse(assetTypeString);
        return TwSymbolUtil.toSecurity(symbol, assetType);
    }
}
