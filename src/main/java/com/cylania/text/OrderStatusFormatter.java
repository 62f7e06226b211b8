/*
 * Turns orders and order statuses into short display strings: a price line chosen by order type,
 * an order-type label, "#"-prefixed order numbers, notification titles by state, and a label for
 * each leg's security. Labels come from the ORDER_STATUS and SECURITY text bundles, looked up by
 * enum value, and prices go through QuotePriceFormatter with the first leg's security. An order
 * type that a switch does not list throws UnsupportedOperationException, while null orders and
 * statuses mostly yield null.
 */
package com.cylania.text;

import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.NumberPriceFormatter;
import com.cylania.util.QuotePriceFormatter;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;

@SuppressWarnings("unused")
public enum OrderStatusFormatter {
    /**
     * The only constant; it carries no state, and every method here is static.
     */
    $;

    @JsMethod
    public static String formatPrice(Order order) {
        if (null == order) {
            return null;
        }
        OrderType orderType = order.getOrderType();
        // A missing first leg leaves security null, and that null is passed on to the price
        // formatting as is.
        Security security = null == order.getFirstLeg() ? null : order.getFirstLeg().getSecurity();
        return formatPrice(orderType, security,
                order.getLimitPrice(), order.getStopTriggerPrice(), order.getNotionalValue());
    }

    public static String formatPrice(OrderType orderType, Security security,
                                     double limitPrice, double stopTriggerPrice,
                                     double notionalValue) {
        // TRAIL_STOP_LIMIT and TRAIL_STOP_PERCENT are not listed here, so they reach the default
        // and throw, while formatOrderType gives them a label.
        switch (orderType) {
            // Net credit and net debit orders show only their limit price, the same as a plain
            // limit order.
            case NET_CREDIT:
                // Fallthrough
            case NET_DEBIT:
                // Fallthrough
            case LIMIT:
                return QuotePriceFormatter.format(limitPrice, security);
            case MARKETABLE_LIMIT: {
                String orderTypeStr = TextBundle.ORDER_STATUS.getNestedText(orderType);
                // When NumberUtil.isReal rejects the limit price only the label is shown;
                // otherwise the label and formatted price are joined by a space.
                if (!NumberUtil.isReal(limitPrice)) {
                    return orderTypeStr;
                }
                return orderTypeStr + " " + QuotePriceFormatter.format(limitPrice, security);
            }
            case EXERCISE:
                // Fallthrough
            case MARKET:
                return TextBundle.ORDER_STATUS.getNestedText(orderType);
            case STOP_MARKET:
                // Produces "STP <trigger> MKT"; the limit price is not used for this type.
                return "STP " + QuotePriceFormatter.format(stopTriggerPrice, security) + " MKT";
            case STOP_LIMIT:
                // Produces "STP <trigger> LMT <limit>", with both prices formatted for the same
                // security.
                return "STP " + QuotePriceFormatter.format(stopTriggerPrice, security)
                        + " LMT " + QuotePriceFormatter.format(limitPrice, security);
            case NOTIONAL_MARKET:
                // The label is followed by the notional value in dollar format, separated by a
                // space.
                return TextBundle.ORDER_STATUS.getNestedText(orderType)
                        + " " + NumberPriceFormatter.dollar()
                        .toString(notionalValue, security);
            default:
                throw new UnsupportedOperationException("Unsupported: " + orderType);
        }
    }

    public static String formatOrderType(OrderStatus orderStatus) {
        if (null == orderStatus) {
            return null;
        }
        OrderType orderType = orderStatus.getOrderType();
        if (null == orderType) {
            return null;
        }
        switch (orderType) {
            case NET_CREDIT:
                // Fallthrough
            case NET_DEBIT:
                // Fallthrough
            case LIMIT:
                // Credit and debit orders share the LIMIT label instead of their own entries.
                return TextBundle.ORDER_STATUS.getNestedText(OrderType.LIMIT);
            case EXERCISE:
                // Fallthrough
            case MARKET:
                // Fallthrough
            case STOP_MARKET:
                // Fallthrough
            case STOP_LIMIT:
                // Fallthrough
            case TRAIL_STOP_LIMIT:
                // Fallthrough
            case TRAIL_STOP_PERCENT:
                // Fallthrough
            case NOTIONAL_MARKET:
                return TextBundle.ORDER_STATUS.getNestedText(orderType);
            default:
                throw new UnsupportedOperationException("Unsupported: " + orderType);
        }
    }

    public static String formatOrderNumber(OrderStatus orderStatus) {
        if (null == orderStatus) {
            return null;
        }
        String orderNumber = orderStatus.getOrderNumber();
        return formatOrderNumber(orderNumber);
    }

    public static String formatOrderNumber(String orderNumber) {
        // An order number that StringUtil.isPresent rejects gives null rather than a bare "#".
        if (!StringUtil.isPresent(orderNumber)) {
            return null;
        }
        return "#" + orderNumber;
    }

    @JsMethod
    public static String formatOrderNumberWithComplex(OrderStatus orderStatus) {
        if (null == orderStatus) {
            return null;
        }
        String complexOrderNumber = orderStatus.getComplexOrderId();
        String orderNumber = orderStatus.getOrderNumber();
        // Only a null complex id falls back to the plain form. Example: order "123" in complex
        // "45" gives "#123-45".
        if (null == complexOrderNumber) {
            return formatOrderNumber(orderNumber);
        }
        return "#" + orderNumber + "-" + complexOrderNumber;
    }

    public static String formatNotificationTitle(OrderStatus orderStatus, Quantity fillSizeChange) {
        // Both arguments are dereferenced; fillSizeChange is read only in WORKING, where a
        // positive change gives "Partial Fill". Any state not listed returns null.
        switch (orderStatus.getState()) {
            case WORKING:
                return fillSizeChange.isGreaterThanZero() ? "Partial Fill" : "Working";
            case FILLED:
                return "Filled";
            case REJECTED:
                return "Rejected";
            case CANCELED:
                return "UR Out";
            default:
                return null;
        }
    }

    private static String formatSecurityEntryLabel(OrderStatus orderStatus,
                                                   Security security) {
        // A null security falls back to the stock unit description, because unitDescription maps
        // null to STOCK.
        if (null == security) {
            return SecurityFormatter.unitDescription(null).toUpperCase();
        }
        // Only futures legs of an order that SecurityEntriesUtil treats as a calendar spread get
        // the symbol with its expiration; every other case uses the upper-cased unit description.
        if (security.getAssetType().isFutures() && SecurityEntriesUtil.isFuturesCalendarSpread(orderStatus)) {
            return SecurityFormatter.futuresWithExp(security);
        }
        return SecurityFormatter.unitDescription(security).toUpperCase();
    }

    @JsMethod
    public static String formatSecurityEntryLabel(OrderStatusLeg entry) {
        return formatSecurityEntryLabel(entry.getOrderStatus(), entry.getSecurity());
    }
}
