/*
 * Builds a text bundle root holding one entry, keyed "PriceRangeOverlayMode", that pairs each
 * listed overlay mode with its display label.
 */
package com.cylania.text;

public class BundleSettings extends TextBundle.Root {

  public BundleSettings() {
    // The full values() array goes to enumBased along with three constant-and-label pairs.
    super(
        "PriceRangeOverlayMode", com.cylania.text.TextBundleEntries.enumBased(com.cylania.orderEntry.model.PriceRangeOverlayMode.values(),
            com.cylania.orderEntry.model.PriceRangeOverlayMode.DAILY_LOW_HIGH, "Daily Low/High",
            com.cylania.orderEntry.model.PriceRangeOverlayMode.NONE, "None",
            com.cylania.orderEntry.model.PriceRangeOverlayMode.EXPECTED_MOVE_EARNINGS, "Expected Move")

    );
  }


}
