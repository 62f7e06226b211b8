package com.cylania.profitability;

import androidx.annotation.NonNull;

import com.cylania.trade.model.Cost;
import com.cylania.trade.model.CostEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tasty.common.util.ListUtil;
import tasty.common.util.NumberUtil;

/**
 * Represents one range of results during the calculation and makes merging together adjacent profitability results
 * very easy, without complicating which cost effect goes into which zone.<br>
 * Infinity can be used as a maxBound for the last zone.
 */
public final class ProfitabilityZone {

    /**
     * Bounds stay NaN until set; fromBounds always sets both.
     */
    private double minBound = Double.NaN;
    private double maxBound = Double.NaN;
    private Cost extremeCost = Cost.ZERO;
    private boolean premium = false;

    /**
     * This pads the inflections with 0 and positive infinity so the zones cover all prices.
     * Example: inflections 50 and 60 give bounds 0, 50, 60, ∞ and zones [0,50], [50,60], [60,∞].
     * Nothing sorts the inflections, so they must be ascending.
     */
    public static List<ProfitabilityZone> fromInflections(double... inflections) {
        double[] bounds = new double[inflections.length + 2];
        bounds[0] = 0;
        bounds[bounds.length - 1] = Double.POSITIVE_INFINITY;
        System.arraycopy(inflections, 0, bounds, 1, inflections.length);
        return fromBounds(bounds);
    }

    public static List<ProfitabilityZone> fromBounds(double... bounds) {
        // n bounds give n-1 zones, each starting at the previous zone's max. An empty array gives
        // capacity -1, which ArrayList rejects with an exception.
        List<ProfitabilityZone> zones = new ArrayList<>(bounds.length - 1);
        for (int i = 1; i < bounds.length; i++) {
            ProfitabilityZone zone = new ProfitabilityZone();
            zone.setMinBound(bounds[i - 1]);
            zone.setMaxBound(bounds[i]);
            zones.add(zone);
        }
        return zones;
    }

    /**
     * Merges the equal adjacent zones in the given list and returns the result. Does not sort the list.
     */
    public static List<ProfitabilityZone> asMerged(List<ProfitabilityZone> zones) {
        List<ProfitabilityZone> merged = new ArrayList<>(zones.size());
        for (ProfitabilityZone zone : zones) {
            // Merging mutates the caller's zones: a merged-in zone widens the earlier zone object,
            // which is the same instance the input list holds. areMergeable rejects a null
            // previous zone, so the first zone is always added.
            ProfitabilityZone prevZone = ListUtil.getLast(merged);
            if (areMergeable(prevZone, zone)) {
                prevZone.merge(zone);
            }
            else {
                merged.add(zone);
            }
        }
        return merged;
    }

    /**
     * Whether or not the two zones may be merged: either zone is widthless, or both have extreme costs of the same
     * cost effect and the same premium flag.
     */
    public static boolean areMergeable(ProfitabilityZone zone1, ProfitabilityZone zone2) {
        if (null == zone1 || null == zone2) {
            return false;
        }

        //Check for widthless
        if (isWidthless(zone1) || isWidthless(zone2)) {
            return true;
        }

        Cost extremeCost1 = zone1.getExtremeCost();
        Cost extremeCost2 = zone2.getExtremeCost();
        if (null == extremeCost1 || null == extremeCost2) {
            return false;
        }

        //Zones with the same cost effect and premium flag can be merged.
        return extremeCost1.getEffect() == extremeCost2.getEffect()
                && zone1.isPremium() == zone2.isPremium();
    }

    private static boolean isWidthless(ProfitabilityZone zone) {
        return NumberUtil.isEqual(zone.getMinBound(), zone.getMaxBound());
    }

    public double getMinBound() {
        return minBound;
    }

    public void setMinBound(double minBound) {
        this.minBound = minBound;
    }

    public double getMaxBound() {
        return maxBound;
    }

    public void setMaxBound(double maxBound) {
        this.maxBound = maxBound;
    }

    public Cost getExtremeCost() {
        return extremeCost;
    }

    @NonNull
    public CostEffect getExtremeCostEffect() {
        return extremeCost.getEffect();
    }

    public void setExtremeCost(@NonNull Cost extremeCost) {
        // This guards callers that ignore @NonNull; extremeCost starts as ZERO and never becomes
        // null, so getExtremeCostEffect can dereference it.
        if (null == extremeCost) {
            throw new IllegalArgumentException("ExtremeCost cannot be null");
        }
        this.extremeCost = extremeCost;
    }

    public void setPremiumExtremeCost(Cost extremeCost) {
        // setExtremeCost alone leaves the premium flag unchanged; only this method and setPremium
        // change it.
        setExtremeCost(extremeCost);
        this.premium = true;
    }

    public void setBounds(double min, double max) {
        setMinBound(min);
        setMaxBound(max);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void merge(ProfitabilityZone other) {
        // Only mergeable zones may merge, and that includes a widthless zone of any cost.
        if (!areMergeable(this, other)) {
            throw new IllegalArgumentException("Cannot merge!");
        }

        // The bounds widen to cover both zones, while the premium flag stays this zone's own.
        if (other.getMinBound() < getMinBound()) {
            setMinBound(other.getMinBound());
        }
        if (other.getMaxBound() > getMaxBound()) {
            setMaxBound(other.getMaxBound());
        }
        // The extreme cost with the larger value is kept.
        if (other.getExtremeCost().getValue() > getExtremeCost().getValue()) {
            setExtremeCost(other.getExtremeCost());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfitabilityZone that = (ProfitabilityZone) o;
        // Double.compare treats NaN bounds as equal and 0.0 as unequal to -0.0, unlike ==.
        return Double.compare(that.minBound, minBound) == 0 &&
                Double.compare(that.maxBound, maxBound) == 0 &&
                premium == that.premium &&
                extremeCost.equals(that.extremeCost);
    }

    @Override
    public int hashCode() {
        return Objects.hash(minBound, maxBound, extremeCost, premium);
    }
}
