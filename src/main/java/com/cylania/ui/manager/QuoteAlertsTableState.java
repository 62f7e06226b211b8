/*
 * Injectable empty holder, whose annotated no-argument constructor lets the injector create it.
 */
package com.cylania.ui.manager;

import javax.inject.Inject;

/**
 * View state of the quote alerts table. It is created through Dagger and holds nothing yet.
 */
public class QuoteAlertsTableState {

    @Inject
    public QuoteAlertsTableState() {
    }
}
