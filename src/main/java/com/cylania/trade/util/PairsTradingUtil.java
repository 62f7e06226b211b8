/*
 * Prices a two-legged pairs trade, writes it as an equation string, and chooses a price step and
 * formatter for it. Every calcRatio overload ends in the six-argument Cost version. That version
 * reduces both leg quantities by their greatest common divisor, scales each leg's price by its
 * reduced quantity and notional multiplier, and folds the right leg into the left with
 * CostBuilder.adjust. toEquation applies the same gcd reduction to build the text form, with sign,
 * optional multiplier and translated symbol for each leg. determinePricingDetails takes the finer
 * of the two legs' price steps, optionally scaled by notional multipliers, and derives the
 * formatter from that step.
 */
package com.cylania.trade.util;

import com.cylania.boule.BouleObject;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.ComplexOrder;
import com.cylania.trade.model.ComplexOrderType;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.OnesBasedPriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.trade.util.pricestep.SimplePriceStepConfig;
import com.cylania.util.MapUtil;
import com.cylania.util.NumberPriceFormatter;
import com.cylania.util.PriceFormatter;
import com.cylania.util.StringBuilderUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.regex.Pattern;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;

/**
 * Enum with the single constant $, used only to hold static helpers; the constant carries no
 * state.
 */
public enum PairsTradingUtil {$;

    private static Quantity gcd(Quantity left, Quantity right) {
        return Quantity.gcd(left, right);
    }

    /**
     * Combined price of the pair: each leg's last price scaled by its reduced quantity and notional multiplier.
     */
    public static Cost calcRatio(ActionSecurityEntry leftLeg, Quote leftQuote,
                                 ActionSecurityEntry rightLeg, Quote rightQuote) {
        // Both notional multipliers are fixed at one, and each leg's price is read from its
        // quote's last price.
        return calcRatio(leftLeg.getAction(), leftLeg.getQuantity(), Quantity.ONE, leftQuote,
                rightLeg.getAction(), rightLeg.getQuantity(), Quantity.ONE, rightQuote,
                Quote::getLast);
    }

    public static Cost calcRatio(ActionSecurityEntry leftLeg, Quote leftQuote, Quantity leftNotional,
                                 ActionSecurityEntry rightLeg, Quote rightQuote, Quantity rightNotional) {
        return calcRatio(leftLeg.getAction(), leftLeg.getQuantity(), leftNotional, leftQuote,
                rightLeg.getAction(), rightLeg.getQuantity(), rightNotional, rightQuote,
                Quote::getLast);
    }

    /**
     * Returns null when either quantity is absent or fractional, or when the chosen quote field
     * gives NaN for either leg. Otherwise each price becomes a Cost carrying the cost effect of
     * its leg's action, so the two legs can be combined with their own debit or credit sense.
     */
    public static Cost calcRatio(Action leftAction, Quantity leftQty, Quantity leftNotional, Quote leftQuote,
                                 Action rightAction, Quantity rightQty, Quantity rightNotional, Quote rightQuote,
                                 ToDoubleFunction<Quote> field) {
        // The gcd reduction further down works on whole quantities, so fractional quantities are
        // rejected before any quote is read.
        if (!Quantity.isPresent(leftQty) || leftQty.isFractional() || !Quantity.isPresent(rightQty) || rightQty.isFractional()) {
            return null;
        }

        double leftPrice = field.applyAsDouble(leftQuote);
        if (Double.isNaN(leftPrice)) {
            return null;
        }
        double rightPrice = field.applyAsDouble(rightQuote);
        if (Double.isNaN(rightPrice)) {
            return null;
        }
        return calcRatio(leftQty, leftNotional, Cost.create(leftPrice, leftAction.getCostEffect()), rightQty, rightNotional, Cost.create(rightPrice, rightAction.getCostEffect()));
    }

    public static Cost calcRatio(Quantity leftQty, Cost leftPrice, Quantity rightQty, Cost rightPrice) {
        return calcRatio(leftQty, Quantity.ONE, leftPrice, rightQty, Quantity.ONE, rightPrice);
    }

