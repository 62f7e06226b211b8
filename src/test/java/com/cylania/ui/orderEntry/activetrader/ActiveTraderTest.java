package com.cylania.ui.orderEntry.activetrader;

import static com.cylania.config.Example.XYZ;
import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.model.Watchlist;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.model.UnderlyingQuote;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Quantity;

/**
 * The Active Trader ladder from the component, with the brokerage stand-ins and the dxLink
 * stand-in on loopback serving XYZ. The account holds 100 XYZ shares.
 */
class ActiveTraderTest {

    /**
     * A second watchlist symbol that never gets a position, so its row must show none.
     */
    private static final Security ABC = Security.stock("ABC");

    /**
     * A fresh directory per test keeps preferences.json empty, which the offset check relies on
     * when it expects the stock default because nothing is stored.
     */
    @TempDir
    Path dir;

    /**
     * JUnit creates a new test instance per method by default, so each test gets its own server
     * opened in start and stopped in stop.
     */
    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private OptionChain chain;
    private TradeSession tradeSession;
    private AppComponent component;
    private IndependentRunLoop runLoop;
    private Account account;
    private PositionEntry stock;
    private ActiveTraderUnderlyingEntryManager manager;

    @BeforeEach
    void start() throws Exception {
        // The server is opened before the chain is published to it and before the component is
        // started against it.
        server.open();
        // The long literal keeps the millisecond product in long arithmetic: 30*24*60*60*1000 is
        // 2,592,000,000, which is past the int range, so the expiration lands 30 days after now.
        chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Example.publish(server, chain);
        tradeSession = Example.tradeSession("AT0001", "AT0002");
        account = tradeSession.getCurrentAccount();
        // The 100-share position is attached before the component is built, so the manager can see
        // it from its first update.
        stock = position(account, XYZ, PositionType.LONG, 100);
        account.getPosition().getStocks().add(stock);
        component = Example.component(tradeSession, chain, dir.resolve("preferences.json"));
        runLoop = component.runLoop();
        Example.start(component, server);
        // The manager is taken from the component on its run loop, like every later access to it.
        manager = onLoop(runLoop, component::activeTraderUnderlyingEntryManager);
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    /**
     * Builds an unattached position entry; the caller decides which account list receives it and
     * on which thread.
     */
    private static PositionEntry position(Account account, Security security, PositionType type, long quantity) {
        PositionEntry entry = new PositionEntry(account, security);
        entry.setQuantity(Quantity.from(quantity));
        entry.setPositionType(type);
        return entry;
    }

    /**
     * The watchlist keeps the argument order, and the first security becomes the selected
     * underlying. At least one security is required, because securities[0] is read.
     */
    private void select(Security... securities) throws Exception {
        Watchlist watchlist = new Watchlist();
        watchlist.setName("Ladder");
        for (Security security : securities) {
            watchlist.add(security);
        }
        // The watchlist is set before the underlying is selected, both in one loop task.
        onLoop(runLoop, () -> {
            manager.setSelectedWatchlist(watchlist);
            manager.setSelectedUnderlyingSecurity(securities[0]);
            return null;
        });
    }

    /**
     * Publishes an XYZ quote with both sizes fixed at 10; the component gets it asynchronously, so
     * callers wait for its effect.
     */
    private void publish(double bid, double ask) {
        Map<String, Object> quote = new HashMap<>();
        quote.put("bidPrice", bid);
        quote.put("askPrice", ask);
        quote.put("bidSize", 10);
        quote.put("askSize", 10);
        server.publish("Quote", "XYZ", quote);
    }

    /**
     * Looks up the ladder row keyed by the security, on the run loop.
     */
    private ActiveTraderUnderlyingEntry row(Security security) throws Exception {
        return onLoop(runLoop, () -> manager.getUnderlyingEntries().findByKey(security));
    }

    @Test
    void theLadderShowsPositionAndWorkingOrdersFollowsTheQuoteAndPlacesAndCancels() throws Exception {
        select(XYZ, ABC);

        // One row per watchlist symbol; the XYZ row and the selection carry the stock position.
        waitFor(runLoop, () -> stock == manager.getSelectedPositionEntry()
                && null != manager.getSelectedUnderlyingQuote() && manager.getSelectedUnderlyingQuote().getAsk() > 0);
        // Rows follow the watchlist order, one per symbol.
        assertEquals(List.of(XYZ, ABC), onLoop(runLoop, () -> {
            List<Security> securities = new ArrayList<>();
            for (ActiveTraderUnderlyingEntry entry : manager.getUnderlyingEntries()) {
                securities.add(entry.getUnderlyingSecurity());
            }
            return securities;
        }));
        ActiveTraderUnderlyingEntry xyz = row(XYZ);
        // assertSame checks identity: the row holds the very entry added in start, not a copy.
        assertSame(stock, onLoop(runLoop, xyz::getUnderlyingPositionEntry));
        assertNull(onLoop(runLoop, row(ABC)::getUnderlyingPositionEntry));
        assertTrue(onLoop(runLoop, manager::isUnderlyingTradable));

        // A buy from the ladder adds to the long position and is priced off the ask, the offset
        // below it; it follows the ask until locked.
        ActiveTraderOrderEntryHelper helper = manager.getOrderEntryHelper();
        // The same quote instance is later seen at the new ask, so the manager updates it in place
        // rather than replacing it.
        UnderlyingQuote quote = onLoop(runLoop, manager::getSelectedUnderlyingQuote);
        // Registering the started order with the manager is what lets its price follow later
        // quotes.
        OrderEntry entry = onLoop(runLoop, () -> {
            OrderEntry started = helper.startOrder(XYZ, Action.BUY, quote.getAsk(), quote);
            manager.setOrderEntry(started);
            return started;
        });
        // A buy against an existing long stock position opens more, so the leg is BUY_TO_OPEN.
        assertEquals(Action.BUY_TO_OPEN, entry.getFirstLeg().getAction());
        // With safety on and nothing stored, the offset is the stock default of 5 steps.
        int offset = onLoop(runLoop, manager::getPriceOffsetMultiplier);
        assertEquals(5, offset);
        double step = onLoop(runLoop, () -> manager.getPriceStepConfig().getStep());
        // The starting ask is 100.01, and the limit sits offset steps below it; for example, a
        // step of 0.01 gives 100.01 - 5 * 0.01 = 99.96.
        waitFor(runLoop, () -> Math.abs(entry.getLimitPrice() - (100.01 - offset * step)) < 1e-9);
        publish(100.49, 100.51);
        // The new ask of 100.51 moves the limit to 100.51 - offset * step.
        waitFor(runLoop, () -> Math.abs(entry.getLimitPrice() - (100.51 - offset * step)) < 1e-9);
        onLoop(runLoop, () -> {
            // Locking the pricing state stops the limit from following the ask.
            manager.getPricingState().setLocked();
            return null;
        });
        publish(100.99, 101.01);
        // The wait is on the quote, not on the order, so the next assertion runs only after the
        // 101.01 quote has arrived and still finds the old limit.
        waitFor(runLoop, () -> quote.getAsk() == 101.01);
        assertEquals(100.51 - offset * step, onLoop(runLoop, entry::getLimitPrice), 1e-9);

        // Placed, it becomes a working order on the XYZ row and on the selection; cancelled, it
        // leaves both.
        onLoop(runLoop, () -> helper.placeOrder(entry));
        // Working orders show up asynchronously, so both the row list and the manager list must
        // reach size one before they are read.
        waitFor(runLoop, () -> 1 == xyz.getWorkingOrders().size()
                && null != manager.getWorkingOrderStatuses() && 1 == manager.getWorkingOrderStatuses().size());
        OrderStatus working = onLoop(runLoop, () -> xyz.getWorkingOrders().get(0));
        assertEquals(entry.getOrderId(), working.getOrderNumber());
        assertEquals(OrderType.LIMIT, working.getOrderType());
        // The single limit order is also the only entry in the limit-only view of working orders.
        assertEquals(List.of(working), onLoop(runLoop, () -> new ArrayList<>(manager.getWorkingLimitOrderStatuses())));
        // The cancel request reports loaded at once; the removal from the lists is awaited
        // separately below.
        assertTrue(onLoop(runLoop, () -> helper.cancelWorkingOrder(working).isLoaded()));
        waitFor(runLoop, () -> xyz.getWorkingOrders().isEmpty() && manager.getWorkingOrderStatuses().isEmpty());

        // A step multiplier below one is refused.
        ExecutionException refused = assertThrows(ExecutionException.class, () -> onLoop(runLoop, () -> {
            manager.setPriceStepMultiplier(0);
            return null;
        }));
        // An exception thrown inside the loop task reaches the test wrapped in ExecutionException,
        // with the IllegalArgumentException as its cause.
        assertTrue(refused.getCause() instanceof IllegalArgumentException);
        // The refused value leaves the multiplier at 1.
        assertEquals(1, onLoop(runLoop, manager::getPriceStepMultiplier));
    }

    @Test
    void afterAnAccountSwitchTheRowsShowOnlyTheNewAccountsHoldings() throws Exception {
        // The first account's XYZ shares are covered by a call, so its XYZ entry outlives a change
        // of its shares. The second account holds 50 XYZ.
        Security call = chain.getExpirations().getFirstObject().getStrikes().getFirstObject().getCallSecurity();
        // AT0002 is the second account created in start.
        Account second = tradeSession.getAccounts().findByKey("AT0002");
        PositionEntry secondStock = position(second, XYZ, PositionType.LONG, 50);
        // Both holdings change on the run loop, where the component observes the model.
        onLoop(runLoop, () -> {
            // The short call on the first account keeps that account's XYZ entry alive when its
            // shares change later.
            account.getPosition().getOptions().add(position(account, call, PositionType.SHORT, 1));
            second.getPosition().getStocks().add(secondStock);
            return null;
        });
        // Selecting XYZ first shows the first account's shares, which proves the switch below
        // actually changes the row.
        select(XYZ);
        waitFor(runLoop, () -> stock == manager.getSelectedPositionEntry());

        // The account switch is made on the loop; the new selection is awaited, not assumed.
        onLoop(runLoop, () -> {
            tradeSession.setCurrentAccount(second);
            return null;
        });
        waitFor(runLoop, () -> secondStock == manager.getSelectedPositionEntry());
        ActiveTraderUnderlyingEntry xyz = row(XYZ);
        assertSame(secondStock, onLoop(runLoop, xyz::getUnderlyingPositionEntry));

        // The first account now trades its shares; the row stays with the second account's.
        onLoop(runLoop, () -> {
            // The first account swaps its 100-share entry for a 200-share one after it is no
            // longer current.
            account.getPosition().getStocks().remove(stock);
            account.getPosition().getStocks().add(position(account, XYZ, PositionType.LONG, 200));
            return null;
        });
        // The row still holds the second account's entry, so changes to a non-current account do
        // not reach the ladder.
        assertSame(secondStock, onLoop(runLoop, xyz::getUnderlyingPositionEntry));
    }
}
