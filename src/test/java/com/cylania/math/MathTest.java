/*
 * Checks the default root finder on simple functions and the bounds finder, which splits a price
 * range at the roots of a profit and loss curve and reports each piece's ends and extreme value.
 */
package com.cylania.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.math.roots.BoundsFinder;
import com.cylania.math.roots.RootFinder;
import com.cylania.math.util.Equation;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Root finding and P/L bounds.
 */
class MathTest {

    @Test
    void rootFinderFindsAKnownRoot() {
        // x*x - 2 is -2 at 0 and 2 at 2, so the one root in that range is the square root of 2.
        double root = RootFinder.DEFAULT.findRoot(x -> x * x - 2, 0, 2, 1e-9);

        assertEquals(Math.sqrt(2), root, 1e-9);
    }

    @Test
    void rootFinderGivesNaNForAnUndefinedEnd() {
        // The function is NaN at the left end, and the finder returns NaN rather than the root at
        // 1.
        assertTrue(Double.isNaN(RootFinder.DEFAULT.findRoot(x -> x == 0 ? Double.NaN : x - 1, 0, 2, 1e-9)));
    }

    @Test
    void boundsFinderSplitsAShortStraddleAtItsBreakEvens() {
        // short 100 call and short 100 put, 2.50 premium each: profit 5 at 100, break-even 95 and 105
        Equation shortCall = x -> 2.5 - Math.max(0, x - 100);
        Equation shortPut = x -> 2.5 - Math.max(0, 100 - x);
        // Total adds the two curves: at 80 it is 2.5 + (2.5 - 20) = -15, at 100 it is 5 and at 120
        // it is -15, giving roots at 95 and 105.
        Equation profitAndLoss = new Equation.Total(List.of(shortCall, shortPut));

        BoundsFinder.Result result = BoundsFinder.findBounds(RootFinder.DEFAULT, profitAndLoss, 80, 120, 0.01, 1000);

        List<BoundsFinder.Bound> bounds = result.getBounds();
        assertEquals(3, bounds.size());
        assertEquals(80, bounds.get(0).getLeft());
        assertEquals(95, bounds.get(0).getRight(), 1e-6);
        assertEquals(-15, bounds.get(0).getExtreme(), 1e-9);
        assertEquals(5, bounds.get(1).getExtreme(), 1e-9);
        assertEquals(105, bounds.get(2).getLeft(), 1e-6);
        assertEquals(120, bounds.get(2).getRight());
        assertEquals(-15, bounds.get(2).getExtreme(), 1e-9);
    }

    @Test
    void aCurveWithoutRootsIsOneBound() {
        // -3 - x is negative over all of 0..10 with no sign change, so there is one bound whose
        // extreme, -13, is at x = 10.
        BoundsFinder.Result result = BoundsFinder.findBounds(RootFinder.DEFAULT, x -> -3 - x, 0, 10, 0.1, 1000);

        List<BoundsFinder.Bound> bounds = result.getBounds();
        assertEquals(1, bounds.size());
        assertEquals(-13, bounds.get(0).getExtreme(), 1e-9);
    }
}
