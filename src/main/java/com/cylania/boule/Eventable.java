/*
 * Contract for objects that route events by key to two observer lists: before-observers, run
 * through willTrigger, and after-observers, run through trigger. The add methods return the
 * observer instance that the matching remove expects.
 */
package com.cylania.boule;

import jsinterop.annotations.JsMethod;

public interface Eventable<E extends Event> {

    @JsMethod
    Observer<E> addBeforeObserver(Key key, Observer<E> observer);

    @JsMethod
    void removeBeforeObserver(Key key, Observer<E> observer);

    @JsMethod
    Observer<E> addObserver(Key key, Observer<E> observer);

    @JsMethod
    void removeObserver(Key key, Observer<E> observer);

    @JsMethod
    Observer<E> addObserverOnce(Key key, Observer<E> observer);

    void willTrigger(E event);

    void trigger(E event);

    Observers<E> getBeforeObservers(Key key);

    Observers<E> getObservers(Key key);
}
