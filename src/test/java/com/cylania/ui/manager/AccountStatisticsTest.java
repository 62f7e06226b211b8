/*
 * Runs the full component against a local dxLink server with two accounts, A1 and B2. It checks
 * the statistics AccountStatisticsUpdateManager keeps: per-entry and per-underlying deltas,
 * beta-weighted totals, account and current value, probability of profit, the included-accounts
 * summary and completed trades. Each test opens the server, publishes the chain and a SPY quote,
 * and starts a component whose snapshots give XYZ and SPY a price and a beta. Account state is
 * changed and read through onLoop, and waitFor polls on the run loop until streamed data has
 * arrived.
 */
package com.cylania.ui.manager;

import static com.cylania.config.Example.XYZ;
import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.stubs.service.InMemoryStockSnapshotService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.TradeSession;
import com.cylania.trade.position.SummaryAccountStatistics;

import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tasty.common.Percent;
import tasty.common.Quantity;

/**
 * Account statistics from the component, for two accounts with positions and quotes
 * streamed from the dxLink stand-in, beta-weighted against SPY.
 */
class AccountStatisticsTest {

    /**
     * The benchmark the deltas are weighted against, priced at 400.
     */
    private static final Security SPY = Security.stock("SPY");

    @TempDir
    Path dir;

    /**
     * A fresh server for each test, opened in start() and stopped in stop().
     */
    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private OptionChain chain;
    private TradeSession tradeSession;
    private AppComponent component;
    private IndependentRunLoop runLoop;

