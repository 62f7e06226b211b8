/*
 * Provides Quote comparators that order plain quotes before underlying quotes and compare two
 * underlying quotes by a single metric each. The enum has one constant and serves only as a holder
 * for the static comparators.
 */
package com.cylania.trade.model;

import java.util.Comparator;

public enum UnderlyingQuoteComparators {
	$;

	/**
	 * Wraps a metric comparator so that, in ascending order, all non-underlying quotes come first.
	 * For a plain quote A and an underlying quote B, compare(A, B) is -1 and compare(B, A) is 1,
	 * while two plain quotes compare equal.
	 */
	private static Comparator<Quote> underlyingQuotesLast(final Comparator<UnderlyingQuote> comparator) {
		return new Comparator<Quote>() {
			@Override
			public int compare(Quote o1, Quote o2) {
				// The same reference returns 0 at once, before any type check.
				if (o1 == o2) {
					return 0;
				}
				if (!(o1 instanceof UnderlyingQuote)) {
					// o1 < o2, or o1 == o2 when neither is an UnderlyingQuote
					return (o2 instanceof UnderlyingQuote) ? -1 : 0;
				}
				if (!(o2 instanceof UnderlyingQuote)) {
					// o1 > o2
					return 1;
				}
				return comparator.compare((UnderlyingQuote) o1, (UnderlyingQuote) o2);
			}
		};
	}

	public static final Comparator<Quote> BETA = underlyingQuotesLast(new Comparator<UnderlyingQuote>() {
		@Override
		public int compare(final UnderlyingQuote o1, final UnderlyingQuote o2) {
			// Double.compare orders NaN above every number, so an unset beta sorts after all set
			// betas in ascending order.
			return Double.compare(o1.getBeta(), o2.getBeta());
		}
	});

	public static final Comparator<Quote> DIVIDEND_YIELD = underlyingQuotesLast(new Comparator<UnderlyingQuote>() {
		@Override
		public int compare(final UnderlyingQuote o1, final UnderlyingQuote o2) {
			// Order follows Percent.compareTo, which also decides where Percent.NaN falls.
			return o1.getDividendYield().compareTo(o2.getDividendYield());
		}
	});

	public static final Comparator<Quote> IV_INDEX = underlyingQuotesLast(new Comparator<UnderlyingQuote>() {
		@Override
		public int compare(final UnderlyingQuote o1, final UnderlyingQuote o2) {
			return o1.getImpliedVolatilityIndex().compareTo(o2.getImpliedVolatilityIndex());
		}
	});

	public static final Comparator<Quote> IV_INDEX_5_DAY_CHANGE = underlyingQuotesLast(new Comparator<UnderlyingQuote>() {
		@Override
		public int compare(final UnderlyingQuote o1, final UnderlyingQuote o2) {
			return o1.getImpliedVolatilityIndex5DayChange().compareTo(o2.getImpliedVolatilityIndex5DayChange());
		}
	});

	public static final Comparator<Quote> IV_RANK = underlyingQuotesLast(new Comparator<UnderlyingQuote>() {
		@Override
		public int compare(final UnderlyingQuote o1, final UnderlyingQuote o2) {
			return o1.getImpliedVolatilityRank().compareTo(o2.getImpliedVolatilityRank());
		}
	});

	public static final Comparator<Quote> IV_PERCENTILE = underlyingQuotesLast(new Comparator<UnderlyingQuote>() {
		@Override
		public int compare(final UnderlyingQuote o1, final UnderlyingQuote o2) {
			return o1.getImpliedVolatilityPercentile().compareTo(o2.getImpliedVolatilityPercentile());
		}
	});
}
