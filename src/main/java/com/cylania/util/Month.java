/*
 * Calendar months, numbered 1 to 12 as ordinal plus one.
 */
package com.cylania.util;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

@JsType
public enum Month
{
    JANUARY,
    FEBRUARY,
    MARCH,
    APRIL,
    MAY,
    JUNE,
    JULY,
    AUGUST,
    SEPTEMBER,
    OCTOBER,
    NOVEMBER,
    DECEMBER;

    @JsMethod(name = "valueOfInt")
    public static Month valueOf(int month)
    {
        if (month < 1 || month > 12)
            return null;
        // 1 maps to JANUARY and 12 to DECEMBER; anything else gives null.
        return values()[month-1];
    }

    public int getValue()
    {
        return ordinal() + 1;
    }
}
