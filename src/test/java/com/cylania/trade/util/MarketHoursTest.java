/*
 * Pins market-hours rules to New York wall-clock instants: when the market counts as open, the
 * open/close range of a day, which trading hours an order may pick, and day counts to expiration.
 * Each instant is built by newYork(), so the results do not depend on the machine's time zone.
 */
package com.cylania.trade.util;

import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.TradeFixtures;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TradingHours;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Market hours, the trading hours an order may use, and days to expiration at fixed clock
 * values.
 */
class MarketHoursTest {
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

    /**
     * Converts New York wall-clock fields to an instant, with seconds and nanoseconds set to zero.
     */
    private static Date newYork(int year, int month, int day, int hour, int minute) {
        return Date.from(ZonedDateTime.of(year, month, day, hour, minute, 0, 0, NEW_YORK).toInstant());
    }

    @Test
    void marketIsOpenBetweenTheOpenAndTheCloseOnWeekdays() {
        // Tuesday 12 March 2024, New York time.
        assertTrue(TradeUtil.isMarketOpen(newYork(2024, 3, 12, 10, 0)));
        assertTrue(TradeUtil.isMarketOpen(newYork(2024, 3, 12, 15, 59)));
        // The open and the close themselves count as closed.
        assertFalse(TradeUtil.isMarketOpen(newYork(2024, 3, 12, 9, 30)));
        assertFalse(TradeUtil.isMarketOpen(newYork(2024, 3, 12, 16, 0)));
        assertFalse(TradeUtil.isMarketOpen(newYork(2024, 3, 12, 18, 0)));
        // Saturday.
        assertFalse(TradeUtil.isMarketOpen(newYork(2024, 3, 16, 12, 0)));

        // A midday instant gives that same day's 9:30 to 16:00 range.
        TradeUtil.TimeRange range = TradeUtil.openCloseRangeForDate(newYork(2024, 3, 12, 12, 0));
        assertEquals(newYork(2024, 3, 12, 9, 30), range.getStart());
        assertEquals(newYork(2024, 3, 12, 16, 0), range.getEnd());
    }

    @Test
    void onlyStockLimitOrdersMayTradeOutsideMarketHours() {
        // An expiration well after every clock value used here.
        Date expiration = newYork(2030, 1, 18, 16, 0);
        OrderEntry stock = TradeFixtures.order(OrderType.LIMIT, 100, null, leg(TradeFixtures.XYZ, Action.BUY_TO_OPEN, 100));
        OrderEntry option = TradeFixtures.order(OrderType.LIMIT, 1, null, leg(option(expiration, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1));

        // A new order starts on market hours.
        assertEquals(TradingHours.MARKET_HOURS, stock.getTradingHours());
        // With true, a stock limit order may choose every TradingHours value; with false, only
        // market and extended hours.
        assertEquals(Arrays.asList(TradingHours.values()), TradingHoursUtil.determineTradingHoursOptions(stock, true));
        assertEquals(Arrays.asList(TradingHours.MARKET_HOURS, TradingHours.EXTENDED_HOURS), TradingHoursUtil.determineTradingHoursOptions(stock, false));
        // An option order is limited to market hours.
        assertEquals(Arrays.asList(TradingHours.MARKET_HOURS), TradingHoursUtil.determineTradingHoursOptions(option, true));

        // Hours the order may no longer use fall back to the first allowed choice.
        option.setTradingHours(TradingHours.EXTENDED_HOURS);
        // Extended hours is not in the option's list, so the update sets the order back to the
        // first entry.
        TradingHoursUtil.updateTradingHoursBasedOnOptions(option, TradingHoursUtil.determineTradingHoursOptions(option, true));
        assertEquals(TradingHours.MARKET_HOURS, option.getTradingHours());
        stock.setOrderType(OrderType.MARKET);
        // Turning the stock order into a market order leaves only market hours.
        assertEquals(Arrays.asList(TradingHours.MARKET_HOURS), TradingHoursUtil.determineTradingHoursOptions(stock, true));
    }

    @Test
    void daysToExpirationCountNewYorkCalendarDays() {
        // 20:00 on a Tuesday, after the close, counted to a Friday expiration at 16:00.
        long now = newYork(2024, 3, 12, 20, 0).getTime();
        Date friday = newYork(2024, 3, 15, 16, 0);

        // Tuesday to Friday is three calendar days.
        assertEquals(3, OptionUtil.daysToExpiration(now, friday, false));
        // AM-settled options stop trading the day before.
        assertEquals(2, OptionUtil.daysToExpiration(now, friday, true));
        // A day after expiration the count is 0, not negative.
        assertEquals(0, OptionUtil.daysToExpiration(friday.getTime() + 86_400_000L, friday, false));
        // From 20:00 Tuesday to 16:00 Friday is 68 hours, and 68 / 24 ≈ 2.833.
        assertEquals(2.833, OptionUtil.daysToExpirationFraction(now, friday), 1e-3);
        // One millisecond past expiration the fraction is already 0.
        assertEquals(0, OptionUtil.daysToExpirationFraction(friday.getTime() + 1, friday));
    }
}
