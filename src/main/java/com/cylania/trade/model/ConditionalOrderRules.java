/*
 * Holds a list of conditions as a read-only copy made in the constructor; the field is not final,
 * but nothing here reassigns it.
 */
package com.cylania.trade.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionalOrderRules {

    private List<ConditionalOrderCondition> conditionalOrderConditions;

    public ConditionalOrderRules(List<ConditionalOrderCondition> conditionalOrderConditions) {
        this.conditionalOrderConditions = Collections.unmodifiableList(new ArrayList<>(conditionalOrderConditions));
    }

    public List<ConditionalOrderCondition> getConditionalOrderConditions() {
        return conditionalOrderConditions;
    }

}
