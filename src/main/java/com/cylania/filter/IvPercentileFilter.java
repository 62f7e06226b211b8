/*
 * Specializes IvStatFilter to test a quote's implied volatility percentile, and observes the
 * matching quote property for changes.
 */
package com.cylania.filter;

import com.cylania.trade.model.UnderlyingQuote;

import tasty.common.Percent;

public class IvPercentileFilter extends IvStatFilter {

	public IvPercentileFilter() {
		super(UnderlyingQuote.Property.impliedVolatilityPercentile);
	}

	@Override
	protected Percent getIvStats(UnderlyingQuote stockQuote) {
		return stockQuote.getImpliedVolatilityPercentile();
	}
}
