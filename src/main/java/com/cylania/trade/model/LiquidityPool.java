/*
 * Wraps an OrderStatus as a liquidity-pool order by splitting its legs into one allocate leg and
 * the remaining fill legs. It keeps its own copies of the source's scalar properties through
 * autoBind, and tracks the allocate leg's remaining quantity. Taker allocated quantity is derived
 * from that remaining quantity, and the taker percent is derived in turn from the taker quantity,
 * so a change in the leg flows through both. Listeners registered for teardown rebuild the fill
 * legs whenever the source's leg array changes.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.computed.DerivedProperty;
import com.cylania.boule.util.BouleUtil;
import com.cylania.util.ArrayProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.Quantity;

public class LiquidityPool extends OrderStatus {

    /**
     * Remember: {@link OrderStatus#getNotionalValue()} is the maximum fill per round.
     */
    public enum Property implements Key {
        remainingQuantity, // the remaining quantity of the allocate leg
        takerAllocatedPercent, // taker allocated quantity as a share of the allocated quantity
        takerAllocatedQuantity, // Allocated quantity minus remaining quantity - how much has spent
    }

    /**
     * Kept so getMaxFillPerRound can read the notional value straight from the source rather than
     * from this object's bound copy.
     */
    private final OrderStatus source;

    private final BouleReadOnlyWrapperProperty<Quantity> remainingQuantity = new BouleReadOnlyWrapperProperty<>(this, Property.remainingQuantity);
    private final DerivedProperty<Quantity, LiquidityPool> takerAllocatedQuantity;
    private final DerivedProperty<Percent, LiquidityPool> takerAllocatedPercent;
    /**
     * Holds the autoBind results that copy each listed source property into this object's matching
     * setter.
     */
    private final List<Observer<ChangeEvent>> observers;

    /**
     * Found once in the constructor and never re-resolved, even when the source's legs later
     * change.
     */
    private final OrderStatusLeg allocateLeg;
    /**
     * Every source leg whose action is not ALLOCATE, replaced wholesale by setAll each time the
     * source's leg array changes.
     */
    private final BouleArray<OrderStatusLeg> fillLegs = new ArrayProxy<>();

    public LiquidityPool(OrderStatus source) {
        super(source.getAccount(), source.getOrderNumber());

        this.source = source;

        // The allocate leg must be resolved before anything else, because the remaining and
        // allocated quantities below are read from it.
        this.allocateLeg = findAllocateLeg(source);
        if (null == this.allocateLeg) {
            throw new IllegalStateException("Allocate Leg is missing.");
        }
        this.fillLegs.setAll(findFillLegs(source));

        // Seeded before the derived properties are built, since their initial values call
        // getRemainingQuantity.
        this.setRemainingQuantity(this.allocateLeg.getRemainingQuantity());

        // Allocated minus remaining, recomputed whenever remainingQuantity changes; for example,
        // allocated 100 and remaining 40 give 60.
        this.takerAllocatedQuantity = DerivedProperty.derived(this,
                Property.takerAllocatedQuantity,
                getAllocatedQuantity().subtract(getRemainingQuantity()),
                ignore -> getAllocatedQuantity().subtract(getRemainingQuantity()),
                this.remainingQuantity
        );
        // Built after takerAllocatedQuantity because it depends on it: 60 of 100 passes 0.6 to
        // fromDecimal. An allocated quantity of zero makes this double division yield NaN or
        // infinity instead of throwing.
        this.takerAllocatedPercent = DerivedProperty.derived(this,
                Property.takerAllocatedPercent,
                Percent.fromDecimal(getTakerAllocatedQuantity().toDouble() / getAllocatedQuantity().toDouble()),
                ignore -> Percent.fromDecimal(getTakerAllocatedQuantity().toDouble() / getAllocatedQuantity().toDouble()),
                this.takerAllocatedQuantity
        );

        // Both listeners are torn down together: one rebuilds fillLegs from the source's current
        // legs, the other copies the allocate leg's remaining quantity into this object's
        // property.
        this.registerForTearDown(BouleUtil.multiTearDown(
                source.getOrderStatusLegs().addSimpleArrayListener(ignore -> fillLegs.setAll(findFillLegs(source))),
                this.allocateLeg.addObserverToTearDown(OrderStatusLeg.Property.remainingQuantity, ignore -> this.setRemainingQuantity(this.allocateLeg.getRemainingQuantity()))
        ));
        this.observers = new ArrayList<>(Arrays.asList(
                BouleUtil.autoBind(source, OrderStatus.Property.notionalValue, OrderStatus::getNotionalValue, this::setNotionalValue),
                BouleUtil.autoBind(source, OrderStatus.Property.orderType, OrderStatus::getOrderType, this::setOrderType),
                BouleUtil.autoBind(source, OrderStatus.Property.state, OrderStatus::getState, this::setState),
                BouleUtil.autoBind(source, OrderStatus.Property.cancelable, OrderStatus::isCancelable, this::setCancelable),
                BouleUtil.autoBind(source, OrderStatus.Property.timeInForce, OrderStatus::getTimeInForce, this::setTimeInForce),
                BouleUtil.autoBind(source, OrderStatus.Property.receivedAt, OrderStatus::getReceivedAt, this::setReceivedAt),
                BouleUtil.autoBind(source, OrderStatus.Property.canceledAt, OrderStatus::getCanceledAt, this::setCanceledAt),
                BouleUtil.autoBind(source, OrderStatus.Property.updatedAt, OrderStatus::getUpdatedAt, this::setUpdatedAt),
                BouleUtil.autoBind(source, OrderStatus.Property.timestampAt, OrderStatus::getTimestampAt, this::setTimestampAt)
        ));
    }

    @JsMethod
    public static LiquidityPool fromOrderStatus(OrderStatus source) {
        return new LiquidityPool(source);
    }

    @JsProperty
    public LiquidityPoolSecurity getLiquidityPoolSecurity() {
        // The cast throws ClassCastException if the allocate leg's security is not a
        // LiquidityPoolSecurity.
        return (LiquidityPoolSecurity) allocateLeg.getSecurity();
    }

    @JsProperty
    public AssetType getAssetType() {
        return getLiquidityPoolSecurity().getPoolAssetType();
    }

    public Cost getMaxFillPerRound() {
        // Reads the source's notional value directly, per the note on Property, and wraps it as a
        // debit.
        return Cost.debit(source.getNotionalValue());
    }

    public Quantity getAllocatedQuantity() {
        return getAllocateLeg().getQuantity();
    }

    @JsProperty
    public Cost getAllocationAmount() {
        return Cost.debit(getAllocatedQuantity().toDouble());
    }

    @JsMethod
    public ReadOnlyProperty<Quantity> remainingQuantityProperty() {
        return remainingQuantity.getReadOnlyProperty();
    }

    public Quantity getRemainingQuantity() {
        return remainingQuantity.get();
    }

    private void setRemainingQuantity(Quantity quantity) {
        this.remainingQuantity.set(quantity);
    }

    public ReadOnlyProperty<Quantity> takerAllocatedQuantityProperty() {
        return takerAllocatedQuantity;
    }

    public Quantity getTakerAllocatedQuantity() {
        return takerAllocatedQuantity.get();
    }

    public ReadOnlyProperty<Percent> takerAllocatedPercentProperty() {
        return takerAllocatedPercent;
    }

    public Percent getTakerAllocatedPercent() {
        return takerAllocatedPercent.get();
    }

    public BouleArray<OrderStatusLeg> getFillLegs() {
        return fillLegs;
    }

    public OrderStatus getSource() {
        return source;
    }

    public OrderStatusLeg getAllocateLeg() {
        return allocateLeg;
    }

    /**
     * Returns the first leg with action ALLOCATE, or null when there is none. If several legs
     * carry ALLOCATE, only the first is used here, and findFillLegs excludes the others as well.
     */
    public static OrderStatusLeg findAllocateLeg(OrderStatus orderStatus) {
        return orderStatus.getOrderStatusLegs().stream().filter(leg -> Action.ALLOCATE == leg.getAction()).findFirst().orElse(null);
    }

    public static List<OrderStatusLeg> findFillLegs(OrderStatus orderStatus) {
        return orderStatus.getOrderStatusLegs().stream().filter(leg -> Action.ALLOCATE != leg.getAction()).collect(Collectors.toList());
    }

    @Override
    public boolean hasFills() {
        // Based only on the non-allocate legs, so an order holding nothing but its allocate leg
        // reports no fills.
        return !this.fillLegs.isEmpty();
    }

    @Override
    public Security getSecurity() {
        return getAllocateLeg().getSecurity();
    }
}
