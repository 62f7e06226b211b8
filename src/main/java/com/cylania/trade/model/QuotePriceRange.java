/*
 * Immutable price band for an underlying security, exposed to JavaScript through JsInterop
 * properties. The width is fixed at construction as high minus low, and formatPlusOrMinusWidth
 * formats half of that width as a price for display.
 */
package com.cylania.trade.model;

import com.cylania.orderEntry.model.PriceRangeOverlayMode;
import com.cylania.util.QuotePriceFormatter;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class QuotePriceRange {

    @JsProperty
    public static final String PLUS_OR_MINUS = "\u00B1";

    private final double low;
    private final double high;
    private final double width;
    private final Security underlyingSecurity;
    private final PriceRangeOverlayMode mode;

    public QuotePriceRange(double low, double high, Security underlyingSecurity, PriceRangeOverlayMode mode) {
        this.low = low;
        this.high = high;
        this.mode = mode;
        // Derived once from the arguments; low and high are not ordered or checked, so a high
        // below low gives a negative width.
        this.width = high - low;
        this.underlyingSecurity = underlyingSecurity;
    }

    @JsProperty
    public double getLow() {
        return low;
    }

    @JsProperty
    public double getHigh() {
        return high;
    }

    @JsProperty
    public double getWidth() {
        return width;
    }

    @JsProperty
    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }

    @JsProperty
    public PriceRangeOverlayMode getMode() {
        return mode;
    }

    @JsMethod
    public static String formatPlusOrMinusWidth(QuotePriceRange range) {
        // Half the width is the distance from the band's centre to either edge, e.g. low 95 and
        // high 105 give width 10 and format 5; a null range yields the placeholder "--".
        return null != range
                ? QuotePriceFormatter.formatNormalPrice(range.getWidth() / 2.0)
                : "--";
    }
}
