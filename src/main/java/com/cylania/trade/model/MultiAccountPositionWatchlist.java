/*
 * Watchlist named "Positions" that holds the underlying securities held across the included
 * accounts. It observes the included-accounts array to attach or detach a securities observer on
 * each account's position. Any account or position change schedules a debounced update, which adds
 * underlyings not yet in the list. This class never removes entries.
 */
package com.cylania.trade.model;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.model.Watchlist;
import com.cylania.ui.manager.SelectedAccountsManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tasty.runloop.Debounce;
import tasty.runloop.RunLoop;

public class MultiAccountPositionWatchlist extends Watchlist {

    private final BouleArrayObserver<Account> accountsObserver;
    private final Observer<ArrayEvent<Security>> positionsObserver;
    private final SelectedAccountsManager selectedAccountsManager;
    private final Debounce updater;

    public MultiAccountPositionWatchlist(SelectedAccountsManager selectedAccountsManager, RunLoop runLoop) {
        super(true);

        // The callbacks read updater and positionsObserver when they run, and both are assigned
        // before setSource below, so account notifications find them set.
        this.accountsObserver = new BouleArrayObserver<>(new BouleArrayObserver.Callback<Account>() {
            @Override
            public void removedItems(List<Account> items, int startIndex, int endIndex) {
                // Removed accounts stop notifying this list; their securities stay until removed
                // elsewhere.
                updater.schedule();
                for (Account account: items) {
                    account.getPosition().removeSecuritiesObserver(positionsObserver);
                }
            }

            @Override
            public void addedItems(List<Account> items, int startIndex, int endIndex) {
                updater.schedule();
                for (Account account: items) {
                    account.getPosition().addSecuritiesObserver(positionsObserver);
                }
            }
        });
        this.selectedAccountsManager = selectedAccountsManager;

        setName("Positions");
        // Updates are coalesced through a debounce of 33 on the run loop, so bursts of account or
        // position events cause one rebuild.
        this.updater = runLoop.debounce(33, (Runnable) this::update);
        this.positionsObserver = event -> updater.schedule();

        accountsObserver.setSource(selectedAccountsManager.getIncludedAccounts(), true);

        // Scheduled once here so the list is filled from the accounts included at construction.
        updater.schedule();

        registerForTearDown(() -> {
            // Teardown clears the source, which detaches from the account list, and stops pending
            // updates.
            accountsObserver.setSource(null, true);
            updater.tearDown();
        });
    }

    protected void update() {
        // LinkedHashSet removes duplicates shared across accounts while keeping first-seen order.
        Set<Security> allEntries = new LinkedHashSet<>();
        for(Account account: selectedAccountsManager.getIncludedAccounts()) {
            allEntries.addAll(account.getPosition().getUnderlyingSecurities());
        }

        refreshUpdatedEntries(allEntries);
    }

    protected void refreshUpdatedEntries(Set<Security> allEntries) {
        // Mutates the passed set: entries already in the list are dropped and only new ones are
        // appended, so securities no longer held stay listed.
        allEntries.removeAll(this);
        addAll(allEntries);
    }
}
