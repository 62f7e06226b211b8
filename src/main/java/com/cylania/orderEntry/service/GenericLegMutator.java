/*
 * Default mutator that widens, narrows and rolls a multi-leg order while trying to keep
 * neighbouring opening legs at least minDistance strike steps apart. The can* checks read the
 * sorted legs and wings prepared by MutatorContext. expandLegs moves the left wing down and the
 * right wing up, and contractLegs does the reverse. Both skip any leg whose relevant neighbour is
 * already within minDistance. The center leg of an odd-sized order never has its strike shifted by
 * either method.
 */
package com.cylania.orderEntry.service;

import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntryLeg;

import java.util.List;

public class GenericLegMutator implements OrderEntryMutator {
    /**
     * The minimum distance between strikes.
     */
    protected final int minDistance;

    public GenericLegMutator() {
        this(1);
    }

    public GenericLegMutator(int minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * Static factory method which creates a GenericLegMutator with a min distance of 0
     */
    public static GenericLegMutator canShareSameStrike() {
        return new GenericLegMutator(0);
    }

    @Override
    public boolean canExpandLegs(MutatorContext context) {
        final List<OrderEntryLeg> legs = context.getSortedOpeningLegs();
        if (legs.size() <= 1) {
            return false;
        }

        OptionExpiration expiration = context.getExpiration();
        // Room exists when the first sorted leg is above the first strike or the last sorted leg
        // is below the final strike. For example, with 10 strikes, legs at indices 0 and 9 fall
        // through to the wing-width test.
        int firstIndex = expiration.indexStrikeClosestTo(legs.get(0).getStrikePrice());
        int lastIndex = expiration.indexStrikeClosestTo(legs.get(legs.size() - 1).getStrikePrice());
        if (firstIndex > 0 || lastIndex < expiration.getStrikes().size() - 1) {
            // If any additional strike prices can be chosen, this strategy allows expansion
            return true;
        }

        // If one of the wings is greater than the minimum distance, legs can be shifted
        return context.widthOfWing(context.getLeftWing()) > minDistance
                || context.widthOfWing(context.getRightWing()) > minDistance;
    }

    @Override
    public boolean canContractLegs(MutatorContext context) {
        final List<OrderEntryLeg> legs = context.getSortedOpeningLegs();
        if (legs.size() <= 1) {
            return false;
        }

        for (int i = 0; i < legs.size() - 1; i++) {
            final OrderEntryLeg leg = legs.get(i);
            final OrderEntryLeg nextLeg = legs.get(i+1);
            // Returns true as soon as any adjacent pair is more than minDistance apart. With
            // minDistance 1 and legs at indices 3, 4 and 7, the second pair (gap 3) allows
            // contraction.
            final int distance = context.distanceBetweenStrikes(leg, nextLeg);
            if (distance > minDistance) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void expandLegs(MutatorContext context) {
        // Walking the left wing upward means each leg's lower neighbour has already been shifted
        // or skipped before this leg's gap is measured.
        for (OrderEntryLeg leg : context.getLeftWing()) {
            final OrderEntryLeg previousLeg = context.getPreviousLeg(leg);
            if (null != previousLeg
                    && context.distanceBetweenStrikes(previousLeg, leg) <= minDistance) {
                // If the previous leg will be within the min distance if this leg shifts down, don't shift it
                continue;
            }
            OrderEntryMutationUtil.shiftStrike(context.getOptionChain(), leg, context.getAllLegs(), -1);
        }

        // The right wing is walked from the top down, so the higher neighbour is handled first.
        // The highest leg has no next leg, so shiftStrike is always called for it.
        for (int i = context.getRightWing().size() - 1; i >= 0; i--) {
            final OrderEntryLeg leg = context.getRightWing().get(i);
            final OrderEntryLeg nextLeg = context.getNextLeg(leg);
            if (null == nextLeg
                    || context.distanceBetweenStrikes(leg, nextLeg) > minDistance) {
                OrderEntryMutationUtil.shiftStrike(context.getOptionChain(), leg, context.getAllLegs(), 1);
            }
        }
    }

    @Override
    public void contractLegs(MutatorContext context) {
        // Contraction mirrors expansion with the directions reversed. The first right leg's
        // previous leg is the center leg or the last left leg, so the gap across the middle is
        // also respected.
        for (OrderEntryLeg leg : context.getRightWing()) {
            final OrderEntryLeg previousLeg = context.getPreviousLeg(leg);
            if (null != previousLeg
                    && context.distanceBetweenStrikes(previousLeg, leg) <= minDistance) {
                // If the previous leg will be within the min distance if this leg shifts down, don't shift it
                continue;
            }
            OrderEntryMutationUtil.shiftStrike(context.getOptionChain(), leg, context.getAllLegs(), -1);
        }

        for (int i = context.getLeftWing().size() - 1; i >= 0; i--) {
            final OrderEntryLeg leg = context.getLeftWing().get(i);
            final OrderEntryLeg nextLeg = context.getNextLeg(leg);
            if (null == nextLeg
                    || context.distanceBetweenStrikes(leg, nextLeg) > minDistance) {
                OrderEntryMutationUtil.shiftStrike(context.getOptionChain(), leg, context.getAllLegs(), 1);
            }
        }
    }

    @Override
    public void shiftExpirations(MutatorContext context, int shiftAmount) {
        // Rolls the legs to another expiration purely through OrderEntryMutationUtil and checks no
        // strike spacing. CollisionDetectingLegMutator adds that spacing check after calling this.
        OrderEntryMutationUtil.shiftExpirations(context.getAllLegs(), context.getExpirations(),
                context.getLegsForMutation(), shiftAmount);
    }
}
