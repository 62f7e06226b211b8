/*
 * Option chain for a futures underlying that also holds the list of futures contracts and the one
 * marked as the active month.
 */
package com.cylania.trade.model;

import java.util.List;

public class FuturesOptionChain extends OptionChain {
    private List<Security> futuresContracts;
    private Security activeMonthContract;

    public List<Security> getFuturesContracts() {
        return futuresContracts;
    }

    public void setFuturesContracts(List<Security> futuresContracts) {
        this.futuresContracts = futuresContracts;
    }

    public Security getActiveMonthContract() {
        return activeMonthContract;
    }

    public void setActiveMonthContract(Security activeMonthContract) {
        this.activeMonthContract = activeMonthContract;
    }

    /**
     * True when the expiration's underlying equals the active-month contract; throws if the
     * expiration or its underlying is null.
     */
    public boolean isActiveMonth(OptionExpiration expiration) {
        return expiration.getUnderlyingSecurity().equals(activeMonthContract);
    }
}
