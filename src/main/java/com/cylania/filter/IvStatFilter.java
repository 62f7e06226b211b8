/*
 * Filters quotes by a percentage statistic that each subclass reads from an underlying quote
 * through getIvStats. A quote passes when the value lies inside the inclusive min–max band, or
 * when it is below zero or above one hundred percent and the matching flag is on. Every setter
 * stores its value and then calls trigger(). The constructor's reset() makes every field non-null
 * before the first isAcceptable call. Quotes with no usable value pass only while the filter still
 * holds its defaults.
 */
package com.cylania.filter;

import com.cylania.boule.Key;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;

@SuppressWarnings("BooleanVariableAlwaysNegated")
public abstract class IvStatFilter extends Filter<Quote> {

    /**
     * The two defaults replace null bounds in the setters, and they are also the fixed edges for
     * the below-zero and above-hundred checks, whatever min and max are set to.
     */
    protected static final Percent DEFAULT_MIN = Percent.ZERO;
    protected static final Percent DEFAULT_MAX = Percent.ONE_HUNDRED;

    protected Percent min;
    protected Percent max;
    protected boolean isLessThanZero;
    protected boolean isGreaterThanHundred;

    public IvStatFilter(Key bouleKey) {
        super(bouleKey);

        reset();
    }

    /**
     * A null bound falls back to its default, and a single trigger() covers both bounds instead of
     * one per setter.
     */
    public void setMinMax(Percent min, Percent max) {
        this.min = (null != min ? min : DEFAULT_MIN);
        this.max = (null != max ? max : DEFAULT_MAX);

        trigger();
    }

    @JsMethod
    public void setMinMaxAsPercent(double min, double max) {
        // Wraps the two doubles with Percent.fromPercent and hands them to setMinMax, so the null
        // fallback and the single trigger come from there.
        setMinMax(Percent.fromPercent(min), Percent.fromPercent(max));
    }

    public void setMin(Percent min) {
        this.min = (null != min ? min : DEFAULT_MIN);
        trigger();
    }

    public void setMax(Percent max) {
        this.max = (null != max ? max : DEFAULT_MAX);
        trigger();
    }

    @JsProperty
    public boolean isLessThanZero() {
        return isLessThanZero;
    }

    @JsProperty
    public void setLessThanZero(boolean lessThanZero) {
        isLessThanZero = lessThanZero;

        trigger();
    }

    @JsProperty
    public boolean isGreaterThanHundred() {
        return isGreaterThanHundred;
    }

    @JsProperty
    public void setGreaterThanHundred(boolean greaterThanHundred) {
        isGreaterThanHundred = greaterThanHundred;

        trigger();
    }

    @JsProperty
    public Percent getMax() {
        return max;
    }

    @JsProperty
    public Percent getMin() {
        return min;
    }

    /**
     * Restores exactly the state that isDefault tests for; unlike the setters, it does not call
     * trigger().
     */
    @Override
    public void reset() {
        min = DEFAULT_MIN;
        max = DEFAULT_MAX;
        isLessThanZero = true;
        isGreaterThanHundred = true;
    }

    @Override
    public String toString() {
        return "IvRankFilter{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }

    /**
     * Is true only when both bounds equal the defaults and both out-of-range flags are on; items
     * with no statistic get this value as their answer.
     */
    protected boolean isDefault() {
        return min.equals(DEFAULT_MIN) &&
                max.equals(DEFAULT_MAX) &&
                isLessThanZero &&
                isGreaterThanHundred;
    }

    @Override
    public boolean isAcceptable(Quote item) {
        // A quote that is not an UnderlyingQuote has no statistic, so it passes only while the
        // filter is untouched.
        if(false == item instanceof UnderlyingQuote) {
            return isDefault();
        }

        UnderlyingQuote stockQuote = (UnderlyingQuote) item;

        Percent ivRank = getIvStats(stockQuote);
        if(ivRank.isNaN()) {
            return isDefault();
        }

        // isInMaxRange is true when the value is above one hundred percent and isInMinRange when
        // it is below zero; isInDefaultRange uses the user's bounds, inclusive at both ends.
        boolean isInMaxRange = ivRank.compareTo(DEFAULT_MAX) > 0;
        boolean isInMinRange = ivRank.compareTo(DEFAULT_MIN) < 0;
        boolean isInDefaultRange = ivRank.compareTo(min) >= 0 && ivRank.compareTo(max) <= 0;

        // With min 20%, max 80% and a value of 120%, the quote passes only if isGreaterThanHundred
        // is on. A value of −5% passes only if isLessThanZero is on. A value of 50% passes in
        // every branch.
        if(isGreaterThanHundred && isLessThanZero) {
            return isInMaxRange || isInMinRange || isInDefaultRange;
        }
        else if(isGreaterThanHundred) {
            return isInMaxRange || isInDefaultRange;
        }
        else if(isLessThanZero) {
            return isInMinRange || isInDefaultRange;
        }

        return isInDefaultRange;
    }

    /**
     * Returns the statistic to test, and may be NaN when the quote has none.
     */
    protected abstract Percent getIvStats(UnderlyingQuote stockQuote);
}
