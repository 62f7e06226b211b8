package com.cylania.trade.position;

import com.cylania.pop.AccountPopCalculationParams;
import com.cylania.pop.PopCalculationParams;
import com.cylania.pop.PopService;
import com.cylania.pop.PortfolioPopService;
import com.cylania.pricing.ExtrinsicValueService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.FuturesContractHelper.Wrapped;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Position;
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
import com.cylania.util.AsyncTaskService;
import com.cylania.util.DateUtil;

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
import tasty.common.util.NumberUtil;
import tasty.common.util.Tuple;

/**
 * Recomputes per-entry greeks, values and PoP from quotes, and rolls them up into underlying,
 * account and summary statistics.
 */
@Reusable
public class PositionStatisticsUpdater {

	private final PortfolioPopService portfolioPopService;
	private final AsyncTaskService asyncTaskService;

	@Inject
	public PositionStatisticsUpdater(
			final PortfolioPopService portfolioPopService,
			final AsyncTaskService asyncTaskService) {
		this.portfolioPopService = portfolioPopService;
		this.asyncTaskService = asyncTaskService;
	}

	public void updateAccountsStatistics(
			final SummaryAccountStatistics summaryTarget,
			final Iterable<Account> accounts,
			final Map<Account, PositionEntryToQuotesMap> accountQuotesMap,
			final UnderlyingQuote betaQuote,
			final Map<Account, Map<Security, Double>> accountsCalcCache,
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now,
			final boolean accountPopIncludeFutures) {
		
		// With null accounts the summary target is left untouched.
		if (null == accounts) return;

		final SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.multiUnderlying();
		final SimpleAccountStatistics accountAcc = new SimpleAccountStatistics();
		for (final Account account : accounts) {

			final UnderlyingPositionEntriesMap positionsMap = account.getUnderlyingPositionsMap();

			// update stats for each underlying position entry map
			final PositionEntryToQuotesMap positionEntryToQuotesMap = accountQuotesMap.get(account);
			// Throwing here skips acc.apply and accountAcc.apply. The summary target is then left
			// without any of the accounts processed so far.
			if (null == positionEntryToQuotesMap) {
				throw new IllegalArgumentException("Quotes missing for account: " + account.getDisplayName());
			}

			final Map<Security, Quote> quotes = positionEntryToQuotesMap.getQuoteMap();
			final Map<Security, Double> calcCache = accountsCalcCache.get(account);
			final boolean updatePoP = updateStatistics(positionsMap, quotes, betaQuote, calcCache, showDeltaEtfEquiv, futuresContractHelper, now, accountPopIncludeFutures);
			
			if (updatePoP) {
			
				// update account's pop
				
				final Position position = account.getPosition();
				final List<PositionEntry> options;
				final List<PositionEntry> stocks;
				final Cost positionsMapCost;
				if (accountPopIncludeFutures) {
					// When futures are included, the full stock and option lists are copied and
					// the map's total cost is used as is.
					options = new ArrayList<>(position.getOptions());
					stocks = new ArrayList<>(position.getStocks());
					
					positionsMapCost = positionsMap.getCost();
					
				} else {
					// When futures are excluded, the cost is rebuilt from the kept stock and
					// option entries only. This keeps the cost passed to PoP consistent with the
					// entries passed to it.
					final CostBuilder totalCostBuilder = new CostBuilder();
					
					options = new ArrayList<>(position.getOptions().size());
					stocks = new ArrayList<>(position.getStocks().size());
					for (final PositionEntry entry: position.getStocks()) {
						if (!entry.getAssetType().isUnderlyingFutures()) {
							stocks.add(entry);
							totalCostBuilder.adjust(entry.getCost());
						}
					}
					
					for (final PositionEntry entry: position.getOptions()) {
						if (!entry.getAssetType().isUnderlyingFutures()) {
							options.add(entry);
							totalCostBuilder.adjust(entry.getCost());
						}
					}
					
					positionsMapCost = totalCostBuilder.toCost();
				}
				
				final AccountPopCalculationParams params = AccountPopCalculationParams.withBetaQuote(now, options, stocks, positionsMapCost, quotes, betaQuote);
				final Tuple<Percent, PortfolioPopService.Inputs> popResult = portfolioPopService.calcPop(params);
				
				account.getPositionStatistics().setPopResult(popResult);
			}

			// Adjust to the summary acc and summary stats too
			acc.adjust(positionsMap, 1);
			accountAcc.adjust(account);
		}

		// Finalize the adjustments into the summary stats
		acc.apply(summaryTarget);
		accountAcc.apply(summaryTarget);
	}
	
