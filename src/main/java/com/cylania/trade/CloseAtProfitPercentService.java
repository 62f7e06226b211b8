/*
 * Works out a closing limit price that reaches a target profit percent on a group of positions,
 * and can turn it into a closing order. The generateClosingOrder overloads fill in defaults and
 * reach calculateTargetCostBasedOnPositionEntriesDetailed, which totals opening cost and current
 * value through calculateResult. It derives a target from the opening cost, plus an IterativeZoner
 * profitability run for two or more entries. It then scales both to one GCD unit and keeps the
 * better of target and current value via getMaxProfit. The order builder adds one closing leg per
 * entry and sets the order type, time in force and a grid-stepped limit price.
 */
package com.cylania.trade;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleArray;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.calculation.IterativeZoner;
import com.cylania.profitability.calculation.ProfitabilityContext;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.util.DateHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.CollectionUtil;
import tasty.common.util.Tuple;

public class CloseAtProfitPercentService {

    /**
     * Per-GCD prices behind a closing order: the percent-based target, the current value, and
     * whichever of the two getMaxProfit preferred, which becomes the limit price.
     */
    public static final class DetailedResult {
        public final Cost targetCostPerGcd;
        public final Cost currentValuePerGcd;
        public final Cost preferredCost;

        private DetailedResult(final Cost targetCostPerGcd, final Cost currentValuePerGcd, final Cost preferredCost) {
            this.targetCostPerGcd = targetCostPerGcd;
            this.currentValuePerGcd = currentValuePerGcd;
            this.preferredCost = preferredCost;
        }

        /**
         * True when getMaxProfit picked the current value, meaning it is at least as favourable as
         * the target under getMaxProfit's ordering; also true if the two costs compare equal.
         */
        public boolean isPreferredCostBasedOnCurrentValue() {
            return Objects.equals(preferredCost, currentValuePerGcd);
        }
    }

    /**
     * The overload chain defaults to an empty preferred-quantity map, a zero realized gain and a
     * null chain total cost, the last meaning the summed opening cost of the entries is used.
     */
    public static OrderEntry generateClosingOrder(final Percent targetPercent,
                                                  final List<PositionEntry> entries,
                                                  final PriceStepConfig priceStepConfig,
                                                  final FuturesContractHelper.Wrapped futuresContractHelper
    ) {
        return generateClosingOrder(targetPercent, entries, priceStepConfig, Collections.emptyMap(), futuresContractHelper);
    }

    public static OrderEntry generateClosingOrder(final Percent targetPercent,
                                                  final List<PositionEntry> entries,
                                                  final PriceStepConfig priceStepConfig,
                                                  final Map<PositionEntry, Quantity> preferredQuantities,
                                                  final FuturesContractHelper.Wrapped futuresContractHelper
    ) {
        return generateClosingOrder(targetPercent, entries, priceStepConfig, preferredQuantities, futuresContractHelper, Cost.ZERO);
    }

    public static OrderEntry generateClosingOrder(final Percent targetPercent,
                                                  final List<PositionEntry> entries,
                                                  final PriceStepConfig priceStepConfig,
                                                  final Map<PositionEntry, Quantity> preferredQuantities,
                                                  final FuturesContractHelper.Wrapped futuresContractHelper,
                                                  final Cost orderChainRealizedGain
    ) {
        return generateClosingOrder(targetPercent, entries, priceStepConfig, preferredQuantities, futuresContractHelper, orderChainRealizedGain, null);
    }

    /**
     * Returns null when no target can be computed, i.e. the entries are not present or none is an
     * option entry.
     */
    @Nullable
    public static OrderEntry generateClosingOrder(final Percent targetPercent,
                                                  final List<PositionEntry> entries,
                                                  final PriceStepConfig priceStepConfig,
                                                  final Map<PositionEntry, Quantity> preferredQuantities,
                                                  final FuturesContractHelper.Wrapped futuresContractHelper,
                                                  final Cost orderChainRealizedGain,
                                                  final Cost orderChainTotalCost
    ) {
        final Optional<Tuple<OrderEntry, CloseAtProfitPercentService.DetailedResult>> detailed = generateClosingOrderDetailed(targetPercent, entries, priceStepConfig, preferredQuantities, futuresContractHelper, orderChainRealizedGain, orderChainTotalCost);
        if (!detailed.isPresent()) {
            return null;
        }
        return detailed.get().getFirst();
    }

