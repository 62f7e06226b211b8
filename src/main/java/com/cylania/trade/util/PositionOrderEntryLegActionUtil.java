/*
 * Rewrites the actions on order-entry legs so each one opens or closes according to the account's
 * existing position in that leg's security. updateLegActions walks the legs, and checkLeg looks up
 * the matching position entry by asset type. determineAction picks the new action, and a closing
 * leg can optionally take the position's full quantity. getOppositeEffect swaps open and close
 * while keeping the buy or sell direction.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Position;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;

import java.util.List;

public enum PositionOrderEntryLegActionUtil {
    $;

    /**
     * Changes the order's legs in place; a null account or order leaves the order untouched.
     */
    public static void updateLegActions(Account acct, OrderEntry order, boolean fillQuantity) {
        if (null == acct || null == order) {
            return;
        }
        List<OrderEntryLeg> legs = order.getLegs();
        for (OrderEntryLeg leg : legs) {
            checkLeg(acct, leg, fillQuantity);
        }
    }

    public static void checkLeg(Account acct, OrderEntryLeg leg, boolean fillQuantity) {
        if (null == acct || null == leg) {
            return;
        }

        Security security = leg.getSecurity();
        if (null == security) {
            return;
        }

        PositionEntry positionEntry = findPositionEntry(acct, security);
        checkLeg(leg, fillQuantity, positionEntry);
    }

    /**
     * A close action is returned only for a valid position, so positionEntry is non-null whenever
     * the quantity is filled from it. A leg with a null action is left unchanged.
     */
    public static void checkLeg(OrderEntryLeg leg, boolean fillQuantity, PositionEntry positionEntry) {
        Action action = leg.getAction();
        if (null == action) {
            return;
        }

        Action newAction = determineAction(positionEntry, action);
        leg.setAction(newAction);

        if (newAction.isClose() && fillQuantity) {
            leg.setQuantity(positionEntry.getQuantity());
        }
    }

    /**
     * With no valid position, the action opens in its own direction. Against a long position, a
     * buy adds with BUY_TO_OPEN and a sell becomes SELL_TO_CLOSE. Against any other valid
     * position, a buy becomes BUY_TO_CLOSE and a sell stays SELL_TO_OPEN. Example: selling while
     * long returns SELL_TO_CLOSE.
     */
    public static Action determineAction(PositionEntry positionEntry, Action action) {
        if (null == action) {
            return null;
        }

        if (null == positionEntry || !positionEntry.isValid()) {
            return action.isLong() ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN;
        }

        if (positionEntry.isLong()) {
            if (action.isLong()) {
                return Action.BUY_TO_OPEN;
            }

            return Action.SELL_TO_CLOSE;
        }

        // valid position that is not long
        if (action.isLong()) {
            return Action.BUY_TO_CLOSE;
        }

        return Action.SELL_TO_OPEN;
    }

    public static void updateLegWithOppositeEffect(OrderEntryLeg leg, Action currentAction) {
        Action action = getOppositeEffect(currentAction);
        leg.setAction(action);
    }

    /**
     * Stock, warrant, futures and crypto are looked up among stock positions, and option and
     * futures option among option positions. Any other asset type returns null.
     */
    public static PositionEntry findPositionEntry(Account account, Security security) {
        if (null == account || null == security) {
            return null;
        }

        Position position = account.getPosition();
        switch (security.getAssetType()) {
            case STOCK:
            case WARRANT:
            case FUTURES:
            case CRYPTO:
                return position.getStocks().findByKey(security);
            case OPTION:
            case FUTURES_OPTION:
                return position.getOptions().findByKey(security);
            default:
                return null;
        }
    }

    /**
     * Plain BUY and SELL become their opening forms, and open and close swap in both directions.
     * Any other constant throws IllegalStateException, and a null action throws
     * NullPointerException when the switch runs.
     */
    public static Action getOppositeEffect(Action action) {
        switch (action) {
            case BUY:
                return Action.BUY_TO_OPEN;
            case SELL:
                return Action.SELL_TO_OPEN;
            case BUY_TO_OPEN:
                return Action.BUY_TO_CLOSE;
            case BUY_TO_CLOSE:
                return Action.BUY_TO_OPEN;
            case SELL_TO_OPEN:
                return Action.SELL_TO_CLOSE;
            case SELL_TO_CLOSE:
                return Action.SELL_TO_OPEN;
            default:
                throw new IllegalStateException("Unsupported: " + action);
        }
    }
}
