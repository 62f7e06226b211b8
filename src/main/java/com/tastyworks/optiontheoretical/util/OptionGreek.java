/*
 * Names three greeks and provides a dividend discount helper and a running Sum that nets a greek
 * over the legs of a position. The enum constant serves only to start a Sum.
 */
package com.tastyworks.optiontheoretical.util;

import tasty.common.Percent;
import tasty.common.Quantity;

public enum OptionGreek {
    GAMMA,
    THETA,
    VEGA;

    /**
     * e^-qT, or 1 when the dividend yield is not present.
     */
    public static double dividendFactor(Percent dividendYield, double time) {
        if (!Percent.isPresent(dividendYield)) {
            return 1;
        }
        // For example, q = 2% over T = 0.5 years gives e^-0.01, about 0.990.
        return Math.exp(-dividendYield.getDecimal() * time);
    }

    public Sum startSummation() {
        // Every call returns a fresh, independent Sum; the constant is not stored in it.
        return new Sum();
    }

    /**
     * Adds this greek over legs: each option leg adds value times its deliverable quantity, with
     * short legs negative.
     */
    public static final class Sum {
        /**
         * The running total starts at 0 and can be read at any time through getTotal.
         */
        private double total;

        private Sum() {
        }

        public void add(boolean isUnderlyingLike, double value, boolean isLong, Quantity deliverableQuantity) {
            // Shares and futures have no gamma, theta or vega.
            if (isUnderlyingLike) {
                return;
            }
            // For example, value 0.05 on a short leg with a quantity of 100 subtracts 5.
            double legValue = value * deliverableQuantity.toDouble();
            total += isLong ? legValue : -legValue;
        }

        public double getTotal() {
            return total;
        }
    }
}
