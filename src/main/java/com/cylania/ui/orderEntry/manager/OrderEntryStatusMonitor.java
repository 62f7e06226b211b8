/*
 * After an order is sent and its request has loaded, schedules a delayed check on the run loop
 * that looks up the order's status in the account and reports it to OrderStatusesMonitor as
 * pending. If a WORKING status for that order arrives first, the observer cancels and tears down
 * the scheduled check. The pendingOrders map, keyed by order id, is the state shared between the
 * scheduling path and the WORKING observer.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.Observer;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusState;
import com.cylania.ui.manager.OrderStatusesMonitor;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import tasty.runloop.LoopCancellable;
import tasty.runloop.RunLoop;

@Reusable
public class OrderEntryStatusMonitor {

	/**
	 * Delay used by the injected constructor, passed to runLoop.later as delayMilliseconds.
	 */
	private static final int DEFAULT_DELAY = 500;
	private final OrderStatusesMonitor orderStatusesMonitor;
	private final RunLoop runLoop;
	/**
	 * Maps an order id to its scheduled check; the WORKING observer removes entries by order
	 * number, so cancellation only happens when that number equals the id used at send time.
	 */
	private final Map<String, LoopCancellable> pendingOrders = new HashMap<>();
	private final int delayMilliseconds;

	@Inject
	public OrderEntryStatusMonitor(OrderStatusesMonitor orderStatusesMonitor, RunLoop runLoop) {
		this(orderStatusesMonitor, runLoop, DEFAULT_DELAY);
	}

	public OrderEntryStatusMonitor(OrderStatusesMonitor orderStatusesMonitor, RunLoop runLoop, int delayMilliseconds) {
		this.orderStatusesMonitor = orderStatusesMonitor;
		this.runLoop = runLoop;
		this.delayMilliseconds = delayMilliseconds;

		// Field initializers run before the constructor body, so orderWorkingObserver is already
		// assigned when it is registered here.
		orderStatusesMonitor.addObserver(OrderStatusState.WORKING, orderWorkingObserver);
	}

	private final Observer<OrderStatusesMonitor.StatusEvent> orderWorkingObserver = new Observer<OrderStatusesMonitor.StatusEvent>() {
		@Override
		public void observe(OrderStatusesMonitor.StatusEvent event) {
			// Removing before cancelling means a later scheduled run finds no entry for this
			// order.
			LoopCancellable cancellable = pendingOrders.remove(event.getOrderStatus().getOrderNumber());
			if (null != cancellable) {
				cancellable.cancel();
				cancellable.tearDown();
			}
		}
	};

	public void orderSent(OrderEntry orderEntry, Account account) {
		orderEntry.addCompleteListener(new RequestState.CompleteListener() {
			@Override
			public void onComplete(RequestState state) {
				// Only a loaded request schedules the check; other completed states schedule
				// nothing.
				if (state.isLoaded()) {
					onSendOrderComplete(orderEntry, account);
				}
			}
		});
	}

	private void onSendOrderComplete(OrderEntry orderEntry, Account account) {
		Runnable statusChecker = new Runnable() {
			@Override
			public void run() {
				// The check drops its own map entry when it runs, so the map does not keep
				// finished orders.
				LoopCancellable cancellable = pendingOrders.remove(orderEntry.getOrderId());
				if (null != cancellable) {
					cancellable.cancel();
					cancellable.tearDown();
				}

				OrderStatus orderStatus = account.getOrderStatuses().findByKey(orderEntry.getOrderId());
				// If the account has no status for this id yet, nothing is reported.
				if (null != orderStatus) {
					orderStatusesMonitor.notifyOfPending(orderStatus);
				}
			}
		};

		LoopCancellable cancellable = runLoop.later(delayMilliseconds, statusChecker);
		// A second send with the same id replaces the map entry, leaving the earlier check
		// scheduled but no longer reachable through the map.
		pendingOrders.put(orderEntry.getOrderId(), cancellable);
	}
}
