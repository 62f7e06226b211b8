/*
 * Checks that the strategy detection service names the play formed by a list of order legs. The
 * first test runs it on every play the order builder can build, and the other tests run it on
 * hand-made leg sets: verticals, a ratio spread, calendars, covered stock, an empty order and a
 * roll. Each test passes a leg list straight to detect, either through the varargs helper or from
 * a built order's entry legs, and compares the play it returns. One service instance serves every
 * call in a test.
 */
package com.cylania.strategy;

import static com.cylania.TradeFixtures.chain;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.quote;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylania.TradeFixtures;
import com.cylania.net.AppSession;
import com.cylania.orderEntry.builder.OrderEntryBuilder;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.strategy.service.detection.StrategyPlayDetectionService;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionSettlementType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The detected play of an order's legs, as the order entry sets it after each change.
 */
class StrategyDetectionTest {
    /**
     * A fixed instant keeps both expirations the same on every run, so the results never depend on
     * the clock.
     */
    private static final long NOW = 1_800_000_000_000L;
    /**
     * EXP is the nearer expiration and LATER the farther one; the calendar and roll cases rely on
     * that order.
     */
    private static final Date EXP = daysFrom(NOW, 30);
    private static final Date LATER = daysFrom(NOW, 60);

    private final StrategyPlayDetectionService service = new StrategyPlayDetectionService();

    /**
     * Keeps the legs in the order given, which the vertical and calendar cases deliberately
     * scramble to show that detection does not depend on it.
     */
    private StrategyPlay detect(OrderEntryLeg... legs) {
        return service.detect(Arrays.asList(legs));
    }

    @Test
    void everyBuiltStrategyIsDetectedAsItsOwnPlay() {
        // The chain holds both expirations, so plays that need a second expiration can be built
        // from it.
        OptionChain chain = chain(EXP, LATER);
        for (OptionExpiration expiration : chain.getExpirations()) {
            expiration.setSettlementType(OptionSettlementType.PM);
        }
        OrderEntryBuilder builder = new OrderEntryBuilder();
        OrderEntryPreferenceHelper preferences = new OrderEntryPreferenceHelper(new AppSession());

        // Both maps are keyed by play in enum order, so a failing comparison shows each play
        // beside what was detected for it, not just a count.
        Map<StrategyPlay, StrategyPlay> detected = new LinkedHashMap<>();
        Map<StrategyPlay, StrategyPlay> expected = new LinkedHashMap<>();
        for (StrategyPlay play : StrategyPlay.values()) {
            // Plays the builder cannot build are skipped and appear in neither map.
            if (builder.supportsStrategyPlay(play)) {
                // Every order is built on an underlying quoted at 100, with the chain's first,
                // nearer expiration as its front month.
                OrderEntry order = builder.build(play, quote(100, 20), chain, preferences, chain.getExpirations().get(0));
                detected.put(play, service.detect(order.getEntryLegs()));
                expected.put(play, play);
            }
        }

        // Fails if any built order is detected as a play other than the one it was built as.
        assertEquals(expected, detected);
        // Pins the number of buildable plays at 34, so a play that stops being buildable fails
        // here even though the two maps would still match.
        assertEquals(34, detected.size());
    }

    @Test
    void sideOfTheMoreValuableLegNamesTheVertical() {
        // Legs may come in any order; detection sorts them by strike.
        assertEquals(StrategyPlay.VERTICAL_LONG_PUT, detect(
                leg(option(EXP, OptionType.PUT, 90), Action.SELL_TO_OPEN, 1),
                leg(option(EXP, OptionType.PUT, 95), Action.BUY_TO_OPEN, 1)));
        // The higher strike is listed first; the sold 105 call is the more valuable leg, so the
        // spread is a short call vertical.
        assertEquals(StrategyPlay.VERTICAL_SHORT_CALL, detect(
                leg(option(EXP, OptionType.CALL, 110), Action.BUY_TO_OPEN, 1),
                leg(option(EXP, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1)));
        // Unequal quantities are a ratio spread, not a vertical.
        assertEquals(StrategyPlay.RATIO_LONG_CALL, detect(
                leg(option(EXP, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1),
                leg(option(EXP, OptionType.CALL, 110), Action.BUY_TO_OPEN, 2)));
    }

    @Test
    void calendarNeedsOneStrikeAndTellsNearFromFarByDate() {
        // Both puts have the 95 strike, so this is a calendar: the far put is sold and the near
        // one bought, which names it short even though the far leg comes first.
        assertEquals(StrategyPlay.CALENDAR_SHORT_PUT, detect(
                leg(option(LATER, OptionType.PUT, 95), Action.SELL_TO_OPEN, 1),
                leg(option(EXP, OptionType.PUT, 95), Action.BUY_TO_OPEN, 1)));
        // A diagonal is left as CUSTOM.
        assertEquals(StrategyPlay.CUSTOM, detect(
                leg(option(LATER, OptionType.PUT, 90), Action.BUY_TO_OPEN, 1),
                leg(option(EXP, OptionType.PUT, 95), Action.SELL_TO_OPEN, 1)));
    }

    @Test
    void coveredStockNeedsTheOptionThatCoversIt() {
        // One sold call against 100 bought shares: the shares match one contract and the short
        // call covers the long stock.
        assertEquals(StrategyPlay.COVERED_SHORT_CALL, detect(
                leg(option(EXP, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1),
                leg(TradeFixtures.XYZ, Action.BUY_TO_OPEN, 100)));
        // A long call does not cover long stock, and 50 shares do not match one contract.
        assertEquals(StrategyPlay.CUSTOM, detect(
                leg(TradeFixtures.XYZ, Action.BUY_TO_OPEN, 100),
                leg(option(EXP, OptionType.CALL, 105), Action.BUY_TO_OPEN, 1)));
        // Fifty shares against one contract leave the quantities unmatched, so even a sold call
        // gives CUSTOM.
        assertEquals(StrategyPlay.CUSTOM, detect(
                leg(TradeFixtures.XYZ, Action.BUY_TO_OPEN, 50),
                leg(option(EXP, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1)));
    }

    @Test
    void noLegsIsNoneAndARollIsNamedByItsOpeningLegs() {
        // An empty leg list gives NONE rather than CUSTOM.
        assertEquals(StrategyPlay.NONE, service.detect(Collections.<OrderEntryLeg>emptyList()));
        // Closing the old short put does not count against the new iron condor.
        assertEquals(StrategyPlay.IRON_CONDOR_NORMAL, detect(
                leg(option(EXP, OptionType.PUT, 95), Action.BUY_TO_CLOSE, 1),
                leg(option(LATER, OptionType.PUT, 90), Action.BUY_TO_OPEN, 1),
                leg(option(LATER, OptionType.PUT, 95), Action.SELL_TO_OPEN, 1),
                leg(option(LATER, OptionType.CALL, 105), Action.SELL_TO_OPEN, 1),
                leg(option(LATER, OptionType.CALL, 110), Action.BUY_TO_OPEN, 1)));
    }
}
