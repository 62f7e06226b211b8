/*
 * Drives one option order through the ticket against an order service kept in memory, and checks
 * that a refused forced send does not make the next order a forced one. Each test builds a fresh
 * component from a published option chain, a trade session and a preferences file in a temporary
 * directory, then starts it with the dxLink server. Every read or change of ticket state goes
 * through onLoop or waitFor on the component's run loop. The lifecycle steps depend on their
 * order: the placed order is the one edited, and its replacement is the one duplicated, reversed
 * and cancelled.
 */
package com.cylania.ui.orderEntry;

import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.model.ErrorDetailMessage;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.stubs.service.InMemoryOrderEntryService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Quantity;

/**
 * An order goes from the ticket to the order stand-in and comes back into the ticket to be
 * edited, duplicated, reversed and cancelled.
 */
class OrderLifecycleTest {

    @TempDir
    Path dir;

    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private final AtomicInteger forced = new AtomicInteger();
    /**
     * Anonymous subclass that only counts force calls before delegating, so the second test can
     * tell a forced send from an ordinary placement by whether forced stays at zero.
     */
    private final InMemoryOrderEntryService orders = new InMemoryOrderEntryService() {
        @Override
        public OrderEntry force(Account account, OrderEntry orderEntry, boolean ignoreWarnings) {
            forced.incrementAndGet();
            return super.force(account, orderEntry, ignoreWarnings);
        }
    };
    private AppComponent component;
    private IndependentRunLoop runLoop;
    private Account account;
    private CommonOrderEntryConfig ticket;
    private OrderEntryManager manager;
    private Security put80;

