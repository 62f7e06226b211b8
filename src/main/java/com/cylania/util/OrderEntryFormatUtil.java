/*
 * Builds display text for order entries: one-line summaries, order type and time-in-force parts,
 * price fields, estimated trade cost, estimated dollar and fractional amounts, and buying power
 * wording. Summaries are assembled from TextBundle text, quantity text from DataFormatUtil and
 * prices from QuotePriceFormatter. QuotePriceFormatter picks the formatting security from the
 * entry's first leg, and non-real prices print as its INVALID_NUMBER.
 */
package com.cylania.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.text.TextBundle;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.util.ActionUtil;
import com.cylania.trade.util.DataFormatUtil;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.Date;

import jsinterop.annotations.JsMethod;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public enum OrderEntryFormatUtil {

    /**
     * The one constant carries no behaviour; every method here is static.
     */
    $;

    public static final String MKT = "MKT";

    /**
     * The result joins action, quantity, the optional strategy description, the type summary and
     * time in force with single spaces. Notional-market entries instead use the dollar-amount
     * summary followed by time in force. The order type text here comes from
     * TextBundle.ORDER_STATUS, while the public formatTypeSummary uses ORDER_ENTRY.
     */
    public static @Nullable String formatCompleteSummary(@Nullable OrderEntry entry) {

        if (null == entry || null == entry.getUnderlyingSecurity()) {
            return null;
        }

        final String tifSummary = formatTimeInForceSummary(entry);

        if (entry.getOrderType() == OrderType.NOTIONAL_MARKET) {
            return formatNotionalMarketSummary(entry) +" "+ tifSummary;
        }

        String action = TextBundle.ORDER_ENTRY.getNestedText(entry.getFirstLeg().getAction());

        final String typeSummary = formatTypeSummary(entry, TextBundle.ORDER_STATUS.getNestedText(entry.getOrderType()));

        String quantityGcd = DataFormatUtil.quantityMagnitude(SecurityEntriesUtil.getQuantityGcd(entry.getLegs()), PositionType.UNKNOWN, entry.getUnderlyingSecurity());

        if (entry.getStrategyPlay() == null) {
            return action +" "+ quantityGcd +" "+ typeSummary +" "+ tifSummary;

        } else {

            final String strategyDescription = entry.getStrategyPlay().getStrategy().getDescription();
            return action +" "+ quantityGcd +" "+ strategyDescription +" "+ typeSummary +" "+ tifSummary;
        }
    }

    /**
     * Shorter form: quantity and symbol, plus the upper-cased strategy play description when there
     * is one. Notional-market entries get the same dollar-amount text as in formatCompleteSummary,
     * without time in force.
     */
    public static @Nullable @JsMethod String formatSummary(@Nullable OrderEntry entry) {

        if (null == entry || null == entry.getUnderlyingSecurity()) {
            return null;
        }

        String symbol = entry.getUnderlyingSecurity().getSymbol();

        if (entry.getOrderType() == OrderType.NOTIONAL_MARKET) {
            return formatNotionalMarketSummary(entry);
        }

        String quantityGcd = DataFormatUtil.quantity(SecurityEntriesUtil.getQuantityGcd(entry.getLegs()), PositionType.UNKNOWN, entry.getUnderlyingSecurity());

        if (entry.getStrategyPlay() == null) {
            return quantityGcd +" "+ symbol;

        } else {
            String strategyDescription = entry.getStrategyPlay().getDescription().toUpperCase();
            return quantityGcd +" "+ symbol +" "+ strategyDescription;
        }
    }

    private static String formatNotionalMarketSummary(OrderEntry entry) {
        String symbolText = entry.getUnderlyingSecurity().getSymbol();
        Action action = entry.getFirstLeg().getAction();
        // The first leg's action passes through ActionUtil.checkStockActionOpen before lookup. The
        // result reads as the action text, a dollar sign and the amount, then "of" and the symbol.
        String actionText = TextBundle.ORDER_ENTRY.getNestedText(ActionUtil.checkStockActionOpen(action));
        return actionText +" $"+ QuotePriceFormatter.format(entry.getNotionalValue(), entry) +" of "+ symbolText;
    }

    public static @Nullable @JsMethod String formatTypeSummary(@Nullable OrderEntry entry) {

        if (null == entry) {
            return null;
        }

        return formatTypeSummary(entry, TextBundle.ORDER_ENTRY.getNestedText(entry.getOrderType()));
    }

    /**
     * Appends the prices each type uses: the limit price for LIMIT, NET_DEBIT and NET_CREDIT, the
     * stop trigger for STOP_MARKET, both for STOP_LIMIT, and the notional value for
     * NOTIONAL_MARKET. Any other type prints its name alone, and each price is formatted with the
     * entry's leg security.
     */
    private static String formatTypeSummary(OrderEntry entry, String friendlyOrderType) {

        switch (entry.getOrderType()) {

            case LIMIT:
            case NET_DEBIT:
            case NET_CREDIT:
                return friendlyOrderType +" @ "+ QuotePriceFormatter.format(entry.getLimitPrice(), entry);
            case STOP_MARKET:
                return friendlyOrderType +", trigger "+ QuotePriceFormatter.format(entry.getStopTriggerPrice(), entry);
            case STOP_LIMIT:
                return friendlyOrderType + " @ "+ QuotePriceFormatter.format(entry.getLimitPrice(), entry)
                        +", trigger "+ QuotePriceFormatter.format(entry.getStopTriggerPrice(), entry);
            case NOTIONAL_MARKET:
                return friendlyOrderType + " " + QuotePriceFormatter.format(entry.getNotionalValue(), entry);
            default:
                return friendlyOrderType;
        }
    }

    public static @Nullable @JsMethod String formatTimeInForceSummary(@Nullable Order entry) {

        if (null == entry) {
            return null;
        }

        return formatTimeInForceSummary(entry.getTimeInForce(), entry.getGoodTilCanceledAt());
    }

    /**
     * A date is appended only for GTD with a non-null date, in SHORT_MONTH_DAY form. Every other
     * case, including GTD without a date, returns the bare text.
     */
    public static @NonNull String formatTimeInForceSummary(@NonNull TimeInForce timeInForce, @Nullable Date gtcDate) {

        String tif = TextBundle.ORDER_ENTRY.getNestedText(timeInForce);

        if (TimeInForce.GTD == timeInForce && null != gtcDate) {
            return tif +" "+ DateFormatter.SHORT_MONTH_DAY.format(gtcDate);
        }

        return tif;
    }

    /**
     * Notional multipliers below 2 show just the total, or an empty string when
     * includeTotalLimitCost is false. Otherwise the text reads limit x multiplier, then x the
     * deliverable quantity GCD when that exceeds one, then " = " and the total. With
     * includeTotalLimitCost false it ends on " = ". For example, a limit that prints as 1.50 with
     * multiplier 100 gives "1.50 x 100 = " followed by the currency total.
     */
    @JsMethod
    public static String formatEstimatedTradeCost(OrderEntryUtil.TotalCostDetails totalCostDetails, OrderEntry orderEntry,
                                                  boolean includeTotalLimitCost) {

        if (null == totalCostDetails) {
            return null;
        }

        Cost totalLimitCost = totalCostDetails.getTotal();
        Quantity notional = totalCostDetails.getNotionalMultiplier();

        if (notional.isLessThan(2L)) {
            return (includeTotalLimitCost ? NumberFormatUtil.currency(totalLimitCost.getValue()) : "");

        } else {

            double limit = totalCostDetails.getLimit().getValue();

            StringBuilder sb = new StringBuilder(QuotePriceFormatter.format(limit, orderEntry)).append(" x ").append(NumberFormatUtil.magnitude(notional));

            if (orderEntry.getDeliverableQuantityGcd().isGreaterThan(Quantity.ONE)) {
                sb.append(" x ").append(NumberFormatUtil.magnitude(orderEntry.getDeliverableQuantityGcd()));
            }

            sb.append(" = ");

            if (includeTotalLimitCost) {
                sb.append(NumberFormatUtil.currency(totalLimitCost.getValue()));
            }

            return sb.toString();
        }
    }

    public static String formatEstimatedTradeCost(OrderEntryUtil.TotalCostDetails totalCostDetails, OrderEntry orderEntry) {
        return formatEstimatedTradeCost(totalCostDetails, orderEntry, true);
    }

    /**
     * The value check comes first, so a non-real price yields INVALID_NUMBER even with a null
     * formatter, while a real price with no formatter yields null. The formatter is given no
     * security.
     */
    public static @Nullable String formatPrice(PriceFormatter priceFormatter, double price) {

        if (!NumberUtil.isReal(price)) {
            return QuotePriceFormatter.INVALID_NUMBER;
        } else if (null == priceFormatter) {
            return null;
        } else {
            return priceFormatter.toString(price, null);
        }
    }

    public static String formatLimitPrice(PriceFormatter priceFormatter, OrderEntry orderEntry) {
        return formatLimitPrice(priceFormatter, orderEntry.getLimitPrice(), orderEntry.getOrderType());
    }

    /**
     * Every type in OrderType.MARKET_LIKE shows MKT whatever the price.
     */
    public static String formatLimitPrice(PriceFormatter priceFormatter, double price, OrderType orderType) {

        if (OrderType.MARKET_LIKE.contains(orderType)) {
            return MKT;
        } else {
            return formatPrice(priceFormatter, price);
        }
    }

    /**
     * Unlike the limit price, there is no market-type check here.
     */
    public static String formatStopPrice(PriceFormatter priceFormatter, OrderEntry orderEntry) {
        return formatPrice(priceFormatter, orderEntry.getStopTriggerPrice());
    }

    /**
     * Only single-leg underlying entries get a figure: MARKET estimates from the quote, LIMIT from
     * the limit price, and every other type returns null.
     */
    public static @Nullable String formatEstimatedDollarAmount(@Nullable OrderEntry orderEntry, @Nullable Quote quote) {

        if (!OrderEntryUtil.isSingleLegUnderlying(orderEntry)) {
            return null;
        }

        OrderType orderType = orderEntry.getOrderType();
        OrderEntryLeg firstLeg = orderEntry.getFirstLeg();

        NumberPriceFormatter dollarFormatter = NumberPriceFormatter.dollar();

        if (orderType == OrderType.MARKET) {

            double dollarAmount = FractionalQuantityUtil.estimatedMarketDollarAmount(firstLeg, quote);

            return dollarFormatter.toString(dollarAmount, null);

        } else if (orderType == OrderType.LIMIT) {

            double dollarAmount = FractionalQuantityUtil.estimatedDollarAmount(firstLeg, orderEntry.getLimitPrice());

            return dollarFormatter.toString(dollarAmount, null);
        }

        return null;
    }

    /**
     * Only NOTIONAL_MARKET single-leg underlying entries qualify. The quantity is estimated from
     * the notional value, first leg and quote, then rendered for the underlying security.
     */
    public static @Nullable String formatEstimatedFractionalQuantity(@Nullable OrderEntry orderEntry, @Nullable Quote quote) {

        if (!OrderEntryUtil.isSingleLegUnderlying(orderEntry)) {
            return null;
        }

        OrderType orderType = orderEntry.getOrderType();

        if (orderType != OrderType.NOTIONAL_MARKET) {
            return null;
        }

        Quantity quantity = FractionalQuantityUtil.estimatedFractionalQuantity(orderEntry.getNotionalValue(), orderEntry.getFirstLeg(), quote);

        return FractionalQuantityUtil.stringify(orderEntry.getUnderlyingSecurity(), quantity);
    }

    /**
     * Debit is tested before credit. An effect that is neither gives an empty string, and a null
     * effect gives null.
     */
    @JsMethod
    public static String formatEstimatedBPEffect(CostEffect costEffect) {

        if (null == costEffect) {
            return null;
        }

        if (costEffect.isDebit()) {
            return "Reduced by";

        } else if (costEffect.isCredit()) {
            return "Increased by";

        } else {
            return "";
        }
    }
}
