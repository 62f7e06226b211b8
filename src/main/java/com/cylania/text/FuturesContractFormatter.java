package com.cylania.text;

import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.util.FuturesRoot;
import com.cylania.trade.util.OptionUtil;
import com.cylania.util.NumberFormatUtil;

import tasty.common.Quantity;

public enum FuturesContractFormatter
{
    $;

    @Deprecated
    public static String notional(FuturesRoot futuresRoot)
    {
        // A null root or contract gives null, not the "--" that daysToExpiration returns.
        if (null == futuresRoot) {
            return null;
        }

        return notional(futuresRoot.getNotionalMultiplier());
    }

    public static String notional(FuturesContract futuresContract)
    {
        if (null == futuresContract) {
            return null;
        }

        return notional(futuresContract.getNotionalMultiplier());
    }

    /**
     * No null check. Multipliers below one use a one-decimal number, and one and above use the
     * magnitude form.
     */
    public static String notional(Quantity notionalMultiplier)
    {
        if (notionalMultiplier.isLessThan(Quantity.ONE)) {
            return NumberFormatUtil.formatDecimal1(notionalMultiplier.getValue());
        }

        return NumberFormatUtil.magnitude(notionalMultiplier);
    }

    /**
     * Returns the number of days until the futures contract's expiration, as a string. If there is
     * no futures contract, will return "--".
     *
     * @param futuresContract The futures contract whose expiration date should be used
     *
     * @return The DTE as a string
     */
    public static String daysToExpiration(FuturesContract futuresContract)
    {
        return daysToExpiration(System.currentTimeMillis(), futuresContract);
    }

    /**
     * Takes the current time as an argument, so the result depends only on the passed instant. A
     * null contract gives "--", and the AM-settled flag is passed on to the day count.
     */
    public static String daysToExpiration(long now, FuturesContract futuresContract)
    {
        if (null == futuresContract) {
            return "--";
        }

        int dte = OptionUtil.daysToExpiration(now, futuresContract.getExpirationDate(), futuresContract.getSecurity().isAmSettled());
        return SecurityFormatter.daysToExpiration(dte);
    }
}
