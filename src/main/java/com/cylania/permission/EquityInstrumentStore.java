/*
 * Caches Equity lookups by symbol in front of EquitiesService. fetch answers from the cache when
 * it can, and otherwise calls the service, stores any non-null result and reports the equity or
 * the error through its request state. get and has only read the cache.
 */
package com.cylania.permission;

import com.cylania.service.EquitiesService;
import com.cylania.trade.model.Equity;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@Reusable
public class EquityInstrumentStore {

    private final EquitiesService equitiesService;
    /**
     * Entries are added only by fetch and are never removed. Two fetches of the same uncached
     * symbol that overlap each call the service.
     */
    private final Map<String, Equity> equityCache = new HashMap<>();

    @Inject
    public EquityInstrumentStore(EquitiesService equitiesService) {
        this.equitiesService = equitiesService;
    }

    /**
     * Fetch an equity, using the cached version if one
     * is present
     */
    public WrappedRequestState<Equity> fetch(final String symbol) {
        Equity cached = equityCache.get(symbol);
        if (cached != null) {
            return WrappedRequestState.wrappedSuccess(cached);
        }

        final WrappedRequestState<Equity> requestState = new WrappedRequestState<>();
        equitiesService.fetchEquity(symbol)
            .thenAccept(equity -> {
                // A null response is passed on to the caller but not cached, so the next fetch
                // asks the service again.
                if (equity != null) {
                    equityCache.put(symbol, equity);
                }
                requestState.setLoaded(equity);
            })
            .onError(error -> {
                // On error, the service's message and status code are copied and nothing is
                // cached.
                requestState.setErrorMessage(error.getErrorMessage());
                requestState.setStatusCode(error.getStatusCode());
                requestState.setError(true);
            });

        return requestState;
    }

    /**
     * Only returns if present in the store. Check present with
     * has(symbol).
     */
    public Equity get(final String symbol) {
        return equityCache.get(symbol);
    }

    public boolean has(final String symbol) {
        return equityCache.containsKey(symbol);
    }
}
