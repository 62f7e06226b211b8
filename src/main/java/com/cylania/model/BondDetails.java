/*
 * Holds the descriptive fields of a bond: symbol, active flag, description, face value, asset
 * subtype and maturity date. Instances can only be made through create, since the constructor is
 * private, and all fields are final with getters only, so none is ever reassigned after
 * construction.
 */
package com.cylania.model;

import java.util.Date;

public final class BondDetails {

    /**
     * Passes the arguments straight to the private constructor in the same order and does no
     * checks; null strings and a null date are stored as given.
     */
    public static BondDetails create(final String symbol,
                                     final boolean active,
                                     final String description,
                                     final double faceValue,
                                     final String assetSubtype,
                                     final Date maturityDate) {
        return new BondDetails(symbol, active, description, faceValue, assetSubtype, maturityDate);
    }

    private final String symbol;
    private final boolean active;
    private final String description;
    private final double faceValue;
    private final String assetSubtype;
    /**
     * Stored as the same Date reference passed to create and returned as is by getMaturityDate.
     */
    private final Date maturityDate;

    private BondDetails(final String symbol,
                        final boolean active,
                        final String description,
                        final double faceValue,
                        final String assetSubtype,
                        final Date maturityDate) {
        this.symbol = symbol;
        this.active = active;
        this.description = description;
        this.faceValue = faceValue;
        this.assetSubtype = assetSubtype;
        this.maturityDate = maturityDate;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
    }

    public double getFaceValue() {
        return faceValue;
    }

    public String getAssetSubtype() {
        return assetSubtype;
    }

    public Date getMaturityDate() {
        return maturityDate;
    }
}