    @NonNull
    public static Optional<Tuple<OrderEntry, CloseAtProfitPercentService.DetailedResult>> generateClosingOrderDetailed(final Percent targetPercent,
                                                                                                                       final List<PositionEntry> entries,
                                                                                                                       final PriceStepConfig priceStepConfig,
                                                                                                                       final Map<PositionEntry, Quantity> preferredQuantities,
                                                                                                                       final FuturesContractHelper.Wrapped futuresContractHelper,
                                                                                                                       final Cost orderChainRealizedGain,
                                                                                                                       final Cost orderChainTotalCost
    ) {
        final Optional<DetailedResult> detailedResultOpt = calculateTargetCostBasedOnPositionEntriesDetailed(targetPercent, entries, preferredQuantities, futuresContractHelper, orderChainRealizedGain, orderChainTotalCost);
        if (!detailedResultOpt.isPresent()) {
            return Optional.empty();
        }
        // Legs follow the order of the entries and use the same quantities, preferred or held,
        // that fed the price totals, so the price and the legs describe the same order.
        final OrderEntry orderEntry = new OrderEntry();
        final DetailedResult detailedResult = detailedResultOpt.get();
        final Cost limitPrice = detailedResult.preferredCost;
        final BouleArray<OrderEntryLeg> legs = orderEntry.getLegs();
        for (final PositionEntry posEntry : entries) {
            final OrderEntryLeg leg = OrderEntryUtil.createClosingLeg(posEntry, getQuantity(posEntry, preferredQuantities));
            legs.add(leg);
        }
        // A single leg uses a plain limit. A multi-leg order takes its side from the preferred
        // cost, where a zero cost is not a credit and so becomes NET_DEBIT.
        if (orderEntry.isSingleLeg()) {
            orderEntry.setOrderType(OrderType.LIMIT);
        } else {
            orderEntry.setOrderType(limitPrice.isCredit() ? OrderType.NET_CREDIT : OrderType.NET_DEBIT);
        }
        // Futures orders keep the OrderEntry's default time in force; all others are set to GTC.
        if (!orderEntry.getUnderlyingSecurity().getAssetType().isFutures()) {
            orderEntry.setTimeInForce(TimeInForce.GTC);
        }
        // The complex grid is chosen whenever the order has more than one leg; only the absolute
        // value is sent, with the side carried by the order type.
        final double normalizedPrice = priceStepConfig.normalizeStep(limitPrice.getValue(), true, !orderEntry.isSingleLeg());
        orderEntry.setLimitPrice(normalizedPrice);
        return Optional.of(Tuple.of(orderEntry, detailedResult));
    }

    /**
     * Returns the earliest expiration among option-like entries plus one day; entries that are not
     * option-like are skipped.
     */
    public static Date determineGtdDate(List<PositionEntry> entries) {
        Date gtcDate = null;
        for (final PositionEntry entry : entries) {
            if (!entry.isOptionLike()) {
                continue;
            }
            final Date expirationDate = entry.getExpirationDate();
            if (null == gtcDate || expirationDate.before(gtcDate)) {
                gtcDate = expirationDate;
            }
        }
        return DateHelper.withDate(gtcDate).addDay(1).toDate();
    }

    /**
     * Totals over all entries before per-GCD scaling: signed opening cost, signed current value,
     * and the GCD of the deliverable quantities.
     */
    public static class IntermediateResult {
        public final Cost totalOpeningCost;
        public final Cost totalCurrentValue;
        public final Quantity deliverableQuantityGcd;

        IntermediateResult(final Cost totalOpeningCost, final Cost totalCurrentValue, final Quantity deliverableQuantityGcd) {
            this.totalOpeningCost = totalOpeningCost;
            this.totalCurrentValue = totalCurrentValue;
            this.deliverableQuantityGcd = deliverableQuantityGcd;
        }
    }

