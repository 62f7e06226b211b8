/*
 * Converts symbol strings to Security objects and back, and maps instrument-type names to
 * AssetType values in both directions. parse tries its checks in a fixed order: the OCC option
 * pattern, index symbols, a leading slash for futures, the futures option prefix, crypto,
 * dollar-prefixed indicators, and short digit-free stocks; anything left becomes an UNKNOWN
 * underlying. translate goes the other way, choosing a layout from the security's class and asset
 * type. The class keeps no mutable state, and the static helpers toSecurity and parseIndicator go
 * through the shared INSTANCE.
 */
package com.cylania.trade.util;

import androidx.annotation.NonNull;

import com.cylania.text.SecurityFormatter;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesOptionSecurity;
import com.cylania.trade.model.FuturesSecurity;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SmallsExchangeSecurity;
import com.cylania.util.StringBuilderUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;

/**
 * Converts between symbol strings (OCC option symbols, futures, futures options, indicators,
 * crypto and plain stocks) and {@link Security} instances, and maps instrument-type names to
 * {@link AssetType} values and back.
 */
public final class TwSymbolUtil implements SecurityParser {

  public static final String BOND = "Bond";
  public static final String EQUITY = "Equity";
  public static final String EQUITY_OPTION = "Equity Option";
  public static final String FUTURE = "Future";
  public static final String FUTURE_OPTION = "Future Option";
  public static final String INDEX = "Index";
  public static final String WARRANT = "Warrant";
  public static final String CRYPTOCURRENCY = "Cryptocurrency";
  /**
   * Unlike the other names, none of the mapping switches below handles this one, so
   * parseAssetTypeOpt returns empty for it.
   */
  @Deprecated
  public static final String INITIAL_PUBLIC_OFFERING = "Initial Public Offering";
  public static final String EQUITY_OFFERING = "Equity Offering";

  @JsProperty
  public static final TwSymbolUtil INSTANCE = new TwSymbolUtil();

  /**
   * Group 1 is a root of one to five capitals, group 2 an optional single digit, then up to five
   * spaces, groups 3 to 5 a two-digit year, month and day, group 6 C or P, and group 7 an
   * eight-digit strike times 1000. The ^ and $ anchors make find() accept only a whole-string
   * match.
   */
  public static final Pattern OCC_SYMBOL =
     Pattern.compile("^([A-Z]{1,5})(\\d?)[ ]{0,5}(\\d{2})(\\d{2})(\\d{2})([CP])(\\d{8})$");
  /**
   * Used with matches(), so a single digit anywhere in the symbol is enough to rule out a plain
   * stock.
   */
  public static final Pattern NOT_STOCK_SYMBOL = Pattern.compile(".*\\d.*");
  public static final BigDecimal STRIKE_PRICE_FACTOR = BigDecimal.valueOf(1000);
  /**
   * Eight significant digits hold the largest eight-digit strike divided by 1000 (99999.999)
   * exactly, so HALF_EVEN never rounds a valid strike.
   */
  public static final MathContext OCC_MATH_CONTEXT = new MathContext(8, RoundingMode.HALF_EVEN);

  /**
   * Prefix of a futures option symbol.
   */
  public static final String FUTURES_OPTION_PREFIX = "./";

  /**
   * Maximum length of a symbol that can be parsed as a plain stock.
   */
  public static final int STOCK_LENGTH_LIMIT = 8;

  public static final String INDICATOR_PREFIX = "$";

  /**
   * Null passes through unchanged. When a dollar sign occurs anywhere, every "$" and every ".X" is
   * removed, so "$VIX.X" becomes "VIX"; symbols without a dollar sign are returned as they are.
   */
  public static String cleanUnderlyingSymbol(String underlyingSymbol) {
    if (null == underlyingSymbol) {
      return null;
    }
    if (underlyingSymbol.contains(INDICATOR_PREFIX)) {
      return underlyingSymbol.replace(INDICATOR_PREFIX, "").replace(".X", "");
    }
    return underlyingSymbol;
  }

