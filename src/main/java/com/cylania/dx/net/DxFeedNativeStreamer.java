/*
 * Contract for a market-data streamer: connection lifecycle, candle subscriptions and listener
 * registration. Nested adapter interfaces wrap raw feed events, and each adapter's default apply
 * writes its values into a Quote that it receives and changes in place. Most numeric fields pass
 * through guard, so values NumberUtil.isReal rejects leave the quote's earlier value in place.
 * Adapters that carry option or underlying-only data first check the quote's subtype and skip
 * fields that do not fit. Order support is opt-in: the order defaults throw
 * UnsupportedOperationException unless an implementation overrides them.
 */
package com.cylania.dx.net;

import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.model.FeedOrder;
import com.cylania.net.QuoteStreamer;
import com.cylania.net.SocketStateSupport;
import com.cylania.trade.model.OptionQuote;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.UnderlyingQuote;
import com.cylania.util.RequestState;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.DoubleConsumer;

import jsinterop.annotations.JsType;

import tasty.common.Percent;
import tasty.common.util.NumberUtil;

@JsType
public interface DxFeedNativeStreamer extends QuoteStreamer {

    /**
     * A candle subscription is identified by symbol and period together, and unsubscribing takes
     * the same pair.
     */
    RequestState subscribeToCandleData(final String eventSymbol, final long eventPeriod);

    RequestState unsubscribeFromCandleData(final String eventSymbol, final long eventPeriod);

    RequestState connect(String host, String username);

    RequestState close();

    void setMarketEventListener(MarketEventListener listener);

    void setCandleEventListener(CandleEventListener listener);

    /**
     * Receives the candles of subscribeToHistoricalCandles, apart from the chart candles.
     */
    void setHistoricalCandleEventListener(CandleEventListener listener);

    /**
     * Order delivery needs this, subscribeToOrders and unsubscribeFromOrders all overridden,
     * because each default throws.
     */
    default void setFeedOrderListener(final FeedOrderListener listener) {
        throw new UnsupportedOperationException("This feed does not support Orders");
    }

    RequestState reconnect(String host);

    RequestState pause();

    boolean isClosed();

    ConnectionStateListener addConnectionStateListener(ConnectionStateListener listener);

    boolean removeConnectionStateListener(ConnectionStateListener listener);

    @Override
    default RequestState subscribeToOrders(final String instrument, final Collection<String> sources) {
        throw new UnsupportedOperationException("subscribeToOrders not implemented");
    }

    @Override
    default RequestState unsubscribeFromOrders(final String instrument, final Collection<String> sources) {
        throw new UnsupportedOperationException("unsubscribeFromOrders not implemented");
    }

    /**
     * Calls the setter only when NumberUtil.isReal accepts the value. Otherwise it returns without
     * touching the quote, so a rejected update keeps the last good figure.
     */
    static void guard(final double value, final DoubleConsumer consumer) {
        if (!NumberUtil.isReal(value)) {
            return;
        }
        consumer.accept(value);
    }

    @JsType
    interface MarketEventListener {
        void handle(MarketEventAdapter marketEvent);
    }

    @JsType
    interface CandleEventListener {
        void handle(List<CandleEvent> candleEvent);
    }

    @JsType
    interface FeedOrderListener {
        void handle(FeedOrderAdapter feedOrderAdapter);
    }

    interface MarketEventAdapter {

        String getEventSymbol();

        void apply(Quote quote);
    }

    interface FeedOrderAdapter {

        String getEventType();

        String getEventSymbol();

        String getEventTime();

        long getEventFlags();

        String getIndex();

        long getTime();

        long getSequence();

        String getSource();

        String getAction();

        double getPrice();

        double getSize();

        String getExchangeCode();

        String getSide();

        String getScope();

        /**
         * Copies every adapter field into a new FeedOrder. Action and side go through FeedOrder's
         * String parsing, so unmatched names become UNKNOWN, and a NaN price is stored as 0.0.
         */
        default FeedOrder handleOrder() {
            final FeedOrder order = new FeedOrder();
            order.setEventType(getEventType());
            order.setEventSymbol(getEventSymbol());
            order.setEventTime(getEventTime());
            order.setEventFlags(getEventFlags());
            order.setIndex(getIndex());
            order.setTime(getTime());
            order.setSequence(getSequence());
            order.setSource(getSource());
            order.setAction(getAction());
            order.setPrice(getPrice());
            order.setSize(getSize());
            order.setExchangeCode(getExchangeCode());
            order.setSide(getSide());
            order.setScope(getScope());
            return order;
        }
    }

    interface QuoteAdapter extends MarketEventAdapter {

        double getAskPrice();

