/*
 * Classifies a single futures leg. It overrides the Context form of detect because it also reads
 * the full entry list from before filtering, which the list form cannot see.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

class FuturesDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 1;
    }

    @Override
    public boolean optionsOnly()
    {
        return false;
    }

    @Override
    public StrategyPlay detect(StrategyPlayDetectionService.Context context)
    {
        SecurityEntry securityEntry = context.securityEntries.get(0);
        if (securityEntry.getAssetType() != AssetType.FUTURES)
        {
            // This is not a Futures
            return null;
        }

        // When the original list held more than one entry but only one remains after the Context
        // filtering, the order is reported as a futures spread rather than a single long or short
        // contract.
        if (context.allSecurityEntries.size() > 1)
        {
            return StrategyPlay.FUTURES_SPREAD;
        }

        return securityEntry.isLong() ? StrategyPlay.FUTURES_LONG : StrategyPlay.FUTURES_SHORT;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        // The service only ever calls the Context overload, which this class overrides, so this
        // form is not reached through the service.
        throw new IllegalStateException("Not used");
    }
}
