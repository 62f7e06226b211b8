/*
 * Turns an observable security into an observable quote fetched from QuoteService. Before the
 * security changes, the old quote is unsubscribed from the service. After it changes, a quote for
 * the new security is fetched and set, or the quote is cleared when the security is null.
 */
package com.cylania.ui.bind;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.Key;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class SecurityToQuoteAdapter extends BouleObject {
    public enum Property implements Key { security, quote }
    private final QuoteService quoteService;
    private final BouleProperty<Security> security = new BouleProperty<>(this, Property.security);
    private final BouleProperty<Quote> quote = new BouleProperty<>(this, Property.quote);

    @Inject
    public SecurityToQuoteAdapter(QuoteService quoteService) {
        this.quoteService = quoteService;
        // The before-observer must run while getQuote still returns the old quote; the
        // after-observer then replaces it.
        addBeforeObserver(Property.security, event -> unsubscribeQuote());
        addObserver(Property.security, event -> subscribeQuote());
    }

    @JsProperty
    public Quote getQuote() {
        return quote.get();
    }

    @JsMethod
    public BouleProperty<Quote> quoteProperty() {
        return quote;
    }

    @JsProperty
    public void setQuote(Quote quote) {
        this.quote.set(quote);
    }

    @JsProperty
    public Security getSecurity() {
        return security.get();
    }

    @JsMethod
    public BouleProperty<Security> securityProperty() {
        return security;
    }

    @JsProperty
    public void setSecurity(Security security) {
        this.security.set(security);
    }

    protected void unsubscribeQuote() {
        Quote quoteValue = getQuote();
        if (null == quoteValue)
            return;
        // Only the service is told here; the quote property keeps the old value until
        // subscribeQuote replaces it right after.
        quoteService.unsubscribeQuote(quoteValue);
    }

    /**
     * Runs after every security change, so the quote follows the current security.
     */
    protected void subscribeQuote() {
        Security securityValue = getSecurity();
        if (null == securityValue) {
            setQuote(null);
            return;
        }
        Quote quote = quoteService.getQuote(securityValue);
        setQuote(quote);
    }
}
