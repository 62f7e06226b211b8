/*
 * Runs the app's order ticket end to end against in-memory services and a local quote server, then
 * prints the results. main starts the server, builds a one-expiration XYZ chain and publishes
 * quotes and greeks for it, assembles the component through builder() and build(), then start()
 * loads preferences and connects the streamer, ticket() loads XYZ, and a long call vertical is
 * built and read. Everything that touches component state goes through onLoop, which runs a task
 * on the run loop and blocks the calling thread for its result; waitFor polls a condition the same
 * way. stop() sits in a finally block, so streamer, server and loop are shut down even when a step
 * throws.
 */
package com.cylania.config;

import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.model.Watchlist;
import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.preference.FilePreferenceService;
import com.cylania.pricing.BlackScholes;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.stubs.service.FixedBrokerDetails;
import com.cylania.stubs.service.InMemoryEquitiesService;
import com.cylania.stubs.service.InMemoryFuturesContractsService;
import com.cylania.stubs.service.InMemoryMarketMetricsStreamer;
import com.cylania.stubs.service.InMemoryOptionChainService;
import com.cylania.stubs.service.InMemoryOrderEntryService;
import com.cylania.stubs.service.InMemoryQuoteAlertService;
import com.cylania.stubs.service.InMemoryQuoteAlertStreamer;
import com.cylania.stubs.service.InMemoryStockSnapshotService;
import com.cylania.stubs.service.InMemoryWatchlistService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirations;
import com.cylania.trade.model.OptionSettlementType;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionStrikes;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;
import com.cylania.ui.orderEntry.manager.OrderEntryStatisticsState;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.DateUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import tasty.common.Percent;

/**
 * A short run of the order ticket: builds the component with the stand-ins for the brokerage
 * server and a dxLink stand-in on loopback, loads XYZ into a ticket, builds a call vertical on its
 * chain and prints the ticket's price, probability of profit and greeks.
 */
public final class Example {

    /**
     * The server is created with this token and connect() sends the same one.
     */
    public static final String TOKEN = "example-token";
    public static final Security XYZ = Security.stock("XYZ");
    /**
     * Used for the stock's quote and last price and as the underlying price in every option
     * valuation.
     */
    public static final double SPOT = 100;
    /**
     * A decimal fraction, so 0.30 is 30%; it feeds both the model and, through
     * Percent.fromDecimal, the stock's implied volatility fields.
     */
    public static final double VOLATILITY = 0.30;
    /**
     * Sets the expiration date in main and the time argument of every model price, so the chain
     * and the prices agree.
     */
    public static final double DAYS = 30;

    private Example() {}

    public static void main(String[] args) throws Exception {
        DxLinkServer server = new DxLinkServer(TOKEN);
        server.open();
        // The product is passed to Date as milliseconds since the epoch, putting the expiration
        // DAYS days ahead of now.
        Date expiration = new Date(System.currentTimeMillis() + (long) (DAYS * DateUtil.DAY));
        OptionChain chain = chain(expiration);
        // Publishing happens before the streamer connects, so the quotes are already on the server
        // when the legs request them.
        publish(server, chain);
        // A new temporary directory gives each run its own preferences file path.
        AppComponent component = component(tradeSession("EX0001"), chain, Files.createTempDirectory("example").resolve("preferences.json"));
        IndependentRunLoop runLoop = component.runLoop();
        try {
            start(component, server);
            CommonOrderEntryConfig ticket = ticket(component);
            // Fetched once; the same state object is read again by the wait below and by the
            // printout.
            OrderEntryStatisticsState statistics = onLoop(runLoop, ticket::getOrderEntryStatisticsState);

            // The chain has one expiration, so index 0 is that date; with none selected, get(0)
            // would throw inside the task and onLoop rethrows it as an ExecutionException.
            onLoop(runLoop, () -> ticket.getOrderEntryManager().buildOrderEntry(StrategyPlay.VERTICAL_LONG_CALL,
                    ticket.getOrderEntryOptionChainState().getSelectedExpirations().get(0)));
            // The legs' quotes arrive from the server after the build; until then price and greeks
            // are zero.
            waitFor(runLoop, () -> null != ticket.getOrderEntryPricingState().getOrderEntryPricing()
                    && ticket.getOrderEntryPricingState().getOrderEntryPricing().getMidCost().getValue() > 0
                    && statistics.getTotalDelta() != 0 && statistics.getTotalVega().getValue() != 0);

            // All reads share one loop task, so the printed values come from a single moment; the
            // task returns null only because Callable needs a value.
            onLoop(runLoop, () -> {
                OrderEntryPricing pricing = ticket.getOrderEntryPricingState().getOrderEntryPricing();
                System.out.println("Order:    " + ticket.getOrderEntryManager().getOrderEntry().getStrategyPlay()
                        + " " + ticket.getOrderEntryManager().getOrderEntry().getLegs().size() + " legs");
                System.out.println("Mid:      " + pricing.getMidCost());
                System.out.println("Natural:  " + pricing.getNaturalCost());
                System.out.println("POP:      " + statistics.getPop());
                System.out.println("Delta:    " + statistics.getTotalDelta());
                System.out.println("Theta:    " + statistics.getTotalTheta());
                System.out.println("Gamma:    " + statistics.getTotalGamma().getValue());
                System.out.println("Vega:     " + statistics.getTotalVega().getValue());
                return null;
            });
        } finally {
            stop(component, server);
        }
        // Ends the process even when threads started by the graph are still running.
        System.exit(0);
    }

