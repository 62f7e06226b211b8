package com.cylania.runtime.xml;

import dagger.internal.Factory;

/**
 * Supplies XmlBuilderFactoryImpl objects. create returns one shared factory held in a nested class
 * and built on first use, while get and newInstance build a new XmlBuilderFactoryImpl on every
 * call.
 */
public final class XmlBuilderFactoryImpl_Factory implements Factory<XmlBuilderFactoryImpl> {
  @Override
  public XmlBuilderFactoryImpl get() {
    return newInstance();
  }

  public static XmlBuilderFactoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static XmlBuilderFactoryImpl newInstance() {
    return new XmlBuilderFactoryImpl();
  }

  private static final class InstanceHolder {
    private static final XmlBuilderFactoryImpl_Factory INSTANCE = new XmlBuilderFactoryImpl_Factory();
  }
}
