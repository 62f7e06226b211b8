/*
 * Resolves futures contracts and notional multipliers for securities through three
 * implementations. Empty answers from FuturesContract's static lookup. Base adds null-tolerant
 * static helpers and an asset-type check before any contract lookup. Wrapped is injectable and
 * delegates every lookup to an inner helper, which starts as Empty.INSTANCE and is replaced once
 * the service request started by load() finishes loaded. Until load() is called and that request
 * succeeds, every delegated lookup on Wrapped is answered by Empty.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import com.cylania.trade.service.FuturesContractsService;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import dagger.Reusable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import tasty.common.Quantity;

public interface FuturesContractHelper {
    /**
     * Returned whenever no contract applies; it is Quantity.ONE, so multiplying by it leaves a
     * notional value unchanged.
     */
    Quantity DEFAULT_NOTIONAL_MULTIPLIER = Quantity.ONE;
    @NonNull
    Quantity getNotionalMultiplier(Security underlyingSecurity);
    FuturesContract getContract(Security underlyingSecurity);
    FuturesContract getContract(String securitySymbol);
    FuturesContract getActiveContract(Security securitySymbol);
    List<FuturesContract> getContractsForRoot(Security rootSecurity);
    Security getMappedSecurity(Security security);

    /**
     * Resolves the contract for the futures security and then that contract's ETF equivalent;
     * returns null if either step finds nothing.
     */
    default Security getEtfEquivalent(Security futures) {
        FuturesContract contract = getContract(futures);
        if (null == contract) return null;
        FuturesContract.EtfEquivalent etfEquivalent = contract.getEtfEquivalent();
        return null == etfEquivalent ? null : etfEquivalent.getSecurity();
    }

    /**
     * Fallback that has no service data. Only the Security-based getContract consults anything,
     * through FuturesContract.lookupContract. Symbol, active-contract and root lookups return null
     * or an empty list, and mapping returns its input unchanged.
     */
    final class Empty implements FuturesContractHelper {
        public static final FuturesContractHelper INSTANCE = new Empty();
        private Empty() {}

        @NonNull
        @Override
        public Quantity getNotionalMultiplier(Security underlyingSecurity) {
            // Looks up the passed security itself, unlike Base, which checks the asset type first
            // and looks up the passed security's own underlying.
            FuturesContract futuresContract = getContract(underlyingSecurity);
            return null == futuresContract ? Quantity.ONE : futuresContract.getNotionalMultiplier();
        }

        @Override
        public FuturesContract getContract(Security underlyingSecurity) {
            return FuturesContract.lookupContract(underlyingSecurity);
        }

        @Override
        public FuturesContract getContract(String securitySymbol) {
            return null;
        }
        @Override
        public FuturesContract getActiveContract(Security securitySymbol) {
            return null;
        }
        @Override
        public List<FuturesContract> getContractsForRoot(Security rootSecurity) {
            return Collections.emptyList();
        }

        @Override
        public Security getMappedSecurity(Security security) {
            return security;
        }
    }

    /**
     * Supplies the multiplier rule shared by service-backed helpers, plus static entry points that
     * take an order, entries or a security.
     */
    abstract class Base implements FuturesContractHelper {
        public static Quantity getNotionalMultiplier(FuturesContractHelper helper, Order order) {
            return getNotionalMultiplier(helper, order.getUnderlyingSecurity());
        }
        /**
         * Only the first entry in iteration order is consulted, through its security's underlying;
         * an empty collection yields Quantity.ONE without calling the helper.
         */
        public static Quantity getNotionalMultiplier(FuturesContractHelper helper, Collection<? extends SecurityEntry> entries) {
            if (entries.isEmpty()) return Quantity.ONE;
            SecurityEntry firstEntry = entries.iterator().next();
            return getNotionalMultiplier(helper, firstEntry.getSecurity().getUnderlyingSecurity());
        }
        public static Quantity getNotionalMultiplier(FuturesContractHelper helper, Security underlyingSecurity) {
            // A null helper yields Quantity.ONE, so callers may pass a helper that was never
            // provided.
            if (null == helper) return Quantity.ONE;
            return helper.getNotionalMultiplier(underlyingSecurity);
        }

        @NonNull
        @Override
        public Quantity getNotionalMultiplier(Security underlyingSecurity) {
            if(null == underlyingSecurity) return DEFAULT_NOTIONAL_MULTIPLIER;
            AssetType assetType = underlyingSecurity.getAssetType();
            // Null input and any asset type other than futures or futures option return the
            // default without a lookup.
            if (false == assetType.isFutures() && false == assetType.isFuturesOption()) return DEFAULT_NOTIONAL_MULTIPLIER;
            // The contract is looked up on getUnderlyingSecurity() of the passed security, through
            // this instance's getContract, so subclasses decide where contracts come from.
            FuturesContract futuresContract = getContract(underlyingSecurity.getUnderlyingSecurity());
            return null == futuresContract ? DEFAULT_NOTIONAL_MULTIPLIER : futuresContract.getNotionalMultiplier();
        }
    }

    /**
     * Every lookup goes to the helper field; getNotionalMultiplier is inherited from Base and
     * reaches that helper through getContract.
     */
    @Reusable
    final class Wrapped extends Base {
        private final FuturesContractsService futuresContractsService;
        /**
         * Starts as Empty.INSTANCE so lookups return fallback answers instead of failing before
         * load completes.
         */
        private FuturesContractHelper helper = Empty.INSTANCE;
        /**
         * Null until the first successful start of a fetch; afterwards load returns this same
         * state, so each instance fetches at most once, whatever the outcome.
         */
        private WrappedRequestState<FuturesContractHelper> requestState;

        @Inject
        public Wrapped(FuturesContractsService futuresContractsService) {
            this.futuresContractsService = futuresContractsService;
        }

        public RequestState load() {
            if (null != requestState) return requestState;
            // Returns an error state without storing it, so requestState stays null.
            if (null == futuresContractsService) return RequestState.error("futuresContractsService missing");
            requestState = futuresContractsService.fetchActiveContractHelper();
            // The helper is swapped only when the request finishes loaded; on failure Empty stays
            // in place.
            requestState.addCompleteListener(new RequestState.CompleteListener() {
                @Override
                public void onComplete(RequestState state) {
                    if (state.isLoaded()) {
                        // Reads the value from the stored requestState field rather than from the
                        // state argument.
                        helper = requestState.getValue();
                    }
                }
            });
            return requestState;
        }

        @Override
        public FuturesContract getContract(Security underlyingSecurity) {
            return helper.getContract(underlyingSecurity);
        }

        @Override
        public FuturesContract getContract(String securitySymbol) {
            return helper.getContract(securitySymbol);
        }

        @Override
        public FuturesContract getActiveContract(Security securitySymbol) {
            return helper.getActiveContract(securitySymbol);
        }

        @Override
        public List<FuturesContract> getContractsForRoot(Security rootSecurity) {
            return helper.getContractsForRoot(rootSecurity);
        }

        @Override
        public Security getMappedSecurity(Security security) {
            return helper.getMappedSecurity(security);
        }
    }
}