	public void updatePositionEntriesStatistics(
			final double betaWeight,
			final MutablePositionStatistics summaryTarget,
			final Iterable<? extends PositionEntry> positionEntries,
			final Map<Security, Quote> quotes,
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now) {

		final SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.singleUnderlying();

		for (final PositionEntry positionEntry: positionEntries) {
			final Quote quote = quotes.get(positionEntry.getSecurity());
			// Entries without a quote are skipped both here and in the summary. The single-entry
			// overload, by contrast, throws when the quote is missing.
			if (null != quote) {
				updateStatistics(betaWeight, positionEntry, quotes, showDeltaEtfEquiv, futuresContractHelper, now);
				acc.adjust(positionEntry, 1);
			}
		}

		// Finalize the adjustments
		acc.apply(summaryTarget);
	}

	/**
	 * 
	 * @param entriesMap
	 * @param quotes
	 * @param betaQuote - optional
	 * @param calcCache
	 * @param showDeltaEtfEquiv
	 * @param futuresContractHelper
	 * @param now
	 * @param includeFuturesInAccountPoP
	 * @return true if PoP should be updated
	 */
	public boolean updateStatistics(
			final UnderlyingPositionEntriesMap entriesMap,
			final Map<Security, Quote> quotes,
			final UnderlyingQuote betaQuote,
			final Map<Security, Double> calcCache,
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now, final boolean includeFuturesInAccountPoP) {
		
		final SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.multiUnderlying();
		
		boolean updatePoP = false;
		
		final CostBuilder realizedGain = new CostBuilder();
		for (final UnderlyingPositionEntries entries: entriesMap) {
			
			realizedGain.adjust(entries.getRealizedGain());
			
			// The loop never short-circuits once PoP is flagged, so every underlying is updated
			// and its realized gain summed.
			if (updateStatistics(quotes, betaQuote, calcCache, showDeltaEtfEquiv, futuresContractHelper, now, includeFuturesInAccountPoP, acc, entries)) {
				updatePoP = true;
			}
		}
		
		// Finalize the adjustments into the summary stats
		acc.apply(entriesMap);

		// Set realized gain
		entriesMap.setRealizedGain(realizedGain.toCost());
		
		// Margin usage is computed in a separate pass, only after every underlying has been
		// updated and the map summary applied.
		for (final UnderlyingPositionEntries entries : entriesMap) {
			final Percent marginUsage = PositionUtil.calcMarginUsagePercent(entries);
			entries.setMarginUsagePercent(marginUsage);
		}
		
		return updatePoP;
	}
	
	public boolean updateStatistics(final Map<Security, Quote> quotes, final UnderlyingQuote betaQuote, final Map<Security, Double> calcCache, final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now, final boolean includeFuturesInAccountPoP, final SimplePositionStatisticsAcc acc, final UnderlyingPositionEntries entries) {
		
		final Security underlyingSecurity = entries.getUnderlyingSecurity();
		
		final boolean updatePop = updateStatistics(quotes, betaQuote, calcCache, showDeltaEtfEquiv, futuresContractHelper, now, includeFuturesInAccountPoP, acc, underlyingSecurity, entries, entries.getFlattenedEntries(), entries.getStock(), entries.getOptions());
				
		// The multiplier is set even when the underlying quote is missing and the stats update
		// returned early.
		entries.setNotionalMultiplier(futuresContractHelper.getNotionalMultiplier(underlyingSecurity));
		
		return updatePop;
	}
	
