/*
 * Drives a full order ticket against a local DxLinkServer that publishes an option chain expiring
 * about thirty days out. It checks prices, greeks, strategy detection, strike shifts, undo and
 * redo, and input filtering. start opens the server before publishing the chain and building the
 * component, Example.start joins the two, and stop shuts both down. Each read or change goes
 * through onLoop on the component's run loop. shown() takes one snapshot as a Shown record, and
 * waitForStrikes polls snapshots until they settle, because quotes and the numbers worked out from
 * them arrive asynchronously.
 */
package com.cylania.ui.orderEntry;

import static com.cylania.config.Example.XYZ;
import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryManager;
import com.cylania.ui.orderEntry.manager.OrderEntryStatisticsState;
import com.cylania.util.RequestState;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Quantity;

/**
 * An order ticket from the component, with the brokerage stand-ins and the dxLink stand-in on
 * loopback serving XYZ and its chain.
 */
class OrderTicketTest {

    @TempDir
    Path dir;

    /**
     * One server per test instance, built with Example.TOKEN.
     */
    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private AppComponent component;
    private IndependentRunLoop runLoop;
    private CommonOrderEntryConfig ticket;
    private OrderEntryManager manager;
    private OrderEntryStatisticsState statistics;
    private OptionExpiration expiration;

    /**
     * What the ticket shows at one moment.
     */
    private record Shown(StrategyPlay strategy, List<Double> strikes, double mid, double natural, double pop,
                         double delta, double theta, double gamma, double vega) {
    }

    @BeforeEach
    void start() throws Exception {
        // The server must be open before the chain is published to it and before the component
        // connects.
        server.open();
        // The L suffix makes the product a long. Thirty days in milliseconds is 2,592,000,000,
        // which is past the int maximum of about 2,147,000,000.
        OptionChain chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Example.publish(server, chain);
        component = Example.component(Example.tradeSession("5WT0001"), chain, dir.resolve("preferences.json"));
        runLoop = component.runLoop();
        Example.start(component, server);
        ticket = Example.ticket(component);
        manager = ticket.getOrderEntryManager();
        // The statistics state and the first selected expiration are read once on the loop and
        // reused by each test.
        statistics = onLoop(runLoop, ticket::getOrderEntryStatisticsState);
        expiration = onLoop(runLoop, () -> ticket.getOrderEntryOptionChainState().getSelectedExpirations().get(0));
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    /**
     * Missing pricing shows as 0 for both costs, and a missing probability of profit shows as NaN,
     * so a snapshot can be taken before quotes arrive.
     */
    private Shown shown() throws Exception {
        return onLoop(runLoop, () -> {
            OrderEntry orderEntry = manager.getOrderEntry();
            OrderEntryPricing pricing = ticket.getOrderEntryPricingState().getOrderEntryPricing();
            List<Double> strikes = orderEntry.getLegs().stream().map(leg -> leg.getSecurity().getStrikePrice()).collect(Collectors.toList());
            return new Shown(orderEntry.getStrategyPlay(), strikes,
                    null == pricing ? 0 : pricing.getMidCost().getValue(), null == pricing ? 0 : pricing.getNaturalCost().getValue(),
                    null == statistics.getPop() ? Double.NaN : statistics.getPop().getDecimal(),
                    statistics.getTotalDelta(), statistics.getTotalTheta(), statistics.getTotalGamma().getValue(), statistics.getTotalVega().getValue());
        });
    }

    /**
     * Waits until the ticket shows these strikes with a price and greeks worked out from their
     * quotes, and they hold still for a few passes of the 33 ms throttles.
     */
    private Shown waitForStrikes(List<Double> strikes) throws Exception {
        // Polls for at most ten seconds, then fails.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Shown shown = shown();
            // A positive mid and nonzero delta and vega mean the quotes for these strikes have
            // arrived and been priced.
            if (shown.strikes().equals(strikes) && shown.mid() > 0 && shown.delta() != 0 && shown.vega() != 0) {
                Thread.sleep(150);
                // Record equality compares double components with Double.compare, so a NaN pop
                // equals itself and does not stop a snapshot from counting as stable.
                if (shown.equals(shown())) {
                    return shown;
                }
            }
            Thread.sleep(20);
        }
        // The failure message carries the last snapshot, to show how far the ticket got.
        throw new AssertionError("Ticket never showed strikes " + strikes + ": " + shown());
    }

