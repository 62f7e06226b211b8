/*
 * Checks quote values as the streamer sets them. It covers change, change percent and direction
 * derived from close and last, with the observer events they fire, and mids with their fallbacks
 * when a side is missing. It checks that snapshot maps create the quote subclass matching each
 * asset type. It also checks that the option statistics calculator turns a two-strike chain into
 * in-the-money flags, probabilities, extrinsic value and expiration danger, which are then written
 * back to the quotes.
 */
package com.cylania.trade.model;

import static com.cylania.TradeFixtures.daysFrom;
import static com.cylania.TradeFixtures.option;
import static com.cylania.TradeFixtures.quote;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.TradeFixtures;
import com.cylania.boule.ChangeEvent;
import com.cylania.model.QuoteSnapshots;
import com.cylania.trade.model.option.OptionStatistics;
import com.cylania.trade.model.option.OptionStatisticsCalculator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Change and mid of a quote as the streamer fills it, and option statistics on a small chain.
 */
class QuoteModelTest {
    /**
     * EXP is derived from this fixed instant, so the time to expiration is the same on every run.
     */
    private static final long NOW = 1_800_000_000_000L;
    private static final Date EXP = daysFrom(NOW, 30);

    @Test
    void changeAndMidFollowTheStreamedPrices() {
        StockQuote quote = new StockQuote(TradeFixtures.XYZ);
        List<ChangeEvent> changes = new ArrayList<>();
        // Collects every event fired for the change property, to count how often the derived value
        // changes.
        quote.addObserver(Quote.Property.change, changes::add);

        // With neither close nor last set, the change is NaN.
        assertTrue(Double.isNaN(quote.getChange()));
        quote.setClose(100);
        quote.setLast(101.5);
        // 101.5 - 100 = 1.5, which on a close of 100 is also 1.5 percent.
        assertEquals(1.5, quote.getChange(), 1e-9);
        assertEquals(1.5, quote.getChangePercent().getPercent(), 1e-9);
        assertEquals(NumericDirection.UP, quote.getChangeDirection());
        // The first read computes NaN, then close and last change it once.
        assertEquals(2, changes.size());

        // Stock mids are rounded to the penny.
        quote.setBid(101.01);
        quote.setAsk(101.05);
        // (101.01 + 101.05) / 2 = 101.03, already on a penny.
        assertEquals(101.03, quote.getMidPrice(), 1e-9);
        // A stock with no bid is worth its ask; with neither side the last price stands in.
        quote.setBid(Double.NaN);
        assertEquals(101.05, quote.getMidPrice(), 1e-9);
        quote.setAsk(Double.NaN);
        // With both sides NaN, getMidOrLast falls back to the last price of 101.5.
        assertEquals(101.5, quote.getMidOrLast(), 1e-9);
    }

    @Test
    void snapshotsCreateTheQuoteClassForEachAssetType() {
        QuoteSnapshots<UnderlyingQuote> snapshots = QuoteSnapshots.createEmptyUnderlying();
        // Each created quote's class follows the security's asset type: stock, crypto or
        // indicator.
        assertTrue(snapshots.findByKeyElseCreate(Security.stock("XYZ")) instanceof StockQuote);
        assertTrue(snapshots.findByKeyElseCreate(Security.underlying("BTC/USD", AssetType.CRYPTO)) instanceof CryptoQuote);
        assertTrue(snapshots.findByKeyElseCreate(Security.underlying("$TICK", AssetType.INDICATOR)) instanceof IndicatorQuote);
        // A copy keeps the source's creator.
        QuoteSnapshots<UnderlyingQuote> copy = new QuoteSnapshots<>(UnderlyingQuote.class, snapshots);
        assertEquals(3, copy.size());
        assertTrue(copy.findByKeyElseCreate(Security.underlying("X1", AssetType.UNKNOWN)) instanceof UnknownQuote);
        // A stock quote rejects a security of any other asset type.
        assertThrows(IllegalArgumentException.class, () -> new StockQuote(Security.underlying("BTC/USD", AssetType.CRYPTO)));
    }

    @Test
    void optionStatisticsOnASmallChain() {
        // The underlying is at 100, halfway between the 90 and 110 strikes.
        StockQuote underlying = quote(100, 20);
        List<OptionQuote> options = new ArrayList<>();
        for (double strike : new double[]{90, 110}) {
            for (OptionType type : new OptionType[]{OptionType.CALL, OptionType.PUT}) {
                OptionQuote optionQuote = new OptionQuote(option(EXP, type, strike));
                // At 100 the 90 call and the 110 put are each worth 10 intrinsic and the other two
                // 0; every bid is 1.00 and every ask 1.20 above intrinsic.
                double intrinsic = Math.max(0, type == OptionType.CALL ? 100 - strike : strike - 100);
                optionQuote.setBid(intrinsic + 1.00);
                optionQuote.setAsk(intrinsic + 1.20);
                options.add(optionQuote);
            }
        }

        // compute returns statistics keyed by security, and apply writes them onto the quotes that
        // the assertions then read.
        Map<Security, OptionStatistics> stats = OptionStatisticsCalculator.compute(underlying, options, Quantity.ONE_HUNDRED, NOW);
        OptionStatisticsCalculator.apply(options, stats);

        // The list order is 90 call, 90 put, 110 call, 110 put.
        OptionQuote call90 = options.get(0), put90 = options.get(1), call110 = options.get(2);
        assertTrue(call90.isInTheMoney());
        assertFalse(put90.isInTheMoney());
        assertTrue(call90.getProbabilityOfInTheMoney().getDecimal() > 0.9);
        assertTrue(call110.getProbabilityOfInTheMoney().getDecimal() < 0.1);
        // In and out of the money add up to one, and the same strike's put is the complement.
        assertEquals(1, call90.getProbabilityOfInTheMoney().getDecimal() + call90.getProbabilityOfOutTheMoney().getDecimal(), 1e-9);
        assertEquals(call90.getProbabilityOfOutTheMoney().getDecimal(), put90.getProbabilityOfInTheMoney().getDecimal(), 1e-9);
        // Mid 11.10 on a 10.00 intrinsic call: 1.10 extrinsic per share, 110 per contract.
        assertEquals(110, call90.getExtrinsic(), 1e-6);
        // With the expiration well ahead, the in-the-money call is not yet in danger.
        assertFalse(call90.isInTheMoneyDanger());

        // An hour before expiration an in-the-money option is in danger.
        OptionStatistics lastHour = OptionStatisticsCalculator.compute(underlying, options, Quantity.ONE_HUNDRED, EXP.getTime() - 3_600_000L).get(call90.getSecurity());
        assertTrue(lastHour.isInTheMoneyDanger());
        // An underlying that is not loaded gives no statistics.
        assertTrue(OptionStatisticsCalculator.compute(new StockQuote(TradeFixtures.XYZ), options, Quantity.ONE_HUNDRED, NOW).isEmpty());
    }
}
