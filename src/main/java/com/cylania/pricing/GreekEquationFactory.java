/*
 * Builds, for each option Greek, an Equation that maps an underlying spot price to that Greek for
 * one position, scaled by the position's signed deliverable quantity. Each constant supplies an
 * option formula built from Black-Scholes terms (d1, d2, normal density and cumulative normal)
 * read from a TheoPricingInput. Each constant also has an underlying formula, which is zero except
 * for delta. The static createEquation overloads send option-like entries to the option formula
 * when pricing input exists with positive time, and send other entries to the underlying formula.
 * Per-entry equations are then combined into one Equation.Total.
 */
package com.cylania.pricing;

import static com.tastyworks.optiontheoretical.distribution.NormalDistribution.CND;

import com.cylania.math.util.Equation;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.PositionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Used to generate equations for each specific Greek. These equations
 * take an x value (the underlying price) and output the Greek being evaluated.
 */
public enum GreekEquationFactory {
    DELTA("Δ") {
        @Override
        public Equation createOptionEquation(final SecurityEntry entry, final TheoPricingInput input) {
            // The dividend factor is captured here, once, when the equation is built. d1 and the
            // signed quantity are recomputed from the input and entry on every evaluation.
            final double dividendFactor = input.getDividendFactor();
            final double optionTypeFactor = entry.isCall() ? 0 : 1;
            return spotPrice -> {
                final double d1 = computeD1(spotPrice, entry, input);
                // Put delta is N(d1) - 1: with N(d1) = 0.4 a call gives 0.4 and a put gives -0.6,
                // before the dividend factor and signed quantity are applied.
                double value = CND(d1) - optionTypeFactor;
                return value * dividendFactor * toDeliverableQuantity(entry);
            };
        }

        @Override
        public Equation createUnderlyingEquation(final SecurityEntry entry) {
            // An underlying position's delta is its signed deliverable quantity at any spot price;
            // the other Greeks fall back to the zero equation below.
            return x -> toDeliverableQuantity(entry);
        }
    },
    GAMMA("Γ") {
        @Override
        public Equation createOptionEquation(final SecurityEntry entry, final TheoPricingInput input) {
            final double dividendFactor = input.getDividendFactor();
            return spotPrice -> {
                final double pdf = NormalDistribution.NORM_DIST.density(computeD1(spotPrice, entry, input));
                // Gamma is the normal density at d1 divided by spot times time-adjusted
                // volatility. It is the same for calls and puts, so no option-type branch is
                // needed.
                double value = pdf / (spotPrice*input.getTimeAdjustedVolatility());
                return value * dividendFactor * toDeliverableQuantity(entry);
            };
        }
    },
    THETA("θ") {
        @Override
        public Equation createOptionEquation(final SecurityEntry entry, final TheoPricingInput input) {
            final double dividendFactor = input.getDividendFactor();
            return spotPrice -> {
                final double timeSqrt = Math.sqrt(input.getTime());
                final double strikePriceInterestFactor = strikePriceInterestFactor(entry, input);
                final double d1 = computeD1(spotPrice, entry, input);
                final double pdfDensity = NormalDistribution.NORM_DIST.density(d1);
                // N(d1) - 1 = -N(-d1) turns the dividend term negative for puts.
                final double cndD1 = entry.isCall() ? CND(d1) : CND(d1) - 1;
                // The call and put helpers return N(d2) and -N(-d2). The rate term below therefore
                // becomes -rK·e^(-rT)·N(d2) for calls and +rK·e^(-rT)·N(-d2) for puts.
                final double cndD2 = entry.isCall() ? callD2Cnd(d1, input.getTimeAdjustedVolatility()) :
                        putD2Cnd(d1, input.getTimeAdjustedVolatility());
                final double thetaLeft = -(dividendFactor * spotPrice * input.getImpliedVolatility().getDecimal() * pdfDensity / (2 * timeSqrt));
                final double thetaRight = -input.getInterestRate().getDecimal() * strikePriceInterestFactor * cndD2 + input.getDividendYield().getDecimal() * spotPrice * dividendFactor * cndD1;
                // Dividing by 365 turns the annual rate of decay into per-day theta: an annual
                // -36.5 gives -0.1 per day.
                final double theta = (thetaLeft + thetaRight) / 365;
                return theta * toDeliverableQuantity(entry);
            };
        }
    },
    VEGA("ν") {
        @Override
        public Equation createOptionEquation(final SecurityEntry entry, final TheoPricingInput input) {
            final double dividendFactor = input.getDividendFactor();
            return spotPrice -> {
                final double timeSqrt = Math.sqrt(input.getTime());
                final double d1 = computeD1(spotPrice, entry, input);
                final double pdfDensity = NormalDistribution.NORM_DIST.density(d1);
                final double quantity = toDeliverableQuantity(entry);
                // Dividing by 100 expresses vega per one percentage point of volatility, so a raw
                // 25 becomes 0.25.
                return (spotPrice * dividendFactor * timeSqrt * pdfDensity * quantity) / 100;
            };
        }
    },
    RHO("⍴") {
        @Override
        public Equation createOptionEquation(final SecurityEntry entry, final TheoPricingInput input) {
            return spotPrice -> {
                final double strikePriceInterestFactor = strikePriceInterestFactor(entry, input);
                final double quantity = toDeliverableQuantity(entry);
                final double d1 = computeD1(spotPrice, entry, input);
                final double cndD2 = entry.isCall() ? callD2Cnd(d1, input.getTimeAdjustedVolatility()) :
                        putD2Cnd(d1, input.getTimeAdjustedVolatility());
                // The signed d2 term makes put rho negative. Dividing by 100 gives the change per
                // one percentage point of interest rate.
                return (strikePriceInterestFactor * input.getTime() * cndD2 * quantity) / 100;
            };
        }
    };

