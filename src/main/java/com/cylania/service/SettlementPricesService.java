/*
 * Looks up settlement prices, either as a map keyed by security for a collection of securities and
 * an asset type, or as the current or previous-day price of one security; every result comes
 * wrapped in a WrappedRequestState.
 */
package com.cylania.service;

import com.cylania.model.SettlementPrice;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.util.WrappedRequestState;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface SettlementPricesService {
    /**
     * Differs from the overload below only by the leading sinceDate argument.
     */
    WrappedRequestState<Map<Security, SettlementPrice>> getSettlementPrices(
        Date sinceDate,
        AssetType assetType,
        Collection<Security> securities
    );

    WrappedRequestState<Map<Security, SettlementPrice>> getSettlementPrices(
        AssetType assetType,
        Collection<Security> securities
    );

    WrappedRequestState<SettlementPrice> getSettlementPrice(Security security);

    WrappedRequestState<SettlementPrice> getSettlementPricesPreviousDay(Security security);
}
