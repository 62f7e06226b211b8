/*
 * Extends RequestState with a typed result value and builds chains of requests on its completion
 * listeners, similar to futures. Each chaining method creates a destination state and registers a
 * complete listener on the source. When the source finishes, the destination either copies the
 * source's error status via syncWithAnotherRequest, or receives the value passed through a
 * function and is marked loaded. The variants differ only in where that work runs: inline in the
 * listener, on an Executor, or on an AsyncTaskService run loop. Factory methods wrap untyped
 * RequestState objects or create states that are already finished.
 */
package com.cylania.util;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;

public class WrappedRequestState<T> extends RequestState {
    /**
     * The result, set when loading; the Void-typed wrappers leave it null.
     */
    private T value;

    @JsProperty
    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * The value is stored before the status changes, so it is already in place by the time the
     * state counts as loaded.
     */
    public void setLoaded(T value) {
        setValue(value);
        setLoaded();
    }

    /**
     * Copies the other state's outcome in priority order: an error message, then a bare error
     * flag, then a loaded value, and otherwise only the completed flag. Syncing with itself throws
     * IllegalStateException.
     */
    public void syncWithAnotherRequest(WrappedRequestState<T> state) {
        if (state == this) {
            throw new IllegalStateException("Cannot sync with self");
        }

        if (StringUtil.isPresent(state.getErrorMessage())) {
            setErrorMessage(state.getErrorMessage());
        } else if (state.isError()) {
            setError(state.isError());
        } else if (state.isLoaded()) {
            setLoaded(state.getValue());
        } else {
            setCompleted(state.isCompleted());
        }
    }

    @Override
    public String toString() {
        return "WrappedRequestState{" +
                value +
                '}';
    }

    /**
     * Adapts an untyped request: errors are copied over, and any other completion becomes a loaded
     * state with a null value.
     */
    public static WrappedRequestState<Void> wrappedLegacy(RequestState requestState) {
        WrappedRequestState<Void> wrapped = new WrappedRequestState<>();
        requestState.addCompleteListener(rs -> {
            if (rs.isError()) {
                wrapped.syncWithAnotherRequest(rs);
            } else {
                wrapped.setLoaded(null);
            }
        });

        return wrapped;
    }

    /**
     * Like wrappedLegacy, but the loaded value is the wrapped request object itself, so callers
     * can read its fields after completion.
     */
    public static <T extends RequestState> WrappedRequestState<T> wrappedLegacyWithType(T requestState) {
        WrappedRequestState<T> wrapped = new WrappedRequestState<>();
        requestState.addCompleteListener(rs -> {
            if (rs.isError()) {
                wrapped.syncWithAnotherRequest(rs);
            } else {
                wrapped.setLoaded(requestState);
            }
        });

        return wrapped;
    }

    public static <T> WrappedRequestState<T> wrappedSuccess(T value) {
        WrappedRequestState<T> requestState = new WrappedRequestState<>();
        requestState.setLoaded(value);
        return requestState;
    }

    public static <T> WrappedRequestState<T> wrappedError(String errorMessage) {
        WrappedRequestState<T> requestState = new WrappedRequestState<>();
        requestState.setErrorMessage(errorMessage);
        return requestState;
    }

    /**
     * The function runs inside the completion listener, on whatever thread delivers it, and is not
     * called when the source ended in error.
     */
    public static <T, R> WrappedRequestState<R> onSuccessApply(final WrappedRequestState<T> source, final Function<T, R> applier) {
        WrappedRequestState<R> destination = new WrappedRequestState<>();
        source.addCompleteListener(state -> {
            if (source.isError()) {
                // The cast selects the inherited syncWithAnotherRequest overload that takes a
                // plain RequestState instead of this class's typed one.
                destination.syncWithAnotherRequest((RequestState) source);
            } else {
                R result = applier.apply(source.getValue());
                destination.setLoaded(result);
            }
        });

        return destination;
    }

    /**
     * Both the error copy and the function call are handed to the executor, so destination changes
     * only on the executor.
     */
    public static <T, R> WrappedRequestState<R> onSuccessApply(final WrappedRequestState<T> source, final Function<T, R> applier, final Executor executor) {
        WrappedRequestState<R> destination = new WrappedRequestState<>();
        source.addCompleteListener(state -> {
            if (source.isError()) {
                // even if there's an error, let's do the rest of our work on the executor
                executor.execute(() -> destination.syncWithAnotherRequest((RequestState) source));
            } else {
                executor.execute(() -> {
                    T value = source.getValue();
                    R apply = applier.apply(value);
                    destination.setLoaded(apply);
                });
            }
        });

        return destination;
    }

