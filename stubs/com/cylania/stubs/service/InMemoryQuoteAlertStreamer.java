// Stands in for the user channel of the brokerage server's streamer, over which triggered quote
// alerts arrive: messages are handed to publish instead of arriving over a socket.
package com.cylania.stubs.service;

import com.cylania.mapping.SourceHelper;
import com.cylania.model.QuoteAlert;
import com.cylania.ui.net.QuoteAlertStreamer;
import com.cylania.ui.net.StreamerSubscription;

/**
 * A message carries the alert's "id" and its "triggered-at" time. Published messages reach the
 * user subscription while one is open.
 */
public class InMemoryQuoteAlertStreamer implements QuoteAlertStreamer {

    private StreamerSubscription userSubscription;

    /**
     * Delivers one message to the open user subscription; with none open it is dropped.
     */
    public void publish(SourceHelper message) {
        if (null != userSubscription) {
            userSubscription.fire(message);
        }
    }

    @Override
    public StreamerSubscription subscribeUser() {
        userSubscription = new StreamerSubscription();
        return userSubscription;
    }

    @Override
    public void unsubscribeUser() {
        userSubscription = null;
    }

    @Override
    public String extractAlertId(SourceHelper message) {
        return message.get("id");
    }

    @Override
    public void parse(QuoteAlert quoteAlert, SourceHelper message) {
        quoteAlert.setTriggeredAt(message.getDateTime("triggered-at"));
    }
}
