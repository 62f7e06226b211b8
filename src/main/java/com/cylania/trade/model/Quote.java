/*
 * Holds the latest market data for one Security and publishes changes as events keyed by Property
 * constants. Most plain values, such as sizes, exchange codes and the day's open, high, low and
 * close, go through setters that build a ChangeEvent from the old and new value, assign, then fire
 * it. Bid, ask and last are not stored as fields but inside direction trackers that also track
 * which way each price moved. Change, change direction, change percent and mid price are computed
 * properties built with trigger keys (last and close, bid and ask, or change), so they are derived
 * from those values rather than set.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;
import com.cylania.boule.computed.ComputedDouble;
import com.cylania.boule.computed.ComputedProperty;
import com.cylania.boule.computed.Computer;
import com.cylania.boule.computed.DoubleComputer;
import com.cylania.trade.util.PriceUtil;
import com.cylania.util.KeyAccessor;
import com.cylania.util.RequestState;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import lombok.Getter;
import lombok.Setter;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

/**
 * A collection of cached quote values for a symbol.
 */
public class Quote extends RequestState {
    /**
     * Event keys for the observable values; the computed values change, changePercent,
     * changeDirection and midPrice also have keys here because their computed properties are built
     * with them.
     */
    public enum Property implements Key {
        subscribed,
        bid, bidDirection, bidExchangeCode, bidSize,
        ask, askDirection, askExchangeCode, askSize,
        last, lastSize, lastDirection, lastExchangeCode,
        delayed,
        open,
        low,
        high,
        close,
        security,
        volume,
        description,
        changeDirection,
        change,
        changePercent,
        exchange,
        midPrice
    }

