/*
 * Converts prices between numbers and text for a given security, in display and raw forms.
 */
package com.cylania.util;

import com.cylania.trade.model.Security;

public interface PriceFormatter {

    String toString(double numberValue, Security security);
    String toStringRaw(double numericPrice, Security security);
    double toDouble(String string, Security security);
}
