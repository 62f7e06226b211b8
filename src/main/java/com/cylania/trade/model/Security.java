/*
 * Immutable description of a tradable instrument (stock, index, option, futures and more), created
 * through the nested Builder or the static factories, all of which end in the protected
 * constructor. That constructor checks the symbol, the asset type and the root symbol, and derives
 * the simplified asset type from fields already assigned. getUnderlyingSecurity returns the
 * security itself for non-derivatives, so comparators can group a stock and its options under one
 * symbol. Equality and hashing compare stock-like types (as AssetType.isStockLike reports) by
 * symbol alone, and every other type by symbol plus asset type.
 */
package com.cylania.trade.model;

import com.cylania.trade.util.FuturesContractSymbolUtil;
import com.cylania.trade.util.SecurityUtil;

import java.util.Date;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.StringUtil;

@JsType @SuppressWarnings("unused")
public class Security {

    /* Some sample symbols:
     * "AABA"
     * "AMZN"
     * "AAPL"
     * "AAPL  180216C00162500"
     * "AAPL  180216P00162500"
     * "./adbeu7"
     * "/znu7"
     * "/6eu7"
     * "QQQ   180629P00134000"
     * "./bonk8c4300"
     * "/anku"
     */

    private final String symbol;
    private final AssetType assetType;
    private final Security underlyingSecurity;
    private final String description;
    private final String rootSymbol;
    private final OptionChainType optionChainType;
    private final Date expirationDate;
    private final int expirationCode;
    private final OptionType callOrPut;
    /**
     * Holds NaN when the Builder never set a strike, which keeps an absent strike distinct from a
     * zero strike.
     */
    private final double strikePrice;
    private final boolean amSettled;
    private final SimplifiedAssetType simplifiedAssetType;

    /**
     * Returns a mutable builder; nothing is validated until toSecurity is called.
     */
    @JsMethod
    public static Builder build(String symbol, AssetType assetType) {
        return new Builder(symbol, assetType);
    }

    @JsMethod
    public static Builder buildOption(String symbol, String rootSymbol) {
        return Builder.option(symbol, rootSymbol);
    }

    /**
     * Symbols that SecurityUtil.isIndexSymbol recognises become INDEX and all others become STOCK;
     * no root symbol is set, which the constructor allows because neither type requires one.
     */
    @JsMethod
    public static Security stock(String symbol) {
        if (SecurityUtil.isIndexSymbol(symbol)) {
            return Security.build(symbol, AssetType.INDEX).toSecurity();
        }
        return Security.build(symbol, AssetType.STOCK).toSecurity();
    }

    @JsMethod
    public static Security underlying(String symbol, AssetType assetType) {
        return Security.underlying(symbol, assetType, symbol);
    }

    /**
     * FUTURES symbols are handed to the contract parser along with the current time, option types
     * are rejected, and any other type gets a root symbol equal to its own symbol. The JS name
     * differs from the two-argument overload because JavaScript has no overloading.
     */
    @JsMethod(name = "underlyingWithDescription")
    public static Security underlying(String symbol, AssetType assetType, String description) {
        if (assetType == AssetType.FUTURES) {
            return FuturesContractSymbolUtil.parseFuturesContract(symbol, new Date());
        }

        if (assetType == AssetType.OPTION || assetType == AssetType.FUTURES_OPTION) {
            throw new IllegalArgumentException("Only underlying securities allowed: " + assetType);
        }
        return build(symbol, assetType)
                .setRootSymbol(symbol)
                .setDescription(description)
                .toSecurity();
    }