  /**
   * Unlike parse, a non-matching symbol throws IllegalArgumentException instead of falling through
   * to other symbol kinds. The given expiration date is set after getOptionBuilder has applied its
   * own adjusted date, so it is the value that takes effect.
   */
  public Security parseOption(String symbol, Date expirationDate) {
    Matcher matcher = OCC_SYMBOL.matcher(symbol);
    if (!matcher.find()) {
      throw new IllegalArgumentException(
          "Invalid OCC Symbol: " + symbol);
    }
    Security.Builder builder = getOptionBuilder(matcher);
    builder.setExpirationDate(expirationDate);
    return builder.toSecurity();
  }

  @Override
  public Security parse(String symbol) {
    // Uses the current time as the reference date that futures and futures option parsing receive.
    return parse(symbol, new Date());
  }

  public Security parse(String symbol, Date now) {
    // Null or blank input yields null rather than an exception.
    if (!StringUtil.isPresent(symbol)) {
      return null;
    }
    // The OCC pattern is tried first, so a full option symbol never reaches the stock or indicator
    // checks.
    Matcher occMatcher = OCC_SYMBOL.matcher(symbol);
    if (occMatcher.find()) {
      return createOptionSecurityFromMatcher(occMatcher);
    }
    if (SmallsExchangeSymbolUtil.isIndex(symbol)) {
      return SmallsExchangeSymbolUtil.parseIndex(symbol);
    }
    // A futures option symbol starts with "./", not "/", so this branch does not catch it.
    if (symbol.startsWith("/")) {
      return FuturesContractSymbolUtil.parseFuturesContract(symbol, now);
    }
    if (symbol.startsWith(FUTURES_OPTION_PREFIX)) {
      return parseFuturesOption(symbol, now);
    }
    if (CryptoSymbolUtil.matchesCrypto(symbol)) {
      return CryptoSymbolUtil.toSecurity(symbol);
    }
    // The normalized, cleaned form is used for index and stock results, while the indicator test
    // looks at the raw symbol.
    String normalized = OptionSymbolUtil.toNormalizedUnderlyingSymbol(symbol);
    String clean = cleanUnderlyingSymbol(normalized);
    // A dollar-prefixed symbol whose cleaned form is a known index becomes an INDEX underlying;
    // any other becomes an INDICATOR through parseIndicator.
    if (isIndicator(symbol)) {
      if (SecurityUtil.isIndexSymbol(clean)) {
        return Security.underlying(clean, AssetType.INDEX);
      }
      return parseIndicator(symbol);
    }
    // "AAPL" passes both tests and becomes a stock; "AB1" contains a digit and, like any symbol
    // over eight characters, falls through to UNKNOWN.
    if (symbol.length() <= STOCK_LENGTH_LIMIT && !NOT_STOCK_SYMBOL.matcher(symbol).matches()) {
      return Security.stock(clean);
    }
    // Any other symbol is left unresolved.
    return Security.underlying(symbol, AssetType.UNKNOWN);
  }

  @Override
  public Security parse(String symbol, AssetType assetType) {
    return parse(symbol, assetType, null);
  }

  @Override
  public Security parse(String symbol, AssetType assetType, String description) {
    // A null assetType throws NullPointerException at the switch. OPTION, INDEX, STOCK and FUTURES
    // ignore the given type and rerun the symbol-based parse; description reaches only the default
    // branch.
    switch (assetType) {
      case FUTURES_OPTION:
        return parseFuturesOption(symbol, new Date());
      case OPTION:
      case INDEX:
      case STOCK:
      case FUTURES:
        return parse(symbol);
      case BOND:
      case WARRANT:
        return Security.build(symbol, assetType).toSecurity();
      case CRYPTO:
        return CryptoSymbolUtil.toSecurity(symbol);
      default:
        // Remaining types, such as INDICATOR, UNKNOWN and EQUITY_OFFERING, keep the type they were
        // given and get the symbol with dollar signs and ".X" removed.
        return Security.underlying(cleanUnderlyingSymbol(symbol), assetType, description);
    }
  }

