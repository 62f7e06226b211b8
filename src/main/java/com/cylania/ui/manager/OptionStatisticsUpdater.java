/*
 * Recomputes option statistics for a set of option quotes whenever the underlying quote's last
 * price changes, through a throttle. A change on the underlying, or a newly added quote, calls
 * doSchedule. doSchedule asks the throttle to run doUpdateStats, unless the updater is paused.
 * doUpdateStats computes statistics for every managed quote at the current time and writes them
 * back. pause cancels pending work and resume schedules a run. tearDown detaches the observer and
 * tears down the throttle.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.model.option.OptionStatistics;
import com.cylania.trade.model.option.OptionStatisticsCalculator;
import com.cylania.util.AsyncTaskService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tasty.common.Quantity;
import tasty.runloop.LoopRunnable;

public class OptionStatisticsUpdater implements TearDownable {

    public static final double EPS = 0.001;

    private final UnderlyingQuote underlyingQuote;
    private final AsyncTaskService asyncTaskService;
    private final Set<OptionQuote> managed = new HashSet<>();
    private final LoopRunnable scheduler;
    private final Quantity notionalMultiplier;
    /**
     * Held in a field so the same instance is handed to the throttle for the whole life of the
     * updater.
     */
    private final Runnable updateStats = this::doUpdateStats;
    private final Observer<ChangeEvent> schedule = event -> doSchedule();
    /**
     * Holding the strong lambda in a field keeps it referenced as long as this updater is, while
     * the underlying quote only receives the weak wrapper.
     */
    private final WeakObserver<ChangeEvent> weakSchedule = new WeakObserver<>(schedule);
    private boolean paused = false;

    public OptionStatisticsUpdater(UnderlyingQuote underlyingQuote, AsyncTaskService asyncTaskService, long wait, Quantity notionalMultiplier) {
        this.underlyingQuote = underlyingQuote;
        this.asyncTaskService = asyncTaskService;
        this.notionalMultiplier = notionalMultiplier;
        // The throttle is created with the given wait and runs updateStats; schedule and cancel
        // calls below act on it.
        this.scheduler = asyncTaskService.createThrottle(wait, updateStats);
        underlyingQuote.addObserver(Quote.Property.last, weakSchedule);
    }

    public void pause() {
        paused = true;
        scheduler.cancel();
    }

    public void resume() {
        paused = false;
        // Schedules a run straight away, even if the managed set is empty, so statistics catch up
        // with changes missed while paused.
        scheduler.schedule();
    }

    protected void doSchedule() {
        // While paused, both price changes and additions are dropped here; resume makes up for
        // them with a single scheduled run.
        if (paused) {
            return;
        }
        scheduler.schedule();
    }

    protected void doUpdateStats() {
        // Wall-clock time in milliseconds is passed to the calculator, so each run computes
        // against the moment it actually executes.
        long now = System.currentTimeMillis();
        Map<Security, OptionStatistics> stats = OptionStatisticsCalculator.compute(underlyingQuote, managed, notionalMultiplier, now);
        OptionStatisticsCalculator.apply(managed, stats);
    }

    public boolean add(OptionQuote optionQuote) {
        // HashSet add returns false for a quote already managed; only a real addition triggers a
        // recompute.
        boolean add = managed.add(optionQuote);
        if (add) {
            doSchedule();
        }
        return add;
    }

    public boolean remove(OptionQuote optionQuote) {
        // Removal does not reschedule; the removed quote simply drops out of the next computation.
        return managed.remove(optionQuote);
    }

    public boolean isEmpty() {
        return managed.isEmpty();
    }

    @Override
    public void tearDown() {
        // Must pass the same weakSchedule instance that was registered in the constructor, or the
        // observer stays attached to the quote.
        underlyingQuote.removeObserver(Quote.Property.last, weakSchedule);
        scheduler.tearDown();
    }

    public UnderlyingQuote getUnderlyingQuote() {
        return underlyingQuote;
    }
}
