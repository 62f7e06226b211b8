package com.cylania.boule.computed;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.google.j2objc.annotations.Weak;

/**
 * An array computed property that evaluates lazily.
 * @param <ReturnType> The type of the return value of this computed property
 * @param <ItemType> The type of objects inside the array
 * @param <SourceType> The type of the source that this property lives on
 */
public class LazyArrayComputedProperty<ReturnType, SourceType extends Bouleable, ItemType extends Bouleable>
        implements TearDownable {

    @Weak
	private final SourceType source;

	private final Key property;
	private final Reducer<ReturnType, ItemType> reducer;
    @Weak
	private final BouleArray<ItemType> array;
	private final Key itemProperty;
	private final ReturnType initialResult;

	/**
	 * One instance is shared by every item, so it can be removed from any item by reference.
	 */
	final private ItemBeforeObserver itemBeforeObserver;
	private final Observer<ArrayEvent<ItemType>> arrayBeforeObserver;
	private final Observer<ArrayEvent<ItemType>> arrayAfterObserver;

	/**
	 * false forces calcResult on the next get().
	 */
	private boolean cached = false;
	private ReturnType result;

	/**
	 * Invalidates the result, forcing recompute the next get().
	 */
	public final class ItemBeforeObserver implements Observer<ChangeEvent> {
	    @Override
		public void observe(ChangeEvent event) {
			// Invalidates on every item change, even if already invalid, so willTrigger can fire
			// once per change.
			cached = false;
			source.willTrigger(property, initialResult, result);
		}
	}

	public LazyArrayComputedProperty(SourceType source, Key property, ReturnType initialResult, Reducer<ReturnType, ItemType> reducer, BouleArray<ItemType> array, Key itemProperty) {
		this.source = source;
		this.property = property;
		this.reducer = reducer;
		this.initialResult = initialResult;
		this.result = initialResult;
		this.itemProperty = itemProperty;
		this.array = array;
        this.itemBeforeObserver = new ItemBeforeObserver();
        // The lambdas are kept in fields so that tearDown can remove the same instances.
        this.arrayBeforeObserver = event -> arrayWillChange(this.array, event);
        this.arrayAfterObserver = event -> arrayDidChange(this.array, event);

		// Register for teardown
		source.registerForTearDown(this);

		// Add observers for the array
        addArrayObserver();

		// Add observers on each item
        addInitialItemObservers();

        calcResult();
	}


	public void tearDown() {
        array.removeArrayBeforeObserver(arrayBeforeObserver);
        array.removeArrayObserver(arrayAfterObserver);
		for (ItemType item : array) {
			item.removeBeforeObserver(itemProperty, itemBeforeObserver);
		}
	}

	protected void addArrayObserver() {
        array.addArrayBeforeObserver(arrayBeforeObserver);
        array.addArrayObserver(arrayAfterObserver);
	}

	protected void addInitialItemObservers() {
        for (ItemType item : array) {
            item.addBeforeObserver(itemProperty, itemBeforeObserver);
        }
	}

	protected void calcResult() {
		// A left fold starting from initialResult. For example, with a sum reducer, initial value
		// 0 and item values 2 and 3, the steps are 0, then 2, then 5. An empty array gives
		// initialResult.
		ReturnType newResult = initialResult;
		for (int i = 0; i < array.size(); i++) {
			ItemType item = array.get(i);
			item.addBeforeObserver(itemProperty, itemBeforeObserver);
			newResult = reducer.reduce(newResult, item, i, array);
		}
		cached = true;
		result = newResult;
	}



	public ReturnType get() {
		if (cached) {
			return result;
		}
		calcResult();
		// Fires only when a recompute actually happened; cached reads trigger nothing.
		source.trigger(property, initialResult, result);
		return result;
	}


	/**
	 * This runs before the change, so indices start to end - 1 still hold the items being removed.
	 */
	public void arrayWillChange(BouleArray<ItemType> source, ArrayEvent<ItemType> event) {
		int removeCount = event.getRemoveCount();
		//if nothing removed, we don't care: doing nothing here.
		if (0 == removeCount) {
			return;
		}

		int start = event.getStart();
		int end = start + removeCount;

		for (int i = start; i < end; i++) {
			ItemType item = source.get(i);
			item.removeBeforeObserver(itemProperty, itemBeforeObserver);
		}
	}

	public void arrayDidChange(BouleArray<ItemType> source, ArrayEvent<ItemType> event) {
		int addCount = event.getAddCount();
		//always invalidate our cache if anything was added or removed.
        if (event.getRemoveCount() > 0 || addCount > 0) {
            // willTrigger runs while the old result still counts as cached.
            this.source.willTrigger(property, initialResult, result);
            cached = false;
        }

		//if nothing added, we don't care: doing nothing here.
		if (0 == addCount) {
			return;
		}

		int start = event.getStart();
		int end = start + addCount;

		// This runs after the change, so these indices hold the newly added items.
		for (int i = start; i < end; i++) {
			ItemType item = source.get(i);
			item.addBeforeObserver(itemProperty, itemBeforeObserver);
		}
	}

	/**
	 * Builder convenience.
	 *
	 * @param initialResult the initial value of the reduction
	 * @param source the source object
	 * @param itemClazz the item class
	 * @param <R> The result type
	 * @param <S> The source type
	 * @param <T> The item type
	 * @return A builder.
	 */
	public static <R, S extends Bouleable, T extends Bouleable> Builder<R, S, T> build(R initialResult, S source, Class<T> itemClazz) {
		// itemClazz only fixes T; it is not stored.
		return new Builder<>(initialResult, source);
	}


	public static class Builder<ReturnType, SourceType extends Bouleable, ItemType extends Bouleable> {
		SourceType source;
		ReturnType result;
		Key property;
		BouleArray<ItemType> array;
		Key itemProperty;

		public Builder(ReturnType result, SourceType source) {
			if (null == source) {
				throw new IllegalArgumentException("Source cannot be null");
			}
			this.result = result;
			this.source = source;
		}

		public Builder<ReturnType, SourceType, ItemType> array(BouleArray<ItemType> array) {
			if (null == array) {
				throw new IllegalArgumentException("BouleArray is null");
			}
            this.array = array;
			return this;
		}

		public Builder<ReturnType, SourceType, ItemType> property(Key property) {
			if (null == property) {
				throw new IllegalArgumentException("Property is null");
			}
			this.property = property;
			return this;
		}

		public Builder<ReturnType, SourceType, ItemType> itemProperty(Key itemProperty) {
			if (null == itemProperty) {
				throw new IllegalArgumentException("ItemProperty is null");
			}
			this.itemProperty = itemProperty;

			return this;
		}

		/**
		 * itemProperty is not required here; initialResult may be null.
		 */
		public LazyArrayComputedProperty<ReturnType, SourceType, ItemType> reducer(Reducer<ReturnType, ItemType> reducer) {
			if (null == reducer) {
				throw new IllegalArgumentException("Computer is null");
			}
			if (null == this.array) {
				throw new IllegalStateException("BouleArray required");
			}
			if (null == this.property) {
				throw new IllegalStateException("Property required");
			}
			return new LazyArrayComputedProperty<>(source, property, result, reducer, array, itemProperty);
		}
	}
}
