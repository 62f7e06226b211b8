/*
 * Dagger-generated factory for the candle service. It holds a provider of the streamer, and get()
 * pulls a streamer from that provider and constructs the service through newInstance. The static
 * create and newInstance methods let generated component code build the factory or the service
 * directly. The Reusable scope appears only as metadata, so any caching of instances happens
 * outside this class.
 */
package com.cylania.dx.service;

import com.cylania.dx.net.DxFeedNativeStreamer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class DxFeedNativeHistoricalCandleService_Factory implements Factory<DxFeedNativeHistoricalCandleService> {
    private final Provider<DxFeedNativeStreamer> quoteStreamerProvider;

    public DxFeedNativeHistoricalCandleService_Factory(
            Provider<DxFeedNativeStreamer> quoteStreamerProvider) {
        this.quoteStreamerProvider = quoteStreamerProvider;
    }

    @Override
    public DxFeedNativeHistoricalCandleService get() {
        // Each call builds a new service, which in its constructor registers itself as the
        // streamer's historical candle listener.
        return newInstance(quoteStreamerProvider.get());
    }

    public static DxFeedNativeHistoricalCandleService_Factory create(
            Provider<DxFeedNativeStreamer> quoteStreamerProvider) {
        return new DxFeedNativeHistoricalCandleService_Factory(quoteStreamerProvider);
    }

    public static DxFeedNativeHistoricalCandleService newInstance(DxFeedNativeStreamer quoteStreamer) {
        return new DxFeedNativeHistoricalCandleService(quoteStreamer);
    }
}
