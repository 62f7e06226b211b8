/*
 * Crypto trading preferences nested under a parent field as "crypto-trading": a quantity step
 * multiplier, a price tick multiplier and four security slots. Each member has a JsInterop
 * accessor returning the field itself, plus a plain getter and setter for its value. The
 * multipliers use QuantityField, so only positive values count as present.
 */
package com.cylania.preference.trading;

import com.cylania.boule.Key;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.IntegerField;
import com.cylania.preference.model.NestedField;
import com.cylania.preference.model.QuantityField;
import com.cylania.preference.model.SecurityField;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

import jsinterop.annotations.JsMethod;

public class CryptoTradingPreferences extends BaseNestedPreference {
    /**
     * One shared BTC/USD security object is the default for all four slots.
     */
    public static final Security DEFAULT_SECURITY = TwSymbolUtil.toSecurity("BTC/USD", AssetType.CRYPTO);
    /**
     * Default step multipliers: 1 for quantity, 100 for price.
     */
    public static final int CRYPTO_DEFAULT_QUANTITY_MULTIPLIER = 1;
    public static final int CRYPTO_DEFAULT_PRICE_MULTIPLIER = 100;

    public enum Property implements Key {
        quantityStepMultiplier,
        priceStepMultiplier,
        securityFieldOne,
        securityFieldTwo,
        securityFieldThree,
        securityFieldFour
    }

    private final IntegerField quantityStepMultiplier =
            new QuantityField(this, Property.quantityStepMultiplier, CRYPTO_DEFAULT_QUANTITY_MULTIPLIER);

    /**
     * Stored under the priceStepMultiplier key even though accessors call it the price tick
     * multiplier.
     */
    private final IntegerField priceTickMultiplier =
            new QuantityField(this, Property.priceStepMultiplier, CRYPTO_DEFAULT_PRICE_MULTIPLIER);

    /**
     * Each slot persists its security as a symbol string through SecurityField, and reverts to
     * null when a stored symbol fails to parse.
     */
    private final SecurityField securityFieldOne =
            new SecurityField(this, Property.securityFieldOne, DEFAULT_SECURITY);

    private final SecurityField securityFieldTwo =
            new SecurityField(this, Property.securityFieldTwo, DEFAULT_SECURITY);

    private final SecurityField securityFieldThree =
            new SecurityField(this, Property.securityFieldThree, DEFAULT_SECURITY);

    private final SecurityField securityFieldFour =
            new SecurityField(this, Property.securityFieldFour, DEFAULT_SECURITY);

    /**
     * Field initializers run before this body, all with this object as their parent.
     */
    public CryptoTradingPreferences(final NestedField parent) {
        super(parent, "crypto-trading");
    }

    /**
     * JsMethod exposes the field object to JavaScript so callers there can bind to it directly.
     */
    @JsMethod
    public IntegerField quantityStepMultiplierField() {
        return quantityStepMultiplier;
    }

    /**
     * Unboxes to int, e.g. 1 when the default is still in place.
     */
    public int getQuantityStepMultiplier() {
        return quantityStepMultiplier.getValue();
    }

    public void setQuantityStepMultiplier(final Integer quantityIncrement) {
        quantityStepMultiplier.setValue(quantityIncrement);
    }

    @JsMethod
    public IntegerField priceTickMultiplierField() {
        return priceTickMultiplier;
    }

    /**
     * Unboxes to int, e.g. 100 under the default.
     */
    public int getPriceTickMultiplier() {
        return priceTickMultiplier.getValue();
    }

    public void setPriceTickMultiplier(final Integer priceIncrement) {
        priceTickMultiplier.setValue(priceIncrement);
    }

    @JsMethod
    public SecurityField securityFieldOneField() {
        return securityFieldOne;
    }

    public Security getSecurityFieldOne() {
        return securityFieldOne.getValue();
    }

    public void setSecurityFieldOne(final Security security) {
        securityFieldOne.setValue(security);
    }

    @JsMethod
    public SecurityField securityFieldTwoField() {
        return securityFieldTwo;
    }

    public Security getSecurityFieldTwo() {
        return securityFieldTwo.getValue();
    }

    public void setSecurityFieldTwo(final Security security) {
        securityFieldTwo.setValue(security);
    }

    @JsMethod
    public SecurityField securityFieldThreeField() {
        return securityFieldThree;
    }

    public Security getSecurityFieldThree() {
        return securityFieldThree.getValue();
    }

    public void setSecurityFieldThree(final Security security) {
        securityFieldThree.setValue(security);
    }

    @JsMethod
    public SecurityField securityFieldFourField() {
        return securityFieldFour;
    }

    public Security getSecurityFieldFour() {
        return securityFieldFour.getValue();
    }

    public void setSecurityFieldFour(final Security security) {
        securityFieldFour.setValue(security);
    }
}
