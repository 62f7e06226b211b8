/*
 * Computes and stores per-position and aggregated statistics (mark, current value, greeks,
 * beta-weighted delta, close price, margin usage and probability of profit) for an account's
 * positions from quote maps. Control flows top-down: updateAccountsStatistics walks accounts, the
 * map-level updateStatistics walks each underlying's entries, and updatePositionEntriesStatistics
 * decides per entry whether any relevant mark moved before delegating to the stock or option
 * routines. The caller-owned calcCache of last marks per security is shared by all these layers
 * and is what lets unchanged quotes skip recalculation. PoP results are written onto entries,
 * underlying groups and accounts only after their entries were recalculated in the same pass.
 * summarizePositionEntriesStatistics and doPopCalc serve a separate path that aggregates entries
 * across accounts and recalculates PoP only when the underlying's last price moves.
 */
package com.cylania.trade.position;

import com.cylania.net.AppSession;
import com.cylania.pop.AccountPopCalculationParams;
import com.cylania.pop.PopCalculationParams;
import com.cylania.pop.PopService;
import com.cylania.pop.PortfolioPopService;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.pricing.ExtrinsicValueService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Position;
import com.cylania.trade.model.PositionEntries;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingPositionEntriesMap;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.DeltaUtil;
import com.cylania.trade.util.OptionUtil;
import com.cylania.trade.util.PositionUtil;
import com.cylania.trade.util.StockUtil;
import com.cylania.util.DateUtil;
import com.cylania.util.ImmutableList;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.inject.Inject;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.ListUtil;
import tasty.common.util.NullSafeUtil;
import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;

@Reusable
public class PositionStatisticsUpdater2 {

    /**
     * Used for every PoP calculation: per option entry, per underlying group, per account and for
     * summarized entry lists.
     */
    private final PortfolioPopService portfolioPopService;
    /**
     * Read only for the account preference that controls whether buying power is shown in the
     * totals row.
     */
    private final AppSession appSession;

    @Inject
    public PositionStatisticsUpdater2(PortfolioPopService portfolioPopService,
                                      AppSession appSession) {
        this.portfolioPopService = portfolioPopService;
        this.appSession = appSession;
    }

    /**
     * Runs the per-account statistics and PoP update for every account, then writes the combined
     * position totals and account totals into summaryTarget. A null accounts iterable returns
     * before summaryTarget is touched. Each account must have a PositionEntryToQuotesMap in
     * accountQuotesMap or an IllegalArgumentException is thrown, and accounts handled before the
     * throw keep their updated statistics while summaryTarget stays unwritten. calcCache may be
     * absent for an account and is passed on as returned by the map.
     */
    public void updateAccountsStatistics(SummaryAccountStatistics summaryTarget,
                                         Iterable<Account> accounts,
                                         Map<Account, PositionEntryToQuotesMap> accountQuotesMap,
                                         UnderlyingQuote betaQuote,
                                         Map<Account, Map<Security, Double>> accountsCalcCache,
                                         boolean showDeltaEtfEquiv,
                                         long now,
                                         boolean accountPopIncludeFutures) {
        if(null == accounts) {
            return;
        }

        final SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.multiUnderlying();
        final SimpleAccountStatistics accountAcc = new SimpleAccountStatistics();
        for(Account account : accounts) {
            final UnderlyingPositionEntriesMap positionsMap = account.getUnderlyingPositionsMap();
            final PositionEntryToQuotesMap positionEntryToQuotesMap = accountQuotesMap.get(account);
            if(null == positionEntryToQuotesMap) {
                throw new IllegalArgumentException("Quotes missing for account: " + account.getDisplayName());
            }
            final Map<Security, Quote> quotes = positionEntryToQuotesMap.getQuoteMap();

            final Map<Security, Double> calcCache = accountsCalcCache.get(account);

            // Returns true only when some underlying of this account had a changed mark, and
            // futures underlyings count only if accountPopIncludeFutures is set.
            final boolean updatePoP = updateStatistics(positionsMap, quotes, betaQuote, calcCache, showDeltaEtfEquiv, now, accountPopIncludeFutures, account.getPosition().getBonds());
            //
            // Calculate account pop
            //
            if(updatePoP) {
                final Position position = account.getPosition();

                final List<PositionEntry> options;
                final List<PositionEntry> stocks;
                final Cost positionsMapCost;
                // With futures included, the position's lists and the already-summed map cost are
                // used unchanged; otherwise both lists and the cost are rebuilt below from
                // non-futures entries only, so the PoP cost matches the entries it is given.
                if (accountPopIncludeFutures) {
                    options = new ArrayList<>(position.getOptions());
                    stocks = new ArrayList<>(position.getStocks());
                    positionsMapCost = positionsMap.getCost();
                } else {
                    final CostBuilder totalCostBuilder = new CostBuilder();
                    options = new ArrayList<>(position.getOptions().size());
                    stocks = new ArrayList<>(position.getStocks().size());

                    //
                    // Exclude futures from account pop calculation
                    //
                    for (PositionEntry entry : position.getStocks()) {
                        if (!entry.getAssetType().isUnderlyingFutures()) {
                            stocks.add(entry);
                            totalCostBuilder.adjust(entry.getCost());
                        }
                    }
                    for (PositionEntry entry : position.getOptions()) {
                        if (!entry.getAssetType().isUnderlyingFutures()) {
                            options.add(entry);
                            totalCostBuilder.adjust(entry.getCost());
                        }
                    }

                    positionsMapCost = totalCostBuilder.toCost();
                }
                final AccountPopCalculationParams params =
                        AccountPopCalculationParams.withBetaQuote(now,
                                                                  options, stocks,
                                                                  positionsMapCost,
                                                                  quotes,
                                                                  betaQuote);
                final Tuple<Percent, PortfolioPopService.Inputs> popResult = portfolioPopService.calcPop(params);
                account.getPositionStatistics().setPopResult(popResult);
            }

            // Every account adds to the totals with weight 1, whether or not its PoP was
            // recalculated, so summaryTarget always reflects all accounts.
            acc.adjust(positionsMap, 1.);
            accountAcc.adjust(account);
        }
        acc.apply(summaryTarget);
        // The accounts accumulator is applied after the position accumulator; the boolean decides
        // whether buying power appears in the totals.
        accountAcc.apply(summaryTarget, isAlwaysShowBuyingPowerInTotals());
    }

