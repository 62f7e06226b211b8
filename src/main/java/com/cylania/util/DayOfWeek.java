/*
 * Day-of-week enum exported to JavaScript through JsInterop, with a weekend test.
 */
package com.cylania.util;

import jsinterop.annotations.JsType;

/**
 * Days in {@link java.util.Calendar} order, Sunday first.
 */
@JsType
public enum DayOfWeek
{
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY;

    public boolean isWeekend()
    {
        // Identity comparison is enough because enum constants are singletons.
        return this == SATURDAY || this == SUNDAY;
    }
}
