/*
 * Lists the kinds of feed event a streamer can handle. Each constant builds its own parser through
 * createSchema. Static lists group the kinds to subscribe for each instrument class or channel,
 * and parse maps a wire name back to a constant without throwing.
 */
package com.cylania.dx.net;

import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.model.FeedOrder;
import com.cylania.dx.net.eventSchema.CandleSchema;
import com.cylania.dx.net.eventSchema.EventSchema;
import com.cylania.dx.net.eventSchema.FeedOrderSchema;
import com.cylania.dx.net.eventSchema.GreeksSchema;
import com.cylania.dx.net.eventSchema.ProfileSchema;
import com.cylania.dx.net.eventSchema.QuoteSchema;
import com.cylania.dx.net.eventSchema.SummarySchema;
import com.cylania.dx.net.eventSchema.TheoPriceSchema;
import com.cylania.dx.net.eventSchema.TradeSchema;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import jsinterop.annotations.JsType;

@JsType
public enum DxEventType {
    Trade {
        @Override
        public EventSchema<Quote> createSchema() {
            return new TradeSchema();
        }
    },
    TradeETH {
        @Override
        public EventSchema<Quote> createSchema() {
            // Unlike the other constants, this one gets its schema from a TradeSchema factory
            // method rather than a constructor.
            return TradeSchema.createTradeEthSchema();
        }
    },
    Quote {
        @Override
        public EventSchema<Quote> createSchema() {
            return new QuoteSchema();
        }
    },
    Summary {
        @Override
        public EventSchema<Quote> createSchema() {
            return new SummarySchema();
        }
    },
    Greeks {
        @Override
        public EventSchema<OptionQuote> createSchema() {
            return new GreeksSchema();
        }
    },
    Candle {
        @Override
        public EventSchema<CandleEvent> createSchema() {
            return new CandleSchema();
        }
    },
    Profile {
        @Override
        public EventSchema<UnderlyingQuote> createSchema() {
            return new ProfileSchema();
        }
    },
    TheoPrice {
        @Override
        public EventSchema<OptionQuote> createSchema() {
            return new TheoPriceSchema();
        }
    },
    Order {
        @Override
        public EventSchema<FeedOrder> createSchema() {
            return new FeedOrderSchema();
        }
    };

    /**
     * Package-private arrays naming the channels. TICKER_CHANNEL covers every kind except Candle
     * and Order.
     */
    static final DxEventType[] CANDLE_CHANNEL = {Candle};
    static final DxEventType[] TICKER_CHANNEL = {Trade, TradeETH, Quote, Summary, Profile, Greeks, TheoPrice};
    /**
     * Unlike STOCK, this list adds Greeks and leaves out TradeETH.
     */
    public static final List<DxEventType> UNDERLYINGS = ImmutableList.of(Quote, Trade, Summary, Greeks, Profile);
    public static final List<DxEventType> STOCK = ImmutableList.of(Trade, TradeETH, Quote, Summary, Profile);
    public static final List<DxEventType> IVR = ImmutableList.of(Trade);
    public static final List<DxEventType> OPTION = ImmutableList.of(Quote, Greeks, Trade, Summary, TheoPrice);
    /**
     * These aliases are the same list instance as STOCK, so all of them request the same five
     * kinds.
     */
    public static final List<DxEventType> FUTURES = STOCK;
    public static final List<DxEventType> CRYPTO = STOCK;
    public static final List<DxEventType> CURRENCY_PAIR = STOCK;
    /**
     * Arrays.asList is a view backed by CANDLE_CHANNEL, so writing into that array would also
     * change this list.
     */
    public static final List<DxEventType> CANDLE = Arrays.asList(CANDLE_CHANNEL);

    /**
     * Linear, case-sensitive match on the constant name. For example "Quote" gives Quote, while
     * "quote" or null gives an empty Optional.
     */
    public static Optional<DxEventType> parse(final String eventName) {
        for (DxEventType eventType : values()) {
            if (eventType.name().equals(eventName)) {
                return Optional.of(eventType);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns a schema typed by the model it fills. Every override shown builds a new schema on
     * each call.
     */
    public abstract EventSchema<?> createSchema();
}
