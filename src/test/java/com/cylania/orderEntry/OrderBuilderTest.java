/*
 * Builds every strategy in a map with OrderEntryBuilder on a fixture chain with two expirations
 * and compares each result's legs as text, then shifts the strikes, expirations and quantity of a
 * call vertical with OrderEntryMutatorService. describe turns an order into one line, its type
 * followed by its legs, so a whole order is compared with a single string. The fixed instant keeps
 * expirations the same on every run; EXP is the nearer expiration and LATER the farther.
 */
package com.cylania.orderEntry;

import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.chain;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.quote;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylania.net.AppSession;
import com.cylania.orderEntry.builder.OrderEntryBuilder;
import com.cylania.orderEntry.service.OrderEntryMutatorService;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.trading.TradingPreferencesPlugin;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.ui.orderEntry.manager.OrderEntryLegHelper;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

/**
 * Building each known strategy on a small chain, mutating an order's legs.
 */
class OrderBuilderTest {
    private static final long NOW = 1_800_000_000_000L;
    private static final Date EXP = daysFrom(NOW, 30);
    private static final Date LATER = daysFrom(NOW, 60);
    /**
     * The chain holds the EXP and LATER expirations; strategies are built on its first expiration.
     */
    private final OptionChain chain = chain(EXP, LATER);

    /**
     * Legs as "action strike type [later]" with the quantity when it is not one.
     */
    private static String describe(OrderEntry order) {
        // The prefix is the order type and a colon, and legs are joined with a comma and a space.
        StringJoiner joiner = new StringJoiner(", ", order.getOrderType() + ": ", "");
        for (OrderEntryLeg leg : order.getLegs()) {
            // Option legs show their whole-number strike, C or P, and " later" when they expire on
            // LATER; other legs show their symbol, e.g. "BUY_TO_OPEN 105C later".
            String text = leg.getAction() + " " + (leg.isOptionLike()
                    ? (int) leg.getStrikePrice() + (leg.isCall() ? "C" : "P") + (LATER.equals(leg.getExpirationDate()) ? " later" : "")
                    : leg.getSecurity().getSymbol());
            // toLongExact requires a whole quantity; " xN" is added only when it is not 1, as in
            // "BUY_TO_OPEN XYZ x100".
            joiner.add(leg.getQuantity().toLongExact() == 1 ? text : text + " x" + leg.getQuantity().toLongExact());
        }
        return joiner.toString();
    }

    @Test
    void buildsEachStrategyAroundTheStrikeNearestLast() {
        // LinkedHashMap keeps the building loop in this order; the final map comparison itself
        // does not depend on order.
        Map<StrategyPlay, String> expected = new LinkedHashMap<>();
        expected.put(StrategyPlay.VERTICAL_LONG_CALL, "NET_DEBIT: BUY_TO_OPEN 105C, SELL_TO_OPEN 110C");
        expected.put(StrategyPlay.STRANGLE_SHORT, "NET_CREDIT: SELL_TO_OPEN 95P, SELL_TO_OPEN 105C");
        expected.put(StrategyPlay.STRADDLE_LONG, "NET_DEBIT: BUY_TO_OPEN 100P, BUY_TO_OPEN 100C");
        expected.put(StrategyPlay.OPTION_LONG_PUT, "LIMIT: BUY_TO_OPEN 95P");
        expected.put(StrategyPlay.IRON_CONDOR_NORMAL, "NET_CREDIT: BUY_TO_OPEN 90P, SELL_TO_OPEN 95P, SELL_TO_OPEN 105C, BUY_TO_OPEN 110C");
        expected.put(StrategyPlay.COVERED_SHORT_CALL, "NET_CREDIT: BUY_TO_OPEN XYZ x100, SELL_TO_OPEN 105C");
        expected.put(StrategyPlay.BUTTERFLY_LONG_CALL, "NET_DEBIT: BUY_TO_OPEN 95C, SELL_TO_OPEN 100C x2, BUY_TO_OPEN 105C");
        expected.put(StrategyPlay.JADE_LIZARD_NORMAL, "NET_CREDIT: SELL_TO_OPEN 80P, SELL_TO_OPEN 105C, BUY_TO_OPEN 110C");
        expected.put(StrategyPlay.CALENDAR_LONG_CALL, "NET_DEBIT: BUY_TO_OPEN 105C later, SELL_TO_OPEN 105C");
        expected.put(StrategyPlay.RATIO_LONG_CALL, "NET_DEBIT: SELL_TO_OPEN 105C, BUY_TO_OPEN 110C x2");
        expected.put(StrategyPlay.STOCK_LONG, "LIMIT: BUY_TO_OPEN XYZ x100");

        OrderEntryBuilder builder = new OrderEntryBuilder();
        OrderEntryPreferenceHelper preferences = new OrderEntryPreferenceHelper(new AppSession());
        Map<StrategyPlay, String> built = new LinkedHashMap<>();
        for (StrategyPlay play : expected.keySet()) {
            // The quote's last is 100, so strikes are picked around 100 on the first expiration.
            OrderEntry order = builder.build(play, quote(100, 20), chain, preferences, chain.getExpirations().get(0));
            assertEquals(play, order.getStrategyPlay());
            built.put(play, describe(order));
        }

        assertEquals(expected, built);
        // The builder supports exactly as many strategies as the drop-down list holds.
        assertEquals(OrderEntryBuilder.DROP_DOWN_LIST.size(), builder.getSupportedStrategies().size());
    }

    @Test
    void mutatesStrikesExpirationsAndQuantity() {
        OrderEntry vertical = callVertical(EXP);
        OrderEntryMutatorService mutator = new OrderEntryMutatorService();

        // After one shift up, the vertical's strikes are 105 and 110; the third argument is an
        // empty list.
        mutator.shiftStrikesUp(chain, vertical.getLegs(), Collections.emptyList());
        assertEquals("NET_DEBIT: BUY_TO_OPEN 105C, SELL_TO_OPEN 110C", describe(vertical));

        // Both legs move from EXP to the next expiration, LATER, keeping their strikes.
        mutator.shiftExpirationsOut(vertical.getLegs(), chain.getExpirations(), vertical.getLegs(), vertical.getStrategyPlay());
        assertEquals("NET_DEBIT: BUY_TO_OPEN 105C later, SELL_TO_OPEN 110C later", describe(vertical));

        AppSession session = new AppSession();
        // The supplier returns the same session, which is given freshly created default trading
        // preferences before the leg helper uses it.
        session.setTradingPreferences(new TradingPreferencesPlugin(() -> session).createPreferences(new PreferenceUpdateState()));
        // Each leg's quantity goes from 1 to 2, and the order type stays NET_DEBIT.
        mutator.incrementQuantity(new Account("5WT00001"), vertical.getLegs(), new OrderEntryLegHelper(session));
        assertEquals("NET_DEBIT: BUY_TO_OPEN 105C later x2, SELL_TO_OPEN 110C later x2", describe(vertical));
        assertEquals(OrderType.NET_DEBIT, vertical.getOrderType());
    }
}
