/*
 * Works out which trading sessions an order may offer, then moves the order onto one of them if
 * its current session is not allowed. Call determineTradingHoursOptions first and pass its list to
 * updateTradingHoursBasedOnOptions, which treats the list's first entry as the default.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TradingHours;
import com.cylania.util.ImmutableList;

import java.util.List;

public enum TradingHoursUtil {
  $;

  // ordered options
  private static final List<TradingHours> MARKET = ImmutableList.of(TradingHours.MARKET_HOURS);
  private static final List<TradingHours> MARKET_EXTENDED = ImmutableList.of(TradingHours.MARKET_HOURS, TradingHours.EXTENDED_HOURS);
  /**
   * All three lists start with MARKET_HOURS, so the fallback in updateTradingHoursBasedOnOptions
   * always picks market hours.
   */
  private static final List<TradingHours> ALL = ImmutableList.of(TradingHours.MARKET_HOURS, TradingHours.EXTENDED_HOURS, TradingHours.TWENTY_FOUR_HOURS);

  public static List<TradingHours> determineTradingHoursOptions(OrderEntry orderEntry, final boolean isOvernightTradingPermitted) {
    if (null == orderEntry || orderEntry.isEmpty()) {
      return MARKET; //return the most common options so the UI doesn't break
    }
    final OrderType orderType = orderEntry.getOrderType();
    if (orderType == OrderType.MARKET) {
      return MARKET;
    }

    final AssetType assetType = orderEntry.getUnderlyingSecurity().getAssetType();

    if (assetType.isFutures()) {
      return MARKET;
    }

    if(orderEntry.isStock()) {
      // Market orders have already returned MARKET, so only non-market stock orders get here.
      if(OrderType.isLimitLike(orderEntry.getOrderType()) && isOvernightTradingPermitted) {
        return ALL;
      } else {
        return MARKET_EXTENDED;
      }
    }

    return MARKET;
  }

  public static void updateTradingHoursBasedOnOptions(OrderEntry orderEntry, List<TradingHours> tradingHoursOptions) {
    if (orderEntry == null || tradingHoursOptions.isEmpty()) {
      return;
    }

    // For example, TWENTY_FOUR_HOURS checked against MARKET_EXTENDED is not found, so the order is
    // set to MARKET_HOURS.
    if (!tradingHoursOptions.contains(orderEntry.getTradingHours())) {
      orderEntry.setTradingHours(tradingHoursOptions.get(0));
    }
  }

}
