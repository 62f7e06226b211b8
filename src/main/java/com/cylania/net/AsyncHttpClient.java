/*
 * Defines non-blocking HTTP calls, one method per verb or body format. Each takes a URL,
 * parameters and a ResponseConverter, and returns a WrappedRequestState typed by the converter's
 * result. JSON post and patch take JsonRequestParameters, while the other methods take
 * RequestParameters.
 */
package com.cylania.net;

import com.cylania.util.WrappedRequestState;

public interface AsyncHttpClient {

	<T> WrappedRequestState<T> getAsync(String url, RequestParameters parameters, ResponseConverter<T> converter);
	<T> WrappedRequestState<T> formPostAsync(String url, RequestParameters parameters, ResponseConverter<T> converter);
	<T> WrappedRequestState<T> jsonPostAsync(String url, JsonRequestParameters parameters, ResponseConverter<T> converter);
	<T> WrappedRequestState<T> jsonPatchAsync(String url, JsonRequestParameters parameters, ResponseConverter<T> converter);
	<T> WrappedRequestState<T> deleteAsync(String url, RequestParameters parameters, ResponseConverter<T> converter);

	/**
	 * Required for IEX client only
	 */
	default WrappedRequestState<String> fetchRedirectUrl(String url, RequestParameters parameters) {
		// Implementations that do not override this method fail when it is called.
		throw new UnsupportedOperationException("Only used for IEX client");
	}
}
