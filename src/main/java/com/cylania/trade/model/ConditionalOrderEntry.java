/*
 * An order entry that can carry conditional rules. A null rule set, as left by the no-argument
 * constructor, makes hasConditionalRules return false.
 */
package com.cylania.trade.model;

public class ConditionalOrderEntry extends OrderEntry {
    private ConditionalOrderRules conditionalRules;

    public ConditionalOrderEntry() {}

    public ConditionalOrderEntry(ConditionalOrderRules conditionalRules) {
        this.conditionalRules = conditionalRules;
    }

    public ConditionalOrderRules getConditionalRules() {
        return conditionalRules;
    }

    public void setConditionalRules(ConditionalOrderRules conditionalRules) {
        this.conditionalRules = conditionalRules;
    }

    public boolean hasConditionalRules() {
        return conditionalRules != null;
    }
}
