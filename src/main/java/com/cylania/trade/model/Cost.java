/*
 * Immutable signed money amount, held as a non-negative magnitude plus a CostEffect that carries
 * the direction. Every finite instance passes through the private checking constructor, which
 * folds a zero value to NO_COST and a negative value into the opposite effect. Arithmetic helpers
 * such as divide, multiply, diff and adjust all return new instances. The two infinite constants
 * are the only instances whose value is infinite, and they absorb any adjustment. The factory
 * methods return the shared ZERO for a zero value, which keeps the identity checks in safeDivide
 * meaningful.
 */
package com.cylania.trade.model;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;

import tasty.common.Percent;
import tasty.common.Quantity;
import tasty.common.util.NumberUtil;

public class Cost {

    // Constants
    public static final Cost ZERO = new Cost(0, CostEffect.NO_COST);
    /**
     * Built through the unchecked constructor because the checking constructor rejects infinity;
     * the override makes any adjustment of this instance return it unchanged.
     */
    public static final Cost INFINITE_GAIN = new Cost(Double.POSITIVE_INFINITY, CostEffect.GAIN, true) {
        @Override
        public Cost adjust(Cost cost) {
            return this;
        }
    };
    public static final Cost INFINITE_LOSS = new Cost(Double.POSITIVE_INFINITY, CostEffect.LOSS, true) {
        @Override
        public Cost adjust(Cost cost) {
            return this;
        }
    };

    // Static modifier methods
    @JsMethod
    @NonNull
    public static Cost credit(final double value) {
        // A zero amount yields the shared ZERO rather than a new NO_COST instance, so callers can
        // test it with ==.
        Cost result = NumberUtil.isZero(value) ? ZERO : new Cost(value, CostEffect.CREDIT);
        return result;
    }

    @JsMethod
    @NonNull
    public static Cost debit(final double value) {
        Cost result = NumberUtil.isZero(value) ? ZERO : new Cost(value, CostEffect.DEBIT);
        return result;
    }

    @NonNull
    public static Cost gain(final double value) {
        return credit(value);
    }

    @NonNull
    public static Cost loss(final double value) {
        return debit(value);
    }

    @NonNull
    public static Cost divide(final @NonNull Cost cost, final double quantity) {
        // Infinite costs are returned untouched, because dividing them would produce an infinite
        // value that the constructor rejects.
        if(cost.isInfinite()) {
            return cost;
        }

        double val = cost.value / quantity;
        // 0 divided by 0 gives NaN and is reported here, while a non-zero value divided by 0 gives
        // infinity and fails in the constructor instead. A negative quantity flips the effect
        // through the constructor, so 10 DEBIT divided by -2 becomes 5 CREDIT.
        if(Double.isNaN(val)) {
            throw new IllegalArgumentException("Quantity is probably zero: " + quantity);
        }

        Cost result = new Cost(val, cost.effect);
        return result;
    }

    @NonNull
    public Cost divide(final double quantity) {
        return divide(this, quantity);
    }

    @NonNull
    public Cost divide(final @NonNull Quantity quantity) {
        return divide(quantity.toDouble());
    }

    @NonNull
    public Cost safeDivide(final double quantity) {
        // The identity test catches only the shared ZERO instance; any other cost goes on to the
        // regular divide.
        if(ZERO == this || !NumberUtil.isValid(quantity)) {
            return ZERO;
        }
        return divide(this, quantity);
    }

    @NonNull
    public Cost safeDivide(final Quantity quantity) {
        if(ZERO == this || !Quantity.isPresent(quantity)) {
            return ZERO;
        }
        return divide(quantity);
    }

    @NonNull
    public static Cost multiply(final @NonNull Cost cost, final double quantity) {
        if(cost.isInfinite()) {
            return cost;
        }

        CostEffect effect = cost.effect;
        // A negative factor reverses the direction, so 4 DEBIT times -3 becomes 12 CREDIT, and a
        // zero factor ends up as NO_COST through the constructor.
        if(quantity < 0) {
            effect = effect.getOpposite();
        }

        // The sign is carried by the effect, so only the magnitude is scaled
        double value = cost.value * Math.abs(quantity);
        Cost result = new Cost(value, effect);
        return result;
    }

