/*
 * Keeps the inherited security, and with it the quote, in step with the security of an order entry
 * leg. Setting a leg fires a before-observer that detaches from the old leg, then an
 * after-observer that attaches to the new leg and copies its security at once. Later security
 * changes on the leg go through the same handler, and tear-down detaches the current leg.
 */
package com.cylania.ui.bind;

import com.cylania.boule.BouleProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.OrderEntryLeg;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class OrderEntryLegToQuoteAdapter extends SecurityToQuoteAdapter {
    public enum Property implements Key { orderEntryLeg }
    private final BouleProperty<OrderEntryLeg> orderEntryLeg = new BouleProperty<>(this, Property.orderEntryLeg);
    /**
     * Copies the leg's security into the parent property, or clears it when no leg is set; the
     * event is ignored, so null can be passed.
     */
    private final Observer<ChangeEvent> handleSecurityChanged = event -> {
        OrderEntryLeg leg = getOrderEntryLeg();
        setSecurity(null == leg ? null : leg.getSecurity());
    };
    /**
     * Legs are given this wrapper, not the handler itself, and the same instance must be passed
     * when removing it.
     */
    private final WeakObserver<ChangeEvent> weakHandleSecurityChanged = new WeakObserver<>(handleSecurityChanged);

    @Inject
    public OrderEntryLegToQuoteAdapter(QuoteService quoteService) {
        super(quoteService);
        // Runs while getOrderEntryLeg still returns the old leg, so the observer is removed from
        // that leg.
        addBeforeObserver(Property.orderEntryLeg, event -> unsubscribeLeg());
        addObserver(Property.orderEntryLeg, event -> subscribeLeg());
        registerForTearDown(this::unsubscribeLeg);
    }

    @JsProperty
    public OrderEntryLeg getOrderEntryLeg() {
        return orderEntryLeg.get();
    }

    @JsMethod
    public BouleProperty<OrderEntryLeg> orderEntryLegProperty() {
        return orderEntryLeg;
    }

    @JsProperty
    public void setOrderEntryLeg(OrderEntryLeg orderEntryLeg) {
        this.orderEntryLeg.set(orderEntryLeg);
    }

    protected void subscribeLeg() {
        OrderEntryLeg leg = getOrderEntryLeg();
        if (null == leg)
            return;
        leg.addObserver(OrderEntryLeg.Property.security, weakHandleSecurityChanged);
        // Runs the handler once, so the security is in sync now rather than only after the leg's
        // next change.
        weakHandleSecurityChanged.observe(null);
    }

    protected void unsubscribeLeg() {
        OrderEntryLeg leg = getOrderEntryLeg();
        if (null == leg)
            return;
        leg.removeObserver(OrderEntryLeg.Property.security, weakHandleSecurityChanged);
    }
}
