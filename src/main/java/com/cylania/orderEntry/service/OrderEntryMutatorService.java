/*
 * Applies edits to order-entry legs: shifting expirations and strikes, expanding or contracting
 * spreads, flipping option types and actions, and changing quantities. Expiration shifts and
 * expand/contract go through an OrderEntryMutator chosen per strategy from a static map. Each of
 * these calls gets a fresh MutatorContext holding the chain or expiration list, the legs to
 * change, all legs and the strategy play. Strike, type, action and quantity edits skip the
 * mutators and call OrderEntryMutationUtil or QuantityMutationUtil for each leg. The class has no
 * instance state, so every call depends only on its arguments and the shared static mutators.
 */
package com.cylania.orderEntry.service;

import com.cylania.orderEntry.util.OrderEntryMutationUtil;
import com.cylania.orderEntry.util.QuantityMutationUtil;
import com.cylania.strategy.model.Strategy;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.FutureOptionProductCode;
import com.cylania.trade.model.NumericDirection;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;

import dagger.Reusable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;
import tasty.common.util.ListUtil;
import tasty.common.util.MapBuilder;

/**
 * Dagger may hand out a cached instance. Since the class has only static fields, any instance
 * behaves the same.
 */
@Reusable
public class OrderEntryMutatorService {
    /**
     * The fallback mutator. getMutator returns it when there is no strategy play, when only part
     * of the legs is being changed, or when the strategy has no entry in MUTATORS.
     */
    private final static GenericLegMutator GENERIC_LEG_MUTATOR = new GenericLegMutator();
    /**
     * Built by the canShareSameStrike factory and mapped to STRANGLE, STRADDLE and CALENDAR, whose
     * legs may sit at one strike.
     */
    private final static GenericLegMutator GENERIC_CAN_SHARE_SAME_STRIKE_MUTATOR =
                GenericLegMutator.canShareSameStrike();
    /**
     * Declared as GenericLegMutator but holds a CollisionDetectingLegMutator, so the map entries
     * for VERTICAL, BUTTERFLY, IRON_CONDOR and RATIO get the subclass behaviour.
     */
    private final static GenericLegMutator COLLISION_DETECTING_LEG_MUTATOR =
                new CollisionDetectingLegMutator();

    /**
     * Built once when the class loads. JADE_LIZARD is the only strategy with its own mutator
     * instance; the others share the three constants above.
     */
    private final static Map<Strategy, OrderEntryMutator> MUTATORS =
                MapBuilder.enumMap(Strategy.class, OrderEntryMutator.class)
                            .map(Strategy.STOCK, GENERIC_LEG_MUTATOR)
                            .map(Strategy.OPTION, GENERIC_LEG_MUTATOR)
                            .map(Strategy.VERTICAL, COLLISION_DETECTING_LEG_MUTATOR)
                            .map(Strategy.COVERED, GENERIC_LEG_MUTATOR)
                            .map(Strategy.STRANGLE, GENERIC_CAN_SHARE_SAME_STRIKE_MUTATOR)
                            .map(Strategy.STRADDLE, GENERIC_CAN_SHARE_SAME_STRIKE_MUTATOR)
                            .map(Strategy.CALENDAR, GENERIC_CAN_SHARE_SAME_STRIKE_MUTATOR)
                            .map(Strategy.BUTTERFLY, COLLISION_DETECTING_LEG_MUTATOR)
                            .map(Strategy.IRON_CONDOR, COLLISION_DETECTING_LEG_MUTATOR)
                            .map(Strategy.RATIO, COLLISION_DETECTING_LEG_MUTATOR)
                            .map(Strategy.JADE_LIZARD, new JadeLizardMutator())
                            .map(Strategy.CUSTOM, GENERIC_LEG_MUTATOR)
                            .map(Strategy.NONE, GENERIC_LEG_MUTATOR)
                            .build();

    @Inject
    public OrderEntryMutatorService() {
    }

    /**
     * Moves the given legs one expiration later in the list by passing step +1.
     */
    public void shiftExpirationsOut(Collection<OrderEntryLeg> allLegs,
                                    List<OptionExpiration> expirations,
                                    Collection<OrderEntryLeg> legs,
                                    StrategyPlay strategyPlay) {
        shiftExpirations(allLegs, expirations, legs, strategyPlay, 1);
    }

    /**
     * Moves the given legs one expiration earlier by passing step -1.
     */
    public void shiftExpirationsIn(Collection<OrderEntryLeg> allLegs,
                                   List<OptionExpiration> expirations,
                                   Collection<OrderEntryLeg> legs,
                                   StrategyPlay strategyPlay) {
        shiftExpirations(allLegs, expirations, legs, strategyPlay, -1);
    }

