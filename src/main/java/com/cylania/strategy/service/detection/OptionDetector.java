/*
 * Maps a single option-like leg to one of the four OPTION plays by its direction and by whether it
 * is a call or a put. Returns null when the leg is not option-like, or when its call-or-put value
 * is neither CALL nor PUT.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

class OptionDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 1;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        SecurityEntry securityEntry = securityEntries.get(0);
        if (!securityEntry.isOptionLike())
        {
            // This is not an option
            return null;
        }
        OptionType optionType = securityEntry.getCallOrPut();
        // A leg that is not long takes the short branch.
        if (securityEntry.isLong())
        {
            if (OptionType.CALL == optionType)
            {
                return StrategyPlay.OPTION_LONG_CALL;
            }
            else if (OptionType.PUT == optionType)
            {
                return StrategyPlay.OPTION_LONG_PUT;
            }
        }
        else
        {
            if (OptionType.CALL == optionType)
            {
                return StrategyPlay.OPTION_SHORT_CALL;
            }
            else if (OptionType.PUT == optionType)
            {
                return StrategyPlay.OPTION_SHORT_PUT;
            }
        }
        // Reached only when the option type is neither CALL nor PUT, for example when it is null.
        return null;
    }
}
