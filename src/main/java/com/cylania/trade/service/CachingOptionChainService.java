/*
 * Puts an LRU cache with a time limit in front of an option chain service, keyed by underlying
 * security. On a miss the cache creates the chain through the delegate. A chain whose request ends
 * in error is removed, so the next lookup fetches it again instead of returning the failure.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.Security;
import com.cylania.util.LruTtlCache;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class CachingOptionChainService implements OptionChainService
{
    /**
     * Six hours in milliseconds, the lifetime passed to LruTtlCache for each entry.
     */
    private static final long TTL = TimeUnit.HOURS.toMillis(6);

    private final LruTtlCache<Security, OptionChain> cache;

    public CachingOptionChainService(final OptionChainService delegate, int maxSize)
    {
        Function<Security, OptionChain> creator = new Function<Security, OptionChain>()
        {
            @Override public OptionChain apply(Security key)
            {
                OptionChain optionChain = delegate.getForUnderlyingSecurity(key);
                optionChain.addCompleteListener(state -> {
                    if (state.isError()) cache.remove(key);
                });
                return optionChain;
            }
        };

        this.cache = new LruTtlCache<>(maxSize, creator, TTL);
    }

    @Override
    public OptionChain getForUnderlyingSecurity(Security security)
    {
        // Null is rejected explicitly before the cache is consulted.
        if (null == security) throw new NullPointerException();
        return cache.get(security);
    }

    public void clearCache()
    {
        cache.clear();
    }
}
