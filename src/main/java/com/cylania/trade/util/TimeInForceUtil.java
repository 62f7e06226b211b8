/*
 * Chooses which time-in-force values an order entry may use. The first method picks one of several
 * fixed unmodifiable lists from the asset type, order type and leg makeup. The second narrows a
 * child order's list to match its trigger order.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TimeInForce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TimeInForceUtil {
    $;

    private static final List<TimeInForce> SINGLE_LEG_CRYPTO = Collections.singletonList(TimeInForce.GTC);
    private static final List<TimeInForce> SINGLE_LEG_STOCK_STOP_LIKE = Collections.unmodifiableList(Arrays.asList(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD));
    private static final List<TimeInForce> SINGLE_LEG_STOCK_NON_STOP_LIKE = Collections.unmodifiableList(Arrays.asList(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD, TimeInForce.EXT));
    private static final List<TimeInForce> MARKET_ORDER = Collections.unmodifiableList(Arrays.asList(TimeInForce.DAY));
    private static final List<TimeInForce> MULTI_LEG = Collections.unmodifiableList(Arrays.asList(TimeInForce.DAY, TimeInForce.GTC, TimeInForce.GTD));
    private static final List<TimeInForce> FUTURES_ORDERS = Collections.unmodifiableList(Arrays.asList(TimeInForce.DAY, TimeInForce.GTC));

    public static List<TimeInForce> determineTimeInForceOptions(OrderEntry orderEntry) {
        // With no entry or legs to inspect, the widest stock list is offered.
        if(null == orderEntry || orderEntry.isEmpty()) {
            return SINGLE_LEG_STOCK_NON_STOP_LIKE;
        }

        AssetType assetType = orderEntry.getUnderlyingSecurity().getAssetType();

        if(assetType.isCrypto()) {
            return SINGLE_LEG_CRYPTO;
        }

        OrderType orderType = orderEntry.getOrderType();
        // Checked before futures, so a futures market order gets DAY only.
        if(orderType == OrderType.MARKET) {
            return MARKET_ORDER;
        }

        if(assetType.isFutures()) {
            return FUTURES_ORDERS;
        }

        if(orderEntry.isStockOnly()) {
            // single equity leg
            boolean isStopLike = OrderType.isStopLike(orderType);
            // Only non-stop stock orders add EXT.
            if(!isStopLike) {
                return SINGLE_LEG_STOCK_NON_STOP_LIKE;
            }
            return SINGLE_LEG_STOCK_STOP_LIKE;
        }

        return MULTI_LEG;
    }

    public static List<TimeInForce> determineTimeInForceOptions(OrderEntry triggerOrder, OrderEntry childOrder) {
        List<TimeInForce> options = determineTimeInForceOptions(childOrder);

        // The identity check treats an order passed as its own trigger as having no separate
        // trigger.
        if(null == triggerOrder || triggerOrder == childOrder) {
            // no separate trigger order, all options available
            return options;
        }

        // a child order follows the trigger order's time in force
        TimeInForce triggerOrderTimeInForce = triggerOrder.getTimeInForce();
        if(triggerOrderTimeInForce == TimeInForce.GTC) {
            // A GTC trigger forces GTC whatever the child's own list holds; the list is
            // fixed-size.
            return Arrays.asList(triggerOrderTimeInForce);
        }
        if(!TimeInForce.isDayLike(triggerOrderTimeInForce)) {
            // create new collection, can't just remove, it might be immutable
            List<TimeInForce> noDay = new ArrayList<>(options);
            // A non-day trigger removes every DAY_LIKE value. If DAY_LIKE holds DAY, a stock limit
            // child is left with GTC, GTD and EXT.
            noDay.removeAll(TimeInForce.DAY_LIKE);
            return noDay;
        }
        return options;
    }
}
