/*
 * Mutable bean that records an underlying symbol's volatility index, as a Percent, at a snapshot
 * time. The setters only assign, fire no change events and accept null.
 */
package com.cylania.model;

import java.util.Date;

import tasty.common.Percent;

public class IvIndexSnapshot {
    private Date snapshotAt;
    private Percent volatilityIndex;
    private String underlyingSymbol;

    public Date getSnapshotAt() {
        return snapshotAt;
    }

    public void setSnapshotAt(final Date snapshotAt) {
        this.snapshotAt = snapshotAt;
    }

    public Percent getVolatilityIndex() {
        return volatilityIndex;
    }

    public void setVolatilityIndex(Percent volatilityIndex) {
        this.volatilityIndex = volatilityIndex;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }
}
