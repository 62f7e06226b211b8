/*
 * Recomputes position statistics on a run loop timer, once over all of the session's accounts and
 * once over the included accounts, and after each successful pass sends a "computed" event to
 * observers. setup() attaches to the session's accounts property, the ETF-equivalent preference
 * and the included-accounts list, and builds a quote map and a calculation cache for each account.
 * start() runs setup and starts an interval whose ticks schedule one job that runs updateStats and
 * then trigger. stop() detaches everything and drops both maps, which is the not-set-up state that
 * isSetup reports.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.util.SimpleArrayObserver;
import com.cylania.net.AppSession;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Position;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionEntryDelegated;
import com.cylania.trade.model.PositionGroup;
import com.cylania.trade.model.PositionGroups;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.position.PositionEntryToQuotesMap;
import com.cylania.trade.position.PositionStatisticsUpdater;
import com.cylania.trade.position.PositionStatisticsUtil;
import com.cylania.trade.position.SimplePositionStatisticsAcc;
import com.cylania.trade.position.SummaryAccountStatistics;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;

import dagger.Reusable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.util.Tuple;
import tasty.runloop.Interval;
import tasty.runloop.LoopRunnable;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;

@Reusable
public class AccountStatisticsUpdateManager extends BaseChangedEventer<Event>
{
    /**
     * Key carried by every event that createEvent builds, so observers can tell a finished update.
     */
    public static final Key COMPUTED_EVENT = () -> "computed";
    
    /**
     * Interval period in milliseconds. Each tick only schedules the update job; it does not run
     * the update itself.
     */
    public static final long UPDATE_INTERVAL = 1000;
    private final PositionStatisticsUpdater positionStatisticsUpdater;
    private final AppSession appSession;
    private final QuoteService quoteService;
    private final TradeSession tradeSession;
    private final SelectedAccountsManager selectedAccountsManager;
    private final DoughLogger doughLogger;
    /**
     * Quote map for each account, in the order the accounts were added. Null means not set up,
     * which isSetup and several public methods test.
     */
    private Map<Account, PositionEntryToQuotesMap> accountQuotesMap;
    /**
     * For each account, cached values keyed by security that the statistics updater reads and
     * writes. The invalidate methods empty parts of it so those securities are recalculated. It is
     * null whenever accountQuotesMap is null.
     */
    private Map<Account, Map<Security, Double>> accountCalcCache;
    /**
     * The accounts list that accountAddedObserver is attached to, or null when detached.
     */
    private ArrayProxyMap<String, Account> observedAccounts;
    private final BetaQuoteManager betaQuoteManager;
    /**
     * Kept from setup so that stop removes the observer from the same preferences object it was
     * added to.
     */
    private AccountPreferences accountPreferences;
    private final Observer<ChangeEvent> showDeltaEtfEquivObserver = new Observer<ChangeEvent>()
    {
        @Override
        public void observe(ChangeEvent event)
        {
            // The ETF-equivalent setting changed, so the cached values are stale
            invalidateCalcCache();
            // Queue an update
            scheduleUpdateStats.schedule();
        }
    };

    /**
     * Created once and refilled by every updateStats call, so the getters always return the same
     * two objects.
     */
    private final SummaryAccountStatistics includedAccountsSummary;
    private final SummaryAccountStatistics allAccountsSummary;

    /**
     * One job is shared by the interval, the preference observer and the included-accounts
     * observer, so every update request goes through it.
     */
    private final LoopRunnable scheduleUpdateStats;
    private final Interval interval;
    private final FuturesContractHelper.Wrapped futuresContractHelper;

    private final SimpleArrayObserver<Account> selectedAccountsObserver;
    
    /**
     * Stored in a field so that the same observer instance can later be passed to
     * removeArrayObserver.
     */
    private final Observer<ArrayEvent<Account>> accountAddedObserver = this::handleAddAccount;

    private final Observer<ChangeEvent> tradeSessionAccountsObserver = event -> handleTradeSessionAccountsUpdate();

    /**
     * Passed as false to both updateAccountsStatistics calls in updateStats.
     */
    public static final boolean INCLUDE_FUTURES_IN_ACCOUNT_POP = false;
    
    @Inject
    public AccountStatisticsUpdateManager(DoughLoggerFactory doughLoggerFactory, PositionStatisticsUpdater positionStatisticsUpdater, AccountOrderStatisticsManager accountOrderStatisticsManager, AppSession appSession, QuoteService quoteService, TradeSession tradeSession, SelectedAccountsManager selectedAccountsManager, RunLoop runLoop, FuturesContractHelper.Wrapped futuresContractHelper, BetaQuoteManager betaQuoteManager)
    {
        this.includedAccountsSummary = new SummaryAccountStatistics("Included Accounts");
        this.allAccountsSummary = new SummaryAccountStatistics("All Accounts");
        this.doughLogger = doughLoggerFactory.getLogger(getClass());
        this.positionStatisticsUpdater = positionStatisticsUpdater;
        this.appSession = appSession;
        this.quoteService = quoteService;
        this.tradeSession = tradeSession;
        this.selectedAccountsManager = selectedAccountsManager;
        this.scheduleUpdateStats = new ScheduleOnce(runLoop, () ->
        {
            // Only IllegalArgumentException is caught and logged. When it is thrown, trigger is
            // skipped and observers get no computed event for that run. Other exceptions are not
            // caught.
            try
            {
                updateStats();
                trigger();
            }
            catch (IllegalArgumentException e)
            {
                doughLogger.warn("failed to updateStats()", e);
            }
        });
        this.interval = new Interval(runLoop, UPDATE_INTERVAL, this.scheduleUpdateStats::schedule);
        this.futuresContractHelper = futuresContractHelper;
        this.betaQuoteManager = betaQuoteManager;

        // Any change to the list this observer is given schedules the update job; setup sets its
        // source and stop clears it.
        this.selectedAccountsObserver = new SimpleArrayObserver<>(scheduleUpdateStats);
    }

    @Override
    protected Event createEvent()
    {
        return new Event(this, COMPUTED_EVENT);
    }

    public boolean isSetup()
    {
        return null != accountQuotesMap;
    }
    
    public void setup()
    {
        // A second setup throws, so start, which calls setup, needs a stop in between. The session
        // must already have an accounts list here, because handleAccountsChange calls size() on
        // it.
        if (isSetup())
            throw new IllegalStateException("Already started");
        
        // Registered before the first build so that a later change to the session's accounts
        // property rebuilds the maps.
        tradeSession.addObserver(TradeSession.Property.accounts, tradeSessionAccountsObserver);

        this.accountPreferences = appSession.getAccountPreferences();
        accountPreferences.addObserver(AccountPreferences.Property.showDeltaEtfEquivalentForFutures, showDeltaEtfEquivObserver);

        this.selectedAccountsObserver.setSource(selectedAccountsManager.getIncludedAccounts());
        
        // Builds both maps, after which isSetup returns true.
        handleAccountsChange();
    }
    
    private void handleAccountsChange()
    {
        final ArrayProxyMap<String, Account> accounts = tradeSession.getAccounts();

        // Detaches from the previous accounts list before replacing the maps, so that list no
        // longer feeds handleAddAccount.
        if (null != observedAccounts)
            observedAccounts.removeArrayObserver(accountAddedObserver);
        if (null != accountQuotesMap)
        {
            // The old quote maps are torn down before they are discarded.
            for (PositionEntryToQuotesMap quotes : accountQuotesMap.values())
                quotes.tearDown();
        }

        int capacity = accounts.size();

        accountQuotesMap = new LinkedHashMap<>(capacity);
        accountCalcCache = new HashMap<>(accounts.size());
        
        for (Account account : accounts)
        {
            addAccount(account);
        }
        
        // Attached only after the loop, so later additions reach addAccount through
        // handleAddAccount and the accounts already added are not added again.
        accounts.addArrayObserver(accountAddedObserver);
        observedAccounts = accounts;
    }

    private void handleAddAccount(ArrayEvent<Account> event)
    {
        // Only the items this event reports as added are handled.
        Iterable<Account> accounts = event.toAddedIterable();
        for (Account account : accounts)
        {
            addAccount(account);
        }
    }

    protected void addAccount(final Account account)
    {
        Position position = account.getPosition();
        accountQuotesMap.put(account, new PositionEntryToQuotesMap(quoteService, position, futuresContractHelper));

        int totalPositionEntries = position.getOptions().size() + position.getStocks().size();
        // The cache is sized to the number of options plus stocks; for example, 3 options and 2
        // stocks give an initial capacity of 5.
        accountCalcCache.put(account, new HashMap<>(totalPositionEntries));
    }

    public void start()
    {
        // Throws if already set up, before the interval is scheduled.
        setup();

        interval.schedule();
    }
    
    public void resume()
    {
        if (!isIntervalRunning())
        {
            interval.schedule();
        }
    }
    
    public void pause()
    {
        if (isIntervalRunning())
        {
            // cancelInterval also cancels a job already scheduled, so no update runs after pause
            // returns.
            cancelInterval();
        }
    }
    
    private void cancelInterval()
    {
        interval.cancel();
        scheduleUpdateStats.cancel();
    }

    public void stop()
    {
        // Cancelled first, so even when setup never ran, stop still halts the timer and any
        // pending job.
        cancelInterval();

        if (null == accountQuotesMap)
            return;
        
        selectedAccountsObserver.setSource(null);
        accountPreferences.removeObserver(AccountPreferences.Property.showDeltaEtfEquivalentForFutures, showDeltaEtfEquivObserver);
        accountPreferences = null;
        tradeSession.removeObserver(TradeSession.Property.accounts, tradeSessionAccountsObserver);

        if (observedAccounts != null)
            observedAccounts.removeArrayObserver(accountAddedObserver);
        observedAccounts = null;
        
        for (Map.Entry<Account, PositionEntryToQuotesMap> entry : accountQuotesMap.entrySet())
        {
            entry.getValue().tearDown();
        }
        // Clearing both maps returns isSetup to false, so setup or start can run again.
        accountQuotesMap = null;
        accountCalcCache = null;
    }
    
    public boolean isIntervalRunning()
    {
        return interval.isRunning();
    }
    
    public void updateStats()
    {
        final boolean showDeltaEtfEquivalent = isShowDeltaEtfEquivalentForFutures();
        // One timestamp is shared by both passes, so the all-accounts and included-accounts
        // summaries are computed for the same moment.
        final long now = System.currentTimeMillis();

        UnderlyingQuote betaQuote = betaQuoteManager.getBetaQuote();
        // Both passes share accountQuotesMap and accountCalcCache. The second pass covers only the
        // included accounts and fills a separate summary.
        positionStatisticsUpdater.updateAccountsStatistics(allAccountsSummary, tradeSession.getAccounts(), accountQuotesMap, betaQuote, accountCalcCache, showDeltaEtfEquivalent, futuresContractHelper, now, INCLUDE_FUTURES_IN_ACCOUNT_POP);
        positionStatisticsUpdater.updateAccountsStatistics(includedAccountsSummary, selectedAccountsManager.getIncludedAccounts(), accountQuotesMap, betaQuote, accountCalcCache, showDeltaEtfEquivalent, futuresContractHelper, now, INCLUDE_FUTURES_IN_ACCOUNT_POP);
    }

    private boolean isShowDeltaEtfEquivalentForFutures()
    {
        return appSession.getAccountPreferences().isShowDeltaEtfEquivalentForFutures();
    }

    public Tuple<Double, SimplePositionStatisticsAcc> calcSummaryStats(List<PositionEntry> positions, Consumer<Percent> popConsumer, double previousLastPrice)
    {
        // Returns null before setup or after stop.
        if (null == accountQuotesMap)
            return null;

        final long now = System.currentTimeMillis();
        // The consumer receives only the first element of each result the updater passes to this
        // callback.
        return positionStatisticsUpdater.summarizePositionEntriesStatistics(positions, accountQuotesMap, x ->
        {
            popConsumer.accept(x.getFirst());
        }, previousLastPrice, now);
    }
    
    /**
     * Recomputes the groups of one underlying for one account, using a calc cache that the caller
     * supplies. The account must be in accountQuotesMap, or getQuoteMap is called on null.
     */
    public void updatePositionGroupsStats(PositionGroups positionGroups, final Map<Security, Double> calcCache)
    {
        final UnderlyingQuote betaQuote = betaQuoteManager.getBetaQuote();
        final boolean showDeltaEtfEquivalent = isShowDeltaEtfEquivalentForFutures();
        long now = System.currentTimeMillis();
        Security underlyingSecurity = positionGroups.getUnderlyingSecurity();

        PositionEntryToQuotesMap positionEntryToQuotesMap = accountQuotesMap.get(positionGroups.getAccount());
        Map<Security, Quote> quoteMap = positionEntryToQuotesMap.getQuoteMap();
        final UnderlyingQuote stockQuote = (UnderlyingQuote)quoteMap.get(underlyingSecurity);
        // Without a quote for the underlying nothing is computed, and the calc cache is not
        // touched.
        if (null == stockQuote)
            return;

        UnderlyingQuote etfEquivQuote = PositionStatisticsUtil.determineEtfEquivQuote(quoteMap, showDeltaEtfEquivalent, futuresContractHelper, underlyingSecurity, stockQuote);
        // One decision, taken from the quotes and the cache, is applied to every group and to the
        // ungrouped entries.
        boolean updateStats = PositionStatisticsUtil.determineUpdateStats(stockQuote, etfEquivQuote, calcCache);

        for (PositionGroup positionGroup : positionGroups)
        {
            ArrayProxyMap<Security, PositionEntryDelegated> positionEntries = positionGroup.getEntries();
            List<PositionEntryDelegated> optionEntries = SecurityEntriesUtil.getOptionEntries(positionEntries);
            boolean calcPop = positionStatisticsUpdater.updateStatistics(quoteMap, betaQuote, showDeltaEtfEquivalent, futuresContractHelper, now, false, null, underlyingSecurity, positionGroup, positionEntries, SecurityEntriesUtil.getStockEntry(positionEntries), optionEntries, stockQuote, etfEquivQuote, updateStats);
            // The probability calculation runs only for groups where updateStatistics returns
            // true, and its result goes to that group's setPopResult.
            if (calcPop)
            {
                positionStatisticsUpdater.doPopCalc(positionEntries, optionEntries, quoteMap, positionGroup.getCost(), now, positionGroup::setPopResult);
            }
        }

        PositionGroup ungrouped = positionGroups.getUngroupedEntries();
        ArrayProxyMap<Security, PositionEntryDelegated> ungroupedEntries = ungrouped.getEntries();
        // The ungrouped entries are updated in the same way, but the return value is ignored, so
        // no probability calculation runs for them.
        positionStatisticsUpdater.updateStatistics(quoteMap, betaQuote, showDeltaEtfEquivalent, futuresContractHelper, now, false, null, underlyingSecurity, ungrouped, ungroupedEntries, SecurityEntriesUtil.getStockEntry(ungroupedEntries), SecurityEntriesUtil.getOptionEntries(ungroupedEntries), stockQuote, etfEquivQuote, updateStats);
        
        // Runs after all groups and the ungrouped entries are updated, so the cache is written
        // once for this pass.
        PositionStatisticsUtil.updateCalcCache(updateStats, stockQuote, calcCache);
    }

    public void invalidateCalcCacheForPosition(PositionEntry positionEntry)
    {
        if (null == accountCalcCache)
            return;
        
        Map<Security, Double> securityMap = accountCalcCache.get(positionEntry.getAccount());
        if (null != securityMap)
        {
            // Removing the underlying's entry makes the next update recalculate that underlying
            // for this account.
            securityMap.remove(positionEntry.getUnderlyingSecurity());
        }
    }
    
    public void invalidateCalcCacheForAccount(final Account account)
    {
        if (null == accountCalcCache)
            return;

        Map<Security, Double> securityMap = accountCalcCache.get(account);
        if (null != securityMap)
        {
            // The map is emptied but kept, so later updates can refill it.
            securityMap.clear();
        }
    }
    
    public void invalidateCalcCache()
    {
        if (null == accountCalcCache)
            return;

        for (Map<Security, Double> calcCache : accountCalcCache.values())
        {
            calcCache.clear();
        }
    }
    
    private void handleTradeSessionAccountsUpdate()
    {
        if (tradeSession.getAccounts() == null)
        {
            // A null accounts list means there is nothing to track, so everything is detached and
            // both maps are dropped.
            stop();
        }
        else
        {
            // The maps are rebuilt for the new list. That call sets accountQuotesMap, which
            // isSetup then tests.
            handleAccountsChange();
            if (!isSetup())
            {
                setup();
            }
        }
    }

    public SummaryAccountStatistics getIncludedAccountsSummary()
    {
        return includedAccountsSummary;
    }

    public SummaryAccountStatistics getAllAccountsSummary()
    {
        return allAccountsSummary;
    }
}