  /**
   * Returns null for anything but futures and futures options; otherwise every slash is removed
   * from the root, so "/ES" becomes "ES".
   */
  public String extractProductCode(Security security) {
    AssetType assetType = security.getAssetType();
    if (AssetType.FUTURES != assetType && AssetType.FUTURES_OPTION != assetType) {
      return null;
    }
    String rootSymbol =  security.getRootSymbol();
    return (null != rootSymbol) ? rootSymbol.replace("/", "") : rootSymbol;
  }

  public static Security parseFuturesOption(String symbol, Date now) {
    return TwFuturesOptionSymbolUtil.toSecurity(symbol, now);
  }

  private Security createOptionSecurityFromMatcher(Matcher matcher) {
    Security.Builder builder = getOptionBuilder(matcher);
    return builder.toSecurity();
  }

  /**
   * Reads the seven OCC groups and fills a builder. The date groups give both a Date and an
   * integer expiration code, and the strike group becomes a price with three decimals.
   */
  private Security.Builder getOptionBuilder(Matcher matcher) {
    String symbol = matcher.group(0);
    String rootSymbol = matcher.group(1);
    // Group 2: optional option chain type digit.
    String optionChainTypeStr = matcher.group(2);
    // Expiration date = groups 3-5; strike price includes 8 digits for 3 decimal precision.
    String dateGrp1 = matcher.group(3);
    String dateGrp2 = matcher.group(4);
    String dateGrp3 = matcher.group(5);
    // Both the date and the integer code are derived from the same three two-digit groups.
    Date expirationDate = ExpirationDateFormat.YYMMDD.parse(dateGrp1, dateGrp2, dateGrp3);
    int expirationCode = ExpirationCodeUtil.YYMMDD.parse(dateGrp1, dateGrp2, dateGrp3);
    // Option type (C = Call, P = Put):
    String callOrPutStr = matcher.group(6);
    // Strike price * 1000:
    String strikeStr = matcher.group(7);
    // The root holds only one to five capitals, so this recursive parse cannot match the OCC
    // pattern again; it usually resolves to a stock or an index.
    Security underlyingSecurity = parse(rootSymbol);
    Security.Builder builder = Security.build(symbol, AssetType.OPTION);
    builder.setRootSymbol(rootSymbol).setAmSettled(OptionSymbolUtil.isAmSettled(rootSymbol))
        .setUnderlyingSecurity(underlyingSecurity)
        .setExpirationCode(expirationCode);
    // Group 2 may be empty when the symbol has no chain-type digit.
    OptionChainType optionChainType = OptionChainTypeUtil.parseFromTda(optionChainTypeStr);
    builder.setOptionChainType(optionChainType);
    OptionType optionType = OptionType.parse(callOrPutStr);
    builder.setCallOrPut(optionType);
    // "00450000" divided by 1000 gives 450, and setScale(3) turns it into 450.000 before it is
    // stored as a double.
    BigDecimal strikePrice = new BigDecimal(strikeStr).divide(STRIKE_PRICE_FACTOR, OCC_MATH_CONTEXT)
        .setScale(3, OCC_MATH_CONTEXT.getRoundingMode());
    builder.setStrikePrice(strikePrice.doubleValue());
    OptionSymbolUtil.adjustedExpirationDate(builder, expirationDate);
    return builder;
  }

  @Override
  @JsMethod
  public String translate(Security security) {
    if (null == security) {
      return null;
    }
    if (security instanceof FuturesOptionSecurity) {
      return translateFuturesOption((FuturesOptionSecurity) security);
    }
    if (security instanceof SmallsExchangeSecurity) {
      return cleanUnderlyingSymbol(security.getSymbol());
    }
    if (security instanceof FuturesSecurity) {
      return translateFutures((FuturesSecurity) security);
    }
    if (security.getAssetType().isOption()) {
      return translateOption(security);
    }
    if (security instanceof SmallsExchangeSecurity) {
      return SmallsExchangeSymbolUtil.toSymbol((SmallsExchangeSecurity) security, true);
    }
    if (security.getAssetType().isBond() || security.getAssetType().isWarrant()
        || security.getAssetType() == AssetType.UNKNOWN
        || security.getAssetType() == AssetType.INDICATOR) {
      // no need to translate.
      return security.getSymbol();
    }
    return cleanUnderlyingSymbol(security.getSymbol());
  }

