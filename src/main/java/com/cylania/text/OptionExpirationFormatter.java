/*
 * Formats an option expiration as its short month-day-year date followed by the days to expiration
 * in parentheses, such as "(5d)" five days out, and a type tag for any non-regular expiration.
 */
package com.cylania.text;

import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirationType;
import com.cylania.trade.util.OptionUtil;
import com.cylania.util.DateFormatter;

public final class OptionExpirationFormatter
{
    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private OptionExpirationFormatter()
    {
    }

    public static String detailed(OptionExpiration optionExpiration, long now)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(DateFormatter.SHORT_MONTH_DAY_YEAR.format(optionExpiration.getDate()));
        sb.append(" (");

        int dte = OptionUtil.daysToExpiration(optionExpiration, now);
        sb.append(dte);
        sb.append("d)");

        // REGULAR expirations get no suffix, so no trailing space is added for them.
        if (optionExpiration.getExpirationType() != OptionExpirationType.REGULAR) {
            sb.append(" ");
            sb.append(TextBundle.ORDER_ENTRY.getNestedText(optionExpiration.getExpirationType()));
        }

        return sb.toString();
    }
}
