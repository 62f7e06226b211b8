/*
 * Holds the quote-alert list settings as one nested preference node: a sort comparator, two
 * include flags, a trigger type and an operator. Each setting is a field object created with this
 * node as its owner, a Property constant as its key, and a default value. Every getter and setter
 * just delegates to that field's getValue or setValue. The comparator and both flags are private
 * fields with accessors that can also return the field object, while the trigger type and operator
 * fields are public.
 */
package com.cylania.preference.ui;

import com.cylania.boule.Key;
import com.cylania.model.QuoteAlert;
import com.cylania.model.QuoteAlertComparator;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.BooleanField;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.NestedField;
import com.cylania.util.BiMap;

public class QuoteAlertsPreferences extends BaseNestedPreference
{
    public QuoteAlertsPreferences(NestedField parent, String name) { super(parent, name); }

    /**
     * Each constant is passed as the key to exactly one field below, so renaming a constant
     * changes the key that field is created with.
     */
    public enum Property implements Key
    {
        quoteAlertComparator,
        includesTriggered,
        includesActive,
        triggeredType,
        operator
    }

    /**
     * Defaults to newest-created first; the BiMap is built from all QuoteAlertComparator
     * constants, so a constant added to that enum is included here without edits.
     */
    private final EnumField<QuoteAlertComparator> quoteAlertComparator =
            new EnumField<>(this, Property.quoteAlertComparator,
                    QuoteAlertComparator.TIME_CREATED_DESCENDING,
                    BiMap.toBiMap(QuoteAlertComparator.values()));

    /**
     * Both flags default to true, so until set, includesTriggered and includesActive both return
     * true.
     */
    private final BooleanField includesTriggered = new BooleanField(this, Property.includesTriggered, true);
    private final BooleanField includesActive = new BooleanField(this, Property.includesActive, true);
    public final EnumField<QuoteAlert.TriggerType> triggeredType = new EnumField<>(this, Property.triggeredType,
            QuoteAlert.TriggerType.Last, BiMap.toBiMap(QuoteAlert.TriggerType.values()));
    public final EnumField<QuoteAlert.Operator> operator =
            new EnumField<>(this, Property.operator, QuoteAlert.Operator.GreaterThan,
                    BiMap.toBiMap(QuoteAlert.Operator.values()));

    public QuoteAlertComparator getQuoteAlertComparator()
    {
        return quoteAlertComparator.getValue();
    }

    /**
     * Returns the field object rather than its value, for callers that need the field itself.
     */
    public EnumField<QuoteAlertComparator> getQuoteAlertComparatorField()
    {
        return quoteAlertComparator;
    }

    public void setQuoteAlertComparator(QuoteAlertComparator quoteAlertComparator)
    {
        this.quoteAlertComparator.setValue(quoteAlertComparator);
    }

    /**
     * Unboxes the field's value into a primitive boolean.
     */
    public boolean includesTriggered()
    {
        return includesTriggered.getValue();
    }

    public BooleanField includesTriggeredField()
    {
        return includesTriggered;
    }

    /**
     * Takes a boxed Boolean and passes it to the field as given.
     */
    public void setIncludesTriggered(Boolean value)
    {
        includesTriggered.setValue(value);
    }

    public boolean includesActive()
    {
        return includesActive.getValue();
    }

    public BooleanField includesActiveField()
    {
        return includesActive;
    }

    public void setIncludesActive(Boolean value)
    {
        includesActive.setValue(value);
    }

    public QuoteAlert.TriggerType getTriggeredType()
    {
        return triggeredType.getValue();
    }

    public void setTriggeredType(QuoteAlert.TriggerType val)
    {
        triggeredType.setValue(val);
    }

    /**
     * Returns GreaterThan until a value is set, from the field's default.
     */
    public QuoteAlert.Operator getOperator()
    {
        return operator.getValue();
    }

    public void setOperator(QuoteAlert.Operator val)
    {
        operator.setValue(val);
    }
}