    @BeforeEach
    void start() throws Exception {
        server.open();
        // Thirty days ahead of the wall clock.
        chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        // Quotes are published before the component starts; SPY is quoted at 399.99 / 400.01
        // around a 400 mid.
        Example.publish(server, chain);
        server.publish("Quote", "SPY", Map.of("bidPrice", 399.99, "askPrice", 400.01, "bidSize", 10, "askSize", 10));
        tradeSession = Example.tradeSession("A1", "B2");
        // The local component() adds stock snapshots to Example's builder.
        component = component(tradeSession, chain, dir.resolve("preferences.json"));
        runLoop = component.runLoop();
        Example.start(component, server);
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    @Test
    void valuesGreeksAndPopOfAllAndIncludedAccountsFollowThePrice() throws Exception {
        Account a = tradeSession.getAccounts().findByKey("A1");
        Account b = tradeSession.getAccounts().findByKey("B2");
        OptionExpiration expiration = chain.getExpirations().getFirstObject();
        Security call100 = expiration.getStrikes().findByKey("100").getSecurity(OptionType.CALL);
        Security call105 = expiration.getStrikes().findByKey("105").getSecurity(OptionType.CALL);
        // A1 holds 100 shares and a long 100 call; B2 only a short 105 call, so its delta is negative.
        PositionEntry stock = position(a, XYZ, PositionType.LONG, 100);
        PositionEntry longCall = position(a, call100, PositionType.LONG, 1);
        PositionEntry shortCall = position(b, call105, PositionType.SHORT, 1);
        // The setup runs on the run loop and hands the started manager back to the test thread.
        AccountStatisticsUpdateManager manager = onLoop(runLoop, () -> {
            a.setAccountValue(20_000);
            b.setAccountValue(5_000);
            a.getPosition().getStocks().add(stock);
            a.getPosition().getOptions().add(longCall);
            b.getPosition().getOptions().add(shortCall);
            AccountStatisticsUpdateManager m = component.accountStatisticsUpdateManager();
            m.start();
            return m;
        });
        // The summary changes as the manager recomputes, so later reads go through onLoop or
        // waitFor.
        SummaryAccountStatistics all = manager.getAllAccountsSummary();

        // The greeks streamed for the calls reach the entries, the short one negated, and every
        // delta counts in the totals.
        waitFor(runLoop, () -> shortCall.getDeltaNet() != 0 && longCall.getDeltaNet() != 0 && stock.getDeltaNet() != 0
                && !a.getPositionStatistics().getPop().isNaN() && all.getDeltaNet() != 0);
        // Read from the streamed quotes, so the checks below hold for whatever greeks the chain
        // published.
        double longDelta = onLoop(runLoop, () -> ((OptionQuote) component.quoteService().peek(call100)).getDelta());
        double shortDelta = onLoop(runLoop, () -> ((OptionQuote) component.quoteService().peek(call105)).getDelta());
        // One contract covers 100 shares, and the short side negates its delta.
        assertEquals(-100 * shortDelta, onLoop(runLoop, shortCall::getDeltaNet), 1e-9);
        assertEquals(-100 * shortDelta, onLoop(runLoop, () -> b.getUnderlyingPositionsMap().getByUnderlying(XYZ).getDeltaNet()), 1e-9);
        // A1's XYZ holds 100 shares at delta 1 each, plus the long call.
        assertEquals(100 + 100 * longDelta, onLoop(runLoop, () -> a.getUnderlyingPositionsMap().getByUnderlying(XYZ).getDeltaNet()), 1e-9);
        // Across underlyings the deltas are weighed against SPY: XYZ at 100 against SPY at 400
        // with equal betas weighs a quarter.
        double weighted = 0.25 * (100 + 100 * longDelta - 100 * shortDelta);
        assertEquals(weighted, onLoop(runLoop, all::getBetaWeightedDeltaNet), 1e-6);
        // The summary's plain delta also equals the weighted one.
        assertEquals(weighted, onLoop(runLoop, all::getDeltaNet), 1e-6);
        // 20,000 + 5,000 across both accounts.
        assertEquals(25_000, onLoop(runLoop, all::getAccountValue), 1e-9);
        Percent popAt100 = onLoop(runLoop, () -> a.getPositionStatistics().getPop());

        // XYZ moves to 110 with new quotes and greeks for the calls: everything follows.
        publishSpotAndCall(110, call100, 11.00, 11.20, 0.80);
        publishSpotAndCall(110, call105, 7.00, 7.20, 0.65);
        // At 110 against SPY's 400 the weight is 0.275, and the net delta is 100 + 80 − 65 = 115.
        waitFor(runLoop, () -> Math.abs(all.getBetaWeightedDeltaNet() - 0.275 * (100 + 80 - 65)) < 1e-6);
        assertEquals(-65, onLoop(runLoop, shortCall::getDeltaNet), 1e-9);
        assertEquals(-65 * 0.275, onLoop(runLoop, shortCall::getBetaWeightedDeltaNet), 1e-6);
        // 100 shares at 110 give 11,000, the long call's 11.10 mid adds 1,110, and the short
        // call's 7.10 mid takes away 710.
        assertEquals(Cost.credit(11_000 + 1_110 - 710), onLoop(runLoop, all::getCurrentValue));
        assertNotEquals(popAt100, onLoop(runLoop, () -> a.getPositionStatistics().getPop()));
        assertFalse(onLoop(runLoop, () -> shortCall.getPop().isNaN()));

        // Excluding B2 leaves only A1 in the included summary; all accounts still hold both.
        onLoop(runLoop, () -> component.selectedAccountsManager().exclude(b));
        // A1 alone is 100 + 80 = 180 at weight 0.275.
        waitFor(runLoop, () -> Math.abs(manager.getIncludedAccountsSummary().getBetaWeightedDeltaNet() - 0.275 * 180) < 1e-6);
        assertEquals(0.275 * 115, onLoop(runLoop, all::getBetaWeightedDeltaNet), 1e-6);

        // A filled order counts as a completed trade of its account and of the summary.
        onLoop(runLoop, () -> {
            // Order "1" has one filled contract on call100 and order "2" has no fill, so only one
            // trade completes.
            OrderStatus filled = new OrderStatus(a, "1");
            filled.getOrderStatusLegs().findByKeyElseCreate(call100).getFills().findByKeyElseCreate("F1").setQuantity(Quantity.ONE);
            a.getOrderStatuses().add(filled);
            a.getOrderStatuses().add(new OrderStatus(a, "2"));
            return null;
        });
        waitFor(runLoop, () -> all.getCompletedTradesCount() == 1);
        assertEquals(1, a.getCompletedTradesCount());

        // A second start is refused and leaves the running manager alone.
        ExecutionException twice = assertThrows(ExecutionException.class, () -> onLoop(runLoop, () -> {
            manager.start();
            return null;
        }));
        assertInstanceOf(IllegalStateException.class, twice.getCause());
        assertTrue(onLoop(runLoop, manager::isIntervalRunning));
        onLoop(runLoop, () -> {
            // After stop the manager is no longer set up.
            manager.stop();
            return null;
        });
        assertFalse(onLoop(runLoop, manager::isSetup));
    }

    /**
     * Options get an average price of 3.00 and stock 95, and every entry is dated ten days back.
     */
    private static PositionEntry position(Account account, Security security, PositionType type, long quantity) {
        PositionEntry entry = new PositionEntry(account, security);
        entry.setQuantity(Quantity.from(quantity));
        entry.setPositionType(type);
        entry.setAveragePrice(security.getAssetType().isOptionLike() ? 3.00 : 95);
        entry.setCreatedAt(new Date(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000));
        return entry;
    }

    /**
     * Quotes XYZ one cent either side of the spot, adds a trade at the spot, then publishes a
     * quote and greeks for the call at the fixed volatility.
     */
    private void publishSpotAndCall(double spot, Security call, double bid, double ask, double delta) {
        server.publish("Quote", "XYZ", Map.of("bidPrice", spot - 0.01, "askPrice", spot + 0.01, "bidSize", 10, "askSize", 10));
        server.publish("Trade", "XYZ", Map.of("price", spot, "dayVolume", 1000, "size", 1, "exchangeCode", "Q"));
        String symbol = DXSymbolUtil.toSymbol(call);
        server.publish("Quote", symbol, Map.of("bidPrice", bid, "askPrice", ask, "bidSize", 10, "askSize", 10));
        server.publish("Greeks", symbol, Map.of("volatility", Example.VOLATILITY, "delta", delta, "gamma", 0.02,
                "theta", -0.05, "vega", 0.1, "rho", 0.0));
    }

    /**
     * Example's component with a SPY snapshot added, so the beta weighting has a price and a beta.
     */
    private static AppComponent component(TradeSession tradeSession, OptionChain chain, Path preferences) {
        // XYZ gets a last price, an implied volatility for itself and for each expiration, no
        // dividend and beta 1.
        InMemoryStockSnapshotService snapshots = new InMemoryStockSnapshotService();
        StockQuote xyz = new StockQuote(XYZ);
        xyz.setLast(Example.SPOT);
        xyz.setImpliedVolatilityIndex(Percent.fromDecimal(Example.VOLATILITY));
        xyz.setDividendYield(Percent.ZERO);
        xyz.setBeta(1);
        for (OptionExpiration expiration : chain.getExpirations()) {
            xyz.getExpirations().findOrCreate(expiration).setImpliedVolatility(Percent.fromDecimal(Example.VOLATILITY));
        }
        snapshots.put(xyz);
        // SPY at 400 with beta 1, so with equal betas the weight is XYZ's price over 400.
        StockQuote spy = new StockQuote(SPY);
        spy.setLast(400);
        spy.setDividendYield(Percent.ZERO);
        spy.setBeta(1);
        snapshots.put(spy);
        return Example.builder(tradeSession, chain, preferences).stockSnapshotService(snapshots).build();
    }
}
