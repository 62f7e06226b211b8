/*
 * Checks probability-of-profit figures for a single order and for an account's positions. Orders
 * go through ProfitabilityService and then PopService with a fixed quote, 30 days and a fixed
 * clock, so the results do not depend on when the test runs. Account figures come from
 * PortfolioPopService over positions built with position(). The last test checks that
 * PortfolioPopService.plForTarget sums the profit each PositionEntryPopCalculator reports at a
 * target price.
 */
package com.cylania.pop;

import static com.cylania.TradeFixtures.callVertical;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.leg;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.order;
import static com.cylania.TradeFixtures.quote;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.TradeFixtures;
import com.cylania.profitability.ProfitabilityResult;
import com.cylania.profitability.ProfitabilityService;
import com.cylania.profitability.ProfitabilityZone;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.Tuple;

/**
 * Probability of profit of an order, and of an account's positions.
 */
class PopTest {
    /**
     * Fixed epoch milliseconds, so expirations from daysFrom and the time left until them are the
     * same on every run.
     */
    private static final long NOW = 1_800_000_000_000L;
    private static final Date EXP = daysFrom(NOW, 30);
    /**
     * A Wrapped holding no helper, passed wherever a futures helper is required; no security in
     * these tests is a future.
     */
    private final FuturesContractHelper.Wrapped noFutures = new FuturesContractHelper.Wrapped(null);

    /**
     * Builds the profitability zones with empty maps for both extra arguments. PopService then
     * turns them into a probability using quote(100, 20), 30 days and NOW, and getFirst keeps only
     * the Percent from the returned pair.
     */
    private Percent orderPop(OrderEntry order) {
        ProfitabilityResult result = new ProfitabilityService(noFutures).calculate(order, Collections.emptyMap(), Collections.emptyMap());
        return new PopService().calcFromProfitabilityResult(result, order, quote(100, 20), 30, NOW).getFirst();
    }

    /**
     * Every position built here holds a quantity of one at the given average price, which keeps
     * the breakeven arithmetic per unit.
     */
    private static PositionEntry position(Account account, Security security, PositionType type, double averagePrice) {
        PositionEntry entry = new PositionEntry(account, security);
        entry.setQuantity(Quantity.ONE);
        entry.setPositionType(type);
        entry.setAveragePrice(averagePrice);
        return entry;
    }

    @Test
    void boughtVerticalNeedsPriceAboveBreakeven() {
        // P(S_T > 102) with S 100, 30 days, IV 20 %, rate 3 %.
        assertEquals(0.370, orderPop(callVertical(EXP)).getDecimal(), 0.005);
    }

    @Test
    void stockOnlyIsEvenAndCertainOutcomesAreAllOrNothing() {
        OrderEntry stock = order(OrderType.LIMIT, 100, StrategyPlay.STOCK_LONG, leg(TradeFixtures.XYZ, Action.BUY_TO_OPEN, 100));
        // A lone stock leg is expected to return the portfolio service's fixed default instead of
        // a computed probability.
        assertEquals(PortfolioPopService.STOCK_DEFAULT_POP, orderPop(stock));

        PopService popService = new PopService();
        // The first zone from fromInflections() with no inflections. Only its extreme cost is
        // varied: a credit gives the maximum and a debit gives the minimum.
        ProfitabilityZone credit = ProfitabilityZone.fromInflections().get(0);
        credit.setExtremeCost(Cost.credit(100));
        assertEquals(PopService.MAX_POP, popService.calcForOneZone(credit));
        credit.setExtremeCost(Cost.debit(100));
        assertEquals(PopService.MIN_POP, popService.calcForOneZone(credit));
        // Passing FUTURES_CONTRACT as the result makes the calculation give NaN instead of a
        // probability.
        assertTrue(popService.calcFromProfitabilityResult(new PopService.Input(), ProfitabilityResult.FUTURES_CONTRACT).isNaN());
    }

    @Test
    void accountPopOfHeldVertical() {
        // A long 100 call at 3.00 and a short 105 call at 1.00 make a 2.00 debit, so the breakeven
        // is 100 + 2 = 102.
        Account account = new Account("5WT00001");
        account.getPosition().getOptions().add(position(account, option(EXP, OptionType.CALL, 100), PositionType.LONG, 3.00));
        account.getPosition().getOptions().add(position(account, option(EXP, OptionType.CALL, 105), PositionType.SHORT, 1.00));
        Map<Security, Quote> quotes = new HashMap<>();
        quotes.put(TradeFixtures.XYZ, quote(100, 20));

        PortfolioPopService.AccountPopResult result = new PortfolioPopService(noFutures).calcPop(account, quotes, NOW);

        double pop = result.getAccountPop().getDecimal();
        // Only a band is checked for the account figure. Both positions are on XYZ, so the account
        // probability and the XYZ probability must be the same result.
        assertTrue(pop > 0.30 && pop < 0.42, "pop " + pop);
        assertEquals(result.getAccountPop(), result.getUnderlyingPop(TradeFixtures.XYZ));
        // Profit at expiration lies above the 102 breakeven only.
        assertTrue(result.getAccountInputs().evaluateAt(110).isCredit());
        assertTrue(result.getAccountInputs().evaluateAt(95).isDebit());
    }

    @Test
    void entriesAddTheirOwnProfitToSharedTotal() {
        Account account = new Account("5WT00001");
        // Expires 60 days out. Each calculator gets the same quote for both quote arguments, NOW
        // as its date and a quantity of one.
        Date later = daysFrom(NOW, 60);
        StockQuote xyz = quote(100, 20);
        List<PositionEntryPopCalculator> calculators = Arrays.asList(
                new PositionEntryPopCalculator(position(account, option(later, OptionType.CALL, 100), PositionType.LONG, 3.00), xyz, xyz, new Date(NOW), Quantity.ONE),
                new PositionEntryPopCalculator(position(account, option(later, OptionType.PUT, 95), PositionType.SHORT, 1.00), xyz, xyz, new Date(NOW), Quantity.ONE));

        // Adds each calculator's profit at 105 into one CostBuilder by hand; plForTarget is
        // expected to produce the same sum.
        CostBuilder separately = new CostBuilder();
        for (PositionEntryPopCalculator calculator : calculators) {
            separately.adjust(calculator.calculatePlAtTarget(105));
        }

        assertEquals(separately.toCost(), PortfolioPopService.plForTarget(calculators, 105));
    }
}
