/*
 * Adds a setter for each value OptionStatistics exposes, so the calculator can fill one object
 * step by step and hand it back as the read-only type.
 */
package com.cylania.trade.model.option;

import tasty.common.Percent;

public interface MutableOptionStatistics extends OptionStatistics {

    void setProbabilityOfInTheMoney(Percent probabilityOfInTheMoney);

    void setProbabilityOfOutTheMoney(Percent probabilityOfOutTheMoney);

    void setProbabilityOfTouching(Percent probabilityOfTouching);

    void setExtrinsic(double extrinsic);

    void setTheoreticalPrice(double theoreticalPrice);

    void setInTheMoney(boolean inTheMoney);

    void setInTheMoneyDanger(boolean inTheMoneyDanger);

}
