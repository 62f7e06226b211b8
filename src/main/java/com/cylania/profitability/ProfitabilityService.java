/*
 * Computes a ProfitabilityResult for an order, an order status or a ready-made context. Each entry
 * point builds a ProfitabilityContext carrying the injected futures helper, and calculate(context)
 * then screens that context and hands opening work to a per-strategy Zoner. Closing-only contexts
 * skip zoning and get a result holding only the closing part. The static explanation methods turn
 * a list of up to three zones into text saying for which underlying prices a given cost effect
 * occurs.
 */
package com.cylania.profitability;

import com.cylania.profitability.calculation.ButterflyZoner;
import com.cylania.profitability.calculation.CoveredZoner;
import com.cylania.profitability.calculation.FuturesZoner;
import com.cylania.profitability.calculation.IronCondorZoner;
import com.cylania.profitability.calculation.IterativeZoner;
import com.cylania.profitability.calculation.JadeLizardZoner;
import com.cylania.profitability.calculation.OptionZoner;
import com.cylania.profitability.calculation.ProfitabilityContext;
import com.cylania.profitability.calculation.StockZoner;
import com.cylania.profitability.calculation.StrangleStraddleZoner;
import com.cylania.profitability.calculation.VerticalZoner;
import com.cylania.profitability.calculation.Zoner;
import com.cylania.strategy.model.Strategy;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingPositionEntriesMap;
import com.cylania.util.ArrayProxyMapAdapter;
import com.cylania.util.MapUtil;
import com.cylania.util.QuotePriceFormatter;

import dagger.Reusable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.util.MapBuilder;

/**
 * Calculates {@link ProfitabilityResult ProfitabilityResults} by choosing the {@link Zoner} matching the strategy of
 * the order, falling back to an iterative calculation for other strategies.
 */
@Reusable
public class ProfitabilityService {
    /* Shared by the strangle and straddle strategies. */
    private final StrangleStraddleZoner strangleStraddleZoner = new StrangleStraddleZoner();

    /**
     * Strategies without an entry here use fallbackCalculator. Strangle and straddle map to one
     * shared instance, so that instance must suit both strategies.
     */
    private final Map<Strategy, Zoner> calculators = MapBuilder.enumMap(Strategy.class, Zoner.class)
            .map(Strategy.STOCK, new StockZoner())
            .map(Strategy.FUTURES, new FuturesZoner())
            .map(Strategy.OPTION, new OptionZoner())
            .map(Strategy.VERTICAL, new VerticalZoner())
            .map(Strategy.COVERED, new CoveredZoner())
            .map(Strategy.STRANGLE, strangleStraddleZoner)
            .map(Strategy.STRADDLE, strangleStraddleZoner)
            .map(Strategy.BUTTERFLY, new ButterflyZoner())
            .map(Strategy.JADE_LIZARD, new JadeLizardZoner())
            .map(Strategy.IRON_CONDOR, new IronCondorZoner())
            .build();
    private final Zoner fallbackCalculator = IterativeZoner.SINGLETON;

    private final FuturesContractHelper.Wrapped futuresHelper;

    @Inject
    public ProfitabilityService(FuturesContractHelper.Wrapped futuresHelper) {
        this.futuresHelper = futuresHelper;
    }

    /**
     * Opening orders are calculated with no positions at all. For other orders, the positions on
     * the order's underlying are flattened and exposed as the security-keyed map that calculate
     * needs. When the underlying has no entries, an empty map is used, so the context sees no
     * existing position.
     */
    public ProfitabilityResult calculateWithPositionMap(
            OrderEntry orderEntry,
            Map<Security, ? extends Quote> quoteLookup,
            UnderlyingPositionEntriesMap positionsMap
    ) {
        if (orderEntry.isOpening()) {
            return calculate(orderEntry, quoteLookup, Collections.emptyMap());
        }
        // TODO - potentially check for if the item is contained in the map or not before returning the flattened entries
        UnderlyingPositionEntries entries = positionsMap.findByKey(orderEntry.getUnderlyingSecurity());
        if (null == entries) {
            return calculate(orderEntry, quoteLookup, Collections.emptyMap());
        }
        return calculate(orderEntry, quoteLookup, new ArrayProxyMapAdapter<>(entries.getFlattenedEntries()));
    }

    /**
     * Works like the three-argument form but also hands the realized gain of the order chain to
     * the context.
     */
    public ProfitabilityResult calculate(
            OrderEntry order,
            Map<Security, ? extends Quote> quoteLookup,
            Map<Security, PositionEntry> positionLookup,
            Cost orderChainRealizedGain
    ) {
        return this.calculate(ProfitabilityContext.create(
                order, quoteLookup, positionLookup, futuresHelper, orderChainRealizedGain
        ));
    }

    public ProfitabilityResult calculate(
            OrderEntry order,
            Map<Security, ? extends Quote> quoteLookup,
            Map<Security, PositionEntry> positionLookup
    ) {
        return this.calculate(ProfitabilityContext.create(order, quoteLookup, positionLookup, futuresHelper));
    }

