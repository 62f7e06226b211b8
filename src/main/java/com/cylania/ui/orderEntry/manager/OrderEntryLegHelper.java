/*
 * Works out default leg quantities, quantity steps and maximum-quantity checks for order-entry
 * legs from the trading preferences held by AppSession. Each method reads the preferences at call
 * time rather than caching them. When none are set, the methods fall back to fixed values: one
 * hundred for stock-like types and one otherwise. In that case the max check reports nothing
 * exceeded. createLeg combines the default quantity for the security's asset type with an action
 * adjusted for opening.
 */
package com.cylania.ui.orderEntry.manager;

import androidx.annotation.NonNull;

import com.cylania.net.AppSession;
import com.cylania.orderEntry.util.QuantityMutationUtil;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.ActionUtil;
import com.cylania.util.FractionalQuantityUtil;

import dagger.Reusable;

import javax.inject.Inject;

import tasty.common.Quantity;

@Reusable
public class OrderEntryLegHelper {
    private final AppSession    appSession;


    @Inject
    public OrderEntryLegHelper(final AppSession appSession) {
        this.appSession = appSession;
    }


    /**
     * Creates a new leg.
     * @param account the account (nullable)
     * @param security the security (nonnull)
     * @param action the action
     * @return a newly configured leg
     */
    public OrderEntryLeg createLeg(Account account, Security security, Action action) {


        // The leg is built around the security first, so the security must be non-null for the
        // asset-type lookup on the next line.
        OrderEntryLeg leg = new OrderEntryLeg(security);
        AssetType assetType = security.getAssetType();

        leg.setQuantity(getDefaultLegQuantity(account, assetType));
        // The stored action is whatever ActionUtil.checkActionForOpen returns for this asset type
        // and the requested action, rather than the raw argument.
        leg.setAction(ActionUtil.checkActionForOpen(assetType, action));
        return leg;
    }


    /**
     * A null security is rejected with IllegalArgumentException. Crypto steps come from the
     * security itself through FractionalQuantityUtil. Every other type uses the per-asset-type
     * increment below.
     */
    @NonNull public Quantity getLegQuantityIncrement(@NonNull Security security) {
        if (null == security)
            throw new IllegalArgumentException();

        if (security.getAssetType().isCrypto())
            return FractionalQuantityUtil.lookupStep(security);

        return getLegQuantityIncrement(security.getAssetType());
    }


    /**
     * Without preferences, WARRANT, STOCK and INDEX step by 100 and everything else steps by 1.
     * With preferences, options, futures and futures options, and stock-like types each use their
     * configured integer increment, so an option increment preference of 5 yields
     * Quantity.from(5). Any other type steps by 1.
     */
    private Quantity getLegQuantityIncrement(AssetType assetType) {
        TradingPreferences  preference = appSession.getTradingPreferences();
        if (null == preference) {
            switch (assetType) {
                case WARRANT:
                case STOCK:
                case INDEX:
                    return Quantity.ONE_HUNDRED;
                default:
                    return Quantity.ONE;
            }
        }
        else {
            switch (assetType) {
                case OPTION:
                    return Quantity.from(preference.getOptionOrderQuantityIncrement());
                case FUTURES:
                case FUTURES_OPTION:
                    return Quantity.from(preference.getFutureOrderQuantityIncrement());
                case WARRANT:
                case STOCK:
                case INDEX:
                    return Quantity.from(preference.getStockOrderQuantityIncrement());
                default:
                    return Quantity.ONE;
            }
        }
    }


    /**
     * Fetches the default quantity for an asset type.
     * @param account the account
     * @param assetType the asset type
     * @return the default leg quantity
     */
    @NonNull public Quantity getDefaultLegQuantity(Account account, AssetType assetType) {
        // A null asset type throws. In the branch without preferences, WARRANT is not grouped with
        // STOCK and INDEX, so it gets 1 there. With preferences, WARRANT takes the stock default.
        if (null == assetType)
            throw new IllegalArgumentException();

        TradingPreferences  preference = appSession.getTradingPreferences();
        if (null == preference) {
            switch (assetType) {
                case STOCK:
                case INDEX:
                    return Quantity.ONE_HUNDRED;
                default:
                    return Quantity.ONE;
            }
        }
        else {
            switch (assetType) {
                case OPTION:
                    return preference.getDefaultOptionOrderQuantity();
                case FUTURES:
                case FUTURES_OPTION:
                    return preference.getDefaultFutureOrderQuantity();
                case WARRANT:
                case STOCK:
                case INDEX:
                    return preference.getDefaultStockOrderQuantity();
                default:
                    return Quantity.ONE;
            }
        }
    }


    /**
     * Returns true as soon as any leg's proposed quantity is strictly greater than the max for its
     * type. A max that QuantityMutationUtil treats as unlimited skips that type's check. For
     * example, with a stock max of 500, a proposed 600 returns true and exactly 500 does not.
     */
    public boolean adjustmentsExceedMax(QuantityMutationUtil.Quantities nextQuantities) {
        TradingPreferences preference = appSession.getTradingPreferences();
        if (null == preference)
            return false;

        int stockOrderMaxQuantity       = preference.getStockOrderMaxQuantity();
        int futuresOrderMaxQuantity     = preference.getFutureOrderMaxQuantity();
        int optionOrderMaxQuantity      = preference.getOptionOrderMaxQuantity();

        // Quantities come from nextQuantities for each leg, so the limits are tested against the
        // proposed values rather than the quantities currently stored on the legs.
        for (OrderEntryLeg leg : nextQuantities.getLegs()) {
            if (leg.isStock() && !QuantityMutationUtil.isUnlimitedMaxQuantity(stockOrderMaxQuantity)) {
                if (nextQuantities.getQuantity(leg).isGreaterThan(stockOrderMaxQuantity))
                    return true;
            }
            if (leg.isFutures() && !QuantityMutationUtil.isUnlimitedMaxQuantity(futuresOrderMaxQuantity)) {
                if (nextQuantities.getQuantity(leg).isGreaterThan(futuresOrderMaxQuantity))
                    return true;
            }
            if (leg.isOptionLike() && !QuantityMutationUtil.isUnlimitedMaxQuantity(optionOrderMaxQuantity)) {
                if (nextQuantities.getQuantity(leg).isGreaterThan(optionOrderMaxQuantity))
                    return true;
            }
        }
        return false;
    }


    /**
     * Futures legs get the futures increment and all other legs get the option increment, as a raw
     * int. The result is 1 when no preferences are set.
     */
    public int getOptionOrderQuantityIncrement(OrderEntryLeg stockLeg) {
        TradingPreferences preference = appSession.getTradingPreferences();
        if (null == preference)
            return 1;

        return stockLeg.isFutures() ? preference.getFutureOrderQuantityIncrement()
                : preference.getOptionOrderQuantityIncrement();
    }


}
