package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.SecurityEntry;

import java.util.List;

import tasty.common.Quantity;

/**
 * Matches two legs of one option type, one debit and one credit, whose quantities are unequal.
 * Deliverable quantities may differ.
 */
public class RatioDetector extends AbstractDetector
{
	@Override
	public int getNumberOfLegs()
	{
		return 2;
	}

	@Override
	public boolean requireSameDeliverableQuantities()
	{
		return false;
	}

	/**
	 * Upper bound on the put quantity divided by the call quantity.
	 */
	private static final Quantity MAX_RATIO = Quantity.from(3);

    @Override
    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        // Both legs share the option type; the first leg is picked when it is a call, otherwise the second.
        SecurityEntry call;
		SecurityEntry put;
        if (OptionType.CALL == securityEntries.get(0).getCallOrPut())
		{
			call = securityEntries.get(0);
			put = securityEntries.get(1);
		}
		else
		{
			call = securityEntries.get(1);
			put = securityEntries.get(0);
		}

        if ((call.getCostEffect() == put.getCostEffect()) ||
                (call.getCallOrPut() != put.getCallOrPut()))
		{
			// Both positions are debit or both are credit, or the option types differ; not a ratio spread
			return null;
		}

		Quantity callQuantity = call.getQuantity();
		Quantity putQuantity = put.getQuantity();

		// The ratio must be above one and at most three; for example call 2 and put 6 gives 3 and
		// passes, call 1 and put 4 gives 4 and fails, and equal quantities give 1 and fail.
		if (!(putQuantity.divide(callQuantity).isGreaterThan(Quantity.ONE) &&
			putQuantity.divide(callQuantity).isLessThanOrEqualTo(MAX_RATIO)))
		{
			// These quantities do not confirm a ratio spread
			return null;
		}

		OptionType optionType = call.getCallOrPut();

		// The side of the put leg decides whether the play is a short or a long ratio spread.
		if (put.isShort())
		{
			if (OptionType.CALL == optionType)
			{
				return StrategyPlay.RATIO_SHORT_CALL;
			}
			else if (OptionType.PUT == optionType)
			{
				return StrategyPlay.RATIO_SHORT_PUT;
			}
		}
		else
		{
			if (OptionType.CALL == optionType)
			{
				return StrategyPlay.RATIO_LONG_CALL;
			}
			else if (OptionType.PUT == optionType)
			{
				return StrategyPlay.RATIO_LONG_PUT;
			}
		}
		return null;
	}
}
