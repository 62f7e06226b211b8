/*
 * Steps bond futures prices by a fixed fractional tick, such as 1/32 of a point, built directly or
 * from a base through fromBase. Increments add ticks without snapping, and decrements are floored
 * at one tick. normalizeStep snaps a price to a multiple of a step by rounding the tick count.
 */
package com.cylania.trade.util.pricestep;

import com.tastyworks.optiontheoretical.util.Precision;

import java.math.RoundingMode;

public class BondFuturesPriceStepConfig implements PriceStepConfig {

    /**
     * A base of 32 gives a tick of 0.03125.
     */
    public static BondFuturesPriceStepConfig fromBase(double base) {
        return new BondFuturesPriceStepConfig(1.0 / base);
    }

    private final double tickSize;


    public BondFuturesPriceStepConfig(double tickSize) {
        this.tickSize = tickSize;
    }

    @Override
    public double stepDownSize(double value, boolean isComplex) {
        return tickSize;
    }

    @Override
    public double stepUpSize(double value, boolean isComplex) {
        return tickSize;
    }

    @Override
    public double increment(double value, boolean isComplex) {
        return value + tickSize;
    }

    @Override
    public double increment(double value, boolean isComplex, int multiple) {
        return value + tickSize * multiple;
    }

    @Override
    public double decrement(double value, boolean isComplex) {
        return Math.max(value - tickSize, tickSize);
    }

    @Override
    public double decrement(double value, boolean isComplex, int multiple) {
        return Math.max(value - tickSize * multiple, tickSize);
    }

    @Override
    public double getStep() {
        return tickSize;
    }

    @Override
    public double getLowestPrice() {
        return tickSize;
    }

    /**
     * Divides by step, rounds the tick count UP or DOWN to a whole number and multiplies back;
     * with step 1/32, 100.1 is 3203.2 ticks and rounds down to 100.09375. lowestPrice is not
     * applied.
     */
    @Override
    public double normalizeStep(double next, double step, double lowestPrice, boolean roundUp) {
        double whole = next / step;
        double rounded = Precision.round(whole, 0, roundUp ? RoundingMode.UP : RoundingMode.DOWN);
        return rounded * step;
    }

    @Override
    public double normalizeStep(double next, boolean roundUp) {
        return normalizeStep(next, tickSize, tickSize, roundUp);
    }
}
