package com.cylania.permission;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Equity;
import com.cylania.trade.model.OptionEligibility;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SessionKind;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.model.TradingHours;
import com.cylania.trade.model.TradingSession;
import com.cylania.ui.manager.SelectedSecurityManager;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

import tasty.common.util.CollectionUtil;
import tasty.runloop.RunLoop;

/**
 * Tracks the options {@link TradingSession TradingSessions} of the active order entry's underlying, plus
 * a single {@code isOptionsTradingSessionEnabled} flag. The presence of {@code equity.tradingSessions}
 * is the single source of truth for the flag — there's no separate per-user entitlement check.
 *
 * <p>Resolution is asynchronous: when the selected security changes, the underlying
 * {@link com.cylania.trade.model.Equity} is fetched from {@link EquityInstrumentStore}, and the flag is
 * re-evaluated once the fetch settles. The update pass re-runs when {@link #orderEntryProperty()},
 * the order type, the legs or {@code hasFetched} change.
 */
@Reusable
public class OptionsTradingSessionsManager extends BouleObject {

	/**
	 * Keys for this object's observable properties. The updater watches orderEntry and hasFetched,
	 * so renaming or removing either stops update passes from being scheduled.
	 */
	@JsType
	public static enum Property implements Key {
		hasFetched,
		orderEntry,
		isOptionsTradingSessionEnabled,
		eligibilityEvaluatedForCurrentOrder
		;
	}

	private final EquityInstrumentStore equityInstrumentStore;
	private final FeatureFlagManager featureFlagManager;

	private final BouleProperty<OrderEntry> orderEntry = new BouleProperty<>(this, Property.orderEntry);
	/**
	 * Stays false until the first update pass finds an eligible order whose underlying has cached
	 * session data.
	 */
	private final BouleBooleanProperty isOptionsTradingSessionEnabled = new BouleBooleanProperty(this, Property.isOptionsTradingSessionEnabled, false);
	private final BouleBooleanProperty hasFetched = new BouleBooleanProperty(this, Property.hasFetched, false);

	/**
	 * Symbols for which a {@link #fetchTradingSessionsForSecurity} call has settled, either on
	 * success or on error.
	 */
	private final Set<String> resolvedSymbols = new HashSet<>();

	/** True after an update pass has evaluated the current order. */
	private final BouleBooleanProperty eligibilityEvaluatedForCurrentOrder =
		new BouleBooleanProperty(this, Property.eligibilityEvaluatedForCurrentOrder, false);

	private final RunLoopUpdater optionsPermissionsUpdater;
	/**
	 * Filled once in the static block and only read afterwards. It is checked against the selected
	 * security's own asset type in fetchTradingSessionsForSecurity and against the order's
	 * underlying in isOptionsSessionsEligible.
	 */
	private static final Set<AssetType> ACCEPTED_ASSET_TYPES = new HashSet<>();
	static{
		ACCEPTED_ASSET_TYPES.addAll(Arrays.asList(
			AssetType.STOCK,
			AssetType.INDEX
		));
	}

	@Inject
	public OptionsTradingSessionsManager(RunLoop runLoop,
	                                     EquityInstrumentStore equityInstrumentStore,
	                                     SelectedSecurityManager selectedSecurityManager,
	                                     FeatureFlagManager featureFlagManager) {
		this.equityInstrumentStore = equityInstrumentStore;
		this.featureFlagManager = featureFlagManager;

		// The debounce collapses a burst of changes (order swap, order type, legs, hasFetched)
		// into one update pass.
		optionsPermissionsUpdater = new RunLoopUpdater(runLoop.debounce(33, this::update)).on(orderEntryProperty())
			.on(this, Property.hasFetched);
			
		// Initial schedule after construction so the pass starts
		optionsPermissionsUpdater.schedule();

		// Covers a security that is already selected when the manager is built; the listener below
		// handles later selections.
		if (selectedSecurityManager.getSelectedSecurity() != null){
			fetchTradingSessionsForSecurity(selectedSecurityManager.getSelectedSecurity());
		}

		// Ties the selection listener and the updater to this object's teardown, so neither
		// outlives it.
		registerForTearDown(
			selectedSecurityManager
				.selectedSecurityProperty()
				.addSimpleListener(this::fetchTradingSessionsForSecurity),
			optionsPermissionsUpdater
		);
	}

