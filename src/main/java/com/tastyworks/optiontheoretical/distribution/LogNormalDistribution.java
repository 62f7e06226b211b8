/*
 * A thin wrapper that exposes only the cumulative probability of a commons-math log-normal
 * distribution and its inverse. The scale and shape are fixed for the object's life.
 */
package com.tastyworks.optiontheoretical.distribution;

/**
 * Log-normal distribution of prices, backed by commons-math. The scale is the log of the centre
 * price and the shape is the time-adjusted volatility, sigma sqrt T.
 */
public class LogNormalDistribution {
    /**
     * Fixed at construction; the wrapper has no setters.
     */
    private final org.apache.commons.math3.distribution.LogNormalDistribution distribution;

    /**
     * The shape must be positive.
     */
    public LogNormalDistribution(double scale, double shape) {
        // No random generator: the distribution is never sampled.
        this.distribution = new org.apache.commons.math3.distribution.LogNormalDistribution(null, scale, shape);
    }

    /**
     * Probability that the price ends at or below x.
     */
    public double cumulativeProbability(double x) {
        // For example, scale ln(100) and shape 0.2 give 0.5 at x = 100, the median.
        return distribution.cumulativeProbability(x);
    }

    /**
     * The price at or below which the price ends with probability p.
     */
    public double inverseCumulativeProbability(double p) {
        // Inverse of cumulativeProbability: p = 0.5 returns e raised to the scale, and
        // commons-math rejects p outside 0 to 1.
        return distribution.inverseCumulativeProbability(p);
    }
}
