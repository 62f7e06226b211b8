/*
 * Converts between feed symbol strings and Security objects in both directions, and builds the
 * feed's pairs and spread equation strings. toSecurity tries the parsers in a fixed order: the
 * option pattern, a Smalls index, a "/" futures prefix, crypto, and then index or stock. toSymbol
 * switches on asset type and hands options, futures options and futures to their own builders,
 * which add a ":" exchange suffix when a FuturesContract lookup succeeds. The IVR helpers add or
 * strip a ".IVR" suffix. The equation methods delegate to PairsTradingUtil, passing the shared
 * INSTANCE as the SecurityParser.
 */
package com.cylania.dx.util;

import com.cylania.boule.BouleObject;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.ComplexOrder;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesOptionSecurity;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SmallsExchangeSecurity;
import com.cylania.trade.util.CryptoSymbolUtil;
import com.cylania.trade.util.ExpirationCodeUtil;
import com.cylania.trade.util.ExpirationDateFormat;
import com.cylania.trade.util.FuturesContractSymbolUtil;
import com.cylania.trade.util.OptionSymbolUtil;
import com.cylania.trade.util.PairsTradingUtil;
import com.cylania.trade.util.SecurityParser;
import com.cylania.trade.util.SecurityUtil;
import com.cylania.trade.util.SmallsExchangeSymbolUtil;
import com.cylania.util.DateHelper;
import com.cylania.util.StringBuilderUtil;
import com.tastyworks.optiontheoretical.util.Precision;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;
import tasty.common.util.StringUtil;

/**
 * Translate between DX symbols and Securities
 *
 * @see SecurityParser
 */
public final class DXSymbolUtil implements SecurityParser {
  /**
   * Stateless singleton; the equation methods pass it to PairsTradingUtil so that each leg is
   * translated through toSymbol.
   */
  public static final DXSymbolUtil INSTANCE;

  /**
   * Groups: root letters, an optional single digit, two-digit year, month and day, one call/put
   * character, and the rest as strike; toOptionSymbol writes the same layout.
   */
  public static final Pattern OPTION_SYMBOL;
  /**
   * Group 1 is a word-character root ending in a futures month letter; group 2 is a one- or
   * two-digit year that appendTwoDigitYear widens.
   */
  public static final Pattern FUTURE_OPTION_ROOT_SYMBOL;

  public static final String EQUATION_PREFIX = "=";
  public static final String MULTIPLY_OPERATOR = "*";
  public static final String NASDAQ_COMPOSITE_INDEX = "$COMP";
  public static final String NASDAQ_COMPOSITE_INDEX_DX_SYMBOL = "COMP:GIDS";
  private static final String IVR_SUFFIX = ".IVR";

  static {
    INSTANCE = new DXSymbolUtil();
    OPTION_SYMBOL = Pattern.compile("^\\.([A-Z]+)(\\d?)(\\d{2})(\\d{2})(\\d{2})(\\w)(.+)$");
    FUTURE_OPTION_ROOT_SYMBOL = Pattern.compile("^(\\w+[" + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d{1,2})$");
  }

  /**
   * Private so that INSTANCE stays the only instance.
   */
  private DXSymbolUtil() {
  }

  private static String cleanSymbol(String symbol) {
    if (null == symbol) {
      return null;
    }
    // Only "$"-prefixed symbols are rewritten: every "$" and every ".X" is removed, so "$ABC.X"
    // becomes "ABC".
    if (symbol.startsWith("$")) {
      return symbol.replace("$", "").replace(".X", "");
    }
    return symbol;
  }

  public static Security toSecurity(String symbol) {
    // Uses the present time as the reference date for resolving futures contract years.
    return toSecurity(symbol, new Date());
  }

