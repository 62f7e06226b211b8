/*
 * Keeps a DistributionHelper for one quote expiration in step with the underlying stock quote and
 * publishes it as an observable property. Changes reported by marketChangedTracker schedule the
 * throttle, which later runs update. update rebuilds the helper and replaces the stored one only
 * when none exists or DistributionHelper.isSimilar reports a difference, so observers are not
 * notified for similar results. tearDown stops the scheduler as well as the base object.
 */
package com.cylania.ui.orderEntry.table;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.math.util.DistributionHelper;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.QuoteExpiration;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.util.AsyncTaskService;

@Deprecated
public class TableExpirationDistributionState extends BouleObject {
    private final RunLoopUpdater scheduler;
    private final AsyncTaskService asyncTaskService;
    private final MarketChangedTracker marketChangedTracker;
    private final QuoteExpiration quoteExpiration;
    private DistributionHelper distributionHelper;

    public static enum Property implements Key {
        distributionHelper
    }

    public TableExpirationDistributionState(final AsyncTaskService asyncTaskService,
            MarketChangedTracker marketChangedTracker,
            final QuoteExpiration quoteExpiration) {
        super();

        this.asyncTaskService = asyncTaskService;
        this.marketChangedTracker = marketChangedTracker;
        this.quoteExpiration = quoteExpiration;

        // update runs through a throttle created by asyncTaskService with 33 as its interval
        // argument, not directly on each market change; RunLoopUpdater lets the tracker drive it.
        this.scheduler = RunLoopUpdater
                .wrap(asyncTaskService.createThrottle(33L, new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }));
        scheduler.on(marketChangedTracker);
    }

    public void schedule() {
        scheduler.schedule();
    }

    protected void update() {
        final UnderlyingQuote stockQuote = marketChangedTracker.getUnderlyingStockQuote();

        // Without a quote, or while expirations are not loaded, there is nothing to compute and
        // the previous helper is kept.
        if (null == stockQuote || !stockQuote.getExpirations().isLoaded()) {
            return;
        }

        final DistributionHelper currentDistribution = getDistributionHelper();
        final DistributionHelper newDistributionHelper = DistributionHelper
                .withStockQuoteAndQuoteExpiration(stockQuote, quoteExpiration);

        // A null current helper always takes the new one, so the first successful update always
        // publishes.
        if (null == currentDistribution
                || !DistributionHelper
                .isSimilar(currentDistribution, newDistributionHelper)) {
            setDistributionHelper(newDistributionHelper);
        }
    }

    @Override
    public void tearDown() {
        super.tearDown();

        scheduler.tearDown();
    }

    public DistributionHelper getDistributionHelper() {
        return distributionHelper;
    }

    public void setDistributionHelper(DistributionHelper distributionHelper) {
        // The event is built before assignment so that it captures the old value; trigger then
        // notifies observers.
        final ChangeEvent changeEvent = willTrigger(Property.distributionHelper,
                this.distributionHelper, distributionHelper);
        this.distributionHelper = distributionHelper;
        trigger(changeEvent);
    }
}
