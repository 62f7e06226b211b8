/*
 * Wraps an AccountService so refreshes reach the delegate from Throttle callbacks on the run loop
 * rather than at call time. Single-account updates lazily get one Throttle per account for each
 * kind of update, kept in HashMaps. Bulk updates pool accounts in a shared set that one throttle
 * drains into a single delegate call.
 */
package com.cylania.trade.service;

import com.cylania.boule.TearDownable;
import com.cylania.trade.model.Account;
import com.cylania.util.RequestState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tasty.runloop.BaseLoopRunnable;
import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;

public class ThrottledAccountService implements AccountService, TearDownable {
    private final RunLoop runLoop;
    private final AccountService delegate;
    private final long delay;
    private final Map<Account, Throttle> updateAccountThrottles = new HashMap<>();
    private final Map<Account, Throttle> updatePositionsThrottles = new HashMap<>();
    private final Set<Account> updateAccountsAcc = new HashSet<>();
    private final Throttle updateAccountsThrottle;
    private RequestState updateAccountsRs = new RequestState();

    public ThrottledAccountService(RunLoop runLoop, AccountService deletgate, long delay) {
        this.runLoop = runLoop;
        this.delegate = deletgate;
        this.delay = delay;
        // When it fires, pending accounts are copied and cleared so later additions go to the next
        // round. The RequestState callers already hold is synced with the delegate's on completion
        // and then replaced with a fresh one.
        this.updateAccountsThrottle = new Throttle(runLoop, delay, () -> {
            final List<Account> accountsCopy = new ArrayList<>(updateAccountsAcc);
            updateAccountsAcc.clear();
            RequestState sourceRs = delegate.updateAccounts(accountsCopy);
            RequestState targetRs = updateAccountsRs;
            sourceRs.addCompleteListener(targetRs::syncWithAnotherRequest);
            updateAccountsRs = new RequestState();
        });
    }

    @Override
    public Account updateAccount(Account account) {
        // Returns the argument at once; the delegate runs when the throttle fires, and later calls
        // for the same account reuse its throttle.
        final Throttle throttle = updateAccountThrottles.computeIfAbsent(account, key -> {
            return new Throttle(runLoop, delay, () -> delegate.updateAccount(account));
        });
        throttle.schedule();
        return account;
    }

    @Override
    public Account updatePositions(Account account) {
        final Throttle throttle = updatePositionsThrottles.computeIfAbsent(account, key -> {
            return new Throttle(runLoop, delay, () -> delegate.updatePositions(account));
        });
        throttle.schedule();
        return account;
    }

    @Override
    public RequestState updateAccounts(Collection<Account> accounts) {
        // An account added twice before the throttle fires is sent once, and every caller in a
        // round gets the same RequestState.
        updateAccountsAcc.addAll(accounts);
        updateAccountsThrottle.schedule();
        return updateAccountsRs;
    }

    @Override
    public void tearDown() {
        // Tears down and forgets the per-account throttles; a later update creates new ones.
        updateAccountThrottles.values().forEach(BaseLoopRunnable::tearDown);
        updateAccountThrottles.clear();
        updatePositionsThrottles.values().forEach(BaseLoopRunnable::tearDown);
        updatePositionsThrottles.clear();
    }
}
