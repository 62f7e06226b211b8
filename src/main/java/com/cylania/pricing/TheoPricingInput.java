/*
 * Holds the pricing inputs for one option or expiration: dividend yield, interest rate, implied
 * volatility and multipliers. From these it derives time to expiration relative to an evaluation
 * date, then produces theoretical prices and price equations. As a BouleObject it publishes
 * changes: setting evaluateAt fires an observer that recomputes daysToExpiration and time, and any
 * change to time or implied volatility recomputes timeAdjustedVolatility. Time stays 0 until
 * setEvaluateAt runs, which the factory methods and copy do right after construction. Greek
 * equations, theoretical prices and value equations all read these derived values.
 */
package com.cylania.pricing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ComputedDouble;
import com.cylania.boule.computed.DoubleComputer;
import com.cylania.math.util.Equation;
import com.cylania.math.util.GainCostBuilderEquation;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.QuoteExpiration;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.OptionPricingDetailedResult;
import com.tastyworks.optiontheoretical.OptionPricingMathModel;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import java.util.Date;
import java.util.Objects;

import tasty.common.Percent;
import tasty.common.Quantity;

public class TheoPricingInput extends BouleObject {
    /**
     * Keys for change events; timeAdjustedVolatility is recomputed whenever impliedVolatility or
     * time fires.
     */
    public enum Property implements Key { evaluateAt, impliedVolatility, daysToExpiration, time, timeAdjustedVolatility }
    /**
     * Identity of the input, required to be non-null: the option security for bindToQuote, or the
     * expiration date for bindToOptionExpiration.
     */
    private final Object lookupKey;
    private final Date expirationDate;
    private final Percent dividendYield;
    private final Percent interestRate;
    private final double multiplier;
    private final Quantity notionalMultiplier;
    private Date evaluateAt;
    private final BouleProperty<Percent> impliedVolatility = new BouleProperty<>(this, Property.impliedVolatility);
    /**
     * Returns 0 when IV is absent or time is not positive, so an expired or unpriced input has
     * zero volatility rather than failing.
     */
    private static final DoubleComputer<TheoPricingInput> TIME_ADJUSTED_VOLATILITY = (final TheoPricingInput input ) -> {
        final Percent impliedVolatility = input.getImpliedVolatility();
        return Percent.isPresent(impliedVolatility) && input.time > 0 ? BlackScholes.timeAdjustedVolatility(impliedVolatility, input.time) : 0;
    };
    private final ComputedDouble<TheoPricingInput> timeAdjustedVolatility = ComputedDouble.build(this, Property.timeAdjustedVolatility).triggers(Property.impliedVolatility, Property.time).computer(TIME_ADJUSTED_VOLATILITY);
    private double daysToExpiration;
    /**
     * Year fraction derived from daysToExpiration. It changes only through setTime, so listeners
     * always fire on a change.
     */
    private double time;

    public static TheoPricingInput bindToQuote(final Date evaluateAt, final Percent interestRate, final OptionQuote optionQuote, final Percent dividendYield) {
        // The notional multiplier is looked up through FuturesContract from the option's
        // underlying security.
        final TheoPricingInput input = new TheoPricingInput(optionQuote.getSecurity(), optionQuote.getExpirationDate(),
                dividendYield, interestRate, optionQuote.getMultiplier(),
                FuturesContract.lookupNotionalMultiplier(optionQuote.getSecurity().getUnderlyingSecurity()));
        // Setting evaluateAt here computes days and time before the input is returned. Setting IV
        // afterwards recomputes the time-adjusted volatility against that time.
        input.setEvaluateAt(evaluateAt);
        input.setImpliedVolatility(optionQuote.getImpliedVolatility());
        return input;
    }

