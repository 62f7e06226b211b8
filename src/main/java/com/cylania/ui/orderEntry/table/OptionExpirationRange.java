/*
 * Maps the strike prices of one expiration to vertical pixel offsets in a table where each visible
 * strike takes one cell. The constructor builds one PixelOffsetMapping per strike through
 * PixelOffsetMappingUtil and takes the overall price bounds from the first and last mapping.
 * priceToPixelOffsetByCellSize then picks the closest strike's row and adds that mapping's offset
 * inside the cell. All fields are final and are set once in the constructor.
 */
package com.cylania.ui.orderEntry.table;

import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionStrike;
import com.cylania.util.NumericFindingMode;

import java.util.Collections;
import java.util.List;

import tasty.common.util.ListUtil;

@Deprecated
public class OptionExpirationRange
{
	private final OptionExpiration optionExpiration;
	private final List<OptionStrike> visibleStrikes;
	private final double lowestPrice;
	private final double highestPrice;
	private final List<PixelOffsetMapping> pixelOffsetMappings;
	/**
	 * Stored as passed by the caller and returned by its getter; the offset computation here does
	 * not use it.
	 */
	private final int indexClosestToStockPrice;

	public OptionExpirationRange(final OptionExpiration expiration, List<OptionStrike> visibleStrikes, final int indexClosestToStockPrice)
	{
		super();
		this.optionExpiration = expiration;
		this.visibleStrikes = Collections.unmodifiableList(visibleStrikes);
		this.pixelOffsetMappings = PixelOffsetMappingUtil.createMappings(visibleStrikes);
		this.indexClosestToStockPrice = indexClosestToStockPrice;

		// Fewer than two strikes produce no mappings, so the range then runs from zero up to the
		// first strike's price.
		if(pixelOffsetMappings.isEmpty())
		{
			OptionStrike optionStrike = visibleStrikes.get(0);

			this.lowestPrice = 0.0d;
			this.highestPrice = optionStrike.getStrikePrice();
		} else
		{
			this.lowestPrice = pixelOffsetMappings.get(0).getLowerPrice();
			this.highestPrice = ListUtil.getLast(pixelOffsetMappings).getUpperPrice();
		}
	}


	public OptionExpiration getOptionExpiration()
	{
		return optionExpiration;
	}


	public List<OptionStrike> getVisibleStrikes()
	{
		return visibleStrikes;
	}


	public double priceToPixelOffsetByCellSize(final double price, final double cellSize)
	{
		return priceToPixelOffsetByCellSize(price, cellSize, false);
	}


	public double priceToPixelOffsetByCellSize(final double price, final double cellSize, final boolean invert)
	{
		if(price < lowestPrice)
		{
			// Prices outside the bounds return an infinity whose sign flips with invert, so
			// callers can tell which side was exceeded.
			return invert ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
		} else if(price > highestPrice)
		{
			return invert ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		}

		if(pixelOffsetMappings.isEmpty())
		{
			return price * cellSize * 0.5d;
		}

		// Example with strikes 100 and 110 and cellSize 20: price 107 is closest to index 1, whose
		// mapping adds 4, giving 20 + 4 = 24.
		final int index = NumericFindingMode.CLOSEST.findIndex(visibleStrikes, price, OptionExpiration.STRIKE_FINDER);

		if(index < 0)
		{
			return Double.NaN;
		}

		PixelOffsetMapping mapping = pixelOffsetMappings.get(index);

		double result = index * cellSize + mapping.priceToPixelOffsetByCellSize(price, cellSize);

		if(invert)
		{
			// Measures from the other end instead: two strikes give a total height of 40, so 24
			// becomes 16.
			return cellSize * visibleStrikes.size() - result;
		}

		return result;
	}


	public double getLowestPrice()
	{
		return lowestPrice;
	}


	public double getHighestPrice()
	{
		return highestPrice;
	}


	public List<PixelOffsetMapping> getPixelOffsetMappings()
	{
		return pixelOffsetMappings;
	}


	public int getIndexClosestToStockPrice()
	{
		return indexClosestToStockPrice;
	}
}
