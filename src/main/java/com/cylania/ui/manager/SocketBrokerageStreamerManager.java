/*
 * Keeps one BrokerageStreamer socket connected for the UI and mirrors its socket state into an
 * observable streamerState property. The streamer's ERROR, OPEN and CLOSE notifications are
 * re-posted onto the RunLoop. There they update the property and either schedule or cancel an
 * exponential retry loop that calls reconnect(). connect() turns auto-reconnect on, and close()
 * turns it off and cancels the loop. pause() arms a one-minute debounce that closes the socket
 * unless connect() is called first. Subclasses supply the hooks that run after a successful
 * connect or reconnect.
 */
package com.cylania.ui.manager;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.net.SocketStateSupport;
import com.cylania.ui.net.BrokerageStreamer;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.RequestState;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import tasty.runloop.Debounce;
import tasty.runloop.EndlessExponentialRetry;
import tasty.runloop.RunLoop;

public abstract class SocketBrokerageStreamerManager extends BouleObject implements BrokerageStreamerManager {
    /**
     * Delay after pause() before the socket is closed: 60,000 ms.
     */
    public static final long CLOSE_STREAMER_TIMEOUT = TimeUnit.MINUTES.toMillis(1);
    /**
     * Retry backoff starts at 1,000 ms and is capped at RECONNECT_MAX_INTERVAL, 60,000 ms.
     */
    public static final long RECONNECT_INITIAL_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    public static final long RECONNECT_MAX_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    private final DoughLogger doughLogger;
    private final BrokerageStreamer streamer;
    private final EndlessExponentialRetry reconnectLooper;
    private final Debounce closeDebounce;
    /**
     * Gates every retry scheduling. Only connect() sets it and only close() clears it, so ERROR or
     * CLOSE events before the first connect() never start the retry loop.
     */
    private boolean autoReconnect = false;
    /**
     * Reported through isExplicitCloseRequested(). close() sets it, and it is cleared again as
     * soon as the socket reports OPEN.
     */
    private boolean explicitCloseRequested = false;
    private final BouleReadOnlyWrapperProperty<SocketStateSupport.State> streamerState = new BouleReadOnlyWrapperProperty<>(this, BrokerageStreamerManager.Property.streamerState);

    protected SocketBrokerageStreamerManager(BrokerageStreamer streamer, DoughLoggerFactory doughLoggerFactory, RunLoop runLoop) {
        super();

        this.doughLogger = doughLoggerFactory.getLogger(getClass());
        this.streamer = Objects.requireNonNull(streamer);
        this.reconnectLooper = new EndlessExponentialRetry(RECONNECT_INITIAL_INTERVAL, RECONNECT_MAX_INTERVAL, runLoop, this::reconnect) {
            @Override
            public void schedule() {
                // While auto-reconnect is off, scheduling is skipped entirely, so ERROR and CLOSE
                // events after close() only update the state property.
                if (autoReconnect) {
                    super.schedule();
                    doughLogger.debug("Scheduled reconnect with interval {}", getRandomizedInterval());
                }
            }

            @Override
            public void cancel() {
                doughLogger.debug("Cancel reconnect");
                super.cancel();
            }
        };
        // pause() schedules this and connect() cancels it, so a pause followed by connect() within
        // a minute leaves the socket open.
        this.closeDebounce = runLoop.debounce(CLOSE_STREAMER_TIMEOUT, this::close);

        streamer.registerSocketStateObserver(SocketStateSupport.State.ERROR, event -> {
            // State changes and retry scheduling run on the RunLoop, not on the thread that
            // delivered the socket event.
            runLoop.next(() -> {
                setStreamerState(SocketStateSupport.State.ERROR);
                SocketStateSupport.ErrorEvent errorEvent = (SocketStateSupport.ErrorEvent) event;
                doughLogger.warn("Source: " + errorEvent.getSource(), errorEvent.getError());
                reconnectLooper.schedule();
            });
        });

        streamer.registerSocketStateObserver(SocketStateSupport.State.OPEN, event -> {
            // Cleared at once, ahead of the deferred state update posted below.
            explicitCloseRequested = false;
            runLoop.next(() -> {
                doughLogger.info("Socket opened");
                setStreamerState(SocketStateSupport.State.OPEN);
                reconnectLooper.cancel();
            });
        });

        streamer.registerSocketStateObserver(SocketStateSupport.State.CLOSE, event -> {
            runLoop.next(() -> {
                doughLogger.info("Socket closed");
                setStreamerState(SocketStateSupport.State.CLOSE);
                // After close() this schedule() call does nothing, because autoReconnect is false.
                reconnectLooper.schedule();
            });
        });
    }

    protected abstract void handleConnectSuccess();
    protected abstract void handleReconnectSuccess();

    @Override
    public RequestState connect() {
        autoReconnect = true;
        // Cancels a pending pause() so the socket is not closed under a caller that wants it open.
        closeDebounce.cancel();

        // If the socket is not closed there is nothing to do, and handleConnectSuccess is not run
        // again.
        if (!streamer.isClosed()) {
            return RequestState.success();
        }

        RequestState connectRs = streamer.connect();
        // handleConnectSuccess runs only when the connect request finishes loaded; a failure just
        // completes the returned request.
        connectRs.addCompleteListener(rs -> {
            if (rs.isLoaded()) {
                handleConnectSuccess();
            }
        });

        return connectRs;
    }

    @Override
    public RequestState close() {
        explicitCloseRequested = true;
        autoReconnect = false;
        // Drops any retry already scheduled. Later ERROR or CLOSE events cannot schedule a new one
        // because autoReconnect is now false.
        reconnectLooper.cancel();
        return streamer.close();
    }

    public void pause() {
        closeDebounce.schedule();
    }

    @Override
    public RequestState reconnect() {
        doughLogger.info("Reconnecting");
        // Returned at once and completed only after the connect step finishes, mirroring that
        // connect's outcome.
        RequestState complete = new RequestState();

        RequestState closeRs = streamer.close();
        // The connect is attempted once the close completes, whatever the close's outcome.
        closeRs.addCompleteListener(rs -> {
            doughLogger.debug("Close {}", rs.getDetailedStatus());
            RequestState connectRs = streamer.connect();
            connectRs.addCompleteListener(state -> {
                // On success both hooks run, handleConnectSuccess first.
                if (connectRs.isLoaded()) {
                    handleConnectSuccess();
                    handleReconnectSuccess();
                }
                // Synced after the hooks, so anyone waiting on the returned request sees their
                // effects already applied.
                complete.syncWithAnotherRequest(connectRs);
            });
        });
        return complete;
    }

    @Override
    public boolean isClosed() {
        return streamer.isClosed();
    }

    @Override
    public boolean isExplicitCloseRequested() {
        return explicitCloseRequested;
    }

    @Override
    public SocketStateSupport.State getStreamerState() {
        return streamerState.get();
    }

    @Override
    public BouleReadOnlyProperty<SocketStateSupport.State> streamerStateProperty() {
        return streamerState.getReadOnlyProperty();
    }

    private void setStreamerState(SocketStateSupport.State streamerState) {
        this.streamerState.set(streamerState);
    }
}
