// Stands in for the brokerage server's quote alert endpoints: the user's alerts are kept in memory
// instead of on the server.
package com.cylania.stubs.service;

import com.cylania.model.QuoteAlert;
import com.cylania.service.QuoteAlertService;
import com.cylania.util.ArrayProxy;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Create gives the passed alert the next id and its creation time, keeps it and loads it. Dismiss
 * stamps the alert and drops it. Fetch answers with the alerts kept.
 */
public class InMemoryQuoteAlertService implements QuoteAlertService {

    private final List<QuoteAlert> alerts = new ArrayList<>();
    private int nextId = 1;

    @Override
    public ArrayProxy<QuoteAlert> fetch() {
        ArrayProxy<QuoteAlert> fetched = new ArrayProxy<>(new ArrayList<>(alerts));
        fetched.setLoaded();
        return fetched;
    }

    @Override
    public RequestState create(QuoteAlert quoteAlert) {
        quoteAlert.setId(String.valueOf(nextId++));
        quoteAlert.setCreatedAt(new Date());
        alerts.add(quoteAlert);
        quoteAlert.setLoaded();
        return quoteAlert;
    }

    @Override
    public RequestState dismiss(QuoteAlert quoteAlert) {
        if (!alerts.remove(quoteAlert)) {
            return RequestState.error("No alert " + quoteAlert.getId());
        }
        quoteAlert.setDismissedAt(new Date());
        return RequestState.success();
    }
}
