/*
 * Supplies display labels for account balance figures as a text bundle with two groups. The
 * "summary" group maps camel-case balance keys, plus four upper-case asset keys (STOCK, OPTION,
 * FUTURES, FUTURES_OPTION), to short labels. The "UiAccount" group maps upper-case value keys to
 * longer, spelled-out labels. Every entry is a plain string key/label pair built by
 * TextBundleEntries.create and handed to the TextBundle.Root constructor.
 */
package com.cylania.text;

/**
 * Extends TextBundle.Root and adds no members of its own; all content is fixed in the constructor.
 */
public class BundleAccount extends TextBundle.Root
{
    /**
     * Package-private, so only code in com.cylania.text can build this bundle.
     */
    BundleAccount()
    {
        // Arguments alternate group name and entries: "summary" with its entries, then "UiAccount"
        // with its entries. Inside create, arguments also alternate key then label, so a missing
        // or extra string shifts every later pair onto the wrong key. Labels need not be unique:
        // cashBalance and totalCashBalance both show "Cash", and "Margin" appears in both groups.
        super("summary",
                TextBundleEntries.create("cashTotalBalance", "Total cash",
                        "cashBalance", "Cash",
                        "totalCashBalance", "Cash",
                        "moneyMarketBalance", "Money mkt",
                        "longStockBalance", "Long stk",
                        "shortStockBalance", "Short stk",
                        "longOptionBalance", "Long opt",
                        "shortOptionBalance", "Short opt",
                        "mutualFundBalance", "Mutual fnds",
                        "bondBalance", "Bonds",
                        "pendingDepositsBalance", "Pending deposits",
                        "marginBalance", "Margin",
                        "shortBalance", "Short",
                        "longMarginableValueBalance", "Long marginables",
                        "shortMarginableValueBalance", "Short marginables",
                        "marginEquityBalance", "Margin equities",
                        "STOCK", "STK",
                        "OPTION", "OPT",
                        "FUTURES", "FTS",
                        "FUTURES_OPTION", "FTO"
                        ),

                "UiAccount", TextBundleEntries.create("CASH_VALUE", "Cash",
                        "DAY_TRADE_EXCESS_VALUE", "Starting Day Trade Buying Power",
                        "MAINTENANCE_EXCESS_VALUE", "Maintenance Excess",
                        "MARGIN_VALUE", "Margin",
                        "MONEY_MARKET_VALUE", "Money Market",
                        "MUTUAL_FUND_VALUE", "Mutual Funds",
                        "BOND_VALUE", "Bonds",
                        "SHORT_VALUE", "Short",
                        "LONG_EQUITY_VALUE", "Long Equity",
                        "SHORT_EQUITY_VALUE", "Short Equity",
                        "LONG_EQUITY_DERIVATIVE_VALUE", "Long Equity Derivatives",
                        "SHORT_EQUITY_DERIVATIVE_VALUE", "Short Equity Derivatives",
                        "LONG_FUTURES_VALUE", "Long Futures",
                        "SHORT_FUTURES_VALUE", "Short Futures",
                        "LONG_FUTURES_DERIVATIVE_VALUE", "Long Futures Derivatives",
                        "SHORT_FUTURES_DERIVATIVE_VALUE", "Short Futures Derivatives",
                        "PENDING_CASH", "Pending Cash",
                        "PENDING_MARGIN_INTEREST", "Pending Margin Interest",
                        "EFFECTIVE_CRYPTO_BUYING_POWER", "Effective Crypto Buying Power"
                        )
                );
    }
}