  public static Security toSecurity(String symbol, Date currentDate) {
    // Null, empty or blank input yields null rather than a Security.
    if (!StringUtil.isPresent(symbol)) {
      return null;
    }

    // The option pattern is tried first, so any "."-prefixed string that fits it is parsed as an
    // option and no later rule is tried.
    final Matcher matcher = OPTION_SYMBOL.matcher(symbol);
    if (matcher.find()) {
      return OptionSymbolUtil.createOptionSecurityFromMatcher(matcher, ExpirationDateFormat.YYMMDD, ExpirationCodeUtil.YYMMDD, INSTANCE);
    }

    if (SmallsExchangeSymbolUtil.isIndex(symbol)) {
      return SmallsExchangeSymbolUtil.parseIndex(symbol);
    }

    // Any "/"-prefixed string that is not a Smalls index is treated as a futures contract, using
    // currentDate to place its year.
    if (symbol.startsWith("/")) {
      return FuturesContractSymbolUtil.toSecurity(symbol, currentDate);
    }

    if (CryptoSymbolUtil.matchesCrypto(symbol)) {
      return CryptoSymbolUtil.toSecurity(symbol);
    }

    // The fallback path normalizes the underlying symbol; anything not recognised as an index
    // becomes a stock.
    final String clean = OptionSymbolUtil.toNormalizedUnderlyingSymbol(cleanSymbol(symbol));
    if (SecurityUtil.isIndexSymbol(clean)) {
      return Security.underlying(clean, AssetType.INDEX);
    }

    return Security.stock(clean);
  }

  static String toOptionSymbol(final Security security) {
    if (null == security) {
      return null;
    }

    // Non-option securities pass through as their plain symbol.
    if (!security.getAssetType().isOption()) {
      return security.getSymbol();
    }

    // Written as ".", root, chain-type short code, YYMMDD expiration, call/put code and equity
    // strike, which mirrors OPTION_SYMBOL so the result parses back through toSecurity.
    final StringBuilder sb = new StringBuilder()
      .append(".").append(security.getRootSymbol())
      .append(security.getOptionChainType().getShortCode());

    ExpirationDateFormat.YYMMDD.format(sb, security.getExpirationDate())
                               .append(security.getCallOrPut().getShortCode());

    OptionSymbolUtil.appendEquityStrikePrice(sb, security);
    return sb.toString();
  }

  public static String toFuturesOptionSymbol(final FuturesOptionSecurity security) {
    final String optionRootSymbol = security.getOptionRootSymbol();
    double strike = security.getStrikePrice();
    // Strikes on roots starting with "OZT" are floored to two decimals, so 110.125 is written as
    // 110.12.
    if (optionRootSymbol.startsWith("OZT")) {
      strike = Precision.round(strike, 2, RoundingMode.FLOOR);
    }

    final String callOrPut = security.getCallOrPut().getShortCode();

    final FuturesContract contract = FuturesContract.lookupContract(security);
    // Every futures option symbol starts with "./"; the capacity of 18 is only an initial size.
    StringBuilder sb = new StringBuilder(18).append("./");
    if (null != contract && FuturesContract.ExchangeCode.SMFE == contract.getExchangeCode()) {
      // SMFE layout: the option root minus its expiration code, then the underlying's two-digit
      // year, the first expiration-code character, the full expiration year, two-digit month and
      // day, call/put, and strike.
      sb.append(optionRootSymbol, 0, optionRootSymbol.length() - security.getOptionExpirationCode().length());
      //underlying year
      StringBuilderUtil.append2Digit(sb, DateHelper.withDate(security.getUnderlyingSecurity().getExpirationDate()).getYearOfCentury());
      sb.append(security.getOptionExpirationCode(), 0, 1);

      DateHelper expDate = DateHelper.withDate(security.getExpirationDate());
      sb.append(expDate.getYear());
      StringBuilderUtil.append2Digit(sb, expDate.getMonth());
      StringBuilderUtil.append2Digit(sb, expDate.getDayOfMonth());
      sb.append(callOrPut);
      removeTrailingZeros(sb, strike);

      //whole strikes keep a trailing ".0"
      if (!NumberUtil.isFractional(strike)) {
        sb.append(".0");
      }
    } else {
      final Matcher matcher = FUTURE_OPTION_ROOT_SYMBOL.matcher(optionRootSymbol);
      // When the root ends in a month letter and year digits, the year is widened to two digits;
      // otherwise the root is copied unchanged.
      if (matcher.find()) {
        sb.append(matcher.group(1));
        appendTwoDigitYear(sb, matcher.group(2), security.getExpirationDate());

      } else {
        sb.append(optionRootSymbol);
      }

      // Event contracts add the two-digit expiration day between the root and the call/put code.
      if (null != contract && contract.isEventContract()) {
        //event contracts also carry the expiration day
        DateHelper expDate = DateHelper.withDate(security.getExpirationDate());
        StringBuilderUtil.append2Digit(sb, expDate.getDayOfMonth());
      }

      sb.append(callOrPut);
      removeTrailingZeros(sb, strike);
    }

    // The exchange suffix is added in both branches, but only when the contract lookup found a
    // contract.
    if (null != contract) {
      sb.append(":").append(contract.getStreamerExchangeCode());
    }
    return sb.toString();
  }

