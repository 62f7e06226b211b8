package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.LegacyBouleBooleanProperty;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.net.AppSession;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.orderEntry.util.OrderEntryValidation;
import com.cylania.parser.QuantityUtil;
import com.cylania.preference.ui.OrderEntryViewPreferences;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.CloseAtProfitPercentService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.BelongsToAccount;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityComparators;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.trade.service.PositionClosingService;
import com.cylania.trade.util.PositionClosingUtil;
import com.cylania.trade.util.PositionOrderEntryLegActionUtil;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.TimeInForceUtil;
import com.cylania.trade.util.UnderlyingUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.StructureChangedEvent;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.ui.orderEntry.util.TradableUtil;
import com.cylania.util.ArrayProxy;
import com.cylania.util.NumericFindingMode;
import com.cylania.util.RequestState;
import com.cylania.util.SessionScope;
import com.cylania.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;
import tasty.common.util.SetUtil;
import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;

/**
 * Holds the current order ticket entry and keeps its derived flags, sorted legs and pricing lock
 * in sync. Flows that start from orders or positions switch underlying and account first, then set
 * the entry once the option chain has loaded.
 */
@SessionScope
public class OrderEntryManager extends BouleObject {

    private static final int DEFAULT_CRYPTO_NOTIONAL_VALUE = 100;

    /**
     * Caps the legs of one entry and sizes sortedLegs. Event contracts are limited to one leg in
     * updateOrderEntryMeta.
     */
    public static final int MAX_LEGS = 4;

    @JsType
    public enum Property implements Key {
        isEditOrder,
        canAddLeg,
        canRemoveLegs,
        canAddStockLeg,
        orderEntry,
        orderEntryEmpty,
        disableOptionLegControls,
        usePriceEffectOverride,
        disableOptionStrategyBuilder
    }

    private final MarketChangedTracker marketChangedTracker;
    private final StructureChangedTracker structureChangedTracker;
    private final OrderEntryLoadingState loadingState;
    private final OrderEntryUndoRedoState undoRedoState;
    private final OrderEntryLegHelper legHelper;
    private final OrderEntryPricingState pricingState;
    private final OrderEntryTimeInForceState timeInForceState;
    private final OrderEntryPriceStepHelper priceStepHelper;
    private final OrderEntryPreferenceHelper preferenceHelper;
    private final OrderEntryOptionChainState optionChainState;
    private final OrderEntryService orderEntryService;
    private final PositionClosingService positionClosingService;

    private final TradeSession tradeSession;
    private final AppSession appSession;
    private final ScheduleOnce sortedLegsUpdater;

    private final ArrayProxy<OrderEntryLeg> sortedLegs = new ArrayProxy<>(MAX_LEGS);
    private final OrderEntryBuildHelper orderEntryBuildHelper;
    private final OrderEntryStatusMonitor orderEntryStatusMonitor;
    private final FuturesContractHelper.Wrapped futuresContractHelper;
    private final OrderStatusesMonitor orderStatusesMonitor;
    private final Observer<ChangeEvent> limitPriceObserver;
    private final WeakObserver<ChangeEvent> weakLimitPriceObserver;

    private final BouleProperty<OrderEntry> orderEntry = new BouleProperty<>(this, Property.orderEntry);
    private final BouleBooleanProperty orderEntryEmpty =
        new BouleBooleanProperty(this, Property.orderEntryEmpty, true);
    private OrderStatus editOrderStatus;
    private final LegacyBouleBooleanProperty canAddStockLeg =
        new LegacyBouleBooleanProperty(this, Property.canAddStockLeg, true);
    private final LegacyBouleBooleanProperty canAddLeg =
        new LegacyBouleBooleanProperty(this, Property.canAddLeg, true);
    private final LegacyBouleBooleanProperty canRemoveLegs =
        new LegacyBouleBooleanProperty(this, Property.canRemoveLegs, false);
    /**
     * See the structure change observer; true means the next structure change keeps the limit
     * price lock.
     */
    private boolean ignoreStructureChangePriceUnlock = false;
    /**
     * forceOrder and cancellableOrder are read when a new order is sent and restored to their
     * defaults once forceOrder returns.
     */
    private boolean forceOrder = false;
    private boolean cancellableOrder = true;
    private boolean orderSubmissionInFlight = false;

    private final RunLoopUpdater disableOptionLegControlsUpdater;
    private final BouleBooleanProperty disableOptionLegControls =
        new BouleBooleanProperty(this, Property.disableOptionLegControls);

    private final BouleBooleanProperty usePriceEffectOverride =
        new BouleBooleanProperty(this, Property.usePriceEffectOverride, false);

    private final BouleBooleanProperty disableOptionStrategyBuilder =
        new BouleBooleanProperty(this, Property.disableOptionStrategyBuilder);
    private final RunLoopUpdater disableOptionStrategyBuilderUpdater;

    // ----------------------------------------------------------------------

