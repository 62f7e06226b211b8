package com.cylania.orderEntry.service;

public interface OrderEntryMutator {
    /**
     * Checks if the current batch of legs can be expanded
     */
    boolean canExpandLegs(MutatorContext context);

    /**
     * Checks if the current batch of legs can be contracted
     */
    boolean canContractLegs(MutatorContext context);

    void expandLegs(MutatorContext context);

    void contractLegs(MutatorContext context);

    /**
     * Shifts the legs for mutation across the context's expirations by shiftAmount.
     * Implementations may re-space strikes afterward.
     */
    void shiftExpirations(MutatorContext context, int shiftAmount);
}
