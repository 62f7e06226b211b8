/*
 * Keeps target filled with the union of two observed BouleArrays. Primary items are inserted at
 * the front and secondary items appended at the end; an item held by both is kept once, at the
 * front. Before-change observers remove items leaving a source unless the other source still holds
 * them, and after-change observers add new items. Setting a source detaches and clears the old one
 * before attaching and adding the new one.
 */
package com.cylania.util;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;

public class BouleArrayMergeAdapter<T> implements TearDownable {

	private final BouleArray<T> target;
	private BouleArray<T> primarySource;
	private BouleArray<T> secondarySource;
	private final Observer<ArrayEvent<T>> beforePrimaryObserver;
	private final Observer<ArrayEvent<T>> afterPrimaryObserver;
	private final Observer<ArrayEvent<T>> beforeSecondaryObserver;
	private final Observer<ArrayEvent<T>> afterSecondaryObserver;

	public BouleArrayMergeAdapter(BouleArray<T> target) {
		this.target = target;
		// Held in fields so the same observer instances are used when adding and when removing.
		beforePrimaryObserver = this::beforePrimaryChange;
		afterPrimaryObserver = this::afterPrimaryChange;
		beforeSecondaryObserver = this::beforeSecondaryChange;
		afterSecondaryObserver = this::afterSecondaryChange;
	}

	public BouleArray<T> getPrimarySource() {
		return primarySource;
	}

	public BouleArray<T> getSecondarySource() {
		return secondarySource;
	}

	public void setPrimarySource(BouleArray<T> primarySource) {
		if (null != this.primarySource) {
			this.primarySource.removeArrayBeforeObserver(beforePrimaryObserver);
			this.primarySource.removeArrayObserver(afterPrimaryObserver);
			for (T object : this.primarySource) {
				removePrimary(object);
			}
		}
		this.primarySource = primarySource;
		if (null != primarySource) {
			primarySource.addArrayBeforeObserver(beforePrimaryObserver);
			primarySource.addArrayObserver(afterPrimaryObserver);
			// Each item goes to index 0, which reverses order: primary [a, b, c] leaves c, b, a at
			// the front of target.
			for (T object : primarySource) {
				addPrimary(object);
			}
		}
		this.primarySource = primarySource;
	}

	public void setSecondarySource(BouleArray<T> secondarySource) {
		if (null != this.secondarySource) {
			this.secondarySource.removeArrayBeforeObserver(beforeSecondaryObserver);
			this.secondarySource.removeArrayObserver(afterSecondaryObserver);
			for (T object : this.secondarySource) {
				removeSecondary(object);
			}
		}
		this.secondarySource = secondarySource;
		if (null != secondarySource) {
			secondarySource.addArrayBeforeObserver(beforeSecondaryObserver);
			secondarySource.addArrayObserver(afterSecondaryObserver);
			for (T object : secondarySource) {
				addSecondary(object);
			}
		}
	}

	private void beforePrimaryChange(ArrayEvent<T> event) {
		for (T object : event.toRemovedIterable()) {
			removePrimary(object);
		}
	}

	private void removePrimary(T object) {
		if (null == secondarySource || !secondarySource.contains(object)) {
			target.remove(object);
		}
	}

	private void afterPrimaryChange(ArrayEvent<T> event) {
		for (T object : event.toAddedIterable()) {
			addPrimary(object);
		}
	}

	private void addPrimary(T object) {
		// An item also in the secondary source is already in target, so it is removed first and
		// moved to the front instead of added twice.
		if (null != secondarySource && secondarySource.contains(object)) {
			target.remove(object);
		}
		target.add(0, object);
	}

	private void beforeSecondaryChange(ArrayEvent<T> event) {
		for (T object : event.toRemovedIterable()) {
			removeSecondary(object);
		}
	}

	private void removeSecondary(T object) {
		if (null == primarySource || !primarySource.contains(object)) {
			target.remove(object);
		}
	}

	private void afterSecondaryChange(ArrayEvent<T> event) {
		for (T object : event.toAddedIterable()) {
			addSecondary(object);
		}
	}

	private void addSecondary(T status) {
		// Items in the primary source already sit at the front of target, so they are not appended
		// again.
		if (null == primarySource || !primarySource.contains(status)) {
			target.add(status);
		}
	}

	@Override
	public void tearDown() {
		// Secondary first, so shared items survive. Clearing primary with no secondary left then
		// removes all remaining primary items.
		setSecondarySource(null);
		setPrimarySource(null);
	}
}
