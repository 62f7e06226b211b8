/*
 * Mutator for a three-leg jade lizard that moves one tail leg and a two-leg wing pair in opposite
 * directions. The strategy play picks the layout: for JADE_LIZARD_NORMAL the tail is the lowest
 * sorted leg and the wings are the upper two; otherwise the tail is the highest leg and the wings
 * are the lower two. Spacing uses a fixed two-step test instead of minDistance. Index checks and
 * strike shifts use an expiration looked up through currentExpiration, while gaps still go through
 * distanceBetweenStrikes.
 */
package com.cylania.orderEntry.service;

import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntryLeg;

import java.util.List;

public class JadeLizardMutator extends GenericLegMutator {

    @Override
    public boolean canContractLegs(MutatorContext context) {
        // Assumes at least three opening legs; with fewer, get(2) throws
        // IndexOutOfBoundsException.
        final List<OrderEntryLeg> legs = context.getSortedOpeningLegs();

        final OrderEntryLeg leg1 = legs.get(0);
        final OrderEntryLeg leg2 = legs.get(1);
        final OrderEntryLeg leg3 = legs.get(2);
        return context.distanceBetweenStrikes(leg1, leg2) >= 2
                || context.distanceBetweenStrikes(leg2, leg3) >= 2;
    }

    @Override
    public boolean canExpandLegs(MutatorContext context) {
        final List<OrderEntryLeg> legs = context.getSortedOpeningLegs();

        final OrderEntryLeg leg1 = legs.get(0);
        final OrderEntryLeg leg2 = legs.get(1);
        final OrderEntryLeg leg3 = legs.get(2);

        OptionExpiration expiration = OrderEntryMutationUtil.currentExpiration(context.getOptionChain(), leg1);
        int index1 = expiration.indexStrikeClosestTo(leg1.getStrikePrice());
        int index3 = expiration.indexStrikeClosestTo(leg3.getStrikePrice());

        boolean isNormal = context.getStrategyPlay() == StrategyPlay.JADE_LIZARD_NORMAL;
        // Only the gap between the two wing legs counts here. A gap of two or more allows
        // expansion even when both outer legs sit on the first and last strikes.
        final int wingsDistance = isNormal ? context.distanceBetweenStrikes(leg2, leg3)
                : context.distanceBetweenStrikes(leg1, leg2);

        return index1 > 0 || index3 < expiration.getStrikes().size() - 1
                || wingsDistance >= 2;
    }

    @Override
    public void expandLegs(MutatorContext context) {
        final List<OrderEntryLeg> legs = context.getSortedOpeningLegs();

        boolean isNormal = context.getStrategyPlay() == StrategyPlay.JADE_LIZARD_NORMAL;
        final OrderEntryLeg tail = isNormal ? legs.get(0) : legs.get(2);
        final OrderEntryLeg innerWing = legs.get(1);
        final OrderEntryLeg outerWing = isNormal ? legs.get(2) : legs.get(0);

        final int tailDirection = isNormal ? -1 : 1;
        final int wingsDirection = tailDirection * -1;

        OptionExpiration expiration = OrderEntryMutationUtil.currentExpiration(context.getOptionChain(), tail);
        OrderEntryMutationUtil.shiftStrike(expiration, tail, context.getAllLegs(), tailDirection);
        OrderEntryMutationUtil.shiftStrike(expiration, outerWing, context.getAllLegs(), wingsDirection);
        // The gap is measured after the outer wing has been shifted, so the inner wing follows
        // only when the pair is now more than one step apart.
        if (context.distanceBetweenStrikes(innerWing, outerWing) > 1) {
            OrderEntryMutationUtil.shiftStrike(expiration, innerWing, context.getAllLegs(), wingsDirection);
        }
    }

    @Override
    public void contractLegs(MutatorContext context) {
        final List<OrderEntryLeg> legs = context.getSortedOpeningLegs();

        boolean isNormal = context.getStrategyPlay() == StrategyPlay.JADE_LIZARD_NORMAL;
        final OrderEntryLeg tail = isNormal ? legs.get(0) : legs.get(2);
        final OrderEntryLeg innerWing = legs.get(1);
        final OrderEntryLeg outerWing = isNormal ? legs.get(2) : legs.get(0);

        final int tailDirection = isNormal ? 1 : -1;
        final int wingsDirection = tailDirection * -1;

        OptionExpiration expiration = OrderEntryMutationUtil.currentExpiration(context.getOptionChain(), tail);
        // Example: a tail at index 4 and an inner wing at 5 give a gap of 1, so neither of them
        // moves. The outer wing still moves if it is more than one step from the inner wing.
        if (context.distanceBetweenStrikes(tail, innerWing) > 1) {
            OrderEntryMutationUtil.shiftStrike(expiration, tail, context.getAllLegs(), tailDirection);
        }
        // The gap is re-read after the tail's shift, so the inner wing moves toward the tail only
        // while more than one step remains between them.
        if (context.distanceBetweenStrikes(tail, innerWing) > 1) {
            OrderEntryMutationUtil.shiftStrike(expiration, innerWing, context.getAllLegs(), wingsDirection);
        }
        if (context.distanceBetweenStrikes(outerWing, innerWing) > 1) {
            OrderEntryMutationUtil.shiftStrike(expiration, outerWing, context.getAllLegs(), wingsDirection);
        }
    }
}