    /**
     * A missing preferences object counts as false, so buying power is hidden from totals until
     * preferences load.
     */
    private boolean isAlwaysShowBuyingPowerInTotals() {
        final AccountPreferences accountPreferences = appSession.getAccountPreferences();
        return (null != accountPreferences &&
                accountPreferences.isAlwaysShowBuyingPowerInTotalsRow());
    }

    /**
     * Recalculates entries whose relevant marks changed and, only in that case, folds all given
     * entries into summaryTarget with weight 1. When nothing changed summaryTarget keeps its
     * previous values and false is returned. The accumulator is applied after each entry, so after
     * the last entry summaryTarget holds the sum over all of them; an empty iterable writes
     * nothing.
     */
    public boolean updatePositionEntriesStatistics(double betaWeight,
                                                   MutablePositionStatistics summaryTarget,
                                                   Iterable<? extends PositionEntry> positionEntries,
                                                   Map<Security, Quote> quotes,
                                                   boolean showDeltaEtfEquiv,
                                                   long now,
                                                   Map<Security, Double> calcCache) {
        SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.singleUnderlying(summaryTarget.getUnderlyingSecurity());
        boolean wasAnythingUpdated = updatePositionIfNotCached(betaWeight,
                positionEntries,
                quotes,
                showDeltaEtfEquiv,
                now,
                calcCache);
        if (wasAnythingUpdated) {
            positionEntries.forEach(positionEntry ->  {
                acc.adjust(positionEntry, 1.0);
                acc.apply(summaryTarget);
            });
        }
        return wasAnythingUpdated;
    }

    /**
     * Updates the position entries only if quotes change.
     * When quotes change updates the calc cache with the new mark prices.
     * @return true if anything was updated.
     */
    private boolean updatePositionIfNotCached(final double betaWeight,
                                              final Iterable<? extends PositionEntry> positionEntries,
                                              final Map<Security, Quote> quotes,
                                              final boolean showDeltaEtfEquiv,
                                              final long now,
                                              final Map<Security, Double> calcCache) {
        // Becomes true as soon as one entry had a changed mark, even if others were skipped for
        // lack of quotes.
        boolean wasAnythingUpdated = false;

        // Cache writes are deferred until after the loop so that every entry sharing an underlying
        // sees the same changed mark. For example, two calls on one underlying that moved from 100
        // to 101: if the first call's pass wrote 101 into the cache immediately, the second call
        // would find the underlying unchanged and might be skipped.
        final List<Quote> quotesToUpdateInCache = new ArrayList<>();
        for (final PositionEntry positionEntry: positionEntries) {
            final Security security = positionEntry.getSecurity();
            final List<Quote> relevantQuotes = getQuoteAndUnderlyingQuotes(security, quotes);
            if (relevantQuotes.isEmpty()) {
                // no quotes yet
                continue;
            }

            // iterate through all quotes to make sure at least one of them has changed
            final boolean hasAnyMarkChanged =
                    relevantQuotes
                            .stream()
                            .anyMatch(quote -> PositionStatisticsUtil.hasMarkChanged(
                                    calcCache,
                                    quote.getSecurity(),
                                    PositionUtil.determineMark(quote)));
            if (hasAnyMarkChanged) {
                wasAnythingUpdated = true;
                updateStatistics(betaWeight, positionEntry, quotes, showDeltaEtfEquiv, now);
                // Quotes are cached only when the entry got a real mark, so an entry whose mark is
                // still NaN is compared again and recomputed on the next pass.
                if (!Double.isNaN(positionEntry.getMarkPrice())) {
                    quotesToUpdateInCache.addAll(relevantQuotes);
                }
            }
        }

        for(final Quote quote: quotesToUpdateInCache) {
            PositionStatisticsUtil.updateCalcCache(quote, calcCache);
        }

        return wasAnythingUpdated;
    }

