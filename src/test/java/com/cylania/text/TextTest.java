/*
 * Checks the display strings built for orders, securities and enum constants. A helper makes a
 * one-leg stock limit order, which the order and notification formatters turn into short and
 * detailed texts. The security formatter describes an option parsed from its symbol, and the text
 * bundles map enum constants to labels and reject keys they do not hold.
 */
package com.cylania.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.ComplexOrderType;
import com.cylania.trade.model.ConditionalOrderComparator;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.PositionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Display texts of order statuses and securities through their formatters.
 */
class TextTest {

    /**
     * Builds order number 123 as a 1.50 limit with a single stock leg; the leg gets its action and
     * quantity before it is added to the order's legs.
     */
    private static OrderStatus limitOrder(String symbol, Action action, int quantity) {
        Account account = new Account("5WT0001");
        OrderStatus order = new OrderStatus(account, "123");
        order.setOrderType(OrderType.LIMIT);
        order.setLimitPrice(1.5);
        OrderStatusLeg leg = new OrderStatusLeg(account, Security.stock(symbol), order);
        leg.setAction(action);
        // The quantity is built from the string form of the int.
        leg.setQuantity(Quantity.from(String.valueOf(quantity)));
        order.getOrderStatusLegs().add(leg);
        return order;
    }

    @Test
    void orderStatusTexts() {
        OrderStatus order = limitOrder("SPY", Action.BUY_TO_OPEN, 100);

        assertEquals("LMT", OrderStatusFormatter.formatOrderType(order));
        // The order number is shown with a leading hash.
        assertEquals("#123", OrderStatusFormatter.formatOrderNumber(order));
        // Prices are shown with two decimals, so 1.5 reads 1.50.
        assertEquals("1.50", OrderStatusFormatter.formatPrice(order));
        // In stop-limit text the stop price 1.25 comes before the limit price 1.50; the trailing
        // NaN argument does not appear in the result.
        assertEquals("STP 1.25 LMT 1.50",
                OrderStatusFormatter.formatPrice(OrderType.STOP_LIMIT, Security.stock("SPY"), 1.5, 1.25, Double.NaN));
        // The detailed notification joins the action, quantity, order type and price, then adds
        // the order number after a bar.
        assertEquals("Buy to Open 100 LMT at 1.50 | #123", NotificationFormatter.detailed(order));
        // The cast selects the String overload; a null order number gives null rather than text.
        assertNull(OrderStatusFormatter.formatOrderNumber((String) null));
    }

    @Test
    void securityTexts() {
        // The symbol is parsed from its padded fixed-width form; its date, option type and strike
        // feed the texts below.
        Security call = TwSymbolUtil.INSTANCE.parse("SPY   240315C00500000");

        // The 500 strike prints without decimals, both here and on its own.
        assertEquals("Mar 15, 2024 500 Call", SecurityFormatter.optionDescription(call));
        assertEquals("500", SecurityFormatter.strikePrice(call));
        assertEquals("Shares", SecurityFormatter.unitDescription(Security.stock("SPY")));
        assertEquals("Contracts", SecurityFormatter.unitDescription(call));
    }

    @Test
    void bundlesAnswerTheKeysTheirCallersUse() {
        assertEquals("Pairs", ComplexOrderType.PAIRS.getDescription());
        assertEquals("Increases To", TextBundle.COMPLEX_ORDER.getNestedText(ConditionalOrderComparator.gte));
        assertEquals("Sold", TextBundle.TRANSACTION.getNestedText(PositionType.SHORT));
        // The notifications bundle is looked up by the action's string form, not by the constant
        // itself.
        assertEquals("Sell to Close", TextBundle.NOTIFICATIONS.getText(Action.SELL_TO_CLOSE.toString()));
        // a root bundle has no flat keys, and a constant without a text is reported
        assertThrows(UnsupportedOperationException.class, () -> TextBundle.TRANSACTION.getText("LONG"));
        // UNKNOWN has no text in the transaction bundle, so the lookup throws instead of returning
        // a default.
        assertThrows(IllegalArgumentException.class, () -> TextBundle.TRANSACTION.getNestedText(PositionType.UNKNOWN));
    }
}
