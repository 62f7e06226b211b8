/*
 * Exposes an order entry's profitability result as both a plain value and an observable property,
 * plus a pop percentage; the Property keys name the changes for each.
 */
package com.cylania.ui.orderEntry.manager;

import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.profitability.ProfitabilityResult;

import tasty.common.Percent;

public interface OrderEntryProfitabilityState extends Bouleable {

    ProfitabilityResult getProfitabilityResult();

    BouleReadOnlyProperty<ProfitabilityResult> profitabilityResultProperty();

    Percent getPop();

    enum Property implements Key {
        profitabilityResult,
        pop
    }
}