    /**
     * Optional fields are assigned first because SimplifiedAssetType.get reads callOrPut through
     * this before the constructor finishes. Any validation failure throws
     * IllegalArgumentException, so no partially built Security escapes.
     */
    protected Security(String symbol, AssetType assetType, Security underlyingSecurity, String description, OptionChainType optionChainType, int expirationCode, Date expirationDate, OptionType callOrPut, double strikePrice, String rootSymbol, boolean amSettled) {
        this.description = description;
        this.optionChainType = optionChainType;
        this.expirationCode = expirationCode;
        this.expirationDate = expirationDate;
        this.callOrPut = callOrPut;
        this.strikePrice = strikePrice;
        this.amSettled = amSettled;

        if (!StringUtil.isPresent(symbol)) {
            throw new IllegalArgumentException("Symbol cannot be null or empty string: " + symbol);
        }
        if (null == assetType) {
            throw new IllegalArgumentException("assetType must not be null, symbol: " + symbol);
        }

        this.symbol = symbol;
        this.assetType = assetType;
        this.underlyingSecurity = underlyingSecurity;
        // SimplifiedAssetType.get reads assetType and callOrPut from this, so both must already be
        // assigned; if assetType were still null here, every security would be classified as
        // UNDERLYING.
        this.simplifiedAssetType = SimplifiedAssetType.get(this);

        // Only null is rejected here; an empty root symbol passes this check.
        if (requiresRootSymbol(assetType) && null == rootSymbol) {
            throw new IllegalArgumentException("Root symbol required for equity/futures options, symbol: " + symbol);
        }
        this.rootSymbol = rootSymbol;
    }

    /**
     * FUTURES needs a root symbol too, even though it is not an option type.
     */
    private static boolean requiresRootSymbol(AssetType assetType) {
        return assetType == AssetType.OPTION || assetType == AssetType.FUTURES_OPTION || assetType == AssetType.FUTURES;
    }

    @JsProperty
    public String getSymbol() {
        return symbol;
    }

    @JsProperty
    public AssetType getAssetType() {
        return assetType;
    }

    /**
     * For options, this returns the stored underlying, which is null if the builder never set one.
     * Futures fall back to themselves when no underlying is stored, and every other type returns
     * itself.
     */
    @JsProperty
    public Security getUnderlyingSecurity() {
        switch (assetType) {
            case OPTION:
            case FUTURES_OPTION:
                return underlyingSecurity;
            case FUTURES:
                if (null != underlyingSecurity) {
                    return underlyingSecurity;
                }
                return this;
            default:
                return this;
        }
    }

    @JsProperty
    public OptionChainType getOptionChainType() {
        return optionChainType;
    }

    @JsProperty
    public int getExpirationCode() {
        return expirationCode;
    }

    @JsProperty
    public Date getExpirationDate() {
        return expirationDate;
    }

    @JsProperty
    public OptionType getCallOrPut() {
        return callOrPut;
    }

    /**
     * Requires callOrPut to be non-null, because unlike SecurityEntry.isCall there is no null
     * guard here.
     */
    @JsProperty
    public boolean isCall() {
        return callOrPut.isCall();
    }

    @JsProperty
    public boolean isPut() {
        return callOrPut.isPut();
    }

    @JsProperty
    public double getStrikePrice() {
        return strikePrice;
    }

    @JsProperty
    // Should always use from SecurityEntry, but exposing if numbers needed at the Security level.
    public int getMultiplier() {
        // Only OPTION with a known chain type gets a contract multiplier: a mini chain gives 10
        // and any other chain gives 100. FUTURES_OPTION, stocks and options without a chain type
        // all give 1.
        OptionChainType optionChainType = getOptionChainType();
        if (optionChainType == null || getAssetType() != AssetType.OPTION) {
            return 1;
        }

        if (optionChainType.isMini()) {
            return 10;
        } else {
            return 100;
        }
    }

    @JsProperty
    public String getDescription() {
        return description;
    }

    @JsProperty
    public boolean isAmSettled() {
        return amSettled;
    }

