/*
 * Turns trading model values into display strings through static methods on a single-constant
 * enum: quantities, probabilities, greeks, costs, ratings, expiration and event day counts, and
 * trading halt details. Missing or NaN inputs become different results depending on the method:
 * the shared placeholder NaN_STR, ZERO_STR for quantities, an empty string, or null. Callers must
 * handle each case. Most numeric formatters go through formatNumeric, which fixes the number of
 * decimals and can append a greek symbol. Short quantities and debit costs are negated here before
 * the shared number and price formatters see them.
 */
package com.cylania.trade.util;

import androidx.annotation.NonNull;

import com.cylania.text.FuturesContractFormatter;
import com.cylania.text.SecurityFormatter;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.position.PositionStatistics;
import com.cylania.util.DateFormatter;
import com.cylania.util.FractionalQuantityUtil;
import com.cylania.util.NumberFormatUtil;
import com.cylania.util.QuotePriceFormatter;
import com.cylania.util.StringBuilderUtil;

import jsinterop.annotations.JsMethod;

import tasty.common.Percent;
import tasty.common.Quantity;

public enum DataFormatUtil {
    $;
    /**
     * Placeholder for missing or NaN values; NO_EXPIRATION reuses it, so both render the same.
     */
    public static final String NaN_STR = "--";
    public static final String ZERO_STR = "0";
    public static final String THETA = "\u03b8";
    public static final String DELTA = "Δ";
    public static final String GAMMA = "Γ";
    public static final String VEGA = "ν";
    public static final String BETA = "β";
    public static final String ETF_EQUIV = "E";
    public static final String RHO = "⍴";
    public static final String NO_EXPIRATION = NaN_STR;

    /**
     * Short positions get a leading minus, so the quantity string passed in is expected to carry
     * no sign of its own.
     */
    private static String toQuantityWithSign(PositionType positionType, String quantity) {
        return positionType.isShort() ? "-" + quantity : quantity;
    }

    public static String quantityMagnitude(SecurityEntry se) {
        return quantityMagnitude(se.getQuantity(), se.getPositionType(), se.getSecurity());
    }

    /** Quantities below 1000 are shown in full; larger ones are abbreviated by magnitude. */
    @NonNull
    public static String quantityMagnitude(Quantity quantity, PositionType positionType, Security security) {
        // A missing quantity or position type yields ZERO_STR rather than the NaN placeholder.
        if (!Quantity.isPresent(quantity) || null == positionType) {
            return ZERO_STR;
        }
        // Below 1000 the exact string from quantity() is used, including any fractional digits;
        // e.g. a short quantity of 250 gives "-250".
        if (quantity.isLessThan(1_000L)) {
            return quantity(quantity, positionType, security);
        } else {
            // Larger values are truncated to a long before abbreviation, so any fraction is
            // dropped; the sign is then added from the position type.
            String magnitudeStr = NumberFormatUtil.magnitude((long) quantity.toDouble());
            return toQuantityWithSign(positionType, magnitudeStr);
        }
    }

    /** Convenience method for accessing a security entry's quantity */
    @JsMethod(name = "quantityFromSecurityEntry")
    public static String quantity(SecurityEntry se) {
        if (null == se) {
            return ZERO_STR;
        }
        return quantity(se.getQuantity(), se.getPositionType(), se.getSecurity());
    }

    @JsMethod
    @NonNull
    public static String quantity(Quantity quantity, PositionType positionType, Security security) {
        if (!Quantity.isPresent(quantity) || null == positionType) {
            return ZERO_STR;
        }
        // FractionalQuantityUtil decides how a fractional quantity is written for this security.
        String qtyStr = FractionalQuantityUtil.stringify(security, quantity);
        return toQuantityWithSign(positionType, qtyStr);
    }

    @JsMethod
    public static String pop(Percent pop) {
        if (null == pop) {
            return NaN_STR;
        }
        double popDecimal = pop.getDecimal();
        // NaN is tested after the decimal is read; in-range values go to the shared percent
        // formatter, while values under 0.01 and over 0.99 get fixed labels instead.
        if (pop.isNaN()) {
            return NaN_STR;
        } else if (popDecimal < 0.01) {
            return "< 1%";
        } else if (popDecimal > 0.99) {
            return "> 99.5%";
        }
        return NumberFormatUtil.percent(pop);
    }

    public static String dividendYield(Percent dividendYield) {
        // Returns null rather than the placeholder for a missing or invalid yield, so the caller
        // chooses what to show.
        if (null == dividendYield || !dividendYield.isValid()) {
            return null;
        }
        return NumberFormatUtil.percentWithFraction2(dividendYield);
    }

    public static String beta(double beta) {
        // Beta uses the two-decimal greek format without a symbol.
        return greek(beta, false, null);
    }

