/*
 * Accumulates position statistics from any number of PositionStatistics sources and then writes
 * the totals and per-quantity figures into a target. Each adjust call adds one source: money
 * amounts go into CostBuilder totals, greeks into double sums, flags are OR'd, and day counts keep
 * a maximum or minimum. After all sources are added, apply copies the totals into a
 * MutablePositionStatistics and calls computePerQuantity to divide them by a combined quantity.
 * apply also adds the target's margin requirement into this object and computes the extrinsic rate
 * of return last, so adjust must come before apply.
 */
package com.cylania.trade.position;

import androidx.annotation.NonNull;

import com.cylania.pop.PortfolioPopService;
import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostBuilder;
import com.cylania.trade.model.FuturesContract;
import com.cylania.trade.model.FuturesContractHelper;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.trade.model.UnderlyingPositionEntriesMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

/**
 *
 * Can be used as an accumulator and as a read-only.
 *
 * <p>
 *
 * Aggregates position statistics for single underlying or for a collection of underlyings.
 */
public class SimplePositionStatisticsAcc implements PositionStatistics {
    /**
     * One deliverable quantity per adjusted source, in call order. apply reduces the list to a
     * single divisor: with options, 2 and 4 contracts give gcd 2; without options, lots of 100 and
     * 50 give the sum 150.
     */
    private final List<Quantity> quantities = new ArrayList<>();
    /**
     * Holds cost per quantity times deliverable quantity, one entry per source that passed
     * shouldCalculateCost. For example, 2.50 × 100 stores 250. computePerQuantity divides each
     * entry by the combined quantity and sums the results.
     */
    private final List<Cost> costPerQtyPerEntry = new ArrayList<>();
    /**
     * Fixed at construction. When false, every adjust call overwrites the notional multiplier with
     * the source's, so the last source's multiplier is the one used.
     */
    private final boolean multiUnderlying;
    /**
     * Becomes true once any source has options and never resets. apply then uses gcd instead of
     * sum for the quantity.
     */
    private boolean hasOptions = false;
    /**
     * Set by the first source that contributes cost. getCost returns null until then, and
     * computePerQuantity uses it to choose between summing per-entry costs and dividing the total.
     */
    private boolean costComputed = false;
    /**
     * When this and hasOptions are both true, apply skips per-quantity computation entirely.
     */
    private boolean isQuantityFractional = false;
    /**
     * Extra divisor applied to current value per quantity in computePerQuantity.
     */
    private Quantity notionalMultiplier = FuturesContractHelper.DEFAULT_NOTIONAL_MULTIPLIER;
    /**
     * NaN until the last step of apply recomputes it from this accumulator.
     */
    private Percent extrinsicRateOfReturn = Percent.NaN;

    public static SimplePositionStatisticsAcc multiUnderlying() {
        return new SimplePositionStatisticsAcc(true);
    }

    public static SimplePositionStatisticsAcc singleUnderlying() {
        return new SimplePositionStatisticsAcc(false);
    }

    /**
     * Private, so instances come only from the two factories, which fix multiUnderlying.
     */
    private SimplePositionStatisticsAcc(boolean multiUnderlying) {
        this.multiUnderlying = multiUnderlying;
    }

    /**
     * Always null. When one accumulator is adjusted into another, shouldCalculateCost sees no
     * security and skips the inner accumulator's cost, and hasOptions reports no options for it.
     */
    @Override
    public Security getSecurity() {
        return null;
    }

    /**
     * Always null. When an accumulator is the apply target, shouldCalculateMark therefore returns
     * true and current value per quantity is recomputed.
     */
    @Override
    public Security getUnderlyingSecurity() {
        return null;
    }

    @NonNull
    @Override
    public Quantity getNotionalMultiplier() {
        return notionalMultiplier;
    }

    public void setNotionalMultiplier(@NonNull Quantity notionalMultiplier) {
        this.notionalMultiplier = notionalMultiplier;
    }

