/*
 * Holds a chart's selected security, bar aggregation and time period as observable properties, and
 * keeps a candle subscription in step with them. Changing the aggregation may move the period, and
 * changing the period may move the aggregation, so that the pair gives an acceptable bar count as
 * judged by ChartTimeFrameValidation. Changes to any of the three properties are debounced through
 * the run loop and then replace the current subscription from DxCandleSeriesService. Tear-down
 * stops the updater and removes the last subscription.
 */
package com.cylania.dx.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleNonNullProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Key;
import com.cylania.dx.service.DxCandleSeriesService;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.Security;

import java.util.List;
import java.util.function.LongSupplier;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.runloop.RunLoop;

public class ChartState extends BouleObject {
    enum Property implements Key {
        security, aggregation, period, subscription
    }

    private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security);
    /**
     * Aggregation and period start at five-minute bars over five days and use non-null properties,
     * which lets their getters be marked non-null.
     */
    private final BouleProperty<ChartTimeAggregation> aggregation = new BouleNonNullProperty<>(this, Property.aggregation, ChartTimeAggregation.FIVE_MINUTES);
    private final BouleProperty<ChartTimePeriod> period = new BouleNonNullProperty<>(this, Property.period, ChartTimePeriod.FIVE_DAYS);

    /**
     * Kept private and writable only from inside; outside code gets the read-only view from
     * subscriptionProperty.
     */
    private final BouleReadOnlyWrapperProperty<DXTimeSeriesSubscription> subscription = new BouleReadOnlyWrapperProperty<>(this, Property.subscription);

    /**
     * Clock used when validating combinations; the injected constructor passes the system time in
     * milliseconds.
     */
    private final LongSupplier getNow;
    private final RunLoop runLoop;
    private final DxCandleSeriesService candleSeriesService;

    private final RunLoopUpdater subscriptionUpdater;

    @Inject
    public ChartState(RunLoop runLoop, DxCandleSeriesService candleSeriesService) {
        this(System::currentTimeMillis, runLoop, candleSeriesService);
    }

    ChartState(LongSupplier getNow, RunLoop runLoop, DxCandleSeriesService candleSeriesService) {
        this.getNow = getNow;
        this.runLoop = runLoop;
        this.candleSeriesService = candleSeriesService;
        // Because subscription updates are debounced, a period moved by this listener and the
        // aggregation change that moved it can be handled by a single rebuild.
        aggregation.addSimpleListener(this::handleAggregationChange);
        period.addSimpleListener(this::handlePeriodChange);
        // The debounced callback runs updateSubscription after changes to security, aggregation or
        // period settle, instead of once per property write.
        subscriptionUpdater = RunLoopUpdater.wrap(runLoop.debounce(500, (RunLoop.Callback) this::updateSubscription))
                .on(security).on(aggregation).on(period);
        registerForTearDown(subscriptionUpdater);
        // Runs at tear-down so the service drops the live subscription and observers of the
        // subscription property see null.
        registerForTearDown(() -> {
            unsubscribe();
            setSubscription(null);
        });
    }

    /**
     * Only tells the service to drop the current subscription; the property keeps its old value
     * until the caller replaces it.
     */
    private void unsubscribe() {
        DXTimeSeriesSubscription current = getSubscription();
        if( null != current ) {
            candleSeriesService.removeSubscription(current);
        }
    }

    /**
     * Removes the old subscription first, then stores a new one for the current security,
     * aggregation and period, or null when no security is selected.
     */
    private void updateSubscription() {
        unsubscribe();
        Security security = getSecurity();
        setSubscription(null == security ? null
                : candleSeriesService.createSubscription(security, getAggregation(), getPeriod()));
    }

    private void handleAggregationChange(ChartTimeAggregation currentAggregation) {
        ChartTimePeriod nextPeriod = determineNextPeriod(currentAggregation, getPeriod(), getNow.getAsLong());
        if( null != nextPeriod ) {
            setPeriod(nextPeriod);
        }
    }

    /**
     * Walks ChartTimePeriod.LIST from the current period: NO_BARS moves to longer periods,
     * TOO_MANY_BARS to shorter ones, and the first OK period is returned. Null means keep the
     * period, because it is not in the list, is already OK, or the walk ran off either end.
     */
    @Nullable
    static ChartTimePeriod determineNextPeriod(ChartTimeAggregation currentAggregation, ChartTimePeriod currentPeriod, long now) {
        List<ChartTimePeriod> timePeriods = ChartTimePeriod.LIST;
        int periodIndex = timePeriods.indexOf(currentPeriod);
        int initialPeriodIndex = periodIndex;
        while( periodIndex >= 0 && periodIndex < timePeriods.size() ) {
            final ChartTimePeriod timePeriodIter = timePeriods.get(periodIndex);
            final ChartTimeFrameValidation validation = ChartTimeFrameValidation.validate(currentAggregation, timePeriodIter, now);
            // noinspection EnhancedSwitchMigration
            switch(validation) {
                // Example: if DAY bars over FIVE_DAYS give NO_BARS, the index moves past
                // WEEK_TO_DATE, whose count is 1, and TWO_WEEKS is checked next.
                case NO_BARS:
                    // need a longer period
                    do {
                        periodIndex++;
                        if( periodIndex >= timePeriods.size() ) {
                            return null; // even the largest period has too few bars for the aggregation. so leave as is
                        }
                        // skip the "to date" periods
                    } while( periodIndex > -1 && 1 == timePeriods.get(periodIndex).getCount() );
                    break;
                case TOO_MANY_BARS:
                    // need a smaller period
                    do {
                        periodIndex--;
                        if( periodIndex < 0 ) {
                            return null; // the smallest period is too big for the aggregation. so leave as is
                        }
                        // skip the "to date" periods
                    } while( 1 == timePeriods.get(periodIndex).getCount() );
                    break;
                case OK:
                default:
                    return periodIndex == initialPeriodIndex ? null : periodIndex < 0 ? null : timePeriods.get(periodIndex);
            }
        }
        return null;
    }

    private void handlePeriodChange(ChartTimePeriod currentPeriod) {
        ChartTimeAggregation currentAggregation = getAggregation();
        ChartTimeAggregation nextAggregation = determineNextAggregation(currentPeriod, currentAggregation, getNow.getAsLong());
        if( null != nextAggregation ) {
            setAggregation(nextAggregation);
        }
    }

    /**
     * Walks ChartTimeAggregation.LIST from the current aggregation without skipping entries:
     * NO_BARS steps to a shorter bar, TOO_MANY_BARS to a longer one. Null means keep the current
     * aggregation because it is already OK, it is not listed, or nothing in that direction passes.
     */
    @Nullable
    static ChartTimeAggregation determineNextAggregation(ChartTimePeriod currentPeriod, ChartTimeAggregation currentAggregation, long now) {
        List<ChartTimeAggregation> aggregations = ChartTimeAggregation.LIST;
        int aggregationIndex = aggregations.indexOf(currentAggregation);
        int initialAggregationIndex = aggregationIndex;
        while( aggregationIndex >= 0 && aggregationIndex < aggregations.size() ) {
            final ChartTimeAggregation aggregationIter = aggregations.get(aggregationIndex);
            final ChartTimeFrameValidation validation = ChartTimeFrameValidation.validate(aggregationIter, currentPeriod, now);
            // noinspection EnhancedSwitchMigration
            switch(validation) {
                case NO_BARS:
                    // need a shorter aggregation period
                    aggregationIndex--;
                    break;
                case TOO_MANY_BARS:
                    // need a longer aggregation period
                    aggregationIndex++;
                    break;
                case OK:
                default:
                    return aggregationIndex == initialAggregationIndex ? null : aggregationIndex < 0 ? null : aggregations.get(aggregationIndex);
            }
        }
        return null;
    }


    /**
     * Each call builds a new eventer that follows this state's subscription; the caller owns it
     * and tears it down to detach its listeners.
     */
    @JsMethod @NonNull
    public ChartStateDataEventer createDataEventer() {
        return new ChartStateDataEventer(this);
    }

    @JsProperty @Nullable
    public Security getSecurity() {
        return security.get();
    }


    @JsMethod
    @NonNull
    public BouleProperty<Security> securityProperty() {
        return security;
    }


    @JsProperty
    public void setSecurity(@Nullable Security security) {
        this.security.set(security);
    }


    @JsProperty
    @NonNull
    public ChartTimeAggregation getAggregation() {
        return aggregation.get();
    }

    @JsMethod
    @NonNull
    public BouleProperty<ChartTimeAggregation> aggregationProperty() {
        return aggregation;
    }


    @JsProperty
    public void setAggregation(@NonNull ChartTimeAggregation aggregation) {
        this.aggregation.set(aggregation);
    }


    /**
     * Accepts an interval key such as "5m" or "1d"; strings that match no aggregation are ignored
     * and leave the property as is.
     */
    @JsMethod
    public void updateAggregation(String value) {
        ChartTimeAggregation.parse(value)
                .ifPresent(this::setAggregation);
    }


    @JsProperty
    @NonNull
    public ChartTimePeriod getPeriod() {
        return period.get();
    }

    @JsMethod
    @NonNull
    public BouleProperty<ChartTimePeriod> periodProperty() {
        return period;
    }


    @JsProperty
    public void setPeriod(@NonNull ChartTimePeriod period) {
        this.period.set(period);
    }


    /**
     * Accepts a display name such as "5D" or "YTD"; unmatched strings are ignored.
     */
    @JsMethod
    public void updatePeriod(String value) {
        ChartTimePeriod.parse(value)
                .ifPresent(this::setPeriod);
    }


    @JsProperty @Nullable
    public DXTimeSeriesSubscription getSubscription() {
        return subscription.get();
    }

    @JsMethod
    public BouleReadOnlyProperty<DXTimeSeriesSubscription> subscriptionProperty() {
        return subscription.getReadOnlyProperty();
    }

    private void setSubscription(DXTimeSeriesSubscription subscription) {
        this.subscription.set(subscription);
    }
}