	/**
	 * 
	 * @param quotes
	 * @param betaQuote - optional
	 * @param calcCache
	 * @param showDeltaEtfEquiv
	 * @param futuresContractHelper
	 * @param now
	 * @param includeFuturesInAccountPoP
	 * @param acc
	 * @param underlyingSecurity
	 * @param summaryStats
	 * @param allEntries - technically, this could be a subset of allEntries (ie. recent only)
	 * @param stockEntry
	 * @param optionEntries
	 * @return true if PoP should be updated
	 */
	public boolean updateStatistics(
			final Map<Security, Quote> quotes,
			final UnderlyingQuote betaQuote,
			final Map<Security, Double> calcCache, final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now, final boolean includeFuturesInAccountPoP, final SimplePositionStatisticsAcc acc, final Security underlyingSecurity,
			final MutableBouleablePositionStatistics summaryStats, final List<? extends PositionEntry> allEntries, final PositionEntry stockEntry,
			final List<? extends PositionEntry> optionEntries) {
		
		// This cast throws ClassCastException if the underlying's quote is not an UnderlyingQuote.
		// A missing quote just returns false.
		final UnderlyingQuote stockQuote = (UnderlyingQuote)quotes.get(underlyingSecurity);

		if (null == stockQuote) {
			// No quote for the underlying yet
			return false;
		}

		// Grab the quote to use for underlying delta weighting
		final UnderlyingQuote etfEquivQuote = PositionStatisticsUtil.determineEtfEquivQuote(quotes, showDeltaEtfEquiv, futuresContractHelper, underlyingSecurity, stockQuote);

		final boolean updateStats = PositionStatisticsUtil.determineUpdateStats(stockQuote, etfEquivQuote, calcCache);
		final boolean updatePop = updateStatistics(quotes, betaQuote, showDeltaEtfEquiv, futuresContractHelper, now, includeFuturesInAccountPoP, acc, underlyingSecurity, summaryStats, allEntries,
				stockEntry, optionEntries, stockQuote, etfEquivQuote, updateStats);
						
		// Update the calc cache for the underlying
		PositionStatisticsUtil.updateCalcCache(updateStats, stockQuote, calcCache);
		
		return updatePop;
	}
	
	public boolean updateStatistics(
			final Map<Security, Quote> quotes,
			final UnderlyingQuote betaQuote,
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now, final boolean includeFuturesInAccountPoP, final SimplePositionStatisticsAcc acc, final Security underlyingSecurity,
			final MutableBouleablePositionStatistics summaryStats, final List<? extends PositionEntry> allEntries, final PositionEntry stockEntry,
			final List<? extends PositionEntry> optionEntries, 
			final UnderlyingQuote stockQuote, final UnderlyingQuote etfEquivQuote, final boolean updateStats) {

		// This is repeated here because callers can reach this overload directly with their own
		// quotes and flags.
		if (null == stockQuote) {
			return false;
		}
		
		// Weight relative to the beta quote
		double betaWeight = DeltaUtil.getWeight(betaQuote, etfEquivQuote);
		
		boolean updatePop = false;		

		if (updateStats) {
			// Recalculate delta, gamma, theta, etc.
			updateStatistics(betaWeight, summaryStats, allEntries, stockEntry, optionEntries, quotes, showDeltaEtfEquiv, futuresContractHelper, now);

			// PoP needs updating unless the underlying is futures and futures are excluded from the account PoP
			final boolean underlyingFutures = underlyingSecurity.getAssetType().isUnderlyingFutures();
			// This reduces to "not futures, or futures are included". So a futures underlying only
			// asks for an account PoP update when includeFuturesInAccountPoP is set.
			if (!underlyingFutures || (underlyingFutures && includeFuturesInAccountPoP)) {
				updatePop = true;
			}
		}
		
		// acc is optional. When it is null, the underlying's stats are recalculated but not
		// accumulated, and no beta is recorded.
		if (null != acc) {
			acc.adjust(summaryStats, betaWeight);
			acc.setBeta(etfEquivQuote.getBeta());
         acc.setBetaWeight(betaWeight);
		}
		
		return updatePop;
	}
	
	/**
	 * Calculates statistics for each position
	 * also designates underlyingPositionEntry with aggregated statistics
	 * @param betaWeight
	 * @param underlyingPositionEntries
	 * @param quotes
	 * @param showDeltaEtfEquiv
	 * @param futuresContractHelper
	 * @param now
	 */
	public void updateStatistics(final double betaWeight, final UnderlyingPositionEntries underlyingPositionEntries, final Map<Security, Quote> quotes, final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper, final long now) {
		updateStatistics(betaWeight, underlyingPositionEntries, underlyingPositionEntries.getFlattenedEntries(), underlyingPositionEntries.getStock(), underlyingPositionEntries.getOptions(), quotes, showDeltaEtfEquiv, futuresContractHelper, now);
	}
	
