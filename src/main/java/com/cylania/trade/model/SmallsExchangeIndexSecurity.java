/*
 * INDEX security whose root symbol equals its symbol, with no underlying, chain type or option
 * fields, an expiration code of -1 and a NaN strike; getUnderlyingSecurity returns the security
 * itself.
 */
package com.cylania.trade.model;

public class SmallsExchangeIndexSecurity extends Security {
    public SmallsExchangeIndexSecurity(String symbol, String description) {
        super(symbol,
                AssetType.INDEX,
                null,
                description,
                null,
                -1,
                null,
                null,
                Double.NaN,
                symbol,
                false);
    }
}
