/*
 * Mutable journal record of one order, extending RequestState. It holds account and broker
 * identifiers, time in force and expiry, type and status, the price as a number and as a formatted
 * string, strategy, source, the serialized order, lifecycle timestamps, pricing snapshots, legs,
 * tags and any broker error. Every accessor is a plain get or set except setReportedAt, which
 * routes one report time to the matching timestamps. Fields stay null, or 0 for numbers, until a
 * converter or caller fills them.
 */
package com.cylania.journal;

import com.cylania.trade.model.OrderStatusState;
import com.cylania.trade.model.OrderType;
import com.cylania.trade.model.TimeInForce;
import com.cylania.util.RequestState;

import java.util.Date;
import java.util.List;

public class JournalOrder extends RequestState {
    public static final String SOURCE = "Journal";

    /**
     * Stays 0 until a caller assigns an id.
     */
    private int id;
    /**
     * The converters fill this from the account's external id.
     */
    private String accountCdi;

    /**
     * expiration holds the time in force; expDate holds the good-til-canceled date, which may be
     * null.
     */
    private TimeInForce expiration;
    private Date expDate;

    private OrderType orderType;
    private OrderStatusState status;

    /**
     * The converters store the average fill cost for status records and the limit price for entry
     * records; priceString is the formatted form of the same number.
     */
    private double price;
    private String priceString;

    private String strategy;

    private String tdaOrderId;
    /**
     * The converters fill twOrderId from the status's order number; tdaOrderId is only set through
     * its own setter.
     */
    private String twOrderId;

    private String brokerage;
    /**
     * source records where the record came from, using the converter's platform-name prefixes and
     * suffixes.
     */
    private String source;

    /**
     * Holds the text that the order entry service produces for new and edited orders.
     */
    private String orderXml;

    private Date submittedAt;
    /**
     * placedAt is the status's received time; executedAt is set on every call to setReportedAt,
     * whatever the state.
     */
    private Date placedAt;
    private Date cancelledAt;
    private Date executedAt;
    private Date rejectedAt;
    private Date filledAt;

    /**
     * The setters store the list reference they are given, so a caller that later changes that
     * list also changes this record.
     */
    private List<JournalOrderPricingSnapshot> pricingSnapshots;
    private List<JournalOrderLeg> legs;
    private List<String> tags;
    /**
     * Holds the entry's error message, set when the record is updated from an OrderEntry.
     */
    private String brokerErrorMessage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getOrderXml() {
        return orderXml;
    }

    public void setOrderXml(String orderXml) {
        this.orderXml = orderXml;
    }

    public List<JournalOrderPricingSnapshot> getPricingSnapshots() {
        return pricingSnapshots;
    }

    public void setPricingSnapshots(List<JournalOrderPricingSnapshot> pricingSnapshots) {
        this.pricingSnapshots = pricingSnapshots;
    }

    public List<JournalOrderLeg> getLegs() {
        return legs;
    }

    public void setLegs(List<JournalOrderLeg> legs) {
        this.legs = legs;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceString() {
        return priceString;
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getAccountCdi() {
        return accountCdi;
    }

    public void setAccountCdi(String accountCdi) {
        this.accountCdi = accountCdi;
    }

    public TimeInForce getExpiration() {
        return expiration;
    }

    public void setExpiration(TimeInForce expiration) {
        this.expiration = expiration;
    }

    public Date getExpDate() {
        return expDate;
    }

    public void setExpDate(Date expDate) {
        this.expDate = expDate;
    }

    public String getTdaOrderId() {
        return tdaOrderId;
    }

    public void setTdaOrderId(String tdaOrderId) {
        this.tdaOrderId = tdaOrderId;
    }

    public String getTwOrderId() {
        return twOrderId;
    }

    public void setTwOrderId(String twOrderId) {
        this.twOrderId = twOrderId;
    }

    public String getBrokerage() {
        return brokerage;
    }

    public void setBrokerage(String brokerage) {
        this.brokerage = brokerage;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public OrderStatusState getStatus() {
        return status;
    }

    public void setStatus(OrderStatusState status) {
        this.status = status;
    }

    public Date getSubmittedAt() {
        return submittedAt;
    }

    public void setSubmittedAt(Date submittedAt) {
        this.submittedAt = submittedAt;
    }

    public Date getPlacedAt() {
        return placedAt;
    }

    public void setPlacedAt(Date placedAt) {
        this.placedAt = placedAt;
    }

    public Date getCancelledAt() {
        return cancelledAt;
    }

    public void setCancelledAt(Date cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    public Date getExecutedAt() {
        return executedAt;
    }

    public void setExecutedAt(Date executedAt) {
        this.executedAt = executedAt;
    }

    public Date getRejectedAt() {
        return rejectedAt;
    }

    public void setRejectedAt(Date rejectedAt) {
        this.rejectedAt = rejectedAt;
    }

    public Date getFilledAt() {
        return filledAt;
    }

    public void setFilledAt(Date filledAt) {
        this.filledAt = filledAt;
    }

    public String getBrokerErrorMessage() {
        return brokerErrorMessage;
    }

    public void setBrokerErrorMessage(String brokerErrorMessage) {
        this.brokerErrorMessage = brokerErrorMessage;
    }

    /**
     * Always records the report time as executedAt, even when state is null. FILLED also sets
     * filledAt and REJECTED also sets rejectedAt. Any other state changes nothing else, and
     * cancelledAt is never touched here.
     */
    public void setReportedAt(OrderStatusState state, Date reportedAt) {
        setExecutedAt(reportedAt);

        // A switch on a null enum throws a NullPointerException, so the null case returns after
        // setting executedAt.
        if(null == state) {
            return;
        }

        switch(state) {
            case FILLED:
                setFilledAt(reportedAt);
                break;

            case REJECTED:
                setRejectedAt(reportedAt);
                break;
        }
    }
}
