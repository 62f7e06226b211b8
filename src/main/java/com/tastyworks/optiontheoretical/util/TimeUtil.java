/*
 * Turns an expiration date into a count of whole calendar days in New York time.
 */
package com.tastyworks.optiontheoretical.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class TimeUtil {
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

    private TimeUtil() {
    }

    /**
     * Counts New York calendar days from now (epoch milliseconds) to the expiration, never below
     * 0. An AM-settled option stops trading the day before, so it counts one day less.
     */
    public static int daysToExpiration(long now, Date expiration, boolean isAmSettled) {
        // Both instants become New York dates before counting, so the time of day does not matter:
        // 23:00 today to 09:00 tomorrow is one day.
        LocalDate today = Instant.ofEpochMilli(now).atZone(NEW_YORK).toLocalDate();
        LocalDate expirationDay = expiration.toInstant().atZone(NEW_YORK).toLocalDate();
        // For example, an AM-settled expiration three days away counts 2.
        long days = ChronoUnit.DAYS.between(today, expirationDay) - (isAmSettled ? 1 : 0);
        // An AM-settled option expiring today would give -1, which is raised to 0.
        return (int) Math.max(0, days);
    }
}
