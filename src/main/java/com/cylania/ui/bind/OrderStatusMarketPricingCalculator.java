/*
 * Computes a market cost for an order status from the live quotes of its legs and publishes it,
 * along with the label of the price used, as read-only observable properties. Setting the order
 * status detaches from the previous legs' quotes, fetches and observes a quote for each new leg,
 * and schedules a throttled update. Every ask, bid or last change schedules the update again. The
 * update pairs legs with quotes and prices them at mid, or at natural for a single leg when the
 * user prefers it.
 */
package com.cylania.ui.bind;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.BouleReadOnlyWrapperProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.net.AppSession;
import com.cylania.preference.trading.TradingPreferences;
import com.cylania.service.OrderEntryPricingService;
import com.cylania.service.QuoteService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.OrderStatusLeg;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.SingleLegPriceMode;
import com.cylania.trade.util.SecurityEntriesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Quantity;
import tasty.common.util.Tuple;
import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;

public class OrderStatusMarketPricingCalculator extends BouleObject {
    /**
     * Throttle window the injected constructor hands to RunLoop.throttle; the four-argument
     * constructor accepts any other value.
     */
    public static final int TIMEOUT = 500;

    public enum Property implements Key { cost, priceType }

    private final AppSession session;
    private final Throttle updater;
    private final QuoteService quoteService;
    /**
     * Quote per leg security, filled in subscribe and read both by update and by unsubscribe,
     * which needs the same Quote objects to remove its observers.
     */
    private final Map<Security, Quote> quoteMap = new HashMap<>(4);
    /**
     * Only schedules the throttled update, so a quote change never recomputes the cost inline.
     */
    private final Observer<ChangeEvent> updateObserver = new Observer<ChangeEvent>() {
        @Override
        public void observe(ChangeEvent event) {
            updater.schedule();
        }
    };
    /**
     * Quotes are given this wrapper rather than updateObserver, and the same instance must be
     * passed when removing it.
     */
    private final WeakObserver<ChangeEvent> weakUpdateObserver = new WeakObserver<>(updateObserver);
    /**
     * Deliverable-quantity GCD of the current legs, computed in subscribe and passed to every
     * calcCost call.
     */
    private Quantity quantityGcd;
    private OrderEntryPricingService.PriceGetter priceGetter;
    private final BouleReadOnlyWrapperProperty<Cost> cost = new BouleReadOnlyWrapperProperty<>(this, Property.cost);
    private final BouleReadOnlyWrapperProperty<String> priceType = new BouleReadOnlyWrapperProperty<>(this, Property.priceType, null);
    private OrderStatus orderStatus;

    @Inject
    public OrderStatusMarketPricingCalculator(AppSession session, RunLoop runLoop, QuoteService quoteService) {
        this(session, runLoop, quoteService, TIMEOUT);
    }

    public OrderStatusMarketPricingCalculator(AppSession session, RunLoop runLoop, QuoteService quoteService, long timeout) {
        this.quoteService = quoteService;
        this.session = session;
        // The throttle runs update: subscribe and quote changes schedule it, and unsubscribe
        // cancels it.
        this.updater = runLoop.throttle(timeout, this::update);
    }

    protected void update() {
        OrderStatus orderStatus = this.orderStatus;
        if (null == orderStatus || orderStatus.getOrderStatusLegs().isEmpty()) {
            setCost(null);
            return;
        }
        // When no pairs can be built, both the price getter and the cost are cleared.
        List<Tuple<SecurityEntry, Quote>> legQuoteTuples = OrderEntryPricingService.createLegQuoteTuples(orderStatus.getOrderStatusLegs(), quoteMap);
        if (null == legQuoteTuples) {
            setPriceGetter(null);
            setCost(null);
            return;
        }

        // A null from calculate also clears both, so no partial price is shown.
        Tuple<OrderEntryPricingService.PriceGetter, Cost> value = calculate(legQuoteTuples);
        if (null == value) {
            setPriceGetter(null);
            setCost(null);
        } else {
            setPriceGetter(value.getFirst());
            setCost(value.getSecond());
        }
    }

    public Tuple<OrderEntryPricingService.PriceGetter, Cost> calculate(List<Tuple<SecurityEntry, Quote>> tuples) {
        // When areRelevantQuotesLoaded is false, nothing is priced and update clears the outputs.
        if (!OrderEntryPricingService.areRelevantQuotesLoaded(tuples))
            return null;

        // Example: one leg with a NAT preference gives (NAT, NAT cost). Any other size gives (MID,
        // MID cost).
        if (1 == tuples.size()) {
            return calculateForSingleLeg(tuples);
        } else {
            return calculateForMultiLeg(tuples);
        }
    }

