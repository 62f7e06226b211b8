/*
 * Event that carries the quotes affected by a subscription change. Stock and option changes have
 * separate types, so an observer can listen for only one kind.
 */
package com.cylania.service;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.trade.model.Quote;

import java.util.Collection;

/**
 * Fired by a QuoteService when quotes are subscribed or unsubscribed; the type is the observer key.
 */
public class QuoteServiceEvent extends Event {

    /**
     * Each constant is a Key, so an observer can register for exactly one kind of change.
     */
    public enum Type implements Key {
        stockSubscribe,
        stockUnsubscribe,
        optionSubscribe,
        optionUnsubscribe
    }

    /**
     * The collection is stored as passed, not copied, so later changes by the caller show through
     * getQuotes.
     */
    private final Collection<? extends Quote> quotes;

    public QuoteServiceEvent(Object source, Type type, Collection<? extends Quote> quotes) {
        super(source, type);
        this.quotes = quotes;
    }

    public Collection<? extends Quote> getQuotes() {
        return quotes;
    }
}