    /**
     * Unlike expand and contract, this context is built from an expiration list rather than an
     * option chain, and the mutator is called without any prior can-do check.
     */
    public void shiftExpirations(Collection<OrderEntryLeg> allLegs,
                                 List<OptionExpiration> expirations,
                                 Collection<OrderEntryLeg> legsToMutate,
                                 StrategyPlay strategyPlay,
                                 int step) {
        OrderEntryMutator mutator = getMutator(strategyPlay, legsToMutate, allLegs);

        // When SecurityEntriesUtil reports the legs as rolling, the mutator steps only through
        // expirations kept by FutureOptionProductCode.filterExpirations; otherwise it steps
        // through the list exactly as given.
        List<OptionExpiration> filteredExpirations = SecurityEntriesUtil.isRolling(allLegs) ?
                    FutureOptionProductCode.filterExpirations(allLegs, expirations) :
                    expirations;

        MutatorContext context = new MutatorContext(filteredExpirations, legsToMutate, allLegs,
                                                    strategyPlay);
        mutator.shiftExpirations(context, step);
    }

    /**
     * Uses no mutator and does not depend on strategy. Each leg is looked up on its own through
     * OrderEntryMutationUtil, keyed by leg. Legs that are equal as HashMap keys collapse to one
     * entry, and the later leg's security wins.
     */
    public Map<OrderEntryLeg, Security> nextExpirationSecurity(List<OptionExpiration> expirations,
                                                               Collection<OrderEntryLeg> legs,
                                                               int step) {
        Map<OrderEntryLeg, Security> res = new HashMap<>();
        for (OrderEntryLeg leg : legs) {
            res.put(leg,
                    OrderEntryMutationUtil.nextExpirationSecurity(expirations, leg, step));
        }
        return res;
    }

    /**
     * Shifts strikes by +1 step through shiftStrikes. The third argument arrives there as
     * otherLegs and is merged with legsToShift.
     */
    public void shiftStrikesUp(OptionChain optionChain,
                               Collection<OrderEntryLeg> legsToShift,
                               Collection<OrderEntryLeg> allLegs) {
        shiftStrikes(optionChain, legsToShift, allLegs, 1);
    }

    /**
     * Shifts strikes by -1 step through shiftStrikes, with the same merge of the third argument.
     */
    public void shiftStrikesDown(OptionChain optionChain,
                                 Collection<OrderEntryLeg> legsToShift,
                                 Collection<OrderEntryLeg> allLegs) {
        shiftStrikes(optionChain, legsToShift, allLegs, -1);
    }

    /**
     *
     * @param optionChain the OptionChain to use
     * @param legsToShift the collection of legs to shift
     * @param otherLegs the legs that are not being changed
     * @param step the step
     */
    public void shiftStrikes(OptionChain optionChain,
                             Collection<OrderEntryLeg> legsToShift,
                             Collection<OrderEntryLeg> otherLegs,
                             int step) {
        // TODO:discussion Do we sort on expiration as well
        List<OrderEntryLeg> sortedLegs = ListUtil.copyAndSort(legsToShift);
        // Each per-leg shift is checked against this merged list, which holds the very leg objects
        // shifted earlier in the loop, so processing order decides what state of the other legs
        // each shift sees.
        List<OrderEntryLeg> allLegs = CollectionUtil.mergeToList(legsToShift, otherLegs);
        boolean openLegs = SecurityEntriesUtil.isOpeningOnly(allLegs);
        // Walks legs from the end of the sorted order in two cases: every leg is opening and the
        // step is up, or not every leg is opening and the step is down. For example, an
        // all-opening order with step +1 is reversed, while the same order with step -1 keeps
        // sorted order.
        if ((openLegs && step > 0) || (!openLegs && step < 0)) {
            Collections.reverse(sortedLegs);
        }
        for (OrderEntryLeg leg : sortedLegs) {
            OrderEntryMutationUtil.shiftStrike(optionChain, leg, allLegs, step);
        }
    }

    /**
     * Unlike shiftStrikes, legs are not sorted and each lookup sees the unchanged allLegs. The
     * result therefore gives each leg's target as if it moved alone.
     */
    public Map<OrderEntryLeg, Security> nextStrikeSecurity(OptionChain optionChain,
                                                           Collection<OrderEntryLeg> legs,
                                                           Collection<OrderEntryLeg> allLegs,
                                                           int step) {
        Map<OrderEntryLeg, Security> res = new HashMap<>();
        for (OrderEntryLeg leg : legs) {
            res.put(leg, OrderEntryMutationUtil.nextStrikeSecurity(optionChain, leg, allLegs, step));
        }
        return res;
    }

