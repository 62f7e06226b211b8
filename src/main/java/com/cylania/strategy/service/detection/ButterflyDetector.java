/*
 * Recognizes a three-leg butterfly. All legs must share the same call or put type, their
 * quantities must reduce to a 1:2:1 ratio, and the middle leg must run opposite to the outer legs.
 * The legs arrive in the order the detection service sorted them.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.Quantity;

public class ButterflyDetector extends AbstractDetector
{
	@Override
	public int getNumberOfLegs()
	{
	    return 3;
	}

	@Override
	public boolean requireSameDeliverableQuantities()
    {
        // Opts out of the service's deliverable-quantity check, so legs whose deliverables differ
        // can still match.
        return false;
    }

	@Override
	public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
	{
        SecurityEntry lowerEntry = securityEntries.get(0);
        SecurityEntry middleEntry = securityEntries.get(1);
        SecurityEntry upperEntry = securityEntries.get(2);
        OptionType optionType = lowerEntry.getCallOrPut();
        if ((null == optionType) ||
                (optionType != middleEntry.getCallOrPut()) ||
                (optionType != upperEntry.getCallOrPut()))
        {
            return null;
        }
        Quantity lower = lowerEntry.getQuantity();
        Quantity middle = middleEntry.getQuantity();
        Quantity upper = upperEntry.getQuantity();
        // Dividing by the GCD reduces the quantities to lowest terms. For example, 2, 4, 2 becomes
        // 1, 2, 1 and passes, while 1, 3, 1 fails.
        Quantity gcd = Quantity.gcd(lower, middle, upper);
        if (!lower.divide(gcd).equals(Quantity.ONE) ||
                !middle.divide(gcd).equals(Quantity.from(2)) ||
                !upper.divide(gcd).equals(Quantity.ONE))
        {
            return null;
        }

        // Long outer legs around a short middle give the long plays, and the reverse gives the
        // short plays. Any other mix of directions falls through to null.
        if (lowerEntry.isLong() && (middleEntry.isShort()) && (upperEntry.isLong()))
        {
            if (OptionType.CALL == optionType)
            {
                return StrategyPlay.BUTTERFLY_LONG_CALL;
            }
            else if (OptionType.PUT == optionType)
            {
                return StrategyPlay.BUTTERFLY_LONG_PUT;
            }
        }
        else if (lowerEntry.isShort() && (middleEntry.isLong()) && (upperEntry.isShort()))
        {
            if (OptionType.CALL == optionType)
            {
                return StrategyPlay.BUTTERFLY_SHORT_CALL;
            }
            else if (OptionType.PUT == optionType)
            {
                return StrategyPlay.BUTTERFLY_SHORT_PUT;
            }
        }
        return null;
	}
}
