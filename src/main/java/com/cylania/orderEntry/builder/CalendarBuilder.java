/*
 * Builds a calendar spread from a sold leg near the target expiration and a bought leg whose
 * target date is 30 days later. Both legs start one strike out of the money on the play's option
 * type. The two legs must share a strike price, so findMatchingStrikes moves whichever leg lags
 * until the prices agree. They must also differ in expiration, so the bought leg moves one
 * expiration later, or failing that the sold leg one earlier. If neither move produces a different
 * expiration, the order is returned with no legs.
 */
package com.cylania.orderEntry.builder;

import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;

import java.util.Arrays;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class CalendarBuilder extends StrategyBuilder {
    /**
     * Upper bound on the attempts value in findMatchingStrikes, which counts offsets from the
     * nearest strike rather than the number of moves.
     */
    public static final int MAX_MATCH_ATTEMPTS = 10;

    @Override
    public OrderEntry build(OrderEntryContext context) {
        OrderEntry orderEntry = createOrderEntry(context);

        OptionType optionType = context.getStrategyPlay().getOptionType();
        // Calls sit one strike above the strike nearest the last price and puts one below. The
        // same sign also steers the strike search.
        int direction = optionType == OptionType.CALL ? 1 : -1;

        Quantity quantity = context.getDefaultOptionQuantity();

        LegBuilder inLegBuilder = newLegBuilder(context)
                .withAction(Action.SELL_TO_OPEN)
                .withStrikePlacement(direction)
                .withQuantity(quantity)
                .withOptionType(optionType);

        // Uses the same offset, but applies it to the expiration nearest the target date plus 30
        // days, whose strike list may differ from the sold leg's.
        LegBuilder outLegBuilder = newLegBuilder(context)
                .withAction(Action.BUY_TO_OPEN)
                .withAdditionalDaysToExpiration(30)
                .withStrikePlacement(direction)
                .withQuantity(quantity)
                .withOptionType(optionType);

        /* Check if strikes match. If not, find next strikes which do match */
        if (!NumberUtil.isEqual(inLegBuilder.getStrike().getStrikePrice(),
                outLegBuilder.getStrike().getStrikePrice())) {

            // Starts at attempt 2 because both builders already sit at offset 1 times the
            // direction.
            findMatchingStrikes(inLegBuilder, outLegBuilder, direction, 2);
        }

        OrderEntryLeg inLeg  = inLegBuilder.build();
        OrderEntryLeg outLeg = outLegBuilder.build();

        /* Ensure we have different expirations. If not, find next nearest
         * expiration which is different */
        if (outLeg.getExpirationDate().equals(inLeg.getExpirationDate())) {
            // Both builders can resolve to the same expiration when the date 30 days out is still
            // nearest that expiration. The first remedy moves the bought leg one expiration later.
            Security nextSecurity = OrderEntryMutationUtil.nextExpirationSecurity(context.getExpirations(), outLeg, 1);
            if (null != nextSecurity && !nextSecurity.equals(outLeg.getSecurity())) {
                outLeg.setSecurity(nextSecurity);
            } else if (null != (nextSecurity =
                    OrderEntryMutationUtil.nextExpirationSecurity(context.getExpirations(), inLeg, -1)) &&
                    !nextSecurity.equals(inLeg.getSecurity())) {

                // Fallback: move the sold leg one expiration earlier instead.
                inLeg.setSecurity(nextSecurity);
            } else {
                /* No different expirations; return the order entry without legs */
                return orderEntry;
            }
        }

        // The bought leg is listed before the sold leg.
        orderEntry.getLegs().addAll(Arrays.asList(
                outLeg, /* Buy long leg */
                inLeg   /* Sell short leg */
        ));

        /* Reverse action for each leg if strategy is Short --- must happen AFTER setting up all strategies above */
        if (context.getStrategyPlay().isShort()) {
            // Must run after both legs are added, so that both are reversed.
            reverseLegPositionTypes(orderEntry);
        }

        return orderEntry;
    }

    /**
     * Recursive search that makes one move per call. Each move takes the leg whose strike is
     * nearer the money and sets its offset to direction times attempts from the nearest strike; it
     * does not step from the leg's current offset. Example for calls: the sold leg is at 105 and
     * the bought leg at 110 on attempt 2, so the sold leg moves to offset 2. If that reads 110,
     * the next call stops. If the strikes never match, the last placements remain.
     */
    public static void findMatchingStrikes(LegBuilder inLegBuilder, LegBuilder outLegBuilder, int direction, int attempts) {
        double inStrikePrice  = inLegBuilder.getStrike().getStrikePrice();
        double outStrikePrice = outLegBuilder.getStrike().getStrikePrice();

        // Stops when NumberUtil.isEqual reports a match or when attempts passes
        // MAX_MATCH_ATTEMPTS. Starting from 2, that allows at most nine moves.
        if (attempts <= MAX_MATCH_ATTEMPTS && !NumberUtil.isEqual(inStrikePrice, outStrikePrice)) {
            if (direction > 0) {
                if (inStrikePrice < outStrikePrice) {
                    inLegBuilder.withStrikePlacement(direction * attempts);
                } else {
                    outLegBuilder.withStrikePlacement(direction * attempts);
                }
            } else {
                if (inStrikePrice < outStrikePrice) {
                    outLegBuilder.withStrikePlacement(direction * attempts);
                } else {
                    inLegBuilder.withStrikePlacement(direction * attempts);
                }
            }

            findMatchingStrikes(inLegBuilder, outLegBuilder, direction, attempts + 1);
        }
    }
}
