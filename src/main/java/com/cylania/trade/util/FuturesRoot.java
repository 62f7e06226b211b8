/*
 * Catalogues a fixed set of futures roots, each constant carrying its exchange code string,
 * slash-prefixed root symbol, notional multiplier, price step configs and price formatter
 * suppliers for the future and for its options. Four constructor overloads funnel into the
 * seven-argument one; when given only one step config or one formatter, they reuse it for the
 * options as well. Once the constants exist, static initialisation indexes them by root symbol, so
 * contains and get can resolve a Security through its underlying's root symbol. toFuturesContract
 * turns a constant into a FuturesContract and resolves both formatter suppliers at call time.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.FuturesOptionPriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.trade.util.pricestep.PriceStepFactory;
import com.cylania.util.FractionalPriceFormatter;
import com.cylania.util.NumberPriceFormatter;
import com.cylania.util.PriceFormatter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import tasty.common.Quantity;

@Deprecated
public enum FuturesRoot {
  /**
   * The bond group passes Quantity multipliers plus separate step configs and formatters for
   * futures and options, so it uses the seven-argument constructor directly.
   */
  ZB(FuturesRoot.ExchangeCode.XCBT, "/ZB", Quantity.from(1000), PriceStepConfigUtil.BOND_FUTURE_BASE_32,
      PriceStepConfigUtil.BOND_FUTURE_BASE_64, () -> FractionalPriceFormatter.U_32, () -> FractionalPriceFormatter.OPT_0),
  ZN(FuturesRoot.ExchangeCode.XCBT, "/ZN", Quantity.from(1000), PriceStepConfigUtil.BOND_FUTURE_BASE_64,
      PriceStepConfigUtil.BOND_FUTURE_BASE_64, () -> FractionalPriceFormatter.U_32_2, () -> FractionalPriceFormatter.OPT_2),
  ZF(FuturesRoot.ExchangeCode.XCBT, "/ZF", Quantity.from(1000), PriceStepConfigUtil.BOND_FUTURE_BASE_128,
      PriceStepConfigUtil.BOND_FUTURE_BASE_128, () -> FractionalPriceFormatter.U_32_4, () -> FractionalPriceFormatter.OPT_4),
  ZT(FuturesRoot.ExchangeCode.XCBT, "/ZT", Quantity.from(2000), PriceStepConfigUtil.BOND_FUTURE_BASE_256,
      PriceStepConfigUtil.BOND_FUTURE_BASE_128, () -> FractionalPriceFormatter.U_32_8, () -> FractionalPriceFormatter.OPT_4),
  UB(FuturesRoot.ExchangeCode.XCBT, "/UB", Quantity.from(1000), PriceStepConfigUtil.BOND_FUTURE_BASE_32,
      PriceStepConfigUtil.BOND_FUTURE_BASE_64, () -> FractionalPriceFormatter.U_32, () -> FractionalPriceFormatter.OPT_0),

  /**
   * Entries with a long multiplier, two step configs and one formatter go through the six-argument
   * constructor, which reuses that single formatter for options.
   */
  EURO_DOLLAR(ExchangeCode.XCME, "/GE", 2500, PriceStepFactory.bigDecimal("0.005"),
              new FuturesOptionPriceStepConfig(0.02, "0.0025", "0.005"), NumberPriceFormatter::decimal4),
  AUSSIE(ExchangeCode.XCME, "/6A", 100_000, PriceStepFactory.bigDecimal(".00005"), PriceStepConfigUtil.FUTURE_OPTION_CURRENCY,
         NumberPriceFormatter::decimal5),
  /**
   * With one step config and one formatter, the five-argument constructor applies both to options
   * as well as to the future.
   */
  POUND(ExchangeCode.XCME, "/6B", 62_500, PriceStepFactory.ones(".0001"), NumberPriceFormatter::decimal4),
  CANADIAN(ExchangeCode.XCME, "/6C", 100_000, PriceStepFactory.bigDecimal(".00005"), PriceStepConfigUtil.FUTURE_OPTION_CURRENCY,
           NumberPriceFormatter::decimal5),
  EURO(ExchangeCode.XCME, "/6E", 125_000, PriceStepFactory.bigDecimal(".00005"), PriceStepConfigUtil.FUTURE_OPTION_CURRENCY,
       NumberPriceFormatter::decimal5),
  YEN(ExchangeCode.XCME, "/6J", 12_500_000, PriceStepFactory.bigDecimal("0.0000005"),
      new FuturesOptionPriceStepConfig(5e-6, "0.0000005", ".000001"), NumberPriceFormatter::decimal7),
  PESO(ExchangeCode.XCME, "/6M", 500_000, PriceStepFactory.ones(".00001"), NumberPriceFormatter::decimal5),
  MICRO_AUSSIE(ExchangeCode.XCME, "/M6A", 10_000, PriceStepFactory.ones(".0001"), PriceStepConfigUtil.FUTURE_OPTION_CURRENCY,
               NumberPriceFormatter::decimal4),
  MICRO_POUND(ExchangeCode.XCME, "/M6B", 6_250, PriceStepFactory.ones(".0001"), NumberPriceFormatter::decimal4),
  MICRO_EURO(ExchangeCode.XCME, "/M6E", 12_500, PriceStepFactory.ones(".00001"), PriceStepConfigUtil.FUTURE_OPTION_CURRENCY,
             NumberPriceFormatter::decimal5),
  MICRO_YEN(ExchangeCode.XCME, "/MJY", 1_250_000, PriceStepFactory.ones(".000001"), NumberPriceFormatter::decimal7),
  MICRO_CANADIAN(ExchangeCode.XCME, "/MCD", 10_000, PriceStepFactory.ones(".0001"), NumberPriceFormatter::decimal4),

  /**
   * Grains use NumberPriceFormatter::dollar for the future but NumberPriceFormatter::decimal3 for
   * options, hence the Quantity-based seven-argument form.
   */
  CORN(ExchangeCode.XCBT, "/ZC", Quantity.from(50), PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_GRAINS,
       NumberPriceFormatter::dollar, NumberPriceFormatter::decimal3),
  SOY(ExchangeCode.XCBT, "/ZS", Quantity.from(50), PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_GRAINS, NumberPriceFormatter::dollar,
      NumberPriceFormatter::decimal3),
  WHEAT(ExchangeCode.XCBT, "/ZW", Quantity.from(50), PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_GRAINS,
        NumberPriceFormatter::dollar, NumberPriceFormatter::decimal3),
  HOGS(ExchangeCode.XCBT, "/HE", 400, PriceStepFactory.bigDecimal(".025"), NumberPriceFormatter::decimal3),
  /**
   * The mini grains take a shared step config from PriceStepConfigUtil rather than one built by
   * PriceStepFactory; either way it serves futures and options alike.
   */
  MINI_SOY(ExchangeCode.XCBT, "/XK", 10, PriceStepConfigUtil.FUTURE_MINI_GRAINS, NumberPriceFormatter::decimal3),
  MINI_CORN(ExchangeCode.XCBT, "/XC", 10, PriceStepConfigUtil.FUTURE_MINI_GRAINS, NumberPriceFormatter::decimal3),
  MINI_WHEAT(ExchangeCode.XCBT, "/XW", 10, PriceStepConfigUtil.FUTURE_MINI_GRAINS, NumberPriceFormatter::decimal3),

  CRUDE_OIL(ExchangeCode.XNYM, "/CL", 1_000, PriceStepFactory.ones(".01"), NumberPriceFormatter::dollar),
  NATURAL_GAS(ExchangeCode.XNYM, "/NG", 10_000, PriceStepFactory.ones(".001"), NumberPriceFormatter::decimal3),
  MINI_CRUDE_OIL(ExchangeCode.XNYM, "/QM", 500, PriceStepFactory.bigDecimal(".025"), NumberPriceFormatter::decimal3),
  MINI_NATURAL_GAS(ExchangeCode.XNYM, "/QG", 2_500, PriceStepFactory.bigDecimal(".005"), NumberPriceFormatter::decimal3),

  GOLD(ExchangeCode.XCEC, "/GC", 100, PriceStepFactory.ones(".1"), NumberPriceFormatter::dollar),
  SILVER(ExchangeCode.XCEC, "/SI", 5_000, PriceStepFactory.bigDecimal(".005"), PriceStepConfigUtil.FUTURE_OPTION_SILVER,
         NumberPriceFormatter::decimal3),
  COPPER(ExchangeCode.XCEC, "/HG", 25_000, PriceStepFactory.bigDecimal(".0005"), NumberPriceFormatter::decimal4),
  MICRO_GOLD(ExchangeCode.XCEC, "/MGC", 10, PriceStepFactory.ones(".1"), NumberPriceFormatter::dollar),
  MICRO_SILVER(ExchangeCode.XCEC, "/SIL", 1_000, PriceStepFactory.bigDecimal(".005"), NumberPriceFormatter::decimal3),

  ES(ExchangeCode.XCME, "/ES", 50, PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_EQUITY_INDEX,
     NumberPriceFormatter::dollar),
  NQ(ExchangeCode.XCME, "/NQ", 20, PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_EQUITY_INDEX,
     NumberPriceFormatter::dollar),
  YM(ExchangeCode.XCBT, "/YM", 5, PriceStepFactory.bigDecimal("1.0"), NumberPriceFormatter::integer),
  RTY(ExchangeCode.XCME, "/RTY", 50, PriceStepFactory.ones("0.1"), new FuturesOptionPriceStepConfig(5.0, "0.05", "0.1"),
      NumberPriceFormatter::dollar),

  VX(FuturesRoot.ExchangeCode.XCBF, "/VX", 1000, PriceStepFactory.bigDecimal("0.05"), NumberPriceFormatter::dollar),
  VXM(FuturesRoot.ExchangeCode.XCBF, "/VXM", 100, PriceStepFactory.bigDecimal("0.05"), NumberPriceFormatter::dollar),

  MICRO_ES(ExchangeCode.XCME, "/MES", 5, PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_EQUITY_INDEX,
           NumberPriceFormatter::dollar),
  MICRO_NQ(ExchangeCode.XCME, "/MNQ", 2, PriceStepFactory.QUARTERS, PriceStepConfigUtil.FUTURE_OPTION_EQUITY_INDEX,
           NumberPriceFormatter::dollar),
  /**
   * A fractional multiplier such as 0.5 cannot go through the long overloads, so it is built with
   * Quantity.from(String) and uses the Quantity overload.
   */
  MICRO_YM(ExchangeCode.XCBT, "/MYM", Quantity.from("0.5"), PriceStepFactory.bigDecimal("1.0"), NumberPriceFormatter::integer),
  MICRO_2K(ExchangeCode.XCME, "/M2K", 5, PriceStepFactory.ones("0.1"), NumberPriceFormatter::dollar),
  BTC(ExchangeCode.XCME, "/BTC", 5, PriceStepFactory.bigDecimal("5.0"), NumberPriceFormatter::integer),
  MICRO_BTC(ExchangeCode.XCME, "/MBT", Quantity.from("0.1"), PriceStepFactory.bigDecimal("5.0"), NumberPriceFormatter::integer),

  /**
   * The lone semicolon ends the constant list; the trailing comma before it lets new roots be
   * appended without editing the previous line.
   */
  ;

  /**
   * EnumSet iterates in declaration order, so this set yields CORN, SOY, WHEAT whatever order of()
   * receives; the wrapper rejects mutation.
   */
  public static final Set<FuturesRoot> GRAINS = Collections.unmodifiableSet(EnumSet.of(CORN, WHEAT, SOY));

  /**
   * An enum with the single constant $ serves only as a holder for String constants, so exchange
   * codes are stored as plain strings rather than as enum values.
   */
  @Deprecated
  public enum ExchangeCode {
    $;
    /**
     * Chicago Mercantile Exchange
     */
    public static final String XCME = "XCME";
    /**
     * Chicago Board of Trade
     */
    public static final String XCBT = "XCBT";
    /**
     * Commodity Exchange Inc.
     */
    public static final String XCEC = "XCEC";
    /**
     * New York Mercantile Exchange
     */
    public static final String XNYM = "XNYM";
    /**
     * Cboe Futures Exchange
     */
    public static final String XCBF = "XCBF";
    /**
     * Small Exchange
     */
    public static final String SMFE = "SMFE";
  }

  /**
   * Collects each constant's root string; a duplicate root would collapse silently, since a
   * HashSet keeps one copy.
   */
  private static Set<String> createRoots() {
    FuturesRoot[] values = FuturesRoot.values();
    Set<String> tempStrings = new HashSet<>(values.length);
    for (FuturesRoot futuresRoot : values) {
      tempStrings.add(futuresRoot.getRoot());
    }
    return Collections.unmodifiableSet(tempStrings);
  }

  /**
   * Maps each root string to its constant; if two constants shared a root, the later one in
   * declaration order would overwrite the earlier.
   */
  private static Map<String, FuturesRoot> createMap() {
    FuturesRoot[] values = FuturesRoot.values();
    Map<String, FuturesRoot> tempStrings = new HashMap<>(values.length);
    for (FuturesRoot futuresRoot : values) {
      tempStrings.put(futuresRoot.getRoot(), futuresRoot);
    }
    return Collections.unmodifiableMap(tempStrings);
  }

  /**
   * An enum's static fields initialise after its constants, so values() already returns the full
   * list here; for the same reason, the constructors must not read rootSet or stringMap, which are
   * still null while the constants are being built.
   */
  private static final Set<String> rootSet = createRoots();
  private static final Map<String, FuturesRoot> stringMap = createMap();

  /**
   * Matches the underlying's root symbol exactly against the stored roots, which all begin with a
   * slash, so a bare "ZB" is not found; if getUnderlyingSecurity returns null, the chained call
   * throws NullPointerException.
   */
  public static boolean contains(Security security) {
    return rootSet.contains(security.getUnderlyingSecurity().getRootSymbol());
  }

  /**
   * Uses the same key as contains, so it returns a constant exactly when contains is true, and
   * null otherwise.
   */
  public static FuturesRoot get(Security security) {
    return stringMap.get(security.getUnderlyingSecurity().getRootSymbol());
  }

  private final String exchangeCode;
  private final String root;
  /**
   * A single root-only FuturesSecurity per constant, created in the constructor and handed to
   * every caller of getSecurity.
   */
  private final FuturesSecurity security;
  private final Quantity notionalMultiplier;
  private final PriceStepConfig underlyingPriceStepConfig;
  private final PriceStepConfig optionPriceStepConfig;
  /**
   * Held as suppliers and invoked only in toFuturesContract, so a formatter is obtained on each
   * conversion rather than during enum initialisation.
   */
  private final Supplier<PriceFormatter> underlyingPriceFormatter;
  private final Supplier<PriceFormatter> optionPriceFormatter;

  /**
   * The long overloads wrap the multiplier with Quantity.from; the one-config forms pass it twice,
   * so GOLD gets PriceStepFactory.ones(".1") for both future and option.
   */
  FuturesRoot(String exchangeCode, String root, long notionalMultiplier, PriceStepConfig priceStepConfig,
              Supplier<PriceFormatter> priceFormatter) {
    this(exchangeCode, root, Quantity.from(notionalMultiplier), priceStepConfig, priceStepConfig, priceFormatter, priceFormatter);
  }

  FuturesRoot(String exchangeCode, String root, Quantity notionalMultiplier, PriceStepConfig priceStepConfig,
              Supplier<PriceFormatter> priceFormatter) {
    this(exchangeCode, root, notionalMultiplier, priceStepConfig, priceStepConfig, priceFormatter, priceFormatter);
  }

  FuturesRoot(String exchangeCode, String root, long notionalMultiplier, PriceStepConfig underlyingPriceStepConfig,
              PriceStepConfig optionPriceStepConfig, Supplier<PriceFormatter> priceFormatter) {
    this(exchangeCode, root, Quantity.from(notionalMultiplier), underlyingPriceStepConfig, optionPriceStepConfig, priceFormatter,
         priceFormatter);
  }

  FuturesRoot(String exchangeCode, String root, Quantity notionalMultiplier, PriceStepConfig underlyingPriceStepConfig,
              PriceStepConfig optionPriceStepConfig, Supplier<PriceFormatter> underlyingPriceFormatter,
              Supplier<PriceFormatter> optionPriceFormatter) {
    this.exchangeCode = exchangeCode;
    this.root = root;
    this.security = FuturesSecurity.rootOnly(root);
    this.notionalMultiplier = notionalMultiplier;
    this.underlyingPriceStepConfig = underlyingPriceStepConfig;
    // A null option step config falls back to the underlying one, keeping getOptionPriceStepConfig
    // non-null whenever the underlying config is non-null.
    this.optionPriceStepConfig = null == optionPriceStepConfig ? underlyingPriceStepConfig : optionPriceStepConfig;
    this.underlyingPriceFormatter = underlyingPriceFormatter;
    this.optionPriceFormatter = optionPriceFormatter;
  }

  public String getExchangeCode() {
    return exchangeCode;
  }

  public String getRoot() {
    return root;
  }

  public Security getSecurity() {
    return security;
  }

  /**
   * Prints the root symbol, e.g. "/ES", so string concatenation shows the symbol while name()
   * still returns the constant name ES.
   */
  @Override
  public String toString() {
    return root;
  }

  public Quantity getNotionalMultiplier() {
    return notionalMultiplier;
  }

  public PriceStepConfig getUnderlyingPriceStepConfig() {
    return underlyingPriceStepConfig;
  }

  public PriceStepConfig getOptionPriceStepConfig() {
    return optionPriceStepConfig;
  }

  public Supplier<PriceFormatter> getUnderlyingPriceFormatter() {
    return underlyingPriceFormatter;
  }

  public Supplier<PriceFormatter> getOptionPriceFormatter() {
    return optionPriceFormatter;
  }

  /**
   * Strips one leading slash for the symbol argument, e.g. "/ZB" becomes "ZB", and passes the
   * underlying step as String.valueOf(getStep()). The remaining numeric fields get -1, reference
   * fields get null or empty collections and flags get false. Each call builds a new contract and
   * invokes both formatter suppliers again.
   */
  public FuturesContract toFuturesContract() {
    return new FuturesContract(security, root.startsWith("/") ? root.substring(1) : root, -1, String.valueOf(underlyingPriceStepConfig.getStep()),
                               notionalMultiplier, -1d, -1, -1, null, null, null, false,
                               false, null, exchangeCode, Collections.emptyList(), Collections.emptyMap(), false,
                               underlyingPriceStepConfig, optionPriceStepConfig, underlyingPriceFormatter.get(),
                               optionPriceFormatter.get(), false);
  }

}