    /**
     * Sum up from {@code source} and weight delta sums by {@code betaWeight}.
     */
    public void adjust(PositionStatistics source, double betaWeight) {
        // Flags only change from false to true here, so each flag ends up as the OR over all
        // sources; adjust never clears them.
        if (source.hasUpcomingEarnings()) {
            setUpcomingEarnings(true);
        }
        if (source.isInTheMoney()) {
            setInTheMoney(true);
        }
        if (source.isInTheMoneyDanger()) {
            setInTheMoneyDanger(true);
        }
        if (hasOptions(source)) {
            hasOptions = true;
        }
        if (isQuantityFractional(source)) {
            isQuantityFractional = true;
        }
        // Keeps the largest non-negative day count seen; see adjustMaxDays.
        daysSinceCreated = adjustMaxDays(daysSinceCreated, source.getDaysSinceCreated());
        // Cost, per-entry cost and yearly cost are summed only for sources that pass the gate.
        // costComputed records that at least one source did.
        if (shouldCalculateCost(source)) {
            cost.adjust(source.getCost());
            costPerQtyPerEntry.add(source.getCostPerQuantity().multiply(source.getDeliverableQuantity()));
            yearlyCost.adjust(source.getYearlyCost());
            costComputed = true;
        }
        // In single-underlying mode, the last adjusted source decides the multiplier.
        if (!multiUnderlying) {
            setNotionalMultiplier(source.getNotionalMultiplier());
        }
        // Current value and quantity are recorded for every source, whether or not its cost
        // counted.
        currentValue.adjust(source.getCurrentValue());
        quantities.add(source.getDeliverableQuantity());
        // Per-quantity values are summed here. This sum survives apply only when
        // shouldCalculateMark is false for the target; otherwise computePerQuantity replaces it.
        currentValuePerQuantity.adjust(source.getCurrentValuePerQuantity());
        realizedGain.adjust(source.getRealizedGain());
        yearGain.adjust(source.getYearGain());
        unrealizedYearGain.adjust(source.getUnrealizedYearGain());
        gain.adjust(source.getGain());
        dayGain.adjust(source.getDayGain());
        realizedDayGain.adjust(source.getRealizedDayGain());
        unrealizedDayGain.adjust(source.getUnrealizedDayGain());
        realizedToday.adjust(source.getRealizedToday());
        // Only deltas that NumberUtil accepts as valid are counted. deltaNet is scaled by the
        // betaWeight argument, while the beta-weighted delta is summed as the source reports it.
        // For example, delta 50 with betaWeight 1.2 adds 60. Theta, gamma and vega below are added
        // without this check.
        if (NumberUtil.isValid(source.getDeltaNet())) {
            deltaNet += source.getDeltaNet() * betaWeight;
            betaWeightedDeltaNet += source.getBetaWeightedDeltaNet();
        }
        thetaNet += source.getThetaNet();
        gammaNet += source.getGammaNet();
        vegaNet += source.getVegaNet();
        extrinsicValue.adjust(source.getExtrinsicValue());
        commissions.adjust(source.getCommissions());
        fees.adjust(source.getFees());
        // Only sources with a futures security set the contract details, and the last such source
        // wins.
        if (null != source.getSecurity() && source.getSecurity().getAssetType().isFutures()) {
            futuresContractDetails = source.getFuturesContractDetails();
        }
        // A zero-quantity source counts as Integer.MAX_VALUE so it cannot lower the minimum. For
        // example, 30 days at quantity 0 is ignored, while 30 days at quantity 2 and 10 days at
        // quantity 1 give 10.
        int qtyAdjustedDaysToExpiration = source.getDeliverableQuantity().isZero() ? Integer.MAX_VALUE : source.getDaysToExpiration();
        daysToExpiration = Math.min(qtyAdjustedDaysToExpiration, daysToExpiration);
    }

    /**
     * Returns false for a null security and true for any non-futures security. A futures source
     * counts only if it is an UnderlyingPositionEntries with non-null cost.
     */
    private static boolean shouldCalculateCost(PositionStatistics source) {
        Security security = source.getSecurity();
        if (security == null) {
            return false;
        }
        boolean isFutures = security.getAssetType().isFutures();
        boolean isUnderlyingPositionEntries = source instanceof UnderlyingPositionEntries;
        boolean hasCost = source.getCost() != null;
        return !isFutures || (isUnderlyingPositionEntries && hasCost);
    }

    /**
     * Checks in order: a map asks itself, an entries object checks for a non-empty options list,
     * and otherwise the security's option-like asset type decides. A source with no security, such
     * as an accumulator, returns false.
     */
    private static boolean hasOptions(PositionStatistics source) {
        if (source instanceof UnderlyingPositionEntriesMap) {
            return ((UnderlyingPositionEntriesMap) source).hasOptions();
        } else if (source instanceof UnderlyingPositionEntries) {
            return !((UnderlyingPositionEntries) source).getOptions().isEmpty();
        } else if (null != source.getSecurity()) {
            return source.getSecurity().getAssetType().isOptionLike();
        }
        return false;
    }

