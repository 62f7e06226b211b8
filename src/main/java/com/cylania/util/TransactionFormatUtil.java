/*
 * Builds short upper-cased labels for a trade transaction from its security, action, quantity and
 * order price. Whenever a label cannot be built, it falls back to the transaction's own
 * description text. The enum has one constant and only static methods, so it holds no state.
 * Localized words come from TextBundle lookups and are upper-cased before being joined with
 * symbols and formatted numbers.
 */
package com.cylania.util;

import com.cylania.text.SecurityFormatter;
import com.cylania.text.TextBundle;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.Transaction;
import com.cylania.trade.model.TransactionType;
import com.cylania.trade.util.TwSymbolUtil;

/**
 * A utility to format some transaction related descriptions
 * not built in to model directly.
 */
public enum TransactionFormatUtil {
    /**
     * Sole constant; the enum only serves as a namespace for the static helpers.
     */
    $;

    /**
     * A simple description which omits the expiration date.
     * @param transaction The transaction which holds a symbol.
     * @return The description, or null if the transaction has no security.
     */
    public static String symbolDescription(Transaction transaction) {
        Security security = transaction.getSecurity();
        if (null == security) {
            return null;
        }
        // Option-like assets show the underlying's symbol, two dots, then the upper-cased call/put
        // text. For example, underlying XYZ with a lookup returning "Put" gives "XYZ..PUT"; other
        // assets show their own symbol.
        if (security.getAssetType().isOptionLike()) {
            String optionType = TextBundle.SECURITY.getNestedText(security.getCallOrPut()).toUpperCase();
            return security.getUnderlyingSecurity().getSymbol() + ".." + optionType;
        }

        return security.getSymbol();
    }

    /**
     * Same as the two-argument form, with no underlying symbol in the text.
     */
    public static String enrichedDescription(Transaction transaction) {
        return enrichedDescription(transaction, false);
    }

    /**
     * Returns the raw description when there is no security or no action, for receive/deliver
     * transactions, for a missing or unknown position type, and for asset types other than stock
     * and option. Otherwise a stock gives "<ACTION> <qty> @ <price>".
     */
    public static String enrichedDescription(Transaction transaction, boolean includeSymbol) {
        Security security = transaction.getSecurity();
        Action action = transaction.getAction();
        if (null == security || null == action || transaction.getTransactionType() == TransactionType.RECEIVE_DELIVER) {
            return transaction.getDescription();
        }

        PositionType positionType = action.getPositionType();
        if (PositionType.NO_POSITION == positionType
                || PositionType.UNKNOWN == positionType) {
            return transaction.getDescription();
        }

        String actionType = TextBundle.TRANSACTION.getNestedText(positionType);

        // Upper-casing is skipped when the bundle has no text for this position type.
        if (null != actionType) {
            actionType = actionType.toUpperCase();
        }

        String symbol = "";
        // When requested, the translated underlying symbol plus one space goes between the action
        // word and the quantity.
        if (includeSymbol) {
            symbol = TwSymbolUtil.INSTANCE.translate(security.getUnderlyingSecurity()) + " ";
        }

        String priceString = QuotePriceFormatter.format(transaction.getOrderPrice(), security);
        String quantityString = FractionalQuantityUtil.stringify(security, transaction.getQuantity());

        String prefix;
        // Switches on the transaction's asset type, not the security's. Option labels also put the
        // formatted option description between quantity and price.
        switch (transaction.getAssetType()) {
            case STOCK:
                prefix = actionType + " " + symbol + quantityString + " @ " + priceString;
                break;
            case OPTION:
                String optionDescription = SecurityFormatter.optionDescription(security);
                prefix = actionType + " " + symbol + quantityString + " " + optionDescription + " @ " + priceString;
                break;
            default:
                return transaction.getDescription();
        }

        return prefix;
    }
}
