/*
 * Futures security whose constructor arguments pass straight to FuturesSecurity; the only
 * difference is the label that toString prints.
 */
package com.cylania.trade.model;

import java.util.Date;

public class SmallsExchangeSecurity extends FuturesSecurity {
    public SmallsExchangeSecurity(String symbol, String productCode, Date expirationDate, String monthCode, int year) {
        super(symbol, productCode, expirationDate, monthCode, year);
    }

    @Override
    public String toString() {
        return getSymbol() + " (Smalls Futures)";
    }
}
