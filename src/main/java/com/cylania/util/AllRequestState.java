/*
 * Combines several RequestState objects into one state. It registers a complete listener on each
 * child and counts the children that finish without error. It becomes loaded when that count
 * reaches the collection size and no error has been seen. A child error records that child's
 * message, copies its status code and puts the aggregate into error; error children are never
 * counted, so the aggregate then never becomes loaded. getErrorMessage joins all recorded
 * messages.
 */
package com.cylania.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;

/**
 * An array of request states that is treated as a single state
 */
public class AllRequestState extends RequestState {

  private final Collection<? extends RequestState> requestStates;
  private int numLoaded;

  private final Map<RequestState,String> errorMessages;

  public static AllRequestState from(Collection<? extends RequestState> requestStates) {
    return new AllRequestState(requestStates);
  }

  @JsMethod
  public static AllRequestState from(RequestState... requestStates) {
    return new AllRequestState(requestStates);
  }

  public AllRequestState(Collection<? extends RequestState> requestStates) {
    if (null == requestStates) {
      throw new IllegalArgumentException("Request state array passed to AllRequestState must not be null.");
    }

    // With no children no listener will ever fire, so the state is marked loaded at once.
    if (requestStates.size() == 0) {
      setLoaded();
    }

    // These fields are assigned before the listener loop because handleRequestState reads them
    // whenever a listener runs.
    this.requestStates = requestStates;
    this.numLoaded = 0;
    this.errorMessages = new HashMap<>();

    for(RequestState requestState: requestStates) {
      requestState.addCompleteListener(this::handleRequestState);
    }
  }

  public AllRequestState(RequestState... requestStates) {
    // The varargs array is wrapped by Arrays.asList, a fixed-size list backed by that array.
    this(Arrays.asList(requestStates));
  }

  @JsProperty
  public int getNumLoaded() {
    return numLoaded;
  }

  @JsProperty
  public Map<RequestState, String> getErrorMessages() {
    return errorMessages;
  }

  @Override
  public String getErrorMessage() {
    // Null when no child has failed; otherwise every child's message is joined into one string.
    return errorMessages.isEmpty() ? null : StringUtil.join(errorMessages.values());
  }

  @Deprecated
  public void onComplete(RequestState requestState) {
    handleRequestState(requestState);
  }

  private void handleRequestState(RequestState requestState) {
    if (requestState.isError()) {
      errorMessages.put(requestState, requestState.getErrorMessage());
      // With several failing children, the status code of the last one to complete wins.
      setStatusCode(requestState.getStatusCode());
      setError(true);
    } else {
      numLoaded++;
      // For example, with 3 children the loaded state is set on the third successful completion;
      // if one child has failed, the count stops at 2 and the loaded state is never set.
      if (!isError() && numLoaded >= getRequestStates().size()) {
        setLoaded();
      }
    }
  }

  @JsProperty
  public Collection<? extends RequestState> getRequestStates() {
    return requestStates;
  }

}