    /**
     * An empty selection returns false before any mutator is looked up, so the mutator never
     * receives an empty context.
     */
    public boolean canExpandLegs(OptionChain optionChain,
                                 Collection<OrderEntryLeg> legsToMutate,
                                 Collection<OrderEntryLeg> allLegs,
                                 StrategyPlay strategyPlay) {
        if (legsToMutate.size() == 0) {
            return false;
        }
        OrderEntryMutator mutator = getMutator(strategyPlay, legsToMutate, allLegs);
        return mutator.canExpandLegs(new MutatorContext(optionChain, legsToMutate, allLegs,
                                                        strategyPlay));
    }

    /**
     * Returns quietly on an empty selection or when the mutator refuses. A caller can invoke this
     * without checking canExpandLegs first.
     */
    public void expandLegs(OptionChain optionChain,
                           Collection<OrderEntryLeg> legsToMutate,
                           Collection<OrderEntryLeg> allLegs,
                           StrategyPlay strategyPlay) {
        if (legsToMutate.size() == 0) {
            return;
        }
        OrderEntryMutator mutator = getMutator(strategyPlay, legsToMutate, allLegs);
        MutatorContext context = new MutatorContext(optionChain,
                                                    legsToMutate,
                                                    allLegs,
                                                    strategyPlay);
        // Runs the check on the same context object that is then expanded, so both see identical
        // inputs.
        if (mutator.canExpandLegs(context)) {
            mutator.expandLegs(context);
        }
    }

    /**
     * Mirrors canExpandLegs: an empty selection is false, and otherwise the strategy's mutator
     * decides.
     */
    public boolean canContractLegs(OptionChain optionChain,
                                   Collection<OrderEntryLeg> legsToMutate,
                                   Collection<OrderEntryLeg> allLegs,
                                   StrategyPlay strategyPlay) {
        if (legsToMutate.size() == 0) {
            return false;
        }
        OrderEntryMutator mutator = getMutator(strategyPlay, legsToMutate, allLegs);
        return mutator.canContractLegs(new MutatorContext(optionChain, legsToMutate, allLegs,
                                                          strategyPlay));
    }

    /**
     * Mirrors expandLegs, with the guard repeated here so that a refused contraction changes
     * nothing.
     */
    public void contractLegs(OptionChain optionChain,
                             Collection<OrderEntryLeg> legsToMutate,
                             Collection<OrderEntryLeg> allLegs,
                             StrategyPlay strategyPlay) {
        if (legsToMutate.size() == 0) {
            return;
        }
        OrderEntryMutator mutator = getMutator(strategyPlay, legsToMutate, allLegs);
        MutatorContext context = new MutatorContext(optionChain, legsToMutate, allLegs,
                                                    strategyPlay);
        if (mutator.canContractLegs(context)) {
            mutator.contractLegs(context);
        }
    }

    /**
     * Resolves the mutator in a fixed order: a null play gives the generic one, then a size
     * mismatch gives the generic one, and only then is the strategy looked up in MUTATORS.
     */
    private static OrderEntryMutator getMutator(StrategyPlay strategyPlay,
                                                Collection<OrderEntryLeg> legs,
                                                Collection<OrderEntryLeg> allLegs) {
        if (null == strategyPlay) {
            return GENERIC_LEG_MUTATOR;
        }

        //only attempt to use the mutator if mutating all the legs
        if (legs.size() != allLegs.size()) {
            // Only the counts are compared, not which legs they are. A selection of two legs out
            // of four gets the generic mutator even under a four-leg strategy.
            return GENERIC_LEG_MUTATOR;
        }

        // MUTATORS is an enum map, so a strategy not listed there yields null and falls through to
        // the generic mutator below.
        OrderEntryMutator mutator = MUTATORS.get(strategyPlay.getStrategy());
        if (null == mutator) {
            return GENERIC_LEG_MUTATOR;
        }
        return mutator;
    }

    public void reverseOptionTypes(OptionChain optionChain,
                                   Collection<OrderEntryLeg> legs,
                                   Collection<OrderEntryLeg> allLegs) {
        // Each leg is flipped independently, and each call receives allLegs.
        for (OrderEntryLeg leg : legs) {
            OrderEntryMutationUtil.reverseOptionType(optionChain, leg, allLegs);
        }
    }

