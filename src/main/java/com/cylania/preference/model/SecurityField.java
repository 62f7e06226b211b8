/*
 * Stores a Security preference as its symbol string, parsed on read and translated back on write.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

public class SecurityField extends BaseField<Security> {
    public SecurityField(final NestedField parentField, final Key property, final Security defaultValue) {
        super(parentField, property, defaultValue);
    }

    @Override
    public boolean isValuePresent(final Security value) {
        return null != value;
    }

    @Override
    public void parseInitialState(final OptionalSourceHelper opt) {
        final String symbol = opt.getString(getPropertyKey());
        try {
            final Security security = TwSymbolUtil.INSTANCE.parse(symbol);
            setValue(security);
        } catch (RuntimeException runtimeException) {
            setValue(null);
        }
    }

    @Override
    public void serializeState(final OptionalSourceBuilder builder) {
        final Security security = getValue();
        builder.putString(path, TwSymbolUtil.INSTANCE.translate(security));
    }
}
