/*
 * Declares the operations for placing, forcing, preflighting, editing and cancelling orders, and
 * for rendering an order as text. Each operation names the account or accounts it acts on, and no
 * behaviour is defined here.
 */
package com.cylania.trade.service;

import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OrderEntry;
import com.cylania.trade.model.OrderStatus;
import com.cylania.trade.model.Quote;
import com.cylania.trade.model.Security;
import com.cylania.util.RequestState;

import java.util.Collection;
import java.util.Map;

public interface OrderEntryService {
  OrderEntry place(Account account, OrderEntry orderEntry);

  OrderEntry force(Account account, OrderEntry orderEntry);

  /**
   * Overload of force with an explicit flag for ignoring warnings; the two-argument form leaves
   * that choice to the implementation.
   */
  OrderEntry force(Account account, OrderEntry orderEntry, boolean ignoreWarnings);

  /** @noinspection unused*/
  PreflightResult preflight(Account account, OrderEntry orderEntry, Map<Security, Quote> quoteMap);

  /**
   * Preflight for an edit, taking the existing order's status together with the proposed
   * replacement entry.
   */
  PreflightResult editOrderPreflight(
      Account account, OrderEntry orderEntryEdit, OrderStatus statusToEdit);

  RequestState cancel(Account account, String orderId);

  RequestState cancelAll(Collection<Account> accounts);

  RequestState cancelAll(Collection<Account> accounts, Security security);

  RequestState edit(Account account, OrderStatus orderStatus, OrderEntry orderEntry);

  String toString(Account account, OrderEntry orderEntry);
}
