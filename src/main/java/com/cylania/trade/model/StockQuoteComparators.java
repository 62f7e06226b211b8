/*
 * Ready-made comparators for sorting mixed Quote lists by stock-only data. Each sort key is
 * written against StockQuote and then wrapped by stockQuotesLast, which handles quotes of any
 * other kind before the stock comparator is reached.
 */
package com.cylania.trade.model;

import com.cylania.trade.model.stock.Earnings;

import java.util.Comparator;

import tasty.common.util.ComparatorUtil;

public final class StockQuoteComparators {
    
    private StockQuoteComparators() {
    }

    public static final Comparator<Quote> CORR_SPY_3_MONTH = stockQuotesLast(QuoteComparators.forDouble(StockQuote::getCorrSpy3Month));
    
    /**
     * Compares by expected report date and, only when those tie, by time of day; the outer wrapper
     * deals with a null Earnings object.
     */
    private static final Comparator<Earnings> EARNINGS_DATE_COMPARATOR =
            ComparatorUtil.nullsFirst(new Comparator<Earnings>() {
                @Override
                public int compare(Earnings e1, Earnings e2) {
                    final int byDate = ComparatorUtil.nullSafeCompareTo(e1.getExpectedReportDate(), e2.getExpectedReportDate());
                    if (0 != byDate) {
                        return byDate;
                    }
                    return ComparatorUtil.nullSafeCompareTo(e1.getTimeOfDay(), e2.getTimeOfDay());
                }
            });

    public static final Comparator<Quote> EARNINGS_DATE = stockQuotesLast(new Comparator<StockQuote>() {
        @Override
        public int compare(StockQuote o1, StockQuote o2) {
            // Quotes are compared only through their Earnings, so two stocks with equal earnings
            // data compare as 0.
            return EARNINGS_DATE_COMPARATOR.compare(o1.getEarnings(), o2.getEarnings());
        }
    });

    public static final Comparator<Quote> DIVIDEND_DATE = stockQuotesLast(ComparatorUtil.accessorNullsFirst(StockQuote::getDividendDate));
    public static final Comparator<Quote> MARKET_CAP = stockQuotesLast(QuoteComparators.forLong(StockQuote::getMarketCap));

    // Quotes that are not stock quotes sort before all stock quotes.
    private static Comparator<Quote> stockQuotesLast(final Comparator<StockQuote> comparator) {
        return new Comparator<Quote>() {
            @Override
            public int compare(Quote o1, Quote o2) {
                // Same instance returns 0 at once, including when both are null.
                if (o1 == o2) {
                    return 0;
                }
                if (! (o1 instanceof StockQuote) ) {
                    // Worked cases: (option, stock) gives -1, (stock, option) gives 1 below, and
                    // (option, option) gives 0, so non-stock quotes keep their order under a
                    // stable sort.
                    return (o2 instanceof StockQuote) ? -1 : 0;
                }
                if (! (o2 instanceof StockQuote) ) {
                    return 1;
                }
                return comparator.compare((StockQuote)o1, (StockQuote)o2);
            }
        };
    }
}
