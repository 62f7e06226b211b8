/*
 * Holds four security preferences nested under a parent preference with the name "grid-trading".
 * Each slot is a SecurityField built with this object, its own Property key and the same default
 * security. Callers can read or write a slot's value, or take the field object itself.
 */
package com.cylania.preference.trading;

import com.cylania.boule.Key;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.NestedField;
import com.cylania.preference.model.SecurityField;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

public class GridTradingPreferences extends BaseNestedPreference {

    /**
     * Built once when the class loads and passed as the default to all four fields.
     */
    public static final Security DEFAULT_SECURITY = TwSymbolUtil.toSecurity("SPY", AssetType.STOCK);

    /**
     * One key per slot, and each constant goes to exactly one field below.
     */
    public enum Property implements Key { securityFieldOne, securityFieldTwo, securityFieldThree, securityFieldFour }

    /**
     * Field initializers run after super(...) returns, so each field receives this only after the
     * base preference has its parent and name.
     */
    private final SecurityField securityFieldOne = new SecurityField(this, Property.securityFieldOne, DEFAULT_SECURITY);
    private final SecurityField securityFieldTwo = new SecurityField(this, Property.securityFieldTwo, DEFAULT_SECURITY);
    private final SecurityField securityFieldThree = new SecurityField(this, Property.securityFieldThree, DEFAULT_SECURITY);
    private final SecurityField securityFieldFour = new SecurityField(this, Property.securityFieldFour, DEFAULT_SECURITY);

    /**
     * The four fields are set up right after this call to the base class.
     */
    public GridTradingPreferences(NestedField parent) {
        super(parent, "grid-trading");
    }

    /**
     * Each slot offers its field object plus a getter and setter that delegate to getValue and
     * setValue.
     */
    public SecurityField securityFieldOneField() { return securityFieldOne; }
    public Security getSecurityFieldOne() { return securityFieldOne.getValue(); }
    public void setSecurityFieldOne(Security security) { securityFieldOne.setValue(security); }

    public SecurityField securityFieldTwoField() { return securityFieldTwo; }
    public Security getSecurityFieldTwo() { return securityFieldTwo.getValue(); }
    public void setSecurityFieldTwo(Security security) { securityFieldTwo.setValue(security); }

    public SecurityField securityFieldThreeField() { return securityFieldThree; }
    public Security getSecurityFieldThree() { return securityFieldThree.getValue(); }
    public void setSecurityFieldThree(Security security) { securityFieldThree.setValue(security); }

    public SecurityField securityFieldFourField() { return securityFieldFour; }
    public Security getSecurityFieldFour() { return securityFieldFour.getValue(); }
    public void setSecurityFieldFour(Security security) { securityFieldFour.setValue(security); }

}
