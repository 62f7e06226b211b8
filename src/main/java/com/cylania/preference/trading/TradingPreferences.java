/*
 * Holds the general trading defaults: default quantities, time in force and order type, quantity
 * increments and maximums per instrument kind, the single-leg option price mode and the ideal days
 * to expiration. Each setting is a field object built with this instance and a Property key.
 * Getters and setters delegate to that field, and the methods ending in Field hand out the field
 * itself, several of them marked for JavaScript. Three BracketOrderPreferences groups and a
 * CryptoTradingPreferences group are nested children built with this instance.
 */
package com.cylania.preference.trading;

import com.cylania.boule.Key;
import com.cylania.preference.model.EnumField;
import com.cylania.preference.model.IntegerField;
import com.cylania.preference.model.MaxQuantityField;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.model.QuantityField;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.SingleLegPriceMode;
import com.cylania.trade.model.TimeInForce;
import com.cylania.util.BiMap;

import java.util.Arrays;
import java.util.List;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;

public class TradingPreferences extends NamespacePreferences {

  /**
   * Each of the fourteen constants keys exactly one field below, while the bracket groups take
   * plain string names instead.
   */
  public enum Property implements Key
  {
    defaultFutureOrderQuantity,
    defaultOptionOrderQuantity,
    defaultOrderTimeInForce,
    defaultBracketOrderTimeInForce, // GTC
    defaultOrderType,
    defaultStockOrderQuantity,

    futureOrderQuantityIncrement,
    optionOrderQuantityIncrement,
    stockOrderQuantityIncrement,

    futureOrderMaxQuantity,
    optionOrderMaxQuantity,
    stockOrderMaxQuantity,

    optionSingleLegDefaultPrice,

    idealDaysToExpiration,
  }

  /**
   * Pairs four order types with strings, including the two stop types that ORDER_TYPE_OPTIONS
   * leaves out, so the default-order-type field has a string for any of the four.
   */
  static final BiMap<OrderType, String> ORDER_TYPES = BiMap
          .enums(OrderType.class)
          .map(OrderType.MARKET, "market")
          .map(OrderType.LIMIT, "limit")
          .map(OrderType.STOP_LIMIT, "stopLimit")
          .map(OrderType.STOP_MARKET, "stopMarket")
          .done();

  /**
   * Each time in force is paired with the text TimeInForce.toString gives for it, and both
   * time-in-force fields share this map.
   */
  static final BiMap<TimeInForce, String> TIFS = BiMap.enums(TimeInForce.class)
                                             .map(TimeInForce.DAY, TimeInForce.toString(TimeInForce.DAY))
                                             .map(TimeInForce.GTC, TimeInForce.toString(TimeInForce.GTC))
                                             .map(TimeInForce.GTD, TimeInForce.toString(TimeInForce.GTD))
                                             .map(TimeInForce.EXT, TimeInForce.toString(TimeInForce.EXT))
                                             .done();

  /**
   * Holds only LIMIT and MARKET, a narrower set than ORDER_TYPES. Arrays.asList makes this shared
   * public list fixed-size, so add or remove throws UnsupportedOperationException while set is
   * still allowed.
   */
  public static final List<OrderType> ORDER_TYPE_OPTIONS = Arrays.asList(OrderType.LIMIT, OrderType.MARKET);

  /**
   * Field initializers run after super(updateState, plugin) returns, so every field here is built
   * against an already-initialized base object.
   */
  private final IntegerField defaultFutureOrderQuantity = new IntegerField(this, Property.defaultFutureOrderQuantity, 1);
  private final EnumField<TimeInForce> defaultOrderTimeInForce = new EnumField<TimeInForce>(this, Property.defaultOrderTimeInForce, TimeInForce.DAY, TIFS);
  /**
   * Bracket orders keep their own time in force, defaulting to GTC while ordinary orders default
   * to DAY.
   */
  private final EnumField<TimeInForce> defaultBracketOrderTimeInForce = new EnumField<TimeInForce>(this, Property.defaultBracketOrderTimeInForce, TimeInForce.GTC, TIFS);
  private final EnumField<OrderType> defaultOrderType = new EnumField<OrderType>(this, Property.defaultOrderType, OrderType.LIMIT, ORDER_TYPES);

