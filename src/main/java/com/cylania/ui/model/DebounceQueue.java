package com.cylania.ui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import tasty.common.util.CollectionUtil;
import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;

/**
 * Adds items to a unique queue while debounced.  Flushes the queue on debounce.
 * Implementation is not thread safe.
 *
 * @param <T> The queue type.
 */
public class DebounceQueue<T> {
	/**
	 * Not thread safe; a set so an item queued twice before a flush is delivered once.
	 */
	private Set<T> queue;
	private final Debounce debounce;
	private final int queueSize;
	private final Consumer<Collection<T>> onScheduled;
	/**
	 * While paused, items keep queuing and the flush waits for resume.
	 */
	private boolean paused;
	
	public DebounceQueue(RunLoop runLoop, int queueSize, long delay, Consumer<Collection<T>> onScheduled) {
		super();
		// queueSize is only the set's initial capacity; more items than that can still be queued.
		this.queue = new HashSet<>(queueSize);
		this.queueSize = queueSize;
		this.onScheduled = onScheduled;
		this.debounce = runLoop.debounce(delay, (Runnable) this::handleDebounce);
	}
	
	public void add(Collection<? extends T> items) {
		if (CollectionUtil.isEmpty(items)) {
			return;
		}
		
		boolean added = false;
		for (T symbol : items) {
			// Null items are skipped, and a batch with only nulls does not schedule a flush.
			if (null != symbol) {
				queue.add(symbol);
				added = true;
			}
		}
		
		if (added) {
			debounce.schedule();
		}
	}
	
	public void pause() {
		paused = true;
	}
	
	/**
	 * Schedules a flush of what was queued while paused.
	 */
	public void resume() {
		paused = false;
		if (!queue.isEmpty()) {
			debounce.schedule();
		}
	}
	
	private void handleDebounce() {
		if (paused) {
			return;
		}
		// Snapshot then clear, so the consumer gets a list later adds cannot change; items added
		// from the callback start the next batch.
		List<T> copy = new ArrayList<>(queue);
		queue.clear();
		onScheduled.accept(copy);
	}

	Set<T> getQueue() {
		return queue;
	}
}
