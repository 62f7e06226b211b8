/*
 * Builds one PixelOffsetMapping per strike, so each strike gets a price band sized from the gaps
 * to its neighbours. createMappings walks the list once and hands each strike with its neighbours
 * to createMapping. createMapping chooses how to form the band by whether the strike is first,
 * last or interior.
 */
package com.cylania.ui.orderEntry.table;

import com.cylania.trade.model.OptionStrike;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tasty.common.util.CollectionUtil;
import tasty.common.util.NumberUtil;

@Deprecated
public enum PixelOffsetMappingUtil
{
	$;

	public static List<PixelOffsetMapping> createMappings(final List<OptionStrike> strikes)
	{
		// Null, empty or single-strike input yields an empty list. With two or more strikes every
		// strike has at least one neighbour, so the exception in createMapping is not reached from
		// this loop.
		if(CollectionUtil.isPresent(strikes) && strikes.size() >= 2)
		{
			List<PixelOffsetMapping> mappings = new ArrayList<PixelOffsetMapping>(strikes.size());

			int i = 0;

			while(i < strikes.size())
			{
				OptionStrike currentStrike = strikes.get(i);

				OptionStrike previousStrike = i > 0 ? strikes.get(i - 1) : null;
				OptionStrike nextStrike =  i < strikes.size() - 1 ? strikes.get(i + 1) : null;

				PixelOffsetMapping mapping = createMapping(previousStrike, currentStrike, nextStrike);

				mappings.add(mapping);

				++i;
			}

			return Collections.unmodifiableList(mappings);
		}

		return Collections.emptyList();
	}

	public static PixelOffsetMapping createMapping(final OptionStrike previousStrike, final OptionStrike currentStrike, final OptionStrike nextStrike)
	{
		if(null == previousStrike && null == nextStrike)
		{
			throw new IllegalStateException();
		}

		// First strike: the band is symmetric, with half the gap to the next strike on each side;
		// for strikes 100 and 110 that is 95 to 105.
		if(null == previousStrike)
		{
			final double priceWidth = nextStrike.getStrikePrice() - currentStrike.getStrikePrice();
			final double previousHalfPriceWidth = 0.5d * priceWidth;

			final double lowerPrice = currentStrike.getStrikePrice() - previousHalfPriceWidth;
			final double upperPrice = currentStrike.getStrikePrice() + previousHalfPriceWidth;

			return new PixelOffsetMapping(currentStrike, lowerPrice, upperPrice);
		} else if(null == nextStrike)
		{
			// Last strike mirrors the first, using the gap to the previous strike; for strikes 100
			// and 110 the band of 110 is 105 to 115.
			final double priceWidth = currentStrike.getStrikePrice() - previousStrike.getStrikePrice();
			final double previousHalfPriceWidth = 0.5d * priceWidth;

			final double lowerPrice = currentStrike.getStrikePrice() - previousHalfPriceWidth;
			final double upperPrice = currentStrike.getStrikePrice() + previousHalfPriceWidth;

			return new PixelOffsetMapping(currentStrike, lowerPrice, upperPrice);
		}

		// Interior strike: each bound is NumberUtil.mid of this strike and one of its neighbours.
		final double lowerPrice = NumberUtil.mid(previousStrike.getStrikePrice(), currentStrike.getStrikePrice());
		final double upperPrice = NumberUtil.mid(currentStrike.getStrikePrice(), nextStrike.getStrikePrice());

		PixelOffsetMapping mapping = new PixelOffsetMapping(currentStrike, lowerPrice, upperPrice);

		return mapping;
	}
}