    /**
     * Only a map, an entries object or a PositionEntry can report fractional quantity; any other
     * source returns false.
     */
    private static boolean isQuantityFractional(PositionStatistics source) {
        if (source instanceof UnderlyingPositionEntriesMap) {
            return ((UnderlyingPositionEntriesMap) source).isFractional();
        } else if ((source instanceof UnderlyingPositionEntries) || (source instanceof PositionEntry)) {
            return source.getDeliverableQuantity().isFractional();
        }
        return false;
    }

    /**
     * A negative count means unknown. With current -1 and source 5 the result is 5; then source 3
     * keeps 5; a source of -1 leaves the current value unchanged.
     */
    private static int adjustMaxDays(int currentDays, int sourceDays) {
        if (!isValidDays(sourceDays)) {
            return currentDays;
        } else if (!isValidDays(currentDays)) {
            return sourceDays;
        } else {
            return Math.max(sourceDays, currentDays);
        }
    }

    private static boolean isValidDays(int daysToExpiration) {
        return daysToExpiration >= 0;
    }

    /**
     * True when the target has options, has no underlying security, or has a non-futures
     * underlying. So only an option-free futures underlying keeps the per-quantity value summed in
     * adjust.
     */
    private static boolean shouldCalculateMark(MutablePositionStatistics source) {
        if (hasOptions(source)) {
            return true;
        } else if (source.getUnderlyingSecurity() == null) {
            return true;
        } else {
            return !source.getUnderlyingSecurity().getAssetType().isFutures();
        }
    }

    /**
     * Computes per-quantity amounts and other not aggregated statistics.  Call this method
     * after finished adjusting this accumulator.
     */
    public void apply(MutablePositionStatistics entries) {
        // An accumulator target gets its builders set directly from this object's builders. This
        // bypasses getCost, which returns null when no source contributed cost, and the other
        // branch passes that null to the target.
        if (entries instanceof SimplePositionStatisticsAcc) {
            SimplePositionStatisticsAcc acc = (SimplePositionStatisticsAcc) entries;
            acc.extrinsicValue.set(extrinsicValue);
            acc.cost.set(cost);
            acc.yearlyCost.set(yearlyCost);
            acc.currentValue.set(currentValue);
            acc.dayGain.set(dayGain);
            acc.realizedDayGain.set(realizedDayGain);
            acc.unrealizedDayGain.set(unrealizedDayGain);
            acc.realizedToday.set(realizedToday);
            acc.setExtrinsicRateOfReturn(extrinsicRateOfReturn);
        } else {
            entries.setExtrinsicValue(getExtrinsicValue());
            entries.setCost(getCost());
            entries.setYearlyCost(getYearlyCost());
            entries.setCurrentValue(getCurrentValue());
            entries.setDayGain(getDayGain());
            entries.setRealizedDayGain(getRealizedDayGain());
            entries.setUnrealizedDayGain(getUnrealizedDayGain());
            entries.setRealizedToday(getRealizedToday());
        }
        // Flags go to every target. Realized gain, commissions, fees and the gain totals go only
        // to SummaryPositionStatistics targets.
        entries.setUpcomingEarnings(upcomingEarnings);
        entries.setInTheMoney(inTheMoney);
        entries.setInTheMoneyDanger(inTheMoneyDanger);
        if (entries instanceof SummaryPositionStatistics) {
            entries.setRealizedGain(getRealizedGain());
            entries.setCommissions(getCommissions());
            entries.setFees(getFees());
            ((SummaryPositionStatistics) entries).setGain(getGain());
            ((SummaryPositionStatistics) entries).setYearGain(getYearGain());
            ((SummaryPositionStatistics) entries).setUnrealizedYearGain(getUnrealizedYearGain());
        }
        // Net greeks are written before computePerQuantity, which divides these same fields.
        entries.setDeltaNet(deltaNet);
        entries.setThetaNet(thetaNet);
        entries.setGammaNet(gammaNet);
        entries.setVegaNet(vegaNet);
        // Needs at least one adjusted source, and skips options combined with fractional
        // quantities. For example, 0.5 shares with an option leg leaves the target's per-quantity
        // fields untouched.
        if (!quantities.isEmpty() && !(hasOptions && isQuantityFractional)) {
            Quantity targetQuantity;
            if (hasOptions) {
                targetQuantity = Quantity.gcd(quantities);
            } else {
                targetQuantity = Quantity.sum(quantities);
            }
            computePerQuantity(entries, targetQuantity);
        }
        entries.setBetaWeightedDeltaNet(betaWeightedDeltaNet);
        // A MutableGainSummary target also receives the gain total, and a map target additionally
        // receives the unrealized year gain.
        if (entries instanceof MutableGainSummary) {
            MutableGainSummary mutableGainSummary = (MutableGainSummary) entries;
            mutableGainSummary.setGain(getGain());
            if (entries instanceof UnderlyingPositionEntriesMap) {
                UnderlyingPositionEntriesMap underlyingPositionEntriesMap = (UnderlyingPositionEntriesMap) entries;
                underlyingPositionEntriesMap.setUnrealizedYearGain(getUnrealizedYearGain());
            }
        } else {
            entries.getGain();
        }
        entries.getGainChange();
        entries.getDayGain();
        entries.getDeltaNet();
        entries.setFuturesContractDetails(futuresContractDetails);
        entries.setDaysToExpiration(daysToExpiration);
        entries.setDaysSinceCreated(daysSinceCreated);
        // Margin flows from the target into this accumulator, so each apply call adds the target's
        // margin once more.
        marginRequirement.adjust(entries.getMarginRequirement());
        // Must come last because it reads this accumulator after all the fields above are set.
        extrinsicRateOfReturn = PositionComputers.computeExtrinsicRateOfReturn(this);
    }

