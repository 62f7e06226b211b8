/*
 * Builds a three-leg butterfly on the play's option type. It buys one strike below the strike
 * nearest the underlying's last price, sells twice the default quantity at that nearest strike,
 * and buys one strike above. For a short play, every leg's position type is reversed once all legs
 * exist.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;

import tasty.common.Quantity;

public class ButterflyBuilder extends StrategyBuilder {
    @Override
    public OrderEntry build(OrderEntryContext context) {
        OrderEntry orderEntry = createOrderEntry(context);

        // Example: a default quantity of 1 gives legs of 1, 2 and 1 contracts, so the body always
        // equals both wings combined.
        Quantity quantity = context.getDefaultOptionQuantity();
        OptionType optionType = context.getStrategyPlay().getOptionType();

        /* Buy lower wing */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withStrikePlacement(-1)
                .withQuantity(quantity)
                .withOptionType(optionType)
                .build());

        /* Sell twice the quantity at the body */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.SELL_TO_OPEN)
                .withStrikePlacement(0)
                .withQuantity(quantity.multiply(2L))
                .withOptionType(optionType)
                .build());

        /* Buy upper wing */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withStrikePlacement(1)
                .withQuantity(quantity)
                .withOptionType(optionType)
                .build());

        // Runs only after all three legs are added, so every leg is reversed, the doubled body
        // included.
        if (context.getStrategyPlay().isShort()) {
            reverseLegPositionTypes(orderEntry);
        }

        return orderEntry;
    }
}
