/*
 * Holds one expiration date of an option chain with its strikes, keyed by raw strike text, plus
 * expiration, settlement and futures details. Strike lookups first try an exact key match and then
 * fall back to a numeric search over strike prices through a NumericFindingMode, using
 * STRIKE_FINDER to read each price. Identity rests only on date, expiration type and owning chain.
 */
package com.cylania.trade.model;

import com.cylania.util.NumericFindingMode;

import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.function.ToDoubleFunction;

import jsinterop.annotations.JsProperty;

import tasty.common.util.ComparatorUtil;

/**
 * Contains the collection of option strikes of an expiration date for the options
 * of an underlying symbol, and the expiration type of the contained strikes.
 */
public class OptionExpiration {
    public static final Comparator<OptionExpiration> BY_DATE = ComparatorUtil.nullsLast(OptionExpiration::getDate);

    private Date date;
    private String dateRaw;
    private int expirationCode;
    private OptionExpirationType expirationType;
    private OptionSettlementType settlementType;
    private OptionChain optionChain;
    /**
     * Starts non-null so strike searches work on a freshly created expiration.
     */
    private OptionStrikes strikes = new OptionStrikes(30);
    private String extraDetails;

    private Security underlyingSecurity;
    private boolean activeMonthContract;

    private FutureOptionProductCode futuresOptionProductCode;

    public OptionChain getOptionChain() {
        return optionChain;
    }

    public void setOptionChain(OptionChain optionChain) {
        this.optionChain = optionChain;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateRaw() {
        return dateRaw;
    }

    public void setDateRaw(String dateRaw) {
        this.dateRaw = dateRaw;
    }

    public int getExpirationCode() {
        return expirationCode;
    }

    public void setExpirationCode(int expirationCode) {
        this.expirationCode = expirationCode;
    }

    @JsProperty
    public OptionStrikes getStrikes() {
        return strikes;
    }

    public void setStrikes(OptionStrikes strikes) {
        this.strikes = strikes;
    }

    @JsProperty
    public OptionExpirationType getExpirationType() {
        return expirationType;
    }

    public void setExpirationType(OptionExpirationType expirationType) {
        this.expirationType = expirationType;
    }

    public OptionSettlementType getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(OptionSettlementType settlementType) {
        this.settlementType = settlementType;
    }

    /**
     * Maps each strike to its numeric price for the NumericFindingMode searches.
     */
    public static final ToDoubleFunction<OptionStrike> STRIKE_FINDER = OptionStrike::getStrikePrice;

    public OptionStrike findNearestStrike(double price, NumericFindingMode mode) {
        // The exact lookup uses Java's double formatting: a price of 105 becomes "105.0", so it
        // only hits strikes stored under that same text; a strike stored as "105" is reached
        // through the numeric search below instead.
        String priceRaw = Double.toString(price);
        OptionStrike strike = strikes.findByKey(priceRaw);
        if (null != strike) return strike;
        return mode.findObject(strikes, price, STRIKE_FINDER);
    }

    public int indexStrikeClosestTo(double price) {
        // Skips the exact key lookup and searches numerically, returning a position in strikes
        // rather than the strike itself.
        return NumericFindingMode.CLOSEST.findIndex(strikes, price, STRIKE_FINDER);
    }

    public OptionStrike strikeClosestTo(double price) {
        // Unlike indexStrikeClosestTo, this still tries the exact key match first.
        return findNearestStrike(price, NumericFindingMode.CLOSEST);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionExpiration)) return false;
        OptionExpiration that = (OptionExpiration) o;
        // Strikes, raw date, settlement type and other details are ignored, so two expirations
        // with the same date, type and chain are equal even with different strikes; because these
        // fields are mutable, changing them after the object is placed in a hash-based collection
        // breaks lookup there.
        return Objects.equals(date, that.date) &&
                expirationType == that.expirationType &&
                Objects.equals(optionChain, that.optionChain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, expirationType, optionChain);
    }

    @Override
    public String toString() {
        return "OptionExpiration{" +
                "dateRaw='" + dateRaw + '\'' +
                ", expirationType=" + expirationType +
                ", optionChain=" + optionChain +
                '}';
    }

    public String getExtraDetails() {
        return extraDetails;
    }

    public void setExtraDetails(String extraDetails) {
        this.extraDetails = extraDetails;
    }

    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }

    public void setUnderlyingSecurity(Security underlyingSecurity) {
        this.underlyingSecurity = underlyingSecurity;
    }

    public boolean isActiveMonthContract() {
        return activeMonthContract;
    }

    public void setActiveMonthContract(boolean activeMonthContract) {
        this.activeMonthContract = activeMonthContract;
    }

    public FutureOptionProductCode getFuturesOptionProductCode() {
        return futuresOptionProductCode;
    }

    public void setFuturesOptionProductCode(FutureOptionProductCode futuresOptionProductCode) {
        this.futuresOptionProductCode = futuresOptionProductCode;
    }
}
