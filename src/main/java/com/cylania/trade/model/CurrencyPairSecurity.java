/*
 * Models a currency pair that is known by two symbols: a short form and a feed form ending in
 * ":IGUS". A shared static map stores each registered security under both symbols, so lookup finds
 * it by either one.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.dx.model.DxSymbol;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import tasty.common.util.StringUtil;

public class CurrencyPairSecurity extends Security implements DxSymbol {
  /**
   * Shared by all instances; registering another security under an existing key replaces the
   * earlier entry.
   */
  private static final Map<String, CurrencyPairSecurity> SYMBOL_MAP = new HashMap<>();

  public static void register(Collection<CurrencyPairSecurity> securities) {
    for (CurrencyPairSecurity security: securities) {
      register(security);
    }
  }

  public static void register(@Nullable CurrencyPairSecurity security) {
    if (null == security) {
      return;
    }
    // Two entries point at the same instance, one for each symbol form.
    SYMBOL_MAP.put(security.getDxSymbol(), security);
    SYMBOL_MAP.put(security.getSymbol(), security); // `security.getSymbol()` should return short-form symbol
  }

  @NonNull public static Optional<CurrencyPairSecurity> lookup(String symbol) {
    // Empty input returns empty without searching the map.
    if (StringUtil.isEmpty(symbol)) {
      return Optional.empty();
    }
    return Optional.ofNullable(SYMBOL_MAP.get(symbol));
  }

  public static CurrencyPairSecurity toSecurity(String symbol, String description) {
    // Either form gives the same pair: "EUR/USD:IGUS" becomes symbol "EUR/USD" with dxSymbol
    // "EUR/USD:IGUS", and "EUR/USD" gets the suffix appended.
    if (symbol.endsWith(":IGUS")) {
      return new CurrencyPairSecurity(symbol.substring(0, symbol.length() - ":IGUS".length()), description, symbol);
    } else {
      return new CurrencyPairSecurity(symbol, description, symbol + ":IGUS");
    }
  }

  @NonNull private final String dxSymbol;

  public CurrencyPairSecurity(@NonNull String symbol,
                              String description,
                              @NonNull String dxSymbol)
  {
    super(
        symbol,
        AssetType.CURRENCY_PAIR,
        null,
        description,
        null, 0, null, null,
        Double.NaN,
        symbol, // same as `symbol`, assumed short-form
        false
    );
    // This check runs only after the superclass constructor has completed.
    if (StringUtil.isEmpty(dxSymbol)) throw new IllegalArgumentException("dxSymbol cannot be null or empty string");
    this.dxSymbol = dxSymbol;
  }

  @Override
  public String getDxSymbol() {
    return dxSymbol;
  }
}
