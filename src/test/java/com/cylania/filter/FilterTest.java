/*
 * Checks that a filter collection over a fixed list of stock quotes keeps only the quotes that
 * pass every enabled filter, orders them with the sorter and direction it was given, and reports
 * one description per filter state. The quote helper builds the fixtures, symbols flattens a
 * result into comparable strings, and BY_LAST supplies the ordering. The first test goes on to
 * change quotes, reload and reset the filters; the second calls filters directly on a quote with
 * nothing set.
 */
package com.cylania.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.boule.Key;
import com.cylania.model.SortDirection;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;

/**
 * A filtered and sorted list of quotes with IV-rank, price and volume filters.
 */
class FilterTest {

    /**
     * Only last price, IV rank (given in percent) and volume are set; every other quote field
     * keeps its default.
     */
    private static StockQuote quote(String symbol, double last, double ivRankPercent, long volume) {
        StockQuote quote = new StockQuote(Security.stock(symbol));
        quote.setLast(last);
        quote.setImpliedVolatilityRank(Percent.fromPercent(ivRankPercent));
        quote.setVolume(volume);
        return quote;
    }

    /**
     * The collection itself is passed here as a List of quotes, so this reads its current filtered
     * and sorted contents in order.
     */
    private static List<String> symbols(List<Quote> quotes) {
        List<String> symbols = new ArrayList<>();
        for (Quote quote : quotes) {
            symbols.add(quote.getSecurity().getSymbol());
        }
        return symbols;
    }

    /**
     * The comparator is ascending by last price; the tests set DESC on the collection, so the
     * highest last comes first.
     */
    private static final BouleSorter<Quote> BY_LAST = new BouleSorter<Quote>() {
        @Override
        public Comparator<Quote> getComparator() {
            return Comparator.comparingDouble(Quote::getLast);
        }

        @Override
        public Key getBouleKey() {
            return Quote.Property.last;
        }

        @Override
        public String name() {
            return "LAST";
        }
    };

    @Test
    void filtersAndSortsQuotesAndFollowsTheirChanges() {
        StockQuote aaa = quote("AAA", 50, 30, 2_000_000);
        StockQuote bbb = quote("BBB", 150, 60, 500_000);
        StockQuote ccc = quote("CCC", 20, 10, 5_000_000);
        StockQuote ddd = quote("DDD", 80, 45, 3_000_000);
        FilterCollection<Quote> collection = new FilterCollection<>();
        collection.setSource(new ArrayProxy<Quote>(Arrays.asList(aaa, bbb, ccc, ddd)));
        collection.setSorter(BY_LAST);
        collection.setSortDirection(SortDirection.DESC);

        IvRankFilter ivRank = new IvRankFilter();
        // IV rank 20..70 drops CCC (10) and keeps AAA 30, BBB 60 and DDD 45, which sort by last
        // descending as BBB 150, DDD 80, AAA 50.
        ivRank.setMinMaxAsPercent(20, 70);
        ivRank.setEnabled(true);
        collection.getFilters().add(ivRank);
        assertEquals(Arrays.asList("BBB", "DDD", "AAA"), symbols(collection));

        StockPriceFilter price = new StockPriceFilter();
        // Price 40..100 then drops BBB at 150, and volume of at least 1,000,000 keeps DDD (3M) and
        // AAA (2M).
        price.setMinimum(40);
        price.setMaximum(100);
        price.setEnabled(true);
        StockVolumeFilter volume = new StockVolumeFilter();
        volume.setMinimum(1_000_000);
        volume.setEnabled(true);
        collection.getFilters().add(price);
        collection.getFilters().add(volume);
        assertEquals(Arrays.asList("DDD", "AAA"), symbols(collection));
        assertTrue(collection.getFilterActive());
        // The IV rank filter yields three entries here, its range plus the two outer bounds, so
        // three filters give five descriptions.
        assertEquals(Arrays.asList("IV Rank between 20 - 70", "IV Rank > 100", "IV Rank < 0",
                "Stock price between 40 and 100", "Stock volume greater than 1.00M"), collection.getFilterStateDescriptions());

        // Item changes are observed before they apply, so the list is rebuilt with reload.
        aaa.setLast(90);
        // AAA's new last of 90 is still within 40..100, but DDD's IV rank of 80 is above 70, so
        // only AAA remains.
        ddd.setImpliedVolatilityRank(Percent.fromPercent(80));
        collection.reload();
        assertEquals(Arrays.asList("AAA"), symbols(collection));

        // With no filter active, all four quotes return, sorted by last descending: BBB 150, AAA
        // 90, DDD 80, CCC 20.
        collection.resetFilterStates();
        assertFalse(collection.getFilterActive());
        assertEquals(Arrays.asList("BBB", "AAA", "DDD", "CCC"), symbols(collection));
    }

    @Test
    void unknownValuesPassRangeFiltersButOnlyDefaultIvFilters() {
        // No last, IV rank or volume is set on this quote.
        StockQuote unknown = new StockQuote(Security.stock("NEW"));
        StockPriceFilter price = new StockPriceFilter();
        price.setMinimum(40);
        IvRankFilter ivRank = new IvRankFilter();

        // The price filter is neither enabled nor given a maximum, and isAcceptable still accepts
        // a quote with no price despite the minimum of 40.
        assertTrue(price.isAcceptable(unknown));
        assertTrue(ivRank.isAcceptable(unknown));
        // Once a range is set, a quote with no IV rank is rejected, unlike the default filter
        // above.
        ivRank.setMinMaxAsPercent(20, 70);
        assertFalse(ivRank.isAcceptable(unknown));
    }
}
