/*
 * Describes Order events for FeedOrder as twelve named fields, each read as a string, long or
 * double and written through a FeedOrder setter; the data type is reported as QUOTE_DATA. It also
 * exposes to JavaScript the fixed value 3 and a reset value derived from that value and the
 * expected field count.
 */
package com.cylania.dx.net.eventSchema;

import com.cylania.dx.model.FeedOrder;
import com.cylania.dx.net.DxDataType;
import com.cylania.dx.net.DxEventType;
import com.cylania.util.ImmutableList;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

import tasty.common.util.Tuple;

@JsType
public class FeedOrderSchema extends EventSchema<FeedOrder> {
    /**
     * The value getIndexOfOrderIndexFieldPlus1 returns.
     */
    @JsProperty
    public static final int INDEX_OF_ORDER_INDEX_FIELD_PLUS_1 = 3;

    public FeedOrderSchema() {
        super(DxEventType.Order, ImmutableList.of(
                stringField("index", FeedOrder::setIndex),
                stringField("eventTime", FeedOrder::setEventTime),
                longField("eventFlags", FeedOrder::setEventFlags),
                longField("time", FeedOrder::setTime),
                longField("sequence", FeedOrder::setSequence),
                stringField("source", FeedOrder::setSource),
                stringField("action", FeedOrder::setAction),
                doubleField("price", FeedOrder::setPrice),
                doubleField("size", FeedOrder::setSize),
                stringField("exchangeCode", FeedOrder::setExchangeCode),
                stringField("side", FeedOrder::setSide),
                stringField("scope", FeedOrder::setScope)
        ));
    }

    @Override
    public DxDataType getDataType() {
        return DxDataType.QUOTE_DATA;
    }

    // Position of "index" among the expected fields (after eventType and eventSymbol), plus one
    @JsProperty
    public int getIndexOfOrderIndexFieldPlus1() {
        // Returns the static constant, so the instance property and the static field both report
        // 3.
        return INDEX_OF_ORDER_INDEX_FIELD_PLUS_1;
    }

    @JsProperty
    public int getOrderIndexFieldReset() {
        // Offsets the fixed position back by the expected field count; for example, with 12
        // expected fields this gives 3 - 12 = -9.
        return this.getIndexOfOrderIndexFieldPlus1() - this.expectedFields.size();
    }
}
