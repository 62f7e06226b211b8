/*
 * Builds and refreshes JournalOrder records from two kinds of input: a broker-reported OrderStatus
 * or a locally entered OrderEntry. Both paths go through updateCommon for the brokerage, expiry,
 * order type and price fields. The create methods first run the matching update and then replace
 * the legs through convertLegs. New and edited orders also store the text that orderEntryService
 * produces for the entry. The source field records the origin: "journal-" plus the platform name
 * for status records, the platform name for new orders, and the platform name plus "-edit" for
 * edits. Subclasses supply orderPlacedSuccessfully.
 */
package com.cylania.journal;

import com.cylania.service.PlatformDetails;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.ActionSecurityEntry;
import com.cylania.trade.model.Order;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.service.BrokerDetails;
import com.cylania.trade.service.OrderEntryService;
import com.cylania.util.QuotePriceFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseJournalOrderConverter implements JournalOrderConverter {

    protected final PlatformDetails platformDetails;
    protected final BrokerDetails brokerDetails;
    protected final OrderEntryService orderEntryService;

    public BaseJournalOrderConverter(PlatformDetails platformDetails, BrokerDetails brokerDetails, OrderEntryService orderEntryService) {
        this.platformDetails = platformDetails;
        this.brokerDetails = brokerDetails;
        this.orderEntryService = orderEntryService;
    }

    @Override
    public JournalOrder createFromOrderStatus(OrderStatus orderStatus) {
        JournalOrder journalOrder = new JournalOrder();
        update(journalOrder, orderStatus);

        convertLegs(journalOrder, orderStatus.getOrderStatusLegs());
        return journalOrder;
    }

    /**
     * The price is passed in separately because the two callers take it from different places: the
     * average fill cost of a status, or the limit price of an entry. The formatted price string
     * uses the same order for context.
     */
    private void updateCommon(JournalOrder journalOrder, Order order, double price) {
        journalOrder.setBrokerage(brokerDetails.getName());

        journalOrder.setExpDate(order.getGoodTilCanceledAt());
        journalOrder.setExpiration(order.getTimeInForce());
        journalOrder.setOrderType(order.getOrderType());
        journalOrder.setPrice(price);
        journalOrder.setPriceString(QuotePriceFormatter.format(price, order));
    }

    @Override
    public void update(JournalOrder journalOrder, OrderStatus orderStatus) {
        // Without an account the existing accountCdi is kept, not cleared.
        if(null != orderStatus.getAccount()) {
            journalOrder.setAccountCdi(orderStatus.getAccount().getExternalId());
        }

        // The status record is priced at the average fill cost, not at a limit price.
        updateCommon(journalOrder, orderStatus, orderStatus.getAverageFillCost().getValue());
        journalOrder.setSource("journal-" + platformDetails.getName());
        journalOrder.setTwOrderId(orderStatus.getOrderNumber());
        journalOrder.setStrategy(orderStatus.getStrategy());
        journalOrder.setPlacedAt(orderStatus.getReceivedAt());
    }

    @Override
    public void update(Account account, JournalOrder journalOrder, OrderEntry orderEntry) {
        updateCommon(journalOrder, orderEntry, orderEntry.getLimitPrice());

        journalOrder.setAccountCdi(account.getExternalId());
        journalOrder.setSource(platformDetails.getName());
        journalOrder.setBrokerErrorMessage(orderEntry.getErrorMessage());

        // Without a strategy object, any strategy string already on the record is kept.
        if(null != orderEntry.getStrategy()) {
            journalOrder.setStrategy(orderEntry.getStrategy().getDescription());
        }
    }

    @Override
    public JournalOrder createForNewOrder(Account account, OrderEntry orderEntry) {
        JournalOrder journalOrder = new JournalOrder();
        update(account, journalOrder, orderEntry);

        // Legs are converted after update, so the record is complete before the order text is
        // serialized and attached.
        convertLegs(journalOrder, orderEntry.getLegs());
        journalOrder.setOrderXml(orderEntryService.toString(account, orderEntry));

        return journalOrder;
    }

    /**
     * Replaces the record's leg list with a new list in input order; an empty input gives an empty
     * list.
     */
    public static void convertLegs(JournalOrder journalOrder, List<? extends ActionSecurityEntry> legs) {
        List<JournalOrderLeg> journalLegs = new ArrayList<>(legs.size());
        for(ActionSecurityEntry leg : legs) {
            JournalOrderLeg journalLeg = convertLeg(leg);
            journalLegs.add(journalLeg);
        }

        journalOrder.setLegs(journalLegs);
    }

    /**
     * Copies only the security, quantity and action; any other data on the leg is not carried
     * over.
     */
    public static JournalOrderLeg convertLeg(ActionSecurityEntry orderLeg) {
        JournalOrderLeg journalLeg = new JournalOrderLeg();
        journalLeg.setSecurity(orderLeg.getSecurity());
        journalLeg.setQuantity(orderLeg.getQuantity());
        journalLeg.setAction(orderLeg.getAction());

        return journalLeg;
    }

    @Override
    public JournalOrder createForEditOrder(Account account, String originalOrderNumber, OrderEntry orderEntry) {
        JournalOrder journalOrder = createForNewOrder(account, orderEntry);
        journalOrder.setSource(platformDetails.getName() + "-edit");

        return journalOrder;
    }
}
