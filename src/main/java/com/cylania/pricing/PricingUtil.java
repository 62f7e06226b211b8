package com.cylania.pricing;

import tasty.common.Percent;

public enum PricingUtil {
    $;

    // Pick some interest rate - this is used to compute theoretical values
    public static final Percent ORIGINAL_INTEREST_RATE_PERCENT = Percent.fromPercent(3.0);

    /**
     * Mutable fallback that TheoPricingInput reads when no rate is given.
     */
    public static Percent INTEREST_RATE_PERCENT = ORIGINAL_INTEREST_RATE_PERCENT;

    /**
     * Fixed when the class loads. Reassigning INTEREST_RATE_PERCENT later does not change it.
     */
    @Deprecated
    public static final double INTEREST_RATE = INTEREST_RATE_PERCENT.getDecimal();
}
