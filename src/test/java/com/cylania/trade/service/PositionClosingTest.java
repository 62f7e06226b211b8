/*
 * Checks that PositionClosingService turns held positions into order legs: full closes of a put
 * spread, a balanced close of stock against short calls, an error for a zero quantity, a roll to a
 * later expiration, a strike shift and the rolls it can enumerate. Every position belongs to one
 * account, and every option to the chain built from EXP and LATER. legs() reduces an order to text
 * lines, so each case compares against a plain list.
 */
package com.cylania.trade.service;

import static com.cylania.TradeFixtures.XYZ;
import static com.cylania.TradeFixtures.chain;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.option;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.net.AppSession;
import com.cylania.orderEntry.service.OrderEntryMutatorService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Closing, rolling and strike-shifting orders built from held positions.
 */
class PositionClosingTest {
    /**
     * A fixed clock value, so EXP and LATER fall on the same days on every run.
     */
    private static final long NOW = 1_800_000_000_000L;
    private static final Date EXP = daysFrom(NOW, 30);
    /**
     * The second expiration of the chain; legs() tags legs on it with " later", which is how a
     * roll onto it shows.
     */
    private static final Date LATER = daysFrom(NOW, 60);
    private final Account account = new Account("5WT00001");
    private final OptionChain chain = chain(EXP, LATER);
    private final PositionClosingService service =
            new PositionClosingService(new OrderEntryMutatorService(), new OrderEntryPreferenceHelper(new AppSession()));

    /**
     * Quantities are given as positive counts; the position type alone says whether the holding is
     * long or short.
     */
    private PositionEntry position(Security security, PositionType type, long quantity) {
        PositionEntry entry = new PositionEntry(account, security);
        entry.setQuantity(Quantity.from(quantity));
        entry.setPositionType(type);
        return entry;
    }

    /**
     * Options print as the strike cut to a whole number, then C or P, then " later" only on the
     * LATER expiration, so a 95 put bought back twice reads "BUY_TO_CLOSE 95P x2"; other legs
     * print their symbol, and toLongExact expects whole quantities.
     */
    private static List<String> legs(OrderEntry order) {
        List<String> legs = new ArrayList<>();
        for (OrderEntryLeg leg : order.getLegs()) {
            String security = leg.isOptionLike()
                    ? (int) leg.getStrikePrice() + (leg.isCall() ? "C" : "P") + (LATER.equals(leg.getExpirationDate()) ? " later" : "")
                    : leg.getSecurity().getSymbol();
            legs.add(leg.getAction() + " " + security + " x" + leg.getQuantity().toLongExact());
        }
        return legs;
    }

    @Test
    void closesPositionsInFullOrBalanced() {
        List<PositionEntry> putSpread = Arrays.asList(position(option(EXP, OptionType.PUT, 95), PositionType.SHORT, 2),
                position(option(EXP, OptionType.PUT, 90), PositionType.LONG, 2));
        OrderEntry closing = new OrderEntry();
        // close fills the given order in place, reversing each position in full and keeping the
        // order of the list.
        service.close(closing, putSpread);
        assertEquals(Arrays.asList("BUY_TO_CLOSE 95P x2", "SELL_TO_CLOSE 90P x2"), legs(closing));

        // Three short calls cover only 250 shares, so two calls and 200 shares close together.
        List<PositionEntry> covered = Arrays.asList(position(XYZ, PositionType.LONG, 250),
                position(option(EXP, OptionType.CALL, 105), PositionType.SHORT, 3));
        // The third call and the remaining 50 shares stay out of the order.
        assertEquals(Arrays.asList("BUY_TO_CLOSE 105C x2", "SELL_TO_CLOSE XYZ x200"), legs(service.balancedClose(covered)));

        OrderEntry invalid = new OrderEntry();
        // Zero shares cannot be closed: the order is flagged as an error and gets no leg.
        service.closeAllPositionQuantity(invalid, Collections.singletonList(position(XYZ, PositionType.LONG, 0)));
        assertTrue(invalid.isError());
        assertTrue(invalid.getLegs().isEmpty());
    }

    @Test
    void rollsOutAndShiftsStrikes() {
        List<PositionEntry> shortPut = Collections.singletonList(position(option(EXP, OptionType.PUT, 95), PositionType.SHORT, 1));

        // The short put is bought back and sold again at the same strike on the next expiration in
        // the list, LATER.
        assertEquals(Arrays.asList("BUY_TO_CLOSE 95P x1", "SELL_TO_OPEN 95P later x1"),
                legs(service.roll(shortPut, chain, chain.getExpirations())));
        // The strike moves to the next one above 95 in this chain, which is 100, on the same
        // expiration.
        assertEquals(Arrays.asList("BUY_TO_CLOSE 95P x1", "SELL_TO_OPEN 100P x1"), legs(service.shiftStrikesUp(shortPut, chain)));
        // For this single short put, asking for rolls with the argument 2 yields one candidate
        // order.
        assertEquals(1, service.permutateRolls(shortPut, chain, chain.getExpirations(), 2).size());
        // A stock position alone cannot be rolled.
        assertFalse(PositionClosingService.canRoll(Collections.singletonList(position(XYZ, PositionType.LONG, 100)), chain.getOptionChainType()));
    }
}
