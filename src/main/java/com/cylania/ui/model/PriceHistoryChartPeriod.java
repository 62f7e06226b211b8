/*
 * Plain enum of five fixed chart spans with no behaviour.
 */
package com.cylania.ui.model;

/**
 * The legacy price chart periods.
 */
public enum PriceHistoryChartPeriod {
    DAY,
    MONTH,
    YEAR,
    FIVE_YEAR,
    YEAR_TO_DATE
}
