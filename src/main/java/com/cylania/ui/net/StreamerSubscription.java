/*
 * Holds the listeners for one stream subscription and delivers each message to all of them.
 */
package com.cylania.ui.net;

import com.cylania.mapping.SourceHelper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

public class StreamerSubscription {
	private final Deque<Consumer<SourceHelper>> listeners = new ArrayDeque<Consumer<SourceHelper>>();
	
	public Consumer<SourceHelper> addListener(Consumer<SourceHelper> listener) {
		listeners.add(listener);
		return listener;
	}
	
	public boolean removeListener(Consumer<SourceHelper> listener) {
		// Removes only the first occurrence. A listener added twice fires twice per message until
		// it is removed twice.
		return listeners.remove(listener);
	}
	
	public void fire(SourceHelper message) {
		// Listeners run in the order they were added.
		for (Consumer<SourceHelper> consumer : listeners) {
			consumer.accept(message);
		}
	}
}