    public Tuple<OrderEntryPricingService.PriceGetter, Cost> calculateForSingleLeg(List<Tuple<SecurityEntry, Quote>> tuples) {
        OrderEntryPricingService.PriceGetter getter = (doesUserPrefersNatural()) ? OrderEntryPricingService.NAT : OrderEntryPricingService.MID;
        Cost cost = OrderEntryPricingService.calcCost(quantityGcd, tuples, getter);
        return new Tuple<>(getter, cost);
    }

    /**
     * Returns false when there is no session or no trading preferences, so MID is the default.
     * Returns true only when the single-leg option default price is NAT.
     */
    public boolean doesUserPrefersNatural() {
        if (null == session)
            return false;
        TradingPreferences preference = session.getTradingPreferences();
        if (null == preference)
            return false;
        return SingleLegPriceMode.NAT == preference.getOptionSingleLegDefaultPrice();
    }

    public Tuple<OrderEntryPricingService.PriceGetter, Cost> calculateForMultiLeg(List<Tuple<SecurityEntry, Quote>> tuples) {
        // Multi-leg orders ignore the user preference and always price at MID.
        Cost cost = OrderEntryPricingService.calcCost(quantityGcd, tuples, OrderEntryPricingService.MID);
        return new Tuple<>(OrderEntryPricingService.MID, cost);
    }

    /**
     * Stores the getter and derives the label by identity with the two shared constants; any other
     * getter, null included, gives a null label.
     */
    private void setPriceGetter(OrderEntryPricingService.PriceGetter priceGetter) {
        this.priceGetter = priceGetter;
        if (OrderEntryPricingService.MID == priceGetter) {
            setPriceType("MID");
        } else if (OrderEntryPricingService.NAT == priceGetter) {
            setPriceType("NAT");
        } else {
            setPriceType(null);
        }
    }

    public OrderEntryPricingService.PriceGetter getPriceGetter() {
        return priceGetter;
    }

    public String getPriceType() {
        return priceType.get();
    }

    @JsMethod
    public BouleReadOnlyProperty<String> priceTypeProperty() {
        return priceType.getReadOnlyProperty();
    }

    private void setPriceType(String priceType) {
        this.priceType.set(priceType);
    }

    public Cost getCost() {
        return cost.get();
    }

    @JsMethod
    public BouleReadOnlyProperty<Cost> costProperty() {
        return cost.getReadOnlyProperty();
    }

    private void setCost(Cost cost) {
        this.cost.set(cost);
    }

    @JsProperty
    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    @JsProperty
    public void setOrderStatus(OrderStatus orderStatus) {
        // Detaches first, while orderStatus still names the old legs, so the observers come off
        // the quotes stored in quoteMap.
        unsubscribe();
        this.orderStatus = orderStatus;
        subscribe();
    }

    protected void subscribe() {
        if (null == orderStatus)
            return;
        // Computed before the loop, so the first scheduled update prices with this order's GCD.
        quantityGcd = SecurityEntriesUtil.getDeliverableQuantityGcd(orderStatus.getOrderStatusLegs());
        for (OrderStatusLeg leg : orderStatus.getOrderStatusLegs()) {
            Quote quote = quoteService.getQuote(leg.getSecurity());
            // Legs that share a security share one map entry.
            quoteMap.put(leg.getSecurity(), quote);
            quote.addObserver(Quote.Property.ask, weakUpdateObserver);
            quote.addObserver(Quote.Property.bid, weakUpdateObserver);
            quote.addObserver(Quote.Property.last, weakUpdateObserver);
        }
        // Schedules a first calculation even if no quote changes afterwards.
        updater.schedule();
    }

    protected void unsubscribe() {
        if (null == orderStatus)
            return;
        // Cancelled first, so a pending update cannot run after the map is cleared.
        updater.cancel();
        for (OrderStatusLeg leg : orderStatus.getOrderStatusLegs()) {
            Quote quote = quoteMap.get(leg.getSecurity());
            quote.removeObserver(Quote.Property.ask, weakUpdateObserver);
            quote.removeObserver(Quote.Property.bid, weakUpdateObserver);
            quote.removeObserver(Quote.Property.last, weakUpdateObserver);
        }
        quoteMap.clear();
        // Cost is cleared at once, so no value from the old order stays visible; the price type
        // label is left as it is.
        setCost(null);
    }
}
