// Stands in for the brokerage server's option-chain endpoint: it serves the chains registered with
// it instead of fetching them.
package com.cylania.stubs.service;

import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.Security;
import com.cylania.trade.service.OptionChainService;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers with the registered chain of the underlying, loaded. An underlying with no registered
 * chain gets an empty loaded chain, as for a symbol without options.
 */
public class InMemoryOptionChainService implements OptionChainService {

    private final Map<Security, OptionChain> chains = new HashMap<>();

    public void register(OptionChain chain) {
        chains.put(chain.getUnderlyingSecurity(), chain);
    }

    @Override
    public OptionChain getForUnderlyingSecurity(Security underlying) {
        OptionChain chain = chains.get(underlying);
        if (null == chain) {
            chain = new OptionChain();
            chain.setUnderlyingSecurity(underlying);
        }
        chain.setLoaded();
        return chain;
    }
}
