package com.cylania.trade.util;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.PositionEntries;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxyMap;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public enum OrderStatusUtil {
    $;

    /**
     * A null status or state gives null. Working or removed orders report the fill time once
     * anything has filled, else the receive time. Canceled orders fall back to the receive time
     * when no cancel time is set.
     */
    public static Date determineTimestampAt(OrderStatus source) {
        if (null == source || null == source.getState()) {
            return null;
        }
        switch (source.getState()) {
        case WORKING:
        case REMOVED:
        case PARTIALLY_REMOVED:
            if (source.getTotalFillQuantity().isGreaterThanZero()) {
                return source.getFilledAt();
            }
            return source.getReceivedAt();

        case FILLED:
            return source.getFilledAt();

        case CANCELED: {
            Date canceledAt = source.getCanceledAt();
            if (null == canceledAt) {
                return source.getReceivedAt();
            }
            return canceledAt;
        }
        default:
            return source.getReceivedAt();
        }
    }

    public static boolean isSingleLegUnderlying(OrderStatus orderStatus) {
        // Empty and multi-leg orders are never single-leg.
        if (orderStatus.getOrderStatusLegs().size() != 1) {
            return false;
        }
        OrderStatusLeg underlyingLeg = orderStatus.getOrderStatusLegs().getFirstObject();
        return underlyingLeg.isUnderlyingLike();
    }

    public static boolean isWorking(OrderStatus orderStatus) {
        switch (orderStatus.getState()) {
        case WORKING:
        case SUBMITTED:
        case PENDING:
            return true;
        case FILLED:
            // still working while not all of the expected quantity is filled
            return !orderStatus.getTotalFillQuantity().equals(orderStatus.getTotalExpectedFillQuantity());
        default:
            return false;
        }
    }

    @Deprecated
    public static boolean canPerformOppositeOrder(OrderStatus orderStatus) {
        ArrayProxyMap<Security, OrderStatusLeg> orderStatusLegs = orderStatus.getOrderStatusLegs();
        return SecurityEntriesUtil.isOpeningOnly(orderStatusLegs)
                && !SecurityEntriesUtil.isFuturesCalendarSpread(orderStatusLegs);
    }

    /**
     * Calls {@link #determineFuturesActionsWithPositionEffect(OrderStatus, Account)} with the account in the order status.
     */
    public static Map<Security, Action> determineFuturesActionsWithPositionEffect(OrderStatus orderStatus) {
        return determineFuturesActionsWithPositionEffect(orderStatus, orderStatus.getAccount());
    }

    /**
     * Infers position effect for futures-type legs;
     * <p>
     * <b>Note:</b> Legs that are NOT futures type contain the simple Action because Action
     * itself (i.e. {@link Action#BUY_TO_OPEN BTO})
     * already provides position effect
     */
    public static Map<Security, Action> determineFuturesActionsWithPositionEffect(OrderStatus orderStatus, Account account) {
        ArrayProxyMap<Security, OrderStatusLeg> orderStatusLegs = orderStatus.getOrderStatusLegs();
        // Keyed by leg security, so two legs on the same security leave only the last one's
        // action. Futures positions are looked up among the account's stock positions.
        Map<Security, Action> result = new HashMap<>(orderStatusLegs.size());

        PositionEntries stocks = account.getPosition().getStocks();
        for (OrderStatusLeg leg : orderStatusLegs) {
            Action refined = determineFuturesAction(leg, stocks);
            result.put(leg.getSecurity(), refined);
        }

        return result;
    }

    public static Action determineFuturesAction(OrderStatusLeg leg) {
        return determineFuturesAction(leg, leg.getAccount().getPosition().getStocks());
    }

    /**
     * Non-futures legs keep their own action, and orders no longer working become opens. Otherwise
     * a valid position in the same direction as the leg means opening, and the opposite direction
     * means closing, so a sell leg against a long position gives SELL_TO_CLOSE. With no valid
     * position, the leg is assumed to open.
     */
    public static Action determineFuturesAction(OrderStatusLeg leg, PositionEntries stocks) {
        if (!leg.isFutures()) {
            return leg.getAction(); // non futures Actions are simple (i.e. BTO, BTC, etc) and contain their own position effect
        }
        if (!leg.getOrderStatus().isWorking()) {
            // Status in a closed state --> then status is BTO/STO
            return leg.isLong() ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN;
        }

        // Futures: derive the position effect from the existing position
        PositionEntry posEntry = stocks.findByKey(leg.getSecurity());
        if (null != posEntry && posEntry.isValid()) {
            if (leg.isLong()) {
                return posEntry.isLong()
                        ? Action.BUY_TO_OPEN // increase position size
                        : Action.BUY_TO_CLOSE; // decrease position size
            } else {
                return posEntry.isLong()
                        ? Action.SELL_TO_CLOSE
                        : Action.SELL_TO_OPEN;
            }
        }

        // no position exists ==> have to assume Opening
        return leg.isLong() ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN;
    }

}