    /**
     * Collects the quotes an entry's statistics depend on: an empty list when the entry's own
     * quote is missing, only the own quote for stock-like securities, and otherwise the own quote
     * followed by the underlying's quote when that one is present.
     */
    private List<Quote> getQuoteAndUnderlyingQuotes(final Security security, final Map<Security, Quote> quotes) {
        final Quote quote = quotes.get(security);
        if (null == quote) {
            return Collections.emptyList();
        }
        if (security.getAssetType().isStockLike()) {
            return Collections.singletonList(quote);
        }

        final List<Quote> relevantQuotes = new ArrayList<>();
        relevantQuotes.add(quote);

        final Security underlyingSecurity = security.getUnderlyingSecurity();
        if (null != underlyingSecurity) {
            final Quote underlyingQuote = quotes.get(underlyingSecurity);
            if (null != underlyingQuote) {
                relevantQuotes.add(underlyingQuote);
            }
        }
        return ImmutableList.of(relevantQuotes);
    }


    /**
     * Stats are updated on the underlyingPositionEntries
     */
    public boolean updateStatistics(final UnderlyingPositionEntriesMap entriesMap,
                                    final Map<Security, Quote> quotes,
                                    final UnderlyingQuote betaQuote,
                                    final Map<Security, Double> calcCache,
                                    final boolean showDeltaEtfEquiv,
                                    final long now,
                                    final boolean includeFuturesInAccountPoP,
                                    final PositionEntries bonds) {
        // One accumulator collects every underlying group with its beta weight plus fixed-income
        // bonds, and is applied once to entriesMap after the loops.
        final SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.multiUnderlying();

        boolean updatePoP = false;

        // Realized gain is summed over all underlyings on every call, independent of whether their
        // marks changed.
        final CostBuilder realizedGain = new CostBuilder();
        for (final UnderlyingPositionEntries entries: entriesMap) {
            realizedGain.adjust(entries.getRealizedGain());
            // The call is made for every group even after updatePoP is already true, since it also
            // updates that group's statistics and accumulates it.
            if (updateStatistics(quotes, betaQuote, calcCache, showDeltaEtfEquiv, now, includeFuturesInAccountPoP, acc, entries)) {
                updatePoP = true;
            }
        }

        //
        // Bonds are not part of the PoP calculation, so they are always
        // added to the totals, without checking whether prices changed
        //
        for (final PositionEntry positionEntry : bonds) {
            // Only entries whose asset type is fixed income are counted from the bonds collection;
            // weight 0 adds them with no beta-weighted contribution.
            if(positionEntry.getAssetType().isFixedIncome()) {
                acc.adjust(positionEntry, 0d);
            }
        }

        acc.apply(entriesMap);
        entriesMap.setRealizedGain(realizedGain.toCost());

        // Margin usage is recomputed for every underlying after totals are applied, on each call,
        // regardless of mark changes.
        for (final UnderlyingPositionEntries entries: entriesMap) {
            final Percent marginUsage = PositionUtil.calcMarginUsagePercent(entries);
            entries.setMarginUsagePercent(marginUsage);
        }

        return updatePoP;
    }

    public boolean updateStatistics(Map<Security, Quote> quotes,
                                    UnderlyingQuote betaQuote,
                                    Map<Security, Double> calcCache,
                                    boolean showDeltaEtfEquiv,
                                    long now,
                                    boolean includeFuturesInAccountPoP,
                                    SimplePositionStatisticsAcc acc,
                                    UnderlyingPositionEntries entries) {
        // Unpacks one underlying group into its flattened entries, stock entry and option entries,
        // then sets the group's notional multiplier from the underlying after the statistics
        // update.
        final Security underlyingSecurity = entries.getUnderlyingSecurity();
        final boolean updatePop = updateStatistics(quotes, betaQuote, calcCache, showDeltaEtfEquiv, now, includeFuturesInAccountPoP, acc,
                underlyingSecurity,
                entries,
                entries.getFlattenedEntries(),
                entries.getStock(),
                entries.getOptions());
        entries.setNotionalMultiplier(FuturesContract.lookupNotionalMultiplier(underlyingSecurity));
        return updatePop;
    }

