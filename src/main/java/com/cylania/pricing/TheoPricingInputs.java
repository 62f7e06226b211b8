/*
 * Looks up the theoretical pricing input for each position entry and uses it to value entries and
 * build gain/cost equations. Inputs are keyed either by expiration date, so that all options of
 * one expiration share an input, or by the contract's Security. The static factories build that
 * map and keep only the first input for a duplicate key. Each implementation sorts the map's
 * values once, at construction. The default methods use only getTheoInput and getSortedTheoInputs.
 * Underlying-like entries are valued straight from the underlying price and need no input.
 */
package com.cylania.pricing;

import androidx.annotation.Nullable;

import com.cylania.math.util.Equation;
import com.cylania.math.util.GainCostBuilderEquation;
import com.cylania.text.SecurityFormatter;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityComparators;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.trade.util.OptionUtil;
import com.cylania.util.DateFormatter;
import com.cylania.util.DateHelper;
import com.tastyworks.optiontheoretical.OptionPricingDetailedResult;
import com.tastyworks.optiontheoretical.OptionPricingMathModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tasty.common.Percent;
import tasty.common.Quantity;

public interface TheoPricingInputs {

	/**
	 * Has no inputs at all, so isEmpty is true, calcTotalTheoValue returns NaN for every
	 * non-underlying entry, and createEquation keeps only the underlying-like entries.
	 */
	TheoPricingInputs EMPTY_INPUTS = new TheoPricingInputs() {
		@Override
		public String toKeyDescription(TheoPricingInput theoInput) {
			return "";
		}

		@Nullable
		@Override
		public TheoPricingInput getTheoInput(SecurityEntry securityEntry) {
			return null;
		}

		@Nullable
		@Override
		public TheoPricingInput getTheoInputByLookupKey(final Object lookupKey) {
			return null;
		}

		@Override
		public List<TheoPricingInput> getSortedTheoInputs() {
			return Collections.emptyList();
		}

		@Override
		public Object toLookupKey(SecurityEntry entry) {
			return null;
		}

	};

	String toKeyDescription(TheoPricingInput theoInput);

	@Nullable
	TheoPricingInput getTheoInput(SecurityEntry securityEntry);

	@Nullable
	TheoPricingInput getTheoInputByLookupKey(final Object lookupKey);

	List<TheoPricingInput> getSortedTheoInputs();

	/**
	 * The key returned here is the one getTheoInputByLookupKey expects: a Date in PerExpiration
	 * and a Security in PerContract.
	 */
	Object toLookupKey(SecurityEntry entry);

	default boolean isEmpty() {
		return getSortedTheoInputs().isEmpty();
	}

	/**
	 * Mutates each shared input in place, so every entry mapped to that input is re-evaluated at
	 * the new date.
	 */
	default void setEvaluateAt(Date evaluateAt) {
		for (TheoPricingInput theoPricingInput : getSortedTheoInputs()) {
			theoPricingInput.setEvaluateAt(evaluateAt);
		}
	}

	/**
	 * An underlying-like entry is worth price × deliverable quantity × notional multiplier; for
	 * example, 50 × 100 shares × 1 gives 5000. Any other entry is worth the model's theoretical
	 * price times the input's quantity-and-multiplier factor.
	 */
	default double calcTotalTheoValue(final OptionPricingMathModel model, final double underlyingPrice,
									  final SecurityEntry entry) {
		if (entry.isUnderlyingLike()) {
			return underlyingPrice * entry.getDeliverableQuantity().multiply(FuturesContract.lookupNotionalMultiplier(entry.getSecurity())).toDouble();
		}

		// A non-underlying entry with no input has no theoretical value, so NaN is returned.
		TheoPricingInput theoPricingInput = getTheoInput(entry);
		if (null == theoPricingInput) return Double.NaN;
		final double quantity = theoPricingInput.toDeliverableQuantityNotionalMultiplier(entry);
		final OptionPricingDetailedResult detailedResult = theoPricingInput.calcTheoPriceResult(model, underlyingPrice, entry);
		// A failed pricing result gives 0, not NaN, so calcTotalTheoCost still builds a cost for
		// it instead of returning null.
		if (null == detailedResult) return 0;
		return detailedResult.theoreticalPrice * quantity;
	}

