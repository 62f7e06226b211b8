/*
 * Supplies ProfitabilityService instances for dependency injection. get pulls a
 * FuturesContractHelper.Wrapped from the stored provider and builds a new service with it, while
 * create wraps a provider and newInstance builds a service directly.
 */
package com.cylania.profitability;

import com.cylania.trade.model.FuturesContractHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfitabilityService_Factory implements Factory<ProfitabilityService> {
    private final Provider<FuturesContractHelper.Wrapped> futuresHelperProvider;

    public ProfitabilityService_Factory(Provider<FuturesContractHelper.Wrapped> futuresHelperProvider) {
        this.futuresHelperProvider = futuresHelperProvider;
    }

    @Override
    public ProfitabilityService get() {
        // Fetches the helper again on every call, so each new service gets whatever the provider
        // returns at that moment.
        return newInstance(futuresHelperProvider.get());
    }

    public static ProfitabilityService_Factory create(Provider<FuturesContractHelper.Wrapped> futuresHelperProvider) {
        return new ProfitabilityService_Factory(futuresHelperProvider);
    }

    public static ProfitabilityService newInstance(FuturesContractHelper.Wrapped futuresHelper) {
        return new ProfitabilityService(futuresHelper);
    }
}
