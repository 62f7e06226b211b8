/*
 * Tracks whether the current order entry may use overnight trading sessions, by combining checks
 * on the order's shape with equity permissions cached in EquityInstrumentStore. When the selected
 * security changes, fetchPermission loads that security's equity, and on success or failure it
 * sets hasFetched and schedules the debounced updater. Changes to orderEntry, to hasFetched or to
 * the tracked entry's orderType also schedule it. update then recomputes isOvernightTradingEnabled
 * from the current entry and whatever equity is cached at that moment.
 */
package com.cylania.permission;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Equity;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.runloop.RunLoop;

@Reusable
public class EquitiesOvernightTradingSessionsManager extends BouleObject {

    @JsType
    public enum Property implements Key {
        /**
         * False while a permission fetch is pending, and true once that fetch completes, fails or
         * is skipped.
         */
        hasFetched,
        /** Order entry to track. */
        orderEntry,
        /** If the tracked order entry is enabled for overnight trading session */
        isOvernightTradingEnabled;
    }

    /**
     * Shared equity cache, read here only through get and has, so a symbol that has not been
     * fetched reads as not permitted.
     */
    private final EquityInstrumentStore equityInstrumentStore;

    /** Order entry to track. */
    private final BouleProperty<OrderEntry> orderEntry = new BouleProperty<>(this, Property.orderEntry);
    /** If the tracked order entry is enabled for overnight trading session */
    private final BouleBooleanProperty isOvernightTradingEnabled = new BouleBooleanProperty(this, Property.isOvernightTradingEnabled);
    /**
     * Starts false, so the first call to trigger is a real change that the updater's hasFetched
     * listener sees.
     */
    private final BouleBooleanProperty hasFetched = new BouleBooleanProperty(this, Property.hasFetched, false);

    private final RunLoopUpdater overnightPermissionsUpdater;

    @Inject
    public EquitiesOvernightTradingSessionsManager(
            final RunLoop runLoop,
            final EquityInstrumentStore equityInstrumentStore,
            final SelectedSecurityManager selectedSecurityManager) {
        super();
        this.equityInstrumentStore = equityInstrumentStore;
        // Debouncing merges bursts of triggers, such as a new entry arriving just as a fetch
        // completes, into a single update run.
        overnightPermissionsUpdater = new RunLoopUpdater(
                runLoop.debounce(33L, (Runnable) this::update))
                .on(orderEntryProperty())
                .on(this, Property.hasFetched);

        // Loads permissions for a security that was already selected before this manager existed,
        // instead of waiting for the next selection change.
        if (selectedSecurityManager.getSelectedSecurity() != null) {
            fetchPermission(selectedSecurityManager.getSelectedSecurity());
        }

        // The selection listener and the updater are released together when this object is torn
        // down.
        registerForTearDown(
                selectedSecurityManager.selectedSecurityProperty()
                        .addSimpleListener(this::fetchPermission),
                overnightPermissionsUpdater);
    }

    private void update() {
        // A null order entry gives false, because hasTradingSessions(null) returns false.
        boolean permitted = isOvernightTradingEnabled(getOrderEntry());
        setIsOvernightTradingEnabled(permitted);
    }

    /** Order entry to track. */
    public OrderEntry getOrderEntry() {
        return orderEntry.get();
    }

    /** Order entry to track. */
    public BouleProperty<OrderEntry> orderEntryProperty() {
        return orderEntry;
    }

    @JsMethod
   public boolean isOvernightTradingAllowed(Security security) {
       // Reads only the cache and never fetches, so this returns false until an equity for this
       // exact symbol has been stored.
       Equity equity = equityInstrumentStore.get(security.getSymbol());
       return equity != null && equity.isOvernightTradingPermitted();
   }

    public static boolean isAcceptedAssetType(AssetType assetType) {
        // Only stock asset types pass, and a null asset type gives false.
        return assetType != null && assetType.isStock();
    }

    public boolean hasEquityData(Security security) {
        // Matches get(symbol) != null, because the store never caches a null equity.
        return equityInstrumentStore.has(security.getSymbol());
    }

    public boolean hasFetched() {
        return hasFetched.getValue();
    }

