/*
 * Creates StompStreamer instances wired to shared dependencies and holds their STOMP text framing:
 * building the CONNECT frame, serializing outgoing frames and parsing incoming ones. A frame is a
 * command line, name:value header lines, a blank line, then the body and a terminating null
 * character. Parsing splits at the first blank line and takes the body length from content-length
 * when that header parses, otherwise from the last null character.
 */
package com.cylania.net;

import com.cylania.util.DoughLoggerFactory;

import dagger.Reusable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

import javax.inject.Inject;

import tasty.runloop.RunLoop;

@Reusable
public class StompStreamerFactory {

    public static final char NULL_CHAR = '\0';
    public static final int BUFFER_SIZE = 4096;
    public static final String LF = "\n";

    private final WebSocketClientFactory webSocketClientFactory;
    private final JsonResponseConverter jsonResponseConverter;
    private final DoughLoggerFactory loggerFactory;
    private final RunLoop runLoop;

    @Inject
    public StompStreamerFactory(WebSocketClientFactory webSocketClientFactory,
                                JsonResponseConverter jsonResponseConverter,
                                DoughLoggerFactory loggerFactory,
                                RunLoop runLoop) {
        this.webSocketClientFactory = webSocketClientFactory;
        this.jsonResponseConverter = jsonResponseConverter;
        this.loggerFactory = loggerFactory;
        this.runLoop = runLoop;
    }

    /**
     * Each call builds a new streamer, with a logger obtained for loggerName.
     */
    public StompStreamer create(String url, String username, String password, Class<?> loggerName) {
        return new StompStreamer(url, username, password, webSocketClientFactory, jsonResponseConverter, loggerFactory.getLogger(loggerName), runLoop);
    }

    /**
     * Offers STOMP versions 1.1 and 1.0 and 10000 ms heartbeats both ways; username and password
     * are inserted unescaped.
     */
    static String createLoginMessage(String username, final String password) {
        return "CONNECT" + LF
                + "login:" + username+ LF
                + "passcode:" + password + LF
                + "accept-version:1.1,1.0" + LF
                + "heart-beat:10000,10000" + LF
                + LF
                + NULL_CHAR;
    }

    /**
     * Writes headers in the map's iteration order. A null action or header map is left out, but
     * the blank line and trailing null are always written: action SUBSCRIBE with header id:sub-0
     * gives "SUBSCRIBE\nid:sub-0\n\n\0".
     */
    static String serializeMessage(StompMessage msg) {
        StringBuilder builder = new StringBuilder();
        if(null != msg.getAction()) {
            builder.append(msg.getAction()).append('\n');
        }
        if(null != msg.getHeaders()) {
            for(Map.Entry<String, String> entry: msg.getHeaders().entrySet()) {
                builder.append(entry.getKey()).append(":").append(entry.getValue()).append('\n');
            }
        }
        builder.append('\n');

        if(null != msg.getBody()) {
            builder.append(msg.getBody());
        }
        builder.append('\0');
        return builder.toString();
    }

    private static final String HEADER_BODY_DIVIDER = LF + LF;

    /**
     * Throws IllegalStateException when no blank line separates headers from body. The first line
     * is the command; other lines split on every colon and are kept only with exactly one, so a
     * value containing a colon is dropped, and a later duplicate header overwrites an earlier one.
     */
    static StompMessage parseResponse(String message) throws IOException {
        int headerBodyDividerIndex = message.indexOf(HEADER_BODY_DIVIDER);
        if(headerBodyDividerIndex < 0) {
            throw new IllegalStateException();
        }
        String[] headerLines = message.substring(0, headerBodyDividerIndex).split(LF, -1);
        String action = headerLines[0];
        Map<String, String> headers = new HashMap<>(headerLines.length);
        for(int i = 1; i < headerLines.length; i++) {
            String[] parts = headerLines[i].split(":", -1);
            if(parts.length == 2) {
                headers.put(parts[0].trim(), parts[1].trim());
            }
        }

        int bodyStartIdx = headerBodyDividerIndex + HEADER_BODY_DIVIDER.length();
        OptionalInt contentLengthOpt = parseContentLength(headers);
        // Without content-length the body runs to the last null character, or to the end if none:
        // for "MESSAGE\nx:1\n\n{}\0" the divider is at 11, the body starts at 13, the null is at
        // 15, giving length 2 and body "{}".
        int contentLength = contentLengthOpt.orElseGet(() -> {
            int nullIndex = message.lastIndexOf(NULL_CHAR);
            return (nullIndex == -1 ? message.length() : nullIndex) - bodyStartIdx;
        });

        // content-length counts UTF-8 bytes, so the body is cut from the encoded bytes in that case.
        String body = contentLengthOpt.isPresent()
                ? new String(message.substring(bodyStartIdx).getBytes(StandardCharsets.UTF_8), 0, contentLength, StandardCharsets.UTF_8)
                : message.substring(bodyStartIdx, bodyStartIdx + contentLength);
        return new StompMessage(action, headers, body);
    }

    /**
     * Empty when the header is missing or not a base-10 integer, so parseResponse falls back to
     * the null-terminator rule.
     */
    static OptionalInt parseContentLength(Map<String, String> headers) {
        String raw = headers.get("content-length");
        if(null == raw) {
            return OptionalInt.empty();
        }
        try {
            return OptionalInt.of(Integer.parseInt(raw, 10));
        } catch (NumberFormatException e) {
            return OptionalInt.empty();
        }
    }
}
