/*
 * Holds per-expiration option data, currently an implied volatility, identified by a Key built
 * from chain type, expiration code, expiration date and settlement type. The key's equality and
 * hash use chain type, code and settlement type only, so the date is carried along as data. The
 * static toKey overloads build keys from raw values, an OptionExpiration or an option Security,
 * and KEY_ACCESSOR lets a keyed collection read and assign the key. The key must be set before any
 * getter that reads through it.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.util.KeyAccessor;

import java.util.Date;

import tasty.common.Percent;

/**
 * Model class holding quotes for a particular OptionExpiration.
 */
public class QuoteExpiration extends BouleObject {
    public static class Key {
        private final OptionChainType optionChainType;
        private final Date expirationDate;
        private final OptionSettlementType settlementType;

        /**
         * Precomputed once in the constructor, since every field that feeds it is final.
         */
        private final int hashCode;
        private final int expirationCode;

        public Key(OptionChainType optionChainType, int expirationCode, Date expirationDate,
                OptionSettlementType settlementType) {
            // A null chain type becomes STANDARD, so keys built with null and with STANDARD are
            // equal.
            this.optionChainType = null == optionChainType ? OptionChainType.STANDARD : optionChainType;
            this.expirationCode = expirationCode;
            this.expirationDate = expirationDate;
            this.settlementType = settlementType;

            // Only the fields that equals compares feed the hash, so equal keys always get equal
            // hashes; settlementType must be non-null because its hashCode is taken here.
            this.hashCode = 41
                    + 31 * this.optionChainType.hashCode()
                    + 17 * expirationCode
                    + 11 * this.settlementType.hashCode();
        }

        @Override
        public int hashCode() {
            return this.hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Key)) {
                return false;
            }

            Key other = (Key) obj;
            // Types are compared by reference and the expiration date is ignored, so two keys that
            // differ only in date are equal.
            return other.optionChainType == optionChainType
                    && other.expirationCode == expirationCode
                    && other.settlementType == settlementType;
        }
    }

    public static final KeyAccessor<Key, QuoteExpiration> KEY_ACCESSOR = new KeyAccessor<Key, QuoteExpiration>() {
        @Override
        public Key get(QuoteExpiration object) {
            return object.getKey();
        }

        @Override
        public void set(QuoteExpiration object, Key key) {
            object.setKey(key);
        }
    };

    public enum Property implements com.cylania.boule.Key {
        impliedVolatility
    }

    public static Key toKey(OptionChainType chainType, int expirationCode, Date expirationDate, OptionSettlementType settlementType) {
        return new Key(chainType, expirationCode, expirationDate, settlementType);
    }

    public static Key toKey(OptionExpiration optionExpiration) {
        return new Key(optionExpiration.getOptionChain().getOptionChainType(),
                optionExpiration.getExpirationCode(),
                optionExpiration.getDate(),
                optionExpiration.getSettlementType());
    }

    public static Key toKey(Security security) {
        // Settlement is derived from isAmSettled: true gives AM, false gives PM.
        OptionSettlementType settlementType = security.isAmSettled()
                ? OptionSettlementType.AM
                : OptionSettlementType.PM;
        return toKey(
                security.getOptionChainType(),
                security.getExpirationCode(),
                security.getExpirationDate(),
                settlementType
        );
    }

    /**
     * Null until setKey runs; getOptionChainType, getOptionSettlementType and getExpirationDate
     * dereference it and throw NullPointerException before then.
     */
    private Key key;

    /**
     * Starts as Percent.NaN until a value is set.
     */
    private Percent impliedVolatility = Percent.NaN;

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public OptionChainType getOptionChainType() {
        return key.optionChainType;
    }

    public Percent getImpliedVolatility() { return impliedVolatility; }

    public void setImpliedVolatility(Percent impliedVolatility) {
        // The event captures the old and new volatility before assignment and fires after it,
        // under the impliedVolatility key.
        ChangeEvent event = willTrigger(Property.impliedVolatility, this.impliedVolatility, impliedVolatility);
        this.impliedVolatility = impliedVolatility;
        trigger(event);
    }

    public OptionSettlementType getOptionSettlementType() {
        return getKey().settlementType;
    }

    public Date getExpirationDate() { return getKey().expirationDate; }
}
