/*
 * Base class that tracks a socket's lifecycle and notifies observers registered under a State key.
 * Subclasses call the protected trigger methods when the socket opens, closes or fails; each sets
 * currentState first and then fires an event keyed by the new state. NONE is only the starting
 * value; no trigger method sets it.
 */
package com.cylania.net;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;

import jsinterop.annotations.JsType;

public abstract class SocketStateSupport {

    @JsType
    public enum State implements Key {
        NONE,
        OPEN,
        CLOSE,
        ERROR
    }


    protected final ObserverRegistry<Event> stateObserverRegistry = new ObserverRegistry<>("SocketStateSupport");
    /**
     * Updated before observers are notified, so an observer reading it sees the new state.
     */
    protected State currentState = State.NONE;

    public Observer<Event> registerSocketStateObserver(State key, Observer<Event> observer) {
        return stateObserverRegistry.add(key, observer);
    }

    public void unregisterSocketStateObserver(State key, Observer<Event> observer) {
        stateObserverRegistry.remove(key, observer);
    }

    /**
     * Left to subclasses; currentState is not used here.
     */
    public abstract boolean isClosed();

    protected void triggerSocketOpen(Object source) {
        currentState = State.OPEN;
        stateObserverRegistry.trigger(new Event(source, State.OPEN));
    }

    protected void triggerSocketClosed(Object source, int code, String reason) {
        currentState = State.CLOSE;
        stateObserverRegistry.trigger(new CloseEvent(source, code, reason));
    }

    protected void triggerSocketError(Object source, Throwable throwable) {
        currentState = State.ERROR;
        stateObserverRegistry.trigger(new ErrorEvent(source, throwable));
    }

    /**
     * Event keyed by CLOSE that also carries the code and reason passed to triggerSocketClosed.
     */
    public static class CloseEvent extends Event {

        private final int code;
        private final String reason;

        public CloseEvent(Object source, int code, String reason) {
            super(source, State.CLOSE);
            this.code = code;
            this.reason = reason;
        }

        public int getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * Event keyed by ERROR that carries the Throwable passed to triggerSocketError.
     */
    public static class ErrorEvent extends Event {

        private final Throwable error;

        public ErrorEvent(Object source, Throwable error) {
            super(source, State.ERROR);
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }
}
