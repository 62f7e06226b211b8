package com.cylania.boule.computed;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.google.j2objc.annotations.Weak;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @param <ReturnType> The type of the return value of this computed property
 * @param <ItemReturnType> The type of the return value of a computed property on each item in the array
 * @param <ItemType> The type of objects inside the array
 * @param <SourceType> The type of the source that this property lives on
 */
public class ArrayComputedProperty<ReturnType, ItemReturnType, ItemType extends Bouleable, SourceType extends Bouleable>
		implements TearDownable {

    /**
     * Held weakly, like the array below, so this property does not keep its owner or the array
     * alive.
     */
    @Weak
	private final SourceType source;
    @Weak
	private final BouleArray<ItemType> array;

	private final ArrayComputer<ReturnType, ItemReturnType, ItemType> computer;
	private final Computer<ItemReturnType, ItemType> itemPropertyAccessor;
	private final Key property;
	private final Key itemProperty;
	/**
	 * Entry i holds the before-observer for array item i. Insertions and removals keep this list
	 * in step with the array.
	 */
	private final List<Observer<ChangeEvent>> itemBeforeObservers;
	private final List<Observer<ChangeEvent>> itemAfterObservers;
	private final Observer<ArrayEvent<ItemType>> innerArrayBeforeObserver;
	private final Observer<ArrayEvent<ItemType>> innerArrayObserver;
	/**
	 * The value to publish once all current callbacks have run.
	 */
	private ReturnType result;
	/**
	 * Carries the interim value from a before-callback to the matching after-callback.
	 * arrayWillChange and ItemBeforeObserver write it; arrayDidChange and ItemAfterObserver start
	 * from it.
	 */
	private ReturnType tempResult;

	public ArrayComputedProperty(SourceType source, Key property, ReturnType result, ArrayComputer<ReturnType, ItemReturnType, ItemType> computer, BouleArray<ItemType> array, Key itemProperty, Computer<ItemReturnType, ItemType> itemPropertyAccessor) {
		// Only the computer is checked; a null array or source fails further down in this
		// constructor.
		if (null == computer) {
			throw new IllegalArgumentException("ArrayComputer is null");
		}
		this.source = source;
		this.property = property;
		this.computer = computer;
		this.itemPropertyAccessor = itemPropertyAccessor;
		this.result = result;
		this.itemProperty = itemProperty;
		this.array = array;
		// one before and one after observer per array item
		this.itemBeforeObservers = new ArrayList<>(array.size());
		this.itemAfterObservers = new ArrayList<>(array.size());

		// Register for teardown
		source.registerForTearDown(this);

		// Add observers for the array
		this.innerArrayBeforeObserver = this.array.addArrayBeforeObserver(new InnerArrayBeforeObserver());
		// The array observers are added before the initial pass so that later changes are also
		// tracked.
		this.innerArrayObserver = this.array.addArrayObserver(new InnerArrayObserver());

		calcInitialValue();
	}


	public void tearDown() {
		//iterate through already existing items and remove observers
		for (int i = 0; i < array.size(); i++) {
			ItemType item = array.get(i);
			// Items are visited in order, so the head of each list always belongs to item i.
			// Removing from the head empties both lists by the end of the loop.
			Observer<ChangeEvent> itemBeforeObserver = itemBeforeObservers.remove(0);
			Observer<ChangeEvent> itemAfterObserver = itemAfterObservers.remove(0);

				item.removeBeforeObserver(itemProperty, itemBeforeObserver);
				item.removeObserver(itemProperty, itemAfterObserver);
		}

		array.removeArrayBeforeObserver(innerArrayBeforeObserver);
		array.removeArrayObserver(innerArrayObserver);

		// Empties only this property's own bookkeeping, not the array itself.
		itemBeforeObservers.clear();
		itemAfterObservers.clear();
	}

	/**
	 * Calculates the initial result based on the existing items in the array.
	 * Adds item observers on each item.
	 */
	protected void calcInitialValue() {

		ReturnType newResult = result;
		// One event spanning the whole current array is reused for every addedItem call.
		ArrayEvent<ItemType> event = new ArrayEvent<ItemType>(array, 0, 0, array.size());
		for (int i = 0; i < array.size(); i++) {
			ItemType item = array.get(i);
			final Observer<ChangeEvent> itemBeforeObserver = new ItemBeforeObserver();
			itemBeforeObservers.add(i, itemBeforeObserver);
			final Observer<ChangeEvent> itemAfterObserver = new ItemAfterObserver();
			itemAfterObservers.add(i, itemAfterObserver);

				item.addBeforeObserver(itemProperty, itemBeforeObserver);
				item.addObserver(itemProperty, itemAfterObserver);

			// Folds each item into the running value, starting from the constructor's result. An
			// empty array leaves result unchanged.
			newResult = computer.addedItem(array, item, i, event, newResult, itemPropertyAccessor);
		}
		result = newResult;
	}


	public ReturnType get() {
		return result;
	}

	/**
	 * Equal values, including two nulls, publish no change event.
	 */
	public void set(ReturnType newResult) {
        if (Objects.equals(newResult, result)) {
			return;
		}
		// willTrigger runs before the assignment so that observers still see the old value.
		ChangeEvent event = source.willTrigger(property, result, newResult);
        result = newResult;
		source.trigger(event);
	}


	public void arrayWillChange(BouleArray<ItemType> array, ArrayEvent<ItemType> event) {
		int removeCount = event.getRemoveCount();
		//if nothing removed, the current result is kept as the temporary result.
		if (0 == removeCount) {
			// This must be set even when nothing is removed, because arrayDidChange always starts
			// from tempResult.
			tempResult = result;
			return;
		}

		int start = event.getStart();
		int end = start + removeCount;

		// Remove items from the result
		ReturnType newResult = result;
		for (int i = start; i < end; i++) {
			// This runs before the change, so get(i) still returns the items that are about to go.
			ItemType item = array.get(i);
			Observer<ChangeEvent> itemBeforeObserver = itemBeforeObservers.get(i);
			Observer<ChangeEvent> itemAfterObserver = itemAfterObservers.get(i);

				item.removeBeforeObserver(itemProperty, itemBeforeObserver);
				item.removeObserver(itemProperty, itemAfterObserver);

			newResult = computer.removedItem(array, item, start, event, newResult, itemPropertyAccessor);
		}

		// The observers are dropped only after the loop so that indices stay valid inside it. For
		// example, start 2 and removeCount 3 drop entries 2 to 4.
		itemBeforeObservers.subList(start, end).clear();
		itemAfterObservers.subList(start, end).clear();


		//store result temporarily
		tempResult = newResult;
	}

	public void arrayDidChange(BouleArray<ItemType> array, ArrayEvent<ItemType> event) {
		int addCount = event.getAddCount();
		//if nothing added, apply the temporary result as is.
		if (0 == addCount) {
			set(tempResult);
			return;
		}

		int start = event.getStart();
		int end = start + addCount;
		// Added items to result
		ReturnType newResult = tempResult;
		for (int i = start; i < end; i++) {
			// This runs after the change, so start to end - 1 hold the newly added items.
			ItemType item = array.get(i);
			final Observer<ChangeEvent> itemBeforeObserver = new ItemBeforeObserver();
			// Inserting at i shifts later entries right, which matches the shift in the array.
			itemBeforeObservers.add(i, itemBeforeObserver);
			final Observer<ChangeEvent> itemAfterObserver = new ItemAfterObserver();
			itemAfterObservers.add(i, itemAfterObserver);


			item.addBeforeObserver(itemProperty, itemBeforeObserver);
			item.addObserver(itemProperty, itemAfterObserver);

			newResult = computer.addedItem(array, item, i, event, newResult, itemPropertyAccessor);
		}


		//finally, apply new result
		set(newResult);
	}



    public final class ItemBeforeObserver implements Observer<ChangeEvent> {

		@Override
		public void observe(ChangeEvent event) {
			ItemType item = (ItemType) event.getSource();
			// Folds from the published result; the interim value waits in tempResult for the
			// after-observer.
			int currentIndex = itemBeforeObservers.indexOf(this);
			tempResult = computer.itemPropertyWillChange(array, item, currentIndex, event, result, itemPropertyAccessor);
		}
	}

	public final class ItemAfterObserver implements Observer<ChangeEvent> {

		@Override
		public void observe(ChangeEvent event) {
			ItemType item = (ItemType) event.getSource();
			// Continues from the value the before-observer stored.
			int currentIndex = itemAfterObservers.indexOf(this);
			ReturnType newResult =
					computer.itemPropertyDidChange(array, item, currentIndex, event, tempResult, itemPropertyAccessor);
			set(newResult);
		}
	}



	private final class InnerArrayBeforeObserver implements Observer<ArrayEvent<ItemType>> {
		@Override
		public void observe(ArrayEvent<ItemType> event) {
			arrayWillChange(array, event);
		}
	}

	private final class InnerArrayObserver implements Observer<ArrayEvent<ItemType>> {
		@Override
		public void observe(ArrayEvent<ItemType> event) {
			arrayDidChange(array, event);
		}
	}
}
