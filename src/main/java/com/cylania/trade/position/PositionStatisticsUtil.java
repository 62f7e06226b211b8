package com.cylania.trade.position;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SmallsExchangeSecurity;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.Map;

import tasty.common.util.NumberUtil;

/**
 * Single-constant enum used only as a holder for static helpers. The constant $ carries no state.
 */
public enum PositionStatisticsUtil
{
  $ /* Singleton */;

  /**
   * Determine which underlying quote to use for calculating the etf-equivalent position delta.
   * In most cases it is the stockQuote param.  But in the case of futures, it can be an ETF.
   */
  public static UnderlyingQuote determineEtfEquivQuote(
          Map<Security,Quote> quotes,
          boolean showDeltaEtfEquiv,
          FuturesContractHelper.Wrapped futuresContractHelper,
          Security underlyingSecurity,
          UnderlyingQuote stockQuote)
  {
    final UnderlyingQuote etfEquivQuote;
    // Uses the stock quote as-is for non-futures underlyings, or when the ETF-equivalent display
    // is off.
    if (!underlyingSecurity.getAssetType().isFutures() || !showDeltaEtfEquiv)
    {
      etfEquivQuote = stockQuote;
    }
    else
    {
      FuturesContract futuresContract = futuresContractHelper.getContract(underlyingSecurity);
      // Falls back to the stock quote when the futures security has no known contract or the
      // contract has no ETF equivalent.
      if (null == futuresContract)
      {
        etfEquivQuote = stockQuote;
      }
      else
      {
        FuturesContract.EtfEquivalent etfEquivalent = futuresContract.getEtfEquivalent();
        if (null == etfEquivalent)
        {
          etfEquivQuote = stockQuote;
        }
        else
        {
          // Returns null if the quotes map has no entry for the ETF security. The cast requires
          // the stored Quote to be an UnderlyingQuote.
          etfEquivQuote = (UnderlyingQuote)quotes.get(etfEquivalent.getSecurity());
        }
      }
    }
    return etfEquivQuote;
  }

  /**
   * Stats are updated unless both quotes are completed and the cached last price
   * for the security equals the current last (or mid) price.
   */
  public static boolean determineUpdateStats(UnderlyingQuote stockQuote, UnderlyingQuote etfEquivQuote, Map<Security,Double> calcCache)
  {
    final boolean updateStats;
    final double currLastPrice = stockQuote.getLastOrMid();
    final Security securityKey = stockQuote.getSecurity();
    // The containsKey check runs before get(), so the cached Double is never null when unboxed.
    // Prices are compared with NumberUtil.isEqual rather than ==.
    if (!stockQuote.isCompleted() || !etfEquivQuote.isCompleted() || !calcCache.containsKey(securityKey))
    {
      updateStats = true;
    }
    else
    {
      final double prevLastPrice = calcCache.get(securityKey);
      updateStats = !NumberUtil.isEqual(currLastPrice, prevLastPrice);
    }
    return updateStats;
  }

  /**
   * Caches the last (or mid) price of the security once a valid close price is present.
   */
  public static void updateCalcCache(boolean updateStats, UnderlyingQuote stockQuote, Map<Security,Double> calcCache)
  {
    if (!updateStats)
    {
      return;
    }
    // Nothing is cached until the close is valid. Until then determineUpdateStats finds no entry
    // and keeps returning true.
    if (NumberUtil.isValid(stockQuote.getClose()))
    {
      calcCache.put(stockQuote.getSecurity(), stockQuote.getLastOrMid());
    }
  }

  /**
   * Not supported; always throws {@link UnsupportedOperationException}.
   */
  @Deprecated
  public static double determineMarkForUnderlyingEntry(PositionEntry positionEntry, UnderlyingQuote quote)
  {
    double delta = Math.abs(quote.getAsk() - quote.getBid());
    if (positionEntry.getSecurity() instanceof SmallsExchangeSecurity && delta < 1.0)
    {
      throw new UnsupportedOperationException();
    }
    throw new UnsupportedOperationException();
  }
}
