/*
 * Only FASTEST exists. Its period is kept as the string "0.1s", ready to pass as a property,
 * unlike DxLinkAggregationPeriod, which stores a double.
 */
package com.cylania.preference.ui;

/**
 * How often the desktop feed delivers quote updates.
 */
public enum DesktopQuoteUpdateInterval {
    FASTEST("0.1s");

    private final String aggregationPeriod;

    DesktopQuoteUpdateInterval(String aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
    }

    /**
     * The period as the dxfeed.aggregationPeriod property takes it.
     */
    public String getAggregationPeriod() {
        return aggregationPeriod;
    }
}
