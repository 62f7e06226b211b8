/*
 * Builds a four-leg iron condor from puts at offsets -2 and -1 and calls at +1 and +2, measured
 * from the strike nearest the underlying's last price. It buys the outer wings and sells the inner
 * legs, all at the default quantity. The normal play is priced as a net credit.
 * IRON_CONDOR_REVERSE flips every leg's position type and is priced as a net debit.
 */
package com.cylania.orderEntry.builder;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;

import tasty.common.Quantity;

public class IronCondorBuilder extends StrategyBuilder {
    @Override
    public OrderEntry build(OrderEntryContext context) {
        OrderEntry orderEntry = createOrderEntry(context);

        // LegBuilder clamps offsets to the ends of the strike list, so with few strikes a wing can
        // land on the same strike as its sold leg.
        Quantity quantity = context.getDefaultOptionQuantity();

        /* Buy long put */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withStrikePlacement(-2)
                .withQuantity(quantity)
                .withOptionType(OptionType.PUT)
                .build());

        /* Sell put */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.SELL_TO_OPEN)
                .withStrikePlacement(-1)
                .withQuantity(quantity)
                .withOptionType(OptionType.PUT)
                .build());

        /* Sell call */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.SELL_TO_OPEN)
                .withStrikePlacement(1)
                .withQuantity(quantity)
                .withOptionType(OptionType.CALL)
                .build());

        /* Buy long call */
        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withStrikePlacement(2)
                .withQuantity(quantity)
                .withOptionType(OptionType.CALL)
                .build());

        /* Reversed strategy */
        if (StrategyPlay.IRON_CONDOR_REVERSE == context.getStrategyPlay()) {
            // Reversal comes after all four legs are added so that none is missed, and the order
            // type is switched to match the flipped legs.
            reverseLegPositionTypes(orderEntry);
            orderEntry.setOrderType(OrderType.NET_DEBIT);
        } else {
            /* Non-reversed iron condor */
            orderEntry.setOrderType(OrderType.NET_CREDIT);
        }

        return orderEntry;
    }
}
