/*
 * Ordering rules for CostEffect values and for Cost objects, with effect order going null, then
 * DEBIT, then NO_COST, then CREDIT. The Cost comparator sorts first by that effect order and then
 * by magnitude inside each effect, so a list runs from the largest debit to the largest credit.
 * The opposite orders are derived with ComparatorUtil.reversed, and the gain and loss names are
 * aliases of the credit and debit orders.
 */
package com.cylania.trade.model;

import java.util.Comparator;

import tasty.common.util.ComparatorUtil;

public class CostComparators {

    public static final Comparator<CostEffect> EFFECT_DEBIT_BEFORE_CREDIT = new Comparator<CostEffect>() {
        @Override
        public int compare(final CostEffect o1, final CostEffect o2) {
            if(o1 == o2) { return 0; }
            if(null == o1) { return -1; }
            if(null == o2) { return 1; }
            // o1 and o2 differ at this point, so a DEBIT on either side decides the result before
            // NO_COST is looked at.
            if(o1.isDebit()) { return -1; }
            if(o2.isDebit()) { return 1; }
            if(CostEffect.NO_COST == o1) { return -1; }
            if(CostEffect.NO_COST == o2) { return 1; }
            throw new IllegalStateException("Cannot compare " + o1 + " and " + o2);
        }
    };

    public static final Comparator<CostEffect> EFFECT_CREDIT_BEFORE_DEBIT = ComparatorUtil.reversed(CostComparators.EFFECT_DEBIT_BEFORE_CREDIT);


    public static final Comparator<Cost> DEBIT_BEFORE_CREDIT = new Comparator<Cost>() {
        @Override
        public int compare(final Cost o1, final Cost o2) {
            if(o1 == o2) {
                return 0;
            }
            if(null == o1) {
                return -1;
            }
            if(null == o2) {
                return 1;
            }

            final int effectCompare = CostComparators.EFFECT_DEBIT_BEFORE_CREDIT.compare(o1.getEffect(), o2.getEffect());
            if(effectCompare != 0) {
                return effectCompare;
            }

            switch(o1.getEffect()) {
            case NO_COST:
                return 0;

            case DEBIT:
                // Debits are ordered by descending value, so 20 DEBIT comes before 5 DEBIT.
                return Double.compare(o2.getValue(), o1.getValue());

            case CREDIT:
                // Credits are ordered by ascending value, so 5 CREDIT comes before 20 CREDIT.
                return Double.compare(o1.getValue(), o2.getValue());

            default:
                throw new IllegalStateException("Cannot compare " + o1 + " and " + o2);
            }
        }
    };

    public static final Comparator<Cost> CREDIT_BEFORE_DEBIT = ComparatorUtil.reversed(CostComparators.DEBIT_BEFORE_CREDIT);

    public static final Comparator<Cost> GAIN_BEFORE_LOSS = CREDIT_BEFORE_DEBIT;
    public static final Comparator<Cost> LOSS_BEFORE_GAIN = DEBIT_BEFORE_CREDIT;
}
