/*
 * Formats parts of a security for display: expiration dates, days to expiration, strike prices,
 * call/put codes and labels, option descriptions, expiration-type suffixes, unit labels and
 * futures symbols with expiry. Overloads that take a Security read the relevant field and call the
 * overload that takes the raw value, and the work is handed to DateFormatter, StringBuilderUtil,
 * OptionUtil or TextBundle.SECURITY. Null handling varies: strikePrice(StringBuilder, ...),
 * unitType and unitDescription treat a null security as equity or stock,
 * daysToExpiration(Security, long) returns "--", and futuresWithExp returns null.
 */
package com.cylania.text;

import androidx.annotation.NonNull;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionExpirationType;
import com.cylania.trade.model.OptionSettlementType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.OptionUtil;
import com.cylania.trade.util.TwSymbolUtil;
import com.cylania.util.DateFormatter;
import com.cylania.util.StringBuilderUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import jsinterop.annotations.JsMethod;

@SuppressWarnings("unused")
public final class SecurityFormatter {
    private SecurityFormatter() { }

    // ------------------------------------- Expiration Date -------------------------------------

    @JsMethod
    public static String expirationDate(Security security) {
        return expirationDate(security.getExpirationDate());
    }

    public static String expirationDate(Date date) {
        // ABBREV_MONTH_DAY leaves out the year; the expirationDateLong overloads use the
        // month-day-year format.
        return DateFormatter.ABBREV_MONTH_DAY.format(date);
    }

    public static String expirationDateLong(Security security) {
        return expirationDateLong(security.getExpirationDate());
    }

    @JsMethod(name = "expirationDateLongFromDate")
    public static String expirationDateLong(Date date) {
        return DateFormatter.ABBREV_MONTH_DAY_YEAR.format(date);
    }

    @JsMethod(name = "expirationDateLongFromExpiration")
    public static String expirationDateLong(OptionExpiration expiration) {
        return expirationDateLong(expiration.getDate());
    }

    @SuppressWarnings("WeakerAccess")
    @JsMethod(name = "daysToExpirationFromExpiration")
    @NonNull
    public static String daysToExpiration(OptionExpiration expiration) {
        // The day count comes from OptionUtil against the current clock; the settlement offsets
        // and the "Exp" check used for a Security do not apply on this path.
        return daysToExpiration(OptionUtil.daysToExpiration(expiration, System.currentTimeMillis()));
    }

    @JsMethod @NonNull
    public static String daysToExpiration(Security security) {
        return daysToExpiration(security, System.currentTimeMillis());
    }

    // Offset added to the expiration date for PM-settled securities
    private static final long PM_EXP_OFFSET = TimeUnit.MINUTES.toMillis(90L);

    // Offset added to the expiration date for AM-settled securities: -17h 15m
    private static final long AM_EXP_OFFSET = -TimeUnit.HOURS.toMillis(17) - TimeUnit.MINUTES.toMillis(15L);

    @NonNull
    public static String daysToExpiration(Security security, long now) {
        // A missing security or expiration date is shown as "--".
        if (null == security || null == security.getExpirationDate()) {
            return "--";
        }

        long baseExpTime = security.getExpirationDate().getTime();
        // The expiration is shifted by settlement type: +90 minutes when PM-settled, -17h 15m when
        // AM-settled. Example: for a date at 00:00, PM-settled expires at 01:30 and AM-settled at
        // 06:45 the day before.
        long expTime = baseExpTime + (security.isAmSettled() ? AM_EXP_OFFSET : PM_EXP_OFFSET);
        // Once the shifted time is before now the label is "Exp" and no day count is computed; at
        // an equal time it still shows days.
        if (expTime < now) {
            return "Exp";
        }

        int dte = OptionUtil.daysToExpiration(security, now);
        return daysToExpiration(dte);
    }

    @NonNull
    public static String daysToExpiration(int daysToExpiration) {
        // Example: 5 gives "5d" and 0 gives "0d".
        return daysToExpiration + "d";
    }

    // ---------------------------------------- Strike Price ----------------------------------------

    /**
     * Returns the formatted strike price of the security
     *
     * @param security the option security to format
     */
    @JsMethod
    public static String strikePrice(Security security) {
        return strikePrice(security.getStrikePrice(), security);
    }