	/**
	 * Calculates statistics for each position
	 * @param betaWeight
	 * @param summaryStats
	 * @param allPositionEntries
	 * @param stockEntry
	 * @param optionEntries
	 * @param quotes
	 * @param showDeltaEtfEquiv
	 * @param futuresContractHelper
	 * @param now
	 */
	public void updateStatistics(
			final double betaWeight, final MutableBouleablePositionStatistics summaryStats, final List<? extends PositionEntry> allPositionEntries, final PositionEntry stockEntry, final List<? extends PositionEntry> optionEntries, final Map<Security, Quote> quotes,
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper, final long now) {

		// update delta, gamma, theta, IV, etc..., as well as POP

		// Update the stats, setting each on their position entry and adjusting them into the summary
		updatePositionEntriesStatistics(betaWeight, summaryStats, allPositionEntries, quotes, showDeltaEtfEquiv, futuresContractHelper, now);
		
		// Determine POP
		final Cost cost = summaryStats.getCost();
		// note, assume that stock entry is only the buying/selling of stock for pop calculations...exclude stock options
		final List<? extends PositionEntry> stocks = null == stockEntry ? Collections.emptyList() : Collections.singletonList(stockEntry);
		final PopCalculationParams params = PopCalculationParams.noBetaQuote(now, optionEntries, stocks, cost, quotes);
		final Tuple<Percent, PortfolioPopService.Inputs> results = portfolioPopService.calcPop(params);
		summaryStats.setPopResult(results);
	}
	
	/**
	 * 
	 * @param betaWeight
	 * @param positionEntry
	 * @param quoteMap
	 * @param showDeltaEtfEquiv
	 * @param futuresContractHelper
	 * @param now
	 */
	public void updateStatistics(
			final double betaWeight, final PositionEntry positionEntry, final Map<Security, Quote> quoteMap,
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
			final long now) {
		
		final Quote quote = quoteMap.get(positionEntry.getSecurity());
		if (null == quote) {
			throw new IllegalArgumentException("Quote not present");
		}
		else if (!isQuoteCompatible(positionEntry, quote)) {
			throw new IllegalStateException("Quote assetType (" + quote.getAssetType() + ") doesn't match positions: " + positionEntry.getSecurity());
		}
		
		if (quote instanceof UnderlyingQuote) {
		
			// UnderlyingQuote = Stock/ETF/Fund/Futures
			updateStockStatistics(betaWeight, positionEntry, (UnderlyingQuote)quote,  showDeltaEtfEquiv, futuresContractHelper);
			
			final FuturesContract futuresContractDetails = positionEntry.getFuturesContractDetails();
			if ((null != futuresContractDetails) && (null != futuresContractDetails.getExpirationDate())) {
				positionEntry.setDaysToExpiration(OptionUtil.daysToExpiration(now, futuresContractDetails.getExpirationDate(), positionEntry.getSecurity().isAmSettled()));
			}
			
		}
		else if (quote instanceof OptionQuote) {
			// OptionQuote = Stock Option
		   // NOTE: the underlying quote may also be a futures quote
			final UnderlyingQuote stockQuote = (UnderlyingQuote)quoteMap.get(positionEntry.getSecurity().getUnderlyingSecurity());
			updateOptionStatistics(betaWeight, positionEntry, stockQuote, (OptionQuote)quote, showDeltaEtfEquiv, futuresContractHelper, now);
		}
		else {
			throw new IllegalStateException("Don't know how to handle: " + quote);
		}
	}
	
	/**
	 * Stock-like entries accept any stock-like quote. Every other entry needs the exact same asset
	 * type as its quote.
	 */
	private boolean isQuoteCompatible(final PositionEntry positionEntry, final Quote quote) {
		if (positionEntry.getAssetType().isStockLike() && quote.getAssetType().isStockLike()) {
		   return true;
		}
		// OptionQuote 
		else {
			return quote.getAssetType() == positionEntry.getAssetType();
		}
	}

