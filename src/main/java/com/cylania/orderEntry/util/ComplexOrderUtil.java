/*
 * Converts a complex order status into a new complex order entry and classifies complex orders by
 * their shape. The conversion copies the type and ratio-price settings, then converts the trigger
 * order and each child order, passing the same closeOrder flag to every conversion. The checks are
 * static, keep no state and return false for a null order.
 */
package com.cylania.orderEntry.util;

import com.cylania.boule.BouleArray;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.ComplexOrder;
import com.cylania.trade.model.ComplexOrderEntry;
import com.cylania.trade.model.ComplexOrderStatus;
import com.cylania.trade.model.ComplexOrderType;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.util.ArrayProxyMap;

import java.util.List;
import java.util.Objects;

public enum ComplexOrderUtil {
    /**
     * Single constant of the enum; every helper here is static, so none of them reads this value.
     */
    $;

    /**
     * Returns null for a null source; otherwise builds a fresh entry and appends one converted
     * order entry per source order, in the order the source iterates them.
     */
    public static ComplexOrderEntry createFrom(ComplexOrderStatus source, boolean closeOrder) {
        if (null == source) {
            return null;
        }

        ComplexOrderEntry target = new ComplexOrderEntry();
        target.setType(source.getType());
        target.setRatioPriceComparator(source.getRatioPriceComparator());
        target.setRatioPriceThreshold(source.getRatioPriceThreshold());
        target.setRatioPriceIsThresholdBasedOnNotional(source.getRatioPriceIsThresholdBasedOnNotional());
        target.setTriggerOrder(OrderEntryUtil.createFromOrderStatus(source.getTriggerOrder(), closeOrder));

        ArrayProxyMap<String, OrderStatus> sourceOrders = source.getOrders();
        BouleArray<OrderEntry> targetOrders = target.getOrders();
        for (OrderStatus sourceOrder : sourceOrders) {
            targetOrders.add(OrderEntryUtil.createFromOrderStatus(sourceOrder, closeOrder));
        }

        return target;
    }

    /**
     * Null-safe: a null order is not pairs, and any other order is pairs only by its declared
     * type.
     */
    public static boolean isPairs(ComplexOrder<? extends Order> complexOrder) {
        return null != complexOrder && ComplexOrderType.PAIRS == complexOrder.getType();
    }

    /**
     * A bracket means exactly two single-leg orders on the same security, with the same action and
     * an equal quantity. An OTOCO additionally needs its trigger to match that security and
     * quantity, and an OCO needs nothing more.
     */
    public static boolean isBracket(ComplexOrder<? extends Order> complexOrder) {
        if (null == complexOrder) {
            return false;
        }

        List<? extends Order> orders = complexOrder.getOrders();
        if (orders.size() != 2) {
            return false;
        }

        Order firstOrder = orders.get(0);
        if (!firstOrder.isSingleLeg()) {
            return false;
        }

        Order secondOrder = orders.get(1);
        if (!secondOrder.isSingleLeg()) {
            return false;
        }

        ActionSecurityEntry firstLeg = firstOrder.getFirstLeg();
        ActionSecurityEntry secondLeg = secondOrder.getFirstLeg();

        // Objects.equals lets two null securities count as a match instead of throwing.
        if (!Objects.equals(firstLeg.getSecurity(), secondLeg.getSecurity())) {
            return false;
        }
        if (firstLeg.getAction() != secondLeg.getAction()) {
            return false;
        }
        if (!firstLeg.getQuantity().equals(secondLeg.getQuantity())) {
            return false;
        }

        // For an OTOCO, the trigger's first leg must trade the same security and quantity as the
        // two child legs, or the shape is not a bracket.
        if (complexOrder.getType() == ComplexOrderType.OTOCO) {
            ActionSecurityEntry triggerLeg = complexOrder.getTriggerOrder().getFirstLeg();
            if (!triggerLeg.getSecurity().equals(firstLeg.getSecurity())) {
                return false;
            }
            if (!Objects.equals(triggerLeg.getQuantity(), firstLeg.getQuantity())) {
                return false;
            }
            return true;
        }

        if (complexOrder.getType() == ComplexOrderType.OCO) {
            return true;
        }

        // Any other type fails even when the legs match, e.g. two identical single-leg orders
        // under PAIRS.
        return false;
    }
}
