/*
 * Registers two enum-keyed sections, named ComplexOrderType and ConditionalOrderComparator. Each
 * section is built from the enum's full value list and pairs of a constant and its display label.
 */
package com.cylania.text;

import com.cylania.trade.model.ComplexOrderType;
import com.cylania.trade.model.ConditionalOrderComparator;

/**
 * Labels for complex order types and the pairs ratio comparator.
 */
public class BundleComplexOrder extends TextBundle.Root
{
    /**
     * Package-private, so bundles are constructed only from inside the text package.
     */
    BundleComplexOrder()
    {
        // The comparator labels match ConditionalOrderComparator.formatComparator.
        super("ComplexOrderType",
                TextBundleEntries.enumBased(ComplexOrderType.values(),
                        ComplexOrderType.OCO, "OCO",
                        ComplexOrderType.OTO, "OTO",
                        ComplexOrderType.OTOCO, "OTOCO",
                        ComplexOrderType.PAIRS, "Pairs"),

                "ConditionalOrderComparator",
                TextBundleEntries.enumBased(ConditionalOrderComparator.values(),
                        ConditionalOrderComparator.gte, "Increases To",
                        ConditionalOrderComparator.lte, "Decreases To")
        );
    }
}
