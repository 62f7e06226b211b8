package com.cylania.util;

import com.cylania.trade.model.Security;
import com.tastyworks.optiontheoretical.util.Precision;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.OptionalDouble;

import tasty.common.util.NumberUtil;

/**
 * Strategy for displaying arbitrary prices as Strings.
 */
public class NumberPriceFormatter implements PriceFormatter
{
    /**
     * HALF_DOWN sends exact ties toward zero: 2.125 to two places gives 2.12, while 2.126 gives
     * 2.13.
     */
    public static final RoundingMode ROUNDING_METHOD = RoundingMode.HALF_DOWN;

    private static final NumberPriceFormatter DOLLAR_FORMATTER = new NumberPriceFormatter(2, 2, false);

    public static NumberPriceFormatter dollar()
    {
        return DOLLAR_FORMATTER;
    }

    private static final NumberPriceFormatter DOLLAR4_FORMATTER = new NumberPriceFormatter(2, 4, false);

    /**
     * Two to four fraction digits, for sub-penny prices.
     */
    public static NumberPriceFormatter dollar4()
    {
        return DOLLAR4_FORMATTER;
    }

    private static final NumberPriceFormatter INTEGER_FORMATTER = new NumberPriceFormatter(0, 0, false);

    public static NumberPriceFormatter integer()
    {
        return INTEGER_FORMATTER;
    }

    private static final NumberPriceFormatter DECIMAL3_FORMATTER = new NumberPriceFormatter(3, 3, true);

    public static NumberPriceFormatter decimal3()
    {
        return DECIMAL3_FORMATTER;
    }

    /**
     * Shows four to five fraction digits, unlike the other decimal presets, whose minimum and
     * maximum match.
     */
    private static final NumberPriceFormatter DECIMAL4_FORMATTER = new NumberPriceFormatter(4, 5, true);

    public static NumberPriceFormatter decimal4()
    {
        return DECIMAL4_FORMATTER;
    }

    private static final NumberPriceFormatter DECIMAL5_FORMATTER = new NumberPriceFormatter(5, 5, true);

    public static NumberPriceFormatter decimal5()
    {
        return DECIMAL5_FORMATTER;
    }

    private static final NumberPriceFormatter DECIMAL7_FORMATTER = new NumberPriceFormatter(7, 7, true);

    public static NumberPriceFormatter decimal7()
    {
        return DECIMAL7_FORMATTER;
    }

    public static NumberPriceFormatter determinePriceFormatterFromPriceStep(double priceStep)
    {
        int scale = NumberUtil.getScale(priceStep);
        return determinePriceFormatter(scale);
    }

    public static NumberPriceFormatter determinePriceFormatterFromPriceStep(BigDecimal priceStep)
    {
        // A BigDecimal's scale counts the digits after the point as written, so new
        // BigDecimal("0.05") has scale 2 and maps to dollar().
        return determinePriceFormatter(priceStep.scale());
    }

    public static NumberPriceFormatter determinePriceFormatter(int scale)
    {
        switch (scale)
        {
            case 0:
                return integer();

            // A one-digit step still gets two fraction digits, the same as a two-digit step.
            case 1:
            case 2:
                return dollar();

            case 3:
                return decimal3();

            case 4:
                return decimal4();
            
            case 5:
                return decimal5();

            // Scales above 5, and negative scales, build a new formatter on every call. Its
            // minimum and maximum both equal the scale, and integerOptional is true.
            default:
                return new NumberPriceFormatter(scale, scale, true);
        }
    }

    private final int minFractionalDigits;
    private final int maxFractionalDigits;
    /**
     * Forwarded to appendNumeric; true for the decimal presets and false for dollar, dollar4 and
     * integer.
     */
    private final boolean integerOptional;

    public NumberPriceFormatter(int minFractionalDigits, int maxFractionalDigits, boolean integerOptional)
    {
        this.minFractionalDigits = minFractionalDigits;
        this.maxFractionalDigits = maxFractionalDigits;
        this.integerOptional = integerOptional;
    }

    @Override
    public String toString(double value, Security security)
    {
        // Want to display ZERO as not doing this will make the string
        // "-0"
        double targetValue = NumberUtil.isZero(value) ? Math.abs(value) : value;
        return StringBuilderUtil.appendNumeric(new StringBuilder(), targetValue,
                integerOptional, true, minFractionalDigits, maxFractionalDigits,
                ROUNDING_METHOD).toString();

    }

    @Override
    public String toStringRaw(double value, Security security)
    {
        // Raw output is identical to toString for this formatter.
        return toString(value, security);
    }

    @Override
    public double toDouble(String value, Security security)
    {
        OptionalDouble result = NumberFormatUtil.parseDecimal(value);
        if (!result.isPresent())
        {
            return Double.NaN;
        }
        
        // With integer(), maxFractionalDigits is 0, so "12.7" comes back as 13.0.
        double numeric = result.getAsDouble();
        // Rounds to maxFractionalDigits, so dollar4() keeps "1.2345" as
        // 1.2345. Unparsable text yields NaN instead.
        return Precision.round(numeric, maxFractionalDigits, ROUNDING_METHOD);
    }
}