  /**
   * A root-only security returns its symbol unchanged. XCBF and event contracts append the
   * contract code that FuturesContractSymbolUtil writes; any other contract appends the month code
   * and only the last digit of the year.
   */
  public static String translateFutures(FuturesSecurity security) {
    if (security.isRootOnly()) {
      return security.getSymbol();
    }
    FuturesContract futuresContract = FuturesContract.lookupContract(security);
    if (null != futuresContract && (FuturesContract.ExchangeCode.XCBF == futuresContract.getExchangeCode()
        || futuresContract.isEventContract())) {
      StringBuilder sb = new StringBuilder(8);
      sb.append(security.getRootSymbol());
      FuturesContractSymbolUtil.toContractCode(security, sb);
      return sb.toString();
    }
    StringBuilder sb = new StringBuilder(7);
    sb.append(security.getRootSymbol());
    sb.append(security.getMonthCode());
    sb.append(security.getYear() % 10);
    return sb.toString();
  }

  /**
   * Underlyings with a two-digit year are written as ".", underlying, space, option root, space,
   * YYYYMMDD date, C or P, and strike. Others use the same order, but the underlying and option
   * root are each padded to six characters instead of being followed by spaces.
   */
  public String translateFuturesOption(FuturesOptionSecurity security) {
    String underlyingSymbol = security.getUnderlyingSecurity().getSymbol();
    String optionRootSymbol = security.getOptionRootSymbol();
    String callOrPut = security.getCallOrPut().getShortCode();
    if (FuturesContractSymbolUtil.isTwoDigitYear(underlyingSymbol)) {
      StringBuilder sb = new StringBuilder(25).append(".").append(underlyingSymbol)
        .append(" ").append(optionRootSymbol).append(" ");
      ExpirationDateFormat.YYYYMMDD.format(sb, security.getExpirationDate()).append(callOrPut);
      SecurityFormatter.strikePrice(sb, security.getStrikePrice(), security);
      return sb.toString();
    } else {
      StringBuilder sb = new StringBuilder(25).append(".");
      StringBuilderUtil.appendFixedWidthLeftJustified(sb, 6, underlyingSymbol);
      StringBuilderUtil.appendFixedWidthLeftJustified(sb, 6, optionRootSymbol);
      ExpirationDateFormat.YYYYMMDD.format(sb, security.getExpirationDate()).append(callOrPut);
      SecurityFormatter.strikePrice(sb, security.getStrikePrice(), security);
      return sb.toString();
    }
  }

  /**
   * Builds an OCC-style string: root (plus the chain-type code when not standard) padded to six
   * characters, a YYMMDD date, C or P, and the strike times 1000 zero-padded to eight digits. A
   * strike of 450.0 becomes 450000 and then "00450000"; intValue drops any digits past the third
   * decimal.
   */
  public String translateOption(Security security) {
    String rootSymbol = security.getRootSymbol();
    if (!security.getOptionChainType().isStandard()) {
      rootSymbol += security.getOptionChainType().getShortCode();
    }
    String callOrPut = security.getCallOrPut().getShortCode();
    BigDecimal strikePrice = BigDecimal.valueOf(security.getStrikePrice()).multiply(STRIKE_PRICE_FACTOR);
    int strikePriceInt = strikePrice.intValue();
    StringBuilder sb = new StringBuilder(21);
    StringBuilderUtil.appendFixedWidthLeftJustified(sb, 6, rootSymbol);
    ExpirationDateFormat.YYMMDD.format(sb, security.getExpirationDate()).append(callOrPut);
    StringBuilderUtil.appendFixedWidthLeftZeroPadded(sb,8,strikePriceInt);
    return sb.toString();
  }

