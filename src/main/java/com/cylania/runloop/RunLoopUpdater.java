package com.cylania.runloop;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.ui.manager.BaseChangedEventer;

import java.util.Arrays;
import java.util.Collection;

import jsinterop.annotations.JsMethod;

import tasty.runloop.LoopRunnable;

/**
 * This class allows for a chainable callback update system for listening to changes directly on a
 * {@link Bouleable} and {@link BouleArray}.
 */
public class RunLoopUpdater implements LoopRunnable, TearDownable {

	/**
	 * Set to null by tearDown. After that, schedule and cancel do nothing.
	 */
	private LoopRunnable loopRunnable;
	/**
	 * Observables are only ever given weakBouleObserver. This field holds the wrapped lambda
	 * strongly for as long as this updater keeps it.
	 */
	private Observer<? extends Event> bouleObserver;
	private WeakObserver<? extends Event> weakBouleObserver;


	/**
	 * Create and wrap a new {@link LoopRunnable} into an {@link RunLoopUpdater} for JavaScript interop.
	 *
	 * @param loopRunnable The instance to wrap.
	 * @return The wrapped instance.
	 */
	@JsMethod
	public static RunLoopUpdater wrap(LoopRunnable loopRunnable) {
		// Same as the constructor. The result is not registered with any RunLoopUpdaters, so the
		// caller must call tearDown.
		return new RunLoopUpdater(loopRunnable);
	}


	/**
	 * Create a new RunLoopUpdater that wraps the provided {@link LoopRunnable}.
	 * 
	 * @param loopRunnable The loop runnable to wrap this for use in chains.
	 */
	public RunLoopUpdater(LoopRunnable loopRunnable) {
		this.loopRunnable = loopRunnable;
	}


	/**
	 * Created once and reused, so every registration shares one observer instance and off() can
	 * remove it by reference. Replacing it would leave earlier registrations unreachable.
	 */
	private void createObserver() {
		if (null == bouleObserver) {
			// Every event type is handled the same way. Its contents are ignored and only a
			// schedule is requested.
			bouleObserver = event -> schedule();
			weakBouleObserver = new WeakObserver<>(bouleObserver);
		}
	}

	// ======================================= Array Boule =========================================

	/**
	 * Observe all items in an array.
	 * 
	 * @param array The array to observe.
	 * @return A reference to this instance.
	 */
	@SuppressWarnings("unchecked")
	private <T> RunLoopUpdater observeBouleArray(BouleArray<T> array) {
		createObserver();
		// The double cast lets the one observer serve array, change and custom event types.
		array.addArrayObserver((Observer<ArrayEvent<T>>) (Observer) weakBouleObserver);
		return this;
	}


	/**
	 * Add a reference that will trigger the method whenever the array is updated.
	 * 
	 * @param array The observable array.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="onBouleArray")
	public <T> RunLoopUpdater on(BouleArray<T> array) {
		// Each overload exported to JavaScript needs its own @JsMethod name, because JavaScript
		// has no overloading. Iterable<Key> variants carry none.
		return observeBouleArray(array);
	}

	// ======================================= Boule Iterable ======================================

	/**
	 * Add a series of references that will trigger the method whenever any observable object from
	 * the provided {@link Iterable} is updated.
	 * 
	 * @param observableIterable The array of items.
	 * @param key The key in the objects to observable.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="onIterableBouleKey")
	public <T extends Bouleable> RunLoopUpdater on(Iterable<T> observableIterable, Key key) {
		// An empty iterable registers nothing.
		createObserver();
		for (T observable : observableIterable) {
			on(observable, key);
		}
		return this;
	}


	/**
	 * Add a series of references that will trigger the method whenever any observable object from
	 * the provided {@link Iterable} is updated.
	 * 
	 * @param observableIterable The array of items.
	 * @param keys The keys to observe.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	@JsMethod(name="onIterableBouleKeys")
	public <T extends Bouleable> RunLoopUpdater on(Iterable<T> observableIterable, Key... keys) {
		// An element that is a BouleArray, given with no keys, is observed as a whole array.
		createObserver();
		for (T observable : observableIterable) {
			on(observable, keys);
		}
		return this;
	}


	/**
	 * Add a series of references that will trigger the method whenever any observable object from
	 * the provided {@link Iterable} is updated.
	 * 
	 * @param observableIterable The array of items.
	 * @param keys The key in the objects to observable.
	 * @return This instance for chaining.
	 */
	public <T extends Bouleable> RunLoopUpdater on(Iterable<T> observableIterable, Iterable<Key> keys) {
		createObserver();
		for (T observable : observableIterable) {
			on(observable, keys);
		}
		return this;
	}

	// ======================================= Boule Object =========================================

