/*
 * Operations on complex orders for an account: placing, forcing, preflight checks, cancellation by
 * id, and editing with a separate preflight against the current status. Place and force return an
 * entry; cancel and edit return request states.
 */
package com.cylania.trade.service;

import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.ComplexOrderEntry;
import com.cylania.trade.model.ComplexOrderStatus;
import com.cylania.util.RequestState;

public interface ComplexOrderEntryService
{
    ComplexOrderEntry place(Account account, ComplexOrderEntry complexOrder);

    ComplexOrderEntry force(Account account, ComplexOrderEntry complexOrderEntry);

    PreflightResult preflight(Account account, ComplexOrderEntry complexOrderEntry);

    RequestState cancel(Account account, String complexOrderId);

    PreflightResult editOrderPreflight(Account account, ComplexOrderEntry entry, ComplexOrderStatus currentStatus);

    RequestState edit(Account account, ComplexOrderStatus orderStatus, ComplexOrderEntry entry);

}
