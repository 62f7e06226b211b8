/*
 * Runs work on an injected ExecutorService and hands results back through the RunLoop, so
 * callbacks and WrappedRequestState updates happen on the loop instead of on worker threads. Every
 * submitting method captures the caller's thread name as context for the ErrorListener. The
 * parallel methods split a range into tasks through a TaskFactory and run them concurrently. When
 * the last task finishes, the results are folded with a Merger.
 */
package com.cylania.util;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import javax.inject.Inject;

import tasty.common.util.CollectionUtil;
import tasty.common.util.GwtIncompatible;
import tasty.runloop.RunLoop;

@Reusable
@GwtIncompatible
public class BackgroundExecutionService {
	private final ExecutorService executorService;
	private final RunLoop runLoop;
	private final AsyncTaskService.ErrorListener errorListener;

	@Inject
	public BackgroundExecutionService(ExecutorService executorService, RunLoop runLoop, AsyncTaskService.ErrorListener errorListener) {
		this.executorService = executorService;
		this.runLoop = runLoop;
		this.errorListener = errorListener;
	}

	@GwtIncompatible
	public void inBackground(Runnable runnable) {
		// Read before submission, because inside the task the current thread would be the worker.
		String context = Thread.currentThread().getName();
		executorService.submit(() -> {
			try {
				runnable.run();
			} catch (Throwable e) {
				// Failures are reported and swallowed here, so nothing reaches the executor.
				errorListener.onError(context, runnable, e);
			}
		});
	}

	@GwtIncompatible
	public void backgroundCallable(final DoubleSupplier inBackground, final DoubleConsumer onRunLoop) {
		final String context = Thread.currentThread().getName();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final double result = inBackground.getAsDouble();
					runLoop.next(() -> onRunLoop.accept(result));
				} catch (Exception e) {
					// Only Exception is caught here. The wrapped rethrow ends up in the Future
					// returned by submit, which is discarded.
					errorListener.onError(context, this, e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	@GwtIncompatible
	public <T> void backgroundCallable(final Supplier<T> inBackground, final Consumer<T> onRunLoop) {
		final String context = Thread.currentThread().getName();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = inBackground.get();
					runLoop.next(() -> onRunLoop.accept(result));
				} catch (Throwable e) {
					errorListener.onError(context, this, e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	@GwtIncompatible
	public <T> WrappedRequestState<T> backgroundCallable(Supplier<T> inBackground) {
		// If the supplier throws, this state never changes, because the two-argument overload only
		// reports the error.
		WrappedRequestState<T> wrappedRequestState = new WrappedRequestState<>();
		backgroundCallable(inBackground, wrappedRequestState::setLoaded);
		return wrappedRequestState;
	}

	public <T> WrappedRequestState<T> parallel(int totalCount, int parallelThreshold, TaskFactory<T> taskFactory, Merger<T> merger) {
		// Small inputs run as one background task covering offsets 0 to totalCount.
		if (totalCount < parallelThreshold) {
			Supplier<T> task = taskFactory.create(0, totalCount);
			return backgroundCallable(task);
		}
		double splitCountRaw = totalCount;
		int splitCount = 0;
		// Halve until a piece is at most parallelThreshold; e.g. totalCount 10 with threshold 3
		// goes 10, 5, 2.5, giving splitCount 2.
		while (splitCountRaw > parallelThreshold) {
			splitCountRaw /= 2D;
			splitCount ++;
		}
		final int totalBuckets = 2 >> splitCount;
		final List<Supplier<T>> tasks = new ArrayList<>(totalBuckets);
		// Rounding up covers every item: 2.5 becomes 3, so offsets 0, 3, 6 and 9 get counts 3, 3,
		// 3 and, clipped by Math.min, 1.
		final int countPerBucket = (int) Math.ceil(splitCountRaw);
		int startOffset = 0;
        while (startOffset < totalCount) {
        	int count = Math.min(totalCount - startOffset, countPerBucket);
			Supplier<T> task = taskFactory.create(startOffset, count);
			tasks.add(task);
			startOffset += countPerBucket;
		}
		return parallel(tasks, merger);
	}

	public <T> WrappedRequestState<T> parallel(List<Supplier<T>> tasks, Merger<T> merger) {
		if (CollectionUtil.isEmpty(tasks)) {
			throw new IllegalArgumentException();
		}
		final int size = tasks.size();
		if (1 == size) {
			return backgroundCallable(tasks.get(0));
		}
		final WrappedRequestState<T> wrappedRequestState = new WrappedRequestState<>();
		final String context = Thread.currentThread().getName();
		// Slots are filled by list index, so the merge follows input order, not completion order.
		final Object[] results = new Object[size];
		final AtomicInteger completionCounter = new AtomicInteger();
		final ListIterator<Supplier<T>> iter = tasks.listIterator();
		while (iter.hasNext()) {
			final int index = iter.nextIndex();
			final Supplier<T> task = iter.next();
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					try {
						final T result = task.get();
						results[index] = result;
						// Only the task whose increment reaches size merges. A task that throws
						// never increments, so after any failure the count stays below size.
						final int completion = completionCounter.incrementAndGet();
						if (completion == size) {
							final T merged = merge(merger, results);
							runLoop.next(() -> {
										if (!wrappedRequestState.isError()) {
											wrappedRequestState.setLoaded(merged);
										}
									}
							);
						}
					} catch (Throwable e) {
						// Posted to the run loop so it is ordered with the isError check in the
						// success callback.
						runLoop.next(() -> wrappedRequestState.setErrorMessage(e.getMessage()));
						errorListener.onError(context, this, e);
					}
				}
			});
		}
		return wrappedRequestState;
	}

	/**
	 * Left fold: for results a, b, c this returns merge(merge(a, b), c).
	 */
	private static <T> T merge(Merger<T> merger, Object[] results) {
		//noinspection unchecked
		T current = (T)results[0];
		for (int i = 1; i < results.length; i++) {
			//noinspection unchecked
			current = merger.merge(current, (T)results[i]);
		}
		return current;
	}

	/**
	 * For Void tasks run for side effects; yields null for every pair.
	 */
	public static final Merger<Void> VOID_MERGER = (left, right) -> null;

	public interface Merger<T> {
		T merge(T left, T right);
	}

	public interface TaskFactory<T> {
		/**
		 * parallel passes ranges whose last count is clipped so they end at totalCount.
		 */
		Supplier<T> create(int startOffset, int count);
	}
}
