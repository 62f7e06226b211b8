/*
 * Keeps an aggregated price ladder for one security, built from a stream of feed orders.
 * handleFeedOrder drops orders from unlisted sources and queues the rest, holding the queue while
 * a snapshot or a pending transaction is open. Once both are closed it applies the whole queue in
 * order, first clearing all sizes if a snapshot has just completed. Each applied order is
 * remembered by index, and its size is added to or subtracted from the DomOrder at its price,
 * which is found or created by formatted-price key. NaN counts as zero when summing, and a sum of
 * exactly zero is stored back as NaN.
 */
package com.cylania.trade.model.orderbook;

import androidx.annotation.Nullable;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleObject;
import com.cylania.dx.model.FeedOrder;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;
import com.cylania.util.PriceFormatter;
import com.cylania.util.QuotePriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aggregated depth-of-market orders for a single security, built from incoming feed orders and keyed by formatted price.
 */
public class OrderBook extends BouleObject {

    private final Security security;
    private final ArrayProxyMap<String, DomOrder> ordersArrayProxyMap;
    /**
     * Last applied feed order per index, so an update or removal can take back that order's
     * earlier contribution before adding the new one.
     */
    private final Map<String, FeedOrder> ordersByIndex;
    /**
     * True between a snapshot-begin and its snapshot-end; orders only queue during this time.
     */
    private boolean isSnapshot;
    /**
     * Set when a snapshot ends and used up by the next drain, which wipes the existing sizes
     * before it replays the queue.
     */
    private boolean hasSnapshot;
    private boolean txPending;
    private final List<FeedOrder> pendingQueue;
    private final PriceFormatter priceFormatter;
    /**
     * Empty by default, so every order is ignored until sources are set.
     */
    private Set<String> feedOrderSources;

    public OrderBook(Security security) {
        this(security, QuotePriceFormatter.getPriceFormatter(security));
    }

    OrderBook(Security security, PriceFormatter priceFormatter) {
        this.security = security;
        // A missing key creates a DomOrder whose price is parsed back from the key, so prices that
        // format to the same string share one level.
        ordersArrayProxyMap = new ArrayProxyMap<>(DomOrder.class, new DomOrderKeyAccessor(), this::createDomOrderFromPriceKey);
        isSnapshot = false;
        hasSnapshot = false;
        txPending = false;
        ordersByIndex = new HashMap<>();
        pendingQueue = new ArrayList<>();
        this.priceFormatter = priceFormatter;
        this.feedOrderSources = new HashSet<>();
    }

    public Security getSecurity() {
        return security;
    }

    public BouleArray<DomOrder> getOrdersArray() {
        return ordersArrayProxyMap;
    }

    public DomOrder ensureDomOrder(double price) {
        return findOrderByPriceElseCreate(price);
    }

    /**
     * Example: bid NaN plus 5 gives 0+5=5; a later -5 gives 0, which is stored as NaN, so isBid
     * turns false. An ask increment of 0 on NaN stays NaN.
     */
    DomOrder incrementDomOrder(double price, double bidSizeIncr, double askSizeIncr) {
        DomOrder domOrder = findOrderByPriceElseCreate(price);
        double bidResult = increment(domOrder.getBidSize(), bidSizeIncr);
        double askResult = increment(domOrder.getAskSize(), askSizeIncr);
        domOrder.setBidSize(bidResult);
        domOrder.setAskSize(askResult);
        return domOrder;
    }

    /**
     * Looks the level up without creating it, so it returns null for a price that has no level
     * yet.
     */
    @Nullable
    public DomOrder findByPrice(double price) {
        String key = keyForDouble(price);
        return ordersArrayProxyMap.findByKey(key);
    }


    PriceFormatter getPriceFormatter() {
        return priceFormatter;
    }

    private DomOrder findOrderByPriceElseCreate(double price) {
        String key = keyForDouble(price);
        return ordersArrayProxyMap.findByKeyElseCreate(key);
    }

    public void setFeedOrderSources(Set<String> orderSources) {
        this.feedOrderSources = orderSources;
    }

    /**
     * Derives each level's key from its price; set throws, so keys cannot be assigned through this
     * accessor.
     */
    private class DomOrderKeyAccessor implements KeyAccessor<String,DomOrder> {

        @Override
        public String get(DomOrder object) {
            return keyForDouble(object.getPrice());
        }

        @Override
        public void set(DomOrder object, String value) {
            throw new UnsupportedOperationException();
        }
    }

    private DomOrder createDomOrderFromPriceKey(String priceKey) {
        DomOrder order = new DomOrder();
        order.setPrice(this.priceFormatter.toDouble(priceKey, this.security));
        return order;
    }

    /**
     * A NaN price maps to the key for 0.
     */
    public String keyForDouble(double price) {
        if (Double.isNaN(price)) {
            price = 0;
        }
        return this.priceFormatter.toString(price, this.security);
    }

    /**
     * Throws on a NaN increment; an existing NaN is first treated as 0.
     */
    private static double increment(double existing, double incr) {
        existing = nanToZero(existing);

        if (Double.isNaN(incr)) {
            throw new IllegalArgumentException("incr should not be NaN");
        }

        double adjusted = existing + incr;

        return zeroToNaN(adjusted);
    }

