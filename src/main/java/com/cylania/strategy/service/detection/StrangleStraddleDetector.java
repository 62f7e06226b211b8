/*
 * Recognizes a two-leg pair of one put and one call that share both position effect and cost
 * effect. Equal strikes make it a straddle and unequal strikes a strangle.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.util.NumberUtil;

public class StrangleStraddleDetector extends AbstractDetector
{
	@Override
	public int getNumberOfLegs()
	{
	    return 2;
	}

	@Override
	public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
	{
        SecurityEntry lhs = securityEntries.get(0);
	    SecurityEntry rhs = securityEntries.get(1);
        // The sorted order must put the put first and the call second; a pair in the other order
        // returns null.
        if ((lhs.getPositionEffect() != rhs.getPositionEffect()) ||
                (lhs.getCostEffect() != rhs.getCostEffect()) ||
                !lhs.isPut() ||
                !rhs.isCall())
        {
            return null;
        }

        // Equal strikes, for example both 100, give a straddle, while 95 and 105 give a strangle.
        // The first leg's direction decides long or short.
        if (NumberUtil.isEqual(lhs.getStrikePrice(), rhs.getStrikePrice()))
        {
            return lhs.isLong() ? StrategyPlay.STRADDLE_LONG : StrategyPlay.STRADDLE_SHORT;
        }
        else
        {
            return lhs.isLong() ? StrategyPlay.STRANGLE_LONG : StrategyPlay.STRANGLE_SHORT;
        }
	}
}
