/*
 * Broadcasts order status changes to observers keyed by order state. Observers may register only
 * for WORKING or for an end state. triggerEvent publishes under the order's own current state,
 * while notifyOfPending always publishes under WORKING with a zero fill change. Each StatusEvent
 * carries the order status, the fill size change and a notification title formatted once when the
 * event is built.
 */
package com.cylania.ui.manager;

import androidx.annotation.NonNull;

import com.cylania.boule.Event;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;
import com.cylania.text.OrderStatusFormatter;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusState;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;

public class OrderStatusesMonitor {

    private final ObserverRegistry<StatusEvent> observerRegistry = new ObserverRegistry<>("OrderStatusesMonitor");

    @JsMethod
    public Observer<StatusEvent> addObserver(OrderStatusState state, Observer<StatusEvent> observer) {
        // Any state that is neither WORKING nor an end state is rejected. As a result, observers
        // added here only ever sit under those keys.
        if (state != OrderStatusState.WORKING && !state.isEndState()) {
            throw new IllegalArgumentException("Only support observing of end states or working");
        }
        return observerRegistry.add(state, observer);
    }

    @JsMethod
    public void removeObserver(OrderStatusState state, Observer<StatusEvent> observer) {
        observerRegistry.remove(state, observer);
    }

    public static class StatusEvent extends Event {

        private final OrderStatus orderStatus;
        private final Quantity fillSizeChange;
        private final String title;

        StatusEvent(Object source, OrderStatusState key, OrderStatus orderStatus, Quantity fillSizeChange) {
            super(source, key);
            this.orderStatus = orderStatus;
            this.fillSizeChange = fillSizeChange;
            // The title is formatted once per event from the status and fill change, so every
            // observer reads the same string.
            this.title = OrderStatusFormatter.formatNotificationTitle(orderStatus, fillSizeChange);
        }

        @JsProperty
        public String getTitle() {
            return title;
        }

        @JsProperty
        public OrderStatus getOrderStatus() {
            return orderStatus;
        }

        @JsProperty
        @NonNull
        public Quantity getFillSizeChange() {
            return fillSizeChange;
        }
    }

    public void triggerEvent(OrderStatus orderStatus, Quantity fillSizeChange) {
        // Keyed by the order's current state, so only observers registered for that exact state
        // receive it.
        observerRegistry.trigger(new StatusEvent(this, orderStatus.getState(), orderStatus, fillSizeChange));
    }

    public void notifyOfPending(OrderStatus orderStatus) {
        // Published under WORKING whatever the order's own state is, with Quantity.ZERO as the
        // fill change, so getFillSizeChange is never null here.
        observerRegistry.trigger(new StatusEvent(this, OrderStatusState.WORKING, orderStatus, Quantity.ZERO));
    }
}
