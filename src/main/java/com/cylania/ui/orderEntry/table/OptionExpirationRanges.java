/*
 * Holds the per-expiration ranges built by TableExpirationRangeState together with the total row
 * count they need, and exposes them by index or by iteration. The list is stored as passed, not
 * copied.
 */
package com.cylania.ui.orderEntry.table;

import com.cylania.trade.model.OptionStrike;

import java.util.Iterator;
import java.util.List;

@Deprecated
public class OptionExpirationRanges implements Iterable<OptionExpirationRange> {
    private final List<OptionExpirationRange> expirationRanges;
    /**
     * Sum over all ranges of one row per expiration plus one row per visible strike.
     */
    private final int maxRowCount;

    public OptionExpirationRanges(final List<OptionExpirationRange> list, int maxRowCount) {
        super();

        this.expirationRanges = list;
        this.maxRowCount = maxRowCount;
    }

    @Override
    public Iterator<OptionExpirationRange> iterator() {
        return expirationRanges.iterator();
    }

    public List<OptionExpirationRange> getExpirationRanges() {
        return expirationRanges;
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public int size() {
        return expirationRanges.size();
    }

    public OptionExpirationRange get(int i) {
        return expirationRanges.get(i);
    }

    public List<OptionStrike> getVisibleStrikesAt(int i) {
        return get(i).getVisibleStrikes();
    }
}
