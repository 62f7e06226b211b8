package com.cylania.trade.position;

/**
 * Observable position statistics that can also be written.
 */
public interface MutableBouleablePositionStatistics extends MutablePositionStatistics, BouleablePositionStatistics {
}
