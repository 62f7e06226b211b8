package com.cylania.boule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import jsinterop.annotations.JsMethod;

/**
 * An observable property holding a value of any type, set through {@link #set(Object)}.
 * <br><br>
 * <b>Binding between properties</b><br>
 * A property can be bound one way to any {@link ReadOnlyProperty} with
 * {@link #bind(ReadOnlyProperty)}, after which it mirrors the other property's value
 * and can no longer be set directly. Two properties can be bound both ways with
 * {@link #bindBothWays(BouleProperty)}, after which either may be set and the other
 * follows. The bound target is observed through a {@link WeakObserver}.
 *
 * @param <T> the standard property value type
 */
public class BouleProperty<T> extends BouleReadOnlyProperty<T> {
    private static final TearDownable NO_OP = () -> {};

    /**
     * With no binding, bindTarget and bindBothWaysTarget are null. A one-way binding sets only
     * bindTarget. A both-ways binding sets both fields to the same partner.
     */
    private T value;
    private ReadOnlyProperty<T> bindTarget; // maintained here for unbinding explicitly
    private BouleProperty<T> bindBothWaysTarget; // explicitly bind both ways
    private Observer<ChangeEvent> bindObserver;
    private WeakObserver<ChangeEvent> weakBindObserver;

    public BouleProperty(
        @NonNull Bouleable source,
        @NonNull Key key
    ) {
        this(source, key, null);
    }

    public BouleProperty(
        @NonNull Bouleable source,
        @NonNull Key key,
        T initialValue
    ) {
        super(source, key);
        this.value = initialValue;
    }

    @Override
    @Nullable
    public final T get() {
        return value;
    }

    /**
     * Validate or filter the passed values to {@link #set(Object)} if desired.
     * @param value the value to check
     * @return the value to actually set
     */
    protected T validate(T value) {
        return value;
    }

    @JsMethod
    public final void set(@Nullable T value) {
        // Only a one-way binding blocks set(); a property bound both ways may be set, and its
        // partner follows. validate runs before the equality check, so its result is what gets
        // compared.
        if (null != bindTarget && null == bindBothWaysTarget) {
            throw new IllegalStateException("Cannot set bound property");
        }

        // a property bound both ways can still be set

        value = validate(value);
        internalMutator(value);
    }

    /**
     * Shared by set() and by binding. It applies neither the bound check nor validate, so values
     * taken from a bound target skip validate().
     */
    private void internalMutator(T value) {
        // check for identical values
        if (isEquals(this.value, value)) {
            return;
        }

        // The old value is still in place for before-observers, and the new one is assigned before
        // trigger.
        ChangeEvent event = source.willTrigger(key, this.value, value);
        this.value = value;
        source.trigger(event);
    }

    /**
     * Check if the two values being set are equal.
     * @param current the current value contained
     * @param next the value to potentially change to
     * @return are the values equal
     */
    protected boolean isEquals(T current, T next) {
        return Objects.equals(current, next);
    }

    public final boolean isBound() {
        return null != bindTarget || null != bindBothWaysTarget;
    }

    /**
     * For a both-ways pair, this removes our observer from the partner, and unbindInternal removes
     * the partner's observer from us. The current value is kept after unbinding.
     */
    public void unbind() {
        if (null != bindTarget) {
            bindTarget.removeObserver(weakBindObserver);
            bindTarget = null;
        }

        if (null != bindBothWaysTarget) {
            bindBothWaysTarget.unbindInternal();
            bindBothWaysTarget = null;
        }
    }

    /**
     * Do not call directly, use {@link #unbind()} or {@link #bindBothWays}.
     */
    private void unbindInternal() {
        // Called only on the partner of a both-ways pair, whose bindTarget is set.
        bindTarget.removeObserver(weakBindObserver);
        bindTarget = null;
        bindBothWaysTarget = null;
    }

    /**
     * Bind to a single target value. Any previous binding is removed first;
     * use {@link #unbind()} to release it.
     *
     * @param other the target to bind to
     */
    @JsMethod
    public void bind(ReadOnlyProperty<T> other) {
        // Rebinding the same target is a no-op and keeps the existing observer. A null target just
        // unbinds.
        if (other == bindTarget) {
            return; // already bound; ignore
        }

        unbind();

        if (null == other) {
            return;
        }

        initBindObservers();
        other.addObserver(weakBindObserver);
        bindTarget = other;

        // apply value binding
        applyBinding();
    }

    private void initBindObservers() {
        // The lambda and its WeakObserver wrapper are created once and reused for every later
        // bind.
        if (null == bindObserver) {
            bindObserver = event -> applyBinding();
            weakBindObserver = new WeakObserver<>(bindObserver);
        }
    }

    /**
     * Bind two BouleProperty instances to one another.
     * The other property must not already be bound. Use {@link #unbind()} to release
     * both sides.
     *
     * @param other the target to bind to
     */
    public void bindBothWays(BouleProperty<T> other) {
        // Unlike bind, this always unbinds first, even for the same partner.
        unbind();

        if (null == other) {
            return;
        }

        // Checked after our own unbind, so a partner still bound to this property throws as well.
        if (other.isBound()) {
            // the target is already bound to something else
            throw new IllegalArgumentException("Cannot do bind both ways on a bound property");
        }

        initBindObservers();
        other.addObserver(weakBindObserver);
        bindTarget = other;
        // This side takes the partner's value first, so the partner's value wins. The reverse
        // binding then finds equal values and fires nothing.
        bindBothWaysTarget = other;

        // apply value binding
        applyBinding();

        // bind the opposite direction
        other.bindBothWaysInternal(this);
    }

    private void bindBothWaysInternal(BouleProperty<T> bind) {
        initBindObservers();
        bind.addObserver(weakBindObserver);
        bindTarget = bind;
        bindBothWaysTarget = bind;

        applyBinding();
    }

    private void applyBinding() {
        if (null == bindTarget) {
            return;
        }

        // Loops between partners stop at the equality check in internalMutator. When A changes, B
        // copies the value and fires; A then finds the same value and stops.
        internalMutator(bindTarget.get());
    }
}
