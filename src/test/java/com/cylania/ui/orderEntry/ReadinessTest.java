/*
 * Checks that the readiness manager of the main ticket runs queued work only after the ticket has
 * loaded and, for a stock order, after the equity permissions of its symbol have come in. Setup
 * gives the component an equities service built from a map the test can change, which first holds
 * only XYZ. The test places an XYZ order at once, holds an ABC order while the map lacks ABC, then
 * adds ABC and restarts the stock order so that the held order is sent.
 */
package com.cylania.ui.orderEntry;

import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.stubs.service.InMemoryEquitiesService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Equity;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryManager;
import com.cylania.ui.orderEntry.manager.OrderEntryReadinessManager;
import com.cylania.util.RequestState;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The readiness gate of the main ticket holds an order until the ticket has loaded and the
 * equity permissions of a stock order are in.
 */
class ReadinessTest {

    /**
     * A stock that the equities map does not list until midway through the test.
     */
    private static final Security ABC = Security.stock("ABC");

    @TempDir
    Path dir;

    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    /** What the equities server knows; it learns ABC during the test. */
    private final Map<String, Equity> equities = new HashMap<>();
    private AppComponent component;
    private IndependentRunLoop runLoop;
    private Account account;

    @BeforeEach
    void start() throws Exception {
        server.open();
        OptionChain chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Example.publish(server, chain);
        // Only XYZ is listed at the start.
        equities.put("XYZ", equity("XYZ"));
        TradeSession tradeSession = Example.tradeSession("5WT0054");
        account = tradeSession.getCurrentAccount();
        component = Example.builder(tradeSession, chain, dir.resolve("preferences.json"))
                .equitiesService(new InMemoryEquitiesService(equities))
                .build();
        runLoop = component.runLoop();
        Example.start(component, server);
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    /**
     * Builds an equity record with the symbol in each of its name fields; every other constructor
     * argument is the same for every symbol.
     */
    private static Equity equity(String symbol) {
        return new Equity(1, true, null, false, "US", null, symbol, false, false, false, false, false, false, false,
                null, null, null, symbol, symbol, symbol, "Equity", null, true, null);
    }

    /**
     * The underlying symbol of every order status in the account, in list order, so the orders
     * sent can be compared as a list.
     */
    private List<String> orderedSymbols() throws Exception {
        return onLoop(runLoop, () -> account.getOrderStatuses().stream()
                .map(orderStatus -> orderStatus.getUnderlyingSecurity().getSymbol()).collect(Collectors.toList()));
    }

    @Test
    void anOrderWaitsForTheTicketToLoadAndForTheEquityPermissionsOfItsSymbol() throws Exception {
        OrderEntryReadinessManager readiness = onLoop(runLoop, component::orderEntryReadinessManager);
        CommonOrderEntryConfig main = component.mainOrderEntry().get();
        OrderEntryManager manager = main.getOrderEntryManager();

        // Selecting XYZ starts loading the main ticket; work asked for now waits for it.
        List<Boolean> loadedWhenRun = new ArrayList<>();
        // The selection and the request go in one run-loop task, so the work is queued before
        // loading can finish and the returned state starts out incomplete.
        RequestState loaded = onLoop(runLoop, () -> {
            component.selectedSecurityManager().setSelectedSecurity(Example.XYZ);
            return readiness.executeWhenReady(() -> loadedWhenRun.add(main.getOrderEntryLoadingState().isReady()));
        });
        assertFalse(loaded.isCompleted());
        waitFor(runLoop, loaded::isLoaded);
        // The callback ran exactly once and saw the loading state ready, so it was held until
        // loading finished.
        assertEquals(List.of(true), loadedWhenRun);

        // A stock limit order needs XYZ's overnight permission, which came with the selection, so
        // it goes at once.
        onLoop(runLoop, () -> manager.startStockOrder(Example.XYZ, Action.BUY_TO_OPEN));
        // Starting the stock order is asynchronous, so the test waits for isReadyForOperation
        // before asking for the placement below.
        waitFor(runLoop, readiness::isReadyForOperation);
        assertTrue(onLoop(runLoop, () -> readiness.executeWhenReady(() -> manager.placeOrder(account))).isLoaded());
        assertEquals(List.of("XYZ"), orderedSymbols());

        // The equities server does not know ABC: its stock order is held, not sent.
        onLoop(runLoop, () -> manager.startStockOrder(ABC, Action.BUY_TO_OPEN));
        waitFor(runLoop, () -> !manager.getOrderEntry().isEmpty() && ABC.equals(manager.getOrderEntry().getUnderlyingSecurity()));
        // The placement is queued in the readiness manager; the 200 ms sleep gives it time to run
        // if it were not held.
        RequestState held = onLoop(runLoop, () -> readiness.executeWhenReady(() -> manager.placeOrder(account)));
        Thread.sleep(200);
        assertFalse(onLoop(runLoop, held::isCompleted));
        assertEquals(List.of("XYZ"), orderedSymbols());

        // Once the server lists ABC, starting the order again fetches its permission and the held
        // order goes.
        equities.put("ABC", equity("ABC"));
        // Restarting the ABC order after the map change lets the permission fetch find ABC, and
        // the held request then completes as loaded.
        onLoop(runLoop, () -> manager.startStockOrder(ABC, Action.BUY_TO_OPEN));
        waitFor(runLoop, held::isLoaded);
        assertEquals(List.of("XYZ", "ABC"), orderedSymbols());
        // The last status is the ABC order just sent, and it must still be working.
        OrderStatus abcOrder = onLoop(runLoop, () -> account.getOrderStatuses().getLastObject());
        assertTrue(abcOrder.isWorking());
    }
}