    /**
     * Updates the statistics of the entries of one underlying.
     *
     * @return true if the account PoP should be recalculated
     */
    public boolean updateStatistics(final Map<Security, Quote> quotes,
                                 final UnderlyingQuote betaQuote,
                                 final Map<Security, Double> calcCache,
                                 final boolean showDeltaEtfEquiv,
                                 final long now,
                                 final boolean includeFuturesInAccountPoP,
                                 final SimplePositionStatisticsAcc acc,
                                 final Security underlyingSecurity,
                                 final MutableBouleablePositionStatistics summaryStats,
                                 final List<? extends PositionEntry> allEntries,
                                 final PositionEntry stockEntry,
                                 final List<? extends PositionEntry> optionEntries) {
        // The underlying's quote is cast to UnderlyingQuote; when it is absent false is returned
        // before anything is accumulated, so this underlying adds nothing to acc on this pass.
        UnderlyingQuote stockQuote = (UnderlyingQuote) quotes.get(underlyingSecurity);
        if(null == stockQuote) {
            // Quote not ready yet
            return false;
        }

        // Chooses the quote used for beta weighting, which depends on showDeltaEtfEquiv; the
        // result is passed on as etfEquivQuote.
        final UnderlyingQuote etfEquivQuote = PositionStatisticsUtil.determineEtfEquivQuote(quotes,
                showDeltaEtfEquiv,
                underlyingSecurity,
                stockQuote);

        return  updateStatistics(quotes,
                                 betaQuote,
                                 showDeltaEtfEquiv,
                                 now,
                                 includeFuturesInAccountPoP,
                                 acc,
                                 underlyingSecurity,
                                 summaryStats,
                                 allEntries,
                                 stockEntry,
                                 optionEntries,
                                 stockQuote,
                                 etfEquivQuote,
                                 calcCache);
    }

    /**
     * Computes the beta weight from betaQuote and etfEquivQuote, recalculates the group's entries
     * and PoP when marks changed, and adds the group to acc when acc is given. The returned flag
     * asks for an account PoP recalculation only when entries changed and the underlying is not
     * futures, or futures are included in account PoP. With a null acc only summaryStats and the
     * entries are updated.
     */
    public boolean updateStatistics(final Map<Security, Quote> quotes,
                                 final UnderlyingQuote betaQuote,
                                 final boolean showDeltaEtfEquiv,
                                 final long now,
                                 final boolean includeFuturesInAccountPoP,
                                 final SimplePositionStatisticsAcc acc,
                                 final Security underlyingSecurity,
                                 final MutableBouleablePositionStatistics summaryStats,
                                 final List<? extends PositionEntry> allEntries,
                                 final PositionEntry stockEntry,
                                 final List<? extends PositionEntry> optionEntries,
                                 final UnderlyingQuote stockQuote,
                                 final UnderlyingQuote etfEquivQuote,
                                 final Map<Security, Double> calcCache) {
        if(null == stockQuote) {
            // Quote not ready yet
            return false;
        }

        final double betaWeight = DeltaUtil.getWeight(betaQuote, etfEquivQuote);

        //
        // Only do a POP calc if any relevant quote's mark has changed
        //
        boolean updatePop = false;
        boolean wasAnythingUpdated =
                updateStatistics(betaWeight,
                        summaryStats,
                        allEntries,
                        stockEntry,
                        optionEntries,
                        quotes,
                        showDeltaEtfEquiv,
                        now,
                        calcCache);

        if (wasAnythingUpdated) {
            final boolean underlyingFutures = underlyingSecurity.getAssetType().isUnderlyingFutures();
            if (!underlyingFutures || includeFuturesInAccountPoP) {
                updatePop = true;
            }
        }

        // The group is added with its beta weight even when nothing changed, so totals always
        // include it; beta and beta weight on acc are overwritten by each group added.
        if(null != acc) {
            acc.adjust(summaryStats, betaWeight);
            acc.setBeta(etfEquivQuote.getBeta());
            acc.setBetaWeight(betaWeight);
        }

        return updatePop;
    }



