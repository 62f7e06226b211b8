/*
 * Zoom levels for the active trader view, each carrying an equity tick and a futures tick
 * multiplier. getZoomFactor picks one of the two by the security's asset type, and
 * initialZoomLevel picks a starting level from the quote's bid-ask spread.
 */
package com.cylania.ui.orderEntry.activetrader;

import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;

import tasty.common.util.NumberUtil;

public enum ActiveTraderZoomLevel {
    ONE(1, 1),
    TWO(5, 2),
    THREE(25, 3),
    FOUR(50, 4),
    FIVE(100, 5),
    SIX(200, 6),
    SEVEN(500, 7),
    EIGHT(1000, 8),
    NINE(2000, 9),
    TEN(5000, 10),
    ELEVEN(10000, 11);

    private final double equityTick;
    private final double futuresTickMultiplier;

    ActiveTraderZoomLevel(double equityTick, double futuresTickMultiplier){
        this.equityTick = equityTick;
        this.futuresTickMultiplier = futuresTickMultiplier;
    }

    public double getEquityTick(){
        return equityTick;
    }

    public double getFuturesTickMultiplier(){
        return futuresTickMultiplier;
    }

    public double getZoomFactor(final Security security){
        if(security.getAssetType().isFutures()){
            return getFuturesTickMultiplier();
        }

        return getEquityTick();
    }

    /**
     * Futures always start at ONE. Otherwise the spread picks the level: bid 10.00 and ask 10.30
     * give a spread of 0.30, which is under 0.5 and yields TWO. A non-real or negative spread
     * starts at ONE, and any spread of 50 or more yields TEN.
     */
    public static ActiveTraderZoomLevel initialZoomLevel(final Quote quote, final Security security){
        if(security.getAssetType().isFutures()){
            return ONE;
        }

        final double ask = quote.getAsk();
        final double bid = quote.getBid();
        final double spread = ask - bid;
        if(!NumberUtil.isReal(spread)){
            return ONE;
        }

        if(spread < .1){
            return ONE;
        }else if(spread < .5){
            return TWO;
        }else if(spread < 1){
            return THREE;
        }else if(spread < 2){
            return FOUR;
        }else if(spread < 5){
            return FIVE;
        }else if(spread < 10){
            return SIX;
        }else if(spread < 20){
            return SEVEN;
        }else if(spread < 50){
            return EIGHT;
        }

        return TEN;
    }
}
