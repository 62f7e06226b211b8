package com.cylania.trade.position;

import static com.cylania.TradeFixtures.XYZ;
import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.quote;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cylania.FakeQuoteService;
import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * J29 portfolio statistics rolled up from positions and quotes by PositionStatisticsUpdater.
 */
class PositionStatisticsTest {
    private static final long NOW = 1_800_000_000_000L;

    private static PositionEntry position(Account account, Security security, PositionType type, long quantity, double averagePrice) {
        PositionEntry entry = new PositionEntry(account, security);
        entry.setQuantity(Quantity.from(quantity));
        entry.setPositionType(type);
        entry.setAveragePrice(averagePrice);
        entry.setCreatedAt(daysFrom(NOW, -10));
        return entry;
    }

    @Test
    void stockAndCallAccountRollsUpIntoSummary() {
        Date expiration = daysFrom(NOW, 30);
        Account account = new Account("5WT00001");
        account.setAccountValue(10_000);
        account.setDayTradeExcessValue(500);
        PositionEntry stock = position(account, XYZ, PositionType.LONG, 100, 90);
        PositionEntry longCall = position(account, option(expiration, OptionType.CALL, 105), PositionType.LONG, 1, 2.00);
        account.getPosition().getStocks().add(stock);
        account.getPosition().getOptions().add(longCall);

        OptionQuote callQuote = new OptionQuote(longCall.getSecurity());
        callQuote.setBid(1.00);
        callQuote.setAsk(1.20);
        callQuote.setDelta(0.30);
        callQuote.setLoaded(true);
        StockQuote spy = new StockQuote(Security.stock("SPY"));
        spy.setLast(400);
        spy.setBeta(1);
        spy.getExpirations().setLoaded();
        spy.setLoaded(true);
        FakeQuoteService quoteService = new FakeQuoteService().put(quote(100, 20)).put(callQuote);

        FuturesContractHelper.Wrapped noFutures = new FuturesContractHelper.Wrapped(null);
        PositionEntryToQuotesMap quotes = new PositionEntryToQuotesMap(quoteService, account.getPosition(), FuturesContractHelper.Empty.INSTANCE);
        Map<Account, Map<Security, Double>> calcCache = Collections.singletonMap(account, new HashMap<>());
        SummaryAccountStatistics summary = new SummaryAccountStatistics("All Accounts");

        new PositionStatisticsUpdater(new PortfolioPopService(noFutures), null).updateAccountsStatistics(summary,
                Collections.singletonList(account), Collections.singletonMap(account, quotes), spy, calcCache, false, noFutures, NOW, false);

        assertEquals(100, stock.getDeltaNet(), 1e-9);
        assertEquals(30, longCall.getDeltaNet(), 1e-9);
        assertEquals(Cost.credit(110), longCall.getCurrentValue());
        assertEquals(130, account.getUnderlyingPositionsMap().getByUnderlying(XYZ).getDeltaNet(), 1e-9);
        // XYZ at 100 against SPY at 400 with equal betas weighs a quarter.
        assertEquals(32.5, summary.getPositionStatistics().getBetaWeightedDeltaNet(), 1e-9);
        assertEquals(10_000, summary.getAccountValue(), 1e-9);
        assertEquals(500, summary.getDayTradeExcessValue(), 1e-9);
        assertFalse(account.getPositionStatistics().getPop().isNaN());
    }
}
