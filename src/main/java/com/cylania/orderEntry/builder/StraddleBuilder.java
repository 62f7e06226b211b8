/*
 * Builds a straddle: a put and a call at the same strike placement 0, each at the default option
 * quantity. Both legs start as buys, and a short play turns both into sells.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;

import tasty.common.Quantity;

public class StraddleBuilder extends StrategyBuilder {

	@Override
	public OrderEntry build(OrderEntryContext context) {
		OrderEntry orderEntry = createOrderEntry(context);
		Quantity quantity = context.getDefaultOptionQuantity();

		// Placement 0 for both legs puts the put and the call on the same strike.
		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withStrikePlacement(0)
					.withAction(Action.BUY_TO_OPEN)
					.withOptionType(OptionType.PUT)
					.withQuantity(quantity)
					.build()
				);

		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withStrikePlacement(0)
					.withAction(Action.BUY_TO_OPEN)
					.withOptionType(OptionType.CALL)
					.withQuantity(quantity)
					.build()
				);

		// Reversal comes after both legs are added, so it flips each of them.
		if (context.getStrategyPlay().isShort()) {
			reverseLegPositionTypes(orderEntry);
		}

		return orderEntry;
	}
}
