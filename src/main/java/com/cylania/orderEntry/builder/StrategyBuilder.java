/*
 * Base for the per-strategy builders. Each subclass's build calls createOrderEntry to get an order
 * with the play, order type and time in force set. It then adds legs made by newLegBuilder, and
 * calls reverseLegPositionTypes last when the play is short. isSingleLeg is the hook that changes
 * how the order type is chosen.
 */
package com.cylania.orderEntry.builder;

import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TimeInForce;
import com.cylania.ui.orderEntry.manager.OrderEntryPreferenceHelper;

public abstract class StrategyBuilder {

	public abstract OrderEntry build(OrderEntryContext context);

	/**
	 * Returns an order with no legs yet; subclasses append legs to its list.
	 */
	protected OrderEntry createOrderEntry(OrderEntryContext context) {
	    OrderEntry orderEntry = new OrderEntry();
	    orderEntry.setStrategyPlay(context.getStrategyPlay());

	    OrderEntryPreferenceHelper orderEntryPreferenceHelper = context.getPreferenceHelper();

	    if (isSingleLeg()) {
	        orderEntry.setOrderType(orderEntryPreferenceHelper.getDefaultOrderType());

	    } else {
	        // Multi-leg orders are priced as a net amount: long plays get NET_DEBIT, and any play
	        // that is not long gets NET_CREDIT.
	        orderEntry.setOrderType(context.getStrategyPlay().isLong() ? OrderType.NET_DEBIT : OrderType.NET_CREDIT);
	    }

        // Time in force is taken from preferences for the underlying, whatever the leg count.
        TimeInForce timeInForce = orderEntryPreferenceHelper.getDefaultOrderTimeInForce(context.getUnderlyingSecurity());
        orderEntry.setTimeInForce(timeInForce);

        return orderEntry;
	}

	/**
	 * Flips every leg already added, so it must run after all legs are in place.
	 */
	protected void reverseLegPositionTypes(OrderEntry orderEntry) {
		for (OrderEntryLeg leg : orderEntry.getLegs()) {
			leg.setAction(leg.getAction().getOppositePositionType());
		}
	}

	/**
	 * Overridable factory; every leg is made through it with the same context.
	 */
	protected LegBuilder newLegBuilder(OrderEntryContext context) {
		return new LegBuilder(context);
	}

	/**
	 * Subclasses return true to use the default order type preference.
	 */
	protected boolean isSingleLeg() {
	    return false;
	}
}
