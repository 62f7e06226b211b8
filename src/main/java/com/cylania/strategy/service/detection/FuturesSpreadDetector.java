/*
 * Labels any two-leg group whose first leg is a futures contract as FUTURES_SPREAD. The second leg
 * is not inspected.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

class FuturesSpreadDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 2;
    }

    @Override
    public boolean optionsOnly()
    {
        // Opts out of the options-only check so that futures legs reach detect.
        return false;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        SecurityEntry securityEntry = securityEntries.get(0);
        if (securityEntry.getAssetType() != AssetType.FUTURES)
        {
            // This is not a Futures spread
            return null;
        }

        return StrategyPlay.FUTURES_SPREAD;
    }
}
