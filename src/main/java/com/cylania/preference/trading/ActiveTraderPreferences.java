/*
 * Preferences for the active trader namespace: a safety-off warning flag, an order type, a time in
 * force and a global symbol link flag, plus a map of per-underlying settings. Every field is
 * registered against this object as its parent, so edits go through the shared update state passed
 * to the constructor. The plugin supplies the namespace and installs the built object into the
 * session.
 */
package com.cylania.preference.trading;

import com.cylania.boule.Key;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.MapField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;

public class ActiveTraderPreferences extends NamespacePreferences {
    public ActiveTraderPreferences(final PreferenceUpdateState updateState,
                                   final ActiveTraderPreferencesPlugin plugin) {
        super(updateState, plugin);
    }

    public enum Property implements Key {
        acceptedSafetyOffWarning,
        orderType,
        timeInForce,
        linkToGlobalSymbol
    }

    /**
     * Entries are keyed by "symbol", matching ActiveTraderUnderlyingPreference.SYMBOL, and built
     * on demand by that class's constructor.
     */
    private final MapField<ActiveTraderUnderlyingPreference> underlyingPreferenceMap =
            new MapField<>(this, "symbol", ActiveTraderUnderlyingPreference::new);

    /**
     * Defaults to false until the user accepts the warning.
     */
    private final BooleanField acceptedSafetyOffWarning =
            new BooleanField(this, Property.acceptedSafetyOffWarning, false);

    public BooleanField acceptedSafetyOffWarningProperty() {
        return acceptedSafetyOffWarning;
    }

    /**
     * Unboxes the field's Boolean value.
     */
    public boolean hasAcceptedSafetyOffWarning() {
        return acceptedSafetyOffWarning.getValue();
    }

    public void setAcceptedSafetyOffWarning(final Boolean value) {
        acceptedSafetyOffWarning.setValue(value);
    }

    /**
     * Defaults to LIMIT; the fourth argument is the ORDER_TYPES table from TradingPreferences, the
     * same slot where ActiveTraderUnderlyingPreference passes an enum-to-string BiMap.
     */
    private final EnumField<OrderType> orderType =
            new EnumField<>(this, Property.orderType, OrderType.LIMIT, TradingPreferences.ORDER_TYPES);

    public EnumField<OrderType> orderTypeProperty() {
        return orderType;
    }

    public OrderType getOrderType() {
        return orderType.getValue();
    }

    public void setOrderType(final OrderType value) {
        orderType.setValue(value);
    }

    /**
     * Defaults to DAY, with the TIFS table from TradingPreferences as its fourth argument.
     */
    private final EnumField<TimeInForce> timeInForce =
            new EnumField<>(this, Property.timeInForce, TimeInForce.DAY, TradingPreferences.TIFS);

    public EnumField<TimeInForce> getTimeInForceProperty() {
        return timeInForce;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce.getValue();
    }

    public void setTimeInForce(final TimeInForce value) {
        timeInForce.setValue(value);
    }

    /**
     * The symbol is lowercased before lookup, so "SPY" and "spy" share one entry; getOrCreate
     * makes a fresh entry the first time a symbol is seen.
     */
    public ActiveTraderUnderlyingPreference getUnderlyingPreference(final Security security) {
        return underlyingPreferenceMap.getOrCreate(security.getSymbol().toLowerCase());
    }

    /**
     * Defaults to true, so new users start linked.
     */
    private final BooleanField linkToGlobalSymbol =
            new BooleanField(this, Property.linkToGlobalSymbol, true);

    public BooleanField linkToGlobalSymbolProperty() {
        return linkToGlobalSymbol;
    }

    public boolean isLinkToGlobalSymbol() {
        return linkToGlobalSymbol.getValue();
    }

    public void setLinkToGlobalSymbol(final Boolean value) {
        linkToGlobalSymbol.setValue(value);
    }
}
