/*
 * Observable model of one row. The security and quote are fixed at construction, and the three
 * order arrays are created here, so only their contents ever change. The stock position is the
 * only replaceable property, and replacing it fires a change event.
 * ActiveTraderWorkingOrdersManager adds orders to the arrays and removes them.
 */
package com.cylania.ui.orderEntry.activetrader;

import androidx.annotation.Nullable;

import com.cylania.boule.BouleArray;
import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.util.ArrayProxy;

/**
 * One Active Trader row: an underlying security with its quote, the account's stock position in it
 * and its working orders. The order lists are never null; the working orders manager fills them.
 */
public class ActiveTraderUnderlyingEntry extends BouleObject {

    /**
     * The one keyed property; the fixed fields and arrays never change reference, so they need no
     * key.
     */
    public enum Property implements Key {
        underlyingPositionEntry
    }

    private final Security underlyingSecurity;
    private final Quote quote;
    /**
     * An order in this list may also be in one or both of the typed lists below, so the three
     * lists overlap.
     */
    private final BouleArray<OrderStatus> workingOrders = new ArrayProxy<>();
    private final BouleArray<OrderStatus> workingLimitOrders = new ArrayProxy<>();
    private final BouleArray<OrderStatus> workingStopOrders = new ArrayProxy<>();
    @Nullable
    private PositionEntry underlyingPositionEntry;

    public ActiveTraderUnderlyingEntry(Security underlyingSecurity, Quote quote) {
        this.underlyingSecurity = underlyingSecurity;
        this.quote = quote;
    }

    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }

    public Quote getQuote() {
        return quote;
    }

    public BouleArray<OrderStatus> getWorkingOrders() {
        return workingOrders;
    }

    /**
     * The working orders of a limit-like type.
     */
    public BouleArray<OrderStatus> getWorkingLimitOrders() {
        return workingLimitOrders;
    }

    /**
     * The working orders of a stop-like type. A stop limit order is in both lists.
     */
    public BouleArray<OrderStatus> getWorkingStopOrders() {
        return workingStopOrders;
    }

    @Nullable
    public PositionEntry getUnderlyingPositionEntry() {
        return underlyingPositionEntry;
    }

    public void setUnderlyingPositionEntry(@Nullable PositionEntry underlyingPositionEntry) {
        // The event is captured before the assignment and fired after it, so observers see the new
        // entry; passing null clears the position.
        ChangeEvent event = willTrigger(Property.underlyingPositionEntry, this.underlyingPositionEntry, underlyingPositionEntry);
        this.underlyingPositionEntry = underlyingPositionEntry;
        trigger(event);
    }
}
