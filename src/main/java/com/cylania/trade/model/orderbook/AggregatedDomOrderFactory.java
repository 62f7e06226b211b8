package com.cylania.trade.model.orderbook;

import dagger.assisted.AssistedFactory;

/**
 * Assisted factory that builds an AggregatedDomOrder from a caller-supplied DomOrder, with the
 * RunLoop injected.
 */
@AssistedFactory
public interface AggregatedDomOrderFactory {
    public AggregatedDomOrder createAggregatedDomOrder(DomOrder domOrder);
}
