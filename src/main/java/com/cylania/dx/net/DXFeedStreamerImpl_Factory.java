/*
 * Builds DXFeedStreamerImpl for dependency injection. It keeps providers for the comet streamer
 * factory and the JSON builder factory; get asks both providers for values and passes them to
 * newInstance, which calls the injectable constructor. create only wraps the providers in a new
 * factory.
 */
package com.cylania.dx.net;

import com.cylania.json.JsonBuilderFactory;
import com.cylania.net.CometStreamerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DXFeedStreamerImpl_Factory implements Factory<DXFeedStreamerImpl> {
  private final Provider<CometStreamerFactory> cometStreamerFactoryProvider;

  private final Provider<JsonBuilderFactory> jsonBuilderFactoryProvider;

  public DXFeedStreamerImpl_Factory(
      Provider<CometStreamerFactory> cometStreamerFactoryProvider,
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider) {
    this.cometStreamerFactoryProvider = cometStreamerFactoryProvider;
    this.jsonBuilderFactoryProvider = jsonBuilderFactoryProvider;
  }

  @Override
  public DXFeedStreamerImpl get() {
    // Every call constructs a new streamer with fresh provider values; nothing is kept in this
    // factory.
    return newInstance(cometStreamerFactoryProvider.get(), jsonBuilderFactoryProvider.get());
  }

  public static DXFeedStreamerImpl_Factory create(
      Provider<CometStreamerFactory> cometStreamerFactoryProvider,
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider) {
    return new DXFeedStreamerImpl_Factory(cometStreamerFactoryProvider, jsonBuilderFactoryProvider);
  }

  /**
   * Lets callers build a streamer from ready dependencies without going through providers.
   */
  public static DXFeedStreamerImpl newInstance(CometStreamerFactory cometStreamerFactory,
      JsonBuilderFactory jsonBuilderFactory) {
    return new DXFeedStreamerImpl(cometStreamerFactory, jsonBuilderFactory);
  }
}