    /**
     * Same as the nine-argument overload with the group's own entry lists, but the changed flag is
     * discarded.
     */
    @Deprecated
    public void updateStatistics(double betaWeight,
                                    UnderlyingPositionEntries underlyingPositionEntries,
                                    Map<Security, Quote> quotes,
                                    boolean showDeltaEtfEquiv,
                                    long now,
                                    Map<Security, Double> calcCache) {
        updateStatistics(betaWeight,
                underlyingPositionEntries,
                underlyingPositionEntries.getFlattenedEntries(),
                underlyingPositionEntries.getStock(),
                underlyingPositionEntries.getOptions(),
                quotes,
                showDeltaEtfEquiv,
                now,
                calcCache);
    }

    /**
     * Stock entry can be null
     */
    public boolean updateStatistics(final double betaWeight,
                                 final MutableBouleablePositionStatistics summaryStats,
                                 final List<? extends PositionEntry> allPositionEntries,
                                 final PositionEntry stockEntry,
                                 final List<? extends PositionEntry> optionEntries,
                                 final Map<Security, Quote> quotes,
                                 final boolean showDeltaEtfEquiv,
                                 final long now,
                                 final Map<Security, Double> calcCache) {
        // This call also applies the summed entry statistics to summaryStats, so the cost read
        // below already includes every entry.
        boolean wasAnythingUpdated =
                updatePositionEntriesStatistics(betaWeight,
                                                summaryStats,
                                                allPositionEntries,
                                                quotes,
                                                showDeltaEtfEquiv,
                                                now,
                                                calcCache);

        // No PoP work when no mark changed; summaryStats keeps its previous PoP result.
        if (!wasAnythingUpdated) {
            return false;
        }
        final Cost cost = summaryStats.getCost();
        // A null stockEntry is turned into an empty list, so groups holding only options still get
        // a PoP.
        final List<? extends PositionEntry> stocks = (null == stockEntry ? Collections.emptyList() : Collections.singletonList(stockEntry));

        //
        // Calculate pop
        //
        final PopCalculationParams params = PopCalculationParams.noBetaQuote(now, optionEntries, stocks, cost, quotes);
        final Tuple<Percent, PortfolioPopService.Inputs> results = portfolioPopService.calcPop(params);
        summaryStats.setPopResult(results);
        return true;
    }

    /**
     * Fills one entry's statistics from its own quote, which must be in quoteMap
     * (IllegalArgumentException otherwise) and match the entry's asset type (IllegalStateException
     * otherwise). Underlying-type quotes go to the stock routine, and futures entries with a known
     * expiration also get days to expiration. Option quotes go to the option routine together with
     * the underlying's quote from the same map; any other quote type throws.
     */
    public void updateStatistics(double betaWeight,
                                    PositionEntry positionEntry,
                                    Map<Security, Quote> quoteMap,
                                    boolean showDeltaEtfEquiv, long now) {
        Quote quote = quoteMap.get(positionEntry.getSecurity());
        if(null == quote) {
            throw new IllegalArgumentException("Quote not present");
        }
        if(!isQuoteCompatible(positionEntry, quote)) {
            throw new IllegalStateException("Quote assetType (" + quote.getAssetType() + ") doesn't match positions: " + positionEntry.getSecurity());
        }

        if(quote instanceof UnderlyingQuote) {
            updateStockStatistics(betaWeight, positionEntry, (UnderlyingQuote) quote, showDeltaEtfEquiv);

            final FuturesContract futuresContractDetails = positionEntry.getFuturesContractDetails();
            if(null != futuresContractDetails && null != futuresContractDetails.getExpirationDate()) {
                positionEntry.setDaysToExpiration(
                        OptionUtil.daysToExpiration(now, futuresContractDetails.getExpirationDate(), positionEntry.getSecurity().isAmSettled()));
            }

        } else if(quote instanceof OptionQuote) {
            // The underlying quote may be missing here; updateOptionStatistics then returns
            // without changing the entry.
            UnderlyingQuote stockQuote = (UnderlyingQuote) quoteMap.get(positionEntry.getSecurity().getUnderlyingSecurity());
            updateOptionStatistics(betaWeight, positionEntry, stockQuote, (OptionQuote) quote, showDeltaEtfEquiv, now);
        } else {
            throw new IllegalStateException("Don't know how to handle: " + quote);
        }
    }

    /**
     * Any stock-like quote is accepted for a stock-like entry; every other pairing needs identical
     * asset types.
     */
    private boolean isQuoteCompatible(PositionEntry positionEntry, Quote quote) {
        if (positionEntry.getAssetType().isStockLike() && quote.getAssetType().isStockLike()) {
            return true;
        }

        return quote.getAssetType() == positionEntry.getAssetType();
    }

