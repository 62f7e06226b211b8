/*
 * Filters quotes on volume within 0 to one billion, starting with no upper limit. Negative or NaN
 * volumes are treated as unusable and accepted.
 */
package com.cylania.filter;

import com.cylania.trade.model.Quote;
import com.cylania.util.ImmutableList;
import com.cylania.util.NumberFormatUtil;

import java.util.Collections;
import java.util.List;

public class StockVolumeFilter extends RangeFilter
{
  public static final double DEFAULT_MIN = 0;
  public static final double DEFAULT_MAX = 1000000000;

  public StockVolumeFilter()
  {
    super(DEFAULT_MIN, DEFAULT_MAX, Quote.Property.volume);
  }

  @Override
  double getQuoteValue(final Quote quote)
  {
    return quote.getVolume();
  }

  @Override
  boolean isValid(final double volume)
  {
    // NaN fails this comparison too, so it counts as invalid.
    return volume >= 0;
  }

  @Override
  public List<String> toDescription()
  {
    // Volume text uses the magnitude form instead of a fixed decimal, and appears only once the
    // minimum leaves 0.
    if (minimum != DEFAULT_MIN)
    {
      if (unlimitedMax)
      {
        return ImmutableList.of("Stock volume greater than " + NumberFormatUtil.magnitude(minimum));
      }

      return ImmutableList.of(
          "Stock volume between " + NumberFormatUtil.magnitude(minimum) + " and " + NumberFormatUtil.magnitude(maximum));
    }

    return Collections.emptyList();
  }

  @Override
  public String toString()
  {
    return "StockVolumeFilter{" +
        "Between " +
          minimum + " and " + maximum +
        '}';
  }
}
