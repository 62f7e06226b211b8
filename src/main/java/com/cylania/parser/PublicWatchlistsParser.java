/*
 * Reads the "public_watchlists" array and adds one newly built Watchlist per element to the given
 * Watchlists, each with its name and a Security for every entry. Success is returned only after
 * every element is parsed. An invalid entry throws out of parse instead of returning a failure
 * state.
 */
package com.cylania.parser;

import com.cylania.mapping.SourceArrayHelper;
import com.cylania.mapping.SourceHelper;
import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.util.AsyncParser;
import com.cylania.util.RequestState;

import tasty.common.util.StringUtil;

public class PublicWatchlistsParser implements AsyncParser<Watchlists, SourceHelper> {
    @Override
    public RequestState parse(Watchlists watchlists, SourceHelper source) {
        SourceArrayHelper watchlistArray = source.getArray("public_watchlists");

        for (int i = 0; i < watchlistArray.length(); i++) {
            watchlists.add(parseWatchlist(watchlistArray.getChild(i)));
        }
        return RequestState.success();
    }

    private Watchlist parseWatchlist(SourceHelper watchlistSource) {
        // Each watchlist is created here with true passed to its constructor, whereas
        // PublicWatchlistParser fills a watchlist supplied by the caller.
        Watchlist watchlist = new Watchlist(true);
        watchlist.setName(watchlistSource.getString("name"));
        for (SourceHelper entrySource : watchlistSource.getChildren("entries")) {
            watchlist.add(parseSecurity(entrySource));
        }
        return watchlist;
    }

    private Security parseSecurity(SourceHelper securitySource) {
        String symbol = securitySource.getString("symbol").toUpperCase();
        String assetTypeString = securitySource.getString("asset_type");
        // Only the asset type is checked for presence here; the symbol is uppercased and passed on
        // without a check.
        if (!StringUtil.isPresent(assetTypeString)) {
            throw new IllegalStateException("assetType must not be empty");
        }
        AssetType assetType = AssetType.parse(assetTypeString);
        return TwSymbolUtil.toSecurity(symbol, assetType);
    }
}
