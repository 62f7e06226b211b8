package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.permission.EquitiesOvernightTradingSessionsManager;
import com.cylania.permission.OptionsTradingSessionsManager;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.Security;
import com.cylania.util.RequestState;

import dagger.Reusable;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

/**
 * Manages the readiness state of order entry data for trade operations.
 * This manager consolidates checks for:
 * - Basic loading state
 * - Overnight trading permissions for equities
 * - Options trading session data
 * 
 * Use this manager to:
 * - Check if all data is ready before allowing preview/submit
 * - Automatically fetch required data when order changes
 * - Wait for data readiness before executing operations
 */
@Reusable
public class OrderEntryReadinessManager extends BouleObject {
    
    /**
     * Each key names one of the four boolean properties below and is what observers subscribe to.
     */
    public enum Property implements Key {
        /**
         * True when all required data is loaded and ready for trade operations
         */
        allDataReady,
        /**
         * True when overnight permissions are loaded or are not needed
         */
        overnightPermissionsReady,
        /**
         * True when options sessions are resolved or are not needed
         */
        optionsSessionsReady,
        /**
         * True when basic loading is complete
         */
        basicLoadingReady,
    }
    
    private final OrderEntryLoadingState loadingState;
    private final EquitiesOvernightTradingSessionsManager overnightPermissions;
    private final OptionsTradingSessionsManager optionsSessions;
    private final RunLoop runLoop;
    
    /**
     * These starting values only last until the constructor's updateReadiness call. With no order
     * entry the overnight check comes out true, and the two load flags follow the current sources.
     */
    private final BouleBooleanProperty allDataReady = new BouleBooleanProperty(this, Property.allDataReady, false);
    private final BouleBooleanProperty overnightPermissionsReady = new BouleBooleanProperty(this, Property.overnightPermissionsReady, true);
    private final BouleBooleanProperty optionsSessionsReady = new BouleBooleanProperty(this, Property.optionsSessionsReady, true);
    private final BouleBooleanProperty basicLoadingReady = new BouleBooleanProperty(this, Property.basicLoadingReady, false);
    
    private final RunLoopUpdater readinessUpdater;
    
    /**
     * Null until setOrderEntry is called. While null, overnight permissions are never required.
     */
    private OrderEntry currentOrderEntry;
    
    @Inject
    public OrderEntryReadinessManager(OrderEntryLoadingState loadingState,
                                      EquitiesOvernightTradingSessionsManager overnightPermissions,
                                      OptionsTradingSessionsManager optionsSessions,
                                      RunLoop runLoop) {
        this.loadingState = loadingState;
        this.overnightPermissions = overnightPermissions;
        this.optionsSessions = optionsSessions;
        this.runLoop = runLoop;
        
        // Recompute readiness (debounced) whenever any of the tracked sources change
        readinessUpdater = new RunLoopUpdater(runLoop.debounce(33L, (Runnable) this::updateReadiness))
                .on(loadingState, OrderEntryLoadingState.Property.ready)
                .on(overnightPermissions, EquitiesOvernightTradingSessionsManager.Property.hasFetched)
                .on(overnightPermissions, EquitiesOvernightTradingSessionsManager.Property.isOvernightTradingEnabled)
                .on(optionsSessions, OptionsTradingSessionsManager.Property.hasFetched);

        // Initial state update
        updateReadiness();
        
        // Ties the updater's lifetime to this manager, so source changes stop scheduling
        // recomputes after teardown.
        registerForTearDown(readinessUpdater);
    }
    
    /**
     * Updates the readiness state based on all managed data
     */
    private void updateReadiness() {
        // Check basic loading
        boolean basicReady = loadingState.isReady();
        basicLoadingReady.setValue(basicReady);
        
        // Check overnight permissions
        boolean overnightReady = !needsOvernightPermissions(currentOrderEntry) ||
                                 isOvernightPermissionsValid(currentOrderEntry);
        // Overnight data is ready when the order needs none, or when data exists for its
        // underlying security. Because "not needed" is tested first, the null and not-needed
        // branches in isOvernightPermissionsValid are never reached from here.
        overnightPermissionsReady.setValue(overnightReady);
        
        // Check options sessions: readiness is based on whether session data is resolved
        Security optionsUnderlying = currentOrderEntry == null ? null : currentOrderEntry.getUnderlyingSecurity();
        // The eligibility check receives the order entry itself, which may be null. The resolved
        // check receives the underlying, which is null whenever the order entry is null.
        boolean optionsReady = !OptionsTradingSessionsManager.isOptionsSessionsEligible(currentOrderEntry) ||
                optionsSessions.isSessionDataResolvedFor(optionsUnderlying);
        optionsSessionsReady.setValue(optionsReady);
        
        // All ready when everything is ready
        boolean allReady = basicReady && overnightReady && optionsReady;
        // One false input keeps allDataReady false and leaves every pending waitForReadiness
        // request unloaded.
        allDataReady.setValue(allReady);
    }
    
