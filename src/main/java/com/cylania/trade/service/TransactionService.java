/*
 * Declares how an account's transactions are fetched: live trade transactions as a RequestState,
 * whole result sets as Transactions, and paginated results. Queries narrow by a TransactionType or
 * a TransactionFilter, a start and end date and, in some overloads, a security; first-page calls
 * also take the page size.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.Account;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.Transaction;
import com.cylania.trade.model.TransactionFilter;
import com.cylania.trade.model.TransactionType;
import com.cylania.trade.model.Transactions;
import com.cylania.util.PaginatedResponse;
import com.cylania.util.RequestState;

import java.util.Date;

public interface TransactionService {
    RequestState getLiveTradeTransactions(Account account);

    Transactions getTransactions(Account account, TransactionType type, Date startDate, Date endDate);

    Transactions getTransactions(Account account, TransactionType type, Date startDate, Date endDate, Security security);

    Transactions getTransactions(Account account, TransactionFilter filter, Date startDate, Date endDate, Security security);

    PaginatedResponse<Transaction> getTransactionsFirstPage(int pageSize, Account account, TransactionType type, Date startDate, Date endDate);

    PaginatedResponse<Transaction> getTransactionsFirstPage(int pageSize, Account account, TransactionType type, Date startDate, Date endDate, Security security);

    PaginatedResponse<Transaction> getTransactionsFirstPage(int pageSize, Account account, TransactionFilter filter, Date startDate, Date endDate, Security security);

    /**
     * Takes only a page returned earlier, so continuing a listing needs that page object.
     */
    PaginatedResponse<Transaction> getTransactionsNextPage(PaginatedResponse<Transaction> page);
}
