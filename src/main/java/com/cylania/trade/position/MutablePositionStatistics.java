/*
 * Adds write access to position statistics, with a setter for each derived cost, value, gain,
 * greek, beta, margin and day-count figure, plus pop and its inputs. The only code is
 * setPopResult, which splits one computed result tuple into the two pop setters, so a caller
 * holding a service result needs a single call.
 */
package com.cylania.trade.position;

import androidx.annotation.NonNull;

import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;

import java.util.Date;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.Tuple;

public interface MutablePositionStatistics extends PositionStatistics {

    void setPop(Percent numberPercent);
    void setPopInputs(PortfolioPopService.Inputs popInputs);
    /**
     * Calls setPop with the tuple's first element and then setPopInputs with its second; a null
     * tuple fails on getFirst before either setter runs.
     */
    default void setPopResult(Tuple<Percent, PortfolioPopService.Inputs> results) {
        setPop(results.getFirst());
        setPopInputs(results.getSecond());
    }

    void setExtrinsicValue(Cost extrinsicValue);

    @Deprecated
    void setNotable(boolean notable);
    void setUpcomingEarnings(boolean upcomingEarnings);
    void setInTheMoney(boolean inTheMoney);
    void setInTheMoneyDanger(boolean inTheMoneyDanger);
    void setCost(Cost cost);
    void setYearlyCost(Cost cost);
    void setDailyCost(Cost cost);
    void setCostPerQuantity(Cost costPerQuantity);
    void setYearlyCostPerQuantity(Cost costPerQuantity);
    void setDailyCostPerQuantity(Cost costPerQuantity);

    void setCurrentValue(Cost currentValue);
    void setCurrentValuePerQuantity(Cost currentValuePerQuantity);

    void setRealizedGain(Cost realizedGain);
    void setGainPerQuantity(Cost gainPerQuantity);

    void setDayGain(Cost dayGain);
    void setDayGainPerQuantity(Cost dayGainPerQuantity);
    void setUnrealizedDayGain(Cost unrealizedDayGain);
    void setRealizedDayGain(Cost realizedDayGain);
    /**
     * Realized day gain and realized today each have a date setter apart from the value setter, so
     * a caller updating one should set both.
     */
    void setRealizedDayGainDate(Date realizedDayGainDate);
    void setRealizedToday(Cost realizedToday);
    void setRealizedTodayDate(Date realizedTodayDate);

    /**
     * Each greek has a net setter and a per-quantity setter, and nothing here keeps the two
     * consistent, so callers must set both.
     */
    void setDeltaNet(double deltaNet);
    void setDeltaPerQuantity(double deltaPerQuantity);
    void setThetaNet(double thetaNet);
    void setThetaPerQuantity(double thetaPerQuantity);
    void setGammaNet(double gammaNet);
    void setGammaPerQuantity(double gammaPerQuantity);
    void setVegaNet(double vegaNet);
    void setVegaPerQuantity(double vegaPerQuantity);
    
    void setCommissions(Cost commissions);
    void setFees(Cost fees);
    
    void setBeta(double beta);
    void setBetaWeight(double betaWeight);
    void setBetaWeightedDeltaNet(double betaWeightedDeltaNet);

    /**
     * The deliverable quantity is marked non-null, unlike the other object-typed setters in this
     * interface.
     */
    void setDeliverableQuantity(@NonNull Quantity deliverableQuantity);
    void setFuturesContractDetails(FuturesContract futuresContractDetails);
    
    void setMarginRequirement(Cost marginRequirement);
    void setDaysToExpiration(int daysToExpiration);
    void setDaysSinceCreated(int daysSinceCreated);
}
