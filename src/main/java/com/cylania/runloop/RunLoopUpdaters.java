package com.cylania.runloop;

import com.cylania.boule.TearDownRegistry;
import com.cylania.boule.TearDownable;

import javax.inject.Inject;

import tasty.runloop.Debounce;
import tasty.runloop.LoopCancellable;
import tasty.runloop.LoopRunnable;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;
import tasty.runloop.Throttle;

/**
 * An easy API for initializing and tracking custom robust run loop updaters. Use this whenever you
 * want an advanced updater that can handle more complicated update requirements.
 */
public class RunLoopUpdaters extends TearDownRegistry {

	/**
	 * Cleared by tearDown. Create methods called after that pass a null run loop to the new loop
	 * runnable.
	 */
	private RunLoop runLoop;


	/**
	 * Create a new set of registered run loop updaters.
	 * 
	 * @param runLoop The run loop to associate actions to.
	 */
	@Inject
	public RunLoopUpdaters(RunLoop runLoop) {
		this.runLoop = runLoop;
	}


	/**
	 * Create a schedule once updater on the run loop.
	 *  
	 * @param runnable The runnable to wrap.
	 * @return A reference to the updater.
	 */
	public RunLoopUpdater createScheduleOnce(Runnable runnable) {
		LoopRunnable loopRunnable = new ScheduleOnce(runLoop, runnable);
		return createUpdater(loopRunnable);
	}


	/**
	 * Create a throttling updater at 30 fps.
	 *  
	 * @param runnable The runnable to wrap.
	 * @return A reference to the updater.
	 */
	public RunLoopUpdater createThrottle30Fps(Runnable runnable) {
		// Long division: 1000 / 30 = 33 ms, truncated from 33.3, so the rate is slightly above 30
		// per second.
		return createThrottle(runnable, 1000L / 30);
	}


	/**
	 * Create a throttling of a specific time limit.
	 *  
	 * @param runnable The runnable to wrap.
	 * @param wait The time in milliseconds until the next event can be scheduled.
	 * @return A reference to the updater.
	 */
	public RunLoopUpdater createThrottle(Runnable runnable, long wait) {
		LoopRunnable loopRunnable = new Throttle(runLoop, wait, runnable);
		return createUpdater(loopRunnable);
	}


	/**
	 * Create a debounce of a specific time limit.
	 *  
	 * @param runnable The runnable to wrap.
	 * @param delay The time in milliseconds until the event will be scheduled.
	 * @return A reference to the updater.
	 */
	public RunLoopUpdater createDebounce(Runnable runnable, long delay) {
		LoopRunnable loopRunnable = new Debounce(runLoop, delay, runnable);
		return createUpdater(loopRunnable);
	}


	/**
	 * Create a {@link RunLoopUpdater} on the run loop to wrap the loop runnable.
	 *  
	 * @param loopRunnable The runnable to wrap.
	 * @return A reference to the new updater.
	 */
	public RunLoopUpdater createUpdater(LoopRunnable loopRunnable) {
		RunLoopUpdater updater = new RunLoopUpdater(loopRunnable);
		// Registration lets this registry's tearDown remove the updater's observers and its loop
		// runnable.
		register(updater);
		return updater;
	}


	/**
	 * Tear down each individual run loop updaters which take care of all the listeners to their
	 * observables and the loops to the run loop.
	 */
	@Override
	public void tearDown() {
		// The run loop is cleared whether or not a registry exists.
		if (null != registry) {
			super.tearDown();
		}
		this.runLoop = null;
	}


	/**
	 * Cancel this entire list of updaters and make sure that nothing is scheduled in the event loop.
	 */
	public void cancel() {
		for (TearDownable tearDownable : registry) {
			// The cast assumes every registered entry implements LoopCancellable. Any other entry
			// throws ClassCastException. Entries already torn down ignore cancel.
			LoopCancellable cancellable = (LoopCancellable) tearDownable;
			cancellable.cancel();
		}
	}
}
