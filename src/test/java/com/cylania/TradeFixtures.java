/*
 * Builds shared inputs for trade tests: dates offset from a given instant, options and a chain
 * taken from Example, order legs and orders assembled through setters, and an XYZ quote marked
 * loaded. The helpers compose, since leg wraps a security from option, order collects legs, and
 * callVertical chains all three. Each call builds new model objects, so a test can change what it
 * gets without touching another test's inputs.
 */
package com.cylania;

import com.cylania.config.Example;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;

import java.util.Date;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Shared test inputs: the XYZ stock, its standard options, orders on them and a small chain,
 * all built through the models' own constructors and setters.
 */
public final class TradeFixtures {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000; the L on 24 makes the whole
     * product long arithmetic.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final Security XYZ = Example.XYZ;

    private TradeFixtures() {}

    /**
     * Fractional and negative days are allowed: daysFrom(now, 1.5) adds 129,600,000 ms, and the
     * cast to long truncates any part below a millisecond toward zero.
     */
    public static Date daysFrom(long now, double days) {
        return new Date(now + (long) (days * DAY));
    }

    public static Security option(Date expiration, OptionType type, double strike) {
        return Example.option(expiration, type, strike);
    }

    public static OrderEntryLeg leg(Security security, Action action, long quantity) {
        OrderEntryLeg leg = new OrderEntryLeg(security);
        leg.setAction(action);
        leg.setQuantity(Quantity.from(quantity));
        return leg;
    }

    public static OrderEntry order(OrderType orderType, double limitPrice, StrategyPlay play, OrderEntryLeg... legs) {
        OrderEntry order = new OrderEntry();
        order.setOrderType(orderType);
        order.setLimitPrice(limitPrice);
        // A null play leaves the strategy play at whatever the OrderEntry constructor set.
        if (null != play) {
            order.setStrategyPlay(play);
        }
        // Legs are appended to the order's own list in argument order; with no legs, none are
        // added.
        for (OrderEntryLeg leg : legs) {
            order.getLegs().add(leg);
        }
        return order;
    }

    /**
     * The XYZ 100/105 call vertical, one lot, bought for a net debit of 2.00.
     */
    public static OrderEntry callVertical(Date expiration) {
        return order(OrderType.NET_DEBIT, 2.00, StrategyPlay.VERTICAL_LONG_CALL,
                leg(option(expiration, OptionType.CALL, 100), Action.BUY_TO_OPEN, 1),
                leg(option(expiration, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1));
    }

    /**
     * A loaded and completed XYZ quote with the given last price and implied volatility index.
     */
    public static StockQuote quote(double last, double ivPercent) {
        StockQuote quote = new StockQuote(XYZ);
        quote.setLast(last);
        quote.setClose(last);
        quote.setImpliedVolatilityIndex(Percent.fromPercent(ivPercent));
        quote.setDividendYield(Percent.ZERO);
        quote.setBeta(1);
        quote.getExpirations().setLoaded();
        quote.setLoaded(true);
        return quote;
    }

    /**
     * Strikes 80 to 120 in steps of 5 for each expiration, with call and put securities.
     */
    public static OptionChain chain(Date... expirations) {
        return Example.chain(expirations);
    }
}
