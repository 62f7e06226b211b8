package com.cylania.profitability;

import com.cylania.trade.model.Cost;

import java.util.List;
import java.util.Objects;

/**
 * Represents the profitability of a trade by calculating what price ranges the price of the underlying result in the
 * trade yielding a net debit, net credit, or zero cost.
 */
public final class ProfitabilityOpeningResult {
    /**
     * Defining the bounds, adhering to the constraints and containing the extreme cost of the trade. Adjacent zones are
     * merged where possible.
     */
    private final List<ProfitabilityZone> zones;
    /**
     * Maximum amount of credit that can be realized over all prices of the underlying.
     */
    private Cost maxGain = Cost.ZERO;
    /**
     * Maximum amount of debit that can be realized over all prices of the underlying.
     */
    private Cost maxLoss = Cost.ZERO;

    ProfitabilityOpeningResult(List<ProfitabilityZone> zones) {
        // Zones are merged before the max gain and loss are read, so each merged zone contributes
        // its kept extreme cost once.
        this.zones = ProfitabilityZone.asMerged(zones);
        calculateOpeningMaxGainLossFromZones();
    }

    public List<ProfitabilityZone> getZones() {
        return zones;
    }

    public Cost getMaxGain() {
        return maxGain;
    }

    private void setMaxGain(Cost maxGain) {
        // This guard keeps maxGain off the loss side; a loss throws instead of being stored.
        if (maxGain.isLoss()) {
            throw new IllegalArgumentException("maxGain cannot be a loss");
        }
        this.maxGain = maxGain;
    }

    public Cost getMaxLoss() {
        return maxLoss;
    }

    private void setOpeningMaxLoss(Cost maxLoss) {
        // This guard keeps maxLoss off the gain side; a gain throws instead of being stored.
        if (maxLoss.isGain()) {
            throw new IllegalArgumentException("openingMaxLoss cannot be a gain");
        }
        this.maxLoss = maxLoss;
    }

    /**
     * Iterate this trades zones for their extreme costs, keeping the largest credit as max gain and the largest debit
     * as max loss.
     */
    public void calculateOpeningMaxGainLossFromZones() {
        // Comparisons start from the current maxGain and maxLoss (zero at construction), so values
        // only replace smaller ones and calling this again never lowers them. Zones with a null
        // cost, or a cost that is neither credit nor debit, are skipped.
        for (ProfitabilityZone zone : getZones()) {
            Cost cost = zone.getExtremeCost();
            if (null == cost) {
                continue;
            }
            if (cost.isCredit()) {
                // TODO - check that the cost is the non-premium cost
                if (cost.getValue() > getMaxGain().getValue()) {
                    this.setMaxGain(cost);
                }
            }
            else if (cost.isDebit()) {
                // TODO - check that the cost is the non-premium cost
                if (cost.getValue() > getMaxLoss().getValue()) {
                    this.setOpeningMaxLoss(cost);
                }

            }
            // else - ignore this and on to the next one.
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfitabilityOpeningResult that = (ProfitabilityOpeningResult) o;
        return zones.equals(that.zones) &&
                maxGain.equals(that.maxGain) &&
                maxLoss.equals(that.maxLoss);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zones, maxGain, maxLoss);
    }
}
