/*
 * Holds compact labels for order status displays: one- to three-letter state codes, a spelled-out
 * state group under "long.OrderStatusState", abbreviated order types, single-letter buy/sell
 * actions and three-letter position effects. Each group is an enum-based mapping built from the
 * enum's values() plus constant/label pairs and registered with TextBundle.Root under its name.
 */
package com.cylania.text;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEffect;

/**
 * Gives shorter labels than BundleOrderEntry for the same OrderType, Action and PositionEffect
 * constants.
 */
public class BundleOrderStatus extends TextBundle.Root
{
    /**
     * Package-private, so only code in com.cylania.text can build this bundle.
     */
    BundleOrderStatus()
    {
        // Short state codes are not always initials: SUBMITTED shows "Q", matching its long label
        // "Queued", and EXPIRED shows "X"; REMOVED and PARTIALLY_REMOVED use "RM" and "PRM",
        // distinct from REJECTED's "R". The Action group collapses all six actions to "B" or "S",
        // so opening and closing are told apart in this bundle only through the PositionEffect
        // group.
        super("OrderStatusState",
                TextBundleEntries.enumBased(OrderStatusState.values(),
                        OrderStatusState.SUBMITTED, "Q",
                        OrderStatusState.PENDING, "P",
                        OrderStatusState.WORKING, "W",
                        OrderStatusState.FILLED, "F",
                        OrderStatusState.CANCELED, "C",
                        OrderStatusState.REJECTED, "R",
                        OrderStatusState.EXPIRED, "X",
                        OrderStatusState.REMOVED, "RM",
                        OrderStatusState.PARTIALLY_REMOVED, "PRM",
                        OrderStatusState.OTHER, "O"),

                "long.OrderStatusState",
                TextBundleEntries.enumBased(OrderStatusState.values(),
                        OrderStatusState.SUBMITTED, "Queued",
                        OrderStatusState.PENDING, "Pending",
                        OrderStatusState.WORKING, "Working",
                        OrderStatusState.FILLED, "Filled",
                        OrderStatusState.CANCELED, "Canceled",
                        OrderStatusState.REJECTED, "Rejected",
                        OrderStatusState.EXPIRED, "Expired",
                        OrderStatusState.REMOVED, "Removed",
                        OrderStatusState.PARTIALLY_REMOVED, "Part Removed",
                        OrderStatusState.OTHER, "Other"),

                "OrderType",
                TextBundleEntries.enumBased(OrderType.values(),
                        OrderType.MARKET, "MKT",
                        OrderType.LIMIT, "LMT",
                        OrderType.MARKETABLE_LIMIT, "MKT LMT",
                        OrderType.NET_CREDIT, "CR",
                        OrderType.NET_DEBIT, "DB",
                        OrderType.STOP_MARKET, "STP MKT",
                        OrderType.STOP_LIMIT, "STP LMT",
                        OrderType.TRAIL_STOP_LIMIT, "TR STP LMT",
                        OrderType.TRAIL_STOP_PERCENT, "TR STP %",
                        OrderType.EXERCISE, "Exercise",
                        OrderType.NOTIONAL_MARKET, "$AMT"),

                "Action",
                TextBundleEntries.enumBased(Action.values(),
                        Action.BUY, "B",
                        Action.BUY_TO_OPEN, "B",
                        Action.BUY_TO_CLOSE, "B",
                        Action.SELL, "S",
                        Action.SELL_TO_OPEN, "S",
                        Action.SELL_TO_CLOSE, "S"),

                "PositionEffect",
                TextBundleEntries.enumBased(PositionEffect.values(),
                        PositionEffect.OPEN, "OPN",
                        PositionEffect.CLOSE, "CLS",
                        PositionEffect.NO_EFFECT, "NOE",
                        PositionEffect.UNKNOWN, "UNK")
        );
    }
}
