/*
 * Holds the client-side state of one trading account, identified by an account id fixed at
 * construction, and publishes changes to that state as change events. Most setters first build an
 * event from the old and new value through the inherited willTrigger, then assign the field, then
 * fire the event with trigger. Each event is keyed either by the local Property enum or by
 * MutableAccountStatistics.Property. Two computed properties are declared on those keys: cash
 * value and the position current value feed current value, and current value together with buying
 * power usage feeds the buying power usage percent. The account also owns its position tree,
 * position watchlist, order status holders and a map of transactions keyed by transaction id.
 */
package com.cylania.trade.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.computed.ComputedProperty;
import com.cylania.boule.computed.Computer;
import com.cylania.model.Watchlist;
import com.cylania.trade.position.MutableAccountStatistics;
import com.cylania.trade.position.MutableBouleableAccountStatistics;
import com.cylania.trade.position.PositionStatistics;
import com.cylania.trade.util.PositionUtil;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;
import com.cylania.util.RequestState;
import com.cylania.util.StringKeyAccessor;

import java.util.Date;
import java.util.Objects;
import java.util.function.Function;

import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.util.StringUtil;

@SuppressWarnings({ "UnusedDeclaration", "JavaDoc" })
public class Account extends RequestState implements MutableBouleableAccountStatistics {

    // Keys accounts by their account id for keyed collections. The set method always throws,
    // because accountId is final and can only be given through the constructor.
    public static final StringKeyAccessor<Account> KEY_ACCESSOR = new StringKeyAccessor<Account>() {
        @Override
        public String get(Account object) {
            return object.getAccountId();
        }

        @Override
        public void set(Account object, String key) {
            throw new UnsupportedOperationException();
        }
    };
    
    // Factory that builds an account from a bare id. The constructor throws
    // IllegalArgumentException for any id that StringUtil.isPresent rejects, so callers must hand
    // in an id that passes that check.
    public static final Function<String, Account> CREATOR = new Function<String, Account>() {
        @Override
        public Account apply(String s) {
            return new Account(s);
        }
    };
    
    // Change-event keys for properties declared on this class. Other properties, such as
    // displayName, cashValue, accountValue, pendingCash and the buying power figures, are keyed by
    // MutableAccountStatistics.Property instead. netLiqBalances is fired only by
    // triggerBalancesUpdated, and buyingPowerUsagePercent names the computed property below.
    public static enum Property implements Key {
        dayTrader, roundTrips, netLiqBalances, frozen, closingOnly, inMarginCall, closed, buyingPowerUsage, buyingPowerUsagePercent, maintenanceExcessValue, marginValue, moneyMarketValue, mutualFundValue, bondValue, shortValue, longEquityValue, shortEquityValue, longEquityDerivativeValue, shortEquityDerivativeValue, longFuturesValue, shortFuturesValue, longFuturesDerivativeValue, shortFuturesDerivativeValue, longCryptocurrencyValue, shortCryptocurrencyValue, isCryptoEnabled, pendingMarginInterest, unsettledCryptocurrencyFiatValue, effectiveCryptocurrencyBuyingPower, cashAvailableToWithdraw, isPortfolioMarginEnabled, closedLoopAvailableBalance, iconColor, @Deprecated currentValue;
    }
    
    // Field initializers run in declaration order and before the constructor body, so Position
    // receives this account while accountId is still null. Each of the next two fields uses the
    // fields declared above it. Moving either one earlier would be an illegal forward reference
    // and would not compile.
    private final Position position = new Position(this);
    private final UnderlyingPositionEntriesMap underlyingPositionsMap = new UnderlyingPositionEntriesMap(this, position);
    private final Watchlist positionWatchlist = new PositionWatchlist(underlyingPositionsMap, position);

    // The order status holders receive the owning account. They are created once here, and their
    // getters return these same instances.
    private final OrderStatuses orderStatuses = new OrderStatuses(this);
    private final ComplexOrderStatuses complexOrderStatuses = new ComplexOrderStatuses(this);
    // Transactions are keyed by transaction id through an inline accessor whose set throws.
    // ArrayProxyMap.noCreator() is passed in the creator position, so no creator is supplied.
    private final ArrayProxyMap<String, Transaction> transactions = new ArrayProxyMap<String, Transaction>(Transaction.class, new KeyAccessor<String, Transaction>() {

        public String get(Transaction object) {
            return object.getTransactionId();
        }

        public void set(Transaction object, String value) {
            throw new UnsupportedOperationException();
        }
    }, ArrayProxyMap.<String, Transaction>noCreator());