    /**
     * Public, so it can be called with any divisor. The quantity is stored in both objects first.
     * If Quantity.isPresent rejects it, every per-quantity field keeps its prior value.
     */
    public void computePerQuantity(MutablePositionStatistics entries, Quantity gcdQuantity) {
        deliverableQuantity = gcdQuantity;
        entries.setDeliverableQuantity(gcdQuantity);
        if (!Quantity.isPresent(gcdQuantity)) {
            return;
        }
        // With cost, each source's cost amount is divided by the combined quantity and the results
        // are summed. For example, 250 and 600 over 2 give 125 + 300 = 425. Without cost, the
        // builder is reset to the total cost and divided instead.
        if (costComputed) {
            costPerQuantity.set(Cost.ZERO);
            for (Cost perEntry : costPerQtyPerEntry) {
                costPerQuantity.adjust(perEntry.divide(gcdQuantity));
            }
        } else {
            costPerQuantity.set(cost).divide(gcdQuantity);
        }
        entries.setCostPerQuantity(getCostPerQuantity());
        yearlyCostPerQuantity.set(yearlyCost).divide(gcdQuantity);
        entries.setYearlyCostPerQuantity(getYearlyCostPerQuantity());
        // Also divides by the notional multiplier. For example, value 5000, quantity 2 and
        // multiplier 50 give 50.
        if (shouldCalculateMark(entries)) {
            currentValuePerQuantity.set(currentValue).divide(gcdQuantity).divide(getNotionalMultiplier());
        }
        entries.setCurrentValuePerQuantity(getCurrentValuePerQuantity());
        gainPerQuantity.set(gain).divide(gcdQuantity);
        entries.setGainPerQuantity(getGainPerQuantity());
        dayGainPerQuantity.set(dayGain).divide(gcdQuantity);
        entries.setDayGainPerQuantity(getDayGainPerQuantity());
        // Greeks are divided as doubles by the same combined quantity.
        deltaPerQuantity = deltaNet / gcdQuantity.toDouble();
        entries.setDeltaPerQuantity(deltaPerQuantity);
        thetaPerQuantity = thetaNet / gcdQuantity.toDouble();
        entries.setThetaPerQuantity(thetaPerQuantity);
        gammaPerQuantity = gammaNet / gcdQuantity.toDouble();
        entries.setGammaPerQuantity(gammaPerQuantity);
        vegaPerQuantity = vegaNet / gcdQuantity.toDouble();
        entries.setVegaPerQuantity(vegaPerQuantity);
    }

    //---------------
    // Pop
    //---------------

    private Percent pop = Percent.NaN;
    /**
     * Pop and its inputs change only through their setters; adjust and apply neither read nor
     * write them.
     */
    private PortfolioPopService.Inputs popInputs;

    @Override
    public Percent getPop() {
        return pop;
    }

