/*
 * Edits order-entry legs in place: it steps quantities, moves option legs to other expirations or
 * strikes, flips call/put or the position side, and parses typed quantities. Expiration and strike
 * moves first collect the securities held by other legs, then pick a target per leg. When the
 * target is taken, they step to a neighbouring strike. Expiration moves collect every new security
 * in a map and apply it only at the end, so a leg that cannot move leaves all legs unchanged. The
 * class keeps no state; every result depends on the arguments and the option chain passed in.
 */
package com.cylania.orderEntry.util;

import androidx.annotation.NonNull;

import com.cylania.trade.model.NumericDirection;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirations;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionStrikes;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.FractionalQuantityUtil;
import com.cylania.util.NumberFormatUtil;
import com.cylania.util.NumericFindingMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class OrderEntryMutationUtil {
    @NonNull
    public static Quantity nextQuantity(Quantity legQuantity, Quantity increment, NumericDirection direction) {
        // The increment is required, but a null legQuantity is not checked here and would fail on
        // the first call on it.
        if (null == increment) {
            throw new IllegalArgumentException("increment is null");
        }
        Quantity nextQty;
        // Any direction other than UP is treated as a step down.
        if (direction == NumericDirection.UP) {
            nextQty = legQuantity.add(increment);
        } else {
            // Stepping down from a quantity at or below the increment returns it unchanged, e.g. 1
            // with step 1 stays 1, and 3 with step 5 stays 3.
            if (legQuantity.isLessThanOrEqualTo(increment)) {
                // Prevent quantity from being negative or 0.
                return legQuantity;
            }
            nextQty = legQuantity.subtract(increment);
        }

        // The raw sum or difference is passed through the step normalizer before it is returned.
        return FractionalQuantityUtil.normalizeQuantityForStep(nextQty, increment);
    }

    /**
     * Changes every leg quantity in proportion to its ratio, so the ratio
     * between the legs is kept.
     *
     * We must find the ratio by dividing the GCD and then multiplying the
     * increment.
     */
    public static List<Quantity> getNextNonstandardRatioQuantities(List<OrderEntryLeg> legs, NumericDirection direction, List<Quantity> currentQuantities, Quantity increment, Quantity gcd) {
        // Sized from legs, but the loop runs over currentQuantities; the two lists are expected to
        // line up one to one.
        List<Quantity> adjustedQuantities = new ArrayList<>(legs.size());

        for (Quantity currentQty : currentQuantities) {
            // Each leg moves by its own share of the gcd times the increment. For quantities 2 and
            // 4 with gcd 2 and increment 1, the steps are 1 and 2, so UP gives 3 and 6 and down
            // gives 1 and 2.
            Quantity base = currentQty.divide(gcd).multiply(increment);
            Quantity newQuantity;
            if (direction == NumericDirection.UP) {
                newQuantity = currentQty.add(base);
            } else {
                // If any leg cannot take its step down, the untouched input list is returned, so
                // no leg moves alone and the ratio is kept.
                if (base.isGreaterThan(currentQty)) {
                    return currentQuantities;
                }
                newQuantity = currentQty.subtract(base);
            }

            // A step that would land a leg on zero also returns the original quantities, e.g. 2
            // and 4 with gcd 2 and increment 2 going down.
            if (newQuantity.isZero()) {
                // Prevent leg quantities from going zero.
                return currentQuantities;
            }

            adjustedQuantities.add(newQuantity);
        }

        return adjustedQuantities;
    }

    @NonNull
    public static Quantity getRatio(Quantity minQuantity, OrderEntryLeg leg) {
        // The multiple of the smallest leg quantity that this leg holds, e.g. leg 4 over minimum 2
        // gives 2.
        return leg.getQuantity().divideToCeiling(minQuantity);
    }

    @NonNull
    public static Quantity getMinQuantity(List<OrderEntryLeg> legs) {
        // Starts at Integer.MAX_VALUE so the first leg always wins; an empty list returns that
        // starting value.
        Quantity minQuantity = Quantity.from((long) Integer.MAX_VALUE);
        for (OrderEntryLeg leg : legs) {
            minQuantity = minQuantity.min(leg.getQuantity());
        }
        return minQuantity;
    }

    /**
     * Returns false without touching anything when every leg to mutate is stock. Otherwise, each
     * option leg moves to the expiration nearest the requested date at its closest strike, keeping
     * call or put. A target already held by an untouched leg is replaced by a neighbouring strike.
     */
    public static boolean setExpiration(OptionExpiration nextExpiration, List<OptionExpiration> expirations, Collection<OrderEntryLeg> legsToMutate, Collection<OrderEntryLeg> allLegs) {
        if (SecurityEntriesUtil.isStockOnly(legsToMutate)) {
            return false;
        }

        Map<OrderEntryLeg, Security> newSecuritiesMap = new HashMap<>();
        Set<Security> securitiesToAvoid = findSecuritiesToAvoid(allLegs, legsToMutate);
        // The expiration is looked up by date in the supplied list, not taken from nextExpiration
        // itself, so it is the nearest entry in that list.
        OptionExpiration expiration = findNearestExpiration(expirations, nextExpiration.getDate());

        for (OrderEntryLeg leg : legsToMutate) {
            if (leg.isStock()) {
                continue;
            }

            OptionStrike strike = expiration.findNearestStrike(leg.getStrikePrice(), NumericFindingMode.CLOSEST);
            Security security = leg.isCall() ? strike.getCallSecurity() : strike.getPutSecurity();

            if (securitiesToAvoid.contains(security)) {
                security = getSecurityForOverlappingLegs(security, expiration);
            }

            newSecuritiesMap.put(leg, security);
        }

        // New securities are applied only after every leg has a target, so the loop never sees a
        // half-updated set of legs.
        setSecurityOnLegs(legsToMutate, newSecuritiesMap);
        return true;
    }

    /**
     * Moves each option leg shiftAmount positions along the expiration list. It is all or nothing:
     * if any leg would land outside the list, false is returned before any leg is changed.
     */
    public static boolean shiftExpirations(Collection<OrderEntryLeg> allLegs, List<OptionExpiration> expirations, Collection<OrderEntryLeg> legsToShift, int shiftAmount) {
        if (SecurityEntriesUtil.isStockOnly(legsToShift)) {
            return false;
        }

        Map<OrderEntryLeg, Security> newSecuritiesMap = new HashMap<>();
        Set<Security> securitiesToAvoid = findSecuritiesToAvoid(allLegs, legsToShift);

        for (OrderEntryLeg leg : legsToShift) {
            if (leg.isStock()) {
                continue;
            }

            Security security = nextExpirationSecurity(expirations, leg, shiftAmount);
            if (null == security) {
                return false;
            }

            if (securitiesToAvoid.contains(security)) {
                // The neighbouring strike is searched in the expiration the new security belongs
                // to.
                OptionExpiration expiration = findNearestExpiration(expirations, security.getExpirationDate());
                security = getSecurityForOverlappingLegs(security, expiration);
            }

            newSecuritiesMap.put(leg, security);
        }

        setSecurityOnLegs(legsToShift, newSecuritiesMap);
        return true;
    }

    /**
     * Picks the strike next to the given security's strike: calls move one strike up and puts one
     * strike down, turning back at the end of the list. With strikes at indices 0 to 4, a call at
     * 4 goes to 3 and a put at 0 goes to 1.
     */
    public static Security getSecurityForOverlappingLegs(Security security, OptionExpiration expiration) {
        int strikeIndex = expiration.indexStrikeClosestTo(security.getStrikePrice());
        OptionStrikes strikes = expiration.getStrikes();
        int size = strikes.size();
        if (security.isCall()) {
            // One strike up
            if (strikeIndex >= size - 1) {
                --strikeIndex;
            } else {
                ++strikeIndex;
            }
        } else {
            // One strike down
            if (strikeIndex > 0) {
                --strikeIndex;
            } else {
                ++strikeIndex;
            }
        }
        // The clamps only matter for a single-strike expiration, where a call at index 0 steps to
        // -1 and is pulled back to 0, giving the same strike again.
        if (strikeIndex < 0) {
            strikeIndex = 0;
        }
        if (strikeIndex >= size) {
            strikeIndex = size - 1;
        }

        return strikes.get(strikeIndex).getSecurity(security.getCallOrPut());
    }

    /**
     * Securities of legs that are not being changed; moved legs must not collide with these. Legs
     * in the mutation set are left out, so their current securities stay available.
     */
    public static Set<Security> findSecuritiesToAvoid(Collection<OrderEntryLeg> allLegs, Collection<OrderEntryLeg> legsToMutate) {
        Set<Security> securitiesToAvoid = new HashSet<>(allLegs.size());
        for (OrderEntryLeg leg : allLegs) {
            if (legsToMutate.contains(leg)) {
                continue;
            }
            securitiesToAvoid.add(leg.getSecurity());
        }
        return securitiesToAvoid;
    }

    /**
     * Every non-stock leg in the collection needs an entry in the map; stock legs are skipped and
     * keep their security.
     */
    public static void setSecurityOnLegs(Collection<OrderEntryLeg> legsToMutate, Map<OrderEntryLeg, Security> newSecuritiesMap) {
        for (OrderEntryLeg leg : legsToMutate) {
            if (leg.isStock()) {
                continue;
            }
            leg.setSecurity(newSecuritiesMap.get(leg));
        }
    }

    public static int findNearestExpirationIndex(List<OptionExpiration> expirations, Date expDate) {
        return OptionExpirations.findExpirationIndex(expirations, expDate, NumericFindingMode.CLOSEST);
    }

    public static OptionExpiration findNearestExpiration(List<OptionExpiration> expirations, Date expDate) {
        int index = findNearestExpirationIndex(expirations, expDate);
        // -1 from the index search means no nearest expiration was found, and this returns null.
        if (-1 == index) {
            return null;
        }
        return expirations.get(index);
    }

    /**
     * Returns null when the leg's current expiration is not found or the shifted index falls
     * outside the list. For example, index 1 with a shift of -2 gives -1, and the result is null.
     */
    public static Security nextExpirationSecurity(List<OptionExpiration> expirations, OrderEntryLeg leg, int shiftAmount) {
        Date currentExpiration = leg.getExpirationDate();
        int currentIndex = findNearestExpirationIndex(expirations, currentExpiration);
        if (-1 == currentIndex) {
            return null;
        }

        int newIndex = currentIndex + shiftAmount;
        if (newIndex < 0 || newIndex >= expirations.size()) {
            return null;
        }

        OptionExpiration expiration = expirations.get(newIndex);
        // The strike closest to the leg's current strike in the new expiration, since the exact
        // strike may not be listed there.
        OptionStrike strike = expiration.findNearestStrike(leg.getStrikePrice(), NumericFindingMode.CLOSEST);
        if (leg.isCall()) {
            return strike.getCallSecurity();
        }
        return strike.getPutSecurity();
    }

    public static boolean shiftStrike(OptionChain optionChain, OrderEntryLeg leg, Collection<OrderEntryLeg> allLegs, int shiftAmount) {
        // Non-option-like legs are rejected before the chain is consulted.
        if (!leg.isOptionLike()) {
            return false;
        }

        OptionExpiration expiration = currentExpiration(optionChain, leg);
        return shiftStrike(expiration, leg, allLegs, shiftAmount);
    }

    public static boolean shiftStrike(OptionExpiration expiration, OrderEntryLeg leg, Collection<OrderEntryLeg> allLegs, int shiftAmount) {
        // Reports whether the leg really moved to a different strike; a null result or a landing
        // on the same strike gives false.
        Security security = nextStrikeSecurity(expiration, leg, allLegs, shiftAmount);
        if (null != security) {
            // The current strike is read before setSecurity, because after it the leg's strike
            // price would already be the new one.
            OptionStrike currentStrike = expiration.strikeClosestTo(leg.getStrikePrice());
            leg.setSecurity(security);
            return security.getStrikePrice() != currentStrike.getStrikePrice();
        }
        return false;
    }

    /**
     * @param shiftAmount positive when shifting up, negative when shifting down
     */
    public static Security nextStrikeSecurity(OptionChain optionChain, OrderEntryLeg leg, Collection<OrderEntryLeg> allLegs, int shiftAmount) {
        return nextStrikeSecurity(currentExpiration(optionChain, leg), leg, allLegs, shiftAmount);
    }

    /**
     * @param shiftAmount positive when shifting up, negative when shifting down
     */
    public static Security nextStrikeSecurity(OptionExpiration expiration, OrderEntryLeg leg, Collection<OrderEntryLeg> allLegs, int shiftAmount) {
        // Starts shiftAmount strikes away from the leg's nearest strike, clamped to the list ends.
        // If that strike's call or put is already held by any leg, including this one, it keeps
        // walking in the shift direction. If it runs off the end, the leg's current security is
        // returned.
        if (null == expiration) {
            return null;
        }
        OptionStrikes strikes = expiration.getStrikes();
        OptionStrike currentStrike = expiration.strikeClosestTo(leg.getStrikePrice());
        if (null == currentStrike) {
            return null;
        }

        int currentIndex = strikes.indexOf(currentStrike);
        int newIndex = currentIndex + shiftAmount;

        // Clamping means a large shift lands on the first or last strike instead of failing, e.g.
        // index 2 shifted by -5 starts at 0.
        if (newIndex < 0) {
            newIndex = 0;
        } else if (newIndex >= strikes.size()) {
            newIndex = strikes.size() - 1;
        }

        Set<Security> uniqueSecurities = new HashSet<>(allLegs.size());
        for (OrderEntryLeg entryLeg : allLegs) {
            uniqueSecurities.add(entryLeg.getSecurity());
        }

        Security currentLegSecurity = leg.getSecurity();
        // A zero shift counts as downward, so a taken starting strike is searched toward lower
        // indices.
        int shiftDirection = shiftAmount > 0 ? 1 : -1;
        while (newIndex > -1 && newIndex < strikes.size()) {
            OptionStrike strike = strikes.get(newIndex);

            Security nextSecurity = leg.isCall() ? strike.getCallSecurity() : strike.getPutSecurity();
            if (!uniqueSecurities.contains(nextSecurity)) {
                return nextSecurity;
            }

            newIndex += shiftDirection;
        }

        return currentLegSecurity;
    }

    /**
     * A null chain gives a null expiration; callers such as nextStrikeSecurity then return null.
     */
    public static OptionExpiration currentExpiration(OptionChain optionChain, OrderEntryLeg leg) {
        if (optionChain == null) {
            return null;
        }
        return optionChain.findNearestExpiration(leg.getExpirationDate(), NumericFindingMode.CLOSEST);
    }

    public static OptionStrike currentStrike(OptionChain optionChain, OrderEntryLeg leg) {
        OptionExpiration expiration = currentExpiration(optionChain, leg);
        if (null == expiration) {
            return null;
        }
        return expiration.strikeClosestTo(leg.getStrikePrice());
    }

    /**
     * Unlike currentStrike, this does not check for a null expiration.
     */
    public static int indexOfStrike(OptionChain optionChain, OrderEntryLeg leg) {
        OptionExpiration expiration = currentExpiration(optionChain, leg);
        return expiration.indexStrikeClosestTo(leg.getStrikePrice());
    }

    public static void reverseOptionType(OptionChain optionChain, OrderEntryLeg leg, Collection<OrderEntryLeg> allLegs) {
        // Any leg that is not a call becomes a call; a call becomes a put.
        OptionType optionType = OptionType.CALL;
        if (leg.isCall()) {
            optionType = OptionType.PUT;
        }
        setOptionType(optionChain, leg, allLegs, optionType);
    }

    public static void setOptionType(OptionChain optionChain, OrderEntryLeg leg, Collection<OrderEntryLeg> allLegs, OptionType optionType) {
        OptionStrike currentStrike = currentStrike(optionChain, leg);
        if (null == currentStrike) {
            return;
        }

        // Includes the leg's own security, so setting the type the leg already has finds its own
        // security and changes nothing.
        Set<Security> uniqueSecurities = new HashSet<>(allLegs.size());
        for (OrderEntryLeg entryLeg : allLegs) {
            uniqueSecurities.add(entryLeg.getSecurity());
        }

        Security security = optionType.isCall() ? currentStrike.getCallSecurity() : currentStrike.getPutSecurity();
        // The type change is skipped silently when another leg already holds the same strike and
        // type.
        if (!uniqueSecurities.contains(security)) {
            leg.setSecurity(security);
        }
    }

    public static void reversePositionType(OrderEntryLeg leg) {
        // Legs without an action, and legs that close a position, keep their action unchanged.
        if (null == leg.getAction() || leg.isClose()) {
            return;
        }
        leg.setAction(leg.getAction().getOppositePositionType());
    }

    @NonNull
    public static Optional<Quantity> parseAndValidateQuantity(String input) {
        try {
            OptionalLong parsed = NumberFormatUtil.parseInteger(input);
            if (!parsed.isPresent()) {
                return Optional.empty();
            }

            long targetQuantity = parsed.getAsLong();

            // Zero is rejected. A negative entry is made positive, so -3 becomes quantity 3.
            if (NumberUtil.isZero(targetQuantity)) {
                return Optional.empty();
            }

            Quantity quantity = Quantity.from(Math.abs(targetQuantity));

            // A quantity that Quantity.isPresent rejects is also returned as empty.
            if (!Quantity.isPresent(quantity)) {
                return Optional.empty();
            }

            return Optional.of(quantity);
        } catch (NumberFormatException ne) {
            return Optional.empty();
        }
    }

    @NonNull
    public static Optional<Quantity> parseAndValidateMultiLegOptionQuantity(String input, OrderEntryLeg firstLeg, List<OrderEntryLeg> allLegs) {
        Optional<Quantity> quantityOptional = parseAndValidateQuantity(input);
        if (!quantityOptional.isPresent()) {
            return Optional.empty();
        }
        // The typed number is divided by the first leg's ratio to the smallest leg, with floor
        // division. For legs 2 and 1, with the first leg at 2, the ratio is 2, and input 5 gives
        // 2.
        Quantity minQuantity = OrderEntryMutationUtil.getMinQuantity(allLegs);
        Quantity ratio = OrderEntryMutationUtil.getRatio(minQuantity, firstLeg);
        Quantity quantity = quantityOptional.get().divideToFloor(ratio);
        return Optional.of(quantity);
    }
}
