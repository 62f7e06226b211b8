/*
 * Memoizes the delegate's active contract helper request. The first call starts it, and later
 * calls get the same request state, whether it is still pending or already loaded. An error clears
 * the cache so that the next call starts a new request.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

public class CachingFuturesContractsService implements FuturesContractsService {
    private final FuturesContractsService delegate;
    /**
     * Null before the first fetch and again after an error; a pending or successful request stays
     * for the lifetime of this object.
     */
    private WrappedRequestState<FuturesContractHelper> cache;

    public CachingFuturesContractsService(FuturesContractsService delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public WrappedRequestState<FuturesContractHelper> fetchActiveContractHelper() {
        if (null == cache) {
            cache = delegate.fetchActiveContractHelper();
            cache.addCompleteListener(new RequestState.CompleteListener()
            {
                @Override
                public void onComplete(RequestState state)
                {
                    if (state.isError()) {
                        cache = null;
                    }
                }
            });
        }

        return cache;
    }
}
