/*
 * Steps an order price up or down by delegating to the current PriceStepConfig, passing a flag
 * that says whether the order being built is complex. The config is pulled through a supplier on
 * every step, and the legs come from the structure tracker's current order entry. Both therefore
 * reflect state at the moment of the call rather than at construction.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.ui.orderEntry.StructureChangedTracker;

import dagger.Reusable;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import javax.inject.Inject;

@Reusable
public class OrderEntryPriceStepHelper {
	private final StructureChangedTracker structureChangedTracker;

	private final Supplier<PriceStepConfig> priceStepConfigSupplier;

	@Inject
	public OrderEntryPriceStepHelper(
			OrderEntryPricingState orderEntryPricingState,
			StructureChangedTracker structureChangedTracker) {

		// The lambda defers getPriceStepConfig until a step is actually made, so a config that the
		// pricing state replaces later is still picked up.
		this(() -> orderEntryPricingState.getPriceStepConfig(),
				structureChangedTracker);
	}

	public OrderEntryPriceStepHelper(Supplier<PriceStepConfig> priceStepConfigSupplier,
			StructureChangedTracker structureChangedTracker) {

		this.priceStepConfigSupplier = priceStepConfigSupplier;
		this.structureChangedTracker = structureChangedTracker;
	}

	/**
	 * When no order entry exists yet, an empty leg list is used in its place.
	 */
	private Collection<OrderEntryLeg> getLegs() {
		OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
		if (null == orderEntry) {
			return Collections.emptyList();
		}
		return orderEntry.getLegs();
	}

	public double increment(double currentVal) {
		return increment(currentVal, isComplexOrder());
	}

	private double increment(double currentVal, boolean isComplex) {
		var priceStepConfig = priceStepConfigSupplier.get();
		return priceStepConfig.increment(currentVal, isComplex);
	}

	public double decrement(double currentVal) {
		return decrement(currentVal, isComplexOrder());
	}

	private double decrement(double currentVal, boolean isComplex) {
		var priceStepConfig = priceStepConfigSupplier.get();
		return priceStepConfig.decrement(currentVal, isComplex);
	}

	/**
	 * An order counts as complex when it has an underlying leg or more than one option leg. For
	 * example, a single option leg is not complex, while two option legs, or one option leg plus
	 * an underlying leg, are.
	 */
	private boolean isComplexOrder() {
		Collection<OrderEntryLeg> legs = getLegs();
		return SecurityEntriesUtil.hasUnderlyingEntry(legs) ||
				SecurityEntriesUtil.getOptionEntries(legs).size() > 1;
	}
}
