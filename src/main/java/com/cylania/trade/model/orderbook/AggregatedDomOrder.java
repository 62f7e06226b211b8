/*
 * Merges several DomOrder entries into one row at the price of the first entry, summing ask size,
 * bid size and volume across the members. The constructor adds the first order, and later orders
 * join through add. Each property getter lazily builds a debounced derived property on the run
 * loop. That property is seeded with the current sum, recomputes by calling the matching getter,
 * and listens to the members' properties. tearDown releases whichever derived properties were
 * built.
 */
package com.cylania.trade.model.orderbook;

import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.computed.DerivedDebouncedProperty;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import tasty.common.util.NumberUtil;
import tasty.runloop.RunLoop;

public class AggregatedDomOrder extends DomOrder {
    private final RunLoop runLoop;
    /**
     * Created on the first add; the constructor always calls add, so this list is non-null after
     * construction.
     */
    private List<DomOrder> domOrders;
    private DerivedDebouncedProperty<Double, AggregatedDomOrder> bidSizeComputer;
    private DerivedDebouncedProperty<Double, AggregatedDomOrder> askSizeComputer;
    private DerivedDebouncedProperty<Long, AggregatedDomOrder> volumeComputer;

    @AssistedInject
    public AggregatedDomOrder(@Assisted DomOrder domOrder, RunLoop runLoop) {
        super();
        this.runLoop = runLoop;

        setPrice(domOrder.getPrice());
        add(domOrder);
    }

    public void add(DomOrder domOrder) {
        if(domOrders == null) {
            domOrders = new ArrayList<>(8);
        }
        domOrders.add(domOrder);
    }

    @Override
    public ReadOnlyProperty<Double> getAskSizeProperty() {
        if(askSizeComputer == null) {
            // Only the members present on the first call are collected as dependencies, because
            // the list is built once and the property is then cached.
            askSizeComputer = new DerivedDebouncedProperty<>(
                runLoop, this, DomOrder.Property.askSize, getAskSize(),
                AggregatedDomOrder::getAskSize,
                domOrders.stream().map(DomOrder::getAskSizeProperty).collect(Collectors.toList())
            );
        }
        return askSizeComputer.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyProperty<Double> getBidSizeProperty() {
        if(bidSizeComputer == null) {
            // Same pattern as the ask side; the bid properties of the current members become the
            // recompute triggers.
            bidSizeComputer = new DerivedDebouncedProperty<>(
                runLoop, this, DomOrder.Property.bidSize, getBidSize(),
                AggregatedDomOrder::getBidSize,
                domOrders.stream().map(DomOrder::getBidSizeProperty).collect(Collectors.toList())
            );
        }
        return bidSizeComputer.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyProperty<Long> volumeProperty() {
        if(volumeComputer == null) {
            // Volume uses the same pattern, with member volume properties as the triggers.
            volumeComputer = new DerivedDebouncedProperty<>(
                runLoop, this, Property.volume, getVolume(),
                AggregatedDomOrder::getVolume,
                domOrders.stream().map(DomOrder::volumeProperty).collect(Collectors.toList())
            );
        }
        return volumeComputer.getReadOnlyProperty();
    }

    @Override
    public double getAskSize() {
        // Values rejected by NumberUtil.isValid are skipped before summing. For example, members
        // with 3 and 2 give 5. A sum that counts as zero is reported as NaN rather than 0.
        double aggregate = domOrders.stream().mapToDouble(DomOrder::getAskSize).filter(NumberUtil::isValid).sum();
        if(NumberUtil.isZero(aggregate)) {
            return Double.NaN;
        }
        return aggregate;
    }

    @Override
    public double getBidSize() {
        // Mirrors getAskSize: only valid member bid sizes are summed, and a zero total becomes
        // NaN.
        double aggregate = domOrders.stream().mapToDouble(DomOrder::getBidSize).filter(NumberUtil::isValid).sum();
        if(NumberUtil.isZero(aggregate)) {
            return Double.NaN;
        }
        return aggregate;
    }

    @Override
    public long getVolume() {
        // Unlike the sizes, a zero volume total is returned as 0L, because a long cannot hold NaN.
        long aggregate = domOrders.stream().mapToLong(DomOrder::getVolume).filter(NumberUtil::isValid).sum();
        if(NumberUtil.isZero(aggregate)) {
            return 0L;
        }
        return aggregate;
    }

    @Override
    public void tearDown() {
        // Each computer exists only if its getter was called, hence the null checks before tearing
        // down.
        super.tearDown();
        if(askSizeComputer != null) {
            askSizeComputer.tearDown();
        }
        if(bidSizeComputer != null) {
            bidSizeComputer.tearDown();
        }
        if(volumeComputer != null) {
            volumeComputer.tearDown();
        }
    }
}
