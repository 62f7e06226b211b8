package com.cylania.trade.model;

import com.cylania.util.ArrayProxyMap;

import java.util.Date;

/**
 * Collection of QuoteExpirations for an option Security.
 */
public class QuoteExpirations extends ArrayProxyMap<QuoteExpiration.Key, QuoteExpiration> {
    public QuoteExpirations() {
        super(QuoteExpiration.class, QuoteExpiration.KEY_ACCESSOR, QuoteExpiration::new);
    }

    public QuoteExpiration findOrCreate(OptionExpiration optionExpiration) {
        QuoteExpiration.Key key = QuoteExpiration.toKey(optionExpiration);
        // Key equality ignores the date, so an existing entry with the same chain type, code and
        // settlement is returned even if its date differs.
        return findByKeyElseCreate(key);
    }
    /**
     * Find the quote expiration whose date is closest to the given date
     * @param targetDate The target date to find the nearest expiration to
     * @return The quote expiration whose date is closest to the target date
     */
    public QuoteExpiration getNearestExpirationToDate(Date targetDate) {
        // Returns null when the collection is empty. The comparison is strict, so a tie keeps the
        // first entry met. Example: with entries one day before and three days after the target,
        // the first one wins.
        long shortestTimeDifference = Long.MAX_VALUE;
        QuoteExpiration nearestExpiration = null;
        for (QuoteExpiration expiration : this) {
            long timeDiff = Math.abs(targetDate.getTime() - expiration.getExpirationDate().getTime());

            if (timeDiff < shortestTimeDifference) {
                shortestTimeDifference = timeDiff;
                nearestExpiration = expiration;
            }
        }

        return nearestExpiration;
    }
}
