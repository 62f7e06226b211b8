/*
 * Sums delta, gamma, theta, vega and rho over a collection of position entries into one immutable
 * Result, using a mutable ResultBuilder as the accumulator. Underlying-like entries add only their
 * delta. Each option entry looks up its TheoInput by expiration date, computes Black-Scholes d1
 * and d2 terms and adds its greeks weighted by deliverable quantity and position direction. The
 * single-entry overload wraps its arguments and delegates to the collection overload.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.SecurityEntry;
import com.cylania.ui.util.TheoInput;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import tasty.common.Percent;

public enum OptionGreeksUtil {
  $;

  public static class Result {

    public final double delta;
    public final double gamma;
    public final double theta;
    public final double vega;
    public final double rho;

    public Result(double delta, double gamma, double theta, double vega, double rho) {
      this.delta = delta;
      this.gamma = gamma;
      this.theta = theta;
      this.vega = vega;
      this.rho = rho;
    }

    public double getDelta() {
      return delta;
    }

    public double getGamma() {
      return gamma;
    }

    public double getTheta() {
      return theta;
    }

    public double getVega() {
      return vega;
    }

    public double getRho() {
      return rho;
    }
  }

  /**
   * Fields default to 0.0, so an empty collection of entries produces a Result of all zeros.
   */
  static class ResultBuilder {

    double delta;
    double gamma;
    double theta;
    double vega;
    double rho;

    Result toResult() {
      return new Result(delta, gamma, theta, vega, rho);
    }

  }

  @Deprecated
  public static Result computeTheo(SecurityEntry entry, TheoInput input, double price, Percent dividendYield, Percent interestRate) {
    // Keys the single input by the entry's own expiration date, so the lookup in the collection
    // overload finds it.
    return computeTheo(Collections.singleton(entry), Collections.singletonMap(entry.getExpirationDate(), input), price, dividendYield,
                       interestRate);
  }

  @Deprecated
  public static Result computeTheo(Collection<SecurityEntry> entries, Map<Date, TheoInput> inputs, double price, Percent dividendYield,
                                  Percent interestRate) {
    ResultBuilder acc = new ResultBuilder();
    // An absent dividend yield is treated as zero in d1, the dividend factor and theta.
    Percent nullSafeDividendYield = Percent.isPresent(dividendYield) ? dividendYield : Percent.ZERO;
    for (SecurityEntry entry : entries) {
      // Underlying-like entries skip the option math, so they need no TheoInput and add nothing to
      // gamma, theta, vega or rho.
      if (entry.isUnderlyingLike()) {
        acc.delta += DeltaUtil.applyDeltaToSecurityEntry(entry, 1);
        continue;
      }
      TheoInput in = inputs.get(entry.getExpirationDate());
      // A missing input for any option entry aborts the whole sum with an exception rather than
      // skipping that entry.
      if (null == in) {
        throw new IllegalArgumentException("Missing input for " + entry.getExpirationDate());
      }
      final double positionEffect = PositionUtil.getDirectionEffect(entry);
      final double timeAdjustedVolatility = in.timeAdjustedVolatility;
      final double strikePrice = entry.getStrikePrice();
      final double timeToExpiration = in.time;
      final double impliedVolatility = in.impliedVolatility.getDecimal();
      final double d1 = BlackScholes.computeD1(price, strikePrice, in.impliedVolatility, in.time, interestRate, timeAdjustedVolatility, nullSafeDividendYield);
      final double d1Density = NormalDistribution.NORM_DIST.density(d1);
      final double d1Cnd = NormalDistribution.CND(d1);
      final double delta;
      final double d2Cnd;
      // For a call, d2 is d1 minus the time-adjusted volatility and delta is N(d1); for a put, the
      // code evaluates N(-d2), negates it, and sets delta to N(d1) - 1. At d1 = 0 this gives 0.5
      // for a call and -0.5 for a put.
      if (entry.isCall()) {
        double d2 = d1 - timeAdjustedVolatility;
        d2Cnd = NormalDistribution.CND(d2);
        delta = d1Cnd;
      } else {
        double d2 = timeAdjustedVolatility - d1;
        d2Cnd = -NormalDistribution.CND(d2);
        delta = d1Cnd - 1;
      }
      // The direction effect signs the quantity, so opposite positions in the same contract cancel
      // in every greek.
      final double deliverableQuantity = entry.getDeliverableQuantity().toDouble() * positionEffect;
      final double timeSqrt = Math.sqrt(timeToExpiration);
      final double interestDecimal = interestRate.getDecimal();
      final double strikePriceInterestFactor = strikePrice * Math.exp(-interestDecimal * timeToExpiration);
      final double dividendFactor = OptionGreek.dividendFactor(nullSafeDividendYield, timeToExpiration);

      acc.delta += delta * dividendFactor * deliverableQuantity;
      acc.gamma += d1Density / (price * timeAdjustedVolatility) * dividendFactor * deliverableQuantity;

      double thetaLeft = -(dividendFactor * price * impliedVolatility * d1Density / (2 * timeSqrt));
      double thetaRight = -interestDecimal * strikePriceInterestFactor * d2Cnd +
                          nullSafeDividendYield.getDecimal() * price * dividendFactor * delta;
      // The summed theta terms are divided by 365, e.g. -36.5 on one unit of quantity adds -0.1.
      acc.theta += ((thetaLeft + thetaRight) / 365d) * deliverableQuantity;
      // Vega and rho are both divided by 100, e.g. a raw 12.0 on one unit adds 0.12.
      acc.vega += price * dividendFactor * timeSqrt * d1Density * deliverableQuantity / 100d;
      acc.rho += strikePriceInterestFactor * timeToExpiration * d2Cnd * deliverableQuantity / 100d;
    }
    return acc.toResult();
  }

}
