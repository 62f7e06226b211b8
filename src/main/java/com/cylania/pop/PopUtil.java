/*
 * Holds static helpers for beta weighting: a beta ratio with zero guards, a choice between the
 * last option's expiration and a forward date, and projection of an underlying's price from a move
 * in a beta reference price. The single enum constant only serves as a holder; callers use the
 * static methods directly.
 */
package com.cylania.pop;

import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.pricestep.PriceStepConfig;

import java.util.Date;

import tasty.common.util.NumberUtil;

public enum PopUtil
{
    $;

    /**
     * Returned by getBeta when the underlying reports a zero beta.
     */
    public static final double BETA_PLACEHOLDER=1.0;

    /**
     * Divides the underlying's beta by betaVal, for example 1.5/0.5 = 3.0. A zero betaVal returns
     * the underlying beta unchanged, which avoids dividing by zero.
     */
    public static double getBeta(UnderlyingQuote underlyingQuote,double betaVal)
    {
        double underlyingBeta=underlyingQuote.getBeta();
        if(NumberUtil.isZero(underlyingBeta))
            return BETA_PLACEHOLDER;
        else if(NumberUtil.isZero(betaVal))
            return underlyingBeta;
        else
            return underlyingBeta/betaVal;
    }

    /**
     * Expiration of the last expiring option, or forwardDate when there is no such option.
     */
    public static Date getFurthestExpiration(SecurityEntry lastExpiringOption,Date forwardDate)
    {
        return null==lastExpiringOption ? forwardDate : lastExpiringOption.getExpirationDate();
    }

    /**
     * Same projection with no price-step config, so the only floor applied is 0.001.
     */
    public static double projectPriceByBeta(double underlyingLast,double underlyingBeta,
                                            double betaLast,double betaTarget)
    {
        return projectPriceByBeta(underlyingLast,underlyingBeta,betaLast,betaTarget,null);
    }

    public static double projectPriceByBeta(double underlyingLast,double underlyingBeta,
                                            double betaLast,double betaTarget,PriceStepConfig priceStepConfig)
    {
        // Example: betaLast 400 and betaTarget 420 give a change of 0.05. With underlyingLast 100
        // and beta 1.2 the target is 100*(1+0.06) = 106.
        double betaPercentChange=betaTarget/betaLast-1;
        double targetSpotPrice=underlyingLast*(1+underlyingBeta*betaPercentChange);

        if(null==priceStepConfig)
        {
            // The 0.001 floor keeps the result positive when a large move times beta would drive
            // the price to zero or below.
            return Math.max(targetSpotPrice,0.001);
        }
        else
        {
            // Prices under the config's lowest price are clamped to it before any step rounding.
            if(targetSpotPrice<priceStepConfig.getLowestPrice())
                return priceStepConfig.getLowestPrice();

            // True exactly when beta and the change have opposite signs, which means the projected
            // price is below underlyingLast; zero beta or zero change gives false.
            boolean roundDown=(underlyingBeta<0 && betaPercentChange>0) ||
                    (underlyingBeta>0 && betaPercentChange<0);
            return priceStepConfig.normalizeStep(targetSpotPrice,roundDown);
        }
    }
}
