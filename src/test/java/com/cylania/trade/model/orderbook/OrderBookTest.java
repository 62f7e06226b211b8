/*
 * Checks that the order book turns feed order events into price levels. Orders from the chosen
 * source are held during a snapshot and applied when it ends. Later events update, move or remove
 * orders by index, pending transaction events wait for the next plain event, and events from other
 * sources are ignored. Each test starts from the same snapshot. Levels are read as bid size x ask
 * size, with NaN for an empty side.
 */
package com.cylania.trade.model.orderbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.TradeFixtures;
import com.cylania.dx.model.FeedOrder;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Depth of market levels built from feed order events.
 */
class OrderBookTest {
    /**
     * JUnit creates a new instance per test method, so each test gets a fresh book.
     */
    private final OrderBook book = new OrderBook(TradeFixtures.XYZ);

    /**
     * Builds an event from source NTV; the flags carry the snapshot, transaction or remove
     * markers.
     */
    private static FeedOrder order(String index, FeedOrder.Side side, double price, double size, long flags) {
        FeedOrder order = new FeedOrder();
        order.setSource("NTV");
        order.setIndex(index);
        order.setSide(side);
        order.setPrice(price);
        order.setSize(size);
        order.setEventFlags(flags);
        return order;
    }

    /**
     * Returns null when no level exists at the price; an empty side prints as NaN.
     */
    private String level(double price) {
        DomOrder domOrder = book.findByPrice(price);
        return null == domOrder ? null : domOrder.getBidSize() + "x" + domOrder.getAskSize();
    }

    @BeforeEach
    void receiveSnapshot() {
        // Only NTV events are applied to the book from here on.
        book.setFeedOrderSources(Collections.singleton("NTV"));
        // Orders 1 and 2 are bids at 100.00 totalling 5 + 3 = 8, and order 3 is an ask of 4 at
        // 100.05.
        book.handleFeedOrder(order("1", FeedOrder.Side.BUY, 100.00, 5, FeedOrder.SNAPSHOT_BEGIN));
        book.handleFeedOrder(order("2", FeedOrder.Side.BUY, 100.00, 3, 0));
        // Nothing is applied until the snapshot ends.
        assertTrue(book.getOrdersArray().isEmpty());
        book.handleFeedOrder(order("3", FeedOrder.Side.SELL, 100.05, 4, FeedOrder.SNAPSHOT_END));
    }

    @Test
    void snapshotUpdatesAndRemovalsGiveThePriceLevels() {
        assertEquals("8.0xNaN", level(100.00));
        assertEquals("NaNx4.0", level(100.05));

        // A known index replaces its old size, at the same or at a new price.
        book.handleFeedOrder(order("1", FeedOrder.Side.BUY, 100.00, 7, 0));
        // Moving order 2 to 99.99 takes its 3 off 100.00, leaving 7 there.
        book.handleFeedOrder(order("2", FeedOrder.Side.BUY, 99.99, 3, 0));
        assertEquals("7.0xNaN", level(100.00));
        assertEquals("3.0xNaN", level(99.99));

        // A size of zero takes the order out; its level stays but is empty on that side.
        book.handleFeedOrder(order("3", FeedOrder.Side.SELL, 100.05, 0, 0));
        assertFalse(book.findByPrice(100.05).isAsk());
        // A price that was never quoted has no level at all.
        assertNull(level(101.00));

        // A remove event takes the order's size off its level, as a size of zero does.
        book.handleFeedOrder(order("2", FeedOrder.Side.BUY, 99.99, 3, FeedOrder.REMOVE_EVENT));
        assertEquals("NaNxNaN", level(99.99));
    }

    @Test
    void transactionsWaitAndOtherSourcesAreIgnored() {
        // The pending 2 is not shown yet; the next plain event applies it together with its own 1,
        // giving 4 + 2 + 1 = 7.
        book.handleFeedOrder(order("4", FeedOrder.Side.SELL, 100.05, 2, FeedOrder.TX_PENDING));
        assertEquals("NaNx4.0", level(100.05));
        book.handleFeedOrder(order("5", FeedOrder.Side.SELL, 100.05, 1, 0));
        assertEquals("NaNx7.0", level(100.05));

        // An event from a source outside the set leaves the bid of 8 unchanged.
        FeedOrder other = order("6", FeedOrder.Side.BUY, 100.00, 50, 0);
        other.setSource("OTHER");
        book.handleFeedOrder(other);
        assertEquals("8.0xNaN", level(100.00));
    }

    @Test
    void aNewSnapshotReplacesTheBook() {
        // A second snapshot discards every earlier order; the 100.00 level remains, but with both
        // sides empty.
        book.handleFeedOrder(order("9", FeedOrder.Side.BUY, 99.95, 1, FeedOrder.SNAPSHOT_BEGIN));
        book.handleFeedOrder(order("10", FeedOrder.Side.SELL, 100.10, 2, FeedOrder.SNAPSHOT_END));

        assertEquals("NaNxNaN", level(100.00));
        assertEquals("1.0xNaN", level(99.95));
        assertEquals("NaNx2.0", level(100.10));
    }
}
