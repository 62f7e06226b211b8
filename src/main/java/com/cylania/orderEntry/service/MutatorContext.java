/*
 * Holds what a mutator needs for one pass: the option chain or expiration list, the strategy play,
 * all legs, the legs to mutate, and an expiration used as the ruler for strike distances. The
 * constructor keeps only the opening option legs, sorts them, takes the expiration from the first
 * one and splits them into a left wing, an optional center leg and a right wing. Mutators read
 * these structures and measure gaps with distanceBetweenStrikes. The wings are built once and are
 * not rebuilt after legs are shifted.
 */
package com.cylania.orderEntry.service;

import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MutatorContext {
    private final OptionChain optionChain;
    private final StrategyPlay strategyPlay;
    /**
     * Not final, because setExpiration replaces it, and distanceBetweenStrikes measures against
     * whatever value it holds at the time. It is null when there are no opening legs.
     */
    private OptionExpiration expiration;
    private final List<OptionExpiration> expirations;
    private final Collection<OrderEntryLeg> allLegs;
    private final Collection<OrderEntryLeg> legsForMutation;
    /**
     * The opening option legs among the legs for mutation, sorted.
     */
    private final List<OrderEntryLeg> sortedOpeningLegs;
    /**
     * Filled only by createWings. The getters hand out these lists themselves, so changes made by
     * callers are seen by every later call.
     */
    private final List<OrderEntryLeg> leftWing = new ArrayList<>(2);
    private final List<OrderEntryLeg> rightWing = new ArrayList<>(2);
    /**
     * For odd sized groups of legs, the middle leg that isn't on the left or right
     */
    private OrderEntryLeg centerLeg = null;

    /**
     * Constructor for when you only have the legs.
     */
    public MutatorContext(Collection<OrderEntryLeg> legsForMutation, Collection<OrderEntryLeg> allLegs) {
        this(null, null, legsForMutation, allLegs, null);
    }

    /**
     * Constructor for when you don't have an option chain but you have a list of expirations
     */
    public MutatorContext(List<OptionExpiration> expirations,
                          Collection<OrderEntryLeg> legsForMutation,
                          Collection<OrderEntryLeg> allLegs,
                          StrategyPlay strategyPlay) {
        this(null, expirations, legsForMutation, allLegs, strategyPlay);
    }


    /**
     * Constructor for when you have the option chain
     */
    public MutatorContext(OptionChain optionChain,
                          Collection<OrderEntryLeg> legsForMutation,
                          Collection<OrderEntryLeg> allLegs,
                          StrategyPlay strategyPlay) {
        this(optionChain, null, legsForMutation, allLegs, strategyPlay);
    }

    /**
     * Generic constructor
     */
    public MutatorContext(OptionChain optionChain,
                          List<OptionExpiration> expirations,
                           Collection<OrderEntryLeg> legsForMutation,
                           Collection<OrderEntryLeg> allLegs,
                           StrategyPlay strategyPlay) {
        this.optionChain = optionChain;
        this.strategyPlay = strategyPlay;
        this.allLegs = allLegs;
        this.legsForMutation = legsForMutation;
        // When a chain is given, its own expirations take precedence over the expirations
        // argument.
        if (null != optionChain) {
            this.expirations = optionChain.getExpirations();
        } else {
            this.expirations = expirations;
        }
        sortedOpeningLegs = SecurityEntriesUtil.getOpeningOptionLegs(legsForMutation);
        if (sortedOpeningLegs.size() >= 1) {
            // Sorted in place using the legs' natural ordering, so the list returned by
            // getOpeningOptionLegs must be mutable.
            Collections.sort(sortedOpeningLegs);
            expiration = OrderEntryMutationUtil.currentExpiration(optionChain, sortedOpeningLegs.get(0));
            createWings();
        } else {
            expiration = null;
        }
    }

    private void createWings() {
        // A single leg stays out of both wings, and no center leg is set.
        if (sortedOpeningLegs.size() == 1) {
            return;
        }

        // The end of the left wing and the start of the right wing
        int leftWingEnd = sortedOpeningLegs.size() / 2 - 1;
        // Traced splits: 3 legs give left [0], center 1, right [2]. 4 legs give left [0,1], right
        // [2,3]. 5 legs give left [0,1], center 2, right [3,4].
        int rightWingStart = sortedOpeningLegs.size() / 2;

        if (sortedOpeningLegs.size() % 2 > 0) {
            centerLeg = sortedOpeningLegs.get(rightWingStart);
            rightWingStart++;
        }

        for (int i = 0; i < sortedOpeningLegs.size(); i++) {
            final OrderEntryLeg leg = sortedOpeningLegs.get(i);
            if (i <= leftWingEnd) {
                leftWing.add(leg);
            } else if (i >= rightWingStart) {
                rightWing.add(leg);
            }
        }
    }

    /**
     * Returns the number of strike steps between the two legs
     */
    public int distanceBetweenStrikes(OrderEntryLeg leg1, OrderEntryLeg leg2) {
        if (null == expiration) {
            return -1; // no expiration to measure against
        }
        int index1 = expiration.indexStrikeClosestTo(leg1.getStrikePrice());
        int index2 = expiration.indexStrikeClosestTo(leg2.getStrikePrice());
        // Strikes are first mapped to indices in the current expiration, so the result counts
        // steps rather than price. Legs at indices 1 and 4 give 3.
        return Math.abs(index1 - index2);
    }

    /**
     * Calculates the width of the wing, measured by the number of strikes between its first
     * and second order leg
     */
    public int widthOfWing(List<OrderEntryLeg> wing) {
        int distance = 0;
        // Empty and single-leg wings have zero width. Only the first two legs are compared, so any
        // further leg in a larger wing is ignored.
        if (wing.size() <= 1) {
            return distance;
        }
        OrderEntryLeg leg1 = wing.get(0);
        OrderEntryLeg leg2 = wing.get(1);
        return distanceBetweenStrikes(leg1, leg2);
    }

    public OrderEntryLeg getNextLeg(OrderEntryLeg leg) {
        int index = sortedOpeningLegs.indexOf(leg);
        // Returns null both for the last leg and for a leg that is not among the sorted opening
        // legs, since indexOf then returns -1.
        if (index < 0 || index + 1 >= sortedOpeningLegs.size()) {
            return null;
        }
        return sortedOpeningLegs.get(index + 1);
    }

    public OrderEntryLeg getPreviousLeg(OrderEntryLeg leg) {
        int index = sortedOpeningLegs.indexOf(leg);
        // An unknown leg gives index -1, so index - 1 is -2 and null is returned, just as for the
        // first leg.
        if (index - 1 < 0) {
            return null;
        }
        return sortedOpeningLegs.get(index - 1);
    }

    public OptionChain getOptionChain() {
        return optionChain;
    }

    public List<OptionExpiration> getExpirations() {
        return expirations;
    }

    public List<OrderEntryLeg> getSortedOpeningLegs() {
        return sortedOpeningLegs;
    }

    public List<OrderEntryLeg> getLeftWing() {
        return leftWing;
    }

    public List<OrderEntryLeg> getRightWing() {
        return rightWing;
    }

    public OptionExpiration getExpiration() {
        return expiration;
    }

    public OrderEntryLeg getCenterLeg() {
        return centerLeg;
    }

    public StrategyPlay getStrategyPlay() {
        return strategyPlay;
    }

    public Collection<OrderEntryLeg> getLegsForMutation() {
        return legsForMutation;
    }

    public Collection<OrderEntryLeg> getAllLegs() {
        return allLegs;
    }

    /**
     * Changes the ruler for every later distanceBetweenStrikes call and for getExpiration. The
     * wings and the sorted legs are left unchanged.
     */
    public void setExpiration(OptionExpiration expiration) {
        this.expiration = expiration;
    }
}