	/**
	 * Recomputes isOptionsTradingSessionEnabled for the current order. It reads only cached
	 * equities and never fetches, so it relies on a hasFetched flip to run again once a fetch
	 * settles.
	 */
	private void update() {
		OrderEntry orderEntry = getOrderEntry();
		// Mark the current order as evaluated on every pass, even when it is ineligible.
		setEligibilityEvaluatedForCurrentOrder(true);
		if(!isOptionsSessionsEligible(orderEntry)) {
			// The order is not eligible. Turn off the flag.
			setIsOptionsTradingSessionEnabled(false);
			return;
		}

		// The order is eligible. The flag turns on iff session data is cached for the underlying.
		Equity equity = lookupEquity(orderEntry);
		// A null equity means the underlying is not cached yet, so the flag stays off until a
		// later pass.
		setIsOptionsTradingSessionEnabled(equity != null && hasSessionData(equity));
	}

	private void setEligibilityEvaluatedForCurrentOrder(boolean value) {
		eligibilityEvaluatedForCurrentOrder.setValue(value);
	}

	/**
	 * True once the current order has been evaluated for options trading session eligibility.
	 */
	public boolean hasEvaluatedEligibilityForCurrentOrder() {
		return eligibilityEvaluatedForCurrentOrder.getValue();
	}

	/**
	 * True once trading-session resolution is settled for the current order entry:
	 * <ul>
	 *   <li>ineligible orders are always settled immediately.</li>
	 *   <li>eligible orders must see an {@code update()} pass after the current order was wired, and
	 *       the underlying's session data must be resolved.</li>
	 *   <li>if the underlying has session data, {@code isOptionsTradingSessionEnabled} must be on.</li>
	 *   <li>otherwise the order is settled.</li>
	 * </ul>
	 */
	public boolean isOptionsSessionEligibilityResolved() {
		OrderEntry orderEntry = getOrderEntry();

		if(!isOptionsSessionsEligible(orderEntry)) {
			// Non-options orders are considered settled immediately.
			return true;
		}

		// Options orders must see the current order baked into isOptionsTradingSessionEnabled before
		// we settle; otherwise a symbol switch can briefly read the previous order's session flag.
		Security underlying = orderEntry.getUnderlyingSecurity();
		// The evaluated flag is cleared on every order swap, order-type change and legs change.
		// This returns false until the next update pass has run for the current order.
		if (!hasEvaluatedEligibilityForCurrentOrder() || !isSessionDataResolvedFor(underlying)) {
			return false;
		}

		// The underlying is resolved. If it has sessions, the enabled flag decides; otherwise settled.
		return !hasSessionDataFor(underlying) || isOptionsTradingSessionEnabled();
	}

	private Equity lookupEquity(OrderEntry orderEntry) {
		if (orderEntry == null) return null;
		Security underlying = orderEntry.getUnderlyingSecurity();
		if (underlying == null) return null;
		return equityInstrumentStore.get(underlying.getSymbol());
	}

	public OrderEntry getOrderEntry() {
		return orderEntry.get();
	}

	public BouleProperty<OrderEntry> orderEntryProperty() {
		return orderEntry;
	}

	public void setOrderEntry(OrderEntry orderEntry) {
		// Cleared before the swap so the new order reads as unresolved until an update pass
		// evaluates it.
		setEligibilityEvaluatedForCurrentOrder(false);
		OrderEntry previous = getOrderEntry();
		// Detaches from the previous order so its later edits neither schedule passes nor clear
		// the evaluated flag.
		if (previous != null){
			optionsPermissionsUpdater.off(previous, OrderEntry.Property.orderType);
			optionsPermissionsUpdater.off(previous.getLegs());
			
			previous.removeObserver(OrderEntry.Property.orderType, weakOrderTypeInputChanged);
			previous.getLegs().removeArrayObserver(weakLegsInputChanged);
		}
		
		// Changing this property also schedules a pass, because the updater watches
		// orderEntryProperty().
		this.orderEntry.set(orderEntry);

		if (orderEntry != null) {
			optionsPermissionsUpdater.on(orderEntry, OrderEntry.Property.orderType);
			optionsPermissionsUpdater.on(orderEntry.getLegs());
			
			// The lambdas are held in fields beside their WeakObserver wrappers, so they live as
			// long as this manager.
			orderEntry.addObserver(OrderEntry.Property.orderType, weakOrderTypeInputChanged);
			orderEntry.getLegs().addArrayObserver(weakLegsInputChanged);
		}

		optionsPermissionsUpdater.schedule();
	}

