package com.cylania.dx.net;

import com.cylania.boule.Event;
import com.cylania.boule.Observer;
import com.cylania.dx.net.eventSchema.DataEvent;
import com.cylania.net.QuoteStreamer;
import com.cylania.net.SocketStateSupport;
import com.cylania.util.RequestState;

import java.util.Date;

public interface DXFeedStreamer extends QuoteStreamer {


    /**
     * Each call builds a new streamer from the URL, normalized to a ws cometd endpoint, and pings
     * once the connection loads.
     */
    RequestState connect(String streamUrl, String userInfo);
    RequestState close();
    boolean isClosed();
    RequestState sendPing();


    Observer<Event> registerSocketStateObserver(SocketStateSupport.State key, Observer<Event> observer);
    void unregisterSocketStateObserver(SocketStateSupport.State key, Observer<Event> observer);
    Observer<DataEvent> registerDataServiceObserver(DXFeedStreamerImpl.DataServiceId key, Observer<DataEvent> observer);
    void unregisterDataServiceObserver(DXFeedStreamerImpl.DataServiceId key, Observer<DataEvent> observer);

    /**
     * This overload forwards to the long one with the Date's epoch milliseconds.
     */
    @Deprecated
    RequestState subscribeToCandleData(String streamSymbol, Date startTime);
    RequestState subscribeToCandleData(String streamSymbol, long startTime);
    RequestState unsubscribeFromCandleData(String streamSymbol);

}
