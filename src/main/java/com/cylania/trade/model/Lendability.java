/*
 * Plain enum with no behaviour, in which UNKNOWN is a value of its own beside the three borrow
 * states.
 */
package com.cylania.trade.model;

/**
 * How easily shares of a stock can be borrowed for shorting.
 */
public enum Lendability {
    EASY_TO_BORROW,
    LOCATE_REQUIRED,
    PREBORROW,
    UNKNOWN
}
