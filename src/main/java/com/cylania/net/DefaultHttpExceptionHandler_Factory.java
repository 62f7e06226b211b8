/*
 * Provider for DefaultHttpExceptionHandler, which has no dependencies. create returns a single
 * shared factory held in InstanceHolder, while get builds a new handler on every call.
 */
package com.cylania.net;

import dagger.internal.Factory;

public final class DefaultHttpExceptionHandler_Factory implements Factory<DefaultHttpExceptionHandler> {
  @Override
  public DefaultHttpExceptionHandler get() {
    return newInstance();
  }

  public static DefaultHttpExceptionHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultHttpExceptionHandler newInstance() {
    return new DefaultHttpExceptionHandler();
  }

  private static final class InstanceHolder {
    private static final DefaultHttpExceptionHandler_Factory INSTANCE = new DefaultHttpExceptionHandler_Factory();
  }
}