    @BeforeEach
    void start() throws Exception {
        server.open();
        // The single expiration is set 30 days out, written in milliseconds with a long factor so
        // the product never overflows int.
        OptionChain chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Example.publish(server, chain);
        // Takes the put of the first strike of the first expiration; the test's comments call it
        // the 80 put.
        put80 = chain.getExpirations().getFirstObject().getStrikes().getFirstObject().getSecurity(OptionType.PUT);
        TradeSession tradeSession = Example.tradeSession("5WT0046");
        account = tradeSession.getCurrentAccount();
        // A fixed 10,000 of option buying power lets the preflight's resulting buying power be
        // checked exactly as 10,000 minus the order's cost.
        account.setOptionBuyingPower(10_000);
        // The order service given to the component is the counting subclass above, so every
        // placement and cancel in these tests goes through its in-memory book.
        component = Example.build(Example.builder(tradeSession, chain, dir.resolve("preferences.json")), orders);
        runLoop = component.runLoop();
        Example.start(component, server);
        ticket = Example.ticket(component);
        manager = ticket.getOrderEntryManager();
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    /**
     * Renders each leg as action, quantity and symbol, e.g. "BUY_TO_OPEN 1 " followed by the put's
     * symbol, so leg lists compare as plain strings.
     */
    private List<String> legs(OrderEntry orderEntry) throws Exception {
        return onLoop(runLoop, () -> orderEntry.getLegs().stream()
                .map(leg -> leg.getAction() + " " + leg.getQuantity() + " " + leg.getSecurity().getSymbol())
                .collect(Collectors.toList()));
    }

    /**
     * Keeps only statuses that report isWorking, so cancelled orders drop out of the list.
     */
    private List<OrderStatus> working() throws Exception {
        return onLoop(runLoop, () -> account.getOrderStatuses().stream().filter(OrderStatus::isWorking).collect(Collectors.toList()));
    }

    @Test
    void anOrderIsPreflightedPlacedEditedDuplicatedReversedAndCancelled() throws Exception {
        // Nothing to send yet: the local check stops the preflight before the server.
        PreflightResult empty = onLoop(runLoop, manager::runPreflight);
        assertTrue(empty.isError());
        assertEquals("Order must have at least one leg", empty.getErrorMessage());

        // The 80 put is bid at zero, so the preflight warns of it and shows the buying power the
        // order takes at its limit price.
        onLoop(runLoop, () -> manager.addOrderLeg(put80, Action.BUY_TO_OPEN));
        // Waits for pricing with a positive mid cost, so the order has a quote-derived price
        // before the preflight checks buying power against its limit cost.
        waitFor(runLoop, () -> null != ticket.getOrderEntryPricingState().getOrderEntryPricing()
                && ticket.getOrderEntryPricingState().getOrderEntryPricing().getMidCost().getValue() > 0);
        PreflightResult preflight = onLoop(runLoop, manager::runPreflight);
        assertTrue(preflight.isLoaded());
        assertEquals(List.of("bid_zero"), preflight.getWarningDetailMessages().stream().map(ErrorDetailMessage::getCode).collect(Collectors.toList()));
        double cost = onLoop(runLoop, () -> manager.getOrderEntry().getLimitCost().getValue());
        assertTrue(cost > 0);
        // For this buy the impact equals the limit cost; e.g. a limit cost of 150 must give an
        // impact of 150 and leave 9,850 of the 10,000.
        assertEquals(cost, preflight.getBuyingPowerResult().getImpact().getValue(), 1e-9);
        assertEquals(10_000 - cost, preflight.getBuyingPowerResult().getResultingBuyingPower(), 1e-9);

        // Placing makes a working order and clears the ticket; half a second later the ticket
        // reports it as pending under WORKING.
        OrderStatusesMonitor monitor = component.orderStatusesMonitor();
        CompletableFuture<OrderStatus> pending = new CompletableFuture<>();
        // The observer is registered before placing so the WORKING notification cannot be missed;
        // it completes the future with the order the event carries.
        onLoop(runLoop, () -> monitor.addObserver(OrderStatusState.WORKING, event -> pending.complete(event.getOrderStatus())));
        double limitPrice = onLoop(runLoop, () -> manager.getOrderEntry().getLimitPrice());
        assertTrue(onLoop(runLoop, () -> manager.placeOrder(account)).isLoaded());
        List<OrderStatus> placed = working();
        assertEquals(1, placed.size());
        OrderStatus order = placed.get(0);
        assertEquals(limitPrice, order.getLimitPrice(), 1e-9);
        // Waits up to five seconds for the delayed notification and checks that it names the same
        // order that was just placed.
        assertEquals(order, pending.get(5, TimeUnit.SECONDS));
        waitFor(runLoop, () -> manager.getOrderEntry().isEmpty());

        // Edit: the ticket takes the order up with its price locked; three contracts replace it.
        onLoop(runLoop, () -> manager.editOrder(order));
        waitFor(runLoop, () -> manager.isEditOrder() && !manager.getOrderEntry().isEmpty());
        assertEquals(List.of("BUY_TO_OPEN 1 " + put80.getSymbol()), legs(onLoop(runLoop, manager::getOrderEntry)));
        assertTrue(onLoop(runLoop, () -> ticket.getOrderEntryPricingState().isLimitPriceLocked()));
        onLoop(runLoop, () -> {
            OrderEntryLeg leg = manager.getOrderEntry().getFirstLeg();
            manager.setQuantity("3", leg);
            return null;
        });
        assertTrue(onLoop(runLoop, () -> manager.placeOrder(account)).isLoaded());
        // Placing an edited order cancels the order it replaces, so the old status reads CANCELED
        // and only the replacement stays working.
        assertEquals(OrderStatusState.CANCELED, order.getState());
        List<OrderStatus> edited = working();
        assertEquals(1, edited.size());
        OrderStatus replacement = edited.get(0);
        assertEquals(Quantity.from(3), replacement.getOrderStatusLegs().getFirstObject().getQuantity());
        waitFor(runLoop, () -> !manager.isEditOrder() && manager.getOrderEntry().isEmpty());

        // Duplicate keeps the side and the locked price; opposite flips the side.
        onLoop(runLoop, () -> manager.duplicateOrder(replacement));
        waitFor(runLoop, () -> !manager.getOrderEntry().isEmpty());
        assertEquals(List.of("BUY_TO_OPEN 3 " + put80.getSymbol()), legs(onLoop(runLoop, manager::getOrderEntry)));
        assertEquals(replacement.getLimitPrice(), onLoop(runLoop, () -> manager.getOrderEntry().getLimitPrice()), 1e-9);
        assertTrue(onLoop(runLoop, () -> ticket.getOrderEntryPricingState().isLimitPriceLocked()));
        OrderEntry opposite = onLoop(runLoop, () -> manager.oppositeOrder(replacement));
        // oppositeOrder returns the entry it builds, and the wait holds until the ticket has taken
        // up that very instance.
        waitFor(runLoop, () -> opposite == manager.getOrderEntry());
        assertEquals(List.of("SELL_TO_OPEN 3 " + put80.getSymbol()), legs(opposite));

        // Cancel: while the ticket edits the order, the server cancels it and reports that; the
        // ticket leaves edit mode and clears.
        onLoop(runLoop, () -> manager.editOrder(replacement));
        waitFor(runLoop, () -> manager.isEditOrder());
        // The cancel goes straight to the order service, not through the ticket, so the checks
        // after it show the ticket reacting to the account's status change.
        assertTrue(onLoop(runLoop, () -> orders.cancel(account, replacement.getOrderNumber())).isLoaded());
        // Read without waiting: by the time the next run-loop task runs, the ticket must already
        // have left edit mode.
        assertFalse(onLoop(runLoop, manager::isEditOrder));
        assertTrue(onLoop(runLoop, () -> manager.getOrderEntry().isEmpty()));
        assertEquals(new ArrayList<>(), working());
    }

    @Test
    void aForcedSendRefusedByTheLocalCheckLeavesTheNextOrderOrdinary() throws Exception {
        // The ticket is empty, so the forced send stops at the local check and reaches no server.
        assertTrue(onLoop(runLoop, () -> manager.forceOrder(account, false)).isError());

        // The next order is an ordinary one: it is placed, not forced.
        onLoop(runLoop, () -> manager.addOrderLeg(put80, Action.BUY_TO_OPEN));
        // Same pricing wait as in the lifecycle test, so placeOrder below works on a priced order.
        waitFor(runLoop, () -> null != ticket.getOrderEntryPricingState().getOrderEntryPricing()
                && ticket.getOrderEntryPricingState().getOrderEntryPricing().getMidCost().getValue() > 0);
        assertTrue(onLoop(runLoop, () -> manager.placeOrder(account)).isLoaded());
        // Zero force calls shows that placeOrder took the ordinary path after the refused forced
        // send.
        assertEquals(0, forced.get());
    }
}