  @NonNull
  public static Optional<AssetType> parseAssetTypeOpt(String instrumentType) {
    if (!StringUtil.isPresent(instrumentType)) {
      return Optional.empty();
    }
    switch (instrumentType) {
      case EQUITY:
        return Optional.of(AssetType.STOCK);
      case EQUITY_OPTION:
        return Optional.of(AssetType.OPTION);
      case FUTURE:
        return Optional.of(AssetType.FUTURES);
      case INDEX:
        return Optional.of(AssetType.INDEX);
      case FUTURE_OPTION:
        return Optional.of(AssetType.FUTURES_OPTION);
      case BOND:
        return Optional.of(AssetType.BOND);
      case WARRANT:
        return Optional.of(AssetType.WARRANT);
      case CRYPTOCURRENCY:
        return Optional.of(AssetType.CRYPTO);
      case EQUITY_OFFERING:
        return Optional.of(AssetType.EQUITY_OFFERING);
    }
    return Optional.empty();
  }

  @Deprecated
  public static AssetType toDoughAssetType(String instrumentType) {
    if (!StringUtil.isPresent(instrumentType)) {
      throw new IllegalArgumentException("Blank instrumentType specified");
    }
    switch (instrumentType) {
      case EQUITY:
        return AssetType.STOCK;
      case EQUITY_OPTION:
        return AssetType.OPTION;
      case FUTURE:
        return AssetType.FUTURES;
      case INDEX:
        return AssetType.INDEX;
      case FUTURE_OPTION:
        return AssetType.FUTURES_OPTION;
      case BOND:
        return AssetType.BOND;
      case WARRANT:
        return AssetType.WARRANT;
      case CRYPTOCURRENCY:
        return AssetType.CRYPTO;
      case EQUITY_OFFERING:
        return AssetType.EQUITY_OFFERING;
    }
    throw new IllegalArgumentException("Unknown instrument-type: " + instrumentType);
  }

  /**
   * The reverse of parseAssetTypeOpt; null fails in requireNonNull, and INDICATOR, UNKNOWN and any
   * other type without a name throw IllegalArgumentException.
   */
  public static String toTwAssetType(AssetType assetType) {
    switch (Objects.requireNonNull(assetType)) {
      case FUTURES_OPTION:
        return FUTURE_OPTION;
      case OPTION:
        return EQUITY_OPTION;
      case INDEX:
        return INDEX;
      case STOCK:
        return EQUITY;
      case FUTURES:
        return FUTURE;
      case BOND:
        return BOND;
      case WARRANT:
        return WARRANT;
      case CRYPTO:
       return CRYPTOCURRENCY;
      case EQUITY_OFFERING:
        return EQUITY_OFFERING;
      case INDICATOR:
      case UNKNOWN:
      default:
        throw new IllegalArgumentException("Not supported: " + assetType);
    }
  }

  /**
   * A blank instrument type means the symbol is parsed as a stock. An unrecognized name becomes
   * UNKNOWN, which parse handles in its default branch.
   */
  public static Security toSecurity(String symbol, String instrumentType) {
    if (!StringUtil.isPresent(instrumentType)) {
      // Without an instrument type the symbol is treated as a stock.
      return toSecurity(symbol, AssetType.STOCK);
    }
    AssetType assetType = parseAssetTypeOpt(instrumentType).orElse(AssetType.UNKNOWN);
    return toSecurity(symbol, assetType);
  }

  public static Security toSecurity(String symbol, AssetType assetType) {
    return INSTANCE.parse(symbol, assetType);
  }

  static boolean isIndicator(String symbol) {
    // A lone "$" is not an indicator; there must be at least one character after the prefix.
    return StringUtil.isPresent(symbol) && symbol.startsWith(INDICATOR_PREFIX) && symbol.length() > 1;
  }

  /**
   * Returns null for non-indicators. When the text after "$" is a futures or futures option
   * symbol, it is parsed and only its root is kept, so every contract of one root maps to the same
   * indicator; other indicators keep the full symbol.
   */
  static Security parseIndicator(String symbol) {
    if (!isIndicator(symbol)) {
      return null;
    }
    String noPrefix = symbol.substring(1);
    if (noPrefix.startsWith("/") || noPrefix.startsWith(FUTURES_OPTION_PREFIX)) {
      Security futures = INSTANCE.parse(noPrefix);
      String futuresRoot = futures.getRootSymbol();
      return Security.underlying(INDICATOR_PREFIX + futuresRoot, AssetType.INDICATOR);
    }
    return Security.underlying(symbol, AssetType.INDICATOR);
  }
}
