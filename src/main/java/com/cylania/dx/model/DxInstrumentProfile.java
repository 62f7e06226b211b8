/*
 * Builds a description of a security for a JavaScript caller: its translated symbol, one price
 * step and the scale derived from it, whether the step rules are the bond-futures kind,
 * tradability, optional trading hours and a coarse asset-type string. The private constructor
 * leaves the static createFor factories as the only way to build one. Price-step lookup and
 * asset-type mapping both work from the underlying security rather than the security passed in.
 * Fields are final, but the array getters hand out the stored arrays themselves.
 */
package com.cylania.dx.model;

import androidx.annotation.NonNull;

import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.BondFuturesPriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.orderEntry.util.TradableUtil;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.NumberUtil;

public class DxInstrumentProfile {

    @JsMethod
    public static DxInstrumentProfile createFor(final Security security) {
        // Trading hours are stored as null here, so getTradingHours returns null for profiles
        // built through this overload.
        return createFor(security, null);
    }

    public static DxInstrumentProfile createFor(final Security security, final String tradingHours) {
        // A null security yields a null profile instead of an exception, so callers of either
        // factory must check the result.
        if (null == security) {
            return null;
        }
        final Security underlyingSecurity = security.getUnderlyingSecurity();
        // The step rules come from the underlying, while the option-like flag comes from the
        // security itself, so an option and its underlying can resolve to different steps.
        final PriceStepConfig priceStepConfig = PriceStepConfigUtil.getPriceStepConfig(
                underlyingSecurity,
                security.getAssetType().isOptionLike());
        double step = priceStepConfig.getStep();
        // Each array holds exactly one element: the step and the scale NumberUtil derives from it.
        return new DxInstrumentProfile(DXSymbolUtil.INSTANCE.translate(security),
                new double[]{NumberUtil.getScale(step)},
                new double[]{step},
                priceStepConfig instanceof BondFuturesPriceStepConfig,
                TradableUtil.isUnderlyingTradable(security),
                tradingHours,
                toDxAssetType(underlyingSecurity));
    }

    private final String symbol;
    private final double[] pricePrecisions;
    private final double[] priceIncrements;
    private final boolean bondFraction;
    private final boolean tradable;
    private final String tradingHours;
    private final String assetType;

    private DxInstrumentProfile(
            final String symbol,
            final double[] pricePrecisions,
            final double[] priceIncrements,
            final boolean bondFraction,
            final boolean tradable,
            final String tradingHours,
            final String assetType) {
        this.symbol = symbol;
        this.pricePrecisions = pricePrecisions;
        this.priceIncrements = priceIncrements;
        this.bondFraction = bondFraction;
        this.tradable = tradable;
        this.tradingHours = tradingHours;
        this.assetType = assetType;
    }

    /**
     * Folds the detailed asset types into a small set of strings, for example FUTURES_OPTION gives
     * "FUTURE", CURRENCY_PAIR gives "FOREX", STOCK gives "STOCK" through name(), and any type not
     * listed gives "OTHER". The security must be non-null.
     */
    public static String toDxAssetType(final Security security) {
        final AssetType assetType = security.getAssetType();
        switch (assetType) {
            case FUTURES:
            case FUTURES_OPTION:
                return "FUTURE";
            case CURRENCY_PAIR:
                return "FOREX";
            case STOCK:
            case OPTION:
            case BOND:
            case INDEX:
            case CRYPTO:
            case WARRANT:
            case MUTUAL_FUND:
                return assetType.name();
            default:
                return "OTHER";
        }
    }

    @NonNull @JsProperty
    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns the internal array, not a copy, so writing into it changes this profile.
     */
    @NonNull @JsProperty
    public double[] getPricePrecisions() {
        return pricePrecisions;
    }

    @NonNull @JsProperty
    public double[] getPriceIncrements() {
        return priceIncrements;
    }

    @JsProperty
    public boolean isBondFraction() {
        return bondFraction;
    }

    @JsProperty
    public boolean isTradable() {
        return tradable;
    }

    @JsProperty
    public String getTradingHours() {
        return tradingHours;
    }

    /**
     * Under JsInterop getter naming this is exposed to JavaScript as the property "type".
     */
    @JsProperty
    public String getType() {
        return assetType;
    }
}
