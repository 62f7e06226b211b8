/*
 * Declares two lookups of a bond pricing snapshot for an account and one security leg, given the
 * bond's details; both return their snapshot inside a WrappedRequestState.
 */
package com.cylania.service;

import com.cylania.model.BondDetails;
import com.cylania.model.BondPricingSnapshot;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.util.WrappedRequestState;

public interface BondPricingSnapshotService {
    WrappedRequestState<BondPricingSnapshot> getPricingSnapshot(Account account, SecurityEntry leg,
            BondDetails bondDetails);

    WrappedRequestState<BondPricingSnapshot> getLowestQuantityPricingSnapshot(Account account,
            SecurityEntry leg, BondDetails bondDetails);
}