  private static void appendTwoDigitYear(StringBuilder sb, String yearCode, Date expiration) {
    // Two-digit codes are copied as they are.
    if (yearCode.length() > 1) {
      sb.append(yearCode);
    } else {
      final int year = DateHelper.withDate(expiration).getYear();
      // Before 2019 a single digit is placed in the 2010s, so code "8" becomes "18".
      if (year < 2019) {
        sb.append("1").append(yearCode);
      } else {
        final int currentSingleYear = year % 10;
        // The code is placed in the expiration's decade, moving ten years ahead when it is smaller
        // than the expiration's last digit. For year 2024 and code "5": single 4, decade 20,
        // result "25". For code "3": 3 < 4, so decade 30 and result "33".
        int decade = year % 100 - currentSingleYear;

        final int parsedYearCode = Integer.parseInt(yearCode);

        if (parsedYearCode < currentSingleYear) {
          decade += 10;
        }
        sb.append(decade + parsedYearCode);
      }
    }
  }

  public static String toSymbol(final Security security) {
    if (null == security) {
      return null;
    }

    final AssetType assetType = security.getAssetType();
    switch (assetType) {
      case OPTION:
        return toOptionSymbol(security);
      case FUTURES_OPTION:
        return toFuturesOptionSymbol((FuturesOptionSecurity) security);
      case FUTURES:
        if (security instanceof FuturesSecurity) {
          return toFuturesSymbol((FuturesSecurity) security);
        }
        return security.getSymbol();
      case STOCK:
        // Stock symbols longer than eight characters get a "-stock" suffix; those of eight or
        // fewer pass through.
        if (security.getSymbol().length() > 8) {
          return security.getSymbol() + "-stock";
        }
        return security.getSymbol();
      case CRYPTO:
        return CryptoSymbolUtil.toDxCryptoSymbol(security);
      case INDICATOR:
        final String symbol = security.getSymbol();
        // This one indicator has a fixed feed symbol.
        if (NASDAQ_COMPOSITE_INDEX.equals(symbol)) {
          return NASDAQ_COMPOSITE_INDEX_DX_SYMBOL;
        }
        if (FuturesContractSymbolUtil.isContinuousContractIndicator(security)) {
          final String rootSymbol = FuturesContractSymbolUtil.extractContinuousContractIndicatorRootSymbol(security);
          // A continuous-contract indicator is resolved to its root futures contract; the cast
          // requires toSecurity to yield a FuturesSecurity for that root.
          final FuturesSecurity rootSecurity = (FuturesSecurity) toSecurity(rootSymbol);
          return toFuturesSymbol(rootSecurity);
        }
        return symbol;
      default:
        return security.getSymbol();
    }
  }

