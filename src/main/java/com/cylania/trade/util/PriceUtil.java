package com.cylania.trade.util;

import com.cylania.boule.computed.DoubleComputer;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.tastyworks.optiontheoretical.util.Precision;

import java.math.RoundingMode;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import tasty.common.util.NumberUtil;

/**
 * Single-constant enum used only as a holder for static helpers. Nothing is kept per instance.
 */
public enum PriceUtil {
   $;
   
   /**
    * The widest bid/ask spread, in ticks, for which a futures option mid is the plain bid/ask mid.
    */
   public static final double FUTURE_OPTION_MARK_TICK_WIDTH = 20;

   /**
    * Unmodifiable, so the answer from shouldRound cannot change at run time. The ask/bid
    * corrections in calcMid test isStock()/isOption(), not this set.
    */
   private static final Set<AssetType> ROUND_MID = Collections.unmodifiableSet(EnumSet.of(AssetType.STOCK, AssetType.OPTION, AssetType.INDEX));
   
   /**
    * The default is to average the bid/ask for the mid value displayed.
    */
   public static final DoubleComputer<Quote> NORMAL_MID_COMPUTER = quote -> PriceUtil.calcMid(quote.getAssetType(), quote.getBid(), quote.getAsk());

   /**
    * Computes the futures options mid price with the unique consideration of some widths being unacceptably wide to display, so use the theo price
    * instead.
    */
   public static final DoubleComputer<OptionQuote> FUTURE_OPTION_MID_COMPUTER = optionQuote -> {
      // With no known contract, the option price step for unknown futures is used as the tick
      // size.
      FuturesContract futuresContract = FuturesContract.lookupContract(optionQuote.getSecurity());
      return PriceUtil.calcMidForFuturesOptionQuote(optionQuote, null == futuresContract ? PriceStepConfigUtil.UNKNOWN_FUTURES.getStep() : futuresContract.getOptionPriceStepConfig().getStep());
   };

   /**
    * Determines if the {assetType} asset type uses the {@link PriceUtil#calcMid(AssetType, double, double)}'s rounding operation.
    *
    * @param assetType The asset type to check
    * @return true if the {assetType} asset type uses the {@link PriceUtil#calcMid(AssetType, double, double)} rounding operation
    */
   public static boolean shouldRound(final AssetType assetType) {
      return ROUND_MID.contains(assetType);
   }

   /**
    * Natural side: a LONG entry pays the ask. Every other position type, null included, gets the
    * bid.
    */
   public static double getNaturalPrice(final SecurityEntry securityEntry, final Quote quote) {
      return getNaturalPrice(securityEntry.getPositionType(), quote);
   }
   
   public static double getNaturalPrice(final Action action, final Quote quote) {
      return getNaturalPrice(action.getPositionType(), quote);
   }
   
   public static double getNaturalPrice(final PositionType type, final Quote quote) {
      if (type == PositionType.LONG) {
         return quote.getAsk();
      }
      return quote.getBid();
   }
   
   /**
    * Must match getNaturalPrice, so that watching this property follows the same side of the
    * market.
    */
   public static Quote.Property getNaturalPriceBouleKey(final PositionType positionType) {
      return positionType == PositionType.LONG ? Quote.Property.ask : Quote.Property.bid;
   }

   public static double getOppositePrice(final SecurityEntry securityEntry, final Quote quote) {
      return getOppositePrice(securityEntry.getPositionType(), quote);
   }
   
   public static double getOppositePrice(final Action action, final Quote quote) {
      return getOppositePrice(action.getPositionType(), quote);
   }
   
   /**
    * The side opposite getNaturalPrice: bid for LONG, ask for anything else.
    */
   public static double getOppositePrice(final PositionType type, final Quote quote) {
      if (type == PositionType.LONG) {
         return quote.getBid();
      }
      return quote.getAsk();
   }

