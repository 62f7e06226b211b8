/*
 * Because the stored values are the constant names, renaming a constant would stop existing
 * preferences from being read.
 */
package com.cylania.trade.model;

/**
 * How the order entry view places standard deviation strikes: by percent out of the money or by
 * delta. The lowercase names are the stored preference values.
 */
public enum StandardDeviationCalculationType {
    percentOTM,
    delta
}