    /**
     * Display symbol of the Greek, returned by getSymbol.
     */
    private final String symbol;

    GreekEquationFactory(final String symbol) {
        this.symbol = symbol;
    }

    /**
     * Every constant must supply this formula, fed by the entry's strike and call/put side plus
     * the input's volatility, time, rate and dividend yield.
     */
    public abstract Equation createOptionEquation(final SecurityEntry entry, final TheoPricingInput input);

    /**
     * Shared zero equation, used for underlying positions by every constant except DELTA, which is
     * the only one overriding createUnderlyingEquation.
     */
    static final Equation UNDERLYING_EQUATION = x -> 0;

    public Equation createUnderlyingEquation(final SecurityEntry entry) {
        return UNDERLYING_EQUATION;
    }

    public String getSymbol() {
        return symbol;
    }


    static double toDeliverableQuantity(final SecurityEntry entry) {
        // Deliverable quantity times PositionUtil's direction effect, so every Greek equation
        // carries the position's side as well as its size.
        return entry.getDeliverableQuantity().toDouble() * PositionUtil.getDirectionEffect(entry);
    }


    static double computeD1(final double spotPrice, final SecurityEntry entry, final TheoPricingInput input) {
        // Delegates to BlackScholes.computeD1 with the spot price as the only varying argument;
        // all other terms come from the entry's strike and the pricing input.
        return BlackScholes.computeD1(spotPrice, entry.getStrikePrice(), input.getImpliedVolatility(), input.getTime(),
                input.getInterestRate(), input.getTimeAdjustedVolatility(), input.getDividendYield());
    }

    static double callD2Cnd(final double d1, final double timeAdjustedVolatility) {
        // d2 is formed as d1 minus the time-adjusted volatility.
        final double d2 = d1 - timeAdjustedVolatility;
        return CND(d2);
    }

    static double putD2Cnd(final double d1, final double timeAdjustedVolatility) {
        // Computes -N(-d2) as -CND(timeAdjustedVolatility - d1), which is the put form used by
        // theta and rho.
        final double d2 = timeAdjustedVolatility - d1;
        return -CND(d2);
    }

    static double strikePriceInterestFactor(final SecurityEntry entry, final TheoPricingInput input) {
        // Strike discounted at the continuously compounded rate, K·e^(-rT): with K = 100, r = 0.03
        // and T = 1 this is about 97.04.
        return entry.getStrikePrice()*Math.exp(-input.getInterestRate().getDecimal()*input.getTime());
    }

    public static Equation createEquation(final GreekEquationFactory greek, final Collection<? extends SecurityEntry> securityEntries, final TheoPricingInputs inputs) {
        final List<Equation> equations = new ArrayList<>(securityEntries.size());
        for(final SecurityEntry entry : securityEntries) {
            final Equation equation = createEquation(greek, entry, inputs);
            // Entries whose option input is missing or has no time left yield null and are
            // dropped, so they contribute nothing to the total.
            if(null != equation) {
                equations.add(equation);
            }
        }
        // An empty collection, or one where every entry was dropped, yields an Equation.Total over
        // no equations.
        return new Equation.Total(equations);
    }

    public static Equation createEquation(final GreekEquationFactory greek, final SecurityEntry entry, final TheoPricingInputs inputs) {
        if(entry.isOptionLike()) {
            final TheoPricingInput input = inputs.getTheoInput(entry);
            // Options with no input or with time at or below zero get no equation; at time 0,
            // theta's 2·√T denominator would be zero.
            if(null != input && input.getTime() > 0) {
                return greek.createOptionEquation(entry, input);
            }
        } else {
            return greek.createUnderlyingEquation(entry);
        }
        // Reached only for option-like entries without usable input.
        return null;
    }

}
