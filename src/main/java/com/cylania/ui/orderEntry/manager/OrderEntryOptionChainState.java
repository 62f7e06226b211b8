/*
 * Keeps the session's option-chain selection for order entry in step with the loading state. When
 * readiness changes, an update runs through the run loop. It adopts the loaded chain as the
 * source, chooses a chain type, and selects the source or the related chain of that type. A
 * listener on the selected chain re-filters its expirations with the current filter type, and
 * setting them rebuilds a date index used for lookups. The list of available chains decides
 * whether the non-standard-deliverables selector is shown. Plain fields announce changes through
 * willTrigger/trigger pairs, so observers get both the old and the new value.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleBooleanReadOnlyProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.net.AppSession;
import com.cylania.orderEntry.model.OptionExpirationFilterType;
import com.cylania.preference.ui.OrderEntryViewPreferences;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirations;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.OptionChainTypeUtil;
import com.cylania.trade.util.OptionUtil;
import com.cylania.util.RequestState;
import com.cylania.util.SessionScope;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.runloop.RunLoop;
import tasty.runloop.ScheduleOnce;

@SessionScope
public class OrderEntryOptionChainState extends BouleObject implements OrderEntryStateUpdater {

    /**
     * Keys naming each observable value; they are passed to willTrigger and to the property
     * constructors so observers can subscribe to one property at a time.
     */
    public enum Property implements Key {
        optionChainType,
        selectedOptionChain,
        expirationFilterType,
        selectedExpirations,
        optionChainTypes,
        sourceOptionChain,
        optionChains,
        showNonStandardDeliverablesSelector
    }

    private final OrderEntryLoadingState loadingState;
    private final AppSession appSession;
    private final ScheduleOnce scheduleOnce;
    /**
     * Reset when an update is scheduled and on clear, then synced with the loading state's ready
     * state at the end of a ready update, so consumers can wait on it for a settled selection.
     */
    private final RequestState readyState = new RequestState();

    /**
     * The selected option chain type used for order entry.
     * This will be the type of the selected option chain.
     */
    private OptionChainType optionChainType;

    /**
     * The option chain used for order entry. Note that the
     * type of this option chain may not be the same as the source
     * option chain if a non-standard deliverable is requested.
     */
    private final BouleProperty<OptionChain> selectedOptionChain = new BouleProperty<>(this,
            Property.selectedOptionChain);

    /**
     * The option chain that most things are based on.
     */
    private OptionChain sourceOptionChain;

    /**
     * The available option chain types of the source option chain.
     */
    private final BouleReadOnlyWrapperProperty<List<OptionChainType>> optionChainTypes =
            new BouleReadOnlyWrapperProperty<>(this, Property.optionChainTypes, Collections.emptyList());

    /**
     * All option chains available for the source option chain.
     */
    private final BouleReadOnlyWrapperProperty<List<OptionChain>> optionChains =
            new BouleReadOnlyWrapperProperty<>(this, Property.optionChains, Collections.emptyList());

    /**
     * Starts as ALL and is replaced in the constructor by the saved preference when the session
     * has view preferences.
     */
    private OptionExpirationFilterType expirationFilterType = OptionExpirationFilterType.ALL;
    /**
     * Expirations of the selected chain after filtering; null until first set.
     */
    private List<OptionExpiration> selectedExpirations;
    /**
     * Rebuilt from selectedExpirations on every set and null whenever that list is null; if two
     * expirations share a date, the later one in the list wins.
     */
    private Map<Date, OptionExpiration> indexByDate;

    /**
     * Set only by the optionChains listener, true while more than one chain is available.
     */
    private final BouleBooleanProperty showNonStandardDeliverablesSelector =
            new BouleBooleanProperty(this, Property.showNonStandardDeliverablesSelector);

    @Inject
    public OrderEntryOptionChainState(RunLoop runLoop, OrderEntryLoadingState loadingState, AppSession appSession) {
        this.loadingState = loadingState;
        // Updates are run from the run loop through this handle rather than inline from observer
        // callbacks.
        this.scheduleOnce = runLoop.scheduleOnce(this::update);
        this.appSession = appSession;
        // Fires on both transitions; when readiness is lost, update clears the selection instead
        // of adopting a chain.
        loadingState.addObserver(OrderEntryLoadingState.Property.ready, event -> schedule());
        // Covers a loading state that was already ready before this object was built.
        if (loadingState.isReady()) {
            schedule();
        }

        OrderEntryViewPreferences preference = appSession.getOrderEntryViewPreferences();
        if (null != preference) {
            this.expirationFilterType = preference.getOptionExpirationTypeFilter();
        }

        // A chain without expirations yields an empty list rather than null, so the date index
        // becomes an empty map. The setOptionChainType call keeps the type field matching the
        // chosen chain, and it returns early when they already agree, so it does not re-select the
        // same chain.
        selectedOptionChain.addSimpleListener(newValue -> {
            if (null != newValue && null != newValue.getExpirations()) {
                OptionExpirations expirations = newValue.getExpirations();
                setSelectedExpirations(expirationFilterType.filter(expirations));
                setOptionChainType(newValue.getOptionChainType());
            } else {
                setSelectedExpirations(Collections.emptyList());
                setOptionChainType(null);
            }
        });

        // size() is called without a null check, so every list set here must be non-null; for
        // example one standard chain gives false, a standard plus a non-standard chain gives true.
        optionChains.addSimpleListener(newValue -> setShowNonStandardDeliverablesSelector(newValue.size() > 1));
    }

    @Override
    public void schedule() {
        // Readiness is reset first so observers see not-ready until the scheduled update syncs it
        // again.
        readyState.resetRequestState();
        scheduleOnce.schedule();
    }

    @Override
    public void update() {
        if (!loadingState.isReady()) {
            clear();
            return;
        }

        OptionChain optionChain = loadingState.getOptionChain();
        if (null == optionChain) {
            throw new IllegalStateException("Shouldn't be ready and null option chain");
        }

        // Identity comparison: re-adopting the same chain object is skipped, and a repeat update
        // only re-syncs the ready state.
        if (optionChain != sourceOptionChain) {
            setSourceOptionChain(optionChain);

            // Type choice: the chain's own type if it has one; otherwise the type of its first
            // related chain; otherwise, for an empty chain, the chain is selected directly.
            OptionChainType optionChainType = optionChain.getOptionChainType();
            if (null != optionChainType) {
                setOptionChainType(optionChainType);
            } else if (!optionChain.getRelatedOptionChains().isEmpty()) {
                setOptionChainType(optionChain.getRelatedOptionChains().getFirstObject().getOptionChainType());
            } else if (optionChain.isEmpty()) {
                setSelectedOptionChain(optionChain);
            }
        }

        // Done on every ready update, including when the source chain did not change.
        readyState.syncWithAnotherRequest(loadingState.getReadyState());
    }

    private void clear() {
        setOptionChainType(null);
        setSourceOptionChain(null);
        setSelectedOptionChain(null);
        readyState.resetRequestState();
    }

    public RequestState getReadyState() {
        return readyState;
    }

    public OptionChainType getOptionChainType() {
        return optionChainType;
    }

    /**
     * Ignored until a source chain with an underlying security exists. Otherwise it announces the
     * new type and then selects a chain: the source for a null type or the source's own type, else
     * the related chain stored under that type, falling back to the source when none matches.
     */
    public void setOptionChainType(OptionChainType optionChainType) {
        if (null == this.sourceOptionChain || null == this.sourceOptionChain.getUnderlyingSecurity()) {
            return;
        }

        OptionChain selectedOptionChain = getSelectedOptionChain();

        // nothing to update
        if (optionChainType == this.optionChainType && null != selectedOptionChain &&
                selectedOptionChain.getOptionChainType() == optionChainType &&
                this.sourceOptionChain.getUnderlyingSecurity().equals(selectedOptionChain.getUnderlyingSecurity())) {
            return;
        }

        // The type event fires before the selection changes, so type observers still see the
        // previous selected chain.
        ChangeEvent event = willTrigger(Property.optionChainType, this.optionChainType, optionChainType);
        this.optionChainType = optionChainType;
        trigger(event);

        if (null == optionChainType || optionChainType == this.sourceOptionChain.getOptionChainType()) {
            // short-circuit when the optionChainType is unknown or
            // it's the same as the source option chain
            setSelectedOptionChain(this.sourceOptionChain);
            return;
        }

        OptionChain altOptionChain = this.sourceOptionChain
                .getRelatedOptionChains()
                .findByKey(optionChainType);

        if (null == altOptionChain) {
            altOptionChain = this.sourceOptionChain;
        }

        setSelectedOptionChain(altOptionChain);
    }

    /**
     * Returns the shares per contract of the selected option chain,
     * falling back to the default multiplier of the underlying security.
     */
    public int getSelectedOptionChainSharesPerContract() {
        final OptionChain optionChain = getSelectedOptionChain();
        // The fallback multiplier comes from the loading state's underlying, not from the chain.
        final Security underlyingSecurity = loadingState.getUnderlyingSecurity();

        if (null == optionChain) {
            return OptionUtil.getDefaultMultiplier(underlyingSecurity);
        }

        final double sharesPerContract = optionChain.getSharesPerContract();
        // Values below 1 use the default, and others are truncated; for example 0.5 gives the
        // default, 100.0 gives 100 and 150.7 gives 150.
        if (sharesPerContract < 1) {
            return OptionUtil.getDefaultMultiplier(underlyingSecurity);
        }

        return (int) sharesPerContract;
    }

    public OptionChain getSelectedOptionChain() {
        return selectedOptionChain.get();
    }

    public BouleProperty<OptionChain> selectedOptionChainProperty() {
        return selectedOptionChain;
    }

    /**
     * A changed value runs the listener registered in the constructor, which re-filters
     * expirations and syncs the chain type.
     */
    public void setSelectedOptionChain(OptionChain selectedOptionChain) {
        this.selectedOptionChain.set(selectedOptionChain);
    }

    public OptionChain getSourceOptionChain() {
        return sourceOptionChain;
    }

    /**
     * The type and chain lists are refreshed only for a non-null source; clearing the source
     * leaves them with their previous contents.
     */
    public void setSourceOptionChain(OptionChain sourceOptionChain) {
        ChangeEvent event = willTrigger(Property.sourceOptionChain, this.sourceOptionChain, sourceOptionChain);
        this.sourceOptionChain = sourceOptionChain;
        trigger(event);

        if (null != sourceOptionChain) {
            setOptionChainTypesPrivate(sourceOptionChain.getAvailableTypes());
            setOptionChainsPrivate(OptionChainTypeUtil.getAvailableChains(sourceOptionChain));
        }
    }

    public List<OptionChainType> getOptionChainTypes() {
        return optionChainTypes.get();
    }

    public BouleReadOnlyProperty<List<OptionChainType>> optionChainTypes() {
        return optionChainTypes.getReadOnlyProperty();
    }

    @Deprecated
    public void setOptionChainTypes(List<OptionChainType> optionChainTypes) {
        setOptionChainTypesPrivate(optionChainTypes);
    }

    private void setOptionChainTypesPrivate(List<OptionChainType> optionChainTypes) {
        this.optionChainTypes.set(optionChainTypes);
    }

    @JsProperty
    public OptionExpirationFilterType getExpirationFilterType() {
        return expirationFilterType;
    }

    /**
     * Stores the filter in the view preferences and re-filters the
     * expirations of the selected option chain.
     */
    @JsProperty
    public void setExpirationFilterType(OptionExpirationFilterType expirationFilterType) {
        if (null == expirationFilterType) {
            throw new IllegalArgumentException("filter can't be null");
        }

        // Re-setting the same filter fires no event and leaves the stored preference untouched.
        if (expirationFilterType == this.expirationFilterType) {
            return;
        }

        ChangeEvent event = willTrigger(Property.expirationFilterType, this.expirationFilterType, expirationFilterType);
        this.expirationFilterType = expirationFilterType;

        // The preference is stored before the event fires, so observers that read the preferences
        // see the new filter.
        OrderEntryViewPreferences preference = appSession.getOrderEntryViewPreferences();
        if (null != preference) {
            preference.setOptionExpirationTypeFilter(expirationFilterType);
        }

        trigger(event);

        // With no selected chain, the current expirations list is kept unchanged until a chain is
        // selected.
        if (null != getSelectedOptionChain()) {
            setSelectedExpirations(expirationFilterType.filter(getSelectedOptionChain().getExpirations()));
        }
    }

    public List<OptionExpiration> getSelectedExpirations() {
        return selectedExpirations;
    }

    public void setSelectedExpirations(List<OptionExpiration> selectedExpirations) {
        ChangeEvent event = willTrigger(Property.selectedExpirations, this.selectedExpirations, selectedExpirations);
        this.selectedExpirations = selectedExpirations;

        if (null == selectedExpirations) {
            indexByDate = null;
        } else {
            // The index is filled before the event fires, so observers can already look up
            // expirations by date.
            indexByDate = new HashMap<>(selectedExpirations.size());
            for (OptionExpiration expiration : selectedExpirations) {
                indexByDate.put(expiration.getDate(), expiration);
            }
        }

        trigger(event);
    }

    public List<OptionChain> getOptionChains() {
        return optionChains.get();
    }

    public BouleReadOnlyProperty<List<OptionChain>> optionChainsProperty() {
        return optionChains.getReadOnlyProperty();
    }

    @Deprecated
    public void setOptionChains(List<OptionChain> optionChains) {
        setOptionChainsPrivate(optionChains);
    }

    private void setOptionChainsPrivate(List<OptionChain> optionChains) {
        this.optionChains.set(optionChains);
    }

    /**
     * The security must not be null; an expiration removed by the current filter is not in the
     * index and yields null.
     */
    public OptionExpiration findOptionExpirationBySecurity(Security security) {
        return findOptionExpirationByExpirationDate(security.getExpirationDate());
    }

    /**
     * Lookup uses exact Date equality, so the millisecond value must match the indexed expiration
     * date.
     */
    public OptionExpiration findOptionExpirationByExpirationDate(Date expirationDate) {
        if (null == indexByDate || null == expirationDate) {
            return null;
        }

        return indexByDate.get(expirationDate);
    }

    @JsProperty
    public boolean isShowNonStandardDeliverablesSelector() {
        return showNonStandardDeliverablesSelector.getValue();
    }

    @JsMethod
    public BouleBooleanReadOnlyProperty showNonStandardDeliverablesSelectorProperty() {
        return showNonStandardDeliverablesSelector.getReadOnlyProperty();
    }

    /**
     * Private so that only the optionChains listener decides visibility.
     */
    private void setShowNonStandardDeliverablesSelector(boolean showNonStandardDeliverablesSelector) {
        this.showNonStandardDeliverablesSelector.setValue(showNonStandardDeliverablesSelector);
    }
}
