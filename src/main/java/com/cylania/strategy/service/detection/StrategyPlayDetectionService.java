/*
 * Identifies the strategy play of a list of security entries by trying an ordered list of
 * detectors and returning the first non-null result, or CUSTOM when none matches. A Context is
 * built once per call; it filters and sorts the entries and precomputes three flags. The private
 * detect uses these to skip any detector whose leg count or requirements do not fit. The detectors
 * are static and shared across calls, and each call's data travels only in its Context.
 */
package com.cylania.strategy.service.detection;

import com.cylania.strategy.model.StrategyPlay;
import com.cylania.trade.model.SecurityEntry;
import com.cylania.trade.util.SecurityEntriesUtil;

import dagger.Reusable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import tasty.common.Quantity;
import tasty.common.util.ListUtil;

@Reusable
public class StrategyPlayDetectionService
{
    /**
     * Order decides which play wins, since the first non-null result is returned. For two legs,
     * StrangleStraddleDetector runs before VerticalDetector, and RatioDetector is tried last of
     * all.
     */
    private static final List<? extends StrategyDetector> DETECTORS = Arrays.asList(
            new NoneDetector(),
            new CryptoDetector(),
            new StockDetector(),
            new FuturesDetector(),
            new FuturesSpreadDetector(),
            new OptionDetector(),
            new StrangleStraddleDetector(),
            new VerticalDetector(),
            new CoveredDetector(),
            new ButterflyDetector(),
            new JadeLizardDetector(),
            new IronCondorDetector(),
            new CalendarDetector(),
            new RatioDetector()
    );

    @Inject
    public StrategyPlayDetectionService()
    {

    }

    public StrategyPlay detect(List<? extends SecurityEntry> securityEntries)
    {
        Context context = new Context(securityEntries);
        for (StrategyDetector detector : DETECTORS)
        {
            StrategyPlay strategyPlay = detect(context, detector);
            if (null != strategyPlay)
            {
                return strategyPlay;
            }
        }
        // Couldn't identify the strategy so mark it as CUSTOM
        return StrategyPlay.CUSTOM;
    }

    /**
     * Each check rejects before detector.detect runs, so a detector can rely on its leg count and
     * on the flags it requires. For example, a three-leg input reaches only detectors that report
     * three legs.
     */
    private StrategyPlay detect(Context context, StrategyDetector detector)
    {
        if (detector.getNumberOfLegs() != context.securityEntries.size())
        {
            return null;
        }

        if (detector.requireSameDeliverableQuantities() && !context.haveSameDeliverableQuantities)
        {
            return null;
        }

        if (detector.requireSameExpirationDate() && !context.haveSameExpirationDate)
        {
            return null;
        }

        if (detector.optionsOnly() && !context.haveOnlyOptions)
        {
            return null;
        }

        return detector.detect(context);
    }

    static class Context
    {
        /**
         * The original list, kept for detectors such as FuturesDetector that need entries the
         * filtering dropped.
         */
        List<? extends SecurityEntry> allSecurityEntries;
        /**
         * The filtered, sorted list used by every check and by the list form of detect.
         */
        List<? extends SecurityEntry> securityEntries;
        boolean haveSameDeliverableQuantities;
        boolean haveSameExpirationDate;
        boolean haveOnlyOptions;

        public Context(List<? extends SecurityEntry> securityEntries)
        {
            allSecurityEntries = securityEntries;
            // Must be assigned before the flags below, because all three read
            // this.securityEntries.
            this.securityEntries = relevantSecurityEntries(securityEntries);
            haveSameExpirationDate = SecurityEntriesUtil.haveSameExpirationDate(this.securityEntries);
            haveSameDeliverableQuantities = calculateHaveSameDeliverableQuantities();
            haveOnlyOptions = calculateOptionsOnly();
        }

        private <T extends SecurityEntry> List<T> relevantSecurityEntries(List<T> securityEntries)
        {
            // When the entries form a roll, only the opening entries are kept and sorted in place;
            // otherwise ListUtil.copyAndSort supplies the sorted list.
            if (SecurityEntriesUtil.isRolling(securityEntries))
            {
                securityEntries = SecurityEntriesUtil.getOpeningEntries(securityEntries);
                Collections.sort(securityEntries);
                return securityEntries;
            }
            return ListUtil.copyAndSort(securityEntries);
        }

        private boolean calculateHaveSameDeliverableQuantities()
        {
            // Zero or one leg counts as matching. Otherwise every leg's deliverable quantity must
            // equal the first leg's.
            if (securityEntries.size() > 1)
            {
                Quantity quantity = securityEntries.get(0).getDeliverableQuantity();
                for (SecurityEntry securityEntry : securityEntries)
                {
                    if (!securityEntry.getDeliverableQuantity().equals(quantity))
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        private boolean calculateOptionsOnly()
        {
            // An empty list yields true.
            for (SecurityEntry securityEntry : securityEntries)
            {
                if (!securityEntry.isOptionLike())
                {
                    return false;
                }
            }
            return true;
        }
    }
}
