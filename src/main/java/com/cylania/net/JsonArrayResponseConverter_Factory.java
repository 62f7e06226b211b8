/*
 * Builds JsonArrayResponseConverter instances for Dagger from a Provider of the
 * JsonResponseConverter dependency. create wraps the provider; get asks the provider for a
 * delegate and passes it to newInstance, so each get yields a new converter. newInstance can also
 * be called directly with a delegate.
 */
package com.cylania.net;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JsonArrayResponseConverter_Factory
    implements Factory<JsonArrayResponseConverter> {
  private final Provider<JsonResponseConverter> jsonResponseConverterProvider;

  public JsonArrayResponseConverter_Factory(
      Provider<JsonResponseConverter> jsonResponseConverterProvider) {
    this.jsonResponseConverterProvider = jsonResponseConverterProvider;
  }

  @Override
  public JsonArrayResponseConverter get() {
    return newInstance(jsonResponseConverterProvider.get());
  }

  public static JsonArrayResponseConverter_Factory create(
      Provider<JsonResponseConverter> jsonResponseConverterProvider) {
    return new JsonArrayResponseConverter_Factory(jsonResponseConverterProvider);
  }

  public static JsonArrayResponseConverter newInstance(JsonResponseConverter jsonResponseConverter) {
    return new JsonArrayResponseConverter(jsonResponseConverter);
  }
}
