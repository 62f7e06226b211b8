/*
 * Computes the profit or loss of one position entry if the underlying reaches a target price on a
 * target date. calculatePlAtTarget first checks that both quotes are loaded and, when the
 * position's security differs from the beta quote's, maps the target through beta. Stock-like
 * entries and options at or past expiration then go to GainCalculator, while options still alive
 * are priced with the Black-Scholes model. The pricing inputs are built once in the constructor
 * and reused, with only their spot price overwritten on each call.
 */
package com.cylania.pop;

import com.cylania.pricing.BlackScholes;
import com.cylania.pricing.GainCalculator;
import com.cylania.pricing.TheoPricingUtil;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.cylania.trade.util.SecurityUtil;
import com.cylania.util.DateUtil;
import com.tastyworks.optiontheoretical.OptionPricingInputs;
import com.tastyworks.optiontheoretical.OptionPricingMathModel;

import java.util.Date;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

/**
 * Calculates the P/L of a PositionEntry at a particular target date and price(s)
 */
public class PositionEntryPopCalculator {
    private final PositionEntry positionEntry;
    private final UnderlyingQuote underlyingQuote;
    private final UnderlyingQuote betaQuote;
    /**
     * Date at which the P/L is evaluated; it decides whether an option counts as expired and, when
     * no inputs are supplied, sets the pricing time.
     */
    private final Date targetDateForward;

    private final OptionPricingInputs optionPricingInputs;
    private final Quantity notionalMultiplier;

    public PositionEntryPopCalculator(PositionEntry positionEntry,
                                      UnderlyingQuote underlyingQuote,
                                      UnderlyingQuote betaQuote,
                                      Date targetDateForward,
                                      Quantity notionalMultiplier) {
        this(positionEntry, underlyingQuote, betaQuote, targetDateForward, notionalMultiplier, (OptionPricingInputs) null);
    }

    public PositionEntryPopCalculator(PositionEntry positionEntry,
                                      UnderlyingQuote underlyingQuote,
                                      UnderlyingQuote betaQuote,
                                      Date targetDateForward,
                                      Quantity notionalMultiplier,
                                      OptionPricingInputs optionPricingInputs) {
        this.positionEntry = positionEntry;
        this.underlyingQuote = underlyingQuote;
        this.betaQuote = betaQuote;
        this.targetDateForward = targetDateForward;
        this.notionalMultiplier = notionalMultiplier;

        // Runs after the fields above are assigned because buildOptionPricingInputs reads
        // positionEntry, underlyingQuote and targetDateForward; it yields null for non-option
        // entries or at expiration, which is also where calculatePlAtTarget takes the
        // GainCalculator path instead.
        this.optionPricingInputs = null == optionPricingInputs
            ? buildOptionPricingInputs(targetDateForward.getTime())
            : optionPricingInputs;
    }

    @Deprecated // Use OptionPricingInputs
    public PositionEntryPopCalculator(PositionEntry positionEntry,
                                      UnderlyingQuote underlyingQuote,
                                      UnderlyingQuote betaQuote,
                                      Date targetDateForward,
                                      Quantity notionalMultiplier,
                                      BlackScholes.Input blackScholesInput) {
        // Converts the legacy input's fields into OptionPricingInputs keyed by days to expiration,
        // so both constructors share one pricing path.
        this(positionEntry,
            underlyingQuote,
            betaQuote,
            targetDateForward,
            notionalMultiplier,
            TheoPricingUtil.buildOptionPricingInputsWithDaysToExpiration(
                blackScholesInput.isCall,
                blackScholesInput.spotPrice,
                blackScholesInput.strikePrice,
                blackScholesInput.volatility,
                blackScholesInput.daysToExpiration,
                blackScholesInput.interestRate,
                blackScholesInput.dividendYield
            ));
    }

    public PositionEntry getPositionEntry() {
        return positionEntry;
    }

    public boolean isValid() {
        // Both the underlying and beta quotes must be present and loaded; if either is missing or
        // unloaded, calculatePlAtTarget returns the running sum untouched.
        boolean quoteFail = null == underlyingQuote || !underlyingQuote.isLoaded()
            || null == betaQuote || !betaQuote.isLoaded();

        return !quoteFail && positionEntry.isValid();
    }

    public boolean shouldUseSpyForBeta() {
        return !underlyingQuote.getSecurity().equals(betaQuote.getSecurity());
    }

    public boolean evaluatingAtExpiration() {
        final Date expirationDate = positionEntry.getExpirationDate();
        // An expiration before the target, or on the same calendar day, counts as expired, e.g. an
        // option expiring on the target day is valued through GainCalculator rather than by
        // Black-Scholes.
        return expirationDate.before(targetDateForward)
            || DateUtil.isSameDay(targetDateForward, expirationDate);
    }

    public Cost calculatePlAtTarget(double target) {
        final CostBuilder result = calculatePlAtTarget(new CostBuilder(), target);
        // The builder overload can return null when Black-Scholes pricing fails, and that is
        // passed through as a null Cost.
        return null == result ? null : result.toCost();
    }

