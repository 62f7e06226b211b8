/*
 * Loads snapshots keyed by securities, and the quote type parameter lets one interface serve
 * different kinds of quote.
 */
package com.cylania.service;

import com.cylania.model.QuoteSnapshots;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;

import java.util.Collection;

/**
 * Loads one-off quote snapshots. Each call returns the snapshots it fills, which load as a
 * RequestState.
 */
public interface QuoteSnapshotService<T extends Quote> {

    /**
     * Starts a new set of snapshots for the given securities.
     */
    QuoteSnapshots<T> getSnapshots(Collection<Security> securities);

    /**
     * Creates quotes for the securities in the given snapshots, then loads them.
     */
    QuoteSnapshots<T> updateSnapshots(QuoteSnapshots<T> quoteSnapshots, Collection<Security> securities);

    /**
     * Overload with no securities to add; it works only on the snapshots passed in.
     */
    QuoteSnapshots<T> updateSnapshots(QuoteSnapshots<T> quoteSnapshots);
}