	/**
	 * Returns null only when calcTotalTheoValue gave NaN, which happens when a non-underlying
	 * entry has no input.
	 */
	default Cost calcTotalTheoCost(final OptionPricingMathModel model, final double underlyingPrice,
								   final SecurityEntry entry) {
		final double theoValue = calcTotalTheoValue(model, underlyingPrice, entry);
		if (Double.isNaN(theoValue)) return null;
		return TheoPricingInput.toOppositeCost(entry, theoValue);
	}

	/**
	 * Underlying-like entries become stock equations that use the given notional multiplier and
	 * the entry's cost effect. Option entries with no input, or with no equation from their input,
	 * are left out of the total without notice. The remaining equations are then combined with
	 * initialCost.
	 */
	default Equation createEquation(final OptionPricingMathModel model, Cost initialCost,
									final Collection<? extends SecurityEntry> entries, Quantity notionalMultiplier) {
		final List<GainCostBuilderEquation> equations = new ArrayList<>(entries.size());
		for (SecurityEntry entry : entries) {
			if (entry.isUnderlyingLike()) {
				equations.add(GainCostBuilderEquation.convert(new TheoPricingInput.StockEquation(entry, notionalMultiplier), entry.getCostEffect()));
				continue;
			}

			final TheoPricingInput theoInput = getTheoInput(entry);
			if (null == theoInput) continue;
			GainCostBuilderEquation entryEquation = theoInput.toTheoValueGainCostEquation(model, entry);
			if (null != entryEquation) equations.add(entryEquation);
		}

		return Equation.convertForTotal(equations, initialCost);
	}

	static TheoPricingInputs singleton(Date expirationDate, TheoPricingInput input) {
		return forExpirations(Collections.singletonMap(expirationDate, input));
	}
	/**
	 * All built inputs share the same evaluation date, interest rate and underlying quote. When
	 * two expirations have the same date, the first one in the list is used.
	 */
	static TheoPricingInputs forExpirations(final Date evaluateAt, final Percent interestRate, final UnderlyingQuote underlyingQuote,
											final List<OptionExpiration> expirations) {
		final Map<Date, TheoPricingInput> inputs = new HashMap<>(expirations.size());
		for (OptionExpiration expiration : expirations) {
			Date key = expiration.getDate();
			if (inputs.containsKey(key)) continue;

			TheoPricingInput input = TheoPricingInput.bindToOptionExpiration(evaluateAt, interestRate,
					underlyingQuote, expiration);
			inputs.put(key, input);
		}

		return forExpirations(inputs);
	}

	static TheoPricingInputs forExpirations(final Map<Date, TheoPricingInput> entries) {
		return new PerExpiration(entries);
	}

	/**
	 * Entries without a quote in optionQuotes get no input, so calcTotalTheoValue later returns
	 * NaN for them. Each input takes its dividend yield from the underlying quote.
	 */
	static TheoPricingInputs forContracts(final Date evaluateAt, final Percent interestRate,
										  final UnderlyingQuote underlyingQuote, final Map<Security, OptionQuote> optionQuotes,
										  final Collection<? extends SecurityEntry> securityEntries) {
		final Map<Security, TheoPricingInput> inputs = new HashMap<>(securityEntries.size());
		for (SecurityEntry positionEntry : securityEntries) {
			Security security = positionEntry.getSecurity();
			if (inputs.containsKey(security)) continue;

			final OptionQuote optionQuote = optionQuotes.get(security);
			if (null == optionQuote) continue;

			TheoPricingInput input = TheoPricingInput.bindToQuote(evaluateAt, interestRate, optionQuote,
					underlyingQuote.getDividendYield());
			inputs.put(security, input);
		}

		return forContracts(inputs);
	}