    /** Order entry to track. */
    public void setOrderEntry(OrderEntry orderEntry) {
        // Moves the orderType listener from the replaced entry to the new one, so edits to an
        // entry that is no longer tracked cause no recompute.
        if (getOrderEntry() != null) overnightPermissionsUpdater.off(getOrderEntry(), OrderEntry.Property.orderType);

        this.orderEntry.set(orderEntry);

        if (orderEntry != null) overnightPermissionsUpdater.on(orderEntry, OrderEntry.Property.orderType);
        // Forces a recompute after the swap, including when the entry is cleared to null.
        overnightPermissionsUpdater.schedule();
    }

    /** If the tracked order entry is enabled for overnight trading session */
    @JsMethod
    public BouleBooleanReadOnlyProperty isOvernightTradingEnabledProperty() {
        return isOvernightTradingEnabled;
    }

    public void setIsOvernightTradingEnabled(boolean value) {
        isOvernightTradingEnabled.setValue(value);
    }

    public void setHasFetched(boolean value) {
        hasFetched.setValue(value);
    }

    /**
     * Accepts a status only if it is a LIMIT order with exactly one leg whose security is a stock.
     * For example, two stock legs fail the size check.
     */
    public static boolean hasTradingSessions(OrderStatus orderStatus) {
        if (orderStatus == null) return false;
        if (orderStatus.getOrderStatusLegs().isEmpty()) return false;
        if (orderStatus.getUnderlyingSecurity() == null) return false;
        if (orderStatus.getOrderType() != OrderType.LIMIT) return false;
        if (orderStatus.getOrderStatusLegs().size() != 1) return false;
        // The asset type here comes from the single leg's security, whereas the OrderEntry
        // overload checks the underlying security.
        return isAcceptedAssetType(orderStatus.getOrderStatusLegs().getFirstObject().getSecurity().getAssetType());
    }

    @JsMethod
    public static boolean hasTradingSessions(OrderEntry orderEntry) {
        // Same rule for an order entry: non-null underlying security, at least one leg, LIMIT
        // type, a single-leg stock per OrderEntryUtil, and a stock underlying.
        if (orderEntry == null) return false;
        if (orderEntry.getUnderlyingSecurity() == null) return false;
        if (orderEntry.getLegs().isEmpty()) return false;
        if (orderEntry.getOrderType() != OrderType.LIMIT) return false;
        if (!OrderEntryUtil.isSingleLegStock(orderEntry)) return false;
        return isAcceptedAssetType(orderEntry.getUnderlyingSecurity().getAssetType());
    }

    public boolean isOvernightTradingEnabled() {
        return isOvernightTradingEnabled.getValue();
    }

    public boolean isOvernightTradingEnabled(OrderEntry orderEntry) {
        if (!hasTradingSessions(orderEntry)) return false;
        // A single-leg stock limit order whose underlying equity was never fetched still returns
        // false here.
        return isOvernightTradingAllowed(orderEntry.getUnderlyingSecurity());
     }

    public WrappedRequestState<Void> fetchPermission(Security security) {
        // Resets the flag first, so hasFetched reads false while a request is in flight.
        setHasFetched(false);
        // A null or non-stock security needs no lookup, so the method marks the fetch done and
        // returns a state that has already succeeded.
        if (security == null || !isAcceptedAssetType(security.getAssetType())) {
            trigger();
            return WrappedRequestState.wrappedSuccess(null);
        }

        WrappedRequestState<Void> requestState = new WrappedRequestState<>();
        // The lookup uses the underlying security's symbol. Success and error both end loaded and
        // call trigger, so the returned state never reports a failure, and a failed fetch leaves
        // overnight trading disabled.
        equityInstrumentStore.fetch(security.getUnderlyingSecurity().getSymbol())
                .thenAccept(equity -> {
                    requestState.setLoaded();
                    trigger();
                })
                .onError(e -> {
                    requestState.setLoaded();
                    trigger();
                });

        return requestState;
    }

    /**
     * Marks the fetch finished and schedules a recompute. The explicit schedule also covers the
     * case where hasFetched was already true.
     */
    private void trigger() {
        setHasFetched(true);
        overnightPermissionsUpdater.schedule();
    }
}