	/**
	 * Only clears the flag. The updater, which also watches orderType, schedules the pass that
	 * sets it again.
	 */
	private final Observer<ChangeEvent> orderTypeInputChanged = (event -> {
		setEligibilityEvaluatedForCurrentOrder(false);
	});
			
	private final WeakObserver<ChangeEvent> weakOrderTypeInputChanged = new WeakObserver<>(orderTypeInputChanged);

	private final Observer<ArrayEvent<OrderEntryLeg>> legsInputChanged = (event -> {
		setEligibilityEvaluatedForCurrentOrder(false);
	});
	private final WeakObserver<ArrayEvent<OrderEntryLeg>> weakLegsInputChanged = new WeakObserver<>(legsInputChanged);

	@JsMethod
	public boolean isOptionsTradingSessionEnabled() {
		return isOptionsTradingSessionEnabled.getValue();
	}

	public BouleBooleanProperty optionsTradingSessionEnabledProperty() {
		return isOptionsTradingSessionEnabled;
	}

	private void setIsOptionsTradingSessionEnabled(boolean value) {
		isOptionsTradingSessionEnabled.setValue(value);
	}

	/**
	 * Eligible means an options order whose underlying is a STOCK or an INDEX; null orders and
	 * null underlyings are ineligible.
	 */
	public static boolean isOptionsSessionsEligible(OrderEntry orderEntry) {
		if(orderEntry == null) {
			return false;
		}
		// Only options orders are eligible.
		if(!OrderEntryUtil.isOptionsOrder(orderEntry)) {
			return false;
		}

		Security underlying = orderEntry.getUnderlyingSecurity();
		return (underlying != null && isAcceptedAssetType(underlying.getAssetType()));
	}

	/**
	 * True when {@code orderEntry} is an overnight-routable options order:
	 *
	 * <ul>
	 *   <li>It's an options order.</li>
	 *   <li>{@code tradingHours == TWENTY_FOUR_HOURS}.</li>
	 *   <li>The underlying has an {@link SessionKind#OVERNIGHT} session.</li>
	 * </ul>
	 */
	public boolean shouldRouteOvernightTif(OrderEntry orderEntry) {
		if(orderEntry == null) {
			return false;
		}

		// Must be an options order.
		if(!OrderEntryUtil.isOptionsOrder(orderEntry)) {
			return false;
		}

		// Only TWENTY_FOUR_HOURS routes overnight.
		if(orderEntry.getTradingHours() != TradingHours.TWENTY_FOUR_HOURS) {
			return false;
		}

		return isOvernightOptionsTradingEligible(orderEntry.getUnderlyingSecurity());
	}

	/**
	 * True once the underlying symbol's equity is cached in {@link EquityInstrumentStore} or its
	 * fetch from {@link #fetchTradingSessionsForSecurity} has settled (success or error).
	 */
	public boolean isSessionDataResolvedFor(Security security) {
		String symbol = underlyingSymbolOf(security);
		// A symbol counts as resolved if it is already cached, even before any fetch for it has
		// settled.
		return symbol != null && (equityInstrumentStore.has(symbol) || resolvedSymbols.contains(symbol));
	}

	/**
	 * True iff we have a cached equity snapshot for the underlying symbol AND that snapshot carries
	 * a non-empty {@code tradingSessions} list.
	 */
	public boolean hasSessionDataFor(Security security) {
		String symbol = underlyingSymbolOf(security);
		if (symbol == null) return false;
		Equity equity = equityInstrumentStore.get(symbol);
		return equity != null && hasSessionData(equity);
	}

	/**
	 * Returns the symbol of the security's own underlying, or null when the security or its
	 * underlying is missing.
	 */
	private static String underlyingSymbolOf(Security security) {
		if (security == null) return null;
		Security underlying = security.getUnderlyingSecurity();
		return underlying == null ? null : underlying.getSymbol();
	}

