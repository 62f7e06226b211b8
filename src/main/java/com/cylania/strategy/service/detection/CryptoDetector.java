/*
 * Maps a single crypto leg to CRYPTO_LONG or CRYPTO_SHORT and returns null for any other asset
 * type, so the service moves on to the next detector.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

class CryptoDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 1;
    }

    @Override
    public boolean optionsOnly()
    {
        // Returning false keeps the service's options-only check from rejecting this non-option
        // leg.
        return false;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        SecurityEntry securityEntry = securityEntries.get(0);
        if (!securityEntry.getAssetType().isCrypto())
        {
            // This is not a Crypto
            return null;
        }

        // Any leg that is not long is reported as short.
        return securityEntry.isLong() ? StrategyPlay.CRYPTO_LONG : StrategyPlay.CRYPTO_SHORT;
    }
}
