/*
 * Holds market metrics for an underlying security on top of the base Quote, and raises a change
 * event through willTrigger and trigger when most of them are set. Completion works as a two-part
 * latch. The quote's own flag from setCompleted and the completion of its QuoteExpirations must
 * both hold before isCompleted reports true, onComplete runs and an isCompleted event fires. The
 * expirations object is created with the quote and observed from the constructor, so whichever of
 * the two finishes last drives the change. Errors from the expirations are merged into the quote's
 * own error state.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.marketmetrics.MarketMetrics;
import com.cylania.util.RequestState;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.Percent;

public class UnderlyingQuote extends Quote implements MarketMetrics {
	@JsType
	public enum Property implements Key {
		beta, dividendYield, impliedVolatilityRank, impliedVolatilityPercentile, impliedVolatilityIndex, impliedVolatilityIndex5DayChange,
		impliedVolatility30Day, historicalVolatility30Day, historicalVolatility60Day, historicalVolatility90Day,
		ivHv30DayDifference,
		liquidityValue, liquidityRating, 
		shortSaleRestricted, tradingHalted, tradingHaltedReason, tradingHaltedStartAt, tradingHaltedEndAt,
		highLimitPrice, lowLimitPrice,
		yearHigh, yearLow
	}

	/**
	 * Set only by setCompleted; records that the quote's own data has loaded, separate from the
	 * expirations.
	 */
	private boolean isBaseCompleted = false;
	/**
	 * Value returned by isCompleted; becomes true only in checkFullyComplete and is cleared only
	 * by setCompleted(false).
	 */
	private boolean isFullyCompleted = false;
	/**
	 * Metric fields start as NaN until a setter supplies a value.
	 */
	private Percent dividendYield = Percent.NaN;
	private double beta = Double.NaN;
	private Percent impliedVolatilityRank = Percent.NaN;
	private Percent impliedVolatilityPercentile = Percent.NaN;
	private Percent impliedVolatilityIndex = Percent.NaN;
	private Percent liquidityRank = Percent.NaN;
	/**
	 * Starts at 0 rather than NaN because an int has no NaN.
	 */
	private int liquidityRating = 0;
	private double liquidityValue = Double.NaN;
	/**
	 * Final and owned by this quote; its completion and error state feed isCompleted, isError and
	 * getErrorMessage.
	 */
	private final QuoteExpirations expirations = new QuoteExpirations();
	private Percent impliedVolatilityIndex5DayChange = Percent.NaN;
	private boolean hasWeeklyOptions = false;
	private double yearHigh = Double.NaN;
	private double yearLow = Double.NaN;

	private Percent impliedVolatility30Day = Percent.NaN;
	private Percent historicalVolatility30Day = Percent.NaN;
	private Percent historicalVolatility60Day = Percent.NaN;
	private Percent historicalVolatility90Day = Percent.NaN;
	private Percent ivHv30DayDifference = Percent.NaN;

	private boolean shortSaleRestricted;
	private boolean tradingHalted;
	private String tradingHaltedReason;
	private Date tradingHaltedStartAt;
	private Date tradingHaltedEndAt;
	/**
	 * With no initializers these start at 0.0, so the equality guards in their setters skip a
	 * first call that passes 0.0.
	 */
	private double highLimitPrice, lowLimitPrice;

	protected UnderlyingQuote(final Security security) {
		super(security);
		// Re-checks the latch whenever the expirations' isCompleted property changes, so
		// completion is not missed when the expirations finish after setCompleted(true).
		expirations.addObserverOnce(RequestState.Property.isCompleted, new Observer<ChangeEvent>() {
			@Override
			public void observe(ChangeEvent o) {
				checkFullyComplete();
			}
		});
	}

	public Percent getDividendYield() {
		return dividendYield;
	}

	public void setDividendYield(Percent dividendYield) {
		// The old value is read before assignment so the event carries both old and new values,
		// and trigger runs after assignment so observers see the new state; the later
		// event-raising setters keep this same order.
		final ChangeEvent event = willTrigger(Property.dividendYield, this.dividendYield, dividendYield);
		this.dividendYield = dividendYield;
		trigger(event);
	}

	@Override
	public double getBeta() {
		return beta;
	}

	@Override
	public void setBeta(double beta) {
		// SuppressWarnings covers the autoboxing of the double arguments passed to willTrigger.
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.beta, this.beta, beta);
		this.beta = beta;
		trigger(event);
	}

	@Override
	public Percent getImpliedVolatilityIndex() {
		return impliedVolatilityIndex;
	}

	@Override
	public void setImpliedVolatilityIndex(Percent impliedVolatilityIndex) {
		final ChangeEvent event = willTrigger(Property.impliedVolatilityIndex, this.impliedVolatilityIndex, impliedVolatilityIndex);
		this.impliedVolatilityIndex = impliedVolatilityIndex;
		trigger(event);
	}

	@Override
	public double getLiquidityValue() {
		return liquidityValue;
	}

	@Override
	public void setLiquidityValue(double liquidityValue) {
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.liquidityValue, this.liquidityValue, liquidityValue);
		this.liquidityValue = liquidityValue;
		trigger(event);
	}

	@Override
	public Percent getImpliedVolatility30Day() {
		return impliedVolatility30Day;
	}

	@Override
	public void setImpliedVolatility30Day(Percent impliedVolatility30Day) {
		final ChangeEvent event = willTrigger(Property.impliedVolatility30Day, this.impliedVolatility30Day, impliedVolatility30Day);
		this.impliedVolatility30Day = impliedVolatility30Day;
		trigger(event);
	}

	@Override
	public Percent getHistoricalVolatility30Day() {
		return historicalVolatility30Day;
	}

	@Override
	public void setHistoricalVolatility30Day(Percent historicalVolatility30Day) {
		final ChangeEvent event = willTrigger(Property.historicalVolatility30Day, this.historicalVolatility30Day, historicalVolatility30Day);
		this.historicalVolatility30Day = historicalVolatility30Day;
		trigger(event);
	}

	@Override
	public Percent getHistoricalVolatility60Day() {
		return historicalVolatility60Day;
	}

	@Override
	public void setHistoricalVolatility60Day(Percent historicalVolatility60Day) {
		final ChangeEvent event = willTrigger(Property.historicalVolatility60Day, this.historicalVolatility60Day, historicalVolatility60Day);
		this.historicalVolatility60Day = historicalVolatility60Day;
		trigger(event);
	}

	@Override
	public Percent getHistoricalVolatility90Day() {
		return historicalVolatility90Day;
	}

	@Override
	public void setHistoricalVolatility90Day(Percent historicalVolatility90Day) {
		final ChangeEvent event = willTrigger(Property.historicalVolatility90Day, this.historicalVolatility90Day, historicalVolatility90Day);
		this.historicalVolatility90Day = historicalVolatility90Day;
		trigger(event);
	}

	@Override
	public Percent getIvHv30DayDifference() {
		return ivHv30DayDifference;
	}

	@Override
	public void setIvHv30DayDifference(Percent ivHv30DayDifference) {
		final ChangeEvent event = willTrigger(Property.ivHv30DayDifference, this.ivHv30DayDifference, ivHv30DayDifference);
		this.ivHv30DayDifference = ivHv30DayDifference;
		trigger(event);
	}

	@Override
	public Percent getLiquidityRank() {
		return liquidityRank;
	}

	@Override
	public void setLiquidityRank(Percent liquidityRank) {
		// Assigned directly; Property has no key for this field, so no change event is raised.
		this.liquidityRank = liquidityRank;
	}

	@Override
	public int getLiquidityRating() {
		return liquidityRating;
	}

	@Override
	public void setLiquidityRating(int liquidityRating) {
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.liquidityRating, this.liquidityRating, liquidityRating);
		this.liquidityRating = liquidityRating;
		trigger(event);
	}

	public QuoteExpirations getExpirations() {
		return expirations;
	}

	@Override
	public boolean isError() {
		// True if either the base quote or its expirations report an error.
		return super.isError() || expirations.isError();
	}

	@Override
	public String getErrorMessage() {
		// The base message takes precedence; the expirations' message is used only when the base
		// one is null.
		String errorMessage = super.getErrorMessage();
		if (null == errorMessage) {
			errorMessage = expirations.getErrorMessage();
		}
		return errorMessage;
	}

	@Override
	public boolean isCompleted() {
		return isFullyCompleted;
	}

	@Override
	public synchronized void setCompleted(boolean isCompleted) {
		isBaseCompleted = isCompleted;
		if (!isBaseCompleted) {
			isFullyCompleted = false;
		}
		checkFullyComplete();
	}

	private void checkFullyComplete() {
		// Already complete, so return; this keeps onComplete and the event to one run per
		// completion.
		if (isFullyCompleted) {
			return;
		}
		if (isBaseCompleted && expirations.isCompleted()) {
			// The event is prepared before the flag flips and fired after onComplete, so
			// isCompleted observers run after onComplete has finished.
			final ChangeEvent event = willTrigger(RequestState.Property.isCompleted, isFullyCompleted, true);
			isFullyCompleted = true;
			onComplete();
			trigger(event);
		}
	}

	@Override
	public Percent getImpliedVolatilityIndex5DayChange() {
		return impliedVolatilityIndex5DayChange;
	}

	@Override
	public void setImpliedVolatilityIndex5DayChange(Percent impliedVolatilityIndex5DayChange) {
		final ChangeEvent event = willTrigger(Property.impliedVolatilityIndex5DayChange, this.impliedVolatilityIndex5DayChange, impliedVolatilityIndex5DayChange);
		this.impliedVolatilityIndex5DayChange = impliedVolatilityIndex5DayChange;
		trigger(event);
	}

	/**
	 * Plain flag with no Property key; setting it raises no event.
	 */
	public boolean hasWeeklyOptions() {
		return hasWeeklyOptions;
	}
	
	public void setHasWeeklyOptions(boolean hasWeeklyOptions) {
		this.hasWeeklyOptions = hasWeeklyOptions;
	}

	@Override
	public Percent getImpliedVolatilityPercentile() {
		return impliedVolatilityPercentile;
	}

	@Override
	public void setImpliedVolatilityPercentile(Percent impliedVolatilityPercentile) {
		final ChangeEvent event = willTrigger(Property.impliedVolatilityPercentile, this.impliedVolatilityPercentile, impliedVolatilityPercentile);
		this.impliedVolatilityPercentile = impliedVolatilityPercentile;
		trigger(event);
	}

	@Override
	public Percent getImpliedVolatilityRank() {
		return impliedVolatilityRank;
	}

	@Override
	public void setImpliedVolatilityRank(Percent impliedVolatilityRank) {
		final ChangeEvent event = willTrigger(Property.impliedVolatilityRank, this.impliedVolatilityRank, impliedVolatilityRank);
		this.impliedVolatilityRank = impliedVolatilityRank;
		trigger(event);
	}
	
	public boolean isShortSaleRestricted() {
		return shortSaleRestricted;
	}
	
	public void setShortSaleRestricted(boolean shortSaleRestricted) {
		// Returns early on an unchanged value so no event fires; the halt, reason, time and limit
		// setters below use the same guard, with Objects.equals handling null for the reference
		// types.
		if (this.shortSaleRestricted == shortSaleRestricted) {
			return;
		}
		final ChangeEvent event = willTrigger(Property.shortSaleRestricted, this.shortSaleRestricted, shortSaleRestricted);
		this.shortSaleRestricted = shortSaleRestricted;
		trigger(event);
	}

	@JsProperty
	public boolean isTradingHalted() {
		return tradingHalted;
	}
	
	public void setTradingHalted(boolean tradingHalted) {
		if (this.tradingHalted == tradingHalted) {
			return;
		}
		final ChangeEvent event = willTrigger(Property.tradingHalted, this.tradingHalted, tradingHalted);
		this.tradingHalted = tradingHalted;
		trigger(event);
	}
	
	public String getTradingHaltedReason() {
		return tradingHaltedReason;
	}
	
	public void setTradingHaltedReason(String tradingHaltedReason) {
		if (Objects.equals(this.tradingHaltedReason, tradingHaltedReason)) {
			return;
		}
		final ChangeEvent event = willTrigger(Property.tradingHaltedReason, this.tradingHaltedReason, tradingHaltedReason);
		this.tradingHaltedReason = tradingHaltedReason;
		trigger(event);
	}
	
	public Date getTradingHaltedStartAt() {
		return tradingHaltedStartAt;
	}
	
	public void setTradingHaltedStartAt(Date tradingHaltedStartAt) {
		if (Objects.equals(this.tradingHaltedStartAt, tradingHaltedStartAt)) {
			return;
		}
		final ChangeEvent event = willTrigger(Property.tradingHaltedStartAt, this.tradingHaltedStartAt, tradingHaltedStartAt);
		this.tradingHaltedStartAt = tradingHaltedStartAt;
		trigger(event);
	}
	
	public Date getTradingHaltedEndAt() {
		return tradingHaltedEndAt;
	}
	
	public void setTradingHaltedEndAt(Date tradingHaltedEndAt) {
		if (Objects.equals(this.tradingHaltedEndAt, tradingHaltedEndAt)) {
			return;
		}
		final ChangeEvent event = willTrigger(Property.tradingHaltedEndAt, this.tradingHaltedEndAt, tradingHaltedEndAt);
		this.tradingHaltedEndAt = tradingHaltedEndAt;
		trigger(event);
	}

	public double getHighLimitPrice() {
		return highLimitPrice;
	}
	
	public void setHighLimitPrice(double highLimitPrice) {
		// NaN never equals itself, so passing NaN when the field already holds NaN still goes on
		// to raise an event.
		if (this.highLimitPrice == highLimitPrice) {
			return;
		}
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.highLimitPrice, this.highLimitPrice, highLimitPrice);
		this.highLimitPrice = highLimitPrice;
		trigger(event);
	}
	
	public double getLowLimitPrice() {
		return lowLimitPrice;
	}
	
	public void setLowLimitPrice(double lowLimitPrice) {
		if (this.lowLimitPrice == lowLimitPrice) {
			return;
		}
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.lowLimitPrice, this.lowLimitPrice, lowLimitPrice);
		this.lowLimitPrice = lowLimitPrice;
		trigger(event);
	}

	public double getYearHigh() {
		return yearHigh;
	}

	public void setYearHigh(double yearHigh) {
		// Unlike the guarded setters, this calls willTrigger even when the value is unchanged; any
		// filtering of no-op changes is left to willTrigger.
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.yearHigh, this.yearHigh, yearHigh);
		this.yearHigh = yearHigh;
		trigger(event);
	}

	public double getYearLow() {
		return yearLow;
	}

	public void setYearLow(double yearLow) {
		@SuppressWarnings("boxing") final ChangeEvent event = willTrigger(Property.yearLow, this.yearLow, yearLow);
		this.yearLow = yearLow;
		trigger(event);
	}
}
