/*
 * Contract for building and updating journal records from broker order statuses or locally entered
 * orders, with a hook after a successful placement and a separate builder for edited orders.
 */
package com.cylania.journal;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;

public interface JournalOrderConverter {

    JournalOrder createFromOrderStatus(OrderStatus orderStatus);

    JournalOrder createForNewOrder(Account account, OrderEntry orderEntry);

    void update(JournalOrder journalOrder, OrderStatus orderStatus);

    void update(Account account, JournalOrder journalOrder, OrderEntry orderEntry);

    /**
     * Called with a record and its entry once the order has been placed.
     */
    void orderPlacedSuccessfully(JournalOrder journalOrder, OrderEntry orderEntry);

    JournalOrder createForEditOrder(Account account, String originalOrderNumber, OrderEntry orderEntry);
}
