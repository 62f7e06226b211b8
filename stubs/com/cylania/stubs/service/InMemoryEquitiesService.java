// Stands in for the brokerage server's equity instruments endpoint: it serves the equities handed
// to it instead of fetching them.
package com.cylania.stubs.service;

import com.cylania.service.EquitiesService;
import com.cylania.trade.model.Equity;
import com.cylania.util.WrappedRequestState;

import java.util.Map;

/**
 * Answers with the equity given for the symbol, or an error for an unknown symbol.
 */
public class InMemoryEquitiesService implements EquitiesService {

    private final Map<String, Equity> equities;

    public InMemoryEquitiesService(Map<String, Equity> equities) {
        this.equities = equities;
    }

    @Override
    public WrappedRequestState<Equity> fetchEquity(String symbol) {
        Equity equity = equities.get(symbol);
        if (null == equity) {
            return WrappedRequestState.wrappedError("Unknown equity " + symbol);
        }
        return WrappedRequestState.wrappedSuccess(equity);
    }
}