    public void setPop(Percent pop) {
        this.pop = pop;
    }

    @Override
    public PortfolioPopService.Inputs getPopInputs() {
        return popInputs;
    }

    public void setPopInputs(PortfolioPopService.Inputs popInputs) {
        this.popInputs = popInputs;
    }

    //---------------
    // PositionStatistics
    //---------------

    private final CostBuilder extrinsicValue = new CostBuilder();

    @Override
    public Cost getExtrinsicValue() {
        return extrinsicValue.toCost();
    }

    public void setExtrinsicValue(Cost extrinsicValue) {
        this.extrinsicValue.set(extrinsicValue);
    }

    private boolean notable = false;

    @Override
    @Deprecated
    public boolean isNotable() {
        return notable;
    }

    @Deprecated
    public void setNotable(boolean notable) {
        this.notable = notable;
    }

    /**
     * Set when any adjusted source reports upcoming earnings, then copied to the target by apply.
     */
    private boolean upcomingEarnings = false;

    @Override
    public boolean hasUpcomingEarnings() {
        return upcomingEarnings;
    }

    public void setUpcomingEarnings(boolean upcomingEarnings) {
        this.upcomingEarnings = upcomingEarnings;
    }

    /**
     * Summed only from sources that pass shouldCalculateCost.
     */
    private final CostBuilder cost = new CostBuilder();

    @Override
    public Cost getCost() {
        // setCost does not set costComputed, so this stays null after a direct set until adjust
        // adds a costed source.
        if (!costComputed) {
            return null;
        }
        return cost.toCost();
    }

    public void setCost(Cost cost) {
        this.cost.set(cost);
    }

    /**
     * Summed under the same gate as cost and divided by the quantity in computePerQuantity.
     */
    private final CostBuilder yearlyCost = new CostBuilder();

    @Override
    public Cost getYearlyCost() {
        return yearlyCost.toCost();
    }

    private final CostBuilder dailyCost = new CostBuilder();

    @Override
    public Cost getDailyCost() {
        return dailyCost.toCost();
    }

    /**
     * Filled only by computePerQuantity or its setter.
     */
    private final CostBuilder costPerQuantity = new CostBuilder();

    @Override
    public Cost getCostPerQuantity() {
        return costPerQuantity.toCost();
    }

    private final CostBuilder yearlyCostPerQuantity = new CostBuilder();

    @Override
    public Cost getYearlyCostPerQuantity() {
        return yearlyCostPerQuantity.toCost();
    }

    private final CostBuilder dailyCostPerQuantity = new CostBuilder();

    @Override
    public Cost getDailyCostPerQuantity() {
        return dailyCostPerQuantity.toCost();
    }

    public void setCostPerQuantity(Cost costPerQuantity) {
        this.costPerQuantity.set(costPerQuantity);
    }

    private final CostBuilder currentValue = new CostBuilder();

    @Override
    public Cost getCurrentValue() {
        return currentValue.toCost();
    }

    public void setCurrentValue(Cost currentValue) {
        this.currentValue.set(currentValue);
    }

    /**
     * Holds the sum of the sources' values until computePerQuantity replaces it.
     */
    private final CostBuilder currentValuePerQuantity = new CostBuilder();

    @Override
    public Cost getCurrentValuePerQuantity() {
        return currentValuePerQuantity.toCost();
    }

    public void setCurrentValuePerQuantity(Cost currentValuePerQuantity) {
        this.currentValuePerQuantity.set(currentValuePerQuantity);
    }

    private final CostBuilder realizedGain = new CostBuilder();

    @Override
    public Cost getRealizedGain() {
        return realizedGain.toCost();
    }

    public void setRealizedGain(Cost realizedGain) {
        this.realizedGain.set(realizedGain);
    }

    private final CostBuilder yearGain = new CostBuilder();

    @Override
    public Cost getYearGain() {
        return yearGain.toCost();
    }

    public void setYearGain(Cost yearGain) {
        this.yearGain.set(yearGain);
    }

    private final CostBuilder unrealizedYearGain = new CostBuilder();

    @Override
    public Cost getUnrealizedYearGain() {
        return unrealizedYearGain.toCost();
    }

    public void setUnrealizedYearGain(Cost unrealizedYearGain) {
        this.unrealizedYearGain.set(unrealizedYearGain);
    }

    private final CostBuilder gain = new CostBuilder();

    @Override
    public Cost getGain() {
        return gain.toCost();
    }

