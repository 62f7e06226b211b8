/*
 * Keeps the active-trader order's stop trigger and limit prices following the selected underlying
 * quote, unless a lock holds them. Observers on the manager's selected quote, order entry and
 * offset multiplier, and on the quote's bid and ask, all schedule the same ScheduleOnce task,
 * which runs updatePrice. That method reads the current order, quote, step config and multiplier
 * and passes them to the static updatePrice, which works out and sets the prices. Locking blocks
 * these updates, any order entry change unlocks, and unlocking schedules a refresh.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.PriceUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.util.AsyncTaskService;

import tasty.runloop.ScheduleOnce;

/**
 * Auto updates order entry pricing based on the ActiveTraderUnderlyingEntryManager's pricing configuration.
 * Automatically sets prices when the underlyingEntry and orderEntry are initialized / updated.
 * Prices will auto update when the underlying quote changes prices, given conditions are met.
 * Updating can be manually "locked" and then "unlocked" in order to prevent prices from automatically updating.
 */
public class ActiveTraderPricingState extends BouleObject {
    /**
     * Key under which changes to the lock are announced through BouleObject change events, as
     * setLocked does.
     */
    public enum Property implements Key {
        locked
    }

    private final ActiveTraderUnderlyingEntryManager entryManager;
    private final ScheduleOnce priceUpdater;
    /**
     * Kept as one field so the same observer reference can be removed from the old quote when the
     * selection changes.
     */
    private final Observer<ChangeEvent> quotePriceObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            handleQuotePriceChange(event.getKey());
        }
    };
    /**
     * The quote whose bid and ask this object observes at present; handleUnderlyingQuoteUpdate is
     * the only place that replaces it.
     */
    private UnderlyingQuote underlyingQuote;
    private boolean locked;

    public ActiveTraderPricingState(AsyncTaskService asyncTaskService, final ActiveTraderUnderlyingEntryManager entryManager) {
        this.entryManager = entryManager;
        priceUpdater = asyncTaskService.createScheduleOnce(new Runnable() {
            public void run() {
                updatePrice();
            }
        });

        entryManager.addObserver(ActiveTraderUnderlyingEntryManager.Property.selectedUnderlyingQuote, new Observer<ChangeEvent>() {
            public void observe(ChangeEvent event) {
                handleUnderlyingQuoteUpdate();
            }
        });
        entryManager.addObserver(ActiveTraderUnderlyingEntryManager.Property.orderEntry, new Observer<ChangeEvent>() {
            public void observe(ChangeEvent event) {
                handleOrderEntryChanged();
            }
        });
        entryManager.addObserver(ActiveTraderUnderlyingEntryManager.Property.priceOffsetMultiplier, new Observer<ChangeEvent>() {
            public void observe(ChangeEvent event) {
                priceUpdater.schedule();
            }
        });

        // Only unlocking schedules a refresh; locking just makes updatePrice and
        // handleQuotePriceChange return early.
        addObserver(Property.locked, new Observer<ChangeEvent>() {
            public void observe(ChangeEvent event) {
                if (!isLocked()) {
                    priceUpdater.schedule();
                }
            }
        });
    }

    /**
     * Detaches from the previous quote before attaching to the new one, so a quote that is no
     * longer selected can't schedule updates. When the selection becomes null, nothing is observed
     * and no update is scheduled.
     */
    private void handleUnderlyingQuoteUpdate() {
        if (null != underlyingQuote) {
            underlyingQuote.removeObserver(Quote.Property.bid, quotePriceObserver);
            underlyingQuote.removeObserver(Quote.Property.ask, quotePriceObserver);
        }
        underlyingQuote = entryManager.getSelectedUnderlyingQuote();
        if (null != underlyingQuote) {
            underlyingQuote.addObserver(Quote.Property.bid, quotePriceObserver);
            underlyingQuote.addObserver(Quote.Property.ask, quotePriceObserver);
            priceUpdater.schedule();
        }
    }

    /**
     * Only the side the order trades against matters: short actions react to bid changes and long
     * actions to ask changes. Empty orders and a lock are ignored here.
     */
    private void handleQuotePriceChange(Key key) {
        OrderEntry orderEntry = entryManager.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry) || locked) return;
        Action action = orderEntry.getFirstLeg().getAction();
        // && binds tighter than ||, so this reads as (bid and short) or (ask and long).
        if (key == Quote.Property.bid && action.isShort() || key == Quote.Property.ask && action.isLong()) {
            priceUpdater.schedule();
        }
    }

    /**
     * A new or changed order entry always starts unlocked. An empty entry cancels any pending
     * update instead of scheduling one.
     */
    private void handleOrderEntryChanged() {
        setLocked(false);
        OrderEntry orderEntry = entryManager.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry)) {
            priceUpdater.cancel();
        }
        else {
            priceUpdater.schedule();
        }
    }

    /**
     * Checks emptiness and the lock again when the task runs, since both can change between
     * scheduling and running.
     */
    private void updatePrice() {
        OrderEntry orderEntry = entryManager.getOrderEntry();
        if (OrderEntryUtil.isEmpty(orderEntry) || locked) return;

        UnderlyingQuote quote = entryManager.getSelectedUnderlyingQuote();
        PriceStepConfig priceStepConfig = entryManager.getPriceStepConfig();
        int offsetMultiplier = entryManager.getPriceOffsetMultiplier();

        updatePrice(orderEntry, quote, priceStepConfig, offsetMultiplier);
    }

    /**
     * Updates the given orderEntry's pricing based on the given pricing configuration.
     * @param orderEntry The order entry to update
     * @param priceStepConfig Symbol pricing configuration
     * @param offsetMultiplier The number of price steps away from the natural price the order's pricing should be set
     */
    public static void updatePrice(OrderEntry orderEntry, Quote quote, PriceStepConfig priceStepConfig, int offsetMultiplier) {
        // Only limit-like order types are priced; any other type is left as it is.
        OrderType orderType = orderEntry.getOrderType();
        if (!OrderType.LIMIT_LIKE.contains(orderType)) return;

        Action action = orderEntry.getFirstLeg().getAction();

        // Stop-like orders put the trigger at the natural price and the limit beyond it by at
        // least one step. Other orders set both fields to the offset price. A NaN natural price
        // leaves the order unchanged.
        if (OrderType.isStopLike(orderEntry.getOrderType())) {
            double stopTriggerPrice = ActiveTraderOrderEntryMutator.getStopTriggerPrice(action, quote);
            if (Double.isNaN(stopTriggerPrice)) return;
            double stopLimitPrice = ActiveTraderOrderEntryMutator.getStopOffsetPrice(action, stopTriggerPrice, priceStepConfig, offsetMultiplier);
            orderEntry.setStopTriggerPrice(stopTriggerPrice);
            orderEntry.setLimitPrice(stopLimitPrice);
        }
        else {
            double price = PriceUtil.getNaturalPrice(action, quote);
            if(Double.isNaN(price)) return;
            double offsetPrice = ActiveTraderOrderEntryMutator.getOffsetPrice(action, price, priceStepConfig, offsetMultiplier);
            // Non-stop orders also get their stop trigger set, to the same offset price, so the
            // two fields stay equal.
            orderEntry.setStopTriggerPrice(offsetPrice);
            orderEntry.setLimitPrice(offsetPrice);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Shorthand for turning the lock on.
     */
    public void setLocked() {
        setLocked(true);
    }

    /**
     * willTrigger records the old and new values before the field changes, and trigger fires
     * afterwards, so observers read the new state.
     */
    public void setLocked(boolean locked) {
        ChangeEvent event = willTrigger(Property.locked, this.locked, locked);
        this.locked = locked;
        trigger(event);
    }
}
