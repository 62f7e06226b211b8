package com.cylania.filter;

import com.cylania.trade.model.UnderlyingPositionEntries;

/**
 * Implementation of {@link Filter} that only shows
 * {@link com.cylania.trade.model.UnderlyingPositionEntries} who are not empty.
 */
public class NotEmptyEntriesFilter extends Filter<UnderlyingPositionEntries> {

    public NotEmptyEntriesFilter() {
        super();

        // Enabled from construction, so empty entries are hidden without any setup.
        setEnabled(true);
    }

    @Override
    public boolean isAcceptable(UnderlyingPositionEntries item) {
        return false == item.isEmpty();
    }

    /**
     * There is no state to restore. Reset leaves the enabled flag as it is.
     */
    @Override
    public void reset() {
        // do nothing. we only support being enabled/disabled
    }
}
