/*
 * Turns a strategy play plus market data into an OrderEntry through a per-strategy builder. Both
 * convenience build overloads wrap their arguments in an OrderEntryContext and call the context
 * overload. That overload finds the builder for the play's strategy in a static map, lets it
 * create the legs, and stamps the play on the result. The map is static, so every
 * OrderEntryBuilder shares the same builder instances.
 */
package com.cylania.orderEntry.builder;

import com.cylania.math.util.DistributionHelper;
import com.cylania.strategy.model.Strategy;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import dagger.Reusable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import jsinterop.annotations.JsProperty;

import tasty.common.util.MapBuilder;

@Reusable
public class OrderEntryBuilder {
    /**
     * Base strategies offered in the strategy drop-down.
     */
    @JsProperty
    public static final List<Strategy> DROP_DOWN_LIST = Arrays.asList(
            Strategy.VERTICAL,
            Strategy.STRANGLE,
            Strategy.STRADDLE,
            Strategy.OPTION,
            Strategy.IRON_CONDOR,
            Strategy.COVERED,
            Strategy.BUTTERFLY,
            Strategy.JADE_LIZARD,
            Strategy.CALENDAR,
            Strategy.RATIO,
            Strategy.STOCK);

    /**
     * One builder per strategy, covering the same eleven strategies as DROP_DOWN_LIST. A strategy
     * left out of this map is unsupported.
     */
    private static final Map<Strategy, StrategyBuilder> BUILDERS = MapBuilder.enumMap(Strategy.class, StrategyBuilder.class)
            .map(Strategy.STOCK, new StockBuilder())
            .map(Strategy.OPTION, new OptionBuilder())
            .map(Strategy.VERTICAL, new VerticalBuilder())
            .map(Strategy.STRADDLE, new StraddleBuilder())
            .map(Strategy.STRANGLE, new StrangleBuilder())
            .map(Strategy.BUTTERFLY, new ButterflyBuilder())
            .map(Strategy.IRON_CONDOR, new IronCondorBuilder())
            .map(Strategy.COVERED, new CoveredBuilder())
            .map(Strategy.CALENDAR, new CalendarBuilder())
            .map(Strategy.JADE_LIZARD, new JadeLizardBuilder())
            .map(Strategy.RATIO, new RatioBuilder())
            .build();

    @Inject
    public OrderEntryBuilder() {
    }

    public OrderEntry build(StrategyPlay strategyPlay,
                            UnderlyingQuote underlyingQuote,
                            OptionChain optionChain,
                            OrderEntryPreferenceHelper orderEntryPreferenceHelper,
                            OptionExpiration targetExpiration) {
        // Context anchored on a chosen expiration.
        return build(new OrderEntryContext(
                strategyPlay,
                underlyingQuote,
                optionChain,
                orderEntryPreferenceHelper,
                targetExpiration));
    }

    public OrderEntry build(StrategyPlay strategyPlay,
                            UnderlyingQuote underlyingQuote,
                            OptionChain optionChain,
                            OrderEntryPreferenceHelper orderEntryPreferenceHelper,
                            DistributionHelper distributionHelper,
                            Date targetExpirationDate) {
        // Context anchored on a target date, plus a distribution helper for strike picks based on
        // the distribution.
        return build(new OrderEntryContext(
                strategyPlay,
                underlyingQuote,
                optionChain,
                orderEntryPreferenceHelper,
                distributionHelper,
                targetExpirationDate));
    }

    public OrderEntry build(OrderEntryContext context) {
        StrategyPlay strategyPlay = context.getStrategyPlay();
        // A strategy missing from the map yields a null builder, and the next line then throws
        // NullPointerException, so callers can check supportsStrategyPlay first.
        StrategyBuilder builder = BUILDERS.get(strategyPlay.getStrategy());
        OrderEntry orderEntry = builder.build(context);

        // CoveredBuilder returns null for a fake underlying, and that null is passed on without
        // stamping a play.
        if (null == orderEntry) {
            return null;
        }

        // Every non-null result carries the requested play, whatever the builder set.
        orderEntry.setStrategyPlay(strategyPlay);
        return orderEntry;

    }

    public boolean supportsStrategyPlay(StrategyPlay strategyPlay) {
        // Uses the same map lookup as build, so a true result means build will find a builder.
        return BUILDERS.containsKey(strategyPlay.getStrategy());
    }

    public Set<Strategy> getSupportedStrategies() {
        // Returns the same keys that supportsStrategyPlay tests.
        return BUILDERS.keySet();
    }
}
