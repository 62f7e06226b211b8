/*
 * The constant names are lowercase, so their name() strings are lowercase too.
 */
package com.cylania.trade.model;

/**
 * What happens to the order when its condition is met.
 */
public enum ConditionalOrderAction {
    route,
    cancel
}
