/*
 * Picks a PriceFormatter for a security and hands formatting and parsing to it. Each of the three
 * conversion methods calls getFormatter, which checks for null, then for futures or
 * continuous-contract underlyings, then the registered custom map. Any case without a match falls
 * back to the dollar formatter.
 */
package com.cylania.util;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.FuturesContractSymbolUtil;
import com.cylania.trade.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

final class QuotePriceFormatterMap
{
    private final Map<Security, PriceFormatter> customs = new HashMap<>();

    public QuotePriceFormatterMap()
    {
    }

    /**
     * For equal security keys, later registrations overwrite earlier ones, since putAll replaces
     * existing map entries.
     */
    public void registerSimpleFormatters(Map<Security, PriceFormatter> formatters)
    {
        customs.putAll(formatters);
    }

    public String toString(double value, Security security)
    {
        return getFormatter(security).toString(value, security);
    }

    public String toStringRaw(double value, Security security)
    {
        return getFormatter(security).toStringRaw(value, security);
    }

    public double toDouble(String value, Security security)
    {
        return getFormatter(security).toDouble(value, security);
    }

    PriceFormatter getFormatter(Security security)
    {
        if(null == security)
        {
            return NumberPriceFormatter.dollar();
        }

        Security underlying = SecurityUtil.getUnderlyingSecurity(security);
        // Futures get the contract's formatter and never the custom map. Options on futures get
        // the option formatter; everything else gets the underlying's formatter.
        if(AssetType.FUTURES == underlying.getAssetType() || FuturesContractSymbolUtil.isContinuousContractIndicator(underlying))
        {
            FuturesContract futuresContract = FuturesContract.lookupContract(security.getUnderlyingSecurity());
            if(null == futuresContract)
            {
                return NumberPriceFormatter.dollar();
            }
            if(AssetType.FUTURES_OPTION == security.getAssetType())
            {
                return futuresContract.getOptionPriceFormatter();
            }
            return futuresContract.getUnderlyingPriceFormatter();
        }

        // Keyed by the underlying resolved above, not by the security passed in.
        return customs.getOrDefault(underlying, NumberPriceFormatter.dollar());
    }
}