    /**
     * Updates a stock-like or futures entry from its underlying quote. A null or not yet loaded
     * quote leaves the entry unchanged.
     */
    public void updateStockStatistics(double betaWeight,
                                         PositionEntry positionEntry,
                                         UnderlyingQuote quote,
                                         boolean showDeltaEtfEquiv) {
        if(null == quote) {
            // whatever, doesn't matter for now...
            return;
        }

        if(! quote.isLoaded()) {
            return;
        }

        final Quantity notionalMultiplier = FuturesContract.lookupNotionalMultiplier(positionEntry.getSecurity().getUnderlyingSecurity());
        positionEntry.setNotionalMultiplier(notionalMultiplier);

        // Close price is filled only while it is invalid: for an entry created today the average
        // price is used as the reference, otherwise the quote's close, which is skipped when NaN
        // so a later call can retry.
        if(!NumberUtil.isValid(positionEntry.getClosePrice())) {
            if(DateUtil.isSameDay(positionEntry.getCreatedAt(), new Date())) {
                positionEntry.setClosePrice(positionEntry.getAveragePrice());
            } else {
                double close = quote.getClose();
                if(!Double.isNaN(close)) {
                    // A UnderlyingQuote is a big generic so the close may be NaN
                    positionEntry.setClosePrice(close);
                }
            }
        }

        if(quote instanceof StockQuote) {
            StockQuote stockQuote = (StockQuote) quote;
            positionEntry.setUpcomingEarnings(StockUtil.hasUpcomingEarnings(stockQuote));
        }

        final double markPrice = PositionUtil.determineMark(quote);
        positionEntry.setMarkPrice(markPrice);
        // Futures take the mark as last price and use unrealized day gain as current value; other
        // entries derive current value from the mark.
        if (positionEntry.isFutures()) {
            positionEntry.setLastPrice(markPrice);
            // For futures, the last price is always 'live'
            positionEntry.setCurrentValue(positionEntry.getUnrealizedDayGain());
        } else {
            positionEntry.setCurrentValue(PositionUtil.calcCurrentValue(positionEntry, markPrice));
        }

        // For futures with ETF-equivalent display, the per-quantity delta comes from the contract
        // with 1.0 passed where option routines pass the option's delta, and the looked-up
        // contract is stored on the entry.
        if (showDeltaEtfEquiv && positionEntry.getAssetType().isFutures()) {
            final FuturesContract futuresContract = FuturesContract.lookupContract(positionEntry.getSecurity());
            positionEntry.setDeltaPerQuantity(
                    DeltaUtil.calcEtfEquivalentPerQty(positionEntry.getPositionType(),
                                                      futuresContract,
                                                      1.d));
            positionEntry.setFuturesContractDetails(futuresContract);
        } else {
            positionEntry.setDeltaPerQuantity(
                    DeltaUtil.calcPerQty(positionEntry.getAssetType(), positionEntry.getPositionType(), quote));
        }
        // Net delta is per-quantity delta times deliverable quantity, e.g. per-quantity 1.0 and
        // deliverable 100 gives 100.
        positionEntry.setDeltaNet(
                positionEntry.getDeltaPerQuantity() * positionEntry.getDeliverableQuantity().toDouble());

        // Stock-like entries get the fixed default PoP and zero extrinsic value rather than a
        // calculation.
        positionEntry.setPop(PortfolioPopService.STOCK_DEFAULT_POP);

        positionEntry.setBeta(quote.getBeta());
        positionEntry.setBetaWeight(betaWeight);
        // Beta-weighted delta is the beta weight times net delta, e.g. weight 0.5 and net delta
        // 100 gives 50.
        positionEntry.setBetaWeightedDeltaNet(betaWeight * positionEntry.getDeltaNet());
        positionEntry.setExtrinsicValue(Cost.ZERO);
    }

