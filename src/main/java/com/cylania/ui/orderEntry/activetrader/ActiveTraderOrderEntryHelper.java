/*
 * Builds, places, edits, cancels and reprices single-leg underlying orders for the active trader
 * screen. It keeps the screen's order settings: safety, order type, time in force, good-til date,
 * flatten flag and the last computed prices. `startOrder` and `flattenPosition` build an
 * `OrderEntry` from these settings and a quote. `placeOrder` then sends it through
 * `OrderEntryService`, first cancelling all working orders on the underlying when a flatten is
 * pending. The replace methods rebuild an entry from an existing `OrderStatus` and submit it as an
 * edit.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.preference.trading.ActiveTraderPreferences;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;
import com.cylania.ui.orderEntry.util.TradableUtil;
import com.cylania.util.RequestState;

import java.util.Collections;
import java.util.Date;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class ActiveTraderOrderEntryHelper extends BouleObject {
    /**
     * Session, service, manager and preferences all come from the entry manager passed to the
     * constructor.
     */
    private final TradeSession tradeSession;
    private final OrderEntryService orderEntryService;

    /**
     * Keys for change events raised by the three setters that fire events; other state changes
     * here notify no one.
     */
    public enum Property implements Key {
        orderType,
        safetyOn,
        timeInForce
    }

    private ActiveTraderUnderlyingEntryManager entryManager;
    private final ActiveTraderPreferences activeTraderPreference;
    private final OrderEntryLegHelper orderEntryLegHelper;

    private boolean safetyOn = true;
    private OrderType orderType = OrderType.LIMIT;
    private TimeInForce timeInForce = TimeInForce.DAY;
    private Date goodTilCanceledAt = new Date();
    /**
     * Set by `setupFlattenAction` and consumed by `placeOrder`; `startOrder` clears it so a stale
     * flatten cannot carry into a new order.
     */
    private boolean isFlattenAction = false;
    /**
     * These three prices are stored by `startOrder` and copied onto entries by
     * `updateOrderEntryPrices`.
     */
    private double stopTriggerPrice;
    private double stopLimitPrice;
    private double limitPrice;

    public ActiveTraderOrderEntryHelper(final ActiveTraderUnderlyingEntryManager entryManager, OrderEntryLegHelper orderEntryLegHelper) {
        this.tradeSession = entryManager.tradeSession;
        this.orderEntryService = entryManager.orderEntryService;
        this.entryManager = entryManager;
        this.activeTraderPreference = entryManager.appSession.getActiveTraderPreferences();
        this.orderEntryLegHelper = orderEntryLegHelper;
        // Runs before the safety observer is added, so loading preferences fires only the
        // time-in-force event.
        setupPreferences();

        addObserver(Property.safetyOn, new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                // Acts only when safety is switched off: the order type is forced to `LIMIT`, and
                // a zero price offset multiplier is replaced with the selected security's default.
                if (isSafetyOn()) return;

                setOrderType(OrderType.LIMIT);

                int priceOffsetMultiplier = entryManager.getPriceOffsetMultiplier();
                if (priceOffsetMultiplier == 0) {
                    entryManager.setPriceOffsetMultiplier(entryManager.getSelectedSecurityDefaultPriceOffset());
                }
            }
        });
    }

    private void setupPreferences() {
        // The saved value is applied before the observer exists, so loading it does not write it
        // back to the preferences.
        setTimeInForce(activeTraderPreference.getTimeInForce());
        addObserver(Property.timeInForce, new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                activeTraderPreference.setTimeInForce(timeInForce);
            }
        });
    }

    /**
     * Returns an entry even on failure. For an untradable or fake underlying, the entry has no
     * legs and only an error message. For a limit-like type with a NaN limit price, the entry has
     * its leg but no order type or prices set.
     */
    public OrderEntry startOrder(Security security, Action action, double limitPrice, Quote quote) {
        resetFlattenAction();

        if (!TradableUtil.isUnderlyingTradable(security) || TradableUtil.isFakeUnderlying(security)) {
            OrderEntry entry = new OrderEntry();
            entry.setErrorMessage(security.getSymbol() + " cannot be traded");
            return entry;
        }

        OrderEntry orderEntry = new OrderEntry();
        OrderEntryLeg underlyingLeg = new OrderEntryLeg(security);
        // The requested direction is turned into an open or close action based on the current
        // account's stock position in this security.
        underlyingLeg.setAction(determineOpenOrClose(security, action));
        underlyingLeg.setQuantity(getInitialQuantity(security));
        orderEntry.getLegs().add(underlyingLeg);

        OrderType orderType = getOrderType();
        if (OrderType.isLimitLike(orderType) && Double.isNaN(limitPrice)) {
            orderEntry.setErrorMessage("Limit price required");
            return orderEntry;
        }

        orderEntry.setOrderType(orderType);
        orderEntry.setTimeInForce(timeInForce);
        orderEntry.setGoodTilCanceledAt(goodTilCanceledAt);

        // Stop prices are derived from the action and quote, with the offset using the manager's
        // price step config and offset multiplier.
        double stopTriggerPrice = ActiveTraderOrderEntryMutator.getStopTriggerPrice(action, quote);
        double stopLimitPrice = ActiveTraderOrderEntryMutator.getStopOffsetPrice(action, stopTriggerPrice, entryManager.getPriceStepConfig(), entryManager.getPriceOffsetMultiplier());

        // Stored on the helper so that later `updateOrderEntryPrices` calls reuse the same values.
        setStopTriggerPrice(stopTriggerPrice);
        setStopLimitPrice(stopLimitPrice);
        setLimitPrice(limitPrice);

        updateOrderEntryPrices(orderEntry);
        return orderEntry;
    }

    /**
     * Chooses prices by the helper's own `orderType`, not the entry's. A stop-like type gets
     * `stopLimitPrice` as its limit price; any other type gets `limitPrice`. The stop trigger is
     * set in both cases.
     */
    public void updateOrderEntryPrices(OrderEntry orderEntry) {
        orderEntry.setStopTriggerPrice(stopTriggerPrice);
        if (OrderType.isStopLike(orderType)) {
            orderEntry.setStopTriggerPrice(stopTriggerPrice);
            orderEntry.setLimitPrice(stopLimitPrice);
        } else {
            orderEntry.setLimitPrice(limitPrice);
        }
    }

    protected Action determineOpenOrClose(Security security, Action action) {
        Account account = getCurrentAccount();
        PositionEntry positionEntry = account.getPosition().getStocks().findByKey(security);
        return determineOpenOrClose(action, positionEntry);
    }

    /**
     * A null position, or a type of null, `NO_POSITION` or `UNKNOWN`, gives the default open
     * action. Otherwise, a position whose type equals `action.getPositionType()` gives the
     * `_TO_OPEN` variant and any other type gives `_TO_CLOSE`. Actions outside the six buy/sell
     * values throw.
     */
    public static Action determineOpenOrClose(Action action, PositionEntry positionEntry) {
        if (null == positionEntry) {
            return getDefaultOpenAction(action);
        }

        PositionType positionType = positionEntry.getPositionType();
        if (null == positionType || positionType == PositionType.NO_POSITION || positionType == PositionType.UNKNOWN) {
            return getDefaultOpenAction(action);
        }

        switch (action) {
            case BUY:
            case BUY_TO_OPEN:
            case BUY_TO_CLOSE:
                return positionType == action.getPositionType() ? Action.BUY_TO_OPEN : Action.BUY_TO_CLOSE;
            case SELL:
            case SELL_TO_OPEN:
            case SELL_TO_CLOSE:
                return positionType == action.getPositionType() ? Action.SELL_TO_OPEN : Action.SELL_TO_CLOSE;
            default:
                throw new UnsupportedOperationException("Unsupported action: " + action);
        }
    }

    private static Action getDefaultOpenAction(Action action) {
        switch (action) {
            case BUY:
            case BUY_TO_OPEN:
            case BUY_TO_CLOSE:
                return Action.BUY_TO_OPEN;
            case SELL:
            case SELL_TO_OPEN:
            case SELL_TO_CLOSE:
                return Action.SELL_TO_OPEN;
            default:
                throw new UnsupportedOperationException("Unsupported action: " + action);
        }
    }

    public OrderEntry placeOrder(final OrderEntry orderEntry) {
        // The flag is cleared before the asynchronous cancel so a repeated call does not cancel
        // again. The order is placed only when the cancel request completes, and the caller gets
        // back the unplaced entry.
        if (isFlattenAction) {
            resetFlattenAction();

            RequestState cancelState = cancelAllWorkingWorders(orderEntry.getUnderlyingSecurity());
            cancelState.addCompleteListener(new RequestState.CompleteListener() {
                @Override
                public void onComplete(RequestState state) {
                    placeOrEdit(orderEntry);
                }
            });
            return orderEntry;
        }

        return placeOrEdit(orderEntry);

    }

    /**
     * With an edit status on the manager, the entry edits that order and the status is cleared, so
     * the next placement is a new order. Only `place` replaces the returned entry; after an edit
     * the passed entry is returned as is.
     */
    private OrderEntry placeOrEdit(OrderEntry orderEntry) {
        OrderStatus editOrderStatus = entryManager.getEditOrderStatus();
        Account account = getCurrentAccount();
        if (editOrderStatus == null) {
            orderEntry = orderEntryService.place(account, orderEntry);
        } else {
            orderEntryService.edit(account, editOrderStatus, orderEntry);
            entryManager.setEditOrderStatus(null);
        }
        return orderEntry;
    }

    public RequestState cancelWorkingOrder(OrderStatus orderStatus) {
        return orderEntryService.cancel(getCurrentAccount(), orderStatus.getOrderNumber());
    }

    public RequestState cancelAllWorkingWorders(Security security) {
        return orderEntryService.cancelAll(Collections.singletonList(getCurrentAccount()), security);
    }

    public PriceStepConfig lookupPriceStepConfig(Order order) {
        Security underlyingSecurity = order.getUnderlyingSecurity();
        return PriceStepConfigUtil.getPriceStepConfig(underlyingSecurity, entryManager.lookupFuturesContract(underlyingSecurity), false);
    }

    public RequestState replaceOrderWithDecreaseLimitPrice(OrderStatus orderStatus, int steps) {
        PriceStepConfig priceStepConfig = lookupPriceStepConfig(orderStatus);

        // The step count is scaled by the manager's step multiplier. For example, 2 steps with a
        // multiplier of 5 asks the config for a price 10 steps lower.
        double nextPrice = priceStepConfig.decrement(orderStatus.getLimitPrice(), false, steps * entryManager.getPriceStepMultiplier());
        return replaceOrderWithLimitPrice(orderStatus, nextPrice);
    }

    public RequestState replaceOrderWithIncreaseLimitPrice(OrderStatus orderStatus, int steps) {
        PriceStepConfig priceStepConfig = lookupPriceStepConfig(orderStatus);

        double nextPrice = priceStepConfig.increment(orderStatus.getLimitPrice(), false, steps * entryManager.getPriceStepMultiplier());
        return replaceOrderWithLimitPrice(orderStatus, nextPrice);
    }

    public RequestState replaceOrderWithLimitPrice(OrderStatus orderStatus, double nextLimitPrice) {
        // Non-limit orders throw; an unchanged price returns an error state without sending a
        // request.
        if (!OrderType.isLimitLike(orderStatus.getOrderType())) {
            throw new IllegalStateException("Can only replace orders that are limit");
        }
        if (NumberUtil.isEqual(nextLimitPrice, orderStatus.getLimitPrice())) {
            return RequestState.error("No change in limit price");
        }

        OrderEntry orderEntry = OrderEntryUtil.createFromOrderStatus(orderStatus);
        orderEntry.setLimitPrice(nextLimitPrice);

        return orderEntryService.edit(getCurrentAccount(), orderStatus, orderEntry);
    }

    public RequestState replaceOrderWithStopTrigger(OrderStatus orderStatus, double nextStopTrigger) {
        // Same guards as the limit replace, applied to stop-like orders and the stop trigger
        // price.
        if (!OrderType.isStopLike(orderStatus.getOrderType())) {
            throw new IllegalStateException("Can only update orders that are stop");
        }
        if (NumberUtil.isEqual(nextStopTrigger, orderStatus.getStopTriggerPrice())) {
            return RequestState.error("No change in limit price");
        }

        OrderEntry orderEntry = OrderEntryUtil.createFromOrderStatus(orderStatus);
        orderEntry.setStopTriggerPrice(nextStopTrigger);

        return orderEntryService.edit(getCurrentAccount(), orderStatus, orderEntry);
    }

    public OrderEntry flattenPosition(PositionEntry positionEntry, Quote quote) {
        PositionType positionType = positionEntry.getPositionType();
        // A `LONG` position is sold to close at the bid; every other type is bought to close at
        // the ask.
        Action action = (positionType == PositionType.LONG) ? Action.SELL_TO_CLOSE : Action.BUY_TO_CLOSE;
        double price = (positionType == PositionType.LONG) ? quote.getBid() : quote.getAsk();
        OrderEntry orderEntry = startOrder(positionEntry.getSecurity(), action, price, quote);
        // The order type is switched to `MARKET` only after `startOrder` succeeds, so `startOrder`
        // still applies the current type's limit-price check to the bid or ask.
        if (orderEntry.isError()) {
            return orderEntry;
        }
        setupFlattenAction(orderEntry);
        // Replaces the default quantity chosen by `startOrder` with the full position size.
        orderEntry.getFirstLeg().setQuantity(positionEntry.getQuantity());
        return orderEntry;
    }

    public PreflightResult runPreflight(OrderEntry orderEntry, Quote selectedQuote) {
        // The preflight quote map has one entry, keyed by the order's underlying security.
        return orderEntryService.preflight(getCurrentAccount(), orderEntry, Collections.singletonMap(orderEntry.getUnderlyingSecurity(), selectedQuote));
    }

    public Account getCurrentAccount() {
        return tradeSession.getCurrentAccount();
    }

    public Quantity getInitialQuantity(Security security) {
        // The default quantity depends on the current account and the security's asset type.
        return orderEntryLegHelper.getDefaultLegQuantity(getCurrentAccount(), security.getAssetType());
    }

    public boolean isSafetyOn() {
        return safetyOn;
    }

    public void setSafetyOn(boolean safetyOn) {
        // The event is captured with the old and new values before assignment and fired after it,
        // so observers such as the safety observer read the new value.
        ChangeEvent event = willTrigger(Property.safetyOn, this.safetyOn, safetyOn);
        this.safetyOn = safetyOn;
        trigger(event);
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        ChangeEvent event = willTrigger(Property.orderType, this.orderType, orderType);
        this.orderType = orderType;
        trigger(event);
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        ChangeEvent event = willTrigger(Property.timeInForce, this.timeInForce, timeInForce);
        this.timeInForce = timeInForce;
        trigger(event);
    }

    public Date getGoodTilCanceledAt() {
        return goodTilCanceledAt;
    }

    public void setGoodTilCanceledAt(Date goodTilCanceledAt) {
        // Unlike the three event-raising setters, this one fires no change event.
        this.goodTilCanceledAt = goodTilCanceledAt;
    }

    public boolean isFlattenAction() {
        return isFlattenAction;
    }

    public void setupFlattenAction(OrderEntry orderEntry) {
        // Only the entry's order type becomes `MARKET`; the helper's own `orderType` is left
        // unchanged.
        isFlattenAction = true;
        orderEntry.setOrderType(OrderType.MARKET);
    }

    public void resetFlattenAction() {
        isFlattenAction = false;
    }

    public double getStopTriggerPrice() {
        return stopTriggerPrice;
    }

    public void setStopTriggerPrice(double stopTriggerPrice) {
        this.stopTriggerPrice = stopTriggerPrice;
    }

    public double getStopLimitPrice() {
        return stopLimitPrice;
    }

    public void setStopLimitPrice(double stopLimitPrice) {
        this.stopLimitPrice = stopLimitPrice;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }
}