    public void setGain(Cost gain) {
        this.gain.set(gain);
    }

    private final CostBuilder gainPerQuantity = new CostBuilder();

    @Override
    public Cost getGainPerQuantity() {
        return gainPerQuantity.toCost();
    }

    public void setGainPerQuantity(Cost gainPerQuantity) {
        this.gainPerQuantity.set(gainPerQuantity);
    }

    /**
     * Starts at ZERO rather than NaN, and adjust and apply never change it.
     */
    private Percent gainChange = Percent.ZERO;

    @Override
    public Percent getGainChange() {
        return gainChange;
    }

    public void setGainChange(Percent gainChange) {
        this.gainChange = gainChange;
    }

    private final CostBuilder dayGain = new CostBuilder();

    @Override
    public Cost getDayGain() {
        return dayGain.toCost();
    }

    public void setDayGain(Cost dayGain) {
        this.dayGain.set(dayGain);
    }

    private final CostBuilder dayGainPerQuantity = new CostBuilder();

    @Override
    public Cost getDayGainPerQuantity() {
        return dayGainPerQuantity.toCost();
    }

    public void setDayGainPerQuantity(Cost dayGainPerQuantity) {
        this.dayGainPerQuantity.set(dayGainPerQuantity);
    }

    private Percent dayGainChange = Percent.ZERO;

    @Override
    public Percent getDayGainChange() {
        return dayGainChange;
    }

    public void setDayGainChange(Percent dayGainChange) {
        this.dayGainChange = dayGainChange;
    }

    private final CostBuilder unrealizedDayGain = new CostBuilder();

    @Override
    public Cost getUnrealizedDayGain() {
        return unrealizedDayGain.toCost();
    }

    public void setUnrealizedDayGain(Cost unrealizedDayGain) {
        this.unrealizedDayGain.set(unrealizedDayGain);
    }

    private final CostBuilder realizedDayGain = new CostBuilder();
    /**
     * Not aggregated; only the setter changes it.
     */
    private Date realizedDayGainDate;

    @Override
    public Cost getRealizedDayGain() {
        return realizedDayGain.toCost();
    }

    public void setRealizedDayGain(Cost realizedDayGain) {
        this.realizedDayGain.set(realizedDayGain);
    }

    @Override
    public Date getRealizedDayGainDate() {
        return realizedDayGainDate;
    }

    public void setRealizedDayGainDate(Date realizedDayGainDate) {
        this.realizedDayGainDate = realizedDayGainDate;
    }

    private final CostBuilder realizedToday = new CostBuilder();
    /**
     * Not aggregated; only the setter changes it.
     */
    private Date realizedTodayDate;

    @Override
    public Cost getRealizedToday() {
        return realizedToday.toCost();
    }

    public void setRealizedToday(Cost realizedToday) {
        this.realizedToday.set(realizedToday);
    }

    @Override
    public Date getRealizedTodayDate() {
        return realizedTodayDate;
    }

    public void setRealizedTodayDate(Date realizedTodayDate) {
        this.realizedTodayDate = realizedTodayDate;
    }

    /**
     * Sum over sources of valid delta times the betaWeight argument passed to adjust.
     */
    private double deltaNet = 0;

    @Override
    public double getDeltaNet() {
        return deltaNet;
    }

    public void setDeltaNet(double deltaNet) {
        this.deltaNet = deltaNet;
    }

    /**
     * deltaNet divided by the combined quantity, set in computePerQuantity.
     */
    private double deltaPerQuantity = 0;

    @Override
    public double getDeltaPerQuantity() {
        return deltaPerQuantity;
    }

    public void setDeltaPerQuantity(double deltaPerQuantity) {
        this.deltaPerQuantity = deltaPerQuantity;
    }

    private double thetaNet = 0;

    @Override
    public double getThetaNet() {
        return thetaNet;
    }

    public void setThetaNet(double thetaNet) {
        this.thetaNet = thetaNet;
    }

    private double thetaPerQuantity = 0;

    @Override
    public double getThetaPerQuantity() {
        return thetaPerQuantity;
    }

    public void setThetaPerQuantity(double thetaPerQuantity) {
        this.thetaPerQuantity = thetaPerQuantity;
    }

    private double gammaNet = 0;

    @Override
    public double getGammaNet() {
        return gammaNet;
    }

    public void setGammaNet(double gammaNet) {
        this.gammaNet = gammaNet;
    }

