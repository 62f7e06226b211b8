/*
 * Checks a four-leg list for an iron condor and returns its normal or reverse play, or null when
 * the legs match neither.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Matches two puts below two calls of one expiration, as IronCondorBuilder builds them. Normal
 * (credit): long put, short put, short call, long call. Reverse: every side flipped. The inner
 * strikes at indices 1 and 2, which IronCondorZoner reads, may be equal (an iron butterfly); the
 * wings must lie strictly outside them.
 */
class IronCondorDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 4;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        // Legs are read by position only, so the caller's sort order is what gives these names
        // their meaning.
        SecurityEntry lowerPut = securityEntries.get(0);
        SecurityEntry upperPut = securityEntries.get(1);
        SecurityEntry lowerCall = securityEntries.get(2);
        SecurityEntry upperCall = securityEntries.get(3);
        // Sorting puts a put before a call of the same strike, so this order also means the put
        // strikes do not lie above the call strikes.
        if (!lowerPut.isPut() || !upperPut.isPut() || !lowerCall.isCall() || !upperCall.isCall() ||
                !(lowerPut.getStrikePrice() < upperPut.getStrikePrice()) ||
                !(lowerCall.getStrikePrice() < upperCall.getStrikePrice()))
        {
            // Example: puts at 90 and 95 with calls at 95 and 100 pass, the shared 95 making an
            // iron butterfly; two puts at 90 are rejected.
            return null;
        }

        if (lowerPut.isLong() && upperPut.isShort() && lowerCall.isShort() && upperCall.isLong())
        {
            return StrategyPlay.IRON_CONDOR_NORMAL;
        }
        if (lowerPut.isShort() && upperPut.isLong() && lowerCall.isLong() && upperCall.isShort())
        {
            return StrategyPlay.IRON_CONDOR_REVERSE;
        }
        // Mixed sides, such as all four legs long, match neither pattern and fall through to here.
        return null;
    }
}
