/*
 * Bundles the values a calculation reads: a beta quote and volatility, the first and last expiring
 * options, a forward date, the distinct expiration dates and a timestamp. The constructor derives
 * the nearest expiration from the first option and the furthest from the last option together with
 * the forward date, so these can't be passed in out of step with the options.
 */
package com.cylania.pop;

import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.model.UnderlyingQuote;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import tasty.common.Percent;
import tasty.common.util.NullSafeUtil;

/**
 * immutable
 */
public class PopInputs {

    public final UnderlyingQuote betaQuote;
    public final Date nearestExpiration;
    public final Date furthestExpiration;
    public final SecurityEntry firstExpiringOption;
    public final SecurityEntry lastExpiringOption;
    public final Date forwardDate;
    public final Set<Date> distinctExpirations;
    public final long now;
    public final Percent betaVol;

    /**
     * Package-private, so only classes in this package can build an instance.
     */
    PopInputs(UnderlyingQuote betaQuote,
            SecurityEntry firstExpiringOption, SecurityEntry lastExpiringOption,
            Date forwardDate, Set<Date> distinctExpirations,
            long now, Percent betaVol) {
        this.betaQuote = betaQuote;
        this.firstExpiringOption = firstExpiringOption;
        this.lastExpiringOption = lastExpiringOption;

        nearestExpiration = NullSafeUtil.apply(firstExpiringOption, SecurityEntry::getExpirationDate);
        // PopUtil combines the last option with the forward date.
        furthestExpiration = PopUtil.getFurthestExpiration(lastExpiringOption, forwardDate);
        this.forwardDate = forwardDate;

        // Collections.unmodifiableSet wraps the caller's set without copying it, so later changes
        // to that set still show through this field.
        this.distinctExpirations = Collections.unmodifiableSet(distinctExpirations);
        this.now = now;
        this.betaVol = betaVol;
    }
}
