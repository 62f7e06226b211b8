/*
 * Option calculations: time to expiration as whole days, fractional days or a fraction of a year,
 * implied-volatility lookup, in-the-money and expiry tests, and contract multipliers. Volatility
 * lookups fall back from the most specific source to the least: the option quote's own valid IV,
 * then the underlying's per-expiration IV found by key, then the underlying's overall IV index,
 * and finally Percent.NaN. Every daysToExpiration overload ends in TimeUtil.daysToExpiration with
 * an AM-settled flag, and isInTheMoneyDanger builds on that result. No state is kept between
 * calls.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.OptionSettlementType;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.QuoteExpiration;
import com.cylania.trade.model.QuoteExpirations;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.DateHelper;
import com.cylania.util.DateUtil;
import com.tastyworks.optiontheoretical.util.TimeUtil;

import java.util.Date;
import java.util.Objects;

import jsinterop.annotations.JsMethod;

import tasty.common.Percent;
import tasty.common.Quantity;

public enum OptionUtil {
    $;

    /**
     * Multiplier for STOCK, OPTION and INDEX asset types, and whenever the security or asset type
     * is null.
     */
    public static final int DEFAULT_MULTIPLIER = 100;
    public static final Quantity DEFAULT_MULTIPLIER_QUANTITY = Quantity.ONE_HUNDRED;
    public static final int MINI_MULTIPLIER = 10;

    /**
     * Divisor that turns a Date.getTime() difference into days in daysToExpirationFraction.
     */
    private static final double DAY = DateUtil.DAY;

    /**
     * @return fractional # of days in fraction of year (assuming 365 days/year)
     */
    public static double daysInFractionOfYear(double daysToExpiration) {
        // Only an exact zero takes this branch, so 0.2 days uses the plain division below. Time
        // left is measured against a 390-minute session and floored at one minute, so the result
        // is never zero. E.g. 195 minutes left gives 195/390 = 0.5 day, and 0.5/365 ≈ 0.00137
        // years; after the close, 1/390/365 is used.
        if (0 == daysToExpiration) {
            long minutesUntilClosing = TradeUtil.minutesUntilClosing();
            if (minutesUntilClosing <= 0) {
                minutesUntilClosing = 1;
            }

            final double MINUTES_IN_A_DAY = 60 * 6.5; // 6:30hrs/day --> 390 minutes

            double fractionOfDay = minutesUntilClosing / MINUTES_IN_A_DAY;
            return fractionOfDay / 365.0; // 365 days in year
        } else {
            // E.g. 30 days gives 30/365 ≈ 0.0822.
            return daysToExpiration / 365.0; // 365 days in year
        }
    }

    /**
     * now is in the same epoch units as Date.getTime(). Past expirations clamp to 0, and a gap of
     * one and a half DAY gives 1.5.
     */
    public static double daysToExpirationFraction(long now, Date expirationDate) {
        long endTime = expirationDate.getTime();
        if (endTime < now) {
            return 0;
        }
        return (endTime - now) / DAY;
    }

    /**
     * Only OptionSettlementType.AM counts as AM-settled; any other settlement type, or null, is
     * treated as not AM.
     */
    public static int daysToExpiration(OptionExpiration expiration, long now) {
        return daysToExpiration(now, expiration.getDate(), expiration.getSettlementType() == OptionSettlementType.AM);
    }

    /**
     * A security without an expiration date reports 0 days instead of reaching TimeUtil with null.
     */
    public static int daysToExpiration(Security security, long now) {
        Date expirationDate = security.getExpirationDate();
        if (null == expirationDate) {
            return 0;
        }
        return daysToExpiration(now, security.getExpirationDate(), security.isAmSettled());
    }

    public static int daysToExpiration(long now, Date expirationDate, boolean isAmSettled) {
        return TimeUtil.daysToExpiration(now, expirationDate, isAmSettled);
    }

    /**
     * A null quote gives NaN. The key comes from the security's expiration, so the security must
     * be non-null.
     */
    public static Percent lookupVolatilityIndex(UnderlyingQuote underlyingQuote, Security security) {
        if (null == underlyingQuote) {
            return Percent.NaN;
        }
        QuoteExpiration.Key key = QuoteExpiration.toKey(security);
        return lookupVolatilityIndex(underlyingQuote, key);
    }

    public static Percent lookupVolatilityIndex(UnderlyingQuote underlyingQuote, OptionExpiration optionExpiration) {
        if (null == underlyingQuote || optionExpiration == null) {
            return Percent.NaN;
        }
        QuoteExpiration.Key key = QuoteExpiration.toKey(optionExpiration);
        return lookupVolatilityIndex(underlyingQuote, key);
    }

    /**
     * underlyingQuote must be non-null here. A matching expiration's IV is returned as is, even
     * when that value itself is not valid. The overall index is used only when no expiration
     * matches the key.
     */
    public static Percent lookupVolatilityIndex(UnderlyingQuote underlyingQuote, QuoteExpiration.Key key) {
        QuoteExpiration exp = underlyingQuote.getExpirations().findByKey(key);
        if (null != exp) {
            return exp.getImpliedVolatility();
        }

        if (underlyingQuote.getImpliedVolatilityIndex() != null) {
            return underlyingQuote.getImpliedVolatilityIndex();
        }

        return Percent.NaN;
    }

    /**
     * Looks up more precise implied volatility for <code>optionQuote</code>,
     * and falls back to {@link #lookupVolatilityIndex(UnderlyingQuote, Security)
     * lookupVolatilityIndex} when optionQuote has no differentiated IV.
     *
     * @return the differentiated implied volatility of optionQuote, or the base
     *         volIndex.
     */
    public static Percent lookupVolatilityIndex(UnderlyingQuote stockQuote, OptionQuote optionQuote, Security security) {
        // optionQuote must be non-null. A null or invalid option IV falls through to the
        // security-based lookup, which also copes with a null stockQuote.
        Percent optionQuoteImpliedVolatility = optionQuote.getImpliedVolatility();
        if (null != optionQuoteImpliedVolatility && optionQuoteImpliedVolatility.isValid()) {
            return optionQuoteImpliedVolatility;
        }

        return lookupVolatilityIndex(stockQuote, security);
    }

    /**
     * @param expirationDate
     *            -- the date for which to return the appropriate volatility.
     *            Note: Date must be a date on which an option expires, otherwise
     *            nearest may not be accurate (even though it will return
     *            something that might be close)
     * @return the best stockQuote.getExpirations() volatility for expirationDate
     */
    public static Percent findBestVolatilityForExpirationDate(UnderlyingQuote stockQuote, Date expirationDate) {
        // An incomplete quote gives NaN. With no expirations, the overall index is returned and
        // may be null. Otherwise the nearest expiration's IV is used, even when expirationDate is
        // not an actual expiry.
        if (!stockQuote.isCompleted()) {
            return Percent.NaN;
        }
        QuoteExpirations expirations = stockQuote.getExpirations();
        if (expirations.isEmpty()) {
            return stockQuote.getImpliedVolatilityIndex();
        }

        QuoteExpiration closestExpiration = expirations.getNearestExpirationToDate(expirationDate);
        return closestExpiration.getImpliedVolatility();
    }

    public static boolean isWeeklyExpiration(Security security) {
        // Only options with an expiration can be weekly, and the weekly test itself is done by
        // DateHelper.
        if (AssetType.OPTION != security.getAssetType() || null == security.getExpirationDate()) {
            return false;
        }
        return DateHelper.withDate(security.getExpirationDate()).isWeeklyExpiration();
    }

    /**
     * @return whether the option is in the money at stockQuote's last price
     */
    @JsMethod
    public static boolean isInTheMoney(Security optionSecurity, UnderlyingQuote stockQuote) {
        // Null arguments throw NullPointerException. A non-option-like security gives false. A
        // quote for a different underlying throws IllegalArgumentException, not false.
        Objects.requireNonNull(optionSecurity);
        Objects.requireNonNull(stockQuote);
        if (!optionSecurity.getAssetType().isOptionLike()) {
            return false;
        }
        if (!optionSecurity.getUnderlyingSecurity().equals(stockQuote.getSecurity())) {
            throw new IllegalArgumentException(
                    "StockQuote (" + stockQuote.getSecurity() + ") " +
                            "doesn't match optionSecurity.underlyling: " + optionSecurity.getUnderlyingSecurity());
        }

        return isInTheMoney(optionSecurity.getCallOrPut(), optionSecurity.getStrikePrice(), stockQuote.getLast());
    }

    /**
     * @return true called option is in the money
     *         <p>
     *         Example, CALL +100 AAPL 1/16 135C<br/>
     *         If underlying AAPL_Shares = 136, then due to exercise +100 AAPL
     *         --> cash -13500 (strike price is 135.00, so it costs $13,500 to
     *         buy the underlying 100 shares at strike price) The option is in
     *         the money.<br/>
     *         If AAPL_Shares = 134, then value of option expires worthless
     */
    public static boolean isInTheMoney(OptionType callOrPut, double strikePrice, double last) {
        // Double.compare(strike, last) <= 0 means strike ≤ last. So a call is in the money when
        // strike ≤ last and a put when strike ≥ last, and at-the-money counts for both. E.g.
        // strike 135 and last 136 give -1: the call is true and the put is false.
        if (Double.isNaN(last)) {
            return false;
        }
        if (null == callOrPut) {
            return false;
        }
        int result = Double.compare(strikePrice, last);

        switch (callOrPut) {
        case CALL:
            return result <= 0;
        case PUT:
            return result >= 0;
        default:
            throw new IllegalStateException("Unknown optionType: " + callOrPut);
        }
    }

    /**
     * True only when in the money and fewer than one whole day remains, e.g. on expiration day,
     * when TimeUtil gives 0.
     */
    public static boolean isInTheMoneyDanger(boolean isInTheMoney, Security security, long now) {
        if (security.getExpirationDate() == null) {
            return false;
        }
        if (!isInTheMoney) {
            return false;
        }

        int daysToExpiration = daysToExpiration(security, now);
        if (daysToExpiration < 1) {
            return true;
        }
        return false;
    }

    /**
     * Uses a strict before, so an expiration equal to currentTime is not yet expired. A missing
     * date means never expired.
     */
    public static boolean isExpired(Security security, Date currentTime) {
        if (security.getExpirationDate() == null) {
            return false;
        }
        return security.getExpirationDate().before(currentTime);
    }

    /**
     * Requires an option-like entry, an exact Date match through equals (to the millisecond), and
     * the same chain type. A null entry date gives false before anything else is checked.
     */
    public static boolean sameExpiration(SecurityEntry entry, OptionExpiration expiration) {
        if (null == entry.getExpirationDate()) {
            return false;
        }
        return entry.isOptionLike()
                && entry.getExpirationDate().equals(expiration.getDate())
                && entry.getSecurity().getOptionChainType() == expiration.getOptionChain().getOptionChainType();
    }

    public static int getDefaultMultiplier(Security security) {
        if (null == security) {
            return DEFAULT_MULTIPLIER;
        }
        return getDefaultMultiplier(security.getAssetType());
    }

    /**
     * E.g. OPTION gives 100, while any type not listed, such as futures, gives 1.
     */
    public static int getDefaultMultiplier(AssetType assetType) {
        if (null == assetType) {
            return OptionUtil.DEFAULT_MULTIPLIER;
        }
        switch (assetType) {
        case STOCK:
        case OPTION:
        case INDEX:
            return OptionUtil.DEFAULT_MULTIPLIER;
        default:
            return 1;
        }
    }

}
