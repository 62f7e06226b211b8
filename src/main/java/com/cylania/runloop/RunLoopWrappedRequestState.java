package com.cylania.runloop;

import com.cylania.util.WrappedRequestState;

import tasty.runloop.RunLoop;

/**
 * Connects a {@link WrappedRequestState} to a {@link RunLoop} asynchronously.
 */
public class RunLoopWrappedRequestState<T> extends WrappedRequestState<T> {

	/**
	 * Create a new RunLoopWrappedRequestState wrapping an existing {@link WrappedRequestState} and {@link RunLoop}.
	 *
	 * @param runLoop The run loop to wrap to.
	 * @param delegate The request state to delegate to.
	 */
	public RunLoopWrappedRequestState(RunLoop runLoop, WrappedRequestState<T> delegate) {
		// The sync with the delegate is deferred to the run loop's next pass instead of running
		// inside the delegate's completion listener, so it happens outside that callback.
		delegate.addCompleteListener(state -> {
			runLoop.next(() -> syncWithAnotherRequest(delegate));
		});
	}
}
