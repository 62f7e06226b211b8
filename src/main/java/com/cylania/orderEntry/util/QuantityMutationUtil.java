/*
 * Steps order-entry leg quantities up or down by an increment. It chooses one of three paths: a
 * single leg, a covered stock-and-option trade, or a multi-leg option trade. Each path snapshots
 * the current leg quantities twice into Quantities maps, changes only the second snapshot, and
 * then passes both to adjustLegQuantities. That method checks the proposed snapshot against the
 * helper's maximum on upward steps and writes the winning snapshot back to the legs, so legs are
 * only touched at the end. The single-constant enum just holds static members.
 */
package com.cylania.orderEntry.util;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.NumericDirection;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;
import tasty.common.util.LambdaUtil;

public enum QuantityMutationUtil {
    $;

    /**
     * A maximum quantity of zero is treated as no limit, as isUnlimitedMaxQuantity tests.
     */
    public static final int UNLIMITED = 0;

    /**
     * A list that CollectionUtil.isPresent rejects changes nothing; one leg takes the single path
     * and two or more take the multi-leg path.
     */
    public static void adjustQuantity(Account account, List<OrderEntryLeg> legs, NumericDirection direction, OrderEntryLegHelper legHelper) {
        if (!CollectionUtil.isPresent(legs)) {
            return;
        }
        if (legs.size() == 1) {
            OrderEntryLeg leg = legs.get(0);
            adjustSingle(account, leg, direction, legHelper);
        } else {
            adjustMultiLeg(account, legs, direction, legHelper);
        }
    }

    /**
     * A stock leg among the legs makes this a covered trade, where the stock side follows the
     * options; without one, all legs are stepped as options while keeping their ratio.
     */
    public static void adjustMultiLeg(Account account, List<OrderEntryLeg> legs, NumericDirection direction, OrderEntryLegHelper legHelper) {
        OrderEntryLeg stockLeg = SecurityEntriesUtil.getStockEntry(legs);
        if (null == stockLeg) {
            adjustMultiLegOptionQuantity(account, legs, direction, legHelper);
        } else {
            adjustCoveredTrade(stockLeg, legs, direction, legHelper);
        }
    }

    /**
     * A leg with no security is left untouched.
     */
    public static void adjustSingle(Account account, OrderEntryLeg leg, NumericDirection direction, OrderEntryLegHelper legHelper) {
        Security security = leg.getSecurity();
        if (null == security) {
            return;
        }
        // Wrapping the leg in a list lets the single case use the shared Quantities and max-check
        // path.
        List<OrderEntryLeg> legs = Collections.singletonList(leg);

        // These are two independent snapshots: previous keeps the starting values to fall back on,
        // and next receives the proposed values.
        Quantities previousQuantities = new Quantities(legs);
        Quantities nextQuantities = new Quantities(legs);

        Quantity increment = legHelper.getLegQuantityIncrement(security);
        Quantity nextQuantity = OrderEntryMutationUtil.nextQuantity(nextQuantities.getQuantity(leg), increment, direction);
        nextQuantities.setQuantity(leg, nextQuantity);

        adjustLegQuantities(previousQuantities, nextQuantities, direction, legHelper);
    }

    /**
     * Legs are only written here, so a rejected proposal writes back their starting values and
     * nothing changes.
     */
    public static void adjustLegQuantities(Quantities previousQuantities, Quantities nextQuantities, NumericDirection direction, OrderEntryLegHelper legHelper) {
        Quantities adjustedQuantities = adjustedQuantitiesByMax(previousQuantities, nextQuantities, direction, legHelper);
        for (OrderEntryLeg leg : adjustedQuantities.getLegs()) {
            leg.setQuantity(adjustedQuantities.getQuantity(leg));
        }
    }

    /**
     * Only upward steps are checked against the helper's maximum, so a downward step is always
     * accepted. When adjustmentsExceedMax is true, the untouched previous snapshot is returned and
     * the whole step is dropped rather than clipped.
     */
    public static Quantities adjustedQuantitiesByMax(Quantities previousQuantities, Quantities nextQuantities, NumericDirection direction, OrderEntryLegHelper legHelper) {
        if (NumericDirection.UP.equals(direction)) {
            if (legHelper.adjustmentsExceedMax(nextQuantities)) {
                return previousQuantities;
            }
        }

        return nextQuantities;
    }