    @Test
    void aLegThenAVerticalShowPriceGreeksAndStrategyThatFollowAStrikeShiftAndUndoRedo() throws Exception {
        // One call at the strike nearest the last price.
        onLoop(runLoop, () -> manager.addOptionLeg(OptionType.CALL, Action.BUY_TO_OPEN, expiration.getDate()));
        // The single call sits at strike 100.
        Shown single = waitForStrikes(List.of(100.0));
        assertEquals(StrategyPlay.OPTION_LONG_CALL, single.strategy());
        // For a buy, the natural price is above the mid.
        assertTrue(single.natural() > single.mid());
        assertTrue(single.delta() > 0 && single.gamma() > 0 && single.vega() > 0 && single.theta() < 0, single.toString());

        onLoop(runLoop, () -> manager.buildOrderEntry(StrategyPlay.VERTICAL_LONG_CALL, expiration));
        // The build is not waited on directly; this polls until the second leg exists, then reads
        // the strikes the builder chose rather than assuming them.
        waitFor(runLoop, () -> manager.getOrderEntry().getLegs().size() == 2);
        List<Double> built = onLoop(runLoop, () -> manager.getOrderEntry().getLegs().stream().map(leg -> leg.getSecurity().getStrikePrice()).collect(Collectors.toList()));
        Shown vertical = waitForStrikes(built);
        assertEquals(StrategyPlay.VERTICAL_LONG_CALL, vertical.strategy());
        // The bought lower strike comes first.
        assertTrue(vertical.strikes().get(0) < vertical.strikes().get(1));
        // Buying the lower strike costs more than the upper one pays, and the spread's greeks are
        // smaller than either leg's.
        assertTrue(vertical.mid() > 0 && vertical.natural() > vertical.mid(), vertical.toString());
        // The probability of profit lies strictly between 0 and 1.
        assertTrue(vertical.pop() > 0 && vertical.pop() < 1, vertical.toString());
        assertTrue(vertical.delta() > 0, vertical.toString());

        // Both strikes move up one step: the spread is further out of the money, so it is
        // cheaper, less likely to profit and has less delta.
        onLoop(runLoop, () -> {
            // onLoop needs a value back, so each action lambda returns null.
            ticket.getOrderEntryMutationHelper().shiftStrikesUp();
            return null;
        });
        // Each strike moves by 5, the spacing between neighbouring strikes in this chain.
        Shown shifted = waitForStrikes(List.of(built.get(0) + 5, built.get(1) + 5));
        assertEquals(StrategyPlay.VERTICAL_LONG_CALL, shifted.strategy());
        assertTrue(shifted.mid() < vertical.mid(), shifted + " vs " + vertical);
        assertTrue(shifted.pop() < vertical.pop(), shifted + " vs " + vertical);
        assertTrue(shifted.delta() < vertical.delta(), shifted + " vs " + vertical);
        // Only a change is required for theta, gamma and vega, not a direction.
        assertNotEquals(vertical.theta(), shifted.theta());
        assertNotEquals(vertical.gamma(), shifted.gamma());
        assertNotEquals(vertical.vega(), shifted.vega());

        // The history saves after a 100 ms pause; undo brings the vertical back, redo the shift.
        Thread.sleep(300);
        onLoop(runLoop, () -> {
            // Undo returns to the two-leg vertical, so the ticket must again settle on the built
            // strikes.
            ticket.getOrderEntryMutationHelper().undo();
            return null;
        });
        // The quotes have not changed, so the restored vertical prices within 1e-9 of the first
        // snapshot.
        assertEquals(vertical.mid(), waitForStrikes(built).mid(), 1e-9);
        onLoop(runLoop, () -> {
            ticket.getOrderEntryMutationHelper().redo();
            return null;
        });
        assertEquals(shifted.mid(), waitForStrikes(shifted.strikes()).mid(), 1e-9);
    }

