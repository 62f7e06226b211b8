/*
 * Holds stateless Computer lambdas that derive cost, value and gain figures for a position entry
 * or its statistics, plus factory methods that choose a variant by the security's asset type.
 * Futures, futures options and everything else can each get their own computer, and a null
 * security falls back to the default. Many computers read figures that other computers produce,
 * such as getGain, getDayGain or getCurrentValue, so those values must be available on the source
 * first. computeExtrinsicRateOfReturn turns extrinsic value and margin into an annualized percent.
 */
package com.cylania.trade.position;

import com.cylania.boule.computed.Computer;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.PositionUtil;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

public final class PositionComputers {
    private PositionComputers() {
    }

    /**
     * Passes the default computer as the futures-options choice, so for yearly cost, daily cost,
     * day gain and daily cost per quantity a futures option is handled like a stock or equity
     * option.
     */
    private static <R, S> Computer<R, S> computerForSecurity(Security security, Computer<R, S> defaultComputer, Computer<R, S> futuresComputer) {
        return computerForSecurity(security, defaultComputer, futuresComputer, defaultComputer);
    }

    private static <R, S> Computer<R, S> computerForSecurity(Security security, Computer<R, S> defaultComputer, Computer<R, S> futuresComputer, Computer<R, S> futuresOptionsComputer) {
        if (null == security) {
            return defaultComputer;
        }

        // Futures is tested before futures option, so an asset type reporting both would get the
        // futures computer.
        if (security.getAssetType().isFutures()) {
            return futuresComputer;
        }
        else if (security.getAssetType().isFuturesOption()) {
            return futuresOptionsComputer;
        }
        else {
            return defaultComputer;
        }
    }

    /**
     * Cost is the only factory here with a separate futures-option computer.
     */
    public static Computer<Cost, PositionEntry> costComputer(Security security) {
        return computerForSecurity(security, COST_COMPUTER, FUTURES_COST_COMPUTER, FUTURES_OPTION_COST_COMPUTER);
    }

    public static Computer<Cost, PositionEntry> yearlyCostComputer(Security security) {
        return computerForSecurity(security, YEARLY_COST_COMPUTER, FUTURES_YEARLY_COST_COMPUTER);
    }

    public static Computer<Cost, PositionEntry> dailyCostComputer(Security security) {
        return computerForSecurity(security, DAILY_COST_COMPUTER, FUTURES_DAILY_COST_COMPUTER);
    }

    public static Computer<Cost, PositionEntry> dayGainComputer(Security security) {
        return computerForSecurity(security, DAY_GAIN_COMPUTER, FUTURES_DAY_GAIN_COMPUTER);
    }
    
    public static Computer<Cost, PositionEntry> dailyCostPerQuantityComputer(Security security) {
        return computerForSecurity(security, DAILY_COST_PER_QUANTITY_COMPUTER, FUTURES_DAILY_COST_PER_QUANTITY_COMPUTER);
    }

    /**
     * Cost per quantity times deliverable quantity; for example 2.50 per unit with a deliverable
     * quantity of 100 gives 250.
     */
    public static final Computer<Cost, PositionEntry> COST_COMPUTER = (src) ->
            src.getCostPerQuantity().multiply(src.getDeliverableQuantity());

    public static final Computer<Cost, PositionEntry> YEARLY_COST_COMPUTER = (src) ->
            src.getYearlyCostPerQuantity().multiply(src.getDeliverableQuantity());
    
    public static final Computer<Cost, PositionEntry> DAILY_COST_COMPUTER = (src) ->
            src.getDailyCostPerQuantity().multiply(src.getDeliverableQuantity());

    /**
     * Futures have no cost figure: this returns null, and the yearly and daily futures cost
     * computers below reuse it.
     */
    public static final Computer<Cost, PositionEntry> FUTURES_COST_COMPUTER = (src) -> null;

    /**
     * Uses the raw quantity times the notional multiplier rather than the deliverable quantity;
     * for example an average price of 3, a multiplier of 50 and a quantity of 2 give 300.
     */
    public static final Computer<Cost, PositionEntry> FUTURES_OPTION_COST_COMPUTER = (src) -> {
        if (!PositionUtil.isValid(src)) {
            return Cost.ZERO;
        }

        return Cost.create(src.getAveragePrice(), src.getCostEffect())
                .multiply(src.getNotionalMultiplier().multiply(src.getQuantity()));
    };

    public static final Computer<Cost, PositionEntry> FUTURES_YEARLY_COST_COMPUTER = FUTURES_COST_COMPUTER;

