/*
 * Supplies DxLinkMessageFactory instances to Dagger from three dependency providers. create() only
 * stores the providers, so nothing is resolved until get() runs. get() pulls one value from each
 * provider and hands them to newInstance, which calls the constructor. Each get() call builds a
 * fresh object; this class itself caches nothing.
 */
package com.cylania.dx.net;

import com.cylania.dx.net.eventSchema.DxEventSchemaRegistry;
import com.cylania.json.JsonBuilderFactory;
import com.cylania.service.PlatformDetails;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class DxLinkMessageFactory_Factory implements Factory<DxLinkMessageFactory> {
  private final Provider<JsonBuilderFactory> jsonBuilderFactoryProvider;

  private final Provider<PlatformDetails> platformDetailsProvider;

  private final Provider<DxEventSchemaRegistry> schemaRegistryProvider;

  public DxLinkMessageFactory_Factory(Provider<JsonBuilderFactory> jsonBuilderFactoryProvider,
      Provider<PlatformDetails> platformDetailsProvider,
      Provider<DxEventSchemaRegistry> schemaRegistryProvider) {
    this.jsonBuilderFactoryProvider = jsonBuilderFactoryProvider;
    this.platformDetailsProvider = platformDetailsProvider;
    this.schemaRegistryProvider = schemaRegistryProvider;
  }

  @Override
  public DxLinkMessageFactory get() {
    // Each provider is asked again on every call. The order of the arguments (jsonBuilderFactory,
    // platformDetails, schemaRegistry) must match the DxLinkMessageFactory constructor.
    return newInstance(jsonBuilderFactoryProvider.get(), platformDetailsProvider.get(), schemaRegistryProvider.get());
  }

  public static DxLinkMessageFactory_Factory create(
      Provider<JsonBuilderFactory> jsonBuilderFactoryProvider,
      Provider<PlatformDetails> platformDetailsProvider,
      Provider<DxEventSchemaRegistry> schemaRegistryProvider) {
    return new DxLinkMessageFactory_Factory(jsonBuilderFactoryProvider, platformDetailsProvider, schemaRegistryProvider);
  }

  /**
   * Skips the providers entirely, so callers that already hold resolved dependencies can build the
   * message factory directly.
   */
  public static DxLinkMessageFactory newInstance(JsonBuilderFactory jsonBuilderFactory,
      PlatformDetails platformDetails, DxEventSchemaRegistry schemaRegistry) {
    return new DxLinkMessageFactory(jsonBuilderFactory, platformDetails, schemaRegistry);
  }
}
