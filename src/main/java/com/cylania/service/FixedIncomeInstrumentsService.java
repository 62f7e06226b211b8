/*
 * Fetches bond details, either for one security or as numbered pages, with every result wrapped in
 * a WrappedRequestState.
 */
package com.cylania.service;

import com.cylania.model.BondDetails;
import com.cylania.net.RequestParameters;
import com.cylania.trade.model.Security;
import com.cylania.util.PaginatedResponse;
import com.cylania.util.WrappedRequestState;

import java.util.Date;

public interface FixedIncomeInstrumentsService {
    WrappedRequestState<BondDetails> getFixedIncomeDetails(Security security);
    /**
     * Builds the page query from a refresh flag, free-text search criteria, a maturity date range
     * and a page number; the overload below takes a RequestParameters object instead.
     */
    WrappedRequestState<PaginatedResponse<BondDetails>> getFixedIncomePage(boolean refresh, String searchCriteria, Date maturedFrom, Date maturedTo, int page);
    WrappedRequestState<PaginatedResponse<BondDetails>> getFixedIncomePage(RequestParameters requestParameters);
}
