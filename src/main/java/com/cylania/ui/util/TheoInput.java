/*
 * Bundles the inputs for a Black-Scholes theoretical price: the option (call/put flag and strike
 * taken from its underlying security), implied volatility, days to expiration, interest rate and
 * dividend yield. The constructor derives the year fraction and the time-adjusted volatility once,
 * and every field is final. The with-methods therefore return new instances so that the derived
 * values are recomputed. asOptionPricingInputs copies the values into the pricing library's
 * OptionPricingInputs builder.
 */
package com.cylania.ui.util;

import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.util.OptionUtil;
import com.tastyworks.optiontheoretical.BlackScholes;
import com.tastyworks.optiontheoretical.OptionPricingInputs;

import tasty.common.Percent;

/**
 * Input values for theo price calculation.
 */
@Deprecated
public class TheoInput {
  // The option expiration with the call/put *and* strike price of the underlying security
  private final OptionExpiration optionExpiration;
  public final Percent impliedVolatility;
  public final double daysToExpiration;
  public final Percent interestRate;
  public final Percent dividendYield;
  /**
   * Expiration expressed as a fraction of a year, converted by OptionUtil.daysInFractionOfYear
   * from daysToExpiration.
   */
  public final double time;
  public final double timeAdjustedVolatility;

  public TheoInput(OptionExpiration optionExpiration, Percent impliedVolatility, double daysToExpiration, Percent interestRate, Percent dividendYield) {
    this.optionExpiration = optionExpiration;
    this.impliedVolatility = impliedVolatility;
    this.daysToExpiration = daysToExpiration;
    this.interestRate = interestRate;
    // A dividend yield that Percent.isPresent rejects is replaced with Percent.ZERO, so
    // getDividendYieldDecimal and the pricing inputs always receive a value.
    this.dividendYield = Percent.isPresent(dividendYield) ? dividendYield : Percent.ZERO;
    // time must be computed before the next line, because timeAdjustedVolatility is derived from
    // it.
    time = OptionUtil.daysInFractionOfYear(daysToExpiration);
    timeAdjustedVolatility = BlackScholes.timeAdjustedVolatility(impliedVolatility, time);
  }

  public double getDividendYieldDecimal() {
    return this.dividendYield.getDecimal();
  }

  public OptionExpiration getOptionExpiration() {
    return optionExpiration;
  }

  public Percent getImpliedVolatility() {
    return impliedVolatility;
  }

  public double getDaysToExpiration() {
    return daysToExpiration;
  }

  public Percent getInterestRate() {
    return interestRate;
  }

  public double getTime() {
    return time;
  }

  /**
   * Builds a new instance rather than mutating, so time and timeAdjustedVolatility are recomputed;
   * the dividend yield passed on is the already-defaulted one.
   */
  public TheoInput withImplVol(Percent implVol) {
    return new TheoInput(optionExpiration, implVol, daysToExpiration, interestRate, dividendYield);
  }

  /**
   * Changing days to expiration changes both derived fields, which is why a fresh instance is
   * constructed.
   */
  public TheoInput withDaysToExpiration(double dte) {
    return new TheoInput(optionExpiration, impliedVolatility, dte, interestRate, dividendYield);
  }

  public OptionPricingInputs asOptionPricingInputs() {
    // The time given to the library is the year fraction, not the raw day count.
    return (new OptionPricingInputs()).setCall(optionExpiration.getUnderlyingSecurity().isCall())
                                      .setStrikePrice(optionExpiration.getUnderlyingSecurity().getStrikePrice())
                                      .setVolatility(impliedVolatility)
                                      .setInterestRate(interestRate)
                                      .setDividendYield(dividendYield)
                                      .setTime(time);
  }
}
