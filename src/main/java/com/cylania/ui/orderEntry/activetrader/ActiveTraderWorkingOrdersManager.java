/*
 * Watches the order list through a BouleArrayObserver and each order's state through one shared
 * weak observer. Orders that join the list are subscribed and then placed or skipped by their
 * working state, and orders that leave are unsubscribed and taken off their row. A state change
 * re-runs that test for the one order and schedules a position entry update when its underlying is
 * selected. tearDown detaches from the list.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatuses;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;

import java.util.List;

/**
 * Puts the account's working orders on their Active Trader rows, creating rows as needed, and takes
 * each order off again once it stops working or leaves the account.
 */
public class ActiveTraderWorkingOrdersManager implements BouleArrayObserver.Callback<OrderStatus>, TearDownable {
    private final BouleArrayObserver<OrderStatus> arrayObserver;
    /**
     * The strong reference keeps the delegate reachable for as long as this manager lives, since
     * the order statuses only see the weak wrapper.
     */
    private final Observer<ChangeEvent> stateObserver;
    /**
     * The only observer registered on order statuses; the same instance is used to add and remove,
     * so removal finds it.
     */
    private final WeakObserver<ChangeEvent> weakStateObserver;
    private final ActiveTraderUnderlyingEntryManager entryManager;

    public ActiveTraderWorkingOrdersManager(OrderStatuses orders, ActiveTraderUnderlyingEntryManager entryManager) {
        this.entryManager = entryManager;
        this.arrayObserver = new BouleArrayObserver<>(this);
        this.stateObserver = new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                // The source is the order whose state changed, so the cast relies on this observer
                // being added only to OrderStatus objects, as addedItems does.
                OrderStatus orderStatus = (OrderStatus) event.getSource();
                update(orderStatus);
                scheduleIfSelected(orderStatus);
            }
        };
        this.weakStateObserver = new WeakObserver<>(stateObserver);
        // Set last so that every field is assigned before the source can call back into this
        // manager.
        this.arrayObserver.setSource(orders, true);
    }

    @Override
    public void removedItems(List<OrderStatus> items, int startIndex, int endIndex) {
        for (OrderStatus orderStatus : items) {
            // Unsubscribed first so that a later state change of a departed order cannot put it
            // back on a row.
            orderStatus.removeObserver(OrderStatus.Property.state, weakStateObserver);
            remove(orderStatus);
        }
        if (!items.isEmpty()) {
            entryManager.scheduleUpdateSelectedPositionEntry();
        }
    }

    @Override
    public void addedItems(List<OrderStatus> items, int startIndex, int endIndex) {
        for (OrderStatus orderStatus : items) {
            // update rather than add, so an order that is already not working stays off its row
            // but is still watched.
            orderStatus.addObserver(OrderStatus.Property.state, weakStateObserver);
            update(orderStatus);
        }
        // Scheduled once after the whole batch rather than once per item.
        if (!items.isEmpty()) {
            entryManager.scheduleUpdateSelectedPositionEntry();
        }
    }

    private void update(OrderStatus orderStatus) {
        if (orderStatus.isWorking()) {
            // Runs on every state change, so repeats must be harmless: add skips an order that is
            // already present.
            add(orderStatus);
        } else {
            remove(orderStatus);
        }
    }

    private void add(OrderStatus orderStatus) {
        ActiveTraderUnderlyingEntry rowEntry = entryManager.lookupAccountEntryOrCreate(orderStatus.getUnderlyingSecurity());
        // Checking only the combined list is enough, because add always places an order in the
        // typed lists and the combined list together.
        if (rowEntry.getWorkingOrders().contains(orderStatus)) {
            return;
        }
        // The limit and stop lists are filled first, so observers of the working orders already
        // see them.
        if (OrderType.isLimitLike(orderStatus.getOrderType())) {
            rowEntry.getWorkingLimitOrders().add(orderStatus);
        }
        // Not else-if, so an order that is both limit-like and stop-like goes into both typed
        // lists.
        if (OrderType.isStopLike(orderStatus.getOrderType())) {
            rowEntry.getWorkingStopOrders().add(orderStatus);
        }
        rowEntry.getWorkingOrders().add(orderStatus);
    }

    private void remove(OrderStatus orderStatus) {
        // Removal never creates a row.
        ActiveTraderUnderlyingEntry rowEntry = entryManager.lookupAccountEntry(orderStatus.getUnderlyingSecurity());
        if (null == rowEntry) {
            return;
        }
        // The order is taken out of all three lists whatever its type.
        rowEntry.getWorkingLimitOrders().remove(orderStatus);
        rowEntry.getWorkingStopOrders().remove(orderStatus);
        rowEntry.getWorkingOrders().remove(orderStatus);
    }

    private void scheduleIfSelected(OrderStatus orderStatus) {
        Security underlyingSecurity = orderStatus.getUnderlyingSecurity();
        // Compared this way round so a null selected security gives false instead of an exception;
        // the order's underlying itself must be non-null.
        if (underlyingSecurity.equals(entryManager.getSelectedUnderlyingSecurity())) {
            entryManager.scheduleUpdateSelectedPositionEntry();
        }
    }

    @Override
    public void tearDown() {
        // Detaching the source takes every order off its row and stops further callbacks.
        arrayObserver.setSource(null, true);
    }
}