    public static String strikePrice(double price, Security security) {
        return strikePrice(new StringBuilder(), price, security).toString();
    }

    public static StringBuilder strikePrice(StringBuilder sb, double price, Security security) {
        // A null security is formatted as equity.
        if (null == security) {
            return equityStrikePrice(sb, price);
        }
        // Futures and futures options use the futures format, which passes 7 where the equity
        // format passes 2.
        if (security.getAssetType().isFutures() || security.getAssetType().isFuturesOption()) {
            return futuresStrikePrice(sb, price);
        } else {
            return equityStrikePrice(sb, price);
        }
    }

    private static StringBuilder equityStrikePrice(StringBuilder sb, double price) {
        return StringBuilderUtil.appendNumeric(sb, price,
                false, false, 0, 2, StringBuilderUtil.ROUND_MODE);
    }

    private static StringBuilder futuresStrikePrice(StringBuilder sb, double price) {
        return StringBuilderUtil.appendNumeric(sb, price,
                false, false, 0, 7, StringBuilderUtil.ROUND_MODE);
    }

    // ---------------------------------------- Call or Put ----------------------------------------

    @JsMethod
    public static String callOrPutShort(Security security) {
        return callOrPutShort(security.getCallOrPut());
    }

    public static String callOrPutShort(OptionType optionType) {
        // The short code comes from the OptionType itself, while the long text comes from the
        // SECURITY bundle.
        return optionType.getShortCode();
    }

    public static String callOrPutLong(Security security) {
        return callOrPutLong(security.getCallOrPut());
    }

    public static String callOrPutLong(OptionType optionType) {
        return TextBundle.SECURITY
                .getNestedText(optionType);
    }

    // ------------------------------------- Descriptive Strings -------------------------------------

    public static String optionDescription(Security security) {
        // Joins the long expiration date, strike and long call/put label with single spaces;
        // security must be non-null.
        return expirationDateLong(security)
                + " "
                + strikePrice(security)
                + " "
                + callOrPutLong(security);
    }

    public static String optionDetailExtra(Security security,
                                    OptionChain optionChain) {
        // Returns an empty string rather than null whenever no suffix applies.
        if (security == null || optionChain == null) {
            return "";
        }

        // The expiration is found in the chain by the security's expiration date; no match gives
        // "".
        OptionExpiration optionExpiration = optionChain.getExpirations().findByKey(security.getExpirationDate());
        if (optionExpiration == null) {
            return "";
        }

        // AM settlement is checked first, so an AM-settled weekly expiration shows "am", not "w".
        if (optionExpiration.getSettlementType() == OptionSettlementType.AM) {
            return "am";
        }

        OptionExpirationType expirationType = optionExpiration.getExpirationType();

        if (expirationType == OptionExpirationType.WEEKLY) {
            return "w";
        }

        if (expirationType == OptionExpirationType.QUARTERLY) {
            return "q";
        }

        if (expirationType == OptionExpirationType.END_OF_MONTH) {
            return "eom";
        }

        // Any other expiration type gets no suffix.
        return "";
    }

    @NonNull
    public static String unitType(Security security) {
        // A null security is labelled as STOCK.
        AssetType assetType = null == security ? AssetType.STOCK : security.getAssetType();
        return TextBundle.SECURITY
                .getNested("unitType")
                .getNestedText(assetType);
    }

    @JsMethod @NonNull
    public static String unitDescription(Security security) {
        AssetType assetType = null == security ? AssetType.STOCK : security.getAssetType();
        return TextBundle.SECURITY
                .getNested("unitDescription")
                .getNestedText(assetType);
    }


    public static String futuresWithExp(Security security) {
        if (null == security) {
            return null;
        }
        Date expirationDate = security.getExpirationDate();
        // Without an expiration date only the translated symbol is returned.
        if (null == expirationDate ) {
            return TwSymbolUtil.INSTANCE.translate(security);
        }
        // The translated symbol and the month-year expiration are joined by a space.
        return TwSymbolUtil.INSTANCE.translate(security) + " "
                + DateFormatter.ABBREV_MONTH_YEAR_DATE.format(expirationDate);
    }
}
