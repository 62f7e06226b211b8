/*
 * Read-only view of per-option statistics: three probabilities, extrinsic and theoretical value,
 * and two in-the-money flags.
 */
package com.cylania.trade.model.option;

import com.cylania.boule.Key;

import tasty.common.Percent;

public interface OptionStatistics {

    /**
     * One key per getter below, typed as Key so each statistic can be named as a property.
     */
    enum Property implements Key {
        probabilityOfInTheMoney,
        probabilityOfOutTheMoney,
        probabilityOfTouching,
        extrinsic,
        theoreticalPrice,
        isInTheMoney,
        isInTheMoneyDanger,
    }

    Percent getProbabilityOfInTheMoney();

    Percent getProbabilityOfOutTheMoney();

    Percent getProbabilityOfTouching();

    double getExtrinsic();

    double getTheoreticalPrice();

    boolean isInTheMoney();

    boolean isInTheMoneyDanger();

}
