/*
 * Forwards each event unchanged to the wrapped observer; running once comes from the caller
 * removing this wrapper before the call, not from the wrapper.
 */
package com.cylania.boule;

/**
 * Wraps an observer that should run for one event only. {@link Observers#trigger} removes the
 * wrapper before calling it.
 */
public final class OnlyOnceObserver<E extends Event> implements Observer<E> {
    private final Observer<E> observer;

    public OnlyOnceObserver(Observer<E> observer) {
        this.observer = observer;
    }

    @Override
    public void observe(E event) {
        observer.observe(event);
    }
}
