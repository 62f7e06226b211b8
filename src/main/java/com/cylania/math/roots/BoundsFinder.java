package com.cylania.math.roots;

import com.cylania.math.util.Equation;
import com.cylania.util.DoubleBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tasty.common.util.NumberUtil;

/**
 * Utility class to automatically find bounds of an equation within certain
 * points.
 *
 */
public final class BoundsFinder {

    /**
     * Describes the two ends of a bound in a curve, as well as the extreme
     * value the curve reaches within the bound.
     */
    public static class Bound {

        private final double left;
        private final double right;
        private final double extreme;

        public Bound(double left, double right, double extreme) {
            this.left = left;
            this.right = right;
            this.extreme = extreme;
        }

        public double getLeft() {
            return left;
        }

        public double getRight() {
            return right;
        }

        public double getExtreme() {
            return extreme;
        }

    }

    /**
     * Represents the result of a bound finder search.
     */
    public static class Result {

        private final double minBound;
        private final double maxBound;
        private final DoubleBuffer extremes;
        private final DoubleBuffer roots;

        public Result(double minBound, double maxBound) {
            this.minBound = minBound;
            this.maxBound = maxBound;
            this.extremes = new DoubleBuffer();
            this.roots = new DoubleBuffer();
        }

        public double getMinBound() {
            return minBound;
        }

        public double getMaxBound() {
            return maxBound;
        }

        public DoubleBuffer getExtremes() {
            return extremes;
        }

        public DoubleBuffer getRoots() {
            return roots;
        }

        /**
         * Get a list of bounds given the roots found and their respective
         * extremes. In some cases, there will just be one bound, and for that
         * there will be no separate extreme.
         *
         * @return list of bounds found
         */
        public List<Bound> getBounds() {
            // if there are no extremes, there is only one bound with a zero
            // extreme.
            if (this.extremes.isEmpty()) {
                // findBounds always adds a final extreme, so an empty list only occurs for a
                // Result filled some other way.
                return Collections.singletonList(new Bound(minBound, maxBound, 0));
            }

            // if there are no roots but 1 extreme, then return the single
            // undulating bound
            if (1 == this.extremes.size()) {
                // A single extreme means no root was recorded, so the whole range is one bound.
                return Collections.singletonList(new Bound(minBound, maxBound, this.extremes.get(0)));
            }

            int rootsLength = roots.size();

            // else, gather up the bounds - there should be N roots and N+1
            // extremes corresponding to those roots, all sandwiched between the
            // min and max bounds
            List<Bound> bounds = new ArrayList<>(extremes.size());
            // With N roots and N+1 extremes, bound i runs from root i-1 to root i, with the range
            // ends used at both sides. E.g. roots [2, 5] over [0, 10] give [0, 2], [2, 5] and [5,
            // 10].
            for (int i = 0; i < extremes.size(); i++) {
                double extreme = extremes.get(i);
                Bound bound;
                // the last extreme has no root to its right, so it ends at
                // the max bound.
                if (0 == i) { // min bound case
                    bound = new Bound(minBound, roots.get(i), extreme);
                } else if (i >= rootsLength) { // max bound case
                    bound = new Bound(roots.get(i - 1), maxBound, extreme);
                } else {
                    // middle bound case
                    bound = new Bound(roots.get(i - 1), roots.get(i), extreme);
                }
                bounds.add(bound);
            }
            return Collections.unmodifiableList(bounds);
        }

    }

    /**
     * Try to find bounds, given a root finder, equation, and a set of settings
     * dictating the bounds.
     *
     * @param rootFinder functional root finder
     * @param equation equation for which to find bounds found
     * @param minBound min bound youd like to scale
     * @param maxBound max bound youd like to scale
     * @param errorTolerance tolerance to roots, and distances between bounds
     * when scanning
     * @param maxSteps maximum number of steps for this scan to take
     * @return the result of this operation. If the errorTolerance is too small
     * for the range, the number of scan steps is capped at maxSteps.
     */
    public static Result findBounds(RootFinder rootFinder, Equation equation, double minBound, double maxBound, double errorTolerance, int maxSteps) {
        Result result = new Result(minBound, maxBound);
        DoubleBuffer extremes = result.getExtremes();
        DoubleBuffer roots = result.getRoots();
        // first, get all of the intersections
        double width = maxBound - minBound;
        // Steps is the width over the tolerance, rounded up and then capped. E.g. width 10 with
        // tolerance 0.01 gives 1000 steps, and with maxSteps 500 the spacing widens to 0.02. A
        // zero width gives no steps. A zero tolerance divides to infinity, which the int cast
        // turns into Integer.MAX_VALUE before the cap.
        int expectedSteps = (int) Math.ceil(width / errorTolerance);
        int steps = Math.min(expectedSteps, maxSteps);
        double x0 = minBound;
        double y0 = equation.apply(x0);
        double extreme = y0;
        // see if "x" is itself a root, and if so add it in
        if (NumberUtil.isZero(y0)) {
            extremes.add(extreme);
            roots.add(x0);
        }

        for (int i = 1; i <= steps; i++) {
            // Each x is computed from i rather than accumulated, so rounding does not drift and
            // the last step lands on maxBound.
            double x1 = (width * i) / steps + minBound;
            double y1 = equation.apply(x1);

            // if the next point is a root, or if there is a change in sign,
            // there was an intersection somewhere along here.
            if (0 == y1) {
                roots.add(x1);
                extremes.add(extreme);
                extreme = 0;
            } else if ((y0 * y1) < 0) {
                double root = rootFinder.findRoot(equation, x0, x1, errorTolerance);
                if (root >= x0 && root <= x1 && !roots.contains(root)) {
                    roots.add(root);
                    extremes.add(extreme);
                    extreme = 0;
                }
            }
            // The extreme is the sampled value of largest magnitude since the last root, and its
            // sign is kept.
            if (Math.abs(y1) > Math.abs(extreme)) {
                extreme = y1;
            }
            x0 = x1;
            y0 = y1;
        }
        // Closes the last bound, leaving exactly one more extreme than roots.
        extremes.add(extreme);
        return result;
    }

}
