/*
 * One PositionType section built from all enum values, with labels given only for LONG and SHORT
 * in these arguments.
 */
package com.cylania.text;

import com.cylania.trade.model.PositionType;

/**
 * Action words for transaction descriptions; only long and short positions have one.
 */
public class BundleTransaction extends TextBundle.Root
{
    BundleTransaction()
    {
        super("PositionType",
                TextBundleEntries.enumBased(PositionType.values(),
                        PositionType.LONG, "Bought",
                        PositionType.SHORT, "Sold")
        );
    }
}
