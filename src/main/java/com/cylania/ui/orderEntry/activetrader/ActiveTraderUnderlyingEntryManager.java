/*
 * Keeps the state of an active-trader ladder for one selected underlying security: its quote,
 * price and quantity steps, price offset, zoom level, futures contract, the order being built, its
 * working orders and its stock position. Rows for each underlying are held in two keyed maps that
 * share the same entry objects. One map holds every row created for the current account. The other
 * holds the rows shown: the selected watchlist's securities plus the selected underlying. Setting
 * the selected underlying restores its saved preferences, resolves its futures contract and quote,
 * adds its row and schedules a refresh of position and working orders. A change of account
 * rebuilds both maps, and tearDown detaches every observer and releases the quotes obtained here.
 */
package com.cylania.ui.orderEntry.activetrader;

import androidx.annotation.Nullable;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.model.Watchlist;
import com.cylania.net.AppSession;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.preference.PreferenceUtil;
import com.cylania.preference.trading.ActiveTraderPreferences;
import com.cylania.preference.trading.ActiveTraderUnderlyingPreference;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.trade.util.DeltaUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;
import com.cylania.ui.orderEntry.util.TradableUtil;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.AsyncTaskService;
import com.cylania.util.KeyAccessor;

import dagger.Reusable;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import tasty.runloop.ScheduleOnce;

/**
 * Extends BouleObject so each Property below can be watched through willTrigger/trigger pairs. As
 * a TearDownable it must be torn down to detach from the trade session and preferences and to
 * release quotes.
 */
@Reusable
public class ActiveTraderUnderlyingEntryManager extends BouleObject implements TearDownable {