    /**
     * Worked example: left quantity 4 and right quantity 6 give a gcd of 2, so the left price is
     * multiplied by 2 and the right by 3, each then by its notional multiplier. With prices 10 and
     * 5 and multipliers of one, that gives 20 and 15, which adjust then combines according to
     * their cost effects.
     */
    public static Cost calcRatio(Quantity leftQty, Quantity leftNotionalMultiplier, Cost leftPrice,
                                 Quantity rightQty, Quantity rightNotionalMultiplier, Cost rightPrice) {
        Quantity gcd = gcd(leftQty, rightQty);
        CostBuilder leftCb = new CostBuilder(leftPrice)
                .multiply(leftQty.divide(gcd))
                .multiply(leftNotionalMultiplier);
        CostBuilder rightCb = new CostBuilder(rightPrice)
                .multiply(rightQty.divide(gcd))
                .multiply(rightNotionalMultiplier);

        return leftCb.adjust(rightCb.toCost()).toCost();
    }

    /**
     * Accepts an optional leading minus, then digits and commas, then at most one separator from
     * period, apostrophe or double quote, then more digits and commas; for example "-1,000.5" and
     * "3'2" both match.
     */
    public static final Pattern ALLOWED_RATIO = Pattern.compile("^-?[\\d,]*[\\.'\"]?[\\d,]*$");

    /**
     * Returns null for an empty collection. All quantities are divided by the gcd of every entry.
     * The first leg gets a '-' only when short and no '+'; each later leg gets '-' when short and
     * '+' otherwise, including when its action is null. Example: buy 2 A and sell 4 B with
     * operator "*" reduce by gcd 2 to "A-2*B". A security missing from notionalMultipliers uses a
     * multiplier of one, which scales the reduced quantity.
     */
    public static <T extends BouleObject & Order> String toEquation(String prefix, String multiplyOperator, SecurityParser securityParser, Collection<? extends ActionSecurityEntry> entries, Map<Security, Quantity> notionalMultipliers) {
        Iterator<? extends ActionSecurityEntry> iter = entries.iterator();
        if (!iter.hasNext()) {
            return null;
        }

        Quantity gcd = SecurityEntriesUtil.getQuantityGcd(entries);

        StringBuilder sb = null == prefix ? new StringBuilder() : new StringBuilder(prefix);
        ActionSecurityEntry first = iter.next();
        if (first.getAction().isShort()) {
            sb.append('-');
        }
        // The notional multiplier scales the already-reduced quantity, so it appears inside the
        // printed ratio rather than as a separate factor.
        Quantity leftNotionalMultiplier = MapUtil.getOrDefault(notionalMultipliers, first.getSecurity(), Quantity.ONE);
        appendPairsMultiplier(multiplyOperator, sb, first.getQuantity().divide(gcd).multiply(leftNotionalMultiplier));
        sb.append(securityParser.translate(first.getSecurity()));
        while (iter.hasNext()) {
            ActionSecurityEntry entry = iter.next();
            Action action = entry.getAction();
            sb.append(null != action && action.isShort() ? "-" : "+");
            Quantity rightNotionalMultiplier = MapUtil.getOrDefault(notionalMultipliers, entry.getSecurity(), Quantity.ONE);
            appendPairsMultiplier(multiplyOperator, sb, entry.getQuantity().divide(gcd).multiply(rightNotionalMultiplier));
            sb.append(securityParser.translate(entry.getSecurity()));
        }
        return sb.toString();
    }

    public static <T extends BouleObject & Order> String toPairsEquation(String prefix, String multiplyOperator, SecurityParser securityParser, ComplexOrder<T> complexOrder) {
        return toPairsEquation(prefix, multiplyOperator, securityParser, complexOrder, Collections.emptyMap());
    }

    /**
     * Works only for a PAIRS order with exactly two orders and uses the first leg of each. A null
     * order, another type or another order count throws IllegalArgumentException.
     */
    public static <T extends BouleObject & Order> String toPairsEquation(String prefix, String multiplyOperator, SecurityParser securityParser, ComplexOrder<T> complexOrder, Map<Security, Quantity> notionalMultiplierMap) {
        if (null != complexOrder && complexOrder.getType() == ComplexOrderType.PAIRS && complexOrder.getOrders().size() == 2) {
            List<T> orders = complexOrder.getOrders();
            return toEquation(prefix, multiplyOperator, securityParser, Arrays.asList(
                    orders.get(0).getFirstLeg(),
                    orders.get(1).getFirstLeg()), notionalMultiplierMap);
        }
        throw new IllegalArgumentException("Not supported");
    }

