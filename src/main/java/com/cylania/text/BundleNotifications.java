/*
 * Keys and labels are passed as alternating arguments to the Flat constructor, key first, so the
 * argument count stays even.
 */
package com.cylania.text;

/**
 * Flat bundle keyed by the order leg action name, as NotificationFormatter looks it up.
 */
public class BundleNotifications extends TextBundle.Flat
{
    BundleNotifications()
    {
        super("BUY", "Buy",
                "SELL", "Sell",
                "BUY_TO_OPEN", "Buy to Open",
                "BUY_TO_CLOSE", "Buy to Close",
                "SELL_TO_OPEN", "Sell to Open",
                "SELL_TO_CLOSE", "Sell to Close");
    }
}
