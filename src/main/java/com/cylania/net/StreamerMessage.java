/*
 * Immutable pair of a topic name and a parsed body. Both are stored as given, so a null topic or
 * body reaches whoever reads the message.
 */
package com.cylania.net;

import com.cylania.mapping.SourceHelper;

/**
 * One message received on a streamer topic, with its parsed JSON body.
 */
public class StreamerMessage {

    private final String topic;
    private final SourceHelper body;

    public StreamerMessage(String topic, SourceHelper body) {
        this.topic = topic;
        this.body = body;
    }

    public String getTopic() {
        return topic;
    }

    public SourceHelper getBody() {
        return body;
    }
}
