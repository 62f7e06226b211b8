/*
 * Checks a two-leg list, with the stock-like leg first, for a covered position and returns the
 * covered play or null.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

/**
 * Matches a stock-like leg with an option that covers it, as CoveredBuilder builds them: long stock
 * with a short call or a long put, short stock with a long call or a short put. Stock sorts before
 * options, so it is leg 0. optionsOnly is false so the stock leg reaches this detector, and the
 * deliverable check means the shares equal the option contracts times the multiplier.
 */
class CoveredDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 2;
    }

    @Override
    public boolean optionsOnly()
    {
        // False lets the stock leg through, while the inherited expiration and deliverable checks
        // still apply.
        return false;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        SecurityEntry stock = securityEntries.get(0);
        SecurityEntry option = securityEntries.get(1);
        // Rejects any pairing other than a stock-like leg followed by an option, such as two
        // options.
        if (!stock.isStockLike() || !option.isOption())
        {
            return null;
        }

        OptionType optionType = option.getCallOrPut();
        // A stock leg that is neither long nor short falls through both branches and yields null.
        if (stock.isLong())
        {
            if (option.isShort() && OptionType.CALL == optionType)
            {
                // Example: long shares with a short call give COVERED_SHORT_CALL, while long
                // shares with a long call match no branch and return null.
                return StrategyPlay.COVERED_SHORT_CALL;
            }
            else if (option.isLong() && OptionType.PUT == optionType)
            {
                return StrategyPlay.COVERED_LONG_PUT;
            }
        }
        else if (stock.isShort())
        {
            if (option.isLong() && OptionType.CALL == optionType)
            {
                return StrategyPlay.COVERED_LONG_CALL;
            }
            else if (option.isShort() && OptionType.PUT == optionType)
            {
                return StrategyPlay.COVERED_SHORT_PUT;
            }
        }
        return null;
    }
}