    @NonNull
    public Cost multiply(final double quantity) {
        return multiply(this, quantity);
    }

    @NonNull
    public Cost multiply(final @NonNull Percent ratio) {
        return multiply(this, ratio.getDecimal());
    }

    @NonNull
    public Cost multiply(final @NonNull Quantity quantity) {
        return multiply(quantity.toDouble());
    }

    public static Cost diff(final Cost left, final Cost right) {
        final CostEffect leftEffect = left.getEffect();
        if(leftEffect != right.getEffect()) {
            throw new IllegalArgumentException("Can only diff two cost of the same effect");
        }

        // The result keeps the left effect and takes the absolute gap, so 10 DEBIT against 15
        // DEBIT gives 5 DEBIT.
        final double diff = Math.abs(left.getValue() - right.getValue());
        return new Cost(diff, leftEffect);
    }

    public static Cost create(final double value, final CostEffect effect) {
        // Zero is checked first so that create(0, NO_COST) returns ZERO instead of throwing.
        if(NumberUtil.isZero(value)) {
            return Cost.ZERO;
        }

        if(CostEffect.NO_COST == effect) {
            throw new IllegalArgumentException("Cannot have a non-zero value with NO_COST effect: " + value);
        }

        return new Cost(value, effect);
    }

    // Contructors
    private Cost() {
        this(0, CostEffect.DEBIT);
    }

    public Cost(final Cost copyCost) {
        this(copyCost.getValue(), copyCost.getEffect());
    }

    private Cost(double requestedValue, final CostEffect requestEffect) {
        if(Double.isNaN(requestedValue)) {
            throw new IllegalArgumentException("Value cannot be NaN");
        }
        if (Double.isInfinite(requestedValue)) {
            throw new IllegalArgumentException("Value cannot be infinite");
        }
        if(null == requestEffect) {
            throw new IllegalArgumentException("Cannot have a null effect");
        }
        boolean isZero = NumberUtil.isZero(requestedValue);
        if (!isZero && CostEffect.NO_COST == requestEffect) {
            throw new IllegalArgumentException("Cannot have a non-zero value with NO_COST effect");
        }

        // Normalisation keeps the invariant that value is never negative and that NO_COST always
        // pairs with exactly 0, for example -5 CREDIT is stored as 5 DEBIT.
        if(isZero) {
            this.value = 0;
            this.effect = CostEffect.NO_COST;
        }
        else if(requestedValue < 0) {
            this.value = -requestedValue;
            this.effect = requestEffect.getOpposite();
        }
        else {
            this.value = requestedValue;
            this.effect = requestEffect;
        }
    }

    /**
     * Skips the NaN, infinity and null checks but still folds zero to NO_COST.
     */
    private Cost(double value, final CostEffect effect, boolean ignoreChecks) {
        // Only used for infinite gain/loss
        boolean isZero = NumberUtil.isZero(value);
        if(isZero) {
            this.value = 0;
            this.effect = CostEffect.NO_COST;
        }
        else {
            this.value = value;
            this.effect = effect;
        }
    }

    // Member fields
    private final double value;
    private final CostEffect effect;

    // Getters
    @JsProperty
    public double getValue() {
        return this.value;
    }

    @JsProperty
    public CostEffect getEffect() {
        return this.effect;
    }

    // Natural modifiers
    @JsMethod
    @NonNull
    @SuppressWarnings("ReturnOfThis")
    public Cost adjust(final Cost cost) {
        if(null == cost) {
            throw new IllegalArgumentException("Given cost cannot be null");
        }

        // Nothing accumulated yet: the adjustment is the result
        if(CostEffect.NO_COST == this.effect) {
            return cost;
        }
        // Nothing to add
        if(CostEffect.NO_COST == cost.getEffect()) {
            return this;
        }

        // An infinite adjustment overrides any finite cost
        if(INFINITE_GAIN == cost || INFINITE_LOSS == cost) {
            return cost;
        }

        return adjust(cost.getValue(), cost.getEffect());
    }

