/*
 * Maps futures-based securities to liquidity-pool symbols and back. A pool symbol is the
 * underlying's root symbol without FuturesContractSymbolUtil.FUTURES_PREFIX, followed by a suffix
 * chosen by the pool asset type. Parsing splits the symbol at the first dot, puts the prefix back,
 * and reverse-looks-up the suffix in ASSET_TYPE_SUFFIX. The static block fills that map with the
 * only two pool asset types that resolve.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.LiquidityPoolSecurity;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.Security;
import com.cylania.util.BiMap;

import tasty.common.util.Tuple;

public enum LiquidityPoolSymbolUtil {
    $;

    /**
     * Looked up both ways: get turns an asset type into a suffix, and getKeyFor turns a suffix
     * back into an asset type; each suffix keeps its leading dot so it matches what
     * partitionSymbol cuts off.
     */
    public static final BiMap<AssetType, String> ASSET_TYPE_SUFFIX = new BiMap<>();

    static {
        ASSET_TYPE_SUFFIX.put(AssetType.FUTURES, ".FUT");
        ASSET_TYPE_SUFFIX.put(AssetType.FUTURES_OPTION,".OPT");
    }

    public static String toSymbol(Security security, AssetType poolAssetType) {
        Security underlying = security.getUnderlyingSecurity();
        // Both the security and the pool type must have futures underlyings, or there is no
        // futures root to build the symbol from.
        if (!security.getAssetType().isUnderlyingFutures() || !poolAssetType.isUnderlyingFutures()) {
            throw new IllegalArgumentException("Security does not support liquidity-pools");
        }

        // Drops as many leading characters as the prefix has, without checking that they match it.
        // If the prefix were "/", root "/ES" with FUTURES_OPTION would give "ES.OPT".
        String base = underlying.getRootSymbol().substring(FuturesContractSymbolUtil.FUTURES_PREFIX.length());
        return base + ASSET_TYPE_SUFFIX.get(poolAssetType);
    }

    /*
     * FYI underlying will be like /ESZ22, sometimes we might have /ES or even the
     * indirect $/ continuous indicator
     */
    public static LiquidityPoolSecurity toSecurity(Security security, AssetType poolAssetType) {
        String symbol = toSymbol(security, poolAssetType);
        // The pool's underlying is built from the root symbol alone, so contracts that share a
        // root map to the same pool.
        return LiquidityPoolSecurity.create(symbol, AssetType.LIQUIDITY_POOL, FuturesSecurity.rootOnly(security.getUnderlyingSecurity().getRootSymbol()), poolAssetType);
    }

    public static LiquidityPoolSecurity toSecurity(String symbol) {
        Tuple<String, AssetType> keys = toRootSymbolPoolAssetType(symbol);
        Security underlying = FuturesSecurity.rootOnly(keys.getFirst());
        AssetType assetType = keys.getSecond();

        // A suffix with no entry in the map leaves the asset type null, which is rejected here.
        if (null == assetType) {
            throw new IllegalArgumentException("Not a valid liquidity-pool symbol");
        }

        return toSecurity(underlying, assetType);
    }

    public static Security toRootUnderlyingSecurity(String symbol) {
        return FuturesSecurity.rootOnly(toRootUnderlyingSymbol(symbol));
    }

    public static String toRootUnderlyingSymbol(String symbol) {
        return toRootSymbolPoolAssetType(symbol).getFirst();
    }

    public static boolean hasLiquidityPoolLeg(OrderEntry orderEntry) {
        // True if at least one leg is a liquidity pool; an order with no legs gives false.
        return orderEntry.getLegs().stream().anyMatch(leg -> leg.getSecurity().getAssetType().isLiquidityPool());
    }

    public static AssetType toLiquidityPoolAssetType(Security security) {
        return toLiquidityPoolAssetType(security.getSymbol());
    }

    public static AssetType toLiquidityPoolAssetType(String symbol) {
        return toRootSymbolPoolAssetType(symbol).getSecond();
    }

    public static Tuple<String, AssetType> toRootSymbolPoolAssetType(String symbol) {
        Tuple<String, String> symbolParts = partitionSymbol(symbol);
        return Tuple.of(FuturesContractSymbolUtil.FUTURES_PREFIX + symbolParts.getFirst(),
                ASSET_TYPE_SUFFIX.getKeyFor(symbolParts.getSecond())
        );
    }

    private static Tuple<String, String> partitionSymbol(String symbol) {
        // Splits at the first dot, so "ES.OPT" becomes ("ES", ".OPT"); any later dots stay in the
        // suffix, and that suffix then fails the reverse lookup.
        int index = symbol.indexOf(".");
        if (index < 0) {
            throw new IllegalArgumentException("Not a liquidity-pool symbol");
        }
        String base = symbol.substring(0, index);
        String suffix = symbol.substring(index);
        return Tuple.of(base, suffix);
    }

}