    @Test
    void aNegativeQuantityIsIgnoredAndAnEmptySymbolNeverReachesTheTicket() throws Exception {
        OrderEntryLeg leg = onLoop(runLoop, () -> manager.addOptionLeg(OptionType.CALL, Action.BUY_TO_OPEN, expiration.getDate()));

        // Only digits pass the quantity filter, so "-5" leaves the leg as it was.
        onLoop(runLoop, () -> {
            // The leg keeps its starting quantity of one.
            manager.setQuantity("-5", leg);
            return null;
        });
        assertEquals(Quantity.ONE, onLoop(runLoop, leg::getQuantity));
        onLoop(runLoop, () -> {
            manager.setQuantity("5", leg);
            return null;
        });
        // Digits alone are accepted and replace the quantity.
        assertEquals(Quantity.from(5), onLoop(runLoop, leg::getQuantity));

        // A security cannot have an empty symbol, and a missing underlying changes nothing.
        assertThrows(IllegalArgumentException.class, () -> Security.stock(""));
        OrderEntry before = onLoop(runLoop, manager::getOrderEntry);
        onLoop(runLoop, () -> {
            // A null underlying is ignored rather than rejected.
            manager.switchUnderlyingSecurity(null);
            return null;
        });
        // The order entry is the same instance, and the loaded underlying stays XYZ.
        assertSame(before, onLoop(runLoop, manager::getOrderEntry));
        assertEquals(XYZ, onLoop(runLoop, () -> ticket.getOrderEntryLoadingState().getUnderlyingSecurity()));
    }

    @Test
    void aStockOrderIsBuiltForAnUnderlyingWithNoOptions() throws Exception {
        // Example.chain() with no date gives a chain with no options, as the later error text
        // shows. This component has its own loop and preference file, so the finally block must
        // tear the loop down itself.
        AppComponent stockOnly = Example.component(Example.tradeSession("5WT0002"), Example.chain(), dir.resolve("stock.json"));
        IndependentRunLoop stockLoop = stockOnly.runLoop();
        try {
            OrderEntryManager stockManager = Example.ticket(stockOnly).getOrderEntryManager();

            // A stock strategy needs no expiration, so null is passed.
            RequestState built = onLoop(stockLoop, () -> stockManager.buildOrderEntry(StrategyPlay.STOCK_LONG, null));
            // The error message is shown if the build failed.
            assertFalse(built.isError(), built.getErrorMessage());
            assertEquals(List.of(XYZ), onLoop(stockLoop, () -> stockManager.getOrderEntry().getLegs().stream()
                    .map(OrderEntryLeg::getSecurity).collect(Collectors.toList())));

            // A vertical needs options; the refused build leaves the stock order in place.
            OrderEntry stockOrder = onLoop(stockLoop, stockManager::getOrderEntry);
            assertEquals("Option chain has no options",
                    onLoop(stockLoop, () -> stockManager.buildOrderEntry(StrategyPlay.VERTICAL_LONG_CALL, null)).getErrorMessage());
            // The refused build leaves the same order entry instance in place.
            assertSame(stockOrder, onLoop(stockLoop, stockManager::getOrderEntry));
        } finally {
            stockLoop.tearDown();
        }
    }

    @Test
    void eachTicketHasItsOwnStatesAndEachGetterHandsBackTheSameOne() throws Exception {
        // The component hands out a new ticket each time orderEntry is called on the loop.
        CommonOrderEntryConfig other = onLoop(runLoop, component::orderEntry);
        assertSame(ticket.getOrderEntryLoadingState(), ticket.getOrderEntryLoadingState());
        assertSame(ticket.getOrderEntryManager(), ticket.getOrderEntryManager());
        assertSame(ticket.getOrderEntryStatisticsState(), ticket.getOrderEntryStatisticsState());
        assertNotSame(ticket.getOrderEntryLoadingState(), other.getOrderEntryLoadingState());
        assertNotSame(ticket.getStructureChangedTracker(), other.getStructureChangedTracker());
        assertNotSame(ticket.getOrderEntryManager(), other.getOrderEntryManager());
        // The second ticket has never been loaded, so it has no underlying, while the first one
        // shows XYZ.
        assertEquals(null, onLoop(runLoop, () -> other.getOrderEntryLoadingState().getUnderlyingSecurity()));
    }
}
