/*
 * Formats and parses prices through one shared QuotePriceFormatterMap, taking the security that
 * sets the format either directly or from an order. Formatters added through
 * registerSimpleFormatters go into that static map and so apply to every caller. format and
 * formatRaw return INVALID_NUMBER, and formatPrice and formatToDouble return NaN, when the
 * security is null or the input is not usable.
 */
package com.cylania.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.Security;

import java.util.Map;

import jsinterop.annotations.JsMethod;

import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;

public enum QuotePriceFormatter {

    $;

    private static final QuotePriceFormatterMap PRICE_FORMATTER = new QuotePriceFormatterMap();

    public static final String INVALID_NUMBER = "--";
    public static final double INVALID_VALUE = Double.NaN;

    public static void registerSimpleFormatters(Map<Security, PriceFormatter> formatters) {
        PRICE_FORMATTER.registerSimpleFormatters(formatters);
    }

    /**
     * Futures option legs format by their own security, and other legs by their underlying. A null
     * order, an order without legs or a first leg without a security gives null, which the other
     * methods treat as invalid.
     */
    public static Security getPriceFormatSecurity(Order order) {

        if (null == order || !order.hasLegs()) {
            return null;
        }

        Security legSecurity = order.getFirstLeg().getSecurity();

        if (null == legSecurity) {
            return null;
        } else if (AssetType.FUTURES_OPTION == legSecurity.getAssetType()) {

            return legSecurity;
        } else {

            return legSecurity.getUnderlyingSecurity();
        }
    }

    public static double formatPrice(double value, Order order) {
        Security security = getPriceFormatSecurity(order);
        return formatPrice(value, security);
    }

    /**
     * Round-trips the value through its text form, so the result carries only the precision the
     * formatter prints; a formatter showing two decimals would turn 1.2345 into 1.23.
     */
    public static double formatPrice(double value, Security security) {

        if (null == security || !NumberUtil.isReal(value)) {
            return Double.NaN;
        }

        String formatted = PRICE_FORMATTER.toString(value, security);

        return PRICE_FORMATTER.toDouble(formatted, security);
    }

    public static double formatToDouble(String priceString, Order order) {
        Security security = getPriceFormatSecurity(order);
        return formatToDouble(priceString, security);
    }

    public static double formatToDouble(String priceString, Security security) {

        if (null == security || !StringUtil.isPresent(priceString)) {
            return Double.NaN;
        }

        return PRICE_FORMATTER.toDouble(priceString, security);
    }

    public static @JsMethod String format(double value, Order order) {
        return format(value, getPriceFormatSecurity(order));
    }

    public static String format(double value, Security security) {

        if (null == security || !NumberUtil.isReal(value)) {
            return INVALID_NUMBER;
        }

        return PRICE_FORMATTER.toString(value, security);
    }

    /**
     * The exchange code follows after a space only when present, including after INVALID_NUMBER.
     */
    public static String format(double value, Security security, String exchangeCode) {

        String number = format(value, security);

        if (StringUtil.isPresent(exchangeCode)) {
            return number +" "+ exchangeCode;
        } else {
            return number;
        }
    }

    public static String formatRaw(double value, Order order) {
        return formatRaw(value, getPriceFormatSecurity(order));
    }

    public static String formatRaw(double value, Security security) {

        if (null == security || !NumberUtil.isReal(value)) {
            return INVALID_NUMBER;
        }

        return PRICE_FORMATTER.toStringRaw(value, security);
    }

    /**
     * Passes a null security straight to the map, with no value check.
     */
    public static String formatNormalPrice(double value) {
        return PRICE_FORMATTER.toString(value, null);
    }

    /**
     * Removes every "$" from the text; null stays null.
     */
    public static String stripCurrencySign(String value) {
        return null == value ? null : value.replace("$", "");
    }

    public static PriceFormatter getPriceFormatter(Security security) {
        return PRICE_FORMATTER.getFormatter(security);
    }
}
