package com.cylania.trade.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each constant turns one date layout into a yyyyMMdd integer, with 2-digit years prefixed by
 * "20".
 */
public enum ExpirationCodeUtil {

    YYYYMMDD_DASHED(ExpirationDateFormat.YYYYMMDD_DASHED, false),
    YYMMDD_DASHED(ExpirationDateFormat.YYMMDD_DASHED, true),
    YYYYMMDD(ExpirationDateFormat.YYYYMMDD, false),
    YYMMDD(ExpirationDateFormat.YYMMDD, true),
    /**
     * These groups come in month, day, year order, so they are reordered before building the code.
     */
    MMDDYY(ExpirationDateFormat.MMDDYY, true) {
        @Override
        public int parse(String rawExpirationDate) {
            final Matcher m = pattern.matcher(rawExpirationDate);
            if (!m.find()) {
                return -1;
            }
            return ExpirationCodeUtil.getExpirationCode(true, m.group(3), m.group(1), m.group(2));
        }

        @Override
        public int parse(String MM, String DD, String yy) {
            return super.parse(yy, MM, DD);
        }
    };

    protected final Pattern pattern;
    private final boolean isHalfYear;

    private ExpirationCodeUtil(ExpirationDateFormat expDateFormat, boolean isHalfYear) {
        this.pattern = expDateFormat.pattern;
        this.isHalfYear = isHalfYear;
    }

    /**
     * @return The expiration code or -1 if the rawExp doesn't match this instance's format.
     */
    public int parse(String rawExpirationDate) {
        final Matcher m = pattern.matcher(rawExpirationDate);
        if (!m.find()) {
            return -1;
        }
        return getExpirationCode(m, isHalfYear);
    }

    /**
     * @return The expiration code built from the given year, month and day segments.
     */
    public int parse(String yyOrYYYY, String MM, String DD) {
        return getExpirationCode(isHalfYear, yyOrYYYY, MM, DD);
    }
    
    /** @return An integer built out of the concatenation of the year, month and day segments of
     * the input date, with 2-digit years prefixed by "20".
     * @throws IllegalArgumentException if rawExpirationDate doesn't match the pattern for any ExpirationDateFormats
     **/
    public static int parseExpirationCode(String rawExpirationDate) {
        // The first matching constant wins, in declaration order. YYMMDD precedes MMDDYY and
        // shares its pattern, so this method always returns the YYMMDD reading for such input.
        for (ExpirationCodeUtil fmt : ExpirationCodeUtil.values()) {
            int parsedCode = fmt.parse(rawExpirationDate);
            if (-1 != parsedCode) {
                return parsedCode;
            }
        }
        throw new IllegalArgumentException("rawExpirationDate doesn't match regex pattern");
    }

    private static int getExpirationCode(final Matcher m, boolean isHalfYear) {
        final String yyyyOryy = m.group(1);
        final String MM = m.group(2);
        final String DD = m.group(3);
        return getExpirationCode(isHalfYear, yyyyOryy, MM, DD);
    }

    private static int getExpirationCode(boolean isHalfYear, final String yy, final String MM, final String DD) {
        if (isHalfYear) {
            // For example, "24", "03" and "15" become 20240315.
            return Integer.parseInt("20" + yy + MM + DD);
        }
        return Integer.parseInt(yy + MM + DD); //already 8 digits
    }

    /**
     * @return the yyyyMMdd code for the given numeric fields; a half year is a year of century
     * and gets 2000 added, so (true, 24, 3, 15) gives 20240315.
     */
    public static int getExpirationCode(boolean isHalfYear, int year, int month, int day) {
        final int fullYear = isHalfYear ? 2000 + year : year;
        return fullYear * 10000 + month * 100 + day;
    }
}