    /**
     * Builds the context from an order status and a strategy play with an empty position lookup,
     * so existing positions play no part.
     */
    public ProfitabilityResult calculate(
            OrderStatus orderStatus,
            StrategyPlay strategyPlay,
            Map<Security, ? extends Quote> quoteLookup
    ) {
        return this.calculate(ProfitabilityContext.create(
                orderStatus, strategyPlay, quoteLookup, Collections.emptyMap(), futuresHelper
        ));
    }

    /**
     * The checks run in order: a context that both cannot calculate and needs data yields
     * CANNOT_CALCULATE. Only contexts that pass both checks reach the closing-only branch or a
     * zoner.
     */
    public ProfitabilityResult calculate(ProfitabilityContext context) {
        //Check that there is any use in trying to calculate with the given information
        if (context.cannotCalculate()) {
            return ProfitabilityResult.CANNOT_CALCULATE;
        }
        if (context.needsData()) {
            return ProfitabilityResult.NEEDS_DATA;
        }
        if (context.isClosingOnly()) {
            // Null zones leave the result without an opening part; only the closing part is built
            // from the context.
            return new ProfitabilityResult(context, null);
        }

        //Okay, we are dealing with opening orders.
        Zoner zoner = MapUtil.getOrDefault(calculators, context.getStrategy(), fallbackCalculator);
        return zoner.calculate(context);
    }

    /**
     * Return the description explaining for which prices of the underlying the given zones have the given cost effect.
     * @throws IllegalArgumentException if there are more than three zones
     */
    public static String explanation(CostEffect costEffect, Security underlying, List<ProfitabilityZone> zones) {
        // An empty list yields "--". With a single zone, the effect holds across all prices or
        // none, decided by that zone's extreme cost effect.
        if (zones.size() == 0) {
            return "--";
        }
        if (zones.size() == 1) {
            if (zones.get(0).getExtremeCost().getEffect() == costEffect) {
                return "always";
            }
            return "never";
        }

        // Two or three zones produce a sentence such as "If the price of XYZ winds up less than
        // ...", and detailExplanation appends the price condition. Larger lists throw there.
        StringBuilder sb = new StringBuilder("If the price of ");
        sb.append(underlying.getSymbol()).append(" winds up");
        detailExplanation(sb, costEffect, underlying, zones);
        return sb.toString();
    }

    /**
     * Appends the price condition to sb and returns the whole builder text, prefix included.
     * Bounds are read by list position, so the zones must run in ascending price order.
     */
    public static String detailExplanation(
            StringBuilder sb, CostEffect costEffect, Security underlying, List<ProfitabilityZone> zones
    ) {
        ProfitabilityZone firstZone = zones.get(0);

        if (zones.size() == 2) {
            // With two zones, the only boundary is the first zone's max bound. For example, zones
            // 0–50 credit and 50–∞ debit, asked about credit, give " less than " followed by 50
            // formatted for the underlying.
            String inflection = QuotePriceFormatter.format(firstZone.getMaxBound(), underlying);
            if (firstZone.getExtremeCost().getEffect() == costEffect) {
                sb.append(" less than ").append(inflection);
            }
            else {
                sb.append(" greater than ").append(inflection);
            }
        }
        else if (zones.size() == 3) {
            ProfitabilityZone middleZone = zones.get(1);

            // A premium middle zone is counted with the side whose effect it shares. If it matches
            // the first zone, the boundary is its max bound; otherwise the boundary is its min
            // bound. The first zone's effect then picks "less" or "greater".
            if (middleZone.isPremium()) {
                String inflection;
                if (firstZone.getExtremeCost().getEffect() == middleZone.getExtremeCost().getEffect()) {
                    inflection = QuotePriceFormatter.format(middleZone.getMaxBound(), underlying);
                }
                else {
                    // For example, with 0–40 debit, premium 40–45 credit and 45–∞ credit, the
                    // effects differ, so the boundary is 40, and asking about credit gives "
                    // greater than " 40.
                    inflection = QuotePriceFormatter.format(middleZone.getMinBound(), underlying);
                }

                if (firstZone.getExtremeCost().getEffect() == costEffect) {
                    sb.append(" less than ").append(inflection);
                }
                else {
                    sb.append(" greater than ").append(inflection);
                }
            }
            else {
                // A non-premium middle zone is a band. If its effect matches, the answer is prices
                // between its bounds; otherwise it is prices outside them. For example, 0–40
                // debit, 40–60 credit and 60–∞ debit, asked about credit, give greater than 40 and
                // less than 60.
                String firstInflection = QuotePriceFormatter.format(middleZone.getMinBound(), underlying);
                String lastInflection = QuotePriceFormatter.format(middleZone.getMaxBound(), underlying);
                if (middleZone.getExtremeCost().getEffect() == costEffect) {
                    sb.append(" greater than ").append(firstInflection);
                    sb.append(" and less than ").append(lastInflection);
                }
                else {
                    sb.append(" less than ").append(firstInflection);
                    sb.append(" or greater than ").append(lastInflection);
                }
            }
        }
        else {
            // A single zone also lands here, while an empty list fails earlier at zones.get(0).
            throw new IllegalArgumentException("Cannot handle more than 3 zones");
        }
        return sb.toString();
    }
}
