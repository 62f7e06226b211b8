/*
 * Sorts orders by effective price, highest first. Stop-like order types compare on their stop
 * trigger price.
 */
package com.cylania.trade.model;

import java.util.Comparator;

public enum OrderComparators implements Comparator<Order> {
  PRICE_DESC {
    @Override
    public int compare(Order o1, Order o2) {
      // The arguments are swapped to get descending order. Double.compare ranks NaN highest, so
      // unpriced orders sort first.
      return Double.compare(getPrice(o2), getPrice(o1));
    }
  };

  public static double getPrice(Order order) {
    if (OrderType.isStopLike(order.getOrderType())) {
      return order.getStopTriggerPrice();
    }
    return order.getLimitPrice();
  }
}
