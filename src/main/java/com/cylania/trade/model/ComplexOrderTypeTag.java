/*
 * Its constants mirror ComplexOrderType's OCO, OTO, OTOCO and PAIRS.
 */
package com.cylania.trade.model;

/**
 * The tag that marks which complex order type an order belongs to.
 */
public enum ComplexOrderTypeTag {
    OCO,
    OTO,
    OTOCO,
    PAIRS
}
