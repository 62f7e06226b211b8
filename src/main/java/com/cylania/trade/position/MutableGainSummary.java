/*
 * Write-only: the interface declares no getter for the gain it sets.
 */
package com.cylania.trade.position;

import com.cylania.trade.model.Cost;

/**
 * Statistics whose total gain is set from the outside rather than computed from their parts.
 */
public interface MutableGainSummary {
    void setGain(Cost gain);
}
