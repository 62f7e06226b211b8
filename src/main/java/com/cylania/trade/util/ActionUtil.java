/*
 * Derives order actions. actionForQuoteField maps a quote side and position effect to an action,
 * and checkActionForOpen rewrites an action into the form an asset type uses. Option-style assets
 * take explicit open/close actions, stock-style assets take plain BUY and SELL for the long side,
 * and asset types not listed pass through unchanged.
 */
package com.cylania.trade.util;

import com.cylania.trade.model.Action;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.PositionEffect;
import com.cylania.trade.model.Quote;

import java.util.Map;
import java.util.Objects;

import tasty.common.util.MapBuilder;
import tasty.common.util.Tuple;

public enum ActionUtil {
    $;

    /**
     * Ask maps to the buy actions and bid to the sell actions, so (bid, CLOSE) yields
     * SELL_TO_CLOSE.
     */
    private static Map<Tuple<Quote.Property, PositionEffect>, Action> ACTION_LOOKUP = new MapBuilder()
            .map(new Tuple<>(Quote.Property.ask, PositionEffect.OPEN),
                    Action.BUY_TO_OPEN)
            .map(new Tuple<>(Quote.Property.ask, PositionEffect.CLOSE),
                    Action.BUY_TO_CLOSE)
            .map(new Tuple<>(Quote.Property.bid, PositionEffect.OPEN),
                    Action.SELL_TO_OPEN)
            .map(new Tuple<>(Quote.Property.bid, PositionEffect.CLOSE),
                    Action.SELL_TO_CLOSE)
            .build();

    public static Action actionForQuoteField(Quote.Property field, PositionEffect positionEffect) {
        // A null field or effect throws NullPointerException before the lookup; any property other
        // than ask or bid throws IllegalArgumentException.
        Tuple<Quote.Property, PositionEffect> key = new Tuple<>(Objects.requireNonNull(field),
                Objects.requireNonNull(positionEffect));
        final Action action = ACTION_LOOKUP.get(key);
        if (null == action) {
            throw new IllegalArgumentException("Unknown field/effect pair: " + field + "/" + positionEffect);
        }
        return action;
    }

    public static Action checkActionForOpen(AssetType assetType, Action action) {
        switch (assetType) {
            case OPTION:
            case FUTURES:
            case FUTURES_OPTION:
                return checkOptionActionOpen(action);
            case INDEX:
            case STOCK:
            case WARRANT:
            case CRYPTO:
                return checkStockActionOpen(action);
            default:
                return action;
        }
    }

    /**
     * Plain BUY and SELL become the opening actions; actions outside the six listed throw.
     */
    public static Action checkOptionActionOpen(Action action) {
        switch (action) {
            case BUY_TO_OPEN:
            case BUY_TO_CLOSE:
            case SELL_TO_OPEN:
            case SELL_TO_CLOSE:
                return action;
            case BUY:
                return Action.BUY_TO_OPEN;
            case SELL:
                return Action.SELL_TO_OPEN;
            default:
                throw new IllegalArgumentException("Action: " + action);
        }
    }

    /**
     * BUY_TO_OPEN and SELL_TO_CLOSE collapse to BUY and SELL, while SELL_TO_OPEN and BUY_TO_CLOSE
     * are kept.
     */
    public static Action checkStockActionOpen(Action action) {
        switch (action) {
            case BUY:
            case SELL:
            case SELL_TO_OPEN:
            case BUY_TO_CLOSE:
                return action;
            case BUY_TO_OPEN:
                return Action.BUY;
            case SELL_TO_CLOSE:
                return Action.SELL;
            default:
                throw new IllegalArgumentException("Action: " + action);
        }
    }
}