  public static String toFuturesSymbol(final FuturesSecurity security) {
    // Smalls securities take their own path and always end in ":SMFE", with the bare root when no
    // month code is set.
    if (security instanceof SmallsExchangeSecurity) {
      SmallsExchangeSecurity smallsSecurity = (SmallsExchangeSecurity) security;
      if (smallsSecurity.getMonthCode() == null) {
        return smallsSecurity.getRootSymbol() + ":" + FuturesContract.ExchangeCode.SMFE;
      }
      return SmallsExchangeSymbolUtil.toSymbol(new StringBuilder(14), smallsSecurity, true)
          .append(":").append(FuturesContract.ExchangeCode.SMFE)
          .toString();
    }

    final StringBuilder sb = new StringBuilder(12).append(security.getRootSymbol());

    final Date expirationDate = security.getExpirationDate();
    // Without an expiration date only the root is written, with no contract code.
    if (null != expirationDate) {
      FuturesContractSymbolUtil.toContractCode(security, sb);
    }

    final FuturesContract futuresContract = FuturesContract.lookupContract(security);
    if (null != futuresContract) {
      sb.append(":").append(futuresContract.getStreamerExchangeCode());
    }

    return sb.toString();
  }

  public static Collection<String> toSymbols(final Collection<Security> securities) {
    // The LinkedHashSet keeps first-seen order but removes duplicates, so the result can be
    // shorter than the input; a null security adds a single null.
    final Set<String> symbols = new LinkedHashSet<>(securities.size());
    for (final Security security : securities) {
      final String symbol = toSymbol(security);
      symbols.add(symbol);
    }
    return symbols;
  }

  public static Collection<Security> toSecurities(final Collection<String> symbols) {
    // As with toSymbols, duplicate parses are removed and the input order is kept.
    final Set<Security> securities = new LinkedHashSet<>(symbols.size());
    for (final String symbol : symbols) {
      final Security security = toSecurity(symbol);
      securities.add(security);
    }
    return securities;
  }

  public static StringBuilder removeTrailingZeros(StringBuilder sb, double number) {
    // Delegates to StringBuilderUtil with a maximum precision of 7.
    return StringBuilderUtil.appendMaxPrecision(sb, number, false, 7);
  }

  @Override
  public Security parse(String symbol) {
    return DXSymbolUtil.toSecurity(symbol);
  }

  /**
   * The asset type is ignored, so parsing relies only on the symbol's own form.
   */
  @Override
  public Security parse(String symbol, AssetType assetType) {
    return DXSymbolUtil.toSecurity(symbol);
  }

  @Override
  public Security parse(String symbol, AssetType assetType, String description) {
    return DXSymbolUtil.toSecurity(symbol);
  }

  @Override
  public String translate(Security security) {
    return DXSymbolUtil.toSymbol(security);
  }

  public static String toIvrSymbol(Security security) {
    if (null == security) {
      return null;
    }

    String translate = DXSymbolUtil.INSTANCE.translate(security);
    // Only underlying-like securities get the ".IVR" suffix; others return their plain translated
    // symbol.
    if (!security.getAssetType().isUnderlyingLike()) {
      return translate;
    }
    return toIvrSymbol(translate);
  }

  public static String toIvrSymbol(String symbol) {
    if (null == symbol) {
      return null;
    }

    // Symbols that already end in ".IVR" are returned unchanged, so "SPY" and "SPY.IVR" both give
    // "SPY.IVR".
    if (isIvrSymbol(symbol)) {
      return symbol;
    }

    return symbol + IVR_SUFFIX;
  }

  public static List<String> toIvrSymbols(Collection<String> symbols) {
    if (null == symbols) {
      return null;
    }

    // Unlike toSymbols, this keeps duplicates and order, with one output per input.
    List<String> ivrSymbols = new ArrayList<>(symbols.size());
    for (String symbol : symbols) {
      ivrSymbols.add(toIvrSymbol(symbol));
    }
    return ivrSymbols;
  }

  public static String parseFromIvrSymbol(String symbol) {
    // Null and unsuffixed symbols are returned as given; "SPY.IVR" gives "SPY".
    if (!isIvrSymbol(symbol)) {
      return symbol;
    }
    return symbol.substring(0, symbol.length() - IVR_SUFFIX.length());
  }

