/*
 * Base for classes that broadcast one kind of event. Subclasses supply createEvent and call
 * trigger, which passes a freshly built event to each observer in one shared Observers list.
 * addSimpleListener returns a handle whose tearDown removes that observer.
 */
package com.cylania.ui.manager;

import com.cylania.boule.Event;
import com.cylania.boule.Observer;
import com.cylania.boule.Observers;
import com.cylania.boule.TearDownable;

import jsinterop.annotations.JsMethod;

public abstract class BaseChangedEventer<E extends Event>
{
    /**
     * getClass() here returns the runtime subclass, so the list is named after the concrete class.
     */
    protected final Observers<E> observers = new Observers<>(getClass().getName(), null);

    protected abstract E createEvent();

    protected void trigger()
    {
        trigger(createEvent());
    }

    protected void trigger(E event)
    {
        observers.trigger(event);
    }

    @JsMethod
    public Observer<E> addObserver(Observer<E> observer)
    {
        return observers.add(observer);
    }

    public Observer<E> addObserverOnce(Observer<E> observer)
    {
        return observers.addOnce(observer);
    }

    @JsMethod
    public void removeObserver(Observer<E> observer)
    {
        observers.remove(observer);
    }

    @JsMethod
    public TearDownable addSimpleListener(Observer<E> observer)
    {
        addObserver(observer);
        // The returned handle removes the same observer instance that was added above.
        return () -> removeObserver(observer);
    }
}
