/*
 * Map-backed collection of transactions, where KEY_ACCESSOR reads each key from the transaction's
 * own id.
 */
package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;
import com.cylania.util.StringKeyAccessor;

/**
 * Transactions keyed by their id, the same as an account's transactions map. The key comes only
 * from the transaction, so setting it throws UnsupportedOperationException.
 */
public class Transactions extends ArrayProxyMap<String, Transaction> {

    /**
     * Shared and stateless accessor; get returns the id as it is, so a transaction with a null id
     * has a null key.
     */
    public static final StringKeyAccessor<Transaction> KEY_ACCESSOR = new StringKeyAccessor<Transaction>() {
        @Override
        public String get(Transaction object) {
            return object.getTransactionId();
        }

        @Override
        public void set(Transaction object, String value) {
            throw new UnsupportedOperationException();
        }
    };

    public Transactions() {
        super(Transaction.class, KEY_ACCESSOR, ArrayProxyMap.<String, Transaction>noCreator());
    }
}
