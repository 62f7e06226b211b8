package com.cylania.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;

/**
 * A single-constant enum used only as a holder, since all members are static.
 */
public enum StringBuilderUtil
{
    $;

    private StringBuilderUtil()
    {

    }

    public static final RoundingMode ROUND_MODE = RoundingMode.HALF_UP;

    /**
     * Only values under 10 get a leading zero, for example 7 becomes "07" and 123 stays "123".
     */
    public static StringBuilder append2Digit(StringBuilder sb, int value)
    {
        if(value < 10)
        {
            sb.append("0");
        }
        return sb.append(value);
    }

    /**
     * Longer values are cut to their leading digits, so width 2 turns 123 into "12". Shorter ones
     * are left padded, so width 4 turns 42 into "0042".
     */
    public static StringBuilder appendFixedWidthLeftZeroPadded(StringBuilder sb, int fixedWidth, int value)
    {
        String text = Integer.toString(value);
        if(text.length() > fixedWidth)
        {
            return sb.append(text, 0, fixedWidth);
        }
        appendRepeat(sb, "0", fixedWidth - text.length());
        return sb.append(text);
    }

    /**
     * Null or empty text gives fixedWidth spaces. Longer text is cut, and shorter text is padded
     * on the right, so width 5 turns "ab" into "ab   ".
     */
    public static StringBuilder appendFixedWidthLeftJustified(StringBuilder sb, int fixedWidth, String text)
    {
        if(StringUtil.isEmpty(text))
        {
            return appendRepeat(sb, " ", fixedWidth);
        }

        if(text.length() > fixedWidth)
        {
            return sb.append(text, 0, fixedWidth);
        }

        sb.append(text);
        int paddingCount = fixedWidth - text.length();
        return appendRepeat(sb, " ", paddingCount);
    }

    public static StringBuilder appendRepeat(StringBuilder sb, String text, int repeatCount)
    {
        // A negative count throws instead of appending nothing.
        if(repeatCount < 0)
        {
            throw new IllegalArgumentException();
        }
        else if(repeatCount == 0)
        {
            return sb;
        }

        for(int i = 0; i < repeatCount; ++i)
        {
            sb.append(text);
        }
        return sb;
    }

    private static String toStringPrecision(int precision, double value, RoundingMode roundingMode)
    {
        // valueOf goes through the double's shortest decimal string, so 0.1 stays 0.1 instead of
        // its exact binary expansion.
        BigDecimal bd = BigDecimal.valueOf(value);
        return toStringPrecision(precision, bd, roundingMode);
    }

    private static String toStringPrecision(int precision, BigDecimal value, RoundingMode roundingMode)
    {
        BigDecimal scaled = value.setScale(precision, roundingMode);
        // Plain form avoids exponent notation, because appendNumericInternal expects only a sign,
        // digits and at most one point.
        return scaled.toPlainString();
    }

    public static StringBuilder appendGrouping(StringBuilder sb, int value)
    {
        return appendGrouping(sb, Integer.toString(value), false);
    }

    public static StringBuilder appendGrouping(StringBuilder sb, long value)
    {
        return appendGrouping(sb, Long.toString(value), false);
    }

    /**
     * Appends integer grouping (i.e adds commas) to existing numeric text.
     *
     * @param sb                 the builder
     * @param rawIntegerText     the integer part of numeric (amount before decimal)
     * @param integerOptional    if {@code true} then we don't append integers that are zero, i.e. "{@code 0}"
     * @return
     * the given {@code sb}
     *
     */
    private static StringBuilder appendGrouping(StringBuilder sb, String rawIntegerText, boolean integerOptional)
    {
        if(StringUtil.isEmpty(rawIntegerText))
        {
            return sb;
        }

        String integerText;
        // The sign is written before grouping so it never counts as a digit.
        boolean negative = rawIntegerText.startsWith("-");
        if(negative)
        {
            integerText = rawIntegerText.substring(1);
            sb.append("-");
        }
        else
        {
            integerText = rawIntegerText;
        }

        if(integerText.length() < 4)
        {
            // Only a bare "0" is dropped. A sign removed earlier is already written, so "-0"
            // becomes "-".
            if(integerOptional && integerText.equals("0"))
            {
                return sb;
            }

            return sb.append(integerText);
        }

        // For "1234567", the length is 7, groupCount is 2 and offset is 1, giving "1," + "234," +
        // "567". Six digits give offset 3 and "123,456".
        int groupCount = (integerText.length() - 1) / 3;
        // Reserves room for the commas and digits, since the sign is already appended.
        sb.ensureCapacity(sb.length() + groupCount + integerText.length());

        int offset = integerText.length() - (3 * groupCount);
        if(offset > 0)
        {
            sb.append(integerText, 0, offset).append(",");
        }

        while(offset < integerText.length() - 3)
        {
            sb.append(integerText.subSequence(offset, offset + 3)).append(",");
            offset += 3;
        }

        return sb.append(integerText.substring(offset));
    }

