/*
 * Kinds of complex orders with their rules: whether a trigger order is needed and the allowed
 * number of child orders. validate gathers every broken rule as error detail messages, while
 * isValid stops at the first failure and returns a RequestState; PAIRS adds an evenness check to
 * validate only.
 */
package com.cylania.trade.model;

import com.cylania.model.ErrorDetailMessage;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.text.TextBundle;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.List;

public enum ComplexOrderType {

    OCO(false, 2, 2),
    OTO(true, 1, 1),
    OTOCO(true, 2, 6),
    PAIRS(true, 2, 2) {
        @Override
        public List<ErrorDetailMessage> validate(ComplexOrderEntry complexOrderEntry) {
            List<ErrorDetailMessage> messages = super.validate(complexOrderEntry);
            // With min and max both 2, this only fires for counts that already fail the range:
            // three orders yield both max-orders-count and order-pairs.
            if (complexOrderEntry.getOrders().size() % 2 == 1) {
                messages.add(new ErrorDetailMessage("order-pairs", "Orders should be paired"));
            }
            return messages;
        }
    };

    private final boolean triggerOrderRequired;
    private final int minOrdersCount;
    private final int maxOrdersCount;

    ComplexOrderType(boolean triggerOrderRequired, int minOrdersCount, int maxOrdersCount) {
        this.triggerOrderRequired = triggerOrderRequired;
        this.minOrdersCount = minOrdersCount;
        this.maxOrdersCount = maxOrdersCount;
    }

    public boolean isTriggerOrderRequired() {
        return triggerOrderRequired;
    }

    public int getMinOrdersCount() {
        return minOrdersCount;
    }

    public int getMaxOrdersCount() {
        return maxOrdersCount;
    }

    public String getDescription() {
        // Text comes from the complex order bundle, looked up by this constant.
        return TextBundle.COMPLEX_ORDER.getNestedText(this);
    }

    public List<ErrorDetailMessage> validate(ComplexOrderEntry complexOrderEntry) {
        List<ErrorDetailMessage> messages = new ArrayList<>();
        // Only a missing trigger is reported here; a trigger on a type that forbids one is caught
        // by isValid alone.
        if (isTriggerOrderRequired() && null == complexOrderEntry.getTriggerOrder()) {
            messages.add(new ErrorDetailMessage("trigger-order-required", "A trigger order is required"));
        }
        int orderCount = complexOrderEntry.getOrders().size();
        // Both bounds are checked independently, so an entry can collect several messages; an
        // empty OTO entry with no trigger gets trigger-order-required and min-orders-count.
        if (orderCount < minOrdersCount) {
            messages.add(new ErrorDetailMessage("min-orders-count", "Need at least " + minOrdersCount + " orders"));
        }
        if (orderCount > maxOrdersCount) {
            messages.add(new ErrorDetailMessage("max-orders-count", "Too many orders, at most " + maxOrdersCount));
        }
        return messages;
    }

    public RequestState isValid(ComplexOrderEntry complexOrderEntry) {
        if (null == complexOrderEntry) {
            return RequestState.error("null complexOrderEntry");
        }
        if (triggerOrderRequired) {
            // Presence is judged by OrderEntryUtil.isEmpty rather than a null test, and the check
            // runs in both directions: required and missing, or forbidden and present.
            if (OrderEntryUtil.isEmpty(complexOrderEntry.getTriggerOrder())) {
                return RequestState.error("Requires trigger order");
            }
        } else if (!OrderEntryUtil.isEmpty(complexOrderEntry.getTriggerOrder())) {
            return RequestState.error("Trigger order should not be present");
        }
        int orderSize = complexOrderEntry.getOrders().size();
        if (orderSize < minOrdersCount) {
            return RequestState.error(
                    "Not enough orders: requires a min order count of " + minOrdersCount + " instead of " + orderSize);
        }
        if (orderSize > maxOrdersCount) {
            return RequestState.error(
                    "Too many orders: have " + orderSize + ", should be at most " + maxOrdersCount);
        }
        return RequestState.success();
    }

}