    /**
     * Each entry's quantity is its preferred quantity if present, else its own, times its contract
     * multiplier; costs are summed with their effects through CostBuilder.
     */
    public static IntermediateResult calculateResult(final Percent targetPercent, final List<PositionEntry> entries, final Map<PositionEntry, Quantity> preferredQuantities) {
        CostBuilder totalOpeningCost = new CostBuilder();
        CostBuilder totalCurrentValue = new CostBuilder();
        final Quantity[] quantities = new Quantity[entries.size()];
        for (final ListIterator<PositionEntry> iter = entries.listIterator(); iter.hasNext(); ) {
            final int i = iter.nextIndex();
            final PositionEntry entry = iter.next();
            final Quantity quantity = getQuantity(entry, preferredQuantities);
            final int multiplier = entry.getMultiplier();
            final Quantity deliverableQuantity = quantity.multiply(multiplier); // for options, this includes the multiplier
            totalOpeningCost = totalOpeningCost.adjust(entry.getCostPerQuantity().multiply(deliverableQuantity));
            totalCurrentValue = totalCurrentValue.adjust(entry.getCurrentValuePerQuantity().multiply(deliverableQuantity));
            // Same deliverable quantity as above, e.g. 2 contracts × 100 and 3 contracts × 100
            // give 200 and 300, whose GCD is 100.
            quantities[i] = getQuantity(entry, preferredQuantities).multiply(multiplier);
        }

        // Dividing the totals by this GCD yields the price of one common block of all legs, which
        // is the unit the limit price is expressed in.
        final Quantity quantityGcd = Quantity.gcd(quantities);
        return new IntermediateResult(totalOpeningCost.toCost(), totalCurrentValue.toCost(), quantityGcd);
    }

    public static Cost calculateTargetCostBasedOnPositionEntries(final Percent targetPercent,
                                                                 final List<PositionEntry> entries,
                                                                 final Map<PositionEntry, Quantity> preferredQuantities,
                                                                 final FuturesContractHelper.Wrapped futuresContractHelper) {
        return calculateTargetCostBasedOnPositionEntries(targetPercent, entries, preferredQuantities, futuresContractHelper, null);
    }

    public static Cost calculateTargetCostBasedOnPositionEntries(final Percent targetPercent,
                                                                 final List<PositionEntry> entries,
                                                                 final Map<PositionEntry, Quantity> preferredQuantities,
                                                                 final FuturesContractHelper.Wrapped futuresContractHelper,
                                                                 final Cost orderChainRealizedGain
    ) {
        return calculateTargetCostBasedOnPositionEntries(targetPercent, entries, preferredQuantities, futuresContractHelper, orderChainRealizedGain, null);
    }

    /**
     * Returns only the preferred cost; the Detailed variant also tells whether that cost came from
     * the target or from the current value.
     */
    @Nullable
    public static Cost calculateTargetCostBasedOnPositionEntries(final Percent targetPercent,
                                                                 final List<PositionEntry> entries,
                                                                 final Map<PositionEntry, Quantity> preferredQuantities,
                                                                 final FuturesContractHelper.Wrapped futuresContractHelper,
                                                                 final Cost orderChainRealizedGain,
                                                                 final Cost orderChainTotalCost
    ) {
        final Optional<DetailedResult> detailedResult = calculateTargetCostBasedOnPositionEntriesDetailed(targetPercent, entries, preferredQuantities, futuresContractHelper, orderChainRealizedGain, orderChainTotalCost);
        if (!detailedResult.isPresent()) {
            return null;
        }
        return detailedResult.get().preferredCost;
    }