    public static TheoPricingInput bindToOptionExpiration(final Date evaluateAt, final Percent interestRate, final UnderlyingQuote underlyingQuote, final OptionExpiration optionExpiration) {
        // Takes the contract multiplier from the first strike's call, so the expiration must list
        // at least one strike; get(0) on an empty list throws.
        final TheoPricingInput input = new TheoPricingInput(optionExpiration.getDate(), optionExpiration.getDate(),
                underlyingQuote.getDividendYield(), interestRate,
                optionExpiration.getStrikes().get(0).getCallSecurity().getMultiplier(),
                FuturesContract.lookupNotionalMultiplier(underlyingQuote.getSecurity()));
        input.setEvaluateAt(evaluateAt);
        final QuoteExpiration quoteExpiration = underlyingQuote.getExpirations().findByKey(QuoteExpiration.toKey(optionExpiration));
        // When the underlying quote has no matching expiration, IV becomes Percent.ZERO.
        input.setImpliedVolatility(null == quoteExpiration ? Percent.ZERO : quoteExpiration.getImpliedVolatility());
        return input;
    }

    public static TheoPricingInput copy(final TheoPricingInput input) {
        // The copy registers its own observer in the constructor, then re-derives days and time
        // from the copied evaluateAt.
        final TheoPricingInput copy = new TheoPricingInput(input.getLookupKey(), input.getExpirationDate(),
                input.getDividendYield(), input.getInterestRate(), input.getMultiplier(), input.getNotionalMultiplier());
        copy.setEvaluateAt(input.getEvaluateAt());
        copy.setImpliedVolatility(input.getImpliedVolatility());
        return copy;
    }

    /**
     * @param lookupKey any object used to identify the input
     */
    public TheoPricingInput(final Object lookupKey, final Date expirationDate, final Percent dividendYield, final Percent interestRate, final double multiplier, final Quantity notionalMultiplier) {
        // A null key fails here with NullPointerException.
        this.lookupKey = Objects.requireNonNull(lookupKey);
        this.expirationDate = expirationDate;
        this.dividendYield = Percent.isPresent(dividendYield) ? dividendYield : Percent.ZERO;
        // A missing rate falls back to PricingUtil.INTEREST_RATE_PERCENT as it stands at
        // construction; later reassignment of that field does not reach this input.
        this.interestRate = Percent.isPresent(interestRate) ? interestRate : PricingUtil.INTEREST_RATE_PERCENT;
        this.multiplier = multiplier;
        this.notionalMultiplier = notionalMultiplier;
        if(null == expirationDate) {
            // If we have no expiration date, force the time to 0
            setDaysToExpiration(0);
            setTime(0);
        } else {
            // Runs on every evaluateAt change. An evaluation date after expiration clamps days to
            // 0; otherwise OptionUtil supplies the fractional days, and then converts them to a
            // year fraction.
            addObserver(Property.evaluateAt, event -> {
                setDaysToExpiration(evaluateAt.after(getExpirationDate()) ? 0 : OptionUtil.daysToExpirationFraction(evaluateAt.getTime(), getExpirationDate()));
                setTime(OptionUtil.daysInFractionOfYear(daysToExpiration));
            });
        }
    }

