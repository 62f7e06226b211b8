/*
 * Dagger subcomponent, annotated with the session scope, that exposes the order entry's managers,
 * state holders, trackers and helpers through provision methods, plus a nested subcomponent for
 * table state. Bindings annotated with the same scope are created once per instance of this
 * component, so every caller that asks one component instance for such a type gets the same
 * object.
 */
package com.cylania.ui.orderEntry.config;

import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.OrderEntryLegSelectionTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;
import com.cylania.ui.orderEntry.manager.OrderEntryManager;
import com.cylania.ui.orderEntry.manager.OrderEntryMutationHelper;
import com.cylania.ui.orderEntry.manager.OrderEntryOptionChainState;
import com.cylania.ui.orderEntry.manager.OrderEntryPermutator;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;
import com.cylania.ui.orderEntry.manager.OrderEntryPricingState;
import com.cylania.ui.orderEntry.manager.OrderEntryStatisticsState;
import com.cylania.ui.orderEntry.manager.OrderEntryStrategyState;
import com.cylania.ui.orderEntry.manager.OrderEntryUndoRedoState;
import com.cylania.util.SessionScope;

import dagger.Subcomponent;

@Deprecated
@SessionScope
@Subcomponent
public interface CommonOrderEntryConfig {
    OrderEntryLegHelper getOrderEntryLegHelper();

    OrderEntryManager getOrderEntryManager();
    MarketChangedTracker getMarketChangedTracker();
    StructureChangedTracker getStructureChangedTracker();
    OrderEntryLegSelectionTracker getOrderEntryLegSelectionTracker();
    OrderEntryLoadingState getOrderEntryLoadingState();
    OrderEntryUndoRedoState getOrderEntryUndoRedoState();
    OrderEntryStatisticsState getOrderEntryStatisticsState();
    OrderEntryStrategyState getOrderEntryStrategyState();
    OrderEntryPricingState getOrderEntryPricingState();
    OrderEntryOptionChainState getOrderEntryOptionChainState();
    OrderEntryPreferenceHelper getOrderEntryPreferenceHelper();
    OrderEntryMutationHelper getOrderEntryMutationHelper();

    /**
     * Returning a subcomponent type makes OrderEntryTableConfig a child of this component, so its
     * table state can depend on this component's bindings.
     */
    OrderEntryTableConfig getTableConfig();
    OrderEntryPermutator getOrderEntryPermutator();
}