    @Inject
    public OrderEntryManager(OrderEntryPricingState pricingState,
                             MarketChangedTracker marketChangedTracker,
                             StructureChangedTracker structureChangedTracker,
                             OrderEntryLoadingState loadingState,
                             OrderEntryUndoRedoState undoRedoState,
                             OrderEntryLegHelper legHelper,
                             OrderEntryTimeInForceState timeInForceState,
                             OrderEntryPriceStepHelper priceStepHelper,
                             OrderEntryPreferenceHelper preferenceHelper,
                             OrderEntryOptionChainState optionChainState,
                             OrderEntryService orderEntryService,
                             PositionClosingService positionClosingService,
                             TradeSession tradeSession,
                             AppSession appSession,
                             RunLoop runLoop,
                             OrderEntryBuildHelper orderEntryBuildHelper,
                             OrderEntryStatusMonitor orderEntryStatusMonitor,
                             FuturesContractHelper.Wrapped futuresContractHelper,
                             OrderStatusesMonitor orderStatusesMonitor) {
        this.marketChangedTracker = marketChangedTracker;
        this.structureChangedTracker = structureChangedTracker;
        this.loadingState = loadingState;
        this.undoRedoState = undoRedoState;
        this.legHelper = legHelper;
        this.pricingState = pricingState;
        this.timeInForceState = timeInForceState;
        this.priceStepHelper = priceStepHelper;
        this.preferenceHelper = preferenceHelper;
        this.optionChainState = optionChainState;
        this.orderEntryService = orderEntryService;
        this.positionClosingService = positionClosingService;
        this.tradeSession = tradeSession;
        this.appSession = appSession;
        this.orderEntryBuildHelper = orderEntryBuildHelper;
        this.orderEntryStatusMonitor = orderEntryStatusMonitor;
        this.futuresContractHelper = futuresContractHelper;
        this.orderStatusesMonitor = orderStatusesMonitor;

        // Coalesces any number of structure changes in one run loop pass into a single sort. The
        // sort works on a copy, so the order entry's own leg order is untouched. This is also the
        // only place orderEntryEmpty is updated, so it lags the entry until this task has run.
        sortedLegsUpdater = runLoop.scheduleOnce(() -> {
            OrderEntry orderEntry = getOrderEntry();
            if (null == orderEntry || orderEntry.getLegs().isEmpty()) {
                sortedLegs.setAll(Collections.emptyList());
                setOrderEntryEmpty(true);
            } else {
                List<OrderEntryLeg> legs = new ArrayList<>(orderEntry.getLegs());
                SecurityComparators.sort(legs);
                sortedLegs.setAll(legs);
                setOrderEntryEmpty(false);
            }
        });

        loadingState.addObserver(OrderEntryLoadingState.Property.ready, event -> {
            if (loadingState.isReady()) {
                onReady();
            }
        });

        // The ready observer only fires on a change, so a state that is already ready is handled
        // here. It is deferred to the next run loop pass because onReady sets the order entry, and
        // the orderEntry observer that wires the trackers is only registered further down this
        // constructor.
        if (loadingState.isReady()) {
            runLoop.next(this::onReady);
        }

        structureChangedTracker.addObserver(event -> {
            OrderEntry orderEntry = getOrderEntry();
            usePriceEffectOverride.setValue(null != orderEntry && orderEntry.shouldUsePriceEffectOverride());

            OrderStatus editOrderStatus = getEditOrderStatus();
            if (null == editOrderStatus || !editOrderStatus.isPartOfComplexOrder()) {
                // Leg actions of an edited order that is part of a complex order are left unchanged.
                PositionOrderEntryLegActionUtil.updateLegActions(
                    tradeSession.getCurrentAccount(),
                    orderEntry,
                    false
                );
            }
            // This flag is one-shot. The first structure change after editOrder, duplicateOrder,
            // duplicatePublicOrder or a close-at-profit consumes it, so the limit price those
            // flows lock survives the structure change caused by loading the new entry. Later
            // structure changes unlock as usual.
            if (ignoreStructureChangePriceUnlock) {
                setIgnoreStructureChangePriceUnlock(false);
            }
            else if (null == orderEntry || !orderEntry.isStockOnly()) {
                // A change that includes the order type keeps the lock, and stock-only orders are
                // never unlocked here.
                if (!event.contains(StructureChangedEvent.ChangeType.OrderType)) {
                    pricingState.setLimitPriceLocked(false);
                }
            }
            updateOrderEntryMeta(orderEntry);
            sortedLegsUpdater.schedule();
        });

        tradeSession.addObserver(TradeSession.Property.currentAccount, event -> {
            OrderEntry orderEntry = getOrderEntry();
            Account currentAccount = tradeSession.getCurrentAccount();
            if (null == orderEntry || null == currentAccount) {
                return;
            }
            PositionOrderEntryLegActionUtil.updateLegActions(currentAccount, orderEntry, false);
        });

        optionChainState.addObserver(OrderEntryOptionChainState.Property.optionChainType, event -> {
            // Only a switch between two non-null types resets. The first assignment from null
            // keeps the entry. A real switch clears it, because addOrderLeg rejects options whose
            // chain type differs from the selected one.
            if (null != event.getNewValue() && null != event.getOldValue()) {
                if (event.getNewValue() != event.getOldValue()) {
                    resetStates();
                }
            }
        });

        // Kept in a field so the observer stays reachable for the manager's lifetime. Order
        // entries are only given the weak wrapper.
        limitPriceObserver = event -> {
            pricingState.enforceLowestLimitPrice();
        };
        weakLimitPriceObserver = new WeakObserver<>(limitPriceObserver);
        addObserver(Property.orderEntry, event -> {
            // Detaches from the replaced entry, so limit price edits on an abandoned entry no
            // longer enforce against the shared pricing state.
            if (null != event.getOldValue()) {
                ((OrderEntry) event.getOldValue()).removeObserver(OrderEntry.Property.limitPrice, weakLimitPriceObserver);
            }
            OrderEntry orderEntry = getOrderEntry();
            if (null != orderEntry) {
                orderEntry.addObserver(OrderEntry.Property.limitPrice, weakLimitPriceObserver);
                pricingState.enforceLowestLimitPrice();
            }

            // The trackers always follow the current entry. A null entry is passed on too, so they
            // stop tracking the old one.
            structureChangedTracker.setOrderEntry(orderEntry);
            marketChangedTracker.setOrderEntry(orderEntry);
            timeInForceState.setOrderEntry(orderEntry);
        });

        orderStatusesMonitor.addObserver(OrderStatusState.CANCELED, event -> {
            // Cancelling the order being edited, matched by order number, leaves edit mode and
            // clears the ticket.
            if (editOrderStatus != null && event.getOrderStatus().getOrderNumber().equals(editOrderStatus.getOrderNumber())) {
                resetStates();
            }
        });

        // Recomputed whenever option chain presence or canAddLeg changes.
        disableOptionLegControlsUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(() -> {
            setDisableOptionLegControls(!loadingState.isOptionChainPresent() || !getCanAddLeg());
        }))
            .on(loadingState, OrderEntryLoadingState.Property.optionChainPresent)
            .on(this, Property.canAddLeg);

