/*
 * Formats numbers for display and parses user-typed numbers. magnitudeParts and
 * magnitudePartsTruncated shorten a long into a numeric part and a K/M/B/T suffix using its
 * base-1000 logarithm, and the magnitude overloads join those parts. The percent, currency,
 * formatDecimal and formatInteger methods print fixed-precision or grouped values through
 * StringBuilderUtil, with "--%" for a null or NaN percent and "--" for a NaN amount. parseInteger,
 * parseDecimal and parseBigDecimal run QuantityUtil.cleanInput first and return an empty Optional
 * when nothing parsable remains.
 */
package com.cylania.util;

import androidx.annotation.NonNull;

import com.cylania.parser.QuantityUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsinterop.annotations.JsMethod;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;
import tasty.common.util.Tuple;

/**
 * Helper enum to perform Number formatting.
 */
public enum NumberFormatUtil
{
    $;

    private static final String[] MAGNITUDE_SUFFIXES = { "", "K", "M", "B", "T" };
    /**
     * ln(1000): dividing a natural log by it gives the base-1000 log, whose integer part counts
     * the groups of three digits above the first (12345 gives 1.36, so 1).
     */
    private static final double MAGNITUDE_LOG_BASE_DIVISOR = Math.log(1000);

    private static final int SIXTY_MINUTES = 60;
    private static final String HOURS_SUFFIX = " hours";
    private static final String HOUR_SUFFIX = " hour";
    private static final String MINUTES_SUFFIX = " minutes";
    private static final String MINUTE_SUFFIX = " minute";

    public static final String INVALID_PERCENT = "--%";

    public static String durationFromMinutes(int minutes)
    {
        String retval;
        // Only whole hours are kept and leftover minutes are dropped: 150 gives "2 hours" and 90
        // gives "1 hour". Below 60 the plural needs more than 1, so 0 gives "0 minute".
        if (minutes >= SIXTY_MINUTES)
        {
            int hours = minutes / SIXTY_MINUTES;
            String hoursSuffix = (hours > 1) ? HOURS_SUFFIX : HOUR_SUFFIX;
            retval = hours + hoursSuffix;
        }
        else
        {
            String minutesSuffix = (minutes > 1) ? MINUTES_SUFFIX : MINUTE_SUFFIX;
            retval = minutes + minutesSuffix;
        }

        return retval;
    }

    /**
     * Splits a number into a shortened numeric part and a magnitude suffix, e.g. 999, 1.23K, 12.3K, 123K.
     * @param rawNumber number to split
     * @return numeric part and suffix
     */
    public static Tuple<String, String> magnitudeParts(long rawNumber)
    {
        boolean negative = rawNumber < 0;
        String negativeSign = "";
        long number = rawNumber;
        // The value is made positive so that the logarithm below is defined, and the sign is put
        // back on the numeric part only.
        if (negative)
        {
            number *= -1;
            negativeSign = "-";
        }

        if (number < 1_000)
        {
            return Tuple.of(negativeSign + number, "");
        }

        double logBase1k = Math.log(number) / MAGNITUDE_LOG_BASE_DIVISOR;
        int suffixIndex = (int) Math.floor(logBase1k);
        // 1000^suffixIndex
        double truncated = number / Math.pow(1000, suffixIndex);

        // Indexes 5 and up, that is values of 1000^5 and beyond, have no suffix entry and get "?".
        String suffix = suffixIndex < MAGNITUDE_SUFFIXES.length ? MAGNITUDE_SUFFIXES[suffixIndex] : "?";

        // the larger the value within its magnitude, the fewer decimal places are shown
        double decimals = logBase1k - suffixIndex;
        // The fractional part of the log grows by about 0.33 per integer digit of truncated. So
        // 1234 (0.03) gives "1.23", 12345 (0.36) gives "12.3" and 123456 (0.70) gives "123", each
        // with suffix "K".
        if (decimals > 0.66)
        {
            return Tuple.of(negativeSign + (int) Math.round(truncated), suffix);
        }
        else if (decimals > 0.33)
        {
            return Tuple.of(negativeSign + formatDecimal1(truncated), suffix);
        }
        else
        {
            return Tuple.of(negativeSign + formatDecimal2(truncated), suffix);
        }
    }

    /**
     * @param number number to format
     * @return string representing the number, or null if input is null
     */
    @NonNull
    public static String magnitude(Quantity number)
    {
        if (null == number)
            return null;

        // Fractional quantities are not shortened and use their own human-readable text; whole
        // ones go through toLongExact into the long form.
        if (number.isFractional())
            return number.toHumanString();

        return magnitude(number.toLongExact());
    }

