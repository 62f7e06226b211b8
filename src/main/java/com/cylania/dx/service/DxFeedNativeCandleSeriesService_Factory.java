/*
 * Builds DxFeedNativeCandleSeriesService instances for dependency injection. create wraps a
 * provider of the streamer. Each get call takes a streamer from that provider and passes it to
 * newInstance, which calls the constructor. Each constructed service registers its own candle
 * listener on that streamer. The scope annotation records the Reusable scope declared on the
 * service class.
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
public final class DxFeedNativeCandleSeriesService_Factory implements Factory<DxFeedNativeCandleSeriesService> {
  private final Provider<DxFeedNativeStreamer> quoteStreamerProvider;

  public DxFeedNativeCandleSeriesService_Factory(
      Provider<DxFeedNativeStreamer> quoteStreamerProvider) {
    this.quoteStreamerProvider = quoteStreamerProvider;
  }

  @Override
  public DxFeedNativeCandleSeriesService get() {
    return newInstance(quoteStreamerProvider.get());
  }

  public static DxFeedNativeCandleSeriesService_Factory create(
      Provider<DxFeedNativeStreamer> quoteStreamerProvider) {
    return new DxFeedNativeCandleSeriesService_Factory(quoteStreamerProvider);
  }

  public static DxFeedNativeCandleSeriesService newInstance(DxFeedNativeStreamer quoteStreamer) {
    return new DxFeedNativeCandleSeriesService(quoteStreamer);
  }
}
