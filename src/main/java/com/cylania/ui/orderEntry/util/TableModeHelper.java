package com.cylania.ui.orderEntry.util;

import com.cylania.service.QuoteService;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;
import com.cylania.ui.orderEntry.manager.OrderEntryOptionChainState;
import com.cylania.ui.orderEntry.table.OptionExpirationRange;
import com.cylania.ui.orderEntry.table.OptionExpirationRanges;
import com.cylania.ui.orderEntry.table.TableExpirationRangeState;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Every member reads from the injected state holders at call time, so results follow the current
 * chain, range and loading state without any caching here.
 */
@Deprecated
public class TableModeHelper {

    private final OrderEntryOptionChainState orderEntryOptionChainState;
    private final TableExpirationRangeState tableExpirationRangeState;
    private final QuoteService quoteService;
    private final OrderEntryLoadingState orderEntryLoadingState;

    public TableModeHelper(OrderEntryOptionChainState orderEntryOptionChainState,
                           TableExpirationRangeState tableExpirationRangeState,
                           QuoteService quoteService,
                           OrderEntryLoadingState orderEntryLoadingState) {
        this.orderEntryOptionChainState = orderEntryOptionChainState;
        this.tableExpirationRangeState = tableExpirationRangeState;
        this.quoteService = quoteService;
        this.orderEntryLoadingState = orderEntryLoadingState;
    }

    /**
     * Returns null until the ready state reports loaded, so callers never receive a chain that is
     * still loading.
     */
    public OptionChain optionChain() {
        return orderEntryOptionChainState.getReadyState().isLoaded() ? orderEntryOptionChainState.getSelectedOptionChain() : null;
    }

    public OptionExpiration expirationAt(int section) {
        List<OptionExpiration> selectedExpirations = orderEntryOptionChainState.getSelectedExpirations();
        // Only the upper bound is checked; section is expected to be non-negative.
        if (selectedExpirations == null || selectedExpirations.size() <= section) return null;
        return selectedExpirations.get(section);
    }

    /**
     * @param security The security for which to find the section number
     * @return the section number from the list of selected expirations, or -1 if not found
     */
    public int expirationSectionForSecurity(Security security) {
        // -1 is returned both when no expiration matches the security and when the match is not
        // among the selected expirations, since indexOf yields -1 for an absent element.
        OptionExpiration expiration = orderEntryOptionChainState.findOptionExpirationBySecurity(security);
        return null == expiration ? -1 :
                orderEntryOptionChainState.getSelectedExpirations().indexOf(expiration);
    }

    /**
     * @param section The section number to look for a strike price in
     * @param index   The index of the row to look for a strike price at
     * @return The OptionStrike represented at the specified section and index (or null if not found)
     */
    public OptionStrike optionStrikeAt(int section, int index) {
        // Defensive null-checking
        OptionExpirationRanges ranges = tableExpirationRangeState.getExpirationRanges();
        // As in expirationAt, only the upper bounds of section and index are checked; both are
        // expected to be non-negative.
        if (null == ranges || section >= ranges.size()) return null;

        OptionExpirationRange range = ranges.get(section);
        // A null range at a valid section yields null rather than an exception.
        if (range != null && index < range.getVisibleStrikes().size()) {
            return range.getVisibleStrikes().get(index);
        }
        return null;
    }

    /**
     * Corrects for a potential earnings period by looping through the table expiration and finding out which date is closest to the earnings date the one to be corrected
     *
     * @return The optionExpiration to be corrected
     */
    public OptionExpiration findClosestExpirationForEarnings(List<OptionExpirationRange> entries, Date earningsAt) {
        // Entries are scanned in list order and the first match wins; an empty list or a past
        // earnings date yields null, and earningsAt must not be null.
        ListIterator<OptionExpirationRange> iter = entries.listIterator();
        while (iter.hasNext()) {
            OptionExpirationRange entry = iter.next();
            Date date = entry.getOptionExpiration().getDate();
            // Entries without a date are skipped; the earnings date must still be in the future at
            // the moment of the call.
            if (null != date && earningsAt.after(new Date()) && date.after(earningsAt)) {
                return iter.previous().getOptionExpiration();
            }
        }
        return null;
    }

    /**
     * @return the associated quote (per AssetType)
     */
    public UnderlyingQuote getQuote(OptionExpiration optionExpiration) {
        if (optionExpiration == null) return null;
        // Futures underlyings take their quote from the quote service; every other asset type uses
        // the quote already held by the loading state.
        if (optionExpiration.getUnderlyingSecurity().getAssetType().isUnderlyingFutures())
            return quoteService.getFuturesQuote(optionExpiration.getUnderlyingSecurity());
        return orderEntryLoadingState.getUnderlyingQuote();
    }
}
