/*
 * Builds a covered position from one option leg one strike out of the money and a stock leg on the
 * underlying, sized to the option's contracts times their multiplier. For an underlying that
 * TradableUtil flags as fake, it returns null, and OrderEntryBuilder passes that null on to its
 * caller. Unlike the other shown builders, it applies no leg reversal; the play itself chooses
 * each leg's action.
 */
package com.cylania.orderEntry.builder;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.ui.orderEntry.util.TradableUtil;

import tasty.common.Quantity;

public class CoveredBuilder extends StrategyBuilder {
    @Override
    public OrderEntry build(OrderEntryContext context) {
        Security baseUnderlying = context.getUnderlyingSecurity();
        if (TradableUtil.isFakeUnderlying(baseUnderlying)) {
            /* No covered orders for a fake underlying */
            return null;
        }

        OrderEntry orderEntry = createOrderEntry(context);

        // Covered short calls and covered long puts buy stock, and every other covered play sells
        // it.
        StrategyPlay strategyPlay = context.getStrategyPlay();

        /* Special check for short calls and long puts in this strategy because
         * they call for a long stock position */
        Action stockAction = (strategyPlay == StrategyPlay.COVERED_SHORT_CALL ||
                strategyPlay == StrategyPlay.COVERED_LONG_PUT) ? Action.BUY_TO_OPEN :
                Action.SELL_TO_OPEN;

        Quantity quantity = context.getDefaultOptionQuantity();
        OptionType optionType = strategyPlay.getOptionType();
        // Calls go one strike above the strike nearest the last price and puts one below.
        int direction = optionType == OptionType.CALL ? 1 : -1;

        // The option action follows the play's long flag, independently of the stock action.
        OrderEntryLeg optionLeg = newLegBuilder(context)
                .withAction(strategyPlay.isLong() ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN)
                .withStrikePlacement(1 * direction) /* Just out of the money */
                .withQuantity(quantity)
                .withOptionType(optionType)
                .build();

        // Example: a default quantity of 2 and a multiplier of 100 give a 200-share stock leg.
        int multiplier = optionLeg.getSecurity().getMultiplier();

        // Built after the option leg because its size needs that leg's multiplier. No strike is
        // set, and the explicit security stops build from deriving one.
        OrderEntryLeg stockLeg = newLegBuilder(context)
                .withSecurity(baseUnderlying)   /* Override default security to leg */
                .withAction(stockAction)
                .withQuantity(quantity.multiply(multiplier)).build();

        // The stock leg is listed before the option leg.
        orderEntry.getLegs().add(stockLeg);
        orderEntry.getLegs().add(optionLeg);

        return orderEntry;
    }
}
