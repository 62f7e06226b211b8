/*
 * Keeps a read-only property whose value is recomputed from a source object whenever any property
 * in a list of dependents changes. Bursts of changes are collapsed by a run-loop debounce. The
 * constructor wires the computer into a debounced task and registers it on the dependents. Reads
 * go to the wrapped property, and tearDown unregisters the updater so no further recomputes are
 * scheduled.
 */
package com.cylania.boule.computed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.TearDownable;
import com.cylania.runloop.RunLoopUpdater;

import java.util.List;

import tasty.runloop.LoopRunnable;
import tasty.runloop.RunLoop;

public class DerivedDebouncedProperty<ReturnType, SourceType extends Bouleable>
        implements TearDownable, ReadOnlyProperty<ReturnType> {

    private final SourceType source;
    private final Key propertyKey;
    private final RunLoopUpdater updater;
    private final BouleReadOnlyWrapperProperty<ReturnType> property;

    public DerivedDebouncedProperty(
            RunLoop runLoop,
            SourceType source,
            Key propertyKey,
            ReturnType initialValue,
            Computer<ReturnType, SourceType> computer,
            List<ReadOnlyProperty<?>> dependents) {
        this.source = source;
        this.propertyKey = propertyKey;

        // Until the first debounced compute runs, get and the read-only view return initialValue.
        property = new BouleReadOnlyWrapperProperty<>(source, propertyKey, initialValue);

        // Debounced so that a burst of dependent changes leads to a single compute, which reads
        // the source when it runs and stores the result through the wrapper.
        LoopRunnable compute = runLoop.debounce(33, () -> {
            ReturnType result = computer.compute(source);
            property.set(result);
        });
        updater = RunLoopUpdater.wrap(compute).on(dependents);
    }

    @Override
    @NonNull
    public SourceType getSource() { return source; }

    @Override
    @NonNull
    public Key getKey() { return property.getKey(); }

    @Nullable
    @Override
    public ReturnType get() { return property.get(); }

    @NonNull
    public ReadOnlyProperty<ReturnType> getReadOnlyProperty() { return property.getReadOnlyProperty(); }

    @Override
    public void tearDown() {
        updater.tearDown();
    }

}
