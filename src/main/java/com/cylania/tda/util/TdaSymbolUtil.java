/*
 * Converts between TDA symbol strings and Security objects in both directions and serves as a
 * SecurityParser through INSTANCE. Parsing tries the underscore option form, then the older option
 * form, then "/" futures, "$" indexes, known index names and finally stocks. The reverse path
 * builds underscore option symbols or maps index names to their TDA form. Both directions share a
 * static BiMap of normalized index names to TDA symbols, filled once in the static initializer.
 */
package com.cylania.tda.util;

import com.cylania.dx.util.FuturesOptionSymbolUtil;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.ExpirationCodeUtil;
import com.cylania.trade.util.ExpirationDateFormat;
import com.cylania.trade.util.FuturesContractSymbolUtil;
import com.cylania.trade.util.OptionSymbolUtil;
import com.cylania.trade.util.SecurityParser;
import com.cylania.trade.util.SecurityUtil;
import com.cylania.util.BiMap;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tasty.common.util.StringUtil;

public final class TdaSymbolUtil implements SecurityParser {

  /**
   * INSTANCE is handed to OptionSymbolUtil as the SecurityParser when option symbols are parsed.
   */
  public static final TdaSymbolUtil INSTANCE = new TdaSymbolUtil();

  private TdaSymbolUtil() {}

  /**
   * Groups: root letters, optional digit, three two-digit groups, one call/put character and the
   * strike; e.g. ABC_112233C45.5 gives ABC, empty, 11, 22, 33, C, 45.5.
   */
  public static final Pattern NEW_OPTION_SYMBOL = Pattern.compile("^([A-Z]+)(\\d?)_(\\d{2})(\\d{2})(\\d{2})(\\w)([0-9.]+)$");

  /**
   * Same groups without the underscore; they are read as YYMMDD rather than MMDDYY, and the
   * underscore form is tried first.
   */
  public static final Pattern OLD_OPTION_SYMBOL = Pattern.compile("^([A-Z]+)(\\d?)(\\d{2})(\\d{2})(\\d{2})(\\w)([0-9.]+)$");

  public static Security toSecurity(String symbol) {
    // Returns null whenever StringUtil.isPresent rejects the symbol, unlike the three-argument
    // overload, which throws on null.
    if (!StringUtil.isPresent(symbol)) return null;
    String rawSymbol = symbol;
    // Normalizing drops the "$" prefix, so rawSymbol is kept for the index check below; e.g.
    // "$SPX.X" becomes "SPX" through the map.
    symbol = toNormalizedSymbol(symbol);

    Matcher matcher = NEW_OPTION_SYMBOL.matcher(symbol);
    if (matcher.find()) {
      return OptionSymbolUtil.createOptionSecurityFromMatcher(matcher, ExpirationDateFormat.MMDDYY, ExpirationCodeUtil.MMDDYY, INSTANCE);
    }
    matcher = OLD_OPTION_SYMBOL.matcher(symbol);
    if (matcher.find()) {
      return OptionSymbolUtil.createOptionSecurityFromMatcher(matcher, ExpirationDateFormat.YYMMDD, ExpirationCodeUtil.YYMMDD, INSTANCE);
    }

    if (symbol.startsWith("/")) {
      // A three-character symbol such as "/ES" is taken as a bare futures root; longer ones go to
      // the contract parser.
      if (3 == symbol.length()) {
        return Security.underlying(symbol, AssetType.FUTURES);
      } else {
        return FuturesContractSymbolUtil.toSecurity(symbol);
      }
    } else if (rawSymbol.startsWith("$")) {
      return Security.underlying(toNormalizedSymbol(rawSymbol), AssetType.INDEX);
    }

    // Catches index names given without "$", such as "SPX", so they become INDEX rather than
    // stock.
    if (NORMALIZED_TO_TDA_INDEX_SYMBOLS.containsKey(symbol)) {
      return Security.underlying(toNormalizedSymbol(symbol), AssetType.INDEX);
    }

    return Security.stock(symbol);
  }

  public static Security toSecurity(String symbol, AssetType assetType) {
    return toSecurity(symbol, assetType, symbol);
  }

