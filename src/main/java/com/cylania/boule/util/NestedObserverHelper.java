/*
 * Follows a two-level path: a parent property leads to a child object, and a property on that
 * child is read. The child property's value, or null when there is no child, is pushed into a
 * result setter. A weak observer on the parent re-resolves the child each time the parent property
 * fires. It moves the weak child observer from the old child to the new one, then pushes the
 * current value. The constructor registers on the parent and runs that step once, and tearDown
 * detaches from both parent and child.
 */
package com.cylania.boule.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;

import java.util.function.Consumer;
import java.util.function.Function;

final class NestedObserverHelper<P extends BouleObject, C extends BouleObject, R> implements TearDownable {
    @NonNull private final P parent;
    @NonNull private final Key parentProperty;
    @NonNull private final Key childProperty;
    private final Observer<ChangeEvent> childObserver;
    private final WeakObserver<ChangeEvent> weakChildObserver;
    private final Observer<ChangeEvent> parentObserver;
    private final WeakObserver<ChangeEvent> weakParentObserver;
    @Nullable private C child;

    NestedObserverHelper(
            @NonNull P parent,
            @NonNull Key parentProperty,
            @NonNull Function<P, C> parentPropertyGetter,
            @NonNull Key childProperty,
            @NonNull Function<C, R> childPropertyGetter,
            @NonNull Consumer<R> resultSetter) {
        this.parent = parent;
        this.parentProperty = parentProperty;

        this.childProperty = childProperty;
        this.childObserver = event -> {
            if (null != child) {
                resultSetter.accept(childPropertyGetter.apply(child));
            } else {
                resultSetter.accept(null);
            }
        };
        this.weakChildObserver = new WeakObserver<>(childObserver);
        this.parentObserver = event -> {
            final C newChild = parentPropertyGetter.apply(parent);
            if (newChild == child) { // If no change, short circuit out.
                return;
            }
            if (null != child) {
                child.removeObserver(childProperty, weakChildObserver);
            }
            this.child = newChild;
            if (null != child) {
                child.addObserver(childProperty, weakChildObserver);
            }
            // Passes null because childObserver ignores its event and only reads the current
            // child.
            childObserver.observe(null);
        };
        this.weakParentObserver = new WeakObserver<>(parentObserver);
        parent.addObserver(parentProperty, weakParentObserver);
        // Initial resolution: without it, child stays null and the setter receives nothing until
        // the parent property first fires.
        parentObserver.observe(null);
    }

    @Override
    public void tearDown() {
        parent.removeObserver(parentProperty, weakParentObserver);

        if (null != child) {
            child.removeObserver(childProperty, weakChildObserver);
        }
    }
}
