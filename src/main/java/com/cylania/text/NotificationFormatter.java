/*
 * Builds one-line notification text for an order status. A single-leg order reads as action,
 * quantity, order type, "at" price and the order number; a multi-leg order uses the strategy name
 * in place of the action and adds the cost effect's short code after the price. Both paths share
 * order formatting from OrderStatusFormatter and quantity formatting from DataFormatUtil.
 */
package com.cylania.text;

import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.DataFormatUtil;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;

public enum NotificationFormatter
{
    $;

    @JsMethod
    public static String detailed(OrderStatus orderStatus)
    {
        // Exactly one leg selects the single-leg form; zero or several legs take the multi-leg
        // path.
        boolean addMoreDetail = orderStatus.getOrderStatusLegs().size() == 1;

        if (addMoreDetail) {
            return getDetailsForSingleLeg(orderStatus);
        }
        else {
            return getDetailsForMultiLeg(orderStatus);
        }
    }

    private static String getDetailsForSingleLeg(OrderStatus orderStatus)
    {
        String action = TextBundle.NOTIFICATIONS.getText(orderStatus.getOrderStatusLegs().getFirstObject().getAction().toString());
        String orderNumber = OrderStatusFormatter.formatOrderNumber(orderStatus);
        // Filled orders report the quantity actually filled; otherwise the total expected fill
        // quantity is shown.
        Quantity fillQuantity = orderStatus.isFilled() ? orderStatus.getTotalFillQuantity() : orderStatus.getTotalExpectedFillQuantity();
        String quantity = getQuantityText(fillQuantity, orderStatus.getSecurity());
        String orderType = OrderStatusFormatter.formatOrderType(orderStatus);
        // Despite its name, symbol holds the formatted price from formatPrice.
        String symbol = OrderStatusFormatter.formatPrice(orderStatus);
        return action + " " + quantity + " " + orderType + " at " + symbol + " | " + orderNumber;
    }

    private static String getDetailsForMultiLeg(OrderStatus orderStatus)
    {
        String strategy = orderStatus.getStrategy();
        String orderNumber = OrderStatusFormatter.formatOrderNumber(orderStatus);
        Quantity fillQuantity = orderStatus.isFilled() ? orderStatus.getTotalFillQuantity() : orderStatus.getTotalExpectedFillQuantity();
        String quantity = getQuantityText(fillQuantity, orderStatus.getSecurity());
        String orderType = OrderStatusFormatter.formatOrderType(orderStatus);
        String symbol = OrderStatusFormatter.formatPrice(orderStatus);
        String effect = orderStatus.getAverageFillCost().getEffect().getShortCode();
        return strategy + " " + quantity + " " + orderType + " at " + symbol + " " + effect + " | " + orderNumber;
    }

    private static String getQuantityText(Quantity quantity, Security security)
    {
        // Passes PositionType.LONG regardless of the order's actual side.
        return DataFormatUtil.quantityMagnitude(quantity, PositionType.LONG, security);
    }
}
