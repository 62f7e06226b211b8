/*
 * Computes position deltas. Each entry's delta is its quote delta signed by position direction and
 * scaled by deliverable quantity. Sums of these can be beta-weighted against a reference
 * underlying. The file also gives futures ETF-equivalent share counts and theoretical option
 * deltas from a Black-Scholes d1 term. The per-quantity helpers return direction times delta only,
 * and the entry-level methods multiply that by a quantity, so results build from the bottom up.
 * NaN marks a delta that cannot be determined and carries through sums, whereas missing beta
 * inputs give zero weight.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import java.util.Collection;
import java.util.Map;

import tasty.common.Percent;

public enum DeltaUtil {
    $;
    /**
     * Weight used when either quote is missing, so such an entry adds nothing to a weighted sum.
     */
    public static final double DEFAULT_BETA = 0.0;

    /** Calculates the position's ETF equivalent shares from the futures contract's ETF equivalent. */
    public static double calcEtfEquivalent(PositionEntry se, FuturesContract futuresContract) {
        return calcEtfEquivalent(se, futuresContract, 1.0);
    }

    public static double calcEtfEquivalent(PositionEntry se, FuturesContract futuresContract, double delta) {
        if (null == se) {
            return Double.NaN;
        }
        // Uses the entry's plain quantity, whereas applyDeltaToSecurityEntry uses the deliverable
        // quantity.
        final double magnitudePerQty = calcEtfEquivalentPerQty(se.getPositionType(), futuresContract, delta);
        final double etfEquivalent = magnitudePerQty * se.getQuantity().toDouble();
        return etfEquivalent;
    }
    
    public static double calcEtfEquivalentPerQty(PositionType positionType, FuturesContract fc, double delta) {
        if (null == fc) {
            return Double.NaN;
        }
        final FuturesContract.EtfEquivalent etfEquivalent = fc.getEtfEquivalent();
        if (null == etfEquivalent) {
            return Double.NaN;
        }
        final double directionEffect = PositionUtil.getDirectionEffect(positionType);
        // E.g. an ETF equivalent of 10 shares, delta 0.5 and a direction effect of -1 give -5 per
        // contract.
        final double magnitudePerQty = directionEffect * etfEquivalent.getShareQuantity() * delta;
        return magnitudePerQty;
    }

    public static double calc(UnderlyingQuote betaQuote, Collection<? extends SecurityEntry> entries, Map<Security, ? extends Quote> allQuotes) {
        double deltaWeighted = 0;
        for (SecurityEntry se : entries) {
            final Security security = se.getSecurity();
            // The underlying quote is looked up by the security's underlying and cast to
            // UnderlyingQuote; it only feeds the weight.
            final UnderlyingQuote opraUnderlyingQuote = (UnderlyingQuote) allQuotes.get(security.getUnderlyingSecurity());
            // Without a beta quote every entry has weight 1, giving a plain delta sum.
            double weight = null == betaQuote ? 1.0 : DeltaUtil.getWeight(betaQuote, opraUnderlyingQuote);
            deltaWeighted += weight * DeltaUtil.calc(se, allQuotes.get(security));
        }
        return deltaWeighted;
    }

    public static double calc(Collection<? extends SecurityEntry> entries, Map<Security, ? extends Quote> allQuotes) {
        return DeltaUtil.calc(null, entries, allQuotes);
    }

    public static double calc(SecurityEntry se, Quote optionQuote) {
        double quoteDelta = getQuoteDelta(se, optionQuote);
        double delta = DeltaUtil.applyDeltaToSecurityEntry(se, quoteDelta);
        return delta;
    }

    /** Doesn't incorporate the entry's quantity into the result.
     * @param optionQuote can be either an OptionQuote or an UnderlyingQuote (for normal stock/ETFs) */
    public static double calcPerQty(AssetType assetType, PositionType positionType, Quote optionQuote) {
        double quoteDelta = getQuoteDelta(assetType, optionQuote);
        double deltaPerQty = applyDeltaToSecurityEntryPerQty(positionType, quoteDelta);
        return deltaPerQty;
    }

    public static double getQuoteDelta(SecurityEntry se, Quote quote) {
        return getQuoteDelta(se.getAssetType(), quote);
    }

    public static double getQuoteDelta(AssetType assetType, Quote quote) {
        final double quoteDelta;
        // Order matters: stock-like assets get 1 whatever the quote, option quotes supply their
        // own delta, futures without an option quote get 1, and anything else is NaN.
        if (assetType.isStockLike()) {
            quoteDelta = 1.0;
        } else if (quote instanceof OptionQuote) {
            quoteDelta = ((OptionQuote) quote).getDelta();
        } else if (assetType.isFutures()) {
            quoteDelta = 1.0;
        } else {
            quoteDelta = Double.NaN;
        }
        return quoteDelta;
    }

    public static double getWeight(UnderlyingQuote betaQuote, UnderlyingQuote opraUnderlyingQuote) {
        if (null == betaQuote || null == opraUnderlyingQuote) {
            return DEFAULT_BETA;
        } else if (UnderlyingUtil.isSameUnderlying(betaQuote.getSecurity(), opraUnderlyingQuote.getSecurity())) {
            return 1.0;
        } else {
            // The weight is the beta ratio times the price ratio. E.g. beta 1.2 and last 50
            // against a beta quote with beta 1.0 and last 400 gives 1.2 × 0.125 = 0.15.
            double weight = opraUnderlyingQuote.getBeta() / betaQuote.getBeta() * opraUnderlyingQuote.getLast() / betaQuote.getLast();
            // A NaN from a missing beta or price becomes zero so it does not turn the whole sum
            // into NaN.
            if (Double.isNaN(weight)) {
                weight = 0.0;
            }
            return weight;
        }
    }

    public static double applyDeltaToSecurityEntry(SecurityEntry se, double quoteDelta) {
        double directionEffectAndDelta = applyDeltaToSecurityEntryPerQty(se.getPositionType(), quoteDelta);
        // The per-unit signed delta is multiplied by the deliverable quantity; e.g. -0.3 per unit
        // with 2 deliverable units gives -0.6.
        double delta = directionEffectAndDelta * se.getDeliverableQuantity().toDouble();
        return delta;
    }

    public static double applyDeltaToSecurityEntryPerQty(PositionType positionType, double quoteDelta) {
        double directionEffect = PositionUtil.getDirectionEffect(positionType);
        double directionEffectAndDelta = directionEffect * quoteDelta;
        return directionEffectAndDelta;
    }

    public static double calcTheo(Collection<? extends SecurityEntry> entries, double uNetChange, Percent iv, Percent optionDividendYield, Percent rate, long now) {
        double delta = 0;
        for (SecurityEntry se : entries) {
            delta += calcTheo(se, uNetChange, iv, optionDividendYield, rate, now);
        }
        return delta;
    }

    // uNetChange = Underlying price
    public static double calcTheo(SecurityEntry se, double uNetChange, Percent iv, Percent optionDividendYield, Percent rate, long now) {
        double optionTheoreticalDelta = calcTheo(se.getSecurity(), uNetChange, iv, optionDividendYield, rate, now);
        double delta = applyDeltaToSecurityEntry(se, optionTheoreticalDelta);
        return delta;
    }

    public static double calcTheo(Security security, double uNetChange, Percent iv, Percent optionDividendYield, Percent rate, long now) {
        // Non-option securities have a theoretical delta of 1.
        if (!security.getAssetType().isOptionLike()) {
            return 1.0;
        }

        // Time to expiration is derived from now and the security's expiration date.
        final double time = OptionUtil.daysToExpirationFraction(now, security.getExpirationDate());
        double optionTheoreticalDelta = calcTheo(security.getStrikePrice(), time, security.getCallOrPut(), uNetChange, iv, optionDividendYield, rate);
        return optionTheoreticalDelta;
    }

    // uNetChange = Underlying price
    public static double calcTheo(double price, double time, OptionType optionType, double uNetChange, Percent iv, Percent optionDividendYield, Percent rate) {
        // Without an implied volatility no delta can be computed.
        if (!Percent.isPresent(iv)) {
            return Double.NaN;
        }

        final double timeAdjustedIv = BlackScholes.timeAdjustedVolatility(iv, time);
        final double term1 = BlackScholes.computeD1(uNetChange, price, iv, time, rate, timeAdjustedIv, optionDividendYield);
        if (Double.isNaN(term1)) {
            return Double.NaN;
        }
        final double dividendFactor = OptionGreek.dividendFactor(optionDividendYield, time);
        // Delta is N(d1), shifted by -1 for puts and then scaled by the dividend factor. E.g. d1 =
        // 0 gives 0.5 for a call and -0.5 for a put before scaling.
        double delta = NormalDistribution.CND(term1);
        if (optionType.isPut()) {
            delta -= 1;
        }
        delta *= dividendFactor;
        return delta;
    }
}
