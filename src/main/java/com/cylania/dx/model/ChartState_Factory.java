/*
 * Dagger factory for ChartState: each get call takes a RunLoop and a candle service from its
 * providers and builds a new state through the injected constructor, so every instance uses the
 * system clock. The static create and newInstance methods let callers build the factory or a state
 * directly.
 */
package com.cylania.dx.model;

import com.cylania.dx.service.DxCandleSeriesService;

import dagger.internal.Factory;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

public final class ChartState_Factory implements Factory<ChartState> {
    private final Provider<RunLoop> runLoopProvider;
    private final Provider<DxCandleSeriesService> candleSeriesServiceProvider;

    public ChartState_Factory(Provider<RunLoop> runLoopProvider,
            Provider<DxCandleSeriesService> candleSeriesServiceProvider) {
        this.runLoopProvider = runLoopProvider;
        this.candleSeriesServiceProvider = candleSeriesServiceProvider;
    }

    @Override
    public ChartState get() {
        return newInstance(runLoopProvider.get(), candleSeriesServiceProvider.get());
    }

    public static ChartState_Factory create(Provider<RunLoop> runLoopProvider,
            Provider<DxCandleSeriesService> candleSeriesServiceProvider) {
        return new ChartState_Factory(runLoopProvider, candleSeriesServiceProvider);
    }

    public static ChartState newInstance(RunLoop runLoop, DxCandleSeriesService candleSeriesService) {
        return new ChartState(runLoop, candleSeriesService);
    }
}
