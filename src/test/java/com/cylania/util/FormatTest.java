/*
 * Pins the exact text that the display formatters produce for prices, quantities, dates, currency
 * and percents, and the values that their parsers give back. The date tests share the fixed
 * instant FRIDAY. The locale test changes the JVM default locale and restores it in a finally
 * block.
 */
package com.cylania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.net.DoughParseException;
import com.cylania.trade.model.Security;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Numbers, percents and dates (New York time) as the display code formats them.
 */
class FormatTest {

    // 2024-03-01 15:30:00 UTC, a Friday; 10:30 in New York (EST)
    private static final Date FRIDAY = new Date(1709307000000L);

    @Test
    void pricesFormatPerSecurity() {
        Security spy = Security.stock("SPY");
        // Thousands are grouped with commas, and two decimals are kept.
        assertEquals("1,234.50", QuotePriceFormatter.format(1234.5, spy));
        assertEquals("--", QuotePriceFormatter.format(Double.NaN, spy));
        // The suffix follows the price after a single space.
        assertEquals("1.50 Q", QuotePriceFormatter.format(1.5, spy, "Q"));
        // Parsing keeps two decimals for this stock, so "1.234" comes back as 1.23.
        assertEquals(1.23, QuotePriceFormatter.formatToDouble("1.234", spy), 1e-9);
        // sub-penny stock prices keep up to four places
        assertEquals("0.1234", StockPriceFormatter.INSTANCE.toString(0.1234, spy));
        assertEquals("12.50", StockPriceFormatter.INSTANCE.toString(12.5, spy));
        assertEquals(0.5, StockPriceFormatter.INSTANCE.toDouble("0.50", spy), 1e-9);
        assertEquals(0.1234, StockPriceFormatter.INSTANCE.toDouble("0.1234", spy), 1e-9);
    }

    @Test
    void fractionalPricesUseThirtySeconds() {
        // The fraction is counted in thirty-seconds: 0.5 × 32 = 16, giving "100'16".
        assertEquals("100'16", FractionalPriceFormatter.U_32.toString(100.5, null));
        // 0.515625 × 32 = 16.5, so U_32_2 writes the half thirty-second as a trailing 5:
        // "100'165".
        assertEquals("100'165", FractionalPriceFormatter.U_32_2.toString(100.515625, null));
        assertEquals(100.5, FractionalPriceFormatter.U_32.toDouble("100'16", null), 1e-9);
    }

    @Test
    void quantitiesFormatPerSecurity() {
        Security spy = Security.stock("SPY");
        assertEquals("1,200", FractionalQuantityUtil.stringify(spy, Quantity.from("1200")));
        assertEquals(Quantity.from("3"), FractionalQuantityUtil.parse(spy, "3"));
    }

    @Test
    void datesFormatInNewYorkTime() {
        // 15:30 UTC less five hours for EST is 10:30 in New York.
        assertEquals("10:30:00", DateFormatter.TIME_24_HOUR.format(FRIDAY));
        assertEquals("Mar 1, 2024", DateFormatter.ABBREV_MONTH_DAY_YEAR.format(FRIDAY));
        // The ISO form is written in UTC with a Z suffix, while the parser accepts an offset:
        // 10:30 at -05:00 is 15:30Z, the same instant.
        assertEquals("2024-03-01T15:30:00Z", DateTimeUtil.formatIsoDateTime(FRIDAY));
        assertEquals(FRIDAY, DateTimeUtil.parseIsoDateTime("2024-03-01T10:30:00.000-05:00").toDate());
    }

    @Test
    void rfc5322StampsStayEnglishInAnotherLocale() throws Exception {
        // The JVM default is saved so the finally block can put it back for other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Each thread builds its own formatter, so a new thread picks up the locale.
            CompletableFuture<String> stamp = CompletableFuture.supplyAsync(() -> DateFormatter.RFC_5322.format(FRIDAY),
                    runnable -> new Thread(runnable).start());
            // Day and month names stay English and the time is in GMT, even with a German default
            // locale.
            assertEquals("Fri, 01 Mar 2024 15:30:00 GMT", stamp.get());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void dayOfWeekFollowsTheCalendarInNewYork() {
        DateHelper friday = DateHelper.withDate(FRIDAY);
        assertEquals(DayOfWeek.FRIDAY, friday.getDayOfWeek());
        assertFalse(friday.isWeekend());
        // 23:30 New York on Saturday is already Sunday in UTC
        DateHelper saturdayNight = DateHelper.withDateTime(2024, 3, 2, 23, 30);
        assertEquals(DayOfWeek.SATURDAY, saturdayNight.getDayOfWeek());
        assertTrue(saturdayNight.isWeekend());
    }

    @Test
    void malformedDateTextIsRejected() {
        // Slash-separated text is not ISO and throws instead of parsing.
        assertThrows(DoughParseException.class, () -> DateTimeUtil.parseIsoDateTime("03/01/2024"));
    }

    @Test
    void currencyPercentAndMagnitudeTexts() {
        assertEquals("$1,234.50", NumberFormatUtil.currency(1234.5));
        // Negative amounts are shown in parentheses.
        assertEquals("($12.50)", NumberFormatUtil.currency(-12.5));
        assertEquals("--", NumberFormatUtil.currency(Double.NaN));
        // 12.345 is shown with two places as 12.35.
        assertEquals("12.35%", NumberFormatUtil.percentWithFraction2(Percent.fromPercent(12.345)));
        assertEquals("--%", NumberFormatUtil.percent(Percent.NaN));
        assertEquals(12.5, PercentUtil.parse("12.5%").getPercent(), 1e-9);
        // Both magnitudes keep three significant digits: 1234 becomes 1.23K, and -12,345,678
        // becomes -12.3M.
        assertEquals("1.23K", NumberFormatUtil.magnitude(1234));
        assertEquals("-12.3M", NumberFormatUtil.magnitude(-12_345_678L));
    }
}
