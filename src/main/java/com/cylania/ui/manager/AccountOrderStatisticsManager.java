/*
 * Keeps one CompletedTradesCounter per account of the trade session, each built with the shared
 * async task service. A before-observer on the session's accounts property clears the map, and an
 * after-observer refills it from the new accounts, so the map is rebuilt around every accounts
 * change. The constructor also fills it at once when the session already has accounts.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.TradeSession;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.AsyncTaskService;

import dagger.Reusable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import tasty.common.util.CollectionUtil;

@Reusable
public class AccountOrderStatisticsManager implements TearDownable
{
    private final TradeSession tradeSession;
    private final AsyncTaskService asyncTaskService;
    private final Map<Account, CompletedTradesCounter> completedTradesCounterMap;
    
    @Inject
    public AccountOrderStatisticsManager(TradeSession tradeSession, AsyncTaskService asyncTaskService)
    {
        this.completedTradesCounterMap = new HashMap<>();
        this.tradeSession = tradeSession;
        this.asyncTaskService = asyncTaskService;

        // The observer fields are declared below, but Java runs field initializers before the
        // constructor body, so both wrappers exist here. The clearing observer runs before the
        // accounts property changes and the filling one runs after.
        tradeSession.addBeforeObserver(TradeSession.Property.accounts, weakRemoveAccountsObserver);
        tradeSession.addObserver(TradeSession.Property.accounts, weakAddAccountsObserver);

        ArrayProxyMap<String, Account> accounts = tradeSession.getAccounts();
        // When the session has no accounts list yet, nothing is built now; the after-observer
        // fills the map once accounts arrive.
        if (null != accounts)
            addAccounts();
    }

    private final Observer<ChangeEvent> removeAccountsObserver = new Observer<ChangeEvent>()
    {
        @Override
        public void observe(ChangeEvent event)
        {
            // Runs before the accounts change, so counters for the outgoing accounts are dropped
            // before addAccounts sees the new list.
            AccountOrderStatisticsManager.this.tearDown();
        }
    };

    private final WeakObserver<ChangeEvent> weakRemoveAccountsObserver = new WeakObserver<>(removeAccountsObserver);

    private final Observer<ChangeEvent> addAccountsObserver = new Observer<ChangeEvent>()
    {
        @Override
        public void observe(ChangeEvent event)
        {
            addAccounts();
        }
    };

    private final WeakObserver<ChangeEvent> weakAddAccountsObserver = new WeakObserver<>(addAccountsObserver);

    private void addAccounts()
    {
        // When CollectionUtil.isPresent rejects the session's accounts, the map is left as it is.
        if (!CollectionUtil.isPresent(tradeSession.getAccounts()))
            return;

        // Keys are Account objects, so adding the same account again replaces its counter with a
        // new one.
        for (Account account : tradeSession.getAccounts())
            completedTradesCounterMap.put(account, new CompletedTradesCounter(account, asyncTaskService));
    }

    @Override
    public void tearDown()
    {
        // Only empties the map; both observers stay registered, so the next accounts change fills
        // it again.
        completedTradesCounterMap.clear();
    }
}