    public Cost adjust(double requestedAdjustmentValue, final CostEffect requestedAdjustmentEffect) {
        if(null == requestedAdjustmentEffect) {
            throw new IllegalArgumentException("adjustmentEffect cannot be null");
        }

        final double adjustmentValue;
        final CostEffect adjustmentEffect;
        // A negative request is turned into its positive mirror first, so adjusting by -3 DEBIT
        // behaves like adjusting by 3 CREDIT.
        if(requestedAdjustmentValue < 0) {
            adjustmentValue = -requestedAdjustmentValue;
            adjustmentEffect = requestedAdjustmentEffect.getOpposite();
        }
        else {
            adjustmentValue = requestedAdjustmentValue;
            adjustmentEffect = requestedAdjustmentEffect;
        }


        final CostEffect currentEffect = getEffect();

        // With matching effects the magnitudes simply add; the result can only be zero here if
        // both sides are NO_COST.
        if(currentEffect == adjustmentEffect) {
            final double nextValue = this.value + adjustmentValue;
            if(currentEffect == CostEffect.NO_COST && !NumberUtil.isZero(nextValue)) {
                throw new IllegalStateException("Unexpected NO_COST with non-zero next value. value: " + this.value + ", adjustmentValue: " + adjustmentValue + ", nextValue: " + nextValue);
            }
            return new Cost(nextValue, currentEffect);
        }
        if(currentEffect == CostEffect.NO_COST) {
            return new Cost(adjustmentValue, adjustmentEffect);
        }
        if(adjustmentEffect == CostEffect.NO_COST) {
            return this;
        }
        // Opposite effects subtract: 10 CREDIT adjusted by 4 DEBIT leaves 6 CREDIT, by 15 DEBIT it
        // crosses zero and becomes 5 DEBIT, and by exactly 10 DEBIT the constructor turns it into
        // NO_COST.
        if(currentEffect.isCredit() && adjustmentEffect.isDebit()) {
            final double nextValue = this.value - adjustmentValue;
            if(nextValue < 0.0) {
                return Cost.debit(Math.abs(nextValue));
            }
            return new Cost(nextValue, currentEffect);
        }
        if(currentEffect.isDebit() && adjustmentEffect.isCredit()) {
            final double nextValue = this.value - adjustmentValue;
            if(nextValue < 0.0) {
                return Cost.credit(Math.abs(nextValue));
            }
            return new Cost(nextValue, currentEffect);
        }
        throw new IllegalStateException("Unhandled effect pair - currentEffect: " + currentEffect.name() + ", adjustmentEffect: " + adjustmentEffect.name());
    }

    /**
     * Treats null as "no cost": one null side yields the other side, two null sides yield null.
     */
    public static Cost nullSafeAdjust(final Cost left, final Cost right) {
        if(null == left && null == right) {
            return null;
        }
        if(null == left) {
            return right;
        }
        if(null == right) {
            return left;
        }

        return left.adjust(right);
    }


    // State checks
    @JsProperty
    public boolean isCredit() {
        return this.effect.isCredit();
    }

    @JsProperty
    public boolean isDebit() {
        return this.effect.isDebit();
    }

    public boolean isGain() {
        return this.effect.isGain();
    }

    public boolean isLoss() {
        return this.effect.isLoss();
    }

    public boolean isZero() {
        // Exact comparison works because the constructors store a literal 0 whenever
        // NumberUtil.isZero accepts the value.
        return this.value == 0;
    }

    public boolean isInfinite() {
        return this == INFINITE_GAIN || this == INFINITE_LOSS;
    }

    public Cost getOpposite() {
        return new Cost(this.value, this.effect.getOpposite());
    }

    // String representation
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.value);
        sb.append(" ");
        sb.append(this.effect);
        return sb.toString();
    }

    // Equals and hash code
    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof Cost)) {
            return false;
        }

        final Cost cost = (Cost)o;
        if(!NumberUtil.isEqual(cost.value, this.value)) {
            return false;
        }
        return this.effect == cost.effect;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(this.value);
        int result = (int)(temp ^ (temp >>> 32));
        result = 31 * result + this.effect.hashCode();
        return result;
    }


}
