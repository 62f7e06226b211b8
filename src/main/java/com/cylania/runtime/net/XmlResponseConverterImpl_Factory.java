/*
 * Dagger factory for the stateless XmlResponseConverterImpl. create returns one shared factory,
 * while get builds a new converter, with its own DocumentBuilderFactory, on each call.
 */
package com.cylania.runtime.net;

import dagger.internal.Factory;

public final class XmlResponseConverterImpl_Factory implements Factory<XmlResponseConverterImpl> {
  @Override
  public XmlResponseConverterImpl get() {
    return newInstance();
  }

  public static XmlResponseConverterImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static XmlResponseConverterImpl newInstance() {
    return new XmlResponseConverterImpl();
  }

  /**
   * The holder class creates the shared factory when create is first called.
   */
  private static final class InstanceHolder {
    private static final XmlResponseConverterImpl_Factory INSTANCE = new XmlResponseConverterImpl_Factory();
  }
}
