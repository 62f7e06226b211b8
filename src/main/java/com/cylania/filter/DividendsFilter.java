/*
 * Filters quotes on upcoming dividends. When the flag is on, only stock quotes for which StockUtil
 * reports dividends relative to a stored date pass. When it is off, every quote passes. The date
 * is captured whenever the flag is set, and observing the dividend date key lets a collection
 * recheck items when that key changes.
 */
package com.cylania.filter;

import com.cylania.trade.model.Quote;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.util.StockUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import jsinterop.annotations.JsProperty;

public class DividendsFilter extends Filter<Quote> {

	private boolean showOnlyDividends = false;
	private Date today = new Date();

	public DividendsFilter() {
		super(StockQuote.Property.dividendDate);
		reset();
	}

	@Override
	public void reset() {
		showOnlyDividends = false;
	}

	@JsProperty
	public boolean isShowOnlyDividends() {
		return showOnlyDividends;
	}

	@JsProperty
	public void setShowOnlyDividends(boolean showOnlyDividends) {
		this.showOnlyDividends = showOnlyDividends;
		// Refreshes the reference date so hasDividends judges against the moment the toggle
		// changed, not when the filter was created.
		this.today = new Date();
		trigger();
	}

	private boolean isDefault() {
		return !this.showOnlyDividends;
	}

	@Override
	public boolean isAcceptable(Quote quote) {
		final boolean isStockQuote = quote instanceof StockQuote;

		// Quotes that are not stock quotes are never checked for dividends, so they pass only
		// while the filter is off.
		if (!isStockQuote) return !showOnlyDividends;

		final StockQuote stockQuote = (StockQuote) quote;

		if (!StockUtil.hasDividends(stockQuote, today)) return !showOnlyDividends;

		return true;
	}

	@Override
	public String toString() {
		return "DividendsFilter{" + "showOnlyDividends=" + showOnlyDividends + '}';
	}

	@Override
	public List<String> toDescription() {
		if (isDefault()) return Collections.emptyList();

		return Collections.singletonList("Upcoming Dividends");
	}

	@Override
	public List<String> toDescriptionSimplified() {
		if (isDefault()) return Collections.emptyList();

		return Collections.singletonList("Dividends");
	}

	public Date getToday() {
		return today;
	}

	/**
	 * Package-private, and unlike setShowOnlyDividends it fires no change notification.
	 */
	void setToday(Date today) {
		this.today = today;
	}
}
