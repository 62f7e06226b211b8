/*
 * Bundles an optional opening result (merged zones with their max gain and loss) and an optional
 * closing result (realized gain or loss) taken from one ProfitabilityContext. It then folds both
 * into overall max gain and max loss values. The shared constants hold neither part, so hasResult
 * is false for them. Because equals compares only the two parts, the three constants are equal to
 * each other and can only be told apart with ==.
 */
package com.cylania.profitability;

import androidx.annotation.NonNull;

import com.cylania.profitability.calculation.ProfitabilityContext;
import com.cylania.trade.model.Cost;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents the result of the profitability calculation, made of an opening and/or a closing result. The shared
 * constants represent states in which no result was calculated.
 */
public class ProfitabilityResult {
    public static final ProfitabilityResult CANNOT_CALCULATE = new ProfitabilityResult();
    public static final ProfitabilityResult NEEDS_DATA = new ProfitabilityResult();
    /**
     * Unlike the other constants, this one reports null rather than Cost.ZERO for max gain and max
     * loss, so callers must handle null here.
     */
    public static final ProfitabilityResult FUTURES_CONTRACT = new ProfitabilityResult() {
        @Override
        public Cost getMaxGain() {
            return null;
        }

        @Override
        public Cost getMaxLoss() {
            return null;
        }
    };

    //Either (or both) can potentially be null
    private final ProfitabilityOpeningResult openingResult;
    private final ProfitabilityClosingResult closingResult;

    private ProfitabilityResult() {
        this.openingResult = null;
        this.closingResult = null;
    }

    /**
     * A null zone list leaves the opening part empty, as the service does for closing-only
     * contexts. The closing part is built unless the context is opening-only, and the closing
     * entries' quantities choose between the same-quantity and unbalanced calculations.
     */
    public ProfitabilityResult(ProfitabilityContext context, List<ProfitabilityZone> openingZones) {
        this.openingResult = (null == openingZones) ? null : new ProfitabilityOpeningResult(openingZones);
        this.closingResult = context.isOpeningOnly() ? null : ProfitabilityClosingResult.from(context);
    }

    public ProfitabilityOpeningResult getOpeningResult() {
        return openingResult;
    }

    @NonNull
    public List<ProfitabilityZone> getProfitabilityZones() {
        return (null == openingResult) ? Collections.emptyList() : openingResult.getZones();
    }

    public ProfitabilityClosingResult getClosingResult() {
        return closingResult;
    }

    public boolean hasOpeningResult() {
        return null != openingResult;
    }

    public boolean hasClosingResult() {
        return null != closingResult;
    }

    public boolean hasResult() {
        return hasOpeningResult() || hasClosingResult();
    }

    /**
     * Starts from Cost.ZERO and combines, through Cost.adjust, the opening max gain and then the
     * closing realized gain or loss. With neither part present the result stays zero.
     */
    public Cost getMaxGain() {
        Cost maxGain = Cost.ZERO;
        if (hasOpeningResult()) {
            maxGain = maxGain.adjust(getOpeningResult().getMaxGain());
        }
        if (hasClosingResult()) {
            maxGain = maxGain.adjust(getClosingResult().getRealizedGainLoss());
        }
        return maxGain;
    }

    /**
     * Folds in the same realized gain or loss as getMaxGain, so a closing result feeds into both
     * totals.
     */
    public Cost getMaxLoss() {
        Cost maxLoss = Cost.ZERO;
        if (hasOpeningResult()) {
            maxLoss = maxLoss.adjust(getOpeningResult().getMaxLoss());
        }
        if (hasClosingResult()) {
            maxLoss = maxLoss.adjust(getClosingResult().getRealizedGainLoss());
        }
        return maxLoss;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProfitabilityResult)) return false;
        ProfitabilityResult that = (ProfitabilityResult) o;
        return Objects.equals(openingResult, that.openingResult) && Objects.equals(closingResult, that.closingResult);
    }

    @Override
    public int hashCode() {
        return Objects.hash(openingResult, closingResult);
    }
}
