/*
 * The single lookup returns the equity wrapped in a request state, so callers follow its loading
 * through that wrapper.
 */
package com.cylania.service;

import com.cylania.trade.model.Equity;
import com.cylania.util.WrappedRequestState;

/**
 * Fetches the instrument details of an equity by symbol.
 */
public interface EquitiesService {
    WrappedRequestState<Equity> fetchEquity(String symbol);
}
