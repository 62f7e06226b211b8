/*
 * Futures security that is either a bare product root, with no expiration date, month code or
 * year, or a full dated contract. Equality and hashing use the root symbol alone for roots, and
 * add year and month code for full contracts.
 */
package com.cylania.trade.model;

import java.util.Date;

public class FuturesSecurity extends Security {
    public static FuturesSecurity rootOnly(String productCode) {
        // A root uses the product code as both symbol and root symbol, with a null month code and
        // a year of -1.
        return new FuturesSecurity(productCode, productCode, null, null, -1);
    }

    public static FuturesSecurity fullContract(String symbol, String productCode, Date expirationDate, String monthCode, int year) {
        return new FuturesSecurity(symbol, productCode, expirationDate, monthCode, year);
    }

    private final String monthCode;
    private final int year;

    protected FuturesSecurity(String symbol, String productCode, Date expirationDate, String monthCode, int year) {
        super(symbol, AssetType.FUTURES, null, null, null, -1, expirationDate, null, Double.NaN, productCode, false);
        this.monthCode = monthCode;
        this.year = year;
    }

    public boolean isRootOnly() {
        // Root-only status is decided by the missing expiration date, not by the month code.
        return null == getExpirationDate();
    }

    public String getMonthCode() {
        return monthCode;
    }

    public int getYear() {
        return year;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(false == other instanceof FuturesSecurity) return false;

        FuturesSecurity that = (FuturesSecurity)other;
        // When both sides lack a month code, only root symbols are compared, so two roots of the
        // same product are equal.
        if (null == this.monthCode && null == that.monthCode) {
            return this.getRootSymbol().equals(that.getRootSymbol());
        } else {
            return this.getRootSymbol().equals(that.getRootSymbol())
                    && this.year == that.year
                    && this.monthCode.equals(that.monthCode);
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: roots hash on the root symbol alone, and full contracts also mix in year
        // and month code.
        if (null == monthCode) {
            return 37 + 47 * getRootSymbol().hashCode();
        } else {
            return 47 + 53 * getRootSymbol().hashCode() + 59 * year + 61 * monthCode.hashCode();
        }
    }
}
