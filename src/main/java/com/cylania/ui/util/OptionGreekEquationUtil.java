/*
 * Builds per-position Greek equations, each a function of the underlying price, from Black-Scholes
 * inputs and sums them into one equation. createEquation walks the security entries and looks up
 * each option's TheoInput by expiration date. It then asks the chosen Greek to build a call or put
 * equation; non-option entries get that Greek's underlying equation instead. The equation classes
 * share BaseEquation's captured inputs and its d1 calculation and differ only in apply. Each
 * result is scaled by the deliverable quantity times the entry's direction effect, so every term
 * carries its position's direction into Equation.Total.
 */
package com.cylania.ui.util;

import com.cylania.math.util.Equation;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.PositionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tasty.common.Percent;

@Deprecated
public enum OptionGreekEquationUtil {
    $;

    /**
     * Used by every Greek except DELTA for non-option entries. As a result, stock or futures legs
     * add nothing to gamma, theta, vega or rho.
     */
    final static Equation UNDERLYING_EQUATION = new Equation() {
        @Override
        public double apply(double x) {
            return 0;
        }
    };

    /**
     * Captures all inputs once at construction so that apply only varies the underlying price.
     * Subclasses read these fields instead of going back to the entry or the input.
     */
    abstract static class BaseEquation implements Equation {
        protected final SecurityEntry entry;
        protected final TheoInput input;
        protected final double strikePrice;
        protected final Percent impliedVolatility;
        protected final double timeToExpiration;
        protected final Percent interestRate;
        protected final double timeAdjustedVolatility;
        protected final double deliverableQuantity;
        protected final Percent dividendYield;
        protected final double dividendFactor;

        BaseEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            this.entry = entry;
            this.input = input;
            this.strikePrice = entry.getStrikePrice();
            this.impliedVolatility = input.getImpliedVolatility();
            this.timeToExpiration = input.time;
            this.interestRate = interestRate;
            this.timeAdjustedVolatility = input.timeAdjustedVolatility;
            // Signed size: the deliverable quantity times PositionUtil's direction effect. Every
            // apply in this file multiplies by it as the final factor.
            this.deliverableQuantity = entry.getDeliverableQuantity().toDouble() * PositionUtil.getDirectionEffect(entry);
            this.dividendYield = dividendYield;
            // Computed once here and reused by the delta, gamma, theta and vega equations. Rho
            // does not use it.
            this.dividendFactor = OptionGreek.dividendFactor(dividendYield, timeToExpiration);
        }

