/*
 * Describes an account's statistics that can be changed: balances, buying powers and a
 * completed-trades count have getters and setters, while the account id, display name, current
 * value and the mutable position statistics have only getters.
 */
package com.cylania.trade.position;

import com.cylania.boule.Key;
import com.cylania.trade.model.Cost;

public interface MutableAccountStatistics {
    /**
     * Boule keys for the named values; the account id and position statistics have no key, and
     * pending cash and current value are the only Cost-typed ones.
     */
    enum Property implements Key {
        displayName,

        accountValue,
        cashValue,
        dayTradeExcessValue,
        stockBuyingPower,
        optionBuyingPower,
        dayTradingBuyingPower,
        completedTradesCount,
        
        pendingCash,
        currentValue,
    }
    
    String getAccountId();
    
    String getDisplayName();
    
    double getAccountValue();
    void setAccountValue(double accountValue);
    double getCashValue();
    void setCashValue(double cashValue);
    double getDayTradeExcessValue();
    void setDayTradeExcessValue(double dayTradeExcessValue);
    double getStockBuyingPower();
    void setStockBuyingPower(double stockBuyingPower);
    double getOptionBuyingPower();
    void setOptionBuyingPower(double optionBuyingPower);
    double getDayTradingBuyingPower();
    void setDayTradingBuyingPower(double dayTradingBuyingPower);
    int getCompletedTradesCount();
    void setCompletedTradesCount(int completedTradeCount);

    MutableBouleablePositionStatistics getPositionStatistics();

    Cost getPendingCash();
    void setPendingCash(Cost costPlusMarginDelta);

    Cost getCurrentValue();
}
