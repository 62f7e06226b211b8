/*
 * Two-valued enum with no behaviour, whose constant names are the settlement labels themselves.
 */
package com.cylania.trade.model;

/**
 * Whether an expiration settles on the morning (AM) or the closing (PM) price.
 */
public enum OptionSettlementType {
    AM,
    PM
}