    /**
     * Same as the long form after rounding to the nearest whole number.
     * @param number number to format
     * @return string representing the number
     */
    @NonNull
    public static String magnitude(double number)
    {
        return magnitude(Math.round(number));
    }

    /**
     * Converts numbers into short forms like 999, 1.23K, 12.3K, 123K.
     * @param number number to format
     * @return string representing the number
     */
    @NonNull
    public static String magnitude(long number)
    {
        Tuple<String, String> parts = magnitudeParts(number);
        String numeric = parts.getFirst();
        String unit = parts.getSecond();
        if (unit.isEmpty())
            return numeric;

        return numeric + unit;
    }

    public static Tuple<String, String> magnitudePartsTruncated(long rawNumber)
    {
        boolean negative = rawNumber < 0;
        String negativeSign = "";
        long number = rawNumber;
        if (negative)
        {
            number *= -1;
            negativeSign = "-";
        }

        if (number < 1_000)
        {
            return Tuple.of(negativeSign + number, "");
        }

        double logBase1k = Math.log(number) / MAGNITUDE_LOG_BASE_DIVISOR;
        int suffixIndex = (int) Math.floor(logBase1k);
        // 1000^suffixIndex
        double truncated = number / Math.pow(1000, suffixIndex);
        
        String suffix = suffixIndex < MAGNITUDE_SUFFIXES.length ? MAGNITUDE_SUFFIXES[suffixIndex] : "?";

        // no decimal places for larger values within the magnitude, 1 decimal place otherwise
        double decimals = logBase1k - suffixIndex;
        // This has one threshold instead of two: 12345 (fraction 0.36) gives "12" with "K", and
        // 1234 (fraction 0.03) gives "1.2" with "K".
        if (decimals > 0.33)
        {
            return Tuple.of(negativeSign + (int) Math.round(truncated), suffix);
        }
        else
        {
            return Tuple.of(negativeSign + formatDecimal1(truncated), suffix);
        }
    }

    public static String percent(Percent value)
    {
        if (null == value)
        {
            return INVALID_PERCENT;
        }

        double number = value.getPercent();
        if (Double.isNaN(number))
        {
            return INVALID_PERCENT;
        }

        // Precision 0 here, against 1 in percentWithFraction and 2 in percentWithFraction2. The
        // value from getPercent is printed without scaling.
        return StringBuilderUtil.appendFixedPrecision(new StringBuilder(), number, 0)
                .append("%").toString();
    }

    public static String percentWithFraction(Percent value)
    {
        if (null == value)
        {
            return INVALID_PERCENT;
        }

        double number = value.getPercent();
        if (Double.isNaN(number))
        {
            return INVALID_PERCENT;
        }

        return StringBuilderUtil.appendFixedPrecision(new StringBuilder(), number, 1)
                .append("%").toString();
    }

    public static String percentWithFraction2(Percent value)
    {
        // The NaN test goes through Percent.isNaN, while the other two percent methods test the
        // getPercent value.
        if (null == value || value.isNaN())
        {
            return INVALID_PERCENT;
        }

        double number = value.getPercent();
        return StringBuilderUtil.appendFixedPrecision(new StringBuilder(), number, 2)
                .append("%").toString();
    }

    private static final String INVALID_DOLLAR = "--";

    /**
     * @return formatted price, <code>$XX.XX</code> or <code>($XX.XX)</code> or <code>--</code> with NaN
     */
    @JsMethod
    public static String currency(double value)
    {
        if (Double.isNaN(value))
            return INVALID_DOLLAR;

        // Any value that NumberUtil.isZero accepts prints as $0.00, so it never takes the
        // negative, parenthesised form.
        if (NumberUtil.isZero(value))
            return "$0.00";

        StringBuilder sb = new StringBuilder();
        boolean isNeg = value < 0;
        double cleanValue;
        if (isNeg)
        {
            sb.append("($");
            cleanValue = -value;
        }
        else
        {
            sb.append("$");
            cleanValue = value;
        }

        // The sign is already removed, so the digits come from the absolute value: -12.5 ends up
        // as ($12.50).
        StringBuilderUtil.appendFixedPrecision(sb, cleanValue, 2);

        if (isNeg)
            sb.append(")");

        return sb.toString();
    }

    /**
     * Formats any raw integer with grouping, will not perform any magnitude conversion.
     * @param value raw integer (not in thousands, millions, etc.)
     * @return readable string
     */
    public static String formatInteger(long value)
    {
        return NumberFormatUtil.formatInteger(new StringBuilder(), value).toString();
    }

    public static StringBuilder formatInteger(StringBuilder sb, long value)
    {
        // Appends to the caller's builder and returns it for chaining; the single-argument
        // overload starts from an empty builder.
        return StringBuilderUtil.appendGrouping(sb, value);
    }