	public void updateStockStatistics(final double betaWeight, final PositionEntry positionEntry, final UnderlyingQuote quote, final boolean showDeltaEtfEquiv, final FuturesContractHelper futuresContractHelper) {
		
		if (null == quote) { 
			return; 
		}

		// A quote that is not loaded yet leaves the entry completely unchanged.
		if (!quote.isLoaded()) {
			return;
		}

		final Quantity notionalMultiplier = futuresContractHelper.getNotionalMultiplier(positionEntry.getSecurity().getUnderlyingSecurity());
	   positionEntry.setNotionalMultiplier(notionalMultiplier);

		// Close price fallback: a position created today takes its average price, and otherwise
		// the quote close if it is not NaN. If neither applies, the close price stays invalid.
		if (!NumberUtil.isValid(positionEntry.getClosePrice())) {
			// If the position was just created today, use the average price
			if (DateUtil.isSameDay(positionEntry.getCreatedAt(), new Date())) {
				positionEntry.setClosePrice(positionEntry.getAveragePrice());
			} else if( !Double.isNaN(quote.getClose())) {
				positionEntry.setClosePrice(quote.getClose());
			}
		}

		if (quote instanceof StockQuote) {
			final StockQuote stockQuote = (StockQuote)quote;
			positionEntry.setUpcomingEarnings(StockUtil.hasUpcomingEarnings(stockQuote));
		}

		// Update the current value of the entry
		if (positionEntry.isFutures()) {
			// The last price is set before the unrealized day gain is read as the current value of
			// a futures entry.
			positionEntry.setLastPrice(quote.getLastOrMid());
			positionEntry.setCurrentValue(positionEntry.getUnrealizedDayGain());
		} else {
			positionEntry.setCurrentValue(PositionUtil.calcCurrentValue(positionEntry, quote));
		}
		
		double delta;
		if (showDeltaEtfEquiv && positionEntry.getAssetType().isFutures()) {
			final FuturesContract futuresContract = futuresContractHelper.getContract(positionEntry.getSecurity());
			// A futures contract gets the ETF-equivalent delta of one contract, scaled by 1.0. A
			// futures option at 502 is scaled by its own quoted delta.
			delta = DeltaUtil.calcEtfEquivalentPerQty(positionEntry.getPositionType(), futuresContract, 1.0);
			positionEntry.setDeltaPerQuantity(delta);
			positionEntry.setFuturesContractDetails(futuresContract);
		}
		else {
			delta = DeltaUtil.calcPerQty(positionEntry.getAssetType(), positionEntry.getPositionType(), quote);
			positionEntry.setDeltaPerQuantity(delta);
		}

		// Delta Net
		final double quantity = positionEntry.getDeliverableQuantity().toDouble();
		// Net delta uses the deliverable quantity, not the raw quantity. For example, a delta per
		// quantity of 1.0 with a deliverable of 100 gives a net delta of 100.
		positionEntry.setDeltaNet(positionEntry.getDeltaPerQuantity() * quantity);

		// Theta - N/A
		// Gamma - N/A

		// POP
		positionEntry.setPop(PortfolioPopService.STOCK_DEFAULT_POP);
		
		// Beta
		positionEntry.setBeta(quote.getBeta());
		positionEntry.setBetaWeight(betaWeight);
		// For example, a beta weight of 0.5 and a net delta of 200 give 100.
		positionEntry.setBetaWeightedDeltaNet(betaWeight * positionEntry.getDeltaNet());
		
		// Extrinsic Value
		positionEntry.setExtrinsicValue(Cost.ZERO);
	}