    /**
     * Checks if overnight permissions are needed for the order entry
     */
    private boolean needsOvernightPermissions(OrderEntry orderEntry) {
        if (orderEntry == null) {
            return false;
        }
        return EquitiesOvernightTradingSessionsManager.hasTradingSessions(orderEntry);
    }
    
    /**
     * Checks if overnight permissions data is valid (either fetched or fetch not needed)
     */
    private boolean isOvernightPermissionsValid(OrderEntry orderEntry) {
        if (orderEntry == null) {
            return false;
        }
        if (!needsOvernightPermissions(orderEntry)) {
            return true; // Not needed means it's valid
        }
        
        // Check if we have data for the security
        Security underlying = orderEntry.getUnderlyingSecurity();
        // An order that needs overnight permissions but has no underlying security never becomes
        // ready here.
        if (underlying == null) {
            return false;
        }
        
        return overnightPermissions.hasEquityData(underlying);
    }
    
    /**
     * Sets the order entry and triggers data fetching if needed
     */
    public void setOrderEntry(OrderEntry orderEntry) {
        // Stored before the fetches so the immediate updateReadiness calls evaluate the new order,
        // not the previous one.
        this.currentOrderEntry = orderEntry;
        
        // Trigger overnight permissions fetch if needed
        if (needsOvernightPermissions(orderEntry)) {
            Security underlying = orderEntry.getUnderlyingSecurity();
            // A fetch starts only when no data is held for this underlying, so setting the same
            // order again does not refetch.
            if (underlying != null && !overnightPermissions.hasEquityData(underlying)) {
                overnightPermissions.fetchPermission(underlying);
                // Update readiness immediately to reflect that fetch has started
                updateReadiness();
            }
        }
        
        // Trigger options sessions fetch if needed
        if (OptionsTradingSessionsManager.isOptionsSessionsEligible(orderEntry)) {
            Security underlying = orderEntry.getUnderlyingSecurity();
            // Same rule for options sessions: fetch only while session data for the underlying is
            // unresolved.
            if (underlying != null && !optionsSessions.isSessionDataResolvedFor(underlying)) {
                optionsSessions.fetchTradingSessionsForSecurity(underlying);
                // Update readiness immediately to reflect that fetch has started
                updateReadiness();
            }
        }
        
        // Schedule a further readiness update through the debounced updater
        readinessUpdater.schedule();
    }
    
    /**
     * Returns true if all required data is ready for trade operations
     */
    public boolean isReadyForOperation() {
        // Returns the last computed value. After a source changes, this can lag until the
        // debounced recompute runs.
        return allDataReady.getValue();
    }
    
    /**
     * Returns a request state that is marked loaded once all data is ready.
     * If already ready, it is marked loaded immediately.
     */
    public RequestState waitForReadiness() {
        RequestState ret = new RequestState();
        
        Observer<ChangeEvent> listener = new Observer<ChangeEvent>() {
            @Override
            public void observe(ChangeEvent event) {
                // The observer removes itself on the first true value, so this path marks the
                // request loaded at most once.
                if (allDataReady.getValue()) {
                    allDataReady.removeObserver(this);
                    ret.setLoaded();
                }
            }
        };
        
        // The observer is attached before the readiness check. A change that lands between the
        // check and the subscription still completes the request.
        allDataReady.addObserver(listener);
        
        // Check if already ready
        if (isReadyForOperation()) {
            // Already ready: the observer is detached and the request completes synchronously. If
            // readiness never turns true, the request stays pending with the observer attached.
            allDataReady.removeObserver(listener);
            ret.setLoaded();
        }
        
        return ret;
    }
    
    /**
     * Executes an operation when the data is ready
     * If already ready, executes immediately
     */
    public RequestState executeWhenReady(Runnable operation) {
        RequestState ret = waitForReadiness();
        ret.addCompleteListener(state -> {
            // The operation runs only when the request completes as loaded. Any other completion
            // state skips it.
            if (state.isLoaded()) {
                operation.run();
            }
        });
        return ret;
    }
}