    @Override
    public String toString() {
        return getSymbol() + " (" + getAssetType() + ")";
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: stock-like securities hash on symbol*19 alone, so two
        // stock-like types with the same symbol collide just as they compare equal. Other types
        // add assetType.hashCode()*21.
        int symbolHash = getSymbol().hashCode() * 19;

        //Stock and index symbols should hash by symbol only as securities can be referenced by both the TreeBid
        //Underlying and directly through entries. No point hashing by asset type.
        if (getAssetType().isStockLike()) {
            return symbolHash;
        }

        int assetTypeHash = getAssetType().hashCode() * 21;
        return symbolHash + assetTypeHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Security)) {
            return false;
        }

        Security rhs = (Security) obj;

        //Stock and index symbols should be equal/hash equally by symbols only. Underlying of TreeBid will be STOCK or
        //INDEX and these same securities coming in from order entries (such as DeliverableEntry or UnderlyingEntry)
        //should come through as something that considers them equal.
        if (getAssetType().isStockLike() && rhs.getAssetType().isStockLike()) {
            return getSymbol().equals(rhs.getSymbol());
        }

        return getSymbol().equals(rhs.getSymbol()) && getAssetType() == rhs.getAssetType();
    }

    @JsProperty
    public SimplifiedAssetType getSimplifiedAssetType() {
        return simplifiedAssetType;
    }

    @JsProperty
    public String getRootSymbol() {
        return rootSymbol;
    }

    /**
     * Mutable and unvalidated collector of constructor arguments. Its defaults are: strike NaN,
     * expiration code 0, amSettled false, and every object field null. Each toSecurity call
     * creates a new Security, so one builder can produce several.
     */
    public static class Builder {

        private final String symbol;
        private final AssetType assetType;

        private Security underlyingSecurity;
        private String description;
        private OptionChainType optionChainType;
        private int expirationCode;
        private Date expirationDate;
        private OptionType callOrPut;
        private double strikePrice = Double.NaN;
        private String rootSymbol;
        private boolean amSettled = false;

        /**
         * Sets the root symbol so that the constructor's OPTION check passes. The underlying must
         * still be set separately, or getUnderlyingSecurity on the result returns null.
         */
        public static Builder option(String symbol, String rootSymbol) {
            return new Builder(symbol, AssetType.OPTION)
                    .setRootSymbol(rootSymbol);
        }

        public Builder(String symbol, AssetType assetType) {
            this.symbol = symbol;
            this.assetType = assetType;
        }

        public String getSymbol() {
            return symbol;
        }

        public AssetType getAssetType() {
            return assetType;
        }

        public Security getUnderlyingSecurity() {
            return underlyingSecurity;
        }

        @JsMethod
        public Builder setUnderlyingSecurity(Security underlyingSecurity) {
            this.underlyingSecurity = underlyingSecurity;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public OptionChainType getOptionChainType() {
            return optionChainType;
        }

        @JsMethod
        public Builder setOptionChainType(OptionChainType optionChainType) {
            this.optionChainType = optionChainType;
            return this;
        }

        public int getExpirationCode() {
            return expirationCode;
        }

        public Builder setExpirationCode(int expirationCode) {
            this.expirationCode = expirationCode;
            return this;
        }

        public Date getExpirationDate() {
            return expirationDate;
        }

        @JsMethod
        public Builder setExpirationDate(Date expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public OptionType getCallOrPut() {
            return callOrPut;
        }

        @JsMethod
        public Builder setCallOrPut(OptionType callOrPut) {
            this.callOrPut = callOrPut;
            return this;
        }

        public double getStrikePrice() {
            return strikePrice;
        }

        @JsMethod
        public Builder setStrikePrice(double strikePrice) {
            this.strikePrice = strikePrice;
            return this;
        }

        public String getRootSymbol() {
            return rootSymbol;
        }

        public Builder setRootSymbol(String rootSymbol) {
            this.rootSymbol = rootSymbol;
            return this;
        }

        public boolean isAmSettled() {
            return amSettled;
        }

        public Builder setAmSettled(boolean amSettled) {
            this.amSettled = amSettled;
            return this;
        }

        /**
         * All validation happens here. It throws IllegalArgumentException for an empty symbol, a
         * null asset type, or a missing root symbol on OPTION, FUTURES_OPTION or FUTURES.
         */
        @JsMethod
        public Security toSecurity() {
            return new Security(symbol, assetType, underlyingSecurity, description, optionChainType, expirationCode, expirationDate, callOrPut, strikePrice, rootSymbol, amSettled);
        }
    }
}