    public static StringBuilder appendMaxPrecision(StringBuilder sb, double value, int precision)
    {
        // The minimum is 0, so trailing zeros are trimmed. At precision 2, 1.50 becomes "1.5" and
        // 2.00 becomes "2".
        return appendMaxPrecision(sb, value, true, precision);
    }

    public static StringBuilder appendMaxPrecision(StringBuilder sb, double value, boolean grouping, int precision)
    {
        return appendNumeric(sb, value, false, grouping, 0, precision, ROUND_MODE);
    }

    public static StringBuilder appendFixedPrecision(StringBuilder sb, double value, int precision)
    {
        return appendFixedPrecision(sb, value, false, precision, ROUND_MODE);
    }

    public static StringBuilder appendFixedPrecision(StringBuilder sb, double value, boolean integerOptional, int precision, RoundingMode roundingMode)
    {
        // Min equals max, so exactly precision digits are kept. At precision 2, 1.5 becomes
        // "1.50".
        return appendNumeric(sb, value, integerOptional, true, precision, precision, roundingMode);
    }

    public static StringBuilder appendFixedPrecision(StringBuilder sb, BigDecimal value, int precision)
    {
        return appendFixedPrecision(sb, value, false, precision, ROUND_MODE);
    }

    public static StringBuilder appendFixedPrecision(StringBuilder sb, BigDecimal value, boolean integerOptional, int precision, RoundingMode roundingMode)
    {
        return appendNumeric(sb, value, integerOptional, true, precision, precision, roundingMode);
    }

    private static StringBuilder appendNonRealValue(StringBuilder sb, double value)
    {
        if(Double.isNaN(value))
        {
            return sb.append("NaN");
        }
        else if(Double.isInfinite(value))
        {
            return sb.append(value < 0 ? "-∞" : "∞");
        }

        // Finite values append nothing.
        return sb;
    }

    /**
     * Fun manual toString (with optional grouping baked in)
     *
     * @param sb                     the builder to append the numeric string
     * @param numeric                the numeric to append
     * @param integerOptional    if {@code true} then we don't append an integer part that is zero, i.e. "{@code 0}"
     * @param groupIntegerDigits     if groupIntegerDigits then we insert ","
     * @param minFractionalDigits    min fractional digits to display
     * @param maxFractionalDigits    max fractional digits to display
     * @param roundingMode           rounding mode to be applied to eliminate overflow of fractional digits
     * @return
     * the given {@code sb}
     *
     */
    public static StringBuilder appendNumeric(StringBuilder sb, double numeric, boolean integerOptional,
        boolean groupIntegerDigits, int minFractionalDigits, int maxFractionalDigits, RoundingMode roundingMode)
    {
        // This check comes first because BigDecimal.valueOf throws NumberFormatException for NaN
        // and infinities.
        if(!NumberUtil.isReal(numeric))
        {
            return appendNonRealValue(sb, numeric);
        }

        String numericText = toStringPrecision(maxFractionalDigits, numeric, roundingMode);
        return appendNumericInternal(sb, numericText, integerOptional, groupIntegerDigits, minFractionalDigits, maxFractionalDigits);
    }

