/*
 * Static helpers, with the enum's single constant serving only as a namespace, that build
 * OptionPricingInputs and price groups of entries. theoreticalCost adds up the costs of option and
 * stock entries in a CostBuilder at a given stock price. The two spot-price solvers wrap a pricing
 * function in an Equation whose root is the spot price that reaches the target. They search
 * between spot − 3·spot·vol (never below 0) and spot + 3·spot·vol, with tolerance 0.01.
 */
package com.cylania.pricing;

import com.cylania.math.roots.RootFinder;
import com.cylania.math.util.Equation;
import com.cylania.math.util.GainCostEquation;
import com.cylania.pop.PopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.OptionUtil;
import com.tastyworks.optiontheoretical.OptionPricingDetailedResult;
import com.tastyworks.optiontheoretical.OptionPricingInputs;
import com.tastyworks.optiontheoretical.OptionPricingMathModel;

import java.util.Collection;
import java.util.List;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

public enum TheoPricingUtil {
    $;

    /**
     * Continuous time, approximately constant volatility, risk neutral world.
     *
     * @param daysToExpiration days to expiration, converted to a fraction of a year
     */
    public static double randomWalkForVolatility(final Percent volatility, final double daysToExpiration) {
        final double time = OptionUtil.daysInFractionOfYear(daysToExpiration);

        final double volatilityDecimal = volatility.getDecimal();
        // Computes (r − σ²/2)·t, where r is the fixed PricingUtil rate and not a parameter. For
        // example, with σ = 0.2 and t = 0.5 the result is (r − 0.02) × 0.5.
        return (PricingUtil.INTEREST_RATE_PERCENT.getDecimal() - .5 * volatilityDecimal * volatilityDecimal) * time;
    }

    /**
     * Returns null for null input. The call flag and strike are not set, so the caller must add
     * them before pricing.
     */
    public static OptionPricingInputs fromPopInput(final PopService.Input popInput) {
        if (null == popInput) return null;

        return new OptionPricingInputs()
                .setInterestRate(popInput.interestRate)
                .setTime(OptionUtil.daysInFractionOfYear(popInput.daysToExpiration))
                .setVolatility(popInput.volatility)
                .setDividendYield(popInput.dividendYield)
                .setSpotPrice(popInput.stockPrice);
    }

    /**
     * Converts the decimal values to Percent and the days to a fraction of a year, then delegates.
     */
    public static OptionPricingInputs buildOptionPricingInputsWithDaysToExpiration(
            final boolean isCall, final double spotPrice, final double strikePrice, final double volatilityDecimal,
            final double daysToExpiration, final double interestRateDecimal, final double dividendYieldDecimal) {
        final double timeInYears = OptionUtil.daysInFractionOfYear(daysToExpiration);
        final Percent vol = Percent.fromDecimal(volatilityDecimal);
        final Percent interestRate = Percent.fromDecimal(interestRateDecimal);
        final Percent divYield = Percent.fromDecimal(dividendYieldDecimal);
        return buildOptionPricingInputs(isCall, spotPrice, strikePrice, vol, timeInYears, interestRate, divYield);
    }

    public static OptionPricingInputs buildOptionPricingInputs(final boolean isCall, final double spotPrice,
                                                               final double strikePrice, final Percent volatility,
                                                               final double time, final Percent interestRate,
                                                               final Percent dividendYield) {
        return new OptionPricingInputs()
                .setCall(isCall)
                .setSpotPrice(spotPrice)
                .setStrikePrice(strikePrice)
                .setVolatility(volatility)
                .setTime(time)
                .setInterestRate(interestRate)
                .setDividendYield(dividendYield);
    }

    /**
     * Solves optionPrice − theo(x) = 0 for spot x, holding the strike, volatility, time, rate and
     * yield fixed. With spot 100 and vol 25%, stdDev is 75 and the bracket is [25, 175]. With vol
     * 40%, the lower bound is max(0, −20) = 0.
     */
    public static double theoreticalSpotPriceForSingle(final double optionPrice, final OptionPricingInputs input,
                                                       final OptionPricingMathModel pricingModel) {
        final Equation equation = x -> optionPrice - pricingModel.theoreticalPrice(buildOptionPricingInputs(
                input.isCall, x, input.strikePrice, input.volatility, input.time, input.interestRate, input.dividendYield));
        final double stdDev = input.spotPrice * input.volatility.getDecimal() * 3;

        final double lowerBound = Math.max(0, input.spotPrice - stdDev);
        final double upperBound = input.spotPrice + stdDev;

        return RootFinder.DEFAULT.findRoot(equation, lowerBound, upperBound, 0.01);
    }

