/*
 * Computes option gamma as the standard normal density at d1 divided by price times time-adjusted
 * volatility, scaled by the dividend factor; OptionGreeksUtil accumulates the same expression for
 * each option.
 */
package com.cylania.trade.util;

import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.distribution.NormalDistribution;
import com.tastyworks.optiontheoretical.util.OptionGreek;

import tasty.common.Percent;

public enum GammaUtil {
  $;

  /**
   * Returns NaN without calling BlackScholes when iv is absent; otherwise it derives both factors
   * from iv, dividendYield and timeToExpiration.
   */
  public static double calcTheo(double d1, double timeToExpiration, double price, Percent iv, Percent dividendYield) {
    return Percent.isPresent(iv) ? calcTheoD1(d1, price, BlackScholes.timeAdjustedVolatility(iv, timeToExpiration),
                                              OptionGreek.dividendFactor(dividendYield, timeToExpiration)) : Double.NaN;
  }

  public static double calcTheoD1(double d1, double price, double timeAdjVolatility, double timeDividendFactor) {
    if (Double.isNaN(d1)) { return Double.NaN; }
    return NormalDistribution.NORM_DIST.density(d1) / (price * timeAdjVolatility) * timeDividendFactor;
  }

}