  public static boolean isIvrSymbol(String symbol) {
    return (symbol != null && symbol.endsWith(IVR_SUFFIX));
  }

  /**
   * Order book sources of the feed: Nasdaq TotalView for stocks, CME Globex for futures and
   * futures options. Upper case gives every order (full depth), lower case the price levels. Other
   * asset types have none.
   */
  public static List<String> getOrderBookSources(Security security, boolean fullDepthOfMarket) {
    AssetType assetType = security.getAssetType();
    String source;
    if (assetType.isFutures() || assetType.isFuturesOption()) {
      source = "GLBX";
    } else if (assetType.isStock()) {
      source = "NTV";
    } else {
      return Collections.emptyList();
    }
    // Returns a single-element list, in upper case for full depth and lower case otherwise.
    return Collections.singletonList(fullDepthOfMarket ? source : source.toLowerCase());
  }

  /**
   * The front contract's flag decides which leg is written first.
   */
  public static String toFuturesCalendarSpreadEquation(FuturesContract frontMonthContract, FuturesContract backMonthContract) {
    return DXSymbolUtil.toFuturesCalendarSpreadEquation(
      frontMonthContract.getSecurity(),
      backMonthContract.getSecurity(),
      frontMonthContract.isBackMonthFirstCalendarSymbol()
    );
  }

  public static String toFuturesCalendarSpreadEquation(FuturesSecurity frontSecurity, FuturesSecurity backSecurity, boolean isBackMonthFirstCalendarSymbol) {
    final String frontMonthSymbol = DXSymbolUtil.toFuturesSymbol(frontSecurity);
    final String backMonthSymbol = DXSymbolUtil.toFuturesSymbol(backSecurity);
    final StringBuilder sb = new StringBuilder(EQUATION_PREFIX);
    // Builds "=" plus both futures symbols joined by "-", with the back month first when the flag
    // is set.
    if (isBackMonthFirstCalendarSymbol) {
      sb.append(backMonthSymbol);
      sb.append("-");
      sb.append(frontMonthSymbol);

    } else {
      sb.append(frontMonthSymbol);
      sb.append("-");
      sb.append(backMonthSymbol);

    }
    return sb.toString();
  }

  /**
   * The pairs and equation helpers use "=" as the prefix and "*" as the multiply operator, and
   * translate legs through INSTANCE.
   */
  public static <T extends BouleObject & Order> String toPairsEquation(ComplexOrder<T> complexOrder) {
    return PairsTradingUtil.toPairsEquation(EQUATION_PREFIX, MULTIPLY_OPERATOR, DXSymbolUtil.INSTANCE, complexOrder);
  }

  public static <T extends BouleObject & Order> String toPairsEquation(ComplexOrder<T> complexOrder, Map<Security, Quantity> notionalMultipliers) {
    return PairsTradingUtil.toPairsEquation(EQUATION_PREFIX, MULTIPLY_OPERATOR, DXSymbolUtil.INSTANCE, complexOrder, notionalMultipliers);
  }

  public static String toPairsEquation(ActionSecurityEntry left, Quantity leftNotionalMultiplier, ActionSecurityEntry right, Quantity rightNotionalMultiplier) {
    return PairsTradingUtil.toPairsEquation(EQUATION_PREFIX, MULTIPLY_OPERATOR, DXSymbolUtil.INSTANCE, left, leftNotionalMultiplier, right, rightNotionalMultiplier);
  }

  public static String toEquation(Collection<? extends ActionSecurityEntry> legs) {
    // No notional multipliers are applied.
    return toEquation(legs, Collections.emptyMap());
  }

  public static String toEquation(Collection<? extends ActionSecurityEntry> legs, Map<Security, Quantity> notionalMultipliers) {
    return PairsTradingUtil.toEquation(EQUATION_PREFIX, MULTIPLY_OPERATOR, DXSymbolUtil.INSTANCE, legs, notionalMultipliers);
  }
}