    public static String extTotal(Cost ext) {
        double extValue = ext.getValue();
        // A debit is shown as a negative number and a credit keeps its sign; the total is rounded
        // to zero decimals.
        if (ext.isDebit()) {
            extValue *= -1;
        }
        return formatNumeric(0, extValue);
    }

    public static String ext(Cost ext) {
        double extVal = ext.getValue();
        // Same sign rule as extTotal, but formatted with two decimals.
        if (ext.isDebit()) {
            extVal *= -1;
        }
        return ext(extVal);
    }

    public static String ext(double ext) {
        return formatNumeric(2, ext);
    }

    public static String theta(double theta) {
        return theta(theta, false);
    }

    public static String theta(double theta, boolean withSymbol) {
        // Theta uses three decimals, one more than the other greeks.
        return formatNumeric(3, theta, withSymbol, THETA);
    }

    public static String delta(double delta) {
        return delta(delta, false);
    }

    public static String delta(double delta, boolean withSymbol) {
        return greek(delta, withSymbol, DELTA);
    }

    public static String gamma(double gamma, boolean withSymbol) {
        return greek(gamma, withSymbol, GAMMA);
    }

    public static String vega(double vega, boolean withSymbol) {
        return greek(vega, withSymbol, VEGA);
    }

    /**
     * Greek totals are rounded to whole numbers.
     */
    public static String greekTotal(double greek) {
        return formatNumeric(0, greek);
    }

    @NonNull
    public static String quantityWithUnits(Quantity quantity, PositionType positionType, Security security) {
        // The units come from the security's asset type, so a null security fails here even when
        // the quantity is missing.
        return quantity(quantity, positionType, security) + " " + security.getAssetType().getUnitType();
    }

    private static String greek(double value, boolean withSymbol, String symbol) {
        return formatNumeric(2, value, withSymbol, symbol);
    }

    private static String formatNumeric(int precision, double value) {
        return formatNumeric(precision, value, false, null);
    }

    /**
     * NaN returns the placeholder before any symbol is added. Otherwise the value is written with
     * the given number of decimals, and the symbol is appended only when withSymbol is true; e.g.
     * delta(0.5, true) gives 0.5 to two decimals followed by DELTA.
     */
    private static String formatNumeric(int precision, double value, boolean withSymbol, String symbol) {
        if (Double.isNaN(value)) {
            return NaN_STR;
        }
        StringBuilder b = new StringBuilder();
        StringBuilderUtil.appendFixedPrecision(b, value, precision);
        if (withSymbol) {
            b.append(symbol);
        }
        return b.toString();
    }

    /** Formats the bid or ask size */
    public static String bidAskSize(long bidAskSize) {
        return NumberFormatUtil.magnitude(bidAskSize);
    }

    public static String ivRank(Percent ivRank) {
        // Uses the rank's percent value with one decimal; a null ivRank throws a
        // NullPointerException here.
        return formatNumeric(1, ivRank.getPercent());
    }

    public static String ivIndex(Percent ivIndex) {
        return NumberFormatUtil.percentWithFraction(ivIndex);
    }

    public static String optionImpliedVolatility(Percent optionIV) {
        return NumberFormatUtil.percentWithFraction2(optionIV);
    }

    public static String correlation(double corr) {
        return formatNumeric(2, corr);
    }

    public static String netChangePercent(Percent netChange) {
        if (null == netChange) {
            return null;
        }
        double perc = netChange.getPercent();
        // Anything under 10 percent, including every negative change, uses percentWithFraction2;
        // 10 or more uses percentWithFraction.
        if (perc < 10) {
            return NumberFormatUtil.percentWithFraction2(netChange);
        } else {
            return NumberFormatUtil.percentWithFraction(netChange);
        }
    }

    @JsMethod
    public static String liquidityRating(int liquidityRating) {
        // The rating is clamped to 0..4, so 7 prints as 4 and -2 as 0.
        int constrainedLiquidityRating = Math.min(Math.max(0, liquidityRating), 4);

        // Always exactly four symbols: one of the first kind per rating point, then the second
        // kind for the rest. A rating of 3 gives three of the first and one of the second.
        StringBuilder sb = new StringBuilder(4);
        for (int i = 0; i < constrainedLiquidityRating; i++) {
            sb.append("\u2605");
        }
        for (int i = constrainedLiquidityRating; i < 4; i++) {
            sb.append("\u2606");
        }
        return sb.toString();
    }

    public static String cost(Cost cost) {
        if (null == cost) {
            return NaN_STR;
        }
        double costValue = cost.getValue();
        if (cost.isDebit()) {
            costValue *= -1;
        }
        return QuotePriceFormatter.formatNormalPrice(costValue);
    }