    public static Cost theoreticalCost(final double stockPrice, final List<? extends SecurityEntry> securityEntries,
                                       final OptionPricingInputs input, final OptionPricingMathModel pricingModel) {
        // The cast picks the Collection overload, so this method does not call itself.
        return theoreticalCost(stockPrice, ((Collection<? extends SecurityEntry>) securityEntries), input, pricingModel);
    }

    public static Cost theoreticalCost(final double stockPrice, final Collection<? extends SecurityEntry> securityEntries,
                                       final OptionPricingInputs input, final OptionPricingMathModel pricingModel) {
        if (Double.isNaN(stockPrice)) return null;

        final CostBuilder cost = new CostBuilder();
        // A null result means an option priced to a non-finite value, and the partly filled
        // builder is discarded.
        if (null == theoreticalCost(cost, stockPrice, securityEntries, input, pricingModel)) return null;
        return cost.toCost();
    }

    public static CostBuilder theoreticalCost(final CostBuilder cost, final double stockPrice,
                                              final Collection<? extends SecurityEntry> securityEntries,
                                              final OptionPricingInputs input, final OptionPricingMathModel mathModel) {
        for (SecurityEntry securityEntry : securityEntries) {
            switch (securityEntry.getAssetType()) {
                case OPTION: {
                    // Every option is priced at the same volatility, time, rate and yield from
                    // input; only the call flag and strike come from the entry. The price is
                    // scaled by deliverable quantity only, with no notional multiplier.
                    final OptionPricingInputs entryInput = buildOptionPricingInputs(
                            securityEntry.isCall(), stockPrice, securityEntry.getStrikePrice(),
                            input.volatility, input.time, input.interestRate, input.dividendYield);
                    final OptionPricingDetailedResult result = mathModel.theoreticalPriceDetailed(entryInput);
                    final double theoPrice = result.theoreticalPrice * securityEntry.getDeliverableQuantity().toDouble();
                    // A non-finite price ends the loop and returns null, since the cost cannot be
                    // completed.
                    if (!NumberUtil.isReal(theoPrice)) return null;

                    // The value is made positive, and the entry's cost effect alone decides
                    // whether it counts as credit or debit.
                    cost.adjust(Math.abs(theoPrice), securityEntry.getCostEffect());
                }
                break;

                case STOCK: {
                    // Stock is valued at stockPrice × deliverable quantity; any other asset type
                    // throws.
                    final double gain = stockPrice * securityEntry.getDeliverableQuantity().toDouble();
                    cost.adjust(gain, securityEntry.getCostEffect());
                }
                break;

                default: {
                    throw new IllegalArgumentException("Unhandled asset type: " + securityEntry.getAssetType());
                }
            }
        }

        return cost;
    }

    /**
     * Determines the hypothetical spot price where the cost of an entry becomes the target credit or debit.
     */
    public static double theoreticalSpotPriceForEntries(final Cost orderEntryCost,
                                                        final List<? extends SecurityEntry> securityEntries,
                                                        final OptionPricingInputs input,
                                                        final OptionPricingMathModel pricingModel) {
        // Each trial spot x gives the target cost offset by the opposite of the theoretical cost,
        // which is zero when the two match. A null theoretical cost, caused by a NaN price or a
        // non-finite option price, is passed on as null.
        final Equation equation = new GainCostEquation() {
            @Override
            public Cost calcCost(final double x) {
                final Cost theoCost = theoreticalCost(x, securityEntries, input, pricingModel);
                if (null == theoCost) return null;
                return orderEntryCost.adjust(theoCost.getValue(), theoCost.getEffect().getOpposite());
            }
        };

        // Uses the same three-standard-deviation bracket as theoreticalSpotPriceForSingle, centred
        // on input.spotPrice.
        final double stdDev = input.spotPrice * input.volatility.getDecimal() * 3;

        final double lowerBound = Math.max(0, input.spotPrice - stdDev);
        final double upperBound = input.spotPrice + stdDev;

        return RootFinder.DEFAULT.findRoot(equation, lowerBound, upperBound, 0.01);
    }


}
