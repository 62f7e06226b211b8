/*
 * Provides ready-made comparators that sort position statistics rows by a single measure, such as
 * a Greek, a gain, a cost or days to expiration. Four generic factories turn a getter into a
 * double, int or Cost comparison and wrap it with the nullsLast helper. Cost columns order debits
 * before credits, except margin requirement, which uses the opposite order. A few columns pass
 * their getter straight to nullsLast, and SECURITY handles null rows itself.
 */
package com.cylania.trade.model;

import static java.util.Comparator.comparingDouble;
import static java.util.Comparator.comparingInt;
import static tasty.common.util.ComparatorUtil.nullsLast;

import com.cylania.trade.position.BouleablePositionStatistics;
import com.cylania.trade.position.PositionStatistics;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

public enum PositionComparators {
	/**
	 * The single constant carries no state; every member of the enum is static.
	 */
	$;
	
	/**
	 * comparingDouble uses Double.compare, so NaN sorts above every other value, including
	 * positive infinity, and -0.0 sorts before 0.0.
	 */
	public static <T extends BouleablePositionStatistics> Comparator<T> forDouble(ToDoubleFunction<T> getter){
		return nullsLast(comparingDouble(getter));
	}
	
	/**
	 * comparingInt uses Integer.compare, so extreme values such as Integer.MIN_VALUE and MAX_VALUE
	 * order correctly instead of overflowing as a subtraction would.
	 */
	public static <T extends BouleablePositionStatistics> Comparator<T> forInt(ToIntFunction<T> getter){
		return nullsLast(comparingInt(getter));
	}
	
	/**
	 * The getter runs on both rows in every comparison and nothing is cached, so a sort of n rows
	 * calls it on the order of n log n times.
	 */
	public static <T extends BouleablePositionStatistics> Comparator<T> forCost(Function<T, Cost> getter){
		return nullsLast(
				(o1, o2) ->
				CostComparators.DEBIT_BEFORE_CREDIT.compare(getter.apply(o1), getter.apply(o2))
				);
	}
	
	/**
	 * Within this enum, only MARGIN_REQUIREMENT uses this reversed credit-before-debit order.
	 */
	public static <T extends BouleablePositionStatistics> Comparator<T> forCostOpposite(Function<T, Cost> getter){
		return nullsLast(
				(o1, o2) ->
				CostComparators.CREDIT_BEFORE_DEBIT.compare(getter.apply(o1), getter.apply(o2))
				);
	}
	
