/*
 * Checks the life cycle of the quote alert manager: an alert is created, triggered through the
 * in-memory alert streamer and then dismissed. The component is built with no quote server. The
 * manager is started on the run loop, and an observer there collects every triggered alert into a
 * list. Triggers are published as JSON messages built by message. The test waits on the collected
 * list before it checks the manager's all and visible collections.
 */
package com.cylania.ui.manager;

import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.mapping.SourceHelper;
import com.cylania.model.QuoteAlert;
import com.cylania.runtime.json.JsonObjectHelper;
import com.cylania.runtime.json.JsonUtil;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.service.InMemoryQuoteAlertStreamer;
import com.cylania.trade.model.Security;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A quote alert created, triggered over the user streamer and dismissed.
 */
class QuoteAlertsTest {

    @TempDir
    Path dir;

    private AppComponent component;
    private IndependentRunLoop runLoop;

    @BeforeEach
    void start() {
        // Built straight from Example with no server to open, so teardown only has to stop the run
        // loop.
        component = Example.component(Example.tradeSession("A1"), Example.chain(new Date()), dir.resolve("preferences.json"));
        runLoop = component.runLoop();
    }

    @AfterEach
    void stop() {
        runLoop.tearDown();
    }

    @Test
    void aCreatedAlertIsTriggeredByTheStreamerAndDismissed() throws Exception {
        QuoteAlertsManager manager = component.quoteAlertsManager();
        // The cast holds because the component built by Example supplies the in-memory streamer,
        // which lets the test publish triggers itself.
        InMemoryQuoteAlertStreamer streamer = (InMemoryQuoteAlertStreamer) component.quoteAlertStreamer();
        List<QuoteAlert> triggered = new ArrayList<>();
        onLoop(runLoop, () -> {
            manager.start();
            // The observer appends the alert of each trigger event; the list is read only after
            // waitFor sees it grow.
            return manager.addAlertTriggerObserver(event -> triggered.add(event.getQuoteAlert()));
        });

        QuoteAlert alert = new QuoteAlert();
        alert.setSecurity(Security.stock("XYZ"));
        alert.setField(QuoteAlert.TriggerType.Last);
        alert.setOperator(QuoteAlert.Operator.GreaterThan);
        alert.setThreshold("105");
        alert.setThresholdNumeric(105);
        // The first create succeeds and gives the alert an id, and that id is why the second
        // create below is refused.
        assertTrue(onLoop(runLoop, () -> manager.create(alert)).isLoaded());
        assertEquals(List.of(alert), onLoop(runLoop, () -> new ArrayList<>(manager.getAllAlerts())));
        // A fresh alert is listed among all alerts but is not visible until it is triggered.
        assertTrue(onLoop(runLoop, () -> manager.getVisibleAlerts().isEmpty()));
        // An alert that already has an id was created before and is refused.
        assertEquals("QuoteAlert already has an id", onLoop(runLoop, () -> manager.create(alert)).getErrorMessage());

        // The trigger arrives on the user channel; the alert becomes visible and observers hear of it.
        onLoop(runLoop, () -> {
            // The trigger is matched to the alert by the id that create assigned.
            streamer.publish(message(alert.getId()));
            return null;
        });
        waitFor(runLoop, () -> !triggered.isEmpty());
        assertSame(alert, triggered.get(0));
        assertTrue(alert.isTriggered());
        // The visible list holds the same instance, keyed by that id.
        assertSame(alert, onLoop(runLoop, () -> manager.getVisibleAlerts().findByKey(alert.getId())));

        // A trigger for an alert made elsewhere adds it after the known ones.
        onLoop(runLoop, () -> {
            streamer.publish(message("99"));
            return null;
        });
        waitFor(runLoop, () -> triggered.size() == 2);
        assertEquals("99", triggered.get(1).getId());
        // The unknown id "99" becomes a new alert appended after the known one, so both all and
        // visible now hold two alerts.
        assertEquals(List.of(alert, triggered.get(1)), onLoop(runLoop, () -> new ArrayList<>(manager.getAllAlerts())));
        assertEquals(2, (int) onLoop(runLoop, () -> manager.getVisibleAlerts().size()));

        // Dismissing removes the alert from both the all and the visible lists, leaving only the
        // alert with id 99.
        assertTrue(onLoop(runLoop, () -> manager.dismiss(alert)).isLoaded());
        assertTrue(alert.isDismissed());
        assertEquals(List.of(triggered.get(1)), onLoop(runLoop, () -> new ArrayList<>(manager.getAllAlerts())));
        assertEquals(List.of(triggered.get(1)), onLoop(runLoop, () -> new ArrayList<>(manager.getVisibleAlerts())));
    }

    private static SourceHelper message(String id) {
        // Builds the smallest trigger message, an id plus a triggered-at timestamp; the id is
        // spliced into the JSON text as is, and the ids used here are plain digits.
        return new JsonObjectHelper(JsonUtil.parseStringForObject("{\"id\":\"" + id + "\",\"triggered-at\":\"2026-12-15T18:00:00.000Z\"}"));
    }
}
