/*
 * Mutable counterpart of Cost that accumulates a value and an effect in place and returns itself
 * from each method, so calls can be chained. Unlike Cost it does no normalisation when values are
 * set, divided or multiplied: a negative value or a non-zero NO_COST pair can sit in the builder
 * until toCost. toCost hands the pair to Cost.create, which folds a negative value into the
 * opposite effect and throws for a non-zero NO_COST. adjust follows the same combining rules as
 * Cost.adjust but overwrites the fields instead of creating a new object.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class CostBuilder {

    @NonNull
    private double value;

    @NonNull
    private CostEffect costEffect;

    public CostBuilder() {
        this(0.0, CostEffect.NO_COST);
    }

    public CostBuilder(final Cost cost) {
        this(cost.getValue(), cost.getEffect());
    }

    /**
     * Stores the values as given, with no check for NaN, sign or a null effect.
     */
    public CostBuilder(final double value, final CostEffect costEffect) {
        this.value = value;
        this.costEffect = costEffect;
    }

    public CostBuilder set(final CostBuilder costBuilder) {
        return set(costBuilder.value, costBuilder.costEffect);
    }

    public CostBuilder set(final Cost cost) {
        return set(cost.getValue(), cost.getEffect());
    }

    public CostBuilder set(final double value, final CostEffect effect) {
        this.value = value;
        this.costEffect = effect;
        return this;
    }

    /**
     * Only the effect is flipped; NO_COST stays NO_COST and the value is untouched.
     */
    public CostBuilder opposite() {
        this.costEffect = costEffect.getOpposite();
        return this;
    }

    public CostBuilder adjust(final Cost cost) {
        if(null == cost) {
            return this;
        }
        return adjust(cost.getValue(), cost.getEffect());
    }

    public CostBuilder adjust(final CostBuilder costBuilder) {
        if(null == costBuilder) {
            return this;
        }
        return adjust(costBuilder.getValue(), costBuilder.getCostEffect());
    }

    public CostBuilder adjust(double requestAdjustmentValue, final CostEffect requestAdjustmentEffect) {
        // NaN is rejected here although set, divide and multiply can still introduce it.
        if(Double.isNaN(requestAdjustmentValue)) {
            throw new IllegalArgumentException("adjustmentValue cannot be NaN");
        }
        if(null == requestAdjustmentEffect) {
            throw new IllegalArgumentException("adjustmentValue cannot be null");
        }

        final double adjustmentValue;
        final CostEffect adjustmentEffect;
        if(requestAdjustmentValue < 0) {
            adjustmentValue = -requestAdjustmentValue;
            adjustmentEffect = requestAdjustmentEffect.getOpposite();
        }
        else {
            adjustmentValue = requestAdjustmentValue;
            adjustmentEffect = requestAdjustmentEffect;
        }


        final CostEffect currentEffect = costEffect;

        // Same combining rules as Cost.adjust: matching effects add, and opposite effects subtract
        // and switch sides when the result goes below zero, so 10 CREDIT adjusted by 15 DEBIT
        // becomes 5 DEBIT.
        if(currentEffect == adjustmentEffect) {
            final double nextValue = this.value + adjustmentValue;
            if(currentEffect == CostEffect.NO_COST && !NumberUtil.isZero(nextValue)) {
                throw new IllegalStateException("Unexpected NO_COST with non-zero next value. value: " + this.value + ", adjustmentValue: " + adjustmentValue + ", nextValue: " + nextValue);
            }
            this.value = nextValue;
            return this;
        }
        // An empty builder simply takes over the incoming value and effect.
        if(currentEffect == CostEffect.NO_COST) {
            this.value = adjustmentValue;
            this.costEffect = adjustmentEffect;
            return this;
        }
        if(adjustmentEffect == CostEffect.NO_COST) {
            return this;
        }
        if(currentEffect.isCredit() && adjustmentEffect.isDebit()) {
            final double nextValue = this.value - adjustmentValue;
            if(nextValue < 0.0) {
                this.value = Math.abs(nextValue);
                this.costEffect = CostEffect.DEBIT;
                return this;
            }
            this.value = nextValue;
            return this;
        }
        if(currentEffect.isDebit() && adjustmentEffect.isCredit()) {
            final double nextValue = this.value - adjustmentValue;
            if(nextValue < 0.0) {
                this.value = Math.abs(nextValue);
                this.costEffect = CostEffect.CREDIT;
                return this;
            }
            this.value = nextValue;
            return this;
        }
        throw new IllegalStateException("Unhandled effect pair - currentEffect: " + currentEffect.name() + ", adjustmentEffect: " + adjustmentEffect.name());
    }

    public CostBuilder divide(final double quantity) {
        // Only the value changes, so dividing by a negative number leaves a negative value under
        // the old effect until toCost normalises it.
        this.value /= quantity;
        return this;
    }

    public CostBuilder divide(final @NonNull Quantity quantity) {
        return divide(quantity.toDouble());
    }

    public CostBuilder multiply(final double factor) {
        // A negative factor leaves the value negative: 5 CREDIT times -1 holds -5 CREDIT, which
        // toCost turns into 5 DEBIT.
        this.value *= factor;
        return this;
    }

    public CostBuilder multiply(final Quantity factor) {
        this.value *= factor.toDouble();
        return this;
    }

    public Cost toCost() {
        // Cost.create returns ZERO for a zero value and throws when a non-zero value is still
        // paired with NO_COST.
        return Cost.create(this.value, this.costEffect);
    }

    public double getValue() {
        return value;
    }

    public CostEffect getCostEffect() {
        return costEffect;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CostBuilder{");
        sb.append(this.value);
        sb.append(" ");
        sb.append(this.costEffect);
        sb.append('}');
        return sb.toString();
    }
}
