/*
 * Pairs one strike price with its call and put securities, keeping the raw strike text that
 * OptionStrikes uses as its key. getSecurity selects a side by option type, and COMPARATOR orders
 * strikes by numeric price.
 */
package com.cylania.trade.model;

import java.util.Comparator;
import java.util.Objects;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class OptionStrike {

    public static final Comparator<OptionStrike> COMPARATOR
            = new Comparator<OptionStrike>() {
        @Override
        public int compare(OptionStrike o1,
                           OptionStrike o2) {
            // Double.compare orders 95.0 before 100.0 and places NaN strikes after every number.
            return Double.compare(o1.getStrikePrice(), o2.getStrikePrice());
        }
    };

    private String strikePriceRaw;
    private double strikePrice;
    private Security callSecurity;
    private Security putSecurity;

    public String getStrikePriceRaw() {
        return strikePriceRaw;
    }

    public void setStrikePriceRaw(String strikePriceRaw) {
        this.strikePriceRaw = strikePriceRaw;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    @JsProperty
    public Security getCallSecurity() {
        return callSecurity;
    }

    public void setCallSecurity(Security callSecurity) {
        this.callSecurity = callSecurity;
    }

    @JsProperty
    public Security getPutSecurity() {
        return putSecurity;
    }

    public void setPutSecurity(Security putSecurity) {
        this.putSecurity = putSecurity;
    }

    @JsMethod
    public Security getSecurity(OptionType optionType) {
        // Anything other than CALL, including null, returns the put security.
        if (OptionType.CALL == optionType) return getCallSecurity();
        return getPutSecurity();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionStrike)) return false;
        OptionStrike that = (OptionStrike) o;
        // Equality ignores the raw strike text and compares the price with Double.compare, so NaN
        // equals NaN and 0.0 differs from -0.0; hashCode uses the same three fields to stay
        // consistent.
        return Double.compare(that.strikePrice, strikePrice) == 0 &&
               Objects.equals(callSecurity, that.callSecurity) &&
               Objects.equals(putSecurity, that.putSecurity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(strikePrice, callSecurity, putSecurity);
    }
}
