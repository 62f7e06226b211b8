/*
 * Exposes a read-only property that mirrors a property reached through another property: source
 * property, then source object, then child property. A change to the source re-runs the accessor
 * and moves a weak child observer onto the new child property. A change to the child copies its
 * value into a private proxy. A null source or a null child property sets the proxy to null.
 */
package com.cylania.boule.util;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.WeakObserver;

import java.util.function.Function;

final class NestedPropertyHelper<S extends Bouleable, V> {

    @NonNull
    private final ReadOnlyProperty<S> sourceProperty;

    private final Function<S, ReadOnlyProperty<V>> childPropertyAccessor;

    private final Observer<ChangeEvent> sourceObserver;
    private final WeakObserver<ChangeEvent> weakSourceObserver;

    private final Observer<ChangeEvent> childObserver;
    private final WeakObserver<ChangeEvent> weakChildObserver;

    private final BouleObject source = new BouleObject();
    /**
     * Names itself with the anonymous instance's default toString, so each helper gets its own key
     * for the private proxy.
     */
    private final Key key = new Key() {
        @Override
        public String name() {
            return toString();
        }
    };
    private final BouleReadOnlyWrapperProperty<V> proxy = new BouleReadOnlyWrapperProperty<>(source, key);

    private ReadOnlyProperty<V> childProperty;

    NestedPropertyHelper(ReadOnlyProperty<S> sourceProperty, Function<S, ReadOnlyProperty<V>> childPropertyAccessor) {
        this.sourceProperty = sourceProperty;
        this.childPropertyAccessor = childPropertyAccessor;

        this.childObserver = this::handleChildChange;
        this.weakChildObserver = new WeakObserver<>(childObserver);
        this.sourceObserver = this::handleSourceChange;
        // Assigned last because handleSourceChange uses weakChildObserver, which must already
        // exist if this call fires the source observer.
        this.weakSourceObserver = sourceProperty.addWeakObserverAndTrigger(sourceObserver);
    }


    private void handleSourceChange(ChangeEvent changeEvent) {
        if (null != childProperty) {
            // Detached first so the previous child property stops pushing its values into the
            // proxy.
            childProperty.removeObserver(weakChildObserver);
        }
        final S newSource = sourceProperty.get();
        if (null != newSource) {
            childProperty = childPropertyAccessor.apply(newSource);
            if (null != childProperty) {
                childProperty.addObserver(weakChildObserver);
            }
        } else {
            childProperty = null;
        }
        // Copies the new child's current value at once instead of waiting for that child to fire.
        handleChildChange(null);
    }

    private void handleChildChange(ChangeEvent event) {
        // Without a child property the proxy is reset to null.
        if (null == childProperty) {
            proxy.set(null);
            return;
        }
        proxy.set(childProperty.get());
    }

    ReadOnlyProperty<V> getReadOnlyProperty() {
        return proxy.getReadOnlyProperty();
    }

}