    public CostBuilder calculatePlAtTarget(CostBuilder sum, double target) {
        if (!isValid()) {
            return sum;
        }

        final double adjustedTarget;
        // When the securities differ, the target is projected through PopUtil using the beta, the
        // underlying's last price and the beta quote's last price before any pricing.
        if (shouldUseSpyForBeta()) {
            double beta = PopUtil.getBeta(underlyingQuote, betaQuote.getBeta());
            adjustedTarget = PopUtil.projectPriceByBeta(underlyingQuote.getLast(), beta, betaQuote.getLast(), target);
        }
        else {
            adjustedTarget = target;
        }

        // A projected target that NumberUtil.isReal rejects leaves the sum unchanged.
        if (!NumberUtil.isReal(adjustedTarget)) {
            return sum;
        }

        if (positionEntry.getAssetType().isOptionLike()) {
            return calculateOptionPlAtTarget(sum, adjustedTarget);
        }

        if (positionEntry.getAssetType().isUnderlyingLike()) {
            return calculateStockPlAtTarget(sum, adjustedTarget);
        }

        // Asset types that are neither option-like nor underlying-like are not priced; the
        // exception names the type.
        throw new RuntimeException("Unknown position type: " + positionEntry.getAssetType().name());
    }

    private CostBuilder calculateStockPlAtTarget(CostBuilder sum, double target) {
        return GainCalculator.calculate(sum, positionEntry, positionEntry.getCost(), target, notionalMultiplier);
    }

    private CostBuilder calculateOptionPlAtTarget(CostBuilder sum, double target) {
        if (evaluatingAtExpiration()) {
            return GainCalculator.calculate(sum, positionEntry, positionEntry.getCost(), target, notionalMultiplier);
        }

        return blackScholesPlAtTarget(sum, target);
    }

    /**
     * Takes time in epoch milliseconds, as the constructor passes Date.getTime(); returns null
     * whenever Black-Scholes would not apply. Volatility comes from the volatility index lookup on
     * the underlying quote, and dividend yield from the underlying quote.
     */
    public OptionPricingInputs buildOptionPricingInputs(long now) {
        Security security = getSecurity();

        if (null == underlyingQuote
            || null == security
            || !positionEntry.isOptionLike()
            || evaluatingAtExpiration()
        ) {
            return null;
        }

        final OptionPricingInputs input = SecurityUtil.asOptionPricingInputs(security, now);
        input.volatility = OptionUtil.lookupVolatilityIndex(underlyingQuote, security);
        input.dividendYield = underlyingQuote.getDividendYield();

        return input;
    }

    @Deprecated // Use OptionPricingInputs
    public BlackScholes.Input buildBlackScholesInput(long now) {
        Security security = getSecurity();

        if (null == underlyingQuote
            || null == security
            || !positionEntry.isOptionLike()
            || evaluatingAtExpiration()
        ) {
            return null;
        }

        final BlackScholes.Input blackScholesInput = SecurityUtil.asBlackScholesInput(security, now);
        // Only volatility is filled from the quote here; unlike buildOptionPricingInputs, no
        // dividend yield is set on the result.
        blackScholesInput.volatility = OptionUtil.lookupVolatilityIndex(underlyingQuote, security).getDecimal();

        return blackScholesInput;
    }

    private Security getSecurity() {
        return positionEntry.getSecurity();
    }

    public CostBuilder blackScholesPlAtTarget(CostBuilder sum, double target) {
        // Returns null, not the sum, when no inputs exist or the model yields NaN; callers of the
        // builder overload must handle that.
        if (null == optionPricingInputs) {
            return null;
        }

        // Mutates the stored inputs object, including one supplied to the constructor, so each
        // call overwrites the previous spot.
        optionPricingInputs.spotPrice = target;

        double theoreticalValue = OptionPricingMathModel.BLACK_SCHOLES.theoreticalPrice(optionPricingInputs);

        if (Double.isNaN(theoreticalValue)) {
            return null;
        }

        double perItemGain = theoreticalValue - positionEntry.getAveragePrice();
        CostEffect costEffect = positionEntry.getCloseCostEffect();

        if (costEffect == CostEffect.NO_COST) {
            return sum;
        }

        // The gain is kept non-negative by flipping the close cost effect instead, e.g. a
        // theoretical 2.50 against an average price of 3.00 gives 0.50 with the opposite effect.
        if (perItemGain < 0) {
            perItemGain = -perItemGain;
            costEffect = costEffect.getOpposite();
        }

        // Scales the per-unit gain by the deliverable quantity and the notional multiplier before
        // adding it to the running sum.
        return sum.adjust(Cost.create(perItemGain, costEffect)
            .multiply(positionEntry.getDeliverableQuantity())
            .multiply(notionalMultiplier));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PositionEntryPopCalculator{");
        sb.append("positionEntry=").append(positionEntry.getSecurity()).append("[").append(positionEntry.getQuantity()).append("]");
        sb.append('}');
        return sb.toString();
    }
}
