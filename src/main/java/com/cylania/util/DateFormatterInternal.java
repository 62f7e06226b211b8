/*
 * Contract only. The pattern and the zone live in implementations, so callers pass just the value.
 */
package com.cylania.util;

import java.util.Date;

/**
 * The platform part of a {@link DateFormatter}: formats and parses with its pattern and time zone.
 */
public interface DateFormatterInternal
{
    String format(Date date);

    Date parse(String text);
}
