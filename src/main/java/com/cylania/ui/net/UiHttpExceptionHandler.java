/*
 * Sorts HTTP failures into runtime errors, network errors and other errors, logs them, and may
 * warn the user. Two throttles collapse bursts of warnings: one for general network trouble and
 * one for a possible IP ban. Subclasses supply logging, URL extraction and the user notifications.
 */
package com.cylania.ui.net;

import com.cylania.net.HttpExceptionHandler;
import com.cylania.util.AsyncTaskService;

import java.io.IOException;

import jsinterop.annotations.JsMethod;

import tasty.common.util.StringUtil;
import tasty.runloop.Throttle;

public abstract class UiHttpExceptionHandler implements HttpExceptionHandler {
	
	public static interface InternetChecker {
		@JsMethod
		public boolean isInternetConnectionOkay();
	}
	
	/**
	 * The same window is passed to both throttles.
	 */
	private static final int THROTTLE = 20000;
	private final InternetChecker internetChecker;
	private final Throttle networkErrorThrottle;
	private final Throttle ipBanThrottle;
	
	public UiHttpExceptionHandler(AsyncTaskService asyncTaskService, InternetChecker internetChecker) {
		this.internetChecker = internetChecker;
		// Each throttle wraps one notification, so repeated schedule calls within the window
		// produce fewer notifications.
		this.networkErrorThrottle = asyncTaskService.createThrottle(THROTTLE, () -> UiHttpExceptionHandler.this.notifyUserOfNetWorkIssue());
		this.ipBanThrottle = asyncTaskService.createThrottle(THROTTLE, () -> UiHttpExceptionHandler.this.notifyUserOfPossibleIpBan());
	}
	
	@Override
	public boolean onException(final Object request, final Object exception, final String message) {
		// Order matters: a RuntimeException is only logged and never counted as a network error,
		// even when its cause chain contains one.
		if (exception instanceof RuntimeException) {
			logRuntimeException("Error: " + message + ", request: " + request, (RuntimeException)exception);
		} else if (exception instanceof Throwable && isRootCauseNetworkException((Throwable)exception)) {
			Throwable throwable = (Throwable)exception;
			// A read timeout while the internet check passes is treated as a possible ban. In that
			// case it neither logs nor warns about the network.
			if (isReadTimedOut(throwable) && internetChecker.isInternetConnectionOkay()) {
				// If read timed out, but our connection otherwise works, then it's likely our IP got banned.
				ipBanThrottle.schedule();
			} else {
				String requestUrl = extractRequestUrl(request);
				logWarning("Request url: " + requestUrl, throwable);
				
				networkErrorThrottle.schedule();
			}
		} else if (exception instanceof Throwable) {
			logWarning("Error: " + message + ", request: " + request, (Throwable)exception);
		} else {
			// Handles an exception object that is not a Throwable, so it is added to the text with
			// no throwable attached.
			logWarning("Error: " + message + ", request: " + request + ", ex: " + exception, null);
		}
		
		// Returns true in every branch.
		return true;
	}
	
	protected boolean isReadTimedOut(Throwable throwable) {
		String message = throwable.getMessage();
		if (StringUtil.isEmpty(message)) {
			return false;
		}
		// The match is case-insensitive, so "Read timed out" counts. A null or empty message never
		// does.
		return message.toLowerCase().contains("read timed out");
	}
	
	protected abstract void logWarning(String message, Throwable throwable);
	protected abstract void logRuntimeException(String message, RuntimeException exception);
	protected abstract String extractRequestUrl(Object request);
	protected abstract void notifyUserOfNetWorkIssue();
	protected abstract void notifyUserOfPossibleIpBan();

	/**
	 * Walks the cause chain recursively and stops at the first match or at a throwable with no
	 * cause.
	 */
	public static boolean isRootCauseNetworkException(final Throwable source) {
		// Matches IOException subclasses in java.net packages, such as java.net.ConnectException.
		// A plain java.io.IOException does not match.
		if (source instanceof IOException && source.getClass().getName().startsWith("java.net")) {
			return true;
		}
		// Some network failures are only recognizable by their message text.
		if (null != source.getMessage() && source.getMessage().contains("Server not available")) {
			return true;
		}

		final Throwable cause = source.getCause();
		if (null == cause) {
			return false;
		}

		return UiHttpExceptionHandler.isRootCauseNetworkException(cause);
	}
}
