/*
 * Keeps one flat array holding the legs of every order status in a source array, and keeps it
 * current as statuses come and go and as each status's own legs change. When statuses arrive it
 * attaches a before-change and an after-change observer to each status's leg map and copies that
 * map's legs in. When statuses leave it detaches both observers and removes their legs.
 */
package com.cylania.ui.model;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Observer;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxy;
import com.cylania.util.ArrayProxyMap;

import java.util.List;

public class FlattenedOrderStatusLegsAdapter {
	private final ArrayProxy<OrderStatusLeg> combinedOrderStatusLegs = new ArrayProxy<>();
	private final BouleArrayObserver<OrderStatus> orderStatusesTracker;
	
	public FlattenedOrderStatusLegsAdapter() {
		this.orderStatusesTracker = new BouleArrayObserver<OrderStatus>(new BouleArrayObserver.Callback<OrderStatus>() {
			@Override
			public void removedItems(List<OrderStatus> items, int startIndex, int endIndex) {
				// Detaches the same observer instances that addOrderStatuses attached, so the
				// departed status no longer pushes leg changes into the flat array.
				for (OrderStatus status : items) {
					ArrayProxyMap<Security, OrderStatusLeg> orderStatusLegs = status.getOrderStatusLegs();
					orderStatusLegs.removeArrayBeforeObserver(beforeLegsChanged);
					orderStatusLegs.removeArrayObserver(afterLegsChanged);

					combinedOrderStatusLegs.removeAll(orderStatusLegs);
				}
			}
			
			@Override
			public void addedItems(List<OrderStatus> items, int startIndex, int endIndex) {
				addOrderStatuses(items);
			}
		});
	}
	
	/**
	 * Registered as each leg map's before-change observer; it removes the event's removed legs
	 * from the flat array.
	 */
	private final Observer<ArrayEvent<OrderStatusLeg>> beforeLegsChanged = (event) -> {
		// Delete the items that have been removed
		for (OrderStatusLeg leg : event.toRemovedIterable()) {
			combinedOrderStatusLegs.remove(leg);
		}
	};
	
	/**
	 * Registered as the after-change observer; it appends each added leg, so the flat array's
	 * order follows arrival order rather than the order within each status.
	 */
	private final Observer<ArrayEvent<OrderStatusLeg>> afterLegsChanged = (event) -> {
		// Add the added items
		for (OrderStatusLeg leg : event.toAddedIterable()) {
			combinedOrderStatusLegs.add(leg);
		}
	};
	
	/**
	 * Each status adds both observers and then bulk-copies its current legs. Later changes then
	 * reach the flat array only through those observers.
	 */
	protected void addOrderStatuses(List<OrderStatus> items) {
		for (OrderStatus status : items) {
			ArrayProxyMap<Security, OrderStatusLeg> orderStatusLegs = status.getOrderStatusLegs();
			orderStatusLegs.addArrayBeforeObserver(beforeLegsChanged);
			orderStatusLegs.addArrayObserver(afterLegsChanged);
			
			combinedOrderStatusLegs.addAll(orderStatusLegs);
		}
	}

	public void setSource(BouleArray<OrderStatus> source) {
		// Drops the legs collected from the previous source before the new source's statuses are
		// added.
		combinedOrderStatusLegs.clear();
		this.orderStatusesTracker.setSource(source);
		addOrderStatuses(source);
	}
	
	public BouleArray<OrderStatus> getSource() {
		return this.orderStatusesTracker.getSource();
	}

	public BouleArray<OrderStatusLeg> getOrderStatusLegs() {
		return combinedOrderStatusLegs;
	}
}
