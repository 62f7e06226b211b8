/*
 * Maps a price inside one strike's price band to a pixel offset within that strike's cell. The
 * lower half of the cell covers the span from the lower bound to the strike, and the upper half
 * covers the span from the strike to the upper bound.
 */
package com.cylania.ui.orderEntry.table;

import com.cylania.trade.model.OptionStrike;

@Deprecated
public class PixelOffsetMapping
{
	private final OptionStrike optionStrike;
	private final double strikePrice;
	private final double lowerPrice;
	private final double upperPrice;
	/**
	 * Distances from the strike down to lowerPrice and up to upperPrice; each one is scaled onto
	 * half a cell.
	 */
	private final double lowerPriceWidth, upperPriceWidth;

	public PixelOffsetMapping(final OptionStrike optionStrike, final double lowerPrice, final double upperPrice)
	{
		this(optionStrike, lowerPrice, upperPrice, upperPrice-lowerPrice);
	}

	public PixelOffsetMapping(final OptionStrike optionStrike, final double lowerPrice, final double upperPrice, double priceWidth)
	{
		super();

		this.optionStrike = optionStrike;
		this.lowerPrice = lowerPrice;
		this.upperPrice = upperPrice;

		this.strikePrice = optionStrike.getStrikePrice();
		this.lowerPriceWidth = strikePrice - lowerPrice;
		this.upperPriceWidth = upperPrice - strikePrice;
	}

	public double priceToPixelOffsetByCellSize(double price, double cellSize)
	{
		if(price < lowerPrice)
		{
			// Prices outside the band return a signed infinity rather than a clamped value.
			return Double.NEGATIVE_INFINITY;
		} else if(price > upperPrice)
		{
			return Double.POSITIVE_INFINITY;
		}

		double halfCellSize = 0.5d * cellSize;

		if(price < strikePrice)
		{
			double localPrice = price - lowerPrice;
			// Example: band 105 to 115 around strike 110 with cellSize 20: price 107 gives 2 * 10
			// / 5 = 4.
			return localPrice * halfCellSize / lowerPriceWidth;
		} else if(price > strikePrice)
		{
			double localPrice = price - strikePrice;
			return halfCellSize + localPrice * halfCellSize / upperPriceWidth;
		}

		return halfCellSize;
	}

	public OptionStrike getOptionStrike()
	{
		return optionStrike;
	}


	public double getLowerPrice()
	{
		return lowerPrice;
	}


	public double getUpperPrice() {
        return upperPrice;
    }
}
