/*
 * Loads complex order statuses for the order statuses that belong to complex orders. The default
 * overloads adapt a context, an account or an id list down to one abstract four-argument fetch.
 * The central default collects distinct complex order ids not yet in the output and adds a
 * placeholder status for each before the request starts. fetchComplexOrderOnly looks up one
 * complex order from a leg's status after checking that the leg belongs to one.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.ComplexOrderStatus;
import com.cylania.trade.model.ComplexOrderStatusContext;
import com.cylania.trade.model.ComplexOrderStatuses;
import com.cylania.trade.model.OrderStatus;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.WrappedRequestState;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tasty.common.util.CollectionUtil;
import tasty.common.util.StringUtil;

public interface ComplexOrderStatusService
{
    default WrappedRequestState<Void> fetch(ComplexOrderStatusContext context)
    {
        // Uses every account in the session plus the context's shared order and complex status
        // maps.
        return fetch(context.getTradeSession().getAccounts().getLookupUnmodifiable(),
                context.getOrderStatuses(),
                context.getComplexOrderStatuses());
    }

    default WrappedRequestState<Void> fetch(Account account)
    {
        // A single-entry map keyed by account id stands in for the account lookup.
        return fetch(Collections.singletonMap(account.getAccountId(), account),
                account.getOrderStatuses(),
                account.getComplexOrderStatuses());
    }

    default WrappedRequestState<Void> fetch(Account account, String complexOrderStatusId)
    {
        // A blank or missing id ends at once with success and makes no request.
        if (!StringUtil.isPresent(complexOrderStatusId)) return WrappedRequestState.wrappedSuccess(null);

        ComplexOrderStatuses complexOrderStatuses = account.getComplexOrderStatuses();

        // Unlike the map-based variant, this skips the placeholder and deduplication step; the id
        // goes straight to the abstract fetch.
        return fetch(Collections.singletonMap(account.getAccountId(), account),
                Collections.singleton(complexOrderStatusId),
                account.getOrderStatuses(),
                complexOrderStatuses);
    }


    default WrappedRequestState<Void> fetch(
        Map<String, Account> accounts,
        ArrayProxyMap<String, OrderStatus> inputOrderStatuses,
        ArrayProxyMap<String, ComplexOrderStatus> outputComplexOrderStatuses)
    {
        // Collects only the ids that still need fetching; it is sized to the number of order
        // statuses as an upper bound.
        Set<String> complexOrderIds = new HashSet<>(inputOrderStatuses.size());
        for (OrderStatus orderStatus : inputOrderStatuses) {
            String complexOrderId = orderStatus.getComplexOrderId();
            // An id qualifies only if it is present, not already in the output, and seen for the
            // first time; e.g. three legs sharing id C1 plus one plain order give one id.
            if (StringUtil.isPresent(complexOrderId) && !outputComplexOrderStatuses.containsKey(complexOrderId) && complexOrderIds.add(complexOrderId)) {
                ComplexOrderStatus complexOrderStatus = new ComplexOrderStatus(orderStatus.getAccount(), complexOrderId);
                // The placeholder is added before the request; the containsKey check keeps repeat
                // calls from adding it twice.
                outputComplexOrderStatuses.add(complexOrderStatus);
            }
        }

        // Nothing new to load, so the result is an immediate success with no request.
        if (complexOrderIds.isEmpty()) return WrappedRequestState.wrappedSuccess(null);
        return fetch(accounts, complexOrderIds, inputOrderStatuses, outputComplexOrderStatuses);
    }

    default ArrayProxyMap<String, ComplexOrderStatus> fetch(Map<String, Account> accounts,
                                                            Collection<String> complexOrderIds)
    {
        // The returned map has room for one status per requested id and no creator for missing
        // keys.
        ArrayProxyMap<String, ComplexOrderStatus> complexOrderStatuses = new ArrayProxyMap<>(
            ComplexOrderStatus.class, complexOrderIds.size(), ComplexOrderStatus.KEY_ACCESSOR, ArrayProxyMap.noCreator());

        // An empty id collection gives an empty map that is already loaded, without a request.
        if (!CollectionUtil.isPresent(complexOrderIds)) {
            complexOrderStatuses.setLoaded();
            return complexOrderStatuses;
        }

        // A working input map for the abstract fetch; it is not returned to the caller.
        ArrayProxyMap<String, OrderStatus> orderStatuses = new ArrayProxyMap<>(OrderStatus.class,
                OrderStatus.KEY_ACCESSOR,
            ArrayProxyMap.noCreator());

        // The returned map completes with the same state as the underlying fetch.
        fetch(accounts, complexOrderIds, orderStatuses, complexOrderStatuses)
                .addCompleteListener(complexOrderStatuses::syncWithAnotherRequest);

        return complexOrderStatuses;
    }

    WrappedRequestState<Void> fetch(Map<String, Account> accounts,
                                    Collection<String> complexOrderIds,
                                    ArrayProxyMap<String, OrderStatus> inputOrderStatuses,
                                    ArrayProxyMap<String, ComplexOrderStatus> outputComplexOrderStatuses);


    default ComplexOrderStatus fetchComplexOrderOnly(OrderStatus orderStatus)
    {
        // Only legs with a complex order id are accepted; any other leg throws.
        if (!orderStatus.isPartOfComplexOrder())
            throw new IllegalArgumentException("OrderStatus is not part of complex order");
        return fetchComplexOrderOnly(orderStatus.getAccount(), orderStatus.getComplexOrderId());
    }

    ComplexOrderStatus fetchComplexOrderOnly(Account account, String complexOrderId);
}
