/*
 * Lists, creates and dismisses quote alerts; create and dismiss each return a state for that one
 * call, while fetch returns the alerts as an array proxy.
 */
package com.cylania.service;

import com.cylania.model.QuoteAlert;
import com.cylania.util.ArrayProxy;
import com.cylania.util.RequestState;

/**
 * Server side of quote alerts. A QuoteAlert is itself the RequestState of its create request.
 */
public interface QuoteAlertService {

    ArrayProxy<QuoteAlert> fetch();

    RequestState create(QuoteAlert quoteAlert);

    RequestState dismiss(QuoteAlert quoteAlert);
}
