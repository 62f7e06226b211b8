/*
 * Checks a three-leg list for a jade lizard in either direction and returns the matching play or
 * null. Only the two strikes of the spread are compared.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Matches three options of one expiration, read in strike order as JadeLizardBuilder builds them
 * and JadeLizardZoner reads them. Normal: a short put below a call spread of a short call and a
 * higher long call. Reverse: a put spread of a long put and a higher short put, below a short
 * call.
 */
class JadeLizardDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 3;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        // The naked leg's strike is never compared with the spread's, so only its place in the
        // sorted list puts it below or above the spread.
        SecurityEntry lower = securityEntries.get(0);
        SecurityEntry middle = securityEntries.get(1);
        SecurityEntry upper = securityEntries.get(2);

        // Naked put at index 0, call spread above it.
        if (lower.isPut() && lower.isShort() &&
                middle.isCall() && middle.isShort() &&
                upper.isCall() && upper.isLong() &&
                middle.getStrikePrice() < upper.getStrikePrice())
        {
            // Example: a short 90 put, a short 100 call and a long 105 call give the normal play;
            // two calls at the same strike would not.
            return StrategyPlay.JADE_LIZARD_NORMAL;
        }

        // Put spread below, naked call at index 2.
        if (lower.isPut() && lower.isLong() &&
                middle.isPut() && middle.isShort() &&
                upper.isCall() && upper.isShort() &&
                lower.getStrikePrice() < middle.getStrikePrice())
        {
            return StrategyPlay.JADE_LIZARD_REVERSE;
        }
        return null;
    }
}
