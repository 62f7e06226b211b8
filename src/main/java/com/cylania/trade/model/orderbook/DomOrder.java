/*
 * Holds one depth-of-market price level: bid size, ask size and price as observable double
 * properties that default to NaN, plus a long volume that defaults to 0. Each has JS-visible
 * getter and setter pairs and a read-only property view. A NaN size marks a side with no quantity,
 * which isBid and isAsk test, and equality and hashing use the ask size, bid size and price only.
 */
package com.cylania.trade.model.orderbook;

import com.cylania.boule.BouleDoubleProperty;
import com.cylania.boule.BouleDoubleReadOnlyProperty;
import com.cylania.boule.BouleLongProperty;
import com.cylania.boule.BouleObject;
import com.cylania.boule.Key;
import com.cylania.boule.ReadOnlyProperty;

import java.util.Objects;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

public class DomOrder extends BouleObject {

    @JsType
    public enum Property implements Key {
        askSize,
        bidSize,
        price,
        volume
    }

    /**
     * With the NaN defaults, a newly created level has neither a bid nor an ask until a size is
     * set.
     */
    private final BouleDoubleProperty askSize = new BouleDoubleProperty(this, Property.askSize, Double.NaN);
    private final BouleDoubleProperty bidSize = new BouleDoubleProperty(this, Property.bidSize, Double.NaN);
    private final BouleDoubleProperty price = new BouleDoubleProperty(this, Property.price, Double.NaN);
    /**
     * Volume traded at this price; 0 until set.
     */
    private final BouleLongProperty volume = new BouleLongProperty(this, Property.volume, 0L);

    public BouleDoubleReadOnlyProperty getPriceProperty() {
        return price;
    }

    @JsProperty
    public void setPrice(double value) {
        this.price.setValue(value);
    }

    @JsProperty
    public double getPrice() {
        return this.price.getValue();
    }

    public ReadOnlyProperty<Double> getBidSizeProperty() {
        return this.bidSize;
    }

    @JsProperty
    public void setBidSize(double value) {
        this.bidSize.setValue(value);
    }

    @JsProperty
    public double getBidSize() {
        return this.bidSize.getValue();
    }

    public ReadOnlyProperty<Double> getAskSizeProperty() {
        return this.askSize;
    }

    @JsProperty
    public void setAskSize(double value) {
        this.askSize.setValue(value);
    }

    @JsProperty
    public double getAskSize() {
        return this.askSize.getValue();
    }

    public ReadOnlyProperty<Long> volumeProperty() {
        return this.volume.getReadOnlyProperty();
    }

    @JsProperty
    public void setVolume(long value) {
        this.volume.setValue(value);
    }

    @JsProperty
    public long getVolume() {
        return this.volume.getValue();
    }

    /**
     * True for any number, including a negative one; OrderBook stores an exact zero sum as NaN, so
     * a side that has emptied out reads false here.
     */
    public boolean isBid() {
        return !Double.isNaN(getBidSize());
    }

    public boolean isAsk() {
        return !Double.isNaN(getAskSize());
    }

    /**
     * Objects.equals boxes to Double, whose equals treats two NaN sizes as equal and 0.0 as
     * different from -0.0, so two levels with both sides empty match on price alone; volume is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DomOrder)) {
            return false;
        }
        DomOrder domOrder = (DomOrder) o;
        return Objects.equals(getAskSize(), domOrder.getAskSize()) &&
                Objects.equals(getBidSize(), domOrder.getBidSize()) &&
                Objects.equals(getPrice(), domOrder.getPrice());
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal levels hash alike.
        return Objects.hash(getAskSize(), getBidSize(), getPrice());
    }

    @Override
    public String toString() {
        // Volume is left out, matching equals.
        return "DomOrder{" +
                "bidSize=" + getBidSize() +
                ", price=" + getPrice() +
                ", askSize=" + getAskSize() +
                '}';
    }
}