        long getAskSize();

        double getBidPrice();

        long getBidSize();

        @Override
        default void apply(final Quote quote) {
            guard(getBidPrice(), quote::setBid);
            guard(getAskPrice(), quote::setAsk);
            quote.setBidSize(getBidSize());
            quote.setAskSize(getAskSize());
        }
    }

    interface TradeBaseAdapter extends MarketEventAdapter {

        long getDayVolume();

        double getPrice();

        long getSize();

        @Override
        default void apply(final Quote quote) {
            quote.setLastSize(getSize());
            guard(getPrice(), quote::setLast);
            final long dayVol = getDayVolume();
            if (dayVol > 0L) {
                quote.setVolume(dayVol);
            }
        }
    }

    interface SummaryAdapter extends MarketEventAdapter {

        double getDayHighPrice();

        double getDayLowPrice();

        double getDayOpenPrice();

        double getPrevDayClosePrice();

        long getOpenInterest();

        @Override
        default void apply(final Quote quote) {
            guard(getDayOpenPrice(), quote::setOpen);
            guard(getDayHighPrice(), quote::setHigh);
            guard(getDayLowPrice(), quote::setLow);
            final double prevClose = getPrevDayClosePrice();
            if (!Double.isNaN(prevClose)) {
                quote.setClose(prevClose);
            }
            if (quote instanceof OptionQuote) {
                final OptionQuote optionQuote = (OptionQuote) quote;
                optionQuote.setOpenInterest(getOpenInterest());
            }
        }
    }

    interface GreeksAdapter extends MarketEventAdapter {

        double getVolatility();

        double getDelta();

        double getGamma();

        double getTheta();

        double getRho();

        double getVega();

        @Override
        default void apply(final Quote quote) {
            if (!(quote instanceof OptionQuote)) {
                return;
            }
            final OptionQuote optionQuote = (OptionQuote) quote;
            final double volatility = getVolatility();
            if (!Double.isNaN(volatility)) {
                optionQuote.setImpliedVolatility(Percent.fromDecimal(volatility));
            }
            guard(getDelta(), optionQuote::setDelta);
            guard(getGamma(), optionQuote::setGamma);
            guard(getTheta(), optionQuote::setTheta);
            guard(getRho(), optionQuote::setRho);
            guard(getVega(), optionQuote::setVega);
        }
    }

    /**
     * Plain read interface for one candle, with no apply step. Instances reach CandleEventListener
     * as lists.
     */
    interface Candle {

        double getHighPrice();

        double getLowPrice();

        double getOpenPrice();

        double getClosePrice();

        long getVolume();

        long getIndex();

        Date getTime();
    }

    interface ProfileAdapter extends MarketEventAdapter {

        String getDescription();

        String getStatusReason();

        long getHaltStartTime();

        long getHaltEndTime();

        boolean isTradingHalted();

        boolean isShortSaleRestricted();

        double getHighLimitPrice();

        double getLowLimitPrice();

        double getHigh52WeekPrice();

        double getLow52WeekPrice();

        @Override
        default void apply(final Quote quote) {
            final String description = getDescription();
            if (null != description) {
                quote.setDescription(description);
            }
            if (quote instanceof UnderlyingQuote) {
                final UnderlyingQuote underlyingQuote = (UnderlyingQuote) quote;
                underlyingQuote.setTradingHaltedReason(getStatusReason());
                underlyingQuote.setTradingHaltedStartAt(new Date(getHaltStartTime()));
                underlyingQuote.setTradingHaltedEndAt(new Date(getHaltEndTime()));
                underlyingQuote.setTradingHalted(isTradingHalted());
                underlyingQuote.setShortSaleRestricted(isShortSaleRestricted());
                underlyingQuote.setHighLimitPrice(getHighLimitPrice());
                underlyingQuote.setLowLimitPrice(getLowLimitPrice());
                underlyingQuote.setYearHigh(getHigh52WeekPrice());
                underlyingQuote.setYearLow(getLow52WeekPrice());
            }
        }
    }

    interface TheoPriceAdapter extends MarketEventAdapter {

        double getPrice();

        @Override
        default void apply(final Quote quote) {
            if (!(quote instanceof OptionQuote)) {
                return;
            }
            final OptionQuote optionQuote = (OptionQuote) quote;
            final double price = getPrice();
            if (!Double.isNaN(price)) {
                optionQuote.setTheoreticalPrice(price);
            }
        }
    }

    /**
     * Called with each new SocketStateSupport state. Listeners are registered through
     * addConnectionStateListener.
     */
    @JsType
    interface ConnectionStateListener {
        void changed(SocketStateSupport.State state);
    }
}
