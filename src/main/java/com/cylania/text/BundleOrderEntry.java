/*
 * Builds the order-entry text bundle: labels for trade enums such as time in force, order type,
 * cost effect, action, asset letter, expiration type, position effect and option chain type, plus
 * full-sentence messages for order entry validation failures. Every group is built with
 * TextBundleEntries.enumBased from the enum's values() array followed by constant/label pairs, and
 * is passed to TextBundle.Root as a name/entries pair. Most group names equal the simple name of
 * the enum they label. A prefixed name such as "stock.Action" gives a second wording for the same
 * constants, so a caller chooses the wording by group name.
 */
package com.cylania.text;

import com.cylania.orderEntry.model.OptionExpirationFilterType;
import com.cylania.orderEntry.model.ReversibleType;
import com.cylania.orderEntry.util.OrderEntryValidation;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionExpirationType;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEffect;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.SimplifiedAssetType;
import com.cylania.trade.model.TimeInForce;

/**
 * Unlike BundleAccount and BundleOrderStatus, its constructor is public, so code outside
 * com.cylania.text can create instances.
 */
public class BundleOrderEntry extends TextBundle.Root
{
    /**
     * Takes no arguments; every label is fixed in the super call, so changing wording means
     * editing the pairs below.
     */
    public BundleOrderEntry()
    {
        // Empty strings are real labels here: REGULAR expiration, NO_POSITION and UNKNOWN position
        // type all map to "". Labels repeat freely: "stock.Action" maps BUY and BUY_TO_OPEN both
        // to "Buy", BUY_TO_CLOSE to "Cover" and SELL_TO_OPEN to "Short", where the plain "Action"
        // group spells out "Buy to Open" and similar. NOTIONAL_MARKET reads "Dollar Amount" and
        // ReversibleType maps NORMAL to "Short", REVERSE to "Long". The OrderEntryValidation group
        // holds complete sentences rather than short labels.
        super("TimeInForce",
                TextBundleEntries.enumBased(TimeInForce.values(),
                        TimeInForce.DAY, "Day",
                        TimeInForce.GTC, "GTC",
                        TimeInForce.GTD, "GTD",
                        TimeInForce.GTC_EXT, "GTC EXT",
                        TimeInForce.EXT, "EXT",
                        TimeInForce.IOC, "IOC",
                        TimeInForce.OTHER, "Other"),

                "OrderType",
                TextBundleEntries.enumBased(OrderType.values(),
                        OrderType.LIMIT, "Limit",
                        OrderType.STOP_LIMIT, "Stop Limit",
                        OrderType.STOP_MARKET, "Stop Market",
                        OrderType.MARKET, "Market",
                        OrderType.NET_CREDIT, "Net Credit",
                        OrderType.NET_DEBIT, "Net Debit",
                        OrderType.TRAIL_STOP_LIMIT, "Trail Stop Limit",
                        OrderType.TRAIL_STOP_PERCENT, "Trail Stop Percent",
                        OrderType.MARKETABLE_LIMIT, "Marketable Limit",
                        OrderType.NOTIONAL_MARKET, "Dollar Amount",
                        OrderType.EXERCISE, "Exercise"),

                "CostEffect",
                TextBundleEntries.enumBased(CostEffect.values(),
                        CostEffect.CREDIT, "Net Credit",
                        CostEffect.DEBIT, "Net Debit"),

                "Action",
                TextBundleEntries.enumBased(Action.values(),
                        Action.BUY, "Buy",
                        Action.BUY_TO_OPEN, "Buy to Open",
                        Action.BUY_TO_CLOSE, "Buy to Close",
                        Action.SELL, "Sell",
                        Action.SELL_TO_OPEN, "Sell to Open",
                        Action.SELL_TO_CLOSE, "Sell to Close"),

                "SimplifiedAssetType",
                TextBundleEntries.enumBased(SimplifiedAssetType.values(),
                        SimplifiedAssetType.UNDERLYING, "S",
                        SimplifiedAssetType.CALL, "C",
                        SimplifiedAssetType.PUT, "P"),

                "OptionExpirationType",
                TextBundleEntries.enumBased(OptionExpirationType.values(),
                        OptionExpirationType.REGULAR, "",
                        OptionExpirationType.WEEKLY, "W",
                        OptionExpirationType.QUARTERLY, "Q",
                        OptionExpirationType.LEAP, "L",
                        OptionExpirationType.END_OF_MONTH, "EOM"),

                "OptionExpirationFilterType",
                TextBundleEntries.enumBased(OptionExpirationFilterType.values(),
                        OptionExpirationFilterType.ALL, "All Expirations",
                        OptionExpirationFilterType.REGULAR, "Regular Expirations Only",
                        OptionExpirationFilterType.NON_REGULAR, "Non Regular Expirations Only"),

                "PositionEffect",
                TextBundleEntries.enumBased(PositionEffect.values(),
                        PositionEffect.OPEN, "Open",
                        PositionEffect.CLOSE, "Close",
                        PositionEffect.NO_EFFECT, "None",
                        PositionEffect.UNKNOWN, "Unknown"),

                "PositionType",
                TextBundleEntries.enumBased(PositionType.values(),
                        PositionType.LONG, "Long",
                        PositionType.SHORT, "Short",
                        PositionType.NO_POSITION, "",
                        PositionType.UNKNOWN, ""),

                "ReversibleType",
                TextBundleEntries.enumBased(ReversibleType.values(),
                        ReversibleType.NORMAL, "Short",
                        ReversibleType.REVERSE, "Long"),

                "stock.Action",
                TextBundleEntries.enumBased(Action.values(),
                        Action.BUY, "Buy",
                        Action.BUY_TO_OPEN, "Buy",
                        Action.BUY_TO_CLOSE, "Cover",
                        Action.SELL, "Sell",
                        Action.SELL_TO_OPEN, "Short",
                        Action.SELL_TO_CLOSE, "Sell"),

                "OptionChainType",
                TextBundleEntries.enumBased(OptionChainType.values(),
                        OptionChainType.STANDARD, "Standard",
                        OptionChainType.NS1, "NS1",
                        OptionChainType.NS2, "NS2",
                        OptionChainType.NS3, "NS3",
                        OptionChainType.NS4, "NS4",
                        OptionChainType.NS5, "NS5",
                        OptionChainType.NS6, "NS6",
                        OptionChainType.MINI7, "MINI7",
                        OptionChainType.MINI8, "MINI8",
                        OptionChainType.MINI9, "MINI9"),

                "OrderEntryValidation",
                TextBundleEntries.enumBased(OrderEntryValidation.values(),
                        OrderEntryValidation.NO_LEGS, "Order is missing leg entries",
                        OrderEntryValidation.DUPLICATE_SECURITIES, "One or more order entry legs that are referring to the same security. Each leg should refer to a unique security.",
                        OrderEntryValidation.MIS_MATCHED_DELIVERABLE_QUANTITY, "For covered trades, the stock leg quantity must pair correctly with the option deliverable quantity",
                        OrderEntryValidation.INVALID_ORDER_TYPE, "Order type is missing",
                        OrderEntryValidation.INVALID_LIMIT_PRICE, "Limit price is missing",
                        OrderEntryValidation.INVALID_STOP_TRIGGER_PRICE, "For stop orders, a stop trigger price is required",
                        OrderEntryValidation.INVALID_GTD_DATE, "For GTD orders, a GTD date is required",
                        OrderEntryValidation.GTD_DATE_PAST_EXPIRATION, "The GTD date is past the option expiration",
                        OrderEntryValidation.INVALID_NOTIONAL_MARKET, "Notional Market orders require a notional value"
                )
        );
    }
}
