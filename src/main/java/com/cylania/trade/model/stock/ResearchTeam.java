/*
 * Holds one research figure and reports each change as a StockQuote property event through the
 * owner it was given.
 */
package com.cylania.trade.model.stock;

import com.cylania.boule.ChangeEvent;
import com.cylania.trade.model.StockQuote;

/**
 * Research figures for a stock. Change events go through the owning StockQuote, as with
 * {@link Earnings}, so observers of the quote see these values change.
 */
public class ResearchTeam {

    /**
     * NaN until a value is received.
     */
    private double corrSpy3Month = Double.NaN;

    private final StockQuote owner;

    /**
     * Built while the quote is still being constructed, so this only keeps the reference.
     */
    public ResearchTeam(StockQuote owner) {
        this.owner = owner;
    }

    public double getCorrSpy3Month() {
        return corrSpy3Month;
    }

    public void setCorrSpy3Month(double corrSpy3Month) {
        // The event is prepared with the old and new values before the field changes and fired
        // afterwards, so observers reading during the event see the new value.
        final ChangeEvent e = owner.willTrigger(StockQuote.Property.corrSpy3Month, this.corrSpy3Month, corrSpy3Month);
        this.corrSpy3Month = corrSpy3Month;
        owner.trigger(e);
    }
}