    /**
     * Rows are keyed by their underlying security. The key of a row never changes, so writing it
     * through the accessor throws.
     */
    private static final KeyAccessor<Security,ActiveTraderUnderlyingEntry> KEY_ACCESSOR = new KeyAccessor<Security,ActiveTraderUnderlyingEntry>() {
        @Override
        public Security get(ActiveTraderUnderlyingEntry object) {
            return object.getUnderlyingSecurity();
        }
        @Override
        public void set(ActiveTraderUnderlyingEntry object, Security value) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Index into the preference lists of price offset multipliers that picks the default offset
     * for both futures and stocks.
     */
    private static final int DEFAULT_PRICE_OFFSET_INDEX = 2;

    /**
     * Each constant names a value whose setter fires a change event, apart from the limit and stop
     * order lists, whose setters fire none.
     */
    public enum Property implements Key {
        isUnderlyingTradable,
        selectedWatchlist,
        selectedPositionEntry,
        selectedUnderlyingSecurity,
        selectedUnderlyingQuote,
        quantityStep,
        priceStepConfig,
        priceStepMultiplier,
        priceOffsetMultiplier,
        orderEntry,
        orderEntryLeg,
        workingOrderStatuses,
        showWorkingOnly,
        zoomLevel,
        futuresContract,
        deltaEtfEquivalent,
    }

    /**
     * Held in a field so it stays reachable for as long as the manager lives, because the trade
     * session is only given the wrapper on the next line.
     */
    private final Observer<ChangeEvent> currentAccountObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            handleCurrentAccountChange(event);
        }
    };
    private final WeakObserver<ChangeEvent> weakCurrentAccountObserver = new WeakObserver<>(currentAccountObserver);
    /**
     * Every row created for the current account, added on demand by lookupAccountEntryOrCreate. It
     * is cleared on each account change, and the quotes of its rows are released by
     * releaseAccountEntries.
     */
    private final ArrayProxyMap<Security,ActiveTraderUnderlyingEntry> accountUnderlyingEntries;
    /**
     * Rows currently shown, keyed by translated security. These are the same objects as in
     * accountUnderlyingEntries, so state on a row is visible through both maps.
     */
    private final ArrayProxyMap<Security,ActiveTraderUnderlyingEntry> watchlistUnderlyingEntries;
    /**
     * Mirrors additions and removals in the selected watchlist into watchlistUnderlyingEntries.
     * Its source is null while no watchlist is selected.
     */
    private final BouleArrayObserver<Security> watchlistObserver;
    private final ActiveTraderOrderEntryMutator mutator = new ActiveTraderOrderEntryMutator(this);
    private final ActiveTraderOrderEntryHelper orderEntryHelper;
    /**
     * Coalesces repeated requests into one later run of updateSelectedPositionEntry(), so bursts
     * of watchlist or selection changes refresh the position only once.
     */
    private final ScheduleOnce updateSelectedPositionEntry;
    /**
     * Writes quantity step, price step multiplier, zoom level and price offset back to the
     * per-underlying preference on a later pass, after any of those four properties change.
     */
    private final RunLoopUpdater updateSelectedSecurityPreferences;
    private final TradingPreferences preference;
    private final ActiveTraderPreferences activeTraderPreference;
    private final ActiveTraderWorkingOnlyFilter workingOnlyFilter;
    private final ActiveTraderPricingState pricingState;
    private final FuturesContractHelper.Wrapped futuresContractHelper;

    final TradeSession tradeSession;
    private final QuoteService quoteService;
    final AppSession appSession;
    final OrderEntryService orderEntryService;

    @Nullable
    private ActiveTraderUnderlyingPositionEntryFilter positionEntryFilter;
    @Nullable
    private ActiveTraderWorkingOrdersManager workingOrdersManager;
    @Nullable
    private Watchlist selectedWatchlist;
    @Nullable
    private PositionEntry selectedPositionEntry;
    @Nullable
    private Security selectedUnderlyingSecurity;
    @Nullable
    private UnderlyingQuote selectedUnderlyingQuote;
    /**
     * Defaults hold until restorePreferences runs for the first selected underlying.
     */
    private int quantityStep = 1;
    private PriceStepConfig priceStepConfig = PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT;
    @Nullable
    private OrderEntry orderEntry;
    @Nullable
    private OrderEntryLeg orderEntryLeg;
    private BouleArray<OrderStatus> workingOrderStatuses;
    private BouleArray<OrderStatus> workingLimitOrderStatuses;
    private BouleArray<OrderStatus> workingStopOrderStatuses;
    private int priceStepMultiplier = 1;
    private int priceOffsetMultiplier = 0;
    private boolean isUnderlyingTradable = false;
    private boolean showWorkingOnly = false;
    /**
     * Null until restorePreferences reads a saved zoom level.
     */
    private ActiveTraderZoomLevel zoomLevel;
    /**
     * Represents an intent to edit an order.
     */
    @Nullable
    private OrderStatus editOrderStatus;
    @Nullable
    private FuturesContract futuresContract;
    private final Observer<ChangeEvent> positionQuantityObserver;
    /**
     * NaN until updateDeltaEtfEquivalent computes a value from a position.
     */
    private double deltaEtfEquivalent = Double.NaN;
    private final RunLoopUpdater priceOffsetUpdater;

    /**
     * Construction order matters. orderEntryHelper must exist before priceOffsetUpdater subscribes
     * to its safetyOn property. handleCurrentAccountChange runs once with the current account
     * before the property observers below are added, so that first pass does not clear the
     * working-only filter or touch quotes.
     */
    @Inject
    public ActiveTraderUnderlyingEntryManager(
            QuoteService quoteService,
            SelectedSecurityManager selectedSecurityManager,
            TradeSession tradeSession,
            AppSession appSession,
            OrderEntryService orderEntryService,
            AsyncTaskService asyncTaskService,
            FuturesContractHelper.Wrapped futuresContractHelper,
            OrderEntryLegHelper orderEntryLegHelper) {
        this.quoteService = quoteService;
        this.selectedSecurityManager = selectedSecurityManager;
        this.tradeSession = tradeSession;
        this.appSession = appSession;
        this.orderEntryService = orderEntryService;
        updateSelectedPositionEntry = asyncTaskService.createScheduleOnce(new Runnable() {
            @Override
            public void run() {
                updateSelectedPositionEntry();
            }
        });
        this.futuresContractHelper = futuresContractHelper;
        this.preference = appSession.getTradingPreferences();
        this.activeTraderPreference = appSession.getActiveTraderPreferences();
        // Fires after any of the four listed properties change. The offset is saved only while
        // safety is on, because with safety off the multiplier is forced to NO_PRICE_OFFSET and
        // saving it would overwrite the stored value with 0.
        updateSelectedSecurityPreferences = RunLoopUpdater.wrap(asyncTaskService.createScheduleOnce(() -> {
            Security underlyingSecurity = getSelectedUnderlyingSecurity();
            ActiveTraderUnderlyingPreference underlyingPreference = activeTraderPreference.getUnderlyingPreference(underlyingSecurity);
            underlyingPreference.setQuantityStep(getQuantityStep());
            underlyingPreference.setPriceStepMultiplier(getPriceStepMultiplier());
            if (getOrderEntryHelper().isSafetyOn()) {
                underlyingPreference.setPriceOffsetMultiplier(getPriceOffsetMultiplier());
            }
            underlyingPreference.setZoomLevel(getZoomLevel());
        })).on(this, Property.priceStepMultiplier, Property.quantityStep, Property.zoomLevel, Property.priceOffsetMultiplier);
        this.orderEntryHelper = new ActiveTraderOrderEntryHelper(this, orderEntryLegHelper);
        // Pushes the helper's time in force and order type into the order being built. While no
        // order exists, the helper's values are simply not copied.
        orderEntryHelper.addObserver(ActiveTraderOrderEntryHelper.Property.timeInForce, event -> {
            if (null == orderEntry) {
                return;
            }
            orderEntry.setTimeInForce(orderEntryHelper.getTimeInForce());
        });
        orderEntryHelper.addObserver(ActiveTraderOrderEntryHelper.Property.orderType, event -> {
            if (null == orderEntry) {
                return;
            }
            orderEntry.setOrderType(orderEntryHelper.getOrderType());
        });
        // Recomputes the offset multiplier when safety is toggled or the underlying changes. For
        // example, with safety off it becomes 0; with safety on and no saved value it becomes the
        // default for the selected security.
        priceOffsetUpdater = RunLoopUpdater.wrap(asyncTaskService.createScheduleOnce(() -> {
            ActiveTraderUnderlyingPreference activeTraderUnderlyingPreference = activeTraderPreference.getUnderlyingPreference(getSelectedUnderlyingSecurity());
            setPriceOffsetMultiplier(activeTraderUnderlyingPreference);
        })).on(orderEntryHelper, ActiveTraderOrderEntryHelper.Property.safetyOn)
        .on(this, Property.selectedUnderlyingSecurity);
        pricingState = new ActiveTraderPricingState(asyncTaskService, this);

        // Rows enter these maps only through explicit add calls in this class.
        accountUnderlyingEntries = new ArrayProxyMap<>(ActiveTraderUnderlyingEntry.class, KEY_ACCESSOR, ArrayProxyMap.noCreator());
        watchlistUnderlyingEntries = new ArrayProxyMap<>(ActiveTraderUnderlyingEntry.class, KEY_ACCESSOR, ArrayProxyMap.noCreator());
        watchlistObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<Security>() {
            @Override
            public void removedItems(List<Security> items, int startIndex, int endIndex) {
                for (Security security : items) {
                    Security translated = translate(security);
                    ActiveTraderUnderlyingEntry entry = watchlistUnderlyingEntries.findByKey(translated);
                    if (null == entry) {
                        continue;
                    }
                    watchlistUnderlyingEntries.removeByKey(translated);
                }
                if (!items.isEmpty()) {
                    scheduleUpdateSelectedPositionEntry();
                }
            }
            @Override
            public void addedItems(List<Security> items, int startIndex, int endIndex) {
                for (Security security : items) {
                    translateCreateAndAdd(security);
                }
                if (!items.isEmpty()) {
                    scheduleUpdateSelectedPositionEntry();
                }
            }
        });
        // Until futures contracts have loaded, translate() cannot map futures securities. Rows
        // built earlier may therefore be keyed wrongly and are rebuilt here once loading succeeds.
        futuresContractHelper.load().addCompleteListener(state -> {
            if (!state.isLoaded()) {
                return;
            }
            // Force update of watchlist.
            BouleArray<Security> source = watchlistObserver.getSource();
            if (null == source) {
                return;
            }
            // Detaching and reattaching the same source makes the observer report every watchlist
            // security as removed and then added again. Each one is re-translated through the
            // futures mapping, which only gives mapped results once the contracts have loaded.
            // Rows are cleared directly, since removal keys translated with the new mapping would
            // miss rows added under the old one. The selected underlying is then re-added.
            watchlistObserver.setSource(null, true);
            watchlistUnderlyingEntries.clear();
            watchlistObserver.setSource(source, true);
            translateCreateAndAdd(getSelectedUnderlyingSecurity());
        });

        workingOnlyFilter = new ActiveTraderWorkingOnlyFilter(asyncTaskService);

        // The manager subscribes first and then runs the handler once by hand with an old value of
        // null, so the first pass releases nothing and only sets up the current account.
        tradeSession.addObserver(TradeSession.Property.currentAccount, weakCurrentAccountObserver);
        handleCurrentAccountChange(new ChangeEvent(this, TradeSession.Property.currentAccount, null, tradeSession.getCurrentAccount()));

        // While working-only is on, the filter reads the shown rows. Turning it off stops the
        // filter instead of giving it an empty source.
        addObserver(Property.showWorkingOnly, event -> {
            if (showWorkingOnly) {
                workingOnlyFilter.setSource(watchlistUnderlyingEntries);
            } else {
                workingOnlyFilter.stop();
            }
        });
        // A different watchlist makes the filter's earlier result stale.
        addObserver(Property.selectedWatchlist, event -> workingOnlyFilter.clear());

        // A before-observer runs while getSelectedUnderlyingQuote() still returns the old quote,
        // so that quote is released before the selection changes.
        addBeforeObserver(Property.selectedUnderlyingSecurity, event -> {
            UnderlyingQuote quote = getSelectedUnderlyingQuote();
            if (null == quote) {
                return;
            }
            quoteService.unsubscribeQuote(quote);
        });
        // Order matters here. Preferences are restored first, and the futures contract is set
        // before the quote step because getPriceStepConfig reads getFuturesContract(). A null
        // selection only clears the contract and leaves the old quote, tradable flag and price
        // step config in place.
        addObserver(Property.selectedUnderlyingSecurity, event -> {
            Security security = getSelectedUnderlyingSecurity();
            if (null == security) {
                setFuturesContract(null);
                return;
            }
            restorePreferences(security);
            if (null != futuresContractHelper) {
                FuturesContract contract = lookupFuturesContract(this.selectedUnderlyingSecurity);
                setFuturesContract(contract);
            } else {
                setFuturesContract(null);
            }

            // Only an UnderlyingQuote can drive the ladder. If the security is not tradable, the
            // ladder still shows the quote but falls back to the equity options price steps.
            Quote quote = quoteService.getQuote(security);
            if (quote instanceof UnderlyingQuote) {
                setSelectedUnderlyingQuote((UnderlyingQuote) quote);
                if (TradableUtil.isUnderlyingTradable(security)) {
                    setPriceStepConfig(PriceStepConfigUtil.getPriceStepConfig(security, getFuturesContract(), false));
                    setUnderlyingTradable(true);
                } else {
                    setPriceStepConfig(PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT);
                    setUnderlyingTradable(false);
                }
            } else {
                // Any other kind of quote is released right away and the ladder is marked
                // untradable.
                quoteService.unsubscribeQuote(quote);
                setSelectedUnderlyingQuote(null);
                setPriceStepConfig(PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT);
                setUnderlyingTradable(false);
            }
            // The selected underlying always gets a row, even when it is not in the watchlist.
            translateCreateAndAdd(security);
            scheduleUpdateSelectedPositionEntry();
        });
        // The ladder works on a single leg: the first leg of the order, or null when the order is
        // null or empty.
        addObserver(Property.orderEntry, event -> {
            OrderEntry orderEntry = getOrderEntry();
            setOrderEntryLeg(OrderEntryUtil.isEmpty(orderEntry) ? null : orderEntry.getFirstLeg());
        });
        // Held in a field so the same instance can be removed from the previous position entry in
        // the before-observer below.
        positionQuantityObserver = event -> {
            updateDeltaEtfEquivalent();
        };
        // The quantity observer moves with the selection: it is removed from the old entry before
        // the change and added to the new one after it, then the ETF equivalent is recomputed. A
        // null entry still leads to a recompute.
        addBeforeObserver(Property.selectedPositionEntry, event -> {
            PositionEntry selectedPositionEntry = getSelectedPositionEntry();
            if (null == selectedPositionEntry) {
                return;
            }
            selectedPositionEntry.removeObserver(PositionEntry.Property.quantity, positionQuantityObserver);
        });
        addObserver(Property.selectedPositionEntry, event -> {
            PositionEntry selectedPositionEntry = getSelectedPositionEntry();
            if (null != selectedPositionEntry) {
                selectedPositionEntry.addObserver(PositionEntry.Property.quantity, positionQuantityObserver);
            }
            updateDeltaEtfEquivalent();
        });
        // Applies the current linkToGlobalSymbol setting once at construction and again whenever
        // it changes.
        activeTraderPreference.addObserver(ActiveTraderPreferences.Property.linkToGlobalSymbol, linkToGlobalSymbolObserver);
        updateLinkToGlobalSymbolState();
    }

    /**
     * The security must be non-null, because the lookup reads its symbol directly.
     */
    @Nullable
    public FuturesContract lookupFuturesContract(Security security) {
        return futuresContractHelper.getContract(security.getSymbol());
    }

    /**
     * Pushes this ladder's selected underlying to the app-wide selection. A null selection is not
     * pushed. The event argument is ignored, which lets it be called with null to sync at once.
     */
    private final Observer<ChangeEvent> linkToSelectedSecurityManagerObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            Security selectedUnderlyingSecurity = getSelectedUnderlyingSecurity();
            if (null == selectedUnderlyingSecurity) {
                return;
            }
            ActiveTraderUnderlyingEntryManager.this.selectedSecurityManager.setSelectedSecurity(selectedUnderlyingSecurity);
        }
    };
    private final SelectedSecurityManager selectedSecurityManager;
    /**
     * Tracks whether the observer above is registered, so toggling the preference never adds it
     * twice or removes it when absent.
     */
    private boolean linkToSelectedSecurityManagerAdded = false;
    private final Observer<ChangeEvent> linkToGlobalSymbolObserver = event -> updateLinkToGlobalSymbolState();

    /**
     * When linking turns on, the observer is registered and run once so the global selection
     * matches right away. When linking turns off, it is removed and the global selection is left
     * as it is.
     */
    private void updateLinkToGlobalSymbolState() {
        if (activeTraderPreference.isLinkToGlobalSymbol()) {
            if (!linkToSelectedSecurityManagerAdded) {
                addObserver(Property.selectedUnderlyingSecurity, linkToSelectedSecurityManagerObserver);
                linkToSelectedSecurityManagerObserver.observe(null);
                linkToSelectedSecurityManagerAdded = true;
            }
        } else if (linkToSelectedSecurityManagerAdded) {
            removeObserver(Property.selectedUnderlyingSecurity, linkToSelectedSecurityManagerObserver);
            linkToSelectedSecurityManagerAdded = false;
        }
    }

    /**
     * Reads the futuresContract field as it is at call time. It runs when the selected position
     * entry changes or that entry's quantity changes.
     */
    private void updateDeltaEtfEquivalent() {
        PositionEntry positionEntry = getSelectedPositionEntry();
        double etfEquiv = DeltaUtil.calcEtfEquivalent(positionEntry, futuresContract);
        setDeltaEtfEquivalent(etfEquiv);
    }

    /**
     * Futures use the saved quantity step for this underlying and fall back to the global futures
     * increment when none is saved. Every other asset uses the global stock increment, and any
     * saved value is ignored.
     */
    private void restorePreferences(Security security) {
        ActiveTraderUnderlyingPreference underlyingPreference = activeTraderPreference.getUnderlyingPreference(security);
        setPriceOffsetMultiplier(underlyingPreference);
        setPriceStepMultiplier(underlyingPreference.getPriceStepMultiplier());
        setZoomLevel(underlyingPreference.getZoomLevel());
        if (security.getAssetType().isFutures()) {
            Integer quantityStep = underlyingPreference.getQuantityStep();
            setQuantityStep(null == quantityStep ? preference.getFutureOrderQuantityIncrement() : quantityStep);
        } else {
            setQuantityStep(preference.getStockOrderQuantityIncrement());
        }
    }

    /**
     * Only persists the value while safety is on, and leaves the current multiplier unchanged.
     * With safety off the call has no effect.
     */
    public void setPreferredPriceOffsetMultiplier(int priceOffsetMultiplier) {
        Security underlyingSecurity = getSelectedUnderlyingSecurity();
        ActiveTraderUnderlyingPreference underlyingPreference = activeTraderPreference.getUnderlyingPreference(underlyingSecurity);
        if (orderEntryHelper.isSafetyOn()) {
            underlyingPreference.setPriceOffsetMultiplier(priceOffsetMultiplier);
        }
    }

    /**
     * @return The default price offset for the currently selected security.
     */
    public int getSelectedSecurityDefaultPriceOffset() {
        Security security = getSelectedUnderlyingSecurity();
        return getDefaultPriceOffset(security);
    }

    /**
     * A null security falls through to the stock list. Futures read the futures list at the same
     * index.
     */
    public static int getDefaultPriceOffset(Security security) {
        if (null != security && security.getAssetType().isFutures()) {
            return PreferenceUtil.FUTURE_PRICE_OFFSET_MULTIPLIERS.get(DEFAULT_PRICE_OFFSET_INDEX);
        }
        return PreferenceUtil.STOCK_PRICE_OFFSET_MULTIPLIERS.get(DEFAULT_PRICE_OFFSET_INDEX);
    }

    /**
     * Normalizes futures securities through the futures contract helper.
     * @param security The security to translate.
     * @return A normalized security. If the security does not need translation, it is returned as-is. If it does, the mapped security is returned.
     */
    Security translate(Security security) {
        if (null == futuresContractHelper ||
                AssetType.FUTURES != security.getAssetType()) {
            return security;
        }
        return futuresContractHelper.getMappedSecurity(security);
    }

    @Nullable
    ActiveTraderUnderlyingEntry lookupAccountEntry(Security underlyingSecurity) {
        return accountUnderlyingEntries.findByKey(underlyingSecurity);
    }

    /**
     * Creates the row on first use with a quote from the quote service. That quote is released
     * later by releaseAccountEntries when the account changes or the manager is torn down.
     */
    ActiveTraderUnderlyingEntry lookupAccountEntryOrCreate(Security underlyingSecurity) {
        ActiveTraderUnderlyingEntry entry = accountUnderlyingEntries.findByKey(underlyingSecurity);
        if (null == entry) {
            entry = new ActiveTraderUnderlyingEntry(underlyingSecurity, quoteService.getQuote(underlyingSecurity));
            accountUnderlyingEntries.add(entry);
        }
        return entry;
    }

    /**
     * A null security yields null and adds nothing. The row is shared with the account map and
     * added to the shown rows only if its translated key is missing.
     */
    private ActiveTraderUnderlyingEntry translateCreateAndAdd(Security selectedUnderlyingSecurity) {
        if (null == selectedUnderlyingSecurity) {
            return null;
        }
        Security translated = translate(selectedUnderlyingSecurity);
        ActiveTraderUnderlyingEntry entry = lookupAccountEntryOrCreate(translated);
        if (!watchlistUnderlyingEntries.containsKey(translated)) {
            watchlistUnderlyingEntries.add(entry);
        }
        return entry;
    }

    void scheduleUpdateSelectedPositionEntry() {
        updateSelectedPositionEntry.schedule();
    }

    /**
     * Takes the stock position of the selected underlying in the current account, or null when
     * there is no account or no entry. An order built for a different underlying is dropped. The
     * limit and stop lists are set before workingOrderStatuses because only that setter fires an
     * event, so its observers see all three lists already updated.
     */
    private void updateSelectedPositionEntry() {
        Security key = getSelectedUnderlyingSecurity();
        if (null == key) {
            setSelectedPositionEntry(null);
            return;
        }
        Account currentAccount = tradeSession.getCurrentAccount();
        UnderlyingPositionEntries positionEntries = null == currentAccount ? null : currentAccount.getUnderlyingPositionsMap().findByKey(key);
        setSelectedPositionEntry(null == positionEntries ? null : positionEntries.getStock());
        OrderEntry orderEntry = getOrderEntry();
        if (null != orderEntry && !key.equals(orderEntry.getUnderlyingSecurity())) {
            setOrderEntry(null);
        }
        ActiveTraderUnderlyingEntry rowEntry = watchlistUnderlyingEntries.findByKey(key);
        if (null == rowEntry) {
            setWorkingStopOrderStatuses(null);
            setWorkingLimitOrderStatuses(null);
            setWorkingOrderStatuses(null);
        } else {
            setWorkingStopOrderStatuses(rowEntry.getWorkingStopOrders());
            setWorkingLimitOrderStatuses(rowEntry.getWorkingLimitOrders());
            setWorkingOrderStatuses(rowEntry.getWorkingOrders());
        }
    }

    /**
     * Does not clear accountUnderlyingEntries; the caller does that after release. The filter and
     * working-orders manager are torn down before the quotes are released.
     */
    private void releaseAccountEntries() {
        if (null != positionEntryFilter) {
            positionEntryFilter.tearDown();
        }
        if (null != workingOrdersManager) {
            workingOrdersManager.tearDown();
        }
        positionEntryFilter = null;
        workingOrdersManager = null;
        for (ActiveTraderUnderlyingEntry entry : accountUnderlyingEntries) {
            quoteService.unsubscribeQuote(entry.getQuote());
        }
    }

    /**
     * Old helpers are released only when an old account existed. Clearing the account rows before
     * the watchlist is reset makes the rebuilt shown rows fresh objects tied to the new account.
     */
    private void handleCurrentAccountChange(ChangeEvent event) {
        Account oldAccount = (Account) event.getOldValue();
        if (null != oldAccount) {
            releaseAccountEntries();
        }

        accountUnderlyingEntries.clear();
        Account newAccount = (Account) event.getNewValue();
        if (null != newAccount) {
            positionEntryFilter = new ActiveTraderUnderlyingPositionEntryFilter(newAccount.getUnderlyingPositionsMap(), this);
            workingOrdersManager = new ActiveTraderWorkingOrdersManager(newAccount.getOrderStatuses(), this);
        }

        Watchlist selectedWatchlist = getSelectedWatchlist();
        // Setting null and then the same watchlist tears down and rebuilds its rows. Observers see
        // two selectedWatchlist changes, and each one clears the working-only filter.
        setSelectedWatchlist(null);
        setSelectedWatchlist(selectedWatchlist);
        // With no watchlist only the selected underlying's row exists, so it is rebuilt here.
        if (null == selectedWatchlist) {
            watchlistUnderlyingEntries.clear();
            translateCreateAndAdd(getSelectedUnderlyingSecurity());
        }
        // Runs after the rows are rebuilt so the refresh finds the new rows. Any order in progress
        // belongs to the old account and is dropped.
        scheduleUpdateSelectedPositionEntry();
        setOrderEntry(null);
    }

    public ArrayProxyMap<Security,ActiveTraderUnderlyingEntry> getUnderlyingEntries() {
        return watchlistUnderlyingEntries;
    }

    @Nullable
    public Watchlist getSelectedWatchlist() {
        return selectedWatchlist;
    }

    /**
     * The event is built before teardown so observers get the old value. There is no equality
     * check, so setting the same watchlist again still rebuilds its rows.
     */
    public void setSelectedWatchlist(@Nullable Watchlist selectedWatchlist) {
        ChangeEvent event = willTrigger(Property.selectedWatchlist, this.selectedWatchlist, selectedWatchlist);
        tearDownSelectedWatchlist();
        this.selectedWatchlist = selectedWatchlist;
        setupSelectedWatchlist();
        trigger(event);
    }

    /**
     * Detaching the source before clearing keeps the observer from sending removal callbacks into
     * a map that is about to be emptied.
     */
    private void tearDownSelectedWatchlist() {
        if (null == selectedWatchlist) {
            return;
        }
        watchlistObserver.setSource(null, true);
        watchlistUnderlyingEntries.clear();
    }

    /**
     * Attaching the source adds rows for the watchlist's securities, and the selected underlying
     * is then given a row as well.
     */
    private void setupSelectedWatchlist() {
        if (null == selectedWatchlist) {
            return;
        }
        watchlistObserver.setSource(selectedWatchlist, true);
        Security selectedUnderlyingSecurity = getSelectedUnderlyingSecurity();
        translateCreateAndAdd(selectedUnderlyingSecurity);
    }

    @Nullable
    public PositionEntry getSelectedPositionEntry() {
        return selectedPositionEntry;
    }

    private void setSelectedPositionEntry(@Nullable PositionEntry selectedPositionEntry) {
        ChangeEvent event = willTrigger(Property.selectedPositionEntry, this.selectedPositionEntry, selectedPositionEntry);
        this.selectedPositionEntry = selectedPositionEntry;
        trigger(event);
    }

    @Nullable
    public Security getSelectedUnderlyingSecurity() {
        return selectedUnderlyingSecurity;
    }

    /**
     * Equality is checked against the value as passed in, before normalization. A futures security
     * whose symbol equals its root symbol is swapped for the security mapped from it.
     */
    public void setSelectedUnderlyingSecurity(@Nullable Security selectedUnderlyingSecurity) {
        if (Objects.equals(this.selectedUnderlyingSecurity, selectedUnderlyingSecurity)) {
            return;
        }
        if (
                // Normalize futures securities that were looked up by their root symbol
                (null != selectedUnderlyingSecurity &&
                        selectedUnderlyingSecurity.getAssetType().isFutures() &&
                        selectedUnderlyingSecurity.getRootSymbol().equals(selectedUnderlyingSecurity.getSymbol()))) {
            selectedUnderlyingSecurity = translate(selectedUnderlyingSecurity);
        }
        ChangeEvent event = willTrigger(Property.selectedUnderlyingSecurity, this.selectedUnderlyingSecurity, selectedUnderlyingSecurity);
        this.selectedUnderlyingSecurity = selectedUnderlyingSecurity;
        trigger(event);
    }

    public UnderlyingQuote getSelectedUnderlyingQuote() {
        return selectedUnderlyingQuote;
    }

    /**
     * Compares by identity, so an equal but distinct quote object still fires an event.
     */
    private void setSelectedUnderlyingQuote(UnderlyingQuote selectedUnderlyingQuote) {
        if (this.selectedUnderlyingQuote == selectedUnderlyingQuote) {
            return;
        }
        ChangeEvent event = willTrigger(Property.selectedUnderlyingQuote, this.selectedUnderlyingQuote, selectedUnderlyingQuote);
        this.selectedUnderlyingQuote = selectedUnderlyingQuote;
        trigger(event);
    }

    public int getQuantityStep() {
        return quantityStep;
    }

    public void setQuantityStep(int quantityStep) {
        ChangeEvent event = willTrigger(Property.quantityStep, this.quantityStep, quantityStep);
        this.quantityStep = quantityStep;
        trigger(event);
    }

    public PriceStepConfig getPriceStepConfig() {
        return priceStepConfig;
    }

    private void setPriceStepConfig(PriceStepConfig priceStepConfig) {
        ChangeEvent event = willTrigger(Property.priceStepConfig, this.priceStepConfig, priceStepConfig);
        this.priceStepConfig = priceStepConfig;
        trigger(event);
    }

    public int getPriceStepMultiplier() {
        return priceStepMultiplier;
    }

    /**
     * Values below 1 are rejected before any event is built, so the stored value stays unchanged.
     */
    public void setPriceStepMultiplier(int priceStepMultiplier) {
        if (priceStepMultiplier < 1) {
            throw new IllegalArgumentException("priceStepMultiplier must be >= 1");
        }
        ChangeEvent event = willTrigger(Property.priceStepMultiplier, this.priceStepMultiplier, priceStepMultiplier);
        this.priceStepMultiplier = priceStepMultiplier;
        trigger(event);
    }

    public int getPriceOffsetMultiplier() {
        return priceOffsetMultiplier;
    }

    /**
     * Negative values are rejected; 0 means no offset, the value forced while safety is off.
     */
    public void setPriceOffsetMultiplier(int priceOffsetMultiplier) {
        if (priceOffsetMultiplier < 0) {
            throw new IllegalArgumentException("priceOffsetMultiplier must be >= 0");
        }
        ChangeEvent event = willTrigger(Property.priceOffsetMultiplier, this.priceOffsetMultiplier, priceOffsetMultiplier);
        this.priceOffsetMultiplier = priceOffsetMultiplier;
        trigger(event);
    }

    private static final Integer NO_PRICE_OFFSET = 0;

    /**
     * With safety off the result is always 0. With safety on a saved value is used as is. With
     * safety on and nothing saved, the default for the selected security is used, for example
     * entry 2 of the futures list when a futures security is selected.
     */
    private void setPriceOffsetMultiplier(ActiveTraderUnderlyingPreference preference) {
        Integer priceOffsetMultiplier = orderEntryHelper.isSafetyOn() ? preference.getPriceOffsetMultiplier() : NO_PRICE_OFFSET;
        setPriceOffsetMultiplier(null == priceOffsetMultiplier ? getSelectedSecurityDefaultPriceOffset() : priceOffsetMultiplier);
    }

    @Nullable
    public OrderEntry getOrderEntry() {
        return orderEntry;
    }

    /**
     * Clearing the order also drops any pending edit intent. This is done before trigger, so
     * observers never see a null order alongside a stale edit target.
     */
    public void setOrderEntry(@Nullable OrderEntry orderEntry) {
        ChangeEvent event = willTrigger(Property.orderEntry, this.orderEntry, orderEntry);
        this.orderEntry = orderEntry;
        if (null == orderEntry) {
            editOrderStatus = null;
        }
        trigger(event);
    }

    @Nullable
    public OrderEntryLeg getOrderEntryLeg() {
        return orderEntryLeg;
    }

    private void setOrderEntryLeg(@Nullable OrderEntryLeg orderEntryLeg) {
        ChangeEvent event = willTrigger(Property.orderEntryLeg, this.orderEntryLeg, orderEntryLeg);
        this.orderEntryLeg = orderEntryLeg;
        trigger(event);
    }

    @Nullable
    public BouleArray<OrderStatus> getWorkingOrderStatuses() {
        return workingOrderStatuses;
    }

    private void setWorkingOrderStatuses(@Nullable BouleArray<OrderStatus> workingOrderStatuses) {
        ChangeEvent event = willTrigger(Property.workingOrderStatuses, this.workingOrderStatuses, workingOrderStatuses);
        this.workingOrderStatuses = workingOrderStatuses;
        trigger(event);
    }

    public BouleArray<OrderStatus> getWorkingLimitOrderStatuses() {
        return workingLimitOrderStatuses;
    }

    /**
     * Stores without firing an event. updateSelectedPositionEntry sets this list before
     * workingOrderStatuses for that reason.
     */
    public void setWorkingLimitOrderStatuses(BouleArray<OrderStatus> workingLimitOrderStatuses) {
        this.workingLimitOrderStatuses = workingLimitOrderStatuses;
    }

    public BouleArray<OrderStatus> getWorkingStopOrderStatuses() {
        return workingStopOrderStatuses;
    }

    public void setWorkingStopOrderStatuses(BouleArray<OrderStatus> workingStopOrderStatuses) {
        this.workingStopOrderStatuses = workingStopOrderStatuses;
    }

    public boolean isUnderlyingTradable() {
        return isUnderlyingTradable;
    }

    private void setUnderlyingTradable(boolean isUnderlyingTradable) {
        ChangeEvent event = willTrigger(Property.isUnderlyingTradable, this.isUnderlyingTradable, isUnderlyingTradable);
        this.isUnderlyingTradable = isUnderlyingTradable;
        trigger(event);
    }

    public ActiveTraderZoomLevel getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(ActiveTraderZoomLevel zoomLevel) {
        ChangeEvent event = willTrigger(Property.zoomLevel, this.zoomLevel, zoomLevel);
        this.zoomLevel = zoomLevel;
        trigger(event);
    }

    public ActiveTraderOrderEntryMutator getMutator() {
        return mutator;
    }

    public ActiveTraderOrderEntryHelper getOrderEntryHelper() {
        return orderEntryHelper;
    }

    /**
     * Only meaningful while showWorkingOnly is on, since the filter is stopped otherwise.
     */
    public BouleArray<ActiveTraderUnderlyingEntry> getWorkingOnlySource() {
        return workingOnlyFilter.getResult();
    }

    public boolean isShowWorkingOnly() {
        return showWorkingOnly;
    }

    /**
     * Returns early when unchanged, so the observer above does not re-set the filter's source.
     */
    public void setShowWorkingOnly(boolean showWorkingOnly) {
        if (this.showWorkingOnly == showWorkingOnly) {
            return;
        }
        ChangeEvent event = willTrigger(Property.showWorkingOnly, this.showWorkingOnly, showWorkingOnly);
        this.showWorkingOnly = showWorkingOnly;
        trigger(event);
    }

    /**
     * Detaches the watchlist source and stops the filter before releasing account rows and
     * helpers. The selected quote is released last, because it was obtained separately from the
     * row quotes.
     */
    @Override
    public void tearDown() {
        super.tearDown();
        watchlistObserver.setSource(null, true);
        workingOnlyFilter.stop();
        activeTraderPreference.removeObserver(ActiveTraderPreferences.Property.linkToGlobalSymbol, linkToGlobalSymbolObserver);
        tradeSession.removeObserver(TradeSession.Property.currentAccount, weakCurrentAccountObserver);
        releaseAccountEntries();
        UnderlyingQuote quote = getSelectedUnderlyingQuote();
        if (null != quote) {
            quoteService.unsubscribeQuote(quote);
        }
    }

    public OrderStatus getEditOrderStatus() {
        return editOrderStatus;
    }

    /**
     * Stores the edit target without firing an event. It is cleared again by setOrderEntry(null).
     */
    public void setEditOrderStatus(OrderStatus editOrderStatus) {
        this.editOrderStatus = editOrderStatus;
    }

    @Nullable
    public FuturesContract getFuturesContract() {
        return futuresContract;
    }

    public void setFuturesContract(@Nullable FuturesContract futuresContract) {
        ChangeEvent event = willTrigger(Property.futuresContract, this.futuresContract, futuresContract);
        this.futuresContract = futuresContract;
        trigger(event);
    }

    public double getDeltaEtfEquivalent() {
        return deltaEtfEquivalent;
    }

    /**
     * Set from updateDeltaEtfEquivalent, and may be NaN again when there is no position to compute
     * from.
     */
    public void setDeltaEtfEquivalent(double deltaEtfEquivalent) {
        ChangeEvent event = willTrigger(Property.deltaEtfEquivalent, this.deltaEtfEquivalent, deltaEtfEquivalent);
        this.deltaEtfEquivalent = deltaEtfEquivalent;
        trigger(event);
    }

    public ActiveTraderPricingState getPricingState() {
        return pricingState;
    }
}