    private double gammaPerQuantity = 0;

    @Override
    public double getGammaPerQuantity() {
        return gammaPerQuantity;
    }

    public void setGammaPerQuantity(double gammaPerQuantity) {
        this.gammaPerQuantity = gammaPerQuantity;
    }

    private double vegaNet = 0;

    @Override
    public double getVegaNet() {
        return vegaNet;
    }

    public void setVegaNet(double vegaNet) {
        this.vegaNet = vegaNet;
    }

    private double vegaPerQuantity = 0;

    @Override
    public double getVegaPerQuantity() {
        return vegaPerQuantity;
    }

    public void setVegaPerQuantity(double vegaPerQuantity) {
        this.vegaPerQuantity = vegaPerQuantity;
    }

    private boolean inTheMoney = false;

    @Override
    public boolean isInTheMoney() {
        return inTheMoney;
    }

    public void setInTheMoney(boolean inTheMoney) {
        this.inTheMoney = inTheMoney;
    }

    private boolean inTheMoneyDanger = false;

    @Override
    public boolean isInTheMoneyDanger() {
        return inTheMoneyDanger;
    }

    public void setInTheMoneyDanger(boolean inTheMoneyDanger) {
        this.inTheMoneyDanger = inTheMoneyDanger;
    }

    private final CostBuilder commissions = new CostBuilder();

    @Override
    public Cost getCommissions() {
        return commissions.toCost();
    }

    public void setCommissions(Cost commissions) {
        this.commissions.set(commissions);
    }

    private final CostBuilder fees = new CostBuilder();

    @Override
    public Cost getFees() {
        return fees.toCost();
    }

    public void setFees(Cost fees) {
        this.fees.set(fees);
    }

    /**
     * NaN until set. adjust does not derive it from the sources.
     */
    private double beta = Double.NaN;

    @Override
    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    /**
     * Separate from the betaWeight argument of adjust, which is never stored here.
     */
    private double betaWeight = Double.NaN;

    @Override
    public double getBetaWeight() {
        return betaWeight;
    }

    public void setBetaWeight(double betaWeight) {
        this.betaWeight = betaWeight;
    }

    /**
     * Sum of the sources' own beta-weighted deltas, without scaling, counted only when the
     * source's delta is valid.
     */
    private double betaWeightedDeltaNet = 0;

    @Override
    public double getBetaWeightedDeltaNet() {
        return betaWeightedDeltaNet;
    }

    public void setBetaWeightedDeltaNet(double betaWeightedDeltaNet) {
        this.betaWeightedDeltaNet = betaWeightedDeltaNet;
    }

    /**
     * ZERO until computePerQuantity stores the combined divisor. Before that it does not reflect
     * the quantities list.
     */
    private Quantity deliverableQuantity = Quantity.ZERO;
    private FuturesContract futuresContractDetails;

    @NonNull
    @Override
    public Quantity getDeliverableQuantity() {
        return deliverableQuantity;
    }

    @Override
    public FuturesContract getFuturesContractDetails() {
        return futuresContractDetails;
    }

    /**
     * Grows only through apply, which adds the target's margin, or through the setter.
     */
    private final CostBuilder marginRequirement = new CostBuilder();

    @Override
    public Cost getMarginRequirement() {
        return marginRequirement.toCost();
    }

    public void setMarginRequirement(Cost marginRequirement) {
        this.marginRequirement.set(marginRequirement);
    }

    /**
     * -1 means no source had a known age; otherwise this is the largest valid value seen.
     */
    private int daysSinceCreated = -1;

    @Override
    public int getDaysSinceCreated() {
        return daysSinceCreated;
    }

    /**
     * Integer.MAX_VALUE until a source with non-zero quantity lowers it; afterwards it is the
     * smallest such value.
     */
    private int daysToExpiration = Integer.MAX_VALUE;

    @Override
    public int getDaysToExpiration() {
        return daysToExpiration;
    }

    public void setDaysToExpiration(int daysToExpiration) {
        this.daysToExpiration = daysToExpiration;
    }

    /**
     * NaN until apply has run at least once.
     */
    @Override
    public Percent getExtrinsicRateOfReturn() {
        return extrinsicRateOfReturn;
    }

    public void setExtrinsicRateOfReturn(Percent extrinsicRateOfReturn) {
        this.extrinsicRateOfReturn = extrinsicRateOfReturn;
    }
}
