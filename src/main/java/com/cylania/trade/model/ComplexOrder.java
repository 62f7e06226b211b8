/*
 * Holds the shared state of a complex order: its type, an optional trigger order and a ratio-price
 * condition made of a threshold, a comparator and a notional flag. Subclasses supply the member
 * orders through getOrders. Each setter reports its change by calling willTrigger with the old and
 * new values before assigning, and trigger afterward, keyed by the Property enum.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.util.RequestState;

import java.util.List;

public abstract class ComplexOrder<T extends BouleObject & Order> extends RequestState {
	/**
	 * Event keys; the notional flag fires under ratioPriceIncludeNotional, not under its field's
	 * name.
	 */
	enum Property implements Key {
		type,
		triggerOrder,
		ratioPriceThreshold,
		ratioPriceComparator,
		ratioPriceIncludeNotional
		;
	}

	private ComplexOrderType type;
	private T triggerOrder;
	private double ratioPriceThreshold;
	private ConditionalOrderComparator ratioPriceComparator;
	private boolean ratioPriceIsThresholdBasedOnNotional;

	public ComplexOrderType getType() {
		return type;
	}

	public void setType(ComplexOrderType type) {
		// Setting the same type again returns before any event is raised.
		if(this.type == type) {
			return;
		}
		ChangeEvent event = willTrigger(Property.type, this.type, type);
		this.type = type;
		trigger(event);
	}

	public T getTriggerOrder() {
		return triggerOrder;
	}

	public boolean hasTriggerOrder() {
		return triggerOrder != null;
	}

	public void setTriggerOrder(T triggerOrder) {
		// Compared by reference, so an equal but distinct order still fires a change.
		if(this.triggerOrder == triggerOrder) {
			return;
		}
		ChangeEvent event = willTrigger(Property.triggerOrder, this.triggerOrder, triggerOrder);
		this.triggerOrder = triggerOrder;
		trigger(event);
	}

	public abstract List<T> getOrders();

	public double getRatioPriceThreshold() {
		return ratioPriceThreshold;
	}

	public void setRatioPriceThreshold(double ratioPriceThreshold) {
		// No equality check here: the threshold and comparator setters fire an event even when the
		// value is unchanged.
		ChangeEvent event = willTrigger(Property.ratioPriceThreshold, this.ratioPriceThreshold, ratioPriceThreshold);
		this.ratioPriceThreshold = ratioPriceThreshold;
		trigger(event);
	}

	public ConditionalOrderComparator getRatioPriceComparator() {
		return ratioPriceComparator;
	}

	public void setRatioPriceComparator(ConditionalOrderComparator ratioPriceComparator) {
		ChangeEvent event = willTrigger(Property.ratioPriceComparator, this.ratioPriceComparator, ratioPriceComparator);
		this.ratioPriceComparator = ratioPriceComparator;
		trigger(event);
	}

	public boolean getRatioPriceIsThresholdBasedOnNotional() {
		return ratioPriceIsThresholdBasedOnNotional;
	}

	public void setRatioPriceIsThresholdBasedOnNotional(boolean ratioPriceIsThresholdBasedOnNotional) {
		if(this.ratioPriceIsThresholdBasedOnNotional == ratioPriceIsThresholdBasedOnNotional) {
			return;
		}
		ChangeEvent event = willTrigger(Property.ratioPriceIncludeNotional, this.ratioPriceIsThresholdBasedOnNotional, ratioPriceIsThresholdBasedOnNotional);
		this.ratioPriceIsThresholdBasedOnNotional = ratioPriceIsThresholdBasedOnNotional;
		trigger(event);
	}
}
