/*
 * Declares a streaming quote source: the connection lifecycle, observer registration for socket
 * states and for each DxDataType, and candle time-series subscriptions on top of the QuoteStreamer
 * subscriptions. The default methods keep implementations small: auth observer registration throws
 * unless overridden, the Date candle overload forwards epoch milliseconds, and removing a candle
 * subscription without a start time sends 0.
 */
package com.cylania.dx.net;

import com.cylania.boule.Event;
import com.cylania.boule.Observer;
import com.cylania.dx.net.eventSchema.DataEvent;
import com.cylania.net.QuoteStreamer;
import com.cylania.net.SocketStateSupport;
import com.cylania.util.RequestState;

import java.util.Date;

public interface DXFeedStreamer extends QuoteStreamer {


    RequestState connect(String streamUrl, String userInfo);
    RequestState close();
    boolean isClosed();
    /**
     * Returns the state of a ping request on the open connection.
     */
    RequestState sendPing();


    /**
     * Socket observers are keyed by connection state, so one observer can be registered separately
     * for open, close or error.
     */
    Observer<Event> registerSocketStateObserver(SocketStateSupport.State key, Observer<Event> observer);
    void unregisterSocketStateObserver(SocketStateSupport.State key, Observer<Event> observer);
    Observer<DataEvent> registerDataServiceObserver(DxDataType key, Observer<DataEvent> observer);
    void unregisterDataServiceObserver(DxDataType key, Observer<DataEvent> observer);

    /**
     * Observers are told once a connection is authorized. Streamers without an auth step throw
     * UnsupportedOperationException.
     */
    default Observer<Event> registerAuthObserver(Observer<Event> observer) {
        throw new UnsupportedOperationException("registerAuthObserver not implemented");
    }

    default void unregisterAuthObserver(Observer<Event> observer) {
        throw new UnsupportedOperationException("unregisterAuthObserver not implemented");
    }

    @Deprecated
    default RequestState subscribeToCandleData(String streamSymbol, Date startTime) {
        // The Date is converted with getTime, so a null startTime throws NullPointerException
        // before any request is made.
        return subscribeToCandleData(streamSymbol, startTime.getTime());
    }
    RequestState subscribeToCandleData(String streamSymbol, long startTime);
    RequestState unsubscribeFromCandleData(String streamSymbol, long startTime);

    /**
     * Removes a candle subscription without its start time, which is then sent as 0.
     */
    default RequestState unsubscribeFromCandleData(String streamSymbol) {
        return unsubscribeFromCandleData(streamSymbol, 0L);
    }

}