    // Identity of the account. equals, hashCode, KEY_ACCESSOR and toString all read it, and
    // nothing can reassign it after construction.
    private final String accountId;
    private String externalId;
    private String displayName;
    private String description;
    private String iconColor;
    // These start at Java defaults (false and 0). The setters that guard on equality return
    // without an event when given the value already held.
    private boolean dayTrader;
    private int roundTrips;
    private int completedTradesCount;
    private double stockBuyingPower;
    private double optionBuyingPower;
    private double dayTradingBuyingPower;
    // Cost fields start at Cost.ZERO rather than null, so their getters return a Cost until a
    // setter assigns something else. Those setters accept null.
    private Cost buyingPowerUsage = Cost.ZERO;
    private Cost pendingCash = Cost.ZERO;
    // NaN marks a figure not set since construction. currentValueComputer treats a NaN cash value
    // as zero. Any other reader must test with Double.isNaN, because NaN compares unequal to
    // everything, itself included.
    private double accountValue = Double.NaN;
    private double cashValue = Double.NaN;
    private double dayTradeExcess = Double.NaN;
    private double maintenanceExcess = Double.NaN;
    private double marginValue = Double.NaN;
    private double moneyMarketValue = Double.NaN;
    private double mutualFundValue = Double.NaN;
    private double bondValue = Double.NaN;

    private double shortValue = Double.NaN;
    private double longEquityValue = Double.NaN;
    private double shortEquityValue = Double.NaN;
    private double longEquityDerivativeValue = Double.NaN;
    private double shortEquityDerivativeValue = Double.NaN;
    private double longFuturesValue = Double.NaN;
    private double shortFuturesValue = Double.NaN;
    private double longFuturesDerivativeValue = Double.NaN;
    private double shortFuturesDerivativeValue = Double.NaN;

    private boolean frozen = false;
    private boolean closingOnly = false;
    private boolean inMarginCall = false;
    private boolean closed = false;
    
    // isFuturesEnabled and autoTradeEnabled are assigned without any change event, while
    // isCryptoEnabled publishes one through its setter.
    private boolean isFuturesEnabled = false;
    private boolean isCryptoEnabled = false;
    
    private boolean autoTradeEnabled = false;

    // Stored only. setLastStateTimestamp assigns it without publishing any event.
    private long lastStateTimestamp;
    
    private Date openedAt;

    private double longCryptocurrencyValue = Double.NaN;
    private double shortCryptocurrencyValue = Double.NaN;
    
    private double pendingMarginInterest = Double.NaN;

    private Cost unsettledCryptocurrencyFiatValue = Cost.ZERO;

    private Cost effectiveCryptocurrencyBuyingPower = Cost.ZERO;

    private Cost cashAvailableToWithdraw = Cost.ZERO;

    private boolean isPortfolioMarginEnabled = false;

    private Cost closedLoopAvailableBalance = Cost.ZERO;

    // Rejects any accountId that StringUtil.isPresent does not accept, so the id used by equals
    // and hashCode has passed this check. The check runs only after every field initializer above
    // has already run.
    public Account(String accountId) {
        if (!StringUtil.isPresent(accountId)) {
            throw new IllegalArgumentException("accountId must be present");
        }
        this.accountId = accountId;
    }

    // Returns the instance itself, so code that asks this object for its account gets this
    // account.
    public Account getAccount() {
        return this;
    }

    public Position getPosition() {
        return position;
    }

    // Returns the same map that getPositionStatistics returns. It was built once at construction
    // from this account and its position.
    public UnderlyingPositionEntriesMap getUnderlyingPositionsMap() {
        return underlyingPositionsMap;
    }

    public Watchlist getPositionWatchlist() {
        return positionWatchlist;
    }

    @JsProperty
    public String getAccountId() {
        return accountId;
    }

    public String getExternalId() {
        return externalId;
    }

    // Plain assignment with no change event, like setDescription, setFuturesEnabled,
    // setLastStateTimestamp, setOpenedAt and setAutoTradeEnabled. Changes to these fields are
    // therefore never announced.
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @JsProperty
    public String getDisplayName() {
        return displayName;
    }

