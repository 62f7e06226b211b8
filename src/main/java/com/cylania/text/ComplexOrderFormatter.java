/*
 * Turns complex orders into display text. detail sends pairs orders to detailPairs, which writes
 * the first leg of each of the first two orders (action tag, quantity, translated symbol) and then
 * the ratio comparator and threshold through pairsRatioPrice; other types show only their type
 * label. The StringBuilder overloads append in place so the String versions can compose them.
 */
package com.cylania.text;

import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.ComplexOrder;
import com.cylania.trade.model.ComplexOrderStatus;
import com.cylania.trade.model.ComplexOrderType;
import com.cylania.trade.model.Order;
import com.cylania.trade.util.DataFormatUtil;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.util.StringBuilderUtil;

import java.util.List;

public enum ComplexOrderFormatter
{
    /**
     * Single constant with no state; every member is static.
     */
    $;

    public static String type(ComplexOrder<?> orderEntry)
    {
        return TextBundle.COMPLEX_ORDER.getNestedText(orderEntry.getType());
    }

    public static String titleDescription(ComplexOrderStatus orderStatus)
    {
        return "Complex Order #" + orderStatus.getId() + " - " + TextBundle.COMPLEX_ORDER.getNestedText(orderStatus.getType());
    }

    public static String detail(ComplexOrderStatus complexOrder)
    {
        if (ComplexOrderType.PAIRS == complexOrder.getType()) {
            return detailPairs(complexOrder);
        }
        else {
            return type(complexOrder);
        }
    }

    public static void detailPairs(StringBuilder sb, Order order)
    {
        // Only the first leg of each order is described; further legs are left out.
        ActionSecurityEntry firstLeg = order.getFirstLeg();

        sb.append(TextBundle.SECURITY_PILL.getNestedText(firstLeg.getAction()));
        sb.append(" ");
        sb.append(DataFormatUtil.quantity(firstLeg));
        sb.append(" ");
        sb.append(TwSymbolUtil.INSTANCE.translate(firstLeg.getSecurity()));
    }

    public static String detailPairs(ComplexOrder<? extends Order> complexOrder)
    {
        StringBuilder sb = new StringBuilder();
        List<? extends Order> orders = complexOrder.getOrders();
        // Needs at least two orders: orders.get(1) throws IndexOutOfBoundsException when fewer
        // exist, and orders past the second are not shown.
        detailPairs(sb, orders.get(0));
        sb.append(", ");
        detailPairs(sb, orders.get(1));
        sb.append(" ");
        pairsRatioPrice(sb, complexOrder);
        return sb.toString();
    }

    public static String pairsRatioPrice(ComplexOrder<? extends Order> complexOrder)
    {
        StringBuilder sb = new StringBuilder();
        pairsRatioPrice(sb, complexOrder);
        return sb.toString();
    }

    public static StringBuilder pairsRatioPrice(StringBuilder sb, ComplexOrder<? extends Order> complexOrder)
    {
        sb.append(TextBundle.COMPLEX_ORDER.getNestedText(complexOrder.getRatioPriceComparator()));
        sb.append(" ");
        // Passes 5 as the maximum precision for the threshold, after the comparator label and a
        // space.
        StringBuilderUtil.appendMaxPrecision(sb, complexOrder.getRatioPriceThreshold(), 5);
        return sb;
    }
}
