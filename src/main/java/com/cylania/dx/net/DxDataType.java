/*
 * Implements Key so each constant can be used wherever a boule Key is expected.
 */
package com.cylania.dx.net;

import com.cylania.boule.Key;

/**
 * Observer keys for feed data: quote updates, or candles of a time series.
 */
public enum DxDataType implements Key {
    QUOTE_DATA,
    TIME_SERIES_DATA
}
