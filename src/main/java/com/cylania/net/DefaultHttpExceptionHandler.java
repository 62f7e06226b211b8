/*
 * Never returns normally. It rethrows runtime exceptions unchanged, wraps other exceptions in a
 * RuntimeException, and for anything else throws with the given message.
 */
package com.cylania.net;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class DefaultHttpExceptionHandler implements HttpExceptionHandler {

	@Inject
	public DefaultHttpExceptionHandler() {
	}

	@Override
	public boolean onException(Object req, Object e, String errorMessage) {
		if (e instanceof RuntimeException) throw (RuntimeException)e;
		if (e instanceof Exception) throw new RuntimeException((Exception)e);
		throw new RuntimeException(errorMessage);
	}
}
