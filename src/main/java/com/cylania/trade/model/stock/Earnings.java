package com.cylania.trade.model.stock;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.trade.model.StockQuote;
import com.cylania.trade.util.ReportingDateUtil;
import com.cylania.trade.util.TradeUtil;
import com.cylania.util.DateUtil;

import java.util.Date;

import jsinterop.annotations.JsProperty;

/**
 * Data about earnings for an underlying security.
 */
public class Earnings {

    public enum Property implements Key {
        isEstimated,
        timeOfDay,
        lateFlag,
        quarterEndDate,
        actualEps,
        consensusEstimate,
        isVisible,
        expectedReportDate
        ;
    }

    private Date expectedReportDate;
    private boolean isEstimated;
    private MarketTiming timeOfDay = MarketTiming.UNKNOWN;
    private int lateFlag;
    private Date quarterEndDate;
    private double actualEps;
    private double consensusEstimate;
    private boolean isVisible;

    /**
     * Change events go through the owning StockQuote, so observers of the quote see these
     * properties change.
     */
    private final StockQuote bouleObject;

    public Earnings(StockQuote bouleObject) {
        this.bouleObject = bouleObject;
    }

    public ChangeEvent willTrigger(Key key, Object oldValue, Object newValue) {
        return bouleObject.willTrigger(key, oldValue, newValue);
    }

    public void trigger(ChangeEvent e) {
        bouleObject.trigger(e);
    }

    public Date getExpectedReportDate() {
        return expectedReportDate;
    }

    public void setExpectedReportDate(Date expectedReportDate) {
        // The event is prepared with the old value before the field changes and fired after it, so
        // observers read the new value. The other setters follow the same order.
        final ChangeEvent e = willTrigger(Property.expectedReportDate, this.expectedReportDate, expectedReportDate);
        this.expectedReportDate = expectedReportDate;
        trigger(e);
    }

    public boolean isEstimated() {
        return isEstimated;
    }

    public void setEstimated(boolean isEstimated) {
        final ChangeEvent e = willTrigger(Property.isEstimated, this.isEstimated, isEstimated);
        this.isEstimated = isEstimated;
        trigger(e);
    }

    @JsProperty
    public MarketTiming getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(MarketTiming timeOfDay) {
        final ChangeEvent e = willTrigger(Property.timeOfDay, this.timeOfDay, timeOfDay);
        this.timeOfDay = timeOfDay;
        trigger(e);
    }

    public int getLateFlag() {
        return lateFlag;
    }

    public void setLateFlag(int lateFlag) {
        final ChangeEvent e = willTrigger(Property.lateFlag, this.lateFlag, lateFlag);
        this.lateFlag = lateFlag;
        trigger(e);
    }

    public Date getQuarterEndDate() {
        return quarterEndDate;
    }

    public void setQuarterEndDate(Date quarterEndDate) {
        final ChangeEvent e = willTrigger(Property.quarterEndDate, this.quarterEndDate, quarterEndDate);
        this.quarterEndDate = quarterEndDate;
        trigger(e);
    }

    public double getActualEps() {
        return actualEps;
    }

    public void setActualEps(double actualEps) {
        final ChangeEvent e = willTrigger(Property.actualEps, this.actualEps, actualEps);
        this.actualEps = actualEps;
        trigger(e);
    }

    public double getConsensusEstimate() {
        return consensusEstimate;
    }

    public void setConsensusEstimate(double consensusEstimate) {
        final ChangeEvent e = willTrigger(Property.consensusEstimate, this.consensusEstimate, consensusEstimate);
        this.consensusEstimate = consensusEstimate;
        trigger(e);
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        final ChangeEvent e = willTrigger(Property.isVisible, this.isVisible, isVisible);
        this.isVisible = isVisible;
        trigger(e);
    }