	static TheoPricingInputs forContracts(final Map<Security, TheoPricingInput> entries) {
		return new PerContract(entries);
	}

	class PerExpiration implements TheoPricingInputs {

		/**
		 * The sorted list is a snapshot taken when the object is built, so later changes to the
		 * map do not reach it.
		 */
		private static final Comparator<TheoPricingInput> COMPARING = Comparator.comparing(TheoPricingInput::getExpirationDate);

		private final Map<Date, TheoPricingInput> map;
		private final List<TheoPricingInput> sorted;

		public PerExpiration(final Map<Date, TheoPricingInput> map) {
			this.map = map;
			List<TheoPricingInput> sorted = new ArrayList<>(map.values());
			Collections.sort(sorted, COMPARING);
			this.sorted = Collections.unmodifiableList(sorted);
		}

		@Override
		public String toKeyDescription(TheoPricingInput theoInput) {
			final Date expirationDate = theoInput.getExpirationDate();
			// The day count in parentheses uses the current wall-clock time, not the evaluateAt
			// date set on the inputs. The expiration's AM flag is passed on to the day count.
			boolean am = DateHelper.withDate(expirationDate).isAm();
			return new StringBuilder()
					.append(DateFormatter.SHORT_MONTH_DAY_YEAR.format(expirationDate))
					.append(" (").append(OptionUtil.daysToExpiration(System.currentTimeMillis(), expirationDate, am)).append(')')
					.toString();
		}

		@Nullable
		@Override
		public TheoPricingInput getTheoInput(SecurityEntry securityEntry) {
			return map.get(securityEntry.getExpirationDate());
		}

		@Nullable
		@Override
		public TheoPricingInput getTheoInputByLookupKey(final Object lookupKey) {
			return map.get(lookupKey);
		}

		@Override
		public List<TheoPricingInput> getSortedTheoInputs() {
			return sorted;
		}

		@Override
		public Object toLookupKey(SecurityEntry entry) {
			return entry.getExpirationDate();
		}
	}

	class PerContract implements TheoPricingInputs {

		/**
		 * Casts each lookup key to Security, so every input in this map must carry a Security key
		 * or sorting throws ClassCastException.
		 */
		private static final Comparator<TheoPricingInput> COMPARING = (left, right) -> SecurityComparators.DEFAULT.compare((Security) left.getLookupKey(), (Security) right.getLookupKey());

		private final Map<Security, TheoPricingInput> map;
		private final List<TheoPricingInput> sorted;

		public PerContract(final Map<Security, TheoPricingInput> map) {
			this.map = map;
			List<TheoPricingInput> sorted = new ArrayList<>(map.values());
			Collections.sort(sorted, COMPARING);
			this.sorted = Collections.unmodifiableList(sorted);
		}

		@Override
		public String toKeyDescription(TheoPricingInput theoPricingInput) {
			Security security = (Security) theoPricingInput.getLookupKey();
			return new StringBuilder()
					.append(SecurityFormatter.expirationDate(theoPricingInput.getExpirationDate()))
					.append(' ').append(SecurityFormatter.strikePrice(security))
					.append(' ').append(SecurityFormatter.callOrPutShort(security))
					.toString();
		}

		@Nullable
		@Override
		public TheoPricingInput getTheoInput(SecurityEntry securityEntry) {
			return map.get(securityEntry.getSecurity());
		}

		@Nullable
		@Override
		public TheoPricingInput getTheoInputByLookupKey(final Object lookupKey) {
			return map.get(lookupKey);
		}

		@Override
		public List<TheoPricingInput> getSortedTheoInputs() {
			return sorted;
		}

		@Override
		public Object toLookupKey(SecurityEntry entry) {
			return entry.getSecurity();
		}
	}

}
