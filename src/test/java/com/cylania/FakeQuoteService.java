package com.cylania;

import com.cylania.boule.Eventer;
import com.cylania.service.QuoteService;
import com.cylania.service.QuoteServiceEvent;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.CryptoQuote;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesQuote;
import com.cylania.trade.model.IndicatorQuote;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process quote service for tests: hands out the quotes put into it and, for anything else,
 * a new quote that never loads. Nothing is streamed; unsubscribing does nothing.
 */
public class FakeQuoteService extends Eventer<QuoteServiceEvent> implements QuoteService {
    private final Map<Security, Quote> quotes = new HashMap<>();

    public FakeQuoteService() {
        super("FakeQuoteService");
    }

    public FakeQuoteService put(Quote quote) {
        quotes.put(quote.getSecurity(), quote);
        return this;
    }

    @Override
    public Quote peek(Security security) {
        return quotes.get(security);
    }

    @Override
    public Quote getQuote(Security security) {
        Quote quote = quotes.get(security);
        if (null == quote) {
            quote = security.getAssetType().isOptionLike() ? new OptionQuote(security) : new StockQuote(security);
            quotes.put(security, quote);
        }
        return quote;
    }

    @Override
    public Map<Security, Quote> getQuotes(Collection<Security> securities) {
        Map<Security, Quote> result = new LinkedHashMap<>();
        for (Security security : securities) {
            result.put(security, getQuote(security));
        }
        return result;
    }

    @Override
    public StockQuote getStockQuote(Security security) {
        return (StockQuote) getQuote(security);
    }

    @Override
    public Map<Security, StockQuote> getStockQuotes(Collection<Security> securities) {
        Map<Security, StockQuote> result = new LinkedHashMap<>();
        for (Security security : securities) {
            result.put(security, getStockQuote(security));
        }
        return result;
    }

    @Override
    public OptionQuote getOptionQuote(Security security) {
        return (OptionQuote) getQuote(security);
    }

    @Override
    public Map<Security, OptionQuote> getOptionQuotes(Collection<Security> securities) {
        Map<Security, OptionQuote> result = new LinkedHashMap<>();
        for (Security security : securities) {
            result.put(security, getOptionQuote(security));
        }
        return result;
    }

    @Override
    public FuturesQuote getFuturesQuote(Security security) {
        return null;
    }

    @Override
    public Map<Security, FuturesQuote> getFuturesQuotes(Collection<Security> securities) {
        return Collections.emptyMap();
    }

    @Override
    public Quote getSpreadQuote(Collection<? extends ActionSecurityEntry> legs) {
        return null;
    }

    @Override
    public Quote getFuturesCalendarSpreadQuote(FuturesContract frontMonth, FuturesContract backMonth) {
        return null;
    }

    @Override
    public Map<Security, IndicatorQuote> getIndicatorQuotes(Collection<Security> securities) {
        return Collections.emptyMap();
    }

    @Override
    public Map<Security, CryptoQuote> getCryptoQuotes(Collection<Security> securities) {
        return Collections.emptyMap();
    }

    @Override
    public void unsubscribeQuote(Quote quote) {}

    @Override
    public void unsubscribeQuotes(Collection<Quote> quotes) {}

    @Override
    public void unsubscribeStockQuote(StockQuote quote) {}

    @Override
    public void unsubscribeStockQuotes(Collection<StockQuote> quotes) {}

    @Override
    public void unsubscribeOptionQuote(OptionQuote quote) {}

    @Override
    public void unsubscribeOptionQuotes(Collection<OptionQuote> quotes) {}

    @Override
    public void unsubscribeFuturesQuote(FuturesQuote quote) {}

    @Override
    public void unsubscribeFuturesQuotes(Collection<FuturesQuote> quotes) {}

    @Override
    public void unsubscribeCryptoQuote(CryptoQuote cryptoQuote) {}

    @Override
    public void unsubscribeCryptoQuotes(Collection<CryptoQuote> cryptoQuotes) {}

    @Override
    public void resubscribeQuotes() {}

    @Override
    public Collection<FuturesQuote> findRelatedFuturesQuotes(Security root) {
        return Collections.emptyList();
    }
}