    /**
     * Checks whether earnings are today, or haven't passed yet, therefore it is
     * "still relevant".
     * <p>
     * This asks a different question than {@link #areVisibleAndRelevant(Date)}.
     */
    public boolean earningsAreRelevant(Date currentDate) {
        if (null == expectedReportDate) {
            return false;
        }
        // A report due today stays relevant even after a before-open report has passed.
        return earningsAreToday(currentDate) || earningsHaveNotPassed(currentDate);
    }

    /**
     * Earnings announced before the market opens count as passed once the market is open on
     * the report day; otherwise they have passed once the expected report date lies in the past.
     * <p>
     * If there is no expected report date, the earnings count as passed.
     */
    public boolean earningsHavePassed(Date currentDate) {
        if (null == expectedReportDate) {
            return true;
        }
        final boolean passedEarlierToday = TradeUtil.isMarketOpen(currentDate) && earningsAreToday(currentDate) && timeOfDay == MarketTiming.BEFORE;
        return passedEarlierToday || expectedReportDate.getTime() < currentDate.getTime();
    }

    public boolean earningsAreToday(Date currentDate) {
        return ReportingDateUtil.reportIsToday(currentDate, expectedReportDate);
    }

    public boolean earningsAreTomorrow(Date currentDate) {
        return ReportingDateUtil.reportIsTomorrow(currentDate, expectedReportDate);
    }

    public boolean earningsHaveNotPassed(Date currentDate) {
        return !earningsHavePassed(currentDate);
    }

    /**
     * This asks a different question than {@link #earningsAreRelevant(Date)}.
     */
    public boolean areVisibleAndRelevant(Date currentDate) {
        return isVisible && earningsAreRelevant(currentDate);
    }

    // View helpers //////////////////////////////////////////////

    private int cachedDaysToEarnings = Integer.MIN_VALUE;
    private Date cachedNow;

    /**
     * Fixed at the first read and then reused, so day counts don't drift until setCachedNow
     * replaces it.
     */
    public Date getCachedNow() {
        if (null == cachedNow) {
            cachedNow = new Date();
        }
        return cachedNow;
    }

    public void setCachedNow(Date cachedNow) {
        this.cachedNow = cachedNow;
    }

    /**
     * Computed once against getCachedNow. Integer.MIN_VALUE marks "not computed", so passing it to
     * setCachedDaysToEarnings forces a recompute.
     */
    public int getCachedDaysToEarningsForUiOnly() {
        if (cachedDaysToEarnings != Integer.MIN_VALUE) {
            return cachedDaysToEarnings;
        }
        cachedDaysToEarnings = calcDaysToEarnings(getCachedNow());
        return cachedDaysToEarnings;
    }

    public void setCachedDaysToEarnings(int cachedDaysToEarnings) {
        this.cachedDaysToEarnings = cachedDaysToEarnings;
    }

    /**
     * Computes the number of whole days between the given time and the adjusted
     * time of the earnings announcement.
     * @see #getAdjustExpectedReportingDate
     */
    public int calcDaysToEarnings(Date now) {
        long currentTime = now.getTime();
        long endTime = getAdjustExpectedReportingDate().getTime();
        // Integer division truncates toward zero: 36 hours ahead gives 1, 36 hours past gives -1,
        // and anything under a day either way gives 0.
        return (int)((endTime - currentTime) / DateUtil.DAY);
    }

    /**
     * @return the start of the trading session on the expected report date when earnings are
     * announced before or during the session, otherwise the end of that session.
     */
    public Date getAdjustExpectedReportingDate() {
        final TradeUtil.TimeRange range = TradeUtil.openCloseRangeForDate(getExpectedReportDate());
        // A null timing is treated like AFTER or UNKNOWN and measured to the session end.
        if (null == timeOfDay) {
            return range.getEnd();
        }
        // DURING shares BEFORE's start-of-session anchor, so those reports count days to the open.
        switch (timeOfDay) {
            case DURING:
            case BEFORE:
                return range.getStart();
            default:
                return range.getEnd();
        }
    }
}
