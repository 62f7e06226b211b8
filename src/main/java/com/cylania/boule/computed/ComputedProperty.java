package com.cylania.boule.computed;

import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.TearDownable;

/**
 * A ReadOnlyProperty that is computed, with optional triggers that cause this property to become invalid.
 * Note there are some static methods to facilitate building a builder helper class. See {@link #build}.
 *
 * @param <ReturnType> The data type of the property.
 * @param <SourceType> The type of the object on which the property lives.
 */
public class ComputedProperty<ReturnType, SourceType extends Bouleable> implements TearDownable, ReadOnlyProperty<ReturnType> {

	private final SourceType source;
	private final Key key;
	private final Computer<ReturnType, SourceType> computer;
	private final Key[] triggers;
	private final ReadOnlyProperty[] dependentProperties;

	/**
	 * false means result is stale and the next get() recomputes it.
	 */
	private boolean cached = false;
	private ReturnType result;
	private final Observer<ChangeEvent> observer = this::observe;

	public ComputedProperty(SourceType source, Key key, ReturnType result, Computer<ReturnType, SourceType> computer, Key[] triggers, ReadOnlyProperty[] dependentProperties) {
		this.source = source;
		this.key = key;
		this.computer = computer;
		this.triggers = triggers;
		this.result = result;
		this.dependentProperties = dependentProperties;
		// A non-null initial result counts as already computed, so the computer is not called
		// until something invalidates it. A null initial result forces a computation on the first
		// get().
		if (null != result) {
			cached = true;
		}
		addObservers();
		source.registerForTearDown(this);
	}

	@Override
	public void tearDown() {
		// Either array may be null; the matching loop is then skipped.
		if (null != triggers) {
			for (Key trigger : triggers) {
				source.removeBeforeObserver(trigger, observer);
			}
		}
		if (null != dependentProperties) {
			for (ReadOnlyProperty<?> property : dependentProperties) {
				property.removeBeforeObserver(observer);
			}
		}

	}

	/**
	 * These are before-observers, so invalidation is announced before the change happens.
	 */
	protected void addObservers() {
		if (null != triggers) {
			for (Key trigger : triggers) {
				source.addBeforeObserver(trigger, observer);
			}
		}
		if (null != dependentProperties) {
			for (ReadOnlyProperty<?> property : dependentProperties) {
				property.addBeforeObserver(observer);
			}
		}
	}

	/**
	 * If any triggering key is about to change, the cached result is invalidated, and we will recompute fresh on next
	 * read.
	 *
	 * @param event the event.
	 */
	private void observe(ChangeEvent event) {
		// Only the first change after a computation announces anything. Further changes are
		// ignored until get() recomputes.
		if (!cached) {
			return;
		}
		// The new value is unknown until recomputed, so null is passed for it.
		source.willTrigger(key, result, null);
		cached = false;
	}

	@Override
	public ReturnType get() {
		if (cached) {
			return result;
		}
		// The computer is called only on a cache miss. The trigger that follows reports null as
		// the old value.
		result = computer.compute(source);
		cached = true;
		source.trigger(key, null, result);
		return result;
	}

	public Computer<ReturnType, SourceType> getComputer() {
		return computer;
	}

	public Key[] getTriggers() {
		return triggers;
	}

	public SourceType getSource() {
		return source;
	}

	public Key getKey() {
		return key;
	}

	public ReadOnlyProperty[] getDependentProperties() {
		return dependentProperties;
	}

	/**
	 * A non-null initialResult skips the first computation; see the constructor.
	 */
	public static <ReturnType, SourceType extends Bouleable> Builder<ReturnType, SourceType> build(ReturnType initialResult, SourceType source) {
	    final Builder<ReturnType, SourceType> builder = new Builder<>(source);
	    builder.initialResult = initialResult;
	    return builder;
    }

	/**
	 * Builder convenience.
	 * <p>
	 * Use like this:
	 * <pre>
	 *     {@code
	 *     private ComputedProperty<String, BouleObject> foo =
	 *         ComputedProperty.build(String.class, parent).property(key).triggers(k1, k2).computer(b -> b.transform());
	 *     }
	 * </pre>
	 *
	 * @param clazz the result class
	 * @param source the source object
	 * @param <R> The result type
	 * @param <S> The source type
	 * @return A builder.
	 */
	public static <R, S extends Bouleable> Builder<R, S> build(Class<R> clazz, S source) {
		// clazz only fixes R; initialResult stays null, so the first get() computes.
		return new Builder<>(source);
	}


	public static class Builder<R, S extends Bouleable> {
		S source;
		Key property;
		Key[] triggers;
		R initialResult;
		ReadOnlyProperty[] dependentProperties;

		public Builder(S source) {
			if (null == source) {
				throw new IllegalArgumentException("Source cannot be null");
			}
			this.source = source;
		}

		public Builder<R, S> property(Key property) {
			if (null == property) {
				throw new IllegalArgumentException("Property is null");
			}
			this.property = property;
			return this;
		}

		public Builder<R, S> triggers(Key...triggers) {
			this.triggers = triggers;
			return this;
		}

		public Builder<R, S> dependentProperties(ReadOnlyProperty... dependentProperties) {
			this.dependentProperties = dependentProperties;
			return this;
		}

		public ComputedProperty<R, S> computer(Computer<R, S> computer) {
			if (null == computer) {
				throw new IllegalArgumentException("Computer is null");
			}
			// The property key is required, while triggers and dependent properties are optional.
			if (null == this.property) {
				throw new IllegalStateException("Property required");
			}
			return new ComputedProperty<>(source, property, initialResult, computer, triggers, dependentProperties);
		}
	}
}
