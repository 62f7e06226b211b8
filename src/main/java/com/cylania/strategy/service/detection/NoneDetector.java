/*
 * Detector for zero legs: detect ignores its argument and always returns NONE, so every filtering
 * must happen before it is called.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Matches an order with no relevant legs. The service only calls it for an empty list, for which
 * every requirement flag holds.
 */
class NoneDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 0;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        return StrategyPlay.NONE;
    }
}