	/**
	 * Add a reference that will trigger the method whenever the key of the observable object is updated.
	 *
	 * @param referenceObservable The observable object.
	 * @param key The key in the observable to change.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="onBouleKey")
	public RunLoopUpdater on(Bouleable referenceObservable, Key key) {
		createObserver();
		//noinspection unchecked
		referenceObservable.addBeforeObserver(key, (Observer<ChangeEvent>) weakBouleObserver);
		return this;
	}


	/**
	 * Add a reference that will trigger the method whenever any of the keys are updated. A
	 * {@link BouleArray} given without keys is observed as a whole.
	 * 
	 * @param referenceObservable The observable object.
	 * @param keys The key in the observable to change.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	@JsMethod(name="onBouleKeys")
	public RunLoopUpdater on(Bouleable referenceObservable, Key... keys) {

		// A BouleArray with keys goes through per-key observation instead. A plain Bouleable with
		// no keys registers nothing.
		if (referenceObservable instanceof BouleArray && keys.length == 0) {
			return observeBouleArray((BouleArray) referenceObservable);
		}

		for (Key key : keys) {
			on(referenceObservable, key);
		}
		return this;
	}


	/**
	 * Add a reference that will trigger the method whenever any of the keys are updated.
	 * 
	 * @param referenceObservable The observable object.
	 * @param keys The key in the observable to change.
	 * @return This instance for chaining.
	 */
	public RunLoopUpdater on(Bouleable referenceObservable, Iterable<Key> keys) {

		// There is no BouleArray special case here: empty keys register nothing, even for an
		// array.
		for (Key key : keys) {
			on(referenceObservable, key);
		}
		return this;
	}

	// ======================================= ChangedEventer =========================================

	/**
	 * Listen to a changed eventer of a custom type.
	 *
	 * @param tracker The changed eventer to notify to.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="onEventer")
	public <E extends Event> RunLoopUpdater on(BaseChangedEventer<E> tracker) {
		createObserver();
		//noinspection unchecked
		tracker.addObserver((Observer<E>) (Observer) weakBouleObserver);
		return this;
	}

	// ======================================= BouleReadOnlyProperty =========================================

	/**
	 * Add a reference that will trigger the method whenever any property of the object is updated.
	 *
	 * @param referenceProperty The observable object.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	public RunLoopUpdater on(BouleReadOnlyProperty<?> referenceProperty) {
		createObserver();
		referenceProperty.addBeforeObserver((Observer<ChangeEvent>) weakBouleObserver);
		return this;
	}


	/**
	 * Add references that will trigger the method whenever any of the properties is updated.
	 *
	 * @param referenceProperties The observable properties.
	 * @return This instance for chaining.
	 */
	public RunLoopUpdater on(ReadOnlyProperty<?>... referenceProperties) {
		return on(Arrays.asList(referenceProperties));
	}


	/**
	 * Add references that will trigger the method whenever any of the properties is updated.
	 *
	 * @param referenceProperties The observable properties.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	public RunLoopUpdater on(Collection<? extends ReadOnlyProperty<?>> referenceProperties) {
		createObserver();
		for (ReadOnlyProperty<?> property : referenceProperties) {
			property.addBeforeObserver((Observer<ChangeEvent>) weakBouleObserver);
		}
		return this;
	}

	// ================================= Removed BouleObject Listeners =============================

	/**
	 * Removes all references that would trigger the method whenever a property from the provided
	 * ObservableObject is updated.
	 * 
	 * @param referenceObservable The observable object.
	 * @param key The key to include.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="offBouleKey")
	public RunLoopUpdater off(Bouleable referenceObservable, Key key) {
		// If no observer was ever created, nothing was registered, so there is nothing to remove.
		// Null targets are ignored here, while on() does not check for null.
		if (null == bouleObserver || null == referenceObservable) return this;
		//noinspection unchecked
		referenceObservable.removeBeforeObserver(key, (Observer<ChangeEvent>) weakBouleObserver);
		return this;
	}


	/**
	 * Removes all references that would trigger the method whenever any property from the provided
	 * ObservableObject is updated.
	 * 
	 * @param referenceObservable The observable object.
	 * @param keys The array of keys to include.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	@JsMethod(name="offBouleKeys")
	public RunLoopUpdater off(Bouleable referenceObservable, Key... keys) {
		// No keys removes nothing, even for a BouleArray. Whole-array observation is removed only
		// through off(BouleArray).
		for (Key key : keys) {
			off(referenceObservable, key);
		}
		return this;
	}


	/**
	 * Removes all references that would trigger the method whenever any property from the provided
	 * ObservableObject is updated.
	 * 
	 * @param referenceObservable The observable object.
	 * @param keys The iterable of keys to include.
	 * @return This instance for chaining.
	 */
	public RunLoopUpdater off(Bouleable referenceObservable, Iterable<Key> keys) {
		for (Key key : keys) {
			off(referenceObservable, key);
		}
		return this;
	}

