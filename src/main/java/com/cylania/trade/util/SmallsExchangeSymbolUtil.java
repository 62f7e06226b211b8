/*
 * Parses and formats Smalls Exchange symbols: index symbols ending in ":SME", and futures symbols
 * made of an S-prefixed product code, optionally followed by a month letter and year digits. A
 * static registry holds securities with fixed descriptions for a few known indexes. The SMX_SYMBOL
 * pattern drives parse, which hands month and year decoding to FuturesContractSymbolUtil. toSymbol
 * rebuilds the text from a security's root symbol, month code and year digits.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.SmallsExchangeIndexSecurity;
import com.cylania.trade.model.SmallsExchangeSecurity;
import com.cylania.util.PropertySetter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum SmallsExchangeSymbolUtil {
    $;
    /**
     * Filled once in the static block and afterwards only read by parseIndex; keys are full
     * suffixed symbols such as "75:SME".
     */
    private static final Map<String, SmallsExchangeIndexSecurity> INDEX_MAP = new HashMap<>();
    public static final String INDEX_SUFFIX = ":SME";
    public static final Pattern SMX_SYMBOL;

    /**
     * True only when the product code resolves to an exchange other than SMFE; an unresolved code
     * gives false, so parse keeps it.
     */
    private static boolean isCme(String productCode) {
        Optional<FuturesContract.ExchangeCode> exchangeCodeOpt = FuturesContract.determineExchangeFromProductCode(productCode);
        if(exchangeCodeOpt.isPresent()) {
            return exchangeCodeOpt.get() != FuturesContract.ExchangeCode.SMFE;
        }
        return false;
    }

    static {
        PropertySetter<String, String> adder = (symbol, description) -> INDEX_MAP.put(symbol, new SmallsExchangeIndexSecurity(symbol, description));
        adder.set("75"+INDEX_SUFFIX, "SM75");
        adder.set("10Y"+INDEX_SUFFIX, "S10Y");
        adder.set("PRE"+INDEX_SUFFIX, "SPRE");
        adder.set("FX"+INDEX_SUFFIX, "SFX");
        adder.set("GO"+INDEX_SUFFIX, "SMGO");
        adder.set("STIX"+INDEX_SUFFIX, "STIX");

        // Group 1 is S plus two or three letters or digits; groups 3 and 4 (month letter, one or
        // two year digits) share one optional group, so they are present or absent together. The
        // anchors make find() match the whole string only.
        SMX_SYMBOL  = Pattern.compile("^/?(S[A-Z0-9]{2,3})(([" + FuturesContractSymbolUtil.MONTHS_PATTERN + "])(\\d\\d?))?(:" + FuturesContract.ExchangeCode.SMFE + ")?$");
    }

    public static boolean isIndex(String symbol) {
        return null != symbol && symbol.endsWith(INDEX_SUFFIX);
    }

    /**
     * Registry entries are returned as shared instances; another ":SME" symbol gets a new security
     * described by its own text; anything else, null included, gives null.
     */
    public static SmallsExchangeIndexSecurity parseIndex(String symbol) {
        SmallsExchangeIndexSecurity index = INDEX_MAP.get(symbol);
        if(null != index) {
            return index;
        } else if(isIndex(symbol)) {
            return new SmallsExchangeIndexSecurity(symbol, symbol);
        }
        return null;
    }

    public static SmallsExchangeSecurity parse(String symbol, Date now) {
        Matcher matcher = SMX_SYMBOL.matcher(symbol);
        if(!matcher.find()) {
            return null;
        }
        int year;
        Date expirationDate;
        String productCode = matcher.group(1);
        String monthCode = matcher.group(3);
        String yearCode = matcher.group(4);

        // A bare root such as "/SAB" becomes an aggregate security with no expiration or month and
        // year -1.
        if(null == monthCode && null == yearCode) {
            // assume ROOT only means aggregate contract
            if(isCme(productCode)) {
                return null;
            }
            return new SmallsExchangeSecurity("/"+productCode, "/"+productCode, null, null, -1);
        }
        if(isCme(productCode)) {
            return null;
        }
        expirationDate = FuturesContractSymbolUtil.parseExpirationDate(monthCode, yearCode, now);
        year = FuturesContractSymbolUtil.parseYear(yearCode, now);
        String cleanYearCode;
        // Stores a two-digit year: if parseYear gives 2005 for code "5", 2005 % 100 = 5 and the
        // code becomes "05".
        if(yearCode.length() != 2) {
            int yearOfCentury = year % 100;
            if(yearOfCentury < 10) {
                cleanYearCode = "0"+yearOfCentury;
            } else {
                cleanYearCode = Integer.toString(yearOfCentury);
            }
        } else {
            cleanYearCode = yearCode;
        }
        return new SmallsExchangeSecurity("/"+productCode+monthCode+cleanYearCode, "/"+productCode, expirationDate, monthCode, year);
    }

    public static String toSymbol(SmallsExchangeSecurity security, boolean includeSlashPrefix) {
        return toSymbol(new StringBuilder(8), security, includeSlashPrefix).toString();
    }

    public static StringBuilder toSymbol(StringBuilder sb, SmallsExchangeSecurity security, boolean includeSlashPrefix) {
        String rootSymbol = security.getRootSymbol();
        if(includeSlashPrefix) {
            sb.append(rootSymbol);
        } else {
            // Skips the first character, taken to be the slash that parse puts on every root, so
            // "/SAB" gives "SAB".
            sb.append(rootSymbol, 1, rootSymbol.length());
        }
        sb.append(security.getMonthCode());
        FuturesContractSymbolUtil.appendYearDigits(security, sb);
        return sb;
    }
}
