/*
 * Tracks which of the trade session's accounts are included and which are focused, and derives the
 * selection from them: the focused accounts when any are focused, otherwise every included
 * account. Each mutation ends in triggerEvent, whether it is an include, exclude, focus or unfocus
 * call or a change to the session's account list. triggerEvent diffs the derived set against
 * observableSelectedAccounts and fires added and removed SelectedAccountsEvents. The plain
 * selectedAccounts set follows the observable array through array observers.
 * loadAndBindToPreference applies the stored exclusions and current account, then writes later
 * changes back until its returned handle is torn down.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.cylania.boule.WeakObserver;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.TradeSession;
import com.cylania.util.ArrayProxy;
import com.cylania.util.ArrayProxyMap;

import dagger.Reusable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.util.StringUtil;

@Reusable
public class SelectedAccountsManager extends BaseChangedEventer<SelectedAccountsEvent> {
 
 private final TradeSession tradeSession;
 /**
  * Accounts not excluded by the user, kept close to session order; it starts as every session
  * account.
  */
 private final BouleArray<Account> includedAccounts = new ArrayProxy<>();
 /**
  * Subset of the included accounts; when it is non-empty it replaces them as the selection.
  */
 private final BouleArray<Account> focusedAccounts = new ArrayProxy<>();
 /**
  * Insertion-ordered mirror of observableSelectedAccounts, filled and emptied only by the
  * observers registered in the constructor.
  */
 private final Set<Account> selectedAccounts = new LinkedHashSet<>();
 /**
  * The derived selection that listeners observe; only setSelectedAccounts and
  * setSingleGlobalAccount change it.
  */
 private final BouleArray<Account> observableSelectedAccounts = new ArrayProxyMap<>(
   Account.class,
   Account.KEY_ACCESSOR,
   ArrayProxyMap.noCreator());

 /**
  * Follows the session's current account array. Removed accounts leave both the included and the
  * focused lists, and new accounts are inserted into the included list.
  */
 private final BouleArrayObserver<Account> accountsObserver = new BouleArrayObserver<>(
   new BouleArrayObserver.Callback<Account>() {
    @Override
    public void removedItems(List<Account> items, int startIndex, int endIndex) {
     includedAccounts.removeAll(items);
     focusedAccounts.removeAll(items);
     triggerEvent();
    }
    
    @Override
    public void addedItems(List<Account> items, int startIndex, int endIndex) {
     // The source index is clamped because exclusions make the included list shorter: an account
     // added at session index 5 while 3 accounts are included goes to index 3.
     includedAccounts.addAll(Math.min(startIndex, includedAccounts.size()), items);
     triggerEvent();
    }
   });
 
 /**
  * Kept in a field because it is registered only through a WeakObserver; this strong reference
  * keeps it alive for as long as the manager lives.
  */
 private final Observer<ChangeEvent> tradeSessionAccountsObserver;

 @Inject
 public SelectedAccountsManager(TradeSession tradeSession) {
  this.tradeSession = tradeSession;
  // The session may not have accounts yet; accountsObserver then has no source until the accounts
  // property changes.
  if (null != tradeSession.getAccounts()) {
   includedAccounts.addAll(tradeSession.getAccounts());
   accountsObserver.setSource(tradeSession.getAccounts());
  }
  
  tradeSessionAccountsObserver = new Observer<ChangeEvent>() {
   @Override
   public void observe(ChangeEvent event) {
    // A replaced account array resets all inclusion and focus, points accountsObserver at the new
    // array and includes every account in it.
    includedAccounts.clear();
    focusedAccounts.clear();
    ArrayProxyMap<String, Account> newAccounts = tradeSession.getAccounts();
    accountsObserver.setSource(newAccounts);
    if (null != newAccounts) {
     includedAccounts.addAll(newAccounts);
    }
    triggerEvent();
   }
  };
  
  tradeSession.addObserver(TradeSession.Property.accounts, new WeakObserver<>(tradeSessionAccountsObserver));

  // The before-observer drops accounts from the mirror set before they leave the array, and the
  // after-observer adds them once they are in it.
  observableSelectedAccounts.addArrayBeforeObserver(
    ev -> ev.toRemovedIterable().forEach(selectedAccounts::remove));

  observableSelectedAccounts.addArrayObserver(
    ev -> ev.toAddedIterable().forEach(selectedAccounts::add));

  // The initial selection is every included account, which fires an added event if there are any.
  setSelectedAccounts(includedAccounts);
 }

 public boolean isSelected(Account account) {
  if (null == account) {
   return false;
  }
  return observableSelectedAccounts.contains(account);
 }

 public boolean isFocused(Account account) {
  if (null == account) {
   return false;
  }
  return focusedAccounts.contains(account);
 }

 public boolean isIncluded(Account account) {
  if (null == account) {
   return false;
  }
  return includedAccounts.contains(account);
 }

 @JsProperty
 public BouleArray<Account> getIncludedAccounts() {
  return includedAccounts;
 }

 @JsProperty
 public BouleArray<Account> getFocusedAccounts() {
  return focusedAccounts;
 }

 @Deprecated
 public Set<Account> getSelectedAccounts() {
  return selectedAccounts;
 }
 
 public BouleArray<Account> getObservableSelectedAccounts() {
  return observableSelectedAccounts;
 }

 /**
  * Diffs the target list against the current selection, for example target {A,B} against current
  * {B,C} adds A and removes C.
  */
 private void setSelectedAccounts(BouleArray<Account> accounts) {
  Set<Account> accountsToAdd = new LinkedHashSet<>(accounts);
  accountsToAdd.removeAll(observableSelectedAccounts);

  Set<Account> accountsToRemove = new LinkedHashSet<>(observableSelectedAccounts);
  accountsToRemove.removeAll(accounts);

  if (!accountsToAdd.isEmpty()) {
   observableSelectedAccounts.addAll(accountsToAdd);
   trigger(new SelectedAccountsEvent(this, true, accountsToAdd));
  }
  if (!accountsToRemove.isEmpty()) {
   // The removed event fires before the accounts leave the array, while the added event fires
   // after they join it, so listeners find the affected accounts still selected in both cases.
   trigger(new SelectedAccountsEvent(this, false, accountsToRemove));
   observableSelectedAccounts.removeAll(accountsToRemove);
  }
 }

 private void triggerEvent() {
  // Focused accounts, when present, override the included set.
  if (focusedAccounts.isEmpty()) {
   setSelectedAccounts(includedAccounts);
  } else {
   setSelectedAccounts(focusedAccounts);
  }
 }

 /**
  * Refuses when fewer than two accounts are included, so at least one always stays included; it
  * also returns false when the account was not included.
  */
 public boolean exclude(Account account) {
  if (includedAccounts.size() < 2) {
   return false;
  }
  
  // If the current account is being excluded, current moves first to the first other included
  // account.
  Account currentAccount = tradeSession.getCurrentAccount();
  if (null != currentAccount && currentAccount.equals(account)) {
   selectNewCurrentAccount(account);
  }
  
  boolean result = includedAccounts.remove(account);
  if (result) {
   // With only one account left, all focus is cleared, matching focusAccount's need for two
   // included accounts; otherwise only this account loses focus.
   if (includedAccounts.size() < 2) {
    focusedAccounts.removeAllObjects();
   } else {
    focusedAccounts.remove(account);
   }
   triggerEvent();
  }
  return result;
 }
 
 private void selectNewCurrentAccount(Account accountToRemove) {
  Account newCurrent = null;
  for (Account account : includedAccounts) {
   if (!Objects.equals(account, accountToRemove)) {
    newCurrent = account;
    break;
   }
  }
  tradeSession.setCurrentAccount(newCurrent);
 }

 /**
  * Only accepts an account that is in the session's list, when that list exists, and is not
  * already included; otherwise returns false.
  */
 public boolean include(Account account) {
  BouleArray<Account> accounts = tradeSession.getAccounts();
  if (null != accounts && !accounts.contains(account)) {
   return false;
  }
  if (includedAccounts.contains(account)) {
   return false;
  }

  // Add at a sensible index
  int index = null == accounts
    ? includedAccounts.size()
    : Math.min(accounts.indexOf(account), includedAccounts.size());
  // Inserts at the session position clamped to the included size. With session [A,B,C,D] and
  // included [A,D], including C gives min(2,2)=2, so the list becomes [A,D,C]; with no session
  // list it is appended.
  includedAccounts.add(index, account);
  boolean result = includedAccounts.contains(account);
  if (result) {
   triggerEvent();
  }
  return result;
 }

 public void toggleIncluded(Account account) {
  if (includedAccounts.contains(account)) {
   exclude(account);
  } else {
   include(account);
  }
 }

 @JsMethod
 public void focusExclusively(Account account) {
  if (null == account) {
   return;
  }
  
  // The snapshot is needed because unfocusAccount removes from focusedAccounts during the
  // iteration; each successful unfocus fires its own event.
  Set<Account> focusedAccountsSnapshot = new HashSet<>(focusedAccounts);
  if (focusedAccountsSnapshot.contains(account)) {
   focusedAccountsSnapshot.forEach(focused -> {
    if (focused != account) {
     unfocusAccount(focused);
    }
   });
  } else {
   // unfocus everything else
   focusedAccountsSnapshot.forEach(this::unfocusAccount);
   // focus account
   focusAccount(account);
  }
  
  tradeSession.setCurrentAccount(account);
 }

 /**
  * Focuses only included accounts, and only when at least two are included; returns whether the
  * add succeeded and fires an event only then.
  */
 public boolean focusAccount(Account account) {
  // Don't focus if we'll only have at most 1
  if (includedAccounts.contains(account) && includedAccounts.size() >= 2) {
   boolean result = focusedAccounts.add(account);
   if (result) {
    triggerEvent();
   }
   return result;
  }
  return false;
 }

 public boolean unfocusAccount(Account account) {
  boolean result = focusedAccounts.remove(account);
  if (result) {
   triggerEvent();
  }
  return result;
 }

 @JsMethod
 public void toggleFocused(Account account) {
  if (focusedAccounts.contains(account)) {
   unfocusAccount(account);
  } else {
   focusAccount(account);
  }
 }

 /**
  * Events here are built with their account collections and passed to trigger, so the base class's
  * no-argument creation is unsupported.
  */
 @Override
 protected SelectedAccountsEvent createEvent() {
  throw new UnsupportedOperationException();
 }
 
 public TradeSession getTradeSession() {
  return tradeSession;
 }
 
 /**
  * Narrows inclusion and focus to one account. A removed event for the whole selection fires and
  * the selection is cleared without diffing, so triggerEvent then reports the account as newly
  * added.
  */
 public void setSingleGlobalAccount(Account account) {
  trigger(new SelectedAccountsEvent(this, false, observableSelectedAccounts));
  observableSelectedAccounts.clear();
  includedAccounts.clear();
  focusedAccounts.clear();
  includedAccounts.add(account);
  focusedAccounts.add(account);
  triggerEvent();
 }

 /**
  * Requires the session's accounts to be non-null, since they are streamed directly.
  */
 public TearDownable loadAndBindToPreference(AccountPreferences accountPreferences) {
  Set<String> currentExcludedExtIds = new HashSet<>(Arrays.asList(accountPreferences.getExcludedAccounts()));
  // Exclusions go through exclude, so the last included account is kept even if the preferences
  // list it, and excluding the current account moves current.
  tradeSession.getAccounts().stream()
          .filter(account -> currentExcludedExtIds.contains(account.getExternalId()))
          .forEach(account -> exclude(account));

  // If an account matches currentAccountExtId, use that one; otherwise use the first included account
  String currentAccountExtId = accountPreferences.getCurrentAccount();
  // Falls back to the first included account when the stored id is blank or matches no session
  // account.
  tradeSession.setCurrentAccount(StringUtil.isPresent(currentAccountExtId)
          ? tradeSession.getAccounts().stream()
          .filter(account -> currentAccountExtId.equals(account.getExternalId()))
          .findFirst()
          .orElse(includedAccounts.getFirstObject())
          : getIncludedAccounts().getFirstObject());

  // A null current account is not written, so clearing it leaves the stored preference unchanged.
  Observer<ChangeEvent> currentAccountObserver = tradeSession.currentAccountProperty().addObserver(event -> {
   Account currentAccount = tradeSession.getCurrentAccount();
   if (currentAccount == null) {
    return;
   }

   accountPreferences.setCurrentAccount(currentAccount.getExternalId());
  });

  // Every change to the included list rewrites the full excluded-id list: session accounts not
  // included, in session order.
  Observer<ArrayEvent<Account>> includedAccountsObserver = includedAccounts.addArrayObserver(event -> {
   List<String> excludedExtId = tradeSession.getAccounts().stream()
           .filter(o -> !includedAccounts.contains(o))
           .map(Account::getExternalId)
           .collect(Collectors.toList());
   String[] excludedExtIdArray = new String[excludedExtId.size()];
   ListIterator<String> iter = excludedExtId.listIterator();
   while (iter.hasNext()) {
    excludedExtIdArray[iter.nextIndex()] = iter.next();
   }
   accountPreferences.setExcludedAccounts(excludedExtIdArray);
  });

  // Tear-down removes both preference observers; exclusions and the current account already
  // applied stay in effect.
  return () -> {
   tradeSession.currentAccountProperty().removeObserver(currentAccountObserver);
   includedAccounts.removeArrayObserver(includedAccountsObserver);
  };
 }
}
