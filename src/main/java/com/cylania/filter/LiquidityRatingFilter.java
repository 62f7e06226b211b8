/*
 * Filters quotes by a liquidity rating from 1 to 4, kept as bits in a BitSet whose bit index
 * equals the rating. set(level, flag) toggles one level, refreshes the cached all-selected and
 * none-selected flags, and calls trigger(). isAcceptable passes everything when all levels are
 * selected. Quotes without a rating (not an underlying quote, or rated below 1) pass only when no
 * level is selected. Both description methods share createDescription and differ only in the
 * label.
 */
package com.cylania.filter;

import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import jsinterop.annotations.JsMethod;

@SuppressWarnings("Duplicates")
public class LiquidityRatingFilter extends Filter<Quote> {

    /**
     * set(1, 5) excludes 5, so ALL holds bits 1–4 and bit 0 is never used; NONE stays empty.
     */
    private static final BitSet ALL = new BitSet(5);
    private static final BitSet NONE;

    static {
        ALL.set(1, 5, true);
        NONE = new BitSet(5);
    }

    private final BitSet ratings = new BitSet(5);
    private boolean allSelected = true;
    private boolean noneSelected = false;

    public LiquidityRatingFilter() {
        super(UnderlyingQuote.Property.liquidityRating);

        reset();
    }

    @JsMethod
    public void set(int level, boolean flag) {
        ratings.set(level, flag);

        // Caching these two comparisons saves isAcceptable from comparing bit sets for every item.
        allSelected = ratings.equals(ALL);
        noneSelected = ratings.equals(NONE);

        trigger();
    }

    @JsMethod
    public boolean get(int level) {
        return ratings.get(level);
    }

    @Override
    public boolean isAcceptable(Quote item) {
        if(allSelected) {
            return true;
        }

        boolean isUnderlyingQuote = item instanceof UnderlyingQuote;
        if(false == isUnderlyingQuote) {
            return noneSelected;
        }

        UnderlyingQuote underlyingQuote = (UnderlyingQuote) item;
        int liquidityRating = underlyingQuote.getLiquidityRating();
        // A rating below 1 counts as unrated and is handled like a quote of the wrong type.
        if(liquidityRating < 1) {
            return noneSelected;
        }

        return ratings.get(liquidityRating);
    }

    @Override
    public void reset() {
        // Selects levels 1–4 and recomputes the caches, so allSelected becomes true; no trigger()
        // is called here.
        ratings.set(1, 5, true);

        allSelected = ratings.equals(ALL);
        noneSelected = ratings.equals(NONE);
    }

    @Override
    public List<String> toDescription() {
        return createDescription("Liquidity Rating");
    }

    @Override
    public List<String> toDescriptionSimplified() {
        return createDescription("LiqRating");
    }

    /**
     * Returns nothing when all levels are selected and "No <name>" when none is selected.
     * Otherwise it lists the selected levels in ascending order; for example, levels 1 and 3 give
     * "Liquidity Rating of 1, 3".
     */
    private List<String> createDescription(String filterName) {
        if(ratings.equals(ALL)) {
            return Collections.emptyList();
        }

        if(ratings.equals(NONE)) {
            return Collections.singletonList("No " + filterName);
        }

        StringBuilder descriptionBuilder = new StringBuilder(filterName + " of ");

        // delim is empty before the first level and ", " after it, so the list has no leading
        // separator.
        String delim = "";
        for(int i=1; i<5; i++) {
            if(ratings.get(i)) {
                descriptionBuilder.append(delim);
                descriptionBuilder.append(i);
                delim = ", ";
            }
        }

        String description = descriptionBuilder.toString();
        return Collections.singletonList(description);
    }

    @Override
    public String toString() {
        return "LiquidityRatingFilter{" +
                "ratings=" + ratings +
                '}';
    }
}
