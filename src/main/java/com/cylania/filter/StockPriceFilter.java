/*
 * Filters quotes on their last price. The range starts at 0 to 500000 with no upper limit, and a
 * NaN last price lets the quote through.
 */
package com.cylania.filter;

import com.cylania.trade.model.Quote;
import com.cylania.util.ImmutableList;
import com.cylania.util.NumberFormatUtil;

import java.util.Collections;
import java.util.List;

/**
 * Filters quotes whose last price lies between two price points.
 */
public class StockPriceFilter extends RangeFilter
{
  public static final double DEFAULT_MIN = 0;
  public static final double DEFAULT_MAX = 500000;

  public StockPriceFilter()
  {
    super(DEFAULT_MIN, DEFAULT_MAX, Quote.Property.last);
  }

  @Override
  double getQuoteValue(final Quote quote)
  {
    return quote.getLast();
  }

  @Override
  boolean isValid(final double last)
  {
    // Only NaN is rejected, so zero and negative prices are still range-checked.
    return !Double.isNaN(last);
  }

  @Override
  public List<String> toDescription()
  {
    // The description depends only on the minimum, so minimum 0 with a set maximum of 100 still
    // gives an empty list.
    if (minimum != DEFAULT_MIN)
    {
      if (unlimitedMax)
      {
        return ImmutableList.of(
            "Stock price greater than " + NumberFormatUtil.formatDecimal0(minimum));
      }

      // Reached when a maximum has been set through setMaximum, since that clears unlimitedMax.
      return ImmutableList.of(
          "Stock price between " + NumberFormatUtil.formatDecimal0(minimum) + " and " + NumberFormatUtil.formatDecimal0(maximum));
    }

    return Collections.emptyList();
  }

  @Override
  public String toString()
  {
    return "StockPriceFilter{" +
        "priceBetween " +
          minimum + " and " + maximum +
        '}';
  }
}
