/*
 * Checks that the overnight and options trading-session managers take their flags and allowed
 * choices from the equity an EquityInstrumentStore fetches, combined with the order entry they are
 * given. A lambda EquitiesService answers for XYZ, ABC and any other symbol, and records every
 * request in fetched. Every manager call and model change runs on the IndependentRunLoop through
 * onLoop, which also waits past the debounce so that the asserts that follow see recomputed state.
 * The run loop is torn down after each test.
 */
package com.cylania.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.TradeFixtures;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.service.EquitiesService;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Equity;
import com.cylania.trade.model.OptionEligibility;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.SessionKind;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.TradingHours;
import com.cylania.trade.model.TradingSession;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.ui.orderEntry.manager.OrderEntryLoadingState;
import com.cylania.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Overnight and options trading-session permissions, from equities an EquitiesService hands to
 * EquityInstrumentStore.
 */
class TradingSessionPermissionsTest {

    private final IndependentRunLoop runLoop = new IndependentRunLoop();
    /**
     * Holds symbols in the order the service was asked for them, duplicates included, so a second
     * fetch of the same symbol shows up as a repeated entry.
     */
    private final List<String> fetched = new ArrayList<>();
    /** XYZ trades overnight and has a regular and an overnight options session; ABC has neither. */
    private final EquitiesService equitiesService = symbol -> {
        fetched.add(symbol);
        if ("XYZ".equals(symbol)) {
            return WrappedRequestState.wrappedSuccess(equity(symbol, true, List.of(
                    new TradingSession(SessionKind.REGULAR, List.of(
                            new OptionEligibility(true, List.of(TimeInForce.DAY, TimeInForce.GTC), List.of(OrderType.LIMIT, OrderType.MARKET)))),
                    new TradingSession(SessionKind.OVERNIGHT, List.of(
                            new OptionEligibility(false, List.of(TimeInForce.DAY), List.of(OrderType.LIMIT)))))));
        }
        if ("ABC".equals(symbol)) {
            return WrappedRequestState.wrappedSuccess(equity(symbol, false, null));
        }
        // Any other symbol succeeds with a null equity; the store test relies on this to show that
        // a missing equity is not cached.
        return WrappedRequestState.wrappedSuccess(null);
    };
    /**
     * Both managers read equities through this store, so its cache decides how often
     * equitiesService is called.
     */
    private final EquityInstrumentStore store = new EquityInstrumentStore(equitiesService);
    /**
     * Built with only the run loop; the other collaborators are passed as null.
     */
    private final SelectedSecurityManager selectedSecurityManager =
            new SelectedSecurityManager(new OrderEntryLoadingState(null, null, runLoop, null), null);

    @AfterEach
    void stop() {
        runLoop.tearDown();
    }

    @Test
    void overnightEligibilityFollowsTheEquityAndTheOrder() throws Exception {
        // Constructed inside onLoop like every later call, so it is created on the same run loop
        // it is given.
        EquitiesOvernightTradingSessionsManager manager = onLoop(() -> new EquitiesOvernightTradingSessionsManager(runLoop, store, selectedSecurityManager));
        OrderEntry limit = TradeFixtures.order(OrderType.LIMIT, 10, null, TradeFixtures.leg(TradeFixtures.XYZ, Action.BUY, 100));
        // The fetch and the order are set in one task. onLoop's waits let the fetch and any
        // recompute finish before hasFetched is read.
        onLoop(() -> {
            manager.fetchPermission(TradeFixtures.XYZ);
            manager.setOrderEntry(limit);
            return null;
        });
        assertTrue(manager.hasFetched());
        assertTrue(manager.isOvernightTradingEnabled());

        // A market order has no trading sessions, so the flag drops.
        onLoop(() -> {
            // The type is changed on the held entry without another setOrderEntry call, and the
            // flag still drops, so the manager reacts to changes made to the order it holds.
            limit.setOrderType(OrderType.MARKET);
            return null;
        });
        assertFalse(manager.isOvernightTradingEnabled());

        // ABC does not trade overnight.
        OrderEntry abc = TradeFixtures.order(OrderType.LIMIT, 10, null, TradeFixtures.leg(com.cylania.trade.model.Security.stock("ABC"), Action.BUY, 1));
        // The order is a limit order again, so only ABC's equity, built with overnight false and
        // no sessions, can clear the flag here.
        onLoop(() -> {
            manager.fetchPermission(abc.getUnderlyingSecurity());
            manager.setOrderEntry(abc);
            return null;
        });
        assertFalse(manager.isOvernightTradingEnabled());
    }

