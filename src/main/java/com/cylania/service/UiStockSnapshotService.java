package com.cylania.service;

import com.cylania.model.QuoteSnapshots;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.AsyncTaskService;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import tasty.runloop.LoopCancellable;
import tasty.runloop.LoopRunnable;
import tasty.runloop.RunLoop;

/**
 * buffers together QuoteSnapshotService requests with a debounce so that many elements requesting data at once
 * result in a single snapshot request instead of one request each
 */
@Reusable
public class UiStockSnapshotService implements QuoteSnapshotService<UnderlyingQuote> {

	private static final int DEBOUNCE = 100;
	/**
	 * Once this delay passes without a response, the batch's quotes are forced loaded.
	 */
	private static final int TIMEOUT = 2000;

	/** the quotes we understand we should request data on **/
	private final QuoteSnapshots<UnderlyingQuote> queuedQuotes = new QuoteSnapshots<>(UnderlyingQuote.class, QuoteSnapshots.UNDERLYING_QUOTE_CREATOR, DEBOUNCE);
	/** the snapshots representing elements we sync with the result of a snapshot request **/
	private final Set<QuoteSnapshots<UnderlyingQuote>> queuedSnapshots = new HashSet<>(20);
	/** schedule when the next debounce can run **/
	private final LoopRunnable debounce;

	@Inject
	public UiStockSnapshotService(AsyncTaskService asyncTaskService, QuoteSnapshotService<UnderlyingQuote> delegate) {
		debounce = asyncTaskService.createDebounce(DEBOUNCE, () -> {
			// grab the quotes selected at the current moment
			QuoteSnapshots<UnderlyingQuote> queueCopy = new QuoteSnapshots<>(UnderlyingQuote.class, queuedQuotes);
			// grab the snapshot requests for that given set of quotes selected during this moment
			List<QuoteSnapshots<UnderlyingQuote>> snapshotsCopy = new ArrayList<>(queuedSnapshots);
			// Queues are cleared before the request is sent, so calls made while it is in flight
			// form the next batch.
			queuedQuotes.clear();
			queuedSnapshots.clear();
			// if the request takes too long mark the quotes loaded anyway
			LoopCancellable onTimeout = asyncTaskService.getRunLoop().later(TIMEOUT, (RunLoop.Callback) () -> forceQuotesLoaded(queueCopy));
			delegate.updateSnapshots(queueCopy).addCompleteListener(rs -> {
				onTimeout.cancel();
				// once the request completes sync all awaiting snapshots in a best effort fashion
				for (QuoteSnapshots<UnderlyingQuote> snapshot : snapshotsCopy) {
					// Every snapshot queued in this window syncs from the one merged batch.
					snapshot.syncWithAnotherRequest(queueCopy);
				}
				// if we failed just forcefully give up
				if (rs.isError()) {
					// On error the sync still runs first; afterwards the quotes are forced loaded
					// so waiters stop waiting.
					forceQuotesLoaded(queueCopy);
				}
			});
		});
	}

	private void forceQuotesLoaded(QuoteSnapshots<UnderlyingQuote> queueCopy) {
		// Marking expirations loaded is what tells waiting elements to stop waiting for this
		// batch.
		queueCopy.forEach(q -> q.getExpirations().setLoaded());
	}

	@Override
	public QuoteSnapshots<UnderlyingQuote> getSnapshots(Collection<Security> securities) {
		// create a snapshot for the securities and pass it through to updateSnapshots
		QuoteSnapshots<UnderlyingQuote> snapshot = new QuoteSnapshots<>(UnderlyingQuote.class, QuoteSnapshots.UNDERLYING_QUOTE_CREATOR, securities.size());
		for (Security security : securities) {
			snapshot.findByKeyElseCreate(security);
		}
		return updateSnapshots(snapshot);
	}

	@Override
	public QuoteSnapshots<UnderlyingQuote> updateSnapshots(QuoteSnapshots<UnderlyingQuote> quoteSnapshots, Collection<Security> securities) {
		for (Security security : securities) {
			// Quotes are created inside the caller's snapshot, and the same objects are queued for
			// the shared request.
			UnderlyingQuote quote = quoteSnapshots.findByKeyElseCreate(security);
			queuedQuotes.add(quote);
		}
		// queue for sync later on
		queuedSnapshots.add(quoteSnapshots);
		// schedule later
		debounce.schedule();
		return quoteSnapshots;
	}

	@Override
	public QuoteSnapshots<UnderlyingQuote> updateSnapshots(QuoteSnapshots<UnderlyingQuote> quoteSnapshots) {
		// queue result for later
		queuedSnapshots.add(quoteSnapshots);
		// drain and queue elements
		queuedQuotes.addAll(quoteSnapshots);
		// schedule later
		debounce.schedule();
		return quoteSnapshots;
	}

}