    /**
     * Fun manual toString (with optional grouping baked in)
     *
     * @param sb                     the builder to append the numeric string
     * @param numeric                the numeric to append
     * @param integerOptional    if {@code true} then we don't append an integer part that is zero, i.e. "{@code 0}"
     * @param groupIntegerDigits     if groupIntegerDigits then we insert ","
     * @param minFractionalDigits    min fractional digits to display
     * @param maxFractionalDigits    max fractional digits to display
     * @param roundingMode           rounding mode to be applied to eliminate overflow of fractional digits
     * @return
     * the given {@code sb}, or {@code null} if {@code numeric} is {@code null}
     *
     */
    public static StringBuilder appendNumeric(StringBuilder sb, BigDecimal numeric, boolean integerOptional,
        boolean groupIntegerDigits, int minFractionalDigits, int maxFractionalDigits, RoundingMode roundingMode)
    {
        if(null == numeric)
        {
            // Returns null instead of sb, so chained calls need a null check.
            return null;
        }

        String numericText = toStringPrecision(maxFractionalDigits, numeric, roundingMode);
        return appendNumericInternal(sb, numericText, integerOptional, groupIntegerDigits, minFractionalDigits, maxFractionalDigits);

    }

    /**
     * Fun manual toString (with optional grouping baked in)
     *
     * @param sb                     the builder to append the numeric string
     * @param numericText            text representation of the numeric to be appended
     * @param integerOptional    if {@code true} then we don't append an integer part that is zero, i.e. "{@code 0}"
     * @param groupIntegerDigits     if groupIntegerDigits then we insert ","
     * @param minFractionalDigits    min fractional digits to display
     * @param maxFractionalDigits    max fractional digits to display
     *
     * @return
     * the given {@code sb}
     *
     */
    private static StringBuilder appendNumericInternal(StringBuilder sb, String numericText, boolean integerOptional,
        boolean groupIntegerDigits, int minFractionalDigits, int maxFractionalDigits)
    {

        // Valid ranges are 0 <= min <= max.
        if(minFractionalDigits < 0 || maxFractionalDigits < 0)
        {
            throw new IllegalArgumentException();
        }
        else if(maxFractionalDigits < minFractionalDigits)
        {
            throw new IllegalArgumentException("max fractional digits must be greater than or equal to min");
        }

        int decimalIndex = numericText.indexOf(".");

        // After setScale there is no point only when maxFractionalDigits is 0, which forces min to
        // 0 too.
        if(decimalIndex < 0)
        {
            if(groupIntegerDigits)
            {
                appendGrouping(sb, numericText, false);
            }
            else
            {
                sb.append(numericText);
            }

            if(minFractionalDigits == 0)
            {
                return sb;
            }

            sb.append(".");
            return appendRepeat(sb, "0", minFractionalDigits);
        }

        String integerText = numericText.substring(0, decimalIndex);
        if(groupIntegerDigits)
        {
            appendGrouping(sb, integerText, integerOptional);
        }
        else if(integerOptional)
        {
            // Without grouping, a zero integer part is left out, so 0.25 becomes ".25".
            if(!"0".equals(integerText))
            {
                sb.append(integerText);
            }
        }
        else
        {
            sb.append(integerText);
        }

        if(maxFractionalDigits == 0)
        {
            return sb;
        }

        String fractionalText = numericText.substring(decimalIndex + 1);
        if(fractionalText.length() < minFractionalDigits)
        {
            sb.append(".").append(fractionalText);
            return appendRepeat(sb, "0", minFractionalDigits - fractionalText.length());
        }

        // Trim trailing zeros beyond the minimum fractional digits
        int nonZeroIndex = Math.min(fractionalText.length(), maxFractionalDigits) - 1;
        // The loop stops at index min - 1, so at least min digits survive. With min 1, "500"
        // becomes "5".
        while(nonZeroIndex  > (minFractionalDigits - 1) && fractionalText.charAt(nonZeroIndex) == '0')
        {
            --nonZeroIndex;
        }

        // Reached only with min 0 and an all-zero fraction, so 3.000 becomes "3" with no point.
        if(nonZeroIndex == -1)
        {
            return sb;
        }

        sb.append(".").append(fractionalText, 0, nonZeroIndex + 1);
        return sb;
    }
}
