/*
 * Supplies order-type display text to the root text bundle as two named sets: full labels, and
 * short labels for a slider.
 */
package com.cylania.text;

public class BundleActiveTrader extends TextBundle.Root {
    BundleActiveTrader() {
        // Each array alternates key and label, so it must keep an even length; the slider set has
        // four order types, the full set only two.
        super(
                "OrderType", TextBundleEntries.create(new String[] {
                        "LIMIT", "Limit",
                        "STOP_MARKET", "Stop"
                }),
                "OrderTypeSlider", TextBundleEntries.create(new String[] {
                        "LIMIT", "LMT",
                        "STOP_MARKET", "STP",
                        "MARKET", "MKT",
                        "STOP_LIMIT", "STP LMT"
                })
        );
    }
}
