/*
 * Builds order-entry legs that open or close an existing position. It also decides how much of the
 * position a closing leg should cover. getAction maps a long position to BUY_TO_OPEN and any other
 * position to SELL_TO_OPEN. A closing leg uses that action's opposite position effect, and every
 * leg is assembled with LegBuilder from the position's security.
 */
package com.cylania.trade.util;

import androidx.annotation.NonNull;

import com.cylania.orderEntry.builder.LegBuilder;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.PositionEntry;

import java.util.List;

import tasty.common.Quantity;

public enum PositionClosingUtil {
    $;

    /**
     * Returns ONE when the gcd is absent. A gcd of one uses the default quantity unchanged;
     * otherwise the default is multiplied by position quantity divided by the gcd. The result is
     * capped at the position quantity. Example: position 10, gcd 5, default 3 gives 3×2=6, and
     * min(10,6)=6.
     */
    @NonNull
    public static Quantity closingQuantityForPosition(@NonNull PositionEntry positionEntry, @NonNull Quantity defaultOptionQuantity,
                                                      @NonNull Quantity qtyGcd) {
        if (!Quantity.isPresent(qtyGcd)) {
            return Quantity.ONE;
        }

        Quantity positionQuantity = positionEntry.getQuantity();
        Quantity divide = qtyGcd.equals(Quantity.ONE) ? Quantity.ONE : positionQuantity.divide(qtyGcd);
        Quantity result = defaultOptionQuantity.multiply(divide);
        return positionQuantity.min(result);
    }

    @NonNull
    private static Quantity closingQuantityForPosition(PositionEntry positionEntry, boolean singleOrder, @NonNull Quantity defaultDefaultOptionQuantity) {
        if (singleOrder) {
            return closingQuantityForPosition(positionEntry, defaultDefaultOptionQuantity, positionEntry.getQuantity());
        }
        return positionEntry.getQuantity();
    }

    /**
     * Carries only an error message, giving callers an OrderEntry to return instead of a built
     * order.
     */
    public static OrderEntry orderEntryError(String message) {
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.setErrorMessage(message);
        return orderEntry;
    }

    public static OrderEntryLeg createClosingAllLeg(PositionEntry positionEntry) {
        return createClosingLeg(positionEntry, positionEntry.getQuantity());
    }

    public static OrderEntryLeg createClosingLeg(PositionEntry positionEntry, boolean singleOrder, Quantity defaultDefaultOptionQuantity) {
        Quantity quantity = closingQuantityForPosition(positionEntry, singleOrder, defaultDefaultOptionQuantity);
        return createClosingLeg(positionEntry, quantity);
    }

    public static OrderEntryLeg createClosingLeg(PositionEntry positionEntry, Quantity quantity) {
        Action action = getAction(positionEntry).getOppositePositionEffect();
        return createLeg(positionEntry, action, quantity);
    }

    public static OrderEntryLeg createOpeningLeg(PositionEntry positionEntry) {
        return createLeg(positionEntry, getAction(positionEntry), positionEntry.getQuantity());
    }

    public static Action getAction(PositionEntry positionEntry) {
        return positionEntry.isLong() ? Action.BUY_TO_OPEN : Action.SELL_TO_OPEN;
    }

    private static OrderEntryLeg createLeg(PositionEntry positionEntry, Action action, Quantity quantity) {
        return new LegBuilder().withAction(action)
                .withQuantity(quantity)
                .withSecurity(positionEntry.getSecurity())
                .build();
    }

    /**
     * Null legs give false and an empty list gives true. A non-empty list accepts another closing
     * leg only when at least one existing leg is already closing.
     */
    public static boolean canAddClosingLeg(List<OrderEntryLeg> legs) {
        if (null == legs) {
            return false;
        }
        if (legs.isEmpty()) {
            return true;
        }

        // allowed only when the existing legs already include closing legs
        List<OrderEntryLeg> closingEntries = SecurityEntriesUtil.getClosingEntries(legs);
        return !closingEntries.isEmpty();
    }
}
