/*
 * Tracks, for stock securities, whether the fetched equity record permits overnight trading,
 * caching one Equity per Security. The constructor fetches for the currently selected security and
 * again on every later selection change. Each fetch stores the result and fires the hasFetched
 * change whether it succeeded or failed, so listeners can re-read. isOvernightTradingEnabled
 * narrows an order entry to single-leg limit stock orders before consulting that cache.
 */
package com.cylania.permission;

import com.cylania.boule.BouleObject;
import com.cylania.boule.Key;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.service.EquitiesService;
import com.cylania.trade.model.Equity;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Responsible for determining if a user has permission to trade overnight on a specific trading position
 * Service only handles stock typed securities
 */


@Reusable
public class OvernightTradingPermissionsManager extends BouleObject {

    private final EquitiesService equitiesService;

    public enum Property implements Key {
        hasFetched
    }

    /**
     * Filled only by successful fetches and never cleared here, so a lookup answers false until
     * the first response for that security arrives.
     */
    private final Map<Security, Equity> equityMap = new HashMap<>();

    @Inject
    public OvernightTradingPermissionsManager(EquitiesService equitiesService, SelectedSecurityManager selectedSecurityManager) {
        this.equitiesService = equitiesService;
        registerForTearDown(selectedSecurityManager.selectedSecurityProperty().addSimpleListener(this::fetchPermission));
        if(selectedSecurityManager.getSelectedSecurity() != null){
            fetchPermission(selectedSecurityManager.getSelectedSecurity());
        }
    }

    boolean isOvernightTradingAllowed(Security security) {
        if(!equityMap.containsKey(security)) {
            return false;
        }
        return equityMap.get(security).isOvernightTradingPermitted();
    }

    public boolean isOvernightTradingEnabled(OrderEntry orderEntry) {

        // Any failed condition returns false: a single-leg stock order of type MARKET fails the
        // LIMIT check even if the cached equity permits overnight trading, and a null entry
        // short-circuits on the first clause before any getter runs.
        if ( !(orderEntry != null && orderEntry.getUnderlyingSecurity() != null
                && !orderEntry.getLegs().isEmpty()) ||
                orderEntry.getOrderType() != OrderType.LIMIT ||
                !OrderEntryUtil.isSingleLegStock(orderEntry) ||
                orderEntry.getUnderlyingSecurity().getAssetType().isFutures()
                ) {
            return false;
        }

        return isOvernightTradingAllowed(orderEntry.getUnderlyingSecurity());
    }

    public WrappedRequestState<Void> fetchPermission(Security security) {

        if (security != null && security.getAssetType().isStock()) {
            WrappedRequestState<Void> requestState = new WrappedRequestState<>();


            equitiesService.fetchEquity(security.getUnderlyingSecurity().getSymbol())
                         .thenAccept(equity -> {
                             equityMap.put(security, equity);
                             requestState.setLoaded();
                             trigger(willTrigger(Property.hasFetched, false, true));
                         }).onError(e -> {
                             requestState.setLoaded();
                trigger(willTrigger(Property.hasFetched, false, true));
                         });

            return requestState;
        }
        return WrappedRequestState.wrappedSuccess(null);

    }

}
