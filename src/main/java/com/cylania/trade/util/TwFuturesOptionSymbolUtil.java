/*
 * Parses futures option symbols into FuturesOptionSecurity objects and builds the matching root
 * symbols. toSecurity tries the two-digit-year pattern first and then the one-digit-year pattern,
 * which must also pass a fixed-width padding check. A symbol that matches neither becomes an
 * UNKNOWN underlying. buildSecurity reads the shared capture group constants from whichever
 * Matcher succeeded, so both patterns must keep the same thirteen groups in the same order.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FutureOptionProductCode;
import com.cylania.trade.model.FuturesOptionSecurity;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Security;
import com.cylania.util.StringBuilderUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum TwFuturesOptionSymbolUtil {
    $;

    /**
     * Capture group indices of the futures option symbol patterns.
     */
    private static final int UNDERLYING_CONTRACT_SYMBOL = 1;
    private static final int UNDERLYING_CONTRACT_MONTH = 2;
    private static final int UNDERLYING_CONTRACT_YEAR = 3;
    private static final int UNDERLYING_SYMBOL_PADDING = 4;
    private static final int OPTION_ROOT_SYMBOL = 5;
    private static final int OPTION_CONTRACT_MONTH = 6;
    private static final int OPTION_CONTRACT_YEAR = 7;
    private static final int OPTION_CONTRACT_SYMBOL_PADDING = 8;
    private static final int EXPIRATION_YEAR = 9;
    private static final int EXPIRATION_MONTH = 10;
    private static final int EXPIRATION_DAY = 11;
    private static final int OPTION_TYPE = 12;
    private static final int STRIKE_PRICE = 13;

    /**
     * The shape is "./", a 2 to 5 character contract, a month code and a two-digit year, exactly
     * one space, then a 2 to 6 character option root with its own month and two-digit year.
     * Another single space follows, then YYMMDD, C or P and the strike. The ^ and $ anchors make
     * find() require the whole string.
     */
    private static final Pattern TWO_DIGIT_YEAR_FUTURES_OPTION_SYMBOL =
            Pattern.compile("^\\./([A-Z\\d]{2,5})(["
                + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d{2})"
                    + "([ ])"
                + "([A-Z0-9]{2,6})(["
                + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d{2})"
                    + "([ ])"
                + "(\\d{2})(\\d{2})(\\d{2})([CP])(\\S+)$");


    /**
     * Roots are limited to 2 or 3 characters with a one-digit year. The optional spaces pad each
     * part toward a fixed width, but the regex accepts any 0 to 1 and 0 to 2 spaces, so the exact
     * count is checked later in isFixedLengthValid.
     */
    private static final Pattern ONE_DIGIT_YEAR_FUTURES_OPTION_SYMBOL =
            Pattern.compile("^\\./([A-Z\\d]{2,3})(["
                    + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d)"
                    + "([ ]{0,1})"
                    + "([A-Z0-9]{2,3})(["
                    + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d)"
                    + "([ ]{0,2})"
                    + "(\\d{2})(\\d{2})(\\d{2})([CP])(\\S+)$");

    /**
     * Accepts a 1 or 2 digit year, so it serves option contract symbols from both formats.
     */
    private static final Pattern OPTION_CONTRACT_SYMBOL =
            Pattern.compile("^([A-Z0-9]{2,5})(["
                    + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d{1,2})$");

    /**
     * Width of each padded part. For the underlying, the leading slash counts toward the six.
     */
    private static final int FIXED_LENGTH = 6;


    public static Security toSecurity(String symbol) {
        Date now = new Date();
        return toSecurity(symbol, now);
    }

    /**
     * The two-digit pattern is tried first. Only if it fails is the one-digit pattern, with its
     * extra width check, consulted.
     */
    public static Security toSecurity(String symbol, Date now) {
        Matcher matcher = TWO_DIGIT_YEAR_FUTURES_OPTION_SYMBOL.matcher(symbol);
        if (matcher.find()) {
            return buildSecurity(matcher, symbol, now);
        }

        matcher = ONE_DIGIT_YEAR_FUTURES_OPTION_SYMBOL.matcher(symbol);
        if (matcher.find()) {
            return parseOneDigitYearSymbol(symbol, matcher, now);
        }

        // Unrecognized input does not throw: the raw symbol becomes an UNKNOWN underlying.
        return Security.underlying(symbol, AssetType.UNKNOWN);
    }

    /**
     * Two digit year underlyings are joined with single spaces; otherwise the underlying symbol and
     * the option contract symbol are each left justified to a fixed width of six.
     */
    public static String buildRootSymbol(String underlyingSymbol,
                                         String optionContractSymbol) {
        // Only the underlying symbol decides which layout the whole root symbol uses.
        if (FuturesContractSymbolUtil.isTwoDigitYear(underlyingSymbol)) {
            return "." + underlyingSymbol + " " + optionContractSymbol + " ";
        }

        // Capacity 13 fits the dot plus two six-character fields.
        StringBuilder sb = new StringBuilder(13)
            .append(".");

        StringBuilderUtil.appendFixedWidthLeftJustified(sb, FIXED_LENGTH, underlyingSymbol);
        StringBuilderUtil.appendFixedWidthLeftJustified(sb, FIXED_LENGTH, optionContractSymbol);

        return sb.toString();
    }

    /**
     * Returns the month and year part of an option contract symbol, or null if it does not match.
     */
    public static String extractOptionExpirationCode(String optionContractSymbol) {
        Matcher matcher = OPTION_CONTRACT_SYMBOL.matcher(optionContractSymbol);
        if ( ! matcher.find()) {
            return null;
        }

        // Group 2 is the month code and group 3 the year. A root ABC with a month letter and year
        // 9 therefore yields the letter followed by 9.
        return matcher.group(2) + matcher.group(3);
    }


    ///////////// private /////////////

    private static Security parseOneDigitYearSymbol(String symbol,
                                                    Matcher matcher,
                                                    Date now) {
        // Example: /ES plus a month and a one-digit year is five characters, so exactly one
        // padding space is required. A second space fails the check, and the symbol falls back to
        // UNKNOWN.
        if (!isFixedLengthValid(matcher)) {
            return Security.underlying(symbol, AssetType.UNKNOWN);
        }

        return buildSecurity(matcher, symbol, now);
    }

    private static Security buildSecurity(Matcher matcher, String symbol, Date now) {
        String underlyingSymbol = buildUnderlyingSymbol(matcher);
        String optionRootSymbol = buildOptionRootSymbol(matcher);
        String rootSymbol = buildRootSymbol(underlyingSymbol, optionRootSymbol);
        // Only the underlying lookup uses now; every option field comes from the symbol text
        // alone.
        Security underlyingSecurity = FuturesContractSymbolUtil.toSecurity(underlyingSymbol, now);
        // Holds just the option contract's month and year, without the root. This is the value
        // extractOptionExpirationCode derives from an option root of up to five characters.
        String optionExpirationCode = matcher.group(OPTION_CONTRACT_MONTH) + matcher.group(OPTION_CONTRACT_YEAR);

        Date expirationDate = buildExpirationDate(matcher);
        int expirationCode = buildExpirationCode(matcher);
        OptionType optionType = OptionType.parse(matcher.group(OPTION_TYPE));
        // The strike group is any run of non-space characters. A non-numeric strike therefore
        // throws NumberFormatException here instead of falling back to UNKNOWN.
        double strikePrice = Double.parseDouble(matcher.group(STRIKE_PRICE));
        FutureOptionProductCode productCode = FutureOptionProductCode.parse(optionRootSymbol);

        return FuturesOptionSecurity
                .build(symbol)
                .setUnderlyingSecurity(underlyingSecurity)
                .setRootSymbol(rootSymbol)
                .setOptionRootSymbol(optionRootSymbol)
                .setProductCode(productCode)
                .setOptionExpirationCode(optionExpirationCode)
                .setExpirationDate(expirationDate)
                .setExpirationCode(expirationCode)
                .setCallOrPut(optionType)
                .setStrikePrice(strikePrice)
                .toFuturesOptionSecurity();

    }

    private static String buildUnderlyingSymbol(Matcher matcher) {
        // The leading slash replaces the "./" prefix that the regex consumed, giving for example
        // /ES followed by month and year.
        return "/" +
            matcher.group(UNDERLYING_CONTRACT_SYMBOL) +
            matcher.group(UNDERLYING_CONTRACT_MONTH) +
            matcher.group(UNDERLYING_CONTRACT_YEAR);
    }

    private static String buildOptionRootSymbol(Matcher matcher) {
        return matcher.group(OPTION_ROOT_SYMBOL) +
            matcher.group(OPTION_CONTRACT_MONTH) +
            matcher.group(OPTION_CONTRACT_YEAR);
    }

    private static Date buildExpirationDate(Matcher matcher) {
        String year = matcher.group(EXPIRATION_YEAR);
        String month = matcher.group(EXPIRATION_MONTH);
        String day = matcher.group(EXPIRATION_DAY);
        // Only the bare root, without month and year, is passed along to adjust the parsed YYMMDD
        // date.
        String optionRootSymbol = matcher.group(OPTION_ROOT_SYMBOL);
        Date baseExpirationDate = ExpirationDateFormat.YYMMDD.parse(year, month, day);

        return FuturesOptionUtil.toExpirationDate(optionRootSymbol, baseExpirationDate);
    }

    private static int buildExpirationCode(Matcher matcher) {
        String year = matcher.group(EXPIRATION_YEAR);
        String month = matcher.group(EXPIRATION_MONTH);
        String day = matcher.group(EXPIRATION_DAY);
        // Reads the same three groups as buildExpirationDate but returns a numeric code, with no
        // root-based adjustment.
        return ExpirationCodeUtil.YYMMDD.parse(year, month, day);
    }

    private static boolean isFixedLengthValid(Matcher matcher) {
        String underlyingSymbol = buildUnderlyingSymbol(matcher);
        String underlyingSymbolPadding = matcher.group(UNDERLYING_SYMBOL_PADDING);
        String optionContractSymbol = buildOptionRootSymbol(matcher);
        String optionContractSymbolPadding = matcher.group(OPTION_CONTRACT_SYMBOL_PADDING);

        // Both sides must sum to exactly six. underlyingSymbol includes its slash, so /ES with
        // month and year (5) needs one space. A two-character option root with month and year (4)
        // needs two.
        return underlyingSymbol.length() + underlyingSymbolPadding.length() == FIXED_LENGTH
                && optionContractSymbol.length() + optionContractSymbolPadding.length() == FIXED_LENGTH;
    }
}
