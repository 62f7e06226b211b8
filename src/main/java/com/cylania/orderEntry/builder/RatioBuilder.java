/*
 * Builds a two-leg ratio order of one option type. It sells the default quantity at strike
 * placement 1 and buys twice that quantity at placement 2, going up for calls and down for puts. A
 * short play flips both actions.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;

import tasty.common.Quantity;

public class RatioBuilder extends StrategyBuilder {

	@Override
	public OrderEntry build(OrderEntryContext context) {
		OrderEntry orderEntry = createOrderEntry(context);
		OptionType optionType = context.getStrategyPlay().getOptionType();
		// Sign applied to the strike placements: a CALL gives placements +1 and +2, a PUT gives -1
		// and -2.
		int direction = optionType == OptionType.CALL ? 1 : -1;
		Quantity quantity = context.getDefaultOptionQuantity();

		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withAction(Action.SELL_TO_OPEN)
					.withStrikePlacement(1 * direction)
					.withQuantity(quantity)
					.withOptionType(optionType)
					.build()
				);
		// The bought leg doubles the quantity, so a default of 1 gives sell 1 and buy 2.
		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withAction(Action.BUY_TO_OPEN)
					.withStrikePlacement(2 * direction)
					.withQuantity(quantity.multiply(2L))
					.withOptionType(optionType)
					.build()
				);

		if (context.getStrategyPlay().isShort()) {
			reverseLegPositionTypes(orderEntry);
		}

		return orderEntry;
	}
}
