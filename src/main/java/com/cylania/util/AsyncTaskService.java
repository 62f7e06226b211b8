/*
 * Offers scheduling helpers bound to one injected RunLoop and runs request suppliers with retries.
 * Each try calls the supplier for a fresh request and waits for it to complete. On failure it
 * schedules the next try on the run loop after an exponential backoff delay, until the try limit
 * is reached. The caller gets a WrappedRequestState that is completed with the final outcome.
 * ErrorListener has two ready-made implementations: one ignores errors and one prints them to
 * standard error.
 */
package com.cylania.util;

import com.cylania.runloop.RunLoopRequestState;
import com.cylania.runloop.RunLoopWrappedRequestState;

import dagger.Reusable;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.runloop.Debounce;
import tasty.runloop.ExponentialRetry;
import tasty.runloop.Interval;
import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;
import tasty.runloop.Throttle;

@Reusable
@JsType
public class AsyncTaskService
{
	public interface ErrorListener
	{
		@JsMethod(name = "onErrorException")
		void onError(final Object ctx, final Object target, final Throwable e);
		@JsMethod(name = "onErrorRequestState")
		void onError(final Object ctx, final RequestState target);
	}

	public static final ErrorListener NULL = new ErrorListener()
	{
		@Override
		public void onError(Object ctx, Object target, Throwable e)
		{
		
		}
		
		@Override
		public void onError(Object context, RequestState target)
		{
		
		}
	};
	
	public static final ErrorListener SYS_ERR = new ErrorListener()
	{
		@Override
		public void onError(Object ctx, Object target, Throwable e)
		{
			System.err.println("Error happened on " + target + ", context: " + ctx);
			e.printStackTrace(System.err);
		}
		
		@Override
		public void onError(Object context, RequestState target)
		{
			System.err.println("Error happened on " + target + ", msg: " + target.getErrorMessage() + ", context: " + context);
		}
	};
	
	private final RunLoop runLoop;
	private final ErrorListener errorListener;
	
	@Inject
	public AsyncTaskService(RunLoop runLoop, ErrorListener errorListener)
	{
		this.runLoop = runLoop;
		this.errorListener = errorListener;
	}
	
	public void onRunLoop(Runnable runnable){
		this.runLoop.next(runnable);
	}
	
	public ScheduleOnce createScheduleOnce(Runnable task) {
		return new ScheduleOnce(this.runLoop, task);
	}
	
	public Throttle createThrottle(long timeout, Runnable task) {
		return new Throttle(this.runLoop, timeout, task);
	}
	
	public Debounce createDebounce(long timeout, Runnable task) {
		return new Debounce(this.runLoop, timeout, task);
	}
	
	public Interval createInterval(long timeout, Runnable task) {
		return new Interval(this.runLoop, timeout, task);
	}
	
	@JsMethod(name = "wrapRequestState")
	public RequestState wrap(RequestState target){
		return new RunLoopRequestState(this.runLoop, target);
	}
	
	@JsMethod(name = "wrapWrappedRequestState")
	public <T> WrappedRequestState<T> wrap(WrappedRequestState<T> target){
		return new RunLoopWrappedRequestState<>(this.runLoop, target);
	}
	
	public <T extends RequestState> WrappedRequestState<T> asyncRetry(int maxTries, Supplier<T> asyncRequest){
		WrappedRequestState<T> completionState = new WrappedRequestState<>();
		
		// A final result whose isError is true is copied into the completion state; any other
		// final result becomes its loaded value.
		doAsyncRetry(maxTries, asyncRequest, result -> {
			if(result.isError()){
				completionState.syncWithAnotherRequest(result);
			}else{
				completionState.setLoaded(result);
			}
		}, 1000, 0);
		
		return completionState;
	}
	
	public <T> WrappedRequestState<T> asyncRetryWrapped(int maxTries, Supplier<WrappedRequestState<T>> asyncRequest){
		WrappedRequestState<T> completionState = new WrappedRequestState<>();
		
		doAsyncRetry(maxTries, asyncRequest, completionState::syncWithAnotherRequest, 1000, 0);
		
		return completionState;
	}
	
	/**
	 * currentTry counts from 0, and currentInterval is the base for the next delay, starting at
	 * 1000. With maxTries 3, tries 0 and 1 fail and each schedules the next. When try 2 fails,
	 * nextTry is 3, which is not below 3, so the failed request is passed to onComplete. With
	 * maxTries 1 or less, the first failure is reported directly.
	 */
	private <T extends RequestState> void doAsyncRetry(int maxTries, Supplier<T> asyncRequest, Consumer<T> onComplete, long currentInterval, int currentTry){
		T result = asyncRequest.get();
		result.addCompleteListener(rs -> {
			if (rs.isLoaded())
			{
				onComplete.accept(result);
			}
			else
			{
				final int nextTry = currentTry + 1;
				if (nextTry < maxTries)
				{
					// delay is the randomized wait before this retry, while nextInternal becomes
					// the base interval for the try after it, computed with MAX_INTERVAL_ADJUSTED.
					long delay = ExponentialRetry.calcNextRandomInterval(currentInterval);
					long nextInternal = ExponentialRetry.calcNextBaseInterval(currentInterval, ExponentialRetry.MAX_INTERVAL_ADJUSTED);
					this.runLoop.later(delay, (Runnable) () -> doAsyncRetry(maxTries, asyncRequest, onComplete, nextInternal, nextTry));
				}
				else
				{
					onComplete.accept(result);
				}
			}
		});
	}
	
	public RunLoop getRunLoop()
	{
		return this.runLoop;
	}
}