    @JsProperty
    public void setDisplayName(String displayName) {
        // willTrigger captures the old and new value before the assignment, and trigger fires the
        // event after it, so the field already holds the new value when the event goes out.
        // Assigning first would record the new value as the old one too.
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.displayName, this.displayName, displayName);
        this.displayName = displayName;
        trigger(event);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The colour of the account's icon, as stored in the account preferences; null when none is set.
     */
    @JsProperty
    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        // No equality guard here. Setting the colour already held still builds and fires an event,
        // unlike setDayTrader.
        ChangeEvent event = willTrigger(Property.iconColor, this.iconColor, iconColor);
        this.iconColor = iconColor;
        trigger(event);
    }

    public boolean isDayTrader() {
        return dayTrader;
    }

    public void setDayTrader(boolean dayTrader) {
        // The early return skips the event when nothing changes. For example, setDayTrader(false)
        // on a fresh account publishes nothing, because the field already defaults to false.
        if (dayTrader == this.dayTrader) return;
        ChangeEvent event = willTrigger(Property.dayTrader, this.dayTrader, dayTrader);
        this.dayTrader = dayTrader;
        trigger(event);
    }

    public int getRoundTrips() {
        return roundTrips;
    }

    public void setRoundTrips(int roundTrips) {
        // Same guard as setDayTrader: repeating the current count, including the initial 0, fires
        // no event.
        if (roundTrips == this.roundTrips) return;
        ChangeEvent event = willTrigger(Property.roundTrips, this.roundTrips, roundTrips);
        this.roundTrips = roundTrips;
        trigger(event);
    }

    public int getCompletedTradesCount() {
        return completedTradesCount;
    }

    public void setCompletedTradesCount(int completedTradesCount) {
        if (completedTradesCount == this.completedTradesCount) return;
        // Keyed by MutableAccountStatistics.Property, not by the local enum, even though the field
        // lives here.
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.completedTradesCount, this.completedTradesCount, completedTradesCount);
        this.completedTradesCount = completedTradesCount;
        trigger(event);
    }

    public double getAccountValue() {
        return accountValue;
    }

    public void setAccountValue(double accountValue) {
        // Unguarded, so every call builds and fires an event, even when given the current value or
        // NaN again.
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.accountValue, this.accountValue, accountValue);
        this.accountValue = accountValue;
        trigger(event);
    }

    /**
     * This is the amount of cash on hand in the portfolio
     */
    @JsProperty
    public double getCashValue() {
        return cashValue;
    }

    @JsProperty
    public void setCashValue(double cashValue) {
        // cashValue is declared as a trigger of the currentValue computed property. Its event
        // therefore feeds current value and, through it, the buying power usage percent.
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.cashValue, this.cashValue, cashValue);
        this.cashValue = cashValue;
        trigger(event);
    }

    public double getDayTradeExcessValue() {
        return dayTradeExcess;
    }

    public void setDayTradeExcessValue(double dayTradeExcessValue) {
        // The value is stored in the field dayTradeExcess, while the event key and accessors use
        // the name dayTradeExcessValue. The key comes from MutableAccountStatistics.Property.
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.dayTradeExcessValue, dayTradeExcess, dayTradeExcessValue);
        dayTradeExcess = dayTradeExcessValue;
        trigger(event);
    }

    public double getMaintenanceExcessValue() {
        return maintenanceExcess;
    }

    public void setMaintenanceExcessValue(double maintenanceExcessValue) {
        // Unlike the day trade excess, this event is keyed by the local Property enum.
        ChangeEvent event = willTrigger(Property.maintenanceExcessValue, maintenanceExcess, maintenanceExcessValue);
        maintenanceExcess = maintenanceExcessValue;
        trigger(event);
    }

    public double getMarginValue() {
        return marginValue;
    }

    public void setMarginValue(double marginValue) {
        ChangeEvent event = willTrigger(Property.marginValue, this.marginValue, marginValue);
        this.marginValue = marginValue;
        trigger(event);
    }

    public double getMoneyMarketValue() {
        return moneyMarketValue;
    }

    public void setMoneyMarketValue(double moneyMarketValue) {
        ChangeEvent event = willTrigger(Property.moneyMarketValue, this.moneyMarketValue, moneyMarketValue);
        this.moneyMarketValue = moneyMarketValue;
        trigger(event);
    }

    public double getMutualFundValue() {
        return mutualFundValue;
    }

    public void setMutualFundValue(double mutualFundValue) {
        ChangeEvent event = willTrigger(Property.mutualFundValue, this.mutualFundValue, mutualFundValue);
        this.mutualFundValue = mutualFundValue;
        trigger(event);
    }

    public double getBondValue() {
        return bondValue;
    }

    public void setBondValue(double bondValue) {
        ChangeEvent event = willTrigger(Property.bondValue, this.bondValue, bondValue);
        this.bondValue = bondValue;
        trigger(event);
    }

    public double getShortValue() {
        return shortValue;
    }

    // The long and short value setters from here to the futures derivatives all follow the same
    // unguarded sequence: willTrigger, then assign, then trigger. Each is keyed by its own local
    // Property constant.
    public void setShortValue(double shortValue) {
        ChangeEvent event = willTrigger(Property.shortValue, this.shortValue, shortValue);
        this.shortValue = shortValue;
        trigger(event);
    }

    public double getLongEquityValue() {
        return longEquityValue;
    }

    public void setLongEquityValue(double longEquityValue) {
        ChangeEvent event = willTrigger(Property.longEquityValue, this.longEquityValue, longEquityValue);
        this.longEquityValue = longEquityValue;
        trigger(event);
    }

    public double getShortEquityValue() {
        return shortEquityValue;
    }

    public void setShortEquityValue(double shortEquityValue) {
        ChangeEvent event = willTrigger(Property.shortEquityValue, this.shortEquityValue, shortEquityValue);
        this.shortEquityValue = shortEquityValue;
        trigger(event);
    }

    public double getLongEquityDerivativeValue() {
        return longEquityDerivativeValue;
    }

    public void setLongEquityDerivativeValue(double longEquityDerivativeValue) {
        ChangeEvent event = willTrigger(Property.longEquityDerivativeValue, this.longEquityDerivativeValue, longEquityDerivativeValue);
        this.longEquityDerivativeValue = longEquityDerivativeValue;
        trigger(event);
    }

    public double getShortEquityDerivativeValue() {
        return shortEquityDerivativeValue;
    }

    public void setShortEquityDerivativeValue(double shortEquityDerivativeValue) {
        ChangeEvent event = willTrigger(Property.shortEquityDerivativeValue, this.shortEquityDerivativeValue, shortEquityDerivativeValue);
        this.shortEquityDerivativeValue = shortEquityDerivativeValue;
        trigger(event);
    }

    public double getLongFuturesValue() {
        return longFuturesValue;
    }

    public void setLongFuturesValue(double longFuturesValue) {
        ChangeEvent event = willTrigger(Property.longFuturesValue, this.longFuturesValue, longFuturesValue);
        this.longFuturesValue = longFuturesValue;
        trigger(event);
    }

    public double getShortFuturesValue() {
        return shortFuturesValue;
    }

    public void setShortFuturesValue(double shortFuturesValue) {
        ChangeEvent event = willTrigger(Property.shortFuturesValue, this.shortFuturesValue, shortFuturesValue);
        this.shortFuturesValue = shortFuturesValue;
        trigger(event);
    }

    public double getLongFuturesDerivativeValue() {
        return longFuturesDerivativeValue;
    }

    public void setLongFuturesDerivativeValue(double longFuturesDerivativeValue) {
        ChangeEvent event = willTrigger(Property.longFuturesDerivativeValue, this.longFuturesDerivativeValue, longFuturesDerivativeValue);
        this.longFuturesDerivativeValue = longFuturesDerivativeValue;
        trigger(event);
    }

    public double getShortFuturesDerivativeValue() {
        return shortFuturesDerivativeValue;
    }

    public void setShortFuturesDerivativeValue(double shortFuturesDerivativeValue) {
        ChangeEvent event = willTrigger(Property.shortFuturesDerivativeValue, this.shortFuturesDerivativeValue, shortFuturesDerivativeValue);
        this.shortFuturesDerivativeValue = shortFuturesDerivativeValue;
        trigger(event);
    }

    @JsProperty
    public double getStockBuyingPower() {
        return stockBuyingPower;
    }

    @JsProperty
    public void setStockBuyingPower(double stockBuyingPower) {
        // The buying power setters use MutableAccountStatistics.Property keys, and none of them
        // compares against the current value first.
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.stockBuyingPower, this.stockBuyingPower, stockBuyingPower);
        this.stockBuyingPower = stockBuyingPower;
        trigger(event);
    }

    @JsProperty
    public double getOptionBuyingPower() {
        return optionBuyingPower;
    }

    @JsProperty
    public void setOptionBuyingPower(double optionBuyingPower) {
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.optionBuyingPower, this.optionBuyingPower, optionBuyingPower);
        this.optionBuyingPower = optionBuyingPower;
        trigger(event);
    }

    public double getDayTradingBuyingPower() {
        return dayTradingBuyingPower;
    }

    public void setDayTradingBuyingPower(double dayTradingBuyingPower) {
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.dayTradingBuyingPower, this.dayTradingBuyingPower, dayTradingBuyingPower);
        this.dayTradingBuyingPower = dayTradingBuyingPower;
        trigger(event);
    }

    public Cost getBuyingPowerUsage() {
        return buyingPowerUsage;
    }

    public void setBuyingPowerUsage(Cost buyingPowerUsage) {
        // Objects.equals makes the guard null-safe. A null replacing null fires nothing, and a
        // Cost equal to the current one by its equals is skipped, so no event reaches the percent
        // property below.
        if (Objects.equals(this.buyingPowerUsage, buyingPowerUsage)) return;
        ChangeEvent event = willTrigger(Property.buyingPowerUsage, this.buyingPowerUsage, buyingPowerUsage);
        this.buyingPowerUsage = buyingPowerUsage;
        trigger(event);
    }

    // One static computer shared by all accounts. It hands the whole account to
    // PositionUtil.calcMarginUsagePercent, which produces the percent.
    private final static Computer<Percent, Account> buyingPowerUsagePercentComputer = PositionUtil::calcMarginUsagePercent;

    // Starts as Percent.NaN and is declared to depend on the buyingPowerUsage key and the
    // MutableAccountStatistics current value key. A change to either value must fire its event for
    // this property to follow. By field order, it is built before the currentValue property
    // further down.
    private final ComputedProperty<Percent, Account> buyingPowerUsagePercent = 
            ComputedProperty.build(Percent.NaN, this)
            .property(Property.buyingPowerUsagePercent)
            .triggers(Property.buyingPowerUsage, MutableAccountStatistics.Property.currentValue)
            .computer(buyingPowerUsagePercentComputer);

    public Percent getBuyingPowerUsagePercent() {
        return buyingPowerUsagePercent.get();
    }
    
    public Cost getPendingCash() {
        return pendingCash;
    }

    public void setPendingCash(Cost value) {
        ChangeEvent event = willTrigger(MutableAccountStatistics.Property.pendingCash, pendingCash, value);
        pendingCash = value;
        trigger(event);
    }

    // Returns the same map as getUnderlyingPositionsMap, exposed to JavaScript under this name.
    // currentValueComputer reads its current value through this getter.
    @JsProperty
    public UnderlyingPositionEntriesMap getPositionStatistics() {
        return underlyingPositionsMap;
    }

    @JsProperty
    public OrderStatuses getOrderStatuses() {
        return orderStatuses;
    }

    public ComplexOrderStatuses getComplexOrderStatuses() {
        return complexOrderStatuses;
    }

    public ArrayProxyMap<String, Transaction> getTransactions() {
        return transactions;
    }

    public void triggerBalancesUpdated() {
        // Fires netLiqBalances with the account itself as both the old and the new value. The
        // event carries no individual figure, only the fact that balances were updated.
        ChangeEvent event = willTrigger(Property.netLiqBalances, this, this);
        trigger(event);
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        // The frozen, closing-only and margin-call setters share one guard: repeating the current
        // value publishes nothing.
        if (frozen == this.frozen) return;
        ChangeEvent event = willTrigger(Property.frozen, this.frozen, frozen);
        this.frozen = frozen;
        trigger(event);
    }

    public boolean isClosingOnly() {
        return closingOnly;
    }

    public void setClosingOnly(boolean closingOnly) {
        if (closingOnly == this.closingOnly) return;
        ChangeEvent event = willTrigger(Property.closingOnly, this.closingOnly, closingOnly);
        this.closingOnly = closingOnly;
        trigger(event);
    }

    public boolean isInMarginCall() {
        return inMarginCall;
    }

    public void setInMarginCall(boolean inMarginCall) {
        if (inMarginCall == this.inMarginCall) return;
        ChangeEvent event = willTrigger(Property.inMarginCall, this.inMarginCall, inMarginCall);
        this.inMarginCall = inMarginCall;
        trigger(event);
    }

    // Worked cases: a cashValue of -250 gives Cost.debit(250), 1000 gives Cost.credit(1000), and
    // NaN gives Cost.ZERO. When the position statistics report a null current value, that cash
    // Cost is the result; otherwise the cash Cost is adjusted by the position value.
    public static final Computer<Cost, Account> currentValueComputer = new Computer<Cost, Account>() {
        @Override
        public Cost compute(Account src) {
            // Cash balance (zero when unknown) adjusted by the current value of the positions
            double cashValue = src.getCashValue();
            // Negative cash is negated before Cost.debit, so the debit receives a positive amount.
            // Zero falls through to the credit branch.
            Cost cash = Double.isNaN(cashValue) ? 
                    Cost.ZERO : cashValue < 0 ? 
                    Cost.debit(-cashValue) : 
                    Cost.credit(cashValue);
            Cost currentValue = src.getPositionStatistics().getCurrentValue();
            // Keeps null from reaching adjust by returning the cash Cost on its own.
            if (null == currentValue) return cash;
            return cash.adjust(currentValue);
        }
    };

    // Starts at Cost.ZERO and depends on the cashValue key and on
    // PositionStatistics.Property.currentValue. Its own key,
    // MutableAccountStatistics.Property.currentValue, is in turn a trigger of
    // buyingPowerUsagePercent. The deprecated local Property.currentValue is not used here.
    private final ComputedProperty<Cost, Account> currentValue = 
            ComputedProperty.build(Cost.ZERO, this)
            .property(MutableAccountStatistics.Property.currentValue)
            .triggers(MutableAccountStatistics.Property.cashValue, 
                    PositionStatistics.Property.currentValue)
            .computer(currentValueComputer);

    public Cost getCurrentValue() {
        return currentValue.get();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Account)) {
            return false;
        }
        Account account = (Account) obj;
        // Equality rests on the account id alone, so two instances with the same id are equal
        // whatever their balances or positions.
        return getAccountId().equals(account.getAccountId());
    }

    @Override
    public int hashCode() {
        // Uses only accountId, matching equals. For example, an id whose hashCode is 2 gives 37 +
        // 49 * 2 = 135, and int overflow simply wraps.
        int result = 37;
        result += 49 * getAccountId().hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Shows only the id and display name. A display name that was never set prints as
        // displayName='null'.
        return "Account{" +
                "accountId='" + accountId + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    public boolean isFuturesEnabled() {
        return isFuturesEnabled;
    }

    public void setFuturesEnabled(boolean futuresEnabled) {
        isFuturesEnabled = futuresEnabled;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        // Unlike frozen and closingOnly, closed has no equality guard, so every call fires an
        // event.
        ChangeEvent event = willTrigger(Property.closed, this.closed, closed);
        this.closed = closed;
        trigger(event);
    }

    public long getLastStateTimestamp() {
        return lastStateTimestamp;
    }

    public void setLastStateTimestamp(long lastStateTimestamp) {
        this.lastStateTimestamp = lastStateTimestamp;
    }

    @JsProperty
    public Date getOpenedAt() {
        return openedAt;
    }

    @JsProperty
    public void setOpenedAt(Date openedDate) {
        this.openedAt = openedDate;
    }

    public double getLongCryptocurrencyValue() {
        return longCryptocurrencyValue;
    }

    public void setLongCryptocurrencyValue(double longCryptocurrencyValue) {
        // The crypto values, margin interest and Cost-valued balances below are all unguarded.
        // Each call fires an event even when the value is unchanged.
        ChangeEvent event = willTrigger(Property.longCryptocurrencyValue, this.longCryptocurrencyValue, longCryptocurrencyValue);
        this.longCryptocurrencyValue = longCryptocurrencyValue;
        trigger(event);
    }

    public double getShortCryptocurrencyValue() {
        return shortCryptocurrencyValue;
    }

    public void setShortCryptocurrencyValue(double shortCryptocurrencyValue) {
        ChangeEvent event = willTrigger(Property.shortCryptocurrencyValue, this.shortCryptocurrencyValue, shortCryptocurrencyValue);
        this.shortCryptocurrencyValue = shortCryptocurrencyValue;
        trigger(event);
    }

    public boolean isCryptoEnabled() {
        return isCryptoEnabled;
    }

    public void setCryptoEnabled(boolean isCryptoEnabled) {
        // Publishes a change event, unlike setFuturesEnabled, which assigns its flag silently.
        ChangeEvent event = willTrigger(Property.isCryptoEnabled, this.isCryptoEnabled, isCryptoEnabled);
        this.isCryptoEnabled = isCryptoEnabled;
        trigger(event);
    }

    public boolean isAutoTradeEnabled() {
        return autoTradeEnabled;
    }

    public void setAutoTradeEnabled(boolean autoTradeEnabled) {
        this.autoTradeEnabled = autoTradeEnabled;
    }

    public double getPendingMarginInterest() {
        return pendingMarginInterest;
    }

    public void setPendingMarginInterest(double pendingMarginInterest) {
        ChangeEvent event = willTrigger(Property.pendingMarginInterest, this.pendingMarginInterest, pendingMarginInterest);
        this.pendingMarginInterest = pendingMarginInterest;
        trigger(event);
    }

    public Cost getUnsettledCryptocurrencyFiatValue() {
        return unsettledCryptocurrencyFiatValue;
    }

    public void setUnsettledCryptocurrencyFiatValue(Cost unsettledCryptocurrencyFiatValue) {
        // Takes the Cost as given, null included. After a null is set, the getter returns null
        // instead of the initial Cost.ZERO.
        ChangeEvent event = willTrigger(Property.unsettledCryptocurrencyFiatValue, this.unsettledCryptocurrencyFiatValue, unsettledCryptocurrencyFiatValue);
        this.unsettledCryptocurrencyFiatValue = unsettledCryptocurrencyFiatValue;
        trigger(event);
    }

    public Cost getEffectiveCryptocurrencyBuyingPower() {
        return effectiveCryptocurrencyBuyingPower;
    }

    public void setEffectiveCryptocurrencyBuyingPower(Cost effectiveCryptocurrencyBuyingPower) {
        ChangeEvent event = willTrigger(Property.effectiveCryptocurrencyBuyingPower, this.effectiveCryptocurrencyBuyingPower, effectiveCryptocurrencyBuyingPower);
        this.effectiveCryptocurrencyBuyingPower = effectiveCryptocurrencyBuyingPower;
        trigger(event);
    }

    public Cost getCashAvailableToWithdraw() {
        return cashAvailableToWithdraw;
    }

    public void setCashAvailableToWithdraw(Cost cashAvailableToWithdraw) {
        ChangeEvent event = willTrigger(Property.cashAvailableToWithdraw, this.cashAvailableToWithdraw, cashAvailableToWithdraw);
        this.cashAvailableToWithdraw = cashAvailableToWithdraw;
        trigger(event);
    }

    public boolean isPortfolioMarginEnabled() {
        return isPortfolioMarginEnabled;
    }

    public void setPortfolioMarginEnabled(boolean isPortfolioMarginEnabled) {
        // Like setCryptoEnabled, this flag setter has no equality guard and always publishes.
        ChangeEvent event = willTrigger(Property.isPortfolioMarginEnabled, this.isPortfolioMarginEnabled, isPortfolioMarginEnabled);
        this.isPortfolioMarginEnabled = isPortfolioMarginEnabled;
        trigger(event);
    }

    public Cost getClosedLoopAvailableBalance() {
        return closedLoopAvailableBalance;
    }

    public void setClosedLoopAvailableBalance(Cost closedLoopAvailableBalance) {
        // Follows the same unguarded pattern as the other Cost-valued setters. Null is accepted
        // and replaces the initial Cost.ZERO.
        ChangeEvent event = willTrigger(Property.closedLoopAvailableBalance, this.closedLoopAvailableBalance, closedLoopAvailableBalance);
        this.closedLoopAvailableBalance = closedLoopAvailableBalance;
        trigger(event);
    }
    
}