    public static String mark(Cost cost, Security optionSecurity) {
        if (null == cost) {
            return NaN_STR;
        }
        double markPrice = cost.getValue();
        if (cost.isDebit()) {
            markPrice *= -1;
        }
        if (null == optionSecurity) {
            return QuotePriceFormatter.formatNormalPrice(markPrice);
        }
        return QuotePriceFormatter.format(markPrice, optionSecurity);
    }

    /** @return formatted DTE string */
    public static String daysToExpiration(PositionEntry positionEntry) {
        return daysToExpiration(positionEntry, System.currentTimeMillis());
    }
    
    public static String daysToExpiration(PositionEntry positionEntry, long currentTimeMs) {
        if (null == positionEntry) {
            return NO_EXPIRATION;
        }
        // Integer.MAX_VALUE marks an entry with no stored day count; only option-like and futures
        // entries then compute one from the given time.
        if (positionEntry.getDaysToExpiration() == Integer.MAX_VALUE) {
            if (!positionEntry.isOptionLike() && !positionEntry.isFutures()) {
                return NO_EXPIRATION;
            }
            FuturesContract futuresContract = positionEntry.getFuturesContractDetails();
            // Futures contract details with an expiration date take precedence over the security's
            // own expiration.
            if (null != futuresContract && null != futuresContract.getExpirationDate()) {
                return FuturesContractFormatter.daysToExpiration(currentTimeMs, futuresContract);
            }
            return SecurityFormatter.daysToExpiration(positionEntry.getSecurity(), currentTimeMs);
        } else {
            // A stored day count is formatted directly and currentTimeMs is ignored.
            return SecurityFormatter.daysToExpiration(positionEntry.getDaysToExpiration());
        }
    }

    public static String daysToExpiration(PositionStatistics positionStatistics) {
        if (null == positionStatistics) {
            return NO_EXPIRATION;
        }
        int dte = positionStatistics.getDaysToExpiration();
        // Statistics use the same MAX_VALUE marker but have no clock-based fallback.
        if (dte == Integer.MAX_VALUE) {
            return NO_EXPIRATION;
        }

        return SecurityFormatter.daysToExpiration(dte);
    }

    public static String daysSinceCreated(PositionStatistics positionStats) {
        // Missing stats and negative ages give an empty string; the age itself is written with the
        // days-to-expiration formatter.
        if (null == positionStats || positionStats.getDaysSinceCreated() < 0) {
            return "";
        }
        return SecurityFormatter.daysToExpiration(positionStats.getDaysSinceCreated());
    }

    public static String tradingHaltedDetails(Quote quote) {
        // Only underlyings are handled
        if (!(quote instanceof UnderlyingQuote)) {
            // Any other quote type, and a null quote, yields null.
            return null;
        }
        UnderlyingQuote underlying = (UnderlyingQuote) quote;
        if (!underlying.isTradingHalted()) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        if (null != underlying.getTradingHaltedReason()) {
            sb.append(underlying.getTradingHaltedReason().trim());
            // The trimmed reason gets a trailing period unless it already ends with one. A reason
            // that trims to empty stays empty, so the text may begin with " Started at".
            if (sb.length() > 0 && !".".equals(sb.substring(sb.length() - 1))) {
                sb.append(".");
            }
        } else {
            sb.append("No reason given.");
        }
        // Times are added only when a start exists. The end is added only when it is strictly
        // after the start, so an end at or before the start shows just the start.
        if (null != underlying.getTradingHaltedStartAt()) {
            sb.append(" Started at ").append(DateFormatter.DATE_TIME_COMPACT.format(underlying.getTradingHaltedStartAt())).append(".");
            if (null != underlying.getTradingHaltedEndAt() && underlying.getTradingHaltedEndAt().after(underlying.getTradingHaltedStartAt())) {
                sb.append(" Ends at ").append(DateFormatter.DATE_TIME_COMPACT.format(underlying.getTradingHaltedEndAt())).append(".");
            }
        }
        return sb.toString();
    }

    public static String daysToDividends(StockQuote stockQuote) {
        int daysToDividends = StockUtil.calcDaysToDividends(stockQuote);
        // Integer.MIN_VALUE from StockUtil means no day count and becomes an empty string.
        if (daysToDividends == Integer.MIN_VALUE) {
            return "";
        }
        return Integer.toString(daysToDividends);
    }

    public static String daysToEarnings(StockQuote stockQuote) {
        // No upcoming earnings and the MIN_VALUE marker in the cached count both give an empty
        // string.
        if (!StockUtil.hasUpcomingEarnings(stockQuote)) {
            return "";
        }
        int daysToEarnings = stockQuote.getEarnings().getCachedDaysToEarningsForUiOnly();
        if (daysToEarnings == Integer.MIN_VALUE) {
            return "";
        }
        return Integer.toString(daysToEarnings);
    }
}