	private void setHasFetched(boolean value){
		hasFetched.setValue(value);
	}
	/**
	 * Kicks off async resolution of the underlying's tradingSessions. Returns a {@link WrappedRequestState}
	 * that transitions to loaded when the snapshot lands or the fetch fails; in both cases the symbol
	 * is recorded as resolved. Side effects on {@code isOptionsTradingSessionEnabled} happen in the
	 * {@link #update()} pass that runs on the resulting {@code hasFetched} flip.
	 */
	public WrappedRequestState<Void> fetchTradingSessionsForSecurity(Security security) {
		// Reset first so that trigger() always produces a false-to-true change, which the updater
		// observes, even on the paths that settle immediately.
		setHasFetched(false);
		if(security == null || !ACCEPTED_ASSET_TYPES.contains(security.getAssetType())){
			// A null security or an unaccepted asset type settles at once as a success, without
			// fetching.
			trigger();
			return WrappedRequestState.wrappedSuccess(null);
		} else {			
			Security underlying = security.getUnderlyingSecurity();
			if(underlying == null) {
				// No underlying to fetch; settle immediately.
				trigger();
				return WrappedRequestState.wrappedSuccess(null);
			}

			String symbol = underlying.getSymbol();
			// Forget any earlier resolution of this symbol until the new fetch settles.
			resolvedSymbols.remove(symbol);

			WrappedRequestState<Void> requestState = new WrappedRequestState<>();
			// If selections change quickly, every earlier fetch still records its own symbol and
			// triggers a pass when it settles.
			equityInstrumentStore.fetch(symbol)
				.thenAccept(equity -> {
					resolvedSymbols.add(symbol);
					requestState.setLoaded();
					trigger();
				}).onError(e -> {
					// Settle on failure too, so callers are not left waiting.
					resolvedSymbols.add(symbol);
					requestState.setLoaded();
					trigger();
				});
			return requestState;
		}
	}

	/** Flips {@code hasFetched} to {@code true} and schedules an {@link #update()} pass. */
	private void trigger(){
		setHasFetched(true);
		optionsPermissionsUpdater.schedule();
	}

	/**
	 * Returns the union of {@code tifs} across every {@link OptionEligibility} on the current hours
	 * session whose {@code orderTypes} list contains the order-type family of the current
	 * {@code orderType}. With no {@code orderType}, every rule counts.
	 *
	 * <p>When an {@code orderType} is set but no rule matches it, falls back to the union of
	 * {@code tifs} across all rules of the session.
	 */
	public List<TimeInForce> getEligibleTifs() {
		OrderEntry orderEntry = getOrderEntry();
		OrderType orderType = orderEntry == null ? null : orderEntry.getOrderType();
		// With rules R1 (types {A}, tifs {t1, t2}) and R2 (types {B}, tifs {t2, t3}), order type A
		// yields [t1, t2]. A type in neither rule yields the fallback [t1, t2, t3]. Order is
		// first-seen.
		TradingSession session = pickSessionFor(orderEntry, effectiveTradingHours(orderEntry));

		// No order type accepts every rule's tifs.
		Set<OrderType> orderTypeFamily = orderType == null ? null : familyOf(orderType);
		List<TimeInForce> filteredTifs = collectRules(session,
			rule -> ruleAllowsOrderType(rule, orderTypeFamily),
			OptionEligibility::getTifs);

		// Fall back to every rule's tifs when no rule matches the order type.
		boolean needsFallback = filteredTifs.isEmpty() && orderType != null;
		if (!needsFallback) return filteredTifs;
		return collectRules(session, rule -> true, OptionEligibility::getTifs);
	}

	/**
	 * Returns the union of {@code orderTypes} across every {@link OptionEligibility} on the current
	 * hours session. Multi-leg orders only see rules with {@code multiLeg=true}; single-leg orders
	 * see all rules.
	 *
	 * <p>Normalization:
	 * <ul>
	 *   <li>For multi-leg orders, any type in {@link OrderType#LIMIT_ONLY} is replaced by
	 *       {@link OrderType#NET_CREDIT} and {@link OrderType#NET_DEBIT}.</li>
	 *   <li>Single-leg orders keep the reported order types as they are.</li>
	 * </ul>
	 */
	public List<OrderType> getEligibleOrderTypes() {
		OrderEntry orderEntry = getOrderEntry();
		// The session is picked by hours alone. The multi-leg filter below is the only rule
		// filter, and the order type is not applied.
		TradingSession session = pickSessionFor(orderEntry, effectiveTradingHours(orderEntry));
		boolean multileg = OrderEntryUtil.isMultiLeg(orderEntry);
		List<OrderType> orderTypes = collectRules(session,
			rule -> !multileg || rule.isMultiLeg(),
			OptionEligibility::getOrderTypes);

		// Multi-leg normalization: collapse any limit-family order type into the
		// NET_CREDIT + NET_DEBIT pair.
		Set<OrderType> result = EnumSet.noneOf(OrderType.class);
		for (OrderType orderType : orderTypes) {
			// Null entries in a rule's list are dropped.
			if (orderType == null) continue;
			if (multileg && OrderType.LIMIT_ONLY.contains(orderType)) {
				result.add(OrderType.NET_CREDIT);
				result.add(OrderType.NET_DEBIT);
			} else {
				result.add(orderType);
			}
		}
		return Collections.unmodifiableList(new ArrayList<>(result));
	}

