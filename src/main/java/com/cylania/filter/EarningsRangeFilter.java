/*
 * Filters quotes by the number of days until the expected earnings report, within a 0–120 day
 * window. Stock quotes whose earnings are visible and relevant on the stored date are tested
 * against the range, either as inside it or as outside it. Other quotes pass only while
 * showOnlyEarnings is off. Every setter fires a change notification, but reset does not. The two
 * observed keys let a collection recheck items when earnings data changes.
 */
package com.cylania.filter;

import com.cylania.trade.model.Quote;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.stock.Earnings;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class EarningsRangeFilter extends Filter<Quote> {

	@JsProperty
	public static final int MIN = 0;
	@JsProperty
	public static final int MAX = 120;

	private boolean showOnlyEarnings = false;
	private boolean inclusive = true;

	private int lowerDays = MIN;
	private int upperDays = MAX;
	private Date today = new Date();

	public EarningsRangeFilter() {
		super(Earnings.Property.expectedReportDate, Earnings.Property.isVisible);
		reset();
	}

	@Override
	public void reset() {
		showOnlyEarnings = false;
		inclusive = true;

		lowerDays = MIN;
		upperDays = MAX;
	}

	@JsProperty
	public boolean isShowOnlyEarnings() {
		return showOnlyEarnings;
	}

	@JsProperty
	public void setShowOnlyEarnings(boolean showOnlyEarnings) {
		this.showOnlyEarnings = showOnlyEarnings;
		trigger();
	}

	@JsProperty
	public boolean isInclusive() {
		return inclusive;
	}

	@JsProperty
	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
		trigger();
	}

	@JsMethod
	public void setDayRange(int lowerDays, int upperDays) {
		// Each bound is clamped on its own and the pair is not reordered. For example,
		// setDayRange(-5, 200) stores 0 and 120, while setDayRange(50, 10) stores both values as
		// given.
		this.lowerDays = Math.max(MIN, lowerDays);
		this.upperDays = Math.min(MAX, upperDays);
		trigger();
	}

	public void setLowerDays(int lowerDays) {
		this.lowerDays = Math.max(EarningsRangeFilter.MIN, lowerDays);
		trigger();
	}

	public void setUpperDays(int upperDays) {
		this.upperDays = Math.min(EarningsRangeFilter.MAX, upperDays);
		trigger();
	}

	@JsProperty
	public int getLowerDays() {
		return lowerDays;
	}

	@JsProperty
	public int getUpperDays() {
		return upperDays;
	}

	private boolean isDefault() {
		// Default means the full 0–120 window with showOnlyEarnings off; the inclusive flag is not
		// consulted.
		return this.lowerDays == MIN && this.upperDays == MAX && !this.showOnlyEarnings;
	}

	@Override
	public boolean isAcceptable(Quote quote) {
		final boolean isStockQuote = quote instanceof StockQuote;

		if (!isStockQuote) return !showOnlyEarnings;

		final StockQuote stockQuote = (StockQuote) quote;

		final Earnings earnings = stockQuote.getEarnings();

		// Quotes without relevant earnings skip the range test entirely.
		if (null == earnings || !earnings.areVisibleAndRelevant(today)) return !showOnlyEarnings;

		// The range test applies whether or not showOnlyEarnings is set. With lower 10 and upper
		// 30, a quote 20 days out passes in inclusive mode and fails in exclusive mode, and a
		// quote 45 days out does the reverse.
		final int days = earnings.getCachedDaysToEarningsForUiOnly();

		if (inclusive) return days >= lowerDays && days <= upperDays;

		return days < lowerDays || days > upperDays;
	}

	@Override
	public String toString() {
		return "EarningsRangeFilter{" + "showOnlyEarnings=" + showOnlyEarnings + ", inclusive=" + inclusive + '}';
	}

	@Override
	public List<String> toDescription() {
		if (isDefault()) return Collections.emptyList();

		if (inclusive) {
			return Collections.singletonList("Earnings between " + getLowerDays() + " and " + getUpperDays() + " days");
		}

		return Collections.singletonList("Earnings outside of " + getLowerDays() + " or " + getUpperDays() + " days");
	}

	@Override
	public List<String> toDescriptionSimplified() {
		if (isDefault()) return Collections.emptyList();

		return Collections.singletonList("Earnings");
	}

	public Date getToday() {
		return today;
	}

	public void setToday(Date today) {
		this.today = today;
		trigger();
	}
}
