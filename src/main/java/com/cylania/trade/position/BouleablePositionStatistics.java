package com.cylania.trade.position;

import com.cylania.boule.Bouleable;

/**
 * Position statistics that can also be observed for changes.
 */
public interface BouleablePositionStatistics extends PositionStatistics, Bouleable {
}