    @NonNull
    public static OptionalLong parseInteger(String input)
    {
        if (StringUtil.isEmpty(input))
        {
            return OptionalLong.empty();
        }

        String clean = QuantityUtil.cleanInput(input);
        if (StringUtil.isEmpty(clean))
        {
            return OptionalLong.empty();
        }

        // Only text before the first dot is kept. "12.9" parses as 12, truncated not rounded, and
        // ".5" leaves nothing, so the result is empty.
        int decimalIndex = clean.indexOf(".");
        // drop any fractional part
        String integerInput = decimalIndex > -1 ? clean.substring(0, decimalIndex) : clean;
        if (StringUtil.isEmpty(integerInput))
        {
            return OptionalLong.empty();
        }

        try
        {
            // Text with letters, or a value outside the long range, fails parseLong and gives
            // empty.
            return OptionalLong.of(Long.parseLong(integerInput));
        }
        catch (NumberFormatException nfe)
        {
            return OptionalLong.empty();
        }
    }

    public static String formatDecimal0(double value)
    {
        return formatFixedPrecision(0, value);
    }

    public static String formatDecimal0(BigDecimal value)
    {
        return formatFixedPrecision(0, value);
    }

    public static String formatDecimal1(double value)
    {
        return formatFixedPrecision(1, value);
    }

    public static String formatDecimal1(BigDecimal value)
    {
        return formatFixedPrecision(1, value);
    }

    public static String formatDecimal2(double value)
    {
        return formatFixedPrecision(2, value);
    }

    public static String formatDecimal2(BigDecimal value)
    {
        return formatFixedPrecision(2, value);
    }

    public static String formatDecimal3(double value)
    {
        return formatFixedPrecision(3, value);
    }

    public static String formatDecimal3(BigDecimal value)
    {
        return formatFixedPrecision(3, value);
    }

    /**
     * @param precision desired precision
     * @param value     value to format
     * @return string formatted value
     */
    public static String formatFixedPrecision(int precision, double value)
    {
        return StringBuilderUtil.appendFixedPrecision(new StringBuilder(), value, precision).toString();
    }

    /**
     * @param precision desired precision
     * @param value     value to format
     * @return string formatted value
     */
    public static String formatFixedPrecision(int precision, BigDecimal value)
    {
        return StringBuilderUtil.appendFixedPrecision(new StringBuilder(), value, precision).toString();
    }

    @NonNull
    public static OptionalDouble parseDecimal(String input)
    {
        if (StringUtil.isEmpty(input))
        {
            return OptionalDouble.empty();
        }

        String firstCleaning = QuantityUtil.cleanInput(input);
        if (StringUtil.isEmpty(firstCleaning))
        {
            return OptionalDouble.empty();
        }

        // keep only the leading numeric part
        Matcher matcher = NUMERIC_MATCH.matcher(firstCleaning);
        // matches() must cover the whole string, so the cleaned text must start with an optional
        // minus and then a digit or dot. The greedy group takes the longest run of digits and
        // dots: "12.5abc" gives "12.5".
        if (!matcher.matches())
        {
            return OptionalDouble.empty();
        }

        String secondCleaning = matcher.group(1);
        try
        {
            // A run with several dots, such as "1.2.3", passes the pattern but fails parseDouble,
            // so the result is empty.
            return OptionalDouble.of(Double.parseDouble(secondCleaning));
        }
        catch (NumberFormatException nfe)
        {
            return OptionalDouble.empty();
        }
    }

    public static Optional<BigDecimal> parseBigDecimal(String input, int scale, RoundingMode roundingMode)
    {
        if (StringUtil.isEmpty(input))
        {
            return Optional.empty();
        }

        String firstCleaning = QuantityUtil.cleanInput(input);
        if (StringUtil.isEmpty(firstCleaning))
        {
            return Optional.empty();
        }

        Matcher matcher = NUMERIC_MATCH.matcher(firstCleaning);
        if (!matcher.matches())
        {
            return Optional.empty();
        }

        String secondCleaning = matcher.group(1);
        try
        {
            // setScale rounds with the given mode, so "1.235" at scale 2 with HALF_UP gives 1.24.
            // With RoundingMode.UNNECESSARY, a value that needs rounding throws
            // ArithmeticException, which is not caught here.
            return Optional.of(new BigDecimal(secondCleaning).setScale(scale, roundingMode));
        }
        catch (NumberFormatException nfe)
        {
            return Optional.empty();
        }
    }

    /**
     * Group 1 is an optional minus followed by digits and dots; anything after it is accepted and
     * dropped.
     */
    private static Pattern NUMERIC_MATCH = Pattern.compile("(-?[\\d.]+).*");
}