    public static String toPairsEquation(String prefix, String multiplyOperator, SecurityParser securityParser,
                                         ActionSecurityEntry left, Quantity leftNotionalMultiplier,
                                         ActionSecurityEntry right, Quantity rightNotionalMultiplier) {
        // If both legs share one security, the HashMap keeps only the right multiplier, because
        // the second put replaces the first.
        Map<Security, Quantity> multipliers = toNotionalMultiplierMap(left, right, leftNotionalMultiplier, rightNotionalMultiplier);
        return toEquation(prefix, multiplyOperator, securityParser, Arrays.asList(left, right), multipliers);
    }

    public static Map<Security, Quantity> toNotionalMultiplierMap(ActionSecurityEntry left, ActionSecurityEntry right, Quantity leftNotionalMultiplier, Quantity rightNotionalMultiplier) {
        Map<Security, Quantity> multipliers = new HashMap<>();
        multipliers.put(left.getSecurity(), leftNotionalMultiplier);
        multipliers.put(right.getSecurity(), rightNotionalMultiplier);
        return multipliers;
    }

    /**
     * A ratio of exactly one is left out, so an unscaled leg prints as its bare symbol. Any other
     * ratio is written through StringBuilderUtil.appendNumeric and followed directly by the
     * multiply operator.
     */
    static void appendPairsMultiplier(String multiplyOperator, StringBuilder sb, Quantity ratio) {
        if (ratio.equals(Quantity.ONE)) {
            return;
        }
        StringBuilderUtil.appendNumeric(sb, ratio.getValue(), false, false, 0, 2, StringBuilderUtil.ROUND_MODE);
        sb.append(multiplyOperator);
    }

    /**
     * Reads orders 0 and 1 and the first leg of each without checking the order type. The list
     * must hold at least two orders, or List.get throws.
     */
    public static Tuple<PriceStepConfig, PriceFormatter> determinePricingDetails(ComplexOrder<? extends Order> pairsTrade,
                                                                                 FuturesContractHelper futuresContractHelper,
                                                                                 boolean includeNotionalMultiplier) {
        // ASSUMING PAIRS AND only two orders for now
        List<? extends Order> orders = pairsTrade.getOrders();
        ActionSecurityEntry leg1 = orders.get(0).getFirstLeg();
        ActionSecurityEntry leg2 = orders.get(1).getFirstLeg();

        return determinePricingDetails(leg1, leg2, futuresContractHelper, includeNotionalMultiplier);
    }

    public static Tuple<PriceStepConfig, PriceFormatter> determinePricingDetails(ActionSecurityEntry leg1, ActionSecurityEntry leg2,
                                                                                 FuturesContractHelper futuresContractHelper,
                                                                                 boolean includeNotionalMultiplier) {
        PriceStepConfig config1 = PriceStepConfigUtil.determineConfig(Collections.singletonList(leg1), futuresContractHelper);
        PriceStepConfig config2 = PriceStepConfigUtil.determineConfig(Collections.singletonList(leg2), futuresContractHelper);

        PriceStepConfig priceStepConfig;

        // Each leg's step is scaled by its notional multiplier, and the smaller product wins. Only
        // the part after whole units is kept: a zero remainder gives a ones-based step of 1,
        // anything else a simple step of the remainder. Example: 0.25×50=12.5 and 0.5×100=50 give
        // 12.5, so the step is 0.5; 0.25×4=1 gives a remainder of 0, so the step is 1.
        if (includeNotionalMultiplier) {
            Quantity notional1 = futuresContractHelper.getNotionalMultiplier(leg1.getSecurity());
            double substep1 = config1.getStep() * notional1.toDouble();
            Quantity notional2 = futuresContractHelper.getNotionalMultiplier(leg2.getSecurity());
            double substep2 = config2.getStep() * notional2.toDouble();

            final double step = Math.min(substep1, substep2);
            double remainder = step % 1;
            priceStepConfig = NumberUtil.isZero(remainder) ? new OnesBasedPriceStepConfig(BigDecimal.valueOf(1)) : new SimplePriceStepConfig(BigDecimal.valueOf(remainder));
        } else {
            // Without notional scaling the config with the smaller raw step is used, and equal
            // steps pick config2.
            priceStepConfig = config1.getStep() < config2.getStep() ? config1 : config2;
        }
        // The formatter follows the chosen step, so prices display at the precision the step
        // allows.
        PriceFormatter priceFormatter = determinePriceFormatter(priceStepConfig);
        return Tuple.of(priceStepConfig, priceFormatter);
    }

    public static PriceFormatter determinePriceFormatter(PriceStepConfig priceStepConfig) {
        return NumberPriceFormatter.determinePriceFormatterFromPriceStep(priceStepConfig.getStep());
    }
}
