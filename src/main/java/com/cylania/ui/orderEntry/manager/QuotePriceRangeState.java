/*
 * Chooses how to calculate a price-range overlay for an underlying quote and expiration, based on
 * the user's order entry view preferences. It also picks which expiration of the selected option
 * chain a range should use. calculateRange returns the shared loaded-null result when an input,
 * the preferences or the overlay mode is missing, or when the mode is NONE. Otherwise it delegates
 * to the daily low/high calculator or the expected-move calculator. getOptionExpiration reads the
 * chain from the injected option chain state.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.net.AppSession;
import com.cylania.orderEntry.model.PriceRangeOverlayMode;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.pop.PopService;
import com.cylania.preference.ui.OrderEntryViewPreferences;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.QuotePriceRange;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.service.DailyLowHighRangeCalculator;
import com.cylania.trade.service.ExpectedMoveRangeCalculator;
import com.cylania.trade.service.QuotePriceRangeCalculator;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.NumericFindingMode;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.Date;

import javax.inject.Inject;

@Reusable
public class QuotePriceRangeState implements QuotePriceRangeCalculator {
  private final AppSession                    appSession;
  private final DailyLowHighRangeCalculator   dailyLowHighRangeCalculator;
  private final ExpectedMoveRangeCalculator   expectedMoveRangeCalculator;
  private final OrderEntryOptionChainState    optionChainState;

  @Inject public QuotePriceRangeState(AppSession appSession,
                                      DailyLowHighRangeCalculator dailyLowHighRangeCalculator,
                                      ExpectedMoveRangeCalculator expectedMoveRangeCalculator,
                                      OrderEntryOptionChainState optionChainState) {
    this.appSession = appSession;
    this.dailyLowHighRangeCalculator = dailyLowHighRangeCalculator;
    this.expectedMoveRangeCalculator = expectedMoveRangeCalculator;
    this.optionChainState = optionChainState;
  }

  /**
   * The checks run in order: inputs first, then preferences, then the overlay mode. Any of them
   * that fails gives the same empty result.
   */
  @Override public WrappedRequestState<QuotePriceRange> calculateRange(UnderlyingQuote underlyingQuote, OptionExpiration optionExpiration) {
    if (null == underlyingQuote || null == optionExpiration) {
      return emptyRangeResult();
    }
    OrderEntryViewPreferences preference = appSession.getOrderEntryViewPreferences();
    if (null == preference) {
      return emptyRangeResult();
    }
    PriceRangeOverlayMode priceRangeOverlayMode = preference.getRangeOverlayType();
    if (null == priceRangeOverlayMode || PriceRangeOverlayMode.NONE == priceRangeOverlayMode) {
      return emptyRangeResult();
    }
    // Only DAILY_LOW_HIGH and EXPECTED_MOVE_EARNINGS are handled here. Any other non-NONE mode
    // falls out of the switch and reaches the exception below.
    switch (priceRangeOverlayMode) {
      case DAILY_LOW_HIGH:
        return dailyLowHighRangeCalculator.calculateRange(underlyingQuote, optionExpiration);
      case EXPECTED_MOVE_EARNINGS:
        return expectedMoveRangeCalculator.calculateRange(underlyingQuote, optionExpiration);
    }
    throw new IllegalStateException("Unknown value: " + priceRangeOverlayMode);
  }

  public OptionExpiration getOptionExpiration(OrderEntry orderEntry) {
    OptionChain optionChain = optionChainState.getSelectedOptionChain();
    // Without a selected, non-empty chain there is nothing to match against, so the result is
    // null.
    if (null == optionChain || optionChain.isEmpty()) {
      return null;
    }
    // An empty order has no legs to go by, so the default expiration date is snapped to the
    // closest expiration in the chain.
    if (OrderEntryUtil.isEmpty(orderEntry)) {
      Date defaultExpDate = PopService.createDefaultExpirationDate();
      return optionChain.findNearestExpiration(defaultExpDate, NumericFindingMode.CLOSEST);
    }
    // Otherwise the leg with the lowest expiration date, judged against the current time, decides.
    // If no leg qualifies, the same default-date fallback is used.
    OrderEntryLeg earliestLeg = SecurityEntriesUtil.getEntryLowestExpirationDate(orderEntry.getLegs(), System.currentTimeMillis());
    if (null == earliestLeg) {
      Date defaultExpDate = PopService.createDefaultExpirationDate();
      return optionChain.findNearestExpiration(defaultExpDate, NumericFindingMode.CLOSEST);
    }
    // CLOSEST snaps the leg's date to the nearest expiration in the selected chain, which need not
    // be exactly the leg's own expiration.
    return optionChain.findNearestExpiration(earliestLeg.getExpirationDate(), NumericFindingMode.CLOSEST);
  }

  /**
   * A new result is built on each call and marked with setLoaded(null). Every early return in
   * calculateRange uses it as the "no range" answer.
   */
  public static WrappedRequestState<QuotePriceRange> emptyRangeResult() {
    WrappedRequestState<QuotePriceRange> result = new WrappedRequestState<>();
    result.setLoaded(null);
    return result;
  }

  public ExpectedMoveRangeCalculator getExpectedMoveRangeCalculator() {
    return expectedMoveRangeCalculator;
  }
}
