/*
 * Implements Brent's method, which narrows a root inside a bracket whose endpoints must give
 * function values of opposite sign. BoundsFinder calls it only across a detected sign change. The
 * result is NaN if an endpoint or a later trial point evaluates to NaN, or if maxSteps iterations
 * pass without convergence.
 */
package com.cylania.math.roots;

import com.cylania.math.util.Equation;
import com.tastyworks.optiontheoretical.util.Precision;

/**
 * This class provides a functional root finder that can search for a root over some range [lowerBound, upperBound] within some given tolerance.
 *
 */
public class RootFinder {
    
    public static final RootFinder DEFAULT = new RootFinder(1_000);
    
    public static final double BASE_EPS = Precision.EPSILON;
    
    private final int maxSteps;
    
    public RootFinder(int maxSteps) {
        this.maxSteps = maxSteps;
    }
    
    public double findRoot(Equation equation, double lowerBound, double upperBound, double errorTolerance) {
        // For example, an errorTolerance of 1e-6 gives 5e-7, to which a term relative to |b| is
        // added on each step.
        double halfTolerance = errorTolerance / 2.f;
        double a = lowerBound;        
        double b = upperBound;
        double c = a;
        double fa = equation.apply(a);
        double fb = equation.apply(b);
        double fc = fa;
        if (Double.isNaN(fa) || Double.isNaN(fb)) {
            return Double.NaN;
        }

        int steps = maxSteps;
        while (steps-- > 0) {
            double prevStep = (b - a);
            // Swaps the two points so that b always holds the estimate with the smaller |f|, which
            // becomes the value returned.
            if (Math.abs(fc) < Math.abs(fb)) {
                a = b;
                b = c;
                c = a;
                fa = fb;
                fb = fc;
                fc = fa;
            }
            double actualTolerance = BASE_EPS * Math.abs(b) + halfTolerance;
            double nextStep = (c - b) / 2.f;
            // Converges when half the distance to the opposite-signed point c fits within the
            // tolerance, or when b is an exact root.
            if (Math.abs(nextStep) <= actualTolerance || 0 == fb) {
                return b;
            }

            // Interpolation is tried only when the last step was large enough and it reduced |f|;
            // otherwise the bisection step above stands.
            if ((Math.abs(prevStep) >= actualTolerance) && (Math.abs(fa) > Math.abs(fb))) {
                double cb = c - b;
                double p;
                double q;
                // With only two distinct points the step is a secant estimate; with three, it uses
                // inverse quadratic interpolation.
                if (a == c) {
                    double t1 = fb / fa;
                    p = cb * t1;
                    q = 1.f - t1;
                } else {
                    q = fa / fc;
                    double t1 = fb / fc;
                    double t2 = fb / fa;
                    p = t2 * (cb * q * (q - t1) - (b - a) * (t1 - 1.f));
                    q = (q - 1.f) * (t1 - 1.f) * (t2 - 1.f);
                }

                if (p > 0) {
                    q = -q;
                } else {
                    p = -p;
                }

                // The interpolated step is accepted only if it stays within three quarters of the
                // way toward c and is smaller than half the previous step; otherwise the step
                // falls back to bisection.
                if ((p < (0.75f * cb * q - Math.abs(actualTolerance * q) / 2.f)) && (p < Math.abs(prevStep * q / 2.f))) {
                    nextStep = p / q;
                }
            }

            // Enforces a minimum step of actualTolerance so that the bracket keeps shrinking even
            // when interpolation proposes a tiny move.
            if (Math.abs(nextStep) < actualTolerance) {
                if (nextStep > 0) {
                    nextStep = actualTolerance;
                } else {
                    nextStep = -actualTolerance;
                }
            }

            a = b;
            fa = fb;
            b += nextStep;
            fb = equation.apply(b);
            if (Double.isNaN(fb)) {
                // the equation is undefined at the new point, give up.
                return Double.NaN;
            }

            // If b and c now share a sign, c is reset to the old point so that the root stays
            // bracketed between b and c.
            if ((fb > 0 && fc > 0) || (fb < 0 && fc < 0)) {
                c = a;
                fc = fa;
            }
        }
        // failure to converge
        return Double.NaN;
    }

    public int getMaxSteps() {
        return maxSteps;
    }
    
}
