/*
 * Formats, parses and steps order quantities at a decimal scale chosen per security, and estimates
 * quantities and dollar amounts from notional values and prices. register fills two static maps
 * from a FractionalQuantityScaleHelper: per-security scales, consulted for crypto assets, and
 * per-asset-type scales, consulted for everything else. deregister empties both maps. Every public
 * format, parse and step call resolves a Helper through lookupFormatter, which falls back to a
 * zero-scale default, so before register or after deregister quantities behave as whole units
 * stepping by one.
 */
package com.cylania.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FractionalQuantityScaleHelper;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.PriceUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;

public enum FractionalQuantityUtil
{
  $;

  private final static Map<Security,Helper> SECURITY_FORMATS = new HashMap<>();
  private final static Map<AssetType, Helper> ASSET_TYPE_FORMATS = new HashMap<>();
  private final static Helper DEFAULT = new Helper( 0, 0 );

  /**
   * Holds one scale's rules: formatting passes both scales to StringBuilderUtil.appendNumeric,
   * parsing rounds at maxIncrementScale, and stepping uses one unit at minIncrementScale.
   */
  private static class Helper
  {
    private final int minIncrementScale;
    private final int maxIncrementScale;
    private final Function<Quantity, String> decimalFormat;
    private final Quantity increment;

    private Helper( int maxIncrementScale, int minIncrementScale )
    {
      // Negative scales are rejected and max must be at least min; the argument order is max then
      // min, which the calls in register follow.
      if ( maxIncrementScale < 0 || minIncrementScale < 0 )
      {
        throw new IllegalArgumentException();
      }

      if ( maxIncrementScale < minIncrementScale )
      {
        throw new IllegalStateException();
      }

      this.decimalFormat = ( value ) -> StringBuilderUtil.
          appendNumeric( new StringBuilder(), value.getValue(), false, true,
              minIncrementScale, maxIncrementScale, Quantity.MATH_CONTEXT.getRoundingMode() ).toString();

      // A min scale of 2 gives a step of 0.01, and 0 gives 1.
      this.increment = minIncrementScale > 0 ?
          Quantity.from( BigDecimal.ONE.scaleByPowerOfTen( -minIncrementScale ) ) : Quantity.ONE;

      this.maxIncrementScale = maxIncrementScale;
      this.minIncrementScale = minIncrementScale;
    }

    @NonNull
    public String stringify( Quantity quantity )
    {
      // A null quantity prints as an empty string rather than 0.
      if ( null == quantity )
      {
        return "";
      }

      return decimalFormat.apply( quantity );
    }

    @NonNull
    public Quantity parse( String qtyString )
    {
      // Blank text and an empty result from NumberFormatUtil both yield ZERO, so zero also stands
      // for missing or unparsable input.
      if ( !StringUtil.isPresent( qtyString ) )
      {
        return Quantity.ZERO;
      }

      return NumberFormatUtil.
          parseBigDecimal( qtyString, maxIncrementScale, Quantity.MATH_CONTEXT.getRoundingMode() ).
          map( Quantity::from ).
          orElse( Quantity.ZERO );
    }

  }

  /**
   * Used for asset-type scales: a whole quantity prints with no decimals, while fractional and
   * null quantities use the Helper format.
   */
  static class AssetHelper extends Helper
  {
    private AssetHelper ( int formattingScale, int minIncrementScale )
    {
      super( formattingScale, minIncrementScale );
    }

    @NonNull
    @Override
    public String stringify( Quantity quantity )
    {
      if ( null != quantity && !quantity.isFractional() )
      {
        return StringBuilderUtil.
            appendNumeric( new StringBuilder(), quantity.getValue(), false, true,
                0, 0, Quantity.MATH_CONTEXT.getRoundingMode() ).toString();
      }

      return super.stringify( quantity );
    }
  }

