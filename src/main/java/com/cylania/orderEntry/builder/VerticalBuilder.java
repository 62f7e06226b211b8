/*
 * Builds a two-leg vertical spread of one option type at the default option quantity. It buys at
 * strike placement 1 and sells at placement 2, both above for calls and both below for puts. A
 * short play swaps the buy and the sell.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;

import tasty.common.Quantity;

public class VerticalBuilder extends StrategyBuilder {

	@Override
	public OrderEntry build(OrderEntryContext context) {
	    OrderEntry orderEntry = createOrderEntry(context);
	    OptionType optionType = context.getStrategyPlay().getOptionType();
	    // A PUT gives placements -1 and -2, so the bought leg is always the one nearer placement
	    // 0.
	    int direction = optionType == OptionType.CALL ? 1 : -1;
	    Quantity quantity = context.getDefaultOptionQuantity();

	    // Long leg at the nearer placement.
	    orderEntry.getLegs().add(
		        newLegBuilder(context)
                    .withAction(Action.BUY_TO_OPEN)
                    .withStrikePlacement(1 * direction)
                    .withQuantity(quantity)
                    .withOptionType(optionType)
                    .build()
                );

        // Short leg one step farther out, with the same quantity as the long leg.
        orderEntry.getLegs().add(
                newLegBuilder(context)
                    .withAction(Action.SELL_TO_OPEN)
                    .withStrikePlacement(2 * direction)
                    .withQuantity(quantity)
                    .withOptionType(optionType)
                    .build()
                );

        // Reversed after both legs exist, so a short play sells the nearer leg and buys the
        // farther one.
        if (context.getStrategyPlay().isShort()) {
        	reverseLegPositionTypes(orderEntry);
        }

        return orderEntry;
	}
}
