// Stands in for the brokerage server's futures contracts endpoint: it serves the contracts handed
// to it instead of fetching them.
package com.cylania.stubs.service;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.Security;
import com.cylania.trade.service.FuturesContractsService;
import com.cylania.util.WrappedRequestState;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers at once with a helper over the given contracts.
 */
public class InMemoryFuturesContractsService implements FuturesContractsService {

    private final List<FuturesContract> contracts;

    public InMemoryFuturesContractsService(List<FuturesContract> contracts) {
        this.contracts = contracts;
    }

    @Override
    public WrappedRequestState<FuturesContractHelper> fetchActiveContractHelper() {
        return WrappedRequestState.wrappedSuccess(new Helper());
    }

    /**
     * Looks contracts up by security, symbol and root symbol; a root maps to its active contract.
     */
    private final class Helper extends FuturesContractHelper.Base {
        @Override
        public FuturesContract getContract(Security underlyingSecurity) {
            for (FuturesContract contract : contracts) {
                if (contract.getSecurity().equals(underlyingSecurity)) {
                    return contract;
                }
            }
            return null;
        }

        @Override
        public FuturesContract getContract(String securitySymbol) {
            for (FuturesContract contract : contracts) {
                if (contract.getSymbol().equals(securitySymbol)) {
                    return contract;
                }
            }
            return null;
        }

        @Override
        public FuturesContract getActiveContract(Security rootSecurity) {
            for (FuturesContract contract : getContractsForRoot(rootSecurity)) {
                if (contract.isActiveMonth()) {
                    return contract;
                }
            }
            return null;
        }

        @Override
        public List<FuturesContract> getContractsForRoot(Security rootSecurity) {
            List<FuturesContract> forRoot = new ArrayList<>();
            for (FuturesContract contract : contracts) {
                if (contract.getSecurity().getRootSymbol().equals(rootSecurity.getRootSymbol())) {
                    forRoot.add(contract);
                }
            }
            return forRoot;
        }

        @Override
        public Security getMappedSecurity(Security security) {
            // Only a root symbol is mapped, to its active contract's security.
            if (!security.getSymbol().equals(security.getRootSymbol())) {
                return security;
            }
            FuturesContract active = getActiveContract(security);
            return null == active ? security : active.getSecurity();
        }
    }
}
