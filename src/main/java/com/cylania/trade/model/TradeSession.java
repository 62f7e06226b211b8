/*
 * Observable session state: the selected account, the map of available accounts and a validity
 * flag. The current account lives in a BouleProperty that is exposed by currentAccountProperty so
 * callers can bind to it, while accounts and valid use the willTrigger/trigger pattern directly on
 * this object.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.BouleProperty;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.util.ArrayProxyMap;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

public class TradeSession extends BouleObject {

    public enum Property implements Key {
        currentAccount,
        accounts,
        valid
    }

    /**
     * Tied to this owner and the currentAccount key, so changing it through the getter/setter pair
     * or through the exposed property reaches the same listeners.
     */
    private final BouleProperty<Account> currentAccountProperty = new BouleProperty<>(this, Property.currentAccount);

    private ArrayProxyMap<String, Account> accounts;

    private boolean valid;

    @JsProperty
    public Account getCurrentAccount() {
        return currentAccountProperty.get();
    }

    @JsProperty
    public void setCurrentAccount(Account currentAccount) {
        currentAccountProperty.set(currentAccount);
    }

    @JsMethod
    public BouleProperty<Account> currentAccountProperty() {
        return currentAccountProperty;
    }

    @JsProperty
    public ArrayProxyMap<String, Account> getAccounts() {
        return accounts;
    }

    /**
     * Only replacing the whole map fires the accounts event; changes made inside an existing map
     * do not pass through this setter.
     */
    public void setAccounts(ArrayProxyMap<String, Account> accounts) {
        ChangeEvent evt = willTrigger(Property.accounts, this.accounts, accounts);
        this.accounts = accounts;
        trigger(evt);
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        ChangeEvent evt = willTrigger(Property.valid, this.valid, valid);
        this.valid = valid;
        trigger(evt);
    }

}
