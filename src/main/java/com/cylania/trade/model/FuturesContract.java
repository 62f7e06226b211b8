/*
 * Holds reference data for one futures contract: tick size, multipliers, dates, exchange, roll
 * targets, spread tick sizes, price step configs and formatters. It also keeps a static registry
 * from securities to contracts. registerContracts fills that registry, and lookupContract,
 * lookupNotionalMultiplier, determineExchangeFromProductCode and isCmeEventContract read it, so
 * they find nothing until contracts are registered. The public constructors chain to the last one,
 * which derives the exchange code and builds the spread step configs from their raw strings.
 * Contracts are equal when their securities are equal.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.trade.util.FuturesContractSymbolUtil;
import com.cylania.trade.util.pricestep.BigDecimalPriceStepConfig;
import com.cylania.trade.util.pricestep.BondFuturesPriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.util.PriceFormatter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import tasty.common.Quantity;
import tasty.common.util.StringUtil;

public class FuturesContract {
    /**
     * This value of 20 is the credit used for the maximum profit and the debit used for the
     * maximum loss below.
     */
    public static final double CME_EVENT_CONTRACT_VALUE = 20d;

    public static final Cost CME_EVENT_CONTRACT_MAX_PROFIT = Cost.credit(CME_EVENT_CONTRACT_VALUE);

    public static final Cost CME_EVENT_CONTRACT_MAX_LOSS = Cost.debit(CME_EVENT_CONTRACT_VALUE);
    /**
     * A null security gives false. Otherwise the root symbol of the security's underlying is
     * looked up in the fixed set below.
     */
    public static boolean isLongNetChange(Security security) {
        return null != security && LONG_NET_CHANGE_ROOT_SYMBOLS.contains(security.getUnderlyingSecurity().getRootSymbol());
    }

    /**
     * Underlying root symbols for which {@link #isLongNetChange(Security)} returns true.
     */
    private static final Set<String> LONG_NET_CHANGE_ROOT_SYMBOLS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("/6J", "/MJY")));
    public enum ExchangeCode {
        UNKNOWN,
        XCME,
        XCBT,
        XCEC,
        //New York Mercantile Exchange
        XNYM,
        XCBF,
        SMFE;

        /**
         * An empty string, or text that is not exactly one constant name, gives UNKNOWN instead of
         * an exception. valueOf is case-sensitive, so "xcme" also yields UNKNOWN.
         */
        public static ExchangeCode parse(String value) {
            if (StringUtil.isEmpty(value))
                return UNKNOWN;

            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Filled only by registerContracts and never cleared here. A later registration with an equal
     * key replaces the earlier contract.
     */
    private static final Map<Security, FuturesContract> CONTRACT_MAP = new HashMap<>();

    private final FuturesSecurity security;
    private final String productCode;
    private final double contractSize;
    @Deprecated
    private final double tickSize;
    private final BigDecimal tickSizeDecimal;
    private final Quantity notionalMultiplier;
    private final double mainFraction;
    private final double subFraction;
    private final double displayFactor;
    private final Date lastTradeDate;
    private final Date expirationDate;
    private final Date closingOnlyDate;
    private final boolean activeMonth;
    private final boolean isClosingOnly;
    private final EtfEquivalent etfEquivalent;
    private final String streamerExchangeCode;
    private final List<FuturesSecurity> rollTargets;
    @Deprecated
    private final Map<FuturesSecurity, Double> spreadTickSizes;
    private final Map<FuturesSecurity, PriceStepConfig> spreadPriceStepConfigs;
    private final boolean backMonthFirstCalendarSymbol;
    private final ExchangeCode exchangeCode;
    private final PriceStepConfig underlyingPriceStepConfig;
    private final PriceStepConfig optionPriceStepConfig;
    private final PriceFormatter underlyingPriceFormatter;
    private final PriceFormatter optionPriceFormatter;

    private final boolean eventContract;

    private final Security trueUnderlyingSecurity;

    public static void registerContracts(Collection<FuturesContract> contracts) {
        for (FuturesContract contract : contracts) {
            FuturesSecurity security = contract.getSecurity();
            CONTRACT_MAP.put(security, contract);

            // Each dated contract is also stored under a root-only security built from its root
            // symbol, so lookups by root reach it. When several registered contracts share a root,
            // the last one registered owns that key.
            if (!security.isRootOnly()) {
                CONTRACT_MAP.put(FuturesSecurity.rootOnly(security.getRootSymbol()), contract);
            }
        }
    }

    public static Quantity lookupNotionalMultiplier(Security security) {
        FuturesContract futuresContract = lookupContract(security);
        if (null == futuresContract)
            return Quantity.ONE;

        return futuresContract.getNotionalMultiplier();
    }

    /**
     * Multiplier of the first entry's underlying; all entries are taken to share one underlying.
     * An empty collection gives one.
     */
    public static Quantity lookupNotionalMultiplier(Collection<? extends SecurityEntry> entries) {
        if (entries.isEmpty())
            return Quantity.ONE;

        return lookupNotionalMultiplier(entries.iterator().next().getSecurity().getUnderlyingSecurity());
    }

    @Nullable
    public static FuturesContract lookupContract(Security security) {
        if (null == security)
            return null;

        // Only securities whose asset type is underlying futures, or that are continuous-contract
        // indicators, are looked up. Anything else returns null even if it was registered.
        if (!security.getAssetType().isUnderlyingFutures() &&
                !FuturesContractSymbolUtil.isContinuousContractIndicator(security)) {
            return null;
        }

        // The search tries three keys in order: the security itself, then its underlying, then a
        // root-only security built from the underlying's continuous-contract root symbol. The
        // first hit is returned, and null is returned when all three miss.
        FuturesContract futuresContract = CONTRACT_MAP.get(security);
        if (null != futuresContract)
            return futuresContract;

        Security underlyingSecurity = security.getUnderlyingSecurity();
        FuturesContract underlyingContract = CONTRACT_MAP.get(underlyingSecurity);
        if (null != underlyingContract)
            return underlyingContract;

        FuturesSecurity rootSecurity = FuturesSecurity.rootOnly(FuturesContractSymbolUtil.extractContinuousContractIndicatorRootSymbol(underlyingSecurity));
        return CONTRACT_MAP.get(rootSecurity);
    }

    public static PriceStepConfig toUnderlyingStepConfig(double subFraction, String tickSize) {
        // A positive subFraction selects the bond-futures step config, built from the tick size
        // parsed as a double. Otherwise the config is built from the exact decimal text, so "0.25"
        // stays 0.25.
        if (subFraction > 0) {
            return new BondFuturesPriceStepConfig(Double.parseDouble(tickSize));
        }
        return new BigDecimalPriceStepConfig(tickSize);
    }

    /**
     * @param productCode Example: "ES".
     */
    @NonNull
    public static Optional<ExchangeCode> determineExchangeFromProductCode(@Nullable String productCode) {
        if (StringUtil.isEmpty(productCode)) {
            return Optional.empty();
        }

        // Scans every registered value in hash order, including the extra root-only entries. If
        // several contracts carry the same product code, the exchange comes from whichever is met
        // first. No match gives an empty Optional.
        return CONTRACT_MAP.values()
                .stream()
                .filter(futuresContract -> productCode.equals(futuresContract.getProductCode()))
                .findFirst()
                .map(FuturesContract::getExchangeCode);
    }

    public static boolean isCmeEventContract(Security security) {
        if (null == security) {
            return false;
        }

        // The contract is looked up for the given security's underlying, not the security itself.
        // Event contracts listed on SMFE are excluded.
        final Security underlying = security.getUnderlyingSecurity();
        FuturesContract futuresContract = lookupContract(underlying);
        if (null == futuresContract) {
            return false;
        }

        return futuresContract.isEventContract() && ExchangeCode.SMFE != futuresContract.getExchangeCode();
    }

    public static class EtfEquivalent {
        private final Security security;
        private final double shareQuantity;

        public EtfEquivalent(Security security, double shareQuantity) {
            this.security = security;
            this.shareQuantity = shareQuantity;
        }

        public Security getSecurity() {
            return this.security;
        }

        public double getShareQuantity() {
            return this.shareQuantity;
        }
    }

    /**
     * Each Double is turned into its string form so the full constructor can build exact
     * BigDecimal steps. For example, 0.05 becomes "0.05" rather than the binary expansion that new
     * BigDecimal(0.05) would give. A null map stays null, which the full constructor treats as
     * having no spread tick sizes.
     */
    private static Map<FuturesSecurity, String> toStringMap(Map<FuturesSecurity, Double> legacy) {
        if (null == legacy)
            return null;

        Map<FuturesSecurity, String> corrected = new HashMap<>(legacy.size());
        for (Map.Entry<FuturesSecurity, Double> entry : legacy.entrySet()) {
            corrected.put(entry.getKey(), entry.getValue().toString());
        }
        return corrected;
    }

    @Deprecated
    public FuturesContract(FuturesSecurity security, String productCode, double contractSize, String tickSize, Quantity notionalMultiplier,
                           double mainFraction, double subFraction, double displayFactor,
                           Date lastTradeDate, Date expirationDate, Date closingOnlyDate, boolean activeMonth, boolean isClosingOnly,
                           EtfEquivalent etfEquivalent, String streamerExchangeCode, List<FuturesSecurity> rollTargets, Map<FuturesSecurity, Double> spreadTickSizes, boolean backMonthFirstCalendarSymbol) {
        // The underlying step config comes from subFraction and tickSize. There are no option step
        // config or formatters, and eventContract is false, so the true underlying is the
        // contract's own security.
        this(security, productCode, contractSize, tickSize, notionalMultiplier,
                mainFraction, subFraction, displayFactor, lastTradeDate, expirationDate, closingOnlyDate, activeMonth, isClosingOnly,
                etfEquivalent, streamerExchangeCode, rollTargets, toStringMap(spreadTickSizes), backMonthFirstCalendarSymbol,
                toUnderlyingStepConfig(subFraction, tickSize),
                null, null, null, false);
    }

    public FuturesContract(FuturesSecurity security, String productCode, double contractSize, String tickSize, Quantity notionalMultiplier,
                           double mainFraction, double subFraction, double displayFactor,
                           Date lastTradeDate, Date expirationDate, Date closingOnlyDate, boolean activeMonth, boolean isClosingOnly,
                           EtfEquivalent etfEquivalent, String streamerExchangeCode, List<FuturesSecurity> rollTargets, Map<FuturesSecurity, String> spreadTickSizesRaw, boolean backMonthFirstCalendarSymbol,
                           PriceStepConfig underlyingPriceStepConfig, PriceStepConfig optionPriceStepConfig, PriceFormatter underlyingPriceFormatter, PriceFormatter optionPriceFormatter, boolean eventContract) {
        this(security, productCode, contractSize, tickSize, notionalMultiplier,
                mainFraction, subFraction, displayFactor, lastTradeDate, expirationDate, closingOnlyDate, activeMonth, isClosingOnly,
                etfEquivalent, streamerExchangeCode, rollTargets, spreadTickSizesRaw, backMonthFirstCalendarSymbol,
                underlyingPriceStepConfig, optionPriceStepConfig, underlyingPriceFormatter, optionPriceFormatter, eventContract,
                eventContract ? FuturesContractSymbolUtil.extractTrueUnderlyingSecurity(security, new Date(), streamerExchangeCode) : security);
    }

    public FuturesContract(FuturesSecurity security, String productCode, double contractSize, String tickSize, Quantity notionalMultiplier,
                           double mainFraction, double subFraction, double displayFactor,
                           Date lastTradeDate, Date expirationDate, Date closingOnlyDate, boolean activeMonth, boolean isClosingOnly,
                           EtfEquivalent etfEquivalent, String streamerExchangeCode, List<FuturesSecurity> rollTargets,
                           Map<FuturesSecurity, String> spreadTickSizesRaw, boolean backMonthFirstCalendarSymbol,
                           PriceStepConfig underlyingPriceStepConfig, PriceStepConfig optionPriceStepConfig,
                           PriceFormatter underlyingPriceFormatter, PriceFormatter optionPriceFormatter, boolean eventContract,
                           FuturesSecurity trueUnderlyingSecurity) {
        this.security = security;
        this.productCode = productCode;
        this.contractSize = contractSize;
        // tickSize must be non-null numeric text, since both parses throw otherwise. The double
        // copy serves the deprecated getter, and the BigDecimal keeps the exact value.
        this.tickSize = Double.parseDouble(tickSize);
        this.tickSizeDecimal = new BigDecimal(tickSize);
        // getNotionalMultiplier is declared non-null, and this check makes construction fail at
        // once on a null multiplier.
        this.notionalMultiplier = Objects.requireNonNull(notionalMultiplier);
        this.mainFraction = mainFraction;
        this.subFraction = subFraction;
        this.displayFactor = displayFactor;
        this.lastTradeDate = lastTradeDate;
        this.expirationDate = expirationDate;
        this.closingOnlyDate = closingOnlyDate;
        this.activeMonth = activeMonth;
        this.isClosingOnly = isClosingOnly;
        this.etfEquivalent = etfEquivalent;
        this.streamerExchangeCode = streamerExchangeCode;
        this.rollTargets = rollTargets;
        this.backMonthFirstCalendarSymbol = backMonthFirstCalendarSymbol;
        // Derived from the streamer code, so an unrecognized or empty code gives UNKNOWN.
        this.exchangeCode = ExchangeCode.parse(streamerExchangeCode);
        this.underlyingPriceStepConfig = underlyingPriceStepConfig;
        this.optionPriceStepConfig = optionPriceStepConfig;
        this.underlyingPriceFormatter = underlyingPriceFormatter;
        this.optionPriceFormatter = optionPriceFormatter;
        this.eventContract = eventContract;

        // Without raw spread sizes both maps are empty. Otherwise each string builds one
        // BigDecimal step config, and the deprecated double map stores that config's step under
        // the same key, so both maps hold the same securities.
        if (null == spreadTickSizesRaw) {
            this.spreadPriceStepConfigs = Collections.<FuturesSecurity, PriceStepConfig>emptyMap();
            this.spreadTickSizes = Collections.<FuturesSecurity, Double>emptyMap();
        } else {
            this.spreadPriceStepConfigs = new HashMap<>(spreadTickSizesRaw.size());
            this.spreadTickSizes = new HashMap<>(spreadTickSizesRaw.size());

            for (Map.Entry<FuturesSecurity, String> entry : spreadTickSizesRaw.entrySet()) {
                BigDecimalPriceStepConfig priceStepConfig = new BigDecimalPriceStepConfig(entry.getValue());
                this.spreadPriceStepConfigs.put(entry.getKey(), priceStepConfig);
                //noinspection deprecation
                this.spreadTickSizes.put(entry.getKey(), priceStepConfig.getStep());
            }
        }

        this.trueUnderlyingSecurity = trueUnderlyingSecurity;
    }

    /**
     * Returns null for a security with no spread tick size.
     */
    public PriceStepConfig lookupSpreadPriceStepConfig(Security security) {
        return this.spreadPriceStepConfigs.get(security);
    }

    public FuturesSecurity getSecurity() {
        return this.security;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public boolean isActiveMonth() {
        return this.activeMonth;
    }

    public String getSymbol() {
        return this.security.getSymbol();
    }

    public String getProductCode() {
        return this.productCode;
    }

    public double getContractSize() {
        return this.contractSize;
    }

    public double getTickSize() {
        return this.tickSize;
    }

    public BigDecimal getTickSizeDecimal() {
        return this.tickSizeDecimal;
    }

    @NonNull
    public Quantity getNotionalMultiplier() {
        return this.notionalMultiplier;
    }

    public double getMainFraction() {
        return this.mainFraction;
    }

    public double getSubFraction() {
        return this.subFraction;
    }

    public double getDisplayFactor() {
        return this.displayFactor;
    }

    public Date getLastTradeDate() {
        return this.lastTradeDate;
    }

    public Date getClosingOnlyDate() {
        return this.closingOnlyDate;
    }

    public boolean isClosingOnly() {
        return this.isClosingOnly;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the security is compared, so two contracts for the same security with different
        // data are equal. This matches the registry, which is keyed by security.
        if (this == obj)
            return true;

        if (!(obj instanceof FuturesContract))
            return false;

        FuturesContract that = (FuturesContract)obj;
        return Objects.equals(this.security, that.security);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.security);
    }

    public EtfEquivalent getEtfEquivalent() {
        return this.etfEquivalent;
    }

    public String getStreamerExchangeCode() {
        return this.streamerExchangeCode;
    }

    public List<FuturesSecurity> getRollTargets() {
        return this.rollTargets;
    }

    @Deprecated
    public Map<FuturesSecurity, Double> getSpreadTickSizes() {
        return this.spreadTickSizes;
    }

    public boolean isBackMonthFirstCalendarSymbol() {
        return this.backMonthFirstCalendarSymbol;
    }

    public ExchangeCode getExchangeCode() {
        return this.exchangeCode;
    }

    public PriceStepConfig getUnderlyingPriceStepConfig() {
        return this.underlyingPriceStepConfig;
    }

    public PriceStepConfig getOptionPriceStepConfig() {
        return this.optionPriceStepConfig;
    }

    public PriceFormatter getUnderlyingPriceFormatter() {
        return this.underlyingPriceFormatter;
    }

    public PriceFormatter getOptionPriceFormatter() {
        return this.optionPriceFormatter;
    }

    public boolean isEventContract() {
        return this.eventContract;
    }

    /**
     * The extracted security for event contracts built through the middle constructor. Otherwise
     * it is whatever the full constructor received, which is the contract's own security on the
     * other path.
     */
    public Security getTrueUnderlyingSecurity() {
        return this.trueUnderlyingSecurity;
    }
}