  /**
   * Adds or overwrites entries without clearing old ones, so a key absent from a later helper
   * keeps its earlier format; deregister first for a full replacement.
   */
  public static void register( FractionalQuantityScaleHelper helper )
  {
    for ( Map.Entry<Security, FractionalQuantityScaleHelper.Entry> entry : helper.getAllSecurityScales().entrySet() )
    {
      FractionalQuantityScaleHelper.Entry value = entry.getValue();
      SECURITY_FORMATS.put( entry.getKey(),
          new Helper( value.getMaxIncrementScale(), value.getMinIncrementScale() ) );
    }

    for ( Map.Entry<AssetType, FractionalQuantityScaleHelper.Entry> entry : helper.getAllAssetTypeScales().entrySet() )
    {
      FractionalQuantityScaleHelper.Entry value = entry.getValue();
      ASSET_TYPE_FORMATS.put( entry.getKey(),
          new AssetHelper( value.getMaxIncrementScale(), value.getMinIncrementScale() ) );
    }
  }

  public static void deregister()
  {
    SECURITY_FORMATS.clear();
    ASSET_TYPE_FORMATS.clear();
  }

  /**
   * Crypto securities are looked up by the security itself and all others by asset type; a crypto
   * security with no entry gets DEFAULT, not its asset type's entry.
   */
  @NonNull
  private static Helper lookupFormatter( Security security )
  {
    if ( null == security )
    {
      return DEFAULT;
    }
    if ( security.getAssetType().isCrypto() )
    {
      return SECURITY_FORMATS.getOrDefault( security, DEFAULT );
    }

    return ASSET_TYPE_FORMATS.getOrDefault( security.getAssetType(), DEFAULT );
  }

  @NonNull
  public static String stringify( Security security, Quantity quantity )
  {
    return lookupFormatter( security ).stringify( quantity );
  }

  @NonNull
  public static Quantity parse( Security security, String qtyString )
  {
    return lookupFormatter( security ).parse( qtyString );
  }

  /**
   * Only a single leading minus is stripped; a missing leg or security, empty text or a parsed
   * zero leaves the leg unchanged and returns false.
   */
  public static boolean parseAndSet( @NonNull OrderEntryLeg leg, @NonNull String qtyString )
  {
    String cleanQtyString;
    if ( null == leg || null == leg.getSecurity() || StringUtil.isEmpty( qtyString ) )
    {
      return false;
    }

    if ( qtyString.startsWith( "-" ) )
    {
      cleanQtyString = qtyString.substring( 1 );
    }
    else
    {
      cleanQtyString = qtyString;
    }
    final Quantity quantity = FractionalQuantityUtil.parse( leg.getSecurity(), cleanQtyString );
    if ( quantity.isZero() )
    {
      return false;
    }
    leg.setQuantity( quantity );
    return true;
  }

  @NonNull
  public static Quantity lookupStep( Security security )
  {
    return lookupFormatter( security ).increment;
  }

  @NonNull
  public static Quantity increment( Security security, Quantity quantity )
  {
    return increment( security, quantity, 1 );
  }

  /**
   * Adds stepMultiplier steps and snaps down to a multiple of the combined step, so step 0.01 × 5
   * on 1.03 gives 1.08, remainder 0.03, result 1.05; a sum below one combined step returns that
   * step.
   */
  @NonNull
  public static Quantity increment( Security security, Quantity quantity, int stepMultiplier )
  {
    if ( stepMultiplier < 1 )
    {
      throw new IllegalArgumentException();
    }
    final Helper helper = lookupFormatter( security );
    final Quantity incrementQty = helper.increment.multiply( stepMultiplier );
    final Quantity nextQuantity = quantity.add( incrementQty );
    if ( nextQuantity.isLessThan( incrementQty ) )
    {
      return incrementQty;
    }

    return normalizeQuantityForStep( nextQuantity, incrementQty );
  }

  @NonNull
  public static Quantity decrement( Security security, Quantity quantity )
  {
    return decrement( security, quantity, 1 );
  }

