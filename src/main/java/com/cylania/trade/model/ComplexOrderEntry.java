/*
 * Order entry for a complex order: it carries an id, a fixed array of child order entries returned
 * by getOrders, and an error container that resetRequestState clears after the superclass reset
 * has run.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleArray;
import com.cylania.model.ErrorContainer;
import com.cylania.model.HasDetailedErrors;
import com.cylania.util.ArrayProxy;

public class ComplexOrderEntry extends ComplexOrder<OrderEntry> implements HasDetailedErrors {

    private ErrorContainer errorContainer;
    private String id;
    /**
     * Final, so getOrders always hands out this same live array; callers add and remove entries on
     * it rather than replacing it.
     */
    private final BouleArray<OrderEntry> orderEntries = new ArrayProxy<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public ErrorContainer getErrorContainer() {
        return errorContainer;
    }

    @Override
    public void setErrorContainer(ErrorContainer errorContainer) {
        this.errorContainer = errorContainer;
    }

    @Override
    public BouleArray<OrderEntry> getOrders() {
        return orderEntries;
    }

    @Override
    public void resetRequestState() {
        super.resetRequestState();
        setErrorContainer(null);
    }

}
