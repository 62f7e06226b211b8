/*
 * Builds display text for quote alerts: a trigger description of symbol, comparison sign,
 * threshold and field, and the time an alert fired in long or compact form. Every method returns
 * null when given a null alert or date.
 */
package com.cylania.text;

import com.cylania.model.QuoteAlert;
import com.cylania.util.DateFormatter;
import com.cylania.util.QuotePriceFormatter;

import java.util.Date;

public final class QuoteAlertFormatter {
    private QuoteAlertFormatter() {
    }

    public static String triggerDescription(QuoteAlert quoteAlert) {
        if (null == quoteAlert) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(quoteAlert.getSecurity().getSymbol());
        // Any operator other than GreaterThan and LessThan renders as " ? ".
        switch (quoteAlert.getOperator()) {
            case GreaterThan:
                sb.append(" > ");
                break;
            case LessThan:
                sb.append(" < ");
                break;
            default:
                sb.append(" ? ");
        }
        // The threshold is held as a string; if it parses as a double it is formatted for the
        // alert's security, otherwise the raw text is appended. Example: "150.5" is formatted as a
        // price, "abc" appears unchanged.
        try {
            sb.append(QuotePriceFormatter.format(Double.parseDouble(quoteAlert.getThreshold()), quoteAlert.getSecurity()));
        } catch (NumberFormatException ignored) {
            sb.append(quoteAlert.getThreshold());
        }
        sb.append(" (");
        QuoteAlert.TriggerType triggerType = quoteAlert.getField();
        // A null field renders " ? " inside the parentheses, e.g. "SYM > 10 ( ? )".
        if (null == triggerType) {
            sb.append(" ? ");
        } else {
            sb.append(triggerType);
        }
        sb.append(")");
        return sb.toString();
    }

    public static String triggeredAt(QuoteAlert quoteAlert) {
        // An alert that is not triggered yields null, even if it carries a date.
        if (null == quoteAlert || !quoteAlert.isTriggered()) {
            return null;
        }
        Date triggeredAt = quoteAlert.getTriggeredAt();
        return triggeredAt(triggeredAt);
    }

    public static String triggeredAt(Date triggeredAt) {
        if (null == triggeredAt) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Time comes first, then the friendly date, joined by a space.
        sb.append(DateFormatter.TIME_COMPACT.format(triggeredAt));
        sb.append(" ");
        sb.append(DateFormatter.friendlyDate(triggeredAt));
        return sb.toString();
    }

    public static String triggeredAtShort(Date triggeredAt) {
        if (null == triggeredAt) {
            return null;
        }
        return DateFormatter.DATE_TIME_COMPACT.format(triggeredAt);
    }
}
