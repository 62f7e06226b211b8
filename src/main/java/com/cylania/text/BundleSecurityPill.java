/*
 * Supplies short tags for PositionEffect and Action, registered with TextBundle.Root as two
 * enum-based groups.
 */
package com.cylania.text;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.PositionEffect;

public class BundleSecurityPill extends TextBundle.Root
{
    public BundleSecurityPill()
    {
        // NO_EFFECT maps to an empty string while UNKNOWN shows "--"; BUY and SELL keep full
        // words, the others use three letters.
        super("PositionEffect",
                TextBundleEntries.enumBased(PositionEffect.values(),
                        PositionEffect.OPEN, "OP",
                        PositionEffect.CLOSE, "CL",
                        PositionEffect.NO_EFFECT, "",
                        PositionEffect.UNKNOWN, "--"),

                "Action",
                TextBundleEntries.enumBased(Action.values(),
                        Action.BUY, "BUY",
                        Action.BUY_TO_OPEN, "BTO",
                        Action.BUY_TO_CLOSE, "BTC",
                        Action.SELL, "SELL",
                        Action.SELL_TO_OPEN, "STO",
                        Action.SELL_TO_CLOSE, "STC")
        );
    }
}
