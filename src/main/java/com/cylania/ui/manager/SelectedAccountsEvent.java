/*
 * Event describing a batch of accounts that were added to or removed from a selection. A single
 * boolean tells the two cases apart, so isRemoved is always the inverse of isAdded.
 */
package com.cylania.ui.manager;

import com.cylania.boule.Event;
import com.cylania.trade.model.Account;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class SelectedAccountsEvent extends Event {


 
 public SelectedAccountsEvent(Object source, boolean added, Account account) {
  // Wraps the single account in a one-element collection.
  this(source, added, Collections.singleton(account));
 }
 
 public SelectedAccountsEvent(Object source, boolean added, Collection<Account> accounts) {
  super(source, null);
  // A null collection is rejected at construction.
  this.accounts = Objects.requireNonNull(accounts);
  this.added = added;
 }

 private final Collection<Account> accounts;
 private final boolean added;
 
 public Collection<Account> getAccounts() {
  return accounts;
 }

 public boolean isAdded() {
  return added;
 }

 public boolean isRemoved() {
  return !added;
 }
}
