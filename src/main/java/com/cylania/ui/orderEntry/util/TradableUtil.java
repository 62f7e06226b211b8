/*
 * Classifies securities by asset type to decide whether an underlying can be traded and whether
 * options exist for it. Three fixed asset-type sets drive the checks. The @JsMethod predicates can
 * also be called from JavaScript through JsInterop.
 */
package com.cylania.ui.orderEntry.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SmallsExchangeSecurity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import jsinterop.annotations.JsMethod;

public enum TradableUtil {
    $;
    /**
     * Types that may pass the tradability test. INDEX is listed here but is then rejected by the
     * fake check, so only STOCK, FUTURES, WARRANT and CRYPTO can end in true.
     */
    private static final Set<AssetType> TRADABLE = Collections.unmodifiableSet(EnumSet.of(
            AssetType.STOCK, AssetType.FUTURES, AssetType.INDEX,
            AssetType.WARRANT, AssetType.CRYPTO
    ));
    private static final Set<AssetType> OPTION_TRADABLE = Collections.unmodifiableSet(EnumSet.of(
            AssetType.STOCK, AssetType.FUTURES, AssetType.INDEX
    ));
    /**
     * Types treated as not really tradable. isFakeUnderlying also counts a null security as fake.
     */
    private static final Set<AssetType> FAKE = Collections.unmodifiableSet(EnumSet.of(AssetType.INDEX, AssetType.INDICATOR));

    public static boolean isUnderlyingTradable(Quote quote) {
        if (null == quote) return false;
        return isUnderlyingTradable(quote.getSecurity());
    }

    /**
     * Checks run in order: null, allowed type, fake type, then futures rules. Any non-futures type
     * that gets past the fake check returns true at once.
     */
    public static boolean isUnderlyingTradable(Security security) {
        if (null == security) return false;
        else if (!TRADABLE.contains(security.getAssetType())) return false;
        else if (isFakeUnderlying(security)) return false;
        else if (AssetType.FUTURES != security.getAssetType()) return true;

        // If it is Futures, return true for SmallsExchangeSecurity, skip check
        if (security instanceof SmallsExchangeSecurity) {
            return true;
        }

        // Other futures count as tradable only when a contract is found for them and it is not an
        // event contract.
        FuturesContract futuresContract = FuturesContract.lookupContract(security);
        return null != futuresContract && !futuresContract.isEventContract();
    }

    @JsMethod
    public static boolean isFakeUnderlying(Security security) {
        return null == security || FAKE.contains(security.getAssetType());
    }

    @JsMethod
    public static boolean areOptionsAvailable(Security underlying) {
        if (underlying == null) return false;

        AssetType assetType = underlying.getAssetType();
        // Unlike isUnderlyingTradable, this skips the fake check, so an INDEX underlying reports
        // options as available.
        return OPTION_TRADABLE.contains(assetType);
    }

}
