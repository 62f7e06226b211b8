/*
 * Builds a single-leg order for the underlying security itself, using the default underlying
 * quantity, or returns null when the underlying is not tradeable.
 */
package com.cylania.orderEntry.builder;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderEntry;

import tasty.common.Quantity;

public class StockBuilder extends StrategyBuilder {

	@Override
	public OrderEntry build(OrderEntryContext context) {
		// Callers must handle a null result here.
		if (!context.isTradeable()) {
			return null;
		}

		OrderEntry orderEntry = createOrderEntry(context);
		// Only STOCK_LONG buys; every other play given to this builder sells to open.
		Action action = context.getStrategyPlay() == StrategyPlay.STOCK_LONG ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN;
		Quantity quantity = context.getDefaultUnderlyingQuantity();

		orderEntry.getLegs().add(
				newLegBuilder(context)
					.withSecurity(context.getUnderlyingSecurity())
					.withAction(action)
					.withQuantity(quantity)
					.build()
				);
		return orderEntry;
	}

	/**
	 * Makes createOrderEntry use the preferred default order type instead of net debit or credit.
	 */
	@Override
	protected boolean isSingleLeg() {
		return true;
	}
}