    /**
     * A trade session with these accounts, the first one current. Each account's external id is
     * its account id.
     */
    public static TradeSession tradeSession(String... accountIds) {
        TradeSession tradeSession = new TradeSession();
        ArrayProxyMap<String, Account> accounts = new ArrayProxyMap<>(Account.class, Account.KEY_ACCESSOR, ArrayProxyMap.noCreator());
        for (String accountId : accountIds) {
            Account account = new Account(accountId);
            account.setExternalId(accountId);
            accounts.add(account);
        }
        tradeSession.setAccounts(accounts);
        // The first id becomes current: tradeSession("EX0001") yields one account, EX0001, holding
        // that id as external id too.
        tradeSession.setCurrentAccount(accounts.getFirstObject());
        return tradeSession;
    }

    /**
     * The component with a fresh stand-in for each brokerage service, XYZ's chain and its stock
     * snapshot.
     */
    public static AppComponent component(TradeSession tradeSession, OptionChain chain, Path preferences) {
        // builder() already sets an order service, but build() replaces it with the one made here.
        return build(builder(tradeSession, chain, preferences), new InMemoryOrderEntryService());
    }

    /**
     * Builds the component with this order service, which reports each order state change to the
     * component's order statuses monitor, as the server's account stream does.
     */
    public static AppComponent build(AppComponent.Builder builder, InMemoryOrderEntryService orders) {
        // Setting orderEntryService again overrides the instance builder() set; reportTo comes
        // after build() because the monitor exists only in the built component.
        AppComponent component = builder.orderEntryService(orders).build();
        orders.reportTo(component.orderStatusesMonitor());
        return component;
    }

    /**
     * The component's builder with those stand-ins set; a caller may replace one before building.
     */
    public static AppComponent.Builder builder(TradeSession tradeSession, OptionChain chain, Path preferences) {
        InMemoryOptionChainService chains = new InMemoryOptionChainService();
        // The chain service knows only this one chain.
        chains.register(chain);
        InMemoryStockSnapshotService snapshots = new InMemoryStockSnapshotService();
        StockQuote quote = new StockQuote(XYZ);
        quote.setLast(SPOT);
        // The stock gets the same volatility as the option model, no dividend yield and a beta of
        // 1.
        quote.setImpliedVolatilityIndex(Percent.fromDecimal(VOLATILITY));
        quote.setDividendYield(Percent.ZERO);
        quote.setBeta(1);
        for (OptionExpiration expiration : chain.getExpirations()) {
            // findOrCreate adds an entry per expiration, so each one carries the same implied
            // volatility.
            quote.getExpirations().findOrCreate(expiration).setImpliedVolatility(Percent.fromDecimal(VOLATILITY));
        }
        snapshots.put(quote);
        // The server's public lists are read-only.
        InMemoryWatchlistService publicWatchlists = new InMemoryWatchlistService();
        Watchlist popular = new Watchlist(true);
        popular.setName("Popular");
        popular.add(XYZ);
        publicWatchlists.createWatchlist(null, popular);

        // Every service object is created here, so two builders never share service state.
        return DaggerAppComponent.builder()
                .tradeSession(tradeSession)
                .optionChainService(chains)
                .orderEntryService(new InMemoryOrderEntryService())
                .brokerDetails(new FixedBrokerDetails("stand-in", OrderType.SINGLE_LEG_STOCK, OrderType.SINGLE_LEG_OPTION,
                        OrderType.SINGLE_LEG_OPTION, OrderType.MULTI_LEG))
                .futuresContractsService(new InMemoryFuturesContractsService(Collections.emptyList()))
                .watchlistService(new InMemoryWatchlistService())
                .publicWatchlistService(publicWatchlists)
                .quoteAlertService(new InMemoryQuoteAlertService())
                .quoteAlertStreamer(new InMemoryQuoteAlertStreamer())
                .equitiesService(new InMemoryEquitiesService(Collections.emptyMap()))
                .marketMetricsStreamer(new InMemoryMarketMetricsStreamer())
                .stockSnapshotService(snapshots)
                .preferenceService(new FilePreferenceService(preferences));
    }

