/*
 * Builds option Security objects from the capture groups of an option-symbol regex match, and
 * turns securities back into readable text. createOptionSecurityFromMatcher reads the root, chain
 * type, three date parts, call/put and strike from groups 1 through 7. It parses the expiration
 * date and code, resolves the underlying through the given parser, and passes everything to
 * createOptionSecurity, which fills a Security.Builder. The AM-settled flag comes from a fixed set
 * of roots, and once it is on the builder it decides whether the expiration is moved to the start
 * of trading time.
 */
package com.cylania.trade.util;

import com.cylania.text.SecurityFormatter;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Security;
import com.cylania.util.DateHelper;
import com.cylania.util.StringBuilderUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import tasty.common.util.MapBuilder;

public enum OptionSymbolUtil {
    $;

    /**
     * Maps variant index roots to their base index and unseparated share-class roots to a slash
     * form, e.g. "BRKB" becomes "BRK/B" and "SPXW" becomes "SPX".
     */
    private static final Map<String, String> NORMALIZED_UNDERLYING_SYMBOLS = new MapBuilder()
            .map("SPXW", "SPX")
            .map("SPXQ", "SPX")
            .map("RUTW", "RUT")

            .map("NDXP", "NDX")

            // VIX Options
            .map("VIXW", "VIX")

            .map("BFA", "BF/A")
            .map("BFB", "BF/B")
            .map("BRKB", "BRK/B")
            .map("CBSA", "CBS/A")
            .map("EBRB", "EBR/B")
            .map("FCEA", "FCE/A")
            .map("HEIA", "HEI/A")
            .map("JWA", "JW/A")
            .map("LGFA", "LGF/A")
            .map("NYLDA", "NYLD/A")
            .map("MOGA", "MOG/A")
            .map("PBRA", "PBR/A")
            .map("RDSA", "RDS/A")
            .map("RDSB", "RDS/B")
            .map("VALEP", "VALE/P")

            .build();

    /**
     * Option root symbols which are settled AM and not PM.
     */
    private static final Set<String> AM_SETTLED_ROOT_SYMBOLS = new HashSet<>(Arrays.asList(
            "2DJX", "2NDX", "2OSX", "2RUT", "2SPX",
            "2VIX",
            "AUM",
            "AUX",
            "BJE",
            "BKX",
            "BPX",
            "BRB",
            "BSZ",
            "BVZ",
            "BZJ",
            "CDD",
            "DJX",
            "EUI",
            "EUU",
            "FTEM",
            "FXTM",
            "GBP",
            "GESPY",
            "GVZ",
            "HGX",
            "JBV",
            "KBK",
            "MNX",
            "NDO",
            "NDX",
            "NZD",
            "OSX",
            "OVX",
            "PZO",
            "RLG",
            "RLV",
            "RMN",
            "RUI",
            "RUT",
            "RVX",
            "SFC",
            "SKA",
            "SOX",
            "SPX",
            "UKXM",
            "VIX",
            "VIXW",
            "VXEEM",
            "VXEWZ",
            "VXST",
            "XAL",
            "XDA",
            "XDB",
            "XDC",
            "XDE",
            "XDN",
            "XDS",
            "XDZ",
            "XNG",
            "XSPAM",
            "YUK"));

    /**
     * Writes the strike with at most four fractional digits and returns whatever
     * appendMaxPrecision returns.
     */
    public static StringBuilder appendEquityStrikePrice(StringBuilder sb, Security security) {
        return StringBuilderUtil.appendMaxPrecision(sb, security.getStrikePrice(), false, 4);
    }

    /**
     * A null lookup means the symbol has no mapping, so it is returned as given, e.g. "AAPL" stays
     * "AAPL".
     */
    public static String toNormalizedUnderlyingSymbol(String underlyingSymbol) {
        String normalizedSymbol = NORMALIZED_UNDERLYING_SYMBOLS.get(underlyingSymbol);
        if (null == normalizedSymbol) {
            return underlyingSymbol;
        }
        return normalizedSymbol;
    }

