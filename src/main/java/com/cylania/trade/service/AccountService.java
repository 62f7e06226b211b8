/*
 * Declares account updates for a single account, for its positions, and for a batch reported
 * through one request state.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.Account;
import com.cylania.util.RequestState;

import java.util.Collection;

public interface AccountService
{
    Account updateAccount(Account account);

    Account updatePositions(Account account);

    RequestState updateAccounts(Collection<Account> accounts);
}
