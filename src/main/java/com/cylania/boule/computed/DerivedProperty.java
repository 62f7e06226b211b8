/*
 * Keeps a read-only value that is recomputed synchronously whenever the source reports a change
 * under one of the trigger keys. The constructor stores the initial value in a wrapper property
 * and registers one shared weak observer on the source for each trigger. The value is not computed
 * at construction, so it stays at the initial value until the first trigger fires. The static
 * factories build common cases: a cost that starts at zero, or a value computed from one or two
 * other properties.
 */
package com.cylania.boule.computed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.WeakObserver;
import com.cylania.trade.model.Cost;
import com.google.j2objc.annotations.Weak;

import java.util.function.BiFunction;
import java.util.function.Function;

public class DerivedProperty<ReturnType, SourceType extends Bouleable> implements ReadOnlyProperty<ReturnType> {
	@Weak
	private final SourceType source;
	private final BouleReadOnlyWrapperProperty<ReturnType> property;
	private final Observer<ChangeEvent> observer;
	private final WeakObserver<ChangeEvent> weakObserver;

	/**
	 * The starting value is Cost.ZERO, which stays in place until one of the triggers fires.
	 */
	public static <SourceType extends Bouleable> DerivedProperty<Cost, SourceType> cost(
			SourceType source, Key propertyKey, Computer<Cost, SourceType> computer, Key... triggers
	) {
		return new DerivedProperty<>(source, propertyKey, Cost.ZERO, computer, triggers);
	}

	public static <ReturnType, SourceType extends Bouleable, E>
	DerivedProperty<ReturnType, SourceType> derived(
			SourceType source, Key propertyKey, ReturnType initialValue,
			Function<E, ReturnType> computer, ReadOnlyProperty<E> dependency
	) {
		// The computer ignores the source and reads the dependency's current value, while the
		// observer listens on the source under the dependency's key.
		return new DerivedProperty<>(source, propertyKey, initialValue, ignored -> computer.apply(dependency.get()), dependency.getKey());
	}

	public static <ReturnType, SourceType extends Bouleable, E1, E2>
	DerivedProperty<ReturnType, SourceType> derived(
			SourceType source, Key propertyKey, ReturnType initialValue,
			BiFunction<E1, E2, ReturnType> computer, ReadOnlyProperty<E1> dependency1, ReadOnlyProperty<E2> dependency2
	) {
		return new DerivedProperty<>(source, propertyKey, initialValue, ignored -> computer.apply(dependency1.get(), dependency2.get()), dependency1.getKey(), dependency2.getKey());
	}

	public DerivedProperty(
			SourceType source,
			Key propertyKey,
			ReturnType initialValue,
			Computer<ReturnType, SourceType> computer,
			Key... triggers) {
		this.source = source;
		property = new BouleReadOnlyWrapperProperty<>(source, propertyKey, initialValue);

		// Every event triggers a full recomputation and ignores what the event carries.
		this.observer = event -> {
			ReturnType result = computer.compute(source);
			property.set(result);
		};
		weakObserver = new WeakObserver<>(observer);

		// A null triggers array registers nothing, so the property keeps its initial value.
		if (null != triggers) {
			for (Key trigger: triggers) {
				source.addObserver(trigger, weakObserver);
			}
		}
	}

	@NonNull @Override public SourceType getSource() { return source; }
	@NonNull @Override public Key getKey() { return property.getKey(); }
	@Nullable @Override public ReturnType get() { return property.get(); }
}
