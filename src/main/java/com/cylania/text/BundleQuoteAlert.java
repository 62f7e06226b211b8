/*
 * Labels QuoteAlert trigger types and comparison operators with two enum-based groups,
 * "TriggerType" and "Operator", registered with TextBundle.Root.
 */
package com.cylania.text;

import com.cylania.model.QuoteAlert;

public class BundleQuoteAlert extends TextBundle.Root
{
    public BundleQuoteAlert()
    {
        // IV displays as "IVx"; operator labels pair the symbol with its word.
        super("TriggerType",
                TextBundleEntries.enumBased(QuoteAlert.TriggerType.values(),
                        QuoteAlert.TriggerType.Last, "Last",
                        QuoteAlert.TriggerType.Bid, "Bid",
                        QuoteAlert.TriggerType.Ask, "Ask",
                        QuoteAlert.TriggerType.IV, "IVx"),

                "Operator",
                TextBundleEntries.enumBased(QuoteAlert.Operator.values(),
                        QuoteAlert.Operator.GreaterThan, "> (greater than)",
                        QuoteAlert.Operator.LessThan, "< (less than)")
        );
    }
}