        @Deprecated
        BaseEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            // Wraps a decimal yield with Percent.fromDecimal and delegates, so both constructors
            // end in the same field setup.
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        protected final double d1(double underlyingPrice) {
            // Final so that every subclass evaluates d1 the same way. Only the underlying price
            // changes between calls; every other argument comes from the constructor fields.
            return BlackScholes.computeD1(underlyingPrice, strikePrice, impliedVolatility, timeToExpiration, interestRate, timeAdjustedVolatility, dividendYield);
        }
    }

    /**
     * d2 is d1 minus the time-adjusted volatility. For d1 = 0.5 and 0.2, d2 = 0.3, and the call
     * side returns NormalDistribution.CND(0.3).
     */
    static double callD2Cnd(double d1, final double timeAdjustedVolatility) {
        final double d2 = d1 - timeAdjustedVolatility;
        return NormalDistribution.CND(d2);
    }

    /**
     * The put side evaluates CND at the negated d2 and flips the sign. With d1 = 0.5 and 0.2 it
     * returns -CND(-0.3).
     */
    static double putD2Cnd(double d1, final double timeAdjustedVolatility) {
        final double d2 = timeAdjustedVolatility - d1;
        return -NormalDistribution.CND(d2);
    }

    static double strikePriceInterestFactor(BaseEquation eq) {
        // Discounted strike K·exp(-r·T), using the rate as a decimal. Strike 100, rate decimal
        // 0.05 and T = 1 give about 95.12. It reads fields that the BaseEquation constructor has
        // already set.
        return eq.strikePrice * Math.exp(-eq.interestRate.getDecimal() * eq.timeToExpiration);
    }

    static class DeltaCallEquation extends BaseEquation {

        DeltaCallEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        DeltaCallEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        public double apply(double x) {
            // Call delta is CND(d1), scaled by the dividend factor and the signed quantity.
            final double d1 = d1(x);
            final double delta = NormalDistribution.CND(d1);
            final double result = delta * dividendFactor * deliverableQuantity;
            return result;
        }
    }

    static class DeltaPutEquation extends BaseEquation {

        DeltaPutEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        DeltaPutEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        public double apply(double x) {
            final double d1 = d1(x);
            // Put delta is the call value shifted down by one. For example, CND(d1) = 0.6 gives
            // -0.4 before dividend and quantity scaling.
            final double delta = NormalDistribution.CND(d1) - 1;
            return delta * dividendFactor * deliverableQuantity;
        }
    }

    static class GammaEquation extends BaseEquation {

        GammaEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        GammaEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        public double apply(double x) {
            final double d1Density = NormalDistribution.NORM_DIST.density(d1(x));
            // Divides the d1 density by price times time-adjusted volatility. Gamma has this same
            // form for calls and puts, which is why GAMMA builds this one class for both.
            final double gamma = d1Density / (x * timeAdjustedVolatility);
            return gamma * dividendFactor * deliverableQuantity;
        }
    }

    abstract static class ThetaBaseEquation extends BaseEquation {
        /**
         * Field initializers run after the super constructor returns, so timeToExpiration,
         * strikePrice and interestRate are already set when these two fields are computed. In
         * BaseEquation's own initializers they would still be zero or null.
         */
        protected final double timeSqrt = Math.sqrt(timeToExpiration);
        protected final double strikePriceInterestFactor = OptionGreekEquationUtil.strikePriceInterestFactor(this);

        ThetaBaseEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        public ThetaBaseEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        public double apply(double underlyingPrice) {
            final double d1 = d1(underlyingPrice);
            final double d1Density = NormalDistribution.NORM_DIST.density(d1);
            // Put theta needs CND(d1) - 1, the same shift used by DeltaPutEquation. The instanceof
            // check selects it so that both theta subclasses can share this apply.
            final double d1Cnd = this instanceof ThetaPutEquation ? NormalDistribution.CND(d1) - 1 : NormalDistribution.CND(d1);
            final double d2Cnd = d2Cnd(d1);
            // Volatility decay term: -(dividendFactor · S · σ · density(d1)) / (2√T), with σ taken
            // as the implied volatility decimal.
            final double thetaLeft = -( dividendFactor * underlyingPrice * impliedVolatility.getDecimal() * d1Density / (2 * timeSqrt) );
            // Rate term on the discounted strike, using the call or put d2 value, plus a dividend
            // term on the underlying price weighted by the call or put d1 value.
            final double thetaRight = -interestRate.getDecimal() * strikePriceInterestFactor * d2Cnd + dividendYield.getDecimal() * underlyingPrice * dividendFactor * d1Cnd;
            // The annual sum is divided by 365 to give a per-day figure before the signed quantity
            // is applied. For example, an annual -36.5 becomes -0.1 per unit.
            return (thetaLeft + thetaRight) / 365d * deliverableQuantity;
        }

        /**
         * Supplied by ThetaCallEquation through callD2Cnd, or by ThetaPutEquation through
         * putD2Cnd.
         */
        protected abstract double d2Cnd(double d1);
    }

    static class ThetaCallEquation extends ThetaBaseEquation {

        ThetaCallEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        ThetaCallEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        final protected double d2Cnd(double d1) {
            return callD2Cnd(d1, timeAdjustedVolatility);
        }
    }

    static class ThetaPutEquation extends ThetaBaseEquation {

        ThetaPutEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        ThetaPutEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        final protected double d2Cnd(double d1) {
            return putD2Cnd(d1, timeAdjustedVolatility);
        }
    }

    static class VegaEquation extends BaseEquation {
        /**
         * Initialized after the super constructor has set timeToExpiration, the same ordering as
         * in ThetaBaseEquation.
         */
        protected final double timeSqrt = Math.sqrt(timeToExpiration);

        VegaEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        VegaEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        public double apply(double underlyingPrice) {
            final double d1 = d1(underlyingPrice);
            final double d1Density = NormalDistribution.NORM_DIST.density(d1);
            // Dividing by 100 makes the result a change per 0.01 of decimal volatility. Like
            // gamma, vega has one form for calls and puts.
            return (underlyingPrice * dividendFactor * timeSqrt * d1Density * deliverableQuantity) / 100.0;
        }
    }

    static abstract class RhoBaseEquation extends BaseEquation {
        /**
         * Set after BaseEquation's constructor has run, so strikePrice, interestRate and
         * timeToExpiration are already available.
         */
        protected final double strikePriceInterestFactor = OptionGreekEquationUtil.strikePriceInterestFactor(this);

        RhoBaseEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        public RhoBaseEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        public double apply(double underlyingPrice) {
            final double d1 = d1(underlyingPrice);
            final double d2Cnd = d2Cnd(d1);
            // Discounted strike times T times the call or put d2 value, divided by 100 so the
            // result is per 0.01 change in the rate decimal. Unlike the other Greeks, rho uses no
            // dividend factor.
            return (strikePriceInterestFactor  * timeToExpiration * d2Cnd * deliverableQuantity) / 100.0;
        }

        protected abstract double d2Cnd(double d1);
    }

    static class RhoCallEquation extends RhoBaseEquation {

        RhoCallEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        RhoCallEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        final protected double d2Cnd(double d1) {
            return callD2Cnd(d1, timeAdjustedVolatility);
        }
    }

    static class RhoPutEquation extends RhoBaseEquation {

        RhoPutEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
            super(entry, input, interestRate, dividendYield);
        }

        @Deprecated
        RhoPutEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            this(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        @Override
        final protected double d2Cnd(double d1) {
            return putD2Cnd(d1, timeAdjustedVolatility);
        }
    }

    /**
     * Each constant picks the call or put equation class where the formula differs. DELTA alone
     * overrides createUnderlyingEquation, so only delta counts non-option entries.
     */
    public enum Greek {
        DELTA("Δ") {
            @Override
            Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
                return entry.isCall() ? new DeltaCallEquation(entry, input, interestRate, dividendYield) : new DeltaPutEquation(entry, input, interestRate, dividendYield);
            }

            @Override
            Equation createUnderlyingEquation(SecurityEntry entry) {
                // An underlying leg's delta does not depend on price: it is the direction effect
                // times the deliverable quantity. For example, quantity 100 with effect -1
                // contributes -100 at every price.
                final double positionEffect = PositionUtil.getDirectionEffect(entry);
                final double deliverableQuantity = entry.getDeliverableQuantity().toDouble();
                return new Equation() {
                    @Override
                    public double apply(double x) {
                        return positionEffect * deliverableQuantity;
                    }
                };
            }
        },
        GAMMA("Γ") {
            @Override
            Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
                return new GammaEquation(entry, input, interestRate, dividendYield);
            }
        },
        THETA("θ") {
            @Override
            Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
                return entry.isCall() ? new ThetaCallEquation(entry, input, interestRate, dividendYield) : new ThetaPutEquation(entry, input, interestRate, dividendYield);
            }
        },
        VEGA("ν") {
            @Override
            Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
                return new VegaEquation(entry, input, interestRate, dividendYield);
            }
        },
        RHO("⍴") {
            @Override
            Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield) {
                return entry.isCall() ? new RhoCallEquation(entry, input, interestRate, dividendYield) : new RhoPutEquation(entry, input, interestRate, dividendYield);
            }
        };
        /**
         * Display symbol, read through getSymbol.
         */
        private final String symbol;

        Greek(String symbol) {
            this.symbol = symbol;
        }

        abstract Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, Percent dividendYield);

        @Deprecated
        Equation createOptionEquation(SecurityEntry entry, TheoInput input, Percent interestRate, double dividendYieldDecimal) {
            // Converts the decimal yield with Percent.fromDecimal and dispatches to the constant's
            // Percent override.
            return createOptionEquation(entry, input, interestRate, Percent.fromDecimal(dividendYieldDecimal));
        }

        Equation createUnderlyingEquation(SecurityEntry entry) {
            // Zero at every price, so non-option legs drop out of the total.
            return UNDERLYING_EQUATION;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    public static Equation createEquation(Greek greek, Collection<? extends SecurityEntry> securityEntries, Map<Date, TheoInput> inputs, Percent dividendYield, Percent interestRate) {
        List<Equation> equations = new ArrayList<>(securityEntries.size());
        // A yield that Percent.isPresent rejects is replaced with Percent.ZERO before any equation
        // is built, so the equations never receive it. interestRate is passed on without such a
        // default.
        Percent nullSafeDivYield = Percent.isPresent(dividendYield) ? dividendYield : Percent.ZERO;
        for (SecurityEntry entry : securityEntries) {
            Equation equation = createEquation(greek, entry, inputs, nullSafeDivYield, interestRate);
            // Entries that the single-entry overload rejects, such as options with no usable
            // input, are left out of the total.
            if (null != equation) equations.add(equation);
        }
        // The list is sized to the entry count, but skipped entries leave it shorter.
        return new Equation.Total(equations);
    }

    public static Equation createEquation(Greek greek, SecurityEntry entry, Map<Date, TheoInput> inputs, Percent dividendYield, Percent interestRate) {
        // Option-like entries take their TheoInput from inputs, keyed by expiration date. Any
        // other entry gets the Greek's underlying equation.
        if (entry.isOptionLike()) {
            final TheoInput input = inputs.get(entry.getExpirationDate());
            // Requires time to expiration above zero. At zero, theta's 2√T divisor would also be
            // zero.
            if (null != input && input.time > 0) {
                return greek.createOptionEquation(entry, input, interestRate, dividendYield);
            } else  {
                // No input for this expiration, or no time left until it
                return null;
            }
        } else {
            return greek.createUnderlyingEquation(entry);
        }
    }

    @Deprecated
    public static Equation createEquation(Greek greek, SecurityEntry entry, Map<Date, TheoInput> inputs, double dividendYieldDecimal, Percent interestRate) {
        // Wraps the decimal yield with Percent.fromDecimal and delegates to the Percent form for a
        // single entry.
        return createEquation(greek, entry, inputs, Percent.fromDecimal(dividendYieldDecimal), interestRate);
    }
}