   /**
    * Calculates the mid value between the given {@code bid} and {@code ask} price.
    * <p>
    * If neither the bid nor the ask is real, returns NaN. Otherwise there are several corrective/sanitization operations
    * which may shift the bid/ask before calculating the mid:
    * <ol>
    *    <li>If the ask value is not real and the asset is a stock or option, uses "0.01" as its value.</li>
    *    <li>If the bid value is not real, returns the ask for a stock or option, else uses "0d" as its value.</li>
    *    <li>For a stock whose bid is above 0.01 and whose spread is wider than the bid, returns NaN.</li>
    * </ol>
    * Once these transformations are complete, calculates the mid using {@link NumberUtil#mid(double, double)}.
    * <p>
    *    If the asset type is {@link AssetType#STOCK STOCK}, {@link AssetType#OPTION OPTION}, or {@link AssetType#INDEX INDEX}, 
    *    the resulting price is rounded to 2 decimal places using {@link RoundingMode#HALF_DOWN}.  Otherwise, the price is
    *    left as is and not rounded.
    * </p>
    * 
    * @param assetType The asset type.  See {@link #shouldRound(AssetType)}
    * @param bid The bid price as double to use in the mid calculation
    * @param ask The ask price as double to use in the mid calculation
    * @return The mid price
    */
   public static double calcMid(final AssetType assetType, double bid, double ask) {
      // Both sides missing is checked first, so the 0.01 ask substitute below never produces a
      // price from an empty market.
      if (!NumberUtil.isReal(ask)
            && !NumberUtil.isReal(bid)
      ) {
         return Double.NaN;
         
      }
      
      // Only stocks and options get the 0.01 ask. Other types keep their non-real ask into the
      // mid.
      if (!NumberUtil.isReal(ask)
            && (assetType.isStock() || assetType.isOption())
      ) {
         ask = .01d;
         
      }
      
      // Here the ask is always real, because both-missing returned above. For stocks and options
      // it is returned as is, skipping the rounding step.
      if (!NumberUtil.isReal(bid)) {
         if (assetType.isStock()
               || assetType.isOption()
         ) {
            return ask;
         }
         
         // Other types take the mid between zero and the ask.
         bid = 0d;
         
      } else if (assetType == AssetType.STOCK
            && bid > .01
            && (ask - bid) > bid
      ) {
         // Applies only to AssetType.STOCK, and only when the bid is above a penny. Example: bid
         // 1.00 and ask 2.50 give a spread of 1.50, which is wider than 1.00, so the result is
         // NaN.
         return Double.NaN;
         
      }

      final double mid = NumberUtil.mid(bid, ask);
      if (shouldRound(assetType)) {
         // HALF_DOWN sends a mid that lies exactly between two cents to the lower cent.
         return Precision.round(mid, 2, RoundingMode.HALF_DOWN);
         
      }
      
      return mid;
   }
   
   /**
    * Calculates the mid value between the given {@code bid} and {@code ask} price for given {@link OptionQuote} and the currently known tick size.
    * <p>
    * It's important to note this method will mutate the provided argument {@code quote} through {@code setTheoreticalMid}.
    * </p>
    * <p>
    * If the quote is not a futures option or has no theoretical price, {@link #calcMid(AssetType, double, double)} is used.
    * If either the bid or ask size is below one, the theoretical price is used.
    * <p>
    * Otherwise, if the bid/ask width measured in {@code tickSize} ticks is at most {@value #FUTURE_OPTION_MARK_TICK_WIDTH},
    * {@link #calcMid(AssetType, double, double)} is used. Else the theoretical price is used, clamped to the bid/ask range.
    * </p>
    * 
    * @param quote The futures option quote.  Its theoretical mid flag is updated.
    * @param tickSize The known tick increment for the given quote's contract.  If the tick size is not a {@link NumberUtil#isNonZeroReal(double) real non-zero value},
    *                 the width check is skipped.
    * @return The calculated mid price.
    * @see #FUTURE_OPTION_MARK_TICK_WIDTH
    */
   public static double calcMidForFuturesOptionQuote(
         final OptionQuote quote,
         final double tickSize
   ) {
      // Quote fields are read once, so every branch below works from the same bid, ask and theo.
      final double ask = quote.getAsk();
      final double bid = quote.getBid();
      final AssetType assetType = quote.getAssetType();
      final double theoPrice = quote.getTheoreticalPrice();
      
      // The theoretical-mid flag is written on every return path, so an earlier result never
      // leaves a stale flag on the quote.
      if (!assetType.isFuturesOption()
            || Double.isNaN(theoPrice)
      ) {
         quote.setTheoreticalMid(false);
         return PriceUtil.calcMid(assetType, bid, ask);
         
      }
      
      final long askSize = quote.getAskSize();
      final long bidSize = quote.getBidSize();
      // This size check runs before the width check, so a missing side wins even when the spread
      // is tight. The theo is returned unclamped, since there is no two-sided market to clamp it
      // to.
      if (bidSize < 1 || askSize < 1) {
         // If one of the markets is not there, use the theoretical value.
         quote.setTheoreticalMid(true);
         return theoPrice;
         
      }
      
      // A zero or non-real tick size skips the width test, and the clamped theo below is always
      // used.
      if (NumberUtil.isNonZeroReal(tickSize)) {
         // Rounded to whole ticks so floating error (9.9999) counts as 10. Example: bid 1.00, ask
         // 1.50, tick 0.05 gives 10 ticks, which takes the plain mid. Ask 3.00 gives 40 ticks,
         // which takes the theo.
         final double tickWidth = Math.round((ask - bid) / tickSize);
         if (tickWidth <= FUTURE_OPTION_MARK_TICK_WIDTH) {
            // The tick width is acceptable.  Use our stock calculation for the mid.
            
            quote.setTheoreticalMid(false);
            return PriceUtil.calcMid(assetType, bid, ask);
            
         }
         
      }

      // A clamped price is a market price, not the theo, so the flag is cleared.
      if (theoPrice > ask) {
         quote.setTheoreticalMid(false);
         return ask;
         
      }

      if (theoPrice < bid) {
         quote.setTheoreticalMid(false);
         return bid;
         
      }

      // The theoretical price lies within the bid/ask, use it as the mid price.
      
      quote.setTheoreticalMid(true);
      return theoPrice;
   }
}