  public static Security toSecurity(String symbol, AssetType assetType, String description) {
    if (null == symbol) throw new IllegalArgumentException("Symbol required");

    if (AssetType.OPTION == assetType) {
      if (symbol.startsWith("/")) {
        // Futures option symbols are parsed against the current time, so the result can depend on
        // when this runs.
        return FuturesOptionSymbolUtil.toSecurity(symbol, new Date());
      }
      return toSecurity(symbol);
    } else if (AssetType.FUTURES_OPTION == assetType) {
      return FuturesOptionSymbolUtil.toSecurity(symbol, new Date());
    }

    // Index checks come before the general case, so a known index symbol becomes INDEX whatever
    // assetType the caller passed.
    if (NORMALIZED_TO_TDA_INDEX_SYMBOLS.containsKey(symbol)) {
      return Security.underlying(toNormalizedSymbol(symbol), AssetType.INDEX, description);
    } else if (SecurityUtil.isIndexSymbol(symbol)) {
      return Security.underlying(symbol, AssetType.INDEX, description);
    }

    // Any other symbol keeps the caller's assetType.
    Security security = Security.underlying(toNormalizedSymbol(symbol), assetType, description);
    return security;
  }

  static String toOptionSymbol(Security security) {
    if (null == security) return null;
    if (!security.getAssetType().isOption()) {
      return security.getSymbol();
    }

    // Builds root, chain code, "_", MMDDYY expiration, call/put code and strike, the form matched
    // by NEW_OPTION_SYMBOL.
    StringBuilder sb = new StringBuilder()
        .append(security.getRootSymbol())
        .append(security.getOptionChainType().getShortCode())
        .append("_");
    ExpirationDateFormat.MMDDYY.format(sb, security.getExpirationDate())
        .append(security.getCallOrPut().getShortCode());

    OptionSymbolUtil.appendEquityStrikePrice(sb, security);
    return sb.toString();
  }

  /**
   * Keys are normalized names and values TDA symbols; lookups run both ways, and "DJI" maps to
   * "$DJI" with no ".X" suffix.
   */
  private static final BiMap<String, String> NORMALIZED_TO_TDA_INDEX_SYMBOLS = new BiMap<>();

  static {
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("SPX", "$SPX.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("SPXPM", "$SPXPM.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("VIX", "$VIX.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("MNX", "$MNX.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("OEX", "$OEX.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("DJX", "$DJX.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("DJI", "$DJI");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("RUT", "$RUT.X");
    NORMALIZED_TO_TDA_INDEX_SYMBOLS.put("NDX", "$NDX.X");
  }

  public static String toTdaUnderlyingSymbol(String normalizedSymbol) {
    // A "$" input without ".X" is suffixed before the lookup, e.g. "$RUT" becomes "$RUT.X";
    // unmapped symbols are returned as they are.
    if (normalizedSymbol.startsWith("$") && !normalizedSymbol.endsWith(".X")) {
      normalizedSymbol += ".X";
    }
    String tdaSymbol = NORMALIZED_TO_TDA_INDEX_SYMBOLS.getValueFor(normalizedSymbol);
    if (tdaSymbol != null) {
      return tdaSymbol;
    }

    return normalizedSymbol;
  }

  static String toNormalizedSymbol(String tdaSymbol) {

    // Reverse lookup by TDA value, e.g. "$DJI" gives "DJI"; unmapped "$" symbols lose only the
    // prefix before the general normalization.
    String normalizedSymbol = NORMALIZED_TO_TDA_INDEX_SYMBOLS.getKeyFor(tdaSymbol);
    if (normalizedSymbol != null) {
      return normalizedSymbol;
    } else if (tdaSymbol.startsWith("$")) {
      tdaSymbol = tdaSymbol.substring(1);
    }

    normalizedSymbol = OptionSymbolUtil.toNormalizedUnderlyingSymbol(tdaSymbol);
    return normalizedSymbol;
  }

  public static String toSymbol(Security security) {
    if (security.getAssetType().isOption()) {
      return toOptionSymbol(security);
    }
    return toTdaUnderlyingSymbol(security.getSymbol());
  }

  public static Collection<String> toSymbols(Collection<Security> securities) {
    // The LinkedHashSet keeps input order and drops duplicates, so two securities with the same
    // TDA symbol yield one entry.
    Set<String> symbols = new LinkedHashSet<>(securities.size());
    for (Security security : securities) {
      String symbol = toSymbol(security);
      symbols.add(symbol);
    }
    return symbols;
  }

  public static Collection<Security> toSecurities(Collection<String> symbols) {
    // Duplicates collapse here too, and every blank symbol adds the same single null entry.
    Set<Security> securities = new LinkedHashSet<>(symbols.size());
    for (String symbol : symbols) {
      Security security = toSecurity(symbol);
      securities.add(security);
    }
    return securities;
  }

  @Override
  public Security parse(String symbol) {
    return toSecurity(symbol);
  }

  @Override
  public Security parse(String symbol, AssetType assetType) {
    return toSecurity(symbol, assetType, symbol);
  }

  @Override
  public Security parse(String symbol, AssetType assetType, String description) {
    return toSecurity(symbol, assetType, description);
  }

  @Override
  public String translate(Security security) {
    return toSymbol(security);
  }
}
