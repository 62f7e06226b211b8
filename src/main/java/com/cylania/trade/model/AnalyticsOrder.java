/*
 * Contract for objects exposing an order id that may be absent.
 */
package com.cylania.trade.model;

import androidx.annotation.Nullable;

public interface AnalyticsOrder {
    @Nullable
    String getAnalyticsOrderId();
}
