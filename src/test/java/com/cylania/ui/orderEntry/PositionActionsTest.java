/*
 * Checks the position actions of the ticket on a held position of two long 100 calls: close, roll
 * to a later expiration, close at a profit target, and a strike shift through the permutator.
 * Setup builds a chain with a near and a far expiration, publishes it, and adds the position to
 * the account before the component is built. All steps share one ticket, so the roll starts from a
 * reset ticket and later steps replace what earlier ones loaded.
 */
package com.cylania.ui.orderEntry;

import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryManager;
import com.cylania.util.NumericFindingMode;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * A held call is closed, rolled, closed at a profit and shifted up a strike through the
 * ticket. XYZ's chain has a near and a far expiration.
 */
class PositionActionsTest {

    /**
     * One day in milliseconds, as a long so that 30 * DAY and 60 * DAY never overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @TempDir
    Path dir;

    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private AppComponent component;
    private IndependentRunLoop runLoop;
    private CommonOrderEntryConfig ticket;
    private OrderEntryManager manager;
    private PositionEntry call;
    private Security near100;
    private Security near105;
    private Security far100;

    @BeforeEach
    void start() throws Exception {
        server.open();
        OptionChain chain = Example.chain(new Date(System.currentTimeMillis() + 30 * DAY));
        // The far expiration is taken from a second chain 60 days out, pointed at the first chain
        // and appended to it, so the roll has a later expiration to move to.
        OptionExpiration far = Example.chain(new Date(System.currentTimeMillis() + 60 * DAY)).getExpirations().getFirstObject();
        far.setOptionChain(chain);
        chain.getExpirations().add(far);
        Example.publish(server, chain);
        // CLOSEST picks the listed strike nearest the given price, giving the 100 and 105 calls of
        // the near expiration and the 100 call of the far one.
        near100 = chain.getExpirations().getFirstObject().findNearestStrike(100, NumericFindingMode.CLOSEST).getSecurity(OptionType.CALL);
        near105 = chain.getExpirations().getFirstObject().findNearestStrike(105, NumericFindingMode.CLOSEST).getSecurity(OptionType.CALL);
        far100 = far.findNearestStrike(100, NumericFindingMode.CLOSEST).getSecurity(OptionType.CALL);

        // Two long 100 calls, bought at 2.00.
        TradeSession tradeSession = Example.tradeSession("5WT0047");
        Account account = tradeSession.getCurrentAccount();
        // The position is added to the account's options before the component is built, so the
        // ticket sees it as held from the start.
        call = new PositionEntry(account, near100);
        call.setQuantity(Quantity.from(2));
        call.setPositionType(PositionType.LONG);
        call.setAveragePrice(2.00);
        account.getPosition().getOptions().add(call);

        component = Example.component(tradeSession, chain, dir.resolve("preferences.json"));
        runLoop = component.runLoop();
        Example.start(component, server);
        ticket = Example.ticket(component);
        manager = ticket.getOrderEntryManager();
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    private List<String> legs(OrderEntry orderEntry) throws Exception {
        return onLoop(runLoop, () -> orderEntry.getLegs().stream()
                .map(leg -> leg.getAction() + " " + leg.getQuantity() + " " + leg.getSecurity().getSymbol())
                .collect(Collectors.toList()));
    }

    private List<String> ticketLegs() throws Exception {
        return legs(onLoop(runLoop, manager::getOrderEntry));
    }

    @Test
    void aHeldCallIsClosedRolledClosedAtProfitAndShiftedUp() throws Exception {
        // Nothing to close is refused at once.
        RequestState nothing = onLoop(runLoop, () -> manager.closePositionEntries(Collections.emptyList()));
        // The error is checked without waiting, so refusing an empty list must complete at once.
        assertTrue(nothing.isError());

        // Close: the loaded chain holds the call, so the closing leg joins the ticket in place.
        assertTrue(onLoop(runLoop, () -> manager.closePositionEntry(call)).isLoaded());
        assertEquals(List.of("SELL_TO_CLOSE 2 " + near100.getSymbol()), ticketLegs());

        // Roll: on a clear ticket the call is sold and the same strike bought one expiration out.
        onLoop(runLoop, () -> {
            // resetStates clears the ticket so the roll's legs do not join the closing leg still
            // on it.
            manager.resetStates();
            return null;
        });
        assertTrue(onLoop(runLoop, () -> manager.rollPositionEntry(call)).isLoaded());
        assertEquals(List.of("SELL_TO_CLOSE 2 " + near100.getSymbol(), "BUY_TO_OPEN 2 " + far100.getSymbol()), ticketLegs());

        // Close at 50% profit: bought at 2.00, so a good-till-cancelled sell at 3.00, price locked.
        RequestState atProfit = onLoop(runLoop, () -> manager.closePositionEntriesAtProfit(Percent.fromPercent(50), List.of(call)));
        // The profit close completes asynchronously, so the test waits for completion before
        // checking that it loaded.
        waitFor(runLoop, atProfit::isCompleted);
        assertTrue(atProfit.isLoaded());
        assertEquals(List.of("SELL_TO_CLOSE 2 " + near100.getSymbol()), ticketLegs());
        OrderEntry closing = onLoop(runLoop, manager::getOrderEntry);
        assertEquals(OrderType.LIMIT, closing.getOrderType());
        assertEquals(TimeInForce.GTC, closing.getTimeInForce());
        // A 50% profit on a long bought at 2.00 gives 2.00 × 1.5 = 3.00, sold as a GTC limit at
        // that price.
        assertEquals(3.00, closing.getLimitPrice(), 1e-9);
        assertTrue(onLoop(runLoop, () -> ticket.getOrderEntryPricingState().isLimitPriceLocked()));

        // Strike shift: the permutation sells the 100 call and buys the 105 of the same expiration.
        WrappedRequestState<OrderEntry> shifted = onLoop(runLoop, () -> ticket.getOrderEntryPermutator().shiftStrikesUp(List.of(call)));
        // The permutation completes asynchronously, and its legs are read from the entry held in
        // the returned request state.
        waitFor(runLoop, shifted::isCompleted);
        assertEquals(List.of("SELL_TO_CLOSE 2 " + near100.getSymbol(), "BUY_TO_OPEN 2 " + near105.getSymbol()), legs(shifted.getValue()));
    }
}
