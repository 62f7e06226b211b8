/*
 * Builds a three-leg jade lizard priced as a net credit: a sold naked option five strikes away
 * plus a one-strike-wide spread on the other side. For JADE_LIZARD_NORMAL, that is a sold put at
 * -5 and a call spread that sells +1 and buys +2. Any other play mirrors the offsets and swaps
 * puts and calls.
 */
package com.cylania.orderEntry.builder;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;

import tasty.common.Quantity;

public class JadeLizardBuilder extends StrategyBuilder {
    @Override
    public OrderEntry build(OrderEntryContext context) {
        OrderEntry orderEntry = createOrderEntry(context);
        // Set for both forms, and no leg reversal follows.
        orderEntry.setOrderType(OrderType.NET_CREDIT);

        // Any play other than JADE_LIZARD_NORMAL is built as the mirrored form.
        boolean normal = context.getStrategyPlay() == StrategyPlay.JADE_LIZARD_NORMAL;
        // Example: normal gives offsets -5, +1 and +2; the mirrored form gives +5, -1 and -2.
        int direction = normal ? 1 : -1;

        Quantity quantity = context.getDefaultOptionQuantity();

        /* Sell naked option (put when normal, call when reversed) */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.SELL_TO_OPEN)
                .withStrikePlacement(-5 * direction)
                .withQuantity(quantity)
                .withOptionType(normal ? OptionType.PUT : OptionType.CALL)
                .build());

        /* Sell short leg of the spread */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.SELL_TO_OPEN)
                .withStrikePlacement(1 * direction)
                .withQuantity(quantity)
                .withOptionType(normal ? OptionType.CALL : OptionType.PUT)
                .build());

        /* Buy long leg of the spread */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withStrikePlacement(2 * direction)
                .withQuantity(quantity)
                .withOptionType(normal ? OptionType.CALL : OptionType.PUT)
                .build());

        return orderEntry;
    }
}