    /**
     * Loads the preferences into the session, has each stock subscription reach the market
     * metrics streamer and connects the quote streamer to the server, returning once the server
     * has authorized it.
     */
    public static void start(AppComponent component, DxLinkServer server) throws Exception {
        IndependentRunLoop runLoop = component.runLoop();
        // Requested only for the effect of creating the manager; the returned object is discarded.
        onLoop(runLoop, component::marketMetricsStreamerManager);
        CompletableFuture<Boolean> preferences = new CompletableFuture<>();
        // The listener completes the future with isLoaded(); the calling thread then blocks on
        // get() outside the loop.
        onLoop(runLoop, () -> component.preferenceManager().start()
                .addCompleteListener(state -> preferences.complete(state.isLoaded())));
        // A load that finished without loading stops the run here.
        if (!preferences.get()) {
            throw new IllegalStateException("Preferences did not load");
        }
        CompletableFuture<Void> authorized = new CompletableFuture<>();
        onLoop(runLoop, () -> {
            // The observer is registered in the same task, before connect() is called; connect's
            // result is returned only to satisfy Callable.
            component.dxFeedStreamer().registerAuthObserver(event -> authorized.complete(null));
            return component.dxFeedStreamer().connect(server.url("/dxlink"), TOKEN);
        });
        // Blocks with no timeout until the observer fires.
        authorized.get();
    }

    /**
     * A new order ticket with XYZ loaded, once it is ready and holds an order entry.
     */
    public static CommonOrderEntryConfig ticket(AppComponent component) throws Exception {
        IndependentRunLoop runLoop = component.runLoop();
        // The ticket is created on the loop like every other state.
        CommonOrderEntryConfig ticket = onLoop(runLoop, component::orderEntry);
        onLoop(runLoop, () -> {
            // The strategy state is requested before the switch; its value is not used.
            ticket.getOrderEntryStrategyState();
            ticket.getOrderEntryManager().switchUnderlyingSecurity(XYZ);
            return null;
        });
        // The switch completes later, so readiness and a non-null order entry are polled rather
        // than read once.
        waitFor(runLoop, () -> ticket.getOrderEntryLoadingState().isReady() && null != ticket.getOrderEntryManager().getOrderEntry());
        return ticket;
    }

    /**
     * Closes the streamer before the server goes, so no socket error reaches a stopped run loop.
     */
    public static void stop(AppComponent component, DxLinkServer server) throws Exception {
        CompletableFuture<Void> closed = new CompletableFuture<>();
        // The listener only signals completion; get() below waits for it.
        onLoop(component.runLoop(), () -> component.dxFeedStreamer().close().addCompleteListener(state -> closed.complete(null)));
        closed.get();
        server.stop(1000);
        // The loop is torn down last, after the streamer and server have stopped.
        component.runLoop().tearDown();
    }

    /**
     * XYZ's standard chain: strikes 80 to 120 in steps of 5 for each expiration.
     */
    public static OptionChain chain(Date... dates) {
        OptionChain chain = new OptionChain();
        chain.setUnderlyingSecurity(XYZ);
        chain.setRootSymbol("XYZ");
        chain.setOptionChainType(OptionChainType.STANDARD);
        chain.setAvailableTypes(List.of(OptionChainType.STANDARD));
        chain.setSharesPerContract(100);
        // Capacity follows the number of dates; with no dates the chain has no expirations.
        OptionExpirations expirations = new OptionExpirations(dates.length);
        for (Date date : dates) {
            OptionExpiration expiration = new OptionExpiration();
            expiration.setDate(date);
            expiration.setExpirationCode(expirationCode(date));
            expiration.setUnderlyingSecurity(XYZ);
            expiration.setSettlementType(OptionSettlementType.PM);
            expiration.setOptionChain(chain);
            OptionStrikes strikes = new OptionStrikes(9);
            // k runs 80, 85, ..., 120: (120 - 80) / 5 + 1 = 9 strikes, the capacity given to
            // OptionStrikes.
            for (int k = 80; k <= 120; k += 5) {
                OptionStrike strike = new OptionStrike();
                // The raw strike is the integer as text, for example "85".
                strike.setStrikePriceRaw(String.valueOf(k));
                strike.setStrikePrice(k);
                strike.setCallSecurity(option(date, OptionType.CALL, k));
                strike.setPutSecurity(option(date, OptionType.PUT, k));
                strikes.add(strike);
            }
            expiration.setStrikes(strikes);
            expirations.add(expiration);
        }
        chain.setExpirations(expirations);
        return chain;
    }

