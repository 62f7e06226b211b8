/*
 * Connects a streamer's historical candle feed to the HistoricalCandleService interface. A plain
 * symbol is resolved to a Security, then to an event symbol with one-hour aggregation and the
 * security's price step, plus a start time that depends on asset type. Subscribe and unsubscribe
 * pass both values to the streamer. Candle batches from the streamer come back through the
 * listener set in the constructor and are passed on via trigger under the candleEvent property.
 */
package com.cylania.dx.service;

import com.cylania.boule.BouleObject;
import com.cylania.dx.model.CandleEvent;
import com.cylania.dx.model.ChartTimeAggregation;
import com.cylania.dx.net.DxFeedNativeStreamer;
import com.cylania.dx.util.DXSymbolUtil;
import com.cylania.service.HistoricalCandleService;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.pricestep.PriceStepConfig;
import com.cylania.trade.util.pricestep.PriceStepConfigUtil;
import com.cylania.util.DateHelper;

import dagger.Reusable;

import java.util.List;

import javax.inject.Inject;

@Reusable
public class DxFeedNativeHistoricalCandleService extends BouleObject implements HistoricalCandleService {
    private final DxFeedNativeStreamer quoteStreamer;

    @Inject
    public DxFeedNativeHistoricalCandleService(final DxFeedNativeStreamer quoteStreamer) {
        this.quoteStreamer = quoteStreamer;
        // Each constructed instance registers itself here, so the streamer hands its candle
        // batches to this object's handleNewCandle.
        this.quoteStreamer.setHistoricalCandleEventListener(this::handleNewCandle);
    }

    public static String toEventSymbol(Security security) {
        String eventSymbol = DXSymbolUtil.toSymbol(security);
        PriceStepConfig priceStepConfig = PriceStepConfigUtil.getPriceStepConfig(security, false);
        String priceLevel = ",pl=" + priceStepConfig.getStep();
        // For a symbol "X" with step 0.25 this yields "X{=" plus the one-hour display name plus
        // ",pl=0.25}".
        return eventSymbol + "{=" + ChartTimeAggregation.ONE_HOUR.getDisplayName() + priceLevel + "}";
    }

    public static long getFromTime(Security security) {
        switch (security.getAssetType()) {
            case FUTURES:
                int hour = DateHelper.now().useEasternTimeZone().getHour();
                // Futures start at 18:00 Eastern. At 10:00 the start is the previous day's
                // 18:00:00.000, and at 20:00 it is the same day's 18:00.
                DateHelper dateHelper = DateHelper.now().useEasternTimeZone().addDay(hour >= 0 && hour < 18 ? -1 : 0).setHour(18).setMinute(0).setSecond(0).setMillisecond(0);
                return dateHelper.getTimeInMillis();
            case STOCK:
                hour = DateHelper.now().useEasternTimeZone().getHour();
                // Stocks start at 04:00 Eastern. At 03:00 the start is the previous day's 04:00,
                // and at 09:30 it is today's 04:00.
                dateHelper = DateHelper.now().useEasternTimeZone().addDay(hour >= 0 && hour < 4 ? -1 : 0).setHour(4).setMinute(0).setSecond(0).setMillisecond(0);
                return dateHelper.getTimeInMillis();
            default:
                // Any other asset type makes subscribe and unsubscribe throw.
                throw new UnsupportedOperationException();
        }
    }

    private void handleNewCandle(List<CandleEvent> candleEvent) {
        // The second argument to trigger is null and the whole batch is the third.
        trigger(HistoricalCandleService.Property.candleEvent, null, candleEvent);
    }

    @Override
    public void unsubscribeFromHistoricalCandles(String symbol) {
        Security security = DXSymbolUtil.toSecurity(symbol);
        // The event symbol and start time are derived the same way as in subscribe, with the start
        // time computed at call time.
        quoteStreamer.unsubscribeFromHistoricalCandles(toEventSymbol(security), getFromTime(security));
    }

    @Override
    public void subscribeToHistoricalCandles(String symbol) {
        Security security = DXSymbolUtil.toSecurity(symbol);
        quoteStreamer.subscribeToHistoricalCandles(toEventSymbol(security), getFromTime(security));
    }
}
