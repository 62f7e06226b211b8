/*
 * Contract for orders that may report an advanced order type.
 */
package com.cylania.trade.model;

import androidx.annotation.Nullable;

public interface AnalyticsAdvancedOrder {
    @Nullable
    String getAdvancedOrderType();
}
