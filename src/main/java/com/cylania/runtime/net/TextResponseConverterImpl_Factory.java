/*
 * Dagger factory for the stateless TextResponseConverterImpl. create returns one shared factory,
 * while get builds a new converter on each call.
 */
package com.cylania.runtime.net;

import dagger.internal.Factory;

public final class TextResponseConverterImpl_Factory implements Factory<TextResponseConverterImpl> {
  @Override
  public TextResponseConverterImpl get() {
    return newInstance();
  }

  public static TextResponseConverterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TextResponseConverterImpl newInstance() {
    return new TextResponseConverterImpl();
  }

  /**
   * The holder class creates the shared factory when create is first called.
   */
  private static final class InstanceHolder {
    private static final TextResponseConverterImpl_Factory INSTANCE = new TextResponseConverterImpl_Factory();
  }
}