    /**
     * The matcher must already have matched, because group() throws IllegalStateException
     * otherwise, and its pattern needs at least seven groups. The same three date groups feed both
     * the date parser and the expiration-code parser.
     */
    public static Security createOptionSecurityFromMatcher(
            Matcher matcher,
            ExpirationDateFormat dateFormat,
            ExpirationCodeUtil expirationCodeStyle,
            SecurityParser securityParser) {
        String symbol = matcher.group(0);
        String rootSymbol = matcher.group(1);
        String optionChainTypeStr = matcher.group(2);

        String dateGrp1 = matcher.group(3);
        String dateGrp2 = matcher.group(4);
        String dateGrp3 = matcher.group(5);

        Date expirationDate = dateFormat.parse(dateGrp1, dateGrp2, dateGrp3);
        int expirationCode = expirationCodeStyle
                .parse(dateGrp1, dateGrp2, dateGrp3);
        String callOrPutStr = matcher.group(6);
        String strikeStr = matcher.group(7);

        // The underlying is parsed from the raw root, not from a normalized symbol.
        Security underlyingSecurity = securityParser.parse(rootSymbol);

        return createOptionSecurity(symbol, rootSymbol, underlyingSecurity, optionChainTypeStr, expirationDate,
                callOrPutStr, strikeStr, expirationCode);
    }

    public static Security createOptionSecurity(String symbol, String rootSymbol,
            Security underlyingSecurity,
            String optionChainTypeStr,
            Date expirationDate,
            String callOrPutStr,
            String strikeStr,
            int expirationCode) {
        Security.Builder builder = Security.build(symbol, AssetType.OPTION);

        builder.setUnderlyingSecurity(underlyingSecurity);

        OptionChainType optionChainType = OptionChainTypeUtil.parseFromTda(optionChainTypeStr);
        builder.setOptionChainType(optionChainType);

        OptionType optionType = OptionType.parse(callOrPutStr);
        builder.setCallOrPut(optionType);

        // A malformed strike string throws NumberFormatException here, before any security is
        // built.
        double strikePrice = Double.parseDouble(strikeStr);
        builder.setStrikePrice(strikePrice);

        // The AM flag must be set before adjustedExpirationDate runs, because that method reads
        // builder.isAmSettled(). Setting it later would store the unadjusted date.
        builder
                .setRootSymbol(rootSymbol)
                .setAmSettled(isAmSettled(rootSymbol))
                .setExpirationCode(expirationCode);
        adjustedExpirationDate(builder, expirationDate);

        return builder.toSecurity();
    }

    /**
     * For AM-settled builders, the expiration is moved to the start of trading time on the same
     * day using DateHelper. Otherwise the given date is stored unchanged. The builder is returned
     * for chaining.
     */
    public static Security.Builder adjustedExpirationDate(Security.Builder builder, final Date expirationDate) {
        if (builder.isAmSettled()) {
            Date amExpirationDate = new DateHelper(expirationDate).setToStartOfTradingTime().toDate();
            builder.setExpirationDate(amExpirationDate);
        } else {
            builder.setExpirationDate(expirationDate);
        }
        return builder;
    }

    /**
     * Null gives null and a non-option gives its plain symbol. An option gives underlying symbol,
     * expiration, days to expiration, strike and a short call/put, separated by single spaces. The
     * underlying security must be non-null.
     */
    public static String humanize(Security security) {
        if (null == security) {
            return null;
        }
        if (!security.getAssetType().isOption()) {
            return security.getSymbol();
        }

        StringBuilder sb = new StringBuilder();
        sb
                .append(security.getUnderlyingSecurity().getSymbol())
                .append(" ")
                .append(SecurityFormatter.expirationDate(security))
                .append(" ")
                .append(SecurityFormatter.daysToExpiration(security))
                .append(" ")
                .append(SecurityFormatter.strikePrice(security))
                .append(" ")
                .append(SecurityFormatter.callOrPutShort(security));

        return sb.toString();
    }

    /**
     * Exact, case-sensitive membership with no normalization. So "SPX" is AM-settled but "SPXW" is
     * not, while "VIXW" is listed itself.
     */
    public static boolean isAmSettled(String rootSymbol) {
        return (AM_SETTLED_ROOT_SYMBOLS.contains(rootSymbol));
    }

}
