/*
 * Describes a liquidity-pool security attached to a futures underlying, and keeps a static
 * registry of such securities keyed first by root symbol and then by pool asset type.
 * registerSecurities fills that shared registry, and every lookup and support check reads from it,
 * so results depend on what has been registered before the call. The support methods accept a
 * security only when its underlying is a futures type with a registered root symbol.
 * getMinimumEstimatedQuantity converts the minimum allocation value into a tick count.
 */
package com.cylania.trade.model;

import com.cylania.trade.util.LiquidityPoolSymbolUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;

import tasty.common.util.Tuple;

public class LiquidityPoolSecurity extends Security {

    // FIELDS
    private static final Map<String, Map<AssetType, LiquidityPoolSecurity>> LOOKUP_MAP = new TreeMap<>(Comparator.nullsLast(String::compareTo));
    private final String name;
    private final String productCode;
    private final AssetType poolAssetType;
    private final double minimumAllocationValue;
    private final double minimumMaxValuePerFill;
    private final double tickSize;

    /**
     * Groups securities by root symbol, creating the inner map on first sight of a root.
     * Registering a second security with the same root and pool asset type replaces the earlier
     * one.
     */
    public static void registerSecurities(Collection<LiquidityPoolSecurity> securities) {
        for (LiquidityPoolSecurity security : securities) {
            String rootSymbol = security.getRootSymbol();
            if (!LOOKUP_MAP.containsKey(rootSymbol)) {
                LOOKUP_MAP.put(rootSymbol, new HashMap<>());
            }
            LOOKUP_MAP.get(rootSymbol).put(security.getPoolAssetType(), security);
        }
    }

    /**
     * Returns null either when the root symbol is unregistered or when the root is registered but
     * has no entry for that pool asset type.
     */
    public static LiquidityPoolSecurity lookup(String rootSymbol, AssetType poolAssetType) {
        if (!LOOKUP_MAP.containsKey(rootSymbol)) {
            return null;
        }
        return LOOKUP_MAP.get(rootSymbol).get(poolAssetType);
    }

    /**
     * Resolves through the given security's underlying root symbol, so an option or futures
     * contract on a registered root finds the pool security.
     */
    public static LiquidityPoolSecurity lookup(Security security, AssetType poolAssetType) {
        return lookup(security.getUnderlyingSecurity().getRootSymbol(), poolAssetType);
    }

    public static LiquidityPoolSecurity lookup(String poolSymbol) {
        // The pool symbol is split into root symbol and pool asset type by
        // LiquidityPoolSymbolUtil, and the two-key lookup runs on the result.
        Tuple<String, AssetType> keys = LiquidityPoolSymbolUtil.toRootSymbolPoolAssetType(poolSymbol);

        return lookup(keys.getFirst(), keys.getSecond());
    }

    @JsMethod
    public static Collection<AssetType> getSupportedAssetTypes(Security security) {
        if (!supportsSecurity(security)) {
            return Collections.emptyList();
        }

        // Returns the key set of the registry's inner HashMap, which is a view in no defined
        // order; supportsSecurity has already confirmed the root is present, so get cannot return
        // null here.
        return LOOKUP_MAP.get(security.getUnderlyingSecurity().getRootSymbol()).keySet();
    }

    public static Collection<Security> getSupportedUnderlyingSecurities() {
        // Yields one root-only futures security per registered root symbol, in the registry's
        // sorted key order.
        return LOOKUP_MAP.keySet().stream().map(FuturesSecurity::rootOnly).collect(Collectors.toList());
    }

    @JsMethod
    public static boolean supportsSecurity(Security security) {
        // Null gives false; otherwise the underlying must be a futures type and its root symbol
        // must be registered.
        if (null == security) {
            return false;
        }

        if (!security.getUnderlyingSecurity().getAssetType().isUnderlyingFutures()) {
            return false;
        }

        return LOOKUP_MAP.containsKey(security.getUnderlyingSecurity().getRootSymbol());
    }

    public static LiquidityPoolSecurity create(String symbol,
                                               AssetType assetType,
                                               Security underlyingSecurity,
                                               String description,
                                               String productCode,
                                               String name,
                                               AssetType poolAssetType,
                                               double minimumAllocationValue,
                                               double minimumMaxValuePerFill,
                                               double tickSize) {
        return new LiquidityPoolSecurity(
                symbol,
                assetType,
                underlyingSecurity,
                description,
                productCode,
                name,
                poolAssetType,
                minimumAllocationValue,
                minimumMaxValuePerFill,
                tickSize
        );
    }

    /**
     * Shorter form for when only the identity is needed: the name, product code and description
     * are null, and all three numeric limits are NaN.
     */
    public static LiquidityPoolSecurity create(String symbol, AssetType assetType, Security underlyingSecurity, AssetType poolAssetType) {
        return new LiquidityPoolSecurity(
                symbol,
                assetType,
                underlyingSecurity,
                null,
                null,
                null,
                poolAssetType,
                Double.NaN,
                Double.NaN,
                Double.NaN
        );
    }

    protected LiquidityPoolSecurity(String symbol,
                                    AssetType assetType,
                                    Security underlyingSecurity,
                                    String description,
                                    String productCode,
                                    String name,
                                    AssetType poolAssetType,
                                    double minimumAllocationValue,
                                    double minimumMaxValuePerFill,
                                    double tickSize) {
        // The underlying's root symbol is passed to the superclass, so underlyingSecurity must not
        // be null.
        super(symbol,
                assetType,
                underlyingSecurity,
                description,
                null,
                -1,
                null,
                null,
                Double.NaN,
                underlyingSecurity.getRootSymbol(),
                false);
        this.name = name;
        this.productCode = productCode;
        this.poolAssetType = poolAssetType;
        this.minimumAllocationValue = minimumAllocationValue;
        this.minimumMaxValuePerFill = minimumMaxValuePerFill;
        this.tickSize = tickSize;
    }

    public String getName() {
        return name;
    }

    public String getProductCode() {
        return productCode;
    }

    public AssetType getPoolAssetType() {
        return poolAssetType;
    }

    public double getMinimumAllocationValue() {
        return minimumAllocationValue;
    }

    public double getMinimumMaxValuePerFill() {
        return minimumMaxValuePerFill;
    }

    public double getTickSize() {
        return tickSize;
    }

    /**
     * Divides the minimum allocation value by the tick size and rounds; for example, 500 with a
     * tick of 0.25 gives 2000. NaN values round to 0, while a zero tick gives infinity, which
     * rounds to Long.MAX_VALUE and makes toIntExact throw ArithmeticException.
     */
    public int getMinimumEstimatedQuantity() {
        return Math.toIntExact(Math.round(getMinimumAllocationValue() / getTickSize()));
    }
}
