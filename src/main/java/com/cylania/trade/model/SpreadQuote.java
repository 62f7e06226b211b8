/*
 * Quote over a SPREAD-type security whose symbol is the equation string; the private constructor
 * makes fromEquation the only way to create one, and an empty equation makes toSecurity throw.
 */
package com.cylania.trade.model;

public class SpreadQuote extends Quote {

    public static SpreadQuote fromEquation(String equation) {
        return new SpreadQuote(Security.build(equation, AssetType.SPREAD).toSecurity());
    }

    private SpreadQuote(Security security) {
        super(security);
    }
}
