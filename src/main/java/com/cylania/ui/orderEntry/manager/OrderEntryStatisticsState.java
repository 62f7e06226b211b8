/*
 * Keeps the statistics for the order entry currently held by OrderEntryManager as observable
 * values: profitability result, probability of profit and its input, total delta, beta-weighted
 * delta, theta, gamma, vega and extrinsic value. The constructor wires a throttled updater to the
 * structure and market change trackers and to the limit price of whichever order entry the manager
 * holds, moving that subscription whenever the entry is replaced. Each run of update reads the
 * entry, the current account and the market snapshots, then pushes fresh values through setters
 * that fire change events. clearAll resets the displayed values to null or NaN but leaves popInput
 * untouched.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleDoubleProperty;
import com.cylania.boule.BouleDoubleReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.pop.PopService;
import com.cylania.pricing.ExtrinsicValueService;
import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityService;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.model.UnderlyingPositionEntriesMap;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.DeltaUtil;
import com.cylania.trade.util.ThetaUtil;
import com.cylania.ui.manager.BetaQuoteManager;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.AsyncTaskService;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import dagger.Reusable;

import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.util.Tuple;

@Reusable
public class OrderEntryStatisticsState extends BouleObject implements OrderEntryStateUpdater, OrderEntryProfitabilityState {

    /**
     * Keys used in change events for this class's own values; pop and profitabilityResult fire
     * under OrderEntryProfitabilityState.Property instead.
     */
    public enum Property implements Key {
        totalTheta,
        extrinsicValue,
        totalDelta,
        totalBetaWeightedDelta,
        popInput,
        totalGamma, totalVega
    }

    /**
     * Throttle timeout handed to createThrottle in the constructor; because it is a mutable
     * static, a new value only affects instances built after the change.
     */
    public static long TIMEOUT = 33L;

    private final TradeSession tradeSession;
    private final MarketChangedTracker marketChangeTracker;
    protected final ProfitabilityService profitabilityService;
    protected final PopService popService;
    private final ExtrinsicValueService extrinsicValueService;
    private final FuturesContractHelper.Wrapped futuresContractHelper;
    private final OrderEntryManager orderEntryManager;

    private final RunLoopUpdater runLoopUpdater;

    /**
     * Outside code gets only the read-only view from profitabilityResultProperty; writes go
     * through setProfitabilityResultPrivate.
     */
    private final BouleReadOnlyWrapperProperty<ProfitabilityResult> profitabilityResult = new BouleReadOnlyWrapperProperty<ProfitabilityResult>(this, OrderEntryProfitabilityState.Property.profitabilityResult);
    private Percent pop;
    /**
     * These primitives start at 0.0, but the constructor's clearAll sets them to NaN before any
     * reader can see them.
     */
    private double totalTheta;
    private double totalBetaWeightedDelta;
    private double totalDelta;

    /**
     * Gamma and vega live in properties that fire their own events on setValue, unlike the plain
     * fields above, which fire through willTrigger and trigger in their setters.
     */
    private BouleDoubleProperty totalGamma = new BouleDoubleProperty(this, OrderEntryStatisticsState.Property.totalGamma, Double.NaN);
    private BouleDoubleProperty totalVega = new BouleDoubleProperty(this, OrderEntryStatisticsState.Property.totalVega, Double.NaN);

    private Cost extrinsicValue;

    private PopService.Input popInput;

    private final BetaQuoteManager betaQuoteManager;

    @Inject
    public OrderEntryStatisticsState(
            StructureChangedTracker structureChangedTracker,
                                     MarketChangedTracker marketChangeTracker,
                                     TradeSession tradeSession,
                                     AsyncTaskService asyncTaskService,
                                     ProfitabilityService profitabilityService,
                                     PopService popService,
                                     ExtrinsicValueService extrinsicValueService,
                                     FuturesContractHelper.Wrapped wrappedFuturesContractHelper,
                                     BetaQuoteManager betaQuoteManager,
                                    OrderEntryManager orderEntryManager) {
        this.tradeSession = tradeSession;
        this.profitabilityService = profitabilityService;
        this.popService = popService;
        this.extrinsicValueService = extrinsicValueService;
        this.marketChangeTracker = marketChangeTracker;
        this.betaQuoteManager = betaQuoteManager;
		this.futuresContractHelper = wrappedFuturesContractHelper;

        this.orderEntryManager = orderEntryManager;

        // The throttle's task is update, and any change reported by either tracker re-arms it.
        runLoopUpdater = RunLoopUpdater.wrap(asyncTaskService.createThrottle(TIMEOUT, this::update))
                .on(structureChangedTracker)
                .on(marketChangeTracker);

        // Moves the limit-price subscription from the outgoing entry to the incoming one, so edits
        // to a replaced entry no longer trigger recomputation, then schedules a run because the
        // entry itself changed.
        orderEntryManager.addObserver(OrderEntryManager.Property.orderEntry, event -> {
            if (null != event.getOldValue()) {
                runLoopUpdater.off((OrderEntry) event.getOldValue(), OrderEntry.Property.limitPrice);
            }
            if (null != event.getNewValue()) {
                runLoopUpdater.on((OrderEntry) event.getNewValue(), OrderEntry.Property.limitPrice);
            }
            runLoopUpdater.schedule();
        });

        // Turns the primitive totals from 0.0 into NaN and the objects into null, so "no value
        // yet" is distinguishable from a real zero.
        clearAll();
    }

    public OrderEntry getOrderEntry() {
        return orderEntryManager.getOrderEntry();
    }

    @Override
    public void schedule() {
        // Goes through the throttled updater instead of calling update, so callers share the same
        // throttle as the tracker events.
        runLoopUpdater.schedule();
    }

    @Override
    public void update() {
        OrderEntry orderEntry = getOrderEntry();
        // An empty entry or a missing account wipes every displayed value instead of leaving stale
        // numbers.
        if (OrderEntryUtil.isEmpty(orderEntry) || tradeSession.getCurrentAccount() == null) {
            clearAll();
            return;
        }

        UnderlyingQuote underlyingStockQuote = marketChangeTracker.getUnderlyingStockQuote();
        // Without an underlying quote the method returns without clearing, so earlier values stay
        // visible until a quote arrives.
        if (null == underlyingStockQuote) {
            return;
        }

        // Fetched once and passed to the pop, delta and theta calculations, so all three read the
        // same map.
        Map<Security, Quote> quotesMap = marketChangeTracker.getQuotesMapCopy();
        UnderlyingPositionEntriesMap positionsMap = tradeSession.getCurrentAccount().getUnderlyingPositionsMap();
        // Pop runs first and publishes profitabilityResult, pop and popInput before the greeks are
        // set.
        calculatePop(orderEntry, quotesMap, positionsMap, underlyingStockQuote);
        setTotalDeltaValues(calcTotalDelta(quotesMap), underlyingStockQuote);
        setTotalTheta(ThetaUtil.calc(orderEntry.getLegs(), quotesMap));

        Map<Security, OptionQuote> optionQuotesMap = marketChangeTracker.getOptionQuoteMap();
        // Vega and gamma read the separate option-quote map and become NaN if any leg has no
        // option quote.
        setTotalVega(calcOptionGreekSum(orderEntry, optionQuotesMap, OptionGreek.VEGA, OptionQuote::getVega));
        setTotalGamma(calcOptionGreekSum(orderEntry, optionQuotesMap, OptionGreek.GAMMA, OptionQuote::getGamma));

        // Extrinsic value comes from the service using the same underlying quote and the futures
        // helper; null here flows straight to the property.
        setExtrinsicValue(extrinsicValueService.calcExtrinsicValueForOrderEntry(orderEntry, underlyingStockQuote, futuresContractHelper));
    }

    /**
     * Feeds each leg's greek, long flag, underlying-like flag and deliverable quantity into the
     * accumulator from startSummation and returns its total. It returns NaN at the first leg whose
     * security has no quote, so a partial sum is never published.
     */
    private double calcOptionGreekSum(OrderEntry orderEntry, Map<Security, OptionQuote> optionQuotes, OptionGreek optionGreek, ToDoubleFunction<OptionQuote> quoteAccessor) {
        OptionGreek.Sum sum = optionGreek.startSummation();

        for (OrderEntryLeg leg : orderEntry.getLegs()) {
            OptionQuote quote = optionQuotes.get(leg.getSecurity());
            if (null == quote) {
                return Double.NaN;
            }

            sum.add(leg.isUnderlyingLike(), quoteAccessor.applyAsDouble(quote), leg.isLong(),
                    leg.getDeliverableQuantity());
        }

        return sum.getTotal();
    }

    /**
     * Computes the profitability result with the account's positions, derives pop and its input
     * from that result, and publishes all three; subclasses may override this step.
     */
    protected void calculatePop(OrderEntry orderEntry, Map<Security, Quote> quotesMap, UnderlyingPositionEntriesMap positionsMap, UnderlyingQuote underlyingStockQuote) {
        ProfitabilityResult profitabilityResult = profitabilityService.calculateWithPositionMap(orderEntry, quotesMap, positionsMap);
        Tuple<Percent, PopService.Input> tuple = popService.calcFromProfitabilityResult(profitabilityResult, orderEntry, underlyingStockQuote);

        setProfitabilityResultPrivate(profitabilityResult);
        setPop(tuple.getFirst());
        setPopInput(tuple.getSecond());
    }

    /**
     * The beta-weighted value is always derived from the same total passed in, so a NaN total
     * reaches calcBetaWeightedDelta as well.
     */
    private void setTotalDeltaValues(double totalDelta, UnderlyingQuote underlyingQuote) {
        setTotalDelta(totalDelta);
        setTotalBetaWeightedDelta(betaQuoteManager.calcBetaWeightedDelta(totalDelta, underlyingQuote));
    }

    /**
     * popInput is not reset here, so it keeps the last computed input after a clear.
     */
    public void clearAll() {
        setProfitabilityResultPrivate(null);
        setPop(null);
        setTotalTheta(Double.NaN);
        setTotalDelta(Double.NaN);
        setTotalBetaWeightedDelta(Double.NaN);
        setTotalVega(Double.NaN);
        setTotalGamma(Double.NaN);
        setExtrinsicValue(null);
    }

    /**
     * Re-reads the entry from the manager and yields NaN for an empty one instead of asking
     * DeltaUtil.
     */
    private double calcTotalDelta(Map<Security, Quote> quotesMap) {
        OrderEntry orderEntry = getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            return Double.NaN;
        }
        return DeltaUtil.calc(orderEntry.getLegs(), quotesMap);
    }

    @Override
    public ProfitabilityResult getProfitabilityResult() {
        return profitabilityResult.get();
    }

    @Override
    public BouleReadOnlyProperty<ProfitabilityResult> profitabilityResultProperty() {
        return profitabilityResult.getReadOnlyProperty();
    }

    @Deprecated
    public void setProfitabilityResult(ProfitabilityResult profitabilityResult) {
        setProfitabilityResultPrivate(profitabilityResult);
    }

    private void setProfitabilityResultPrivate(ProfitabilityResult profitabilityResult) {
        this.profitabilityResult.set(profitabilityResult);
    }

    @Override
    public Percent getPop() {
        return pop;
    }

    public void setPop(Percent pop) {
        // willTrigger receives the old and new values before the field changes, and trigger fires
        // after the assignment, so observers see the new value; the other setters in this class
        // follow the same order.
        ChangeEvent event = willTrigger(OrderEntryProfitabilityState.Property.pop, this.pop, pop);
        this.pop = pop;
        trigger(event);
    }

    public PopService.Input getPopInput() {
        return popInput;
    }

    public void setPopInput(PopService.Input popInput) {
        ChangeEvent event = willTrigger(OrderEntryStatisticsState.Property.popInput, this.popInput, popInput);
        this.popInput = popInput;
        trigger(event);
    }

    public double getTotalTheta() {
        return totalTheta;
    }

    public void setTotalTheta(double totalTheta) {
        ChangeEvent event = willTrigger(OrderEntryStatisticsState.Property.totalTheta, this.totalTheta, totalTheta);
        this.totalTheta = totalTheta;
        trigger(event);
    }

    public BouleDoubleReadOnlyProperty getTotalGamma() {
        return totalGamma;
    }

    /**
     * Private, so gamma and vega change only through update or clearAll; callers get the read-only
     * property from the getter.
     */
    private void setTotalGamma(double totalGamma) {
        this.totalGamma.setValue(totalGamma);
    }

    public BouleDoubleReadOnlyProperty getTotalVega() {
        return totalVega;
    }

    private void setTotalVega(double totalVega) {
        this.totalVega.setValue(totalVega);
    }

    public Cost getExtrinsicValue() {
        return extrinsicValue;
    }

    public void setExtrinsicValue(Cost extrinsicValue) {
        ChangeEvent event = willTrigger(OrderEntryStatisticsState.Property.extrinsicValue, this.extrinsicValue, extrinsicValue);
        this.extrinsicValue = extrinsicValue;
        trigger(event);
    }

    public double getTotalDelta() {
        return totalDelta;
    }

    public void setTotalDelta(double totalDelta) {
        ChangeEvent event = willTrigger(OrderEntryStatisticsState.Property.totalDelta, this.totalDelta, totalDelta);
        this.totalDelta = totalDelta;
        trigger(event);
    }

    public double getTotalBetaWeightedDelta() {
        return totalBetaWeightedDelta;
    }

    public void setTotalBetaWeightedDelta(double totalBetaWeightedDelta) {
        ChangeEvent event = willTrigger(OrderEntryStatisticsState.Property.totalBetaWeightedDelta, this.totalBetaWeightedDelta, totalBetaWeightedDelta);
        this.totalBetaWeightedDelta = totalBetaWeightedDelta;
        trigger(event);
    }
}