    public Object getLookupKey() {
        return lookupKey;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Percent getDividendYield() {
        return dividendYield;
    }

    public Percent getInterestRate() {
        return interestRate;
    }

    /**
     * The date for which we are evaluating the expiration
     */
    public Date getEvaluateAt() {
        return evaluateAt;
    }

    public TheoPricingInput setEvaluateAt(final Date evaluateAt) {

        // willTrigger captures the old and new values before the assignment. trigger then notifies
        // observers, including the constructor's observer that recomputes time.
        ChangeEvent event = willTrigger(Property.evaluateAt, this.evaluateAt, evaluateAt);
        this.evaluateAt = evaluateAt;
        trigger(event);
        return this;
    }

    /**
     * IV
     */
    public Percent getImpliedVolatility() {
        return impliedVolatility.get();
    }

    public BouleProperty<Percent> impliedVolatilityProperty() {
        return impliedVolatility;
    }

    public TheoPricingInput setImpliedVolatility(final Percent impliedVolatility) {
        // Setting IV fires the impliedVolatility event, which recomputes timeAdjustedVolatility.
        this.impliedVolatility.set(impliedVolatility);
        return this;
    }

    /**
     * IV adjusted for the time, which is actually used to compute Black-Scholes equations
     */
    public double getTimeAdjustedVolatility() {
        // Returns the value last computed by TIME_ADJUSTED_VOLATILITY, which is refreshed on IV or
        // time events.
        return this.timeAdjustedVolatility.get();
    }

    /**
     * Days to expiration as a fraction
     */
    public double getDaysToExpiration() { return daysToExpiration; }

    private void setDaysToExpiration(final double daysToExpiration) {
        // Publishes a daysToExpiration event with old and new values, in the same pattern as
        // setEvaluateAt.
        ChangeEvent event = willTrigger(Property.daysToExpiration, this.daysToExpiration, daysToExpiration);
        this.daysToExpiration = daysToExpiration;
        trigger(event);
    }

    /**
     * Time to expiration as a fraction of a year
     */
    public double getTime() {
        return this.time;
    }

    private void setTime(final double time) {
        final ChangeEvent event = willTrigger(Property.time, this.time, time);
        this.time = time;
        trigger(event);
    }

    /**
     * Used in multiplying equations
     */
    public double getDividendFactor() {
        // Recomputed from the current time on each call, so it follows changes to evaluateAt.
        return OptionGreek.dividendFactor(this.dividendYield, this.time);
    }

    public double getMultiplier() {
        return multiplier;
    }

    public Quantity getNotionalMultiplier() {
        return notionalMultiplier;
    }

    public double toDeliverableQuantityNotionalMultiplier(SecurityEntry entry) {
        // Deliverable quantity times notional multiplier: 2 deliverable units with a multiplier of
        // 50 give 100.
        return entry.getDeliverableQuantity().multiply(notionalMultiplier).toDouble();
    }

    @Nullable
    public OptionPricingDetailedResult calcTheoPriceResult(OptionPricingMathModel model, final double underlyingPrice, final SecurityEntry entry) {
        Percent impliedVolatility = getImpliedVolatility();
        // Underlying-like entries and inputs without IV have no option price, so null is returned.
        if (entry.isUnderlyingLike() || !Percent.isPresent(impliedVolatility)) {
            return null;
        }

        // Passes the raw IV and time rather than the time-adjusted volatility; the model receives
        // all inputs separately.
        return model.theoreticalPriceDetailed(entry.isCall(), underlyingPrice,
                entry.getStrikePrice(), impliedVolatility, time,
                interestRate, dividendYield);
    }

    @NonNull
    public TheoPricingResult generateTheoPricingResult(OptionPricingMathModel model, final double underlyingPrice, final SecurityEntry entry) {
        if(entry.isUnderlyingLike()) {
            // Underlying-like entries are priced at the underlying price itself.
            return new TheoPricingResult(underlyingPrice, notionalMultiplier, entry);

        }
        final OptionPricingDetailedResult detailedResult = calcTheoPriceResult(model, underlyingPrice, entry);

        if (null == detailedResult) {
            // Missing IV prices the option at 0 instead of returning null, so callers always get a
            // result.
            return new TheoPricingResult(0, notionalMultiplier, entry);
        }

        return new TheoPricingResult(detailedResult.theoreticalPrice, notionalMultiplier, entry);
    }

    @Deprecated
    public double calcTotalTheoValue(OptionPricingMathModel model, final double underlyingPrice, final SecurityEntry entry) {
        // Kept as a thin wrapper over generateTheoPricingResult.
        return generateTheoPricingResult(model, underlyingPrice, entry).getTotalValue();
    }

    @Deprecated
    public Cost calcTotalTheoCost(OptionPricingMathModel model, final double underlyingPrice, final SecurityEntry entry) {
        return generateTheoPricingResult(model, underlyingPrice, entry).getTotalCost();
    }

    /**
     * Unsigned value of an underlying position at a given price. The position's side is applied
     * afterwards through the entry's cost effect in GainCostBuilderEquation.
     */
    static class StockEquation implements Equation {
        private final SecurityEntry entry;
        private final Quantity notionalMultiplier;

        StockEquation(SecurityEntry entry, Quantity notionalMultiplier) {
            this.entry = entry;
            this.notionalMultiplier = notionalMultiplier;
        }

        @Override
        public double apply(double spotPrice) {
            return spotPrice * entry.getDeliverableQuantity().multiply(notionalMultiplier).toDouble();
        }
    }

    /**
     * Reads IV, time, rate and yield from the shared input on every apply, so later changes to
     * that input's evaluateAt or IV change what this equation returns.
     */
    private static class OptionEquation implements Equation {

        private final OptionPricingMathModel model;
        private final SecurityEntry entry;
        private final TheoPricingInput input;

        OptionEquation(TheoPricingInput input, SecurityEntry entry, OptionPricingMathModel model) {
            this.model = model;
            this.entry = entry;
            this.input = input;
        }

        @Override
        public double apply(final double underlyingPrice) {
            final OptionPricingDetailedResult result = model.theoreticalPriceDetailed(entry.isCall(), underlyingPrice,
                    entry.getStrikePrice(), input.getImpliedVolatility(), input.getTime(),
                    input.getInterestRate(), input.getDividendYield());
            if(null == result) {
                // A missing model result counts as zero value.
                return 0;
            }
            return result.theoreticalPrice * input.toDeliverableQuantityNotionalMultiplier(entry);
        }
    }

    Equation toTheoValueEquation(OptionPricingMathModel model, final SecurityEntry entry) {
        if(entry.isUnderlyingLike()) {
            return new StockEquation(entry, notionalMultiplier);
        }
        // Only negative time gives null; an input with time 0 still gets an OptionEquation.
        if(this.getTime() < 0) {
            return null;
        }
        return new OptionEquation(this, entry, model);
    }

    GainCostBuilderEquation toTheoValueGainCostEquation(OptionPricingMathModel model, final SecurityEntry entry) {
        // Pairs the unsigned value equation with the entry's cost effect, so the signed gain or
        // cost comes from the effect rather than the value.
        return GainCostBuilderEquation.convert(toTheoValueEquation(model, entry), entry.getCostEffect());
    }

    // Utilities

    static double underlyingNetLiq(final double underlyingPrice, final SecurityEntry entry) {
        // Uses the notional multiplier of the entry's own security rather than an instance field,
        // so it needs no TheoPricingInput.
        final Quantity notionalMultiplier = FuturesContract.lookupNotionalMultiplier(entry.getSecurity());
        return underlyingPrice * entry.getDeliverableQuantity().multiply(notionalMultiplier).toDouble();
    }

    static Cost underlyingNetLiqCost(final double underlyingPrice, final SecurityEntry entry) {
        final double theoValue = underlyingNetLiq(underlyingPrice, entry);
        // Converts the unsigned net liquidation value into the cost of closing the entry.
        return toOppositeCost(entry, theoValue);
    }

    static Cost toOppositeCost(SecurityEntry entry, final double totalTheoValue) {
        // Closing books the effect opposite to the entry's own, and a negative value flips back to
        // the entry's own effect with a positive amount. If the entry's effect is DEBIT, 500 gives
        // a CREDIT of 500 and -500 gives a DEBIT of 500.
        final CostEffect costEffect = entry.getCostEffect().getOpposite();
        if(totalTheoValue < 0) {
            return Cost.create(-totalTheoValue, costEffect.getOpposite());
        }
        return Cost.create(totalTheoValue, costEffect);
    }

}
