/*
 * Turns a ChartState's current candle data into change events for the UI. It listens to the
 * state's subscription property and points one array observer at the data of whichever
 * subscription is current, or at nothing when there is none. An event fires when the subscription
 * is swapped and when candles are added; removals alone fire nothing. Each event carries the array
 * being observed at the time the event is created.
 */
package com.cylania.dx.model;

import androidx.annotation.Nullable;

import com.cylania.boule.BouleArray;
import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.TearDownable;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.Candlestick;
import com.cylania.ui.manager.BaseChangedEventer;

import java.util.List;

import jsinterop.annotations.JsProperty;

public class ChartStateDataEventer extends BaseChangedEventer<ChartStateDataEventer.ChartDataEvent> implements TearDownable {

    public static class ChartDataEvent extends Event {
        private static final Key KEY = () -> ChartDataEvent.class.getName();
        private final BouleArray<Candlestick> chartData;
        public ChartDataEvent(Object source, BouleArray<Candlestick> chartData) {
            super(source, KEY);
            this.chartData = chartData;
        }

        @JsProperty
        public BouleArray<Candlestick> getChartData() {
            return chartData;
        }
    }

    private final BouleArrayObserver.Callback<Candlestick> callback = new BouleArrayObserver.Callback<Candlestick>() {
        @Override
        public void removedItems(List<Candlestick> items, int startIndex, int endIndex) {
        }
        @Override
        public void addedItems(List<Candlestick> items, int startIndex, int endIndex) {
            trigger();
        }
    };

    private final TearDownable subscriptionTearDown;

    private final BouleArrayObserver<Candlestick> arrayObserver = new BouleArrayObserver<>(callback);

    ChartStateDataEventer(ChartState chartState) {
        // The direct call after registering attaches the observer to whatever subscription already
        // exists.
        subscriptionTearDown = chartState.subscriptionProperty().addSimpleListener(this::handleSubscriptionChange);
        handleSubscriptionChange(chartState.getSubscription());
    }

    /**
     * Detaches from the state's subscription property and from the observed data array.
     */
    @Override
    public void tearDown() {
        subscriptionTearDown.tearDown();
        arrayObserver.tearDown();
    }

    @Override
    protected ChartDataEvent createEvent() {
        return new ChartDataEvent(this, arrayObserver.getSource());
    }

    private void handleSubscriptionChange(DXTimeSeriesSubscription subscription) {
        arrayObserver.setSource(null == subscription ? null : subscription.getData());
        trigger();
    }


    @JsProperty @Nullable
    public BouleArray<Candlestick> getData() {
        return arrayObserver.getSource();
    }
}
