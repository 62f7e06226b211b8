/*
 * Provides security-related labels: option type, asset type names, unit abbreviations and unit
 * names per asset type, and a marker for non-standard or mini option chains. AssetType is labeled
 * three times, under "AssetType", "unitType.AssetType" and "unitDescription.AssetType", each an
 * enum-based group built from AssetType.values() and constant/label pairs, so a caller picks the
 * wording by group name.
 */
package com.cylania.text;

import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OptionChainType;
import com.cylania.trade.model.OptionType;

public class BundleSecurity extends TextBundle.Root
{
    /**
     * Public no-argument constructor; all content is fixed in the super call.
     */
    public BundleSecurity()
    {
        // The three AssetType groups list the same fourteen constants in the same order, and a new
        // AssetType constant gets a label only in the groups where a pair is added. Several
        // constants share a unit: OPTION, FUTURES and FUTURES_OPTION all use "co" and "Contracts",
        // while UNKNOWN, INDICATOR and EQUITY_OFFERING have an empty abbreviation. OptionChainType
        // maps STANDARD to "", NS1 to NS6 to "Non-standard" and MINI7 to MINI9 to "Mini", unlike
        // BundleOrderEntry, which shows each chain's own code.
        super("OptionType",
                TextBundleEntries.enumBased(OptionType.values(),
                        OptionType.CALL, "Call",
                        OptionType.PUT, "Put"),

                "AssetType",
                TextBundleEntries.enumBased(AssetType.values(),
                        AssetType.STOCK, "Stock",
                        AssetType.OPTION, "Option",
                        AssetType.FUTURES, "Futures",
                        AssetType.FUTURES_OPTION, "Futures Option",
                        AssetType.INDEX, "Index",
                        AssetType.BOND, "Bond",
                        AssetType.MUTUAL_FUND, "Mutual Fund",
                        AssetType.WARRANT, "Warrant",
                        AssetType.UNITS, "Units",
                        AssetType.SPREAD, "Spread",
                        AssetType.UNKNOWN, "",
                        AssetType.INDICATOR, "Indicator",
                        AssetType.CRYPTO, "Crypto",
                        AssetType.EQUITY_OFFERING, "Equity Offering"),

                "unitType.AssetType",
                TextBundleEntries.enumBased(AssetType.values(),
                        AssetType.STOCK, "sh",
                        AssetType.OPTION, "co",
                        AssetType.FUTURES, "co",
                        AssetType.FUTURES_OPTION, "co",
                        AssetType.INDEX, "sh",
                        AssetType.BOND, "bnd",
                        AssetType.MUTUAL_FUND, "sh",
                        AssetType.WARRANT, "wrt",
                        AssetType.UNITS, "unt",
                        AssetType.SPREAD, "spd",
                        AssetType.UNKNOWN, "",
                        AssetType.INDICATOR, "",
                        AssetType.CRYPTO, "cn",
                        AssetType.EQUITY_OFFERING, ""),

                "unitDescription.AssetType",
                TextBundleEntries.enumBased(AssetType.values(),
                        AssetType.STOCK, "Shares",
                        AssetType.OPTION, "Contracts",
                        AssetType.FUTURES, "Contracts",
                        AssetType.FUTURES_OPTION, "Contracts",
                        AssetType.INDEX, "Shares",
                        AssetType.BOND, "Bonds",
                        AssetType.MUTUAL_FUND, "Shares",
                        AssetType.WARRANT, "Warrants",
                        AssetType.UNITS, "Units",
                        AssetType.SPREAD, "Spread",
                        AssetType.UNKNOWN, "",
                        AssetType.INDICATOR, "",
                        AssetType.CRYPTO, "Coins",
                        AssetType.EQUITY_OFFERING, "Equity Offering"),

                "OptionChainType",
                TextBundleEntries.enumBased(OptionChainType.values(),
                        OptionChainType.STANDARD, "",
                        OptionChainType.NS1, "Non-standard",
                        OptionChainType.NS2, "Non-standard",
                        OptionChainType.NS3, "Non-standard",
                        OptionChainType.NS4, "Non-standard",
                        OptionChainType.NS5, "Non-standard",
                        OptionChainType.NS6, "Non-standard",
                        OptionChainType.MINI7, "Mini",
                        OptionChainType.MINI8, "Mini",
                        OptionChainType.MINI9, "Mini")
        );
    }
}
