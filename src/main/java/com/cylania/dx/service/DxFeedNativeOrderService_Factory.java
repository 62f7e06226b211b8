/*
 * Builds DxFeedNativeOrderService instances for dependency injection. create stores a provider of
 * the streamer. Each get call takes a streamer from it and passes it to newInstance, which calls
 * the constructor. Each constructed service sets itself as the order listener on that streamer.
 * The scope annotation records the Reusable scope of the service class.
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
public final class DxFeedNativeOrderService_Factory implements Factory<DxFeedNativeOrderService> {
  private final Provider<DxFeedNativeStreamer> quoteStreamerProvider;

  public DxFeedNativeOrderService_Factory(Provider<DxFeedNativeStreamer> quoteStreamerProvider) {
    this.quoteStreamerProvider = quoteStreamerProvider;
  }

  @Override
  public DxFeedNativeOrderService get() {
    return newInstance(quoteStreamerProvider.get());
  }

  public static DxFeedNativeOrderService_Factory create(
      Provider<DxFeedNativeStreamer> quoteStreamerProvider) {
    return new DxFeedNativeOrderService_Factory(quoteStreamerProvider);
  }

  public static DxFeedNativeOrderService newInstance(DxFeedNativeStreamer quoteStreamer) {
    return new DxFeedNativeOrderService(quoteStreamer);
  }
}
