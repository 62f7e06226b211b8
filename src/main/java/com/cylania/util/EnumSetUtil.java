/*
 * Copies an array of enum constants into an EnumSet; an empty array makes copyOf throw.
 */
package com.cylania.util;

import java.util.Arrays;
import java.util.EnumSet;

public enum EnumSetUtil
{

  $;

  public static <E extends Enum<E>> EnumSet<E> allOf( E[] values )
  {
    return EnumSet.copyOf( Arrays.asList( values ) );
  }

}