    @NonNull
    public static Optional<DetailedResult> calculateTargetCostBasedOnPositionEntriesDetailed(final Percent targetPercent,
                                                                                             final List<PositionEntry> entries,
                                                                                             final Map<PositionEntry, Quantity> preferredQuantities,
                                                                                             final FuturesContractHelper.Wrapped futuresContractHelper,
                                                                                             final Cost orderChainRealizedGain,
                                                                                             final Cost orderChainTotalCost
    ) {
        // An absent list, or a group with no option entry, gets no target at all rather than a
        // zero one.
        if (!CollectionUtil.isPresent(entries)) {
            return Optional.empty();
        }
        if (null == SecurityEntriesUtil.getFirstOptionEntry(entries)) {
            return Optional.empty();
        }

        final IntermediateResult intermediateResult = calculateResult(targetPercent, entries, preferredQuantities);
        // A non-null chain total cost replaces the entries' summed opening cost as the base the
        // percent applies to.
        final Cost targetCost = calculateTargetCostBasedOnOpening(targetPercent, entries, null == orderChainTotalCost ? intermediateResult.totalOpeningCost : orderChainTotalCost, preferredQuantities, futuresContractHelper, orderChainRealizedGain, orderChainTotalCost);
        // Both totals share the same divisor, e.g. a 300 credit target over a GCD of 100 gives
        // 3.00 per unit.
        final Cost targetCostPerGcd = targetCost.divide(intermediateResult.deliverableQuantityGcd);
        final Cost currentValuePerGcd = intermediateResult.totalCurrentValue.divide(intermediateResult.deliverableQuantityGcd);
        // Picks the current value when it beats the target by getMaxProfit's ordering, e.g. target
        // credit 3.00 and current credit 3.40 give 3.40.
        final Cost maxProfit = getMaxProfit(targetCostPerGcd, currentValuePerGcd);
        final DetailedResult result = new DetailedResult(targetCostPerGcd, currentValuePerGcd, maxProfit);
        return Optional.of(result);
    }

    /**
     * The lookup relies on PositionEntry equality; a missing key or a null value falls back to the
     * entry's full quantity.
     */
    private static Quantity getQuantity(final PositionEntry entry, final Map<PositionEntry, Quantity> preferredQuantities) {
        final Quantity quantity = preferredQuantities.get(entry);
        if (null == quantity) {
            return entry.getQuantity();
        }
        return quantity;
    }

    public static <T extends SecurityEntry> Cost calculateTargetCostBasedOnOpening(final Percent targetPercent, final List<T> entries, final Cost totalOpeningCost, final Map<PositionEntry, Quantity> preferredQuantities, final FuturesContractHelper.Wrapped futuresContractHelper) {
        return calculateTargetCostBasedOnOpening(targetPercent, entries, totalOpeningCost, preferredQuantities, futuresContractHelper, Cost.ZERO);
    }

    public static <T extends SecurityEntry> Cost calculateTargetCostBasedOnOpening(final Percent targetPercent, final List<T> entries, final Cost totalOpeningCost, final Map<PositionEntry, Quantity> preferredQuantities, final FuturesContractHelper.Wrapped futuresContractHelper, final Cost orderChainRealizedGain) {
        return calculateTargetCostBasedOnOpening(targetPercent, entries, totalOpeningCost, preferredQuantities, futuresContractHelper, orderChainRealizedGain, Cost.ZERO);
    }

    /**
     * A single debit entry uses the opening target directly. Otherwise a debit opening uses the
     * profitability target unless it is zero, and a credit or zero opening takes the better of
     * both via getMaxProfit. For one credit entry that is the opening target, since profitability
     * then returns zero.
     */
    public static <T extends SecurityEntry> Cost calculateTargetCostBasedOnOpening(final Percent targetPercent, final List<T> entries, final Cost totalOpeningCost, final Map<PositionEntry, Quantity> preferredQuantities, final FuturesContractHelper.Wrapped futuresContractHelper, final Cost orderChainRealizedGain, final Cost orderChainsTotalCost) {
        final Cost targetBasedOnOpening = calculateTargetCostBasedOnOpening(targetPercent, totalOpeningCost);

        if (entries.size() < 2 && totalOpeningCost.isDebit()) {
            return targetBasedOnOpening;
        }

        final Cost targetBasedOnProfitability = calculateTargetCostBasedOnProfitability(targetPercent, entries, totalOpeningCost, futuresContractHelper, orderChainsTotalCost);

        if (totalOpeningCost.isDebit() && targetBasedOnProfitability.isZero()) {
            return targetBasedOnOpening;
        }

        if (totalOpeningCost.isDebit()) {
            return targetBasedOnProfitability;
        }

        return getMaxProfit(targetBasedOnOpening, targetBasedOnProfitability);
    }

