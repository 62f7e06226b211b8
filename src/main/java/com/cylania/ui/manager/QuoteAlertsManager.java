/*
 * Keeps the user's quote alerts, newest first, in allAlerts, and mirrors the dismissible ones into
 * visibleAlerts keyed by id. start fetches the alerts, and on completion init sorts them,
 * subscribes to the streamer and binds alertsObserver to allAlerts. alertsObserver then attaches
 * triggeredAt and dismissedAt observers to each alert, and these keep visibleAlerts in step with
 * canBeDismissed. Streamer messages find or create an alert by id, parse it on the next run loop
 * turn and fire a triggered event to registered observers. stop unsubscribes and unbinds; create
 * and dismiss change allAlerts only after a successful request.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.mapping.SourceHelper;
import com.cylania.model.QuoteAlert;
import com.cylania.service.QuoteAlertService;
import com.cylania.ui.model.QuoteAlertTriggeredEvent;
import com.cylania.ui.net.QuoteAlertStreamer;
import com.cylania.ui.net.StreamerSubscription;
import com.cylania.util.ArrayProxy;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;
import com.cylania.util.RequestState;

import dagger.Reusable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;

import tasty.common.util.ComparatorUtil;
import tasty.runloop.RunLoop;

@Reusable
public class QuoteAlertsManager {

    /**
     * The order used for allAlerts; create's insert at index 0 relies on it to keep newest first.
     */
    protected final static Comparator<QuoteAlert> QUOTE_ALERT_COMPARATOR = ComparatorUtil.reversed(ComparatorUtil.accessorNullsFirst(QuoteAlert::getCreatedAt));

    private final QuoteAlertService quoteAlertService;
    private final QuoteAlertStreamer quoteAlertStreamer;
    /**
     * A single instance, so the same handler object is passed to both addListener and
     * removeListener.
     */
    private final Consumer<SourceHelper> streamerHandler = new Consumer<SourceHelper>() {
        @Override
        public void accept(SourceHelper value) {
            handleStreamerMessage(value);
        }
    };
    /**
     * Non-null between init and stop; start and stop use it as the running flag.
     */
    private StreamerSubscription streamerSubscription;
    private final ArrayProxy<QuoteAlert> allAlerts = new ArrayProxy<>();
    private final RunLoop runLoop;
    /**
     * Keyed by alert id through the accessor; writing a key through it throws.
     */
    private final ArrayProxyMap<String, QuoteAlert> visibleAlerts = new ArrayProxyMap<>(QuoteAlert.class, new KeyAccessor<String, QuoteAlert>() {
        @Override
        public String get(QuoteAlert object) {
            return object.getId();
        }

        @Override
        public void set(QuoteAlert object, String value) {
            throw new UnsupportedOperationException();
        }
    }, QuoteAlert::new);
    private final Observer<ChangeEvent> triggeredAtObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            // The event source is the alert whose triggeredAt or dismissedAt changed, and its
            // current dismissibility decides whether it is shown.
            QuoteAlert alert = (QuoteAlert) event.getSource();
            if (alert.canBeDismissed()) {
                visibleAlerts.add(alert);
            } else {
                visibleAlerts.remove(alert);
            }
        }
    };
    /**
     * The weak wrapper is what gets attached to each alert, while this manager holds the strong
     * observer in triggeredAtObserver.
     */
    private final WeakObserver<ChangeEvent> weakTriggeredAtObserver = new WeakObserver<>(triggeredAtObserver);
    private final BouleArrayObserver<QuoteAlert> alertsObserver = new BouleArrayObserver<QuoteAlert>(new BouleArrayObserver.Callback<QuoteAlert>() {
        @Override
        public void removedItems(List<QuoteAlert> items, int startIndex, int endIndex) {
            // A removed alert loses both observers and leaves visibleAlerts, so it no longer
            // affects the visible map.
            for (QuoteAlert alert : items) {
                alert.removeObserver(QuoteAlert.Property.triggeredAt, weakTriggeredAtObserver);
                alert.removeObserver(QuoteAlert.Property.dismissedAt, weakTriggeredAtObserver);
                visibleAlerts.remove(alert);
            }
        }

        @Override
        public void addedItems(List<QuoteAlert> items, int startIndex, int endIndex) {
            for (QuoteAlert alert : items) {
                alert.addObserver(QuoteAlert.Property.triggeredAt, weakTriggeredAtObserver);
                alert.addObserver(QuoteAlert.Property.dismissedAt, weakTriggeredAtObserver);
                // Newly added alerts are shown straight away if they are already dismissible;
                // later changes arrive through the observers.
                if (alert.canBeDismissed()) {
                    visibleAlerts.add(alert);
                }
            }
        }
    });
    private final ObserverRegistry<QuoteAlertTriggeredEvent> quoteAlertTriggeredEventObserverRegistry = new ObserverRegistry<>("QuoteAlertTriggered");

    @Inject
    public QuoteAlertsManager(QuoteAlertService quoteAlertService, QuoteAlertStreamer quoteAlertStreamer, RunLoop runLoop) {
        this.quoteAlertService = quoteAlertService;
        this.quoteAlertStreamer = quoteAlertStreamer;
        this.runLoop = runLoop;
    }

    public void start() {
        // A second start while already subscribed throws.
        if (null != streamerSubscription) {
            throw new IllegalStateException();
        }
        final ArrayProxy<QuoteAlert> fetch = quoteAlertService.fetch();
        // init runs whatever the outcome of the fetch.
        fetch.addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                init(fetch);
            }
        });
    }

    private void init(List<QuoteAlert> alerts) {
        // Sorts the fetched list in place before copying it, so allAlerts starts in comparator
        // order.
        Collections.sort(alerts, QUOTE_ALERT_COMPARATOR);
        allAlerts.clear();
        allAlerts.addAll(alerts);
        streamerSubscription = quoteAlertStreamer.subscribeUser();
        streamerSubscription.addListener(streamerHandler);
        // Bound last, after allAlerts has been filled and the streamer is subscribed.
        alertsObserver.setSource(allAlerts, true);
    }

    public void stop() {
        if (null == streamerSubscription) {
            return;
        }
        // Must remove the same streamerHandler instance that init added.
        streamerSubscription.removeListener(streamerHandler);
        quoteAlertStreamer.unsubscribeUser();
        alertsObserver.setSource(null, true);
        // Cleared last, so that start may be called again afterwards.
        streamerSubscription = null;
    }


    private void handleStreamerMessage(SourceHelper body) {
        String id = quoteAlertStreamer.extractAlertId(body);
        // The lookup runs as soon as the message arrives, while parsing is deferred to the run
        // loop.
        QuoteAlert alert = findById(id);
        boolean newAlert = false;
        if (null == alert) {
            // An unknown id gets a fresh alert holding only the id, and it is added to allAlerts
            // only after parsing in triggerAlert.
            alert = new QuoteAlert();
            alert.setId(id);
            newAlert = true;
        }
        QuoteAlert finalAlert = alert;
        boolean finalNewAlert = newAlert;
        runLoop.next(new Runnable() {
            @Override
            public void run() {
                quoteAlertStreamer.parse(finalAlert, body);
                QuoteAlert closureAlert = finalAlert;
                boolean closureNewAlert = finalNewAlert;
                triggerAlert(closureAlert, closureNewAlert);
            }
        });
    }

    private void triggerAlert(QuoteAlert alert, boolean newAlert) {
        if (newAlert) {
            // Only alerts created from a streamer message are appended; existing ones were updated
            // in place by parse.
            allAlerts.add(alert);
        }
        quoteAlertTriggeredEventObserverRegistry.trigger(new QuoteAlertTriggeredEvent(this, alert));
    }

    public Observer<QuoteAlertTriggeredEvent> addAlertTriggerObserver(Observer<QuoteAlertTriggeredEvent> observer) {
        return quoteAlertTriggeredEventObserverRegistry.add(QuoteAlertTriggeredEvent.Property.triggered, observer);
    }

    public void removeAlertTriggerObserver(Observer<QuoteAlertTriggeredEvent> observer) {
        quoteAlertTriggeredEventObserverRegistry.remove(QuoteAlertTriggeredEvent.Property.triggered, observer);
    }

    private QuoteAlert findById(String id) {
        // A linear scan by id; equals is called on id, so id must be non-null.
        for (QuoteAlert alert : allAlerts) {
            if (id.equals(alert.getId())) {
                return alert;
            }
        }
        return null;
    }

    public RequestState create(QuoteAlert quoteAlert) {
        if (null == quoteAlert) {
            return RequestState.error("null");
        }
        // A non-null id marks an alert that already exists on the server.
        if (quoteAlert.getId() != null) {
            return RequestState.error("QuoteAlert already has an id");
        }
        quoteAlertService.create(quoteAlert);
        quoteAlert.addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                // Inserted at the front to keep newest first. Added only when the create request
                // succeeds.
                if (state.isLoaded()) {
                    allAlerts.add(0, quoteAlert);
                }
            }
        });
        // The alert object itself serves as the request state of the create call.
        return quoteAlert;
    }

    public RequestState dismiss(QuoteAlert quoteAlert) {
        if (null == quoteAlert) {
            return RequestState.error("null");
        }
        // Dismissing needs the server id, so unsaved alerts are refused.
        if (quoteAlert.getId() == null) {
            return RequestState.error("QuoteAlert doesn't have an id");
        }
        final RequestState rs = quoteAlertService.dismiss(quoteAlert);
        rs.addCompleteListener(new RequestState.CompleteListener() {
            @Override
            public void onComplete(RequestState state) {
                if (state.isLoaded()) {
                    // Removal from allAlerts also clears its observers and visible entry through
                    // alertsObserver.
                    allAlerts.remove(quoteAlert);
                }
            }
        });
        return rs;
    }

    public ArrayProxy<QuoteAlert> getAllAlerts() {
        // The live collection is returned, so callers see later changes.
        return allAlerts;
    }

    public ArrayProxyMap<String, QuoteAlert> getVisibleAlerts() {
        return visibleAlerts;
    }

}
