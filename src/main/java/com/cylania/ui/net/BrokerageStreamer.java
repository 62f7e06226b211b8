package com.cylania.ui.net;

import com.cylania.boule.Event;
import com.cylania.boule.Observer;
import com.cylania.net.SocketStateSupport;
import com.cylania.util.RequestState;

import jsinterop.annotations.JsMethod;

public interface BrokerageStreamer {
	@JsMethod
	public boolean isClosed();
	@JsMethod
	public RequestState connect();
	@JsMethod
	public RequestState close();
	
	/**
	 * Registers an observer that fires on the given socket state.  It is up to the
	 * user to unregister the observer.
	 */
	@JsMethod
	public Observer<Event> registerSocketStateObserver(SocketStateSupport.State state, Observer<Event> listener);
	
	/**
	 * Pass the same state and listener used at registration; registering does not remove observers
	 * on its own.
	 */
	@JsMethod
	public void unregisterSocketStateObserver(SocketStateSupport.State state, Observer<Event> listener);
}