    public static final Computer<Cost, PositionEntry> FUTURES_DAILY_COST_COMPUTER = FUTURES_COST_COMPUTER;

    /**
     * NO_COST entries yield zero; otherwise the average price keeps the entry's cost effect and,
     * unlike the yearly and daily variants, no notional multiplier is applied.
     */
    public static final Computer<Cost, PositionEntry> COST_PER_QUANTITY_COMPUTER = (src) -> {
        if (src.getCostEffect() == CostEffect.NO_COST) {
            return Cost.ZERO;
        }

        return Cost.create(src.getAveragePrice(), src.getCostEffect());
    };

    /**
     * Uses the average yearly market close price scaled by the notional multiplier; NO_COST
     * entries yield zero.
     */
    public static final Computer<Cost, PositionEntry> YEARLY_COST_PER_QUANTITY_COMPUTER = (src) -> {
        if (src.getCostEffect() == CostEffect.NO_COST) {
            return Cost.ZERO;
        }

        return Cost.create(src.getAverageYearlyMarketClosePrice(), src.getCostEffect()).multiply(src.getNotionalMultiplier());
    };

    /**
     * Guards with PositionUtil.isValid instead of the NO_COST check used by the two computers
     * above.
     */
    public static final Computer<Cost, PositionEntry> DAILY_COST_PER_QUANTITY_COMPUTER = (src) -> {
        if (!PositionUtil.isValid(src)) {
            return Cost.ZERO;
        }

        return Cost.create(src.getAverageDailyMarketClosePrice(), src.getCostEffect()).multiply(src.getNotionalMultiplier());
    };

    /**
     * Uses the raw close price with no multiplier, and returns zero when the entry is invalid, the
     * close price is not a valid number, or the entry has NO_COST.
     */
    public static final Computer<Cost, PositionEntry> FUTURES_DAILY_COST_PER_QUANTITY_COMPUTER = (src) -> {
        if (!PositionUtil.isValid(src)) {
            return Cost.ZERO;
        }

        double closePrice = src.getClosePrice();
        CostEffect costEffect = src.getCostEffect();
        if (!NumberUtil.isValid(closePrice) || costEffect == CostEffect.NO_COST) {
            return Cost.ZERO;
        }

        return Cost.create(closePrice, costEffect);
    };

    /**
     * Reads the already derived gain and divides it by the deliverable quantity through
     * safeDivide.
     */
    public static final Computer<Cost, PositionEntry> GAIN_PER_QUANTITY_COMPUTER = (src) ->
            src.getGain().safeDivide(src.getDeliverableQuantity());

    /**
     * Day gain is the unrealized day gain adjusted by the realized day gain; when the unrealized
     * part is null the result is null, and futures reuse this computer.
     */
    public static final Computer<Cost, PositionEntry> DAY_GAIN_COMPUTER = (src) -> {
        Cost unrealizedDayGain = src.getUnrealizedDayGain();
        if (null == unrealizedDayGain) {
            return null;
        }
        
        return unrealizedDayGain.adjust(src.getRealizedDayGain());
    };

    public static final Computer<Cost, PositionEntry> FUTURES_DAY_GAIN_COMPUTER = DAY_GAIN_COMPUTER;

    public static final Computer<Cost, PositionEntry> DAY_GAIN_PER_QUANTITY_COMPUTER = (src) ->
            src.getDayGain().safeDivide(src.getDeliverableQuantity());

    /**
     * Unrealized day gain is the current value adjusted by the daily cost, so it requires a
     * non-null current value.
     */
    public static final Computer<Cost, PositionEntry> UNREALIZED_DAY_GAIN_COMPUTER = (src) -> {
        Cost currentValue = src.getCurrentValue();
        Cost gain = currentValue.adjust(src.getDailyCost());
        return gain;
    };
    
    /**
     * For futures, the unrealized day gain comes from PositionUtil.calcCurrentValueFutures with
     * the deliverable quantity instead of from a daily cost.
     */
    public static final Computer<Cost, PositionEntry> FUTURES_UNREALIZED_DAY_GAIN_COMPUTER = (src) ->
            PositionUtil.calcCurrentValueFutures(src, src.getDeliverableQuantity());

    /**
     * Close value is the close price as a cost times the deliverable quantity.
     */
    public static final Computer<Cost, PositionEntry> CLOSE_VALUE_COMPUTER = (src) -> src.getClosePriceCost().multiply(src.getDeliverableQuantity());
    
