/*
 * Plain mutable holder for the option statistics, with no validation or change notification;
 * OptionStatisticsCalculator builds one per option and returns it through the read-only interface.
 */
package com.cylania.trade.model.option;

import tasty.common.Percent;

public class SimpleOptionStatistics implements MutableOptionStatistics {

    /**
     * The Percent fields stay null until set, so a reader of an unfilled holder gets null rather
     * than zero.
     */
    private Percent probabilityOfInTheMoney;
    private Percent probabilityOfOutTheMoney;
    private Percent probabilityOfTouching;
    /**
     * Numeric and flag fields start at 0.0 and false, which a reader cannot tell apart from a
     * computed zero or a real false.
     */
    private double extrinsic;
    private double theoreticalPrice;
    private boolean inTheMoney;
    private boolean inTheMoneyDanger;

    @Override
    public Percent getProbabilityOfInTheMoney() {
        return probabilityOfInTheMoney;
    }

    @Override
    public void setProbabilityOfInTheMoney(Percent probabilityOfInTheMoney) {
        this.probabilityOfInTheMoney = probabilityOfInTheMoney;
    }

    @Override
    public Percent getProbabilityOfOutTheMoney() {
        return probabilityOfOutTheMoney;
    }

    @Override
    public void setProbabilityOfOutTheMoney(Percent probabilityOfOutTheMoney) {
        this.probabilityOfOutTheMoney = probabilityOfOutTheMoney;
    }

    @Override
    public Percent getProbabilityOfTouching() {
        return probabilityOfTouching;
    }

    @Override
    public void setProbabilityOfTouching(Percent probabilityOfTouching) {
        this.probabilityOfTouching = probabilityOfTouching;
    }

    @Override
    public double getExtrinsic() {
        return extrinsic;
    }

    @Override
    public void setExtrinsic(double extrinsic) {
        this.extrinsic = extrinsic;
    }

    @Override
    public double getTheoreticalPrice() {
        return theoreticalPrice;
    }

    /**
     * Stores whatever value is given; nothing here checks for NaN or range.
     */
    @Override
    public void setTheoreticalPrice(double theoreticalPrice) {
        this.theoreticalPrice = theoreticalPrice;
    }

    @Override
    public boolean isInTheMoney() {
        return inTheMoney;
    }

    @Override
    public void setInTheMoney(boolean inTheMoney) {
        this.inTheMoney = inTheMoney;
    }

    @Override
    public boolean isInTheMoneyDanger() {
        return inTheMoneyDanger;
    }

    @Override
    public void setInTheMoneyDanger(boolean inTheMoneyDanger) {
        this.inTheMoneyDanger = inTheMoneyDanger;
    }
}