  private final IntegerField defaultOptionOrderQuantity = new IntegerField(this, Property.defaultOptionOrderQuantity, 1);
  private final IntegerField defaultStockOrderQuantity = new IntegerField(this, Property.defaultStockOrderQuantity, 100);

  /**
   * QuantityField must be an IntegerField, since the increment accessors return these fields under
   * that type.
   */
  private final QuantityField futureOrderQuantityIncrement = new QuantityField(this, Property.futureOrderQuantityIncrement, 1);
  private final QuantityField optionOrderQuantityIncrement = new QuantityField(this, Property.optionOrderQuantityIncrement, 1);
  /**
   * The stock increment is 100 to match the stock default quantity of 100, while futures and
   * options step by 1, like their default quantities of 1.
   */
  private final QuantityField stockOrderQuantityIncrement = new QuantityField(this, Property.stockOrderQuantityIncrement, 100);

  /**
   * All three maximums share a default of 0.
   */
  private final MaxQuantityField stockOrderMaxQuantity = new MaxQuantityField(this, Property.stockOrderMaxQuantity, 0);
  private final MaxQuantityField optionOrderMaxQuantity = new MaxQuantityField(this, Property.optionOrderMaxQuantity, 0);
  private final MaxQuantityField futureOrderMaxQuantity = new MaxQuantityField(this, Property.futureOrderMaxQuantity, 0);

  /**
   * Defaults to NAT, and only MID and NAT are paired with strings, each with its own getValue
   * text.
   */
  private final EnumField<SingleLegPriceMode> optionSingleLegDefaultPrice = new EnumField<>(
          this,
          Property.optionSingleLegDefaultPrice,
          SingleLegPriceMode.NAT,
          BiMap.enums(SingleLegPriceMode.class)
                  .map(SingleLegPriceMode.MID, SingleLegPriceMode.MID.getValue())
                  .map(SingleLegPriceMode.NAT, SingleLegPriceMode.NAT.getValue())
                  .done());

  private final IntegerField idealDaysToExpiration = new IntegerField(this, Property.idealDaysToExpiration, 15);

  /**
   * The stock, option and futures bracket groups are separate children, each given its own name
   * and its own profit and loss defaults from BracketOrderPreferences.
   */
  private final BracketOrderPreferences bracketOrderStock = new BracketOrderPreferences(
          this,
          "bracketOrderStock",
          BracketOrderPreferences.DEFAULT_UNDERLYING_PROFIT,
          BracketOrderPreferences.DEFAULT_UNDERLYING_LOSS);

  private final BracketOrderPreferences bracketOrderOption = new BracketOrderPreferences(
          this,
          "bracketOrderOption",
          BracketOrderPreferences.DEFAULT_OPTION_PROFIT,
          BracketOrderPreferences.DEFAULT_OPTION_LOSS);

  private final BracketOrderPreferences bracketOrderFutures = new BracketOrderPreferences(
          this,
          "bracketOrderFutures",
          BracketOrderPreferences.DEFAULT_FUTURES_CONTRACT_PROFIT,
          BracketOrderPreferences.DEFAULT_FUTURES_CONTRACT_LOSS);

  private final CryptoTradingPreferences cryptoTrading = new CryptoTradingPreferences(this);

  public TradingPreferences(
          PreferenceUpdateState updateState,
          TradingPreferencesPlugin plugin)
  {
    super(updateState, plugin);
  }

  public IntegerField defaultFutureOrderQuantityField() {
    return this.defaultFutureOrderQuantity;
  }

  /**
   * The JavaScript property pairs this Quantity getter with the Quantity setter below, so scripts
   * read and write a Quantity rather than an int.
   */
  @JsProperty
  public Quantity getDefaultFutureOrderQuantity() {
    return defaultFutureOrderQuantity.getValueAsQuantity();
  }

