/*
 * Declares a read-only view of one position's figures: money amounts as Cost, ratios as Percent,
 * and Greeks and beta values as plain doubles, with most figures offered both in total and per
 * quantity. Implementers supply nearly every getter. Only expiration date, days since creation and
 * extrinsic rate of return have defaults, and the expiration date is derived from the security.
 * Property supplies one key constant per property name.
 */
package com.cylania.trade.position;

import androidx.annotation.NonNull;

import com.cylania.boule.Key;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.Security;

import java.util.Date;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.Percent;
import tasty.common.Quantity;

public interface PositionStatistics {
    /**
     * Integer.MAX_VALUE serves as a sentinel, so it sorts after every real day count in an
     * ascending order.
     */
    int INVALID_DAYS_TO_EXPIRATION = Integer.MAX_VALUE;

    Security getSecurity();
    Security getUnderlyingSecurity();

    Percent getPop();

    PortfolioPopService.Inputs getPopInputs();

    Cost getExtrinsicValue();

    @Deprecated
    boolean isNotable();
    boolean hasUpcomingEarnings();

    Cost getCost();
    Cost getYearlyCost();
    Cost getDailyCost();
    Cost getCostPerQuantity();
    Cost getYearlyCostPerQuantity();
    Cost getDailyCostPerQuantity();

    Cost getCurrentValue();
    Cost getCurrentValuePerQuantity();

    Cost getRealizedGain();
    Cost getYearGain();
    Cost getUnrealizedYearGain();
    Cost getGain();
    Cost getGainPerQuantity();
    Percent getGainChange();

    Cost getDayGain();
    Cost getDayGainPerQuantity();
    Cost getUnrealizedDayGain();
    Cost getRealizedDayGain();
    Date getRealizedDayGainDate();
    Cost getRealizedToday();
    Date getRealizedTodayDate();
    Percent getDayGainChange();

    double getDeltaNet();
    double getDeltaPerQuantity();

    double getThetaNet();
    double getThetaPerQuantity();

    double getGammaNet();
    double getGammaPerQuantity();

    double getVegaNet();
    double getVegaPerQuantity();

    /**
     * jsinterop's JsProperty exposes these two boolean accessors to JavaScript as properties
     * rather than as method calls.
     */
    @JsProperty boolean isInTheMoney();
    @JsProperty boolean isInTheMoneyDanger();

    Cost getCommissions();
    Cost getFees();

    double getBeta();
    double getBetaWeight();
    double getBetaWeightedDeltaNet();

    /**
     * Implementations must not return null here, so callers can use the quantity without a null
     * check.
     */
    @NonNull
    Quantity getDeliverableQuantity();

    FuturesContract getFuturesContractDetails();

    /**
     * A null security yields a null date instead of throwing, so callers must handle null.
     */
    default Date getExpirationDate() {
        Security security = getSecurity();
        return null == security ? null : security.getExpirationDate();
    }

    @NonNull
    Quantity getNotionalMultiplier();

    Cost getMarginRequirement();

    /**
     * The default -1 is below any real day count, which marks implementations that do not track
     * creation.
     */
    default int getDaysSinceCreated() {
        return -1;
    }

    /**
     * Returns the number of days until this position expires.
     * @return the number of days until this position expires.
     */
    int getDaysToExpiration();

    /**
     * Percent.NaN is the default for implementations that cannot compute this rate.
     */
    default Percent getExtrinsicRateOfReturn() {
        return Percent.NaN;
    }

    /**
     * Constant names match the getter names without their get or is prefix, and
     * hasUpcomingEarnings is kept whole. Security, underlyingSecurity, popInputs and
     * deliverableQuantity have no constant.
     */
    @JsType
    enum Property implements Key {
        pop,
        extrinsicValue,
        notable,
        hasUpcomingEarnings,
        cost,
        costPerQuantity,
        yearlyCost,
        yearlyCostPerQuantity,
        dailyCost,
        dailyCostPerQuantity,
        currentValue,
        currentValuePerQuantity,
        realizedGain,
        yearGain,
        unrealizedYearGain,
        gain,
        gainPerQuantity,
        gainChange,
        dayGain,
        dayGainPerQuantity,
        dayGainChange,
        realizedDayGain,
        realizedDayGainDate,
        unrealizedDayGain,
        realizedToday,
        realizedTodayDate,
        deltaNet,
        deltaPerQuantity,
        thetaNet,
        thetaPerQuantity,
        gammaNet,
        gammaPerQuantity,
        vegaNet,
        vegaPerQuantity,
        inTheMoney,
        inTheMoneyDanger,
        commissions,
        fees,
        beta,
        betaWeight,
        betaWeightedDeltaNet,
        futuresContractDetails,
        expirationDate,
        notionalMultiplier,
        marginRequirement,
        daysSinceCreated,
        daysToExpiration,
        extrinsicRateOfReturn
    }
}
