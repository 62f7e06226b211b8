/*
 * Specializes ComputedProperty to Double results produced by a DoubleComputer, with a builder that
 * gathers source, key, triggers and dependent properties before constructing it.
 */
package com.cylania.boule.computed;

import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;

/**
 * A specific subclass of {@link ComputedProperty} for Doubles.
 */
public class ComputedDouble<SourceType extends Bouleable> extends ComputedProperty<Double, SourceType> {

    public ComputedDouble(SourceType source, Key key, DoubleComputer<SourceType> computer, Key[] triggers, ReadOnlyProperty[] dependentProperties) {
        // A null initial value is not treated as cached by ComputedProperty, so the first get()
        // calls the computer.
        super(source, key, (Double) null, computer, triggers, dependentProperties);
    }

    public static <SourceType extends Bouleable> Builder<SourceType> build(SourceType source, Key key) {
        final Builder<SourceType> builder = new Builder<>();
        builder.source = source;
        builder.property = key;
        return builder;
    }


    public static class Builder<SourceType extends Bouleable> {
        SourceType source;
        Key property;
        /**
         * Triggers and dependentProperties stay null if their setters are never called;
         * ComputedProperty skips null arrays when adding observers, so such a property is computed
         * on first get() and never invalidated.
         */
        Key[] triggers;
        ReadOnlyProperty[] dependentProperties;

        public Builder<SourceType> triggers(Key... triggers) {
            this.triggers = triggers;
            return this;
        }

        public Builder<SourceType> dependentProperties(ReadOnlyProperty... dependentProperties) {
            this.dependentProperties = dependentProperties;
            return this;
        }

        /**
         * Constructs the property at once, and its constructor subscribes the observers and
         * registers it for teardown on the source.
         */
        public ComputedDouble<SourceType> computer(DoubleComputer<SourceType> computer) {
            return new ComputedDouble<>(source, property, computer, triggers, dependentProperties);
        }
    }
}