    /**
     * Updates an option entry from its option quote and its underlying's quote, then runs a
     * single-entry PoP calculation. Either quote being null or not loaded returns with the entry
     * unchanged.
     */
    public void updateOptionStatistics(double betaWeight,
                                          PositionEntry positionEntry,
                                          UnderlyingQuote underlyingQuote,
                                          OptionQuote optionQuote,
                                          boolean showDeltaEtfEquiv,
                                          long now) {
        if(null == underlyingQuote || null == optionQuote) {
            // whatever, doesn't matter for now...
            return;
        }

        if(! underlyingQuote.isLoaded() || ! optionQuote.isLoaded()) {
            return;
        }

        // A zero-quantity entry is never flagged in the money or in danger.
        if(positionEntry.getQuantity().isZero()) {
            positionEntry.setInTheMoney(false);
            positionEntry.setInTheMoneyDanger(false);
        } else {
            positionEntry.setInTheMoney(OptionUtil.isInTheMoney(positionEntry.getSecurity(), underlyingQuote));
            positionEntry.setInTheMoneyDanger(OptionUtil.isInTheMoneyDanger(positionEntry.isInTheMoney(), positionEntry.getSecurity(), now));
        }

        final Quantity notionalMultiplier = FuturesContract.lookupNotionalMultiplier(positionEntry.getUnderlyingSecurity());
        positionEntry.setNotionalMultiplier(notionalMultiplier);

        positionEntry.setMarkPrice(PositionUtil.determineOptionMark(optionQuote));
        positionEntry.setCurrentValue(PositionUtil.calcCurrentValue(positionEntry, positionEntry.getMarkPrice()));

        // Greeks from the quote are per long contract; directionEffect from PositionUtil is
        // multiplied in before the per-quantity values are stored.
        double directionEffect = PositionUtil.getDirectionEffect(positionEntry);
        double deliverableQuantity = positionEntry.getDeliverableQuantity().toDouble();

        // Futures options with ETF-equivalent display convert the option delta through the
        // underlying's futures contract instead of the direction-adjusted raw delta.
        if (showDeltaEtfEquiv && positionEntry.getAssetType().isFuturesOption()) {
            final FuturesContract futuresContract = FuturesContract.lookupContract(positionEntry.getUnderlyingSecurity());
            positionEntry.setDeltaPerQuantity(
                    DeltaUtil.calcEtfEquivalentPerQty(positionEntry.getPositionType(),
                                                      futuresContract,
                                                      optionQuote.getDelta()));
        } else {
            double delta = optionQuote.getDelta() * directionEffect;
            positionEntry.setDeltaPerQuantity(delta);
        }
        positionEntry.setDeltaNet(positionEntry.getDeltaPerQuantity() * deliverableQuantity);

        double gamma = optionQuote.getGamma() * directionEffect;
        positionEntry.setGammaPerQuantity(gamma);
        positionEntry.setGammaNet(gamma * deliverableQuantity);

        // Theta and vega, unlike delta and gamma, are scaled by the notional multiplier. For
        // example theta -0.05, directionEffect -1 and multiplier 100 give 5.0 per quantity, and
        // deliverable quantity 2 gives a net of 10.0.
        double theta = optionQuote.getTheta() * directionEffect * notionalMultiplier.toDouble();
        positionEntry.setThetaPerQuantity(theta);
        positionEntry.setThetaNet(theta * deliverableQuantity);

        double vega = optionQuote.getVega() * directionEffect * notionalMultiplier.toDouble();
        positionEntry.setVegaPerQuantity(vega);
        positionEntry.setVegaNet(vega * deliverableQuantity);

        positionEntry.setBeta(underlyingQuote.getBeta());
        positionEntry.setBetaWeight(betaWeight);
        positionEntry.setBetaWeightedDeltaNet(betaWeight * positionEntry.getDeltaNet());

        // Days since creation are truncated to int; entries without a creation time keep their
        // previous value.
        if(null != positionEntry.getCreatedAt()) {
            positionEntry.setDaysSinceCreated((int)DateUtil.daysBetween(now, positionEntry.getCreatedAt().getTime()));
        }

        double last = underlyingQuote.getLast();
        double optionMarketPrice = optionQuote.getMidOrLast();
        // Extrinsic value needs both the underlying last and the option's mid-or-last price; if
        // either is NaN the previous extrinsic value stays.
        if(!Double.isNaN(last) && !Double.isNaN(optionMarketPrice)) {
            Cost extrinsicValue = ExtrinsicValueService.extrinsicCostAtPrice(positionEntry, last, optionMarketPrice, notionalMultiplier);
            positionEntry.setExtrinsicValue(extrinsicValue);
        }

        //
        // Close price
        //
        if(!NumberUtil.isValid(positionEntry.getClosePrice())) {
            if(DateUtil.isSameDay(positionEntry.getCreatedAt(), new Date())) {
                positionEntry.setClosePrice(positionEntry.getAveragePrice());
            } else {
                double close = optionQuote.getClose();
                positionEntry.setClosePrice(close);
            }
        }

        final Cost cost = positionEntry.getCost();
        // The PoP inputs hold just this option and its underlying, with the entry as the only
        // option, no stocks and the entry's own cost.
        final Map<Security, Quote> quotes = new HashMap<>(2);
        quotes.put(underlyingQuote.getSecurity(), underlyingQuote);
        quotes.put(optionQuote.getSecurity(), optionQuote);
        final PopCalculationParams params = PopCalculationParams.noBetaQuote(now, Collections.singletonList(positionEntry), Collections.emptyList(), cost, quotes);
        final Tuple<Percent, PortfolioPopService.Inputs> results = portfolioPopService.calcPop(params);
        positionEntry.setPopResult(results);
        positionEntry.setDaysToExpiration(OptionUtil.daysToExpiration(positionEntry.getSecurity(), now));
    }

