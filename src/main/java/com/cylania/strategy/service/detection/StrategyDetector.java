/*
 * The contract every detector fulfils: a leg count plus three requirement flags that the service
 * checks before it calls detect.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

interface StrategyDetector
{
    public int getNumberOfLegs();

    public boolean requireSameExpirationDate();

    public boolean requireSameDeliverableQuantities();

    public boolean optionsOnly();

    /**
     * By default the detector sees only the filtered, sorted legs; FuturesDetector overrides this
     * to read the full list.
     */
    public default StrategyPlay detect(StrategyPlayDetectionService.Context context)
    {
        return detect(context.securityEntries);
    }

    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries);
}