  /**
   * A quantity at or below one combined step returns that step; otherwise subtracts and snaps
   * down, so step 1 from 5.5 gives 4.5, snapped to 4.
   */
  @NonNull
  public static Quantity decrement( Security security, Quantity quantity, int stepMultiplier )
  {
    if ( stepMultiplier < 1 )
    {
      throw new IllegalArgumentException();
    }
    final Helper helper = lookupFormatter( security );
    final Quantity incrementQty = helper.increment.multiply( stepMultiplier );
    if ( quantity.isLessThanOrEqualTo( incrementQty ) )
    {
      return incrementQty;
    }

    final Quantity nextQuantity = quantity.subtract( incrementQty );
    return normalizeQuantityForStep( nextQuantity, incrementQty );
  }

  /**
   * Rounds toward zero to a multiple of stepQuantity, since the remainder of divideAndRemainder
   * keeps the dividend's sign; results below one step become one step, and a zero step makes
   * BigDecimal throw ArithmeticException.
   */
  @NonNull
  public static Quantity normalizeQuantityForStep(
      Quantity nextQuantity, Quantity stepQuantity )
  {
    final BigDecimal[] quotientAndRemainder =
        nextQuantity.getValue().divideAndRemainder( stepQuantity.getValue() );

    final BigDecimal remainder = quotientAndRemainder[1];
    final Quantity postRemainder = nextQuantity.subtract( Quantity.from( remainder ) );
    if ( postRemainder.isLessThan( stepQuantity ) )
    {
      return stepQuantity;
    }

    return postRemainder;
  }


  /**
   * Divides notional dollars by the leg's natural price from PriceUtil. A missing leg or quote, a
   * zero notional or a price NumberUtil.isReal rejects gives ZERO; the zero check runs first, then
   * a rejected or negative notional throws.
   */
  @NonNull
  public static Quantity estimatedFractionalQuantity( double notionalValue, @Nullable OrderEntryLeg orderLeg,
      @Nullable Quote quote )
  {
    if ( null == orderLeg || null == quote || NumberUtil.isZero( notionalValue ) )
    {
      return Quantity.ZERO;
    }
    if ( !NumberUtil.isReal( notionalValue ) || notionalValue < 0 )
    {
      throw new IllegalArgumentException();
    }

    final double natPrice = PriceUtil.getNaturalPrice( orderLeg, quote );

    if ( !NumberUtil.isReal( natPrice ) )
    {
      return Quantity.ZERO;
    }

    final Quantity dollars = Quantity.from( BigDecimal.valueOf( notionalValue ) );
    final Quantity unitPrice = Quantity.from( BigDecimal.valueOf( natPrice ) );

    return dollars.divide( unitPrice );
  }

  /**
   * Prices the leg's current quantity at its natural price, returning 0 when the leg, quote or a
   * usable price is missing.
   */
  public static double estimatedMarketDollarAmount( @Nullable OrderEntryLeg orderLeg, @Nullable Quote quote )
  {
    if ( null == orderLeg || null == quote )
    {
      return 0;
    }

    final double natPrice = PriceUtil.getNaturalPrice( orderLeg, quote );

    if ( !NumberUtil.isReal( natPrice ) )
    {
      return 0;
    }

    return estimatedDollarAmount( orderLeg, natPrice );
  }

  /**
   * Returns 0 for no leg, a quantity Quantity.isPresent rejects, or a NaN price.
   */
  public static double estimatedDollarAmount( @Nullable OrderEntryLeg orderLeg, double unitPrice )
  {
    if ( null == orderLeg )
    {
      return 0;
    }
    Quantity quantity = orderLeg.getQuantity();
    if ( !Quantity.isPresent( quantity ) )
    {
      return 0;
    }

    if ( Double.isNaN( unitPrice ) )
    {
      return 0;
    }

    return quantity.toDouble() * unitPrice;
  }
}
