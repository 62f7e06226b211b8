/*
 * Models one order's live status for an account as an observable object. Each setter builds a
 * change event from the old and new value under a Property key before assigning the field, then
 * fires it through trigger. Legs live in an OrderStatusLegs map keyed by security, and each leg
 * holds its own fills. The cost, fill-time and fill-count methods walk those legs and fills on
 * every call instead of caching results. The stored total fill quantity is the exception: it
 * changes only when updateTotalFilledQuantity or setTotalFillQuantity runs. Identity rests on
 * account plus order number.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.boule.BouleArray;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.trade.util.SecurityEntriesUtil;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.RequestState;
import com.cylania.util.StringKeyAccessor;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.Quantity;
import tasty.common.util.StringUtil;

public class OrderStatus extends RequestState implements Order, BelongsToAccount {

    /**
     * Keys instances by order number for keyed collections; set throws because the order number is
     * final and fixed at construction.
     */
    public static final StringKeyAccessor<OrderStatus> KEY_ACCESSOR = new StringKeyAccessor<OrderStatus>() {
        @Override
        public String get(OrderStatus object) {
            return object.getOrderNumber();
        }

        @Override
        public void set(OrderStatus object, String key) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Names of the observable properties passed with change events. fillSize is the key used for
     * the total fill quantity; rejectReason and priceEffectOverride have no entry because their
     * setters fire no event.
     */
    @JsType
    public enum Property implements Key {
        cancelable,
        editable,
        state,
        brokerageDisplayStatus,
        orderType,
        limitPrice,
        timeInForce,
        goodTilCanceledAt,
        receivedAt,
        strategy,
        fillSize,
        stopTriggerPrice,
        canceledAt,
        timestampAt,
        updatedAt,
        complexOrderId,
        complexOrderTag,
        complexOrderStatus,
        conditionalOrderRules,
        notionalValue,
    }

    private final Account account;
    private final String orderNumber;
    private final OrderStatusLegs orderStatusLegs;
    private boolean cancelable;
    private boolean editable;

    /**
     * The legs map is created here bound to this order, so every leg it creates points back to
     * this instance; the account and order number fixed here also drive equals and hashCode.
     */
    public OrderStatus(Account account, String orderNumber) {
        this.account = account;
        this.orderNumber = orderNumber;
        this.orderStatusLegs = new OrderStatusLegs(account, this);
    }

    @Override
    public Account getAccount() {
        return account;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * True as soon as any leg has at least one fill record, whatever the order's state.
     */
    public boolean hasFills() {
        return orderStatusLegs.stream().anyMatch(leg -> !leg.getFills().isEmpty());
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Reads the cancel flag of the enclosing complex order, not this order's own cancelable flag;
     * false when no complex status has been set.
     */
    public boolean isComplexCancelable() {
        return null != complexOrderStatus && complexOrderStatus.isCancelable();
    }

    public void setCancelable(boolean cancelable) {
        // willTrigger must run before the assignment because it is handed the field's current
        // value as the old value; the same order holds in every setter below.
        ChangeEvent evt = willTrigger(Property.cancelable, this.cancelable, cancelable);
        this.cancelable = cancelable;
        trigger(evt);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        ChangeEvent evt = willTrigger(Property.editable, this.editable, editable);
        this.editable = editable;
        trigger(evt);
    }

    private Date receivedAt;

    @JsProperty
    public Date getReceivedAt() {
        return receivedAt;
    }

    @JsProperty
    public void setReceivedAt(Date receivedAt) {
        ChangeEvent evt = willTrigger(Property.receivedAt, this.receivedAt, receivedAt);
        this.receivedAt = receivedAt;
        trigger(evt);
    }

    private Date canceledAt;

    private OrderStatusState state;

    @JsProperty
    public OrderStatusState getState() {
        return state;
    }

    @JsProperty
    public void setState(OrderStatusState state) {
        // Unlike the other setters here, an unchanged state returns before any event is built.
        if (this.state == state) {
            return;
        }

        ChangeEvent e = willTrigger(Property.state, this.state, state);
        this.state = state;
        trigger(e);
    }


    private String brokerageDisplayStatus;

    public String getBrokerageDisplayStatus() {
        return brokerageDisplayStatus;
    }

    public void setBrokerageDisplayStatus(String brokerageDisplayStatus) {
        ChangeEvent evt = willTrigger(Property.brokerageDisplayStatus, this.brokerageDisplayStatus, brokerageDisplayStatus);
        this.brokerageDisplayStatus = brokerageDisplayStatus;
        trigger(evt);
    }

    @JsProperty
    public ArrayProxyMap<Security, OrderStatusLeg> getOrderStatusLegs() {
        return orderStatusLegs;
    }

    private OrderType orderType;

    @Override
    public OrderType getOrderType() {
        return orderType;
    }

    @JsProperty
    public void setOrderType(OrderType orderType) {
        ChangeEvent evt = willTrigger(Property.orderType, this.orderType, orderType);
        this.orderType = orderType;
        trigger(evt);
    }

    /**
     * NaN marks an unset limit price; stopTriggerPrice and notionalValue follow the same
     * convention.
     */
    private double limitPrice = Double.NaN;

    @Override
    public double getLimitPrice() {
        return limitPrice;
    }

    @JsProperty
    public void setLimitPrice(double limitPrice) {
        ChangeEvent evt = willTrigger(Property.limitPrice, this.limitPrice, limitPrice);
        this.limitPrice = limitPrice;
        trigger(evt);
    }

    private TimeInForce timeInForce;

    @Override
    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    @JsProperty
    public void setTimeInForce(TimeInForce timeInForce) {
        ChangeEvent evt = willTrigger(Property.timeInForce, this.timeInForce, timeInForce);
        this.timeInForce = timeInForce;
        trigger(evt);
    }

    private Date goodTilCanceledAt;

    @Override
    public Date getGoodTilCanceledAt() {
        return goodTilCanceledAt;
    }

    public void setGoodTilCanceledAt(Date goodTilCanceledAt) {
        ChangeEvent evt = willTrigger(Property.goodTilCanceledAt, this.goodTilCanceledAt, goodTilCanceledAt);
        this.goodTilCanceledAt = goodTilCanceledAt;
        trigger(evt);
    }


    private String strategy;

    @JsProperty
    public String getStrategy() {
        return strategy;
    }

    @JsProperty
    public void setStrategy(String strategy) {
        ChangeEvent evt = willTrigger(Property.strategy, this.strategy, strategy);
        this.strategy = strategy;
        trigger(evt);
    }

    @JsProperty
    public Cost getTotalFilledCost(){
        // Starts from zero, so an order with no legs or no fills yields Cost.ZERO; each leg's
        // total already includes that leg's security multiplier.
        Cost orderFillCost = Cost.ZERO;
        for (OrderStatusLeg leg : orderStatusLegs) {
            Cost legFillCost = leg.getTotalFilledCost();
            orderFillCost = orderFillCost.adjust(legFillCost);
        }
        return orderFillCost;
    }

    /**
     * The price effect depends on the order type: LIMIT takes it from the first leg, NET_CREDIT
     * and NET_DEBIT fix it, STOP_LIMIT needs a priceEffectOverride and returns null without one,
     * and a null or any other type yields null. Every non-null result uses the limit price as its
     * amount.
     */
    @JsProperty
    public Cost getSubmittedCost(){
        if(null == orderType){
            return null;
        }
        switch (orderType) {
            case LIMIT:
                CostEffect costEffect = orderStatusLegs.getFirstObject().getCostEffect();
                return Cost.create(limitPrice, costEffect);
            case NET_CREDIT:
                return Cost.credit(limitPrice);
            case NET_DEBIT:
                return Cost.debit(limitPrice);
            case STOP_LIMIT:
                if (getPriceEffectOverride() == null)
                    return null;
                return Cost.create(limitPrice, getPriceEffectOverride());
            default:
                return null;
        }
    }

    @Override
    public Security getUnderlyingSecurity() {
        return getSecurity().getUnderlyingSecurity();
    }

    public Security getSecurity() {
        // For a futures calendar spread the last leg's security represents the order, otherwise
        // the first leg's does; getUnderlyingSecurity goes through this same choice.
        if (SecurityEntriesUtil.isFuturesCalendarSpread(orderStatusLegs)) {
            return orderStatusLegs.getLastObject().getSecurity();
        }
        return orderStatusLegs.getFirstObject().getSecurity();
    }

    /**
     * Only a non-null debit submitted cost counts as a buy, so any order type that
     * getSubmittedCost maps to null reports false.
     */
    public boolean isBuy() {
        Cost cost = getSubmittedCost();

        if (cost == null || !cost.isDebit()) {
            return false;
        }
        return true;
    }

    public boolean isFilled() {
        return state == OrderStatusState.FILLED;
    }

    public boolean isWorking() {
        return state == OrderStatusState.WORKING;
    }

    /**
     * Gives a per-unit cost: each fill's price takes its leg's cost effect and is scaled by the
     * fill quantity, and the order total is then divided by the gcd of the legs' filled
     * quantities. Example: legs filled 2 and 4 give a gcd of 2, so the summed cost is divided by
     * 2, the cost of one 1-by-2 unit. No security multiplier is applied here, unlike
     * getTotalFilledCost.
     */
    @JsProperty
    public Cost getAverageFillCost() {
        Cost totalOrderFillCost = Cost.ZERO;
        Cost orderCostWithoutQuantity = Cost.ZERO;

        boolean hasStockLeg = false;

        // One slot per leg in iteration order; legs with no fills still get Quantity.ZERO so the
        // gcd sees every leg.
        final Quantity[] legFillQuantities = new Quantity[orderStatusLegs.size()];
        int legIndex = 0;
        for (OrderStatusLeg leg : orderStatusLegs) {
            Cost totalLegCost = Cost.ZERO;
            CostEffect legCostEffect = leg.getCostEffect();

            // A single leg whose asset type is underlying-like switches the result to the sum of
            // per-leg averages returned below.
            if (leg.getSecurity().getAssetType().isUnderlyingLike())
                hasStockLeg = true;

            Quantity legFillQty = Quantity.ZERO;
            for (OrderFill fill : leg.getFills()) {
                Quantity fillQuantity = fill.getQuantity();
                legFillQty = legFillQty.add(fillQuantity);

                Cost fillCost = Cost.create(fill.getPrice(), legCostEffect);
                Cost totalFillCost = fillCost.multiply(fillQuantity);
                totalOrderFillCost = totalOrderFillCost.adjust(totalFillCost);
                totalLegCost = totalLegCost.adjust(totalFillCost);
            }

            // A per-leg average is taken only when the leg has filled, which also keeps the
            // division away from a zero quantity; unfilled legs add nothing to the sum.
            if (!legFillQty.isZero()) {
                legFillQuantities[legIndex] = legFillQty;
                Cost averageLegCost = totalLegCost.divide(legFillQty);
                orderCostWithoutQuantity = orderCostWithoutQuantity.adjust(averageLegCost);
            } else {
                legFillQuantities[legIndex] = Quantity.ZERO;
            }

            legIndex++;
        }

        if (hasStockLeg) {
            // Because quantities can differ in stock legs, dividing by a common
            // quantity does not work out. Use the average cost without quantity
            // instead (the sum of the average leg costs).
            return orderCostWithoutQuantity;
        }

        Quantity gcd = Quantity.gcd(legFillQuantities);

        // A zero gcd, as when no leg has filled, returns the undivided total, which is Cost.ZERO
        // when no fill was seen.
        if (gcd.isZero()) {
            return totalOrderFillCost;
        }

        return totalOrderFillCost.divide(gcd);
    }

    /**
     * Finds the earliest non-null fill time across legs, starting from the first leg's value and
     * replacing it with any earlier or first non-null time; null when there are no legs or no leg
     * has a fill time.
     */
    public Date getFilledAt() {
        BouleArray<OrderStatusLeg> orderStatusLegs = getOrderStatusLegs();

        if (null == orderStatusLegs || orderStatusLegs.isEmpty()) return null;

        Date filledAt = orderStatusLegs.getFirstObject().getFilledAt();

        for (OrderStatusLeg leg : orderStatusLegs) {
            Date legFilledAt = leg.getFilledAt();

            if (null == filledAt && null != legFilledAt) {
                filledAt = legFilledAt;
            } else if (null != filledAt && null != legFilledAt && filledAt.after(legFilledAt)) {
                filledAt = legFilledAt;
            }
        }
        return filledAt;
    }

    /**
     * Counts fill records, not filled quantity.
     */
    public int getFillCount() {
        int count = 0;
        for (OrderStatusLeg leg : getOrderStatusLegs()) {
            count += leg.getFills().size();
        }
        return count;
    }

    /**
     * Stored, not derived: it reflects the legs only after updateTotalFilledQuantity runs, and
     * starts at zero.
     */
    private Quantity totalFillQuantity = Quantity.ZERO;

    @NonNull
    public Quantity getTotalFillQuantity() {
        return totalFillQuantity;
    }

    public void setTotalFillQuantity(@NonNull Quantity totalFillQuantity) {
        // Null is rejected with a NullPointerException, and an equal value returns without firing
        // an event.
        if (this.totalFillQuantity.equals(Objects.requireNonNull(totalFillQuantity))) {
            return;
        }

        ChangeEvent evt = willTrigger(Property.fillSize, this.totalFillQuantity, totalFillQuantity);
        this.totalFillQuantity = totalFillQuantity;
        trigger(evt);
    }

    /**
     * Sums each leg's ordered quantity, the total expected once every leg is complete; legs of 1
     * and 2 give 3.
     */
    @NonNull
    public Quantity getTotalExpectedFillQuantity() {
        Quantity total = Quantity.ZERO;

        for (OrderStatusLeg leg : getOrderStatusLegs()) {
            total = total.add(leg.getQuantity());
        }
        return total;
    }

    /**
     * Recomputes the total as each leg's quantity minus its remaining quantity and stores it
     * through setTotalFillQuantity, so an event fires only on change. Example: legs of quantity 5
     * with 2 remaining and quantity 5 with 5 remaining give 3.
     */
    public void updateTotalFilledQuantity() {
        Quantity count = Quantity.ZERO;
        for (OrderStatusLeg leg : getOrderStatusLegs()) {
            count = count.add(leg.getFilledQuantity());
        }
        setTotalFillQuantity(count);
    }

    private double stopTriggerPrice = Double.NaN;

    @Override
    public double getStopTriggerPrice() {
        return stopTriggerPrice;
    }

    public void setStopTriggerPrice(double stopTriggerPrice) {
        ChangeEvent evt = willTrigger(Property.stopTriggerPrice, this.stopTriggerPrice, stopTriggerPrice);
        this.stopTriggerPrice = stopTriggerPrice;
        trigger(evt);
    }

    /**
     * Equal when account and order number match; legs, state and prices are ignored, and hashCode
     * uses the same two fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderStatus)) return false;
        final OrderStatus that = (OrderStatus)o;
        return Objects.equals(account, that.account) && Objects.equals(orderNumber, that.orderNumber);
    }

    private String rejectReason;

    @JsProperty
    public String getRejectReason() {
        return rejectReason;
    }

    /**
     * Assigns without a change event, so listeners are not told of a new reason.
     */
    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, orderNumber);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OrderStatus{");
        sb.append("account=").append(account);
        sb.append(", orderNumber='").append(orderNumber).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public Date getCanceledAt() {
        return canceledAt;
    }

    public void setCanceledAt(Date canceledAt) {
        ChangeEvent evt = willTrigger(Property.canceledAt, this.canceledAt, canceledAt);
        this.canceledAt = canceledAt;
        trigger(evt);
    }

    private Date timestampAt;

    public Date getTimestampAt() {
        return timestampAt;
    }

    public void setTimestampAt(Date timestampAt) {
        ChangeEvent evt = willTrigger(Property.timestampAt, this.timestampAt, timestampAt);
        this.timestampAt = timestampAt;
        trigger(evt);
    }

    private long updatedAt;

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        ChangeEvent evt = willTrigger(Property.updatedAt, this.updatedAt, updatedAt);
        this.updatedAt = updatedAt;
        trigger(evt);
    }

    @Override
    public boolean hasLegs() {
        return !orderStatusLegs.isEmpty();
    }

    @Override
    public ActionSecurityEntry getFirstLeg() {
        return orderStatusLegs.getFirstObject();
    }

    /**
     * Returns the legs map itself as the entry list.
     */
    @Override
    public List<? extends ActionSecurityEntry> getEntryLegs() {
        return getOrderStatusLegs();
    }

    /**
     * Depends only on whether the complex order id passes StringUtil.isPresent.
     */
    public boolean isPartOfComplexOrder() {
        return StringUtil.isPresent(getComplexOrderId());
    }

    private String complexOrderId;

    public String getComplexOrderId() {
        return complexOrderId;
    }

    public void setComplexOrderId(String complexOrderId) {
        ChangeEvent evt = willTrigger(Property.complexOrderId, this.complexOrderId, complexOrderId);
        this.complexOrderId = complexOrderId;
        trigger(evt);
    }

    private ComplexOrderTag complexOrderTag;

    public ComplexOrderTag getComplexOrderTag() {
        return complexOrderTag;
    }

    public void setComplexOrderTag(ComplexOrderTag complexOrderTag) {
        ChangeEvent evt = willTrigger(Property.complexOrderTag, this.complexOrderTag, complexOrderTag);
        this.complexOrderTag = complexOrderTag;
        trigger(evt);
    }

    private ComplexOrderStatus complexOrderStatus;

    public ComplexOrderStatus getComplexOrderStatus() {
        return complexOrderStatus;
    }

    public void setComplexOrderStatus(ComplexOrderStatus complexOrderStatus) {
        ChangeEvent evt = willTrigger(Property.complexOrderStatus, this.complexOrderStatus, complexOrderStatus);
        this.complexOrderStatus = complexOrderStatus;
        trigger(evt);
    }

    private ConditionalOrderRules conditionalOrderRules;

    public ConditionalOrderRules getConditionalOrderRules() {
        return conditionalOrderRules;
    }

    public void setConditionalOrderRules(ConditionalOrderRules conditionalOrderRules) {
        ChangeEvent evt = willTrigger(Property.conditionalOrderRules, this.conditionalOrderRules, conditionalOrderRules);
        this.conditionalOrderRules = conditionalOrderRules;
        trigger(evt);
    }

    private double notionalValue = Double.NaN;

    @Override
    public double getNotionalValue() {
        return notionalValue;
    }

    @JsProperty
    public void setNotionalValue(double notionalValue) {
        ChangeEvent evt = willTrigger(Property.notionalValue, this.notionalValue, notionalValue);
        this.notionalValue = notionalValue;
        trigger(evt);
    }

    /**
     * True when some leg has fills and the state is anything but FILLED, including end states such
     * as CANCELED.
     */
    @JsProperty
    public boolean isPartialFill() {
        return hasFills() && state != OrderStatusState.FILLED;
    }

    private CostEffect priceEffectOverride;

    @Override
    public CostEffect getPriceEffectOverride() {
        return priceEffectOverride;
    }

    /**
     * Stored without a change event; getSubmittedCost reads it for STOP_LIMIT orders.
     */
    public void setPriceEffectOverride(CostEffect priceEffectOverride) {
        this.priceEffectOverride = priceEffectOverride;
    }

}