    @Test
    void optionsSessionsGiveTheAllowedTimesInForceAndHours() throws Exception {
        OptionsTradingSessionsManager manager = onLoop(() -> new OptionsTradingSessionsManager(runLoop, store, selectedSecurityManager, new FeatureFlagManager()));
        // A call expiring 30 days out at a limit of 1.5, buying one to open, so the options rules
        // of XYZ's sessions apply.
        OrderEntry call = TradeFixtures.order(OrderType.LIMIT, 1.5, null,
                TradeFixtures.leg(TradeFixtures.option(TradeFixtures.daysFrom(System.currentTimeMillis(), 30), OptionType.CALL, 100), Action.BUY_TO_OPEN, 1));
        onLoop(() -> {
            manager.fetchTradingSessionsForSecurity(TradeFixtures.XYZ);
            manager.setOrderEntry(call);
            return null;
        });
        assertTrue(manager.isOptionsTradingSessionEnabled());
        assertTrue(manager.isOptionsSessionEligibilityResolved());
        // Each of XYZ's two sessions appears as one selectable trading-hours choice, with market
        // hours first.
        assertEquals(List.of(TradingHours.MARKET_HOURS, TradingHours.TWENTY_FOUR_HOURS), manager.getEligibleTradingHours());
        // Before any hours are set on the order, the eligible times in force are the regular
        // session's DAY and GTC, and the order is not routed overnight.
        assertEquals(List.of(TimeInForce.DAY, TimeInForce.GTC), manager.getEligibleTifs());
        assertFalse(manager.shouldRouteOvernightTif(call));

        onLoop(() -> {
            // Choosing twenty-four hours switches to the overnight session's eligibility: only DAY
            // remains, and the order now routes to the overnight time in force.
            call.setTradingHours(TradingHours.TWENTY_FOUR_HOURS);
            return null;
        });
        assertEquals(List.of(TimeInForce.DAY), manager.getEligibleTifs());
        assertFalse(manager.isTifEligible(TimeInForce.GTC));
        assertTrue(manager.shouldRouteOvernightTif(call));
        // The overnight session has only a single-leg limit rule.
        assertEquals(List.of(OrderType.LIMIT), manager.getEligibleOrderTypes());
    }

    @Test
    void storeCachesEquitiesButNotMissingOnes() throws Exception {
        // Each fetch runs in its own task and is drained before the next one starts. The second
        // XYZ fetch therefore finds the cached equity, while both NONE fetches reach the service
        // because a null equity is not kept.
        onLoop(() -> store.fetch("XYZ"));
        onLoop(() -> store.fetch("XYZ"));
        onLoop(() -> store.fetch("NONE"));
        onLoop(() -> store.fetch("NONE"));
        assertEquals(List.of("XYZ", "NONE", "NONE"), fetched);
        assertTrue(store.has("XYZ"));
        assertNull(store.get("NONE"));
    }

    /**
     * Queues the task on the run loop, waits for it, sleeps past the debounce and waits again,
     * then rethrows the task's first exception or returns its result. The results travel through
     * lists because a lambda cannot assign a local variable; if the task never ran, result.get(0)
     * throws.
     */
    private <T> T onLoop(java.util.concurrent.Callable<T> task) throws Exception {
        List<T> result = new ArrayList<>();
        List<Exception> failure = new ArrayList<>();
        runLoop.next(() -> {
            try {
                result.add(task.call());
            } catch (Exception e) {
                failure.add(e);
            }
        });
        runLoop.waitUntilEmptyTasks(2000);
        // Debounced recomputes run 33 ms later.
        Thread.sleep(60);
        // The second wait drains the recomputes queued during the sleep; 60 ms leaves margin over
        // the 33 ms delay.
        runLoop.waitUntilEmptyTasks(2000);
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
        return result.get(0);
    }

    /**
     * Only the symbol, the overnight flag and the session list vary; the symbol is repeated in
     * three further fields, and every other argument is fixed.
     */
    private static Equity equity(String symbol, boolean overnight, List<TradingSession> sessions) {
        return new Equity(1, true, null, false, "US", null, symbol, false, false, false, false, false, false, false,
                null, null, null, symbol, symbol, symbol, "Equity", null, overnight, sessions);
    }
}
