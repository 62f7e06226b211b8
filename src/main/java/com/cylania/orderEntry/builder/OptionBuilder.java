/*
 * Builds a single-leg option order. It buys the play's option type one strike out of the money
 * (above the nearest strike for calls, below for puts) at the default option quantity. For short
 * plays, the leg's position type is reversed afterwards.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;

public class OptionBuilder extends StrategyBuilder {
    @Override
    public OrderEntry build(OrderEntryContext context) {
        OrderEntry orderEntry = createOrderEntry(context);

        OptionType optionType = context.getStrategyPlay().getOptionType();

        orderEntry.getLegs().add(newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withStrikePlacement(optionType == OptionType.CALL ? 1 : -1)
                .withQuantity(context.getDefaultOptionQuantity())
                .withOptionType(optionType)
                .build());

        if (context.getStrategyPlay().isShort()) {
            reverseLegPositionTypes(orderEntry);
        }

        return orderEntry;
    }

    /**
     * Overrides StrategyBuilder's single-leg flag to report true for this strategy.
     */
    @Override
    protected boolean isSingleLeg() {
        return true;
    }
}