	public void updateOptionStatistics(
         final double betaWeight, final PositionEntry positionEntry, 
         final UnderlyingQuote underlyingQuote, final OptionQuote optionQuote, 
			final boolean showDeltaEtfEquiv, final Wrapped futuresContractHelper,
         final long now) {

		if ((null == underlyingQuote) || (null == optionQuote)) return;
		if (!underlyingQuote.isLoaded() || !optionQuote.isLoaded()) return;
		
		// A zero quantity is never flagged as in the money, whatever the quote says.
		if (positionEntry.getQuantity().isZero()) {
			positionEntry.setInTheMoney(false);
			positionEntry.setInTheMoneyDanger(false);
		}
		else {
			positionEntry.setInTheMoney(OptionUtil.isInTheMoney(positionEntry.getSecurity(), underlyingQuote));
			positionEntry.setInTheMoneyDanger(OptionUtil.isInTheMoneyDanger(positionEntry.isInTheMoney(), positionEntry.getSecurity(), now));
		}
		// Update the current value of the entry
		
		final Quantity notionalMultiplier = futuresContractHelper.getNotionalMultiplier(positionEntry.getUnderlyingSecurity());
		positionEntry.setNotionalMultiplier(notionalMultiplier);
		positionEntry.setCurrentValue(PositionUtil.calcCurrentValue(positionEntry, optionQuote));

		// Delta
		final double directionEffect = PositionUtil.getDirectionEffect(positionEntry);
		double delta;
		final double quantity = positionEntry.getDeliverableQuantity().toDouble();
		if (showDeltaEtfEquiv && positionEntry.getAssetType().isFuturesOption()) {
			final FuturesContract futuresContract = futuresContractHelper.getContract(positionEntry.getUnderlyingSecurity());
		
			delta = DeltaUtil.calcEtfEquivalentPerQty(positionEntry.getPositionType(), futuresContract, optionQuote.getDelta());
			positionEntry.setDeltaPerQuantity(delta);
		}
		else {
			delta = optionQuote.getDelta() * directionEffect;
			positionEntry.setDeltaPerQuantity(delta);
		}
		positionEntry.setDeltaNet(positionEntry.getDeltaPerQuantity() * quantity);

		// Gamma
		final double gamma = optionQuote.getGamma() * directionEffect;
		positionEntry.setGammaPerQuantity(gamma);
		positionEntry.setGammaNet(gamma * quantity);
		
		// Theta
		// Theta is listed as points/day whereas our convention is $value/day, so multiply
		// the cost per point, which for equities is the face value of the option.
		final double theta = optionQuote.getTheta() * directionEffect * notionalMultiplier.toDouble();
		positionEntry.setThetaPerQuantity(theta);
		positionEntry.setThetaNet(theta * quantity);

		// Vega
		// Vega is listed in points, whereas our convention is $value, so multiply
		// the cost per point, which for equities is the face value of the option.
		final double vega = optionQuote.getVega() * directionEffect * notionalMultiplier.toDouble();
		positionEntry.setVegaPerQuantity(vega);
		positionEntry.setVegaNet(vega * quantity);

		// Beta
		positionEntry.setBeta(underlyingQuote.getBeta());
		positionEntry.setBetaWeight(betaWeight);
		positionEntry.setBetaWeightedDeltaNet(betaWeight * positionEntry.getDeltaNet());
		
		// Days since created
		if (null != positionEntry.getCreatedAt()) {
			// The day count is truncated to an int.
			positionEntry.setDaysSinceCreated((int)DateUtil.daysBetween(now, positionEntry.getCreatedAt().getTime()));
		}

		// Extrinsic value
		final double underlyingSpot = underlyingQuote.getLast(); 
		final double optionMarketPrice = optionQuote.getMidOrLast();
		// Extrinsic value is only recalculated when both prices are known. Otherwise the entry
		// keeps its previous value.
		if (!Double.isNaN(underlyingSpot) && !Double.isNaN(optionMarketPrice)) {
			final Cost extrinsicCost = ExtrinsicValueService.extrinsicCostAtPrice(positionEntry, underlyingSpot, optionMarketPrice, notionalMultiplier);
			positionEntry.setExtrinsicValue(extrinsicCost);
		}

		// Unlike the stock path, the quote close is stored even when it is NaN.
		if (!NumberUtil.isValid(positionEntry.getClosePrice())) {
			// If the position was just created today, use the average price
			if (DateUtil.isSameDay(positionEntry.getCreatedAt(), new Date())) {
				positionEntry.setClosePrice(positionEntry.getAveragePrice());
			}
			else {
				final double close = optionQuote.getClose();
				positionEntry.setClosePrice(close);
			}
		}

		// Calculate the PoP of the position
		final Cost cost = positionEntry.getCost();
		// PoP needs both the underlying and the option quote
		final Map<Security, Quote> quotes = new HashMap<>(2);
		quotes.put(underlyingQuote.getSecurity(), underlyingQuote);
		quotes.put(optionQuote.getSecurity(), optionQuote);
		final PopCalculationParams params = PopCalculationParams.noBetaQuote(now, Collections.singletonList(positionEntry), Collections.emptyList(), cost, quotes);
		final Tuple<Percent, PortfolioPopService.Inputs> results = portfolioPopService.calcPop(params);
		positionEntry.setPopResult(results);

		positionEntry.setDaysToExpiration(OptionUtil.daysToExpiration(positionEntry.getSecurity(), now));
	}

