/*
 * Recognizes crypto symbols made of uppercase letters plus "/USD", optionally ending in
 * DX_CRYPTO_SUFFIX. It converts between the plain and suffixed forms and builds CRYPTO securities
 * from them.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.Security;

import java.util.regex.Pattern;

public enum CryptoSymbolUtil {
    $;

    public static final String DX_CRYPTO_SUFFIX = ":CXTALP";
    /**
     * Anchored at both ends, so find() matches only whole symbols: "ABC/USD" matches with or
     * without the suffix, while lowercase letters or other quote currencies do not.
     */
    public static final Pattern CRYPTO_SYMBOL = Pattern.compile("^[A-Z]+/USD((" + DX_CRYPTO_SUFFIX + ")?)$");

    public static boolean matchesCrypto(String symbol) {
        return symbol != null
                && CryptoSymbolUtil.CRYPTO_SYMBOL.matcher(symbol).find();
    }

    public static boolean isDxCryptoSymbol(String symbol) {
        return matchesCrypto(symbol)
                && symbol.endsWith(CryptoSymbolUtil.DX_CRYPTO_SUFFIX);
    }

    public static String toTwCryptoSymbol(String symbol) {
        if (!matchesCrypto(symbol)) {
            return null;
        }

        return symbol.replace(DX_CRYPTO_SUFFIX, "");
    }

    public static String toDxCryptoSymbol(Security security) {
        if (security.getAssetType() != AssetType.CRYPTO) {
            throw new IllegalArgumentException("Asset type is not crypto");
        }

        final String symbol = security.getSymbol();
        // A symbol that does not fit the pattern also gets the suffix appended.
        if (isDxCryptoSymbol(symbol)) {
            return symbol;
        }
        return symbol + DX_CRYPTO_SUFFIX;
    }

    public static Security toSecurity(String symbol) {
        if (!matchesCrypto(symbol)) {
            return null;
        }
        return Security.build(toTwCryptoSymbol(symbol), AssetType.CRYPTO).toSecurity();
    }
}
