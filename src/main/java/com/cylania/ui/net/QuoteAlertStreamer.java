/*
 * Defines subscribing the user to quote-alert messages, and reading an alert id or alert fields
 * from such a message.
 */
package com.cylania.ui.net;

import com.cylania.mapping.SourceHelper;
import com.cylania.model.QuoteAlert;

public interface QuoteAlertStreamer {
	public StreamerSubscription subscribeUser();
	public void unsubscribeUser();
	
	public String extractAlertId(SourceHelper message);
	public void parse(QuoteAlert quoteAlert, SourceHelper message);
}