    /**
     * Snapshot markers and transaction flags only steer queuing; every accepted order, markers
     * included, is queued and later applied.
     */
    public void handleFeedOrder(FeedOrder order) {
        if (!feedOrderSources.contains(order.getSource())) {
            return;
        }

        // A new snapshot-begin throws away anything queued, including an unfinished transaction.
        if (order.isSnapshotBegin()) {
            isSnapshot = true;
            hasSnapshot = false;
            pendingQueue.clear();
            txPending = false;
        } else if (order.isSnapshotEnd() && isSnapshot) {
            isSnapshot = false;
            hasSnapshot = true;
        } else if (order.isTxPending()) {
            txPending = true;
        } else if (txPending && !order.isTxPending()) {
            txPending = false;
        }
        pendingQueue.add(order);

        if (isSnapshot || txPending) {
            return;
        }
        // if we're out of the snapshot, and the transaction is complete, then we need to process the whole queue
        if (hasSnapshot) {
            // first, clear the orders. Then, process all the events in the queue.
            ordersByIndex.clear();
            // Levels are kept and only their sizes are set to NaN, so their rows and volumes
            // persist.
            resetDomOrders();
            hasSnapshot = false;
        }

        // now, process all pending orders
        for (FeedOrder pendingOrder : pendingQueue) {
            processPendingOrder(pendingOrder);
        }
        pendingQueue.clear();
    }

    private void resetDomOrders() {
        for (DomOrder domOrder : ordersArrayProxyMap) {
            domOrder.setAskSize(Double.NaN);
            domOrder.setBidSize(Double.NaN);
        }
    }

    /**
     * Levels and feed sources survive; all sizes, tracking and queue state are cleared.
     */
    public void resetOrderBook() {
        resetDomOrders();
        ordersByIndex.clear();
        isSnapshot = false;
        hasSnapshot = false;
        txPending = false;
        pendingQueue.clear();
    }

    /**
     * A removal is skipped when nothing is tracked. Otherwise it subtracts the removed order's own
     * size and side at its stored price, and an unknown index changes nothing.
     */
    private void processPendingOrder(FeedOrder order) {
        if (order.isRemoveEvent() && !ordersByIndex.isEmpty()) {
            FeedOrder removed = ordersByIndex.remove(order.getIndex());
            if (null != removed) {
                incrementDomOrder(removed.getPrice(), -getBidIncrement(removed), -getAskIncrement(removed));
            }
        } else {
            // When the lambda returns null, compute drops the entry, so an emptied order stops
            // being tracked.
            ordersByIndex.compute(order.getIndex(), (unused, existingFeedOrder) -> processPendingOrderForOrdersByIndex(order, existingFeedOrder));
        }
    }

    /**
     * Example: index 7 held buy 10 at 100.5; a new buy 4 at 100.5 applies one bid change of
     * -10+4=-6. If the new price is 101, the bid at 100.5 gets -10 and the bid at 101 gets +4. The
     * new order applies its size even when it is empty, and a missing prior order adds nothing.
     */
    @Nullable
    private FeedOrder processPendingOrderForOrdersByIndex(FeedOrder newOrder, FeedOrder existingOrder) {
        double existingBidIncr = 0;
        double existingAskIncr = 0;

        if (existingOrder != null) {
            existingBidIncr = -1 * getBidIncrement(existingOrder);
            existingAskIncr = -1 * getAskIncrement(existingOrder);
        }

        double orderBidIncr = getBidIncrement(newOrder);
        double orderAskIncr = getAskIncrement(newOrder);

        if (existingOrder != null && existingOrder.getPrice() != newOrder.getPrice()) {
            incrementDomOrder(existingOrder.getPrice(), existingBidIncr, existingAskIncr);
            incrementDomOrder(newOrder.getPrice(), orderBidIncr, orderAskIncr);
        } else {
            incrementDomOrder(newOrder.getPrice(), existingBidIncr + orderBidIncr, existingAskIncr + orderAskIncr);
        }

        // if the order is empty, return null.
        if (orderIsEmpty(newOrder)) {
            return null;
        }
        // otherwise, return the pending order
        return newOrder;
    }

    /**
     * Size 0 or NaN counts as empty, and the index is then no longer tracked.
     */
    private static boolean orderIsEmpty(FeedOrder order) {
        return order.getSize() == 0 || Double.isNaN(order.getSize());
    }

    /**
     * Only buy-side orders count toward bids, and a NaN size counts as 0.
     */
    public static double getBidIncrement(FeedOrder order) {
        return order.getSide().isBuy() ? nanToZero(order.getSize()) : 0;
    }

    public static double nanToZero(double value) {
        return Double.isNaN(value) ? 0 : value;
    }

    /**
     * Only an exact zero (0.0 or -0.0) becomes NaN; any other sum, however small, is kept.
     */
    public static double zeroToNaN(double value) {
        return value == 0 ? Double.NaN : value;
    }

    /**
     * Only sell-side orders count toward asks, and a NaN size counts as 0.
     */
    public static double getAskIncrement(FeedOrder order) {
        return order.getSide().isSell() ? nanToZero(order.getSize()) : 0;
    }
}
