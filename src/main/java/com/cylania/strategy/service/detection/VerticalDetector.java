/*
 * Checks a two-leg list for a vertical spread and returns the long or short call or put play, or
 * null.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * Matches two options of one type and expiration at different strikes, one long and one short.
 * Equal deliverable quantities are required, so unequal quantities are left to RatioDetector.
 * The side of the more valuable leg names the play, as VerticalBuilder builds it: the lower strike
 * for calls (index 0 after sorting) and the higher strike for puts (index 1). Buying the lower
 * call and selling the higher one is therefore a long call vertical.
 */
class VerticalDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 2;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        SecurityEntry lower = securityEntries.get(0);
        SecurityEntry upper = securityEntries.get(1);
        OptionType optionType = lower.getCallOrPut();
        // Rejects stock-like legs (null type), mixed types, equal strikes, and legs on the same
        // side. Because both flags are compared, a leg that is neither long nor short never
        // matches.
        if ((null == optionType) ||
                (optionType != upper.getCallOrPut()) ||
                NumberUtil.isEqual(lower.getStrikePrice(), upper.getStrikePrice()) ||
                (lower.isLong() == upper.isLong()) ||
                (lower.isShort() == upper.isShort()))
        {
            return null;
        }

        if (OptionType.CALL == optionType)
        {
            // Example: a long 100 call and a short 105 call give a long lower leg, so the play is
            // VERTICAL_LONG_CALL.
            return lower.isLong() ? StrategyPlay.VERTICAL_LONG_CALL : StrategyPlay.VERTICAL_SHORT_CALL;
        }
        else if (OptionType.PUT == optionType)
        {
            // Example: a short 95 put and a long 100 put give a long upper leg, so the play is
            // VERTICAL_LONG_PUT.
            return upper.isLong() ? StrategyPlay.VERTICAL_LONG_PUT : StrategyPlay.VERTICAL_SHORT_PUT;
        }
        // Reached only for an option type other than CALL or PUT.
        return null;
    }
}