	/**
	 * 
	 * @param positionEntries
	 * @param accountQuoteMap
	 * @param popConsumer only invoked when the last price differs from previousLastPrice
	 * @param previousLastPrice - last price of the previous calculation; PoP is recalculated only if the current last price differs
	 * @param now
	 * @return tuple of last price, and a corresponding accumulator holding update values, such as cost and beta
	 */
	public Tuple<Double, SimplePositionStatisticsAcc> summarizePositionEntriesStatistics(final List<? extends PositionEntry> positionEntries, final Map<Account, PositionEntryToQuotesMap> accountQuoteMap, final Consumer<Tuple<Percent, PortfolioPopService.Inputs>> popConsumer, final double previousLastPrice, final long now) {
		final SimplePositionStatisticsAcc acc = SimplePositionStatisticsAcc.singleUnderlying();
		final List<PositionEntry> options = new ArrayList<>(positionEntries.size());
		final Map<Security, Quote> quoteMap = new HashMap<>(positionEntries.size());

		// build map using quotes from account quotes map
		for (final PositionEntry entry : positionEntries) {
			// Adjust every position entry into the acc
			acc.adjust(entry, 1);

			final Account account = entry.getAccount();
			final PositionEntryToQuotesMap positionToQuotesMap = accountQuoteMap.get(account);
			if (null == positionToQuotesMap) {
				continue;
			}

			final Security security = entry.getSecurity();
			final Map<Security, Quote> positionQuoteMap = positionToQuotesMap.getQuoteMap();

			// Add the position's underlying to the quote map
			final Security underlyingSecurity = security.getUnderlyingSecurity();
			// The first quote found for an underlying is kept. Later accounts do not replace it.
			if (!quoteMap.containsKey(underlyingSecurity)) {
				final Quote underlyingQuote = positionQuoteMap.get(underlyingSecurity);
				if (null != underlyingQuote) {
					quoteMap.put(underlyingSecurity, underlyingQuote);
				}
			}

			if (!entry.isOptionLike()) {
				continue;
			}
			// Otherwise, we ignore stock and only consider/process option PoP

			options.add(entry);	

			// Add the position itself
			final Quote entryQuote = positionQuoteMap.get(security);						
			if (null != entryQuote) {

				quoteMap.put(security, entryQuote);
			}

		} 

		double currentLastPrice = Double.NaN;
		if (!positionEntries.isEmpty()) {
			
			// The last price and beta come from the first entry's underlying, because the
			// single-underlying accumulator treats all entries as sharing one underlying. The
			// price stays NaN if there are no entries or no such quote.
			final Quote quote = quoteMap.get(positionEntries.get(0).getUnderlyingSecurity());
			if (quote instanceof UnderlyingQuote) {
				final UnderlyingQuote underlyingQuote = (UnderlyingQuote)quote;
				acc.setBeta(underlyingQuote.getBeta());
				
				currentLastPrice = underlyingQuote.getLastOrMid();
			}
		}

		// call calcPop with a list of position entries and matching quotes
		boolean doPopCalc = !NumberUtil.isEqual(currentLastPrice, previousLastPrice);
		if (doPopCalc) {
			doPopCalc(positionEntries, options, quoteMap, acc.getCost(), now, popConsumer);
		}

		return Tuple.of(currentLastPrice, acc);
	}
	
	public void doPopCalc(final List<? extends PositionEntry> positionEntries, final List<? extends PositionEntry> options, final Map<Security, Quote> quoteMap, final Cost cost, final long now, final Consumer<Tuple<Percent, PortfolioPopService.Inputs>> popConsumer) {
		// With no options there is nothing to calculate. An empty list gives FAILED_POP,
		// stock-only or futures-only positions get the stock default, and both are passed with
		// null inputs.
		if (options.isEmpty()) {
			// e.g. futures-only positions have no options
			final Percent value = positionEntries.isEmpty() ? PopService.FAILED_POP : PortfolioPopService.STOCK_DEFAULT_POP;
			popConsumer.accept(Tuple.of(value, null));
		}
		else {
			
			final PopCalculationParams params = PopCalculationParams.noBetaQuote(now, options, Collections.emptyList(), cost, quoteMap);
			final Tuple<Percent, PortfolioPopService.Inputs> result = portfolioPopService.calcPop(params);
			popConsumer.accept(result);
		}
	}
}
