/*
 * Immutable record of one equity instrument: identifiers, descriptions, trading and risk flags,
 * lending and market data, and its trading sessions. Every field is final, set once by the single
 * all-argument constructor and read back through plain getters. The nested UnderlyingProductType
 * turns a serialized product-type string into a constant, falling back to NONE for empty or
 * unrecognized input.
 */
package com.cylania.trade.model;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tasty.common.util.StringUtil;

public class Equity {

    /**
     * Product type of the underlying; each constant carries the exact string it is serialized as,
     * and NONE's is the empty string.
     */
    public enum UnderlyingProductType {
        NONE(""),
        CRYPTO("Cryptocurrency");

        private final String serialized;

        UnderlyingProductType(String serialized) {
            this.serialized = serialized;
        }

        public String getSerialized() {
            return serialized;
        }

        public boolean isCryptocurrency() { return CRYPTO == this; }

        /**
         * Compares the trimmed input with each constant's serialized value in declaration order
         * and returns the first match, else NONE. For example, " Cryptocurrency " trims to a match
         * for CRYPTO, while "cryptocurrency" matches nothing because equals is case-sensitive, so
         * it gives NONE.
         */
        public static UnderlyingProductType parse(String raw) {
            // Input that StringUtil.isEmpty reports as empty returns NONE without reaching the
            // stream. A whitespace-only string that passes this check trims to "" and matches
            // NONE's empty serialized value, so it ends at NONE too.
            if (StringUtil.isEmpty(raw)) {
                return NONE;
            }
            return Arrays.stream(UnderlyingProductType.values()).filter(val -> val.getSerialized().equals(raw.trim())).findFirst().orElse(NONE);
        }
    }

    private final int id;
    private final boolean active;
    private final BigDecimal borrowRate;
    private final boolean bypassManualReview;
    private final String countryOfIncorporation;
    private final String cusip;
    private final String description;
    private final boolean isClosingOnly;
    private final boolean isEtf;
    private final boolean isFractionalQuantityEligible;
    private final boolean isFraudRisk;
    private final boolean isIlliquid;
    private final boolean isIndex;
    private final boolean isOptionsClosingOnly;
    private final Lendability lendability;
    private final ListedMarket listedMarket;
    private final String marketTimeInstrumentCollection;
    private final String shortDescription;
    private final String streamerSymbol;
    private final String symbol;
    /**
     * The raw text and the parsed type are both stored as given. The constructor does not derive
     * one from the other, so callers decide whether they agree.
     */
    private final String underlyingProductTypeRaw;
    private final UnderlyingProductType underlyingProductType;
    private final boolean overnightTradingPermitted;
    private final List<TradingSession> tradingSessions;

    /**
     * Every argument is stored unchanged except tradingSessions, which is normalized below.
     */
    public Equity(
            int id,
            boolean active,
            BigDecimal borrowRate,
            boolean bypassManualReview,
            String countryOfIncorporation,
            String cusip,
            String description,
            boolean isClosingOnly,
            boolean isEtf,
            boolean isFractionalQuantityEligible,
            boolean isFraudRisk,
            boolean isIlliquid,
            boolean isIndex,
            boolean isOptionsClosingOnly,
            Lendability lendability,
            ListedMarket listedMarket,
            String marketTimeInstrumentCollection,
            String shortDescription,
            String streamerSymbol,
            String symbol,
            String underlyingProductTypeRaw,
            UnderlyingProductType underlyingProductType,
            boolean overnightTradingPermitted,
            List<TradingSession> tradingSessions) {
        this.id = id;
        this.active = active;
        this.borrowRate = borrowRate;
        this.bypassManualReview = bypassManualReview;
        this.countryOfIncorporation = countryOfIncorporation;
        this.cusip = cusip;
        this.description = description;
        this.isClosingOnly = isClosingOnly;
        this.isEtf = isEtf;
        this.isFractionalQuantityEligible = isFractionalQuantityEligible;
        this.isFraudRisk = isFraudRisk;
        this.isIlliquid = isIlliquid;
        this.isIndex = isIndex;
        this.isOptionsClosingOnly = isOptionsClosingOnly;
        this.lendability = lendability;
        this.listedMarket = listedMarket;
        this.marketTimeInstrumentCollection = marketTimeInstrumentCollection;
        this.shortDescription = shortDescription;
        this.streamerSymbol = streamerSymbol;
        this.symbol = symbol;
        this.underlyingProductTypeRaw = underlyingProductTypeRaw;
        this.underlyingProductType = underlyingProductType;
        this.overnightTradingPermitted = overnightTradingPermitted;
        // A null session list becomes an empty list, so the getter never returns null. Otherwise a
        // read-only view of the caller's list is kept, and that view still shows later changes
        // made through the caller's own reference.
        this.tradingSessions = null == tradingSessions ? Collections.emptyList() : Collections.unmodifiableList(tradingSessions);
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public BigDecimal getBorrowRate() {
        return borrowRate;
    }

    public boolean isBypassManualReview() {
        return bypassManualReview;
    }

    public String getCountryOfIncorporation() {
        return countryOfIncorporation;
    }

    public String getCusip() {
        return cusip;
    }

    public String getDescription() {
        return description;
    }

    public boolean isClosingOnly() {
        return isClosingOnly;
    }

    public boolean isEtf() {
        return isEtf;
    }

    public boolean isFractionalQuantityEligible() {
        return isFractionalQuantityEligible;
    }

    public boolean isFraudRisk() {
        return isFraudRisk;
    }

    public boolean isIlliquid() {
        return isIlliquid;
    }

    public boolean isIndex() {
        return isIndex;
    }

    public boolean isOptionsClosingOnly() {
        return isOptionsClosingOnly;
    }

    public Lendability getLendability() {
        return lendability;
    }

    public ListedMarket getListedMarket() {
        return listedMarket;
    }

    public String getMarketTimeInstrumentCollection() {
        return marketTimeInstrumentCollection;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getStreamerSymbol() {
        return streamerSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getUnderlyingProductTypeRaw() {
        return underlyingProductTypeRaw;
    }

    /**
     * Returns the type passed to the constructor, which may be null; unlike parse, nothing here
     * replaces null with NONE.
     */
    public UnderlyingProductType getUnderlyingProductType() {
        return underlyingProductType;
    }

    public boolean isOvernightTradingPermitted() {
        return overnightTradingPermitted;
    }

    /**
     * Returns the empty list or read-only view built in the constructor, so add or remove calls on
     * it throw UnsupportedOperationException.
     */
    public List<TradingSession> getTradingSessions() {
        return tradingSessions;
    }
}
