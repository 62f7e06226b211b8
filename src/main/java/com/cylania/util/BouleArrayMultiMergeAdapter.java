/*
 * Mirrors any number of BouleArrays into one target: a source's current items are appended when it
 * is added and removed when it is dropped. One shared pair of observers forwards removals and
 * additions item by item. They do not check whether another source holds the same item.
 */
package com.cylania.util;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;

import java.util.ArrayList;
import java.util.List;

public class BouleArrayMultiMergeAdapter<T> implements TearDownable {
	private final List<BouleArray<T>> sources = new ArrayList<>();
	private final BouleArray<T> target;
	private final Observer<ArrayEvent<T>> beforeObserver;
	private final Observer<ArrayEvent<T>> afterObserver;

	public BouleArrayMultiMergeAdapter(BouleArray<T> target) {
		this.target = target;
		beforeObserver = event -> {
			Iterable<T> removed = event.toRemovedIterable();
			for (T t : removed) {
				target.remove(t);
			}
		};
		afterObserver = event -> {
			Iterable<T> added = event.toAddedIterable();
			for (T t : added) {
				target.add(t);
			}
		};
	}

	public void addSource(BouleArray<T> source) {
		setupSource(source);
		sources.add(source);
	}

	private void setupSource(BouleArray<T> source) {
		source.addArrayBeforeObserver(beforeObserver);
		source.addArrayObserver(afterObserver);

		// Target gets what the source holds when it is attached; later changes arrive through the
		// observers.
		target.addAll(source);
	}

	public void removeSource(BouleArray<T> source) {
		tearDownSource(source);
		sources.remove(source);
	}

	private void tearDownSource(BouleArray<T> source) {
		source.removeArrayBeforeObserver(beforeObserver);
		source.removeArrayObserver(afterObserver);

		target.removeAll(source);
	}

	@Override
	public void tearDown() {
		for (BouleArray<T> source : sources) {
			tearDownSource(source);
		}
		sources.clear();
	}
}
