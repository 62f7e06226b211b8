/*
 * Builds DxFeedNativeQuoteStreamerImpl instances for Dagger injection. It holds one provider for
 * the run loop and one for the logger factory, and get() reads both at call time. It then hands
 * them to newInstance, which is the only place the constructor is called.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.util.DoughLoggerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import tasty.runloop.RunLoop;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DxFeedNativeQuoteStreamerImpl_Factory implements Factory<DxFeedNativeQuoteStreamerImpl> {
  private final Provider<RunLoop> runLoopProvider;

  private final Provider<DoughLoggerFactory> loggerFactoryProvider;

  public DxFeedNativeQuoteStreamerImpl_Factory(Provider<RunLoop> runLoopProvider,
      Provider<DoughLoggerFactory> loggerFactoryProvider) {
    this.runLoopProvider = runLoopProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  // Both providers are read again on every call, so whether the same RunLoop or logger factory is
  // reused depends on how those providers are scoped.
  @Override
  public DxFeedNativeQuoteStreamerImpl get() {
    return newInstance(runLoopProvider.get(), loggerFactoryProvider.get());
  }

  // Only wraps the given providers; nothing is resolved until get() runs.
  public static DxFeedNativeQuoteStreamerImpl_Factory create(Provider<RunLoop> runLoopProvider,
      Provider<DoughLoggerFactory> loggerFactoryProvider) {
    return new DxFeedNativeQuoteStreamerImpl_Factory(runLoopProvider, loggerFactoryProvider);
  }

  public static DxFeedNativeQuoteStreamerImpl newInstance(RunLoop runLoop,
      DoughLoggerFactory loggerFactory) {
    return new DxFeedNativeQuoteStreamerImpl(runLoop, loggerFactory);
  }
}