    /**
     * Divides the current value by deliverable quantity times notional multiplier, so the result
     * is per unit of underlying; a null current value gives null.
     */
    public static final Computer<Cost, PositionEntry> CURRENT_VALUE_PER_QUANTITY_COMPUTER = (src) -> {
        if (src.getCurrentValue() == null) {
            return null;
        }

        return src.getCurrentValue().safeDivide(src.getDeliverableQuantity().multiply(src.getNotionalMultiplier()));
    };
    
    /**
     * For futures, the per-quantity current value is the last price itself, or zero when the last
     * price is not a valid number.
     */
    public static final Computer<Cost, PositionEntry> FUTURES_CURRENT_VALUE_PER_QUANTITY_COMPUTER = (src) -> {
        double lastPrice = src.getLastPrice();
        if (!NumberUtil.isValid(lastPrice)) {
            return Cost.ZERO;
        }

        //assume that the cost effect of the current value is the opposite of the current position
        if (src.isCredit()) {
            return Cost.debit(lastPrice);
        }
        else {
            return Cost.credit(lastPrice);
        }
    };
    
    /**
     * Year gain adds the realized gain to the unrealized year gain, and is null while the
     * unrealized year gain is null.
     */
    public static final Computer<Cost, BouleablePositionStatistics> YEAR_GAIN_COMPUTER = (src) -> {
        Cost unrealizedYearGain = src.getUnrealizedYearGain();
        if (null == unrealizedYearGain) {
            return null;
        }

        return src.getRealizedGain().adjust(unrealizedYearGain);
    };

    /**
     * Gain is the current value adjusted by the cost; with no current value it is null rather than
     * zero.
     */
    public static final Computer<Cost, BouleablePositionStatistics> GAIN_COMPUTER = (src) -> {
        if (null == src.getCurrentValue()) {
            return null;
        }
        
        return src.getCurrentValue().adjust(src.getCost());
    };

    /**
     * Same as the gain computer, but it uses the yearly cost in place of the cost.
     */
    public static final Computer<Cost, BouleablePositionStatistics> UNREALIZED_YEAR_GAIN_COMPUTER = (src) -> {
        if (null == src.getCurrentValue()) {
            return null;
        }

        return src.getCurrentValue().adjust(src.getYearlyCost());
    };

    /**
     * Works per quantity: current value per quantity adjusted by cost per quantity, then scaled by
     * deliverable quantity times notional multiplier, for example a per-unit gain of 2 times 1
     * times 50 gives 100. It has no null guard, and futures reuse it for the unrealized year gain.
     */
    public static final Computer<Cost, BouleablePositionStatistics> FUTURES_GAIN_COMPUTER = (src) -> {
        Cost gainPerQty = src.getCurrentValuePerQuantity().adjust(src.getCostPerQuantity());
        return gainPerQty.multiply(src.getDeliverableQuantity().multiply(src.getNotionalMultiplier()));
    };

    public static final Computer<Cost, BouleablePositionStatistics> FUTURES_UNREALIZED_YEAR_GAIN_COMPUTER = FUTURES_GAIN_COMPUTER;

    /**
     * Returns NaN when the extrinsic value or margin is missing or the margin is zero. A debit
     * extrinsic value counts as negative, and the value is annualized by 365 over days to
     * expiration, then divided by the margin. For example a credit of 10, 73 days and a margin of
     * 1000 give 10 times 5, which is 50, over 1000, or the decimal 0.05.
     */
    public static Percent computeExtrinsicRateOfReturn(PositionStatistics source) {
        if (null == source.getExtrinsicValue() || null == source.getMarginRequirement() || source.getMarginRequirement().isZero()) {
            return Percent.NaN;
        }

        Cost extrinsicValue = source.getExtrinsicValue();
        double numericValue = extrinsicValue.isDebit() ? -extrinsicValue.getValue() : extrinsicValue.getValue();

        double daysToExpiration = source.getDaysToExpiration();
        // Fewer than one day, or the Integer.MAX_VALUE marker, is treated as half a day, so with a
        // zero day count the annualizing factor is 730 instead of a division by zero.
        double effectiveDte = (daysToExpiration < 1d || daysToExpiration == Integer.MAX_VALUE) ? .5 : daysToExpiration;
        double timeAdjExtrinsicVal = numericValue * (365d / effectiveDte);

        return Percent.fromDecimal(timeAdjExtrinsicVal / source.getMarginRequirement().getValue());
    }
}
