/*
 * Checks that option quotes subscribed through the quote service get probabilities of finishing in
 * or out of the money and of touching, computed from the underlying's price on the quote server.
 * Setup opens the server, builds a chain expiring thirty days out, publishes it and starts the
 * component against the server; teardown stops both. Quote values are filled in by work on the run
 * loop, so the test reads them through onLoop and polls with waitFor. moveTo drives the underlying
 * by publishing a quote and then a trade.
 */
package com.cylania.ui.manager;

import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.service.QuoteService;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;

import java.nio.file.Path;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Percent;

/**
 * Option statistics from the component. Subscribing option quotes through the quote service
 * fills their probabilities, which follow the underlying's last price.
 */
class OptionStatisticsTest {

    /**
     * A fresh directory per test, so preferences.json from one run cannot leak into the next.
     */
    @TempDir
    Path dir;

    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private OptionChain chain;
    private AppComponent component;
    private IndependentRunLoop runLoop;

    @BeforeEach
    void start() throws Exception {
        server.open();
        // Thirty days in milliseconds is 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which is more
        // than the int maximum of 2,147,483,647, so the 30L literal keeps the product in long.
        chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Example.publish(server, chain);
        TradeSession tradeSession = Example.tradeSession("A1");
        component = Example.component(tradeSession, chain, dir.resolve("preferences.json"));
        runLoop = component.runLoop();
        Example.start(component, server);
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    @Test
    void subscribedOptionQuotesGetProbabilitiesThatFollowTheUnderlying() throws Exception {
        OptionExpiration expiration = chain.getExpirations().getFirstObject();
        Security call80 = expiration.getStrikes().findByKey("80").getSecurity(OptionType.CALL);
        Security call100 = expiration.getStrikes().findByKey("100").getSecurity(OptionType.CALL);
        QuoteService quoteService = component.quoteService();
        // Obtained on the loop; the test uses it at the end to check that a remove is refused.
        OptionStatisticsManager manager = onLoop(runLoop, component::optionStatisticsManager);
        OptionQuote deep = onLoop(runLoop, () -> quoteService.getOptionQuote(call80));
        OptionQuote atTheMoney = onLoop(runLoop, () -> quoteService.getOptionQuote(call100));

        // The probabilities read NaN until they are computed, so both quotes must be filled before
        // any value is compared.
        waitFor(runLoop, () -> !deep.getProbabilityOfInTheMoney().isNaN() && !atTheMoney.getProbabilityOfInTheMoney().isNaN());
        double itm = onLoop(runLoop, () -> atTheMoney.getProbabilityOfInTheMoney().getDecimal());
        // In the money and out of the money must add up to one, within 1e-9.
        assertEquals(1, itm + onLoop(runLoop, () -> atTheMoney.getProbabilityOfOutTheMoney().getDecimal()), 1e-9);
        // The test treats the 100 call as at the money, so its odds must lie between 0.4 and 0.6,
        // while the 80 call must be above 0.95.
        assertTrue(itm > 0.4 && itm < 0.6, "at the money: " + itm);
        assertTrue(onLoop(runLoop, () -> deep.getProbabilityOfInTheMoney().getDecimal()) > 0.95);
        assertTrue(onLoop(runLoop, deep::isInTheMoney));

        // The underlying trades up: the 100 call becomes likelier to finish in the money.
        moveTo(110);
        // Moving the underlying up to 110 must raise the 100 call's probability by more than 0.2
        // over the captured itm.
        waitFor(runLoop, () -> atTheMoney.getProbabilityOfInTheMoney().getDecimal() > itm + 0.2);
        assertTrue(onLoop(runLoop, atTheMoney::isInTheMoney));

        // Once the 80 call is unsubscribed it keeps its last values while the 100 call still follows.
        onLoop(runLoop, () -> {
            quoteService.unsubscribeQuote(deep);
            return null;
        });
        // Waits until the unsubscribe has taken effect before the snapshot, so the next move
        // cannot still reach the 80 call.
        waitFor(runLoop, () -> !deep.isSubscribed());
        Percent deepBefore = onLoop(runLoop, deep::getProbabilityOfTouching);
        Percent atTheMoneyBefore = onLoop(runLoop, atTheMoney::getProbabilityOfTouching);
        moveTo(70);
        // A change in the 100 call proves the move to 70 was processed, which makes the unchanged
        // 80 call value below meaningful.
        waitFor(runLoop, () -> !atTheMoney.getProbabilityOfTouching().equals(atTheMoneyBefore));
        assertEquals(deepBefore, onLoop(runLoop, deep::getProbabilityOfTouching));

        // Removing an option of an underlying the manager does not follow is refused.
        OptionQuote other = new OptionQuote(Security.buildOption("ABC   260116C00050000", "ABC")
                .setUnderlyingSecurity(Security.stock("ABC")).toSecurity());
        // remove returns false for an option whose underlying the manager does not follow.
        assertFalse(onLoop(runLoop, () -> manager.remove(other)));
    }

    /**
     * The quote moves first, since the probabilities are priced at the mid; the trade then
     * triggers the recompute.
     */
    private void moveTo(double price) {
        // Bid and ask sit one cent either side, so the mid equals price: moveTo(110) publishes
        // 109.99 and 110.01, with mid 110.
        server.publish("Quote", "XYZ", Map.of("bidPrice", price - 0.01, "askPrice", price + 0.01, "bidSize", 10, "askSize", 10));
        server.publish("Trade", "XYZ", Map.of("price", price, "dayVolume", 1000, "size", 1, "exchangeCode", "Q"));
    }
}
