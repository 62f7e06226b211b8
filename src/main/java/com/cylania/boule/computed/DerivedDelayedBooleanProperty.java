package com.cylania.boule.computed;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.runloop.RunLoopUpdater;

import java.util.function.Predicate;

import tasty.runloop.RunLoop;

/**
 * A calculated boolean property which recalculates a boolean predicate on the run loop after a dependent changes and
 * then reports the change. The property that is set cannot be externally set.
 */
public class DerivedDelayedBooleanProperty<SourceType extends Bouleable> extends BouleBooleanReadOnlyProperty {
    /**
     * Keeps the RunLoopUpdater built in the constructor for as long as this property exists.
     */
    private final RunLoopUpdater updater;
    private final BouleBooleanProperty property;

    /**
     * Constructor.
     * @param runLoop The run loop to schedule the recalculation on
     * @param source The owner of this property
     * @param propertyKey The key of this property on source
     * @param initialValue The initial value at time of construction
     * @param computer The predicate that calculates the result
     * @param dependents Properties which if changed will schedule the recalculation
     */
    public DerivedDelayedBooleanProperty(
            RunLoop runLoop,
            SourceType source,
            Key propertyKey,
            boolean initialValue,
            Predicate<SourceType> computer,
            ReadOnlyProperty<?>... dependents) {
        // The superclass and the inner property share source and key. The inner property holds the
        // value and reports its changes.
        super(source, propertyKey);
        property = new BouleBooleanProperty(source, propertyKey, initialValue);

        // Dependent changes do not recompute inline. They schedule a task on the run loop, so
        // getValue() keeps returning the previous value, initially initialValue, until that task
        // runs.
        updater = RunLoopUpdater.wrap(
                runLoop.scheduleOnce(
                        () -> {
                            // The predicate runs when the task executes, so it sees the source
                            // state at that time, not at the time of the change.
                            property.setValue(computer.test(source));
                        }
                )
        ).on(
                dependents
        );
    }

    /**
     * Gets the initial value until the run loop runs, then gets the result of the calculation.
     * @return the result of the calculation
     */
    @Override
    public boolean getValue() { return property.getValue(); }

    /**
     * Gets this property as a read-only property that cannot be manipulated externally.
     * @return this property as a read-only property
     */
    @NonNull
    public BouleBooleanReadOnlyProperty getReadOnlyProperty() {
        // Returns the inner property's read-only view, not this object.
        return property.getReadOnlyProperty();
    }
}
