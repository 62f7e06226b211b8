/*
 * Formats Cost values for display. calcValue signs a cost, debits negative and credits positive,
 * and the opposite flag flips that. Each Field fixes opposite, so marginRequirement, maintenance
 * and capitalRequirement show a debit as positive. A null cost formats as "--" except in
 * costValueOnly and costEffectOnly, which return null. withShortCode skips calcValue and appends
 * the effect's short code instead.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.NumericDirection;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.Security;
import com.cylania.util.NumberFormatUtil;
import com.cylania.util.QuotePriceFormatter;
import com.cylania.util.StringBuilderUtil;

import jsinterop.annotations.JsMethod;

public enum CostFormatUtil {
    $;

    public enum Field {
        positionCost(false),
        mark(false),
        gain(false),
        ext(false),
        marginRequirement(true),
        buyingPower(false),
        maintenance(true),
        capitalRequirement(true),
        /**
         * Uses the signed value but ignores the security, formatting through
         * StringBuilderUtil.appendNumeric rather than QuotePriceFormatter.
         */
        transactionFees(false) {
            @Override
            public String format(Cost cost, Security security) {
                if (null == cost) {
                    return "--";
                }

                final double value = calcValue(cost, opposite);

                return StringBuilderUtil.appendNumeric(new StringBuilder(), value, false, true, 2, 3, StringBuilderUtil.ROUND_MODE).toString();
            }
        };

        protected final boolean opposite;

        Field(boolean opposite) {
            this.opposite = opposite;
        }

        public String format(Cost cost, Security security) {
            return generic(cost, opposite, security);
        }

        public String formatCurrency(Cost cost) {
            return currency(cost, opposite);
        }

        public String formatTotal(Cost cost) {
            return total(cost, opposite);
        }

        /**
         * Assumes a non-null cost; a cost that is neither credit nor debit counts as SAME.
         */
        private NumericDirection nullSafeDirection(Cost cost) {
            if (cost.isCredit()) {
                return NumericDirection.UP;
            }
            if (cost.isDebit()) {
                return NumericDirection.DOWN;
            }
            return NumericDirection.SAME;
        }

        /**
         * With opposite set, a credit reads DOWN and a debit UP; a null cost gives null.
         */
        public NumericDirection direction(Cost cost) {
            if (null == cost) {
                return null;
            }
            final NumericDirection direction = nullSafeDirection(cost);
            if (opposite) {
                return NumericDirection.opposite(direction);
            }
            return direction;
        }

        public boolean isOpposite() {
            return opposite;
        }
    }

    /**
     * Without a security the value uses the normal price format; with one, QuotePriceFormatter
     * formats it for that security.
     */
    public static String generic(Cost cost, boolean opposite, Security security) {
        if (null == cost) {
            return "--";
        }

        final double value = calcValue(cost, opposite);

        if (null == security) {
            return QuotePriceFormatter.formatNormalPrice(value);
        } else {
            return QuotePriceFormatter.format(value, security);
        }
    }

    public static String currency(Cost cost, boolean opposite) {
        if (null == cost) {
            return "--";
        }

        final double value = calcValue(cost, opposite);

        return NumberFormatUtil.currency(value);
    }

    /**
     * Same null and sign handling as currency, formatted by NumberFormatUtil.formatDecimal0.
     */
    public static String total(Cost cost, boolean opposite) {
        if (null == cost) {
            return "--";
        }

        final double value = calcValue(cost, opposite);
        return NumberFormatUtil.formatDecimal0(value);
    }

    /**
     * Example: a debit whose getValue is 250 gives -250, and 250 again with opposite; a credit of
     * 250 with opposite gives -250.
     */
    private static double calcValue(Cost cost, boolean opposite) {
        double value = cost.getValue();

        if (cost.isDebit()) {
            value *= -1;
        }

        if (opposite) {
            value *= -1;
        }
        return value;
    }

    @JsMethod
    public static String withShortCode(Cost cost, Order order) {
        // The formatting security comes from QuotePriceFormatter.getPriceFormatSecurity for the
        // order.
        return withShortCode(cost, QuotePriceFormatter.getPriceFormatSecurity(order));
    }

    public static String withShortCode(Cost cost, Security underlyingSecurity) {
        if (null == cost) {
            return "--";
        }
        // The raw value is formatted without calcValue; the effect's short code carries the
        // direction.
        final String number = QuotePriceFormatter.format(cost.getValue(), underlyingSecurity);
        CostEffect effect = cost.getEffect();
        final String shortCode = effect.getShortCode();
        return number + " " + shortCode;
    }

    @JsMethod
    public static String costValueOnly(Cost cost, Security security) {
        if (null == cost) {
            return null;
        }
        // A null security falls back to the normal price format.
        if (null == security) {
            return QuotePriceFormatter.formatNormalPrice(cost.getValue());
        }
        return QuotePriceFormatter.format(cost.getValue(), security);
    }

    @JsMethod
    public static String costEffectOnly(Cost cost) {
        if (null == cost) {
            return null;
        }
        return cost.getEffect().getShortCode();
    }
}
