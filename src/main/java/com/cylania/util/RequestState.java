/*
 * Tracks one operation's outcome through three flags and runs its completion listeners once.
 * Marking the request loaded or errored also marks it completed. Once completed, the loaded and
 * error setters ignore calls until resetRequestState clears completion first. setCompleted(true)
 * runs and drops the queued listeners, and addCompleteListener calls a listener at once if
 * completion has already happened.
 */
package com.cylania.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;

import java.util.ArrayList;
import java.util.List;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.GwtIncompatible;
import tasty.common.util.StringUtil;

/**
 * Represents the state of an operation
 */
public class RequestState extends BouleObject
{
    /**
     * Keys naming the flags in the change events fired by the setters.
     */
    @JsType
    public enum Property implements Key
    {
        /**
         * {@code true} if operation is an error
         */
        isError,

        /**
         * {@code true} if operation has loaded
         */
        isLoaded,

        /**
         * {@code true} once operation has completed
         */
        isCompleted
    }

    @JsFunction
    @FunctionalInterface
    public interface CompleteListener
    {
        void onComplete(RequestState state);
    }

    /**
     * Forwards only completions whose error flag is set; loaded completions are ignored.
     */
    @Deprecated
    @GwtIncompatible
    public static abstract class ErrorListener implements CompleteListener
    {
        protected abstract void onError(RequestState state);

        @Override
        public void onComplete(RequestState state)
        {
            if(state.isError())
            {
                onError(state);
            }
        }
    }

    /**
     * Already completed when returned, so listeners added later run immediately.
     */
    @JsMethod
    @NonNull
    public static RequestState success()
    {
        RequestState state = new RequestState();
        state.setLoaded();
        return state;
    }

    /**
     * A null message leaves the state neither errored nor completed, since setErrorMessage only
     * flags non-null messages.
     */
    @NonNull
    public static RequestState error(@Nullable String errorMessage)
    {
        RequestState state = new RequestState();
        state.setErrorMessage(errorMessage);
        return state;
    }

    @JsMethod
    @NonNull
    public static RequestState error(@Nullable String errorMessage, int statusCode)
    {
        RequestState state = new RequestState();
        state.setErrorMessage(errorMessage, statusCode);
        return state;
    }

    private boolean isError = false;
    private boolean isLoaded = false;
    private boolean isCompleted = false;
    @Nullable
    private String errorMessage = null;
    private int statusCode = -1;

    /**
     * Queued until completion, and emptied after they run and on tearDown.
     */
    private final List<CompleteListener> completeListeners = new ArrayList<>();

    @JsProperty

    public boolean isError()
    {
        return this.isError;
    }

    /**
     * The event is built from the old and new values before assignment and fired afterward.
     * Completion follows only for true, so setError(false) never completes the request.
     */
    public void setError(boolean isError)
    {
        if(this.isCompleted)
        {
            return; // already complete
        }

        ChangeEvent event = willTrigger(Property.isError, this.isError, isError);
        this.isError = isError;
        trigger(event);
        if(isError)
        {
            setCompleted(true);
        }
    }

    @JsProperty
    public boolean isLoaded()
    {
        return this.isLoaded;
    }

    @JsMethod
    public void setLoaded()
    {
        setLoaded(true);
    }

    public void setLoaded(boolean isLoaded)
    {
        if(this.isCompleted)
        {
            return; // already complete
        }

        ChangeEvent event = willTrigger(Property.isLoaded, this.isLoaded, isLoaded);
        this.isLoaded = isLoaded;
        trigger(event);
        if(isLoaded)
        {
            setCompleted(true);
        }
    }

    @JsProperty
    @Nullable
    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * The message is stored even after completion, but setError then returns early, so the flag
     * stays as it was.
     */
    public void setErrorMessage(@Nullable String errorMessage)
    {
        this.errorMessage = errorMessage;
        if(null != errorMessage)
            setError(true);
    }

    /**
     * The status code is set first, so listeners fired by completion already see it.
     */
    public void setErrorMessage(@Nullable String errorMessage, int statusCode)
    {
        setStatusCode(statusCode);
        setErrorMessage(errorMessage);
    }

    @JsProperty
    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    @JsProperty
    public boolean isCompleted()
    {
        return this.isCompleted;
    }

    @JsMethod
    public void resetRequestState()
    {
        // Completion must be cleared first, because while completed, setLoaded and setError return
        // without changing anything.
        setCompleted(false);
        setLoaded(false);
        setError(false);
        // Clears the message and status code; with a null message no error flag is raised.
        setErrorMessage(null, -1);
    }

    public void setCompleted(boolean isCompleted)
    {
        ChangeEvent event = willTrigger(Property.isCompleted, this.isCompleted, isCompleted);
        this.isCompleted = isCompleted;
        // Listeners run before this completion's own change event is triggered.
        if(isCompleted())
        {
            onComplete();
        }
        trigger(event);
    }

    protected void onComplete()
    {
        for(CompleteListener listener : completeListeners)
        {
            listener.onComplete(this);
        }
        // Clearing here keeps a later setCompleted(true) from calling the same listeners again.
        completeListeners.clear();
    }

    @JsMethod
    public RequestState addCompleteListener(@NonNull CompleteListener listener)
    {
        if(isCompleted())
        {
            listener.onComplete(this);
        }
        else
        {
            completeListeners.add(listener);
        }
        return this;
    }

    /**
     * Copies the status code, then one outcome in priority order: message, error flag, loaded
     * flag, and otherwise the completed flag.
     */
    public void syncWithAnotherRequest(@NonNull RequestState state)
    {
        if(state == this)
        {
            throw new IllegalStateException("Cannot sync with self");
        }

        setStatusCode(state.getStatusCode());
        if(StringUtil.isPresent(state.getErrorMessage()))
        {
            setErrorMessage(state.getErrorMessage());
        }
        else if(state.isError())
        {
            setError(state.isError());
        }
        else if(state.isLoaded())
        {
            setLoaded(state.isLoaded());
        }
        else
        {
            setCompleted(state.isCompleted());
        }
    }

    @JsProperty
    @NonNull
    public String getDetailedStatus()
    {
        if(isCompleted())
        {
            if(isLoaded())
            {
                return "LOADED";
            }
            else
            {
                // The message is shown only with a positive status code; otherwise only the code
                // appears, which is -1 when it was never set.
                if(getStatusCode() > 0 && null != getErrorMessage())
                {
                    return "ERROR code: " + getStatusCode() + ", msg: " + getErrorMessage();
                }
                else
                {
                    return "ERROR code: " + getStatusCode();
                }
            }
        }
        else
        {
            return "INCOMPLETE";
        }
    }

    @Override
    public void tearDown()
    {
        completeListeners.clear();
        super.tearDown();
    }
}
