/*
 * Recomputes aggregate cost, current value and day-gain figures for an account's positions. For
 * each underlying, computeProperty sums one property over the optional stock entry and every
 * option entry and stores the total on that underlying. The map-level update then adds up those
 * per-underlying totals and stores them on the map. Each Getter pairs one PositionEntry property
 * read with its PositionStatistics key.
 */
package com.cylania.trade.position;

import com.cylania.boule.Key;
import com.cylania.boule.computed.Computer;
import com.cylania.boule.computed.Getter;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.PositionEntries;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingPositionEntriesMap;

public class PositionPropertiesUpdater {
    /*
     * Recomputes the day gain, cost and current value totals of the
     * underlying position entries from their stock and option entries.
     */

    public static void update(Account account) {
        // Works on the account's underlying-positions map, so it must not be null.
        UnderlyingPositionEntriesMap underlyingPositionsMap = account.getUnderlyingPositionsMap();
        update(underlyingPositionsMap);
    }
    
    public static void update(UnderlyingPositionEntriesMap underlyingPositionsMap) {
        CostBuilder dayGain = new CostBuilder();
        CostBuilder realizedDayGain = new CostBuilder();
        CostBuilder unrealizedDayGain = new CostBuilder();
        CostBuilder cost = new CostBuilder();
        CostBuilder netLiq = new CostBuilder();

        for (UnderlyingPositionEntries entries : underlyingPositionsMap.values()) {
            // Each underlying is refreshed before its totals are read, so the sums below use the
            // values just computed rather than older ones.
            update(entries);
            dayGain.adjust(entries.getDayGain());
            cost.adjust(entries.getCost());
            netLiq.adjust(entries.getCurrentValue());
            realizedDayGain.adjust(entries.getRealizedDayGain());
            unrealizedDayGain.adjust(entries.getUnrealizedDayGain());
        }

        // The totals are written only after the loop, and each setter receives a fresh Cost from
        // its own builder.
        underlyingPositionsMap.setDayGain(dayGain.toCost());
        underlyingPositionsMap.setCost(cost.toCost());
        underlyingPositionsMap.setCurrentValue(netLiq.toCost());
        underlyingPositionsMap.setRealizedDayGain(realizedDayGain.toCost());
        underlyingPositionsMap.setUnrealizedDayGain(unrealizedDayGain.toCost());
    }

    /**
     * Each property is summed directly from the stock and option entries, never from another
     * total, so the five steps do not depend on their order.
     */
    public static void update(UnderlyingPositionEntries entries) {
        Cost dayGain = computeProperty(entries, DAY_GAIN_GETTER);
        entries.setDayGain(dayGain);

        Cost realizedDayGain = computeProperty(entries, REALIZED_DAY_GAIN_GETTER);
        entries.setRealizedDayGain(realizedDayGain);

        Cost unrealizedDayGain = computeProperty(entries, UNREALIZED_DAY_GAIN_GETTER);
        entries.setUnrealizedDayGain(unrealizedDayGain);

        Cost cost = computeProperty(entries, COST_GETTER);
        entries.setCost(cost);

        Cost currentValue = computeProperty(entries, CURRENT_VALUE_GETTER);
        entries.setCurrentValue(currentValue);
    }

    public static Cost computeProperty(UnderlyingPositionEntries entries, Computer<Cost, PositionEntry> getter) {
        //given a position entry, compute the given property for each stock and option and combine them
        CostBuilder retVal = new CostBuilder();

        PositionEntry stockPosition = entries.getStock();
        // An underlying without a stock entry contributes only its options.
        if (null != stockPosition) {
            Cost stockVal = getter.compute(stockPosition);
            retVal.adjust(stockVal);
        }

        PositionEntries options = entries.getOptions();
        // The option collection is iterated without a null check, so it must be non-null, and it
        // may be empty.
        for (PositionEntry optionPosition : options) {
            Cost optionVal = getter.compute(optionPosition);
            retVal.adjust(optionVal);
        }
        
        return retVal.toCost();
    }
    
    /**
     * The compute side reads the entry's stored day gain without computing anything, so the
     * entry's own day gain must already be set.
     */
    public static final Getter<Cost, PositionEntry> DAY_GAIN_GETTER = new Getter<Cost, PositionEntry>() {

        @Override
        public Cost compute(PositionEntry src) {
            return src.getDayGain();
        }

        @Override
        public Key getProperty() {
            return PositionStatistics.Property.dayGain;
        }
    };

    public static final Getter<Cost, PositionEntry> REALIZED_DAY_GAIN_GETTER = new Getter<Cost, PositionEntry>() {

        @Override
        public Cost compute(PositionEntry src) {
            return src.getRealizedDayGain();
        }

        @Override
        public Key getProperty() {
            return PositionStatistics.Property.realizedDayGain;
        }
    };

    public static final Getter<Cost, PositionEntry> UNREALIZED_DAY_GAIN_GETTER = new Getter<Cost, PositionEntry>() {

        @Override
        public Cost compute(PositionEntry src) {
            return src.getUnrealizedDayGain();
        }

        @Override
        public Key getProperty() {
            return PositionStatistics.Property.unrealizedDayGain;
        }
    };

    /**
     * Reads the entry's stored gain and is keyed to the gain property, like the other getters.
     */
    public static final Getter<Cost, PositionEntry> GAIN_GETTER = new Getter<Cost, PositionEntry>() {

        @Override
        public Cost compute(PositionEntry src) {
            return src.getGain();
        }

        @Override
        public Key getProperty() {
            return PositionStatistics.Property.gain;
        }
    };

    public static final Getter<Cost, PositionEntry> COST_GETTER = new Getter<Cost, PositionEntry>() {

        @Override
        public Cost compute(PositionEntry src) {
            return src.getCost();
        }

        @Override
        public Key getProperty() {
            return PositionStatistics.Property.cost;
        }
    };

    public static final Getter<Cost, PositionEntry> CURRENT_VALUE_GETTER = new Getter<Cost, PositionEntry>() {

        @Override
        public Cost compute(PositionEntry src) {
            return src.getCurrentValue();
        }

        @Override
        public Key getProperty() {
            return PositionStatistics.Property.currentValue;
        }
    };
}
