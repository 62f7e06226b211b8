/*
 * Checks how the journal converter turns an order status, and an order entry about to be sent,
 * into journal records. The broker fixture gives the converter a fixed name and empty order-type
 * sets. The reflective proxy answers every OrderEntryService call with a tag counting the legs of
 * its second argument, and that string becomes the record's order XML. The converter is an
 * anonymous BaseJournalOrderConverter whose orderPlacedSuccessfully does nothing, and the
 * account's external id becomes the record's account field.
 */
package com.cylania.journal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylania.TradeFixtures;
import com.cylania.config.DummyModule;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderFill;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TimeInForce;
import com.cylania.trade.service.BrokerDetails;
import com.cylania.trade.service.OrderEntryService;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;

import tasty.common.Quantity;

/**
 * Journal records from an order status and from an order entry about to be placed.
 */
class JournalOrderConverterTest {

    /**
     * getName supplies the brokerage asserted on the record; the four order-type sets are empty
     * and immutable.
     */
    private final BrokerDetails broker = new BrokerDetails() {
        @Override
        public String getName() {
            return "Broker";
        }

        @Override
        public Set<OrderType> getSingleLegStockOrderTypes() {
            return Set.of();
        }

        @Override
        public Set<OrderType> getSingleLegOptionOrderTypes() {
            return Set.of();
        }

        @Override
        public Set<OrderType> getSingleLegFuturesOptionOrderTypes() {
            return Set.of();
        }

        @Override
        public Set<OrderType> getMultiLegOrderTypes() {
            return Set.of();
        }
    };

    /** Only toString(account, entry) is used: it renders the order XML. */
    private final OrderEntryService orderEntryService = (OrderEntryService) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{OrderEntryService.class},
            (proxy, method, args) -> "<order legs=\"" + ((OrderEntry) args[1]).getLegs().size() + "\"/>");

    /**
     * The sources asserted below differ by path: journal-test for a status, test for a new order
     * and test-edit for an edit.
     */
    private final JournalOrderConverter converter = new BaseJournalOrderConverter(
            DummyModule.providesPlatformDetails(), broker, orderEntryService) {
        @Override
        public void orderPlacedSuccessfully(JournalOrder journalOrder, OrderEntry orderEntry) {
        }
    };

    private final Account account = account();

    /**
     * The external id, not the account number, is what the record later shows as accountCdi.
     */
    private static Account account() {
        Account account = new Account("5WT01");
        account.setExternalId("A-1");
        return account;
    }

    @Test
    void recordFromAFilledOrderStatus() {
        // The status id 1001 becomes the record's twOrderId.
        OrderStatus status = new OrderStatus(account, "1001");
        status.setOrderType(OrderType.LIMIT);
        status.setTimeInForce(TimeInForce.DAY);
        status.setStrategy("Stock");
        Date received = new Date(1_700_000_000_000L);
        status.setReceivedAt(received);
        // findByKeyElseCreate adds a leg keyed by the security, so the status has exactly one leg.
        OrderStatusLeg leg = status.getOrderStatusLegs().findByKeyElseCreate(TradeFixtures.XYZ);
        leg.setAction(Action.BUY);
        leg.setQuantity(Quantity.from(100));
        // The single fill of 100 at 50.25 is what the record's price is expected to equal.
        OrderFill fill = leg.getFills().findByKeyElseCreate("f1");
        fill.setQuantity(Quantity.from(100));
        fill.setPrice(50.25);

        JournalOrder journal = converter.createFromOrderStatus(status);

        assertEquals("A-1", journal.getAccountCdi());
        assertEquals("Broker", journal.getBrokerage());
        assertEquals("journal-test", journal.getSource());
        assertEquals("1001", journal.getTwOrderId());
        assertEquals(OrderType.LIMIT, journal.getOrderType());
        assertEquals(TimeInForce.DAY, journal.getExpiration());
        assertEquals(50.25, journal.getPrice(), 1e-9);
        assertEquals(received, journal.getPlacedAt());
        assertEquals(1, journal.getLegs().size());
        JournalOrderLeg journalLeg = journal.getLegs().get(0);
        assertEquals(TradeFixtures.XYZ, journalLeg.getSecurity());
        assertEquals(Action.BUY, journalLeg.getAction());
        assertEquals(Quantity.from(100), journalLeg.getQuantity());
    }

    @Test
    void recordsForANewAndAnEditedOrderEntry() {
        // A limit order at 49.5 with no strategy and one leg buying 10 XYZ.
        OrderEntry entry = TradeFixtures.order(OrderType.LIMIT, 49.5, null,
                TradeFixtures.leg(TradeFixtures.XYZ, Action.BUY, 10));

        JournalOrder created = converter.createForNewOrder(account, entry);
        assertEquals("test", created.getSource());
        assertEquals("A-1", created.getAccountCdi());
        assertEquals(49.5, created.getPrice(), 1e-9);
        // This is the proxy's answer for an entry with one leg.
        assertEquals("<order legs=\"1\"/>", created.getOrderXml());
        assertEquals(Quantity.from(10), created.getLegs().get(0).getQuantity());

        // Editing with status id 1001 is checked only for its different source.
        JournalOrder edited = converter.createForEditOrder(account, "1001", entry);
        assertEquals("test-edit", edited.getSource());
    }
}
