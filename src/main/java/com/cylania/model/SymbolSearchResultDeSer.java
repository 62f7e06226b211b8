/*
 * Maps SymbolSearchResult to and from JSON, with a parser that reads fields from a SourceHelper
 * and a serializer that writes to a JsonObjectBuilder.
 */
package com.cylania.model;

import com.cylania.json.JsonObjectBuilder;
import com.cylania.mapping.SourceHelper;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class SymbolSearchResultDeSer {

    private SymbolSearchResultDeSer() {

    }

    /**
     * The Security is parsed from the upper-cased symbol, but the result stores the symbol exactly
     * as read. The asset type is taken from the parsed Security, not from the input.
     */
    public static final Function<SourceHelper, SymbolSearchResult> PARSER = s -> {
        final String symbol = s.get("symbol");
        final Security security = TwSymbolUtil.INSTANCE
                .parse(symbol.toUpperCase());
        return new SymbolSearchResult(symbol, s.get("description"), security.getAssetType(), security, s.getBoolean("options"));
    };

    /**
     * Writes only symbol, description and options. The asset type and Security are rebuilt from
     * the symbol by PARSER when read back.
     */
    public static final BiConsumer<JsonObjectBuilder, SymbolSearchResult> SERIALIZER = (b, r) ->
            b.add("symbol", r.getSymbol())
                    .add("description", r.getDescription())
                    .add("options", r.hasOptions())
    ;
}
