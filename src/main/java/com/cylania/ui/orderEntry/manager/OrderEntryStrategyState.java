/*
 * Keeps an order entry's strategy play in step with its legs. Every structure change runs update
 * immediately, and schedule runs it once more through the async service. update clears the play
 * when the entry has no legs, and otherwise stores whatever the detection service finds for the
 * entry legs.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.Observer;
import com.cylania.strategy.model.StrategyPlay;
import com.cylania.strategy.service.detection.StrategyPlayDetectionService;
import com.cylania.trade.model.OrderEntry;
import com.cylania.ui.orderEntry.StructureChangedEvent;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.AsyncTaskService;

import dagger.Reusable;

import javax.inject.Inject;

import tasty.runloop.ScheduleOnce;

@Reusable
public class OrderEntryStrategyState implements OrderEntryStateUpdater {

	private final StructureChangedTracker structureChangedTracker;
	private final StrategyPlayDetectionService strategyPlayDetectionService;
	private final AsyncTaskService asyncTaskService;
	private final ScheduleOnce scheduleOnce;

	@Inject
	public OrderEntryStrategyState(StructureChangedTracker structureChangedTracker, StrategyPlayDetectionService strategyPlayDetectionService, AsyncTaskService asyncTaskService) {
		this.structureChangedTracker = structureChangedTracker;
		this.strategyPlayDetectionService = strategyPlayDetectionService;
		this.asyncTaskService = asyncTaskService;

		// The scheduled path runs update through the async service, while the observer below calls
		// it directly on each structure event.
		scheduleOnce = asyncTaskService.createScheduleOnce(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});

		structureChangedTracker.addObserver(new Observer<StructureChangedEvent>() {
			@Override
			public void observe(StructureChangedEvent event) {
				update();
			}
		});
	}

	@Override
	public void schedule() {
		scheduleOnce.schedule();
	}

	@Override
	public void update() {
		final OrderEntry orderEntry = structureChangedTracker.getOrderEntry();
		// With no entry there is nothing to tag, so nothing changes.
		if (null == orderEntry) {
			return;
		}

		// Emptiness is checked on getLegs, while detection reads getEntryLegs.
		if (orderEntry.getLegs().isEmpty()) {
			orderEntry.setStrategyPlay(null);
			return;
		}

		StrategyPlay play = strategyPlayDetectionService.detect(orderEntry.getEntryLegs());
		// The detector's result is stored as is, including null.
		orderEntry.setStrategyPlay(play);
	}

}
