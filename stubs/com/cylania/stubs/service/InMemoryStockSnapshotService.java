// Stands in for the brokerage server's stock snapshot endpoint: it answers from the quotes given to
// it instead of fetching them.
package com.cylania.stubs.service;

import com.cylania.model.QuoteSnapshots;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.trade.model.QuoteExpiration;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills each requested quote with the last price, implied volatility index, dividend yield, beta
 * and expiration implied volatilities of the quote given for its security, then loads the
 * snapshots. A security with no given quote is marked with an error.
 */
public class InMemoryStockSnapshotService implements QuoteSnapshotService<UnderlyingQuote> {

    private final Map<Security, UnderlyingQuote> quotes = new HashMap<>();

    public void put(UnderlyingQuote quote) {
        quotes.put(quote.getSecurity(), quote);
    }

    @Override
    public QuoteSnapshots<UnderlyingQuote> getSnapshots(Collection<Security> securities) {
        return updateSnapshots(new QuoteSnapshots<>(UnderlyingQuote.class, QuoteSnapshots.UNDERLYING_QUOTE_CREATOR), securities);
    }

    @Override
    public QuoteSnapshots<UnderlyingQuote> updateSnapshots(QuoteSnapshots<UnderlyingQuote> quoteSnapshots, Collection<Security> securities) {
        for (Security security : securities) {
            quoteSnapshots.findByKeyElseCreate(security);
        }
        return updateSnapshots(quoteSnapshots);
    }

    @Override
    public QuoteSnapshots<UnderlyingQuote> updateSnapshots(QuoteSnapshots<UnderlyingQuote> quoteSnapshots) {
        for (UnderlyingQuote quote : quoteSnapshots) {
            UnderlyingQuote given = quotes.get(quote.getSecurity());
            if (null == given) {
                quote.setErrorMessage("No snapshot for " + quote.getSecurity().getSymbol());
                continue;
            }
            quote.setLast(given.getLast());
            quote.setImpliedVolatilityIndex(given.getImpliedVolatilityIndex());
            quote.setDividendYield(given.getDividendYield());
            quote.setBeta(given.getBeta());
            for (QuoteExpiration expiration : given.getExpirations()) {
                quote.getExpirations().findByKeyElseCreate(expiration.getKey()).setImpliedVolatility(expiration.getImpliedVolatility());
            }
            quote.setLoaded();
        }
        quoteSnapshots.setLoaded();
        return quoteSnapshots;
    }
}
