/*
 * Loads and saves user preferences for a set of namespace plugins. start() fetches all namespaces
 * with retries, hands the result to every plugin on the run loop, then watches the shared
 * PreferenceUpdateState so that any change schedules a debounced save. stop() detaches and drops
 * that state, and flush() saves at once. The update state is created only by start() and cleared
 * by stop(), so saves outside that span do nothing and report success.
 */
package com.cylania.preference;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.util.AsyncTaskService;
import com.cylania.util.DoughLogger;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import jsinterop.annotations.JsType;

import tasty.runloop.Debounce;

@Reusable
@JsType
public class PreferenceManager {
    /**
     * Delay passed to the debounce, so a burst of changes within it results in one save.
     */
    public static final long SAVE_TIMEOUT = 3000;

    private static final int MAX_FETCH_TRIES = 3;

    private final Set<PreferenceNamespacePlugin> plugins;
    private final PreferenceService preferenceService;
    private final AsyncTaskService asyncTaskService;
    private final DoughLogger logger;

    private final Debounce saveDebounce;
    private final Set<String> namespaces;

    private final Observer<ChangeEvent> hasChangeObserver;

    private PreferenceUpdateState updateState;
    private boolean initialStateFetched = false;

    @Inject
    public PreferenceManager(AsyncTaskService asyncTaskService,
                             PreferenceService preferenceService,
                             Set<PreferenceNamespacePlugin> plugins,
                             DoughLoggerFactory loggerFactory) {
        this.asyncTaskService = asyncTaskService;
        this.preferenceService = preferenceService;
        saveDebounce = asyncTaskService.createDebounce(SAVE_TIMEOUT, this::doSave);
        hasChangeObserver = event -> saveDebounce.schedule();
        this.plugins = plugins;
        this.logger = loggerFactory.getLogger(getClass());

        // Namespace keys must be unique across plugins; a duplicate throws here, before any fetch.
        this.namespaces = new HashSet<>(plugins.size());

        for (PreferenceNamespacePlugin plugin : plugins) {
            String namespaceKey = plugin.getNamespaceKey();
            if (namespaces.contains(namespaceKey)) {
                throw new IllegalStateException("Namespace already used: " + namespaceKey);
            }

            namespaces.add(namespaceKey);
        }
    }

    protected RequestState doSave() {
        if (null == updateState) {
            return RequestState.success();
        }

        if (!updateState.hasChanges()) {
            return RequestState.success();
        }

        // The changed fields are cleared as soon as the save request is issued, without waiting
        // for its result.
        RequestState save = preferenceService.save(updateState.getUpdatedFields());

        updateState.clear();

        return save;
    }

    public PreferenceUpdateState getUpdateState() {
        return updateState;
    }

    public RequestState start() {
        if (null != updateState) {
            return RequestState.success();
        }

        updateState = new PreferenceUpdateState();
        // Changes are ignored while plugins load initial values, so populating them does not
        // schedule a save.
        updateState.setIgnoreChanges(true);

        WrappedRequestState<OptionalSourceHelper> fetch =
            asyncTaskService.asyncRetryWrapped(MAX_FETCH_TRIES, () -> preferenceService.fetch(namespaces));

        // Success and failure both continue on the run loop, so plugin state is set up even when
        // all fetch attempts fail.
        return fetch
            .thenAcceptAsync(this::handleResponse, asyncTaskService.getRunLoop())
            .onErrorAsync(rs -> {
                logger.warn("Failed to fetch preferences, initializing empty preferences");
                handleResponse(null);
            }, asyncTaskService.getRunLoop());
    }

    private void handleResponse(OptionalSourceHelper deser) {
        // stop() may run before the fetch completes; the discarded state is then left alone.
        if (null == updateState) {
            return;
        }

        // We expect null deser when there is an error - we'll still attach to proceed with using defaults
        for (PreferenceNamespacePlugin plugin : plugins) {
            plugin.acceptInitialState(updateState, deser);
        }

        initialStateFetched = true;

        // The observer is attached only after initial state is applied, and initialStateFetched
        // records this for stop().
        updateState.addBeforeObserver(PreferenceUpdateState.Property.hasChanges, hasChangeObserver);

        updateState.setIgnoreChanges(false);
    }

    public void stop() {
        if (null == updateState) {
            return;
        }

        // A pending debounced save is cancelled, not run, so unsaved changes are dropped unless
        // flush() is called first.
        saveDebounce.cancel();

        if (initialStateFetched) {
            updateState.removeBeforeObserver(PreferenceUpdateState.Property.hasChanges, hasChangeObserver);
        }

        initialStateFetched = false;
        updateState = null;
    }

    public RequestState flush() {
        saveDebounce.cancel();
        return doSave();
    }

}
