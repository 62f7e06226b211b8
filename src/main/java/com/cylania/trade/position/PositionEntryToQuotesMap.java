/*
 * Keeps a flat list of securities for a position so that SecurityToQuoteMap can supply their
 * quotes. Observers on the position's stock and option lists feed the list: a stock adds its own
 * security, and an option adds its own security and its underlying. A futures underlying also
 * pulls in its contract's ETF-equivalent security. Removing an option removes only the option's
 * security and underlyings are never removed, so the list can only grow for them. tearDown
 * detaches both observers and then tears down the quote map.
 */
package com.cylania.trade.position;

import com.cylania.boule.TearDownable;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Position;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityToQuoteMap;
import com.cylania.util.ArrayProxy;

import java.util.List;
import java.util.Map;

public class PositionEntryToQuotesMap implements TearDownable {
    //The entire point of this class is to convert the PositionEntry array to a Security array
    private final ArrayProxy<Security> securities = new ArrayProxy<>();

    private final BouleArrayObserver.Callback<PositionEntry> stocksCallback = new BouleArrayObserver.Callback<PositionEntry>() {
        @Override
        public void removedItems(List<PositionEntry> items, int startIndex, int endIndex) {
            //removed stocks are ignored
        }

        @Override
        public void addedItems(List<PositionEntry> items, int startIndex, int endIndex) {
            for (PositionEntry element : items) {
                Security security = element.getSecurity();
                addUnderlying(security);
            }
        }
    };
    
    private final BouleArrayObserver.Callback<PositionEntry> optionsCallback = new BouleArrayObserver.Callback<PositionEntry>() {
        @Override
        public void removedItems(List<PositionEntry> items, int startIndex, int endIndex) {
            for (PositionEntry element : items) {
                // Only the option's own security is removed; its underlying and any ETF equivalent
                // stay in the list.
                securities.remove(element.getSecurity());
            }
        }

        @Override
        public void addedItems(List<PositionEntry> items, int startIndex, int endIndex) {
            for (PositionEntry element : items) {
                Security security = element.getSecurity();
                // The option's security goes in without a containment check, unlike underlyings,
                // which go through addUnderlying.
                securities.add(security);
                Security underlyingSecurity = security.getUnderlyingSecurity();
                addUnderlying(underlyingSecurity);
            }
        }
    };
    
    private final BouleArrayObserver<PositionEntry> stocksObserver = new BouleArrayObserver<>(stocksCallback);
    private final BouleArrayObserver<PositionEntry> optionsObserver = new BouleArrayObserver<>(optionsCallback);

    private final SecurityToQuoteMap securityToQuoteMap;
    private final Position position;
    private final FuturesContractHelper futuresContractHelper;

    public PositionEntryToQuotesMap(QuoteService quoteService, Position position, FuturesContractHelper futuresContractHelper) {
        this.position = position;
        this.futuresContractHelper = futuresContractHelper;
        // The quote map is given the proxy list before the observers are attached, so every
        // security the callbacks add lands in the list it watches.
        securityToQuoteMap = new SecurityToQuoteMap(quoteService);
        securityToQuoteMap.setSecurities(securities);

        stocksObserver.setSource(position.getStocks(), true);
        optionsObserver.setSource(position.getOptions(), true);
    }
    
    @Override
    public void tearDown() {
        stocksObserver.setSource(null);
        optionsObserver.setSource(null);
        securityToQuoteMap.tearDown();
    }

    /**
     * Membership is checked against the quote map, not the proxy, and the ETF-equivalent step runs
     * even when the security is already present. The argument must be non-null because its asset
     * type is read.
     */
    private void addUnderlying(Security underlying) {
        if (!securityToQuoteMap.containsKey(underlying)) {
            securities.add(underlying);
        }

        addEtfEquiv(underlying);
    }

    private void addEtfEquiv(Security underlyingSecurity) {
        // Only futures have an ETF equivalent to add; a missing contract or equivalent ends the
        // lookup quietly.
        if (!underlyingSecurity.getAssetType().isFutures()) {
            return;
        }

        FuturesContract contract = futuresContractHelper.getContract(underlyingSecurity);
        if (null == contract) {
            return;
        }

        FuturesContract.EtfEquivalent etfEquivalent = contract.getEtfEquivalent();
        if (null == etfEquivalent) {
            return;
        }
        
        Security etfEquiv = etfEquivalent.getSecurity();
        //There might be multiple futures securities that map to the same etf equiv;
        //addUnderlying skips securities already in the map.
        addUnderlying(etfEquiv);
    }

    public ArrayProxy<Security> getSecurities() {
        return securities;
    }
    
    public Map<Security, Quote> getQuoteMap() {
        return securityToQuoteMap.getAsMap();
    }

    public Position getPosition() {
        return position;
    }
}