    /**
     * An XYZ option with its OCC symbol.
     */
    public static Security option(Date expiration, OptionType type, double strike) {
        // Root padded to six characters, a yyMMdd date, C or P, then the strike times 1000 in
        // eight digits: a 95 call becomes "XYZ   " + yyMMdd + "C00095000", and 102.5 gives
        // "00102500".
        String symbol = "XYZ   " + new SimpleDateFormat("yyMMdd").format(expiration) + (type == OptionType.CALL ? "C" : "P")
                + String.format("%08d", (long) (strike * 1000));
        return Security.buildOption(symbol, "XYZ")
                .setUnderlyingSecurity(XYZ)
                .setExpirationDate(expiration)
                .setExpirationCode(expirationCode(expiration))
                .setCallOrPut(type)
                .setStrikePrice(strike)
                .setOptionChainType(OptionChainType.STANDARD)
                .toSecurity();
    }

    /**
     * The yyyyMMdd code, as the symbol parsers give it.
     */
    private static int expirationCode(Date date) {
        // The eight-digit yyyyMMdd text fits in an int; both formatters use the default time zone.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
    }

    /**
     * Publishes the XYZ quote and, for every option of the chain, a quote five cents around its
     * Black-Scholes price and greeks taken from the same model by finite differences.
     */
    public static void publish(DxLinkServer server, OptionChain chain) {
        // One cent either side of SPOT: 99.99 bid, 100.01 ask.
        server.publish("Quote", "XYZ", quote(SPOT - 0.01, SPOT + 0.01));
        for (OptionExpiration expiration : chain.getExpirations()) {
            for (OptionStrike strike : expiration.getStrikes()) {
                for (OptionType type : OptionType.values()) {
                    Security option = strike.getSecurity(type);
                    boolean isCall = type == OptionType.CALL;
                    double k = strike.getStrikePrice();
                    double price = price(isCall, SPOT, k, VOLATILITY, DAYS);
                    String symbol = DXSymbolUtil.toSymbol(option);
                    // The bid is floored at zero: a price of 0.03 gives bid 0 and ask 0.08.
                    server.publish("Quote", symbol, quote(Math.max(0, price - 0.05), price + 0.05));
                    Map<String, Object> greeks = new HashMap<>();
                    greeks.put("volatility", VOLATILITY);
                    // Central difference over ±0.01 in spot, divided by the 0.02 span, giving the
                    // change per dollar of spot.
                    greeks.put("delta", (price(isCall, SPOT + 0.01, k, VOLATILITY, DAYS) - price(isCall, SPOT - 0.01, k, VOLATILITY, DAYS)) / 0.02);
                    // Second difference with step 0.1: (P(S+0.1) - 2P + P(S-0.1)) / 0.1², and 0.1²
                    // is 0.01.
                    greeks.put("gamma", (price(isCall, SPOT + 0.1, k, VOLATILITY, DAYS) - 2 * price + price(isCall, SPOT - 0.1, k, VOLATILITY, DAYS)) / 0.01);
                    // One day of decay: the price with one day fewer minus today's price.
                    greeks.put("theta", price(isCall, SPOT, k, VOLATILITY, DAYS - 1) - price);
                    // Central difference over ±0.01 volatility divided by 2, giving the price
                    // change per 0.01 of volatility.
                    greeks.put("vega", (price(isCall, SPOT, k, VOLATILITY + 0.01, DAYS) - price(isCall, SPOT, k, VOLATILITY - 0.01, DAYS)) / 2);
                    greeks.put("rho", 0.0);
                    server.publish("Greeks", symbol, greeks);
                }
            }
        }
    }

    private static double price(boolean isCall, double spot, double strike, double volatility, double days) {
        return BlackScholes.theoreticalPrice(isCall, spot, strike, volatility, days, 0, 0);
    }

    private static Map<String, Object> quote(double bid, double ask) {
        Map<String, Object> quote = new HashMap<>();
        quote.put("bidPrice", bid);
        quote.put("askPrice", ask);
        quote.put("bidSize", 10);
        quote.put("askSize", 10);
        return quote;
    }

    /**
     * Runs the task on the run loop and waits for its result.
     */
    public static <T> T onLoop(IndependentRunLoop runLoop, Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        runLoop.execute(() -> {
            try {
                // Errors are caught as well as Exceptions, so the waiting thread always receives
                // the failure as an ExecutionException instead of waiting on a future that never
                // completes.
                result.complete(task.call());
            } catch (Exception | Error e) {
                result.completeExceptionally(e);
            }
        });
        // Blocks the calling thread until the loop has run the task.
        return result.get();
    }

    /**
     * Waits up to ten seconds for the condition, which is read on the run loop.
     */
    public static void waitFor(IndependentRunLoop runLoop, BooleanSupplier condition) throws Exception {
        // The deadline is checked only after a false reading, so the wait lasts at least ten
        // seconds before it gives up.
        long end = System.currentTimeMillis() + 10_000;
        while (!onLoop(runLoop, condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Timed out");
            }
            // Sleeping off the loop between polls leaves the loop free to process events.
            Thread.sleep(20);
        }
    }
}
