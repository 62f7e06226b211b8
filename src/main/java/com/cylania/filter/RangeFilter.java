/*
 * Keeps a quote only when a number read from it lies between a minimum and, unless the upper bound
 * is switched off, a maximum. Subclasses supply how that number is read and when it counts as
 * usable. The setters keep minimum no greater than maximum by moving the other bound, and each
 * effective change calls trigger().
 */
package com.cylania.filter;

import com.cylania.boule.Key;
import com.cylania.trade.model.Quote;

import jsinterop.annotations.JsProperty;

abstract class RangeFilter extends Filter<Quote>
{
  protected final double defaultMin;
  protected final double defaultMax;
  protected double minimum = Double.NaN;
  protected double maximum = Double.NaN;
  protected boolean unlimitedMax = true;

  public RangeFilter(
      final double defaultMin,
      final double defaultMax,
      final Key ... bouleKeys)
  {
    super(bouleKeys);

    this.defaultMin = defaultMin;
    this.defaultMax = defaultMax;

    // Both bounds start as NaN and take the defaults here, so trigger() already runs during
    // construction.
    reset();
  }

  @Override
  public void reset()
  {
    minimum = defaultMin;
    maximum = defaultMax;
    unlimitedMax = true;
    trigger();
  }

  @Override
  public boolean isAcceptable(final Quote item)
  {
    final double value = getQuoteValue(item);
    if (!isValid(value))
    {
      // A quote without a usable value is accepted rather than hidden.
      return true;
    }
    // With minimum 10, maximum 20 and unlimitedMax true, a value of 50 passes; after
    // setMaximum(20) it fails.
    return value >= minimum && (unlimitedMax || value <= maximum);
  }

  abstract double getQuoteValue(final Quote item);

  abstract boolean isValid(final double value);

  @JsProperty
  public double getMinimum()
  {
    return minimum;
  }

  @JsProperty
  public void setMinimum(final double minimum)
  {
    if (this.minimum == minimum)
    {
      return;
    }
    this.minimum = minimum;

    // Increase maximum if needed
    if (maximum < minimum)
    {
      // For example, minimum 30 against maximum 20 lifts maximum to 30, leaving a one-point range.
      maximum = minimum;
    }
    trigger();
  }

  @JsProperty
  public double getMaximum()
  {
    return maximum;
  }

  @JsProperty
  public void setMaximum(final double maximum)
  {
    if (this.maximum == maximum)
    {
      return;
    }
    this.maximum = maximum;

    // Decrease minimum if needed
    if (minimum > maximum)
    {
      // For example, maximum 50 against minimum 100 drops minimum to 50.
      minimum = maximum;
    }
    // This is an affirmation of a maximum value
    unlimitedMax = false;
    trigger();
  }

  /**
   * Does not have an upper limit
   * @return true if no upper limit
   */
  @JsProperty
  public boolean isUnlimitedMax()
  {
    return unlimitedMax;
  }

  @JsProperty
  public void setUnlimitedMax(final boolean unlimitedMax)
  {
    if (this.unlimitedMax == unlimitedMax)
    {
      return;
    }
    this.unlimitedMax = unlimitedMax;
    trigger();
  }
}
