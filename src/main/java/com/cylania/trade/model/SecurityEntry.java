/*
 * Abstract base for a position or order leg. Subclasses supply the security, quantity, cost
 * effect, position type and position effect, and this class derives convenience queries from them.
 * The per-field getters replace a null security with defaults (UNKNOWN, STANDARD, null, NaN, 0),
 * while getUnderlyingSecurity and getSymbol read the security without a guard. The natural order
 * delegates to SecurityComparators.DEFAULT.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleObject;

import java.util.Date;

import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;

public abstract class SecurityEntry extends BouleObject implements Comparable<SecurityEntry> {

    @JsProperty
    public abstract Security getSecurity();

    @JsProperty
    @NonNull
    public abstract Quantity getQuantity();

    public abstract CostEffect getCostEffect();

    public abstract boolean isCredit();

    public abstract boolean isDebit();

    @JsProperty
    public abstract PositionType getPositionType();

    public abstract PositionEffect getPositionEffect();

    public Security getUnderlyingSecurity() {
        return getSecurity().getUnderlyingSecurity();
    }

    public String getSymbol() {
        return getSecurity().getSymbol();
    }

    @JsProperty
    public boolean isLong() {
        return getPositionType().isLong();
    }

    @JsProperty
    public boolean isShort() {
        return getPositionType().isShort();
    }

    /**
     * A null security yields UNKNOWN instead of throwing, so the asset-type predicates below still
     * get a value to ask.
     */
    public AssetType getAssetType() {
        Security security = getSecurity();
        if (null == security) {
            return AssetType.UNKNOWN;
        }
        return security.getAssetType();
    }

    public OptionChainType getOptionChainType() {
        Security security = getSecurity();
        if (null == security) {
            return OptionChainType.STANDARD;
        }
        return security.getOptionChainType();
    }

    public Date getExpirationDate() {
        Security security = getSecurity();
        if (null == security) {
            return null;
        }
        return security.getExpirationDate();
    }

    @JsProperty
    public OptionType getCallOrPut() {
        Security security = getSecurity();
        if (null == security) {
            return null;
        }
        return security.getCallOrPut();
    }

    @JsProperty
    public double getStrikePrice() {
        Security security = getSecurity();
        if (null == security) {
            return Double.NaN;
        }
        return security.getStrikePrice();
    }

    /**
     * A zero multiplier makes the deliverable quantity zero for an entry that has no security.
     */
    public int getMultiplier() {
        Security security = getSecurity();
        if (null == security) {
            return 0;
        }
        return security.getMultiplier();
    }

    static Quantity computeDeliverableQuantity(SecurityEntry entry) {
        // Example: quantity 3 of a standard-chain OPTION gives 3*100=300, a mini chain gives 30,
        // and a stock gives 3*1=3.
        return entry.getQuantity().multiply(entry.getMultiplier());
    }

    /**
     *
     * @return The quantity in the units of the underlying security delivered if this entry were exercised/assigned
     * fully.
     */
    @NonNull
    public Quantity getDeliverableQuantity() {
        return computeDeliverableQuantity(this);
    }

    /**
     * @return true if open position, false if close
     */
    public boolean isOpen() {
        return getPositionEffect().isOpen();
    }

    /**
     * @return true if close position, false if open
     */
    public boolean isClose() {
        return getPositionEffect().isClose();
    }

    public boolean isOption() {
        return getAssetType().isOption();
    }

    public boolean isStock() {
        return getAssetType().isStock();
    }

    @JsProperty
    public boolean isStockLike() {
        return getAssetType().isStockLike();
    }

    public boolean isUnderlyingLike() {
        return getAssetType().isUnderlyingLike();
    }

    @JsProperty
    public boolean isOptionLike() {
        return getAssetType().isOptionLike();
    }

    public boolean isFutures() {
        return getAssetType().isFutures();
    }

    public boolean isFuturesOption() {
        return getAssetType().isFuturesOption();
    }

    @JsProperty
    public boolean isCall() {
        OptionType optionType = getCallOrPut();
        // Null-guarded, unlike Security.isCall, so it returns false when there is no option type.
        return optionType != null && optionType.isCall();
    }

    @JsProperty
    public boolean isPut() {
        OptionType optionType = getCallOrPut();
        return optionType != null && optionType.isPut();
    }

    @Override
    public int compareTo(SecurityEntry o) {
        // Gives the same order as SecurityComparators.securityEntry(), but a null argument is not
        // handled here.
        return SecurityComparators.DEFAULT.compare(getSecurity(), o.getSecurity());
    }
}
