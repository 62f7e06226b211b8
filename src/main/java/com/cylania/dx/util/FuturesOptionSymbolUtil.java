package com.cylania.dx.util;

import com.cylania.trade.model.FutureOptionProductCode;
import com.cylania.trade.model.FuturesOptionSecurity;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.util.ExpirationCodeUtil;
import com.cylania.trade.util.ExpirationDateFormat;
import com.cylania.trade.util.FuturesContractSymbolUtil;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tasty.common.util.MapBuilder;
import tasty.common.util.StringUtil;

/**
 * Util to parse futures option symbols
 *
 */
public enum FuturesOptionSymbolUtil {
  $;

  /**
   * Maps a futures contract code to its option root prefix. Every contract code reaching
   * parseWithUnderscore needs a key here, or the option root begins with "null".
   */
  private static final Map<String, String> OPTION_ROOT_MAPPING = new MapBuilder<String, String>()
    .map("ZC", "OZC")
    .map("ZS", "OZS")
    .map("ZW", "OZW")
    .map("6A", "ADU")
    .map("6B", "GBU")
    .map("6C", "CAU")
    .map("6E", "EUU")
    .map("6J", "JPU")
    .map("CL", "LO")
    .map("NG", "LNE")
    .map("ES", "ES")
    .map("EW1", "EW1")
    .map("EW2", "EW2")
    .map("EW3", "EW3")
    .map("EW4", "EW4")
    .map("NQ", "NQ")
    .map("RTY", "RTO")
    .map("ZT", "OZT")
    .map("ZF", "OZF")
    .map("ZN", "OZN")
    .map("ZB", "OZB")
    .map("GE", "GE")
    .map("GC", "OG")
    .build();

  public static final Pattern UNDERSCORE_PATTERN;

  static {
    // A "/" root ending in a digit, "_", a six-digit MMddyy date, C or P, then the strike, as in
    // "/ZNH4_021624C110.5".
    UNDERSCORE_PATTERN = Pattern.compile("^(/\\w+\\d)_(\\d{6})(C|P)(.+)$");
  }

  public static FuturesOptionSecurity toSecurity(final String symbol, final Date currentDate) {
    if (null == symbol || !StringUtil.isPresent(symbol)) {
      return null;
    }

    // Only underscore-separated symbols are parsed; anything else yields null.
    if (symbol.contains("_")) {
      return parseWithUnderscore(symbol, currentDate);
    }

    return null;
  }

  /**
   * Parses Futures Option Symbols separated by an underscore.
   * <p>
   * expects MMddyy and will fail parsing if users expects
   * parsing to yyMMdd format
   *
   * @param symbol      futures option string
   * @param currentDate current read time for events
   * @return a {@link FuturesOptionSecurity} from symbol
   */
  public static FuturesOptionSecurity parseWithUnderscore(final String symbol, final Date currentDate) {
    final Matcher matcher = UNDERSCORE_PATTERN.matcher(symbol);
    // Input that does not match throws instead of returning null.
    if (!matcher.find() || 4 != matcher.groupCount()) {
      throw new IllegalStateException("Failed to parse: " + symbol);
    }

    final String optionUnderlyingSymbol = matcher.group(1);
    final String expDateRaw = matcher.group(2);
    final String callOrPut = matcher.group(3);
    final String strikePrice = matcher.group(4);

    final Date expirationDate = ExpirationDateFormat.MMDDYY.parse(expDateRaw);

    final int expirationDateCode = ExpirationCodeUtil.MMDDYY.parse(expDateRaw);

    // The last two characters are the expiration code and the characters between "/" and them are
    // the contract code, so "/ZNH4" gives "ZN" and "H4" and the root "OZN" + "H4" = "OZNH4". The
    // suffix is the expiration code for contract codes of any length.
    final String contractCode = optionUnderlyingSymbol.substring(1, optionUnderlyingSymbol.length() - 2);
    final String optionExpirationCode = optionUnderlyingSymbol.substring(optionUnderlyingSymbol.length() - 2);
    final String optionRootSymbol = OPTION_ROOT_MAPPING.get(contractCode) + optionExpirationCode;

    final FutureOptionProductCode productCode = FutureOptionProductCode.parse(optionRootSymbol);
    return FuturesOptionSecurity.build(symbol)
      .setUnderlyingSecurity(FuturesContractSymbolUtil.toSecurity(optionUnderlyingSymbol, currentDate))
      .setExpirationDate(expirationDate)
      .setCallOrPut(OptionType.parse(callOrPut))
      .setStrikePrice(Double.parseDouble(strikePrice))
      .setRootSymbol(optionUnderlyingSymbol)
      .setOptionRootSymbol(optionRootSymbol)
      .setOptionExpirationCode(optionExpirationCode)
      .setExpirationCode(expirationDateCode)
      .setProductCode(productCode)
      .toFuturesOptionSecurity();
  }
}
