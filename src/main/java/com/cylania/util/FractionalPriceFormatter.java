package com.cylania.util;

import com.cylania.trade.model.Security;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FractionalPriceFormatter implements PriceFormatter
{
  public static final FractionalPriceFormatter U_32 = underlying( 0 );
  public static final FractionalPriceFormatter U_32_2 = underlying( 2 );
  public static final FractionalPriceFormatter U_32_4 = underlying( 4 );
  public static final FractionalPriceFormatter U_32_8 = underlying( 8 );

  public static final FractionalPriceFormatter OPT_0 = option( 0 );
  public static final FractionalPriceFormatter OPT_2 = option( 2 );
  public static final FractionalPriceFormatter OPT_4 = option( 4 );
  public static final FractionalPriceFormatter OPT_8 = option( 8 );

  public static final String DIVIDER_32 = "'";
  public static final String DIVIDER_64 = "\"";

  public static FractionalPriceFormatter underlying( int subTick )
  {
    return new FractionalPriceFormatter( UNDERLYING_BASE, subTick, DIVIDER_32 );
  }

  public static FractionalPriceFormatter option( int subTick )
  {
    return new FractionalPriceFormatter( OPTION_POINTS_BASE, subTick, DIVIDER_64 );
  }

  private static final int OPTION_POINTS_BASE = 64;
  private static final int UNDERLYING_BASE = 32;

  /**
   * baseTick is ticks per whole unit; a subTick of zero means no sub-tick digit, otherwise it is
   * the number of sub-tick steps per tick that parsing rounds to.
   */
  private final int baseTick;
  private final int subTick;
  private final String divider;

  public FractionalPriceFormatter( int baseTick, int subTick, String divider )
  {
    this.baseTick = baseTick;
    this.subTick = subTick;
    this.divider = divider;
  }

  @Override
  public String toString( double value, Security security )
  {
    return fractional( value, baseTick, subTick, divider );
  }

  @Override
  public String toStringRaw( double value, Security security )
  {
    return fractionalRaw( value, baseTick, divider );
  }

  @Override
  public double toDouble( String value, Security security )
  {
    return fromFractional( value, baseTick, subTick, divider );
  }

  protected static String fractional( double origValue, int base, int sub, String divider )
  {
    StringBuilder builder = new StringBuilder();
    double value = origValue;

    // Negatives are formatted from their absolute value behind a leading minus.
    if ( value < 0 )
    {
      value *= -1;
      builder.append( '-' );
    }
    // Example with base 32: 101.515625 gives intPortion 101, tick 16.5, tickWhole 16 and
    // tickFraction 0.5.
    final int intPortion = (int) value;
    final double fractionPortion = value - intPortion;
    final double tick = fractionPortion * base;
    final int tickWhole = (int) tick;
    final double tickFraction = tick - tickWhole;

    final int subTick;
    if ( sub != 0 )
    {
      // The digit is tenths of a tick, truncated, for any non-zero sub, so 0.5 becomes 5 and the
      // example prints 101'165.
      subTick = (int) ( tickFraction * 10 );
    }
    else
    {
      subTick = 0;
    }

    builder.append( intPortion );
    builder.append( divider );

    // Pads to two digits for bases above ten, so 8/32 prints as 08.
    if ( tickWhole < 10 && base > 10 )
    {
      builder.append( "0" );
    }
    builder.append( tickWhole );

    // A zero digit is dropped, so 101.5 prints 101'16.
    if ( subTick > 0 )
    {
      builder.append( subTick );
    }

    String result = builder.toString();
    return result;
  }

  protected static String fractionalRaw( double origValue, int base, String divider )
  {
    StringBuilder builder = new StringBuilder();
    double value = origValue;

    //print negative numbers in the right format
    if ( value < 0 )
    {
      value *= -1;
      builder.append( '-' );
    }

    //add the integer portion and the divider
    builder.append( (int) value );
    builder.append( divider );

    //the remaining portion of the price
    BigDecimal bdValue = BigDecimal.valueOf( value );
    BigDecimal fractionPortion = bdValue.subtract( bdValue.setScale( 0, RoundingMode.FLOOR ) );

    // baseDigits is 2 for both 32 and 64; dividing the tick count by 100 puts it after "0." so
    // substring(2) yields its digits.
    int baseDigits = (int) Math.ceil( Math.log10( base ) );
    double scaler = Math.pow( 10, baseDigits );

    double magnitude = fractionPortion.doubleValue() * base;
    String tickString;

    // Less than one whole tick prints as 00, with no part of that tick shown.
    if ( magnitude < 1 )
    {
      builder.append( "00" );
    }
    else
    {
      // 16.5 ticks give 0.165 and digits 165, and 8 ticks give 0.08 and 08, so every decimal digit
      // of the tick count is kept.
      double tick = magnitude / scaler;
      tickString = String.valueOf( tick ).substring( 2 );

      builder.append( tickString );
      if ( tickString.length() < 2 )
      {
        builder.append( "0" );
      }
    }

    String result = builder.toString();
    return result;
  }

  protected static double fromFractional( String value, int base, int subTick, String divider )
  {
    // Text without exactly one divider gives NaN; the limit of -1 keeps empty trailing parts so
    // they still count.
    final String[] split = value.split( divider, -1 );
    if ( split.length != 2 )
    {
      return Double.NaN;
    }

    final String intPortionString = split[ 0 ];
    int direction = 1;
    // The sign comes from the text because parseInt turns "-0" into 0, which would lose it for
    // values between -1 and 0.
    if ( intPortionString.contains( "-" ) )
    {
      direction = -1;
    }
    final int intPortion = Math.abs( Integer.parseInt( intPortionString ) );
    // The divider becomes a dot so the raw fallback can read the tick part as a decimal.
    final double fractionalPortion = fractionalPortion( value.replace( divider, "." ), split[ 1 ], base, subTick );
    return direction * ( intPortion + fractionalPortion );
  }

  private static double fractionalPortion( final String decimalizedInput, String fractionalString, int base, int subTick )
  {
    int baseDigits = (int) Math.ceil( Math.log10( base ) );
    // Expected tick digits are 2 for base 32 or 64, plus one when subTick is set.
    int totalDigits = baseDigits + ( subTick == 0 ? 0 : 1 );
    final int length = fractionalString.length();
    if ( length != totalDigits )
    {
      return fractionalPortionRaw( decimalizedInput, base );
    }

    String baseString = fractionalString.substring( 0, Math.min( baseDigits, length ) );

    // Example "101'165" with base 32 and subTick 4: 16 ticks plus ceil(0.5 × 4) / 4 = 0.5 gives
    // 16.5 / 32 = 0.515625; a digit of 2 rounds up to a quarter tick.
    double fractionPortion = Double.parseDouble( baseString );
    if ( length > baseDigits )
    {
      String subTickString = fractionalString.substring( baseDigits );
      double subTickDouble = Double.parseDouble( subTickString );
      fractionPortion += Math.ceil( ( subTickDouble / 10d ) * subTick ) / subTick;
    }

    return ( 1d / base ) * fractionPortion;
  }

  /**
   * parses the fractional portion of the string representation and returns the numeric value
   */
  private static double fractionalPortionRaw( String value, int baseTick )
  {
    final double fractionalPortion = Double.parseDouble( value.substring( value.indexOf( '.' ) ) );
    final double baseDigits = Math.ceil( Math.log10( baseTick ) );
    final double scaler = Math.pow( 10, baseDigits );
    // Inverse of fractionalRaw: ".165" with base 32 gives 0.165 / 32 × 100 = 0.515625, i.e. 16.5
    // ticks.
    return ( fractionalPortion / baseTick ) * scaler;
  }
}