	/**
	 * Returns the deduped union of the {@link TradingHours} corresponding to every
	 * {@link TradingSession} that's eligible for the current order entry (matching
	 * {@code isMultiLeg} + {@code orderType} on at least one rule).
	 */
	public List<TradingHours> getEligibleTradingHours() {
		OrderEntry orderEntry = getOrderEntry();
		OrderType orderType = orderEntry == null ? null : orderEntry.getOrderType();
		// This must not call effectiveTradingHours, which itself calls this method to pick a
		// default.
		boolean multileg = OrderEntryUtil.isMultiLeg(orderEntry);

		// EnumSet keeps enum declaration order instead of the order the sessions arrived in.
		Set<TradingHours> result = EnumSet.noneOf(TradingHours.class);
		for (TradingSession session : matchingSessionsFor(orderEntry, multileg, orderType)) {
			// Sessions of the same kind map to the same hours and collapse into one entry.
			result.add(session.getKind().getTradingHours());
		}
		return Collections.unmodifiableList(new ArrayList<>(result));
	}

	public boolean isTifEligible(TimeInForce timeInForce) {
		return getEligibleTifs().contains(timeInForce);
	}

	/**
	 * All {@link TradingSession TradingSessions} on the underlying that have at least one rule matching
	 * {@code isMultiLeg} + the order-type family of {@code orderType}, in the underlying's session order.
	 *
	 * <p>When {@code orderType} is {@code null} only the {@code multiLeg} constraint applies.
	 */
	private List<TradingSession> matchingSessionsFor(OrderEntry orderEntry, boolean multileg, OrderType orderType) {
		Equity equity = lookupEquity(orderEntry);
		if (equity == null || !hasSessionData(equity)) return Collections.emptyList();

		Set<OrderType> orderTypeFamily = orderType == null ? null : familyOf(orderType);
		List<TradingSession> result = new ArrayList<>();
		for (TradingSession session : equity.getTradingSessions()) {
			if (sessionSupports(session, multileg, orderTypeFamily)) result.add(session);
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Resolves the {@link TradingSession} for {@code tradingHours} on the underlying.
	 * Returns {@code null} when the hours is {@code null}, the underlying has no sessions, or no
	 * session matches the hours' {@link SessionKind}. Does not filter by order type.
	 */
	private TradingSession pickSessionFor(OrderEntry orderEntry, TradingHours tradingHours) {
		if (tradingHours == null) return null;
		Equity equity = lookupEquity(orderEntry);
		if (equity == null || !hasSessionData(equity)) return null;

		// Hours without a matching SessionKind yield no session, so every getter that uses it
		// returns an empty list.
		SessionKind kind = SessionKind.fromTradingHours(tradingHours);
		if (kind == null) return null;

		for (TradingSession session : equity.getTradingSessions()) {
			// The first session of the requested kind wins; later duplicates are ignored.
			if (session.getKind() == kind) return session;
		}
		return null;
	}

	/**
	 * Walks every {@link OptionEligibility} on the given session for which {@code rulePredicate}
	 * returns {@code true}, applies {@code extractor} to harvest a list, and returns the deduped
	 * union. Returns an empty list when the session is {@code null}.
	 */
	private static <T> List<T> collectRules(TradingSession session,
	                                        Predicate<OptionEligibility> rulePredicate,
	                                        Function<OptionEligibility, List<T>> extractor) {
		if (session == null) return Collections.emptyList();

		Set<T> result = new LinkedHashSet<>();
		for (OptionEligibility rule : session.getOptionEligibility()) {
			// The extractor must return a non-null list, since addAll on null throws.
			// LinkedHashSet keeps first-seen order across rules.
			if (rulePredicate.test(rule)) result.addAll(extractor.apply(rule));
		}
		return Collections.unmodifiableList(new ArrayList<>(result));
	}

	/**
	 * Picks the hours to feed to the eligibility getters: the order's explicit
	 * {@code tradingHours} when set, otherwise the first entry in {@link #getEligibleTradingHours()}.
	 * Returns {@code null} when neither is available.
	 */
	private TradingHours effectiveTradingHours(OrderEntry orderEntry) {
		TradingHours requested = orderEntry == null ? null : orderEntry.getTradingHours();
		if (requested != null) return requested;
		List<TradingHours> eligible = getEligibleTradingHours();
		// The default is the first hours in enum declaration order, not the first session the
		// underlying reported.
		return eligible.isEmpty() ? null : eligible.get(0);
	}

	/**
	 * Returns {@code true} when at least one rule on the session matches the multi-leg and order-type
	 * constraints.
	 */
	private static boolean sessionSupports(TradingSession session,
	                                       boolean multileg,
	                                       Set<OrderType> orderTypeFamily) {
		for (OptionEligibility rule : session.getOptionEligibility()) {
			// Multi-leg orders need a multiLeg rule; single-leg orders accept any rule.
			if (multileg && !rule.isMultiLeg()) continue;
			if (ruleAllowsOrderType(rule, orderTypeFamily)) return true;
		}
		return false;
	}

	/**
	 * Returns {@code true} when the rule's {@code orderTypes} contain a type of the requested
	 * family. A {@code null} {@code orderTypeFamily} matches every rule.
	 */
	private static boolean ruleAllowsOrderType(OptionEligibility rule, Set<OrderType> orderTypeFamily) {
		if (orderTypeFamily == null) return true;
		// A rule with an empty orderTypes list never matches a non-null family.
		for (OrderType ruleType : rule.getOrderTypes()) {
			if (orderTypeFamily.contains(ruleType)) return true;
		}
		return false;
	}

	/**
	 * Maps an {@link OrderType} to its eligibility family:
	 * <ul>
	 *   <li>{@link OrderType#LIMIT_ONLY} -> {@link OrderType#LIMIT_ONLY} (matches if any of them
	 *       appears in the rule)</li>
	 *   <li>otherwise -> a singleton set containing the order type itself</li>
	 * </ul>
	 */
	private static Set<OrderType> familyOf(OrderType orderType) {
		if (OrderType.LIMIT_ONLY.contains(orderType)) {
			// Returns the shared LIMIT_ONLY set itself; callers only read it.
			return OrderType.LIMIT_ONLY;
		}
		return Collections.singleton(orderType);
	}

	/**
	 * True when any leg's security is an option. False for a null status, no legs, or legs without
	 * an asset type.
	 */
	public static boolean hasTradingSessions(OrderStatus orderStatus) {
		if (orderStatus == null) return false;
		if (orderStatus.getOrderStatusLegs().isEmpty()) return false;
		return orderStatus.getOrderStatusLegs().stream().anyMatch(leg -> {
			Security security = leg.getSecurity();
			return security != null && security.getAssetType() != null && security.getAssetType().isOption();
		});
	}

	public static boolean isAcceptedAssetType(AssetType assetType) {
		return assetType != null && ACCEPTED_ASSET_TYPES.contains(assetType);
	}

	/**
	 * Returns {@code true} when the cached equity of the underlying has trading sessions and one of
	 * them is an {@link SessionKind#OVERNIGHT} session. Returns {@code false} for a missing symbol,
	 * a missing snapshot, or an equity without session data.
	 */
	public boolean isOvernightOptionsTradingEligible(Security security) {
		String symbol = underlyingSymbolOf(security);
		if (symbol == null) return false;
		Equity equity = equityInstrumentStore.get(symbol);
		if (equity == null || !hasSessionData(equity)) return false;
		// Any OVERNIGHT session qualifies; its eligibility rules are not consulted.
		return equity.getTradingSessions().stream().anyMatch(session -> session.getKind() == SessionKind.OVERNIGHT);
	}

	private static boolean hasSessionData(Equity equity) {
		return !CollectionUtil.isEmpty(equity.getTradingSessions());
	}
}
