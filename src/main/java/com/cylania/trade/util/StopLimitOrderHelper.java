/*
 * Keeps a stop or stop-limit order's trigger direction and its two prices consistent while the
 * user edits an order entry. Setting the order entry starts a chain of property listeners. They
 * re-attach observers on the new entry, pick its single leg if it has exactly one, and fetch a
 * quote for that leg's security. The old quote is unsubscribed when it is replaced. Changes to the
 * stop price, limit price, order type or leg action then recompute the direction from the leg's
 * action, the stop price and the quote's last price. For stop-limit orders, the price the user did
 * not edit is moved onto the other so the limit never sits on the wrong side of the stop.
 */
package com.cylania.trade.util;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.orderEntry.model.StopTriggerDirection;
import com.cylania.orderEntry.util.OrderEntryUtil;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;

import javax.inject.Inject;

public class StopLimitOrderHelper extends BouleObject {
    private QuoteService quoteService;
    public enum Property implements Key {
        orderEntry,
        singleLeg,
        quote,
        stopTriggerDirection

    }

    private final BouleProperty<OrderEntry> orderEntry = new BouleProperty<>(this, Property.orderEntry);
    private final BouleReadOnlyWrapperProperty<OrderEntryLeg> singleLeg = new BouleReadOnlyWrapperProperty<>(this, Property.singleLeg);
    /**
     * Starts as NOT_APPLICABLE and falls back to it whenever the entry stops being single-leg.
     */
    private final BouleReadOnlyWrapperProperty<StopTriggerDirection> stopTriggerDirection = new BouleReadOnlyWrapperProperty<>(this, Property.stopTriggerDirection, StopTriggerDirection.NOT_APPLICABLE);
    private final BouleReadOnlyWrapperProperty<Quote> quote = new BouleReadOnlyWrapperProperty<>(this, Property.quote);

    private final Observer<ChangeEvent> stopTriggerPriceObserver = event -> handleStopTriggerPriceChanged();
    private final Observer<ChangeEvent> limitPriceObserver = event -> handleLimitPriceChanged();
    private final Observer<ChangeEvent> orderTypeObserver = event -> updateStopTriggerDirection();
    private final Observer<ChangeEvent> legsSizeObserver = event -> handleLegsSizeChanged();
    private final Observer<ChangeEvent> legSecurityObserver = event -> handleLegSecurityChanged();
    private final Observer<ChangeEvent> legActionObserver = event -> updateStopTriggerDirection();

    @Inject
    public StopLimitOrderHelper(QuoteService quoteService) {
        this.quoteService = quoteService;
        // Observers must leave the old entry before joining the new one, or edits to a discarded
        // entry would still reach this helper. The final call derives the single leg, and through
        // its listener the quote, from the new entry at once instead of waiting for a legs change.
        orderEntry.addListener((oldValue, newValue) -> {
            if(null != oldValue) {
                // remove listeners
                oldValue.stopTriggerProperty().removeObserver(stopTriggerPriceObserver);
                oldValue.limitPriceProperty().removeObserver(limitPriceObserver);
                oldValue.orderTypeProperty().removeObserver(orderTypeObserver);
                oldValue.getLegs().removeObserver(BouleArray.Property.size, legsSizeObserver);
            }
            if(null != newValue) {
                // add listeners
                newValue.stopTriggerProperty().addObserver(stopTriggerPriceObserver);
                newValue.limitPriceProperty().addObserver(limitPriceObserver);
                newValue.orderTypeProperty().addObserver(orderTypeObserver);
                newValue.getLegs().addObserver(BouleArray.Property.size, legsSizeObserver);
            }
            // trigger immediate logic
            handleLegsSizeChanged();
        });
        // Security and action are watched on the single leg only; a new leg immediately refreshes
        // the quote.
        singleLeg.addListener((oldValue, newValue) -> {
            if(null != oldValue) {
                oldValue.securityProperty().removeObserver(legSecurityObserver);
                oldValue.actionProperty().removeObserver(legActionObserver);
            }
            if(null != newValue) {
                newValue.securityProperty().addObserver(legSecurityObserver);
                newValue.actionProperty().addObserver(legActionObserver);
            }
            // trigger immediate logic
            handleLegSecurityChanged();
        });
        // Releases the subscription of a replaced quote; setting the quote to null releases the
        // last one.
        quote.addListener((oldValue, newValue) -> {
            if(null != oldValue) {
                // remove quote
                quoteService.unsubscribeQuote(oldValue);
            }
        });
        // tear down stuff
        registerForTearDown(() -> {
            // remove listeners
            setOrderEntry(null);
        });
    }

    /**
     * An empty or multi-leg entry has no single leg and no trigger direction.
     */
    private void handleLegsSizeChanged() {
        OrderEntry orderEntry = getOrderEntry();
        if(!OrderEntryUtil.isEmpty(orderEntry) && orderEntry.isSingleLeg()) {
            // get a single leg
            setSingleLeg(orderEntry.getFirstLeg());
        } else {
            setSingleLeg(null);
            setStopTriggerDirection(StopTriggerDirection.NOT_APPLICABLE);
        }
    }

