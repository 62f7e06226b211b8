/*
 * Translates the application's own event type constants into dxFeed API classes, for use when
 * subscribing through the native dxFeed library. The enum has no constants and only holds static
 * helpers; the public entry point maps a whole list by calling the private switch once per
 * element.
 */
package com.cylania.runtime.dxfeed;

import com.cylania.dx.net.DxEventType;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.market.Profile;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.market.Trade;
import com.dxfeed.event.market.TradeETH;
import com.dxfeed.event.option.Greeks;
import com.dxfeed.event.option.TheoPrice;

import java.util.List;

/**
 * Maps DxEventType constants to the dxFeed event classes of the same name.
 */
enum DxFeedEventTypeMapper {
    /**
     * The lone semicolon declares no constants, so no instance of this enum can ever exist.
     */
    ;

    /**
     * The classes come in the order of the given types. Order events have no class here and throw
     * IllegalArgumentException.
     */
    static Class[] mapEventTypes(List<DxEventType> eventTypes) {
        // The array is as long as the list. For example, [Quote, Trade] gives [Quote.class,
        // Trade.class], and an empty list gives an empty array.
        final Class[] classes = new Class[eventTypes.size()];
        for (int i = 0; i < classes.length; i++) {
            // The first unmappable type throws out of the loop, so callers never receive a partly
            // filled array.
            classes[i] = mapEventType(eventTypes.get(i));
        }
        return classes;
    }

    private static Class<?> mapEventType(DxEventType eventType) {
        // Any DxEventType not listed reaches the default branch. A null eventType throws a
        // NullPointerException from the switch itself.
        switch (eventType) {
            case Trade:
                return Trade.class;
            case TradeETH:
                return TradeETH.class;
            case Quote:
                return Quote.class;
            case Summary:
                return Summary.class;
            case Greeks:
                return Greeks.class;
            case Candle:
                return Candle.class;
            case Profile:
                return Profile.class;
            case TheoPrice:
                return TheoPrice.class;
            default:
                throw new IllegalArgumentException("No dxFeed event class for " + eventType);
        }
    }
}