	// ================================= Removed ChangedEventer Listeners =============================

	/**
	 * Stop listening to a changed eventer of a custom type.
	 *
	 * @param tracker The changed eventer to notify to.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="offEventer")
	public <E extends Event> RunLoopUpdater off(BaseChangedEventer<E> tracker) {
		if (null == bouleObserver || null == tracker) return this;
		//noinspection unchecked
		tracker.removeObserver((Observer<E>) (Observer) weakBouleObserver);
		return this;
	}

	// ================================= Removed Boule Array Listeners =============================

	/**
	 * Removes all references that would trigger the method whenever the provided observable array
	 * is updated.
	 * 
	 * @param array The observable array.
	 * @return This instance for chaining.
	 */
	@JsMethod(name="offBouleArray")
	public <T> RunLoopUpdater off(BouleArray<T> array) {
		if (null == bouleObserver || null == array) return this;
		//noinspection unchecked
		array.removeArrayObserver((Observer<ArrayEvent<T>>) (Observer) weakBouleObserver);
		return this;
	}

	// ================================= Removed Iterable Array Listeners =============================

	/**
	 * Removes all references that would trigger the method whenever any property from each
	 * observable object in the provided {@link Iterable} array is updated.
	 * 
	 * @param observableIterable The array of observable objects.
	 * @param key The key to include.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	@JsMethod(name="offIterableBouleKey")
	public <T extends Bouleable> RunLoopUpdater off(Iterable<T> observableIterable, Key key) {
		if (null == bouleObserver || null == observableIterable) return this;
		for (T observable : observableIterable) {
			off(observable, key);
		}
		return this;
	}


	/**
	 * Removes all references that would trigger the method whenever any property from each
	 * observable object in the provided {@link Iterable} array is updated.
	 * 
	 * @param observableIterable The array of observable objects.
	 * @param keys The keys to include.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings({ "unchecked" })
	@JsMethod(name="offIterableBouleKeys")
	public <T extends Bouleable> RunLoopUpdater off(Iterable<T> observableIterable, Key... keys) {
		if (null == bouleObserver || null == observableIterable) return this;
		for (T observable : observableIterable) {
			off(observable, keys);
		}
		return this;
	}


	/**
	 * Removes all references that would trigger the method whenever any property from each
	 * observable object in the provided {@link Iterable} array is updated.
	 * 
	 * @param observableIterable The array of observable objects.
	 * @param keys The keys to include.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings({ "unchecked" })
	public <T extends Bouleable> RunLoopUpdater off(Iterable<T> observableIterable, Iterable<Key> keys) {
		if (null == bouleObserver || null == observableIterable) return this;
		for (T observable : observableIterable) {
			off(observable, keys);
		}
		return this;
	}

	// ================================= Removed BouleReadOnlyProperty Listeners =============================

	/**
	 * Removes all references that will call the method whenever the object property is changed.
	 * 
	 * @param property The property to listen to.
	 * @return This instance for chaining.
	 */
	@SuppressWarnings("unchecked")
	public RunLoopUpdater off(BouleReadOnlyProperty<?> property) {
		if (null == bouleObserver || null == property) return this;
		// Raw cast, because the property's type parameter is a wildcard.
		property.removeBeforeObserver((Observer) weakBouleObserver);
		return this;
	}

	// ===================================== LoopRunnable ===========================================

	/**
	 * Run this callback through the run loop.
	 */
	@Override
	@JsMethod
	public void schedule() {
		// After tearDown, events from observers still attached end here without scheduling
		// anything.
		if (null == loopRunnable) return;
		loopRunnable.schedule();
	}


	/**
	 * Stop this callback from being run if it is not already running.
	 */
	@Override
	@JsMethod
	public void cancel() {
		if (null == loopRunnable) return;
		loopRunnable.cancel();
	}

	// ===================================== TearDownable ===========================================

	/**
	 * Tears down any internal listeners and holders to the references.
	 */
	@Override
	@JsMethod
	public void tearDown() {
		// The loop runnable is torn down first, so nothing further runs. Clearing bouleObserver
		// makes later off() calls return early. A later on() would create a fresh observer whose
		// events schedule nothing.
		if (null != loopRunnable) {
			loopRunnable.tearDown();
			loopRunnable = null;
		}
		if (weakBouleObserver != null) {
			weakBouleObserver.tearDown();
			weakBouleObserver = null;
		}
		bouleObserver = null;
	}
}
