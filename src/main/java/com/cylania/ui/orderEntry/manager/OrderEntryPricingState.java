/*
 * Keeps the pricing view of the current order entry in step with market quotes, leg structure and
 * the allowed order types, and publishes the results as observable properties. Notifications from
 * the market tracker, the structure tracker, the time-in-force options and the lock flag all
 * schedule one throttled update. That update clones the entry, resolves the futures contract and
 * price-step config, and asks the pricing service for fresh pricing. Storing the pricing then
 * drives the rest: the mid/nat bar helper, the natural order type, the market price and, unless
 * locked, the limit price on the live entry. setOrderType and setLimitCost share the lock flag,
 * locking or unlocking it as order types change.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleBooleanProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.net.AppSession;
import com.cylania.orderEntry.model.OrderEntryPricing;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.runloop.RunLoopUpdater;
import com.cylania.service.OrderEntryPricingService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.ui.orderEntry.MarketChangedTracker;
import com.cylania.ui.orderEntry.StructureChangedTracker;
import com.cylania.util.SessionScope;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;

@SessionScope
public class OrderEntryPricingState extends BouleObject implements OrderEntryStateUpdater {

    /**
     * Supplies both the live order entry and the quote map used for pricing, and is also one of
     * the triggers that schedule an update.
     */
    private final MarketChangedTracker marketChangeTracker;

    @JsType
    public enum Property implements Key {
        limitPriceLocked,
        orderEntryPricing,
        naturalOrderType,
        marketPrice,
        @Deprecated orderTypes,
        priceStepConfig,
        futuresContract,
        midNatHelper
    }

    /**
     * When true, repricing leaves the limit price alone. The exceptions are a NaN limit price and
     * an order type that is no longer allowed.
     */
    private final BouleBooleanProperty limitPriceLocked = new BouleBooleanProperty(this, Property.limitPriceLocked);
    private final RunLoopUpdater calcPrice;
    private final AppSession session;
    private final OrderEntryTimeInForceState timeInForceState;
    private final OrderEntryPreferenceHelper orderEntryPreferenceHelper;
    private final FuturesContractHelper.Wrapped futuresContractHelper;

    private OrderEntryPricing orderEntryPricing;
    private OrderType naturalOrderType;
    /**
     * NaN whenever there is no pricing or the pricing has no mid cost.
     */
    private double marketPrice;
    /**
     * Reset to this default whenever the order entry is null or empty.
     */
    private PriceStepConfig priceStepConfig = PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT;
    private FuturesContract futuresContract;

    /**
     * Starts incalculable and is rebuilt from each stored pricing while an order entry exists.
     */
    private final BouleReadOnlyWrapperProperty<MidNatBarHelper> midNatBarHelper = new BouleReadOnlyWrapperProperty<>(this, Property.midNatHelper,
            MidNatBarHelper.INCALCULABLE);

    @Inject
    public OrderEntryPricingState(MarketChangedTracker marketChangeTracker, StructureChangedTracker structureChangedTracker, RunLoop runLoop, AppSession session,
                                  FuturesContractHelper.Wrapped wrappedFuturesContractHelper,
                                  OrderEntryTimeInForceState timeInForceState, OrderEntryPreferenceHelper orderEntryPreferenceHelper) {
        this.marketChangeTracker = marketChangeTracker;

        this.session = session;
        this.timeInForceState = timeInForceState;
        this.orderEntryPreferenceHelper = orderEntryPreferenceHelper;
        // Throttled to 33 ms, so a burst of notifications from the sources below leads to a single
        // recalculation rather than one per change.
        calcPrice = RunLoopUpdater.wrap(runLoop.throttle(33L, this::update));
        calcPrice
                .on(marketChangeTracker)
                .on(structureChangedTracker)
                .on(timeInForceState.timeInForceOptionsProperty());

        futuresContractHelper = wrappedFuturesContractHelper;

        // Unlocking can return the order to its natural type. shouldOrderTypeStayTheSame decides
        // this, and it keeps the type only for single-leg market-like orders and STOP_LIMIT
        // orders.
        limitPriceLocked.addBooleanListener(nextLimitPriceLocked -> {
            if (!nextLimitPriceLocked) {
                if (!shouldOrderTypeStayTheSame()) {
                    OrderType naturalOrderType = getNaturalOrderType();
                    if (null != naturalOrderType) {
                        setOrderType(naturalOrderType);
                    }
                } else if (isMultiLegStopOrder()) {
                    syncPriceEffectOverrideWithEquivalent();
                }
            }
            // Runs on both lock and unlock, so any change to the flag reprices the order.
            calcPrice.schedule();
        });
    }

    @Override
    public void schedule() {
        calcPrice.schedule();
    }

    @Override
    public void update() {
        // With nothing to price, pricing and contract are cleared and the step config goes back to
        // its default before returning.
        if (null == getOrderEntry() || getOrderEntry().isEmpty()) {
            setOrderEntryPricing(null);
            setFuturesContract(null);
            setPriceStepConfig(PriceStepConfigUtil.EQUITY_OPTIONS_DEFAULT);
            return;
        }

        // The service works on a clone and a copied quote map, so it sees one snapshot. The
        // results are then written back to the live entry in setOrderEntryPricing.
        OrderEntry orderEntry = OrderEntryUtil.clone(getOrderEntry());
        Map<Security, Quote> quotesMap = marketChangeTracker.getQuotesMapCopy();
        Security underlyingSecurity = orderEntry.getUnderlyingSecurity();
        // The order matters here: determineConfig reads the contract set on this line, and the
        // config it produces is what the service rounds with.
        setFuturesContract(futuresContractHelper.getContract(underlyingSecurity));
        setPriceStepConfig(PriceStepConfigUtil.determineConfig(orderEntry, getFuturesContract()));

        OrderEntryPricing value = OrderEntryPricingService.calculate(orderEntry, quotesMap, priceStepConfig, futuresContractHelper);
        setOrderEntryPricing(value);
    }

    @JsProperty
    protected OrderEntry getOrderEntry() {
        return marketChangeTracker.getOrderEntry();
    }

    @JsProperty
    public OrderEntryPricing getOrderEntryPricing() { return orderEntryPricing; }

    @SuppressWarnings("Duplicates")
    protected void setOrderEntryPricing(OrderEntryPricing orderEntryPricing) {
        // The event is built from the old and new values before the field changes, and fired only
        // after the assignment.
        ChangeEvent event = willTrigger(Property.orderEntryPricing, this.orderEntryPricing, orderEntryPricing);
        this.orderEntryPricing = orderEntryPricing;
        trigger(event);

        OrderEntry orderEntry = getOrderEntry();
        // Without an entry, only the pricing event fires; the bar helper, market price and natural
        // type keep their old values.
        if (null == orderEntry) {
            return;
        }

        setMidNatBarHelperPrivate(MidNatBarHelper.fromPricing(orderEntryPricing));

        // An entry with no legs only has its limit price cleared to NaN; the market price and
        // natural type are left unchanged.
        if (orderEntry.getLegs().isEmpty()) {
            orderEntry.setLimitPrice(Double.NaN);
        } else if (null == orderEntryPricing) {
            setMarketPrice(Double.NaN);
            setNaturalOrderType(OrderType.LIMIT);
        } else {
            Cost mid = orderEntryPricing.getMidCost();
            if (null == mid) {
                setMarketPrice(Double.NaN);
            } else {
                OrderType naturalOrderType = OrderEntryUtil.orderTypeOfCost(mid, orderEntry, orderEntryPreferenceHelper.getDefaultOrderType());
                setNaturalOrderType(naturalOrderType);

                setMarketPrice(determineMarketPriceBasedOnPref());

                // Ensure the proposed order type is valid
                Set<OrderType> validOrderTypes = timeInForceState.getOrderTypes();
                // An empty set is treated as "no restriction". If the current type is not allowed,
                // the entry switches to the natural type; if that type is limit-like, the limit is
                // repriced to market and unlocked.
                if (!validOrderTypes.isEmpty() && !validOrderTypes.contains(orderEntry.getOrderType())) {
                    orderEntry.setOrderType(getNaturalOrderType());
                    if (OrderType.isLimitLike(orderEntry.getOrderType())) {
                        setLimitPrice(orderEntry, getMarketPrice());
                        setLimitPriceLocked(false);
                    }
                } else if (!isLimitPriceLocked() || Double.isNaN(orderEntry.getLimitPrice())) {
                    setLimitPrice(orderEntry, getMarketPrice());
                }

                // For multi-leg stops, a missing override first takes the natural type's effect.
                // The limit is locked whenever the override disagrees with the natural type, for
                // example a DEBIT override while the natural type is NET_CREDIT.
                if (isMultiLegStopOrder()) {
                    if (orderEntry.getPriceEffectOverride() == null) {
                        syncPriceEffectOverrideWithEquivalent();
                    }

                    if (!isEquivalent(orderEntry.getPriceEffectOverride(), getNaturalOrderType())) {
                        setLimitPriceLocked(true);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an empty entry or a non-real price such as NaN. Otherwise it rounds to the
     * step grid chosen for this entry and the current futures contract; the first leg's credit
     * flag is passed to the rounding.
     */
    public void setLimitPrice(OrderEntry orderEntry, double price) {
        if (OrderEntryUtil.isEmpty(orderEntry) || !NumberUtil.isReal(price)) {
            return;
        }

        double roundedPrice = PriceStepConfigUtil.determineConfig(orderEntry, futuresContract).normalizeStep(price,
                orderEntry.getFirstLeg().isCredit());
        orderEntry.setLimitPrice(roundedPrice);

        // Stop orders set limit and trigger price to be the same
        if (OrderType.STOP_LIKE.contains(orderEntry.getOrderType())) {
            // This reads back the rounded limit price, so the trigger price matches what was
            // stored.
            orderEntry.setStopTriggerPrice(orderEntry.getLimitPrice());
        }
    }

    @JsProperty
    public void setLimitCost(Cost limitCost) {
        if (null == limitCost) {
            throw new IllegalArgumentException();
        }

        OrderEntry orderEntry = getOrderEntry();
        setLimitPrice(orderEntry, limitCost.getValue());

        if (!orderEntry.isSingleLeg()) {
            CostEffect current = orderEntry.getCostEffect();
            if (current != limitCost.getEffect()) {
                setOrderType(limitCost.isDebit() ? OrderType.NET_DEBIT : OrderType.NET_CREDIT);
            }
        }
    }

    /**
     * Applies to single-leg entries only, raising a limit below the config's lowest price up to
     * that floor. A NaN limit is left alone, because NaN < lowestPrice is false.
     */
    public void enforceLowestLimitPrice() {
        OrderEntry orderEntry = getOrderEntry();
        if (null == orderEntry) {
            return;
        }

        if (!orderEntry.isSingleLeg()) {
            return;
        }

        double lowestPrice = getPriceStepConfig().getLowestPrice();
        if (orderEntry.getLimitPrice() < lowestPrice) {
            setLimitPrice(orderEntry, lowestPrice);
        }
    }

    /**
     * Multi-leg entries, and entries without trading preferences, use the mid cost. A single leg
     * uses the NAT or MID cost according to its preference, and any other preference value throws.
     * A missing cost gives NaN.
     */
    protected double determineMarketPriceBasedOnPref() {
        if (null == orderEntryPricing) {
            return Double.NaN;
        }

        OrderEntry orderEntry = getOrderEntry();
        TradingPreferences preference = session.getTradingPreferences();
        if (null == preference || null == orderEntry || !orderEntry.isSingleLeg()) {
            // multis and entries without a preference use the mid price
            Cost midCost = orderEntryPricing.getMidCost();
            return null == midCost ? Double.NaN : midCost.getValue();
        }

        switch (preference.getOptionSingleLegDefaultPrice()) {
            case NAT:
                Cost naturalCost = orderEntryPricing.getNaturalCost();
                return null == naturalCost ? Double.NaN : naturalCost.getValue();

            case MID:
                Cost midCost = orderEntryPricing.getMidCost();
                return null == midCost ? Double.NaN : midCost.getValue();

            default:
                throw new IllegalStateException("Unknown " + preference.getOptionSingleLegDefaultPrice());
        }
    }

    @JsProperty
    public void setOrderType(OrderType orderType) {
        if (null == orderType) {
            throw new IllegalArgumentException();
        }

        OrderEntry orderEntry = getOrderEntry();
        if (null == orderEntry) {
            return;
        }

        OrderType currentOrderType = orderEntry.getOrderType();
        if (orderType == currentOrderType) {
            return;
        }

        if (!timeInForceState.getOrderTypes().contains(orderType)) {
            return;
        }

        orderEntry.setOrderType(orderType);

        // Market-like types always unlock and reprice to market. Other types lock only on
        // multi-leg entries that move away from their natural type, and stop-like types never lock
        // here.
        if (OrderType.MARKET_LIKE.contains(orderType)) {
            // When we switch to a market order, we do NOT lock it
            setLimitPriceLocked(false);
            setLimitPrice(orderEntry, getMarketPrice());
        } else {
            // Multi-leg orders lock when switched away from their natural order type, except for stop orders
            if (orderEntry.isSingleLeg()) {
                // Single legs never lock
            } else if (orderType != getNaturalOrderType()) {
                if (!OrderType.isStopLike(orderType)) {
                    setLimitPriceLocked(true);
                }
            }
        }

        // The stop price doesn't change when moving from one stop order to another
        if (OrderType.STOP_LIKE.contains(orderType) && !OrderType.STOP_LIKE.contains(currentOrderType)) {
            orderEntry.setStopTriggerPrice(getMarketPrice());
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    static boolean isEquivalent(CostEffect priceEffectOverride, OrderType naturalOrderType) {
        return (priceEffectOverride.isDebit() && naturalOrderType == OrderType.NET_DEBIT) ||
                (priceEffectOverride.isCredit() && naturalOrderType == OrderType.NET_CREDIT);
    }

    /**
     * Every value other than NET_DEBIT maps to CREDIT, including LIMIT and null.
     */
    static CostEffect getEquivalent(OrderType naturalOrderType) {
        return naturalOrderType == OrderType.NET_DEBIT ? CostEffect.DEBIT : CostEffect.CREDIT;
    }

    private boolean isMultiLegStopOrder() {
        OrderEntry orderEntry = getOrderEntry();
        if (null == orderEntry) {
            return false;
        }

        return !orderEntry.isSingleLeg() && OrderType.isStopLike(orderEntry.getOrderType());
    }

    private void syncPriceEffectOverrideWithEquivalent() {
        // This assumes an entry exists; both callers reach it only after isMultiLegStopOrder has
        // confirmed one.
        getOrderEntry().setPriceEffectOverride(getEquivalent(getNaturalOrderType()));
    }

    private boolean shouldOrderTypeStayTheSame() {
        OrderEntry orderEntry = getOrderEntry();
        if (null == orderEntry) {
            return false;
        }

        // Multi-leg entries that are not STOP_LIMIT return false at once, so unlocking always
        // moves them to their natural type.
        if (orderEntry.isSingleLeg() || orderEntry.getOrderType() == OrderType.STOP_LIMIT) {
            // Single legs and stop limit orders are checked below
            // For stop limit, natural order type is NOT a valid option, so DO NOT change it
        } else {
            return false;
        }

        // For single leg, we can only move in and out of market-like orders.  Otherwise just switch to another order type
        OrderType currentOrderType = orderEntry.getOrderType();
        // For the remaining entries, the type is kept only if it is market-like or STOP_LIMIT. Any
        // other single-leg type returns false and so reverts to natural.
        return OrderType.MARKET_LIKE.contains(currentOrderType) || OrderType.STOP_LIMIT == currentOrderType;
    }

    @JsMethod
    public BouleBooleanProperty limitPriceLockedProperty() {
        return this.limitPriceLocked;
    }

    @JsProperty
    public boolean isLimitPriceLocked() {
        return this.limitPriceLocked.getValue();
    }

    @JsProperty
    public void setLimitPriceLocked(boolean limitPriceLocked) {
        this.limitPriceLocked.setValue(limitPriceLocked);
    }

    @JsMethod
    public void toggleLimitPriceLocked() {
        // This goes through the setter, so the listener in the constructor runs and reprices.
        setLimitPriceLocked(!isLimitPriceLocked());
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    protected void setMarketPrice(double marketPrice) {
        ChangeEvent event = willTrigger(Property.marketPrice, this.marketPrice, marketPrice);
        this.marketPrice = marketPrice;
        trigger(event);
    }

    public OrderType getNaturalOrderType() {
        return naturalOrderType;
    }

    protected void setNaturalOrderType(OrderType naturalOrderType) {
        ChangeEvent event = willTrigger(Property.naturalOrderType, this.naturalOrderType, naturalOrderType);
        this.naturalOrderType = naturalOrderType;
        trigger(event);
    }

    public PriceStepConfig getPriceStepConfig() { return priceStepConfig; }

    public void setPriceStepConfig(PriceStepConfig priceStepConfig) {
        // A null config throws. Passing the same instance again fires no event, since the check is
        // by identity.
        if (null == priceStepConfig) {
            throw new IllegalArgumentException();
        } else if (this.priceStepConfig == priceStepConfig) {
            return;
        }

        ChangeEvent event = willTrigger(Property.priceStepConfig, this.priceStepConfig, priceStepConfig);
        this.priceStepConfig = priceStepConfig;
        trigger(event);
    }

    public FuturesContract getFuturesContract() {
        return futuresContract;
    }

    public void setFuturesContract(FuturesContract futuresContract) {
        // Unlike the step config, this setter does not check for the same value before building
        // the event.
        ChangeEvent event = willTrigger(Property.futuresContract, this.futuresContract, futuresContract);
        this.futuresContract = futuresContract;
        trigger(event);
    }

    @JsProperty
    public MidNatBarHelper getMidNatBarHelper() {
        return midNatBarHelper.get();
    }

    @JsMethod
    public BouleReadOnlyProperty<MidNatBarHelper> midNatBarHelperProperty() {
        return midNatBarHelper.getReadOnlyProperty();
    }

    @Deprecated
    public void setMidNatBarHelper(MidNatBarHelper midNatBarHelper) {
        setMidNatBarHelperPrivate(midNatBarHelper);
    }

    private void setMidNatBarHelperPrivate(MidNatBarHelper midNatBarHelper) {
        this.midNatBarHelper.set(midNatBarHelper);
    }
}