    /**
     * A debit of 200 at 50% gives a credit target of 200 × 1.5 = 300, and a credit of 200 at 50%
     * gives a debit target of 200 × 0.5 = 100; a zero opening gives zero.
     */
    public static Cost calculateTargetCostBasedOnOpening(final Percent targetPercent, final Cost openingCost) {
        if (openingCost.isDebit()) {
            return openingCost.multiply(1.0 + targetPercent.getDecimal()).getOpposite();
        } else if (openingCost.isCredit()) {
            return openingCost.multiply(1.0 - targetPercent.getDecimal()).getOpposite();
        }
        return Cost.ZERO;
    }

    private static <T extends SecurityEntry> Cost calculateTargetCostBasedOnProfitability(Percent targetPercent, List<T> entries, Cost openingCost, FuturesContractHelper.Wrapped futuresContractHelper, final Cost orderChainsTotalCost) {
        // With fewer than two entries this returns zero, which the callers treat as having no
        // profitability target.
        if (entries.size() < 2) {
            return Cost.ZERO;
        }

        // a credit order chain targets a share of its total cost directly
        if (null != orderChainsTotalCost && orderChainsTotalCost.isCredit()) {
            return orderChainsTotalCost.multiply(targetPercent).getOpposite();
        }
        // The anonymous context marks the position as opening-only, with the opening cost and the
        // futures notional multiplier, so IterativeZoner reports that position's maximum gain.
        final Quantity notionalMultiplier = FuturesContractHelper.Base.getNotionalMultiplier(futuresContractHelper, entries);
        final ProfitabilityContext context = new ProfitabilityContext(
                null,
                openingCost,
                entries,
                null,
                null,
                notionalMultiplier,
                Cost.ZERO
        ) {
            @Override
            public boolean isOpeningOnly() {
                return true;
            }

            @Override
            public boolean isClosingOnly() {
                return false;
            }
        };
        final ProfitabilityResult calculate = IterativeZoner.SINGLETON.calculate(context);
        if (!calculate.hasResult()) {
            return Cost.ZERO;
        }
        final Cost maxGain = calculate.getMaxGain();
        // A missing, zero or infinite maximum gain gives no usable target, so zero is returned and
        // the opening-based target wins upstream.
        if (null == maxGain || maxGain.isZero() || maxGain.isInfinite()) {
            return Cost.ZERO;
        }
        if (openingCost.isCredit()) {
            // check if the opening cost is very close to maxGain, if so, target nothing
            final Cost adjustedMaxGain = maxGain.adjust(openingCost.getOpposite());
            if (adjustedMaxGain.isZero()) {
                return Cost.ZERO;
            }

            // For a credit opening the target is the maximum gain scaled by the percent, with its
            // effect flipped.
            final Cost targetMaxGain = maxGain.multiply(targetPercent.getDecimal()).getOpposite();
            return targetMaxGain;
        } else {
            // For a debit opening the reversed opening cost is added to this share, so the target
            // covers the opening outlay plus the share; a zero opening returns the whole maximum
            // gain.
            final Cost targetMaxGain = maxGain.multiply(targetPercent.getDecimal());
            if (openingCost.isDebit()) {
                return targetMaxGain.adjust(openingCost.getOpposite());
            }
            return maxGain;
        }
    }

    /**
     * Ranks two costs: the larger credit, the smaller debit, and any credit over a debit win, e.g.
     * credits 1.20 and 1.50 give 1.50. When the second is zero the first is returned as is, and a
     * zero first with a debit second gives zero.
     */
    public static Cost getMaxProfit(final Cost targetBasedOnOpening, Cost targetBasedOnProfitability) {
        if (targetBasedOnOpening.isCredit() && targetBasedOnProfitability.isCredit()) {
            // return greatest credit
            return (targetBasedOnOpening.getValue() > targetBasedOnProfitability.getValue()) ? targetBasedOnOpening : targetBasedOnProfitability;
        } else if (targetBasedOnOpening.isDebit() && targetBasedOnProfitability.isDebit()) {
            // return smallest debit
            return (targetBasedOnOpening.getValue() < targetBasedOnProfitability.getValue()) ? targetBasedOnOpening : targetBasedOnProfitability;
        } else if (targetBasedOnProfitability.isZero()) {
            return targetBasedOnOpening;
        } else if (targetBasedOnOpening.isCredit()) {
            return targetBasedOnOpening;
        } else if (targetBasedOnProfitability.isCredit()) {
            return targetBasedOnProfitability;
        }
        return Cost.ZERO;
    }
}