    /**
     * Unlike the Executor variant, the error check also runs on the run loop, after the hop rather
     * than before it.
     */
    public static <T, R> WrappedRequestState<R> onSuccessApply(final WrappedRequestState<T> source, final Function<T, R> applier, final AsyncTaskService asyncTaskService) {
        WrappedRequestState<R> destination = new WrappedRequestState<>();
        source.addCompleteListener(ignored -> {
            asyncTaskService.onRunLoop(() -> {
                if (source.isError()) {
                    destination.syncWithAnotherRequest((RequestState) source);
                } else {
                    R result = applier.apply(source.getValue());
                    destination.setLoaded(result);
                }
            });
        });

        return destination;
    }

    /**
     * Runs acceptor for its side effect and completes with a null Void value.
     */
    public static <T> WrappedRequestState<Void> onSuccessAccept(final WrappedRequestState<T> source, final Consumer<T> acceptor) {
        return onSuccessApply(source, new Function<T, Void>() {
            @Override
            public Void apply(T key) {
                if (!source.isError()) {
                    acceptor.accept(source.getValue());
                }
                return null;
            }
        });
    }

    public <R> WrappedRequestState<R> thenApply(Function<T, R> applier) {
        return WrappedRequestState.onSuccessApply(this, applier);
    }

    public <R> WrappedRequestState<R> thenApplyAsync(Function<T, R> applier, AsyncTaskService asyncTaskService) {
        return WrappedRequestState.onSuccessApply(this, applier, asyncTaskService);
    }

    public <R> WrappedRequestState<R> thenApplyAsync(Function<T, R> applier, Executor executor) {
        return WrappedRequestState.onSuccessApply(this, applier, executor);
    }

    public WrappedRequestState<Void> thenAccept(Consumer<T> consumer) {
        return WrappedRequestState.onSuccessAccept(this, consumer);
    }

    public WrappedRequestState<Void> thenAcceptAsync(Consumer<T> applier, Executor executor) {
        // Same as thenAccept, except that the error check, the consumer and the completion all run
        // on the executor.
        WrappedRequestState<Void> wrapped = new WrappedRequestState<>();
        this.addCompleteListener(state -> {
            executor.execute(() -> {
                if (this.isError()) {
                    wrapped.syncWithAnotherRequest((RequestState) this);
                } else {
                    applier.accept(this.getValue());
                    wrapped.setLoaded(null);
                }
            });
        });

        return wrapped;
    }

    public WrappedRequestState<T> onError(Consumer<RequestState> errorHandler) {
        // Runnable::run as executor calls the handler directly inside the completion listener.
        return onErrorAsync(errorHandler, Runnable::run);
    }

    /**
     * Returns this same state, not a new one, so calls can be chained; the handler runs only for
     * completions in error.
     */
    public WrappedRequestState<T> onErrorAsync(Consumer<RequestState> errorHandler, Executor executor) {
        this.addCompleteListener(state -> {
            if (state.isError()) {
                executor.execute(() -> errorHandler.accept(state));
            }
        });

        return this;
    }

    /**
     * Forwards this state's outcome to other once it completes, whatever that outcome is.
     */
    public void thenSyncWith(WrappedRequestState<T> other) {
        this.addCompleteListener(new CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                other.syncWithAnotherRequest(WrappedRequestState.this);
            }
        });
    }

    /**
     * Produces a follow-up request from a value; this form returns an untyped RequestState.
     */
    public interface ComposerLegacy<T> {
        RequestState apply(T value);
    }

    public interface Composer<T, R> {
        WrappedRequestState<R> apply(T value);
    }

    /**
     * Flattens a nested request. When this one loads, composer starts a second request, whose
     * outcome reaches destination through thenSyncWith. On error, composer is skipped and the
     * error goes straight to destination.
     */
    public <R> WrappedRequestState<R> thenCompose(Composer<T, R> composer) {
        final WrappedRequestState<R> destination = new WrappedRequestState<>();
        this.addCompleteListener(new CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                if (WrappedRequestState.this.isError()) {
                    destination.syncWithAnotherRequest((RequestState) WrappedRequestState.this);
                } else {
                    WrappedRequestState<R> apply = composer.apply(WrappedRequestState.this.getValue());
                    apply.thenSyncWith(destination);
                }
            }
        });
        return destination;
    }

    /**
     * The composer's untyped request is wrapped with wrappedLegacy, so the result loads with a
     * null value once that request finishes without error.
     */
    public WrappedRequestState<Void> thenComposeLegacy(ComposerLegacy<T> composer) {
        return this.thenCompose(param -> {
            RequestState rs = composer.apply(param);
            return wrappedLegacy(rs);
        });
    }
}