    public void setOptionTypes(OptionChain optionChain,
                               Collection<OrderEntryLeg> legs,
                               Collection<OrderEntryLeg> allLegs,
                               OptionType optionType) {
        // Sets every given leg to the same optionType, in the collection's iteration order.
        for (OrderEntryLeg leg : legs) {
            OrderEntryMutationUtil.setOptionType(optionChain, leg, allLegs, optionType);
        }
    }

    /**
     * Needs no chain or other legs: each leg's position type is reversed on its own.
     */
    public void reverseActions(Collection<OrderEntryLeg> legs) {
        for (OrderEntryLeg leg : legs) {
            OrderEntryMutationUtil.reversePositionType(leg);
        }
    }

    public void incrementQuantity(Account account,
                                  List<OrderEntryLeg> legs,
                                  OrderEntryLegHelper legHelper) {
        // Steps quantities up by one unit through QuantityMutationUtil. The account and leg helper
        // are passed through unchanged.
        QuantityMutationUtil.adjustQuantity(account, legs, NumericDirection.UP, legHelper);
    }

    public void decrementQuantity(Account account,
                                  List<OrderEntryLeg> legs,
                                  OrderEntryLegHelper legHelper) {
        // Same path as incrementQuantity, with the direction set to DOWN.
        QuantityMutationUtil.adjustQuantity(account, legs, NumericDirection.DOWN, legHelper);
    }

    public void adjustMultiLegOptionToQuantity(Account account,
                                               List<OrderEntryLeg> legs,
                                               Quantity quantity,
                                               OrderEntryLegHelper legHelper) {
        // A null or empty leg list, or a quantity that Quantity.isPresent rejects, leaves every
        // leg untouched.
        if (null == legs || legs.isEmpty() || !Quantity.isPresent(quantity)) {
            return;
        }

        // we have to find the minimum quantity and set all legs to that minimum quantity multiplied
        // by their ratio
        Quantity minQuantity = OrderEntryMutationUtil.getMinQuantity(legs);

        // The signed number of whole steps, measured on the first leg in units of its ratio.
        long adjustment = getAdjustment(legs, quantity, minQuantity);
        // An adjustment of zero also lands on DOWN, but the zero check below returns before that
        // direction is used.
        NumericDirection direction = adjustment > 0 ? NumericDirection.UP : NumericDirection.DOWN;

        // This check runs before the zero check. If the smallest leg is still below the target but
        // the first leg's unit count would call for a decrease, nothing changes.
        if (minQuantity.isLessThan(quantity) && NumericDirection.DOWN == direction) {
            return;
        }

        if (adjustment == 0) {
            return;
        }

        // Two snapshots of the same legs: previous is never modified, and next is stepped below.
        // QuantityMutationUtil then gets both to apply the difference.
        QuantityMutationUtil.Quantities previousQuantities = new QuantityMutationUtil.Quantities(legs);
        QuantityMutationUtil.Quantities nextQuantities = new QuantityMutationUtil.Quantities(legs);

        // Every leg moves the same number of steps, each step scaled by that leg's own ratio. For
        // example, an adjustment of 3 with direction UP applies nextQuantity three times to each
        // leg.
        for (OrderEntryLeg leg : nextQuantities.getLegs()) {
            Quantity ratio = OrderEntryMutationUtil.getRatio(minQuantity, leg);
            for (int i = 0; i < Math.abs(adjustment); i++) {
                nextQuantities.setQuantity(leg,
                            OrderEntryMutationUtil.nextQuantity(nextQuantities.getQuantity(leg), ratio, direction));
            }
        }

        QuantityMutationUtil.adjustLegQuantities(previousQuantities, nextQuantities, direction, legHelper);
    }

    /**
     * Divides the first leg's quantity by its ratio to count whole units, then subtracts that
     * count from the target. The result is positive to grow and negative to shrink.
     */
    private long getAdjustment(List<OrderEntryLeg> legs, Quantity quantity, Quantity minQuantity) {
        OrderEntryLeg leg = legs.get(0);
        Quantity ratio = OrderEntryMutationUtil.getRatio(minQuantity, leg);
        Quantity currentQuantity = leg.getQuantity().divide(ratio);
        // The long cast truncates toward zero. A difference of 1.5 gives 1 and -1.5 gives -1, so a
        // gap of less than one unit yields 0 and no change.
        long adjustment =  (long)(quantity.toDouble() - currentQuantity.toDouble());
        return adjustment;
    }
}
