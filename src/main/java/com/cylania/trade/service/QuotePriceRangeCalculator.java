/*
 * The range depends on both the underlying and an expiration, and it comes back through a
 * request-state wrapper, so callers can follow its loading.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.QuotePriceRange;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.WrappedRequestState;

/**
 * Works out the price range of an underlying to show over its chart or option chain.
 */
public interface QuotePriceRangeCalculator
{
    WrappedRequestState<QuotePriceRange> calculateRange(UnderlyingQuote underlyingQuote, OptionExpiration optionExpiration);
}