    private void handleLegSecurityChanged() {
        OrderEntryLeg singleLeg = getSingleLeg();
        if(null == singleLeg) {
            setQuote(null);
        } else {
            Security legSecurity = singleLeg.getSecurity();
            Quote currentQuote = getQuote();
            // Asks the service only when the security changed, so a leg edit that keeps the
            // security reuses the existing subscription.
            if(null == currentQuote || !currentQuote.getSecurity().equals(legSecurity)) {
                setQuote(quoteService.getQuote(legSecurity));
            }
        }
    }

    private void handleStopTriggerPriceChanged() {
        // The direction depends on the stop price, so it is recomputed first and the check below
        // uses the fresh value.
        updateStopTriggerDirection();
        if(!isStopLimit()) {
            // not needed
            return;
        }
        OrderEntry orderEntry = getOrderEntry();
        double stopTrigger = orderEntry.getStopTriggerPrice();
        double limitPrice = orderEntry.getLimitPrice();
        StopTriggerDirection stopTriggerDirection = getStopTriggerDirection();
        // An UP trigger needs limit >= stop, a DOWN trigger limit <= stop. With UP, stop 50 and
        // limit 49, the limit is raised to 50. NaN prices fail both comparisons and are left
        // alone.
        boolean isInvalidUpLimitPrice = stopTriggerDirection == StopTriggerDirection.UP && limitPrice < stopTrigger;
        boolean isInvalidDownLimitPrice = stopTriggerDirection == StopTriggerDirection.DOWN && limitPrice > stopTrigger;
        if (isInvalidUpLimitPrice) {
            // The limit observer then fires, but finds limit equal to stop and changes nothing, so
            // the two handlers do not loop.
            orderEntry.setLimitPrice(stopTrigger);
        } else if (isInvalidDownLimitPrice) {
            orderEntry.setLimitPrice(stopTrigger);
        }

    }

    private void handleLimitPriceChanged() {
        if(!isStopLimit()) {
            // not needed
            return;
        }
        OrderEntry orderEntry = getOrderEntry();
        double stopTrigger = orderEntry.getStopTriggerPrice();
        double limitPrice = orderEntry.getLimitPrice();
        StopTriggerDirection stopTriggerDirection = getStopTriggerDirection();
        // Same rule as for a stop edit, but the stop price follows the edited limit: with UP, stop
        // 50 and limit 49, the stop becomes 49.
        boolean isInvalidUpStopTriggerPrice = stopTriggerDirection == StopTriggerDirection.UP && limitPrice < stopTrigger;
        boolean isInvalidDownStopTriggerPrice = stopTriggerDirection == StopTriggerDirection.DOWN && limitPrice > stopTrigger;
        if (isInvalidUpStopTriggerPrice) {
            orderEntry.setStopTriggerPrice(limitPrice);
        } else if (isInvalidDownStopTriggerPrice) {
            orderEntry.setStopTriggerPrice(limitPrice);
        }
    }

    private void updateStopTriggerDirection() {
        setStopTriggerDirection(determineStopTriggerDirection());
    }

    private StopTriggerDirection determineStopTriggerDirection() {
        OrderEntryLeg singleLeg = getSingleLeg();
        Quote quote = getQuote();
        OrderEntry orderEntry = getOrderEntry();
        // Without a leg, a quote and an entry there is no last price or action to compare against.
        if(null == singleLeg || null == quote || null == orderEntry) {
            return StopTriggerDirection.NOT_APPLICABLE;
        }
        if(!OrderType.isStopLike(orderEntry.getOrderType())) {
            return StopTriggerDirection.NOT_APPLICABLE;
        }
        double stopTrigger = orderEntry.getStopTriggerPrice();
        // A NaN stop price counts as unset, which is INVALID rather than NOT_APPLICABLE.
        if(Double.isNaN(stopTrigger)) {
            return StopTriggerDirection.INVALID;
        }
        return OrderEntryUtil.getStopTriggerDirection(singleLeg.getAction(), stopTrigger, quote.getLast());
    }

    private boolean isStopLimit() {
        OrderEntry orderEntry = getOrderEntry();
        return null != orderEntry && orderEntry.getOrderType() == OrderType.STOP_LIMIT;
    }

    public OrderEntry getOrderEntry() {
        return orderEntry.get();
    }

    public BouleProperty<OrderEntry> orderEntryProperty() {
        return orderEntry;
    }

    public void setOrderEntry(OrderEntry orderEntry) {
        this.orderEntry.set(orderEntry);
    }

    public OrderEntryLeg getSingleLeg() {
        return singleLeg.get();
    }

    public BouleReadOnlyProperty<OrderEntryLeg> singleLegProperty() {
        return singleLeg.getReadOnlyProperty();
    }

    private void setSingleLeg(OrderEntryLeg singleLeg) {
        this.singleLeg.set(singleLeg);
    }

    public StopTriggerDirection getStopTriggerDirection() {
        return stopTriggerDirection.get();
    }

    public BouleReadOnlyProperty<StopTriggerDirection> stopTriggerDirectionProperty() {
        return stopTriggerDirection.getReadOnlyProperty();
    }

    private void setStopTriggerDirection(StopTriggerDirection stopTriggerDirection) {
        this.stopTriggerDirection.set(stopTriggerDirection);
    }

    public Quote getQuote() {
        return quote.get();
    }

    public BouleReadOnlyProperty<Quote> quoteProperty() {
        return quote.getReadOnlyProperty();
    }

    private void setQuote(Quote quote) {
        this.quote.set(quote);
    }
}
