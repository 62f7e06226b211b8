package com.cylania.runloop;

import com.cylania.util.RequestState;

import tasty.runloop.RunLoop;

/**
 * Connects a {@link RequestState} to a {@link RunLoop} asynchronously.
 */
public class RunLoopRequestState extends RequestState {

	/**
	 * Create a new RunLoopRequest wrapping an existing {@link RequestState} and {@link RunLoop}.
	 * 
	 * @param runLoop The run loop to wrap to.
	 * @param delegate The request state to delegate to.
	 */
	public RunLoopRequestState(RunLoop runLoop, RequestState delegate) {
		// The sync with the delegate is deferred to the run loop's next pass instead of running
		// inside the delegate's completion listener.
		delegate.addCompleteListener(state -> {
			runLoop.next(() -> syncWithAnotherRequest(delegate));
		});
	}
}
