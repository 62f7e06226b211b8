package com.cylania.boule.computed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.runloop.RunLoopUpdater;

import tasty.runloop.RunLoop;

/**
 * Like a derived property that is computed on a run loop. Bound properties are watched as the source of change, and when
 * it happens a run loop task is scheduled to derive this property.
 * @param <ReturnType> The type of this property
 * @param <SourceType> The type of the owner of this property
 */
public class DerivedDelayedProperty<ReturnType, SourceType extends Bouleable> implements ReadOnlyProperty<ReturnType> {
    /**
     * Held as a plain field, so the source stays reachable while this property is.
     */
    private final SourceType source;
    private final Key propertyKey;
    private final RunLoopUpdater updater;
    private final BouleReadOnlyWrapperProperty<ReturnType> property;

    /**
     * Constructor.
     *
     * @param runLoop A run loop to schedule the calculation on
     * @param source The owner of this property
     * @param propertyKey The key with which this property is stored
     * @param initialValue The value to use until the run loop runs
     * @param computer The calculation to run on the run loop
     * @param dependents A list of read only properties which if changed will trigger the run loop recalculation
     */
    public DerivedDelayedProperty(
            RunLoop runLoop,
            SourceType source,
            Key propertyKey,
            ReturnType initialValue,
            Computer<ReturnType, SourceType> computer,
            ReadOnlyProperty<?>... dependents) {
        this.source = source;
        this.propertyKey = propertyKey;
        // The wrapper stores the value and reports changes under propertyKey. getKey() and get()
        // read from it.
        property = new BouleReadOnlyWrapperProperty<>(source, propertyKey, initialValue);

        // Nothing is computed at construction. initialValue stands until a dependent changes and
        // the scheduled run-loop task has run.
        updater = RunLoopUpdater.wrap(
                runLoop.scheduleOnce(
                        () -> {
                            // The computer runs on the run loop against the source's state at that
                            // moment.
                            property.set(computer.compute(source));
                        }
                )
        ).on(
                dependents
        );
    }

    @NonNull @Override public SourceType getSource() { return source; }
    @NonNull @Override public Key getKey() { return property.getKey(); }
    @Nullable @Override public ReturnType get() { return property.get(); }
    /**
     * Exposes the wrapper's read-only view, which cannot be set from outside.
     */
    @NonNull public ReadOnlyProperty<ReturnType> getReadOnlyProperty() { return property.getReadOnlyProperty(); }
}
