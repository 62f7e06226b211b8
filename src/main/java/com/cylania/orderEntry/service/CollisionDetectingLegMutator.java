/*
 * Runs the base expiration shift, then pushes wing legs outward wherever neighbouring opening legs
 * end up fewer than minDistance strike steps apart. Before checking, it resets the context's
 * expiration to the one nearest the last left leg's expiration date, so every later distance check
 * and strike shift measures against that expiration. The checks run in a fixed order: the center
 * leg against each wing, then the inner pair of each two-leg wing, then the left wing against the
 * right wing.
 */
package com.cylania.orderEntry.service;

import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntryLeg;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Mutator designed for multi-legged orders that shouldn't have legs with identical strike prices
 */
public class CollisionDetectingLegMutator extends GenericLegMutator {

    @Override
    public void shiftExpirations(MutatorContext context, int shiftAmount) {
        super.shiftExpirations(context, shiftAmount);
        fixOverlappingLegs(context);
    }

    private void fixOverlappingLegs(MutatorContext context) {
        // Nothing is separated when minDistance is zero or there are fewer than two opening legs.
        // With two or more legs, createWings gives each wing at least one leg, so the get calls
        // below stay in range.
        if (minDistance == 0
                || context.getSortedOpeningLegs().size() < 2) {
            return;
        }

        final List<OrderEntryLeg> leftWing = context.getLeftWing();
        final OrderEntryLeg lastLeftLeg = leftWing.get(leftWing.size() - 1);

        final List<OrderEntryLeg> rightWing = context.getRightWing();
        final OrderEntryLeg firstRightLeg = rightWing.get(0);
        final OrderEntryLeg centerLeg = context.getCenterLeg();

        final OptionExpiration expiration = OrderEntryMutationUtil.findNearestExpiration(
                context.getExpirations(), lastLeftLeg.getExpirationDate());
        context.setExpiration(expiration);

        if (null != centerLeg) {
            // If the center leg is overlapping with the wings, shift the wings.
            checkForLegOverlap(context, leftWing, lastLeftLeg, centerLeg, -1);
            checkForLegOverlap(context, rightWing, firstRightLeg, centerLeg, 1);
        }
        if (leftWing.size() == 2) {
            final OrderEntryLeg firstLeg = leftWing.get(0);
            checkForLegOverlap(context, Collections.singleton(firstLeg), firstLeg, lastLeftLeg, -1);
        }

        if (rightWing.size() == 2) {
            final OrderEntryLeg lastLeg = rightWing.get(1);
            checkForLegOverlap(context, Collections.singleton(lastLeg), firstRightLeg, lastLeg, 1);
        }
        // This runs after the center and intra-wing checks. For a two-leg order it is the only
        // check, because there is no center and each wing holds a single leg.
        checkForLegOverlap(context, leftWing, lastLeftLeg, firstRightLeg, -1);
    }

    /**
     * Shifts every leg in legs in the direction of step when leg and compareLeg are fewer than
     * minDistance strike steps apart. For example, with minDistance 1, two legs on the same strike
     * index give distance 0, so the whole group moves.
     */
    protected void checkForLegOverlap(MutatorContext context, Collection<OrderEntryLeg> legs, OrderEntryLeg leg, OrderEntryLeg compareLeg, int step) {
        final int distance = context.distanceBetweenStrikes(leg, compareLeg);
        if (distance < minDistance) {
            for (OrderEntryLeg l : legs) {
                OrderEntryMutationUtil.shiftStrike(context.getExpiration(), l, legs, step);
            }
        }
    }
}
