/*
 * Keeps quote caches filled from the DX feed: the constructor passes its dependencies to the base
 * service and registers an observer, through which quote-data events let their schema write into
 * the symbol-keyed cache. Quotes registered directly are stored under their security and DX
 * symbol, with extra keys for indices and futures.
 */
package com.cylania.dx.service;

import com.cylania.boule.Observer;
import com.cylania.dx.net.DXFeedStreamer;
import com.cylania.dx.net.DxDataType;
import com.cylania.dx.net.eventSchema.AbstractQuoteEventSchema;
import com.cylania.dx.net.eventSchema.DataEvent;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.service.BaseQuoteService;
import com.cylania.service.QuoteSnapshotService;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.TwSymbolUtil;

import dagger.Reusable;

import javax.inject.Inject;
import javax.inject.Named;

@Reusable
public class DXQuoteService extends BaseQuoteService {

  /**
   * The cast assumes each QUOTE_DATA event carries a quote schema; any other schema would throw
   * ClassCastException here.
   */
  private final Observer<DataEvent> quoteDataObserver = new Observer<DataEvent>() {
    @Override
    public void observe(DataEvent event) {
      AbstractQuoteEventSchema eventSchema = (AbstractQuoteEventSchema) event.getEventSchema();
      eventSchema.updateQuotes(symbolToQuoteCache, event.getData());
    }
  };

  @Inject
  public DXQuoteService(
      @Named("stockSnapshotService") QuoteSnapshotService<UnderlyingQuote> stockQuoteSnapshotService,
      DXFeedStreamer dxFeedStreamer,
      FuturesContractHelper.Wrapped wrappedFuturesHelper
  ) {
    super(stockQuoteSnapshotService, dxFeedStreamer, DXSymbolUtil.INSTANCE, wrappedFuturesHelper);
    // Field initializers run once super(...) returns, so quoteDataObserver is already set when it
    // is registered here.
    dxFeedStreamer.registerDataServiceObserver(DxDataType.QUOTE_DATA,
        quoteDataObserver);
  }

  @Override
  protected void registerQuoteInCache(Quote quote) {
    if (null == quote) {
      throw new IllegalArgumentException("Quote cannot be null");
    }
    Security security = quote.getSecurity();
    if (null == security) {
      throw new IllegalArgumentException("Quote.security cannot be null, quote: " + quote);
    }
    securityToQuoteCache.put(security, quote);
    if (security.getAssetType().isIndex()) { //allow stocks to lookup indices
      securityToQuoteCache.put(Security.stock(security.getSymbol()), quote);
    }
    // The DX symbol is the main text key; futures also take it as brokerage symbol and get a
    // second key from TwSymbolUtil, so either spelling reaches the same quote.
    String symbol = DXSymbolUtil.toSymbol(security);
    symbolToQuoteCache.put(symbol, quote);
    if (security.getAssetType().isFutures()) {
      quote.setBrokerageSymbol(symbol);
      symbolToQuoteCache.put(TwSymbolUtil.INSTANCE.translate(security), quote);
    }

  }

  /**
   * Adds only an extra security key; unlike the one-argument overload it checks nothing and leaves
   * the symbol cache untouched.
   */
  @Override
  protected void registerQuoteInCache(Security alt, Quote quote) {
    securityToQuoteCache.put(alt, quote);
  }

  /**
   * Static, so it hides rather than overrides the base method, and only forwards to it.
   */
  public static Security toMappedContract(Security security,
      FuturesContractHelper.Wrapped wrappedFuturesHelper) {
    return BaseQuoteService.toMappedContract(security, wrappedFuturesHelper);
  }

}
