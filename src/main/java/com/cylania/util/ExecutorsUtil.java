/*
 * Creates fixed and scheduled thread pools sized from the processor count, with threads named
 * through a SimpleThreadFactory given the pool's name.
 */
package com.cylania.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tasty.common.util.GwtIncompatible;
import tasty.common.util.SimpleThreadFactory;

@GwtIncompatible
public enum ExecutorsUtil
{
  $;

  public static final int MIN_FIXED_COUNT = 2;

  @GwtIncompatible
  public static ExecutorService fixed( String name )
  {
    int threadCount = getThreadCount();
    return Executors.newFixedThreadPool( threadCount, new SimpleThreadFactory( name ) );
  }

  @GwtIncompatible
  public static ScheduledExecutorService scheduled( String name )
  {
    int threadCount = getThreadCount();
    return Executors.newScheduledThreadPool( threadCount, new SimpleThreadFactory( name ) );
  }

  @GwtIncompatible
  public static int getThreadCount()
  {
    final int processorCount = Runtime.getRuntime().availableProcessors();
    // Leaves one processor free but never goes below two threads: 8 processors give 7 threads,
    // while 1, 2 or 3 processors give 2.
    return Math.max( processorCount - 1, MIN_FIXED_COUNT );
  }

}