    /**
     * A simple KeyAccessor that lets you get a Security from a Quote (the Quote's Security)
     */
    public static final KeyAccessor<Security, Quote> KEY_ACCESSOR = new KeyAccessor<Security, Quote>() {
        @Override
        public Security get(Quote object) {
            return object.getSecurity();
        }

        @Override
        public void set(Quote object, Security key) {
            // Setting is refused because the security field is final and fixed at construction, so
            // a quote cannot be given another key.
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Required non-null by the constructor and never reassigned; toString, getAssetType and
     * KEY_ACCESSOR all read it.
     */
    @Getter
    private final Security security;
    /**
     * Lombok does not generate a setter when a method of that name already exists, so writes go
     * through setExchange below and still fire Property.exchange.
     */
    @Getter @Setter
    private String exchange;

    /**
     * The Lombok setter here fires no event, unlike the hand-written setters; increment and
     * decrement below are the other ways to change the count.
     */
    @Getter @Setter
    private int subscriptionCount;
    /**
     * Also a plain Lombok setter with no event and no Property key, unlike subscribed.
     */
    @Getter @Setter
    private boolean subscribing;
    @Getter
    private boolean subscribed;
    @Getter @Setter
    private String brokerageSymbol;
    @Getter
    private boolean delayed;

    @Getter @Setter
    private String description;

    /**
     * Lombok setter only, with no Property key, so setting it raises no change event.
     */
    @Getter @Setter
    private Date snapshotAt;

    /**
     * The tracker owns the bid value itself and is given this quote plus two keys, bid for the
     * price and bidDirection for its movement.
     */
    private final NumericDirectionTracker bidDirectionTracker = new NumericDirectionTracker(this, Property.bid, Property.bidDirection);
    @Getter
    private String bidExchangeCode;
    @Getter
    private long bidSize;

    /**
     * Same arrangement as the bid tracker, keyed to ask and askDirection.
     */
    private final NumericDirectionTracker askDirectionTracker = new NumericDirectionTracker(this, Property.ask, Property.askDirection);
    @Getter
    private String askExchangeCode;
    @Getter
    private long askSize;

    /**
     * Same arrangement keyed to last and lastDirection; last also feeds the change and
     * changePercent triggers.
     */
    private final NumericDirectionTracker lastDirectionTracker = new NumericDirectionTracker(this, Property.last, Property.lastDirection);
    @Getter
    private String lastExchangeCode;
    @Getter
    private long lastSize;

    /**
     * NaN marks a value not yet received; while close is NaN, change and change percent also come
     * out NaN.
     */
    @Getter
    private double open = Double.NaN;
    @Getter
    private double close = Double.NaN;
    // Today's high and low.
    @Getter
    private double high = Double.NaN;
    @Getter
    private double low = Double.NaN;

    @Getter
    private long volume = 0;

    /**
     * Field initializers, including the trackers and the change properties, run before this body,
     * so midPrice is the last property built; it comes from a protected factory that a subclass
     * may override.
     */
    protected Quote(final Security security) {
        // A null security throws NullPointerException here, so every quote has a security.
        this.security = Objects.requireNonNull(security);
        this.midPrice = createMidPriceComputedProperty();
    }

    public void setExchange(String exchange) {
        // The event is built before assignment so it carries the old value with the new one;
        // trigger fires it only after the field holds the new value.
        ChangeEvent cev = willTrigger(Property.exchange, this.exchange, exchange);
        this.exchange = exchange;
        trigger(cev);
    }

    /**
     * Returns the count after decrementing, e.g. 2 gives 1 and 1 gives 0; there is no lower bound,
     * so a call at 0 returns -1.
     */
    public int decrementSubscriptionCount() {
        return --subscriptionCount;
    }

    public void incrementSubscriptionCount() {
        ++subscriptionCount;
    }

    public void setSubscribed(boolean subscribed) {
        ChangeEvent cev = willTrigger(Property.subscribed, this.subscribed, subscribed);
        this.subscribed = subscribed;
        trigger(cev);
    }

    public void setDelayed(boolean delayed) {
        ChangeEvent cev = willTrigger(Property.delayed, this.delayed, delayed);
        this.delayed = delayed;
        trigger(cev);
    }

    public void setDescription(String description) {
        ChangeEvent cev = willTrigger(Property.description, this.description, description);
        this.description = description;
        trigger(cev);
    }

    @JsProperty
    public double getBid() {
        return bidDirectionTracker.getCurrent();
    }

    @JsProperty
    public void setBid(double bid) {
        // The value is stored only in the tracker, which was built with the bid and bidDirection
        // keys; midPrice lists bid as one of its triggers.
        bidDirectionTracker.setCurrent(bid);
    }

    public void setBidExchangeCode(String bidExchangeCode) {
        ChangeEvent cev = willTrigger(Property.bidExchangeCode, this.bidExchangeCode, bidExchangeCode);
        this.bidExchangeCode = bidExchangeCode;
        trigger(cev);
    }

    public void setBidSize(long bidSize) {
        ChangeEvent cev = willTrigger(Property.bidSize, this.bidSize, bidSize);
        this.bidSize = bidSize;
        trigger(cev);
    }

    public NumericDirection getBidDirection() {
        return bidDirectionTracker.getDirection();
    }

    /**
     * Hands out the tracker itself, so callers see its live state rather than a snapshot.
     */
    public NumericDirectionTracker getBidDirectionTracker() {
        return bidDirectionTracker;
    }

    @JsProperty
    public double getAsk() {
        return askDirectionTracker.getCurrent();
    }

    @JsProperty
    public void setAsk(double ask) {
        // Ask is the other trigger of midPrice, next to bid.
        askDirectionTracker.setCurrent(ask);
    }

    public void setAskExchangeCode(String askExchangeCode) {
        ChangeEvent cev = willTrigger(Property.askExchangeCode, this.askExchangeCode, askExchangeCode);
        this.askExchangeCode = askExchangeCode;
        trigger(cev);
    }

    public void setAskSize(long askSize) {
        ChangeEvent cev = willTrigger(Property.askSize, this.askSize, askSize);
        this.askSize = askSize;
        trigger(cev);
    }

    public NumericDirection getAskDirection() {
        return askDirectionTracker.getDirection();
    }

    public NumericDirectionTracker getAskDirectionTracker() {
        return askDirectionTracker;
    }

    @JsProperty
    public double getLast() {
        return lastDirectionTracker.getCurrent();
    }

    public void setLast(double last) {
        lastDirectionTracker.setCurrent(last);
    }

    public void setLastExchangeCode(String lastExchangeCode) {
        ChangeEvent cev = willTrigger(Property.lastExchangeCode, this.lastExchangeCode, lastExchangeCode);
        this.lastExchangeCode = lastExchangeCode;
        trigger(cev);
    }

    public void setLastSize(long lastSize) {
        ChangeEvent cev = willTrigger(Property.lastSize, this.lastSize, lastSize);
        this.lastSize = lastSize;
        trigger(cev);
    }

    public void setOpen(double open) {
        ChangeEvent cev = willTrigger(Property.open, this.open, open);
        this.open = open;
        trigger(cev);
    }

    /**
     * Close is a trigger for both change and changePercent, so setting it affects those derived
     * values.
     */
    public void setClose(double close) {
        ChangeEvent cev = willTrigger(Property.close, this.close, close);
        this.close = close;
        trigger(cev);
    }

    public void setHigh(double high) {
        ChangeEvent cev = willTrigger(Property.high, this.high, high);
        this.high = high;
        trigger(cev);
    }

    public void setLow(double low) {
        ChangeEvent cev = willTrigger(Property.low, this.low, low);
        this.low = low;
        trigger(cev);
    }

    public NumericDirection getLastDirection() {
        return lastDirectionTracker.getDirection();
    }

    public NumericDirectionTracker getLastDirectionTracker() {
        return lastDirectionTracker;
    }

    public AssetType getAssetType() {
        return getSecurity().getAssetType();
    }

    @JsProperty
    public Security getSecurity() {
        return security;
    }

    public void setVolume(long volume) {
        ChangeEvent cev = willTrigger(Property.volume, this.volume, volume);
        this.volume = volume;
        trigger(cev);
    }

    public static final DoubleComputer<Quote> changeComputer = new DoubleComputer<Quote>() {
        @Override
        public Double compute(Quote src) {
            // Last minus close, e.g. last 105 and close 100 give 5; a NaN in either side yields
            // NaN.
            return src.getLast() - src.getClose();
        }
    };
    /**
     * Built with last and close as triggers and keyed Property.change, the key that
     * changeDirection lists as its own trigger.
     */
    private final ComputedDouble<Quote> change = ComputedDouble.build(this, Property.change)
            .triggers(Property.last, Property.close)
            .computer(changeComputer);

    public double getChange() {
        return change.get();
    }

    public static final Computer<NumericDirection, Quote> changeDirectionComputer = new Computer<NumericDirection, Quote>() {
        @Override
        public NumericDirection compute(Quote src) {
            // A NaN change fails both comparisons below, so a quote missing last or close reports
            // SAME, as does an exact zero change.
            double change = src.getChange();
            if (change > 0) {
                return NumericDirection.UP;
            }
            if (change < 0) {
                return NumericDirection.DOWN;
            }

            return NumericDirection.SAME;
        }
    };
    /**
     * Triggered by the change key rather than by last and close directly, so it follows the
     * computed change.
     */
    private final ComputedProperty<NumericDirection, Quote> changeDirection = ComputedProperty
            .build(NumericDirection.class, this)
            .property(Property.changeDirection)
            .triggers(Property.change)
            .computer(changeDirectionComputer);

    public NumericDirection getChangeDirection() {
        return changeDirection.get();
    }

    @JsMethod
    public ReadOnlyProperty<NumericDirection> changeDirectionProperty() {
        return changeDirection;
    }

    public static final Computer<Percent, Quote> changePercentComputer = new Computer<Percent, Quote>() {
        @Override
        public Percent compute(Quote src) {
            // Ratio minus one: last 105 over close 100 gives 0.05 before conversion; a close of 0
            // gives Infinity, or NaN when last is also 0, and any NaN input gives NaN.
            double decimal = (src.getLast() / src.getClose()) - 1;
            return Percent.fromDecimal(decimal);
        }
    };
    /**
     * Starts from Percent.NaN as its initial value before a computation runs.
     */
    private final ComputedProperty<Percent, Quote> changePercent = ComputedProperty.build(Percent.NaN, this)
            .property(Property.changePercent)
            .triggers(Property.last, Property.close)
            .computer(changePercentComputer);
    public Percent getChangePercent() {
        return changePercent.get();
    }

    /**
     * Protected with a wildcard type so a subclass's factory can return a property built for its
     * own Quote subtype; it is assigned once in the constructor.
     */
    protected final ComputedDouble<? extends Quote> midPrice;

    /**
     * Create the computed property for the mid price.
     *
     * @return the computed property
     */
    protected ComputedDouble<? extends Quote> createMidPriceComputedProperty() {
        return ComputedDouble.build(this, Property.midPrice)
                .triggers(Property.ask, Property.bid)
                .computer(PriceUtil.NORMAL_MID_COMPUTER);
    }

    /**
     * Return the midPrice for this Quote.
     *
     * May be NaN if we're missing one of the values needed to compute the midPrice.
     *
     * @return the midPrice or NaN.
     */
    public double getMidPrice() {
        return midPrice.get();
    }

    /**
     * Return the mid price, or the last price if there is no mid price.
     *
     * @return the mid price or the last price.
     */
    public double getMidOrLast() {
        double midPrice = getMidPrice();
        // Falls back to last when NumberUtil.isValid rejects the mid, e.g. a NaN mid when bid or
        // ask is missing; the result may still be invalid if last is too.
        return NumberUtil.isValid(midPrice) ? midPrice : getLast();
    }

    /**
     * Return the last price, or the mid price if there is no last price.
     * @return the last price or mid price.
     */
    public double getLastOrMid() {
        double last = getLast();
        // Reverse preference of getMidOrLast: last first, mid only when last is rejected.
        return NumberUtil.isValid(last) ? last : getMidPrice();
    }

    @Override
    public String toString() {
        // Delegates to the security, so two quotes for the same security print alike.
        return getSecurity().toString();
    }

}
