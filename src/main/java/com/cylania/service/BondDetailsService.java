/*
 * Declares bond detail lookups, either all bonds as a list or one security's details, each wrapped
 * in a request state.
 */
package com.cylania.service;

import com.cylania.model.BondDetails;
import com.cylania.trade.model.Security;
import com.cylania.util.WrappedRequestState;

import java.util.List;

public interface BondDetailsService {
	WrappedRequestState<List<BondDetails>> fetchBondDetails();

	WrappedRequestState<BondDetails> fetchBondDetails(Security security);
}
