/*
 * Builds a strangle: a put at strike placement -1 and a call at +1, each at the default option
 * quantity. Both legs start as buys, and a short play flips them to sells.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;

import tasty.common.Quantity;

public class StrangleBuilder extends StrategyBuilder {

	@Override
	public OrderEntry build(OrderEntryContext context) {
		OrderEntry orderEntry = createOrderEntry(context);
		Quantity quantity = context.getDefaultOptionQuantity();

		// Opposite placements keep the put below and the call above the reference strike that
		// placement 0 would pick.
		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withStrikePlacement(-1)
					.withAction(Action.BUY_TO_OPEN)
					.withOptionType(OptionType.PUT)
					.withQuantity(quantity)
					.build()
				);

		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withStrikePlacement(1)
					.withAction(Action.BUY_TO_OPEN)
					.withOptionType(OptionType.CALL)
					.withQuantity(quantity)
					.build()
				);

		if (context.getStrategyPlay().isShort()) {
			reverseLegPositionTypes(orderEntry);
		}

		return orderEntry;
	}
}
