/*
 * Checks a two-leg list for a calendar spread and names its direction and option type, returning
 * null when the legs do not form one.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.SecurityEntry;

import java.util.Date;
import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * Matches two options of one type and strike in different expirations, one long and one short.
 * Selling the near expiration and buying the far one is a long calendar, as CalendarBuilder builds
 * it; the opposite is a short calendar. Near and far are found by date, not by index, because
 * futures options sort by their underlying contract first.
 */
class CalendarDetector extends AbstractDetector
{
    @Override
    public int getNumberOfLegs()
    {
        return 2;
    }

    @Override
    public boolean requireSameExpirationDate()
    {
        // Turned off because the legs must differ in expiration, which the date test in detect
        // enforces instead.
        return false;
    }

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        SecurityEntry first = securityEntries.get(0);
        SecurityEntry second = securityEntries.get(1);
        OptionType optionType = first.getCallOrPut();
        Date firstDate = first.getExpirationDate();
        Date secondDate = second.getExpirationDate();
        // Rejects stock-like legs (null type), mixed types, unequal strikes, missing or equal
        // dates, and legs on the same side. Comparing both the long and the short flag means a leg
        // that is neither long nor short can never pass as the opposite of the other.
        if ((null == optionType) ||
                (optionType != second.getCallOrPut()) ||
                !NumberUtil.isEqual(first.getStrikePrice(), second.getStrikePrice()) ||
                (null == firstDate) || (null == secondDate) ||
                firstDate.equals(secondDate) ||
                (first.isLong() == second.isLong()) ||
                (first.isShort() == second.isShort()))
        {
            return null;
        }

        // Example: the first leg expires in March and the second in June, so near is the first; if
        // it is short, isLong is true and the play is a long calendar.
        SecurityEntry near = firstDate.before(secondDate) ? first : second;
        boolean isLong = near.isShort();
        if (OptionType.CALL == optionType)
        {
            return isLong ? StrategyPlay.CALENDAR_LONG_CALL : StrategyPlay.CALENDAR_SHORT_CALL;
        }
        else if (OptionType.PUT == optionType)
        {
            return isLong ? StrategyPlay.CALENDAR_LONG_PUT : StrategyPlay.CALENDAR_SHORT_PUT;
        }
        // Reached only when the option type is neither CALL nor PUT.
        return null;
    }
}