	/**
	 * The method references name PositionStatistics getters, which the compiler accepts because T
	 * is bound to BouleablePositionStatistics, a subtype of PositionStatistics.
	 */
	public static final Comparator<BouleablePositionStatistics> BETA = forDouble(PositionStatistics::getBeta);
	public static final Comparator<BouleablePositionStatistics> BETA_WEIGHTED_DELTA = forDouble(PositionStatistics::getBetaWeightedDeltaNet);
	public static final Comparator<BouleablePositionStatistics> COMMISSIONS = forCost(PositionStatistics::getCommissions);
	public static final Comparator<BouleablePositionStatistics> COST = forCost(PositionStatistics::getCost);
	public static final Comparator<BouleablePositionStatistics> COST_PER_QTY = forCost(PositionStatistics::getCostPerQuantity);
	public static final Comparator<BouleablePositionStatistics> DAY_GAIN = forCost(PositionStatistics::getDayGain);
	/**
	 * This column, and likewise GAIN_CHANGE, POP, REALIZED_DAY_GAIN_DATE and
	 * EXTRINSIC_RATE_OF_RETURN, hands its getter straight to nullsLast, so its values are ordered
	 * by whatever that helper applies to the returned type.
	 */
	public static final Comparator<BouleablePositionStatistics> DAY_GAIN_CHANGE = nullsLast(PositionStatistics::getDayGainChange);
	public static final Comparator<BouleablePositionStatistics> DAY_GAIN_PER_QTY = forCost(PositionStatistics::getDayGainPerQuantity);
	public static final Comparator<BouleablePositionStatistics> DAYS_SINCE_CREATED = forInt(PositionStatistics::getDaysSinceCreated);
	public static final Comparator<BouleablePositionStatistics> DELTA_NET = forDouble(PositionStatistics::getDeltaNet);
	public static final Comparator<BouleablePositionStatistics> DELTA_PER_QTY = forDouble(PositionStatistics::getDeltaPerQuantity);
	public static final Comparator<BouleablePositionStatistics> DAYS_TO_EXPIRATION = forInt(PositionStatistics::getDaysToExpiration);
	public static final Comparator<BouleablePositionStatistics> EXTRINSIC = forCost(PositionStatistics::getExtrinsicValue);
	public static final Comparator<BouleablePositionStatistics> FEES = forCost(PositionStatistics::getFees);
	public static final Comparator<BouleablePositionStatistics> GAMMA_NET = forDouble(PositionStatistics::getGammaNet);
	public static final Comparator<BouleablePositionStatistics> GAMMA_PER_QTY = forDouble(PositionStatistics::getGammaPerQuantity);
	public static final Comparator<BouleablePositionStatistics> GAIN = forCost(PositionStatistics::getGain);
	public static final Comparator<BouleablePositionStatistics> GAIN_CHANGE = nullsLast(PositionStatistics::getGainChange);
	public static final Comparator<BouleablePositionStatistics> GAIN_PER_QTY = forCost(PositionStatistics::getGainPerQuantity);
	public static final Comparator<BouleablePositionStatistics> CURRENT_VALUE_PER_QTY = forCost(PositionStatistics::getCurrentValuePerQuantity);
	/**
	 * Margin requirement is the one Cost column ordered credit before debit.
	 */
	public static final Comparator<BouleablePositionStatistics> MARGIN_REQUIREMENT = forCostOpposite(PositionStatistics::getMarginRequirement);
	public static final Comparator<BouleablePositionStatistics> NET_LIQ = forCost(PositionStatistics::getCurrentValue);
	public static final Comparator<BouleablePositionStatistics> POP = nullsLast(PositionStatistics::getPop);
	public static final Comparator<BouleablePositionStatistics> REALIZED_DAY_GAIN = forCost(PositionStatistics::getRealizedDayGain);
	public static final Comparator<BouleablePositionStatistics> REALIZED_TODAY = forCost(PositionStatistics::getRealizedToday);
	public static final Comparator<BouleablePositionStatistics> REALIZED_GAIN = forCost(PositionStatistics::getRealizedGain);
	public static final Comparator<BouleablePositionStatistics> REALIZED_DAY_GAIN_DATE = nullsLast(PositionStatistics::getRealizedDayGainDate);
	public static final Comparator<BouleablePositionStatistics> THETA_NET = forDouble(PositionStatistics::getThetaNet);
	public static final Comparator<BouleablePositionStatistics> THETA_PER_QTY = forDouble(PositionStatistics::getThetaPerQuantity);
	public static final Comparator<BouleablePositionStatistics> UNREALIZED_DAY_GAIN = forCost(PositionStatistics::getUnrealizedDayGain);
	public static final Comparator<BouleablePositionStatistics> UNREALIZED_YEAR_GAIN = forCost(PositionStatistics::getUnrealizedYearGain);
	public static final Comparator<BouleablePositionStatistics> VEGA_NET = forDouble(PositionStatistics::getVegaNet);
	public static final Comparator<BouleablePositionStatistics> VEGA_PER_QTY = forDouble(PositionStatistics::getVegaPerQuantity);
	/**
	 * Unlike the factory-built comparators, this one handles null rows itself and puts them first:
	 * two nulls, or the same row twice, give 0, and null against a row gives -1.
	 */
	public static final Comparator<BouleablePositionStatistics> SECURITY = (o1, o2) -> {
		if(o1 == o2) return 0;
		if(o1 == null) return -1;
		if(o2 == null) return 1;
		// Non-null rows are ordered by SecurityComparators.DEFAULT applied to their securities.
		return SecurityComparators.DEFAULT.compare(o1.getSecurity(), o2.getSecurity());
	};
	public static final Comparator<BouleablePositionStatistics> YEAR_GAIN = forCost(PositionStatistics::getYearGain);
	public static final Comparator<BouleablePositionStatistics> EXTRINSIC_RATE_OF_RETURN = nullsLast(PositionStatistics::getExtrinsicRateOfReturn);
}
