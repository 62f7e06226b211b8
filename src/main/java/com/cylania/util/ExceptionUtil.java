/*
 * Renders a throwable's full stack trace, or a thread's current stack, as a string. Both methods
 * write through a PrintWriter into an in-memory StringWriter.
 */
package com.cylania.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import tasty.common.util.GwtIncompatible;

@GwtIncompatible
public enum ExceptionUtil
{

  $;

  @GwtIncompatible
  public static String toString( Throwable ex )
  {
    // A null throwable yields null, whereas a null thread yields a fixed text.
    if ( null == ex )
    {
      return null;
    }

    try
    {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter( stringWriter );
      ex.printStackTrace( printWriter );
      // Closing a StringWriter has no effect, so in practice the IOException branch is not
      // reached.
      stringWriter.close();
      return stringWriter.toString();
    }
    catch ( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  @GwtIncompatible
  public static String toStringThreadDump( Thread thread )
  {
    if ( null == thread )
    {
      return "null thread";
    }

    StringWriter sb = new StringWriter();
    PrintWriter printWriter = new PrintWriter( sb );
    printWriter.println( thread.getName() );
    for ( StackTraceElement elem : thread.getStackTrace() )
    {
      // Each frame gets a tab and "at", matching the layout of printStackTrace.
      printWriter.print( "\tat " );
      printWriter.println( elem );
    }
    return sb.toString();
  }

}