        disableOptionStrategyBuilderUpdater = RunLoopUpdater.wrap(runLoop.scheduleOnce(() -> {
            setDisableOptionStrategyBuilder(
                isEditOrder() || loadingState.isUnderlyingEventContract()
                || !TradableUtil.areOptionsAvailable(getUnderlyingSecurity())
            );
        }))
            .on(loadingState,
                OrderEntryLoadingState.Property.isUnderlyingEventContract,
                OrderEntryLoadingState.Property.optionChainPresent)
            .on(this, Property.isEditOrder);
        // Computes the initial value, since none of the observed properties may change after
        // construction.
        disableOptionStrategyBuilderUpdater.schedule();
    }

    // ----------------------------------------------------------------------
    // Hooks

    private void updateOrderEntryPreferences(OrderEntry orderEntry) {
        // The default time in force is applied only when it is among the options valid for this
        // entry. Otherwise the entry keeps its current one.
        orderEntry.setOrderType(preferenceHelper.getDefaultOrderType());
        TimeInForce defaultTimeInForce =
            preferenceHelper.getDefaultOrderTimeInForce(orderEntry.getUnderlyingSecurity());
        if (defaultTimeInForce != orderEntry.getTimeInForce()) {
            if (TimeInForceUtil.determineTimeInForceOptions(orderEntry).contains(defaultTimeInForce)) {
                orderEntry.setTimeInForce(defaultTimeInForce);
            }
        }
    }

    /**
     * Updates the canAddLeg etc. boolean flags after the OrderEntry
     * has been modified.
     *
     * @param orderEntry
     *     the order entry to check
     */
    protected void updateOrderEntryMeta(OrderEntry orderEntry) {
        // A missing entry or edit mode disables adding and removing legs entirely.
        if (null == orderEntry || isEditOrder()) {
            setCanAddLegPrivate(false);
            setCanRemoveLegsPrivate(false);
            setCanAddStockLegPrivate(false);
            return;
        }
        int legCount = orderEntry.getLegs().size();
        setCanRemoveLegsPrivate(legCount > 0);

        // for underlying event contracts, only permit a single leg.
        setCanAddLegPrivate(loadingState.isUnderlyingEventContract() ?
            legCount < 1 :
            legCount < MAX_LEGS
        );
        // Reads canAddLeg as set just above, so this call must stay after it.
        setCanAddStockLegPrivate(
            getCanAddLeg() && SecurityEntriesUtil.getStockEntry(orderEntry.getLegs()) == null
        );
    }

    // ----------------------------------------------------------------------
    // JS Methods

    /**
     * When <code>underlyingSecurity</code> is not the same underlying,
     * this will set the underlying security in the loading state and resets
     * the order entry to null.
     * Setting it to the same underlying does nothing.
     * Will do nothing when <code>underlyingSecurity</code> is null.
     *
     * @param underlyingSecurity
     *     the security to switch the underlying to
     */
    @JsMethod
    public void switchUnderlyingSecurity(Security underlyingSecurity) {
        // The entry is cleared before the loading state changes. When the loading state becomes
        // ready, onReady then finds no entry and restores one for the new underlying from
        // undo/redo, or builds a fresh one.
        if (null != underlyingSecurity && !UnderlyingUtil.isSameUnderlying(underlyingSecurity, getUnderlyingSecurity())) {
            setOrderEntry(null);
            loadingState.setUnderlyingSecurity(underlyingSecurity);
        }
    }

    /**
     * Sets up the undoRedo states once the OrderEntryLoadingState is ready.
     */
    protected void onReady() {
        if (null != editOrderStatus && !editOrderStatus.getUnderlyingSecurity().equals(loadingState.getUnderlyingSecurity())) {
            // reset edit order status when the edited order belongs to a different underlying
            setEditOrderStatus(null);
        }
        Security underlyingSecurity = loadingState.getUnderlyingSecurity();
        OrderEntry orderEntry = getOrderEntry();
        // The entry is only replaced when it is missing or belongs to another underlying. A
        // readiness change for the same underlying keeps what the user has built.
        if (null == orderEntry || !underlyingSecurity.equals(orderEntry.getUnderlyingSecurity())) {
            undoRedoState.switchUnderlyingSecurity(underlyingSecurity);
            OrderEntry nextEntry = undoRedoState.peek();
            if (null == nextEntry) {
                nextEntry = buildOrderEntry(underlyingSecurity);
            }
            setOrderEntry(nextEntry);
        }
    }

    /**
     * Resets all the order entry states, except for undoRedoState.
     */
    @JsMethod
    public void resetStates() {
        resetStates(buildOrderEntry(null));
    }

    /**
     * Resets all the states, except for undoRedoState, with <code>orderEntry</code>.
     * An order entry in error resets to a new empty order entry.
     *
     * @param orderEntry
     *     the non-null new entry
     */
    public void resetStates(OrderEntry orderEntry) {
        // An entry in error is replaced by a new empty entry instead of being shown.
        if (orderEntry.isError()) {
            resetStates();
            return;
        }
        // Edit mode is cleared before the entry is set. Anything reacting to the new entry, such
        // as updateOrderEntryMeta, then sees non-edit mode. editOrder sets edit mode again after
        // this call.
        setEditOrderStatus(null);
        setOrderEntry(orderEntry);
        // Clears the submission guard so the next placeOrder is accepted.
        orderSubmissionInFlight = false;
    }

    @JsMethod
    public OrderEntry buildOrderEntry(Security underlyingSecurity) {
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.setOrderType(preferenceHelper.getDefaultOrderType());
        TimeInForce timeInForce = preferenceHelper.getDefaultOrderTimeInForce(underlyingSecurity);
        orderEntry.setTimeInForce(timeInForce);
        return orderEntry;
    }

    @JsMethod(name = "buildOrderEntryWithStrategyPlayAndOptionExpiration")
    public RequestState buildOrderEntry(StrategyPlay strategyPlay, OptionExpiration optionExpiration) {
        WrappedRequestState<OrderEntry> result = orderEntryBuildHelper.build(strategyPlay, optionExpiration);
        // The entry is applied only when the build has already completed without an error by the
        // time it returns; a failed build leaves the current entry in place.
        if (result.isCompleted() && !result.isError()) {
            setOrderEntry(result.getValue());
        }
        return result;
    }

    // ----------------------------------------------------------------------
    // Properties with OrderEntry methods

    @JsMethod
    public BouleProperty<OrderEntry> orderEntryProperty() {
        return orderEntry;
    }

    @JsProperty
    public OrderEntry getOrderEntry() {
        return orderEntry.get();
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty orderEntryEmptyProperty() {
        return orderEntryEmpty.getReadOnlyProperty();
    }

    @JsProperty
    public boolean isOrderEntryEmpty() {
        return orderEntryEmpty.getValue();
    }

    private void setOrderEntryEmpty(boolean value) {
        orderEntryEmpty.setValue(value);
    }

    /**
     * Use with caution. This does not do alot of the hooking
     * that happens in `addLeg` etc.
     *
     * @param orderEntry
     *     the entry to set
     */
    @JsProperty
    public void setOrderEntry(OrderEntry orderEntry) {
        this.orderEntry.set(orderEntry);
    }

    // ----------------------------------------------------------------------
    // JS methods that work with the OrderEntry

    /**
     * Adds an entire order structure.
     *
     * @param orderEntry
     *     an order entry that is not null and not empty
     * @return a non-null request state
     */
    @JsMethod
    public RequestState addOrderLegsOrReset(OrderEntry orderEntry, BelongsToAccount belongsToAccount) {
        // Merges the given legs into the current entry when possible. Otherwise the whole entry
        // replaces the current one once its chain has loaded.
        if (null == orderEntry || orderEntry.isEmpty()) {
            return RequestState.error("invalid order entry");
        }

        // ensure that the underlying is all the same
        switchUnderlyingSecurity(orderEntry.getUnderlyingSecurity());

        // add all the legs at once
        OrderEntry current = getOrderEntry();

        OrderEntryLeg firstLeg = orderEntry.getLegs().get(0);
        // Only the first leg is checked against the loaded chain.
        if (!canCloseOrRoll(firstLeg) || !canAddLegsToCurrent(orderEntry, current)) {
            // can't add legs to current
            setCurrentAccountFor(belongsToAccount);
            RequestState requestState = loadChainForEntries(orderEntry.getLegs());
            requestState.addCompleteListener(state -> {
                setOrderEntry(orderEntry);
            });
            return requestState;
        }

        setCurrentAccountFor(belongsToAccount);
        BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
        for (OrderEntryLeg leg : legs) {
            OrderEntryLeg orderEntryLeg;
            OrderEntryLeg existingLeg =
                SecurityEntriesUtil.getEntryForSecurity(current.getLegs(), leg.getSecurity());
            // A leg already in the entry keeps its action and only takes the new quantity. A leg
            // rejected by addOrderLeg is skipped.
            if (null == existingLeg) {
                orderEntryLeg = addOrderLeg(leg.getSecurity(), leg.getAction());
            }
            else {
                orderEntryLeg = existingLeg;
            }
            if (null != orderEntryLeg) {
                orderEntryLeg.setQuantity(leg.getQuantity());
            }
        }

        return RequestState.success();
    }

    /**
     * Example: 2 current legs plus 2 new ones fit MAX_LEGS, while 3 plus 2 do not. Any shared
     * security also refuses the merge.
     */
    boolean canAddLegsToCurrent(OrderEntry other, OrderEntry current) {
        if (sharesAnySecurities(other, current)) {
            return false;
        }
        return current.getLegs().size() + other.getLegs().size() <= MAX_LEGS
            && PositionClosingUtil.canAddClosingLeg(other.getLegs())
            && PositionClosingUtil.canAddClosingLeg(current.getLegs());
    }

    static boolean sharesAnySecurities(OrderEntry newOrderEntry, OrderEntry currentOrderEntry) {
        Set<Security> newSecurities = SecurityEntriesUtil.toSecurities(newOrderEntry.getLegs());
        Set<Security> currentSecurities = SecurityEntriesUtil.toSecurities(currentOrderEntry.getLegs());
        return !SetUtil.intersection(newSecurities, currentSecurities).isEmpty();
    }

    /**
     * Starts a stock only order for <code>security</code>
     *
     * @param security
     *     the non-null security
     * @param action
     *     the optional action to set.
     * @return a RequestState that is complete the order is reset and ready
     */
    @JsMethod
    public RequestState startUnderlyingOnlyOrder(Security security, Action action) {
        return startStockOrder(security, action);
    }

    /**
     * Starts a stock only order for <code>security</code>
     *
     * @param security
     *     the non-null security
     * @param action
     *     the optional action to set.
     * @return a RequestState that is complete the order is reset and ready
     */
    public RequestState startStockOrder(Security security, Action action) {
        // A null security throws. The tradable check uses the mapped underlying.
        Security underlyingSecurity = Objects.requireNonNull(security).getUnderlyingSecurity();
        Security mappedSecurity = futuresContractHelper.getMappedSecurity(underlyingSecurity);

        if (!TradableUtil.isUnderlyingTradable(mappedSecurity)) {
            return RequestState.error("Trading " + security.getSymbol() + " is not supported");
        }

        RequestState requestState = new RequestState();
        switchUnderlyingSecurity(mappedSecurity);
        // wait for the option chain to be ready before building the order
        optionChainState.getReadyState().addCompleteListener(state -> {
            final boolean isCrypto = security.getAssetType().isCrypto();
            // Crypto is built even when the chain did not load. The returned state still mirrors
            // the chain's ready state.
            if (state.isLoaded() || isCrypto) {
                final OrderEntry orderEntry;
                if (isCrypto) {
                    orderEntry = buildCryptoOrder(security, action);
                }
                else {
                    orderEntry = buildOrder(mappedSecurity, action);
                }
                resetStates(orderEntry);
                // Unlocks the price after the reset so the new order is priced afresh.
                pricingState.setLimitPriceLocked(false);
                pricingState.schedule();
            }
            requestState.syncWithAnotherRequest(state);
        });
        return requestState;
    }

    private OrderEntry buildOrder(Security security, Action action) {
        OrderEntry orderEntry = buildOrderEntry(security);
        // Refreshes the flags for the new empty entry before adding its leg. addOrderLeg checks
        // getCanAddLeg, which otherwise still reflects the previous entry, for example one with
        // MAX_LEGS legs.
        updateOrderEntryMeta(orderEntry);
        addOrderLeg(orderEntry, security, action);
        OrderEntryMutationHelper.checkStockOnlyAction(tradeSession.getCurrentAccount(), orderEntry);
        return orderEntry;
    }

    /**
     * action must be non-null. A short crypto order is a market order for the whole held quantity,
     * or zero when nothing is held. Otherwise it is a notional market order with the default
     * notional value.
     */
    private OrderEntry buildCryptoOrder(Security security, Action action) {
        OrderEntry orderEntry = buildOrder(security, action);
        orderEntry.setTimeInForce(TimeInForce.GTC);
        orderEntry.setNotionalValue(DEFAULT_CRYPTO_NOTIONAL_VALUE);
        OrderEntryLeg firstLeg = orderEntry.getFirstLeg();
        if (action.getPositionType() == PositionType.SHORT) {
            orderEntry.setOrderType(OrderType.MARKET);
            PositionEntry positionEntry =
                PositionOrderEntryLegActionUtil.findPositionEntry(tradeSession.getCurrentAccount(), security);
            Quantity quantity = positionEntry != null ? positionEntry.getQuantity() : Quantity.ZERO;
            firstLeg.setQuantity(quantity);
        }
        else {
            orderEntry.setOrderType(OrderType.NOTIONAL_MARKET);
        }
        return orderEntry;
    }

    /**
     * OrderEntry leg is added for the specified security. Adds to the end
     * of the list. When legs without an underlying leg are already present,
     * the quantity is derived from the existing legs.
     *
     * @param security
     *     the security
     * @return <code>null</code> on error, else the newly added OrderEntryLeg
     * @see #canAddLeg
     */
    @JsMethod
    public OrderEntryLeg addOrderLeg(Security security, Action action) {
        return addOrderLeg(getOrderEntry(), security, action);
    }

    /**
     * OrderEntry leg is added for the specified security. Adds to the end
     * of the list. When legs without an underlying leg are already present,
     * the quantity is derived from the existing legs.
     *
     * @param orderEntry
     *     the non-null order entry
     * @param security
     *     the security
     * @return <code>null</code> on error, else the newly added OrderEntryLeg
     * @see #canAddLeg
     */
    public OrderEntryLeg addOrderLeg(OrderEntry orderEntry, Security security, Action action) {
        if (null == orderEntry) {
            return null;
        }

        // check if we can add a leg
        if (!getCanAddLeg()) {
            return null;
        }

        // check that no more than MAX_LEGS legs are added
        BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
        // Rejects once the entry holds MAX_LEGS legs, that is 4 or more.
        if (legs.size() > MAX_LEGS - 1) {
            return null;
        }

        // fake underlyings cannot be added
        if (TradableUtil.isFakeUnderlying(security)) {
            return null;
        }

        // the underlying security must be loaded
        if (null == loadingState.getUnderlyingSecurity()) {
            return null;
        }

        // security being added does not match the underlying security
        if (!UnderlyingUtil.isSameUnderlying(security, loadingState.getUnderlyingSecurity())) {
            return null;
        }

        // we already have an underlying, cannot add another
        if (security.getAssetType().isUnderlyingLike() && SecurityEntriesUtil.hasUnderlyingEntry(legs)) {
            return null;
        }

        // security must not already exist in the leg set
        if (SecurityEntriesUtil.contains(legs, security)) {
            return null;
        }

        // cannot add an option whose chain type is different than that selected in the UI
        if (security.getAssetType().isOption() && security.getOptionChainType() != optionChainState.getOptionChainType()) {
            return null;
        }

        // adding the first leg sets the TimeInForce and OrderType by the OrderEntryViewPreference
        if (orderEntry.isEmpty()) {
            updateOrderEntryPreferences(orderEntry);
        }

        // The checks above run against the security as passed. The leg holds the mapped security.
        security = futuresContractHelper.getMappedSecurity(security);
        OrderEntryLeg leg = legHelper.createLeg(tradeSession.getCurrentAccount(), security, action);

        // add to existing legs but then fix quantities
        if (!legs.isEmpty() && !SecurityEntriesUtil.hasUnderlyingEntry(legs)) {
            Quantity deliverableQuantityGcd = SecurityEntriesUtil.getQuantityGcd(legs);
            if (security.getAssetType().isUnderlyingLike()) {
                int multiplier = optionChainState.getSelectedOptionChainSharesPerContract();
                leg.setQuantity(deliverableQuantityGcd.multiply(Quantity.from(multiplier)));
            }
            else {
                leg.setQuantity(deliverableQuantityGcd);
            }
            legs.add(leg);
            return leg;
        }
        legs.add(leg);

        // update the leg actions against the current account's positions
        boolean useDefaultQuantityToClose =
            getOrderEntryPreference().useDefaultQuantityToClose();

        PositionOrderEntryLegActionUtil.updateLegActions(
            tradeSession.getCurrentAccount(),
            getOrderEntry(),
            !useDefaultQuantityToClose
        );

        return leg;
    }

    /**
     * Adds an option leg from the loaded option chain that does not overlap the
     * current order. When there is none, uses the strike nearest to the underlying's
     * last price in the expiration nearest to <code>idealExpiration</code>.
     *
     * @param optionType
     *     the option type, cannot be null
     * @param action
     *     the action, cannot be null
     * @param idealExpiration
     *     the ideal date for the expiration
     * @return the order entry leg added or null if one was not able to be
     * created.
     * @see #addOrderLeg(Security, Action)
     */
    @JsMethod
    public OrderEntryLeg addOptionLeg(OptionType optionType,
                                      Action action,
                                      Date idealExpiration) {
        // Requires a loaded option chain and an underlying quote. The fallback takes the strike
        // nearest to the last price in the expiration nearest to idealExpiration.
        OptionChain optionChain = loadingState.getOptionChain();
        Security security = OrderEntryUtil.findNonOverlappingSecurity(optionChain,
            getOrderEntry(), optionType);
        if (null == security) {
            OptionExpiration expiration = optionChain.findNearestExpiration(idealExpiration, NumericFindingMode.CLOSEST);
            OptionStrike strike = expiration.findNearestStrike(loadingState.getUnderlyingQuote().getLast(), NumericFindingMode.CLOSEST);
            security = optionType.isCall() ? strike.getCallSecurity() : strike.getPutSecurity();
        }
        return addOrderLeg(security, action);
    }

    // ----------------------------- leg meta

    /**
     * @return whether a leg can be added
     */
    @JsProperty
    public boolean getCanAddLeg() {
        return canAddLeg.getValue();
    }

    /**
     * @return the property where the canAddLeg of OrderEntry is represented as a
     * property of the manager
     */
    @JsMethod
    public BouleBooleanReadOnlyProperty canAddLegProperty() {
        return canAddLeg.getReadOnlyProperty();
    }

    /**
     * @param canAddLeg
     *     whether to add a leg
     */
    @Deprecated
    public void setCanAddLeg(boolean canAddLeg) {
        setCanAddLegPrivate(canAddLeg);
    }

    private void setCanAddLegPrivate(boolean canAddLeg) {
        this.canAddLeg.setValue(canAddLeg);
    }

    /**
     * Uses {@link BouleArray#remove(Object)} to remove the leg from the order entry
     * @param leg the nonnull leg to remove
     */
    @JsMethod
    public void removeLeg(OrderEntryLeg leg) {
        OrderEntry orderEntry = getOrderEntry();
        // Requires a current entry.
        orderEntry.getLegs().remove(leg);
    }

    /**
     * @return whether legs can be removed
     */
    @JsProperty
    public boolean getCanRemoveLegs() {
        return canRemoveLegs.getValue();
    }

    /**
     * @return the property where the canRemoveLegs of OrderEntry is represented as a
     * property of the manager
     */
    @JsMethod
    public BouleBooleanReadOnlyProperty canRemoveLegsProperty() {
        return canRemoveLegs.getReadOnlyProperty();
    }

    /**
     * @param canRemoveLegs
     *     whether to remove a leg
     */
    @Deprecated
    public void setCanRemoveLegs(boolean canRemoveLegs) {
        setCanRemoveLegsPrivate(canRemoveLegs);
    }

    private void setCanRemoveLegsPrivate(boolean canRemoveLegs) {
        this.canRemoveLegs.setValue(canRemoveLegs);
    }

    /**
     * @return True if a stock leg can be added, false otherwise.
     */
    @JsProperty
    public boolean getCanAddStockLeg() {
        return canAddStockLeg.getValue();
    }

    /**
     * @return the property where the canAddStockLeg of OrderEntry is represented as a
     * property of the manager
     */
    @JsMethod
    public BouleBooleanReadOnlyProperty canAddStockLegProperty() {
        return canAddStockLeg.getReadOnlyProperty();
    }

    /**
     * @param canAddStockLeg
     *     whether to add a leg
     */
    @Deprecated
    public void setCanAddStockLeg(boolean canAddStockLeg) {
        setCanAddStockLegPrivate(canAddStockLeg);
    }

    private void setCanAddStockLegPrivate(boolean canAddStockLeg) {
        this.canAddStockLeg.setValue(canAddStockLeg);
    }

    // ----------------------------------------------------------------------
    // Edit order

    private void setEditOrderStatus(OrderStatus orderStatus){
        // The event is prepared from the old status before the field changes and fired after it,
        // so observers of isEditOrder read the new value.
        ChangeEvent event = willTrigger(Property.isEditOrder, editOrderStatus, orderStatus);
        editOrderStatus = orderStatus;
        trigger(event);
    }

    /**
     * @return whether we are in edit mode
     */
    @JsMethod
    public boolean isEditOrder() {
        return editOrderStatus != null;
    }

    // ----------------------------------------------------------------------
    // Sending off orders

    /**
     * Runs local validation first; an empty order fails locally.
     *
     * @return a preflight result.
     */
    @JsMethod
    public PreflightResult runPreflight() {
        PreflightResult localResult = new PreflightResult();

        OrderEntry orderEntry = getOrderEntry();
        doLocalValidationChecks(localResult, orderEntry);

        // do not continue if we have an error with local validation
        if (localResult.isError()) {
            return localResult;
        }

        if (isEditOrder()) {
            return orderEntryService.editOrderPreflight(
                tradeSession.getCurrentAccount(),
                orderEntry,
                editOrderStatus
            );
        }
        return orderEntryService.preflight(
            tradeSession.getCurrentAccount(),
            orderEntry,
            marketChangedTracker.getQuotesMapCopy()
        );
    }

    /**
     * Runs local validation checks against the current
     * order entry.
     *
     * @param requestState
     *     the non-null request state that will be complete
     */
    public void doLocalValidationChecks(RequestState requestState) {
        OrderEntry orderEntry = getOrderEntry();
        doLocalValidationChecks(requestState, orderEntry);
    }

    /**
     * @param requestState
     *     the request state check
     * @param orderEntry
     *     the order entry to run checks with
     */
    public static void doLocalValidationChecks(RequestState requestState, OrderEntry orderEntry) {
        // Checks run in order and stop at the first error. All of them report status 400.
        if (null == orderEntry) {
            requestState.setErrorMessage("Order is not present", 400);
            return;
        }

        if (orderEntry.isEmpty()) {
            requestState.setErrorMessage("Order must have at least one leg", 400);
            return;
        }

        if (null == orderEntry.getTimeInForce()) {
            requestState.setErrorMessage("Time-in-force (TIF) is not present", 400);
            return;
        }

        if (orderEntry.getTimeInForce() == TimeInForce.GTD && orderEntry.getGoodTilCanceledAt() == null) {
            requestState.setErrorMessage("Good-Till-Day date is not present", 400);
            return;
        }

        OrderType orderType = orderEntry.getOrderType();
        if (null == orderType) {
            requestState.setErrorMessage("Order Type is not present", 400);
            return;
        }

        // Crypto and non-crypto single legs have separate allowed order type sets. Every multi-leg
        // entry must use a MULTI_LEG type.
        if (orderEntry.isSingleLeg()) {
            boolean isCrypto = SecurityEntriesUtil.isCrypto(orderEntry.getLegs());
            if (isCrypto && !OrderType.SINGLE_LEG_CRYPTO.contains(orderType)) {
                requestState.setErrorMessage("Crypto order type invalid", 400);
            }
            else if (!isCrypto && !OrderType.SINGLE_LEG_OPTION.contains(orderType)) {
                requestState.setErrorMessage("A single leg order type invalid", 400);
            }
        }
        else if (!OrderType.MULTI_LEG.contains(orderType)) {
            requestState.setErrorMessage("A limit order cannot have more than one leg, make sure to choose net credit or debit for an order type", 400);
        }
    }

    /**
     * Edits an order using the <code>orderStatus</code> as the order to edit.
     *
     * @param orderStatus
     *     the nonnull order status to edit
     * @return a nullable non-error order entry when the  request state is complete
     */
    @JsMethod
    public OrderEntry editOrder(OrderStatus orderStatus) {
        if (null == orderStatus) {
            return null;
        }
        // Underlying and account are switched before building, so the chain that loads belongs to
        // this order.
        switchUnderlyingSecurity(orderStatus.getUnderlyingSecurity());
        setCurrentAccountFor(orderStatus);
        return setupOrderEntryFromOrderStatus(orderStatus, false, new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState requestState) {
                // Edit mode is entered after resetStates has cleared it, followed by the one-shot
                // flag and then the lock.
                setEditOrderStatus(orderStatus);
                setIgnoreStructureChangePriceUnlock(true);
                pricingState.setLimitPriceLocked(true);
            }
        });
    }

    /**
     * Like {@link #duplicateOrder(OrderStatus)} except all buy actions become sell actions
     * and all sell actions become buy actions.
     *
     * @param orderStatus
     *     the nonnull order status to set the order entry to
     * @return the order entry, or null when the order status is null or has an expired leg
     */
    @JsMethod
    public OrderEntry oppositeOrder(OrderStatus orderStatus) {
        return duplicateOrder(orderStatus, true);
    }

    /**
     * Clones <code>orderEntry</code>, loads the option chain for its legs and then calls
     * {@link #resetStates(OrderEntry)} with the clone.
     *
     * @param orderEntry
     *     the order entry to duplicate into a ticket.
     * @param opposite
     *     true to use opposite actions, else false to keep actions the same.
     * @return the cloned order entry, or null when <code>orderEntry</code> is null
     * or has an expired leg.
     */
    @JsMethod
    public OrderEntry duplicateOrder(OrderEntry orderEntry, boolean opposite) {
        if (null == orderEntry) {
            return null;
        }

        if (SecurityEntriesUtil.isAnyExpired(orderEntry.getLegs())) {
            return null;
        }

        OrderEntry duplicate = OrderEntryUtil.clone(orderEntry, opposite);
        loadChainForEntries(duplicate.getLegs())
            .addCompleteListener(new RequestState.CompleteListener() {
                @Override
                public void onComplete(RequestState requestState) {
                    resetStates(duplicate);
                    // The opposite order stays unlocked so its price is recomputed. A
                    // same-direction copy keeps the copied price locked.
                    if (!opposite) {
                        setIgnoreStructureChangePriceUnlock(true);
                        pricingState.setLimitPriceLocked(true);
                    }
                }
            });

        return duplicate;
    }

    /**
     * Like {@link #duplicateOrder(OrderStatus, boolean)} but is non-opposite by default.
     * @param orderStatus
     *      the nonnull order status to set the order entry to
     * @return a nullable non-error order entry when the  request state is complete
     */
    @JsMethod(name="duplicateOrderStatus")
    public OrderEntry duplicateOrder(OrderStatus orderStatus) {
        return duplicateOrder(orderStatus, false);
    }

    public OrderEntry duplicateOrder(OrderStatus orderStatus, boolean opposite) {
        if (null == orderStatus) {
            return null;
        }

        if (SecurityEntriesUtil.isAnyExpired(orderStatus.getOrderStatusLegs())) {
            return null;
        }

        switchUnderlyingSecurity(orderStatus.getUnderlyingSecurity());
        setCurrentAccountFor(orderStatus);
        return setupOrderEntryFromOrderStatus(orderStatus, opposite, new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState requestState) {
                if (!opposite) {
                    setIgnoreStructureChangePriceUnlock(true);
                    pricingState.setLimitPriceLocked(true);
                }
            }
        });
    }

    private OrderEntry setupOrderEntryFromOrderStatus(OrderStatus orderStatus,
                                                      boolean opposite,
                                                      RequestState.CompleteListener completeListener) {
        OrderEntry orderEntry = OrderEntryUtil.createFromOrderStatus(orderStatus, opposite);
        RequestState chain = loadChainForEntries(orderEntry.getLegs());
        RequestState.CompleteListener wrapped = new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState requestState) {
                resetStates(orderEntry);
                completeListener.onComplete(requestState);
                // set as loaded for the options
                orderEntry.setLoaded();
            }
        };
        // Stock-only entries need no chain, so the listener runs at once with a null request
        // state. Listeners passed here must accept null. The entry is returned before it becomes
        // current in every other case.
        if (orderEntry.isStockOnly()) {
            wrapped.onComplete(null);
        }
        else {
            chain.addCompleteListener(wrapped);
        }
        return orderEntry;
    }


    /**
     * A public order is always loaded with its price locked.
     */
    @JsMethod
    public OrderEntry duplicatePublicOrder(Order order) {
        final OrderEntry orderEntry = OrderEntryUtil.createFromPublicOrder(order);
        // load the option chain
        loadChainForEntries(orderEntry.getLegs())
            .addCompleteListener(new RequestState.CompleteListener() {
                @Override
                public void onComplete(RequestState requestState) {
                    resetStates(orderEntry);
                    setIgnoreStructureChangePriceUnlock(true);
                    pricingState.setLimitPriceLocked(true);
                    orderEntry.setLoaded();
                }
            });
        return orderEntry;
    }

    /**
     * Sets the current account, resetting all state, when the account provided is
     * not equal to the current account. When <code>belongsToAccount</code> is null, this does nothing.
     *
     * @param belongsToAccount
     *      nullable belongs to an account
     */
    private void setCurrentAccountFor(BelongsToAccount belongsToAccount) {
        if (null == belongsToAccount) {
            return;
        }

        Account currentAccount = tradeSession.getCurrentAccount();
        Account account = belongsToAccount.getAccount();
        // A different account discards the current entry before the account changes.
        if (!Objects.equals(account, currentAccount)) {
            resetStates();
            tradeSession.setCurrentAccount(account);
        }

    }

    // ----------------------------------------------------------------------
    // Close/roll positions

    /**
     * Whether <code>positionEntry</code> is part of the current source
     * option chain while the loading state is ready and an order entry is present.
     *
     * @param positionEntry the non-null position entry to check
     * @return true if the position entry can be closed or rolled within the current order
     */
    @JsMethod
    public boolean canCloseOrRoll(SecurityEntry positionEntry) {
        // Also false while loading is not ready or there is no entry.
        OptionChain sourceOptionChain = optionChainState.getSourceOptionChain();
        return loadingState.isReady()
            && null != sourceOptionChain
            && sourceOptionChain.contains(positionEntry)
            && null != getOrderEntry();
    }

    /**
     * Closes a position entry for <code>positionEntry</code>, appending a closing
     * leg to the current order when possible and starting a new order otherwise.
     *
     * @param positionEntry
     *     the position entry to close
     * @return a request state
     * @see #closePositionEntries(List)
     */
    @JsMethod
    public RequestState closePositionEntry(PositionEntry positionEntry) {
        OrderEntry orderEntry = getOrderEntry();
        // Adds a single closing leg in place when the position belongs to the loaded chain and a
        // leg slot is free.
        if (
            canCloseOrRoll(positionEntry) &&
            orderEntry.getLegs().size() < MAX_LEGS &&
            PositionClosingUtil.canAddClosingLeg(orderEntry.getLegs())) {
            switchUnderlyingSecurity(positionEntry.getUnderlyingSecurity());
            // We've determined that we can just add the single closing leg to the current order entry
            setCurrentAccountFor(positionEntry);
            boolean useDefaultQuantity = getOrderEntryPreference().useDefaultQuantityToClose();
            Quantity defaultLegQuantity = legHelper.getDefaultLegQuantity(tradeSession.getCurrentAccount(), positionEntry.getAssetType());
            OrderEntryLeg closingLeg = PositionClosingUtil.createClosingLeg(positionEntry, useDefaultQuantity, defaultLegQuantity);
            BouleArray<OrderEntryLeg> legs = getOrderEntry().getLegs();
            if (SecurityEntriesUtil.contains(legs, closingLeg.getSecurity())) {
                return RequestState.error("Already has security");
            }
            legs.add(closingLeg);
            return RequestState.success();
        }
        else {
            return closePositionEntries(Collections.singletonList(positionEntry));
        }
    }

    /**
     * Closes all positions specified in the list
     * by <code>positionsToClose</code>.
     *
     * @param positionsToClose
     *     the nonempty list of position entries.
     * @return a nonnull request state. This could be complete in an error
     * state. When complete,the order entry will be ready to send.
     */
    @JsMethod
    public RequestState closePositionEntries(List<PositionEntry> positionsToClose) {
        boolean useDefaultQuantity =
            getOrderEntryPreference().useDefaultQuantityToClose();
        return closePositionEntries(positionsToClose, useDefaultQuantity);
    }

    /**
     * Closes all positions specified in the list
     * by <code>positionsToClose</code>.
     *
     * @param positionsToClose
     *      a nonnull list of position entries to close
     * @param useDefaultLegQuantity
     *      uses the default leg quantity when true. When false, this
     *      goes through and closes the all leg quantities that are present
     * @return a nonnull request state, which can be complete in error and
     * when completed, the order entry is ready to send.
     */
    private RequestState closePositionEntries(
        List<PositionEntry> positionsToClose, boolean useDefaultLegQuantity) {
        if (!CollectionUtil.isPresent(positionsToClose)) {
            return RequestState.error("Empty positionsToClose");
        }
        RequestState requestState = new RequestState();
        // The copy fixes the list the asynchronous work uses. The first entry decides the
        // underlying and account.
        List<PositionEntry> copy = new ArrayList<>(positionsToClose);
        PositionEntry positionEntry = copy.get(0);
        Security underlying = positionEntry.getUnderlyingSecurity();
        switchUnderlyingSecurity(underlying);
        // set the account
        setCurrentAccountFor(positionEntry);
        loadChainForEntries(copy).addCompleteListener(state -> {
            if (state.isCompleted()) {
                final OrderEntry orderEntry;
                boolean isCrypto = SecurityEntriesUtil.isCrypto(positionsToClose);
                if (isCrypto) {
                    orderEntry = buildCryptoOrder(underlying, Action.SELL_TO_CLOSE);
                }
                else {
                    orderEntry = buildOrderEntry(underlying);
                    // True closes with the default leg quantity. False closes every position's
                    // full quantity.
                    if (useDefaultLegQuantity) {
                        Quantity defaultLegQuantity = legHelper.getDefaultLegQuantity(tradeSession.getCurrentAccount(),
                            positionEntry.getAssetType());
                        positionClosingService.close(orderEntry,
                            copy,
                            useDefaultLegQuantity,
                            defaultLegQuantity);
                    }
                    else {
                        positionClosingService.closeAllPositionQuantity(orderEntry, copy);
                    }
                }
                resetStates(orderEntry);
            }
            requestState.syncWithAnotherRequest(state);
        });
        return requestState;
    }

    /**
     * Like {@link #closePositionEntries(List)}
     * but uses all quantity in the current order entry according
     * to the {@link PositionEntry#getQuantity()}
     *
     * @param positionsToClose
     *     the list of position entries.
     * @return a non-null request state
     */
    @JsMethod
    public RequestState closeAllPositionQuantity(List<PositionEntry> positionsToClose) {
        return closePositionEntries(positionsToClose, false);
    }

    /**
     * Does the same as {@link #closePositionEntries(List)}
     * except it leverages {@link CloseAtProfitPercentService}
     * to facilitate closing for a percent return, limit price, quantities, and time-in-force
     *
     * @param targetPercent
     *     the target percent return
     * @param positionEntries
     *     the position entries to close.
     * @return the request state
     * @see #closePositionEntries(List)
     */
    @JsMethod
    public RequestState closePositionEntriesAtProfit(Percent targetPercent,
                                                     List<PositionEntry> positionEntries) {
        return closePositionEntriesAtProfit(targetPercent, positionEntries, Collections.emptyMap());
    }

    /**
     * Like {@link #closePositionEntriesAtProfit(Percent, List)} but specifies the order chain's
     * accumulated realized gain/cost and its total cost so orders can more easily be closed at the specified
     * percent return.
     *
     * @param targetPercent
     *      the target percent return
     * @param positionEntries
     *      the position entries to close
     * @param orderChainRealizedGain
     *      the gain (or lack of a gain) already realized
     * @param orderChainTotalCost
     *      the total cost of the order chain
     * @return the request state
     */
    public RequestState closePositionEntriesAtProfit(Percent targetPercent,
                                                     List<PositionEntry> positionEntries,
                                                     Cost orderChainRealizedGain,
                                                     Cost orderChainTotalCost) {
        return closePositionEntriesAtProfit(targetPercent,
            positionEntries,
            Collections.emptyMap(),
            orderChainRealizedGain,
            orderChainTotalCost);
    }

    /**
     * Like {@link #closePositionEntriesAtProfit(Percent, List)}. Uses <code>preferredQuantities</code>
     * in the order.
     *
     * @param targetPercent
     *     the target percent return
     * @param positionEntries
     *     the position entries to close.
     * @param preferredQuantities
     *     the nonnull preferred quantities to close
     * @return the request state
     * @see #closePositionEntries(List)
     */
    @JsMethod(name="closePositionEntriesAtProfitWithPreferredQuantities")
    public RequestState closePositionEntriesAtProfit(Percent targetPercent,
                                                     List<PositionEntry> positionEntries,
                                                     Map<PositionEntry, Quantity> preferredQuantities) {
        return closePositionEntriesAtProfit(targetPercent, positionEntries, preferredQuantities, Cost.ZERO);
    }

    /**
     * Like {@link #closePositionEntriesAtProfit(Percent, List, Map)}
     * but specifies the order chain accumulated realized gain so orders
     * can more easily be closed at the specified percent return.
     *
     * @param targetPercent
     *      the target percent return
     * @param positionEntries
     *      the position entries to close
     * @param preferredQuantities
     *      the preferred quantities to close
     * @param orderChainRealizedGain
     *      the gain (or lack of a gain) already realized
     * @return the request state
     */
    public RequestState closePositionEntriesAtProfit(Percent targetPercent,
                                                     List<PositionEntry> positionEntries,
                                                     Map<PositionEntry, Quantity> preferredQuantities,
                                                     Cost orderChainRealizedGain) {
        return closePositionEntriesAtProfit(targetPercent,
            positionEntries,
            preferredQuantities,
            orderChainRealizedGain,
            null);
    }

    /**
     * Like {@link #closePositionEntriesAtProfit(Percent, List, Map, Cost)} but
     * specifies the order chain total cost. Mainly internal for ease of JS usage.
     *
     * @param targetPercent
     *      the target percent return
     * @param positionEntries
     *      the position entries to close
     * @param preferredQuantities
     *      the preferred quantities to close
     * @param orderChainRealizedGain
     *      the gain (or lack of a gain) already realized
     * @param orderChainTotalCost
     *      the total cost of the order chain. Mostly for use within JS.
     * @return the request state
     */
    @JsMethod(name="closePositionEntriesAtProfitWithOrderChainsRealizedGain")
    public RequestState closePositionEntriesAtProfit(Percent targetPercent,
                                                     List<PositionEntry> positionEntries,
                                                     Map<PositionEntry, Quantity> preferredQuantities,
                                                     Cost orderChainRealizedGain,
                                                     Cost orderChainTotalCost) {
        return closePositionEntriesAtProfitDetailed(targetPercent,
            positionEntries,
            preferredQuantities,
            orderChainRealizedGain,
            orderChainTotalCost
        );
    }

    public WrappedRequestState<CloseAtProfitPercentService.DetailedResult>
    closePositionEntriesAtProfitDetailed(Percent targetPercent,
                                         List<PositionEntry> positionEntries,
                                         Map<PositionEntry, Quantity> preferredQuantities,
                                         Cost orderChainRealizedGain,
                                         Cost orderChainTotalCost) {
        if (!CollectionUtil.isPresent(positionEntries)) {
            return WrappedRequestState.wrappedError("Empty");
        }
        WrappedRequestState<CloseAtProfitPercentService.DetailedResult> requestState = new WrappedRequestState<>();
        List<PositionEntry> copy = new ArrayList<>(positionEntries);
        PositionEntry positionEntry = copy.get(0);
        switchUnderlyingSecurity(positionEntry.getUnderlyingSecurity());
        // set the account
        setCurrentAccountFor(positionEntry);
        loadChainForEntries(copy).addCompleteListener(state -> {
            // Only an error is forwarded. Otherwise the state is always loaded, with a null result
            // and the entry unchanged when no closing order could be generated.
            if (state.isError()) {
                requestState.syncWithAnotherRequest(state);
            }
            else {
                PriceStepConfig priceStepConfig = PriceStepConfigUtil.determineConfig(positionEntries, futuresContractHelper);
                Optional<Tuple<OrderEntry, CloseAtProfitPercentService.DetailedResult>>
                    detailedOpt =
                    CloseAtProfitPercentService.generateClosingOrderDetailed(targetPercent,
                        positionEntries,
                        priceStepConfig,
                        preferredQuantities,
                        futuresContractHelper,
                        orderChainRealizedGain,
                        orderChainTotalCost
                    );
                if (detailedOpt.isPresent()) {
                    resetStates(detailedOpt.get().getFirst());
                    setIgnoreStructureChangePriceUnlock(true);
                    pricingState.setLimitPriceLocked(true);
                    requestState.setLoaded(detailedOpt.get().getSecond());
                }
                else {
                    requestState.setLoaded(null);
                }
            }
        });
        return requestState;
    }

    /**
     * Rolls a position entry for <code>positionEntry</code> when possible, using the
     * selected expirations in {@link #optionChainState}. When not possible, this uses
     * {@link #closePositionEntries(List)}.
     *
     * @param positionEntry
     *     the position entry to roll
     * @return a request state
     */
    @JsMethod
    public RequestState rollPositionEntry(PositionEntry positionEntry) {
        RequestState requestState = new RequestState();
        switchUnderlyingSecurity(positionEntry.getUnderlyingSecurity());
        setCurrentAccountFor(positionEntry);
        loadChainForEntries(Collections.singletonList(positionEntry)).addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                OrderEntry orderEntry = getOrderEntry();
                // Adding in place requires at most two existing legs, which leaves at least two of
                // MAX_LEGS free for the rolling legs.
                if (canCloseOrRoll(positionEntry) && orderEntry.getLegs().size() <= 2 &&
                    PositionClosingUtil.canAddClosingLeg(orderEntry.getLegs())) {
                    // We've determined that we can just add the rolling leg to the current order entry
                    List<OrderEntryLeg> rollingLegs =
                        positionClosingService.createRollingLegs(
                            Collections.singletonList(positionEntry),
                            optionChainState.getSelectedExpirations()
                        );
                    BouleArray<OrderEntryLeg> legs = getOrderEntry().getLegs();
                    for (OrderEntryLeg rollingLeg : rollingLegs) {
                        // The check covers every rolling leg before any is added, so the current
                        // entry is changed either with all of them or with none.
                        if (SecurityEntriesUtil.contains(legs, rollingLeg.getSecurity())) {
                            requestState.setErrorMessage("Already has security");
                            return;
                        }
                    }
                    legs.addAll(rollingLegs);
                    requestState.setLoaded();
                }
                else {
                    // Can't add another leg or complex order, so closing instead
                    final RequestState closeState = closePositionEntries(Collections.singletonList(positionEntry));
                    closeState.addCompleteListener(new RequestState.CompleteListener() {
                        @Override
                        public void onComplete(RequestState state) {
                            requestState.syncWithAnotherRequest(closeState);
                        }
                    });
                }
            }
        });
        return requestState;
    }

    /**
     * @param positionsToRoll
     *      the positions to roll
     * @return a request state. When complete, the order entry is ready to send.
     * @see PositionClosingService#roll(List, OptionChain, List)
     */
    @JsMethod
    public RequestState rollPositionEntries(List<PositionEntry> positionsToRoll) {
        RequestState requestState = new RequestState();
        // An empty or null list fails at once without switching underlying or account.
        if (!CollectionUtil.isPresent(positionsToRoll)) {
            requestState.setErrorMessage("Empty positions");
            return requestState;
        }
        PositionEntry positionEntry = positionsToRoll.get(0);
        switchUnderlyingSecurity(positionEntry.getUnderlyingSecurity());
        // set the account
        setCurrentAccountFor(positionEntry);
        loadChainForEntries(positionsToRoll).addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                if (state.isCompleted()) {
                    OrderEntry orderEntry = positionClosingService.roll(positionsToRoll,
                        optionChainState.getSelectedOptionChain(),
                        optionChainState.getSelectedExpirations());
                    resetStates(orderEntry);
                }
                requestState.syncWithAnotherRequest(state);
            }
        });
        return requestState;
    }

    /**
     * Loads the option chain for <code>entries</code>,
     * setting the option chain type.
     *
     * @param entries
     *     the entries to load
     * @return an error or a complete request state
     */
    protected RequestState loadChainForEntries(List<? extends SecurityEntry> entries) {
        if (null == entries || entries.isEmpty()) {
            return RequestState.error("Entries cannot be empty");
        }

        if (!SecurityEntriesUtil.sameUnderlyingAndOptionChainType(entries)) {
            return RequestState.error("Entries are not all from the same underlying and option chain type");
        }

        RequestState requestState = new RequestState();
        SecurityEntry firstEntry = entries.get(0);
        switchUnderlyingSecurity(firstEntry.getSecurity().getUnderlyingSecurity());
        // The chain type is set before syncing the returned state. Changing the chain type fires
        // the optionChainType observer, which may call resetStates. Callers that set their entry
        // in a complete listener therefore run after that reset and are not overwritten by it.
        optionChainState.getReadyState().addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                if (state.isLoaded()) {
                    List<? extends SecurityEntry> optionEntries = SecurityEntriesUtil.getOptionEntries(entries);
                    if (optionEntries.isEmpty()) {
                        // With no option entries, for example a stock-only close, the chain type
                        // falls back to STANDARD. Otherwise the first option entry decides, which
                        // the same-type check above makes consistent.
                        optionChainState.setOptionChainType(OptionChainType.STANDARD);
                    }
                    else {
                        SecurityEntry entry = optionEntries.get(0);
                        optionChainState.setOptionChainType(entry.getOptionChainType());
                    }
                }
                requestState.syncWithAnotherRequest(state);
            }
        });

        return requestState;
    }

    // ----------------------------------------------------------------------
    // Validation

    /**
     * Runs validation against the current order entry.
     *
     * @return a possibly empty list of validations.
     */
    @JsMethod
    public List<OrderEntryValidation> validateCurrentOrder() {
        return OrderEntryValidation.validate(getOrderEntry());
    }

    // ----------------------------------------------------------------------
    // Send to server.

    /**
     * @param account
     *     the account to send the order to
     * @return the request state holding the result of the place order request.
     * @see OrderEntryService#place(Account, OrderEntry)
     * @see OrderEntryService#edit(Account, OrderStatus, OrderEntry)
     */
    @JsMethod
    public RequestState placeOrder(Account account) {
        if (null == account) {
            return RequestState.error("Please select an account to place the trade in");
        }
        RequestState requestState = new RequestState();
        doLocalValidationChecks(requestState);
        // do not continue if we have an error with local validation
        if (requestState.isError()) {
            return requestState;
        }

        // Checked after local validation, so a failed validation never sets the guard. The guard
        // is cleared by onSendOrderComplete or resetStates.
        if (orderSubmissionInFlight) {
            return RequestState.error("Order has already been submitted. Please wait until completed.");
        }

        orderSubmissionInFlight = true;

        OrderEntry orderEntry = getOrderEntry();
        // Edits go to the edited order's own account, not to account, and the force flags are not
        // consulted.
        if (null != editOrderStatus) {
            return sendEditOrder(editOrderStatus, orderEntry);
        }

        return sendNewOrder(account, orderEntry);
    }

    public RequestState forceOrder(Account account) {
        return forceOrder(account, true);
    }

    @JsMethod
    public RequestState forceOrder(Account account, boolean isCancellable) {
        forceOrder = true;
        cancellableOrder = isCancellable;
        RequestState requestState = placeOrder(account);
        forceOrder = false;
        cancellableOrder = true;
        return requestState;
    }

    // ----------------------------------------------------------------------
    // Send orders

    protected RequestState sendNewOrder(Account account, OrderEntry orderEntry) {
        RequestState requestState = sendNewOrderWithForceCheck(account, orderEntry);
        // The monitor is told about every send, including forced ones, as soon as the request is
        // issued.
        orderEntryStatusMonitor.orderSent(orderEntry, account);
        requestState.addCompleteListener(onSendOrderComplete);
        return requestState;
    }

    private OrderEntry sendNewOrderWithForceCheck(Account account, OrderEntry orderEntry) {
        if (forceOrder) {
            return orderEntryService.force(account, orderEntry, cancellableOrder);
        } else {
            return orderEntryService.place(account, orderEntry);
        }
    }

    protected RequestState sendEditOrder(OrderStatus editOrderStatus, OrderEntry orderEntry) {
        RequestState requestState = orderEntryService.edit(editOrderStatus.getAccount(), editOrderStatus, orderEntry);
        orderEntryStatusMonitor.orderSent(orderEntry, editOrderStatus.getAccount());
        requestState.addCompleteListener(onSendOrderComplete);
        return requestState;
    }

    protected final RequestState.CompleteListener onSendOrderComplete = new RequestState.CompleteListener() {
        @Override
        public void onComplete(RequestState requestState) {
            // The send flags are cleared on every completion, success or error. Only a successful
            // send resets or duplicates the ticket.
            forceOrder = false;
            cancellableOrder = true;
            orderSubmissionInFlight = false;
            if (requestState.isLoaded()) {
                // reset states when we place orders
                if (isEditOrder() || !getOrderEntryPreference().getDuplicateTradeAfterSuccessfulPlacement()) {
                    resetStates();
                }
                else {
                    // stay on the page - duplicate the order
                    duplicateOrder(getOrderEntry(), false);
                }
            }

        }
    };

    // ----------------------------------------------------------------------
    // More properties

    @JsProperty
    public OrderEntryUndoRedoState getUndoRedoState() {
        return undoRedoState;
    }

    /**
     * @return the time in force state
     */
    @JsProperty
    public OrderEntryTimeInForceState getTimeInForceState() {
        return timeInForceState;
    }

    /**
     * @return the tick price calculator for the current order entry.
     */
    @JsProperty
    public OrderEntryPriceStepHelper getPriceStepHelper() {
        return priceStepHelper;
    }

    @JsProperty
    public Security getUnderlyingSecurity() {
        return loadingState.getUnderlyingSecurity();
    }

    @JsMethod
    public void setIgnoreStructureChangePriceUnlock(boolean ignoreStructureChangePriceUnlock) {
        this.ignoreStructureChangePriceUnlock = ignoreStructureChangePriceUnlock;
    }

    protected boolean isIgnoreStructureChangePriceUnlock() {
        return ignoreStructureChangePriceUnlock;
    }

    @JsProperty
    public ArrayProxy<OrderEntryLeg> getSortedLegs(){
        return sortedLegs;
    }

    private OrderEntryViewPreferences getOrderEntryPreference(){
        return appSession.getOrderEntryViewPreferences();
    }

    @JsProperty
    public OrderEntryBuildHelper getOrderEntryBuildHelper() {
        return orderEntryBuildHelper;
    }

    /**
     * @return null when not in edit mode, else the order status that is being edited
     */
    @JsProperty
    public OrderStatus getEditOrderStatus() {
        return editOrderStatus;
    }

    @JsMethod
    public void setQuantity(String quantity, OrderEntryLeg orderEntryLeg){
        QuantityUtil.parseFloorAndSet(quantity, orderEntryLeg::setQuantity);
    }

    /**
     * @return whether option legs controls are disabled for this current order entry.
     */
    public boolean isDisableOptionLegControls() {
        return disableOptionLegControls.getValue();
    }

    public BouleBooleanReadOnlyProperty disableOptionLegControlsProperty() {
        return disableOptionLegControls.getReadOnlyProperty();
    }

    private void setDisableOptionLegControls(boolean disable) {
        disableOptionLegControls.setValue(disable);
    }

    public BouleBooleanReadOnlyProperty usePriceEffectOverrideProperty() {
        return usePriceEffectOverride.getReadOnlyProperty();
    }

    public boolean usePriceEffectOverride() {
        return usePriceEffectOverride.getValue();
    }

    /**
     * @return true if the trade strategy builder is disabled
     */
    public boolean isDisableOptionStrategyBuilder() {
        return disableOptionStrategyBuilder.getValue();
    }

    /**
     * @return the read only property of whether the trade strategy builder is disabled
     */
    public BouleBooleanReadOnlyProperty disableOptionStrategyBuilderProperty() {
        return disableOptionStrategyBuilder.getReadOnlyProperty();
    }

    private void setDisableOptionStrategyBuilder(boolean disable) {
        disableOptionStrategyBuilder.setValue(disable);
    }
}
