/*
 * Checks that the order-entry state is ready, picks an expiration and builds a new order entry for
 * a strategy play, then hands it to the order-entry manager. setupOrderEntry reads the ready flag
 * and underlying quote from OrderEntryLoadingState, and the selected chain and expirations from
 * OrderEntryOptionChainState. It also reads the ideal days-to-expiration from the preference
 * helper. It packs these into an OrderEntryContext for the builder and installs the result. Each
 * failed check returns an error RequestState instead of throwing, so callers must inspect the
 * returned state.
 */
package com.cylania.ui.orderEntry.manager;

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
import com.cylania.util.RequestState;

import dagger.Reusable;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;

@Reusable
public class OrderEntryBuilderManager {
    private final OrderEntryManager   orderEntryManager;
    private final OrderEntryBuilder   orderEntryBuilder;
    private final OrderEntryLoadingState    loadingState;
    private final OrderEntryOptionChainState  optionChainState;
    private final OrderEntryPreferenceHelper        preferenceHelper;

    @Inject
    public OrderEntryBuilderManager(OrderEntryManager orderEntryManager,
                             OrderEntryBuilder orderEntryBuilder,
                             OrderEntryLoadingState  loadingState,
                             OrderEntryOptionChainState optionChainState,
                             OrderEntryPreferenceHelper preferenceHelper) {
        this.orderEntryManager  = orderEntryManager;
        this.orderEntryBuilder  = orderEntryBuilder;
        this.loadingState       = loadingState;
        this.optionChainState   = optionChainState;
        this.preferenceHelper   = preferenceHelper;
    }


    /**
     * The checks run in a fixed order and the first failure is returned: loading ready, a chain
     * selected, a non-empty chain unless STOCK, an expiration found unless STOCK or FUTURES, and a
     * non-null build result.
     */
    @JsMethod
    public RequestState setupOrderEntry(StrategyPlay strategyPlay,
                                        OptionExpiration focusedOptionExpiration) {
        if (!loadingState.isReady())
            return RequestState.error("OrderEntryLoadingState not ready.");

        OptionChain optionChain = optionChainState.getSelectedOptionChain();
        if (null == optionChain)
            return RequestState.error("No OptionChain selected.");

        Strategy strategy = strategyPlay.getStrategy();
        // Only STOCK accepts an empty chain here. FUTURES still needs a non-empty chain, even
        // though it may go ahead without an expiration below.
        if (optionChain.isEmpty() && Strategy.STOCK != strategy)
            return RequestState.error("Strategy " +
                    strategy.getDescription() + " requires a non-empty OptionChain.");

        // A focused expiration wins over the preference. Otherwise the selected expirations are
        // searched for a target date that many days from now, using the CEIL finding mode; with an
        // ideal of 45 days the target is today plus 45 days.
        int idealDaysToExpiration = preferenceHelper.getIdealDaysToExpiration();
        OptionExpiration optionExpiration = null != focusedOptionExpiration
                ? focusedOptionExpiration
                : OptionExpirations.findExpiration(optionChainState.getSelectedExpirations(),
                        DateHelper.now().addDay(idealDaysToExpiration).toDate(),
                        NumericFindingMode.CEIL);

        // STOCK and FUTURES strategies can be set up without an expiration
        if (null == optionExpiration &&
                Strategy.STOCK != strategy && Strategy.FUTURES != strategy) {
            return RequestState.error("Unable to find an expiration to start a trade on. Please check the expiration filter.");
        }


        // The quote is passed into the context and is also used for the symbol in the
        // unsupported-strategy message below.
        UnderlyingQuote underlyingQuote = loadingState.getUnderlyingQuote();

        OrderEntryContext   context = new OrderEntryContext(strategyPlay,
                                                            underlyingQuote,
                                                            optionChain,
                                                            preferenceHelper,
                                                            optionChainState.getSelectedExpirations(),
                                                            optionExpiration);

        // A null result from the builder is reported as the underlying not supporting the
        // strategy.
        OrderEntry orderEntry = orderEntryBuilder.build(context);
        if (null == orderEntry) {
            return RequestState.error(underlyingQuote.getBrokerageSymbol() +
                    " does not support strategy " + strategy.getDescription());
        }

        // This is reached only after every check passes, so a failed setup leaves the manager's
        // current order entry untouched.
        orderEntryManager.setOrderEntry(orderEntry);

        return RequestState.success();
    }
}