  /**
   * This setter is overloaded with a Quantity setter, so a bare null argument does not compile
   * without a cast. This one stores through setValue, the other through setValueAsQuantity.
   */
  public void setDefaultFutureOrderQuantity(Integer futureOrderQuantity) {
    defaultFutureOrderQuantity.setValue(futureOrderQuantity);
  }

  @JsProperty
  public void setDefaultFutureOrderQuantity(Quantity futureOrderQuantity) {
    defaultFutureOrderQuantity.setValueAsQuantity(futureOrderQuantity);
  }


  /* -------------- Default Order time-in-force preferences -------------------------- */

  @JsMethod
  public EnumField<TimeInForce> defaultOrderTimeInForceField() {
    // Hands out the field object itself, so a caller can work with the field directly instead of
    // through the getter and setter below.
    return this.defaultOrderTimeInForce;
  }

  public TimeInForce getDefaultOrderTimeInForce() {
    return defaultOrderTimeInForce.getValue();
  }

  public void setDefaultOrderTimeInForce(TimeInForce timeInForce) {
    defaultOrderTimeInForce.setValue(timeInForce);
  }

  /* -------------- Default Bracket Order time-in-force preferences -------------------------- */

  @JsMethod
  public EnumField<TimeInForce> defaultBracketOrderTimeInForceField() {
    return this.defaultBracketOrderTimeInForce;
  }

  public TimeInForce getDefaultBracketOrderTimeInForce() {
    return defaultBracketOrderTimeInForce.getValue();
  }

  public void setDefaultBracketOrderTimeInForce(TimeInForce timeInForce) {
    defaultBracketOrderTimeInForce.setValue(timeInForce);
  }

  /* -------------- Default Order Type preferences -------------------------- */

  @JsMethod
  public EnumField<OrderType> defaultOrderTypeField() {
    return this.defaultOrderType;
  }

  public OrderType getDefaultOrderType() {
    return defaultOrderType.getValue();
  }

  public void setDefaultOrderType(OrderType orderType) {
    defaultOrderType.setValue(orderType);
  }

  /* -------------- Default Option Order Quantity -------------------------- */

  @JsMethod
  public IntegerField defaultOptionOrderQuantityField() {
    return this.defaultOptionOrderQuantity;
  }

  /**
   * Reads the stored integer back as a Quantity through the field, as the future and stock
   * quantity getters do.
   */
  public Quantity getDefaultOptionOrderQuantity() {
    return defaultOptionOrderQuantity.getValueAsQuantity();
  }

  public void setDefaultOptionOrderQuantity(Integer orderQuantity) {
    defaultOptionOrderQuantity.setValue(orderQuantity);
  }

  /**
   * Same Integer and Quantity overload pair as the future quantity setters, so a bare null needs a
   * cast here too.
   */
  public void setDefaultOptionOrderQuantity(Quantity optionOrderQuantity) {
    defaultOptionOrderQuantity.setValueAsQuantity(optionOrderQuantity);
  }


  /* -------------- Default Stock Order Quantity -------------------------- */

  @JsMethod
  public IntegerField defaultStockOrderQuantityField() {
    return this.defaultStockOrderQuantity;
  }

  public Quantity getDefaultStockOrderQuantity() {
    return defaultStockOrderQuantity.getValueAsQuantity();
  }

  public void setDefaultStockOrderQuantity(Integer stockOrderQuantity) {
    defaultStockOrderQuantity.setValue(stockOrderQuantity);
  }

  public void setDefaultStockOrderQuantity(Quantity stockOrderQuantity) {
    defaultStockOrderQuantity.setValueAsQuantity(stockOrderQuantity);
  }

  /* -------------- Future Order Quantity Increment -------------------------- */

  public IntegerField futureOrderQuantityIncrementField() {
    return this.futureOrderQuantityIncrement;
  }

  /**
   * Returns the increment as a plain int, unlike the default-quantity getters, which return a
   * Quantity.
   */
  public int getFutureOrderQuantityIncrement() {
    return futureOrderQuantityIncrement.getValue();
  }

