/*
 * Fluent builder for one order-entry leg. Methods that choose a strike look up the context's
 * expiration nearest this builder's own target date and store an OptionStrike. build then turns
 * that strike and the option type into a security, unless one was set explicitly, and attaches the
 * quantity and action. Because each builder holds its own target date, legs of one order can land
 * on different expirations. withAdditionalDaysToExpiration must come before any strike method,
 * since strikes are read from the date held at the time of that call.
 */
package com.cylania.orderEntry.builder;

import androidx.annotation.NonNull;

import com.cylania.math.util.DistributionHelper;
import com.cylania.trade.model.Action;
import com.cylania.trade.model.NumericDirection;
import com.cylania.trade.model.OptionExpiration;
import com.cylania.trade.model.OptionStrike;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.OrderEntryLeg;
import com.cylania.trade.model.Security;
import com.cylania.util.DateHelper;
import com.cylania.util.NumericFindingMode;

import java.util.Date;
import java.util.Objects;

import tasty.common.Quantity;

public class LegBuilder {
    private final OrderEntryContext context;

    private Action action;
    /**
     * Defaults to zero, so a leg built without withQuantity still has a non-null quantity.
     */
    private Quantity quantity = Quantity.ZERO;
    private OptionType optionType;
    private OptionStrike strike;
    private Security security;
    private Date targetExpirationDate;  /* Pin the target date for each leg in case a different exp. is chosen for one leg (Calendar strategy) */

    /**
     * Without a context, the target date stays null and every strike method throws
     * NullPointerException. Only legs given an explicit security can be built from here.
     */
    public LegBuilder() {
        context = null;
    }

    public LegBuilder(OrderEntryContext context) {
        this.context = context;

        // Copies the context's target date, so withAdditionalDaysToExpiration shifts only this
        // builder's copy.
        targetExpirationDate = context.getTargetExpirationDate();
    }

    /**
     * Changes only the date used by later strike lookups; a strike that is already stored keeps
     * its expiration.
     */
    public LegBuilder withAdditionalDaysToExpiration(int daysToExpiration) {
        this.targetExpirationDate = DateHelper.withDate(targetExpirationDate)
                .addDay(daysToExpiration).toDate();

        return this;
    }

    /**
     * Counts the offset in strike-list positions from the strike nearest the underlying's last
     * price and clamps it to the list. Example: nearest strike at index 3 of 8 strikes; a
     * placement of -5 gives index 0 and +6 gives index 7.
     */
    public LegBuilder withStrikePlacement(int strikePlacement) {
        OptionExpiration expiration = context.findNearestExpiration(targetExpirationDate);

        int currIndex = expiration.indexStrikeClosestTo(context.getUnderlyingQuote().getLast());

        int newIndex = currIndex + strikePlacement;
        if (newIndex < 0) {
            newIndex = 0;
        } else if (newIndex >= expiration.getStrikes().size()) {
            newIndex = expiration.getStrikes().size() - 1;
        }
        strike = expiration.getStrikes().get(newIndex);

        return this;
    }

    /**
     * Picks the strike closest to the price at which the helper's inverse cumulative distribution
     * equals targetDistribution.
     */
    public LegBuilder withTargetDistribution(DistributionHelper helper, double targetDistribution) {
        OptionExpiration expiration = context.findNearestExpiration(targetExpirationDate);

        double targetStrike = helper.inverseCumulativeDistribution(targetDistribution);

        strike = expiration.findNearestStrike(targetStrike, NumericFindingMode.CLOSEST);
        return this;
    }

    public LegBuilder withSpread(double spreadAmount, NumericDirection spreadDirection, OrderEntryLeg fromLeg) {
        /* Calculate strike based on Price movement direction/amount */
        double fromStrike = fromLeg.getStrikePrice();
        // Example: from a 100 strike, a spread of 5 DOWN targets 95 and searches with FLOOR mode,
        // while UP targets 105 with CEIL mode. Only DOWN counts as negative.
        double targetStrike = fromStrike + spreadAmount * (spreadDirection == NumericDirection.DOWN ? -1 : 1);

        OptionExpiration expiration = context.findNearestExpiration(targetExpirationDate);

        strike = expiration.findNearestStrike(targetStrike, spreadDirection == NumericDirection.DOWN ?
                NumericFindingMode.FLOOR : NumericFindingMode.CEIL);
        return this;
    }

    @NonNull
    public LegBuilder withSecurity(Security security) {
        this.security = security;
        return this;
    }

    @NonNull
    public LegBuilder withAction(Action action) {
        this.action = action;
        return this;
    }

    @NonNull
    public LegBuilder withQuantity(Quantity quantity) {
        // A null quantity is rejected at once with NullPointerException instead of surfacing later
        // in build.
        this.quantity = Objects.requireNonNull(quantity);
        return this;
    }

    @NonNull
    public LegBuilder withOptionType(OptionType optionType) {
        this.optionType = optionType;
        return this;
    }

    @NonNull
    public OrderEntryLeg build() {
        // An explicit security takes priority over the strike. With neither set, the leg is built
        // with a null security.
        if (null == security && null != strike) {
            security = strike.getSecurity(optionType);
        }

        OrderEntryLeg leg = new OrderEntryLeg(security);
        leg.setQuantity(quantity);
        leg.setAction(action);
        return leg;
    }

    /**
     * Null until a strike method runs. CalendarBuilder reads it to compare strike prices before
     * building.
     */
    public OptionStrike getStrike() {
        return strike;
    }
}
