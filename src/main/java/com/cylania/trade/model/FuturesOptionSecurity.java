/*
 * Immutable futures-option security. Its values are gathered by a mutable fluent Builder and
 * checked only when toFuturesOptionSecurity builds it. The constructor always hands Security the
 * FUTURES_OPTION asset type and the STANDARD chain type, and adds the option root symbol, option
 * expiration code and product code.
 */
package com.cylania.trade.model;

import java.util.Date;
import java.util.Objects;

public class FuturesOptionSecurity extends Security {
    /**
     * Starting point for construction: set fields on the returned Builder, then call
     * toFuturesOptionSecurity.
     */
    public static Builder build(String symbol) {return new Builder(symbol);}

    private final String optionRootSymbol;
    private final String optionExpirationCode;
    private final FutureOptionProductCode productCode;

    /**
     * Checks run in this order: a null underlying or expiration date fails inside the super call,
     * before the body; then the underlying symbol length; then the option root symbol and option
     * expiration code. productCode is not checked and may be null.
     */
    protected FuturesOptionSecurity(String optionRootSymbol, String optionExpirationCode, String symbol, Security underlyingSecurity, String description, int expirationCode, Date expirationDate, OptionType callOrPut, double strikePrice, String rootSymbol, FutureOptionProductCode productCode) {
        super(symbol, AssetType.FUTURES_OPTION,
            Objects.requireNonNull(underlyingSecurity, "Underlying security required"),
            description, OptionChainType.STANDARD, expirationCode,
            Objects.requireNonNull(expirationDate, "Expiration date required"),
            callOrPut, strikePrice, rootSymbol, false);

        String underlyingSymbol = underlyingSecurity.getSymbol();
        // Underlying symbols shorter than 4 characters are rejected; a 3-character symbol throws,
        // while a 4-character one passes. A null symbol throws NullPointerException here.
        if (underlyingSymbol.length() < 4) throw new IllegalArgumentException("Futures Underlying Symbol must include expiration code");

        this.optionRootSymbol = Objects.requireNonNull(optionRootSymbol, "Option root symbol required");
        this.optionExpirationCode = Objects.requireNonNull(optionExpirationCode, "Option expiration code is required");
        this.productCode = productCode;
    }

    public String getOptionRootSymbol() {
        return optionRootSymbol;
    }

    public String getOptionExpirationCode() {
        return optionExpirationCode;
    }

    public FutureOptionProductCode getProductCode() {
        return productCode;
    }

    /**
     * Holds values without checking them; fields never set stay null, 0 or 0.0 and are passed on
     * as they are.
     */
    public static class Builder {
        private final String symbol;
        private String optionRootSymbol;
        private String optionExpirationCode;
        private Security underlyingSecurity;
        private String description;
        private int expirationCode;
        private Date expirationDate;
        private OptionType callOrPut;
        private double strikePrice;
        private String rootSymbol;
        private FutureOptionProductCode productCode;

        public Builder(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getOptionRootSymbol() {
            return optionRootSymbol;
        }

        public Builder setOptionRootSymbol(String optionRootSymbol) {
            this.optionRootSymbol = optionRootSymbol;
            return this;
        }

        public String getOptionExpirationCode() {
            return optionExpirationCode;
        }

        public Builder setOptionExpirationCode(String optionExpirationCode) {
            this.optionExpirationCode = optionExpirationCode;
            return this;
        }

        public Security getUnderlyingSecurity() {
            return underlyingSecurity;
        }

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

        public Builder setExpirationDate(Date expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public OptionType getCallOrPut() {
            return callOrPut;
        }

        public Builder setCallOrPut(OptionType callOrPut) {
            this.callOrPut = callOrPut;
            return this;
        }

        public double getStrikePrice() {
            return strikePrice;
        }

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

        public FutureOptionProductCode getProductCode() {
            return productCode;
        }

        public Builder setProductCode(FutureOptionProductCode productCode) {
            this.productCode = productCode;
            return this;
        }

        /**
         * Every call builds a new security from the current values. Missing required values
         * surface here as NullPointerException, and a short underlying symbol as
         * IllegalArgumentException.
         */
        public FuturesOptionSecurity toFuturesOptionSecurity() {
            return new FuturesOptionSecurity(optionRootSymbol, optionExpirationCode, symbol, underlyingSecurity, description, expirationCode, expirationDate, callOrPut, strikePrice, rootSymbol, productCode);
        }
    }
}