    /**
     * Sums the given entries across accounts into a single-underlying accumulator, gathers the
     * quotes needed for a PoP, and recalculates PoP through popConsumer only when the underlying's
     * last price differs from previousLastPrice. Returns the current last price, which the caller
     * passes back next time, with the accumulator. For example previous 101.5 and current 101.5
     * skips the PoP, while 101.6 triggers it.
     */
    public Tuple<Double, SimplePositionStatisticsAcc> summarizePositionEntriesStatistics(List<? extends PositionEntry> positionEntries,
                                                                                         Map<Account, PositionEntryToQuotesMap> accountQuoteMap,
                                                                                         Consumer<Tuple<Percent, PortfolioPopService.Inputs>> popConsumer,
                                                                                         double previousLastPrice,
                                                                                         long now) {
        // The accumulator's underlying comes from the first entry through null-safe helpers, so an
        // empty list gives no underlying.
        final SimplePositionStatisticsAcc acc =
                SimplePositionStatisticsAcc.singleUnderlying(
                        NullSafeUtil.apply(ListUtil.getFirst(positionEntries), PositionEntry::getUnderlyingSecurity));

        final List<PositionEntry> options = new ArrayList<>(positionEntries.size());
        final Map<Security, Quote> quoteMap = new HashMap<>(positionEntries.size());

        for(final PositionEntry entry: positionEntries) {
            // Every entry is accumulated, including those whose account has no quote map.
            acc.adjust(entry, 1d);
            final Account account = entry.getAccount();
            final PositionEntryToQuotesMap positionToQuotesMap = accountQuoteMap.get(account);
            if (null == positionToQuotesMap) {
                continue;
            }

            final Security security = entry.getSecurity();
            final Map<Security, Quote> positionQuoteMap = positionToQuotesMap.getQuoteMap();
            final Security underlyingSecurity = security.getUnderlyingSecurity();
            // The underlying's quote is taken from the first account that has it; later accounts
            // do not replace it.
            if (!quoteMap.containsKey(underlyingSecurity)) {
                final Quote underlyingQuote = positionQuoteMap.get(underlyingSecurity);
                if(null != underlyingQuote) {
                    quoteMap.put(underlyingSecurity, underlyingQuote);
                }
            }
            // Only option-like entries contribute their own quote and enter the options list for
            // PoP.
            if (!entry.isOptionLike()) {
                continue;
            }

            options.add(entry);
            final Quote entryQuote = positionQuoteMap.get(security);
            if (null != entryQuote) {
                quoteMap.put(security, entryQuote);
            }
        }
        // Stays NaN when the list is empty or the first entry's underlying quote is missing or not
        // an UnderlyingQuote; the beta is only set in the found case.
        double currentLastPrice = Double.NaN;
        if (!positionEntries.isEmpty()) {
            final Quote quote = quoteMap.get(positionEntries.get(0).getUnderlyingSecurity());
            if (quote instanceof UnderlyingQuote) {
                acc.setBeta(((UnderlyingQuote) quote).getBeta());
                currentLastPrice = quote.getLastOrMid();
            }
        }

        final boolean doPopCalc = !NumberUtil.isEqual(currentLastPrice, previousLastPrice);
        if(doPopCalc) {
            // The cost passed is the accumulator's total over all entries, stock-like ones
            // included, though only options are given as positions.
            doPopCalc(positionEntries, options, quoteMap, acc.getCost(), now, popConsumer);
        }

        return Tuple.of(currentLastPrice, acc);
    }

    /**
     * Reports a PoP to popConsumer: with no options, FAILED_POP for an empty entry list and the
     * stock default otherwise, both with null inputs; otherwise a portfolio PoP over the options
     * alone using the given cost and quotes.
     */
    public void doPopCalc(List<? extends PositionEntry> positionEntries,
                          List<? extends PositionEntry> options,
                          Map<Security, Quote> quoteMap,
                          Cost cost,
                          long now,
                          Consumer<Tuple<Percent, PortfolioPopService.Inputs>> popConsumer) {
        if (options.isEmpty()) {
            final Percent value = (positionEntries.isEmpty() ?
                                   PopService.FAILED_POP : PortfolioPopService.STOCK_DEFAULT_POP);
            popConsumer.accept(Tuple.of(value, null));
        } else {
            final PopCalculationParams params = PopCalculationParams.noBetaQuote(now, options, Collections.emptyList(), cost, quoteMap);
            final Tuple<Percent, PortfolioPopService.Inputs> result = portfolioPopService.calcPop(params);
            popConsumer.accept(result);
        }
    }
}