  public void setFutureOrderQuantityIncrement(Integer quantityIncrement) {
    futureOrderQuantityIncrement.setValue(quantityIncrement);
  }

  /* -------------- Option Order Quantity Increment -------------------------- */

  public IntegerField optionOrderQuantityIncrementField() {
    return this.optionOrderQuantityIncrement;
  }

  public int getOptionOrderQuantityIncrement() {
    return optionOrderQuantityIncrement.getValue();
  }

  public void setOptionOrderQuantityIncrement(Integer quantityIncrement) {
    optionOrderQuantityIncrement.setValue(quantityIncrement);
  }

  /* -------------- Stock Order Quantity Increment -------------------------- */

  @JsMethod
  public IntegerField stockOrderQuantityIncrementField() {
    return this.stockOrderQuantityIncrement;
  }

  public int getStockOrderQuantityIncrement() {
    return stockOrderQuantityIncrement.getValue();
  }

  public void setStockOrderQuantityIncrement(Integer quantityIncrement) {
    stockOrderQuantityIncrement.setValue(quantityIncrement);
  }

  /* -------------- Stock Max Order Quantity -------------------------- */

  @JsMethod
  public MaxQuantityField stockOrderMaxQuantityField() {
    return this.stockOrderMaxQuantity;
  }

  /**
   * Maximums are read as int and set from Integer, with no Quantity overloads like the default
   * quantities have.
   */
  public int getStockOrderMaxQuantity() {
    return stockOrderMaxQuantity.getValue();
  }

  public void setStockOrderMaxQuantity(Integer maxQuantity) {
    stockOrderMaxQuantity.setValue(maxQuantity);
  }

  /* -------------- Future Max Order Quantity -------------------------- */

  public MaxQuantityField futureOrderMaxQuantityField() {
    return this.futureOrderMaxQuantity;
  }

  public int getFutureOrderMaxQuantity() {
    return futureOrderMaxQuantity.getValue();
  }

  public void setFutureOrderMaxQuantity(Integer maxQuantity) {
    futureOrderMaxQuantity.setValue(maxQuantity);
  }

  /* -------------- Option Max Order Quantity -------------------------- */

  public MaxQuantityField optionOrderMaxQuantityField() {
    return this.optionOrderMaxQuantity;
  }

  public int getOptionOrderMaxQuantity() {
    return optionOrderMaxQuantity.getValue();
  }

  public void setOptionOrderMaxQuantity(Integer maxQuantity) {
    optionOrderMaxQuantity.setValue(maxQuantity);
  }

  public SingleLegPriceMode getOptionSingleLegDefaultPrice() {
    return optionSingleLegDefaultPrice.getValue();
  }

  public void setOptionSingleLegDefaultPrice(SingleLegPriceMode mode) {
    optionSingleLegDefaultPrice.setValue(mode);
  }

  @JsMethod
  public EnumField<SingleLegPriceMode> optionSingleLegDefaultPriceField() {
    return this.optionSingleLegDefaultPrice;
  }

  /**
   * Starts at 15 until a value is set.
   */
  public int getIdealDaysToExpiration() {
    return idealDaysToExpiration.getValue();
  }

  public void setIdealDaysToExpiration(Integer number) {
    idealDaysToExpiration.setValue(number);
  }

  /**
   * Returns the one child group held here on every call, so changes made through it act on that
   * shared instance.
   */
  @JsProperty
  public BracketOrderPreferences getBracketOrderStock() {
    return bracketOrderStock;
  }

  public BracketOrderPreferences getBracketOrderOption() {
    return bracketOrderOption;
  }

  public BracketOrderPreferences getBracketOrderFutures() {
    return bracketOrderFutures;
  }

  /**
   * Also a single held child, exposed as a JavaScript property like the stock bracket group.
   */
  @JsProperty
  public CryptoTradingPreferences getCryptoTrading() {
    return cryptoTrading;
  }


}
