/*
 * Declares one deprecated call that yields a FuturesContractHelper inside a WrappedRequestState.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.util.WrappedRequestState;

public interface FuturesContractsService {

	/**
	 * Callers still compile, but the compiler warns them about using this deprecated method.
	 */
	@Deprecated
	WrappedRequestState<FuturesContractHelper> fetchActiveContractHelper();

}
