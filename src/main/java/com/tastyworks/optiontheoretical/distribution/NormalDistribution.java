/*
 * Wraps a commons-math normal distribution. A shared standard instance backs the static CND that
 * BlackScholes uses for N(d1) and N(d2). Other instances give densities for any mean and
 * deviation.
 */
package com.tastyworks.optiontheoretical.distribution;

/**
 * Normal distribution backed by commons-math.
 */
public class NormalDistribution {
    /**
     * The standard normal distribution, mean 0 and standard deviation 1.
     */
    public static final NormalDistribution NORM_DIST = new NormalDistribution(0, 1);

    /**
     * Fixed at construction.
     */
    private final org.apache.commons.math3.distribution.NormalDistribution distribution;

    /**
     * The standard deviation must be positive.
     */
    public NormalDistribution(double mean, double standardDeviation) {
        // No random generator: the distribution is never sampled.
        this.distribution = new org.apache.commons.math3.distribution.NormalDistribution(null, mean, standardDeviation);
    }

    /**
     * Cumulative standard normal, N(x). For example, N(0) = 0.5 and N(0.1) is about 0.5398.
     */
    public static double CND(double x) {
        // Reads the shared standard instance, so no object is created per call.
        return NORM_DIST.distribution.cumulativeProbability(x);
    }

    public double density(double x) {
        // For NORM_DIST, density(0) is 1 / sqrt(2 pi), about 0.3989.
        return distribution.density(x);
    }
}