    /**
     * Adjust the stockleg's quantity and multiple options' quantity accordingly
     */
    public static void adjustCoveredTrade(OrderEntryLeg stockLeg, List<OrderEntryLeg> legs, NumericDirection direction, OrderEntryLegHelper legHelper) {
        Quantities previousQuantities = new Quantities(legs);
        Quantities nextQuantities = new Quantities(legs);

        // calculate the max next quantity
        Quantity maxOptionQty = Quantity.ZERO;
        // Option legs step by the increment the helper gives for the stock leg.
        int optionOrderQuantityIncrement = legHelper.getOptionOrderQuantityIncrement(stockLeg);
        for (OrderEntryLeg leg : SecurityEntriesUtil.getOptionEntries(nextQuantities.getLegs())) {
            Quantity nextQuantity = OrderEntryMutationUtil.nextQuantity(nextQuantities.getQuantity(leg), Quantity.from(optionOrderQuantityIncrement), direction);
            maxOptionQty = maxOptionQty.max(nextQuantity);
            nextQuantities.setQuantity(leg, nextQuantity);
        }

        // The stock side is sized to the largest stepped option quantity times the legs'
        // multiplier. For example, options stepping to 2 and 3 with a multiplier of 100 give a
        // stock quantity of 300.
        Quantity stockQuantity = maxOptionQty.multiply(SecurityEntriesUtil.getMultiplier(legs));
        nextQuantities.setQuantity(stockLeg, stockQuantity);
        adjustLegQuantities(previousQuantities, nextQuantities, direction, legHelper);
    }

    public static void adjustMultiLegOptionQuantity(Account account, List<OrderEntryLeg> legs, NumericDirection direction, OrderEntryLegHelper legHelper) {
        adjustMultiLegOptionQuantity(account, legs, direction, legHelper, 1);
    }

    public static void adjustMultiLegOptionQuantity(Account account, List<OrderEntryLeg> legs, NumericDirection direction, OrderEntryLegHelper legHelper, int multiple) {
        // The increment comes only from the first leg's security and is scaled by multiple, so
        // legs.get(0) needs a non-empty list; through adjustQuantity this path always gets at
        // least two legs.
        Quantity increment = legHelper.getLegQuantityIncrement(legs.get(0).getSecurity()).multiply(multiple);
        // An absent increment is rejected with IllegalArgumentException.
        if (!Quantity.isPresent(increment)) {
            throw new IllegalArgumentException();
        }

        Quantity minQuantity = OrderEntryMutationUtil.getMinQuantity(legs);
        // A downward step is skipped entirely when the smallest leg is already below one
        // increment.
        if (minQuantity.isLessThan(increment) && NumericDirection.DOWN == direction) {
            return;
        }

        Quantities previousQuantities = new Quantities(legs);
        Quantities nextQuantities = new Quantities(legs);

        // The quantities are collected in list order, so index i matches legs.get(i) in the
        // non-standard branch below.
        List<Quantity> currentQuantities = legs
                .stream()
                .map(leg -> leg.getQuantity())
                .collect(LambdaUtil.toArrayList(legs));

        Quantity gcd = Quantity.gcd(currentQuantities);
        // minRatio is how many gcd units the smallest leg holds. Legs of 2 and 4 have gcd 2 and
        // minRatio 1; legs of 2 and 3 have gcd 1 and minRatio 2.
        long minRatio = minQuantity.divideToFloor(gcd).toLongExact();

        // The smallest leg equals the gcd: step each leg by its ratio
        if (1 == minRatio) {
            for (OrderEntryLeg leg : nextQuantities.getLegs()) {
                // Each leg moves by ratio times increment, where the ratio is what getRatio
                // derives from the smallest quantity and this leg. Legs are handled independently,
                // so the hash-set iteration order does not matter.
                Quantity ratio = OrderEntryMutationUtil.getRatio(minQuantity, leg);
                Quantity nextQuantity = OrderEntryMutationUtil.nextQuantity(nextQuantities.getQuantity(leg), ratio.multiply(increment), direction);
                nextQuantities.setQuantity(leg, nextQuantity);
            }
        } else {
            // Non-standard ratios
            List<Quantity> adjustedQuantities = OrderEntryMutationUtil.getNextNonstandardRatioQuantities(legs, direction, currentQuantities, increment, gcd);
            // The returned list is matched to legs by position, so it must follow the order of
            // currentQuantities.
            int i = 0;
            for (OrderEntryLeg leg : legs) {
                nextQuantities.setQuantity(leg, adjustedQuantities.get(i++));
            }
        }

        adjustLegQuantities(previousQuantities, nextQuantities, direction, legHelper);
    }

    /**
     * A per-leg quantity snapshot keyed by OrderEntryLeg's equals and hashCode. setQuantity
     * changes only the map, never the leg, and legs that compare equal collapse into one entry.
     */
    public static class Quantities {
        private final Map<OrderEntryLeg, Quantity> quantities;

        public Quantities(Collection<OrderEntryLeg> legs) {
            quantities = new HashMap<>(legs.size());
            for (OrderEntryLeg leg : legs) {
                quantities.put(leg, leg.getQuantity());
            }
        }

        public Quantity getQuantity(OrderEntryLeg leg) {
            return quantities.get(leg);
        }

        public void setQuantity(OrderEntryLeg leg, Quantity quantity) {
            quantities.put(leg, quantity);
        }

        /**
         * This is a read-only view of the keys, iterated in hash order rather than in the order of
         * the list given to the constructor.
         */
        public Collection<OrderEntryLeg> getLegs() {
            return Collections.unmodifiableSet(quantities.keySet());
        }
    }

    public static boolean isUnlimitedMaxQuantity(int quantity) {
        return UNLIMITED == quantity;
    }
}
