/*
 * Builds a new order entry for a strategy play from the loaded option chain, underlying quote,
 * selected expirations and user preferences. build checks readiness, chain contents and the
 * expiration in turn, reporting the first failure as an error on the returned request state. It
 * then passes an OrderEntryContext to OrderEntryBuilder and applies the default order type and
 * time in force to the entry it returns.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.math.util.DistributionHelper;
import com.cylania.orderEntry.builder.OrderEntryBuilder;
import com.cylania.orderEntry.builder.OrderEntryContext;
import com.cylania.strategy.model.Strategy;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirations;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.DateHelper;
import com.cylania.util.NumericFindingMode;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class OrderEntryBuildHelper {
    private final OrderEntryLoadingState loadingState;
    private final OrderEntryPreferenceHelper preferenceHelper;
    private final OrderEntryBuilder orderEntryBuilder;
    private final OrderEntryOptionChainState optionChainState;

    @Inject
    public OrderEntryBuildHelper(OrderEntryLoadingState loadingState,
                                 OrderEntryPreferenceHelper preferenceHelper,
                                 OrderEntryBuilder orderEntryBuilder,
                                 OrderEntryOptionChainState optionChainState){
        this.loadingState = loadingState;
        this.preferenceHelper = preferenceHelper;
        this.orderEntryBuilder = orderEntryBuilder;
        this.optionChainState = optionChainState;
    }

    /**
     * Never returns null. On failure the request carries an error message, which also completes it.
     * On success it holds the entry and is completed.
     */
    public WrappedRequestState<OrderEntry> build(final StrategyPlay strategyPlay, final OptionExpiration optionExpiration){
        final WrappedRequestState<OrderEntry> buildRequest = new WrappedRequestState<>();

        // Checks run in order and stop at the first failure, so a request carries at most one
        // error message.
        if(!loadingState.isReady()){
            buildRequest.setErrorMessage("Option chain not loaded");
            return buildRequest;
        }

        final OptionChain optionChain = loadingState.getOptionChain();
        // An empty chain blocks every strategy except STOCK.
        if(optionChain.isEmpty() && strategyPlay.getStrategy() != Strategy.STOCK){
            buildRequest.setErrorMessage("Option chain has no options");
            return buildRequest;
        }

        // An explicit expiration wins. Otherwise the selected expirations and the preferred days
        // to expiration decide, and null means none qualified, which only a stock-only strategy
        // can be built without.
        OptionExpiration currentExp = null != optionExpiration ? optionExpiration : findOptionExpirationByPreferences();
        if(null == currentExp && strategyPlay.getStrategy() != Strategy.STOCK){
            buildRequest.setErrorMessage("Unable to find an expiration to start a trade on, please check the expiration filter");
            return buildRequest;
        }

        final UnderlyingQuote underlyingQuote = loadingState.getUnderlyingQuote();
        // currentExp can be null here only for STOCK, and the expiration date given to the context
        // is then null as well.
        final DistributionHelper distribution = DistributionHelper.withStockQuoteAndOptionExpiration(underlyingQuote, currentExp);
        final OrderEntryContext orderEntryContext = new OrderEntryContext(strategyPlay,
            underlyingQuote,
            optionChain,
            preferenceHelper,
            distribution,
            optionChainState.getSelectedExpirations(),
            null == currentExp ? null : currentExp.getDate());

        final OrderEntry orderEntry = orderEntryBuilder.build(orderEntryContext);
        // A null from the builder is reported as the strategy being unsupported for this
        // underlying, naming its brokerage symbol and the strategy description.
        if(null == orderEntry){
            buildRequest.setErrorMessage(underlyingQuote.getBrokerageSymbol() + " doesn't support the strategy " + strategyPlay.getStrategy().getDescription());
            return buildRequest;
        }

        // Only single-leg entries take the preferred default order type; entries with more legs
        // keep the type the builder set.
        if (orderEntry.getEntryLegs().size() == 1) {
            orderEntry.setOrderType(preferenceHelper.getDefaultOrderType());
        }
        // Time in force is set on every built entry and is looked up for its underlying security.
        orderEntry.setTimeInForce(preferenceHelper.getDefaultOrderTimeInForce(orderEntry.getUnderlyingSecurity()));

        buildRequest.setValue(orderEntry);
        buildRequest.setCompleted(true);
        return buildRequest;
    }

    /**
     * Finds the first selected expiration on or after today plus the preferred days to expiration.
     */
    private OptionExpiration findOptionExpirationByPreferences(){
        final int idealDaysToExpiration = preferenceHelper.getIdealDaysToExpiration();
        // With an ideal of 30 days and selected expirations 28 and 35 days out, the 28-day one
        // falls before the target and the 35-day one is returned.
        final DateHelper idealExpiration = DateHelper.now().addDay(idealDaysToExpiration);
        return OptionExpirations.findExpiration(optionChainState.getSelectedExpirations(), idealExpiration.toDate(), NumericFindingMode.CEIL);
    }
}
